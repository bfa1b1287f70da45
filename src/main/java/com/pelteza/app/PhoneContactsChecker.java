/*
 * Checks on a background thread whether the device's phone contacts changed since the last stored
 * checksums, and reports one outcome to a listener on the main thread. check stores the listener
 * and starts CheckContactsTask, whose computeResult reads stored settings, tests the contacts
 * permission, imports contacts through PhoneResolver and compares checksum strings. When only the
 * second checksum differs, it also refreshes cloud-people avatars. deliverResult then maps the
 * numeric result code to listener callbacks, reading the shared listener field.
 */
package com.pelteza.app;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.pelteza.data.DataBaseManager;
import com.pelteza.data.UserAvatarsRepository;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.people.CloudPeopleRepository;
import com.pelteza.presenters.BasePresenter;

import java.io.InputStream;
import java.util.List;
import android.support.v4.content.ContextCompat;

public class PhoneContactsChecker extends BasePresenter {
    /**
     * Result codes; computeResult and deliverResult use the same literal numbers rather than these
     * fields.
     */
    final int noContactsCode = 3;
    final int contactsChangedCode = 1;
    final int contactsUnchangedCode = 2;
    final int namesChangedCode = 5;
    final int noPermissionCode = 6;
    /**
     * Set by check and read in deliverResult, so a second check before delivery redirects the
     * first result to the newer listener.
     */
    PhoneContactsChecker.CheckListener listener;

    public PhoneContactsChecker() {
    }

    public void check(PhoneContactsChecker.CheckListener listener) {
        this.listener = listener;
        // The thread-pool executor lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them.
        new CheckContactsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Runs on the task's background thread. For each cloud person it keeps the local photo URI
     * only if a photo stream opens, updates the in-memory and stored avatar info, and always saves
     * the item; a null or empty list does nothing.
     */
    final void updateContactAvatars() {
        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        List<CloudPeopleItem> people = CloudPeopleRepository.getPeople();
        if(people != null && people.size() != 0) {
            CheckMateApp app = CheckMateApp.getInstance();

            for (CloudPeopleItem item : people) {
                item.prepareTitle();
                UserAvatarInfo info = app.getAvatarInfo(item.contactId);
                if(info != null && info.shouldDisplayLocal()) {
                    try {
                        Uri localPhotoUri = info.getLocalPhotoUri();
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(app.getContentResolver(), localPhotoUri);
                        if(input != null) {
                            // The stream is opened only to probe that a photo exists, so it is
                            // closed at once.
                            input.close();
                            info.setLocalPhotoUri(localPhotoUri);
                        } else {
                            info.setLocalPhotoUri(null);
                        }

                        app.getAvatarInfos().put(item.contactId, info);
                        UserAvatarsRepository.saveAvatar(app, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                item.save(db);
            }

        }
    }

    public interface CheckListener {
        void onContactsChanged(List<String> changed, String crc);

        void onContactsNotChanged();

        void onNoContacts();

        void onContactsNamesChanged();

        void onNoPermission(String lastCRC);
    }

    /**
     * crc is set only for codes 1 and 6 and changedNames only for code 1; otherwise both stay
     * null.
     */
    static class ContactsCheckResult {

        int code;
        List<String> changedNames;
        String crc;

        public ContactsCheckResult(int code) {
            this.code = code;
        }
    }

    static class CheckContactsTask extends AsyncTask<Void, Void, PhoneContactsChecker.ContactsCheckResult> {

        final PhoneContactsChecker checker;

        CheckContactsTask(PhoneContactsChecker checker) {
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
            // Read before the permission test because the denied result hands this stored value
            // back.
            String lastCRC = checker.getApp().getSettings().getStringOrNull("currentContactsCRC32");

            // checkSelfPermission returns 0 when granted, so any other value yields code 6.
            if(ContextCompat.checkSelfPermission(checker.getApp(), "android.permission.READ_CONTACTS") != 0) {
                PhoneContactsChecker.ContactsCheckResult result = new PhoneContactsChecker.ContactsCheckResult(6);
                result.crc = lastCRC;
                return result;
            } else {
                PhoneResolver hsl = new PhoneResolver();
                int currentCrc = hsl.importPhoneContacts();

                // Code 3 needs both no stored value and a zero import result; a zero import with a
                // stored value still goes on to the comparison below.
                if(lastCRC == null && currentCrc == 0) {
                    return new PhoneContactsChecker.ContactsCheckResult(3);
                } else {
                    // The names checksum, as a decimal string, is compared with the value under
                    // currentContactsCRC32, which this method does not update; the new value only
                    // travels in result.crc.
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

                        // Example: stored "123" and current "456" refresh avatars and return code
                        // 5, leaving the stored setting unchanged.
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
                // computeResult only produces codes 1, 2, 3, 5 and 6, so this branch is not
                // reached from it.
                default:
                    break;
            }

        }
    }
}
