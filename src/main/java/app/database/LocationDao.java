/*
 * Keeps device location history in SQLite. insert writes each ExtendedRecord to locationdata and,
 * when its GPS accuracy is 25 or less, also to mapLocation, which is emptied when the stored day
 * of month differs from today's. A separate locationdata_temp table holds bare timestamps through
 * insertTemporary, getLatestTempTimestamp and clearTemporary. hasTapTimeMinutes checks whether a
 * minute is already recorded, and the delete methods cover locationdata and log_mast. Every method
 * uses the db set by open(), which must be called first.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.database2.DatabaseHelper;
import app.model.ExtendedRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationDao {
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");


	private String[] cdbColumns = { "latitude", "logitude", "tap_time", "battery_level",
			"gps_accuracy", "address" };

	public LocationDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}


	public float deleteById(String id) {
		String whereClause = "id = ?";
		String[] whereArgs = new String[] { id };
		// Deleted row count as a float; 0 when the id does not exist.
		float rowCount = db.delete("locationdata", whereClause, whereArgs);
		Log.v("rowCount", "" + rowCount);
		return rowCount;
	}

	public ArrayList<ExtendedRecord> getAllLocations(String fromDate,
                                                     String toDate) {
		String sql = "select * from " + "locationdata"
				+ " order by tap_time";

		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<ExtendedRecord> list = new ArrayList<ExtendedRecord>();

		// The cursor starts before the first row, so moveToNext visits every row from the first;
		// the count check only skips the loop for an empty result.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				ExtendedRecord record = new ExtendedRecord();

				record.setId(cursor.getInt(cursor
						.getColumnIndex("id")));

				record.setLatitude(cursor.getString(cursor
						.getColumnIndex("latitude")));
				record.setLongitude(cursor.getString(cursor
						.getColumnIndex("logitude")));

				record.setTapTime(cursor
						.getString(cursor
								.getColumnIndex("tap_time")));
				record.setLog(cursor.getString(cursor
						.getColumnIndex("log")));
				record.setBatteryLevel(cursor.getString(cursor
						.getColumnIndex("battery_level")));

				record.setGpsAccuracy(cursor.getString(cursor
						.getColumnIndex("gps_accuracy")));
				record.setTimestamp(cursor.getString(cursor
						.getColumnIndex("timestamp")));
				record.setMnc(cursor.getString(cursor
						.getColumnIndex("mnc")));
				record.setMcc(cursor.getString(cursor
						.getColumnIndex("mcc")));
				record.setAddress(cursor
						.getString(cursor
								.getColumnIndex("address")));
				list.add(record);


			}
		}

		cursor.close();

		return list;
	}





	public void close() {
		dbHelper.close();
	}

	/**
	 * Stores only the timestamp as its decimal string, so 12345 becomes "12345". Any error is
	 * swallowed, and the caller gets no signal.
	 */
	public void insertTemporary(long timestamp) {

		ContentValues values = new ContentValues();


		values.put("timestamp", String.valueOf(timestamp) );

		try {
			db.insertOrThrow("locationdata_temp",
					null, values);
		} catch (RuntimeException e) {
		}




	}

	/**
	 * The locationdata row is written first. A failure in the later map step is swallowed by the
	 * same catch and leaves that row in place.
	 */
	public void insert(ExtendedRecord record) {

		ContentValues values = new ContentValues();
		values.put("latitude", record.getLatitude());
		values.put("logitude", record.getLongitude());
		values.put("tap_time", record.getTapTime());
		values.put("tap_time_minutes", record.getTapTimeMinutes());
		values.put("log", record.getLog());
		values.put("battery_level", record.getBatteryLevel());
		values.put("mnc", record.getMnc());
		values.put("gps_accuracy", record.getGpsAccuracy());
		values.put("mcc", record.getMcc());
		values.put("timestamp", record.getTimestamp());
		values.put("address", record.getAddress());

		try {
			// insertOrThrow raises on failure, which jumps to the catch and skips the map step
			// entirely.
			db.insertOrThrow("locationdata",
					null, values);

			// Accurate fixes are also kept for the map
			if(Double.parseDouble(record.getGpsAccuracy())<=25){

				// Reaching here needs an accuracy of at most 25, so "18.5" qualifies and "25.1"
				// does not. A null or non-numeric accuracy throws in parseDouble and skips the map
				// step.
				Calendar cal=Calendar.getInstance();
				ContentValues mapValues = new ContentValues();
				mapValues.put("latitude", record.getLatitude());
				mapValues.put("logitude", record.getLongitude());
				mapValues.put("tap_time", record.getTapTime());
				mapValues.put("gps_accuracy", record.getGpsAccuracy());
				mapValues.put("timestamp", record.getTimestamp());
				mapValues.put("address", record.getAddress());
				// Clear map locations once the day of month differs from the stored one
boolean hasRow=false;
 String preDate="";
// Only one stored tap_time is read, and it is taken as the day for the whole table.
String sql="select tap_time from mapLocation Limit 1";
				Cursor cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst()) {
					hasRow=true;
					// LIMIT 1 means this loop runs at most once.
					while (cursor.isAfterLast() == false) {
						preDate=(cursor.getString(0));
						cursor.moveToNext();
					}
				}

				cursor.close();
				if(hasRow)
				{
					// Takes the two characters after the last '-'. For a value ending "-07 14:30"
					// that is "07", parsed below as 7. A value too short for this throws, and the
					// catch skips the map insert.
					preDate=preDate.substring(preDate.lastIndexOf("-")+1,preDate.lastIndexOf("-")+3);
					// The table is cleared when today's day of month differs from the stored one,
					// also across a month end. The same day keeps the rows.
					if(cal.get(Calendar.DATE)!=Integer.parseInt(
							preDate))
					{
						// A null where clause clears every mapLocation row before the new row goes
						// in.
						db.delete("mapLocation", null, null);
					}

				}


				// Runs whether or not a clear happened. With an empty table no day check is made,
				// and the row is simply added.
				db.insertOrThrow("mapLocation", null, mapValues);
			}
		} catch (RuntimeException e) {
		}


	}

	public float deleteLogById(String id) {
		String whereClause = "id = ?";
		String[] whereArgs = new String[] { id };
		// Deletes from log_mast, the table LogDao writes, not from locationdata.
		float rowCount = db.delete("log_mast", whereClause, whereArgs);
		Log.v("rowCount", "" + rowCount);
		return rowCount;
	}

	public void clearTemporary() {
		db.delete("locationdata_temp", null, null);
	}

	public long getLatestTempTimestamp() {
		// Newest timestamp first with LIMIT 1, so at most one row is read.
		String sql= "select  timestamp from locationdata_temp order by " +
				" timestamp desc LIMIT 1";
		Cursor cursor = db.rawQuery(sql, null);

		// Stays 0 when the temp table is empty, so 0 is what callers see for no timestamp.
		long ts = 0;


			if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				ts = cursor.getLong(0);
				cursor.moveToNext();
			}
		}



		cursor.close();


		return ts;
	}

	public boolean hasTapTimeMinutes(String min)
	{

		boolean exists = false;
		// The minute is bound as a parameter; any number of matching rows above zero makes the
		// result true.
		Cursor cursor = db.rawQuery("SELECT * FROM locationdata where tap_time_minutes= ?",
				new String[] { min });
		if (cursor.getCount() > 0) {
			exists = true;
		}

		cursor.close();

		return exists;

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
