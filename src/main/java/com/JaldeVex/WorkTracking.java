/*
 * Records timed work against scheduled items kept in a local SQLite database, uploads the results
 * to a SOAP web service, and can refresh the scheduled items from that service. The user picks a
 * month, then a scheduled item, then a room, and the start and end buttons write timestamps into
 * tblWorkTracking. The send button turns each started row into a semicolon-joined record and posts
 * it with its photos. Rows the server accepts are marked or deleted, and old rows are pruned. All
 * queries share one myDB handle and one cursor field. Each Get* query must therefore be read by
 * its matching *Cursor method before any other query runs. The month offset is stored in tblFilter
 * and becomes the STARTDATE/ENDDATE bounds that filter both the local item list and the server
 * download.
 */
package com.JaldeVex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WorkTracking extends AppCompatActivity {
	
    /**
     * Log tag used by the exception handlers of GetWorkTracking, GetUserInfo and UserInfoCursor;
     * the other handlers swallow errors without logging.
     */
    static final String TAG = "BRActivity";
    
	/**
	 * Namespace given to every SoapObject request built here; the SOAP action strings passed to
	 * call() are just "/" plus the method name.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Single endpoint that every HttpTransportSE in this class posts to: the download, record
	 * upload and both image upload calls.
	 */
	private static final String URL = "https://tams.example/service1.asmx";
    /**
     * One-shot room preselection: when non-empty, SpinnerRoom selects the matching
     * "floor:zone:room" entry and then clears it. The room listener declares its own local of the
     * same name, so a user selection does not set this field.
     */
    String vLocation = "";
    String vBarcode = "";
	String vInspector = "";
	/**
	 * Facility read from tblUserInfo.Site by GetSite; it is copied into tvSite and used as the
	 * FacilityID filter of the server query in PWProcess.
	 */
	String SITE = "";
	/**
	 * Key of the selected scheduled item, taken from the text before " : " in the type spinner; it
	 * is stored as TypeKey on each new tracking row.
	 */
	String vPWScheduleKey = "";
	/**
	 * Output of GetPW: the matching tblPW key, or empty when the downloaded row is not yet stored
	 * locally, which decides between UpdatePW and CreatePW.
	 */
	String CheckPWScheduleKey = "";
	String vBuilding = "";
	String vFloor = "";
	String vZone = "";	
	String vRoom = "";
	/**
	 * Starts as the selected type spinner text; GetSchedule then appends the item's location, date
	 * and status lines. GetBuilding and GetRoom use the resulting text as their description
	 * filter.
	 */
	String vShift = "";
	String vWorkGroup = "";
	String vFirstLoad = "";
    /**
     * These SOAP objects are shared by every web call. Each call nulls and rebuilds them first, so
     * only the most recent request and response are held here.
     */
    HttpTransportSE androidHttpTransport;
    SoapObject request, Soapresult;
    SoapSerializationEnvelope envelope;
    SoapPrimitive resultString;
    
    ArrayAdapter<String> adapterBuilding, adapterRoom;
    Spinner SBuilding, SRoom, SType;
    Button btnToday;
	Calendar calToday;
    String vToday;
	/**
	 * The one cursor every query helper overwrites. A Get* method and its reader must run back to
	 * back, because any query in between replaces the rows the reader expects.
	 */
	Cursor cursor, cursor2;
    SQLiteDatabase myDB;
	/**
	 * Absolute database path opened read-write by DBOpen; openOrCreateDatabase creates an empty
	 * file if none exists, and the queries then fail inside their catch blocks.
	 */
	String path = "/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";
	ArrayAdapter<String> adapterType;
	
	/**
	 * Last photo decoded by SendDeleteImage, passed straight on to SendImagesbyType.
	 */
	Bitmap bmp;
    String ImagePictureA = "";
    String ImagePictureB = "";
    String ImagePictureC = "";
    /**
     * Website name read by GetSite and again by UserInfoCursor; it is joined with USERID for the
     * tblUser lookup and passed to downLoadLocation.
     */
    String WEBSITE = "";
	String USEBARCODE = "";
	String USEMULTISITE = "";
	String USEBUIDING = "";
	String USERID = "";
	/**
	 * "FirstName LastName" from tblUser, appended as the fifteenth and last field of each uploaded
	 * work-tracking record.
	 */
	String FullUserID = "";
	/**
	 * The date strings below are all MM/dd/yyyy text written by SetMonthFilter; THISMONTH is the
	 * English month name shown on the Today button.
	 */
	String TODAYDATE = "";
	String THISMONTH = "";
    String STARTMONTH = "";
    String ENDMONTH = "";
    String STARTWEEK = "";
    String ENDWEEK = "";
    /**
     * Month bounds compared as text by GetType against tblPW.ScheduledDate, and as literals by
     * PWProcess against the server's RequestDate.
     */
    String STARTDATE = "";
    String ENDDATE = "";
	
	/**
	 * Month offset from the current month: 0 is this month and -1 the previous one. It is
	 * persisted in tblFilter.AddMonth so the chosen month is restored on the next onCreate.
	 */
	Integer ADDMONTH = 0;
	/**
	 * Age threshold in days for pruning: rows whose StartTime is more than 2 days before now, by
	 * julianday difference, are cleaned up after a send.
	 */
	Integer DURATION = 2;
	
	String vQCAllData = "";
	/**
	 * The record posted for one tracking row: WorkType, FacilityID, Building, Floor, Zone, Room,
	 * ScheduledDate, StartTime, EndTime, TypeKey, Description, three image paths and FullUserID,
	 * joined with ";".
	 */
	String vWorkTrackingAllData = "";

    /**
     * Text form of the last downLoadLocation response body, which SetPWFromString parses into
     * tblPW rows.
     */
    private String vTest1 = "";
    
    private TextView tvBarcodeID = null;
    private TextView tvEndTime = null;
    /**
     * The start and end time views also act as state. The end button only stamps a row when a
     * start is shown and no end is yet, and UpdateWorkTracking finds the row by the shown start
     * time.
     */
    private TextView tvStartTime = null;
    private TextView tvMessage = null;
    private TextView tvDescription = null;
    private TextView tvLocation = null;
    /**
     * Hidden in onCreate, but its text is the webSite value sent by SmartPhone and both image
     * upload calls.
     */
    private TextView tvWebSite = null;
    /**
     * Hidden as well; its text is the FacilityID written into new tracking rows and sent with
     * uploaded images.
     */
    private TextView tvSite = null;
	
	void showToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Setup order matters. The database is opened before GetSite reads tblUserInfo, and GetFilter
	 * loads the stored offset before SetMonthFilter turns it into date bounds. SpinnerType must
	 * run after SetMonthFilter because GetType filters by those bounds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worktracking);
		// permitAll lifts the main-thread network check, so the blocking SOAP calls made from
		// click handlers here do not raise NetworkOnMainThreadException on newer platform
		// versions.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		tvEndTime = (TextView) findViewById(R.id.textEndTime);
		tvStartTime = (TextView) findViewById(R.id.textStartTime);
		tvMessage = (TextView) findViewById(R.id.textmessage);
		tvDescription = (TextView) findViewById(R.id.textdescription);
		tvLocation = (TextView) findViewById(R.id.textLocation);
		tvWebSite = (TextView) findViewById(R.id.textWebSite);
		tvSite = (TextView) findViewById(R.id.textSite);
		tvBarcodeID = (TextView) findViewById(R.id.BarcodeID);
		  
        DBOpen();
        GetSite();
        // GetSite has just filled SITE; if tblUserInfo is empty or unreadable, the view shows the
        // field's empty initial value.
        tvSite.setText(SITE);

        // When tblFilter has no row or its value cannot be parsed, ADDMONTH keeps its current
        // value, which is 0 at startup.
        GetFilter();
        SetMonthFilter(ADDMONTH);
		
		Button btnPrevDay = (Button) findViewById(R.id.PrevDay);  	
		// Re-reads the stored offset before stepping, so the step starts from the saved value
		// rather than the in-memory one. Example: stored 0 becomes -1, which is saved, turned into
		// last month's bounds and label, and the item spinner is rebuilt for that month.
		btnPrevDay.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					GetFilter();
					ADDMONTH = ADDMONTH - 1;
					UpdateFilter(ADDMONTH);
					SetMonthFilter(ADDMONTH);
					btnToday.setText(THISMONTH);
					ResetData();
                    SpinnerType();
				}  
			}
		); 
		
		// Jumps back to the current month by writing offset 0, without reading tblFilter first.
		btnToday = (Button) findViewById(R.id.Today);  
		btnToday.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					ADDMONTH = 0;
					UpdateFilter(ADDMONTH);
					SetMonthFilter(ADDMONTH);
					btnToday.setText(THISMONTH);
					ResetData();
                    SpinnerType();
				}  
			}
		); 
		// THISMONTH was set by the SetMonthFilter call above, so the button shows the restored
		// month name from the start.
		btnToday.setText(THISMONTH);		
		
		Button btnNextDay = (Button) findViewById(R.id.NextDay);  
		// Steps one month forward the same way as the previous-month button, but leaves the shown
		// start and end times in place.
		btnNextDay.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					GetFilter();
					ADDMONTH = ADDMONTH + 1;
                    UpdateFilter(ADDMONTH);
                    SetMonthFilter(ADDMONTH);
					btnToday.setText(THISMONTH);
                    SpinnerType();
				}  
			}
		); 
		
		Button btnStartTime = (Button) findViewById(R.id.StartTime);  
		// Shows the new start stamp even when no room is chosen, but inserts a row only when vRoom
		// is non-empty. The row gets WorkType "PW", the month name from the Today button as
		// ScheduledDate, and vPWScheduleKey as TypeKey. EndTime and the image paths are left as
		// empty strings.
		btnStartTime.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					String vTimeStamp = GetTimeStamp();
					ResetData();
					tvStartTime.setText(vTimeStamp);
					DBOpen();
					if (vRoom.length() > 0) {
						CreateWorkTracking("PW", tvSite.getText().toString(), vBuilding, vFloor, vZone, vRoom, btnToday.getText().toString(), vPWScheduleKey, vTimeStamp, "", "", "", "", "");
					}
				}  
			}
		); 
		Button btnEndTime = (Button) findViewById(R.id.EndTime);  
		btnEndTime.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					String vTimeStamp = GetTimeStamp();
					DBOpen(); 
					// A start must be showing and no end yet, so a second tap cannot overwrite an
					// end time already recorded for the same row.
					if ((tvStartTime.getText().length() > 0) && (tvEndTime.getText().length() == 0)) {
						UpdateWorkTracking(vTimeStamp);
						tvEndTime.setText(vTimeStamp);
					}
				}  
			}
		); 
		
		Button btnSendWorkTracking = (Button) findViewById(R.id.SendWorkTracking);  
		// Clears the shown times before sending, so after a send the end button cannot stamp the
		// row that was showing.
		btnSendWorkTracking.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					ResetData();
					DBOpen();
					SendWorkTracking();
				}  
			}
		); 
		
		Button btnDownload = (Button) findViewById(R.id.btnDownload);  
		// Pulls this month's records from the server into tblPW, then opens SRInitiator and
		// finishes this activity, so the result code requested here is not received by it.
		btnDownload.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					ResetData();
					DBOpen();
					GetFirstLocation();
					Intent intent = new Intent(v.getContext(), SRInitiator.class);
			        startActivityForResult(intent, 0);
					finish();
				}  
			}
		); 
		
		Button btnTracking = (Button) findViewById(R.id.Tracking);  
		btnTracking.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), SRInitiator.class);
			        startActivityForResult(intent, 0);
					finish();
				}  
			}
		); 
		// Reopened before the spinner and user-info queries that follow; each DBOpen replaces the
		// myDB handle.
		DBOpen();
		
		vFirstLoad = "Y";
		// SpinnerType has finished with the shared cursor before GetUserInfo replaces it, and
		// UserInfoCursor must directly follow GetUserInfo for the same reason.
		SpinnerType();
		GetUserInfo();
		UserInfoCursor();

		tvSite.setVisibility(View.INVISIBLE);
		tvWebSite.setVisibility(View.INVISIBLE);

		// commit() writes the "edit" flag synchronously to the private SR_Tracking preferences
		// before onCreate returns.
		SharedPreferences SR_Tracking = getSharedPreferences("SR_Tracking", MODE_PRIVATE);
		SharedPreferences.Editor editor = SR_Tracking.edit();
		editor.putString("edit", "Hide");
		editor.commit();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
		        String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			} 
		}
	}
	
	/**
	 * FullUserID is loaded first because WorkTrackingCursor appends it to every record.
	 * GetWorkTracking only opens the cursor, and WorkTrackingCursor then walks it.
	 */
	protected void SendWorkTracking() {
		GetFullUserID();
		GetWorkTracking();
		WorkTrackingCursor();
	}
	
	/**
	 * OPEN_READWRITE on the fixed path; every button handler calls this before touching the
	 * database, and each call assigns a new handle to myDB.
	 */
	protected void DBOpen() { 
		myDB = WorkTracking.this.openOrCreateDatabase(path.toString(), SQLiteDatabase.OPEN_READWRITE, null);
    }
	
	protected void DBClose() { 
		if (myDB != null) {
			myDB.close();
        }
    }
	
  	/**
  	 * Reads only the first tblUserInfo row. With no rows, or on any query error, WEBSITE, SITE and
  	 * USERID keep their previous values.
  	 */
  	protected void GetSite() {
        try {
        	String qry = "";
            qry = " SELECT Site                  , WebSite                 ";
            qry += "      , UserID          ";
            qry += "   FROM tblUserInfo     ";
            cursor = myDB.rawQuery(qry, null);
            if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		WEBSITE = cursor.getString(cursor.getColumnIndex("WebSite"));
            		SITE = cursor.getString(cursor.getColumnIndex("Site"));
            		USERID = cursor.getString(cursor.getColumnIndex("UserID"));
            		cursor.moveToNext();
            	}
            }
        } catch (Exception ex) { } 
    }
	
	/**
	 * The lookup key is WEBSITE, a dot, then USERID, matched case-insensitively; WebSite "north"
	 * and UserID "a1" look up "north.a1". With no match FullUserID is left unchanged, empty at
	 * first, so records go out with an empty last field.
	 */
	protected void GetFullUserID() {
        try {
        	String qry = "";
            qry = " SELECT FirstName                     , LastName                ";
            qry += "   FROM tblUser     ";
            qry += "    WHERE UserID = ?  COLLATE NOCASE ";
            cursor = myDB.rawQuery(qry, new String[] { WEBSITE + "." + USERID });
            if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		FullUserID = cursor.getString(cursor.getColumnIndex("FirstName")) + " " + cursor.getString(cursor.getColumnIndex("LastName"));
            		cursor.moveToNext();
            	}
            }
        } catch (Exception ex) { } 
    }
	
	protected void ResetData() {
        try {
        	tvStartTime.setText("");
        	tvEndTime.setText("");
        	tvMessage.setText("");
        } catch (Exception ex) { } 
    }
		
  	/**
  	 * Selects every row with a start time, whether or not it has an end time or was already sent.
  	 * Rows still open are re-sent on each send until they are finished and deleted.
  	 */
  	protected void GetWorkTracking() {
        try {
        	String qry = "";
            qry = " SELECT WorkType             , FacilityID         ";
            qry += "      , Building           ";
            qry += "      , Floor              ";
            qry += "      , Zone               ";
            qry += "      , Room               ";
            qry += "      , ScheduledDate      ";
            qry += "      , StartTime          ";
            qry += "      , EndTime            ";
            qry += "      , TypeKey            ";
            qry += "      , Description            ";
            qry += "      , ImagePictureA         ";
            qry += "      , ImagePictureB         ";
            qry += "      , ImagePictureC         ";
            qry += "   FROM tblWorkTracking     ";
            qry += "     WHERE StartTime <> ''  ";
            cursor = myDB.rawQuery(qry, null);
        } catch (Exception ex) { 
        	Log.v(TAG, " GetWorkTracking Exception e "+ ex.toString());
        } 
    }
        
	/**
	 * Any column read as null makes its toString() throw, which the outer catch absorbs. That
	 * stops the whole send loop at that row and skips the pruning step after it.
	 */
	protected void WorkTrackingCursor() {
        try {
        	if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		do {
            			String WorkType = cursor.getString(cursor.getColumnIndex("WorkType"));
            			String FacilityID = cursor.getString(cursor.getColumnIndex("FacilityID"));
            			String Building = cursor.getString(cursor.getColumnIndex("Building"));
            			String Floor = cursor.getString(cursor.getColumnIndex("Floor"));
            			String Zone = cursor.getString(cursor.getColumnIndex("Zone"));
            			String Room = cursor.getString(cursor.getColumnIndex("Room"));
            			String ScheduledDate = cursor.getString(cursor.getColumnIndex("ScheduledDate"));
            			String StartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
            			String EndTime = cursor.getString(cursor.getColumnIndex("EndTime"));
            			String TypeKey = cursor.getString(cursor.getColumnIndex("TypeKey"));
            			String Description = cursor.getString(cursor.getColumnIndex("Description"));
            			String ImagePictureA = cursor.getString(cursor.getColumnIndex("ImagePictureA"));
            			String ImagePictureB = cursor.getString(cursor.getColumnIndex("ImagePictureB"));
            			String ImagePictureC = cursor.getString(cursor.getColumnIndex("ImagePictureC"));
            			
            			// Only Description has ";" swapped for ":", because any extra separator
            			// would shift every later field in the fifteen-field record.
            			vWorkTrackingAllData = WorkType.toString() + ";" + FacilityID.toString() 
									+ ";" + Building.toString() + ";" + Floor.toString() + ";" + Zone.toString()
									+ ";" + Room.toString() + ";" + ScheduledDate.toString() + ";" + StartTime.toString()
									+ ";" + EndTime.toString() + ";" + TypeKey.toString() + ";" + Description.toString().replace(";", ":")
									+ ";" + ImagePictureA.toString() + ";" + ImagePictureB.toString() + ";" + ImagePictureC.toString()
									+ ";" + FullUserID.toString() + "";
                    				
				    	        // The record travels in SmartPhone's tableName argument and the
				    	        // literal "tblWorkTrackingAllData" in its FacilityID argument, so
				    	        // the request's facilityID property carries the table name.
				    	        String result = (SmartPhone(vWorkTrackingAllData.toString(), "tblWorkTrackingAllData")).toString();
				    	        
				    	        // A reply containing "Sent" or "Saved" counts as accepted. The
				    	        // photos are then uploaded and Status is set. Only finished rows,
				    	        // those with an EndTime, are deleted along with their tblPW item;
				    	        // open rows stay so the end time can still be stamped.
				    	        if ((result.toString().indexOf("Sent") > -1) || (result.toString().indexOf("Saved") > -1)) {
				    	        	SendDeleteImage(ImagePictureA, TypeKey, EndTime);
				    	    		SendDeleteImage(ImagePictureB, TypeKey, EndTime);
				    	    		SendDeleteImage(ImagePictureC, TypeKey, EndTime);
				        			UpdateWorkTrackingSent(TypeKey.toString());
				            		if (EndTime.toString().length() > 0) {
				            			DeleteWorkTrackingSent(StartTime.toString(), TypeKey.toString());
				            		}
				    	        	tvMessage.setText("Data is Sent!");
				            	}
            			
            		} while (cursor.moveToNext());
            		
            		// Runs once after the loop, and only when at least one started row existed; it
            		// removes rows and photos older than DURATION days.
            		DeleteOldWorkTrackingSent();
            	}
            }
        } catch (Exception ex) { } 
    }
	
	/**
	 * Handles only paths containing "jpg" whose file exists. The photo is downscaled, uploaded,
	 * and deleted locally only when the upload call completed and EndTime is non-empty; callers
	 * pass "Delete" to force removal. A failed decode makes the compress step throw, which is
	 * caught here, so the file is kept.
	 */
	protected void SendDeleteImage(String ImagePicture, String TypeKey, String EndTime) {
		try {
			if (ImagePicture.toString().indexOf("jpg") > -1) {			
				File file = new File(ImagePicture.toString());
				if(file.exists()) {
					bmp = getBitmap(ImagePicture.toString());	
					if (SendImagesbyType(ImagePicture.toString(), TypeKey.toString(), bmp) && EndTime.toString().length() > 0) {
						file.delete();
					}
				}
			}
		}
        catch (Exception ex){ }
	}
	
	/**
	 * Marks every tracking row carrying this TypeKey as Sent, not just the row that was uploaded.
	 */
	protected void UpdateWorkTrackingSent(String TypeKey) {
    	try{
    		String updateQuery = "";
			updateQuery += "  UPDATE tblWorkTracking ";
    		updateQuery += "                              SET Status = 'Sent'  ";
			updateQuery += "        WHERE TypeKey      = ?   ";

			myDB.execSQL(updateQuery, new Object[] { TypeKey });
    	}
        catch (Exception ex){ }
    }
	
	/**
	 * The tblPW delete must run first, because its subquery finds the schedule item through the
	 * finished tracking row that the second statement removes. Both deletes require a non-empty
	 * EndTime, so an unfinished row and its item survive.
	 */
	protected void DeleteWorkTrackingSent(String StartTime, String TypeKey) {
    	try{
    		String deleteQuery = ""; 
			deleteQuery += "  DELETE FROM tblPW  WHERE PWScheduleKey in (";
			deleteQuery += "                           ";
			deleteQuery += "      SELECT  tblPW.PWScheduleKey";
			deleteQuery += "                       FROM tblPW  ";
			deleteQuery += "                         INNER JOIN tblWorkTracking  ";
			deleteQuery += "                            ON tblPW.PWScheduleKey = tblWorkTracking.TypeKey  ";
			deleteQuery += "                           AND tblPW.FacilityID   = tblWorkTracking.FacilityID  ";
			deleteQuery += "                         WHERE tblWorkTracking.TypeKey  = ?   ";
			deleteQuery += "                           AND tblWorkTracking.EndTime      <> ''   ";
			deleteQuery += "                                          ";
			deleteQuery += "  )                                       ";

			myDB.execSQL(deleteQuery, new Object[] { TypeKey });


			deleteQuery = "  DELETE FROM tblWorkTracking ";
			deleteQuery += "                                WHERE TypeKey      = ?   ";
			deleteQuery += "         AND EndTime      <> ''   ";

			myDB.execSQL(deleteQuery, new Object[] { TypeKey });
    	}
        catch (Exception ex){ }
    }
	
	/**
	 * Selects rows older than DURATION days, with no Status filter, and uploads then deletes their
	 * photos. The SQL rebuilds a yyyy-MM-dd date from the GetTimeStamp layout yyyyMMddHHmmss.
	 * Characters 1-4 give the year; characters 5 to length-12 give the month, and prefixing "0"
	 * then keeping the last two also covers a one-digit month in a 13-character stamp. The two
	 * characters 8 from the end give the day.
	 */
	protected void DeleteAllImagesSent() {
        try {
        	String qry = "";
            qry = " SELECT TypeKey                     , ImagePictureA         ";
            qry += "      , ImagePictureB         ";
            qry += "      , ImagePictureC         ";
            qry += "   FROM tblWorkTracking                              ";
            qry += "     WHERE StartTime      <> ''                     ";
            qry += "       AND StartTime      <> ''                     ";            
            qry += "       AND (                                        ";
            qry += "            julianday('now')                        ";
            qry += "            -                                       ";
            qry += "            julianday(substr(StartTime,1,4)         ";
            qry += "                     ||'-'                          ";
            qry += "                     ||substr('0'||substr(StartTime,5,length(StartTime)-12),-2)        ";
            qry += "                     ||'-'                          ";
            qry += "                     ||substr(StartTime,-8,2))       ";
            qry += "          ) > " + DURATION + "";
            cursor = myDB.rawQuery(qry, null);
            if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		do {
            			String TypeKey = cursor.getString(cursor.getColumnIndex("TypeKey"));
            			String ImagePictureA = cursor.getString(cursor.getColumnIndex("ImagePictureA"));
            			String ImagePictureB = cursor.getString(cursor.getColumnIndex("ImagePictureB"));
            			String ImagePictureC = cursor.getString(cursor.getColumnIndex("ImagePictureC"));
            			
            			SendDeleteImage(ImagePictureA, TypeKey, "Delete");
    	    			SendDeleteImage(ImagePictureB, TypeKey, "Delete");
    	    			SendDeleteImage(ImagePictureC, TypeKey, "Delete");
    	    			
            		} while (cursor.moveToNext());
            	}
            }
        } catch (Exception ex) { } 
    }
	
	/**
	 * Photos go first, then tblPW items joined to old Sent rows, then the old Sent tracking rows
	 * themselves. Reversing the last two would leave the join empty and keep the items.
	 */
	protected void DeleteOldWorkTrackingSent() {
		DeleteAllImagesSent();
		
    	try{
    		String deleteQuery = "";
			deleteQuery += "  DELETE FROM tblPW  WHERE PWScheduleKey in (";
			deleteQuery += "                           ";
			deleteQuery += "      SELECT  tblPW.PWScheduleKey";
			deleteQuery += "          FROM tblPW  ";
			deleteQuery += "            INNER JOIN tblWorkTracking  ";
			deleteQuery += "               ON tblPW.PWScheduleKey = tblWorkTracking.TypeKey  ";
			deleteQuery += "              AND tblPW.FacilityID   = tblWorkTracking.FacilityID  ";
			deleteQuery += "            WHERE tblWorkTracking.StartTime      <> ''     ";
			deleteQuery += "              AND tblWorkTracking.Status = 'Sent'     ";
			deleteQuery += "             AND (                                         ";
            deleteQuery += "                   julianday('now')                        ";
            deleteQuery += "                   -                                       ";
            deleteQuery += "                   julianday(substr(tblWorkTracking.StartTime,1,4)         ";
            deleteQuery += "                            ||'-'                          ";
            deleteQuery += "                            ||substr('0'||substr(tblWorkTracking.StartTime,5,length(tblWorkTracking.StartTime)-12),-2)        ";
            deleteQuery += "                            ||'-'                          ";
            deleteQuery += "                            ||substr(tblWorkTracking.StartTime,-8,2))       ";
            deleteQuery += "                 ) > " + DURATION + "";
			deleteQuery += "  )                                                        ";

			myDB.execSQL(deleteQuery);
			
			deleteQuery = "  DELETE FROM tblWorkTracking ";
			deleteQuery += "                               WHERE StartTime      <> ''     ";
			deleteQuery += "      AND Status = 'Sent'                           ";
			deleteQuery += "      AND (                                         ";
            deleteQuery += "            julianday('now')                        ";
            deleteQuery += "            -                                       ";
            deleteQuery += "            julianday(substr(StartTime,1,4)         ";
            deleteQuery += "                     ||'-'                          ";
            deleteQuery += "                     ||substr('0'||substr(StartTime,5,length(StartTime)-12),-2)        ";
            deleteQuery += "                     ||'-'                          ";
            deleteQuery += "                     ||substr(StartTime,-8,2))       ";
            deleteQuery += "          ) > " + DURATION + "";

			myDB.execSQL(deleteQuery);
    	}
        catch (Exception ex){ }
    }
	
	/**
	 * Rebuilds the item spinner from this month's tblPW rows as "key : description" entries and
	 * selects the entry equal to "Day". Selecting an item rebuilds vShift from the spinner text
	 * plus the item's details and shows it in tvDescription.
	 */
	protected void SpinnerType() {       
        try {
	        ArrayList<String> SpinnerListType = new ArrayList<String>();
			SType = (Spinner) findViewById(R.id.SpinnerType);  
			GetType();
			TypeCursor(SpinnerListType);
			
            adapterType = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SpinnerListType);
			adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SType.setAdapter(adapterType);
			int spinnerPosition = adapterType.getPosition("Day");
			SType.setSelection(spinnerPosition);

			SType.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					vFirstLoad = "Y";
					vShift = parent.getItemAtPosition(position).toString();
                    // Splitting on " : " gives the key in the first part; a description containing
                    // " : " only adds later parts, which are ignored here.
                    String [] vTranslate = vShift.toString().split(" : ");
					vPWScheduleKey = vTranslate[0].toString();

					GetSchedule(vPWScheduleKey.toString());
					tvDescription.setText(vShift);
				}
				public void onNothingSelected(AdapterView<?> parent) { }
        	});

        } catch (Exception ex){ }
    }

	/**
	 * Adds a "building / floor / zone / room" line, the scheduled date and the status from the
	 * first matching tblPW row to vShift. When no row matches, vShift stays as the spinner text.
	 * This replaces the shared cursor.
	 */
	protected void GetSchedule(String PWScheduleKey) {
		try {
			String qry = "";
			String[] args = null;
			qry = " SELECT Building              , Floor     ";
			qry += "      , Zone      ";
			qry += "      , Room      ";
			qry += "      , ScheduledDate    ";
			qry += "      , Description     ";
			qry += "      , Status     ";
			qry += "   FROM tblPW     ";
			if (PWScheduleKey != "") {
				qry += "  WHERE PWScheduleKey = ?";
				args = new String[] { PWScheduleKey };
			}
			cursor = myDB.rawQuery(qry, args);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					vShift = vShift + "\n";
					vShift = vShift + cursor.getString(cursor.getColumnIndex("Building"));
					vShift = vShift + " / ";
					vShift = vShift + cursor.getString(cursor.getColumnIndex("Floor"));
					vShift = vShift + " / ";
					vShift = vShift + cursor.getString(cursor.getColumnIndex("Zone"));
					vShift = vShift + " / ";
					vShift = vShift + cursor.getString(cursor.getColumnIndex("Room"));
					vShift  = vShift + "\n";
					vShift = vShift + cursor.getString(cursor.getColumnIndex("ScheduledDate"));
					vShift  = vShift + "\n";
					vShift = vShift + cursor.getString(cursor.getColumnIndex("Status"));
					cursor.moveToNext();

				}
			}
		} catch (Exception ex) { }
	}
  	
  	/**
  	 * ScheduledDate is compared as MM/dd/yyyy text, so the bounds "MM/01/yyyy" and "MM/last/yyyy"
  	 * limit the month and day, and the year check filters the rest.
  	 */
  	protected void GetType() {
        try {
        	String qry = " SELECT A.PWScheduleKey, A.Description ";
            qry += "      FROM tblPW A    ";
            qry += "      WHERE (A.ScheduledDate <= ? )   ";
            qry += "       AND (A.ScheduledDate >= ? )   ";
            // MM/dd/yyyy text puts the year last, so the bounds alone let in this month of any year
            qry += "       AND substr(A.ScheduledDate, 7, 4) = ?   ";
            qry += "      ORDER BY A.Description    ";
            
            // STARTDATE.substring(6) skips the six characters "MM/01/" and leaves the four-digit
            // year.
            cursor = myDB.rawQuery(qry, new String[] { ENDDATE.toString(), STARTDATE.toString(), STARTDATE.substring(6) });
        } catch (Exception ex){ }
    }
        
	/**
	 * Appends "key : description" for each row of the cursor GetType left open; with no rows the
	 * list stays empty and the spinner shows nothing.
	 */
	protected void TypeCursor(ArrayList<String> ListType) {
        try {
        	if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		do {
                    	ListType.add(cursor.getString(cursor.getColumnIndex("PWScheduleKey")) + " : " + cursor.getString(cursor.getColumnIndex("Description")));
                    } while (cursor.moveToNext());
            	}
            }
        } catch (Exception ex) { } 
    }
        
	/**
	 * Lists buildings for the current vShift filter. Choosing one stores it in vBuilding and
	 * rebuilds the room spinner limited to that building.
	 */
	protected void SpinnerBuilding() {       
        try {
	        ArrayList<String> SpinnerListBuilding = new ArrayList<String>();
			GetBuilding();
			BuildingCursor(SpinnerListBuilding);
			
            adapterBuilding = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SpinnerListBuilding);            
			SBuilding = (Spinner) findViewById(R.id.SpinnerBuilding);
			adapterBuilding.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SBuilding.setAdapter(adapterBuilding);

			SBuilding.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					vFirstLoad = "Y";
					vBuilding = parent.getItemAtPosition(position).toString();
					SpinnerRoom();
					tvMessage.setText("");
				}
				public void onNothingSelected(AdapterView<?> parent) { }
        	});

        } catch (Exception ex){ }
    }

  	/**
  	 * DISTINCT applies to the building and type description pair, so a building matching several
  	 * type descriptions appears more than once in the list.
  	 */
  	protected void GetBuilding() {
        try {
        	String[] args = null;
        	String qry = " SELECT DISTINCT A.Building                ,B.Description AS ShiftType    ";
            qry += "   FROM tblPW A     ";
            qry += "     INNER JOIN tblType B     ";
            qry += "        ON (   A.Shift = B.SubID         ";
            qry += "            OR A.Shift = B.Description ) ";
            if (vShift != "") {
            	qry += "       WHERE B.Description = ?";
            	args = new String[] { vShift };
            }
            qry += "       ORDER BY A.Building, B.Description, A.ScheduledDate   ";
            
            cursor = myDB.rawQuery(qry, args);
        } catch (Exception ex){ }
    }
        
	protected void BuildingCursor(ArrayList<String> ListBuilding) {
        try {
        	if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		do {
            			ListBuilding.add("" + cursor.getString(cursor.getColumnIndex("Building")));
                    } while (cursor.moveToNext());
            	}
            }
        } catch (Exception ex) { } 
    }
        
	/**
	 * Room entries are "floor:zone:room". The listener splits the chosen entry on ":" and, when
	 * the room part is non-empty, sets vFloor, vZone and vRoom. The start and end buttons then use
	 * these values.
	 */
	protected void SpinnerRoom() {       
        try {
	        ArrayList<String> SpinnerListRoom = new ArrayList<String>();
			SRoom = (Spinner) findViewById(R.id.SpinnerRoom);
			GetRoom();
			RoomCursor(SpinnerListRoom);
			
            adapterRoom = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SpinnerListRoom);
			adapterRoom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SRoom.setAdapter(adapterRoom);
            // Any preselection is applied once and then cleared, so a later rebuild does not jump
            // back to it.
            if (vLocation != "") {
            	int spinnerPosition = adapterRoom.getPosition(vLocation);
            	SRoom.setSelection(spinnerPosition);
            	vLocation = "";
            }

			SRoom.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					tvMessage.setText("");
					String vLocation = parent.getItemAtPosition(position).toString();
					
					if (vLocation.length() > 0) {
						String [] vTranslate = vLocation.toString().split(":");
						if (vTranslate[2].length() > 0) {
							vFloor = vTranslate[0].toString();
							vZone = vTranslate[1].toString();
							vRoom = vTranslate[2].toString();
							tvLocation.setText(vRoom);
						}
					}
				}
				public void onNothingSelected(AdapterView<?> parent) { }
        	});

        } catch (Exception ex){ }
    }
  	
  	/**
  	 * Placeholders are appended together with their values in the same order, so the argument
  	 * array always lines up with the "?" marks. Rooms appear only when tblLocation has a row
  	 * matching all five location columns.
  	 */
  	protected void GetRoom() {
        try {
        	ArrayList<String> args = new ArrayList<String>();
        	String qry = " SELECT DISTINCT A.FacilityID          , A.Building          ";
            qry += "      , A.Floor      ";
            qry += "      , A.Zone      ";
            qry += "      , A.Room      ";
            qry += "      , C.Barcode         ";
            qry += "      , B.Description AS ShiftType         ";
            qry += "      , A.WorkGroup AS cItemGroupID         ";
            qry += "   FROM tblPW A    ";
            qry += "    INNER JOIN tblType B     ";
            qry += "        ON (   A.Shift = B.SubID         ";
            qry += "            OR A.Shift = B.Description ) ";
            qry += "    INNER JOIN tblLocation C     ";
            qry += "        ON A.FacilityID = C.FacilityID  ";
            qry += "       AND A.Building   = C.Building  ";
            qry += "       AND A.Floor      = C.Floor     ";
            qry += "       AND A.Zone       = C.Zone      ";
            qry += "       AND A.Room       = C.Room      ";
            qry += "       WHERE A.FacilityID <> '' ";
            if (vShift != "") {
            	qry += "           AND B.Description = ?";
            	args.add(vShift);
            }
            if (vBuilding != "") {
            	qry += "           AND  A.Building = ?  ";
            	args.add(vBuilding);
            }
            qry += "       ORDER BY A.FacilityID    ";
            qry += "              , A.Building    ";
            qry += "              , A.Floor        ";
            qry += "              , A.Zone         ";
            qry += "              , A.Room         ";
            qry += "              , C.Barcode      ";
            qry += "              , B.Description    ";
            qry += "              , A.WorkGroup    ";
            
            cursor = myDB.rawQuery(qry, args.toArray(new String[0]));
        } catch (Exception ex){ }
    }
        
	/**
	 * Reads the cursor GetRoom just opened; entries follow the query's ORDER BY, so duplicate
	 * floor:zone:room strings can appear when rows differ in the other selected columns.
	 */
	protected void RoomCursor(ArrayList<String> ListRoom) {
        try {
        	if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		do {
            			ListRoom.add(cursor.getString(cursor.getColumnIndex("Floor"))
            		    		   + ":" + cursor.getString(cursor.getColumnIndex("Zone"))
            		    		   + ":" + cursor.getString(cursor.getColumnIndex("Room")));
                    } while (cursor.moveToNext());
            	}
            }
        } catch (Exception ex) { } 
    }
	
	/**
	 * Fourteen columns are bound to fourteen placeholders in the same order; Status is not set, so
	 * a new row has whatever default tblWorkTracking defines.
	 */
	protected void CreateWorkTracking(String WorkType, String FacilityID, String Building, String Floor, String Zone, String Room, String ScheduledDate, String TypeKey, String StartTime, String EndTime, String Description, String ImagePictureA, String ImagePictureB, String ImagePictureC) {
    	try{
    		String insertQuery = "";
            insertQuery =   "        INSERT INTO tblWorkTracking                            (                      ";
            insertQuery +=  "                    WorkType             ";
            insertQuery +=  "                  , FacilityID             ";
            insertQuery +=  "                  , Building             ";
            insertQuery +=  "                  , Floor                ";
            insertQuery +=  "                  , Zone                 ";
            insertQuery +=  "                  , Room                 ";
            insertQuery +=  "                  , ScheduledDate                 ";
            insertQuery +=  "                  , TypeKey                 ";
            insertQuery +=  "                  , StartTime               ";
            insertQuery +=  "                  , EndTime                 ";
            insertQuery +=  "                  , Description             ";
            insertQuery +=  "                  , ImagePictureA           ";
            insertQuery +=  "                  , ImagePictureB           ";
            insertQuery +=  "                  , ImagePictureC           ";
            insertQuery +=  "                  )                      ";
            insertQuery +=  "           VALUES (                      ";
            insertQuery +=  "                    ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  );                             ";
            
            myDB.execSQL(insertQuery, new Object[] { WorkType, FacilityID, Building, Floor, Zone, Room, ScheduledDate,
            		TypeKey, StartTime, EndTime, Description, ImagePictureA, ImagePictureB, ImagePictureC });
    	}
        catch (Exception ex){ }
    }
	
	/**
	 * Matches the row by the start time still shown and the current vRoom. If another room was
	 * chosen after starting, no row matches and the end time is shown but not saved.
	 */
	protected void UpdateWorkTracking(String EndTime) {
    	try{
    		String updateQuery = "";
			updateQuery += "  UPDATE tblWorkTracking ";
    		updateQuery += "                                 SET EndTime = ?     ";            
			updateQuery += "       WHERE StartTime = ?   ";
			updateQuery += "         AND Room = ?   ";

			myDB.execSQL(updateQuery, new Object[] { EndTime, tvStartTime.getText().toString(), vRoom.toString() });
    	}
        catch (Exception ex){ }
    }
    
    /**
     * Blanks the three image path columns in every tblUserInfo row.
     */
    protected void ResetImage() {
    	try{
    		String updateQuery = "";
			updateQuery += "  UPDATE tblUserInfo ";
    		updateQuery += "                      SET ImagePictureA   = ''   ";
			updateQuery += "                        ,ImagePictureB   = ''   ";
			updateQuery += "                        ,ImagePictureC   = ''   ";
			
			myDB.execSQL(updateQuery);
    	}
        catch (Exception ex){ }
    }
	
	/**
	 * Opens the cursor that UserInfoCursor reads next; a failure is logged and the previous cursor
	 * stays in place.
	 */
	protected void GetUserInfo() {
        try {
        	String qry = "";
            qry = " SELECT WebSite                   ";
            qry += "   FROM tblUserInfo     ";
            
            cursor = myDB.rawQuery(qry, null);
        } catch (Exception ex) {
        	Log.v(TAG, " GetUserInfo Exception e "+ ex.toString());
        } 
    }
        
	/**
	 * Overwrites WEBSITE from the first tblUserInfo row and copies it to tvWebSite, whose text the
	 * upload calls send.
	 */
	protected void UserInfoCursor() {
        try {
        	if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		WEBSITE = cursor.getString(cursor.getColumnIndex("WebSite"));
            		tvWebSite.setText(WEBSITE);
            		cursor.moveToNext();
            	}
            }
        } catch (Exception ex) {
        	Log.v(TAG, " UserInfoCursor Exception e "+ ex.toString());
        } 
    }
	
	/**
	 * The first pass reads only the dimensions. Each scale is ceil(side / 1000), and sampling
	 * applies only when both exceed 1, using the larger. A 3000x2000 photo gives 3 and 2, so 3 is
	 * requested; the decoder may round that down to a power of two. A 1500x800 photo has a height
	 * scale of 1 and is decoded at full size.
	 */
	private Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		double hscale = 0;
		double wscale = 0;
		double scale = 1000;
		hscale = Math.ceil((float)options.outHeight / (float)scale);
		wscale = Math.ceil((float)options.outWidth / (float)scale);
		
		if (hscale > 1 && wscale > 1) {
			if (hscale > wscale) {
				options.inSampleSize = (int)hscale;
			} else {
				options.inSampleSize = (int)wscale;
			}
		}	
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
	    options.inTempStorage = new byte[16 * 1024];
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled=false;
		Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);
		return scaledBitmap;

    }
	
	/**
	 * Builds a 14-character yyyyMMddHHmmss stamp from the current time. The pruning SQL parses
	 * StartTime by these positions and UpdateWorkTracking matches rows on it, so the layout must
	 * not change.
	 */
	protected String GetTimeStamp() {
        String locstamp = "";
        try {
        	Date dt = new Date();
			java.util.Calendar cal = java.util.Calendar.getInstance();
			String strMonth = Integer.toString(cal.get(java.util.Calendar.MONTH) + 1);
			if (strMonth.length() < 2) { strMonth = "0" + strMonth; }
			String strDay = Integer.toString(cal.get(java.util.Calendar.DAY_OF_MONTH));
			if (strDay.length() < 2) { strDay = "0" + strDay; }
			String strHour = Integer.toString(dt.getHours());
			if (strHour.length() < 2) { strHour = "0" + strHour; }
			String strMin = Integer.toString(dt.getMinutes());
			if (strMin.length() < 2) { strMin = "0" + strMin; }
			String strSec = Integer.toString(dt.getSeconds());
			if (strSec.length() < 2) { strSec = "0" + strSec; }
			locstamp = cal.get(java.util.Calendar.YEAR) + strMonth + strDay + strHour + strMin + strSec;
    	}
        
		catch (Exception ex){ }
        return locstamp;
    }
	
	/**
	 * Also resets calToday to now, which GetPrevDay and GetNextDay then step from.
	 */
	protected String GetToday() {
        String strToday = "";
          
        try {
    		calToday = Calendar.getInstance();
    		
    		String strMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1);
    		if (strMonth.length() < 2) { strMonth = "0" + strMonth; }
    		String strDay = Integer.toString(calToday.get(Calendar.DAY_OF_MONTH));
    		if (strDay.length() < 2) { strDay = "0" + strDay; }
    		
        	strToday = strMonth.toString() + "/" + strDay.toString() + "/" + calToday.get(Calendar.YEAR);
        }
		catch (Exception ex){ }
        
        return strToday;
    }
	
	/**
	 * Moves the shared calToday back one day and formats it as MM/dd/yyyy. If calToday was never
	 * set, the error is caught and an empty string is returned.
	 */
	protected String GetPrevDay() {
        String strYesterday = "";
          
        try {
        	calToday.add(Calendar.DAY_OF_YEAR,-1);
        	
        	String strMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1);
    		if (strMonth.length() < 2) { strMonth = "0" + strMonth; }
    		String strDay = Integer.toString(calToday.get(Calendar.DAY_OF_MONTH));
    		if (strDay.length() < 2) { strDay = "0" + strDay; }
    		
    		strYesterday = strMonth.toString() + "/" + strDay.toString() + "/" + calToday.get(Calendar.YEAR);
        }
		catch (Exception ex){ }
		
        return strYesterday;
    }
	
	/**
	 * Moves the shared calToday forward one day, so repeated calls keep advancing from the last
	 * result.
	 */
	protected String GetNextDay() {
        String strTomorrow = "";
          
        try {
        	calToday.add(Calendar.DAY_OF_YEAR,1);
        	
        	String strMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1);
    		if (strMonth.length() < 2) { strMonth = "0" + strMonth; }
    		String strDay = Integer.toString(calToday.get(Calendar.DAY_OF_MONTH));
    		if (strDay.length() < 2) { strDay = "0" + strDay; }
    		
    		strTomorrow = strMonth.toString() + "/" + strDay.toString() + "/" + calToday.get(Calendar.YEAR);
        }
		catch (Exception ex){ }
		
        return strTomorrow;
    }
	
	/**
	 * Runs the server download for the current month's date bounds and SITE.
	 */
	protected void GetFirstLocation() {
        try {
        	PWProcess("Building");
        } catch (Exception ex) { } 
    }
   
	/**
	 * Calendar.add clamps the day, so moving one month from the 31st lands on the last day of a
	 * 30-day month. ENDDATE's day comes from getActualMaximum, giving "02/29/yyyy" for February of
	 * a leap year; that day is at least 28, so it always has two digits.
	 */
	protected void SetMonthFilter(int ADDMONTH) {
    	 String strMonth = "";
    	 String strDay = "";
    	 String strToday = "";
    	 
    	 calToday = Calendar.getInstance();
		 calToday.add(Calendar.MONTH,ADDMONTH);
		 	
		 strMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1);
		 if (strMonth.length() < 2) { strMonth = "0" + strMonth; }
		 strDay = Integer.toString(calToday.get(Calendar.DAY_OF_MONTH));
		 if (strDay.length() < 2) { strDay = "0" + strDay; }
		 strToday = strMonth.toString() + "/" + strDay.toString() + "/" + calToday.get(Calendar.YEAR);

		 TODAYDATE = strToday.toString();
		 STARTMONTH = strMonth.toString() + "/01/" + calToday.get(Calendar.YEAR);
		 String strEndMonth = strMonth.toString() + "/" + Integer.toString(calToday.getActualMaximum(Calendar.DAY_OF_MONTH)) + "/" + calToday.get(Calendar.YEAR);
		 ENDMONTH = strEndMonth.toString();

		 STARTDATE = STARTMONTH.toString();
		 ENDDATE = strEndMonth.toString();
		
		 String months[] = {"January", "February", "March", "April",   
					        "May", "June", "July", "August", "September", 
					        "October", "November", "December"};
		 // Calendar.MONTH runs 0 to 11, matching this array's indexes directly.
		 THISMONTH = months[calToday.get(Calendar.MONTH)];
    }
    
    /**
     * The query is run by the server with CONVERT style 101, which gives mm/dd/yyyy dates.
     * SetPWFromString maps fields by position, so the first fifteen selected columns must stay in
     * this order. Description has ";" turned into ":" so the parser's "; " split cannot break a
     * row, and the trailing CloseDate field is ignored.
     */
    protected void PWProcess(String TableName) {
		try {
		    String qry = "  SELECT ID AS PWScheduleKey          , FacilityID ";
		    qry += "       , CONVERT(nvarchar(10), RequestDate, 101) AS ScheduledDate ";
		    qry += "       , 'Shift' AS Shift ";
		    qry += "       , ISNULL(DeficiencyType,'') AS WorkGroup  ";
		    qry += "       ,   '\n'   + replace(Description,';', ':')  ";
		    qry += "         + '\n\n' + 'Action:' +  CONVERT(varchar(2000), ISNULL(DelayDesc,'')) ";
		    qry += "         + '\n'   + 'Closed Date:' + CONVERT(nvarchar(10), ISNULL(CloseDate, ''), 101) ";
		    qry += "         + '\n'   + 'AssignedBy:' + ISNULL(AssignedBy,'') ";
		    qry += "         + '\n'   + 'AssignedTo:' + ISNULL(AssignedTo,'') ";
		    qry += "         + '\n'   + 'DueDate:' + CONVERT(nvarchar(10), ISNULL(DueDate, ''), 101) ";
		    qry += "         AS Description ";
		    qry += "       , Status ";
		    qry += "       , '' AS LocationKey ";
		    qry += "       , FloorID           AS Building ";
		    qry += "       , AreaID            AS Floor ";
		    qry += "       , ZoneID            AS Zone ";
		    qry += "       , RoomID            AS Room ";
		    qry += "       , 'SR' AS WorkType ";
		    qry += "       , LastUpdatedBy AS Barcode ";
		    qry += "       , AssignedBy AS PMGuideKey ";
		    qry += "       , 'Closed Date:' + CONVERT(nvarchar(10), ISNULL(CloseDate, ''), 101) AS CloseDate ";
		    qry += "  ";
		    qry += "     FROM tblWO ";
		    // Values are spliced into the text sent to the server, so each one passes through
		    // sqlLiteral to double its quotes.
		    qry += "      WHERE FacilityID = '" + sqlLiteral(SITE) + "' ";
		    qry += "        AND RequestDate  <= '" + sqlLiteral(ENDDATE.toString()) + "'    ";
		    qry += "        AND RequestDate  >= '" + sqlLiteral(STARTDATE.toString()) + "'    ";

		    downLoadLocation(WEBSITE, SITE, "QryCommand", qry);
		    SetPWFromString(vTest1.toString());
		}
		catch (Exception ex){ }
    }
        
	/**
	 * Null becomes an empty string, and each single quote is doubled, so a'b becomes a''b inside
	 * the quoted SQL literal.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
	
	/**
	 * The service gets the whole server query in whereClause and "QryCommand" as tableName. The
	 * response body's toString() text is kept in vTest1. On any failure vTest1 keeps the previous
	 * response, which the caller then parses again.
	 */
	protected void downLoadLocation(String Website, String FacilityID, String TableName, String whereClause) {
    	try{
	        request = null;
	        envelope = null;
			androidHttpTransport = null;
			resultString = null;
	
			request = new SoapObject(NAMESPACE, "downLoadLocation");
	        
	        request.addProperty("webSite", Website.toString());
	        request.addProperty("FacilityID", FacilityID.toString());
	        request.addProperty("tableName", TableName.toString());
	        request.addProperty("whereClause", whereClause.toString());


			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(URL);
			
			androidHttpTransport.call("/downLoadLocation", envelope);
			
			Soapresult = (SoapObject)envelope.bodyIn;
			vTest1 = Soapresult.toString();
		
		}	
		
		catch (Exception ex){ }
    }
	
	/**
	 * Parses the text form of the response. The text after the first "diffgram" marker is split on
	 * "QryCommand=anyType" into one piece per row. Each row is split on "; " into name=value
	 * pairs, "{" is dropped from names and "anyType{}" from values. With fewer than two marker
	 * pieces, the index error is caught and nothing is stored.
	 */
	protected void SetPWFromString(String vTest1) {
	    try {
			String [] vTranslate = vTest1.split("diffgram");
			int vCount = vTranslate.length;
			
			for (int i=0; i < vCount; i++) {
				
			}
			
			String [] vData = vTranslate[1].split("QryCommand=anyType");
			vCount = vData.length;
			
			String PWScheduleKey = "";
			String FacilityID = "";
			String ScheduledDate = "";
			String Shift = "";
			String WorkGroup = "";
			String Description = "";
			String Status = "";
			String LocationKey = "";
			String Building = "";
			String Floor = "";
			String Zone = "";
			String Room = "";
			String WorkType = "";
			String Barcode = "";
			String PMGuideKey = "";
			
			for (int i=0; i < vCount; i++) {
				String [] vTranslate2 = vData[i].split("; ");
				
				int vCount2 = vTranslate2.length;
				for (int j=0; j < vCount2; j++) {
					String vString = vTranslate2[j].toString();
					// Pairs without "=" after their first character are skipped, but j still
					// counts them, so positions stay tied to the split order.
					if (vString.indexOf("=")>0) {
						String [] vTranslate3 = vString.split("=");
						vTranslate3[0] = vTranslate3[0].replace("{", "");
						// split("=") keeps only the text between the first and second "=", so a
						// value that itself contains "=" is cut short.
						vTranslate3[1] = vTranslate3[1].replace("anyType{}", "");
						
						// Positions 0 to 14 follow the column order of the PWProcess query.
						if (j==0) {
							PWScheduleKey = vTranslate3[1].toString();
						} else if (j==1) {
							FacilityID = vTranslate3[1].toString();
						} else if (j==2) {
							ScheduledDate = vTranslate3[1].toString();
						} else if (j==3) {
							Shift = vTranslate3[1].toString();
						} else if (j==4) {
							WorkGroup = vTranslate3[1].toString();
						} else if (j==5) {
							Description = vTranslate3[1].toString();
						} else if (j==6) {
							Status = vTranslate3[1].toString();
						} else if (j==7) {
							LocationKey = vTranslate3[1].toString();
						} else if (j==8) {
							Building = vTranslate3[1].toString();
						} else if (j==9) {
							Floor = vTranslate3[1].toString();
						} else if (j==10) {
							Zone = vTranslate3[1].toString();
						} else if (j==11) {
							Room = vTranslate3[1].toString();
						} else if (j==12) {
							WorkType = vTranslate3[1].toString();
						} else if (j==13) {
							Barcode = vTranslate3[1].toString();
						} else if (j==14) {
							PMGuideKey = vTranslate3[1].toString();
							
							// The fifteenth field completes a row, which is then upserted:
							// UpdatePW when GetPW finds the key for this facility, CreatePW
							// otherwise.
							GetPW(PWScheduleKey, FacilityID);
							if (CheckPWScheduleKey.length() > 0) {
								UpdatePW(PWScheduleKey, FacilityID, ScheduledDate, Shift, WorkGroup, Description, Status, LocationKey, Building, Floor, Zone, Room, WorkType, Barcode, PMGuideKey);
							} else {
								CreatePW(PWScheduleKey, FacilityID, ScheduledDate, Shift, WorkGroup, Description, Status, LocationKey, Building, Floor, Zone, Room, WorkType, Barcode, PMGuideKey);
							}
						}
					}
				}
			}
	    } catch (Exception ex){ }
	}
	
	/**
	 * The result is cleared before the lookup, so a key found for the previous row cannot make a
	 * new row look already stored.
	 */
	protected void GetPW(String PWScheduleKey, String FacilityID) {
		try {
			String qry = "";
			qry = " SELECT PWScheduleKey ";
			qry += "              FROM tblPW ";
			qry += "           WHERE FacilityID    = ?  ";
			qry += "        AND PWScheduleKey = ?  ";
			
			cursor = myDB.rawQuery(qry, new String[] { FacilityID, PWScheduleKey });
			
			CheckPWScheduleKey = "";
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					CheckPWScheduleKey = cursor.getString(cursor.getColumnIndex("PWScheduleKey"));
					
					cursor.moveToNext();
				}
			}
		} 
		catch (Exception ex) {            
		}
	}
	
	/**
	 * Thirteen values are bound in SET-then-WHERE order. Shift and LocationKey are accepted but
	 * not written, so an existing row keeps its stored values for them.
	 */
	protected void UpdatePW(String PWScheduleKey, String FacilityID, String ScheduledDate, String Shift, String WorkGroup, String Description, String Status, String LocationKey, String Building, String Floor, String Zone, String Room, String WorkType, String Barcode, String PMGuideKey) {
    	try{
	    	String updateQuery = "";
				
			updateQuery = "  UPDATE tblPW ";    
					
			updateQuery += "                                  SET ScheduledDate     = ?  ";
			updateQuery += "       , WorkGroup         = ?  ";
			updateQuery += "       , Description       = ?  ";
			updateQuery += "       , Status            = ?  ";
			updateQuery += "       , Building          = ?  ";
			updateQuery += "       , Floor             = ?  ";
			updateQuery += "       , Zone              = ?  ";
			updateQuery += "       , Room              = ?  ";
			updateQuery += "       , WorkType          = ?  ";
			updateQuery += "       , Barcode           = ?  ";
			updateQuery += "       , PMGuideKey        = ?  ";
			updateQuery += "       WHERE FacilityID    = ?  ";
			updateQuery += "         AND PWScheduleKey = ?  ";
	
			myDB.execSQL(updateQuery, new Object[] { ScheduledDate, WorkGroup, Description, Status, Building, Floor,
					Zone, Room, WorkType, Barcode, PMGuideKey, FacilityID, PWScheduleKey });
			
    	} catch (Exception ex){ }
    }
	
	/**
	 * Fifteen columns are bound to fifteen placeholders in the order of the parameter list.
	 */
	protected void CreatePW(String PWScheduleKey, String FacilityID, String ScheduledDate, String Shift, String WorkGroup, String Description, String Status, String LocationKey, String Building, String Floor, String Zone, String Room, String WorkType, String Barcode, String PMGuideKey) {
    	try{
    		String insertQuery = "";
            insertQuery =   "        INSERT INTO tblPW                            (                      ";
            insertQuery +=  "                    PWScheduleKey        ";
            insertQuery +=  "                  , FacilityID           ";
            insertQuery +=  "                  , ScheduledDate        ";
            insertQuery +=  "                  , Shift                ";
            insertQuery +=  "                  , WorkGroup            ";
            insertQuery +=  "                  , Description          ";
            insertQuery +=  "                  , Status               ";
            insertQuery +=  "                  , LocationKey          ";
            insertQuery +=  "                  , Building             ";
            insertQuery +=  "                  , Floor                ";
            insertQuery +=  "                  , Zone                 ";
            insertQuery +=  "                  , Room                 ";
            insertQuery +=  "                  , WorkType             ";
            insertQuery +=  "                  , Barcode              ";
            insertQuery +=  "                  , PMGuideKey              ";
            insertQuery +=  "                  )                      ";
            insertQuery +=  "           VALUES (                      ";
            insertQuery +=  "                    ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  , ?     ";
            insertQuery +=  "                  );                             ";
            
            myDB.execSQL(insertQuery, new Object[] { PWScheduleKey, FacilityID, ScheduledDate, Shift, WorkGroup,
            		Description, Status, LocationKey, Building, Floor, Zone, Room, WorkType, Barcode, PMGuideKey });
    	}
        catch (Exception ex){ }
    }
    
    /**
     * AddMonth is read as text and parsed; a non-numeric value throws inside the try and leaves
     * ADDMONTH unchanged.
     */
    protected void GetFilter() {
        try {
        	String qry = "";
            qry = " SELECT AddMonth        ";
            qry += "   FROM tblFilter     ";
            cursor = myDB.rawQuery(qry, null);
            
            if (cursor != null) {
            	cursor.moveToFirst();
            	if (cursor.isFirst()) {
            		ADDMONTH = Integer.parseInt(cursor.getString(cursor.getColumnIndex("AddMonth")));
            		cursor.moveToNext();
            	}
            }
            
        } catch (Exception ex) { } 
    }
    
    /**
     * Being an int, the offset can only add digits and a sign to the SQL. It updates every
     * tblFilter row and inserts none, so with an empty table the offset is not persisted.
     */
    protected void UpdateFilter(int ADDMONTH) {
    	try{
    		String updateQuery = "";
			updateQuery += "  UPDATE tblFilter ";
    		updateQuery += "                      SET AddMonth = " + ADDMONTH + "     ";
			myDB.execSQL(updateQuery);
    	}
        catch (Exception ex){ }
    }
    
	/**
	 * Returns the text between the first "=" and the next ";" of the response's toString(); a body
	 * printed as X{Result=Saved; } yields "Saved". Any failure returns an empty string, which
	 * fails the Sent/Saved check, so the row stays for the next send.
	 */
	protected String SmartPhone(String tableName, String FacilityID) {
	    try {
	        String returnString = "";
	
	        request = null;
	        envelope = null;
			androidHttpTransport = null;
			resultString = null;
	
			request = new SoapObject(NAMESPACE, "SmartPhone");
	        
	        request.addProperty("webSite", tvWebSite.getText().toString());
	        request.addProperty("facilityID", FacilityID.toString());
	        request.addProperty("tableName", tableName.toString());
	        
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(URL);
			
			androidHttpTransport.call("/SmartPhone", envelope);
			Soapresult = (SoapObject)envelope.bodyIn;
			
			returnString = Soapresult.toString();
			
			String[] stringArr1 = returnString.split("=");
			String[] stringArr2 = stringArr1[1].toString().split(";");
			String vReturn = stringArr2[0].toString();
			
		    return vReturn.toString();
		}	
		
		catch (Exception ex){ 
		    return "";
		}
	}

	/**
	 * Compresses the bitmap as JPEG at quality 100, and MarshalBase64 lets the byte array travel
	 * as base64 in the envelope. The compress step runs outside the try, so a null bitmap throws
	 * to the caller.
	 */
	protected void SendImages(String ImagePicture, String TypeKey, Bitmap bitmap) {
		MarshalBase64 marshal = new MarshalBase64();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		byte [] buffer = out.toByteArray();
		// Only the camera folder prefix is removed: TypeKey "42" with ".../DCIM/Camera/x.jpg"
		// gives "_42_x.jpg", while a file elsewhere keeps its full path after the prefix.
		String vFileName = "_" + TypeKey.toString() + "_" + ImagePicture.replace("/mnt/sdcard/DCIM/Camera/", "");

		try {
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;

			request = new SoapObject(NAMESPACE, "SendImages");

			request.addProperty("imageData", buffer);
			request.addProperty("webSite", tvWebSite.getText().toString());
			request.addProperty("facilityID", tvSite.getText().toString());
			request.addProperty("fileName", vFileName.toString());

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			marshal.register(envelope);  // Register the new marshalling

			androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call("/SendImages", envelope);

		}
		catch (Exception ex){ }
	}
	
	/**
	 * Same upload with worktype "SR" added. It returns true when the call completes without an
	 * exception, whatever the server replies, and that result alone decides whether
	 * SendDeleteImage removes the local file.
	 */
	protected boolean SendImagesbyType(String ImagePicture, String TypeKey, Bitmap bitmap) {
		MarshalBase64 marshal = new MarshalBase64();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		byte [] buffer = out.toByteArray();
		String vFileName = "_" + TypeKey.toString() + "_" + ImagePicture.replace("/mnt/sdcard/DCIM/Camera/", "");

		try {
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;

			request = new SoapObject(NAMESPACE, "SendImagesbyType");

			request.addProperty("imageData", buffer);
			request.addProperty("webSite", tvWebSite.getText().toString());
			request.addProperty("facilityID", tvSite.getText().toString());
			request.addProperty("fileName", vFileName.toString());
			request.addProperty("worktype", "SR");

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			marshal.register(envelope);  // Register the new marshalling

			androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call("/SendImagesbyType", envelope);
			return true;
		}
		catch (Exception ex){ return false; }
	}
}
