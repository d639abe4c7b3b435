/*
 * Holds url and regId pairs in urlTable. insert adds one pair from a KeyValuePair, and clear
 * removes all rows. open() must run first to set db.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database2.DatabaseHelper;
import app.model.KeyValuePair;

public class UrlDao {
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;


	public UrlDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}


	/**
	 * Returns the new row id, -2 on a constraint violation, or -1 after any other caught error.
	 * The subclass is caught before SQLiteException so that each branch is reachable.
	 */
	public long insert(KeyValuePair info) {
		ContentValues values = new ContentValues();
		values.put("url", info.getUrl());
		values.put("regId", info.getRegId());


		long i=-1;
		try {
			i = db.insertOrThrow("urlTable",
					null, values);
			System.out.println("url id="+i);

		} catch (SQLiteConstraintException e) {
			i = -2;
			System.out.println("SQLiteConstraintException=" + i);
		} catch (SQLiteException e) {
			System.out.println("+++++++++++++++++++" + e.toString());
		} catch (RuntimeException e) {
			System.out.println("+++++++++++++++++++" + e.toString());
		}
		return i;
	}

	public void close() {
		dbHelper.close();
	}


	public void clear() {
		// A null where clause deletes every row.
		db.delete("urlTable", null, null);
		System.out.println("URL deleted");

	}




	public void open() {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
