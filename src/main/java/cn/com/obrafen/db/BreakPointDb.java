package cn.com.obrafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.obrafen.model.BreakPoint;

/**
 * The state of resumable downloads (table breakpoint: url, tagname, status, total, complete), one
 * row per download address, kept by BreakPointUtil.
 */
public class BreakPointDb extends SQLiteOpenHelper {
    private static final String TABLE = "breakpoint";
    private static BreakPointDb instance;

    public static synchronized BreakPointDb getInstance(Context context) {
        if (instance == null) {
            instance = new BreakPointDb(context.getApplicationContext());
        }
        return instance;
    }

    private BreakPointDb(Context context) {
        super(context, "breakpoint.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, tagname TEXT, status INTEGER,"
                + " total INTEGER, complete INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves the whole breakpoint, replacing the row of its address. */
    public void updateBreakPoint(BreakPoint breakPoint) {
        ContentValues values = new ContentValues();
        values.put("url", breakPoint.getUrl());
        values.put("tagname", breakPoint.getTagName());
        values.put("status", breakPoint.getStatus());
        values.put("total", breakPoint.getTotal());
        values.put("complete", breakPoint.getComplete());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Saves the bytes received so far (complete, a number as text) for the download of url. */
    public void updateComplete(String url, String complete) {
        ContentValues values = new ContentValues();
        values.put("complete", Long.parseLong(complete));
        getWritableDatabase().update(TABLE, values, "url = ?", new String[]{url});
    }
}
