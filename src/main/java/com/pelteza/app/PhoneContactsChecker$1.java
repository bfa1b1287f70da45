package com.pelteza.app;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

class PhoneContactsChecker$1 extends AsyncTask<Void, Void, PhoneContactsChecker.ContactsCheckResult> {

    final PhoneContactsChecker checker;

    PhoneContactsChecker$1(PhoneContactsChecker checker) {
        this.checker = checker;
    }

    @Override
    protected PhoneContactsChecker.ContactsCheckResult doInBackground(Void ... params) {
        return this.computeResult(params);
    }

    @Override
    protected void onPostExecute(PhoneContactsChecker.ContactsCheckResult result) {
        this.deliverResult(result);
    }

    protected PhoneContactsChecker.ContactsCheckResult computeResult(Void ... voids) {
        String lastCRC = checker.getApp().getSettings().getStringOrNull("currentContactsCRC32");

        if(ContextCompat.checkSelfPermission(checker.getApp(), "android.permission.READ_CONTACTS") != 0) {
            PhoneContactsChecker.ContactsCheckResult result = new PhoneContactsChecker.ContactsCheckResult(6);
            result.crc = lastCRC;
            return result;
        } else {
            PhoneResolver hsl = new PhoneResolver();
            int currentCrc = hsl.importPhoneContacts();

            if(lastCRC == null && currentCrc == 0) {
                return new PhoneContactsChecker.ContactsCheckResult(3);
            } else {
                String as = "" + PhoneResolver.getPhoneNamesCrc();

                if(lastCRC == null || !as.equals(lastCRC)) {
                    PhoneContactsChecker.ContactsCheckResult result = new PhoneContactsChecker.ContactsCheckResult(1);
                    result.crc = as;
                    result.changedNames = hsl.getValidPhones();
                    return result;
                } else {
                    String lastIds = checker.getApp().getSettings().getStringOrNull("currentNamesCRC32");
                    String currentIdsStr = "" + PhoneResolver.getPhoneNumbersCrc();

                    // no stored value yet: store the current one and treat it as unchanged
                    if(lastIds == null) {
                        checker.getApp().getSettings().putString("currentNamesCRC32", currentIdsStr);
                        lastIds = currentIdsStr;
                    }

                    if(!currentIdsStr.equals(lastIds)) {
                        checker.updateContactAvatars();
                        return new PhoneContactsChecker.ContactsCheckResult(5);
                    } else {
                        return new PhoneContactsChecker.ContactsCheckResult(2);
                    }
                }
            }
        }
    }

    protected void deliverResult(PhoneContactsChecker.ContactsCheckResult result) {
        switch (result.code) {
            case 1:
                checker.listener.onContactsChanged(result.changedNames, result.crc);
                // falls through: a changed contact list is also reported as changed names
            case 5:
                checker.listener.onContactsNamesChanged();
                break;
            case 2:
                checker.listener.onContactsNotChanged();
                break;
            case 3:
                checker.listener.onNoContacts();
                break;
            case 6:
                checker.listener.onNoPermission(result.crc);
                break;
            default:
                break;
        }

    }
}
