/*
 * Lets a worker pick a building and then a service-request ticket from a local SQLite database,
 * record start and end times, a note and photos against it, and upload unsent tracking records and
 * photos to a SOAP web service. onCreate opens the database, reads the month offset and computes
 * the date window, reads the site, then fills the building spinner. Choosing a building rebuilds
 * the ticket spinner, and choosing a ticket sets vPWScheduleKey and restores any saved times. The
 * Start, End, Work, Picture and Cancel buttons all act on that key. Every query method leaves its
 * result in the shared cursor c for a following reader method, so a query and its reader must run
 * back to back.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WorkGroupWorker extends AppCompatActivity 
{

	 
	static final String TAG = "BRActivity";
    Spinner SBuilding;
    Spinner SType;
    Spinner SFloor;
	Spinner SZone;
	Spinner SRoom;
    /**
     * Reset and rebuilt by every SOAP call in SmartPhone, SendImages and SendImagesbyType, so a
     * value left here describes only the most recent call.
     */
    SoapObject request, Soapresult;
    SoapSerializationEnvelope envelope;
    HttpTransportSE androidHttpTransport;
    SoapPrimitive resultString;
    ArrayAdapter<String> adapterType, adapterBuilding, adapterFloor, adapterZone, adapterRoom;
    SQLiteDatabase myDB;
    /**
     * Each Get* query stores its cursor in c, and the matching *Cursor method or inline loop reads
     * it. Any second query run in between replaces c, so the pairs must stay adjacent.
     */
    Cursor c, c2;
    String vLocation = "";
    /**
     * Set from a scan result in onActivityResult. While it differs from the initial empty literal,
     * GetBuilding and GetType add a Barcode filter, so only tickets with the scanned barcode are
     * listed.
     */
    String vBarcode = "";
    String SITE = "";
    /**
     * Holds the building chosen in the building spinner, which GetType uses as its filter.
     * ScheduleKeyCursor also overwrites it with the selected ticket's building before a tracking
     * row is created.
     */
    String vBuilding = "";
    String vFloor = "";
    String vZone = "";
	String vRoom = "";    
    String vDescription = "";
    /**
     * The ticket's Description as read by GetDescription. UpdatePW writes it back with the note
     * appended, so GetDescription must run first.
     */
    String vRequest = "";
    /**
     * Key of the selected ticket, taken from the text before " : " in the ticket spinner item. The
     * Start, End, Work, Cancel and Picture actions all use it, and it stays empty until a ticket
     * is chosen.
     */
    String vPWScheduleKey = "";
    /**
     * The selected ticket's spinner text. GetSchedule then appends the location and scheduled
     * date, and the result is shown in tvDescription.
     */
    String vShift = "";
    String vWorkGroup = "";
    String vFirstLoad = "";
    /**
     * Fixed location of the local SQLite file, which DBOpen opens or creates.
     */
    String path = "/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";
    String ImagePictureA = "";
    String ImagePictureB = "";
    String ImagePictureC = "";
    String vPMQCAllData =  "";
    /**
     * WEBSITE and USERID come from the first tblUserInfo row. Joined as WEBSITE + "." + USERID,
     * they form the key looked up in tblUser.
     */
    String WEBSITE = "";
    String USEBARCODE =  "";
    String USEMULTISITE =  "";
    String USEBUIDING =  "";
    String USERID = "";
    String FullUserName  = "";
    String FullUserID  = "";
    /**
     * These date strings are MM/dd/yyyy, set by SetMonthFilter. STARTDATE and ENDDATE bound the
     * ScheduledDate filters in GetBuilding and GetType.
     */
    String TODAYDATE =  "";
    String THISMONTH =  "";
    String STARTMONTH =  "";
    String ENDMONTH =  "";
    String STARTWEEK =  "";
    String ENDWEEK =  "";
    String STARTDATE =  "";
    String ENDDATE =  "";
    /**
     * "YES" selects the compact ticket text in TypeCursor, and empty selects the long form with
     * location and status. The ShowOne and ShowTwo buttons switch it.
     */
    String SHOWONE =  "YES";
    String SHOWTWO =  "";
    /**
     * Toggled between "" and "YES" by the ShowThree button. While it is "YES", both spinner
     * queries leave out Completed tickets.
     */
    String SHOWTHREE =  "";
    String vWorkTrackingAllData =  "";
    /**
     * Month offset read from tblFilter by GetFilter. 0 means the current month and -1 the previous
     * one, and SetMonthFilter turns it into the date window.
     */
    Integer ADDMONTH = 0;
    /**
     * Age in days, concatenated into the purge queries. Sent records and their photos older than
     * this are uploaded once more and then removed.
     */
    Integer DURATION = 5;
    
    /**
     * Captured once in onCreate as MM/dd/yyyy. Every tracking row created later in the same
     * session stores this value as its ScheduledDate, even after midnight.
     */
    String vToday;

    private TextView tvBarcodeID = null;

    private TextView tvMessage = null;
    private TextView tvMessage2 = null;
    private TextView tvDescription = null;
    private TextView tvSite = null;
    /**
     * tvStartTime and tvEndTime hold the raw stamps as produced by GetTimeStamp. A non-empty
     * tvStartTime marks work as started, and its text is the key UpdateNote and UpdateWorkTracking
     * use to find the row.
     */
    private TextView tvEndTime = null;
    private TextView tvStartTime = null;
    
    /**
     * The *2 labels show HH:mm:ss MM/dd/yyyy for display. The *3 labels hold MM/dd/yyyy HH:mm:ss,
     * which is written to StartDateTime and EndDateTime.
     */
    private TextView tvEndTime2 = null;
    private TextView tvStartTime2 = null;

    private TextView tvEndTime3 = null;
    private TextView tvStartTime3 = null;
	Calendar calToday;

    private EditText ETNote;
    private EditText ETNote2;
    
    
    /**
     * The last photo decoded by SendDeleteImage, downscaled by getBitmap before upload.
     */
    Bitmap bmp;
    Button btnDownloadBuilding;
    void showToast(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
      }
      @Override
      protected void onCreate(Bundle savedInstanceState) 
      {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.workgroupworker);
          // permitAll lets the SOAP calls in the send handlers run on the main thread. Under the
          // default policy on newer platform versions, network access there throws.
          if (Build.VERSION.SDK_INT > 9) {
              StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
              StrictMode.setThreadPolicy(policy);
          }
          
        tvMessage = (TextView) findViewById(R.id.textmessage);
        tvMessage2 = (TextView) findViewById(R.id.textmessage2);
        tvDescription = (TextView) findViewById(R.id.textdescription);
        tvSite = (TextView) findViewById(R.id.textSite);
        tvEndTime = (TextView) findViewById(R.id.textEndTime);
        tvStartTime = (TextView) findViewById(R.id.textStartTime);
        tvEndTime2 = (TextView) findViewById(R.id.textEndTime2);
        tvStartTime2 = (TextView) findViewById(R.id.textStartTime2);
        tvEndTime3 = (TextView) findViewById(R.id.textEndTime3);
        tvStartTime3 = (TextView) findViewById(R.id.textStartTime3);
        tvBarcodeID = (TextView) findViewById(R.id.BarcodeID);
        
        // Computed once here and reused as ScheduledDate for every tracking row created in this
        // activity.
        vToday = GetToday();
        
		// Order matters here. The database must be open before GetFilter, and GetFilter sets
		// ADDMONTH before SetMonthFilter computes STARTDATE and ENDDATE, which the building query
		// needs. GetSite fills SITE and WEBSITE for later inserts and SOAP calls.
		DBOpen();
		GetFilter();
		SetMonthFilter(ADDMONTH);		
		GetSite();
		// tvSite's text is later read as FacilityID for new tickets, tracking rows and image
		// uploads. It keeps working after the label is hidden at the end of onCreate.
		tvSite.setText(SITE);
        Button ViewWorkTracking = (Button) findViewById(R.id.ViewWorkTracking);
        ViewWorkTracking.setOnClickListener(new View.OnClickListener() 
        {

          public void onClick(View view) 
          {
              // Opens the tracking list with request code 0, the same code that onActivityResult
              // treats as a barcode scan.
              Intent intent = new Intent(view.getContext(), ViewWorkTrackingSR.class);
              startActivityForResult(intent, 0);
          }

        });
        Button btnSend = (Button) findViewById(R.id.SendTimestamps);
        btnSend.setOnClickListener(new View.OnClickListener() 
        {

          public void onClick(View v) 
          {
        	  // Uploads every started SR tracking row still marked Not Sent, then purges old sent
        	  // data.
        	  SendWorkTracking();
          }

        });
        final Button btnReceive = (Button) findViewById(R.id.SendReceive);
        btnReceive.setOnClickListener(new View.OnClickListener() 
        {

            public void onClick(View v) 
            {
                try
                {
                    tvMessage.setText("");
                    tvMessage2.setText("");

                    // Switches to the WorkTracking screen with an empty bundle and finishes this
                    // activity, so Back does not return here.
                    Intent i = new Intent(v.getContext(), WorkTracking.class);
                    Bundle b = new Bundle();
                    i.putExtras(b);
                    startActivityForResult(i, 0);
                    finish();
                }
                catch (Exception ex)
                {
                }          
            }

        });
           
        // ---create a reference to the EditText---
          ETNote = (EditText) findViewById(R.id.EditNote);
          Button btSaveNote = (Button) findViewById(R.id.SaveNote);
    	  btSaveNote.setOnClickListener(new View.OnClickListener() 
          {

      		public void onClick(View v) 
      		{
      			try
      	        {
		      		// The note can be saved only after a start time exists, because UpdateNote
		      		// finds the row by tvStartTime. An empty note is refused with a message, and a
		      		// saved note turns the button green.
		      		if (tvStartTime.getText().length()>0)
		    		{
			      		if (ETNote.getText().toString().length() < 1)
			    		{
			      			tvMessage.setText("There is no data.");	
			      			tvMessage.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			UpdateNote();
			    			Button btnSaveNote = (Button) findViewById(R.id.SaveNote);
			            	btnSaveNote.setBackgroundResource(R.drawable.btn_green_keep_pressed);
			    		}
				    }
		            else
		            {
	                	tvMessage.setText("Please set the start time first.");	
	      				tvMessage.setVisibility(View.VISIBLE);
		            }
      	        }
                catch(Exception e){}
      		}   
          });  
    	  
    	  Button btnPicture = (Button) findViewById(R.id.Picture);
    	  btnPicture.setOnClickListener(new View.OnClickListener() 
          {

      		public void onClick(View v) 
      		{
                try
                {
                    // Before the picture screen opens, the current ticket key and that ticket's
                    // existing photo paths are copied into tblUserInfo. That single table then
                    // carries the context while the picture screen is open.
                    if (tvStartTime.getText().length()>0)
    	    		{

                        //save scheduleKey in phone
                        UpdatePWScheduleKey();

                        //get image from work tracking and save in phone
                        GetWorkTrackingImage();

    	    			Intent intent = new Intent(v.getContext(), TakeButtonImage.class);
        	    	  	    startActivityForResult(intent, 0);
    	    		}
                    else
                    {
                        tvMessage.setText("Please set the start time first.");
                        tvMessage.setVisibility(View.VISIBLE);
                    }
                }
                catch(Exception e){}
      		}   
          });  

    	Button btnCreateTicket = (Button) findViewById(R.id.CreateTicket);  
    	btnCreateTicket.setOnClickListener(new View.OnClickListener() 
        {

    		public void onClick(View v) 
    		{
    	        try
    	        {
                // The new ticket's key is a fresh timestamp, also stored as PMGuideKey. The local
                // variable shadows the field, so the selected ticket does not change. Location
                // fields get the literal texts "Building", "Floor", "Zone" and "Room", status New,
                // and today's date as ScheduledDate.
                String vPWScheduleKey = GetTimeStamp();
                CreatePW(vPWScheduleKey.toString(),
              		   tvSite.getText().toString(),
              		   GetToday(),
                         "Shift",
                         "WorkGroup",
                         ETNote.getText().toString(),
                         "New",
                         "",
                         "Building",
                         "Floor",
                         "Zone",
                         "Room",
              			"SR",
                        "Barcode",
                        vPWScheduleKey.toString()
    					                 );

                // Reloading shows the new ticket under the building named "Building" when today's
                // date falls inside the STARTDATE to ENDDATE window, which it does when ADDMONTH
                // is 0.
                SpinnerBuilding();
     			}
                catch(Exception e){}
    		}   
        }); 
    	
    	Button btnWork = (Button) findViewById(R.id.Work);  
    	btnWork.setOnClickListener(new View.OnClickListener() 
        {

    		public void onClick(View v) 
    		{
      			// GetDescription must run before UpdatePW so that vRequest holds this ticket's
      			// text. Each press reads the current description, so pressing Work again adds
      			// another "Action:" section after the earlier one.
      			GetDescription(vPWScheduleKey);

    			//update Description in tblPW
    			UpdatePW(vPWScheduleKey.toString(),
                         ETNote.getText().toString(),
                         "Worked");

    			//create the work tracking entry with the start time
            	GetFullUserName();
                // Starts tracking at once, so Work both marks the ticket Worked and inserts a
                // tracking row with a new start stamp.
                SetStartTime(vPWScheduleKey.toString());

                SpinnerBuilding();    			
    		}   
        });       

        final Button btnSwitch = (Button) findViewById(R.id.Switch);
        btnSwitch.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Switches to the SRInitiator screen and finishes this one.
                Intent intent = new Intent(v.getContext(), SRInitiator.class);
                startActivityForResult(intent, 0);
                finish();
            }

        });

        Button btnCancelWork = (Button) findViewById(R.id.CancelWork);
        btnCancelWork.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // DeleteWork removes the ticket only while its status is New or Worked. Any
                // tracking rows for that key stay in tblWorkTracking.
                DeleteWork(vPWScheduleKey.toString());
                SpinnerBuilding();
            }

        });
        Button btnStartTime = (Button) findViewById(R.id.StartTime);
        btnStartTime.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
              	// Does the same steps as SetStartTime, using the selected key. ResetData clears
              	// the previous labels and re-enables both buttons before the new stamp is shown.
              	// If no ticket is selected, the stamp is still displayed but no row is written.
              	String vPMQCKey = GetTimeStamp();
              	
              	ResetData();
              	
          	  	tvStartTime.setText(vPMQCKey.toString());
              
      	  	  	DBOpen();
                // GetScheduleKey and ScheduleKeyCursor copy the ticket's location into vBuilding,
                // vFloor, vZone and vRoom. GetStartTimeFormat must then fill tvStartTime3 before
                // CreateWorkTracking reads it as StartDateTime.
                if (vPWScheduleKey.length()>0)
                {
          	        GetScheduleKey();
          	        ScheduleKeyCursor();
          	        String vNote = "";
          			if (ETNote.getText().toString().length() > 0)
          			{
          					vNote = ETNote.getText().toString();
          			}
          			GetStartTimeFormat(vPMQCKey.toString());
          	  		CreateWorkTracking("SR",
                                    tvSite.getText().toString(),
                                    vBuilding,
                                    vFloor,
                                    vZone,
                                    vRoom,
                                    vToday.toString(),
                                    vPWScheduleKey.toString(),
                                    vPMQCKey.toString(), 
                                    "",
                                    vNote,
                                    "",
                                    "",
                                    "");

                    // Disabling the button stops a second row for the same start. Clearing
                    // tvEndTime re-enables the End check.
                    Button btnStartTime = (Button) findViewById(R.id.StartTime);
                    btnStartTime.setEnabled(false);
                    btnStartTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);
                    tvEndTime.setText("");
                } 	    			
            }

        });
        Button btnEndTime = (Button) findViewById(R.id.EndTime);
        btnEndTime.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v) 
            {
              	// The end is recorded once, only when a start exists and no end is shown yet.
              	// GetEndTimeFormat fills tvEndTime3 before UpdateWorkTracking reads it as
              	// EndDateTime, and the ticket is then marked Completed.
              	String vPMQCKey = GetTimeStamp();
            
      	  	  	DBOpen();
      	  	  	if (tvStartTime.getText().length()>0 && tvEndTime.getText().length()==0)
                {
  	  	  			tvEndTime.setText(vPMQCKey.toString());
                    GetEndTimeFormat(vPMQCKey.toString());
  	                UpdateWorkTracking(vPMQCKey.toString());
  	                
  	                Button btnEndTime = (Button) findViewById(R.id.EndTime);
  	                btnEndTime.setEnabled(false);
  	                btnEndTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);
                }  	  	  
            }

        });   
        Button btnShowOne = (Button) findViewById(R.id.ShowOne);
        btnShowOne.setOnClickListener(new View.OnClickListener() 
        {

          public void onClick(View v) 
          {
        	  // ShowOne keeps SHOWONE at "YES" for the compact list text, and ShowTwo clears it
        	  // for the long form. Both reload the spinners, and SHOWTWO is only set, not read, by
        	  // the code here.
        	  SHOWONE = "YES";
        	  SHOWTWO = "";
			  SpinnerBuilding();
          }

        });
        Button btnShowTwo = (Button) findViewById(R.id.ShowTwo);
        btnShowTwo.setOnClickListener(new View.OnClickListener() 
        {

          public void onClick(View v) 
          {
        	  SHOWONE = "";
        	  SHOWTWO = "YES";
			  SpinnerBuilding();
          }

        });
        Button btnShowThree = (Button) findViewById(R.id.ShowThree);
        btnShowThree.setOnClickListener(new View.OnClickListener() 
        {

          public void onClick(View v) 
          {
        	  // Flips the hide-Completed filter used by both spinner queries and reloads the
        	  // lists.
        	  if (SHOWTHREE.toString().indexOf("YES")>-1)
              {
        		  SHOWTHREE = "";
              }
              else
              {
            	  SHOWTHREE = "YES";
              }
			  SpinnerBuilding();
          }

        });
        Button btnChangeSite = (Button) findViewById(R.id.ChangeSite);
        btnChangeSite.setOnClickListener(new View.OnClickListener() 
        {

          public void onClick(View v) 
          {
              // Clears the message and the stored picture paths, and writes "Hide" under "edit" in
              // the SR_Tracking preferences. It then opens ChangeSite with the current site and
              // finishes this activity.
              Intent i = new Intent(v.getContext(), ChangeSite.class);
		 	  Bundle b = new Bundle();
		 	  b.putString("Site", SITE.toString());
		 	  tvMessage.setText("");
		 	  ResetImage();
		 	  
		 	  SharedPreferences mySharedPreferences1 = getSharedPreferences("SR_Tracking", MODE_PRIVATE);
		      SharedPreferences.Editor ed = mySharedPreferences1.edit();
		      ed.putString("edit", "Hide");
		      ed.commit();
		 	  i.putExtras(b);
    		  startActivityForResult(i, 0);
    		  finish();        	  	    	  
          }

        });        
        // Downloading Building Data
        btnDownloadBuilding = (Button) findViewById(R.id.DownloadBuilding);
        btnDownloadBuilding.setOnClickListener(new View.OnClickListener() 
        {

          public void onClick(View v) 
          {
        	 // Passes the visible site text to DownloadBuilding. This activity is not finished, so
        	 // Back returns here.
        	 Intent i = new Intent(v.getContext(), DownloadBuilding.class);
        	 Bundle b = new Bundle();
        	 b.putString("Site", tvSite.getText().toString());
        	 i.putExtras(b);
        	 startActivityForResult(i, 0);
  
          }

        });
        
        
        DBOpen();
        
        // ---create a reference to the Button---
        Button btnScan = (Button) findViewById(R.id.ScanBarcode);
        // ---set a listener that invokes the barcode scanner application---
        btnScan.setOnClickListener(new View.OnClickListener() 
        {

          public void onClick(View v) 
          {
            // Asks the external barcode scanner app for one-dimensional codes. Its result comes
            // back through onActivityResult with request code 0.
            Intent intent =
        new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "ONE_D_MODE");
                startActivityForResult(intent, 0);
              
          }

        });
        
        
        

        // Each feature flag is tested by substring, so any value containing "Inactive" turns the
        // feature off. The receive button is shown in both branches, and only the scan button
        // depends on the flag.
        GetUseBarcode();
        if (USEBARCODE.toString().indexOf("Inactive")>-1)
		{
      	  btnScan.setVisibility(View.GONE);
      	  btnReceive.setVisibility(View.VISIBLE);
		}
        else
        {
      	  btnScan.setVisibility(View.VISIBLE);
            btnReceive.setVisibility(View.VISIBLE);
        }
        
        GetUseMultisite();
        if (USEMULTISITE.toString().indexOf("Inactive")>-1)
		{
      	  btnChangeSite.setVisibility(View.GONE);
		}
        else
        {
            btnChangeSite.setVisibility(View.VISIBLE);
        } 
        
        GetUseBuilding();
        if (USEBUIDING.toString().indexOf("Inactive")>-1)
		{
			// INVISIBLE keeps the button's space in the layout, unlike GONE used for the other two
			// buttons.
			btnDownloadBuilding.setVisibility(Button.INVISIBLE);
		}
        else
        {
        	btnDownloadBuilding.setVisibility(View.VISIBLE);
        }
        
        // Filling the building spinner normally selects its first item. That fires the listener,
        // which fills the ticket spinner and loads the first ticket without a tap.
        vFirstLoad = "Y";
        SpinnerBuilding();
        tvSite.setVisibility(TextView.INVISIBLE);
        // Writes the same "edit" = "Hide" preference as the Change Site button.
        SharedPreferences mySharedPreferences1 = getSharedPreferences("SR_Tracking", MODE_PRIVATE);
	      SharedPreferences.Editor ed = mySharedPreferences1.edit();
	      ed.putString("edit", "Hide");
	      ed.commit();
	 	  
      }
     
   	@Override
   	  public void onConfigurationChanged(Configuration newConfig)
   	   {
   		 super.onConfigurationChanged(newConfig);
   	   }  

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
      // Any RESULT_OK under request code 0 is read as a scan. The barcode is kept and the building
      // list is rebuilt with the Barcode filter.
      if (requestCode == 0) 
      {
        if (resultCode == RESULT_OK) 
        {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            vBarcode = contents.toString();
            SpinnerBuilding();
             
        }   
      }
    }      
    
    protected void DBOpen() 
    {
  	  // Called again by several handlers. Each call assigns a fresh handle from
  	  // openOrCreateDatabase, which creates the file if it does not exist.
  	  myDB = this.openOrCreateDatabase(path.toString(), MODE_PRIVATE, null);
    }

    protected void DBClose() 
    {
      if (myDB != null)
      {
            myDB.close();
      }      
    }    

    protected void GetSite()
    {
        try {
                  String str = "";
                  str = str + " SELECT Site                  , WebSite                 ";
                  str = str + "      , UserID          ";
                  str = str + "   FROM tblUserInfo     ";
           
    
                  // Only the first tblUserInfo row is read. With no rows, SITE, WEBSITE and USERID
                  // keep their empty initial values, and any exception is swallowed.
                  c = myDB.rawQuery(str, null);
                  if (c != null) 
                  {                  
                      if  (c.moveToFirst()) 
                      {              
                          WEBSITE = c.getString(c.getColumnIndex("WebSite"));	
                          SITE = c.getString(c.getColumnIndex("Site"));
                          USERID = c.getString(c.getColumnIndex("UserID"));
                      }
                  }
                  
               } 
               catch (Exception e) 
               {
               }        
    }
    
	/**
	 * Fills c for ScheduleKeyCursor with the ticket's location and description. Only rows with a
	 * non-empty FacilityID and a status other than Scheduled qualify.
	 */
	protected void GetScheduleKey()
	{
	    try {
	              
	              String str = "";
	              str = str + " SELECT Building           ,Floor    ";
	              str = str + "       ,Zone    ";
	              str = str + "       ,Room    ";
	              str = str + "       ,Description    ";
	              str = str + "   FROM tblPW A    ";
		              str = str + "       WHERE A.FacilityID <> '' ";
		              str = str + "         AND A.Status <> 'Scheduled'  ";
              String[] args = null;
              // The key filter is added only when vPWScheduleKey is not the field's initial empty
              // literal. Without it, args stays null and all qualifying tickets come back, and
              // ScheduleKeyCursor keeps the last one.
              if (vPWScheduleKey != "") //Filter by schedule key
              {
	            	  str = str + "           AND  A.PWScheduleKey = ?  ";
	            	  args = new String[] { vPWScheduleKey };
              }
	              c = myDB.rawQuery(str, args);
	              
	           } 
	           catch (Exception e) 
	           {
	           }        
	}


    /**
     * Sets vRequest from the first matching row. When nothing matches, vRequest keeps its previous
     * value, which UpdatePW then uses.
     */
    protected void GetDescription(String scheduleKey)
    {
        try {

            String str = "";
            str = str + " SELECT Description     ";
            str = str + "   FROM tblPW     ";

            String[] args = null;
            if (scheduleKey != "") //Filter by schedule key
            {
                str = str + "  WHERE PWScheduleKey = ?";
                args = new String[] { scheduleKey };
            }

            c = myDB.rawQuery(str, args);
            if (c != null) {
                if (c.moveToFirst()) {
                    vRequest = c.getString(c.getColumnIndex("Description"));
                }
            }

        } catch (Exception e) {
        }
    }
    
       
    /**
     * The loop overwrites the location fields on each row, so the values from the last row in c
     * remain. If c holds no row, the fields keep whatever they held before.
     */
    protected void ScheduleKeyCursor()
    {
		  try 
		  {	
	          if (c != null) 
	          {
	              if  (c.moveToFirst()) 
	              {              
	                 do 
	                 {              
	                	vBuilding = c.getString(c.getColumnIndex("Building"));
	                	vFloor = c.getString(c.getColumnIndex("Floor"));
	                	vZone = c.getString(c.getColumnIndex("Zone"));
	                	vRoom = c.getString(c.getColumnIndex("Room")); 
	                	vDescription = c.getString(c.getColumnIndex("Description"));
	                 } while (c.moveToNext());
	              }
	          }
		  }
	      catch (Exception e) 
	      {
	      }            
    }    
    
    /**
     * Rebuilds the ticket spinner for vBuilding with a new adapter and listener each time. Setting
     * a non-empty adapter selects the first ticket, which runs the listener below.
     */
    protected void SpinnerType()
    {
		  try 
		  {	
		  ArrayList<String> TypeList = new ArrayList<String>();
		  SType = (Spinner) findViewById(R.id.SpinnerType);		          
		  GetType();
		  TypeCursor(TypeList);
		  
		  adapterType = new ArrayAdapter<String>(this, R.layout.textview, TypeList);
		  
		  
		  adapterType.setDropDownViewResource(R.layout.textview);
		  SType.setAdapter(adapterType);
		  
		  SType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		  {
			    public void onItemSelected(AdapterView<?> adapter, View view, int position,long id) 
			    {		    	  
				  	// Selecting a ticket clears the note and the note button's green state.
				  	// ResetData runs before GetWorkTracking so that times restored from the
				  	// database are not cleared afterwards.
				  	ETNote.setText("");
				  	Button btnSaveNote = (Button) findViewById(R.id.SaveNote);
	            	btnSaveNote.setBackgroundResource(R.drawable.btn_blue);

	            	ResetData();  	
			    	vFirstLoad = "Y";		    			    	
			    	
			    	
        		    vShift = adapter.getItemAtPosition(position).toString();

        		    // the schedule key is the text before the first " : "
        		    String[] ShiftKey = vShift.toString().split(" : ");		    
        		    // TypeCursor always puts the key first, followed by " : ", in both text
        		    // formats. That keeps this split valid, so a format change must keep the key
        		    // as the leading field.
        		    vPWScheduleKey = ShiftKey[0].toString();
        		    GetSchedule(vPWScheduleKey.toString());
                    GetWorkTracking(vPWScheduleKey.toString());

        		    tvDescription.setText(vShift);
    		    
			    }
			    
			    public void onNothingSelected(AdapterView<?> arg0) 
			    {
			    }

			});
		  

		  }
	      catch (Exception e) 
	      {
	      }   
    }
    
    
  /**
   * The parameter shadows the field of the same name. When a row is found, "\nBuilding / Floor /
   * Zone / Room\nScheduledDate" is appended to vShift, which is then shown as the ticket
   * description.
   */
  protected void GetSchedule(String vPWScheduleKey)	
  {
      try {
              String str = "";
              str = str + " SELECT Building              , Floor     ";
              str = str + "      , Zone      ";
              str = str + "      , Room      ";
              str = str + "      , ScheduledDate    ";
              str = str + "      , Description     ";
              str = str + "   FROM tblPW     ";
        

              String[] args = null;
              if (vPWScheduleKey != "")
              {
      	            str = str + "  WHERE PWScheduleKey = ?";
      	            str = str + "    AND Status <> 'Scheduled'  ";
      	            args = new String[] { vPWScheduleKey };
              }

              c = myDB.rawQuery(str, args);
              if (c != null) 
              {                  
                      if  (c.moveToFirst()) 
                      {              
                            	vShift = vShift + "\n"; 
                                vShift = vShift + c.getString(c.getColumnIndex("Building"));
                                vShift = vShift + " / ";
                                vShift = vShift + c.getString(c.getColumnIndex("Floor"));
                                vShift = vShift + " / ";
                                vShift = vShift + c.getString(c.getColumnIndex("Zone"));
                                vShift = vShift + " / ";
                                vShift = vShift + c.getString(c.getColumnIndex("Room"));
                                vShift = vShift + "\n";
                                vShift = vShift + c.getString(c.getColumnIndex("ScheduledDate"));
                      }
              }
         } 
         catch (Exception e) 
         {
         }                
  }
  
  /**
   * Restores the screen from the first SR tracking row for the key. Values of length 0 or 1 count
   * as not set. A start brings back its stamp, labels and note and locks the Start button, and an
   * end locks the End button.
   */
  protected void GetWorkTracking(String vPWScheduleKey)
  {
      try {

          String str = "";
          str = str + " SELECT StartTime        , EndTime  ";
          str = str + "      , Description  ";
          str = str + "      , TypeKey  ";
          str = str + "   FROM tblWorkTracking     ";
          str = str + "     WHERE TypeKey = ?";
          str = str + "       AND WorkType = 'SR'";

          c = myDB.rawQuery(str, new String[] { vPWScheduleKey });
          if (c != null)
          {
                  if  (c.moveToFirst())
                  {
                            String vStartTime = c.getString(c.getColumnIndex("StartTime"));
                            String vEndTime = c.getString(c.getColumnIndex("EndTime"));
                            String vDescription = c.getString(c.getColumnIndex("Description"));

                            if (vStartTime.toString().length()>1)
                            {
                                //Set StartTime
                                tvStartTime.setText(vStartTime);
                                GetStartTimeFormat(vStartTime.toString());
                                Button btnStartTime = (Button) findViewById(R.id.StartTime);
                                btnStartTime.setEnabled(false);
                                btnStartTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);

                                //Set Description
                                EditText ETNote = (EditText) findViewById(R.id.EditNote);
                                ETNote.setText(vDescription);
                                if (vDescription.length()>0)
                                {
                                    Button btnSaveNote = (Button) findViewById(R.id.SaveNote);
                                    btnSaveNote.setBackgroundResource(R.drawable.btn_green_keep_pressed);
                                }
                            }

                            if (vEndTime.toString().length()>1)
                            {
                                //Set EndTime
                                tvEndTime.setText(vEndTime);
                                GetEndTimeFormat(vEndTime.toString());
                                Button btnEndTime = (Button) findViewById(R.id.EndTime);
                                btnEndTime.setEnabled(false);
                                btnEndTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);
                            }
                  }
          }
      }
      catch (Exception e)
      {
      }
  }
    
    /**
     * STARTDATE is "MM/01/yyyy", so substring(6) is the four-digit year. substr(ScheduledDate, 7,
     * 4) takes the same characters, since SQLite counts from 1. The args array must list year,
     * building and then barcode, in the order of the ? marks.
     */
    protected void GetType()
    {
        try {                    
                  String str = "";
                  String[] args = new String[] { STARTDATE.substring(6), vBuilding };
                  str = str + " SELECT A.PWScheduleKey          , A.Description      ";
                  str = str + "      , A.ScheduledDate      ";
                  str = str + "      , A.Building      ";
                  str = str + "      , A.Floor      "; 
                  str = str + "      , A.Zone       ";
                  str = str + "      , A.Room      ";
                  str = str + "      , A.Status      ";
                  str = str + "   FROM tblPW A     ";
    
                  str = str + "    WHERE  A.Status <> 'Scheduled'  ";
                  str = str + "      AND  A.Building <> ''  ";
                  // The bounds are MM/dd/yyyy strings from SetMonthFilter, compared to
                  // ScheduledDate as text. That text puts the year last, so the year is matched too.
                  str = str + "      AND (A.ScheduledDate <= '" + ENDDATE.toString() + "' )   ";
                  str = str + "      AND (A.ScheduledDate >= '" + STARTDATE.toString() + "' )   ";
                  str = str + "      AND substr(A.ScheduledDate, 7, 4) = ?  ";
                  str = str + "      AND  A.Building = ?  ";

                  if (vBarcode != "") //Filter by Barcode
                  {
    	            	  str = str + "   AND  A.Barcode = ?  ";
    	            	  // With a barcode, the array grows to three values. The third binds the
    	            	  // Barcode ? appended just above.
    	            	  args = new String[] { STARTDATE.substring(6), vBuilding, vBarcode };
                  }   
                  
                  // SHOWTHREE only ever holds "" or "YES", so this test is true exactly while
                  // completed tickets are hidden.
                  if (SHOWTHREE!="")
                  {
                	  str = str + "      AND  A.Status <> 'Completed' ";
                  }
                  // ScheduledDate is sorted as text. Within the single year the filter allows,
                  // MM/dd sorts chronologically, so the newest dates come first.
                  str = str + "       ORDER BY A.ScheduledDate DESC, A.Building, A.Description ASC, A.PWScheduleKey ASC   ";
                  c = myDB.rawQuery(str, args);                  
               } 
               catch (Exception e) 
               {
               }
    }	
	
    /**
     * Turns each ticket row in c into one spinner line, and an empty c leaves the list empty. The
     * literal "01/01/1900" is removed from the description before formatting.
     */
    protected void TypeCursor(ArrayList<String> TypeList)
    {
		  try 
		  {	
	              if (c != null) 
	              {
	                  if  (c.moveToFirst()) 
	                  {              
	                     do 
	                     {              	                	    
		                	 String vPWScheduleKey = c.getString(c.getColumnIndex("PWScheduleKey"));
			                 String vDescription = c.getString(c.getColumnIndex("Description"));	      			         		
			                 String vScheduledDate = c.getString(c.getColumnIndex("ScheduledDate"));
			                 String vBuilding = c.getString(c.getColumnIndex("Building"));
			                 String vFloor = c.getString(c.getColumnIndex("Floor"));
			                 String vZone = c.getString(c.getColumnIndex("Zone"));
			                 String vRoom = c.getString(c.getColumnIndex("Room"));
			                 String vStatus = c.getString(c.getColumnIndex("Status"));

                                vDescription = vDescription.replace("01/01/1900","");

                                // An empty SHOWONE gives the long form: "key : date", the
                                // description, then "(building : floor : zone : room)" and the
                                // status.
                                if (SHOWONE.length()==0)
                                {
                                    TypeList.add(vPWScheduleKey + " : " + vScheduledDate + "\n" + vDescription + "\n(" + vBuilding + " : " + vFloor  + " : " + vZone  + " : " + vRoom + ")\nStatus: " + vStatus);
                                }
                                else
                                {
                                    // For "Leak\nAction: fixed\nClosed Date ...", the split keeps
                                    // "Leak\nAction: fixed\n". Removing newlines gives
                                    // "LeakAction: fixed", and the last replace gives
                                    // "Leak\n\nAction: fixed".
                                    if ((vDescription.toString().indexOf("Action:")>-1))
                                    {
                                        String[] temp = vDescription.toString().split("Closed Date");
                                        vDescription =  temp[0].toString();

                                        vDescription = vDescription.replace("\n","");

                                        vDescription = vDescription.replace("Action:","\n\nAction:");

                                        TypeList.add(vPWScheduleKey + " : "  + "\n" + vScheduledDate + " " + vStatus + "\n\n" + vDescription.toString());
                                    }
                                    else
                                    {
                                        TypeList.add(vPWScheduleKey + " : "  + "\n" + vScheduledDate + " " + vStatus + "\n\n" + vDescription);
                                    }
                                }


	                            } while (c.moveToNext());
	                        }
	                    }
		                }
		     
	      catch (Exception e) 
	      {
	      }
    }    

    /**
     * Rebuilds the building spinner with a new adapter, which moves the selection back to the
     * first building. Its listener then rebuilds the ticket list, so every reload ends with the
     * first ticket of the first building loaded.
     */
    protected void SpinnerBuilding()
    {		         
	      try 
	      {
		  ArrayList<String> BuildingList = new ArrayList<String>();		  
 		  GetBuilding();
 		  BuildingCursor(BuildingList);
		  
		  adapterBuilding = new ArrayAdapter<String>(this, R.layout.textview, BuildingList);
		  SBuilding = (Spinner) findViewById(R.id.SpinnerBuilding);
		  
		  adapterBuilding.setDropDownViewResource(R.layout.textview);
		  SBuilding.setAdapter(adapterBuilding);
		  
		  SBuilding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		  {
			    public void onItemSelected(AdapterView<?> adapter, View view, int position,long id) 
			    {
			    	// vBuilding must be set before SpinnerType, because GetType binds it as the
			    	// Building filter.
			    	vFirstLoad = "Y";
	      		    vBuilding = adapter.getItemAtPosition(position).toString(); 
	      		    SpinnerType();
	      		    ETNote.setText("");
	      		    tvMessage.setText("");
			    }
			    
			    public void onNothingSelected(AdapterView<?> arg0) 
			    {
			    }

			});
		  

	          }
	          catch (Exception e) 
	          {
	          }              
    }
    /**
     * Lists each building that has a non-Scheduled ticket in the current year inside the STARTDATE
     * to ENDDATE window. Building <> '' also drops NULL buildings, because a comparison with NULL
     * is not true in SQLite.
     */
    protected void GetBuilding()
    {
        try 
        {                    
            String str = "";
            String[] args = new String[] { STARTDATE.substring(6) };
            str = str + " SELECT DISTINCT A.Building            FROM tblPW A     ";
  
            str = str + "    WHERE    A.Status <> 'Scheduled'  ";
            str = str + "         AND A.Building <> ''  ";
            str = str + "         AND (A.ScheduledDate <= '" + ENDDATE.toString() + "' )   ";
            str = str + "         AND (A.ScheduledDate >= '" + STARTDATE.toString() + "' )   ";
            str = str + "         AND substr(A.ScheduledDate, 7, 4) = ?  ";

            if (vBarcode != "") //Filter by Barcode
            {
      	            str = str + "      AND  A.Barcode = ?  ";
      	            // With a barcode, the year and the barcode are bound in the order the ? marks
      	            // appear.
      	            args = new String[] { STARTDATE.substring(6), vBarcode };
            }

            if (SHOWTHREE!="")
            {
          	  str = str + "      AND  A.Status <> 'Completed' ";
            }
            str = str + "       ORDER BY A.Building  ";
		
            c = myDB.rawQuery(str, args);
         } 
         catch (Exception e) 
         {
         }
    }	
	
    /**
     * Copies each Building value from c into the list in query order, which is alphabetical. If c
     * has no rows, the list stays empty.
     */
    protected void BuildingCursor(ArrayList<String> BuildingList)
    {
		  try 
		  {	
	          if (c != null) 
	          {
	              if  (c.moveToFirst()) 
	              {
	                 do 
	                 {              	                	    
		                	String vBuilding = c.getString(c.getColumnIndex("Building"));	    			         		
		    			    BuildingList.add(vBuilding + "");
	                 } while (c.moveToNext());
	              }
	          }  
		     
	      }
	      catch (Exception e) 
	      {
	      }
    }
    

    /**
     * Builds MM/dd/yyyy with a zero-padded month and day. For example, the third month on the
     * fifth day gives "03/05/" plus the year. Returns "" if anything throws.
     */
    protected String GetToday()
    {
	      try 
	      {
			calToday = Calendar.getInstance();
			String MONTH = Integer.toString(calToday.get(Calendar.MONTH)+1);
			if (MONTH.length()<2)
			{
				MONTH = "0" + Integer.toString(calToday.get(Calendar.MONTH)+1);
			}
			
			String DAY = Integer.toString(calToday.get(Calendar.DAY_OF_MONTH));
			if (DAY.length()<2)
			{
				DAY = "0" + calToday.get(Calendar.DAY_OF_MONTH);
			}
			return (MONTH.toString() + "/" + DAY.toString() + "/" + calToday.get(Calendar.YEAR)).toString();			
		  
	      }
	      catch (Exception e) 
	      {
	    	  		return "";
	      }            		  
    }
    
    /**
     * Builds the raw stamp: year, unpadded month, two-digit day, then HHmmss from Date on a
     * 24-hour clock. Months 1 to 9 give 13 characters and 10 to 12 give 14. Returns "" if anything
     * throws.
     */
    protected String GetTimeStamp()
    {
        String TimeStamp = "";
          try 
          {
	    	  Date currentTime = new Date();
				Calendar calToday = Calendar.getInstance();
				String MONTH = Integer.toString(calToday.get(Calendar.MONTH)+1);
				if (MONTH.length()<2)
				{
					MONTH = MONTH;
				}
				else
				{
					MONTH = MONTH;
				}
				
				String DAY = Integer.toString(calToday.get(Calendar.DAY_OF_MONTH));
				if (DAY.length()<2)
				{
					DAY = "0" + calToday.get(Calendar.DAY_OF_MONTH);
				}
				else
				{
					DAY = "" + calToday.get(Calendar.DAY_OF_MONTH);
				}
				
				
		        String vCurrentHour = Integer.toString(currentTime.getHours());
		        if (vCurrentHour.length()<2)
		        {
			        vCurrentHour = "0" + currentTime.getHours();
		        }
		        else
		        {
			        vCurrentHour = "" + currentTime.getHours();
		        }
		        
		        String vCurrentMinute = Integer.toString(currentTime.getMinutes());
		        if (vCurrentMinute.length()<2)
		        {
			        vCurrentMinute = "0" + currentTime.getMinutes();
		        }
		        else
		        {
			        vCurrentMinute = "" + currentTime.getMinutes();
		        }
		        
		        String vCurrentSecond = Integer.toString(currentTime.getSeconds());
		        if (vCurrentSecond.length()<2)
		        {
		        	vCurrentSecond = "0" + currentTime.getSeconds();
		        }
		        else
		        {
		        	vCurrentSecond = "" + currentTime.getSeconds();
		        }
	        
		        // the month is not zero-padded, so the stamp has 13 or 14 digits
		        TimeStamp = (calToday.get(Calendar.YEAR)+
		        			Integer.toString((calToday.get(Calendar.MONTH)+1)) +
		        			DAY.toString() +
		        			vCurrentHour.toString() + vCurrentMinute.toString() + vCurrentSecond.toString()).toString();
          }
	      catch (Exception e) 
	      {
	      }              
          return TimeStamp;
    }    

    /**
     * Looks up tblUser by WEBSITE + "." + USERID, ignoring case. Only on a match are FullUserName
     * and FullUserID set. Otherwise they keep their previous values, which are "" until a match
     * occurs.
     */
    protected void GetFullUserName()
    {
	    try {
	              String str = "";
	              str = str + " SELECT FirstName                     , LastName                ";
	              str = str + "   FROM tblUser     ";
	             	  str = str + "    WHERE UserID = ?  COLLATE NOCASE ";
	
	              c = myDB.rawQuery(str, new String[] { WEBSITE + "." + USERID });
	              if (c != null) 
	              {                  
	                      if  (c.moveToFirst()) 
	                      {              
	                            	FullUserName = c.getString(c.getColumnIndex("FirstName")) + " " + c.getString(c.getColumnIndex("LastName"));	                                               
	                            	FullUserID = WEBSITE + "." + USERID;
	                      }
	              }
	         } 
	         catch (Exception e) 
	         {
	         }                
    }  
    
    
    /**
     * Same steps as the Start button, but uses the given key instead of the field. The Work button
     * passes the selected key. Nothing is written when the key is empty.
     */
    protected void SetStartTime(String ScheduleKey)
    {
        try
        {
          	String vPMQCKey = GetTimeStamp();
          	
          	ResetData();
          	
      	  	tvStartTime.setText(vPMQCKey.toString());
          
  	  	  	DBOpen();
            if (ScheduleKey.length()>0)
            {
      	        GetScheduleKey();
      	        ScheduleKeyCursor();
      	        String vNote = "";
      			if (ETNote.getText().toString().length() > 0)
      			{
      					vNote = ETNote.getText().toString();
      			}
      			GetStartTimeFormat(vPMQCKey.toString());
      	  		CreateWorkTracking("SR",
                                tvSite.getText().toString(),
                                vBuilding,
                                vFloor,
                                vZone,
                                vRoom,
                                vToday.toString(),
                                ScheduleKey.toString(),
                                vPMQCKey.toString(), 
                                "",
                                vNote,
                                "",
                                "",
                                "");


                Button btnStartTime = (Button) findViewById(R.id.StartTime);                  
                btnStartTime.setEnabled(false);                    
                btnStartTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);            
                tvEndTime.setText("");
            } 	
        }
        catch (Exception e)
        {
        }
    }
    

    /**
     * Clears every time and message label and hides the two message views. Both time buttons are
     * enabled and shown blue again, so new Start and End presses are accepted.
     */
    protected void ResetData()
    {
        try
        {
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
      	
        Button btnStartTime = (Button) findViewById(R.id.StartTime);
        btnStartTime.setEnabled(true);        
        btnStartTime.setBackgroundResource(R.drawable.btn_blue);
        
        Button btnEndTime = (Button) findViewById(R.id.EndTime);
        btnEndTime.setEnabled(true);        
        btnEndTime.setBackgroundResource(R.drawable.btn_blue);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Copies the three photo paths of the first tracking row for the selected key into
     * tblUserInfo. This matches any WorkType. When no row exists, tblUserInfo keeps the paths it
     * already held.
     */
    protected void GetWorkTrackingImage()
    {
    	try 
    	{                    
            String str = "";
            str = str + " SELECT ImagePictureA        , ImagePictureB  ";  
            str = str + "      , ImagePictureC  ";        
            str = str + "   FROM tblWorkTracking     ";
        	  str = str + "     WHERE TypeKey = ?";
              c = myDB.rawQuery(str, new String[] { vPWScheduleKey });
              if (c != null) 
              {                  
                      if  (c.moveToFirst()) 
                      {              
                            	 String vImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
                                 String vImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
                                 String vImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));

        	 					 UpdateImagePicture(vImagePictureA,
        	 							 			vImagePictureB,
        	 							 			vImagePictureC);
                  }    
         }
      }
      catch (Exception e) 
      {
      }            
    }
	      	
    
    /**
     * The UPDATE has no WHERE clause, so every tblUserInfo row gets these three paths.
     */
    protected void UpdateImagePicture(String ImagePictureA,
    		String ImagePictureB, String ImagePictureC)
    {
    	try 
    	{ 
	           	  String str = "";
	           	  str = str + "  UPDATE tblUserInfo ";
	           	  str = str + "SET ImagePictureA = ?    ";
	           	  str = str + "      ,ImagePictureB = ?    ";
	           	  str = str + "      ,ImagePictureC = ?    ";

	           	  myDB.execSQL(str, new Object[] { ImagePictureA, ImagePictureB, ImagePictureC });
              } 
              catch (Exception e) 
              {  
              } 
    }    
 
    
    
    /**
     * Like UpdateImagePicture, this writes the key into every tblUserInfo row.
     */
    protected void UpdatePWScheduleKey()
    {
    	try 
    	{ 
	           String str = "";
	           str = str + "  UPDATE tblUserInfo ";
	           str = str + "SET PWScheduleKey = ?    ";

	           myDB.execSQL(str, new Object[] { vPWScheduleKey });
              } 
              catch (Exception e) 
              {  
              } 
    }
    
    /**
     * Writes the note into every tracking row whose StartTime equals the raw stamp shown in
     * tvStartTime. An empty note box stores "".
     */
    protected void UpdateNote()
    {
    	String vDescription ="";
    	try 
    	{ 
      	    if (ETNote.getText().toString().length() > 0)
    		{
    			vDescription = ETNote.getText().toString();
    		}	  
    	  
	           String str = "";
	           str = str + "  UPDATE tblWorkTracking ";
	           str = str + "SET Description = ?    ";
	           
	           str = str + "       WHERE StartTime = ?   ";

	           myDB.execSQL(str, new Object[] { vDescription, tvStartTime.getText().toString() });
              } 
              catch (Exception e) 
              {  
              } 
    }
    
    
    /**
     * The stored description becomes vRequest + "\nAction: " + the note. For vRequest "Leak" and
     * note "fixed", it reads "Leak\nAction: fixed", which TypeCursor later splits on "Action:".
     */
    protected void UpdatePW(String PWScheduleKey, String Description, String Status)
    {
        try
        {
            String str = "";
            str = str + "  UPDATE tblPW ";
            str = str + "SET Description       = ?  ";
            str = str + "       , Status            = ?  ";

            str = str + "       WHERE PWScheduleKey = ?  "   ;

            myDB.execSQL(str, new Object[] { vRequest + "\nAction: " + Description, Status, PWScheduleKey });
         }
         catch (Exception e)
         {
         }
    }
    /**
     * Finds the row by both the shown start stamp and the selected key. It stores the note, the
     * raw end stamp and the formatted end, and sets Status to Not Sent so that a start sent
     * earlier is uploaded again with its end.
     */
    protected void UpdateWorkTracking(String EndTime)
    {
    	String vDescription ="";
    	try 
    	{ 
      	    if (ETNote.getText().toString().length() > 0)
    		{
    			vDescription = ETNote.getText().toString();
    		}	  
    	  
	           String str = "";
	           str = str + "  UPDATE tblWorkTracking ";
	           str = str + "SET Description = ?    ";
	           str = str + "       , EndTime = ?    ";
	           str = str + "       , EndDateTime = ?    ";
	           str = str + "       , Status = 'Not Sent'    ";

	           str = str + "       WHERE StartTime = ?   ";
	           str = str + "         AND TypeKey = ?   ";

	           myDB.execSQL(str, new Object[] { vDescription, EndTime, tvEndTime3.getText().toString(), tvStartTime.getText().toString(), vPWScheduleKey.toString() });
        
	           // After the tracking row is closed, the ticket itself is marked Completed. The
	           // hide-Completed filter then drops it from the lists.
	           str = "";
	           str = str + "  UPDATE tblPW ";
	           str = str + "SET Status = 'Completed'           ";           
	           str = str + "       WHERE PWScheduleKey = ?   ";

	           myDB.execSQL(str, new Object[] { vPWScheduleKey.toString() });
           } 
           catch (Exception e) 
           {  
           }               
    }     
        
    /**
     * Inserts one tracking row marked Not Sent. GetFullUserName runs first so that UserName and
     * UserID are filled. StartDateTime and EndDateTime come from the *3 labels, so the caller must
     * format the start first. The end label is empty at that point because ResetData cleared it.
     */
    protected void CreateWorkTracking(String WorkType,
    		                         String FacilityID,
                                     String Building,
                                     String Floor,
                                     String Zone,
                                     String Room,
                                     String ScheduledDate,
                                     String TypeKey,
                                     String StartTime, 
                                     String EndTime,
                                     String Description,
                                     String ImagePictureA,
                                     String ImagePictureB,
                                     String ImagePictureC)
    {    	
        try 
        {  
        	GetFullUserName();      	
           String str = "";
           str = str + "        INSERT INTO tblWorkTracking  ";			
           str = str + "                  (                      ";
           str = str + "                    WorkType             ";
           str = str + "                  , FacilityID             ";
           str = str + "                  , Building             ";
           str = str + "                  , Floor                ";
           str = str + "                  , Zone                 ";
           str = str + "                  , Room                 ";
           str = str + "                  , ScheduledDate                 ";
           
           str = str + "                  , TypeKey                 ";

           str = str + "                  , StartTime               ";           
           str = str + "                  , StartDateTime               ";           
           str = str + "                  , EndTime                 ";
           str = str + "                  , EndDateTime                 ";
           str = str + "                  , Description             ";
           str = str + "                  , ImagePictureA           ";
           str = str + "                  , ImagePictureB           ";
           str = str + "                  , ImagePictureC           ";
           str = str + "                  , Status                  ";
           str = str + "                  , UserName                ";
           str = str + "                  , UserID                  ";
           str = str + "                  , UDF4, UDF5, UDF6, UDF7, UDF8     ";
           str = str + "                  )                      ";
           str = str + "           VALUES (                      ";
           str = str + "                    ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";

           str = str + "                  , ?     ";

           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , 'Not Sent'     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , '', '', '', '', ''     ";
           str = str + "                  );                             ";

           // 18 values for 24 columns, because Status and UDF4-UDF8 are literals. The order must
           // match the column list above.
           myDB.execSQL(str, new Object[] { WorkType, FacilityID, Building, Floor, Zone, Room, ScheduledDate,
                                            TypeKey, StartTime, tvStartTime3.getText().toString(),
                                            EndTime, tvEndTime3.getText().toString(), Description,
                                            ImagePictureA, ImagePictureB, ImagePictureC,
                                            FullUserName, FullUserID });
          } 
          catch (Exception e) 
          {  
          } 
    }   
    
    /**
     * Inserts one ticket row with all fifteen columns bound from the arguments, in the same order
     * as the column list.
     */
    protected void CreatePW(String PWScheduleKey,
                                 String FacilityID,
                                 String ScheduledDate,
                                 String Shift,
                                 String WorkGroup,
                                 String Description,
                                 String Status,
                                 String LocationKey, 
                                 String Building,
                                 String Floor,
                                 String Zone,
                                 String Room,
                                 String WorkType,
                                 String Barcode,
                                 String PMGuideKey)
    {    	
        try 
        {        	
           String str = "";
           str = str + "        INSERT INTO tblPW  ";			
           str = str + "                  (                      ";
           str = str + "                    PWScheduleKey        ";
           str = str + "                  , FacilityID           ";
           str = str + "                  , ScheduledDate        ";
           str = str + "                  , Shift                ";
           str = str + "                  , WorkGroup            ";
           str = str + "                  , Description          ";
           str = str + "                  , Status               ";
           str = str + "                  , LocationKey          ";
           str = str + "                  , Building             ";
           str = str + "                  , Floor                ";
           str = str + "                  , Zone                 ";
           str = str + "                  , Room                 ";
           str = str + "                  , WorkType             ";
           str = str + "                  , Barcode              ";
           str = str + "                  , PMGuideKey              ";
           str = str + "                  )                      ";
           str = str + "           VALUES (                      ";
           str = str + "                    ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  , ?     ";
           str = str + "                  );                             ";

           myDB.execSQL(str, new Object[] { PWScheduleKey, FacilityID, ScheduledDate, Shift, WorkGroup,
                                            Description, Status, LocationKey, Building, Floor, Zone, Room,
                                            WorkType, Barcode, PMGuideKey });
          } 
          catch (Exception e) 
          {  
          } 
    }   
    
    /**
     * The user's name must be loaded first, because each upload record ends with FullUserName.
     * GetWorkTracking then fills c, and WorkTrackingCursor walks it.
     */
    protected void SendWorkTracking()
    {        	
            GetFullUserName();
 	        GetWorkTracking();
 	        WorkTrackingCursor();
    }
 
    /**
     * This no-argument overload selects every started SR row still marked Not Sent, whatever its
     * ticket, and leaves them in c.
     */
    protected void GetWorkTracking()
    {
           try {

               String str = "";
               str = str + " SELECT WorkType             , FacilityID         ";
               str = str + "      , Building           ";
               str = str + "      , Floor              ";
               str = str + "      , Zone               ";
               str = str + "      , Room               ";
               str = str + "      , ScheduledDate      ";
               str = str + "      , StartTime          ";
               str = str + "      , EndTime            ";
               str = str + "      , TypeKey            ";
               str = str + "      , Description            ";
               str = str + "      , ImagePictureA         ";
               str = str + "      , ImagePictureB         ";
               str = str + "      , ImagePictureC         ";
               str = str + "   FROM tblWorkTracking     ";
               str = str + "     WHERE StartTime <> ''  ";
               str = str + "       AND WorkType = 'SR'";
               str = str + "       AND Status   = 'Not Sent'  ";

               c = myDB.rawQuery(str, null);
           }
           catch (Exception e) 
           {      	  
           }        
    }       
    /**
     * For each pending row, this builds the record, sends it and reads the reply. The writes done
     * inside the loop do not replace c, so the iteration continues over the rows read at the
     * start.
     */
    protected void WorkTrackingCursor()
    {
        try {

                   
                tvMessage2.setVisibility(View.VISIBLE);	
	              if (c != null) 
	              {
	                  if  (c.moveToFirst()) 
	                  {              
	                     do 
	                     {
                            String vWorkType = c.getString(c.getColumnIndex("WorkType"));
                            String vFacilityID = c.getString(c.getColumnIndex("FacilityID"));
                            String vBuilding = c.getString(c.getColumnIndex("Building"));
                            String vFloor = c.getString(c.getColumnIndex("Floor"));
                            String vZone = c.getString(c.getColumnIndex("Zone"));
                            String vRoom = c.getString(c.getColumnIndex("Room"));
                            String vScheduledDate = c.getString(c.getColumnIndex("ScheduledDate"));
                            String vStartTime = c.getString(c.getColumnIndex("StartTime"));
                            String vEndTime = c.getString(c.getColumnIndex("EndTime"));
                            String vTypeKey = c.getString(c.getColumnIndex("TypeKey"));
                            String vDescription = c.getString(c.getColumnIndex("Description"));
                            String vImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
                            String vImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
                            String vImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));

                            // One upload record: 15 fields joined by ';' in this fixed order, with
                            // the user's full name last. A ';' in the note goes as ':', so that it
                            // adds no field to the record the service splits. An exception anywhere
                            // in the loop ends it, and the remaining rows stay Not Sent for the
                            // next send.
                            vWorkTrackingAllData = vWorkType.toString() + ";" + vFacilityID.toString() + ";" + vBuilding.toString() + ";" + vFloor.toString() + ";" + vZone.toString() + ";" + vRoom.toString() + ";" + vScheduledDate.toString() + ";" + vStartTime.toString() + ";" + vEndTime.toString() + ";" + 	vTypeKey.toString() + ";" +  vDescription.toString().replace(";", ":") + ";" + vImagePictureA.toString() + ";" + vImagePictureB.toString() + ";" + vImagePictureC.toString() + ";" + FullUserName.toString() + "";

                            // The record is passed as SmartPhone's first parameter, which goes out
                            // as the tableName property, and the literal goes as facilityID.
                            String ReturnResultSP = SmartPhone(vWorkTrackingAllData.toString(),"tblWorkTrackingAllData");

                            // A reply containing "Sent" or "Saved" counts as success. Any other
                            // text, including the "" returned on an exception, leaves the row Not
                            // Sent and its photos in place.
                            if ((ReturnResultSP.toString().indexOf("Sent")>-1) || (ReturnResultSP.toString().indexOf("Saved")>-1))
                            {
                                // Each photo is uploaded and, when the row has an end time,
                                // deleted from the device.
                                SendDeleteImage(vImagePictureA.toString(), vTypeKey.toString(), vEndTime.toString());
                                SendDeleteImage(vImagePictureB.toString(), vTypeKey.toString(), vEndTime.toString());
                                SendDeleteImage(vImagePictureC.toString(), vTypeKey.toString(), vEndTime.toString());

                                //update Status in tblWorkTracking
                                UpdateWorkTrackingSent(vTypeKey.toString());

                                // Only finished work is removed locally. A row with just a start
                                // stays as Sent until End sets it back to Not Sent.
                                if (vEndTime.toString().length()>0)
                                {
                                    //delete WorkTracking
                                    DeleteWorkTrackingSent(vStartTime.toString(), vTypeKey.toString());
                                }



                                // Reports success if at least one record went through. Failures
                                // leave tvMessage2 as it was, though it is now visible.
                                tvMessage2.setText("Data is Sent!"); 
                            }
	                       } while (c.moveToNext());
	                       // Runs only when the query returned at least one pending row, after the
	                       // loop, where replacing c no longer matters.
	                       DeleteOldWorkTrackingSent();	     
	                   } 
	                } 
	           }
	           catch (Exception e) 
	           {      	  
	           }        
    }    
    
    protected void SendDeleteImage(String ImagePicture, String TypeKey, String EndTime)
    {

    	try
        {
	  		// Only paths containing "jpg" that still exist on the device are uploaded. The file is
	  		// deleted only when the upload went through and an end time is given, so work still in
	  		// progress keeps its photos.
	  		if (ImagePicture.toString().indexOf("jpg")>-1)
      		{
				  File imgFile = new File(ImagePicture.toString());
				  if(imgFile.exists())
				  {

			           // The photo is decoded at reduced size before upload, so large camera
			           // images are sent smaller.
			           bmp = getBitmap(ImagePicture.toString());
		        	   boolean Sent = SendImagesbyType(ImagePicture.toString(), TypeKey.toString(), bmp);
		        	  
		        	   // DeleteAllImagesSent passes "Delete" here, so for old rows the file is
		        	   // removed once the upload returns.
		        	   if (Sent && EndTime.toString().length()>0)
		        	   {
						   imgFile.delete();
		        	   }
				  }
      		}

        } 
        catch (Exception e) 
        {  
        } 
    }  

    
    /**
     * Every row of the ticket becomes Sent. DeleteOldWorkTrackingSent later uses this status to
     * choose what to purge.
     */
    protected void UpdateWorkTrackingSent(String TypeKey)
    {
        try 
        {        
            String str = "";
            str = str + "  UPDATE tblWorkTracking ";
            str = str + "SET Status = 'Sent'    ";
            str = str + "       WHERE TypeKey      = ?   ";

            myDB.execSQL(str, new Object[] { TypeKey });
        } 
        catch (Exception e) 
        {  
        } 
    }    

    /**
     * The ticket is deleted first, because its subquery finds it through the tracking row that is
     * deleted next. Both statements act only on rows for this TypeKey with a non-empty EndTime.
     */
    protected void DeleteWorkTrackingSent(String StartTime, String TypeKey)
    {
        try 
        {        
            String str = "";
                     
            str = "  DELETE FROM tblPW ";
            str = str + "  WHERE PWScheduleKey in (";
            str = str + "                           ";
            str = str + "      SELECT  tblPW.PWScheduleKey";
            str = str + "                       FROM tblPW  ";
            str = str + "                         INNER JOIN tblWorkTracking  ";
            str = str + "                            ON tblPW.PWScheduleKey = tblWorkTracking.TypeKey  ";
            str = str + "                           AND tblPW.FacilityID   = tblWorkTracking.FacilityID  ";
            str = str + "                         WHERE tblWorkTracking.TypeKey  = ?   ";
            str = str + "                           AND tblWorkTracking.EndTime      <> ''   ";
            str = str + "                                          ";
            str = str + "  )                                       ";

            myDB.execSQL(str, new Object[] { TypeKey });
           
            str = "";
            str = str + "  DELETE FROM tblWorkTracking ";
            str = str + "        WHERE TypeKey      = ?   ";
            str = str + "         AND EndTime      <> ''   ";

            myDB.execSQL(str, new Object[] { TypeKey });
        } 
        catch (Exception e) 
        {  
        } 
    }     
    
    
    /**
     * Selects every started tracking row older than DURATION days, whatever its Status. Each of
     * its three photos is uploaded again and then deleted from the device.
     */
    protected void DeleteAllImagesSent()
    {
    	try 
        { 
	    		String str = "";
	            str = str + " SELECT TypeKey                     , ImagePictureA         ";          
	            str = str + "      , ImagePictureB         ";          
	            str = str + "      , ImagePictureC         ";          
	            str = str + "   FROM tblWorkTracking                              ";
	            str = str + "     WHERE StartTime      <> ''                     ";
	            str = str + "       AND (                                        ";
	            // The date is built from StartTime's year (characters 1-4), month (one or two
	            // characters, as the stamp is 13 or 14 long, padded to two) and day (the two
	            // characters before HHmmss), and the row is selected when it lies more than
	            // DURATION (5) days before now. If julianday cannot read the built string it
	            // yields NULL, the comparison is not true, and the row is not selected.
	            str = str + "            julianday('now')                        ";
	            str = str + "            -                                       ";
	            // For a 13-character stamp, length - 12 is 1, so one month digit is read and
	            // padded, for example "0" + "7" gives "07". For 14 characters, two digits are read
	            // and the last two of "0" plus those are kept. substr(StartTime, -8, 2) is the
	            // start of the final ddHHmmss.
	            str = str + "            julianday(substr(StartTime,1,4)         ";
	            str = str + "                     ||'-'                          ";
	            str = str + "                     ||substr('0'||substr(StartTime,5,length(StartTime)-12),-2)        ";
	            str = str + "                     ||'-'                          ";
	            str = str + "                     ||substr(StartTime,-8,2))       ";
	            str = str + "          ) > " + DURATION;
        	
	            c = myDB.rawQuery(str, null);
	          if (c != null) 
	          {                  
	                  if  (c.moveToFirst()) 
	                  {              
	                         do 
	                         { 
	                                 String vTypeKey = c.getString(c.getColumnIndex("TypeKey"));	
	                                 String vImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
	                                 String vImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
	                                 String vImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));
	                                 
	                                 SendDeleteImage(vImagePictureA, vTypeKey, "Delete");
	                                 SendDeleteImage(vImagePictureB, vTypeKey, "Delete");
	                                 SendDeleteImage(vImagePictureC, vTypeKey, "Delete");

	                         } while (c.moveToNext());
              	   }    
	          }
	          
	          
              
           } 
           catch (Exception e) 
           {                 
           } 
    }      
    
    
    protected void DeleteOldWorkTrackingSent()
    {
    	// Photos of the old rows are uploaded and removed before the rows are deleted, since their
    	// paths are lost once the rows are gone.
    	DeleteAllImagesSent();
    	try 
        { 
    		String str = "";

    		    // Same order as in DeleteWorkTrackingSent. Tickets go first, while the old
    		    // tracking rows still exist for the join. After that, sent tracking rows older
    		    // than DURATION days are removed; unsent ones stay for a later send.
    		    str = "  DELETE FROM tblPW ";
    		    str = str + "  WHERE PWScheduleKey in (";
    		    str = str + "                           ";
    		    str = str + "      SELECT  tblPW.PWScheduleKey";
    		    str = str + "          FROM tblPW  ";
    		    str = str + "            INNER JOIN tblWorkTracking  ";
    		    str = str + "               ON tblPW.PWScheduleKey = tblWorkTracking.TypeKey  ";
    		    str = str + "              AND tblPW.FacilityID   = tblWorkTracking.FacilityID  ";
    		    str = str + "            WHERE tblWorkTracking.StartTime      <> ''     ";
    		    str = str + "              AND tblWorkTracking.Status = 'Sent'     ";
                str = str + "             AND (                                         ";
                str = str + "                   julianday('now')                        ";
                str = str + "                   -                                       ";
                str = str + "                   julianday(substr(tblWorkTracking.StartTime,1,4)         ";
                str = str + "                            ||'-'                          ";
                str = str + "                            ||substr('0'||substr(tblWorkTracking.StartTime,5,length(tblWorkTracking.StartTime)-12),-2)        ";
                str = str + "                            ||'-'                          ";
                str = str + "                            ||substr(tblWorkTracking.StartTime,-8,2))       ";
                str = str + "                 ) > " + DURATION;
                str = str + "  )                                                        ";

    		    myDB.execSQL(str);

                str = "";
                str = str + "  DELETE FROM tblWorkTracking ";
                str = str + "        WHERE StartTime      <> ''     ";
                str = str + "          AND Status = 'Sent'     ";
                str = str + "       AND (                                         ";
                str = str + "            julianday('now')                        ";
                str = str + "            -                                       ";
                str = str + "            julianday(substr(StartTime,1,4)         ";
                str = str + "                     ||'-'                          ";
                str = str + "                     ||substr('0'||substr(StartTime,5,length(StartTime)-12),-2)        ";
                str = str + "                     ||'-'                          ";
                str = str + "                     ||substr(StartTime,-8,2))       ";
                str = str + "          ) > " + DURATION;
    		    
                myDB.execSQL(str); 
        }     
        catch (Exception e) 
        {                 
        } 
    }     
    /**
     * Removes the ticket only while its status is New or Worked. Completed or other tickets are
     * left untouched.
     */
    protected void DeleteWork(String PWScheduleKey)
    {
        try 
        { 
	           String str = "";
	           str = str + "  DELETE FROM tblPW ";
	           str = str + "       WHERE PWScheduleKey = ?   ";
	           str = str + "    AND (Status = 'New' OR Status = 'Worked')  ";

	           myDB.execSQL(str, new Object[] { PWScheduleKey });
         } 
         catch (Exception e) 
         {  
         } 
    }

    /**
     * Splits a raw stamp from GetTimeStamp. For 14 characters, the remainder after the year is
     * MMddHHmmss, and MONTH is its first two characters. For 13, the remainder is MddHHmmss, and
     * MONTH is one character. Day, hour, minute and second are then counted from the end, 8, 6, 4
     * and 2 characters back. A stamp too short to split throws, the catch swallows it, and the
     * labels keep their old text.
     */
    protected void GetStartTimeFormat(String vStartTime)
    {
        try 
        {                    
        	String HOUR = "";
	        String DAY = "";
	        String MONTH = "";
	        String YEAR = vStartTime.substring(0, 4);
	        
	        String vStartTimeTemp = vStartTime.substring(4, vStartTime.length());
	        MONTH = vStartTimeTemp.substring(0, 2);
	        boolean vOneDigitMonth = (vStartTime.length() == 13);
	        if (vOneDigitMonth)
	        {
		        MONTH = vStartTimeTemp.substring(0, 1);
	        }
	        DAY = vStartTimeTemp.substring(vStartTimeTemp.length()-8, vStartTimeTemp.length()-6);        
	        
	        HOUR = vStartTimeTemp.substring(vStartTimeTemp.length()-6, vStartTimeTemp.length()-4);
	        String MINUTE = vStartTimeTemp.substring(vStartTimeTemp.length()-4, vStartTimeTemp.length()-2);
	        String SECOND = vStartTimeTemp.substring(vStartTimeTemp.length()-2, vStartTimeTemp.length()-0);
	        
	        // The *3 form, month first with the time last, is what gets stored as StartDateTime.
	        // The *2 form, with the time first, is only displayed. A 13-character stamp keeps a
	        // one-digit month here.
	        tvStartTime3.setText(MONTH.toString() + "/" +  DAY.toString() + "/" + YEAR.toString() + " " + HOUR.toString() + ":" + MINUTE.toString() + ":" + SECOND.toString());
	        tvStartTime2.setText(HOUR.toString() + ":" + MINUTE.toString() + ":" + SECOND.toString() + " " + MONTH.toString() + "/" +  DAY.toString() + "/" + YEAR.toString());
	        
    	 } 
          catch (Exception e) 
          {  
          } 	        
    }
    
    /**
     * Same split as GetStartTimeFormat, applied to the end stamp. It fills tvEndTime3, which
     * UpdateWorkTracking stores as EndDateTime, and tvEndTime2 for display.
     */
    protected void GetEndTimeFormat(String vEndTime)
    {
        try 
        {           
            String HOUR = "";
            String DAY = "";
            String MONTH = "";
            String YEAR = vEndTime.substring(0, 4);
            
            String vEndTimeTemp = vEndTime.substring(4, vEndTime.length());
            MONTH = vEndTimeTemp.substring(0, 2);
            boolean vOneDigitMonth = (vEndTime.length() == 13);
            if (vOneDigitMonth)
            {
                MONTH = vEndTimeTemp.substring(0, 1);
            }
            DAY = vEndTimeTemp.substring(vEndTimeTemp.length()-8, vEndTimeTemp.length()-6);        
            
            HOUR = vEndTimeTemp.substring(vEndTimeTemp.length()-6, vEndTimeTemp.length()-4);
            String MINUTE = vEndTimeTemp.substring(vEndTimeTemp.length()-4, vEndTimeTemp.length()-2);
            String SECOND = vEndTimeTemp.substring(vEndTimeTemp.length()-2, vEndTimeTemp.length()-0);
            
            tvEndTime3.setText(MONTH.toString() + "/" +  DAY.toString() + "/" + YEAR.toString() + " " + HOUR.toString() + ":" + MINUTE.toString() + ":" + SECOND.toString());
            tvEndTime2.setText(HOUR.toString() + ":" + MINUTE.toString() + ":" + SECOND.toString() + " " + MONTH.toString() + "/" +  DAY.toString() + "/" + YEAR.toString());
            
         } 
          catch (Exception e) 
          {  
          }             
    }

    /**
     * Blanks the three photo paths in every tblUserInfo row, so the picture screen starts without
     * earlier photos.
     */
    protected void ResetImage()
    {
    	try 
    	{   
	 		String str = "";
	    	str = str + "  UPDATE tblUserInfo ";  
	    	str = str + "    SET ImagePictureA   = ''   ";
	    	str = str + "        ,ImagePictureB   = ''   ";
	    	str = str + "        ,ImagePictureC   = ''   ";
	
	    	myDB.execSQL(str); 
    	} 
          catch (Exception e) 
          {  
          }            
    } 

    /**
     * Leaves the WebSite query in c for UserInfoCursor, which must run next.
     */
    protected void GetUserInfo()
    {
        try 
        {                    
            String str = "";
            str = str + " SELECT WebSite                   ";
            str = str + "   FROM tblUserInfo     ";
  
            c = myDB.rawQuery(str, null);
         } 
         catch (Exception e) 
         {
         }        
    }    
    
    /**
     * Copies WebSite from the first row of c. If c is empty, WEBSITE keeps its value.
     */
    protected void UserInfoCursor()
    {
		  try 
		  {	
	          if (c != null) 
	          {
	              if  (c.moveToFirst()) 
	              {              
		                	 WEBSITE = c.getString(c.getColumnIndex("WebSite"));	                    
	              }
	          }

	      }
	      catch (Exception e) 
	      {
	      }
    }
    
    /**
     * Computes the date window for the month that lies ADDMONTH months from today. Calendar.add
     * carries into the year, so -1 in the first month gives the twelfth month of the year before.
     */
    protected void SetMonthFilter(int ADDMONTH)
    {
		calToday = Calendar.getInstance();	
		calToday.add(Calendar.MONTH, ADDMONTH);
		
		String MONTH = "";
		if (Integer.toString(calToday.get(Calendar.MONTH)+1).length()<2)
		{
			MONTH = "0" + Integer.toString(calToday.get(Calendar.MONTH)+1);
		}
		else
		{
			MONTH = Integer.toString(calToday.get(Calendar.MONTH)+1);
		}
		String DAY = Integer.toString(calToday.get(Calendar.DAY_OF_MONTH));
		if (DAY.length()<2)
		{
			DAY = "0" + calToday.get(Calendar.DAY_OF_MONTH);
		}
		else
		{
			DAY = "" + calToday.get(Calendar.DAY_OF_MONTH);
		}        		
			        
		TODAYDATE = MONTH.toString() + "/" +  DAY.toString() + "/" + calToday.get(Calendar.YEAR);
		STARTMONTH = MONTH.toString() + "/01/" + calToday.get(Calendar.YEAR);
		// The last day comes from getActualMaximum, so a leap-year February ends on "02/29/". That
		// day is not zero-padded, but it is always 28 or more, so it has two digits.
		ENDMONTH = MONTH.toString() + "/" + Integer.toString(calToday.getActualMaximum(Calendar.DAY_OF_MONTH)) + "/" + calToday.get(Calendar.YEAR);
		
		// Only the month's first and last days bound the queries. TODAYDATE is computed but not
		// used as a bound here.
		STARTDATE = STARTMONTH;
		ENDDATE = ENDMONTH;		
    }    
       
    protected void GetFilter()
    {
      	
       try {                    
                 String str = "";
                 str = str + " SELECT AddMonth        ";          
                 str = str + "   FROM tblFilter     ";
    
                 c = myDB.rawQuery(str, null);
                 if (c != null) 
                 {                  
                     if  (c.moveToFirst()) 
                     {              
                                   // A non-numeric or missing AddMonth makes parsing throw, and
                                   // the catch leaves ADDMONTH at its previous value, 0 on first
                                   // load.
                                   ADDMONTH = Integer.parseInt(c.getString(c.getColumnIndex("AddMonth")));	                    
                     } 
                  }           
              } 
              catch (Exception e) 
              {  	  
              }        

    }     
    
    protected void GetUseBarcode()
    {
      	
       try {                    
                 String str = "";
                 str = str + " SELECT UseBarcode        ";          
                 str = str + "   FROM tblUserInfo     ";
    
                 c = myDB.rawQuery(str, null);
                 if (c != null) 
                 {                  
                     if  (c.moveToFirst()) 
                     {              
                                   // The flag is kept as text, and onCreate only checks whether it
                                   // contains "Inactive". An empty table leaves it "", so the scan
                                   // button stays visible.
                                   USEBARCODE = c.getString(c.getColumnIndex("UseBarcode"));	                    
                     } 
                  }           
              } 
              catch (Exception e) 
              {  	  
              }        

    }

    protected void GetUseMultisite()
    {

        try {
            String str = "";
            str = str + " SELECT UseMultisite        ";
            str = str + "   FROM tblUserInfo     ";

            c = myDB.rawQuery(str, null);
            if (c != null)
            {
                if  (c.moveToFirst())
                {
                        // Any value containing "Inactive" hides the Change Site button in
                        // onCreate.
                        USEMULTISITE = c.getString(c.getColumnIndex("UseMultisite"));
                }
            }
        }
        catch (Exception e)
        {
        }

    }


    protected void GetUseBuilding()
    {

        try {
            String str = "";
            str = str + " SELECT UseBuilding        ";
            str = str + "   FROM tblUserInfo     ";

            c = myDB.rawQuery(str, null);
            if (c != null)
            {
                if  (c.moveToFirst())
                {
                        // Any value containing "Inactive" makes the Download Building button
                        // invisible.
                        USEBUIDING = c.getString(c.getColumnIndex("UseBuilding"));
                }
            }
        }
        catch (Exception e)
        {
        }

    }    

	
    /**
     * Decodes a photo in two passes. The first reads only the dimensions, and the second decodes
     * with a sample size so that neither side is much over 1000 pixels.
     */
    private Bitmap getBitmap(String path) 
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        
        // sample size from the number of 1000 pixel blocks
        int heightScale = (int) Math.ceil(o.outHeight / 1000.0f);
        int widthScale = (int) Math.ceil(o.outWidth / 1000.0f);

        // For a 2500 by 1800 image, the scales are ceil(2.5) = 3 and ceil(1.8) = 2, so
        // inSampleSize is 3. The decoder may round that down to a power of two, here 2. Images of
        // at most 1000 pixels per side keep the default sample size of 1.
        if (heightScale > 1 || widthScale > 1)
        {
            if (heightScale > widthScale)
            {
                o.inSampleSize = heightScale;
            }
            else
            {
                o.inSampleSize = widthScale;
            }
        }
        
        o.inJustDecodeBounds = false;
        o.inPurgeable = true;
        o.inInputShareable = true;       
        o.inTempStorage = new byte[16*1024];
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        o.inScaled = false;
        
        return BitmapFactory.decodeFile(path, o);
    }  
    
	
    /**
     * Adds the Status column to tblWorkTracking. SQLite throws if the column already exists, and
     * the catch ignores that, so repeated calls do no harm.
     */
    protected void AlterTableWorkTracking()
    {
    	try 
        {  
	 		String str = "";
	    	str = str + "  ALTER TABLE tblWorkTracking ";  
	    	str = str + "     ADD COLUMN Status    ";
	
	    	myDB.execSQL(str); 
        } 
        catch (Exception e) 
        {                 
        } 
    } 
    
    /**
     * Sends one SOAP 1.1 call in the .NET style with the web site and both arguments. The reply
     * text is cut after the first "=" and before the next ";". For a body printed as
     * "Response{Result=Sent; }", that yields "Sent". Any exception, including a reply without "=",
     * returns "".
     */
    protected String SmartPhone(String tableName, String facilityID)
    {
        try 
        {              
           request = null;
           envelope = null;
           androidHttpTransport = null;
           resultString = null;
           
               request = new SoapObject("http://tempuri.org/","SmartPhone");            
               request.addProperty("webSite", WEBSITE.toString());         
               request.addProperty("facilityID", facilityID.toString());            
               request.addProperty("tableName", tableName.toString());
                      
               envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
               envelope.dotNet = true;      
               
               envelope.setOutputSoapObject(request);            
               
               androidHttpTransport = new HttpTransportSE("https://soap-host.example/service1.asmx");            
  			 
               androidHttpTransport.call("/SmartPhone", envelope);
               
               Soapresult = (SoapObject) envelope.bodyIn;
           
           return Soapresult.toString().split("=")[1].toString().split(";")[0].toString();

        } 
        
        catch (Exception e) 
        {                 
        	return "";
        } 
    } 	    

    
    /**
     * Sends the photo as a full-quality JPEG byte array. MarshalBase64 is registered so the array
     * is encoded as base64 in the envelope. The file name is "_" + key + "_" + the path, with the
     * camera folder prefix removed, so "IMG_1.jpg" under that folder becomes "_K_IMG_1.jpg" for
     * key K.
     */
    protected void SendImages(String data, String typeKey, Bitmap bmp)
    {
        MarshalBase64 marshal = new MarshalBase64();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        byte[] bArray = bytes.toByteArray();

        String fileName = "_" + typeKey.toString() + "_" + data.toString().replace("/mnt/sdcard/DCIM/Camera/", "");

        try {
            request = null;
            envelope = null;
            androidHttpTransport = null;
            resultString = null;

            request = new SoapObject("http://tempuri.org/",
                    "SendImages");
            request.addProperty("imageData", bArray);
            request.addProperty("webSite", WEBSITE.toString());
            request.addProperty("facilityID", tvSite.getText().toString());
            request.addProperty("fileName", fileName.toString());


            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            marshal.register(envelope);

            androidHttpTransport = new HttpTransportSE(
                    "https://soap-host.example/service1.asmx");

            androidHttpTransport.call("/SendImages", envelope);

        } catch (Exception e) {

        }
    }

    /**
     * Like SendImages, but also sends worktype "SR". It returns true whenever the call completes
     * without an exception, whatever the reply says, and SendDeleteImage relies on that to decide
     * on deleting the file.
     */
    protected boolean SendImagesbyType(String data, String typeKey, Bitmap bmp)
    {
        MarshalBase64 marshal = new MarshalBase64();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        byte[] bArray = bytes.toByteArray();

        String fileName = "_" + typeKey.toString() + "_" + data.toString().replace("/mnt/sdcard/DCIM/Camera/", "");

        try {
            request = null;
            envelope = null;
            androidHttpTransport = null;
            resultString = null;

            request = new SoapObject("http://tempuri.org/",
                    "SendImagesbyType");
            request.addProperty("imageData", bArray);
            request.addProperty("webSite", WEBSITE.toString());
            request.addProperty("facilityID", tvSite.getText().toString());
            request.addProperty("fileName", fileName.toString());
            request.addProperty("worktype", "SR");


            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            marshal.register(envelope);

            androidHttpTransport = new HttpTransportSE(
                    "https://soap-host.example/service1.asmx");

            androidHttpTransport.call("/SendImagesbyType", envelope);
            return true;

        } catch (Exception e) {
            return false;
        }
    }
}
