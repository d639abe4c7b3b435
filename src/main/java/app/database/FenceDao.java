/*
 * Stores geofence points in the fence table and reads back those not yet uploaded. deleteById,
 * insert and getAll use the db field that open() sets, so open() must run first, and close()
 * closes the helper. insert maps an ItemInfo to columns and marks the row with upload "0". getAll
 * returns only rows with that flag, one per timestamp, as ItemInfo objects.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.database2.DatabaseHelper;
import app.model.ItemInfo;

import java.util.ArrayList;

public class FenceDao {


    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    public FenceDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }


    public float deleteById(String id) {
        String whereClause = "id = ?";
        String[] whereArgs = new String[] { id };
        // Deleted row count as a float, 0 when no row has this id.
        float rowCount = db.delete("fence", whereClause, whereArgs);
        Log.v("rowCount", "" + rowCount);
        return rowCount;
    }

    /**
     * Returns the new row id, -2 on a constraint violation, and -1 when any other SQLite or
     * runtime error is caught, including a null db.
     */
    public long insert(ItemInfo itemInfo) {

        ContentValues values = new ContentValues();
        values.put("name", itemInfo.getName());
        values.put("add1", itemInfo.getAdd1());
        values.put("add2", itemInfo.getAdd2());
        // City is stored empty whatever the ItemInfo holds.
        values.put("city","");
        values.put("latitude",itemInfo.getLatitude());
        values.put("timestamp",itemInfo.getTimestamp());
        values.put("logitude",itemInfo.getLongitude());
        // New rows start with upload "0", the flag getAll filters on.
        values.put("upload", "0");
        long i=-1;
        try {
            i =db.insertOrThrow("fence", null, values);
            System.out.println("fence intered="+i);


        } catch (SQLiteConstraintException e) {
            // SQLiteConstraintException must be caught before its parent SQLiteException; the
            // reverse order would not compile.
            i=-2;
            System.out.println("SQLiteConstraintException="+i);

        } catch (SQLiteException e) {

        } catch (RuntimeException e) {
            System.out.println("+++++++++++++++++++" + e.toString());
        }
        return i;
    }


    public void close() {
        dbHelper.close();
    }


    public ArrayList<ItemInfo> getAll() {
        // group by timestamp returns one row per distinct timestamp among unsent rows, so two rows
        // inserted with the same timestamp come back once; SQLite picks which row of the group
        // supplies the other columns.
        String sql= "select * from fence where upload='0' group by  timestamp";
        System.out.println("sql="+sql);
        Cursor cursor = db.rawQuery(sql, null);

        ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                ItemInfo itemInfo=new ItemInfo();
                // Columns are read by position: 0 id, 1 name, 2 add1, 3 add2, 4 city, 5 latitude,
                // 6 logitude, 7 timestamp. A change to the table's column order shifts these
                // reads.
                itemInfo.setId(cursor.getInt(0));
                itemInfo.setName(cursor.getString(1));
                itemInfo.setAdd1(cursor.getString(2));
                itemInfo.setAdd2(cursor.getString(3));
                itemInfo.setCity(cursor.getString(4));
                itemInfo.setLatitude(cursor.getString(5));
                itemInfo.setLongitude(cursor.getString(6));
                itemInfo.setTimestamp(cursor.getString(7));
                list.add(itemInfo);
                cursor.moveToNext();
            }
        }
        else
        {
            // The empty case still returns an empty list, not null.
            System.out.println("No records found");
        }

        cursor.close();

        return list;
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
