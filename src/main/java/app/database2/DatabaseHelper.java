/*
 * Defines the app's SQLite schema and creates it through Android's SQLiteOpenHelper. Each create
 * method fills the shared columns list with column definitions and passes it to buildCreateTable,
 * which joins them into a "create table if not exists" statement and empties the list. The method
 * then stores that SQL in a static field, logs it and returns it. onCreate runs all eleven
 * statements. onUpgrade adds one column to locationdata and then reruns onCreate, and the "if not
 * exists" clause makes that harmless for tables already present.
 */
package app.database2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {//extending SQLiteOpenHelper
    private static final String DATABASE_NAME = "DMT_APP_SQLITE_DB.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions
     * the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 26;


    /**
     * The database is not opened here; onCreate or onUpgrade run only on the first
     * getReadableDatabase or getWritableDatabase call, and the null factory selects the default
     * cursor.
     */
    public DatabaseHelper(Context context) {    //constructor for DatabaseHelper class
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }   //using context,database name and database version

    /**
     * Static holders for the last SQL each create method built, shared by every helper instance
     * and overwritten on each call.
     */
    private static String chatTable="";
    private static String usermastTable="";
    private static String locationdataTable="";
    private static String locationdataNTable="";
    private static String logTable="";
    private static String tempLocationTable="";
    private static String fenceTable= "";
    private static String urlTable= "";
    private static String mapLocationTable = "";
    private static String attendanceTable= "";

    /**
     * Scratch list shared by all create methods: each one replaces it with a new list before
     * filling it, and buildCreateTable clears it afterwards, so calls on the same instance must
     * not interleave.
     */
    ArrayList<String> columns;

   public String  createAttendanceTable() {
       columns = new ArrayList<>();
       columns.add("id integer primary key autoincrement,");
       columns.add("latitude varchar,");
       columns.add("logitude varchar,");
       columns.add("attendance_type varchar,");
       columns.add("battery_level varchar,");
       columns.add("gps_accuracy varchar,");
       columns.add("tap_time varchar,");
       // The last entry has no trailing comma because buildCreateTable joins entries with spaces
       // only; a comma here would produce "address varchar, )" and SQLite would reject the
       // statement.
       columns.add("address varchar");
       attendanceTable=buildCreateTable(columns,"attendance_mast");
       Log.d("ATTENDANCE_TABLE_CREATE", attendanceTable);
       return attendanceTable;
   }

    /*
        builds  create table query
        create table if not exists chat ( id integer primary key autoincrement, id_chat varchar)
        String tableName, ArrayList<String> columns
    */
    public String buildCreateTable(ArrayList<String> columns, String tableName){
        // For example, the columns "id integer primary key autoincrement," and "id_chat varchar"
        // with the name chat give "create table if not exists chat (  id integer primary key
        // autoincrement, id_chat varchar );". An empty list gives "create table if not exists chat
        // (  );", which SQLite rejects.
        StringBuilder createTableQuery = new StringBuilder();
        createTableQuery.append("create table if not exists "+tableName+" ( ");
        for(int i = 0; i<columns.size();i++){
            createTableQuery.append(" "+columns.get(i));
        }
        createTableQuery.append(" );");
        // This empties the caller's list, which is the same object as the columns field, so the
        // list cannot be reused to build a second statement.
        columns.clear();
        return createTableQuery.toString();
    }

    public String createChatTable(){
       columns = new ArrayList<>();
        columns.add("id integer primary key autoincrement,");
        columns.add("id_chat varchar,");
        columns.add("message varchar,");
        columns.add("sender_id varchar,");
        columns.add("receiver_id varchar,");
        columns.add("message_type varchar,");
        columns.add("user_name varchar,");
        columns.add("user_picture varchar,");
        columns.add("created varchar,");
        columns.add("seen_status varchar");
        chatTable=buildCreateTable(columns,"chat");
        Log.d("CHAT_TABLE_CREATE", chatTable);
        return chatTable;
    }

    /**
     * Silences lint's warning about log tags longer than 23 characters, which tags such as
     * LOCATION_FENCE_TABLE_CREATE exceed.
     */
    @SuppressLint("LongLogTag")
    public String createFenceTable(){
        columns = new ArrayList<>();
        columns.add("id integer primary key autoincrement,");
        columns.add("name varchar,");
        columns.add("add1 varchar,");
        columns.add("add2 varchar,");
        columns.add("city varchar,");
        columns.add("latitude varchar,");
        columns.add("logitude varchar,");
        columns.add("timestamp varchar,");
        columns.add("upload varchar,");
        // A table-level constraint: inserting a second row with the same latitude and logitude
        // pair fails with a constraint error instead of storing a duplicate.
        columns.add("unique (latitude,logitude)");
        fenceTable=buildCreateTable(columns,"fence");
        Log.d("LOCATION_FENCE_TABLE_CREATE", fenceTable);
        return fenceTable;
    }

    @SuppressLint("LongLogTag")
    public String createMapLocationTable(){
        columns = new ArrayList<>();
        columns.add("id integer primary key autoincrement,");
        columns.add("latitude varchar,");
        columns.add("logitude varchar,");
        columns.add("tap_time varchar,");
        columns.add("gps_accuracy varchar,");
        columns.add("timestamp varchar,");
        columns.add("address varchar");
        mapLocationTable=buildCreateTable(columns,"mapLocation");
        Log.d("Locale_Map_LOCATION_TABLE_CREATE", mapLocationTable);
        return mapLocationTable;
    }
    @SuppressLint("LongLogTag")
    public String createLocationDataTable(){
        columns = new ArrayList<>();
        columns.add("id integer primary key autoincrement,");
        columns.add("latitude varchar,");
        columns.add("logitude varchar,");
        columns.add("tap_time varchar,");
        columns.add("log varchar,");
        columns.add("battery_level varchar,");
        columns.add("gps_accuracy varchar,");
        columns.add("timestamp varchar,");
        columns.add("mnc varchar,");
        columns.add("mcc varchar,");
        columns.add("address varchar,");
        // Databases created before this column joined the list get it from the ALTER statement in
        // onUpgrade instead.
        columns.add("tap_time_minutes varchar");
        locationdataTable=buildCreateTable(columns,"locationdata");
        Log.d("LOCATION_DATA_TABLE_CREATE", locationdataTable);
        return locationdataTable;    }

    @SuppressLint("LongLogTag")
    public String createLocationDataTempTable(){
        columns = new ArrayList<>();
        columns.add("id integer primary key autoincrement,");
        columns.add("timestamp varchar");
        locationdataTable=buildCreateTable(columns,"locationdata_temp");
        Log.d("LOCATION_DATA_TABLE_CREATE", locationdataTable);
        return locationdataTable;
    }

    @SuppressLint("LongLogTag")
    public String createLogTable(){
        columns = new ArrayList<>();
        columns.add("id integer primary key autoincrement,");
        columns.add("log varchar,");
        columns.add("tap_time varchar,");
        columns.add("timestamp varchar,");
        columns.add("from_time varchar,");
        columns.add("to_time varchar");
        logTable=buildCreateTable(columns,"log_mast");
        Log.d("LOCATION_LOG_TABLE_CREATE", logTable);
        return logTable;
    }

    @SuppressLint("LongLogTag")
    public String createLocationDataNTable(){
        columns = new ArrayList<>();
        columns.add("id integer primary key autoincrement,");
        columns.add("latitude varchar,");
        columns.add("logitude varchar,");
        columns.add("tap_time varchar,");
        columns.add("log varchar,");
        columns.add("battery_level varchar,");
        columns.add("gps_accuracy varchar,");
        columns.add("timestamp varchar,");
        columns.add("mnc varchar,");
        columns.add("mcc varchar,");
        columns.add("address varchar,");
        columns.add("tap_time_minutes varchar");
        locationdataNTable=buildCreateTable(columns,"locationdataN");
        Log.d("LOCATION_DATA_TABLE_CREATE", locationdataNTable);
        return locationdataNTable;    }
    @SuppressLint("LongLogTag")
    public String createTempLocationTable(){
        columns = new ArrayList<>();
        columns.add("id integer primary key autoincrement,");
        columns.add("latitude varchar,");
        columns.add("logitude varchar,");
        columns.add("tap_time varchar,");
        columns.add("log varchar,");
        columns.add("battery_level varchar,");
        columns.add("gps_accuracy varchar,");
        columns.add("timestamp varchar,");
        columns.add("mnc varchar,");
        columns.add("mcc varchar,");
        columns.add("address varchar");
        tempLocationTable=buildCreateTable(columns,"tempDataLocation");
        Log.d("TEMP_LOCATION_DATA_TABLE_CREATE", tempLocationTable);
        return tempLocationTable;    }

    public String createUrlTable(){
        columns = new ArrayList<>();
        // No primary key is declared, so rows are told apart only by SQLite's implicit rowid.
        columns.add("url varchar,");
        columns.add("regId varchar");
        urlTable=buildCreateTable(columns,"urlTable");
        return urlTable;
    }


    public String createUsermastTable(){
        columns = new ArrayList<>();
        // Like urlTable, this table declares no id column.
        columns.add("per_name varchar,");
        columns.add("from_time varchar,");
        columns.add("to_time varchar,");
        columns.add("interval varchar,");
        columns.add("uploaded_time varchar,");
        columns.add("retry_time varchar,");
        columns.add("gps_trace varchar,");
        columns.add("network_trace varchar");
        usermastTable=buildCreateTable(columns,"Usermast");
        Log.d("USERMAST_TABLE_CREATE", usermastTable);
        return usermastTable;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables declare no foreign keys, so the order of these statements does not matter.
        // SQLiteOpenHelper runs onCreate inside a transaction, so one failing statement rolls back
        // the whole schema.
        db.execSQL(createChatTable());
        db.execSQL(createUsermastTable());
        db.execSQL(createLocationDataTable());
        db.execSQL(createLocationDataNTable());
        db.execSQL(createLogTable());
        db.execSQL(createLocationDataTempTable());
        db.execSQL(createFenceTable());
        db.execSQL(createUrlTable());
        db.execSQL(createMapLocationTable());
        db.execSQL(createTempLocationTable());
        db.execSQL(createAttendanceTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this branch
        // runs for every step from any older version up to 26.
        if(oldVersion<newVersion){
            try {
                // This ALTER fails when the column already exists, as in a database whose
                // locationdata was built with tap_time_minutes. Catching SQLException turns that
                // failure into a log line so that the onCreate call below still runs.
                db.execSQL("ALTER TABLE locationdata add COLUMN tap_time_minutes varchar");
            } catch (SQLException e) {
                Log.d("DB_UPGRADE", "locationdata already has tap_time_minutes");
            }
            // creates the tables that this version added and the device does not have yet
            onCreate(db);
        }
    }
}
