/*
 * Wraps one SQLite handle over a notifications table and offers row queries, an unread count,
 * read-status updates, deletes and inserts. Instance methods use mDb, which only open() sets, so
 * CreateDataBase() and then open() must run before them. Static helpers such as getNoticationCount
 * and setStaticDeleteNotification go through the shared dbc instance: onStaticOpen builds or
 * reuses it and opens it, the instance call runs, and onStaticClose in a finally block closes it
 * and sets dbc back to null. Most data methods log or swallow their errors instead of throwing
 * them.
 */
package com.brivevik.mydialogint.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brivevik.mydialogint.MMR;
import com.brivevik.mydialogint.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DB_Class {
	protected static final String TAG = "DB_callSetting";
	/**
	 * Helper that creates and hands out the database; this instance owns it and closes it through
	 * close().
	 */
	private final Context mContext;
	private DataBaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Column names of the notification table; every query here builds its SQL from these
	 * constants.
	 */
	public interface Notification_table {
		String TABLE_NAME="notification_table";	
		String ID="id";
		String NOTIFY_ID="notify_id";
		String MESSAGE="message";
		String DATE="date";
		String SURVEY_ID="survey_id";
		String SURVEY_NAME="survey_name";
		String READ_STATUS="read_status";//0 = unread, 1 read
	}


	public DB_Class(Context context) {
		this.mContext = context;
		mDbHelper = new DataBaseHelper(mContext);
	}

	
/**
 * Asks the helper to create the database; an IOException is logged and rethrown as an Error, so a
 * caller catching Exception will not catch it.
 */
public DB_Class CreateDataBase() throws SQLException {
		
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString()+ " UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");

		}
		return this;
	}


	/**
	 * Opens and closes the helper once, then keeps a readable handle in mDb; the update, delete
	 * and insert methods also write through this handle.
	 */
	public DB_Class open() throws SQLException {
		try {
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>" + mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}
	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Shared instance for the static helpers; null whenever no static operation is running.
	 */
	static DB_Class dbc = null;
	/**
	 * Reuses dbc when it already exists, but still runs CreateDataBase and open on it each time.
	 */
	public final static void onStaticOpen(Context mContext) {
		if(dbc == null)
		dbc = new DB_Class(mContext);					
		dbc.CreateDataBase();
		dbc.open();
	}
	
	public final static void onStaticClose() {
		if (dbc != null) {
			dbc.close(); 
			dbc = null;
		}
	}

	

	/**
	 * Rows come newest notify_id first, with id aliased to _id as cursor-based list adapters
	 * expect; the cursor is already on its first row and the caller must close it.
	 */
	public Cursor getNotificationlist() {
		 try {

			 String sql=
					 "SELECT id as _id,* FROM "
							 + Notification_table.TABLE_NAME+" order by "+Notification_table.NOTIFY_ID+" desc";

			 Cursor mCur = mDb.rawQuery(sql, null);
			 if (mCur != null) {
				 mCur.moveToNext();
			 }
			 return mCur;
		 } catch (SQLException mSQLException) {
			 Log.e(TAG, "getTestData >>"+ mSQLException.toString());
			 throw mSQLException;
		 }
	 }

//Get unread notication count
	private int getUnreadNoticationCount(){
	   Cursor localCursor=null;
	   int data_size=0;
	   try{

	    // Selects only unread rows and returns the cursor's row count, so 3 rows with read_status
	    // 0 give 3; any exception leaves the result at 0.
	    localCursor=mDb.query(Notification_table.TABLE_NAME, new String[]{Notification_table.READ_STATUS}, Notification_table.READ_STATUS+"=?", new String[]{"0"}, null, null, null);
	    if(localCursor!=null){
	     localCursor.moveToFirst();
	     data_size=localCursor.getCount();
	    }
		Utils.getInstance().e("","getUnreadNoticationCount -- "+data_size);
	   }catch(Exception e){
	    Utils.getInstance().e("","getUnreadNoticationCount -Exception- "+e.getMessage());
	   }finally{
	    if(localCursor!=null){
	     localCursor.close();
	     localCursor=null;
	    }
	   }
	   return data_size;
	}
//Get unread notication count public
	public static final int getNoticationCount(Context mContext){
		int data_size=0;
		 if(mContext==null)
			 mContext = MMR.getAppContext();
		    onStaticOpen(mContext);
		    try{
			    data_size=dbc.getUnreadNoticationCount();
		    }catch(Exception e){
		    	return data_size;
		    }
		    finally{
		     onStaticClose();
		    }
		   return data_size;
	}


	//Update read status
	public void setReadStatus(){
		// Marks every unread row as read in one update, since the where clause tests only
		// read_status.
		ContentValues cv=new ContentValues();

		try{
			cv.put(Notification_table.READ_STATUS, 1);
			mDb.update(Notification_table.TABLE_NAME, cv, Notification_table.READ_STATUS+"=?",  new String[]{"0"});
		}catch(Exception e){
			Utils.getInstance().e("","setReadStatus exception "+e.getMessage());
		}
	}

	public static final void setStaticReadStatus(String surveyID,Context mContext){
		 if(mContext==null)
			 mContext = MMR.getAppContext();
		    onStaticOpen(mContext);
		    try{
		    	dbc.setReadStatus();
		    }catch(Exception e){
		     return ; 
		    }
		    finally{
		     onStaticClose();
		    }
		   
	}

	//Delete notification from id
	private void deleteNotification(String id){

		try{
			if(id!=null) {
				// Deletes by the id column; a null id or any failure leaves the table unchanged
				// and logs nothing.
				mDb.delete(Notification_table.TABLE_NAME, Notification_table.ID+"=?", new String[]{id});
			}

		}catch(Exception e){

		}
	}

	public static final void setStaticDeleteNotification(String id,Context context){
		if(context==null)
			 context = MMR.getAppContext();
		    onStaticOpen(context);
		    try{
		    	dbc.deleteNotification(id);
		    }catch(Exception e){
		     return ; 
		    }
		    finally{
		     onStaticClose();
		    }
		   
	}
	public void setDeleteNotification(String id){

		try{
			// Unlike deleteNotification, this matches notify_id and trims the value; a null id
			// throws inside the try and is only logged.
			mDb.delete(Notification_table.TABLE_NAME, Notification_table.NOTIFY_ID+"=?", new String[]{id.trim()});
		}catch(Exception e){
			Utils.getInstance().e("","--   Exception --"+e.getMessage());
		}
	}





	public void addNewNotification(String notifyID,String message,String date,String surveyID,String surveyName){
		// INSERT OR IGNORE makes SQLite skip a row that would break a table constraint instead of
		// failing, so a repeated insert raises no error; read_status is not set here.
		String Query = "insert or IGNORE into "+Notification_table.TABLE_NAME +"("+
				Notification_table.NOTIFY_ID+","+
				Notification_table.MESSAGE+","+
				Notification_table.DATE+","+
				Notification_table.SURVEY_ID+","+
				Notification_table.SURVEY_NAME+")"+

				" values(?,?,?,?,?)";
		// Each argument is trimmed before the try block, so a null argument throws
		// NullPointerException to the caller.
		Object[] values = new Object[]{
				notifyID.trim(),
				message.trim(),
				date.trim(),
				surveyID.trim(),
				surveyName.trim()};
		try {
			mDb.execSQL(Query, values);       
		}catch (Exception localException) {	
			Utils.getInstance().e("","addNewNotification Exception  -->"+localException.getMessage());
		}
	}



	/**
	 * Unlike onStaticOpen, always replaces dbc with a fresh instance before creating and opening
	 * it.
	 */
	static final void opendDb(Context mContext) {

		dbc = new DB_Class(mContext);					
		dbc.CreateDataBase();
		dbc.open();
	}

	static final void closedDb() {

		if (dbc != null) {
			dbc.close(); 
			dbc = null;
		}
	}

	static ArrayList<HashMap<String, String>> locallist = null;
	/**
	 * Creates the shared list on first use and empties it after that; once delocArrar sets it to
	 * null, the next call creates it again.
	 */
	static final void clearArray() {
		if(locallist==null)
			locallist = new ArrayList<HashMap<String,String>>();
		else
			locallist.clear();
	}


	public final static void delocArrar() {
		locallist = null;
	}

	/**
	 * Returns an empty string when the column is absent or reading it throws, so a bad column name
	 * raises no exception for the caller.
	 */
	public static String  GetColumnValue(Cursor cur,String columnname){
		String colValue="";
		try{
			colValue=cur.getString(cur.getColumnIndex(columnname));
		}catch(Exception e){

		}
		return 	colValue;
	}
}
