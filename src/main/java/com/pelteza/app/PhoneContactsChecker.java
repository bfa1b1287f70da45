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

public class PhoneContactsChecker extends BasePresenter {
    final int noContactsCode = 3;
    final int contactsChangedCode = 1;
    final int contactsUnchangedCode = 2;
    final int namesChangedCode = 5;
    final int noPermissionCode = 6;
    PhoneContactsChecker.CheckListener listener;

    public PhoneContactsChecker() {
    }

    public void check(PhoneContactsChecker.CheckListener listener) {
        this.listener = listener;
        new PhoneContactsChecker$1(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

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

    static class ContactsCheckResult {

        int code;
        List<String> changedNames;
        String crc;

        public ContactsCheckResult(int code) {
            this.code = code;
        }
    }
}
