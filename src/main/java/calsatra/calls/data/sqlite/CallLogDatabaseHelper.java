/*
 * Keeps a capped, newest-first list of recent calls and a message list in SQLite, and mirrors the
 * call rows into LauncherActivity.mCallLogData for display. Each insert adds a row, counts the
 * table and, when over the limit, deletes the single row with the lowest id; for calls that delete
 * also rebuilds the shared list through setCallLogArray. The call datetime column holds epoch
 * milliseconds as text, which setCallLogArray turns into a time of day, a "Today" or
 * day.month.year label and a same-day flag for each row. Messages carry a first flag that
 * markMessagesSeen resets.
 */
package calsatra.calls.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import calsatra.calls.adapters.items.RecentCallLogModel;
import calsatra.calls.tinkerSupport.CommonMethods;
import calsatra.calls.ui.launcher.LauncherActivity;

import java.util.Calendar;

/**
 * Owns the two tables of MyCALSATRADatabase. call_log is held to CALLLOGLIMIT rows and message_center
 * to MESSAGELIMIT rows. AUTOINCREMENT ids only grow, so a higher id means a later insert, and 0 is
 * never an id.
 */
public class CallLogDatabaseHelper extends  SQLiteOpenHelper{

    public static final String DATABASE_NAME = "MyCALSATRADatabase";

    public static final String TABLE_CALLLOG = "call_log";


    // TABLE CALLLOG
    public static final String CALLLOG_ID = "calllog_id";
    public static final String CALLLOG_NAME = "name";
    public static final String CALLLOG_PHONENUMBER = "phonenumber";
    public static final String CALLLOG_DATETIME = "datetime";
    public static final String CALLLOG_IMAGE = "image";
    public static final String CALLLOG_DURATION = "duration";

    public static final String TABLE_MESSAGE = "message_center";


    public static final String MESSAGE_IMAGE_URL = "imageurl";

    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_TYPE = "type";
    public static final String MESSAGE_DATETIME = "datetime";
    public static final String MESSAGE_TITLE = "tittle";
    public static final String MESSAGE_SUBTITLE = "subtittle";
    public static final String MESSAGE_FIRST = "first";


    // LIMITE
    public static final int CALLLOGLIMIT= 50;
    /**
     * getMessageCenter has no LIMIT, so only the trim in insertMessageCenter bounds how many
     * messages are returned.
     */
    public static final int MESSAGELIMIT = 20 ;


    public CallLogDatabaseHelper(Context context) {
        // Version 1; raising this number makes onUpgrade drop both tables and every stored row.
        super(context, DATABASE_NAME, null, 1);
    }

    
    public CallLogDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // onCreate runs on a fresh database or after onUpgrade has dropped both tables, so neither
        // table exists yet when these statements run.
        String CREATE_CALLLOG_TABLE = "CREATE TABLE " + TABLE_CALLLOG + " ("
                + CALLLOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " 
                + CALLLOG_NAME + " TEXT, "  
                + CALLLOG_PHONENUMBER + " TEXT, " 
                + CALLLOG_DATETIME +" TEXT," 
                + CALLLOG_IMAGE + " TEXT, "
                + CALLLOG_DURATION + " TEXT" + ");";
        
        db.execSQL(CREATE_CALLLOG_TABLE);

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" + MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",  " + MESSAGE_TYPE + " INTEGER, " + MESSAGE_DATETIME + " TEXT,"
                + MESSAGE_TITLE + " TEXT, " + MESSAGE_SUBTITLE + " TEXT, " + MESSAGE_FIRST + " INTEGER, " + MESSAGE_IMAGE_URL + " TEXT" + ");");
    }


    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrades discard all calls and messages instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        onCreate(db); // Create tables again
    }
    
    
    /**
     * mDatetime must be epoch milliseconds as a decimal string, because setCallLogArray reads it
     * back with Long.parseLong.
     */
    public void insertCallLog(String mName , @NonNull String mPhonenumber, String mDuration, String mImage, String mDatetime )  {  
        SQLiteDatabase db =this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CALLLOG_NAME,mName);

        values.put(CALLLOG_PHONENUMBER, mPhonenumber);
        values.put(CALLLOG_DATETIME,mDatetime);
        values.put(CALLLOG_IMAGE,mImage);
        values.put(CALLLOG_DURATION,mDuration);

        db.insert(TABLE_CALLLOG, null, values);

        // The count runs after the insert, so with 50 rows a 51st insert deletes exactly one row,
        // the lowest id. Each insert removes at most one row, and only a trim rebuilds the
        // in-memory list, through deleteCalllogId.
        if(getCallLogCount()> CALLLOGLIMIT) deleteCallLogLimit();
    }

    
    public Cursor getCallLog() {  
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest first by id; the caller receives the open cursor and is the one to close it.
        return db.rawQuery("SELECT * from " + TABLE_CALLLOG + "  ORDER BY " + CALLLOG_ID + " DESC limit " +CALLLOGLIMIT, null);
    }


    public int getCallLogCount() {
        String countQuery = "select count(*) as count from " + TABLE_CALLLOG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        
        String countStr = "";
        
        // count(*) returns one row even for an empty table; if no row is read, countStr stays
        // empty, Integer.valueOf throws and the catch falls back to 0.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            countStr = cursor.getString(cursor.getColumnIndex("count"));
        }

        cursor.close(); 

        int count = 0;

        try {
            count = Integer.valueOf(countStr);
        } catch (NumberFormatException e) {
            count = 0;
        }

        return count;
    }

    
    public void deleteAll(){ //deletes all entries of a table
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears the table without rebuilding LauncherActivity.mCallLogData, so that list keeps
        // its old entries until setCallLogArray runs.
        db.delete(TABLE_CALLLOG,null,null);
    }

    
    public void deleteCalllogId(int mId){
        SQLiteDatabase db = this.getWritableDatabase();
        // An unknown id deletes nothing, but the shared list is still rebuilt from the table
        // afterwards.
        db.delete(TABLE_CALLLOG,CALLLOG_ID + " = ?",new String[] {Integer.toString(mId)});
        setCallLogArray();
    }


    public void deleteCallLogLimit() {
        // The lowest id is the earliest insert, so this removes the oldest call; on an empty table
        // nothing is deleted.
        String countQuery = "select " + CALLLOG_ID + " from " + TABLE_CALLLOG + " order by " + CALLLOG_ID + " ASC limit 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor != null) {
            if ((cursor.getCount() > 0 && cursor.moveToFirst())) {
                int calllogId = cursor.getInt(cursor.getColumnIndex(CALLLOG_ID));
                deleteCalllogId(calllogId);
            }
            cursor.close();
        }

    }


    /**
     * Returns the id of the first matching row, or 0 when none matches. With no ORDER BY, the row
     * SQLite returns first decides which id comes back when a number appears more than once.
     */
    public int getPhonenumberId(String mPhonenumber) {
        String selectQuery = "SELECT " + CALLLOG_ID + " FROM " + TABLE_CALLLOG + " Where " + CALLLOG_PHONENUMBER + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null number into the text "null", so a null argument searches for
        // that literal text.
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(mPhonenumber)});

        int calllogId = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                calllogId = cursor.getInt(cursor.getColumnIndex(CALLLOG_ID));
            }
            cursor.close();
        }

        return calllogId;
    }

    /**
     * mfirst is the flag that markMessagesSeen later resets from 1 to 0.
     */
    public void insertMessageCenter(String mDateTime, int mType, String mTitle, String mSubtitle, int mfirst, String mImageUrl )  { 
        SQLiteDatabase db =this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MESSAGE_DATETIME,mDateTime);
        values.put(MESSAGE_TYPE, mType);
        values.put(MESSAGE_TITLE,mTitle);
        values.put(MESSAGE_FIRST,mfirst);
        values.put(MESSAGE_IMAGE_URL,mImageUrl);
        values.put(MESSAGE_SUBTITLE, mSubtitle);

        db.insert(TABLE_MESSAGE, null, values);
        // At most one oldest message is deleted per insert, after the new row is written.
        if(getMessageCount() > MESSAGELIMIT) {deleteMessagelimit();}
        db.close();
    }

    
    public Cursor getMessageCenter() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Newest first with no row cap; the caller closes the returned cursor.
        return sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " ORDER BY " + MESSAGE_ID + " DESC", null);
    }


    public void deleteMessage(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGE, MESSAGE_ID + " = ?", new String[] {Integer.toString(itemId)});
    }

    public void markMessagesSeen() {

        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_FIRST, 0);
        SQLiteDatabase db = this.getWritableDatabase();
        // The text '1' still matches INTEGER 1 rows, because SQLite applies the column's numeric
        // affinity to the literal before comparing.
        db.update(TABLE_MESSAGE, contentValues, "first = '1'", null);
    }



    public void deleteMessagelimit() {
        // Same oldest-first pick as deleteCallLogLimit, but deleteMessage rebuilds no list.
        String countQuery = "select " + MESSAGE_ID + " from " + TABLE_MESSAGE + " order by " + MESSAGE_ID + " ASC limit 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor != null) {
            if ((cursor.getCount() > 0 && cursor.moveToFirst())) {
                int itemId = cursor.getInt(cursor.getColumnIndex(MESSAGE_ID));
                deleteMessage(itemId);
            }
            cursor.close();
        }

    }


    /**
     * Same count-and-parse steps as getCallLogCount, with the same fallback to 0, applied to
     * message_center.
     */
    public int getMessageCount() {

        String countQuery = "select count(*) as count from " + TABLE_MESSAGE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        
        String countStr = "";

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            countStr = cursor.getString(cursor.getColumnIndex("count"));
        }

        cursor.close(); 

        int count = 0;

        try {
            count = Integer.valueOf(countStr);
        } catch (NumberFormatException e) {
            count = 0;
        }

        return count;
    }

    public void deleteAllMessage(){ //deletes all entries of a table
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGE, null, null);
    }


    /**
     * Refills LauncherActivity.mCallLogData with one RecentCallLogModel per row from getCallLog,
     * newest first; the list is cleared only when a cursor was obtained.
     */
    public void setCallLogArray() {

        Cursor cur = getCallLog();
        // day holds the previous row's date label, so blDate is true when a row falls on the same
        // calendar day as the row above; the first row is always false, since its label contains
        // dots and cannot equal the starting value.
        String day = "";

        if(cur != null) {

            LauncherActivity.mCallLogData.clear();

            if(cur.moveToFirst()) {

                do {

                    String mName = cur.getString(cur.getColumnIndexOrThrow(CallLogDatabaseHelper.CALLLOG_NAME));
                    String mPhonenumber = cur.getString(cur.getColumnIndexOrThrow(CallLogDatabaseHelper.CALLLOG_PHONENUMBER));
                    String mDateTime  = cur.getString(cur.getColumnIndexOrThrow(CallLogDatabaseHelper.CALLLOG_DATETIME));
                    String mDuration = cur.getString(cur.getColumnIndexOrThrow(CallLogDatabaseHelper.CALLLOG_DURATION));
                    int mCallLogId = cur.getInt(cur.getColumnIndexOrThrow(CallLogDatabaseHelper.CALLLOG_ID));
                    String mImage = cur.getString(cur.getColumnIndexOrThrow(CallLogDatabaseHelper.CALLLOG_IMAGE));

                    Calendar cal = Calendar.getInstance();
                    // Any datetime that is not a decimal millisecond count makes parseLong throw
                    // out of this method.
                    cal.setTimeInMillis(Long.parseLong(mDateTime));
                    
                    // Holds the stored millisecond value as text, which the model uses as its sort
                    // key.
                    String stringbeforesort = "" + cal.getTimeInMillis();
                    int nDiff = CommonMethods.DateDiffValue(cal);

                    // Day, month and year without zero padding; Calendar months count from 0,
                    // hence the +1, so the ninth month prints as 9.
                    String temp = cal.get(Calendar.DATE) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR);                    
                    boolean blDate = day.equals(temp) ;
                    day = temp;
                    
                    String mTime = Math.abs(nDiff) + "";
                    // When DateDiffValue returns 0 the label is "Today"; any other value shows the
                    // date label, and abs makes the sign of the difference irrelevant.
                    mTime = (mTime.equals("0")? "Today" : temp);
                    // Uses the 24-hour field, so a call at 2 pm shows hour 14.
                    String niceDateStr = CommonMethods.customFormat("00", cal.get(Calendar.HOUR_OF_DAY)) + ":" + CommonMethods.customFormat("00", cal.get(Calendar.MINUTE));
                    RecentCallLogModel callLogItem = new RecentCallLogModel();
                    callLogItem.setCallName(mName);
                    callLogItem.setCallPhoneNumber(mPhonenumber);
                    callLogItem.setCallDaylog(niceDateStr);
                    callLogItem.setCallDuration(mDuration);
                    callLogItem.setCallId(mCallLogId);
                    callLogItem.setThumb(mImage);
                    callLogItem.setBlDate(blDate);
                    callLogItem.setShowDate(mTime);
                    callLogItem.setDateToSort(stringbeforesort);

                    LauncherActivity.mCallLogData.add(callLogItem);

                } while (cur.moveToNext());
            }
            cur.close();
        }

    }
    


    /**
     * MAX gives the largest id, the latest call inserted; on an empty table it returns NULL, which
     * getInt reads as 0.
     */
    public int getLastInsertID() { 
        SQLiteDatabase sqldb = this.getWritableDatabase();  
        Cursor cur = sqldb.rawQuery("SELECT MAX(" + CALLLOG_ID + ") FROM " + TABLE_CALLLOG, null);

        int id = 0;
        
        if(cur != null ) {
            cur.moveToFirst();
            id = cur.getInt(0);
        }

        cur.close();
        sqldb.close();
        return id;
    }
}
