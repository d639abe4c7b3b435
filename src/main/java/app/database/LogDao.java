/*
 * Stores log entries in log_mast with a tap time, a timestamp and a from/to time range. getAll
 * returns them ordered by timestamp as TripRecord objects, and existsByTimestamp checks whether an
 * entry with a given timestamp is present. open() must set db before the other methods run.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dm.Utils.DateFormatHelper;

import app.database2.DatabaseHelper;
import app.model.TripRecord;

import java.util.ArrayList;

public class LogDao {

	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	

	public LogDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public ArrayList<TripRecord> getAll(String fromTime,
                                        String toTime) {
		String sql = "select * from log_mast order by timestamp";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<TripRecord> list = new ArrayList<TripRecord>();

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				TripRecord record = new TripRecord();
				// Columns by position: 0 id, 1 log, 2 tap_time, 3 timestamp, 4 from_time, 5
				// to_time. The range columns are read as longs and turned back into strings.
				record.setId(cursor.getInt(0));
				record.setLog(cursor.getString(1));
				record.setTapTime(cursor.getString(2));
				record.setTimestamp(cursor.getString(3));
				record.setFromTime(String.valueOf(cursor.getLong(4)));
				record.setToTime(String.valueOf(cursor.getLong(5)));

				// Prints each range through DateFormatHelper with the pattern "yyyy-MM-dd HH:mm"
				// to standard error; it does not change the list.
				System.err.println(DateFormatHelper.formatDate(cursor.getLong(4), "yyyy-MM-dd HH:mm") + " to " + DateFormatHelper.formatDate(cursor.getLong(5), "yyyy-MM-dd HH:mm"));
				list.add(record);

				cursor.moveToNext();
			}
		}
		cursor.close();

		return list;
	}

	public void close() {
		dbHelper.close();
	}
	
	public void insert(TripRecord record) {

		ContentValues values = new ContentValues();
		values.put("log", record.getLog());
		values.put("tap_time", record.getTapTime());
		values.put("timestamp",record.getTimestamp());
		values.put("from_time",record.getFromTime());
		values.put("to_time", record.getToTime());
		try {
			// db.insert returns -1 instead of throwing on a SQLite error, and that result is
			// dropped, so a failed insert is silent.
			db.insert("log_mast", null, values);
		} catch (RuntimeException e) {
		}
	}

	public boolean existsByTimestamp(String timestamp) {
		Cursor cursor = db.query(
				"log_mast",
				null,
				"timestamp = ?",
				new String[] { timestamp },
				null,
				null,
				null
		);

		// True when at least one row has exactly this timestamp string.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	public void open() {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
