/*
 * Edits one saved service-request record held in a local SQLite database, together with up to
 * three photos attached to it. onCreate opens the database, reads the month filter and the
 * tblUserInfo row (site, web site, user ID, schedule key), then loads the tblWorkTracking row
 * whose TypeKey equals that key into the note field and time views. Photos pass through three slot
 * columns in tblUserInfo: the camera button's label names the next free slot, a finished capture
 * writes the file path into it, and saving copies the note and slots back to the record. Every
 * query shares the single cursor field c, and fields filled by one read (WEBSITE, USERID,
 * vPWScheduleKey) are used by later methods, so those reads must come first. SOAP helpers at the
 * end send text queries and JPEG images to a web service and return or discard its reply.
 */
package com.JaldeVex;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class SREdit extends AppCompatActivity {
	
	/**
	 * Request code for the camera launch. onActivityResult branches on resultCode alone, so this
	 * value is not read back there.
	 */
	static final int CAMERA_RESULT = 0;
	/**
	 * Content URI the camera writes the full-size photo to. It is set in TakingPicture before the
	 * camera starts and read in onActivityResult, and it survives recreation through the saved
	 * instance state.
	 */
	Uri imageFileUri;
	/**
	 * File-system path behind imageFileUri. This string, not the URI, is what gets stored in a
	 * photo slot.
	 */
	String filepath;
		
	/**
	 * Bounds used to pick a decode sample size after a capture. A photo larger than this in both
	 * dimensions is decoded at a reduced size.
	 */
	public static final int DISPLAYWIDTH = 300;
	public static final int DISPLAYHEIGHT = 300;
	
	ImageButton imageButton;  
	String vToday;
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
	 * Key of the record being edited. GetSite reads it from tblUserInfo, and it is bound as
	 * TypeKey in the load, update and delete statements on tblWorkTracking.
	 */
	String vPWScheduleKey = "";
	String vShift = "";
	String vWorkGroup = "";
	
	String vFirstLoad = "";
	/**
	 * Absolute path of the app's database file, opened read-write by DBOpen.
	 */
	String path = ("/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db");
	
	/**
	 * The three photo slots, filled in order A, B, C. An empty string means the slot is free, and
	 * the first free slot decides both the button label and where the next photo goes.
	 */
	String ImagePictureA = "";
	String ImagePictureB = "";
	String ImagePictureC = "";
	
	String vStatus = "";
	
	/**
	 * Empty after a successful capture and "No" after a cancelled one. UpdatePicture writes a slot
	 * only while this is empty.
	 */
	String vTakePic = "";
	/**
	 * Mirrors the text last set on the camera button.
	 */
	String vPic = "";
	
	String vPMQCAllData = "";
	
	String WEBSITE = "";
	
	String USEBARCODE = "";
	String USEMULTISITE = "";
	String USEBUIDING = "";
	
	/**
	 * Combined with WEBSITE as "WEBSITE.USERID" to look up the user in tblUser.
	 */
	String USERID = "";
	String FullUserName = "";
	String FullUserID = "";
	
	/**
	 * The date-range strings below are all derived by SetMonthFilter from the current date shifted
	 * by ADDMONTH.
	 */
	String TODAYDATE = "";
	String THISMONTH = "";
	String STARTMONTH = "";
	String ENDMONTH = "";
	
	String STARTWEEK = "";
	String ENDWEEK = "";
	
	String STARTDATE = "";
	String ENDDATE = "";
	
	/**
	 * Default location IDs copied from the first row of tblFacility by GetDefaultLocation.
	 */
	String JamsToBuildingID = "";
	String JamsToFloorID = "";
	String JamsToZoneID = "";
	String JamsToRoomID = "";
	String FamsToBuildingID = "";
	String FamsToFloorID = "";
	String FamsToZoneID = "";
	String FamsToRoomID = "";

	private Button btnTakePic = null;
	
	String vWorkTrackingAllData = "";
	
	/**
	 * Month offset read from tblFilter. It stays 0, meaning the current month, when no row exists
	 * or the value does not parse.
	 */
	Integer ADDMONTH =0;
	Integer DURATION = 5;
	
	private Spinner SPicMenus;
	private Handler h;
	private EditText ETNote;
	private EditText ETNote2;
	
	
	private TextView tvBarcodeID = null;
	
	private TextView tvMessage = null;
	private TextView tvMessage2 = null;
	private TextView tvDescription = null;
	private TextView tvSite = null;
	private TextView tvEndTime = null;
	private TextView tvStartTime = null;
	private TextView tvEndTime2 = null;
	private TextView tvStartTime2 = null;
	private TextView tvEndTime3 = null;
	private TextView tvStartTime3 = null;

	Spinner SBuilding;
	Spinner SFloor;
	Spinner SZone;
	Spinner SRoom;
	Spinner SType;

	ArrayAdapter<String> adapterBuilding ;
	ArrayAdapter<String> adapterFloor;
	ArrayAdapter<String> adapterZone;
	ArrayAdapter<String> adapterRoom;
	ArrayAdapter<String> adapterType;
	
	Button btnDownloadBuilding;
	
	/**
	 * SOAP objects shared by the web-service helpers. Each helper nulls and rebuilds them, so a
	 * call never reuses another call's request.
	 */
	SoapObject request;
    SoapSerializationEnvelope envelope;
    HttpTransportSE androidHttpTransport;
    SoapPrimitive resultString;
    SoapObject Soapresult;
    
    SQLiteDatabase myDB;

	Bitmap bmp;
		
    
    Calendar calToday;
    
    /**
     * The one cursor every query assigns. A new query replaces whatever cursor a previous method
     * left here, so reading a result must finish before the next query runs.
     */
    Cursor c;
    Cursor c2;
    
    void showToast(CharSequence msg)
    {
       Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
 	
 	int dh;
 	int dw;
 	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		// The order of the calls below matters: the database must be open before any read,
 		// GetFilter before SetMonthFilter, and GetSite before GetEditWorkTracking, which needs
 		// vPWScheduleKey.
 		super.onCreate(savedInstanceState);

		setContentView(R.layout.sredit);
		// Permitting everything lets the SOAP helpers make their blocking network calls on the UI
		// thread without a StrictMode violation.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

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
		
		tvBarcodeID = (TextView)findViewById(R.id.BarcodeID);
		
		// Produces MM/dd/yyyy text for today.
		vToday = GetToday();			
		
		DBOpen();
		
		// Sets ADDMONTH, which SetMonthFilter uses on the next line.
		GetFilter();
		
		SetMonthFilter(ADDMONTH);
			
		// Fills SITE, WEBSITE, USERID and vPWScheduleKey from the first tblUserInfo row.
		GetSite();
		
		tvSite.setText(SITE);
		
		// Loads the record, hides the update button unless the record is still unsent, and copies
		// the record's photo slots into tblUserInfo.
		GetEditWorkTracking(vPWScheduleKey);
		
		Button viewWorkTracking = (Button) findViewById(R.id.ViewWorkTracking);
		viewWorkTracking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
		       
				Intent intent = new Intent(view.getContext(), ViewWorkTrackingData.class);
				// finish() follows at once, so this screen closes and no result comes back to it;
				// the list screen replaces it.
				startActivityForResult(intent, 0);
				
				finish();
			}
		});
		
		ETNote = (EditText)findViewById(R.id.EditNote);
		
		btnTakePic = (Button)findViewById(R.id.btnTakePic);
		btnTakePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Reloading the slots before the camera opens lets UpdatePicture pick the free
				// slot as it stands in the database.
				GetLastImage();

				TakingPicture();		

			}
		});	

		// Long press opens the photo menu. Returning true consumes the event, so the ordinary
		// click handler does not also start the camera.
		btnTakePic.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				try
				{	
					SpinnerPicMenusLongClick();
				}
				catch(Exception ex)
				{
				}

				return true;
			  }
			});
		
		Button btnUpdateTicket = (Button) findViewById(R.id.btnUpdateTicket);
		btnUpdateTicket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				UpdateTicketData();

			}
		});
		
		
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		// Deletes every tblWorkTracking row with the current key, then opens the list screen and
		// closes this one.
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				DeleteWorkTracking(vPWScheduleKey);
				
				Intent intent = new Intent(view.getContext(), ViewWorkTrackingData.class);
				startActivityForResult(intent, 0);
				
				finish();

			}
		});

		Button btnGoList = (Button) findViewById(R.id.btnGoList);
		btnGoList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
		       
				Intent intent = new Intent(view.getContext(), ViewWorkTrackingData.class);
				startActivityForResult(intent, 0);
				
				finish();

			}
		});
		
		Button btnChangeSite = (Button) findViewById(R.id.ChangeSite);
		btnChangeSite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The current site is handed to ChangeSite under the key "Site".
				Bundle b = new Bundle();
				b.putString("Site", SITE.toString());
				
				tvMessage.setText("");
				
				// Empties all three photo slots in tblUserInfo, so the next record starts again at
				// Pic 0.
				ResetImage();
				
				// Mode 0 is private mode. The "edit" preference is set to "Hide" both here and at
				// the end of onCreate.
				SharedPreferences settings = getSharedPreferences("SR_Tracking", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("edit", "Hide");
				editor.commit();             

				Intent intent = new Intent(view.getContext(), ChangeSite.class).putExtras(b);
				startActivityForResult(intent, 0);
				
				finish();
			}
		});

		btnDownloadBuilding = (Button) findViewById(R.id.DownloadBuilding);
		btnDownloadBuilding.setVisibility( View.INVISIBLE);
		
		GetUseMultisite();
		
		// Any value containing "Inactive" hides the change-site button. Every other value,
		// including the empty default left when no row is found, shows it.
		if( USEMULTISITE.toString().indexOf("Inactive") > -1)
		{
			btnChangeSite.setVisibility( View.GONE);
		}
		else
		{
			btnChangeSite.setVisibility( View.VISIBLE);
		}	
		
		vFirstLoad = "Y";
		
		// The view is hidden, but its text still serves as the facility ID in SendImages and
		// SendImagesbyType.
		tvSite.setVisibility( View.INVISIBLE);
		
		SharedPreferences settings = getSharedPreferences("SR_Tracking", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("edit", "Hide");
		editor.commit();             
				
	    GetLastImage();
	    
		SetPicture();
		
 	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// A screen made anew while the camera was open (the phone turned) gets the photo's path back
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageFileUri", imageFileUri);
		outState.putString("filepath", filepath);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs before a pending onActivityResult is delivered, so a recreated screen has the
		// URI and path again by the time the camera result arrives.
		imageFileUri = savedInstanceState.getParcelable("imageFileUri");
		filepath = savedInstanceState.getString("filepath");
	}
	
	protected void DBOpen()
	{
		// openOrCreateDatabase creates an empty file if none exists. In that case the table
		// queries throw and are caught, and the fields keep their defaults.
		myDB = openOrCreateDatabase(path.toString(), SQLiteDatabase.OPEN_READWRITE, null);
	}
	
	protected void DBClose()
	{
		if (myDB != null)
			myDB.close();	
	}
	
	protected void UpdateTicketData()
	{
		try
		{ 		
			// An empty note stops the save with a message. Nothing is written to tblWorkTracking.
			if( ETNote.getText().toString().length() < 1)
			{ 
				tvMessage.setText("There is no data.");
				tvMessage.setVisibility( View.VISIBLE);
				return;
			}
			
			String vTypeKey = vPWScheduleKey;
			
			// Loads the location IDs and the user's full name before SetStartTime does the actual
			// save.
			GetDefaultLocation();
			
			GetFullUserName();
			
			SetStartTime(vTypeKey);
			
		}
		catch (Exception ex)
		{
		} 	
	}
	
	protected void DeleteWorkTracking(String TypeKey)
	{
		try
		{
			String sql = "";
			            
            // The key is bound as a parameter, so any text in it is matched literally.
            sql = "  DELETE FROM tblWorkTracking " + 
	        	   "                                 " + 
	      	       " WHERE TypeKey = ?";   
			
			myDB.execSQL(sql, new Object[] { String.valueOf(TypeKey) });   
		}
		catch (Exception ex)
		{
		}
	}
	
	
	protected void GetLastImage()
	{
		
		try
		{
		
			// No WHERE clause, so the first row returned is the one read. When the table is empty,
			// all three slot fields keep their previous values.
			String sql = "  SELECT ImagePictureA " +
						   " 	    , ImagePictureB " +
						   " 	    , ImagePictureC " +

			  		       "    FROM tblUserInfo " +
			  		   	   	    "";
			c = myDB.rawQuery(sql, null);
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					// Always true right after a successful moveToFirst, so this reads exactly the
					// first row.
					if ( c.isFirst() )
					{
						ImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
						ImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
						ImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Label counts the filled slots, testing in order A, B, C and stopping at the first empty one.
	 * A empty gives "Pic 0"; A filled with B empty gives "Pic 1"; all three filled gives "Pic 3".
	 * A filled B does not count while A is empty.
	 */
	protected void SetPicture()
	{
		
		if( ImagePictureA.length() < 1)
		{ 
			vPic = "Take\nPictures (Pic 0)";
			btnTakePic.setText("Take\nPictures (Pic 0)");
		}
		else if( ImagePictureB.length() < 1)
		{
			vPic = "Take\nPictures (Pic 1)";
			btnTakePic.setText("Take\nPictures (Pic 1)");
		}
		else if( ImagePictureC.length() < 1)
		{
			vPic = "Take\nPictures (Pic 2)";
			btnTakePic.setText("Take\nPictures (Pic 2)");
		}
		else
		{
			vPic = "Take\nPictures (Pic 3)";
			btnTakePic.setText("Take\nPictures (Pic 3)");
		}
		
	}
	
	protected void TakingPicture()
	{
			
			ContentValues values = new ContentValues();
		    // Inserting an empty row into the media store yields a fresh content URI for the
		    // camera to write into.
		    imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		 
			// The path is resolved now, before the camera runs, because onActivityResult stores
			// filepath, not the URI.
			filepath = getRealPathFromURI(imageFileUri).toString();
		    
		    // EXTRA_OUTPUT makes the camera save the full image at imageFileUri rather than
		    // returning a thumbnail.
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		    startActivityForResult(intent, CAMERA_RESULT);
		    
	}
	
	protected void SpinnerPicMenusLongClick()
	{
		try
		{
		
			ArrayList<String> list = new ArrayList<String> ();
			SPicMenus  = (Spinner)this.findViewById(R.id.SpinnerPicMenus) ;
			
			// Position 0 matches neither branch in the listener, so the selection the spinner
			// reports when its adapter is first set triggers no action.
			list.add("Select a Menu");
			list.add("Edit Pitures");
			list.add("Refresh Number of Pictures");
			
			ArrayAdapter<String> adapter =new ArrayAdapter<String>
	        (this,R.layout.textview,list);
	        
	        adapter.setDropDownViewResource(R.layout.textview);
	        
	        SPicMenus.setAdapter(adapter);

	        // The handler is created on the UI thread, so the delayed Runnable reopens the spinner
	        // on the UI thread. The background thread only schedules it.
	        h = new Handler(); 
			SPicMenus.performClick();
	        
			Thread t = new Thread(new Runnable(){ 
			@Override
			    public void run()
			    {
			        h.postDelayed(new Runnable(){
			          @Override
			          public void run() 
			          {              
			        	  SPicMenus.performClick();  
			          }      
			        }, 50000000 );   
			    }  
			}); 
			
			t.start();
			
			SPicMenus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{

				@Override
				public void onItemSelected(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
						
					String lb = arg0.getItemAtPosition(arg2).toString();

					// These tests match the list strings added above by substring, so renaming a
					// menu item means updating both places.
					if( lb.toString().indexOf("Edit Pitures") > -1)
					{
						Intent intent1 = new Intent(arg1.getContext(), TakeButtonImage.class);
						startActivityForResult(intent1, 0);
					}
					else if( lb.toString().indexOf("Refresh Number of Pictures") > -1)
					{
						
						// Rereads the slots from tblUserInfo and refreshes the button label.
						GetLastImage();
						
						SetPicture();
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});	
		}
		catch(Exception Ex)
		{
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Any cancelled or failed child activity lands in the else branch and only sets vTakePic
	    // to "No".
	    if( resultCode == RESULT_OK)
	    {	
			 
	    	try
			{
			    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				// A bounds-only decode reads just the width and height; no pixels are allocated.
				bmpFactoryOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, bmpFactoryOptions);
					
				// Example: a 3000×4000 photo gives heightRatio ceil(4000/300)=14 and widthRatio
				// ceil(3000/300)=10. Both exceed 1, so inSampleSize becomes the larger value, 14.
				// If either ratio is 1 or less, the image is decoded without sampling.
				int heightRatio = (int) (Math.ceil(bmpFactoryOptions.outHeight/(float)DISPLAYHEIGHT));
				int widthRatio = (int) (Math.ceil(bmpFactoryOptions.outWidth/(float)DISPLAYWIDTH));
				
				if( heightRatio > 1 && widthRatio > 1)
				{
					if( heightRatio > widthRatio)
					{
						bmpFactoryOptions.inSampleSize = heightRatio;
					}
					else
					{
						bmpFactoryOptions.inSampleSize = widthRatio;
					}
				}
				
				bmpFactoryOptions.inJustDecodeBounds = false;
				bmpFactoryOptions.inPurgeable = true;
				bmpFactoryOptions.inInputShareable = true;
				bmpFactoryOptions.inTempStorage = new byte[16*1024];
				bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bmpFactoryOptions.inScaled = false;
				
				BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, bmpFactoryOptions);   
			}
			catch(Exception ex)
			{
			}	
			
			// Clearing the flag lets UpdatePicture store filepath in the first free slot.
			vTakePic = "";
			
			UpdatePicture();        
		
			// Saves immediately after a capture. With an empty note the save stops at "There is no
			// data.", but the slot written just before stays in tblUserInfo.
			UpdateTicketData();
		 }
    	 else
    	 {
    		 vTakePic = "No";
    	 }
	}
	
	
	/**
	 * Writes filepath into the first free slot of tblUserInfo and moves the label to the next
	 * count. The slot fields themselves are not changed here; SetStartTime reloads them through
	 * GetLastImage before copying them to the record.
	 */
	protected void UpdatePicture()
	{
		
		if( ImagePictureA.length() < 1)
		{ 
			if( vTakePic.length() < 1)
			{
				UpdateImagePicture("ImagePictureA", filepath.toString());					
				vPic = "Take\nPictures (Pic 1)";
				btnTakePic.setText("Take\nPictures (Pic 1)");
			}
		}
		else if( ImagePictureB.length() < 1)
		{ 
			if( vTakePic.length() < 1)
			{
				UpdateImagePicture("ImagePictureB", filepath.toString());					
				vPic = "Take\nPictures (Pic 2)";
				btnTakePic.setText("Take\nPictures (Pic 2)");
			}
		}
		else if( ImagePictureC.length() < 1)
		{ 	
			if( vTakePic.length() < 1)
			{
				UpdateImagePicture("ImagePictureC", filepath.toString());					
				vPic = "Take\nPictures (Pic 3)";
				btnTakePic.setText("Take\nPictures (Pic 3)");
			}
		}
		else
		{
			showToast("There are already 3 photos.");
			showToast("There are already 3 photos.");
			showToast("There are already 3 photos.");
		}
			
	}
	
	/**
	 * Chooses the SET column by substring match on the name. There is no WHERE clause, so every
	 * tblUserInfo row is updated. A name matching none of the three leaves a statement with no SET
	 * clause; SQLite rejects it, the catch drops the error, and nothing changes.
	 */
	protected void UpdateImagePicture(String ImagePicture, String vValue)
	{
		try
		{
			
			String sql = "";
			            
            sql = "  UPDATE tblUserInfo " + 
	  	       	  "                               ";   
            
            if( ImagePicture.toString().indexOf("ImagePictureA") > -1)
            {
            	sql = "  UPDATE tblUserInfo " + 
            		  "    SET ImagePictureA = ?     ";
            }
            else if( ImagePicture.toString().indexOf("ImagePictureB") > -1)
            {
            	sql = "  UPDATE tblUserInfo " + 
            		  "    SET ImagePictureB = ?     ";
            }
            else if( ImagePicture.toString().indexOf("ImagePictureC") > -1)
            {
            	sql = "  UPDATE tblUserInfo " + 
            		  "                                 " + 
		      		  "    SET ImagePictureC = ?     ";
            }
            
            myDB.execSQL(sql, new Object[] { String.valueOf(vValue) });   
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Reads the DATA column, the file path, for the URI. managedQuery ties the cursor to this
	 * activity's lifecycle, and the URI must resolve to at least one row for getString to succeed.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	protected void GetSite()
	{
		try
		{
		
			String sql = "  SELECT Site " +
						   " 	    , WebSite " +
						   " 	    , UserID " +
						   " 	    , PWScheduleKey " +

			  		       "    FROM tblUserInfo " +
			  		   	   	    "";
			c = myDB.rawQuery(sql, null);
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						WEBSITE = c.getString(c.getColumnIndex("WebSite"));
						SITE = c.getString(c.getColumnIndex("Site"));
						USERID = c.getString(c.getColumnIndex("UserID"));
						
						// This key decides which tblWorkTracking record the screen edits.
						vPWScheduleKey = c.getString(c.getColumnIndex("PWScheduleKey"));
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Loads only the time and note for a key. The views are filled only when StartTime is longer
	 * than one character, so an empty value leaves the screen as it was.
	 */
	protected void GetWorkTracking(String TypeKey)
	{
		
		try
		{
		
			String sql = "  SELECT StartTime " +
						   " 	    , EndTime " +
						   " 	    , Description " +
						   " 	    , TypeKey " +

			  		       "    FROM tblWorkTracking " +
			  		   	   "  WHERE TypeKey = ?";
			c = myDB.rawQuery(sql, new String[] { String.valueOf(TypeKey) });
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						String StartTime = c.getString(c.getColumnIndex("StartTime"));
						String EndTime = c.getString(c.getColumnIndex("EndTime"));
						String Description = c.getString(c.getColumnIndex("Description"));
						
						if( StartTime.toString().length() > 1)
						{
							GetStartTimeFormat(StartTime);
                     
							EditText et = (EditText)findViewById(R.id.EditNote);
							et.setText(Description);
						}
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Loads the record for the key, including its photo slots and status. No matching row leaves
	 * every field and view unchanged.
	 */
	protected void GetEditWorkTracking(String TypeKey)
	{
		
		try
		{
		
			String sql = "  SELECT StartTime " +
						   " 	    , Description " +
						   " 	    , TypeKey " +
						   " 	    , ImagePictureA " +
						   " 	    , ImagePictureB " +
						   " 	    , ImagePictureC " +
						   " 	    , Status " +

			  		       "    FROM tblWorkTracking " +
			  		   	   "  WHERE TypeKey = ?";
			c = myDB.rawQuery(sql, new String[] { String.valueOf(TypeKey) });
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						String StartTime = c.getString(c.getColumnIndex("StartTime"));
						String Description = c.getString(c.getColumnIndex("Description"));
						
						// Slots now come from the record rather than from tblUserInfo.
						ImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
						ImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
						ImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));
						vStatus = c.getString(c.getColumnIndex("Status"));
						
						if( StartTime.toString().length() > 1)
						{
							GetStartTimeFormat(StartTime);
                     
							EditText et = (EditText)findViewById(R.id.EditNote);
							et.setText(Description);
						}
						
						Button btnUpdateTicket = (Button) findViewById(R.id.btnUpdateTicket);
						
						// Only requests that have not been sent yet can still be updated
						if( vStatus.toString().indexOf("Not Sent") <= -1)
						{
							btnUpdateTicket.setVisibility(View.GONE);
						}
						
						// Copies the record's slots into tblUserInfo so the camera flow continues
						// numbering from this record's photos. NULL columns are stored as ''.
						UpdateImagePicture(ImagePictureA,ImagePictureB,ImagePictureC);
						
	                    // Reading back replaces any null slot field with the '' just stored, so
	                    // the length checks in SetPicture and UpdatePicture see strings.
	                    GetLastImage();
	                   
	                    SetPicture();
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Calendar.MONTH is zero-based, so month index 2 becomes 3 and is padded to "03". A day of 5
	 * becomes "05". The result is month/day/year; any exception returns "".
	 */
	protected String GetToday()
	{
		
		String vToday = "";
				
		try
		{
			
			calToday = Calendar.getInstance();	
			
	        String vMonth = Integer.toString(calToday.get(Calendar.MONTH)+1);
	        
	        if ( vMonth.toString().length() < 2 ) vMonth = "0" + Integer.toString(calToday.get(Calendar.MONTH)+1);
	        else vMonth = Integer.toString(calToday.get(Calendar.MONTH)+1);
			
	        String vDay = Integer.toString(calToday.get(Calendar.DATE));
	        
	        if ( vDay.toString().length() < 2 ) vDay = "0" + calToday.get(Calendar.DATE);
	        else vDay = "" + calToday.get(Calendar.DATE);
	        
	        vToday = (vMonth.toString()+"/"+vDay.toString()+"/"+calToday.get(Calendar.YEAR)).toString();  
	        
	        return vToday.toString();
	        
		}
		catch(Exception ex)
		{
			vToday = "";
			return vToday.toString();
		}
		
	}
	
	/**
	 * Builds a 14-digit yyyyMMddHHmmss stamp, each part zero-padded to two digits. Month 3, day 5
	 * at 9:07:02 gives the year followed by "0305090702". Date.getHours counts 0–23, so the hour
	 * is 24-hour.
	 */
	protected String GetTimeStamp()
	{
		
		String vTimeStamp = "";
				
		try
		{
			Date vDate = new Date();
			
			Calendar calendar = Calendar.getInstance();
			
	        String vMonth = Integer.toString(calendar.get(Calendar.MONTH)+1);
	        
	        if ( vMonth.toString().length() < 2 ) vMonth = "0" + Integer.toString(calendar.get(Calendar.MONTH)+1);
	        else vMonth = Integer.toString(calendar.get(Calendar.MONTH)+1);
			
	        String vDay = Integer.toString(calendar.get(Calendar.DATE));
	        
	        if ( vDay.toString().length() < 2 ) vDay = "0" + calendar.get(Calendar.DATE);
	        else vDay = "" + calendar.get(Calendar.DATE);
	        
	        String vHour = Integer.toString(vDate.getHours());
	        
	        if ( vHour.toString().length() < 2 ) vHour = "0" + vDate.getHours();
	        else vHour = "" + vDate.getHours();
	        
	        String vMinute = Integer.toString(vDate.getMinutes());
	        
	        if ( vMinute.toString().length() < 2 ) vMinute = "0" + vDate.getMinutes();
	        else vMinute = "" + vDate.getMinutes();
	        
	        String vSecond = Integer.toString(vDate.getSeconds());
	        
	        if ( vSecond.toString().length() < 2 ) vSecond = "0" + vDate.getSeconds();
	        else vSecond = "" + vDate.getSeconds();
			
			// The int year comes first, but adding a String to it makes the whole expression
			// string concatenation, not arithmetic.
			vTimeStamp = (calendar.get(Calendar.YEAR) + vMonth.toString() + vDay.toString() + vHour.toString() + vMinute.toString() + vSecond.toString()).toString();
						
		}
		catch(Exception ex)
		{
		}
		
		return vTimeStamp;
	}
	
	
	protected void GetDefaultLocation()
	{
		
		try
		{
		
			// Reads the eight location IDs from the first tblFacility row. An empty table leaves
			// them at their previous values.
			String sql = "  SELECT JamsToBuildingID " +
						   " 	    , JamsToFloorID " +
						   " 	    , JamsToZoneID " +
						   " 	    , JamsToRoomID " +
						   " 	    , FamsToBuildingID " +
						   " 	    , FamsToFloorID " +
						   " 	    , FamsToZoneID " +
						   " 	    , FamsToRoomID " +

			  		       "    FROM tblFacility " +
			  		   	   	    "";
			c = myDB.rawQuery(sql, null);
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						JamsToBuildingID = c.getString(c.getColumnIndex("JamsToBuildingID"));
						JamsToFloorID = c.getString(c.getColumnIndex("JamsToFloorID"));
						JamsToZoneID = c.getString(c.getColumnIndex("JamsToZoneID"));
						JamsToRoomID = c.getString(c.getColumnIndex("JamsToRoomID"));
						
						FamsToBuildingID = c.getString(c.getColumnIndex("FamsToBuildingID"));
						FamsToFloorID = c.getString(c.getColumnIndex("FamsToFloorID"));
						FamsToZoneID = c.getString(c.getColumnIndex("FamsToZoneID"));
						FamsToRoomID = c.getString(c.getColumnIndex("FamsToRoomID"));
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	protected void GetFullUserName()
	{
		
		try
		{
			
			String sql = "  SELECT FirstName " +
						   " 	    , LastName " +

			  		       "   FROM tblUser " +
			  		   	   "  WHERE UserID = ?  COLLATE NOCASE " + "";
			// The bound key is WEBSITE + "." + USERID, so GetSite must have run. For WEBSITE "abc"
			// and USERID "u1" the lookup key is "abc.u1", matched case-insensitively.
			c = myDB.rawQuery(sql, new String[] { WEBSITE + "." + USERID });
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						FullUserName = c.getString(c.getColumnIndex("FirstName")) + " " + c.getString(c.getColumnIndex("LastName"));
						// FullUserID is set only when a matching user is found. Otherwise both
						// name fields keep their old values.
						FullUserID = WEBSITE + "." + USERID;
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Clears the six start/end time views and hides both message views. SetStartTime calls this
	 * before writing new text.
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
			tvMessage.setVisibility( View.GONE);
			
			tvMessage2.setText("");
			tvMessage2.setVisibility( View.GONE);
		}
		catch(Exception ex)
		{
		}			
		
	}
	
	/**
	 * The parameters shadow the fields of the same names. A null argument (a NULL column) is
	 * stored as '', an empty slot, as the slot tests read it.
	 */
	protected void UpdateImagePicture(String ImagePictureA, String ImagePictureB,String ImagePictureC)
	{
		try
		{
			
			String sql = "";
            
            // There is no WHERE clause, so all three slots are overwritten in every tblUserInfo
            // row.
            sql = "  UPDATE tblUserInfo " + 
        		  "    SET ImagePictureA = ?     " + 
        		  "        ,ImagePictureB = ?     " +
        		  "        ,ImagePictureC = ?     ";
		
            myDB.execSQL(sql, new Object[] { ImagePictureA == null ? "" : ImagePictureA, ImagePictureB == null ? "" : ImagePictureB, ImagePictureC == null ? "" : ImagePictureC });   
		}
		catch (Exception ex)
		{
		}
	}
	
	protected void UpdatePWScheduleKey()
	{
		try
		{
			
			String sql = "";
			            
            // Writes the current key into every tblUserInfo row.
            sql = "  UPDATE tblUserInfo " + 
	  	       	  "    SET PWScheduleKey = ?     ";   
            
            myDB.execSQL(sql, new Object[] { String.valueOf(vPWScheduleKey) });   
		}
		catch (Exception ex)
		{
		}
	}
	
	protected void UpdateWorkTracking(String vTypeKey, String Description)
	{
		try
		{
			
			String sql = "";
            
            sql = "  UPDATE tblWorkTracking " + 
        		  "    SET Description   = ?     " +
        		  "        ,ImagePictureA = ?     " + 
        		  "        ,ImagePictureB = ?     " +
        		  "        ,ImagePictureC = ?     " +
				  " WHERE TypeKey = ?";
		
            // The three slot values come from the fields, not from the parameters, so they must be
            // reloaded before this call. SetStartTime does this through GetLastImage.
            myDB.execSQL(sql, new Object[] { Description, String.valueOf(ImagePictureA), String.valueOf(ImagePictureB), String.valueOf(ImagePictureC), vTypeKey });   
            
    		// This overwrites the "Requested Date" text GetStartTimeFormat just placed in
    		// tvStartTime2. After a save, that view shows the saved message and tvStartTime3 keeps
    		// the formatted time. The message appears only if execSQL did not throw.
    		tvStartTime2.setText("Your request is saved.");
		}
		catch (Exception ex)
		{
		}
	}

	protected void SetStartTime(String vTypeKey)
	{
		try
		{
			
	        // The stamp is taken before anything else, so the displayed request time is the moment
	        // the save began.
	        String vTimeStamp = GetTimeStamp();
	        
	        ResetData();
			
	        String vDescription = "";
	               
	        // Closing and reopening leaves myDB as a new connection to the same file for the reads
	        // and the update that follow.
	        DBClose();
	        DBOpen();
	        
	        GetLastImage();
	        
	        // An empty key saves nothing, and the views stay as ResetData left them.
	        if( vTypeKey.length() > 0)
	        {
	        	
	        	if( ETNote.getText().toString().length() > 0)
	        	{
	        		vDescription = ETNote.getText().toString();
	        	}
	        	
	        	// Shows the new stamp as the request time in tvStartTime3 and tvStartTime2.
	        	GetStartTimeFormat(vTimeStamp);
	        	
		        UpdateWorkTracking(vTypeKey, vDescription);
			        	
		        // Rereads the slots after the save and refreshes the camera button label.
		        GetLastImage();
		        
		        SetPicture();
	        }

		}
		catch (Exception ex)
		{
		}
		
	}
	
	/**
	 * Splits a compact timestamp into display text. For a 14-character input laid out as YYYY + AA
	 * + BB + hh + mm + ss, the two characters after the year go into vMonth and the next two into
	 * vDay. Both views therefore show AA/BB/YYYY, in the input's own order. GetTimeStamp
	 * produces MMdd in that position, so its output displays as MM/dd/YYYY hh:mm:ss.
	 */
	protected void GetStartTimeFormat(String StartTime)
	{
		
		try
		{
            
            String vOneDigitMonth = "";
            
            // A 13-character input is taken to have a one-digit month right after the year. vMonth
            // then takes only that digit, while day, hour, minute and second are still read from
            // the end. An input too short for these substrings throws, and the catch leaves both
            // views unchanged.
            if( StartTime.length() == 13) vOneDigitMonth = "yes";
            
    		String vYear = StartTime.substring( 0, 4);
    		// For a 14-character input, vTempTime has 10 characters: month at 0–2, day 2–4, hour
    		// 4–6, minute 6–8, second 8–10.
    		String vTempTime = StartTime.substring( 4, StartTime.length());
    		String vMonth = vTempTime.substring( 0, 2);
    		
    		// vOneDigitMonth can only hold the literal "yes" or "", and equal string literals are
    		// the same interned object. So == is true exactly when the 13-character branch ran.
    		if( vOneDigitMonth == "yes") vMonth = vTempTime.substring( 0, 1);
    		
    		// These offsets count from the end of vTempTime, so the last eight characters must
    		// always be two each of day, hour, minute and second.
    		String vDay = vTempTime.substring( vTempTime.length() - 8, vTempTime.length() - 6);
    		String vHour = vTempTime.substring( vTempTime.length() - 6, vTempTime.length() - 4);
    		String vMinute = vTempTime.substring( vTempTime.length() - 4, vTempTime.length() - 2);
    		String vSecond = vTempTime.substring( vTempTime.length() - 2, vTempTime.length() - 0);
    		
    		// tvStartTime3 shows the date first; tvStartTime2 shows the time first behind a
    		// "Requested Date" label.
    		tvStartTime3.setText(vMonth.toString() + "/" + vDay.toString() + "/" + vYear.toString() + " " + vHour.toString() + ":" + vMinute.toString() + ":" + vSecond.toString());
    		tvStartTime2.setText("Requested Date : " + vHour.toString() + ":" + vMinute.toString() + ":" + vSecond.toString() + " " + vMonth.toString() + "/" + vDay.toString() + "/" + vYear.toString());
    		
		}
		catch (Exception ex)
		{
		}
		
	}
	
	protected void ResetImage()
	{
		
		try
		{	    
			
			String sql = "";
		            
            // Empties all three slots in every tblUserInfo row. Change Site calls it so the next
            // record starts again at Pic 0.
            sql = "  UPDATE tblUserInfo " + 
    			  "                     SET ImagePictureA   = ''   " + 
    			  "        ,ImagePictureB   = ''   " + 
        		  "        ,ImagePictureC   = ''   ";
            
            myDB.execSQL(sql);   
            
        }
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Only opens the cursor. UserInfoCursor must be called next to read WEBSITE from it; any query
	 * run in between replaces c.
	 */
	protected void GetUserInfo()
	{
		
		try
		{
		
			String sql = "  SELECT WebSite " +
			  		       "    FROM tblUserInfo " +
			  		   	   	    "";
			c = myDB.rawQuery(sql, null);
		}	
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Reads WebSite from whatever cursor c currently holds, so it depends on GetUserInfo having
	 * been the last query.
	 */
	protected void UserInfoCursor()
	{
		
		try
		{	    
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						WEBSITE = c.getString(c.getColumnIndex("WebSite"));
						
						c.moveToNext();
					}			
				}   
			}
			
        }
		catch(Exception ex)
		{
			
		}
	}
	
	protected void SetMonthFilter(int addMonth)
	{	
		calToday = Calendar.getInstance();

        // Calendar.add shifts the month and clamps the day. Day 31 shifted into a 30-day month
        // becomes 30.
        calToday.add(Calendar.MONTH, addMonth);
        String month;
        
        if ( Integer.toString(calToday.get(Calendar.MONTH)+1).length() < 2) month = "0" + Integer.toString(calToday.get(Calendar.MONTH)+1);
        else month = Integer.toString(calToday.get(Calendar.MONTH)+1);
        
        String day;
        if ( Integer.toString(calToday.get(Calendar.DATE)).length() < 2) day = "0" + calToday.get(Calendar.DATE);
        else day = "" + calToday.get(Calendar.DATE);
        
        TODAYDATE = (month.toString() + "/" + day.toString() + "/" + calToday.get(Calendar.YEAR));
        STARTMONTH = (month.toString() + "/01/" + calToday.get(Calendar.YEAR));
        
        // getActualMaximum gives the true last day of the shifted month. For a 30-day month this
        // yields "MM/30/YYYY", and for February in a leap year "02/29/YYYY".
        ENDMONTH = (month.toString() + "/" + Integer.toString(calToday.getActualMaximum(Calendar.DAY_OF_MONTH)) + "/" + calToday.get(Calendar.YEAR));
        
	    // The start and end dates default to the whole shifted month.
	    STARTDATE = STARTMONTH;
	    ENDDATE = ENDMONTH;
	    
		
	}
	
	protected void GetFilter()
	{
		try
		{
		
			String sql = "  SELECT AddMonth " +
			  		       "    FROM tblFilter " +
			  		   	   	    "";
			c = myDB.rawQuery(sql, null);
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						// A non-numeric or NULL value makes parseInt throw. The catch then leaves
						// ADDMONTH at its previous value, 0 on first load.
						ADDMONTH = Integer.parseInt(c.getString(c.getColumnIndex("AddMonth")));
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Reads the barcode flag from the first tblUserInfo row. An empty table leaves it at "".
	 */
	protected void GetUseBarcode()
	{
		try
		{
		
			String sql = "  SELECT UseBarcode " +
			  		       "    FROM tblUserInfo " +
			  		   	   	    "";
			c = myDB.rawQuery(sql, null);
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						USEBARCODE = c.getString(c.getColumnIndex("UseBarcode"));
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * The flag read here decides whether the change-site button is shown. An empty table leaves it
	 * at "", which shows the button.
	 */
	protected void GetUseMultisite()
	{
		try
		{
		
			String sql = "  SELECT UseMultisite " +
			  		       "    FROM tblUserInfo " +
			  		   	   	    "";
			c = myDB.rawQuery(sql, null);
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						USEMULTISITE = c.getString(c.getColumnIndex("UseMultisite"));
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Reads the building flag from the first tblUserInfo row into USEBUIDING. An empty table
	 * leaves it at "".
	 */
	protected void GetUseBuilding()
	{
		try
		{
		
			String sql = "  SELECT UseBuilding " +
			  		       "    FROM tblUserInfo " +
			  		   	   	    "";
			c = myDB.rawQuery(sql, null);
			
			if (c != null) 
			{	
				if ( c.moveToFirst() ) 
				{
					if ( c.isFirst() )
					{
						USEBUIDING = c.getString(c.getColumnIndex("UseBuilding"));
						
						c.moveToNext();
					}			
				}   
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Decodes a file, sampled down toward a 1000-pixel bound. A 4000×3000 image gives ratios 4 and
	 * 3, so it samples by 4. An 1500×800 image gives a height ratio of ceil(0.8)=1, which fails
	 * the both-above-1 test, so it decodes at full size.
	 */
	private Bitmap getBitmap (String path){

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight; the second decode below produces the
		// bitmap.
		bmpFactoryOptions.inJustDecodeBounds = true;
	
		BitmapFactory.decodeFile(path, bmpFactoryOptions);
		
		float fltWidth = 1000;
		float fltHeight = 1000;
		
		int heightRatio = (int) (Math.ceil(bmpFactoryOptions.outHeight/fltHeight));
		int widthRatio = (int) (Math.ceil(bmpFactoryOptions.outWidth/fltWidth));
		
		if( heightRatio > 1 && widthRatio > 1)
		{
			if( heightRatio > widthRatio)
			{	
				bmpFactoryOptions.inSampleSize = heightRatio;
				
			}
			else
			{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmpFactoryOptions.inPurgeable = true;
		bmpFactoryOptions.inInputShareable = true;
		bmpFactoryOptions.inTempStorage = new byte[16*1024];
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmpFactoryOptions.inScaled = false;
		
		Bitmap bitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);
        
		return bitmap;
    }
	
	
	protected String SmartPhone(String vTableName, String vContent)
	{
		String result = "";
		// vContent is sent as the facilityID parameter.
		String FAMSFacilityID = vContent;
		String TABLENAME = vTableName;
	    String METHOD_NAME = "SmartPhone";
	    String NAMESPACE = "http://tempuri.org/";
	    
	    String URL = "https://test.service.example/service1.asmx";
	    String SOAP_ACTION = "/" + METHOD_NAME;

        try 
        {
			request = null;
	        envelope = null;
	        androidHttpTransport = null;
	        resultString = null;
	        
	        request = new SoapObject(NAMESPACE, METHOD_NAME);
	        request.addProperty("webSite", WEBSITE.toString());
	        request.addProperty("facilityID", FAMSFacilityID.toString());
	        request.addProperty("tableName", TABLENAME.toString());
	        
	        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        // ksoap2's dotNet flag serializes parameters in the form a .NET ASMX service expects.
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        	        
	        androidHttpTransport = new HttpTransportSE(URL);
	        androidHttpTransport.call(SOAP_ACTION, envelope);
	        Soapresult = (SoapObject) envelope.bodyIn;

            // Takes the text between the first '=' and the following ';' of the response object's
            // string form. For "SmartPhoneResponse{SmartPhoneResult=42; }" the result is "42". A
            // reply without '=' throws here, and the catch returns "".
            result =  Soapresult.toString().split("=")[1].toString().split(";")[0].toString();

        } 
        catch (Exception e) 
        {
			result = "";
		}
        
        return result;
	}
	
	protected void SendImages(String vImageFileNAME, String vTableName, Bitmap bitmap)
	{	
		String FAMSFacilityID = "";
		String TABLENAME = vTableName;	
		
	    String METHOD_NAME = "SendImages";
	    String NAMESPACE = "http://tempuri.org/";
	    
	    MarshalBase64 marshal = new MarshalBase64();
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // Compression runs outside the try, so a null bitmap throws to the caller instead of being
	    // caught. Quality 100 is the highest JPEG setting.
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    
	    byte[] byteArray = baos.toByteArray();
		
		// The camera folder prefix is removed from the path. With table "T",
		// "/mnt/sdcard/DCIM/Camera/IMG1.jpg" becomes "_T_IMG1.jpg"; a path under any other folder
		// is kept whole after the prefix "_T_".
		String vFileName = "_" + TABLENAME.toString() + "_" + vImageFileNAME.replace("/mnt/sdcard/DCIM/Camera/", "");
        
	    String URL = "https://test.service.example/service1.asmx";
	    String SOAP_ACTION = "/" + METHOD_NAME;

        try 
        {
			request = null;
	        envelope = null;
	        androidHttpTransport = null;
	        resultString = null;
	        
	        // The facility ID is the text of the hidden site view, which onCreate set to SITE.
	        FAMSFacilityID = tvSite.getText().toString();
	        
	        request = new SoapObject(NAMESPACE, METHOD_NAME);
	        request.addProperty("imageData", byteArray);
	        request.addProperty("webSite", WEBSITE.toString());
	        request.addProperty("facilityID", FAMSFacilityID.toString());
	        request.addProperty("fileName", vFileName.toString());
	        
	        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        
	        // Registering MarshalBase64 lets the byte[] imageData property be serialized as base64
	        // in the envelope.
	        marshal.register(envelope);
	        	        
	        androidHttpTransport = new HttpTransportSE(URL);
	        // The reply is not read and any failure is dropped, so the caller gets no sign of
	        // whether the upload succeeded.
	        androidHttpTransport.call(SOAP_ACTION, envelope);	
        } 
        catch (Exception e) 
        {
		}
	}
	
	
	/**
	 * Same upload as SendImages, with an added worktype parameter fixed to "SR" and sent to the
	 * SendImagesbyType method.
	 */
	protected void SendImagesbyType(String vImageFileNAME, String vTableName, Bitmap bitmap)
	{	
		
		String FAMSFacilityID = "";
		String TABLENAME = vTableName;	
		
	    String METHOD_NAME = "SendImagesbyType";
	    String NAMESPACE = "http://tempuri.org/";
	    
	    MarshalBase64 marshal = new MarshalBase64();
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    
	    byte[] byteArray = baos.toByteArray();
		
		String vFileName = "_" + TABLENAME.toString() + "_" + vImageFileNAME.replace("/mnt/sdcard/DCIM/Camera/", "");
        
	    String URL = "https://test.service.example/service1.asmx";
	    String SOAP_ACTION = "/" + METHOD_NAME;

        try 
        {
			request = null;
	        envelope = null;
	        androidHttpTransport = null;
	        resultString = null;
	        
	        FAMSFacilityID = tvSite.getText().toString();
	        
	        request = new SoapObject(NAMESPACE, METHOD_NAME);
	        request.addProperty("imageData", byteArray);
	        request.addProperty("webSite", WEBSITE.toString());
	        request.addProperty("facilityID", FAMSFacilityID.toString());
	        request.addProperty("fileName", vFileName.toString());
	        request.addProperty("worktype", "SR");
	        
	        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        
	        marshal.register(envelope);
	        	        
	        androidHttpTransport = new HttpTransportSE(URL);
	        androidHttpTransport.call(SOAP_ACTION, envelope);	
        } 
        catch (Exception e) 
        {
		}
	}

}
