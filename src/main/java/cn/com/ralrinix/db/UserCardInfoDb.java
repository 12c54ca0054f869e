/*
 * Caches card items for a given account in a local SQLite table, one row per item. The caller
 * passes the account uid to each read, write and clear. That uid is used both as the row filter
 * and as the stored bind_uid, so reads only see rows written with the same uid. Writes upsert
 * items keyed by uid and card id, while getCard pages backwards through timeline ids at most ten
 * rows at a time. Each public data method opens its own database handle and closes it before
 * returning.
 */
package cn.com.ralrinix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.drararel.util.ListUtils;
import cn.com.ralrinix.database.TableBuilder;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.Card.CardItem;

import java.util.List;

public class UserCardInfoDb extends SQLiteOpenHelper {

	public final static String TABLE_NAME = "user_card_info";
	public static final String ID = "id";
	public static final String CARD_ID = "card_id";
	public static final String UID = "uid";
	public static final String APPID = "appId";
	public static final String TYPE = "type";
	public static final String FUID = "fuid";
	public static final String CONTENTS = "contents";
	public static final String COMMENT_NUM = "comment_num";
	public static final String FAV_NUM = "fav_num";
	public static final String TIMELINEID = "timeLineId";
	public static final String IS_DEL = "is_del";
	public static final String IS_FAV = "is_fav";
	public static final String TITLE = "title";
	public static final String TIME = "time";
	public static final String BIND_UID = "bind_uid";

	private static final String DATABASE_NAME = "user_card_info.db";
	private static final int DATABASE_VERSION = 1;
	private TableBuilder helper;	
	private static UserCardInfoDb instance;
	/**
	 * Row cap for each getCard page, passed to query as its limit string.
	 */
	public static final String LIMIT = "10";

	private UserCardInfoDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lazily creates the shared helper once; the context is only used on the first call.
	 */
	public synchronized static UserCardInfoDb getInstance(Context context) {

		if (instance == null) {
			instance = new UserCardInfoDb(context);
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		// getCard reads the selected columns by position (card_id at 1 through time at 13, with
		// bind_uid at 14 unread), so this order must stay in step with those indices.
		helper = new TableBuilder(TABLE_NAME);
		helper.addColumn(ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		helper.addColumn(CARD_ID, "TEXT");
		helper.addColumn(UID, "TEXT");
		helper.addColumn(APPID, "INTEGER");
		helper.addColumn(TYPE, "INTEGER");
		helper.addColumn(FUID, "TEXT");
		helper.addColumn(CONTENTS, "TEXT");
		helper.addColumn(COMMENT_NUM, "INTEGER");
		helper.addColumn(FAV_NUM, "INTEGER");
		helper.addColumn(TIMELINEID, "TEXT");
		helper.addColumn(IS_DEL, "INTEGER");
		helper.addColumn(IS_FAV, "INTEGER");
		helper.addColumn(TITLE, "TEXT");
		helper.addColumn(TIME, "TEXT");
		helper.addColumn(BIND_UID, "TEXT");

		db.execSQL(helper.build());

	}

	public Card getCard(String begin_timeline_id,String bind_uid) {

		SQLiteDatabase database = getReadableDatabase();
		Card card = new Card();
		// The returned Card carries the requested uid even when no rows match.
		card.setUid(bind_uid);
		Cursor cur = null;
		// Any exception is printed and swallowed, including a null begin_timeline_id reaching
		// equals inside the query call. The caller then gets the Card with whatever items were
		// read before the failure.
		try {
			// timeLineId is TEXT, so the descending sort and the < bound compare strings; "9"
			// ranks above "10".
			cur = database.query(TABLE_NAME, null,
					getSelection(begin_timeline_id,bind_uid),
					getSelectionArgs(begin_timeline_id,bind_uid), null, null,
					TIMELINEID + " desc", LIMIT);
			List<CardItem> items = card.getCardItemList();
			// Index 0, the autoincrement id, is skipped, and the item's id is taken from card_id.
			while (cur != null && cur.moveToNext()) {
				CardItem item = new CardItem();
				item.setId(cur.getString(1));
				item.setUid(cur.getString(2));
				item.setAppId(cur.getInt(3));
				item.setType(cur.getInt(4));
				item.setFuid(cur.getString(5));
				item.setContents(cur.getString(6));
				item.setCommentNum(cur.getInt(7));
				item.setFavNum(cur.getInt(8));
				item.setTimeLineId(cur.getString(9));
				item.setIsDel(cur.getInt(10));
				item.setIsFav(cur.getInt(11));
				item.setTitle(cur.getString(12));
				item.setTime(cur.getString(13));
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			// The handle is closed after every read, so the next call reopens it.
			if (database.isOpen()) {
				database.close();
			}
		}
		return card;
	}

	/**
	 * With "0" the filter is only bind_uid=?. Otherwise timeLineId<? is added, so passing the
	 * oldest timeLineId of the last page fetches the next ten older rows. The ? marks must match
	 * the array from getSelectionArgs.
	 */
	private String getSelection(String begin_timeline_id,String bind_uid) {
		StringBuilder sb = new StringBuilder();
		sb.append(BIND_UID + "=?");
		if (!begin_timeline_id.equals("0")) {
			sb.append(" and " + TIMELINEID + "<?");
		}
		return sb.toString();
	}

	// "0" means start from the newest entry, without a timeline bound
	private String[] getSelectionArgs(String begin_timeline_id,String bind_uid) {
		if (begin_timeline_id.equals("0")) {
			return new String[] { bind_uid };
		}
		return new String[] { bind_uid, begin_timeline_id };
	}

	/**
	 * A null card or an empty item list returns before any database is opened.
	 */
	public void addCardItem(Card card,String bind_uid) {
		if (card == null || !ListUtils.isNotEmpty(card.getCardItemList())) {
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		Cursor c = null;
		try {
			// One transaction covers every item. If anything throws, setTransactionSuccessful is
			// skipped, and endTransaction rolls back all items from this call.
			database.beginTransaction();
			for (CardItem item : card.getCardItemList()) {
				ContentValues values = createContentValues(item,bind_uid);
				String[] selectionArgs = { bind_uid, item.getId() };
				// The previous item's cursor is closed before it is replaced, so only the last
				// cursor is left for the finally block.
				if (c != null) {
					c.close();
				}
				c = database.query(TABLE_NAME, null,
						"bind_uid=? and card_id=?", selectionArgs, null, null,
						null);
				// A row matching this uid and card id is overwritten in place; otherwise a new row
				// is inserted. Adding the same item again updates its row instead of adding
				// another.
				if (c.moveToNext()) {
					database.update(TABLE_NAME, values,
							"bind_uid=? and card_id=?", selectionArgs);
				} else {
					database.insert(TABLE_NAME, null, values);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (database.inTransaction()) {
				database.endTransaction();
			}
			if (database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * The id column is left out so SQLite assigns it. bind_uid is the caller's argument, not a
	 * value from the item.
	 */
	private ContentValues createContentValues(CardItem item,String bind_uid) {
		ContentValues values = new ContentValues();
		values.put(CARD_ID, item.getId());
		values.put(UID, item.getUid());
		values.put(APPID, item.getAppId());
		values.put(TYPE, item.getType());
		values.put(FUID, item.getFuid());
		values.put(CONTENTS, item.getContents());
		values.put(COMMENT_NUM, item.getCommentNum());
		values.put(FAV_NUM, item.getFavNum());
		values.put(TIMELINEID, item.getTimeLineId());
		values.put(IS_DEL, item.getIsDel());
		values.put(IS_FAV, item.getIsFav());
		values.put(TITLE, item.getTitle());
		values.put(TIME, item.getTime());
		values.put(BIND_UID, bind_uid);
		return values;
	}

	/**
	 * Deletes only rows stored under the given uid, so rows of other uids remain.
	 */
	public void clearTable(String bind_uid) {
		SQLiteDatabase database = getWritableDatabase();
		try {
			database.delete(TABLE_NAME, BIND_UID + "=" + "?",
					new String[] { bind_uid });
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	@Override
	public void close() {
		if (instance != null) {
			instance = null;
		}
		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists " + TABLE_NAME);
			onCreate(db);
		}
	}
}
