/*
 * Lets a user pick a building and then a work request from a local SQLite database of scheduled
 * work, record start and end times, a note and picture paths against that request, and push the
 * recorded rows to a SOAP web service. onCreate opens the database, loads the month offset and
 * site settings, wires every button and fills the building spinner. Picking a building rebuilds
 * the request spinner, and picking a request loads its location and any tracking row. Several
 * query methods only assign the shared cursor field, so the matching reader must consume it before
 * another query replaces it. The selected key vPWScheduleKey, the raw start and end stamps in
 * tvStartTime and tvEndTime, and their formatted copies in tvStartTime3 and tvEndTime3 are the
 * shared state that the insert and update methods read. Sending posts each started tracking row as
 * one semicolon-joined line, uploads its pictures, marks the row sent, and prunes finished and
 * aged rows.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WorkGroupAll extends AppCompatActivity{ 
	
	/**
	 * Log tag used by the send path when it logs query failures and picture uploads.
	 */
	static final String TAG = "BRActivity";


	  void showToast(CharSequence msg) { 
	            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); 
	  }
	  
	/**
	 * calToday is reassigned by both GetToday and SetMonthFilter, so it reflects whichever ran
	 * last; vToday is set once in onCreate as zero-padded MM/dd/yyyy and becomes the ScheduledDate
	 * of each new tracking row.
	 */
	Calendar calToday; String vToday;

	/**
	 * tvStartTime and tvEndTime hold the raw stamps from GetTimeStamp, and tracking rows are
	 * matched by that exact text.
	 */
	private TextView tvBarcodeID = null;
	private TextView tvMessage = null; 
	private TextView tvMessage2 = null; 
	private TextView tvDescription = null; 
	private TextView tvSite = null; 
	private TextView tvEndTime = null; 
	private TextView tvStartTime = null;  
	/**
	 * The "2" views hold HH:mm:ss MM/dd/yyyy for display. The "3" views hold MM/dd/yyyy HH:mm:ss,
	 * which CreateWorkTracking stores as StartDateTime and UpdateWorkTracking stores as
	 * EndDateTime. A format call must therefore run before each of those writes.
	 */
	private TextView tvEndTime2 = null; 
	private TextView tvStartTime2 = null; 
	private TextView tvEndTime3 = null; 
	private TextView tvStartTime3 = null;  
	String vLocation = "";
	String vBarcode = "";
	String SITE = "";
	String vBuilding = "";
	String vFloor = "";
	String vZone = "";
	String vRoom = "";
	String vDescription = "";
	String vRequest = "";
	/**
	 * Key of the request chosen in the request spinner: the label text before the first " : ". It
	 * is stored as TypeKey in tblWorkTracking and is empty until a request is picked. While it is
	 * empty, the start button only clears the screen.
	 */
	String vPWScheduleKey = "";
	
	/**
	 * Starts as the selected spinner label; GetSchedule then appends the location and date lines,
	 * and the result is shown in tvDescription.
	 */
	String vShift = ""; 
	String vWorkGroup  = "";
	String vFirstLoad = "";

	/**
	 * Absolute path of the app's database file; openOrCreateDatabase accepts a full path as well
	 * as a bare name.
	 */
	String path = "/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";

	/**
	 * One cursor shared by every query method; each new query replaces the reference held here.
	 */
	Cursor cursor;  Cursor cursor2; 
 	SQLiteDatabase myDB; 
 	 
	String ImagePictureA = ""; String ImagePictureB = ""; String ImagePictureC = "";   
	Spinner SType; ArrayAdapter<String> adapterType; 
  	String vPMQCAllData = "";

	Bitmap bmp = null; 

 	/**
 	 * Feature flags read from tblUserInfo. Any value containing "Inactive" hides the matching
 	 * control in onCreate.
 	 */
 	String WEBSITE = ""; String USEBARCODE = "";  String USEMULTISITE = "";  String USEBUIDING = "";
            
	String USERID = ""; String FullUserName = ""; String FullUserID = "";
	
    /**
     * SetMonthFilter fills these as MM/dd/yyyy text. STARTDATE and ENDDATE are the first and last
     * day of the month being viewed and bound every building and request query.
     */
    String TODAYDATE = ""; String THISMONTH = ""; 
    String STARTMONTH = ""; String ENDMONTH = ""; 
    String STARTWEEK = ""; String ENDWEEK = ""; 
    String STARTDATE = ""; String ENDDATE = ""; 
    
	Spinner SBuilding; ArrayAdapter<String> adapterBuilding;
	Spinner SFloor; ArrayAdapter<String> adapterFloor;
  	Spinner SZone; ArrayAdapter<String> adapterZone;
 	Spinner SRoom; ArrayAdapter<String> adapterRoom;
 
	/**
	 * An empty SHOWONE gives the long request label in TypeCursor, and any other value gives the
	 * compact one. A non-empty SHOWTHREE hides Completed requests in both spinners.
	 */
	String SHOWONE = "YES"; String SHOWTWO = ""; String SHOWTHREE = ""; 
	
	Button btnDownloadBuilding;
	 
	String vWorkTrackingAllData = "";

	SoapObject request; SoapSerializationEnvelope envelope; 
    HttpTransportSE androidHttpTransport; SoapObject Soapresult;
    SoapPrimitive resultString;   

    /**
     * ADDMONTH shifts the viewed month from the current one and is loaded from tblFilter. DURATION
     * is the age in days beyond which pictures and sent rows are pruned.
     */
    Integer ADDMONTH = 0; Integer DURATION = 5;

	@Override protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.workgroupall); 
	        // Allowing everything on the main thread lets the blocking SOAP calls run straight
	        // from click handlers; Android otherwise rejects network access on the main thread.
	        if (Build.VERSION.SDK_INT > 9) {
	        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        	StrictMode.setThreadPolicy(policy);
	        }
	        
			tvBarcodeID = (TextView)findViewById(R.id.BarcodeID);

			tvMessage = (TextView)findViewById(R.id.textmessage);
			tvMessage2 = (TextView)findViewById(R.id.textmessage2);
			tvDescription = (TextView)findViewById(R.id.textdescription);
			tvSite = (TextView)findViewById(R.id.textSite);
			tvEndTime = (TextView)findViewById(R.id.textEndTime);
			tvStartTime = (TextView)findViewById(R.id.textStartTime); 
			tvEndTime2 = (TextView)findViewById(R.id.textEndTime2);
			tvStartTime2 = (TextView)findViewById(R.id.textStartTime2);
			tvEndTime3 = (TextView)findViewById(R.id.textEndTime3);
			tvStartTime3 = (TextView)findViewById(R.id.textStartTime3);
			
			// Today's date is captured once, so a screen left open past midnight keeps stamping
			// new tracking rows with the earlier date.
			vToday = GetToday();  
			
			DBOpen();
			
			// GetFilter must run before SetMonthFilter so the stored offset applies. If tblFilter
			// is empty or its value is not a number, ADDMONTH stays 0 and the current month is
			// shown.
			GetFilter();
                    
			SetMonthFilter(ADDMONTH);
			 
			// SITE must be loaded before tvSite is filled, because tvSite's text is later read as
			// the FacilityID for new rows and uploads, even after the view is hidden.
			GetSite();
   
			tvSite.setText(SITE);
 
			Button btnViewWorkTracking = (Button) findViewById(R.id.ViewWorkTracking);
	        btnViewWorkTracking.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) { 
	        	Intent intent = new Intent(v.getContext(), ViewWorkTrackingData.class);
				startActivityForResult(intent, 0);    
	        }     
	       });
	        
			Button btnSendTimestamps = (Button) findViewById(R.id.SendTimestamps);
	        btnSendTimestamps.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) { 
	    		 // Runs the whole send on the UI thread, so the screen waits until every row and
	    		 // picture upload has returned.
	    		 SendWorkTracking();
	        }     
	    	} 
	    	); 
			
			
			Button btnSendReceive = (Button) findViewById(R.id.SendReceive);
			btnSendReceive.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {  
	        	Bundle bundle = new Bundle(); 
	        	try   { 
	        		tvMessage.setText("");
	        		tvMessage2.setText("");

					// The bundle is empty. Calling finish() right after starting the next screen
					// removes this one from the back stack.
					Intent intent = new Intent(v.getContext(), WorkTracking.class).putExtras(bundle);
	    			startActivityForResult(intent, 0); 
	    			finish();
	     
	            }   
	            catch (Exception e){ } 
			} 
	    	} 
	    	); 
					
			ETNote = (EditText) findViewById(R.id.EditNote);
			Button SaveNote = (Button) findViewById(R.id.SaveNote);
			SaveNote.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {     
	        	try   {  
					// A note can only be saved after a start time exists, because UpdateNote finds
					// the tracking row by the start stamp text.
					if(tvStartTime.getText().length() > 0) {
					 	if(ETNote.getText().toString().length() < 1) {   
							tvMessage.setText("There is no data.");   
							tvMessage.setVisibility(View.VISIBLE); 
						} 
						else   {

							// UpdateNote updates every tracking row whose StartTime equals the
							// shown stamp. The green background marks the note as saved until a
							// new selection resets it to blue.
							UpdateNote();    
			        		Button SaveNote = (Button)findViewById(R.id.SaveNote); 
			        		SaveNote.setBackgroundResource(R.drawable.btn_green_keep_pressed);
						}
				 	} 
				 	else   { 
						tvMessage.setText("Please set the start time first.");   
						tvMessage.setVisibility(View.VISIBLE);  
				 	} 
	        	}
	            catch (Exception e){ } 
			} 
	    	} 
	    	); 
			
			Button btnTakePicture = (Button) findViewById(R.id.Picture);
	        btnTakePicture.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {    
	        	try   {   
					if(tvStartTime.getText().length() > 0) {
						// Copies the selected key, then the request's current picture paths, into
						// tblUserInfo before the picture screen opens. If no tracking row exists
						// for the key, the stored paths keep their previous values.
						UpdatePWScheduleKey();
						GetWorkTrackingImage();
						Intent intent = new Intent(v.getContext(), TakeButtonImage.class);
		 				startActivityForResult(intent, 0);     
				 	}
				 	else {   
						tvMessage.setText("Please set the start time first.");   
						tvMessage.setVisibility(View.VISIBLE);  
				 	} 
	            }   
	            catch (Exception e){ } 
			}   
			});   
			 
			
			
			Button btnCreateTicket = (Button) findViewById(R.id.CreateTicket);
	        btnCreateTicket.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {      
	        	try       {      

					// A new request gets a timestamp as its key and as its PMGuideKey. Its
					// ScheduledDate is today in MM/dd/yyyy, so it falls inside the filter when
					// ADDMONTH is 0. Location fields hold the literal words "Building", "Floor"
					// and so on. Because the Building value is not empty, the request is listed
					// under a building named "Building".
					String PWScheduleKey = GetTimeStamp();

					String Site = tvSite.getText().toString();  
					String ScheduledDate = GetToday();
					String Shift = "Shift";
					String WorkGroup = "WorkGroup";
					String Description = ETNote.getText().toString();  
					String Status = "New";
					String LocationKey = "";   
					String Building = "Building"; 
					String Floor = "Floor";
					String Zone = "Zone";
					String Room = "Room"; 
					String WorkType = "SR";
					String Barcode = "Barcode"; 
					String PMGuideKey = PWScheduleKey; 
					

					CreatePW( PWScheduleKey, Site, ScheduledDate
							, Shift, WorkGroup, Description
							, Status, LocationKey, Building
							, Floor, Zone, Room
							, WorkType, Barcode, PMGuideKey); 
					
					// Rebuilding the building spinner lets a new building name or request show
					// without reopening the screen.
					SpinnerBuilding();

				}
				catch (Exception e){ } 
			} 
	        
	    	});  
			
			
			Button btnWork = (Button) findViewById(R.id.Work);
	        btnWork.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {      
 
				String PWScheduleKey  = vPWScheduleKey;
				String Description = ETNote.getText().toString();
				String Status = "Worked";

				// vRequest must be loaded for this key before UpdatePW, which prefixes the stored
				// description with it. Skipping this step would prepend the text of a previously
				// loaded request.
				GetDescription(PWScheduleKey);  

				// The stored description becomes the old text plus "\nAction: " plus the note, and
				// the status becomes Worked. TypeCursor later splits on "Action:" to build the
				// compact label.
				UpdatePW(PWScheduleKey, Description, Status); 

				SpinnerBuilding();

			} 
	        
	    	});  

			
			Button btnCancelWork = (Button) findViewById(R.id.CancelWork);
	        btnCancelWork.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {      

				String PWScheduleKey  = vPWScheduleKey; 

				// DeleteWork removes the request only while its status is New or Worked. Completed
				// and other statuses stay in place.
				DeleteWork(PWScheduleKey);

				SpinnerBuilding();

			} 
	        
	    	});  
			
			

	        
			Button btnStartTime = (Button) findViewById(R.id.StartTime);
			btnStartTime.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {     
				// The stamp is taken before ResetData clears all time views and re-enables both
				// buttons, and is then written back as the new start.
				String ID = GetTimeStamp();  

				ResetData();
				tvStartTime.setText(ID);

				DBOpen(); 
				 
				if(vPWScheduleKey.length() > 0) {
					// Loads Building, Floor, Zone, Room and Description for the selected key into
					// the fields used by the insert. The last matching row wins, and with no match
					// the earlier values remain.
					GetScheduleKey(); ScheduleKeyCursor(); 
					String Note = ""; 
					if(ETNote.getText().toString().length() > 0) { Note = ETNote.getText().toString(); } 
					
					// Must precede the insert, because CreateWorkTracking reads tvStartTime3 for
					// StartDateTime.
					GetStartTimeFormat(ID);
					// The row starts with an empty end time and empty picture paths. The end
					// button later fills the end time by matching this start stamp and key.
					CreateWorkTracking("SR", tvSite.getText().toString(), vBuilding  
							,vFloor, vZone, vRoom  
							,vToday.toString(), vPWScheduleKey.toString(), ID 
							,"", Note 
							,"", "", "");
					
					// Disabling the start button prevents a second tracking row for the same
					// request until a new selection calls ResetData.
					Button StartTime = (Button)findViewById(R.id.StartTime); 
	        		StartTime.setEnabled(false);
	        		StartTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);
	        		tvEndTime.setText(""); 
				}    
			}   
			});    
			
			
			Button btnEndTime = (Button) findViewById(R.id.EndTime);
			btnEndTime.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {       
	        	String ID = GetTimeStamp();  
			 	DBOpen(); 
				
				// An end time is recorded only once per start: the start must be set and the end
				// still blank.
				if(tvStartTime.getText().length() > 0 && tvEndTime.getText().length() == 0) { 

					tvEndTime.setText(ID); 
					// Formats the end stamp into tvEndTime3 before UpdateWorkTracking reads it for
					// EndDateTime. The same update also marks the request Completed in tblPW.
					GetEndTimeFormat(ID);
					UpdateWorkTracking(ID);
					 
					Button EndTime = (Button)findViewById(R.id.EndTime);
					EndTime.setEnabled(false);
					EndTime.setBackgroundResource(R.drawable.btn_green_keep_pressed); 
					 
				}  
	        }   
			}   
			);

			Button btnShowOne = (Button) findViewById(R.id.ShowOne); 
			btnShowOne.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) { 
	        	// These two buttons only switch the request label between the long form (ShowTwo)
	        	// and the compact form (ShowOne), then rebuild both lists.
	        	SHOWONE = "YES"; SHOWTWO = ""; 
	        	SpinnerBuilding();
			}   
			}); 

			Button btnShowTwo = (Button) findViewById(R.id.ShowTwo); 
			btnShowTwo.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {  
	        	SHOWONE = ""; SHOWTWO = "YES"; 
	        	SpinnerBuilding();
			}   
			}); 

			
			Button btnShowThree = (Button) findViewById(R.id.ShowThree); 
			btnShowThree.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {   
	        	// Toggles hiding of completed work
	        	if(SHOWTHREE.toString().indexOf("YES") > -1) { SHOWTHREE = ""; }
	        	else { SHOWTHREE = "YES"; }
	        	SpinnerBuilding();
			}   
			}); 

			
			Button btnChangeSite = (Button) findViewById(R.id.ChangeSite);
	        btnChangeSite.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {  
	        	Bundle bundle = new Bundle();
	        	// Before switching sites, the stored picture paths are cleared and the shared
	        	// "edit" preference is set to Hide. commit() writes the preference synchronously,
	        	// so it is saved before the next screen starts.
	        	bundle.putString("Site", SITE.toString());
	        	tvMessage.setText("");
		        ResetImage();
	    				SharedPreferences.Editor editorGroup = getSharedPreferences("SR_Tracking", MODE_PRIVATE).edit();
	    				editorGroup.putString("edit", "Hide"); 
	    				editorGroup.commit();
	    				Intent intent = new Intent(v.getContext(), ChangeSite.class).putExtras(bundle);
	    				startActivityForResult(intent, 0); 
	    				finish();


	        }     
		   });  

			
			btnDownloadBuilding = (Button) findViewById(R.id.DownloadBuilding);
			btnDownloadBuilding.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) {          
	        	Bundle bundle = new Bundle(); 
				// The download screen receives the site from tvSite rather than from SITE; both
				// hold the same text after onCreate.
				bundle.putString("Site", tvSite.getText().toString());
				Intent intent = new Intent(v.getContext(), DownloadBuilding.class).putExtras(bundle);
				startActivityForResult(intent, 0); 
	        }     
		   });
			 
			
			DBOpen();
			

			Button btnScanBarcode = (Button) findViewById(R.id.ScanBarcode); 
			btnScanBarcode.setOnClickListener(new View.OnClickListener() {   
	        public void onClick(View v) { 
		     	// Asks an external barcode scanner for a one-dimensional code. Its result arrives
		     	// in onActivityResult with the same request code 0 that the other screens use.
		     	Intent intent = new Intent("com.google.zxing.client.android.SCAN"); 
				intent.setPackage("com.google.zxing.client.android");
				intent.putExtra("SCAN_MODE", "ONE_D_MODE");
				startActivityForResult(intent, 0); 
	        }     
	        });  
			
			GetUseBarcode();
			
			// The test is a substring match, so any stored value containing "Inactive" hides
			// scanning. The send/receive button is shown either way.
			if (USEBARCODE.toString().indexOf("Inactive") > -1 ) {
			 	btnScanBarcode.setVisibility(View.GONE);
			 	btnSendReceive.setVisibility(View.VISIBLE);
			 }
			else {
				btnScanBarcode.setVisibility(View.VISIBLE);
				btnSendReceive.setVisibility(View.VISIBLE);
			}

			
			
			GetUseMultisite();
			
			if (USEMULTISITE.toString().indexOf("Inactive") > -1 ) {
			 	btnChangeSite.setVisibility(View.GONE);
			 }
			else {
				btnChangeSite.setVisibility(View.VISIBLE);
			}

			
			GetUseBuilding();  
			
			if (USEBUIDING.toString().indexOf("Inactive") > -1 ) {
			 	btnDownloadBuilding.setVisibility(View.INVISIBLE);
 			 }
			else {
				btnDownloadBuilding.setVisibility(View.VISIBLE);
 			 }
			
			 
			// The first spinner fill triggers onItemSelected for the first building once the
			// spinner is laid out, which in turn fills the request list.
			vFirstLoad = "Y";
			SpinnerBuilding();
			
			// The site view is hidden but keeps its text, which other methods still read as
			// FacilityID.
			tvSite.setVisibility(View.INVISIBLE);
			
    		// Same preference write as the change-site button, so the stored value is Hide
    		// whenever this screen is open.
    		SharedPreferences.Editor editorGroup = getSharedPreferences("SR_Tracking", MODE_PRIVATE).edit();
			editorGroup.putString("edit", "Hide"); 
			editorGroup.commit();
			
			
		}
 

	
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

}

private EditText ETNote; 
private EditText ETNote2; 
  

/**
 * Every child screen is started with request code 0, so any RESULT_OK return runs this path. The
 * scanned text becomes a barcode filter that limits both spinners to requests with that Barcode
 * until the screen is recreated.
 */
public void onActivityResult(int requestCode, int resultCode, Intent intent) {
if (requestCode == 0) {
	 if (resultCode == RESULT_OK) {
  	String contents = intent.getStringExtra("SCAN_RESULT");
  	String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
		 	 
	vBarcode = ""; vBarcode = contents.toString(); 
	
	SpinnerBuilding();
	
 }}}




/**
 * Opens, or creates if absent, the database file at path and stores the handle in myDB, which
 * every query and update uses.
 */
protected void DBOpen(){

	 myDB = this.openOrCreateDatabase(path.toString(), MODE_PRIVATE, null); 

}
	
protected void DBClose(){
 
	if ( myDB != null) {
		myDB.close();
	}

}
 

// Doubles single quotes so text can sit inside an SQL string literal
protected String SqlText(String Text){
	if (Text == null) {
		return null;
	}
	// For example, it's becomes it''s, which SQLite reads back as the original text inside single
	// quotes.
	return Text.replace("'", "''");
}


/**
 * Reads the first row of tblUserInfo into WEBSITE, SITE and USERID. Later rows are ignored, and an
 * empty table leaves the fields unchanged.
 */
protected void GetSite(){
	try   {

		 String Query = "";

		 Query = Query + " SELECT Site                  , WebSite                 ";
		 Query = Query + "      , UserID          ";
		 Query = Query + "   FROM tblUserInfo     ";
		
		 cursor = myDB.rawQuery(Query, null);  

		 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				 
				// load data from database       
				WEBSITE = cursor.getString(cursor.getColumnIndex("WebSite")); 
				
				SITE = cursor.getString(cursor.getColumnIndex("Site"));  
	            
				USERID = cursor.getString(cursor.getColumnIndex("UserID"));  
	        		            
				cursor.moveToNext(); 
	        	}   

		 }  


	}catch(Exception e) {   	} 

} 

/**
 * Only prepares the cursor; ScheduleKeyCursor must read it next. Rows need a non-empty FacilityID
 * and a status other than Scheduled, and when a key is set only that key's rows match.
 */
protected void GetScheduleKey(){
	  
	
	try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT Building           ,Floor    ";
	 Query = Query + "       ,Zone    ";
	 Query = Query + "       ,Room    ";
	 Query = Query + "       ,Description    ";
		 Query = Query + "   FROM tblPW A    ";    
 		 Query = Query + "       WHERE A.FacilityID <> '' ";
 		   
		 Query = Query + "         AND A.Status <> 'Scheduled'  ";
		 String[] Args = null;
 		 if (vPWScheduleKey != "") {
				Query = Query + "           AND  A.PWScheduleKey = ?  ";
				Args = new String[] { vPWScheduleKey };
 		 }
	
	
	 cursor = myDB.rawQuery(Query, Args);  
	
	  
	
	} catch(Exception e) { 

	} 
	
	
}

/**
 * Sets vRequest from the first matching request's Description. If nothing matches, vRequest keeps
 * its previous value, which UpdatePW then prefixes.
 */
protected void GetDescription(String Key){
 
	
	try   {
	
	 String Query = "";
	  
		 Query = Query + " SELECT Description     ";
		 Query = Query + "   FROM tblPW     ";     
		  
		 String[] Args = null;
		 if (Key != "") {
			 Query = Query + "  WHERE PWScheduleKey = ?";    
			 Args = new String[] { Key };
		 }
	
	 cursor = myDB.rawQuery(Query, Args);  
	
	 if (cursor != null) {
		cursor.moveToFirst();
		if (cursor.isFirst()) {

			vRequest = cursor.getString(cursor.getColumnIndex("Description"));     
			 	        		            
			cursor.moveToNext();  
		 	
		}   
	 }  
	
	} catch(Exception e) { 
 	} 
	
}

/**
 * Walks every row of the cursor left by GetScheduleKey. Each row overwrites the location fields,
 * so with several matches the last row's values remain.
 */
protected void ScheduleKeyCursor(){
	  
	
	try   {
		
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				 
		do {
			// load data from database       
			vBuilding = cursor.getString(cursor.getColumnIndex("Building"));
			vFloor = cursor.getString(cursor.getColumnIndex("Floor"));
			vZone = cursor.getString(cursor.getColumnIndex("Zone"));
			vRoom = cursor.getString(cursor.getColumnIndex("Room"));
			vDescription = cursor.getString(cursor.getColumnIndex("Description"));
 		            
		} while (cursor.moveToNext()); 
		 	
		}   
	 }  
		
	} catch(Exception e) { 


	}  



}      


/**
 * Rebuilds the request list for the building in vBuilding and replaces the adapter and listener
 * each time. Selecting an item resets the note, times and buttons before loading that request.
 */
protected void SpinnerType(){
	 try  {
	// Spinner Drop down elements
	ArrayList<String> TypeList = new ArrayList<String>();

	SType = (Spinner) findViewById(R.id.SpinnerType);

	GetType();    
	TypeCursor(TypeList);

	adapterType = new ArrayAdapter<String>(this, R.layout.textview, TypeList);
	adapterType.setDropDownViewResource(R.layout.textview);
	SType.setAdapter(adapterType);
	SType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(android.widget.AdapterView<?> arg0,
	            android.view.View arg1, int position, long id) {
	    	
 	    	ETNote.setText("");
    		Button SaveNote = (Button)findViewById(R.id.SaveNote); 
    		SaveNote.setBackgroundResource(R.drawable.btn_blue);
    		
    		ResetData();
	    	   
	    	vFirstLoad = "Y";
	    	 
	    	// For example, a label "K1 : \n..." gives the key K1. Keys containing " : " would be
	    	// cut at that point.
	    	vShift = ""; vShift = arg0.getItemAtPosition(position).toString();	
	    	// The schedule key is the text before the first " : "
	   		String[] ToDoKey = vShift.toString().split(" : ");  
	   		
	   		vPWScheduleKey = ""; vPWScheduleKey = ToDoKey[0].toString();
	 		 
	  		// Order matters: ResetData has already blanked the times, so a request without a
	  		// tracking row shows empty times. GetSchedule extends vShift before it is displayed,
	  		// and GetWorkTracking then restores the saved times and note.
	  		GetSchedule(vPWScheduleKey.toString());
	  		GetWorkTracking(vPWScheduleKey.toString());
	        
	
			tvDescription.setText(vShift);
	      }
	    @Override
	    public void onNothingSelected(android.widget.AdapterView<?> arg0) {
	    }

	});
	} catch(Exception e) {   }
	

	
}




/**
 * Appends two lines to vShift, "Building / Floor / Zone / Room" and the ScheduledDate, from the
 * first matching request. When a key is given, the status must not be Scheduled; with no match,
 * vShift is left as the plain label.
 */
protected void GetSchedule(String Key){  
	
	try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT Building              , Floor     ";
	 Query = Query + "      , Zone      ";
	 Query = Query + "      , Room      ";
	 Query = Query + "      , ScheduledDate    ";
	 Query = Query + "      , Description     ";
	 Query = Query + "   FROM tblPW     ";    
	  
		 String[] Args = null;
		 if (Key != "") {
			 Query = Query + "  WHERE PWScheduleKey = ?";    
			 Query = Query + "    AND Status <> 'Scheduled'  ";
			 Args = new String[] { Key };
		 }
	
	 cursor = myDB.rawQuery(Query, Args);  
	 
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
			vShift = vShift + "\n";
			vShift = vShift + cursor.getString(cursor.getColumnIndex("ScheduledDate"));
			 	        		            
			cursor.moveToNext();
			 	
		}   
	 }
	
	} catch(Exception e) { 

	} 

	

}

/**
 * Loads the first tracking row for the key. A start or end value of length 0 or 1 counts as not
 * set. A saved start fills its views, locks the start button and restores the note, and a saved
 * end does the same for the end side.
 */
protected void GetWorkTracking(String TypeKey){  
	
	try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT StartTime        , EndTime  ";
	 Query = Query + "      , Description  ";
	 Query = Query + "      , TypeKey  ";
	 Query = Query + "   FROM tblWorkTracking     ";    
 	Query = Query + "     WHERE TypeKey = ?";
	
	
	 cursor = myDB.rawQuery(Query, new String[] { TypeKey });  
	 
	 if (cursor != null) {
		cursor.moveToFirst();
		if (cursor.isFirst()) {
			 
		String StartTime = "";
		String EndTime = "";
		String Description = "";
		
		StartTime = cursor.getString(cursor.getColumnIndex("StartTime"));   
		EndTime  = cursor.getString(cursor.getColumnIndex("EndTime"));   
		Description   = cursor.getString(cursor.getColumnIndex("Description"));   
		 	
			if (StartTime.toString().length() > 1) {
				tvStartTime.setText(StartTime);
				GetStartTimeFormat(StartTime);
				
				Button StartTimeButton = (Button)findViewById(R.id.StartTime); 
				StartTimeButton.setEnabled(false);
				StartTimeButton.setBackgroundResource(R.drawable.btn_green_keep_pressed); 
				
				EditText EditNote1 = (EditText) findViewById(R.id.EditNote);
				EditNote1.setText(Description);
				
				// A non-empty stored note turns the save button green, so the button signals a
				// saved note.
				if (Description.length() > 0 ) {
	    		Button SaveNote = (Button)findViewById(R.id.SaveNote); 
				SaveNote.setBackgroundResource(R.drawable.btn_green_keep_pressed);  
				}
				
			}	
			
			if (EndTime.toString().length() > 1) {
				tvEndTime.setText(EndTime); 
				GetEndTimeFormat(EndTime);
				
				Button EndTimeButton = (Button)findViewById(R.id.EndTime); 
				EndTimeButton.setEnabled(false);
				EndTimeButton.setBackgroundResource(R.drawable.btn_green_keep_pressed);
			}	
		 	
 		            
			cursor.moveToNext();
			 	
		}   
	 }
	
	} catch(Exception e) { 

	} 

	

}

/**
 * Prepares the request list cursor for TypeCursor. Building and barcode fill the filter, and
 * ScheduledDate must fall inside STARTDATE to ENDDATE and in the same year. Both bounds are
 * compared as MM/dd/yyyy text. Rows are ordered newest date text first, then by description and
 * key.
 */
protected void GetType(){  
	
	try   {
	
	 String Query = "";    
	 
	 Query = Query + " SELECT A.PWScheduleKey          , A.Description      ";
	 Query = Query + "      , A.ScheduledDate      ";
	 Query = Query + "      , A.Building      ";
	 Query = Query + "      , A.Floor      ";
	 Query = Query + "      , A.Zone       ";
	 Query = Query + "      , A.Room      ";
	 Query = Query + "      , A.Status      ";
	 Query = Query + "   FROM tblPW A     ";   
	 
	 Query = Query + "    WHERE  A.Status <> 'Scheduled'  ";
	 Query = Query + "      AND  A.Building <> ''  ";  
 	 Query = Query + "      AND (A.ScheduledDate <= '" + ENDDATE.toString() + "' )   ";
	 Query = Query + "      AND (A.ScheduledDate >= '" + STARTDATE.toString() + "' )   ";
	 // MM/dd/yyyy text puts the year last, so the bounds alone let in this month of any year
	 Query = Query + "      AND substr(A.ScheduledDate, 7, 4) = ?  ";
	 Query = Query + "      AND  A.Building = ?  ";
	   
	 // The barcode is placed inside the SQL text, so its quotes are doubled first to keep the
	 // literal intact.
	 if (vBarcode != "") {
		 Query = Query + "   AND  A.Barcode = '" + SqlText(vBarcode) + "'  ";
	 }
	 
	 if (SHOWTHREE != "") {
		 Query = Query + "      AND  A.Status <> 'Completed' ";
	 }
	 Query = Query + "       ORDER BY A.ScheduledDate DESC, A.Building, A.Description ASC, A.PWScheduleKey ASC   ";  
	 // STARTDATE.substring(6) is the four-digit year of "MM/01/yyyy". SQLite's 1-based
	 // substr(ScheduledDate, 7, 4) takes the same characters from a stored MM/dd/yyyy date.
	 cursor = myDB.rawQuery(Query, new String[] { STARTDATE.substring(6), vBuilding });  
	
	  
	
	} catch(Exception e) { 

	} 

	

}




/**
 * Turns each row of the GetType cursor into one spinner label that starts with "key : ", which the
 * selection handler splits on. The literal 01/01/1900 is erased from descriptions before the label
 * is built.
 */
protected void TypeCursor(ArrayList TypeList){  
	  
	
	try   {
		 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
 				
	            do {
	            	String vPWScheduleKey  = "";
	            	String vDescription = "";
	            	String vScheduleDate = "";
	            	String vBuilding = "";
	            	String vFloor = "";
	            	String vZone = "";
	            	String vRoom = "";
	            	String vStatus = "";
	            	
					vPWScheduleKey = cursor.getString(cursor.getColumnIndex("PWScheduleKey"));  
					vDescription = cursor.getString(cursor.getColumnIndex("Description"));   
					vScheduleDate = cursor.getString(cursor.getColumnIndex("ScheduledDate"));   
					vBuilding = cursor.getString(cursor.getColumnIndex("Building"));   
					vFloor = cursor.getString(cursor.getColumnIndex("Floor"));   
					vZone = cursor.getString(cursor.getColumnIndex("Zone"));   
					vRoom = cursor.getString(cursor.getColumnIndex("Room"));   
					
					vStatus = cursor.getString(cursor.getColumnIndex("Status"));    
					
					vDescription = vDescription.replace("01/01/1900","" );
				 
				// The long form lists key, date, description, the bracketed location and the
				// status on separate lines.
				if (SHOWONE.length() == 0) {
					TypeList.add(vPWScheduleKey + " : " +  vScheduleDate  + "\n" + vDescription + "\n(" + vBuilding + " : " + vFloor + " : " + vZone + " : " + vRoom + ")" + "\n" + "Status: " + vStatus );

				}
				else { 
					if (vDescription.toString().indexOf("Action:") > -1) {
						// Compact form for worked requests: text from "Closed Date" on is dropped,
						// newlines are removed, and a blank line is put before each "Action:". For
						// example, "Fix door\nAction: done" becomes "Fix door" followed by a blank
						// line and "Action: done".
						TypeList.add(vPWScheduleKey + " : \n" + vScheduleDate + " " + vStatus + "\n\n" + vDescription.toString().split("Closed Date")[0].toString().replace("\n", "").replace("Action:", "\n\nAction:") );
					}
					else {
						TypeList.add(vPWScheduleKey + " : \n" + vScheduleDate + " " + vStatus + "\n\n" + vDescription ); 
					} 
				}
	            } while (cursor.moveToNext());  
			}   
		 }  
	} catch(Exception e) {   }  

	

}



/**
 * Rebuilds the building list and its listener. Choosing a building stores its name in vBuilding
 * and rebuilds the request list for it, clearing the note and message.
 */
protected void SpinnerBuilding(){
	 try  {
	// Spinner Drop down elements
	ArrayList<String> BuildingList = new ArrayList<String>();
	
	GetBuilding();
	BuildingCursor(BuildingList);
	
	adapterBuilding = new ArrayAdapter<String>(this, R.layout.textview, BuildingList);
	
	SBuilding = (Spinner) findViewById(R.id.SpinnerBuilding);
	
	adapterBuilding.setDropDownViewResource(R.layout.textview);
	SBuilding.setAdapter(adapterBuilding);
	SBuilding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(android.widget.AdapterView<?> arg0,
	            android.view.View arg1, int position, long id) {
	   
	    	vFirstLoad = "Y";
	    	
	   		vBuilding = ""; vBuilding = arg0.getItemAtPosition(position).toString();	 
	   		
	   		SpinnerType();
	  		
	   		ETNote.setText("");
	   		tvMessage.setText("");
	
	      }
	    @Override
	    public void onNothingSelected(android.widget.AdapterView<?> arg0) {
	    }

	});
	} catch(Exception e) {   }
	
}

/**
 * Uses the same status, month, year, barcode and completed filters as GetType but without the
 * building test. DISTINCT yields one row per building, ordered by name, for BuildingCursor.
 */
protected void GetBuilding(){  
	
	try   { 
		 
	 String Query = "";    
	 
	 Query = Query + " SELECT DISTINCT A.Building            FROM tblPW A     ";   
 	 
	 Query = Query + "    WHERE    A.Status <> 'Scheduled'  ";
	 Query = Query + "         AND A.Building <> ''  ";  
 	 Query = Query + "         AND (A.ScheduledDate <= '" + ENDDATE.toString() + "' )   ";
	 Query = Query + "         AND (A.ScheduledDate >= '" + STARTDATE.toString() + "' )   ";
	 Query = Query + "         AND substr(A.ScheduledDate, 7, 4) = ?  ";

    if (vBarcode != "") {
    	Query = Query + "      AND  A.Barcode = '" + SqlText(vBarcode) + "'  ";
   	}  
	 
	 
	 if (SHOWTHREE != "") {
		 Query = Query + "      AND  A.Status <> 'Completed' ";
	 }
	 
     Query = Query + "       ORDER BY A.Building  ";   
	 
 	 cursor = myDB.rawQuery(Query, new String[] { STARTDATE.substring(6) });   
 
	
	} catch(Exception e) { 

	}   
	

}




protected void BuildingCursor(ArrayList BuildingList){  
	 
	
	try   {
		 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
		 		String vBuilding = "";
	 
	            do {  
					vBuilding = "";
					vBuilding = cursor.getString(cursor.getColumnIndex("Building"));    
	                
					BuildingList.add("" + vBuilding );    
	                     
	            } while (cursor.moveToNext());  
			}   
		 }  
	} catch(Exception e) {   }  

	

}

/**
 * Builds today's date as MM/dd/yyyy, padding month and day to two digits. Calendar months are
 * 0-based, hence the +1. Any exception yields an empty string.
 */
protected String GetToday(){	  
	
	try   {
		
		String vMonth = ""; 
		String vDay = "";

		calToday = Calendar.getInstance();
		               
		 if (Integer.toString(calToday.get(Calendar.MONTH) + 1).length() < 2 ) { vMonth = "0" + Integer.toString(calToday.get(Calendar.MONTH) + 1); }
		 else { vMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1); }  
				   
		 if (Integer.toString(calToday.get(Calendar.DAY_OF_MONTH)).length() < 2 ) { vDay = "0" + calToday.get(Calendar.DAY_OF_MONTH); }
		 else { vDay = calToday.get(Calendar.DAY_OF_MONTH) + ""; }
				  
		 String TimeStamp = ""; 
        		TimeStamp = vMonth.toString() + "/" + vDay.toString() + "/" +  calToday.get(Calendar.YEAR);
		 

		return TimeStamp.toString();
		
	} catch(Exception e) {  return "";  }  
}

/**
 * Builds the stamp as the year, the month without padding, then day, hour, minute and second each
 * padded to two digits. Months 1 to 9 give 13 characters and months 10 to 12 give 14, and the
 * format methods rely on that length to find the month. Any exception yields an empty string.
 */
protected String GetTimeStamp(){	  
	
	String TimeStamp = "";
	try   { 
		Date d = new Date();
		
		Calendar cal = Calendar.getInstance(); 
		
		 String day = "";
		 String hour = "";
		 String minute = "";
		 String seconds = "";
		 String vMonth = "";
		 
		 // The padded month is not used; the stamp keeps the month unpadded
		 if (Integer.toString(cal.get(Calendar.MONTH) + 1).length() < 2 ) { vMonth = "0" + Integer.toString(cal.get(Calendar.MONTH) + 1); }
		 else { vMonth = Integer.toString(cal.get(Calendar.MONTH) + 1); }
    
		 if (Integer.toString(cal.get(Calendar.DAY_OF_MONTH)).length() < 2 ) { day = "0" + cal.get(Calendar.DAY_OF_MONTH); }
		 else { day = cal.get(Calendar.DAY_OF_MONTH) + ""; }
		
		// Date.getHours returns 0 to 23, so the stamp uses a 24-hour clock.
		if (Integer.toString(d.getHours()).length() < 2 ) { hour = "0" + d.getHours(); }
		 else { hour = d.getHours() + ""; }
		
		if (Integer.toString(d.getMinutes()).length() < 2 ) { minute = "0" + d.getMinutes(); }
		 else { minute = d.getMinutes() + ""; }
		
		if (Integer.toString(d.getSeconds()).length() < 2 ) { seconds = "0" + d.getSeconds(); }
		 else { seconds = d.getSeconds() + ""; }
				
		TimeStamp = cal.get(Calendar.YEAR) + Integer.toString(cal.get(Calendar.MONTH) + 1) + day.toString() + hour.toString() + minute.toString() + seconds.toString();
		TimeStamp = TimeStamp.toString();
		
	}catch(Exception e) {   	} return TimeStamp;

}





/**
 * Looks up the user by WEBSITE and USERID joined with a dot, ignoring case. It sets FullUserName
 * and FullUserID only on a match; otherwise they keep earlier values, which start empty.
 */
protected void GetFullUserName(){  
	
	try   { 
		
	 
	 String Query = "";    
	 
	 Query = Query + " SELECT FirstName                     , LastName                ";
	 Query = Query + "   FROM tblUser     ";    
 	 
	 Query = Query + "    WHERE UserID = ?  COLLATE NOCASE " ;   
	    
	 cursor = myDB.rawQuery(Query, new String[] { WEBSITE + "." + USERID });  
	
	 
	  
	if (cursor != null) {
		cursor.moveToFirst();
		if (cursor.isFirst()) {
		 	
			 String FirstName = ""; String LastName = "";
			 FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));   
			 LastName = cursor.getString(cursor.getColumnIndex("LastName"));     
			 FullUserName = FirstName + " " + LastName; 
			 FullUserID = WEBSITE + "." + USERID;	
			 
			 cursor.moveToNext();
	    
	}   }  
	
	} catch(Exception e) {  }  
	
	
	
}



/**
 * Clears every start and end view, hides both message lines, and re-enables the start and end
 * buttons in blue. Callers do this before showing a new stamp or loading another request.
 */
protected void ResetData(){  
	
	try   { 
 
 
		 	tvStartTime.setText("");
			tvEndTime.setText(""); 
			tvStartTime2.setText("");
			tvEndTime2.setText(""); 
			tvStartTime3.setText("");
			tvEndTime3.setText("");
			tvMessage.setText("");
			tvMessage.setVisibility(View.GONE);
			tvMessage2.setText("");
			tvMessage2.setVisibility(View.GONE);
			
			Button StartTime = (Button)findViewById(R.id.StartTime); 
       		StartTime.setEnabled(true);
       		StartTime.setBackgroundResource(R.drawable.btn_blue);
			
       		Button EndTime = (Button)findViewById(R.id.EndTime); 
       		EndTime.setEnabled(true);
       		EndTime.setBackgroundResource(R.drawable.btn_blue);

		
	} catch(Exception e) {   	} 

} 



/**
 * Copies the picture paths of the selected request's first tracking row into tblUserInfo through
 * UpdateImagePicture. Without a tracking row nothing is copied.
 */
protected void GetWorkTrackingImage(){  
	
	try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT ImagePictureA        , ImagePictureB  ";
	 Query = Query + "      , ImagePictureC  ";
	 Query = Query + "   FROM tblWorkTracking     ";    
 	Query = Query + "     WHERE TypeKey = ?";
	
	
	 cursor = myDB.rawQuery(Query, new String[] { vPWScheduleKey });  
	 
	 if (cursor != null) {
		cursor.moveToFirst();
		if (cursor.isFirst()) {
			 
		String ImagePictureA = "";
		String ImagePictureB = "";
		String ImagePictureC = "";
		
		ImagePictureA  = cursor.getString(cursor.getColumnIndex("ImagePictureA"));   
		ImagePictureB  = cursor.getString(cursor.getColumnIndex("ImagePictureB"));   
		ImagePictureC   = cursor.getString(cursor.getColumnIndex("ImagePictureC"));   
		
		UpdateImagePicture( ImagePictureA,  ImagePictureB,  ImagePictureC);
			 	
		cursor.moveToNext();
	 		          
		 	
		}   
	 }
	
	} catch(Exception e) { 

	} 

	

}


protected void UpdateImagePicture(String ImagePictureA, String ImagePictureB, String ImagePictureC  ){	  
	
	try   {   
			
		String strExecute = "";
		 		
	 	strExecute = "  UPDATE tblUserInfo                                  SET ImagePictureA = ?     ";		  
		strExecute = strExecute + "        ,ImagePictureB = ?     ";		  
		strExecute = strExecute + "        ,ImagePictureC = ?     ";		  
		 
		// The UPDATE has no WHERE clause, so every tblUserInfo row gets the same paths.
		// String.valueOf on a null path stores the text "null".
		myDB.execSQL(strExecute, new Object[] { String.valueOf(ImagePictureA), String.valueOf(ImagePictureB), String.valueOf(ImagePictureC) }); 

	}catch(Exception e) {  }  
}


/**
 * Like the picture paths, the key is written to every tblUserInfo row.
 */
protected void UpdatePWScheduleKey(){	  
	
	try   {  
	
		String strExecute = "";
		 		
	 	strExecute = "  UPDATE tblUserInfo                                  SET PWScheduleKey = ?     ";		  
		  
		 myDB.execSQL(strExecute, new Object[] { String.valueOf(vPWScheduleKey) }); 

	}catch(Exception e) {  }  
}


/**
 * Writes the note, or an empty string, into every tracking row whose StartTime matches the shown
 * start stamp. The request key is not part of the match.
 */
protected void UpdateNote(){	  
	
	try   {  
	
		String strExecute = "";
		 		
		String Note = "";
	 	strExecute = "  UPDATE tblWorkTracking                                  SET Description = ?     " ;
 		 	if (ETNote.getText().toString().length() > 0) {
			 	Note = ETNote.getText().toString() ;	 
		}
		 
		strExecute = strExecute + "       WHERE StartTime = ?   ";
 	 	  
 
		myDB.execSQL(strExecute, new Object[] { Note, tvStartTime.getText().toString() }); 

	}catch(Exception e) {  }  
}



protected void UpdatePW(String Key, String Description, String Status){	  
	
	try   {  
	
		String strExecute = "";
		 			
	 	strExecute = "  UPDATE tblPW                                  SET Description       = ?  ";
	 	strExecute = strExecute + "       , Status            = ?  ";
 
		strExecute = strExecute + "       WHERE PWScheduleKey = ?  ";
 	 	  
 
		// For example, vRequest "Leak" and note "Replaced seal" store "Leak\nAction: Replaced
		// seal". Repeating Work on the same request appends another Action line.
		myDB.execSQL(strExecute, new Object[] { vRequest + "\nAction: " + Description, String.valueOf(Status), String.valueOf(Key) }); 

	}catch(Exception e) {  }  
}



/**
 * Finishes the open tracking row and completes its request. Both statements share one try, so if
 * the first fails the request's status is not changed.
 */
protected void UpdateWorkTracking(String EndTime){	  
	
	try   {  
	
		String strExecute = "";
		 		
		String Note = "";
	 	strExecute = "  UPDATE tblWorkTracking                                  SET Description = ?     " ;
	 		if (ETNote.getText().toString().length() > 0) {
	 			Note = ETNote.getText().toString() ;	 
	 		}
		strExecute = strExecute + "       , EndTime = ?     ";		  
		strExecute = strExecute + "       , EndDateTime = ?     ";		  
		 
		strExecute = strExecute + "       WHERE StartTime = ?   ";
 	 	strExecute = strExecute + "         AND TypeKey = ?   ";
 
		// The row is found by its start stamp and key, and EndDateTime comes from tvEndTime3,
		// which GetEndTimeFormat must already have filled.
		myDB.execSQL(strExecute, new Object[] { Note, String.valueOf(EndTime), tvEndTime3.getText().toString(), tvStartTime.getText().toString(), vPWScheduleKey.toString() }); 
		

		// Marking the request Completed hides it from both lists while completed rows are hidden,
		// and it is required by the later deletes, which match on a non-empty EndTime.
		strExecute = "  UPDATE tblPW                                  SET Status = 'Completed' " ;	 		
		strExecute = strExecute + "           WHERE PWScheduleKey = ?   ";
 
		myDB.execSQL(strExecute, new Object[] { vPWScheduleKey.toString() }); 


	}catch(Exception e) {  }  
}




/**
 * Inserts one tracking row with Status Not Sent and empty UDF4 to UDF8. There are 18 placeholders
 * bound in column order. StartDateTime and EndDateTime are read from tvStartTime3 and tvEndTime3,
 * not from the parameters. The user name lookup runs first so the row carries the current user.
 */
protected void CreateWorkTracking( String WorkType, String FacilityID, String Building 
		,String Floor, String Zone, String Room 
		,String ScheduledDate, String TypeKey, String StartTime
		,String EndTime, String Description, String ImagePictureA
		, String ImagePictureB, String ImagePictureC){	  
	
	
	try   { 	 

		GetFullUserName();
		
		String Query = "";
	 	
		Query = Query + "        INSERT INTO tblWorkTracking                            (                      ";
		Query = Query + "                    WorkType             ";
		Query = Query + "                  , FacilityID             ";
	    Query = Query + "                  , Building             ";
		Query = Query + "                  , Floor                ";
		Query = Query + "                  , Zone                 ";
		Query = Query + "                  , Room                 ";
		Query = Query + "                  , ScheduledDate                 ";
		Query = Query + "                  , TypeKey                 ";
		Query = Query + "                  , StartTime               ";
		Query = Query + "                  , StartDateTime               ";
		Query = Query + "                  , EndTime                 ";
	    Query = Query + "                  , EndDateTime                 ";
		Query = Query + "                  , Description             ";
		Query = Query + "                  , ImagePictureA           ";
		Query = Query + "                  , ImagePictureB           ";
		Query = Query + "                  , ImagePictureC           ";
		Query = Query + "                  , Status                  ";
		Query = Query + "                  , UserName                ";
		Query = Query + "                  , UserID                  ";
		Query = Query + "                  , UDF4, UDF5, UDF6, UDF7, UDF8     ";
		Query = Query + "                  )                      ";
		Query = Query + "           VALUES (                      ";
		Query = Query + "                    ?     ";
		Query = Query + "                  , ?     ";
		Query = Query + "                  , ?     ";
		Query = Query + "                  , ?     ";
		Query = Query + "                  , ?     ";
		Query = Query + "                  , ?     ";
		Query = Query + "                  , ?     ";
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     ";  
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     ";  
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , 'Not Sent'     "; 
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , '', '', '', '', ''     ";
		Query = Query + "                  );                             ";

	 	myDB.execSQL(Query, new Object[] {
	 			String.valueOf(WorkType), String.valueOf(FacilityID), String.valueOf(Building)
	 			, String.valueOf(Floor), String.valueOf(Zone), String.valueOf(Room)
	 			, String.valueOf(ScheduledDate), String.valueOf(TypeKey), String.valueOf(StartTime)
	 			, tvStartTime3.getText().toString(), String.valueOf(EndTime), tvEndTime3.getText().toString()
	 			, String.valueOf(Description), String.valueOf(ImagePictureA), String.valueOf(ImagePictureB)
	 			, String.valueOf(ImagePictureC), String.valueOf(FullUserName), String.valueOf(FullUserID) });  
		
	}catch(Exception e) {  }  
}
 




/**
 * Inserts one request row into tblPW, binding the 15 parameters to the 15 columns in the listed
 * order. Any failure, such as a duplicate key if the column is unique, is swallowed and no row
 * appears.
 */
protected void CreatePW( String PWScheduleKey, String FacilityID, String ScheduledDate
		,String Shift, String WorkGroup, String Description
		,String Status, String LocationKey, String Building
		,String Floor, String Zone, String Room
		,String WorkType, String Barcode, String PMGuideKey){	  
	
	
	try   { 	 
		
		String Query = "";
	 	
		Query = Query + "        INSERT INTO tblPW                            (                      ";
		Query = Query + "                    PWScheduleKey        ";
		Query = Query + "                  , FacilityID           ";
	    Query = Query + "                  , ScheduledDate        ";
		Query = Query + "                  , Shift                ";
		Query = Query + "                  , WorkGroup            ";
		Query = Query + "                  , Description          ";
		Query = Query + "                  , Status               ";
		Query = Query + "                  , LocationKey          ";
		Query = Query + "                  , Building             ";
		Query = Query + "                  , Floor                ";
		Query = Query + "                  , Zone                 ";
		Query = Query + "                  , Room                 ";
		Query = Query + "                  , WorkType             ";
		Query = Query + "                  , Barcode              ";
		Query = Query + "                  , PMGuideKey              ";
		Query = Query + "                  )                      ";
		Query = Query + "           VALUES (                      ";
		Query = Query + "                    ?     ";
		Query = Query + "                  , ?     ";
		Query = Query + "                  , ?     ";
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     ";  
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     ";  
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     ";  
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     ";  
		Query = Query + "                  , ?     "; 
		Query = Query + "                  , ?     ";  
		Query = Query + "                  , ?     ";  
		Query = Query + "                  );                             ";

	 	myDB.execSQL(Query, new Object[] {
	 			String.valueOf(PWScheduleKey), String.valueOf(FacilityID), String.valueOf(ScheduledDate)
	 			, String.valueOf(Shift), String.valueOf(WorkGroup), String.valueOf(Description)
	 			, String.valueOf(Status), String.valueOf(LocationKey), String.valueOf(Building)
	 			, String.valueOf(Floor), String.valueOf(Zone), String.valueOf(Room)
	 			, String.valueOf(WorkType), String.valueOf(Barcode), String.valueOf(PMGuideKey) });  
	       	 
	}catch(Exception e) {  }  
}
 




/**
 * The user name must be loaded before the rows are built, because each sent line ends with
 * FullUserName. The no-argument GetWorkTracking only prepares the cursor that WorkTrackingCursor
 * walks.
 */
protected void SendWorkTracking(){	  
	 
	GetFullUserName();
	
	//********WorkTrackingData******
	GetWorkTracking();
	
	WorkTrackingCursor();
		 
} 

  


/**
 * Selects every tracking row with a start time. Status is not filtered, so a row is sent again on
 * each send until it is deleted.
 */
protected void GetWorkTracking(){
 
	
	try   {
	
	String Query = ""; 
	
	 Query = Query + " SELECT WorkType             , FacilityID         ";
	 Query = Query + "      , Building           ";
	 Query = Query + "      , Floor              ";
	 Query = Query + "      , Zone               ";
	 Query = Query + "      , Room               ";
	 Query = Query + "      , ScheduledDate      ";
	 Query = Query + "      , StartTime          ";
	 Query = Query + "      , EndTime            ";
	 Query = Query + "      , TypeKey            ";
	 Query = Query + "      , Description            ";
	 Query = Query + "      , ImagePictureA         ";
  	 Query = Query + "      , ImagePictureB         ";
	 Query = Query + "      , ImagePictureC         ";
	 Query = Query + "   FROM tblWorkTracking     ";   
	 Query = Query + "     WHERE StartTime <> ''  ";
	 
	 cursor = myDB.rawQuery(Query, null);  
	 
	  
	
	} catch(Exception e) { 

		Log.v(TAG, " GetWorkTracking Exception e " + e.toString()); }  

}

/**
 * For each row, joins 15 fields with semicolons and posts the line. When the reply contains Sent
 * or Saved, it uploads the row's pictures, marks the row Sent and deletes it if it has ended. Rows
 * with a failed reply are left for the next send.
 */
protected void WorkTrackingCursor(){ 	 
	
	try   {
		
		tvMessage2.setVisibility(View.VISIBLE);
	
		 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				String WorkType = "";
				String FacilityID = "";
				String Building = "";
				String Floor = "";
				String Zone = "";
				String Room = "";
				String ScheduledDate = "";
		 		String StartTime = "";
				String EndTime = "";
				String TypeKey = "";
				String Description = "";
				String ImagePictureA = "";
				String ImagePictureB = "";
				String ImagePictureC = ""; 
				
				String Result = "";
				 
				do {	 
					// load data from database
					WorkType = cursor.getString(cursor.getColumnIndex("WorkType"));
					FacilityID = cursor.getString(cursor.getColumnIndex("FacilityID"));
					Building = cursor.getString(cursor.getColumnIndex("Building"));
					Floor = cursor.getString(cursor.getColumnIndex("Floor"));
					Zone = cursor.getString(cursor.getColumnIndex("Zone"));
					Room = cursor.getString(cursor.getColumnIndex("Room"));
					ScheduledDate = cursor.getString(cursor.getColumnIndex("ScheduledDate"));
			 		StartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
					EndTime = cursor.getString(cursor.getColumnIndex("EndTime"));
					TypeKey = cursor.getString(cursor.getColumnIndex("TypeKey"));
					Description = cursor.getString(cursor.getColumnIndex("Description"));
					ImagePictureA = cursor.getString(cursor.getColumnIndex("ImagePictureA"));
					ImagePictureB = cursor.getString(cursor.getColumnIndex("ImagePictureB"));
					ImagePictureC = cursor.getString(cursor.getColumnIndex("ImagePictureC"));
					
					vWorkTrackingAllData = "";
					// Example line:
					// SR;site;bldg;floor;zone;room;date;start;end;key;note;picA;picB;picC;user.
					// Semicolons in the note become colons so the field count stays at 15.
					vWorkTrackingAllData = vWorkTrackingAllData.toString() 
							+ WorkType.toString()
							+ ";" + FacilityID.toString()
							+ ";" + Building.toString()
							+ ";" + Floor.toString()
							+ ";" + Zone.toString()
							+ ";" + Room.toString()
							+ ";" + ScheduledDate.toString()
							+ ";" + StartTime.toString()
							+ ";" + EndTime.toString()
							+ ";" + TypeKey.toString()
							+ ";" + Description.toString().replace(";", ":")
							+ ";" + ImagePictureA.toString()
							+ ";" + ImagePictureB.toString()
							+ ";" + ImagePictureC.toString()
							+ ";" + FullUserName.toString()
							+ "";
					
					// The joined line is the first argument, which SmartPhone sends as the
					// tableName property, and the table name is the second, sent as facilityID.
					Result = SmartPhone(vWorkTrackingAllData.toString(), "tblWorkTrackingAllData");
					 
					if(Result.toString().indexOf("Sent") > -1 || Result.toString().indexOf("Saved") > -1 ) {  
						// EndTime decides whether each uploaded picture file is deleted: pictures
						// of rows still open are uploaded but kept.
						SendDeleteImage(ImagePictureA, TypeKey, EndTime);
						Log.v(TAG, " SendDeleteImage(ImagePictureA, TypeKey, EndTime) == SendDeleteImage(" + ImagePictureA + ", " + TypeKey + ", " + EndTime + ")");

						SendDeleteImage(ImagePictureB, TypeKey, EndTime);
						SendDeleteImage(ImagePictureC, TypeKey, EndTime);
			    		 
						UpdateWorkTrackingSent( TypeKey.toString());  
						
						// Finished work is removed once it has been sent
						if(EndTime.toString().length() > 0) {
						 
							DeleteWorkTrackingSent( StartTime.toString(), TypeKey.toString());
						}
					 	// The message changes only when at least one row succeeded; otherwise the
					 	// line becomes visible with its old text.
					 	tvMessage2.setText("Data is Sent!");
					}
				 
				} while (cursor.moveToNext()); 
				
				// Pruning runs once after the loop, and only when the cursor had at least one row.
				DeleteOldWorkTrackingSent();
				
			
			}   
		 }  
	
	}catch(Exception e) {    } 

}   


/**
 * Acts only on paths containing "jpg" whose file exists. It decodes a reduced bitmap and uploads
 * it, then deletes the local file only if the upload returned true and EndTime is non-empty.
 */
protected void SendDeleteImage(String ImagePicture, String TypeKey, String EndTime){	  
	
	try   { 
		
         if( ImagePicture.toString().indexOf("jpg") > -1 ) { 
 	           
         	File imgFile = new  File(ImagePicture.toString());

             if ( imgFile.exists() ) { 
            	    
         		// getBitmap downsamples large photos so that the encoded upload stays bounded in
         		// size.
         		bmp =   getBitmap(ImagePicture.toString());
         		
         		boolean Sent = SendImagesbyType(ImagePicture.toString(), TypeKey.toString(), bmp); 
         		
         		if ( Sent && EndTime.toString().length() > 0 ) {
		      		 imgFile.delete();  	             	
         		}

             }
         } 
			
	}catch(Exception e) {  }  
}





protected void UpdateWorkTrackingSent( String TypeKey){	  
	
	try   {  
		String strExecute = "";
	 	// Marks every tracking row of the request, not only the one just sent.
	 	strExecute = "  UPDATE tblWorkTracking                               SET Status = 'Sent'          WHERE TypeKey      = ?   ";
  	 	 
	 	myDB.execSQL(strExecute, new Object[] { String.valueOf(TypeKey) }); 

		 } catch(Exception e) {  
  }   
	

}

   

/**
 * Deletes the request and its ended tracking rows for one key. The tblPW delete must come first
 * because its subquery finds the request through the tracking row it joins on key and FacilityID.
 */
protected void DeleteWorkTrackingSent( String StartTime, String TypeKey){	  
	
	try   { 
		 
 		String strExecute = "";
 		
 		strExecute = "  DELETE FROM tblPW  WHERE PWScheduleKey in (" ;
 		strExecute = strExecute + "                           " ;

 		strExecute = strExecute + "      SELECT  tblPW.PWScheduleKey";
 		strExecute = strExecute + "                       FROM tblPW  ";
 		strExecute = strExecute + "                         INNER JOIN tblWorkTracking  ";
 		strExecute = strExecute + "                            ON tblPW.PWScheduleKey = tblWorkTracking.TypeKey  ";
 		strExecute = strExecute + "                           AND tblPW.FacilityID   = tblWorkTracking.FacilityID  ";
 		strExecute = strExecute + "                         WHERE tblWorkTracking.TypeKey  = ?   ";
 		strExecute = strExecute + "                           AND tblWorkTracking.EndTime      <> ''   ";
 		
 		strExecute = strExecute + "                                          ";
 		strExecute = strExecute + "  )                                       ";

 		myDB.execSQL(strExecute, new Object[] { String.valueOf(TypeKey) });   
 		
 		strExecute = "";
  	 	strExecute = "  DELETE FROM tblWorkTracking                                 WHERE TypeKey      = ?   ";  
  	 	strExecute = strExecute + "         AND EndTime      <> ''   ";  
   		
  	 	myDB.execSQL(strExecute, new Object[] { String.valueOf(TypeKey) }); 
	 	
	} catch(Exception e) {    } 

	

} 



/**
 * Uploads, then deletes the files of, pictures for tracking rows started more than DURATION days
 * ago. "Delete" is passed as EndTime so SendDeleteImage removes each uploaded file. Status is not
 * checked here.
 */
protected void DeleteAllImagesSent(){	  
	
	try   { 
		  
		String Query = ""; 
  	 	
  	 		// Rows started more than DURATION days ago; StartTime is yyyy, the month (one or two digits), dd, HHmmss
  	 		Query = Query + " SELECT TypeKey                     , ImagePictureA         ";
 	 	    Query = Query + "      , ImagePictureB         ";
 	 	    Query = Query + "      , ImagePictureC         ";
 	 	    Query = Query + "   FROM tblWorkTracking                              ";
 	 	    Query = Query + "     WHERE StartTime      <> ''                     ";
 	 	    Query = Query + "       AND (                                        ";
 	 	    Query = Query + "            julianday('now')                        ";
 	 	    Query = Query + "            -                                       ";
 	 	    Query = Query + "            julianday(substr(StartTime,1,4)         ";
 	 	    Query = Query + "                     ||'-'                          ";
 	 	    // Rebuilds yyyy-MM-dd from the stamp. For a 14-character stamp, substr(5, 2) is the
 	 	    // month. For a 13-character stamp, substr(5, 1) is the month digit, and '0' plus it,
 	 	    // taking the last two characters, pads it. substr(StartTime, -8, 2) is the day, since
 	 	    // HHmmss fills the last six characters.
 	 	    Query = Query + "                     ||substr('0'||substr(StartTime,5,length(StartTime)-12),-2)        ";
 	 	    Query = Query + "                     ||'-'                          ";
 	 	    Query = Query + "                     ||substr(StartTime,-8,2))       ";
 	 	    Query = Query + "          ) > " +  DURATION  ;
    	   	  
 	 	   cursor = myDB.rawQuery(Query, null);  
		 		 
		 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
			 
				String TypeKey  = "";
				String ImagePictureA = "";
				String ImagePictureB = "";
				String ImagePictureC  = "";
				  
				do {
					 
					TypeKey  = cursor.getString(cursor.getColumnIndex("TypeKey"));
					ImagePictureA  = cursor.getString(cursor.getColumnIndex("ImagePictureA"));
					ImagePictureB  = cursor.getString(cursor.getColumnIndex("ImagePictureB"));
					ImagePictureC  = cursor.getString(cursor.getColumnIndex("ImagePictureC"));

 					SendDeleteImage(ImagePictureA, TypeKey, "Delete");
					SendDeleteImage(ImagePictureB, TypeKey, "Delete");
					SendDeleteImage(ImagePictureC, TypeKey, "Delete");
					  
				} while (cursor.moveToNext());  
					
				}   
		} 
	 	 	
		} catch(Exception e) {   } 

	

} 



/**
 * Runs three steps in order: old pictures first, then requests joined to old Sent tracking rows,
 * then those tracking rows themselves. The request delete needs the tracking rows to still exist,
 * so it must come before the last step.
 */
protected void DeleteOldWorkTrackingSent(){	  
	 
	DeleteAllImagesSent();
	
	try   {  
	 
  	 	String strExecute = "";
  	 	
  	 	strExecute = "  DELETE FROM tblPW  WHERE PWScheduleKey in (" ;
 		strExecute = strExecute + "                           " ;

 		strExecute = strExecute + "      SELECT  tblPW.PWScheduleKey";
 		strExecute = strExecute + "          FROM tblPW  ";
 		strExecute = strExecute + "            INNER JOIN tblWorkTracking  ";
 		strExecute = strExecute + "               ON tblPW.PWScheduleKey = tblWorkTracking.TypeKey  ";
 		strExecute = strExecute + "              AND tblPW.FacilityID   = tblWorkTracking.FacilityID  ";
 		strExecute = strExecute + "            WHERE tblWorkTracking.StartTime      <> ''     ";
		strExecute = strExecute + "              AND tblWorkTracking.Status = 'Sent'     ";
 		strExecute = strExecute + "             AND (                                         ";
 		strExecute = strExecute + "                   julianday('now')                        ";
 		strExecute = strExecute + "                   -                                       ";
 		strExecute = strExecute + "                   julianday(substr(tblWorkTracking.StartTime,1,4)         ";
 		strExecute = strExecute + "                            ||'-'                          ";
 		strExecute = strExecute + "                            ||substr('0'||substr(tblWorkTracking.StartTime,5,length(tblWorkTracking.StartTime)-12),-2)        ";
 		strExecute = strExecute + "                            ||'-'                          ";     
 	 	strExecute = strExecute + "                            ||substr(tblWorkTracking.StartTime,-8,2))       ";
 	 	strExecute = strExecute + "                 ) > " +  DURATION  ;
 	 	strExecute = strExecute + "  )                                                        ";
	 	  
 	 	myDB.execSQL(strExecute);   
 	 	
 	 	strExecute = "";
 	 	
  	 	strExecute = "  DELETE FROM tblWorkTracking                               WHERE StartTime      <> ''     ";
	 	strExecute = strExecute + "      AND Status = 'Sent'                           ";
	 	strExecute = strExecute + "      AND (                                         ";
	 	strExecute = strExecute + "            julianday('now')                        ";
	 	strExecute = strExecute + "            -                                       ";
	 	strExecute = strExecute + "            julianday(substr(StartTime,1,4)         ";
	 	strExecute = strExecute + "                     ||'-'                          ";
	 	strExecute = strExecute + "                     ||substr('0'||substr(StartTime,5,length(StartTime)-12),-2)        ";
	 	strExecute = strExecute + "                     ||'-'                          ";
	 	strExecute = strExecute + "                     ||substr(StartTime,-8,2))       ";
	 	strExecute = strExecute + "          ) > " +  DURATION  ;
	 	  
  	 	myDB.execSQL(strExecute);   
		
	} catch(Exception e) {   }   

	

} 





/**
 * Only requests with status New or Worked are deleted. Any other status leaves the row unchanged.
 */
protected void DeleteWork(String Key){	  
	
	try   {  
		
  		String strExecute = "";
  	 	strExecute = "  DELETE FROM tblPW  WHERE PWScheduleKey = ?   ";
  	  
  	 	strExecute = strExecute + "    AND (Status = 'New' OR Status = 'Worked')  ";
  	 
  	 	myDB.execSQL(strExecute, new Object[] { String.valueOf(Key) }); 
		
	}catch(Exception e) {  }  

}



/**
 * Splits a raw stamp into parts and fills tvStartTime3 and tvStartTime2. Day, hour, minute and
 * second are cut from the end, so they line up for both stamp lengths. Only the month depends on
 * the length. The month stays unpadded for a 13-character stamp.
 */
protected void GetStartTimeFormat(String Stamp){ 
	
	String vOneDigitMonth = "";
	String TimeStamp = "";
	try   { 
 		 vOneDigitMonth = "";
		 TimeStamp = "";  
			
		// 13 characters means a one-digit month
		if(Stamp.length() == 13) {
			vOneDigitMonth = "yes";
		}
			
		String Year = "";
		String Month = "";
		String Day = "";
		String Hour = "";
		String Minute = "";
		String Seconds = "";
			 
		Year = Stamp.substring(0, 4);
		
		TimeStamp = Stamp.substring(4, Stamp.length());
 
		Month = TimeStamp.substring(0, 2);
    	if (vOneDigitMonth == "yes") {
			Month = TimeStamp.substring(0, 1);
		}
		// After removing the year, a 14-character stamp leaves 10 characters: month 0-2, day 2-4,
		// hour 4-6, minute 6-8, seconds 8-10. A 13-character stamp leaves 9: month 0-1, day 1-3,
		// and so on.
		Day = TimeStamp.substring(TimeStamp.length() - 8, TimeStamp.length() - 6);
		 
		 
    	Hour = TimeStamp.substring(TimeStamp.length() - 6, TimeStamp.length() - 4);
		Minute = TimeStamp.substring(TimeStamp.length() - 4, TimeStamp.length() - 2);
		Seconds = TimeStamp.substring(TimeStamp.length() - 2, TimeStamp.length() - 0);
			 
		TimeStamp = "";
		TimeStamp  = TimeStamp.toString() + Month.toString() + "/" + Day.toString() + "/" +  Year.toString() +  " " + Hour.toString() + ":" + Minute.toString() + ":" +  Seconds.toString() ;
			  
		tvStartTime3.setText(TimeStamp);
		
		TimeStamp = "";
		TimeStamp  = TimeStamp.toString() + Hour.toString() + ":" + Minute.toString() + ":" +  Seconds.toString() + " " + Month.toString() + "/" + Day.toString() + "/" +  Year.toString() ;
			  
		tvStartTime2.setText(TimeStamp);
		 	  
	}catch(Exception e) {  }  
} 



/**
 * Same split as GetStartTimeFormat, writing to the end-time views. tvEndTime3 is what
 * UpdateWorkTracking stores as EndDateTime.
 */
protected void GetEndTimeFormat(String Stamp){ 
	
	String vOneDigitMonth = "";
	String TimeStamp = "";
	try   { 
 		 vOneDigitMonth = "";
		 TimeStamp = "";  
			
		// 13 characters means a one-digit month
		if(Stamp.length() == 13) {
			vOneDigitMonth = "yes";
		}
			
		String Year = "";
		String Month = "";
		String Day = "";
		String Hour = "";
		String Minute = "";
		String Seconds = "";
			 
		Year = Stamp.substring(0, 4);
		
		TimeStamp = Stamp.substring(4, Stamp.length());
 
		Month = TimeStamp.substring(0, 2);
    	if (vOneDigitMonth == "yes") {
			Month = TimeStamp.substring(0, 1);
		}
		Day = TimeStamp.substring(TimeStamp.length() - 8, TimeStamp.length() - 6);
		 
		 
    	Hour = TimeStamp.substring(TimeStamp.length() - 6, TimeStamp.length() - 4);
		Minute = TimeStamp.substring(TimeStamp.length() - 4, TimeStamp.length() - 2);
		Seconds = TimeStamp.substring(TimeStamp.length() - 2, TimeStamp.length() - 0);
			 
		TimeStamp = "";
		TimeStamp  = TimeStamp.toString() + Month.toString() + "/" + Day.toString() + "/" +  Year.toString() +  " " + Hour.toString() + ":" + Minute.toString() + ":" +  Seconds.toString() ;
			  
		tvEndTime3.setText(TimeStamp);
		
		TimeStamp = "";
		TimeStamp  = TimeStamp.toString() + Hour.toString() + ":" + Minute.toString() + ":" +  Seconds.toString() + " " + Month.toString() + "/" + Day.toString() + "/" +  Year.toString() ;
			  
		tvEndTime2.setText(TimeStamp);
		 	  
	}catch(Exception e) {  }  
} 
 

/**
 * Blanks the three picture paths in every tblUserInfo row.
 */
protected void ResetImage(){   
	
	try   {  
		
  		String strExecute = "";
  	 	strExecute = "  UPDATE tblUserInfo                     SET ImagePictureA   = ''   ";
  	 	strExecute = strExecute + "        ,ImagePictureB   = ''   ";
  	 	strExecute = strExecute + "        ,ImagePictureC   = ''   ";
  	 
  	 	myDB.execSQL(strExecute);  
		
	}catch(Exception e) {  }  
	

}


/**
 * Only prepares the cursor; UserInfoCursor reads WEBSITE from its first row.
 */
protected void GetUserInfo(){
	  
	
	try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT WebSite                   ";
	 Query = Query + "   FROM tblUserInfo     ";    
  
	 cursor = myDB.rawQuery(Query, null);  

	} catch(Exception e) { 

	} 

	

}




protected void UserInfoCursor(){
	 
	
	try   {
		 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				  
				WEBSITE = cursor.getString(cursor.getColumnIndex("WebSite")); 
				
				cursor.moveToNext();  
			} 
		 }  
  
	} catch(Exception e) {  }  
}



/**
 * Shifts today by AddMonth months, then sets the first and last day of that month as the query
 * bounds. Calendar.add rolls the year, so month 1 with -1 gives month 12 of the previous year.
 * getActualMaximum gives 28 to 31, so the last day never needs padding.
 */
protected void SetMonthFilter(int AddMonth){	
	                        
	calToday = Calendar.getInstance();
	 
	 calToday.add(Calendar.MONTH, AddMonth);  
	 
	 String vMonth = "";
	 String vDay = "";
	  
 	 if (Integer.toString(calToday.get(Calendar.MONTH) + 1).length() < 2 ) { vMonth = "0" + Integer.toString(calToday.get(Calendar.MONTH) + 1); }
	 else { vMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1); }  
			   
	 if (Integer.toString(calToday.get(Calendar.DAY_OF_MONTH)).length() < 2 ) { vDay = "0" + calToday.get(Calendar.DAY_OF_MONTH); }
	 else { vDay = calToday.get(Calendar.DAY_OF_MONTH) + ""; }
			  
     TODAYDATE = "";
     TODAYDATE = vMonth.toString() + "/" + vDay.toString() + "/" +  calToday.get(Calendar.YEAR);
  	 STARTMONTH = "";
     STARTMONTH = vMonth.toString() + "/" + "01" + "/" +  calToday.get(Calendar.YEAR);
 	 ENDMONTH = "";
     ENDMONTH = vMonth.toString() + "/" + calToday.getActualMaximum(Calendar.DATE) + "/" +  calToday.get(Calendar.YEAR);
        
         STARTDATE = STARTMONTH;
         ENDDATE = ENDMONTH;
          

}

/**
 * Reads AddMonth from the first tblFilter row. A non-numeric or null value makes parseInt throw,
 * and ADDMONTH keeps its previous value.
 */
protected void GetFilter(){	 
	
	 try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT AddMonth        ";
	 Query = Query + "   FROM tblFilter     ";    
 
	 cursor = myDB.rawQuery(Query, null);  
	 
	 if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					 
			ADDMONTH  =  Integer.parseInt(cursor.getString(cursor.getColumnIndex("AddMonth")));    
 			
			cursor.moveToNext();
			 	
				}
		 }
	
	} catch(Exception e) {  
 
	} 

	

}



/**
 * Stores the first row's UseBarcode flag. An empty table leaves USEBARCODE empty, which shows the
 * scan button.
 */
protected void GetUseBarcode(){
	  
	
	try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT UseBarcode        ";
	 Query = Query + "   FROM tblUserInfo     ";   
	 cursor = myDB.rawQuery(Query, null);

	 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				 
			USEBARCODE = cursor.getString(cursor.getColumnIndex("UseBarcode"));  
			 	 
	            cursor.moveToNext();
		
			}
		 }

	} catch(Exception e) {   	} 

	

}

/**
 * Stores the first row's UseMultisite flag. Unless it contains "Inactive", the change-site button
 * stays visible.
 */
protected void GetUseMultisite(){
	  
	
	try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT UseMultisite        ";
	 Query = Query + "   FROM tblUserInfo     ";  
	 cursor = myDB.rawQuery(Query, null);

	 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				 
			USEMULTISITE = cursor.getString(cursor.getColumnIndex("UseMultisite"));  
   			
	            cursor.moveToNext();
		
			}
		 }

	} catch(Exception e) {   	} 

	

}


/**
 * Stores the first row's UseBuilding flag. A value containing "Inactive" makes the download button
 * invisible but keeps its layout space.
 */
protected void GetUseBuilding(){
	 
	
	try   {
	
	 String Query = "";
	 
	 Query = Query + " SELECT UseBuilding        ";
	 Query = Query + "   FROM tblUserInfo     ";  
	 cursor = myDB.rawQuery(Query, null);

	 if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				 
			USEBUIDING = cursor.getString(cursor.getColumnIndex("UseBuilding"));  
			 	  
	            cursor.moveToNext();
		
			}
		 }

	} catch(Exception e) {   	} 

	

}
 
/**
 * Two-pass decode: the first pass reads only the dimensions, and the second decodes with a sample
 * size from the larger side ratio against 1000 pixels. For example, 3000 by 2000 gives ratios 3
 * and 2, so inSampleSize is 3. Images up to 1000 pixels on both sides decode at full size.
 */
private Bitmap getBitmap(String path) {

    // Decode image size
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);

    // Ratios against a 1000 pixel limit
    final int heightRatio = (int) Math.ceil(options.outHeight / 1000.0f);
    final int widthRatio = (int) Math.ceil(options.outWidth / 1000.0f);

    if (heightRatio > 1 || widthRatio > 1)
    {
        if (heightRatio > widthRatio)
        {
        	// Height ratio is larger, scale according to it
        	options.inSampleSize = heightRatio;
        }
        else
        {
        	// Width ratio is larger, scale according to it
        	options.inSampleSize = widthRatio;
        }
    }
    
    options.inJustDecodeBounds = false;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inTempStorage = new byte[16*1024];
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inScaled = false;

    // Returns null when the file cannot be decoded; SendImagesbyType then throws on compress, and
    // SendDeleteImage's catch absorbs it.
    return BitmapFactory.decodeFile(path,options);
    
} 

/**
 * Adds the Status column to tblWorkTracking. If the column already exists, SQLite raises an error,
 * which is ignored.
 */
protected void AlterTableWorkTracking(){	  
	
	try   {  
	
		String strExecute = "";
		strExecute = "  ALTER TABLE tblWorkTracking            ";  
		strExecute = strExecute + "     ADD COLUMN Status    ";  	
 
		myDB.execSQL(strExecute); 

	}catch(Exception e) {  }  
}


/**
 * Posts a SOAP 1.1 request with website, facility and table values and reads the reply's body
 * text. For body text such as name{result=Sent; }, it takes the part after the first "=" up to the
 * next ";", giving Sent. Any network or parse failure returns an empty string.
 */
protected String SmartPhone(String TableName, String FacilityID) {
	  
	String resTxt = "";
	try   { 

		 request = null; envelope = null; androidHttpTransport = null; resultString = null;
		
		 request = new SoapObject("http://tempuri.org/", "SmartPhone");   
 		 request.addProperty("webSite", WEBSITE.toString()); 
 		 request.addProperty("facilityID", FacilityID.toString()); 
		 request.addProperty("tableName", TableName.toString());   
        
         envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
         // dotNet mode makes ksoap2 write the request in the form an ASP.NET service expects.
         envelope.dotNet = true;
         envelope.setOutputSoapObject(request);
         androidHttpTransport = new HttpTransportSE("https://srservice.example/service1.asmx");
         androidHttpTransport.call("/SmartPhone", envelope); 
         Soapresult = (SoapObject) envelope.bodyIn; 
         // The result text sits between the first "=" and the following ";"
         resTxt = ""; 
         resTxt = resTxt.toString() + Soapresult.toString().split("=")[1].toString().split(";")[0].toString();
 
	} catch(Exception e) { }  

 
    return (resTxt.toString());

}  



/**
 * Encodes the bitmap as a JPEG at quality 100 and sends the bytes with the site and a file name.
 * The file name is "_" plus the key plus "_" plus the path with the camera folder prefix removed.
 * The reply is not read, and failures are swallowed.
 */
protected void SendImages(String ImagePath, String TypeKey, Bitmap BMP ) {

//Convert bitmap to byte array
	MarshalBase64 marshal = new MarshalBase64();

	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	BMP.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
	byte[] b = bos.toByteArray();


	String FileName = "";
 	FileName = "_" + TypeKey.toString() + "_" + ImagePath.replace("/mnt/sdcard/DCIM/Camera/", "");
	
	try {
	 request =null; envelope =null;androidHttpTransport =null;resultString =null;
	
	request = new SoapObject("http://tempuri.org/", "SendImages");   
	 
 	request.addProperty("imageData", b); 
 	request.addProperty("webSite", WEBSITE.toString());
 	request.addProperty("facilityID", tvSite.getText().toString());
	request.addProperty("fileName", FileName.toString());
 
 	envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	envelope.dotNet = true;
	envelope.setOutputSoapObject(request);
	// Registering the marshal lets the byte array travel as base64 text inside the envelope.
	marshal.register(envelope); 
 
	androidHttpTransport = new HttpTransportSE("https://srservice.example/service1.asmx");
	androidHttpTransport.call("/SendImages", envelope);

	} catch (Exception e) { }

	
}


/**
 * Same upload as SendImages, with worktype SR added. It returns true whenever the call completes
 * without throwing; the reply content is not checked. Compression happens before the try, so a
 * null bitmap throws to the caller instead of returning false.
 */
protected boolean SendImagesbyType(String ImagePath, String TypeKey, Bitmap BMP ) {

	//Convert bitmap to byte array
		MarshalBase64 marshal = new MarshalBase64();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BMP.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
		byte[] b = bos.toByteArray();


		String FileName = "";
	 	FileName = "_" + TypeKey.toString() + "_" + ImagePath.replace("/mnt/sdcard/DCIM/Camera/", "");
		
		try {
		 request =null; envelope =null;androidHttpTransport =null;resultString =null;
		
		request = new SoapObject("http://tempuri.org/", "SendImagesbyType");   
		 
	 	request.addProperty("imageData", b); 
	 	request.addProperty("webSite", WEBSITE.toString());
	 	request.addProperty("facilityID", tvSite.getText().toString());
		request.addProperty("fileName", FileName.toString());
		request.addProperty("worktype", "SR");
	 
	 	envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		marshal.register(envelope); 
	 
		androidHttpTransport = new HttpTransportSE("https://srservice.example/service1.asmx");
		androidHttpTransport.call("/SendImagesbyType", envelope);
		return true;

		} catch (Exception e) { return false; }

		
	}

}
