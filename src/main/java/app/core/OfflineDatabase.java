/*
 * Caches JSON text locally in the SQLite file "APH.DATA", in one table keyed by mode and one keyed
 * by article slug. The save methods delete rows with the same key before inserting, so each key
 * normally holds one row. The get methods return the stored text, or "" when nothing matches.
 * LogoutCallback empties both tables on logout.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OfflineDatabase extends SQLiteOpenHelper {
    public OfflineDatabase(Context context) {
        // Schema version 1, so onCreate runs only when the database file does not exist yet.
        super(context, "APH.DATA", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table offline_data (mode text, jsonData text)");
        database.execSQL("create table offline_article (slug text, jsonData text)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public final String getData(String mode) {
        Cursor rawQuery = getReadableDatabase().rawQuery("select * from offline_data where mode=?",
                new String[]{String.valueOf(mode)});
        rawQuery.moveToFirst();
        String result = "";
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and "" is returned. Otherwise each pass overwrites result, so the last matching
        // row wins.
        while (!rawQuery.isAfterLast()) {
            result = rawQuery.getString(rawQuery.getColumnIndex("jsonData"));
            rawQuery.moveToNext();
        }
        rawQuery.close();
        return result;
    }

    public final void saveData(String mode, String jsonData) {
        // Deleting first keeps one row per key: saving mode "home" twice leaves only the second
        // JSON.
        getWritableDatabase().execSQL("delete from offline_data where mode=?",
                new Object[]{String.valueOf(mode)});
        getWritableDatabase().execSQL("insert into offline_data (mode,jsonData) values (?,?)",
                new Object[]{String.valueOf(mode), String.valueOf(jsonData)});
    }

    /**
     * Same lookup as getData, but against offline_article by slug.
     */
    public final String getArticle(String slug) {
        Cursor rawQuery = getReadableDatabase().rawQuery("select * from offline_article where slug=?",
                new String[]{String.valueOf(slug)});
        rawQuery.moveToFirst();
        String result = "";
        while (!rawQuery.isAfterLast()) {
            result = rawQuery.getString(rawQuery.getColumnIndex("jsonData"));
            rawQuery.moveToNext();
        }
        rawQuery.close();
        return result;
    }

    public final void saveArticle(String slug, String jsonData) {
        // Same replace-by-key pattern as saveData, applied to articles.
        getWritableDatabase().execSQL("delete from offline_article where slug=?",
                new Object[]{String.valueOf(slug)});
        getWritableDatabase().execSQL("insert into offline_article (slug,jsonData) values (?,?)",
                new Object[]{String.valueOf(slug), String.valueOf(jsonData)});
    }

}
