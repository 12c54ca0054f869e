/*
 * Stores favorite articles per user in SQLite; each row holds the article serialized to JSON with
 * Gson, plus a save time. The key is the article id together with the uid, and a null uid is
 * stored as "", so one article can be saved under several users. getFavorites reads a user's rows
 * newest first. saveFavorites replaces a user's whole set from a server list inside one
 * transaction, writing falling times to keep the server's order. addFavorite copies the newest
 * stored copy of an article under another uid.
 */
package cn.com.obrafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.FavList;
import cn.com.drararel.model.Entry;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地收藏(表 favorite: articleid, uid, data = 文章的 json, time)。未登录时 uid 为 "" 或 "0"。
 */
public class ArticleStore extends SQLiteOpenHelper {
    private static final String TABLE = "favorite";
    private static ArticleStore instance;
    /**
     * One Gson instance both writes and reads back the data column.
     */
    private final Gson gson = new Gson();

    public static synchronized ArticleStore getInstance(Context context) {
        if (instance == null) {
            instance = new ArticleStore(context.getApplicationContext());
        }
        return instance;
    }

    private ArticleStore(Context context) {
        super(context, "favorite.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (articleid INTEGER NOT NULL, uid TEXT NOT NULL,"
                + " data TEXT, time INTEGER, PRIMARY KEY (articleid, uid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Maps null to "", so inserts and queries treat a null uid and "" as one user; any other
     * value, "0" included, is a separate key.
     */
    private static String uid(String uid) {
        return uid == null ? "" : uid;
    }

    /** 保存一篇收藏(已有则更新内容和时间) */
    public void saveFavorite(ArticleItem item, String uid) {
        if (item == null)
            return;
        ContentValues values = new ContentValues();
        // Replacing on the (articleid, uid) key updates the data and time of an existing favorite
        // instead of adding a second row.
        values.put("articleid", item.getArticleId());
        values.put("uid", uid(uid));
        values.put("data", gson.toJson(item));
        // A fresh time moves a saved-again article to the top of getFavorites.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 把已保存的收藏(例如登录前收藏的)记到 uid 名下
     */
    public void addFavorite(int articleId, String uid) {
        // Nothing is done when the user already has the article, so its time stays unchanged.
        if (isFavorited(articleId, uid))
            return;
        // Takes the newest copy saved under any uid, limited to one row. When there is no stored
        // copy, nothing is saved.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, "articleid = ?",
                new String[]{String.valueOf(articleId)}, null, null, "time DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                ArticleItem item = gson.fromJson(cursor.getString(0), ArticleItem.class);
                saveFavorite(item, uid);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 删除收藏；allUsers 为 true 时删除所有用户名下的这篇
     */
    public void deleteFavorite(ArticleItem item, String uid, boolean allUsers) {
        if (item == null)
            return;
        if (allUsers) {
            // Removes this article's row under every uid.
            getWritableDatabase().delete(TABLE, "articleid = ?", new String[]{String.valueOf(item.getArticleId())});
        } else {
            // Removes only the row under this uid; a null uid removes the "" row.
            getWritableDatabase().delete(TABLE, "articleid = ? AND uid = ?",
                    new String[]{String.valueOf(item.getArticleId()), uid(uid)});
        }
    }

    public boolean isFavorited(int articleId, String uid) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"articleid"},
                "articleid = ? AND uid = ?", new String[]{String.valueOf(articleId), uid(uid)},
                null, null, null);
        try {
            // At most one row can match, because the query covers the whole primary key.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** uid 的收藏，最新的在前 */
    public List<ArticleItem> getFavorites(String uid) {
        List<ArticleItem> list = new ArrayList<ArticleItem>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, "uid = ?",
                new String[]{uid(uid)}, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(0);
                // Rows with empty data are skipped rather than parsed.
                if (!TextUtils.isEmpty(data)) {
                    list.add(gson.fromJson(data, ArticleItem.class));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 用服务器返回的收藏列表替换 uid 的本地收藏；不是收藏列表的结果不处理
     */
    public void saveFavorites(Entry entry, String uid) {
        if (!(entry instanceof FavList) || ((FavList) entry).getArticle() == null)
            return;
        List<ArticleItem> articles = ((FavList) entry).getArticle();
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts share one transaction. If any step throws,
        // setTransactionSuccessful is never reached and the user's previous set stays in place.
        db.beginTransaction();
        try {
            db.delete(TABLE, "uid = ?", new String[]{uid(uid)});
            long time = System.currentTimeMillis();
            // 服务器列表最新的在前，时间依次递减以保持顺序
            for (int i = 0; i < articles.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("articleid", articles.get(i).getArticleId());
                values.put("uid", uid(uid));
                values.put("data", gson.toJson(articles.get(i)));
                // Example: three articles saved at time t get t, t-1 and t-2, so ordering by time
                // DESC returns them in the server's order.
                values.put("time", time - i);
                // If the server list holds the same article twice, the replace keeps a single row:
                // the later copy, with its smaller time.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
