/*
 * Caches user profiles in SQLite, tagging each row with the uid of the account bound by the latest
 * getInstance call. saveUsers upserts by that account and the profile's uid in one transaction.
 * getCurrentUsers returns the bound account's rows in insertion order, both as a list and keyed by
 * uid. Because bindUid is static and is reset on every getInstance call, all reads and writes
 * after that call use the newly bound account.
 */
package cn.com.ralrinix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.model.Users;

import java.util.List;

/**
 * Local cache of the profiles (uid, user name, nick name, avatar) of the users whose cards the
 * signed-in account has seen; rows are kept per account (bind_uid).
 */
public class UserManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "card_users.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "card_user";
    public static final String COL_ID = "id";
    public static final String COL_UID = "uid";
    public static final String COL_USER_NAME = "username";
    public static final String COL_NICK_NAME = "nickname";
    public static final String COL_AVATAR = "avatar";
    public static final String COL_BIND_UID = "bind_uid";

    private static UserManager sInstance;
    /**
     * Shared by all callers and read by every query and write; only getInstance sets it.
     */
    private static String bindUid = "";

    /** Each call binds the cache to the account signed in on that context. */
    public static synchronized UserManager getInstance(Context context) {
        // This is set before the null check, so a later call made while another account is signed
        // in rebinds the single shared instance.
        bindUid = UserUtils.getUid(context);
        if (sInstance == null) {
            sInstance = new UserManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private UserManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableBuilder builder = new TableBuilder(TABLE_NAME);
        builder.addColumn(COL_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        builder.addColumn(COL_UID, "TEXT");
        builder.addColumn(COL_USER_NAME, "TEXT");
        builder.addColumn(COL_NICK_NAME, "TEXT");
        builder.addColumn(COL_AVATAR, "TEXT");
        builder.addColumn(COL_BIND_UID, "TEXT");
        db.execSQL(builder.build());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION drops the cached profiles of every account.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /** Adds the users, or updates those already cached (matched by uid). */
    public synchronized void saveUsers(List<UserInfo> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The whole list commits at once; if any statement throws, endTransaction rolls all of
        // them back.
        db.beginTransaction();
        try {
            for (UserInfo user : users) {
                ContentValues cv = new ContentValues();
                cv.put(COL_UID, user.getUid());
                cv.put(COL_USER_NAME, user.getUserName());
                cv.put(COL_NICK_NAME, user.getNickName());
                cv.put(COL_AVATAR, user.getAvatar());
                cv.put(COL_BIND_UID, bindUid);
                String where = COL_BIND_UID + "=? and " + COL_UID + "=?";
                String[] args = {bindUid, user.getUid()};
                // Update comes first, so a uid already cached for this account is overwritten in
                // place and keeps its id. A new row is inserted only when no row matched (update
                // returns 0), so a uid listed twice still ends up as one row.
                if (db.update(TABLE_NAME, cv, where, args) == 0) {
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Every cached user of the bound account, as a list and by uid. */
    public synchronized Users getCurrentUsers() {
        Users users = new Users();
        SQLiteDatabase db = getReadableDatabase();
        // Ordered by id, so users come back in the order they were first saved; a later update
        // does not move a row.
        Cursor cursor = db.query(TABLE_NAME, new String[]{COL_UID, COL_USER_NAME, COL_NICK_NAME, COL_AVATAR},
                COL_BIND_UID + "=?", new String[]{bindUid}, null, null, COL_ID);
        try {
            while (cursor.moveToNext()) {
                UserInfo info = new UserInfo();
                info.setUid(cursor.getString(0));
                info.setUserName(cursor.getString(1));
                info.setNickName(cursor.getString(2));
                info.setAvatar(cursor.getString(3));
                users.getUserList().add(info);
                // The list and the map hold the same UserInfo objects, so a change through one
                // shows in the other.
                users.getUserInfoMap().put(info.getUid(), info);
            }
        } finally {
            cursor.close();
        }
        return users;
    }
}
