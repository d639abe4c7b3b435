/*
 * Wraps the attendance_mast table. A DatabaseHelper is built from the context, and open() fetches
 * a writable SQLiteDatabase into db. insert, deleteById and getAll then run against that handle,
 * so open() must come first, and close() releases the helper's connection. Rows come back as
 * ContactInfo objects.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.database2.DatabaseHelper;
import app.model.ContactInfo;

import java.util.ArrayList;

public class AttendanceDao {


    /**
     * Null until open() succeeds; every query method dereferences it.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    public AttendanceDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }


    /**
     * Returns the new row id, -2 when a constraint rejects the row, or -1 for any other runtime
     * failure, including a null db because open() was not called.
     */
    public long insert(ContentValues values) {
        long i = -1;
        try {
            i = db.insertOrThrow("attendance_mast",
                    null, values);


        } catch (SQLiteConstraintException e) {
            // Keeps constraint rejections apart from other failures so callers can tell them from
            // the generic -1.
            i = -2;
        } catch (RuntimeException e) {
        }
        return i;
    }


    public void close() {
        dbHelper.close();
    }


    public void deleteById(String id) {
        String whereClause = "id = ?";
        String[] whereArgs = new String[] { id };
        // rowCount is the number of rows deleted, 0 when no id matches; it is only logged and not
        // returned.
        float rowCount = db.delete("attendance_mast", whereClause, whereArgs);
        Log.v("rowCount", "" + rowCount);
    }

    public ArrayList<ContactInfo> getAll() {
        // Each row becomes one ContactInfo; an empty table gives an empty list, since moveToFirst
        // returns false.
        Cursor cursor = db.rawQuery("select * from attendance_mast", null);
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();

        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                ContactInfo dayRecord = new ContactInfo();
                dayRecord.setId(cursor.getString(cursor.getColumnIndex("id")));
                dayRecord.setAttendanceType(cursor.getString(cursor.getColumnIndex("attendance_type")));

                dayRecord.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                // The table's column is spelled "logitude", as in the other tables here, so the
                // name must stay as written.
                dayRecord.setLongitude(cursor.getString(cursor.getColumnIndex("logitude")));

                dayRecord.setTapTime(cursor.getString(cursor.getColumnIndex("tap_time")));
                dayRecord.setGpsAccuracy(cursor.getString(cursor.getColumnIndex("gps_accuracy")));

                dayRecord.setBatteryLevel(cursor.getString(cursor.getColumnIndex("battery_level")));

                list.add(dayRecord);

                cursor.moveToNext();
            }

        }

        cursor.close();

        return list;
    }





    /**
     * On failure the exception is only printed and db keeps its previous value, which is null on a
     * first call.
     */
    public void open() {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
