/*
 * Keeps one reading state per article id in a small SQLite table, reached through a single shared
 * helper built on the application context. getArticleState reads the article's row and falls back
 * to STATE_UNREAD when there is none. markRead writes STATE_READ, replacing any row the article
 * already has.
 */
package cn.com.obrafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reading state of articles (table article_state: articleid, state). An article without a
 * row has state -1: not read.
 */
public class ArticleDb extends SQLiteOpenHelper {
    public static final int STATE_UNREAD = -1;
    public static final int STATE_READ = 1;
    private static final String TABLE = "article_state";
    private static ArticleDb instance;

    public static synchronized ArticleDb getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the shared helper does not hold on to an
            // activity.
            instance = new ArticleDb(context.getApplicationContext());
        }
        return instance;
    }

    private ArticleDb(Context context) {
        super(context, "article_state.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With articleid as the primary key, each article has at most one row, and markRead's
        // replace depends on that.
        db.execSQL("CREATE TABLE " + TABLE + " (articleid INTEGER PRIMARY KEY, state INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getArticleState(int articleId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"state"}, "articleid = ?",
                new String[]{String.valueOf(articleId)}, null, null, null);
        try {
            // No row means unread. For example, an article that was never marked returns -1.
            return cursor.moveToFirst() ? cursor.getInt(0) : STATE_UNREAD;
        } finally {
            cursor.close();
        }
    }

    public void markRead(int articleId) {
        ContentValues values = new ContentValues();
        values.put("articleid", articleId);
        values.put("state", STATE_READ);
        // With CONFLICT_REPLACE, marking the same id a second time overwrites the row instead of
        // failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
