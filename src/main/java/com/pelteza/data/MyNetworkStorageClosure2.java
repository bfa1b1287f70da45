package com.pelteza.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.pelteza.events.NetworkProfessionsSavedEvent;
import com.pelteza.models.Profession;

import de.greenrobot.event.EventBus;

import java.util.List;

final class MyNetworkStorageClosure2 extends AsyncTask<List<Profession>, Void, Integer> {
    long categoryId;
    MyNetworkStorage.OnProfessionsSavedListener listener;
    List<Profession> professions;

    @Override
    protected Integer doInBackground(List<Profession>... crs) {
        return applyProfessions(crs);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifySaved(result);
    }

    protected Integer applyProfessions(List<Profession>... crs) {
        final List<Profession> professions = crs[0];
        final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();

        int initCount = 0;

        try {                                                                                                                                                              //FIXME: replace "total_recommendations" to constant
            final Cursor cursor = db.query("my_network_categories", new String[]{"total_recommendations"}, "_id=?", new String[]{String.valueOf(categoryId)}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    initCount = cursor.getInt(cursor.getColumnIndex("total_recommendations")); //FIXME: replace "total_recommendations" to constant
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int count = 0;
        db.beginTransaction();
        for (Profession profession: professions) {

            if (profession.id == profession.commonId) { //the common entry is not stored
                continue;
            }
            MyNetworkStorage.insertProfession(profession, db);
            count += profession.count;
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        final ContentValues countsCV = new ContentValues();
        countsCV.put("total_recommendations", initCount + count);                                                                                                                          //FIXME: replace "total_recommendations" to constant

        db.updateWithOnConflict("my_network_categories", countsCV, "_id=?", new String[]{String.valueOf(categoryId)}, SQLiteDatabase.CONFLICT_REPLACE);
        return count;
    }

    protected void notifySaved(Integer result) {
        if (listener != null) listener.onProfessionsSaved(professions);
        EventBus.getDefault().post(new NetworkProfessionsSavedEvent(result, null));

    }
}
