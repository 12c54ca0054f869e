/*
 * Stores the user lists of the list pages in one SQLite table, where a list is all rows with the
 * same page_type and owner_uid. saveCardList appends a page in a transaction and writes each new
 * row id back into the user as db_id. queryCardList reads up to PAGE_SIZE rows with an id above a
 * given db_id, in id order, so passing the last db_id of one page yields the next. clearCardList
 * deletes one list, and all methods are synchronized on the one shared instance.
 */
package cn.com.ralrinix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.ralrinix.model.UserCardInfoList;

import java.util.List;

/**
 * Local cache of the user lists (recommended users, follows, fans) shown by the user list page,
 * one list per page type and list owner, in the order the pages arrived; a row's id (db_id) is
 * the cursor for reading the cache page by page.
 */
public class UserCardDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "user_card_list.db";
    private static final int DB_VERSION = 1;
    /** Rows per cached page, as the server's pages. */
    private static final String PAGE_SIZE = "20";
    public static final String TABLE_NAME = "user_card_list";
    public static final String COL_ID = "id";
    public static final String COL_PAGE_TYPE = "page_type";
    public static final String COL_OWNER_UID = "owner_uid";
    public static final String COL_UID = "uid";
    public static final String COL_NICK_NAME = "nickname";
    public static final String COL_AVATAR = "avatar";
    public static final String COL_CARD_NUM = "card_num";
    public static final String COL_FOLLOW_NUM = "follow_num";
    public static final String COL_FANS_NUM = "fans_num";
    public static final String COL_IS_FOLLOWED = "is_followed";

    private static UserCardDatabase sInstance;

    /**
     * The instance keeps the application context, not the caller's, so it does not hold on to an
     * activity.
     */
    public static synchronized UserCardDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserCardDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    private UserCardDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableBuilder builder = new TableBuilder(TABLE_NAME);
        // With AUTOINCREMENT, SQLite gives each new row a larger id and never reuses one, so id
        // order is insertion order and the "id > lastDbId" paging stays stable after deletes.
        builder.addColumn(COL_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        builder.addColumn(COL_PAGE_TYPE, "TEXT");
        builder.addColumn(COL_OWNER_UID, "TEXT");
        builder.addColumn(COL_UID, "TEXT");
        builder.addColumn(COL_NICK_NAME, "TEXT");
        builder.addColumn(COL_AVATAR, "TEXT");
        builder.addColumn(COL_CARD_NUM, "INTEGER");
        builder.addColumn(COL_FOLLOW_NUM, "INTEGER");
        builder.addColumn(COL_FANS_NUM, "INTEGER");
        builder.addColumn(COL_IS_FOLLOWED, "INTEGER");
        db.execSQL(builder.build());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION drops every cached list of every owner before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /** Forgets the cached list of pageType owned by uid. */
    public synchronized void clearCardList(String pageType, String uid) {
        getWritableDatabase().delete(TABLE_NAME, COL_PAGE_TYPE + "=? and " + COL_OWNER_UID + "=?",
                new String[]{pageType, uid});
    }

    /** Appends a page to the list of pageType owned by uid; each user gets its row id as db_id. */
    public synchronized void saveCardList(String pageType, String uid, List<UserCardInfoList.UserCardInfo> users) {
        // Null or empty input writes nothing and leaves no db_id set.
        if (users == null || users.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // One transaction makes the page appear whole or not at all; endTransaction in the finally
        // block rolls back if an insert throws before setTransactionSuccessful.
        db.beginTransaction();
        try {
            for (UserCardInfoList.UserCardInfo user : users) {
                ContentValues cv = new ContentValues();
                cv.put(COL_PAGE_TYPE, pageType);
                cv.put(COL_OWNER_UID, uid);
                cv.put(COL_UID, user.getUid());
                cv.put(COL_NICK_NAME, user.getNickName());
                cv.put(COL_AVATAR, user.getAvatar());
                cv.put(COL_CARD_NUM, user.getCardNum());
                cv.put(COL_FOLLOW_NUM, user.getFollowNum());
                cv.put(COL_FANS_NUM, user.getFansNum());
                cv.put(COL_IS_FOLLOWED, user.getIsFollowed());
                // insert returns the new row id, or -1 if the row could not be written; that value
                // is what becomes db_id.
                user.setDb_id((int) db.insert(TABLE_NAME, null, cv));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The next cached page of the list of pageType owned by uid, after the row lastDbId (-1: from the start). */
    public synchronized UserCardInfoList queryCardList(String pageType, String uid, int lastDbId) {
        UserCardInfoList list = new UserCardInfoList();
        // Example: with lastDbId -1 every id matches, so this returns the list's first 20 rows by
        // id. Passing the db_id of the 20th row then returns the next up to 20 rows.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME,
                new String[]{COL_ID, COL_UID, COL_NICK_NAME, COL_AVATAR, COL_CARD_NUM, COL_FOLLOW_NUM,
                        COL_FANS_NUM, COL_IS_FOLLOWED},
                COL_PAGE_TYPE + "=? and " + COL_OWNER_UID + "=? and " + COL_ID + ">?",
                new String[]{pageType, uid, String.valueOf(lastDbId)}, null, null, COL_ID, PAGE_SIZE);
        try {
            while (cursor.moveToNext()) {
                UserCardInfoList.UserCardInfo user = new UserCardInfoList.UserCardInfo();
                // Cursor indexes follow the projection array above, not the table's column order.
                user.setDb_id(cursor.getInt(0));
                user.setUid(cursor.getString(1));
                user.setNickName(cursor.getString(2));
                user.setAvatar(cursor.getString(3));
                user.setCardNum(cursor.getInt(4));
                user.setFollowNum(cursor.getInt(5));
                user.setFansNum(cursor.getInt(6));
                user.setIsFollowed(cursor.getInt(7));
                list.getList().add(user);
            }
        } finally {
            cursor.close();
        }
        // An empty list means no cached rows follow lastDbId.
        return list;
    }
}
