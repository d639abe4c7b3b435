/*
 * Writes user rows built from an AddressRecord into Usermast and empties the table with clear.
 * open() must set db first, and close() closes the helper.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.database2.DatabaseHelper;
import app.model.AddressRecord;

public class UserDao {

	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	private String[] cdbColumns = { "per_name", "from_time", "to_time", "interval",
			"uploaded_time", "retry_time", "gps_trace", "network_trace" };

	public UserDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}


	public void close() {
		dbHelper.close();
	}


	/**
	 * Maps each AddressRecord getter to the column of matching name. db.insert returns -1 instead
	 * of throwing on SQLite errors, and that result is dropped, so only runtime errors such as a
	 * null db reach the print.
	 */
	public void insert(AddressRecord record) {

		ContentValues values = new ContentValues();
		values.put("per_name", record.getPerName());
		values.put("from_time", record.getFromTime());
		values.put("to_time", record.getToTime());
		values.put("interval", record.getInterval());
		values.put("uploaded_time", record.getUploadedTime());
		values.put("retry_time", record.getRetryTime());
		values.put("gps_trace", record.getGpsTrace());
		values.put("network_trace", record.getNetworkTrace());

		try {
			db.insert("Usermast", null, values);

		} catch (RuntimeException e) {
			System.out.println("+++++++++++++++++++" + e.toString());
		}
	}


	public void clear() {
		System.out.println("CDB Data deleted");
		// A null where clause removes all rows; the messages around it only print.
		db.delete("Usermast", null, null);
		System.out.println("User deleted");
	}


	/**
	 * A failure is only printed, leaving db null on a first call.
	 */
	public void open() {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
