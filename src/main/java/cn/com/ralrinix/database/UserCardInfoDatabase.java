/*
 * Keeps a second SQLite card cache with the same columns as the timeline table, in its own file
 * and table. The owning uid is passed into each call instead of being read from a static field.
 * saveCards upserts each card under the (bind_uid, card_id) pair inside one transaction. loadCards
 * returns pages of up to ten rows ordered by descending timeLineId, and clearCards deletes one
 * uid's rows. Each operation closes the database when it finishes, and close also drops the
 * singleton.
 */
package cn.com.ralrinix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.drararel.util.ListUtils;
import cn.com.ralrinix.model.Card;

import java.util.List;

/**
 * 与TimelineDatabase表结构相同，bind_uid由调用方传入
 */
public class UserCardInfoDatabase extends SQLiteOpenHelper {

	/**
	 * This file is separate from timeline.db, so clearing or upgrading one cache leaves the other
	 * untouched.
	 */
	private static final String DB_NAME = "user_card_info.db";
	private static final int DB_VERSION = 1;
	private TableBuilder tableBuilder;
	/**
	 * Used as the LIMIT string in loadCards, capping each page at 10 rows.
	 */
	public static final String PAGE_SIZE = "10";

	public static final String TABLE_NAME = "user_card_info";

	public static final String COL_ID = "id";
	public static final String COL_CARD_ID = "card_id";
	public static final String COL_UID = "uid";
	public static final String COL_APP_ID = "appId";
	public static final String COL_TYPE = "type";
	public static final String COL_FUID = "fuid";
	public static final String COL_CONTENTS = "contents";
	public static final String COL_COMMENT_NUM = "comment_num";
	public static final String COL_FAV_NUM = "fav_num";
	public static final String COL_TIMELINE_ID = "timeLineId";
	public static final String COL_IS_DEL = "is_del";
	public static final String COL_IS_FAV = "is_fav";
	public static final String COL_TITLE = "title";
	public static final String COL_TIME = "time";
	public static final String COL_BIND_UID = "bind_uid";    //此字段代表数据库的使用者


	private static UserCardInfoDatabase sInstance;


	/**
	 * bind_uid is taken from the caller, so one instance can store rows for any number of users
	 * side by side.
	 */
	private ContentValues toContentValues(Card.CardItem item, String bind_uid) {
		ContentValues cv = new ContentValues();
		cv.put(COL_CARD_ID, item.getId());
		cv.put(COL_UID, item.getUid());
		cv.put(COL_APP_ID, item.getAppId());
		cv.put(COL_TYPE, item.getType());
		cv.put(COL_FUID, item.getFuid());
		cv.put(COL_CONTENTS, item.getContents());
		cv.put(COL_COMMENT_NUM, item.getCommentNum());
		cv.put(COL_FAV_NUM, item.getFavNum());
		cv.put(COL_TIMELINE_ID, item.getTimeLineId());
		cv.put(COL_IS_DEL, item.getIsDel());
		cv.put(COL_IS_FAV, item.getIsFav());
		cv.put(COL_TITLE, item.getTitle());
		cv.put(COL_TIME, item.getTime());
		cv.put(COL_BIND_UID, bind_uid);
		return cv;
	}

	/**
	 * Unlike the timeline helper, nothing user-specific is set here; the user is chosen per call.
	 */
	public static synchronized UserCardInfoDatabase getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserCardInfoDatabase(context);
		}
		return sInstance;
	}

	private UserCardInfoDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void close() {
		// Nulling the singleton means a later getInstance creates a new helper instead of reusing
		// a closed one.
		if (sInstance != null) {
			sInstance = null;
		}
		super.close();
	}

	/**
	 * "0" selects the first page with only the owner filter; any other timeLineId adds an upper
	 * bound compared as text. timeLineId must be non-null.
	 */
	private String buildSelection(String timeLineId, String bind_uid) {
		String selection = COL_BIND_UID + "=?";
		if (timeLineId.equals("0")) {
		} else {
			selection += " and " + COL_TIMELINE_ID + "<?";
		}
		return selection;
	}

	// 与buildSelection中的占位符一一对应
	private String[] buildSelectionArgs(String timeLineId, String bind_uid) {
		if (timeLineId.equals("0")) {
			return new String[]{bind_uid};
		}
		return new String[]{bind_uid, timeLineId};
	}

	/**
	 * With a null card or no items, nothing happens and the database is not opened.
	 */
	public synchronized void saveCards(Card card, String bind_uid) {
		if (card != null && ListUtils.isNotEmpty(card.getCardItemList())) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			try {
				// Starting the transaction inside try means a failure here still reaches the
				// finally block, which closes the database.
				db.beginTransaction();
				for (Card.CardItem cardItem : card.getCardItemList()) {
					ContentValues cv = toContentValues(cardItem, bind_uid);
					// Matches the placeholder order below: owner uid, then card id.
					String[] selectionArgs = {bind_uid, cardItem.getId()};
					if (cursor != null) {
						cursor.close();
					}
					cursor = db.query(TABLE_NAME, null, COL_BIND_UID + "=?" + " and " + COL_CARD_ID + "=?",
							selectionArgs, null, null, null);
					// An existing row for this owner and card is updated, which keeps one row per
					// pair.
					if (cursor.moveToNext()) {
						db.update(TABLE_NAME, cv, COL_BIND_UID + "=?" + " and " + COL_CARD_ID + "=?", selectionArgs);
					} else {
						db.insert(TABLE_NAME, null, cv);
					}
				}
				db.setTransactionSuccessful();
				// This is the success path; the finally check below ends the transaction only when
				// an exception skipped this line, which rolls the batch back.
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}
	}

	//清除指定用户的数据
	public synchronized void clearCards(String bind_uid) {
		// Deletes only rows whose bind_uid equals the argument; other users' rows remain.
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete(TABLE_NAME, COL_BIND_UID + "=?", new String[]{bind_uid});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Example: loadCards("0", uid) returns that uid's ten highest timeLineIds; passing the last
	 * returned timeLineId fetches the next ten older rows. On error the Card is still returned
	 * with whatever rows were read.
	 */
	public synchronized Card loadCards(String timeLineId, String bind_uid) {
		SQLiteDatabase db = getReadableDatabase();
		Card card = new Card();
		card.setUid(bind_uid);
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, null, buildSelection(timeLineId, bind_uid),
					buildSelectionArgs(timeLineId, bind_uid), null, null,
					COL_TIMELINE_ID + " desc", PAGE_SIZE);
			List<Card.CardItem> itemList = card.getCardItemList();
			while (cursor != null && cursor.moveToNext()) {
				Card.CardItem cardItem = new Card.CardItem();
				// The indexes depend on the column order in onCreate, because the query requests
				// all columns.
				cardItem.setId(cursor.getString(1));
				cardItem.setUid(cursor.getString(2));
				cardItem.setAppId(cursor.getInt(3));
				cardItem.setType(cursor.getInt(4));
				cardItem.setFuid(cursor.getString(5));
				cardItem.setContents(cursor.getString(6));
				cardItem.setCommentNum(cursor.getInt(7));
				cardItem.setFavNum(cursor.getInt(8));
				cardItem.setTimeLineId(cursor.getString(9));
				cardItem.setIsDel(cursor.getInt(10));
				cardItem.setIsFav(cursor.getInt(11));
				cardItem.setTitle(cursor.getString(12));
				cardItem.setTime(cursor.getString(13));
				itemList.add(cardItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db.isOpen()) {
				db.close();
			}
		}
		return card;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This order defines the cursor indexes in loadCards; a reordered or inserted column would
		// shift them all.
		tableBuilder = new TableBuilder(TABLE_NAME);
		tableBuilder.addColumn(COL_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		tableBuilder.addColumn(COL_CARD_ID, "TEXT");
		tableBuilder.addColumn(COL_UID, "TEXT");
		tableBuilder.addColumn(COL_APP_ID, "INTEGER");
		tableBuilder.addColumn(COL_TYPE, "INTEGER");
		tableBuilder.addColumn(COL_FUID, "TEXT");
		tableBuilder.addColumn(COL_CONTENTS, "TEXT");
		tableBuilder.addColumn(COL_COMMENT_NUM, "INTEGER");
		tableBuilder.addColumn(COL_FAV_NUM, "INTEGER");
		tableBuilder.addColumn(COL_TIMELINE_ID, "TEXT");
		tableBuilder.addColumn(COL_IS_DEL, "INTEGER");
		tableBuilder.addColumn(COL_IS_FAV, "INTEGER");
		tableBuilder.addColumn(COL_TITLE, "TEXT");
		tableBuilder.addColumn(COL_TIME, "TEXT");
		tableBuilder.addColumn(COL_BIND_UID, "TEXT");
		db.execSQL(tableBuilder.build());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade keeps no data: the table is dropped and rebuilt empty.
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists " + TABLE_NAME);
			onCreate(db);
		}
	}

}
