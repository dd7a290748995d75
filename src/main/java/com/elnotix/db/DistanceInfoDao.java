/*
 * Stores running fare data per order in a SQLite table where orderid is UNIQUE. Every instance
 * shares one static SQLiteOpenHelper built on the application context. Every database call holds
 * the static LOCK, so writes from different threads run one at a time. read fills a DistanceInfo,
 * or one of its subclasses, from the matching row. insertorder replaces an existing row for the
 * same order, whereas insertAndGet returns -1 on a duplicate.
 */
package com.elnotix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 计价表：每个订单一行，以订单号为键，同一应用内各处共用一个数据库连接。定位服务的线程与界面的等待计时都会写入，所以方法都同步；
 * updateDistance 不写等待时间与等待费，那两项只由 updatetime 写。
 */
public class DistanceInfoDao {
	private static final String TABLE = "distance_info";
	/**
	 * read fetches values by index 0 to 14, so this order must match both read and the CREATE
	 * statement.
	 */
	private static final String[] COLUMNS = { "id", "orderid", "distance", "latitude", "longitude", "snum", "wnum",
			"onum", "wbasic_costs", "obasic_costs", "sprice", "waitingtime", "price_wait", "price_chao", "priceall" };
	/**
	 * Static because helper is static: it guards the shared helper across all DAO instances.
	 */
	private static final Object LOCK = new Object();
	private static Helper helper;
	private static Context helperApp;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "distance.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, orderid INTEGER UNIQUE,"
					+ " distance REAL, latitude REAL, longitude REAL, snum INTEGER, wnum INTEGER, onum INTEGER,"
					+ " wbasic_costs INTEGER, obasic_costs INTEGER, sprice INTEGER, waitingtime INTEGER,"
					+ " price_wait INTEGER, price_chao INTEGER, priceall INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DistanceInfoDao(Context context) {
		synchronized (LOCK) {
			// Compared by identity. Activities of one app share an application context, so the
			// helper is built once and only replaced if a different application context appears.
			if (helperApp != context.getApplicationContext()) {
				helperApp = context.getApplicationContext();
				helper = new Helper(helperApp);
			}
		}
	}

	private static ContentValues values(DistanceInfo info) {
		ContentValues v = new ContentValues();
		v.put("orderid", info.getOrderid());
		v.put("distance", info.getDistance());
		v.put("latitude", info.getLatitude());
		v.put("longitude", info.getLongitude());
		v.put("snum", info.getSnum());
		v.put("wnum", info.getWnum());
		v.put("onum", info.getOnum());
		v.put("wbasic_costs", info.getWbasicCosts());
		v.put("obasic_costs", info.getObasicCosts());
		v.put("sprice", info.getSprice());
		v.put("waitingtime", info.getWaitingtime());
		v.put("price_wait", info.getPrice_wait());
		v.put("price_chao", info.getPrice_chao());
		v.put("priceall", info.getPriceall());
		return v;
	}

	/**
	 * Generic so that callers get back the subclass they pass in. Returns null when no row
	 * matches, and the cursor is closed in finally even if a getter throws.
	 */
	private <T extends DistanceInfo> T read(T info, String where, int arg) {
		synchronized (LOCK) {
			Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, where, new String[] { String.valueOf(arg) },
					null, null, null);
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				info.setId(c.getInt(0));
				info.setOrderid(c.getInt(1));
				info.setDistance(c.getDouble(2));
				info.setLatitude(c.getDouble(3));
				info.setLongitude(c.getDouble(4));
				info.setSnum(c.getInt(5));
				info.setWnum(c.getInt(6));
				info.setOnum(c.getInt(7));
				info.setWbasicCosts(c.getInt(8));
				info.setObasicCosts(c.getInt(9));
				info.setSprice(c.getInt(10));
				info.setWaitingtime(c.getInt(11));
				info.setPrice_wait(c.getInt(12));
				info.setPrice_chao(c.getInt(13));
				info.setPriceall(c.getInt(14));
				return info;
			} finally {
				c.close();
			}
		}
	}

	/** 新建（或重建）订单的行 */
	public void insertorder(DistanceInfo info) {
		synchronized (LOCK) {
			// REPLACE deletes any row with the same orderid and inserts a new one. The row
			// therefore gets a new id, and every column, waiting time included, takes info's
			// values.
			helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values(info),
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** 插入并返回行号，失败为 -1 */
	public int insertAndGet(DistanceInfo info) {
		synchronized (LOCK) {
			// SQLite returns a long row id; a UNIQUE conflict on orderid makes insert return -1.
			return (int) helper.getWritableDatabase().insert(TABLE, null, values(info));
		}
	}

	public DistanceInfo getById(int id) {
		return read(new DistanceInfo(), "id = ?", id);
	}

	public DistanceInfo getByOrderId(int orderid) {
		return read(new DistanceInfo(), "orderid = ?", orderid);
	}

	public DistanceInfoSelect getOrder(int orderid) {
		return read(new DistanceInfoSelect(), "orderid = ?", orderid);
	}

	public DistanceInfotime getNewTime(int orderid) {
		return read(new DistanceInfotime(), "orderid = ?", orderid);
	}

	/** 行驶距离、坐标与费用 */
	public void updateDistance(DistanceInfo info, int orderid) {
		ContentValues v = values(info);
		// Dropping orderid keeps the key unchanged. Dropping the two waiting columns stops a
		// distance update from overwriting the values written by updatetime.
		v.remove("orderid");
		v.remove("waitingtime");
		v.remove("price_wait");
		synchronized (LOCK) {
			// If no row has this orderid, nothing is changed and no row is created.
			helper.getWritableDatabase().update(TABLE, v, "orderid = ?", new String[] { String.valueOf(orderid) });
		}
	}

	/** 等待时间与等待费 */
	public void updatetime(DistanceInfotime info, int orderid) {
		ContentValues v = new ContentValues();
		v.put("waitingtime", info.getWaitingtime());
		v.put("price_wait", info.getPrice_wait());
		synchronized (LOCK) {
			helper.getWritableDatabase().update(TABLE, v, "orderid = ?", new String[] { String.valueOf(orderid) });
		}
	}

	public void delete(int id) {
		synchronized (LOCK) {
			helper.getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
		}
	}

	public void deleteOrder(int orderid) {
		synchronized (LOCK) {
			helper.getWritableDatabase().delete(TABLE, "orderid = ?", new String[] { String.valueOf(orderid) });
		}
	}
}
