/*
 * Lets a user pick a scheduled work item from local SQLite data, record its start and end, attach
 * a note, and move on to picture, site, download and send/receive screens. Two linked spinners
 * drive the selection. The building spinner is filled from tblPW within the month window that
 * SetMonthFilter computes, and each building choice rebuilds the type spinner. A type choice sets
 * vPWScheduleKey and loads any existing tblWorkTracking row into the labels. The start button
 * inserts a tracking row keyed by a raw timestamp, and the end button updates that row and marks
 * the schedule Completed. Every query writes to the single cursor field, so each Get method must
 * be followed directly by the method that reads its rows.
 */
package com.JaldeVex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

/**
 * Keeps UI references, selection state and date-window strings in instance fields, and its
 * handlers and helpers pass data through these fields rather than through parameters.
 */
public class WorkGroupEdit extends AppCompatActivity {

	static final String TAG = "BRActivity";
	String vLocation = "";
	/**
	 * Barcode from the scanner result. Once it is set, GetBuilding and GetType both add an
	 * A.Barcode condition, which narrows both spinners.
	 */
	String vBarcode = "";
	String SITE = "";
	String vBuilding = "";
	String vFloor = "";
	String vZone = "";
	String vRoom = "";
	String vDescription = "";
	/**
	 * Key of the schedule chosen in the type spinner, taken from the item text before the first "
	 * : ". It is the TypeKey that links tblWorkTracking rows to a tblPW row.
	 */
	String vPWScheduleKey = "";
	/**
	 * Key read from tblUserInfo when the screen is created. When it is non-empty, GetBuilding and
	 * GetType limit both spinners to that one schedule.
	 */
	String vEditPWScheduleKey = "";
	/**
	 * Type spinner label. GetSchedule extends it with location and date lines, and the result is
	 * shown in tvDescription.
	 */
	String vShift = "";

	String vWorkGroup = "";
	String vFirstLoad = "";

	/**
	 * Database file that DBOpen opens, in the app's own databases directory.
	 */
	String path = "/data/data/com.JaldeVex/databases"
			+ File.separator + "SRTracking.db";

	String ImagePictureA = "";
	String ImagePictureB = "";
	String ImagePictureC = "";
	String vPMQCAllData = "";
	
	String WEBSITE = "";
	String USEBARCODE = "";
	String USEMULTISITE = "";
	String USEBUIDING = "";
	String TODAYDATE = "";
	String THISMONTH = "";
	String STARTMONTH = "";
	String ENDMONTH = "";
	String STARTWEEK = "";
	String ENDWEEK = "";
	/**
	 * STARTDATE and ENDDATE are the MM/dd/yyyy bounds bound into GetBuilding and GetType.
	 * SetMonthFilter sets them equal to STARTMONTH and ENDMONTH.
	 */
	String STARTDATE = "";
    String ENDDATE = "";
    /**
     * Month offset read from tblFilter. GetFilter must fill it before onCreate passes it to
     * SetMonthFilter.
     */
    Integer ADDMONTH;
    
	Spinner SBuilding;
	Spinner SZone;
	Spinner SFloor;
	Spinner SRoom;
	Spinner SType;
	
    Calendar calToday;
    String vToday;
    
	private EditText ETNote;

	private TextView tvBarcodeID = null;
	private TextView tvMessage = null;
	private TextView tvDescription = null;
	private TextView tvSite = null;
	private TextView tvEndTime = null;
	/**
	 * tvStartTime and tvEndTime hold the raw GetTimeStamp strings. tvStartTime also serves as the
	 * key by which UpdateNote and UpdateWorkTracking find the row.
	 */
	private TextView tvStartTime = null;
	/**
	 * The "2" labels show time before date, and the "3" labels show date before time. The "3" form
	 * is what CreateWorkTracking and UpdateWorkTracking store as StartDateTime and EndDateTime.
	 */
	private TextView tvEndTime2 = null;
	private TextView tvStartTime2 = null;
	private TextView tvEndTime3 = null;
	private TextView tvStartTime3 = null;

	ArrayAdapter<String> adapterZone;
	ArrayAdapter<String> adapterBuilding;
	ArrayAdapter<String> adapterFloor;
	ArrayAdapter<String> adapterRoom;
	ArrayAdapter<String> adapterType;

	Button btnDownloadBuilding;

	/**
	 * Shared by every query: each Get method replaces it and its partner Cursor method reads it,
	 * so no other query may run between the two.
	 */
	Cursor cursor;
	Cursor cursor2;
    Bitmap bmp;
    
    SoapObject request;
	SoapObject Soapresult;
	SoapSerializationEnvelope envelope;
	SQLiteDatabase myDB;
	HttpTransportSE androidHttpTransport;
	SoapPrimitive resultString;
	
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The order matters here. DBOpen must come before every query, and GetFilter must set ADDMONTH
	 * before SetMonthFilter builds the date window that the spinner queries use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workgroupedit);
		// Permitting everything lets the synchronous database work and the SOAP calls below run on
		// the UI thread without StrictMode penalties.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		tvMessage = (TextView) findViewById(R.id.textmessage);
		tvDescription = (TextView) findViewById(R.id.textdescription);
		tvSite = (TextView) findViewById(R.id.textSite);
		tvEndTime = (TextView) findViewById(R.id.textEndTime);
		tvStartTime = (TextView) findViewById(R.id.textStartTime);
		tvEndTime2 = (TextView) findViewById(R.id.textEndTime2);
		tvStartTime2 = (TextView) findViewById(R.id.textStartTime2);
		tvEndTime3 = (TextView) findViewById(R.id.textEndTime3);
		tvStartTime3 = (TextView) findViewById(R.id.textStartTime3);
		tvBarcodeID = (TextView) findViewById(R.id.BarcodeID);

		// vToday is the MM/dd/yyyy string that the start handler stores as ScheduledDate in new
		// rows.
		vToday = GetToday();
		
		DBOpen();
		GetFilter();
		SetMonthFilter(ADDMONTH);
		
		GetSite();
		tvSite.setText(SITE);

        // Must run before SpinnerBuilding near the end, because vEditPWScheduleKey narrows both
        // spinner queries.
        GetPWScheduleKey();
		
		Button buttonSR = (Button) findViewById(R.id.SendReceive);
		// Both send/receive buttons open ViewWorkTrackingData with an empty bundle and close this
		// screen. Any exception is swallowed.
		buttonSR.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle xBid = new Bundle();
				try{
					tvMessage.setText("");
					Intent xIntent = new Intent(v.getContext(), ViewWorkTrackingData.class).putExtras(xBid);
					WorkGroupEdit.this.startActivityForResult(xIntent, 0);
					WorkGroupEdit.this.finish();
				}catch(Exception e){} 
			}
		});

		Button buttonSR2 = (Button) findViewById(R.id.SendReceive2);
		buttonSR2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle xBid = new Bundle();
				try{
					tvMessage.setText("");
					Intent xIntent = new Intent(v.getContext(), ViewWorkTrackingData.class).putExtras(xBid);
					WorkGroupEdit.this.startActivityForResult(xIntent, 0);
					WorkGroupEdit.this.finish();
				}catch(Exception e){} 
			}
		});
		
		ETNote = (EditText) findViewById(R.id.EditNote);
		
		Button buttonNote = (Button) findViewById(R.id.SaveNote);
		buttonNote.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// A note can only be saved once a start stamp exists, because UpdateNote finds
					// the row by tvStartTime. An empty note is refused with a message rather than
					// clearing the stored one.
					if (tvStartTime.getText().length() > 0) {
						if (ETNote.getText().toString().length() < 1){
							tvMessage.setText("There is no data.");
							tvMessage.setVisibility(View.VISIBLE);
						}else{
							UpdateNote();
							// Green marks the note as saved. The type spinner's listener turns it
							// back to blue on the next selection.
							Button button_note = (Button) findViewById(R.id.SaveNote);
							button_note.setBackgroundResource(R.drawable.btn_green_keep_pressed);
						}
						
					}else{
						tvMessage.setText("Please set the start time first.");
						tvMessage.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			}
		});
		
		Button buttonPicture = (Button) findViewById(R.id.Picture);
		buttonPicture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (tvStartTime.getText().length() > 0) {
						// Writes the current key into tblUserInfo and copies this row's image
						// columns there before TakeButtonImage starts. That screen returns through
						// onActivityResult with request code 0.
						UpdatePWScheduleKey();
						
						GetWorkTrackingImage();
						
						Intent xInt = new Intent(v.getContext(), TakeButtonImage.class);
						WorkGroupEdit.this.startActivityForResult(xInt, 0);
					}else{
						tvMessage.setText("Please set the start time first.");
						tvMessage.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			}
		});

		Button buttonST = (Button) findViewById(R.id.StartTime);
		buttonST.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Raw stamp of year, month, day and time digits. It becomes both the StartTime
				// value and the row's lookup key.
				String dt = GetTimeStamp();

				// Clearing first also empties tvEndTime3, so the new row gets an empty
				// EndDateTime. The typed note is kept for the new row.
				String vNote = ETNote.getText().toString();
				ResetData();
				ETNote.setText(vNote);
				
				tvStartTime.setText(dt);
				
				DBOpen();

				// Nothing is written unless a schedule has been chosen in the type spinner.
				if (vPWScheduleKey.length() > 0) {
					// Fills vBuilding, vFloor, vZone and vRoom from the Scheduled tblPW row for
					// this key. A Completed schedule returns no row, so the earlier values stay in
					// place.
					GetScheduleKey();
					ScheduleKeyCursor();
					
					String xNote = "";
					if (ETNote.getText().toString().length() > 0) {
						xNote = ETNote.getText().toString();
					}
					// Must come before the insert, because it fills tvStartTime3, which
					// CreateWorkTracking stores as StartDateTime.
					GetStartTimeFormat(dt);

					// Inserts a row with WorkType SR, the site label as FacilityID, today as
					// ScheduledDate and the raw stamp as StartTime. EndTime and the three images
					// start empty.
					CreateWorkTracking(
							"SR", 
							tvSite.getText().toString(), 
							vBuilding, 
							vFloor, 
							vZone, 
							vRoom,
							vToday.toString(), 
							vPWScheduleKey.toString(), 
							dt, 
							"", 
							xNote,
							"", 
							"", 
							"");

					Button button_st = (Button) findViewById(R.id.StartTime);
					// Stays disabled until ResetData re-enables it on the next type selection,
					// which stops a second row being started for the same selection.
					button_st.setEnabled(false);
					button_st.setBackgroundResource(R.drawable.btn_green_keep_pressed);
					
					// Clearing tvEndTime lets the end handler's check pass for this new row.
					tvEndTime.setText("");
				}
			}
		});

		Button buttonET = (Button) findViewById(R.id.EndTime);
		buttonET.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String dt = GetTimeStamp();

				DBOpen();

				// Allows one end per start: a start stamp must exist and no end yet. This holds
				// for a fresh start and for a loaded row that is still open.
				if (tvStartTime.getText().length() > 0 && tvEndTime.getText().length() == 0) {
					tvEndTime.setText(dt);
					// Fills tvEndTime3 first, because UpdateWorkTracking reads it as EndDateTime.
					GetEndTimeFormat(dt);
					
					UpdateWorkTracking(dt);

					Button button_et = (Button) findViewById(R.id.EndTime);
					button_et.setEnabled(false);
					button_et.setBackgroundResource(R.drawable.btn_green_keep_pressed);
				}
			}
		});
		
		Button buttonChangeSite = (Button) findViewById(R.id.ChangeSite);
		buttonChangeSite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle xBid = new Bundle();
				// Passes the current site to ChangeSite, clears the stored images, sets the "edit"
				// preference to Hide, and then closes this screen.
				xBid.putString("Site", SITE.toString());
				tvMessage.setText("");
				
				ResetImage();

		        SharedPreferences sp;
		        sp = getSharedPreferences("SR_Tracking", Activity.MODE_PRIVATE);
		        Editor ed = sp.edit();
		        ed.putString("edit", "Hide");
		        ed.commit();
		        
				Intent xIntent = new Intent(v.getContext(), ChangeSite.class).putExtras(xBid);
				WorkGroupEdit.this.startActivityForResult(xIntent, 0);
				WorkGroupEdit.this.finish();
			}
		});
		
		// Unlike the other navigation buttons, this one keeps the screen open, so the return
		// arrives in onActivityResult with request code 0.
		btnDownloadBuilding = (Button) findViewById(R.id.DownloadBuilding);
		btnDownloadBuilding.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle xBid = new Bundle();
				xBid.putString("Site", tvSite.getText().toString());
				Intent xIntent = new Intent(v.getContext(), DownloadBuilding.class).putExtras(xBid);
				WorkGroupEdit.this.startActivityForResult(xIntent, 0);
			}
		});

		DBOpen();
		
		Button ScanBarcode = (Button) findViewById(R.id.ScanBarcode);
		ScanBarcode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Asks the ZXing scanner app for a one-dimensional barcode. Its SCAN_RESULT comes
				// back in onActivityResult.
				Intent i = new Intent("com.google.zxing.client.android.SCAN");
				i.setPackage("com.google.zxing.client.android");
				i.putExtra("SCAN_MODE", "ONE_D_MODE");
				startActivityForResult(i, 0);
			}
		});
		
		GetUseBarcode();
		
		// Both branches hide the scan button and the second send/receive button and show the
		// first.
		if (USEBARCODE.toString().indexOf("Inactive") > -1) {
			ScanBarcode.setVisibility(View.GONE);
			buttonSR2.setVisibility(View.GONE);
			buttonSR.setVisibility(View.VISIBLE);
		}else{
			ScanBarcode.setVisibility(View.GONE);
			buttonSR2.setVisibility(View.GONE);
			buttonSR.setVisibility(View.VISIBLE);
		}		
		
		GetUseMultisite();

		// Any value containing "Inactive" hides site switching.
		if (USEMULTISITE.toString().indexOf("Inactive") > -1) {
			buttonChangeSite.setVisibility(View.GONE);
		}else{
			buttonChangeSite.setVisibility(View.VISIBLE);
		}
		
		GetUseBuilding();

		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if (USEBUIDING.toString().indexOf("Inactive") > -1) {
			btnDownloadBuilding.setVisibility(View.INVISIBLE);
		}else{
			btnDownloadBuilding.setVisibility(View.VISIBLE);
		}
		
		vFirstLoad = "Y";
		// Built last, after every filter value is set. Its initial selection then runs through to
		// the type spinner.
		SpinnerBuilding();
		// The label is hidden but still holds SITE, which the start handler and SendImages read.
		tvSite.setVisibility(View.INVISIBLE);
		

        SharedPreferences sp;
        sp = getSharedPreferences("SR_Tracking", Activity.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString("edit", "Hide");
        ed.commit();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
	      super.onConfigurationChanged(newConfig);
	      
	}

	/**
	 * Every startActivityForResult call here uses request code 0, so any child that returns
	 * RESULT_OK reaches this branch.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

				// Setting vBarcode adds the barcode condition, and rebuilding the building spinner
				// reruns the whole selection chain under it.
				vBarcode = contents.toString();
				
				SpinnerBuilding();
			}
		}
	}

	/**
	 * Assigns a new handle to myDB on each call. Handlers call it again before writing.
	 */
	protected void DBOpen() {
		myDB = openOrCreateDatabase(path.toString(), SQLiteDatabase.OPEN_READWRITE, null);
	}

	protected void DBClose() {
		if (myDB != null) {
			myDB.close();
		}
	}
	
	/**
	 * Reads Site from the first tblUserInfo row. With no rows, SITE keeps its previous value.
	 */
	protected void GetSite() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT Site            ")
			.append("   FROM tblUserInfo     ").toString();

			cursor = myDB.rawQuery(xSQL, null);

			if (cursor != null) {
				cursor.moveToFirst();

				if (cursor.isFirst()) {
					SITE = cursor.getString(cursor.getColumnIndex("Site"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Leaves its rows in cursor for ScheduleKeyCursor. Only Scheduled rows with a non-empty
	 * FacilityID qualify, narrowed to vPWScheduleKey when a key is held.
	 */
	protected void GetScheduleKey() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT Building           ,Floor    ")
			.append("       ,Zone    ")
			.append("       ,Room    ")
			.append("       ,Description    ")
			.append("   FROM tblPW A    ")
			.append("       WHERE A.FacilityID <> '' ")
			.append("         AND A.Status = 'Scheduled'  ").toString();

			String[] xArgs = null;
			if (vPWScheduleKey != "") {
				xSQL = xSQL + "           AND  A.PWScheduleKey = ?  ";
				xArgs = new String[] { vPWScheduleKey };
			}
			
			cursor = myDB.rawQuery(xSQL, xArgs);
		} catch (Exception e) {
		}
	}

	/**
	 * Overwrites the location fields on each row, so the last row wins. With no rows the fields
	 * keep their earlier values, and vBuilding also feeds GetType's building filter.
	 */
	protected void ScheduleKeyCursor() {
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					do {
						vBuilding = cursor.getString(cursor.getColumnIndex("Building"));
						vFloor = cursor.getString(cursor.getColumnIndex("Floor"));
						vZone = cursor.getString(cursor.getColumnIndex("Zone"));
						vRoom = cursor.getString(cursor.getColumnIndex("Room"));
						vDescription = cursor.getString(cursor.getColumnIndex("Description"));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the type spinner from GetType and attaches a new listener. It runs on each building
	 * selection.
	 */
	protected void SpinnerType() {
		try {

			ArrayList<String> spinnerArray = new ArrayList<String>();
			SType = (Spinner) findViewById(R.id.SpinnerType);
		
			GetType();
			TypeCursor(spinnerArray);

			adapterType = new ArrayAdapter<String>(this, R.layout.textview, spinnerArray);
			adapterType.setDropDownViewResource(R.layout.textview);
			SType.setAdapter(adapterType);

			SType.setOnItemSelectedListener(new OnItemSelectedListener() {

				// Clears the screen first, then loads the chosen schedule's location and any
				// existing tracking row. ResetData also re-enables both time buttons.
				public void onItemSelected(AdapterView<?> adapter, View view, int pos, long item_id) {
					ETNote.setText("");
					Button button_note = (Button) findViewById(R.id.SaveNote);
					button_note.setBackgroundResource(R.drawable.btn_blue);
					
					ResetData();
					vFirstLoad = "Y";
					vShift = adapter.getItemAtPosition(pos).toString();
					
					// For an item such as "P17 : 04/03/yyyy\nMop\n(2 : A : 201)", element 0 is
					// "P17", which becomes vPWScheduleKey.
					String str[] = vShift.toString().split(" : ");
					vPWScheduleKey = str[0].toString();
					
					// GetSchedule appends to vShift, so vShift must hold the item text before this
					// call and is shown only after it.
					GetSchedule(vPWScheduleKey.toString());
					GetWorkTracking(vPWScheduleKey.toString());
					
					tvDescription.setText(vShift);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Appends the first matching row's location and date to vShift. For example, Building B1,
	 * Floor 2, Zone A and Room 201 add "\nB1 / 2 / A / 201\n" plus ScheduledDate. With a key, only
	 * a Scheduled row matches, so a Completed schedule adds nothing.
	 */
	protected void GetSchedule(String TypeKey) {
		
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT Building              , Floor     ")
			.append("      , Zone      ")
			.append("      , Room      ")
			.append("      , ScheduledDate    ")
			.append("      , Description     ")
			.append("   FROM tblPW     ").toString();

			String[] xArgs = null;
			if (TypeKey != "") {
				xSQL = xSQL + "  WHERE PWScheduleKey = ?";
				xSQL = xSQL + "    AND Status = 'Scheduled'  ";
				xArgs = new String[] { TypeKey };
			}

			cursor = myDB.rawQuery(xSQL, xArgs);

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
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the first tracking row for the key into the labels and buttons. A stored stamp longer
	 * than one character counts as set.
	 */
	protected void GetWorkTracking(String TypeKey) {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT StartTime        , EndTime  ")
			.append("      , Description  ")
			.append("      , TypeKey  ")
			.append("   FROM tblWorkTracking     ").toString();

			xSQL = xSQL + "     WHERE TypeKey = ?";

			cursor = myDB.rawQuery(xSQL, new String[] { TypeKey });

			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					String StartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
					String EndTime = cursor.getString(cursor.getColumnIndex("EndTime"));
					String Description = cursor.getString(cursor.getColumnIndex("Description"));

					// Start and end are checked separately, so a row with only a start leaves the
					// end button enabled for finishing it.
					if (StartTime.toString().length() > 1) {
						tvStartTime.setText(StartTime);
						GetStartTimeFormat(StartTime);

						Button button_st = (Button) findViewById(R.id.StartTime);
						button_st.setEnabled(false);
						button_st.setBackgroundResource(R.drawable.btn_green_keep_pressed);
						
						EditText editText = (EditText) findViewById(R.id.EditNote);
						editText.setText(Description);
						
						// The green note button signals that a stored note exists.
						if (Description.length() > 0){
							Button button_note = (Button) findViewById(R.id.SaveNote);
							button_note.setBackgroundResource(R.drawable.btn_green_keep_pressed);
						}
					}
					if (EndTime.toString().length() > 1) {
						tvEndTime.setText(EndTime);
						GetEndTimeFormat(EndTime);

						Button button_et = (Button) findViewById(R.id.EndTime);
						button_et.setEnabled(false);
						button_et.setBackgroundResource(R.drawable.btn_green_keep_pressed);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Leaves its rows in cursor for TypeCursor. The three date arguments bind in placeholder
	 * order: ENDDATE, then STARTDATE, then the year.
	 */
	protected void GetType() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT A.PWScheduleKey          , A.WorkGroup AS Description      ")
			.append("      , A.ScheduledDate      ")
			.append("      , A.Floor      ")
			.append("      , A.Zone       ")
			.append("      , A.Room      ")
			.append("   FROM tblPW A     ").toString();
			// ScheduledDate is compared as text against the MM/dd/yyyy bounds set by
			// SetMonthFilter. That text puts the year last, so the year is matched as well.
			xSQL = xSQL + "    WHERE (A.ScheduledDate <= ? )   ";
			xSQL = xSQL + "      AND (A.ScheduledDate >= ? )   ";
			xSQL = xSQL + "      AND substr(A.ScheduledDate, 7, 4) = ?   ";
			ArrayList<String> xArgs = new ArrayList<String>();
			xArgs.add(ENDDATE.toString());
			xArgs.add(STARTDATE.toString());
			// STARTDATE.substring(6) is the yyyy part of MM/dd/yyyy, matching
			// substr(ScheduledDate, 7, 4), which counts from 1.
			xArgs.add(STARTDATE.substring(6));

			// Normally the building spinner's item. After the start handler runs GetScheduleKey,
			// it holds that schedule's building instead.
			if (vBuilding != "") {
				xSQL = xSQL + "   AND  A.Building = ?  ";
				xArgs.add(String.valueOf(vBuilding));
			}
			
			if (vBarcode != "") {
				xSQL = xSQL + "   AND  A.Barcode = ?  ";
				xArgs.add(vBarcode);
			}

			if (vEditPWScheduleKey != null && vEditPWScheduleKey.length() > 0) {
				xSQL = xSQL + "   AND  A.PWScheduleKey = ?  ";
				xArgs.add(String.valueOf(vEditPWScheduleKey));
			}

			// Results are ordered as text, so within one month they run by day, then by
			// description.
			xSQL = xSQL + "       ORDER BY A.ScheduledDate, A.Description    ";
			
			cursor = myDB.rawQuery(xSQL, xArgs.toArray(new String[xArgs.size()]));
		} catch (Exception e) {
		}
	}

	/**
	 * Builds each item as "key : date\nworkgroup\n(floor : zone : room)". The key must stay first
	 * and be followed by " : ", because the type listener splits on that separator.
	 */
	protected void TypeCursor(ArrayList list) {
		try {
			
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					do {
						String Shift_PWScheduleKey = cursor.getString(cursor.getColumnIndex("PWScheduleKey"));
						String Shift_Description = cursor.getString(cursor.getColumnIndex("Description"));
						String Shift_ScheduledDate = cursor.getString(cursor.getColumnIndex("ScheduledDate"));
						String Shift_Floor = cursor.getString(cursor.getColumnIndex("Floor"));
						String Shift_Zone = cursor.getString(cursor.getColumnIndex("Zone"));
						String Shift_Room = cursor.getString(cursor.getColumnIndex("Room"));
						list.add(Shift_PWScheduleKey + " : " + Shift_ScheduledDate + "\n" + Shift_Description + "\n(" + Shift_Floor + " : " + Shift_Zone + " : " + Shift_Room + ")");
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the building spinner. It runs on creation and again after a scan sets vBarcode.
	 */
	protected void SpinnerBuilding() {
		try {

			ArrayList<String> spinnerArray = new ArrayList<String>();

			GetBuilding();
			BuildingCursor(spinnerArray);

			adapterBuilding = new ArrayAdapter<String>(this, R.layout.textview, spinnerArray);
			SBuilding = (Spinner) findViewById(R.id.SpinnerBuilding);
			
			adapterBuilding.setDropDownViewResource(R.layout.textview);
			SBuilding.setAdapter(adapterBuilding);

			SBuilding.setOnItemSelectedListener(new OnItemSelectedListener() {

				// Android also calls this for the initial selection after setAdapter, so the first
				// building's types load without a tap.
				public void onItemSelected(AdapterView<?> adapter, View view, int pos, long item_id) {
					vFirstLoad = "Y";
					vBuilding = adapter.getItemAtPosition(pos).toString();
					SpinnerType();
					tvMessage.setText("");
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same month window, barcode and key filters as GetType but no building filter.
	 * DISTINCT returns each building once, in name order.
	 */
	protected void GetBuilding() {
		try {
			String xSQL = " SELECT DISTINCT A.Building            FROM tblPW A         WHERE    (A.ScheduledDate <= ? )   ";
			xSQL = xSQL + "         AND (A.ScheduledDate >= ? )   ";
			xSQL = xSQL + "         AND substr(A.ScheduledDate, 7, 4) = ?   ";
			ArrayList<String> xArgs = new ArrayList<String>();
			xArgs.add(ENDDATE.toString());
			xArgs.add(STARTDATE.toString());
			xArgs.add(STARTDATE.substring(6));

			if (vBarcode != "") {
				xSQL = xSQL + "      AND  A.Barcode = ?  ";
				xArgs.add(vBarcode);
			}
			
			if (vEditPWScheduleKey != null && vEditPWScheduleKey.length() > 0) {
				xSQL = xSQL + "      AND  A.PWScheduleKey = ?  ";
				xArgs.add(String.valueOf(vEditPWScheduleKey));
			}

			xSQL = xSQL + "       ORDER BY A.Building  ";
			
			cursor = myDB.rawQuery(xSQL, xArgs.toArray(new String[xArgs.size()]));
		} catch (Exception e) {
		}
	}

	protected void BuildingCursor(ArrayList list) {
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					do {
						String building = cursor.getString(cursor.getColumnIndex("Building"));

						// Concatenating with "" turns a null Building into the text "null" instead
						// of a null item.
						list.add("" + building);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a zero-padded MM/dd/yyyy string; for example, month 3 and day 7 give 03/07/yyyy. It
	 * also replaces calToday.
	 */
	protected String GetToday() {
		String tdate = "";
		try {
	        
	        calToday = Calendar.getInstance();

	        String month = Integer.toString(calToday.get(Calendar.MONTH) + 1);
	        if (month.length() < 2){
	        	month = "0"+Integer.toString(calToday.get(Calendar.MONTH) + 1); 
	        }else{
	        	month = Integer.toString(calToday.get(Calendar.MONTH) + 1);  
	        }
	        
	        String date = Integer.toString(calToday.get(Calendar.DATE));
	        if (date.length() < 2) {
	        	date = "0" + calToday.get(Calendar.DATE);
	        }else{
	        	date = "" + calToday.get(Calendar.DATE);
	        }
	        
	        tdate = month.toString()+"/"+date.toString()+"/"+calToday.get(Calendar.YEAR);

		} catch (Exception e) {
		}
		return tdate;
	}

	/**
	 * Builds year, unpadded month, then zero-padded day, hour, minute and second. For example,
	 * month 3, day 7 at 09:05:02 gives yyyy + "3" + "07" + "090502", which is 13 characters.
	 * Months 10 to 12 give 14.
	 */
	protected String GetTimeStamp() {
		String Time = "";
		try {
			Date dt = new Date();
			Calendar c = Calendar.getInstance();

			String month = Integer.toString(c.get(Calendar.MONTH) + 1);
			if (month.length() < 2){
				month = Integer.toString(c.get(Calendar.MONTH) + 1); 
			}else{
				month = Integer.toString(c.get(Calendar.MONTH) + 1);  
			}

			String date = Integer.toString(c.get(Calendar.DATE));
			if (date.length() < 2) {
				date = "0" + c.get(Calendar.DATE);
			}else{
				date = "" + c.get(Calendar.DATE);
			}

			String hour = Integer.toString(dt.getHours());
			if (hour.length() < 2) {
				hour = "0" + dt.getHours();
			}else{
				hour = "" + dt.getHours();
			}

			String minute = Integer.toString(dt.getMinutes());
			if (minute.length() < 2) {
				minute = "0" + dt.getMinutes();
			}else{
				minute = "" + dt.getMinutes();
			}

			String second = Integer.toString(dt.getSeconds());
			if (second.length() < 2) {
				second = "0" + dt.getSeconds();
			}else{
				second = "" + dt.getSeconds();
			}

			// The month is recomputed here unpadded, and that width is what GetStartTimeFormat and
			// GetEndTimeFormat detect from the total length.
			Time = c.get(Calendar.YEAR)
			+ Integer.toString(c.get(Calendar.MONTH) + 1)
			+ date.toString()
			+ hour.toString()
			+ minute.toString()
			+ second.toString();
			Time = Time.toString();
		} catch (Exception e) {
		}
		return Time;
	}

	/**
	 * Clears all six time labels, the note and the message, and re-enables both time buttons in
	 * blue. Because tvEndTime3 ends up empty, the next inserted row gets an empty EndDateTime.
	 */
	protected void ResetData() {
		try {
			tvStartTime.setText("");
			tvEndTime.setText("");
			tvStartTime2.setText("");
			tvEndTime2.setText("");
			tvStartTime3.setText("");
			tvEndTime3.setText("");
			ETNote.setText("");
			
			tvMessage.setText("");
			tvMessage.setVisibility(View.GONE);
			
			Button button_st = (Button) findViewById(R.id.StartTime);
			button_st.setEnabled(true);
			button_st.setBackgroundResource(R.drawable.btn_blue);

			Button button_et = (Button) findViewById(R.id.EndTime);
			button_et.setEnabled(true);
			button_et.setBackgroundResource(R.drawable.btn_blue);

		} catch (Exception e) {
		}
	}
	
	/**
	 * Copies the first tracking row's three image columns for vPWScheduleKey into tblUserInfo.
	 * With no row, tblUserInfo is left unchanged.
	 */
	protected void GetWorkTrackingImage() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT ImagePictureA        , ImagePictureB  ")
			.append("      , ImagePictureC  ")
			.append("   FROM tblWorkTracking     ").toString();

			xSQL = xSQL + "     WHERE TypeKey = ?";

			cursor = myDB.rawQuery(xSQL, new String[] { vPWScheduleKey });

			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					String ImagePictureA = cursor.getString(cursor.getColumnIndex("ImagePictureA"));
					String ImagePictureB = cursor.getString(cursor.getColumnIndex("ImagePictureB"));
					String ImagePictureC = cursor.getString(cursor.getColumnIndex("ImagePictureC"));
					
					UpdateImagePicture(
							ImagePictureA, 
							ImagePictureB, 
							ImagePictureC);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the key that UpdatePWScheduleKey stores, so a key saved before the picture screen
	 * narrows the spinners the next time this screen is created.
	 */
	protected void GetPWScheduleKey() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT A.PWScheduleKey                 ")
			.append("   FROM tblUserInfo A    ").toString();

			cursor = myDB.rawQuery(xSQL, null);
			if (cursor != null) {
				cursor.moveToFirst();

				if (cursor.isFirst()) {
					vEditPWScheduleKey = cursor.getString(
							cursor.getColumnIndex("PWScheduleKey"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Has no WHERE clause, so every tblUserInfo row receives the same three values.
	 */
	protected void UpdateImagePicture(
			String imagePictureA,
			String imagePictureB,
			String imagePictureC) {
		
		try {
			String xSQL = "";
			
			xSQL = "  UPDATE tblUserInfo                                  ";
			xSQL = xSQL + "SET ImagePictureA = ?     ";
			xSQL = xSQL + "        ,ImagePictureB = ?     ";
			xSQL = xSQL + "        ,ImagePictureC = ?     ";	

			myDB.execSQL(xSQL, new Object[] { imagePictureA, imagePictureB, imagePictureC });
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes the key to every tblUserInfo row, and GetPWScheduleKey reads it back.
	 */
	protected void UpdatePWScheduleKey() {
		
		try {
			String xSQL = "";
			
			xSQL = "  UPDATE tblUserInfo                                  ";
			xSQL = xSQL + "SET PWScheduleKey = ?     ";

			myDB.execSQL(xSQL, new Object[] { vPWScheduleKey });
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Matches rows by StartTime alone and stores the note text. The caller has already refused an
	 * empty note.
	 */
	protected void UpdateNote() {
		
		try {
			String xSQL = "";
			
			String Description = "";
			if (ETNote.getText().toString().length() > 0) {
				Description = ETNote.getText().toString();
			}
			
			xSQL = "  UPDATE tblWorkTracking                                  ";
			xSQL = xSQL + "SET Description = ?     ";
			
			xSQL = xSQL + "       WHERE StartTime = ?   ";

			myDB.execSQL(xSQL, new Object[] { Description, tvStartTime.getText().toString() });

		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs two statements. The first closes the tracking row found by stamp and key. The second
	 * marks the tblPW schedule Completed, after which GetSchedule and GetScheduleKey no longer
	 * find it.
	 */
	protected void UpdateWorkTracking(String dt) {
		
		try {
			String xSQL = "";
			
			String Description = "";
			if (ETNote.getText().toString().length() > 0) {
				Description = ETNote.getText().toString();
			}
			
			xSQL = "  UPDATE tblWorkTracking                                  ";
			xSQL = xSQL + "SET Description = ?     ";
			xSQL = xSQL + "       , EndTime = ?     ";
			xSQL = xSQL + "       , EndDateTime = ?     ";
			// A row sent while open goes out again with its end.
			xSQL = xSQL + "       , Status = 'Not Sent'     ";

			xSQL = xSQL + "       WHERE StartTime = ?   ";
			xSQL = xSQL + "         AND TypeKey = ?   ";

			myDB.execSQL(xSQL, new Object[] { Description, dt, tvEndTime3.getText().toString(),
					tvStartTime.getText().toString(), vPWScheduleKey.toString() });
			
			xSQL = "  UPDATE tblPW                                  ";
			xSQL = xSQL + "SET Status = 'Completed'            ";
			
			xSQL = xSQL + "WHERE PWScheduleKey = ?   ";

			myDB.execSQL(xSQL, new Object[] { vPWScheduleKey.toString() });

		} catch (Exception e) {
		}
	}
	
	/**
	 * StartDateTime and EndDateTime come from tvStartTime3 and tvEndTime3, not from parameters, so
	 * those labels must already be filled or cleared before the call.
	 */
	protected void CreateWorkTracking(
			String workType,
			String FacilityID,
			String building,
			String floor,
			String zone,
			String room,
			String scheduledDate,
			String typeKey,
			String startTime,
			String endTime,
			String Description,
			String imagePictureA,
			String imagePictureB,
			String imagePictureC) {
		
		try {
			String xSQL = "";
			
			xSQL = new StringBuilder()
			.append("        INSERT INTO tblWorkTracking                            (                      ")
			.append("                    WorkType             ").toString();
			xSQL = xSQL + "                  , FacilityID             ";
			xSQL = xSQL + "                  , Building             ";
			xSQL = xSQL + "                  , Floor                ";
			xSQL = xSQL + "                  , Zone                 ";
			xSQL = xSQL + "                  , Room                 ";
			xSQL = xSQL + "                  , ScheduledDate                 ";
			xSQL = xSQL + "                  , TypeKey                 ";
			xSQL = xSQL + "                  , StartTime               ";
			xSQL = xSQL + "                  , StartDateTime               ";
			xSQL = xSQL + "                  , EndTime                 ";
			xSQL = xSQL + "                  , EndDateTime                 ";
			xSQL = xSQL + "                  , Description             ";
			xSQL = xSQL + "                  , ImagePictureA           ";
			xSQL = xSQL + "                  , ImagePictureB           ";
			xSQL = xSQL + "                  , ImagePictureC           ";
			xSQL = xSQL + "                  , Status                  ";
			xSQL = xSQL + "                  , UDF4, UDF5, UDF6, UDF7, UDF8     ";
			xSQL = xSQL + "                  )                      ";
			xSQL = xSQL + "           VALUES (                      ";
			xSQL = xSQL + "                    ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			xSQL = xSQL + "                  , ?     ";
			// Status is fixed to 'Not Sent' and UDF4-UDF8 to ''. The 16 placeholders above match the
			// 16 values below in column order.
			xSQL = xSQL + "                  , 'Not Sent'     ";
			xSQL = xSQL + "                  , '', '', '', '', ''     ";
			xSQL = xSQL + "                  );                             ";	

			myDB.execSQL(xSQL, new Object[] {
					workType,
					FacilityID,
					building,
					floor,
					zone,
					room,
					scheduledDate,
					typeKey,
					startTime,
					tvStartTime3.getText().toString(),
					endTime,
					tvEndTime3.getText().toString(),
					Description,
					imagePictureA,
					imagePictureB,
					imagePictureC });
		} catch (Exception e) {
		}
	}
	
	/**
	 * With the 13-character stamp yyyy307090502, Year is yyyy and the rest is "307090502". Month
	 * becomes "3", and the labels become "3/07/yyyy 09:05:02" and "09:05:02 3/07/yyyy".
	 */
	protected void GetStartTimeFormat(String dt) {
		try {
			// A 13-character stamp carries a one-digit month
			String vOneDigitMonth = "";
			if (dt.length() == 13){
				vOneDigitMonth = "yes";
			}
			
			String Year = dt.substring(0, 4);
			
			dt = dt.substring(4, dt.length());
			String Month = dt.substring(0, 2);
			if (vOneDigitMonth == "yes"){
				Month = dt.substring(0, 1);
			}
			// Day, hour, minute and second are counted from the end, so they land correctly
			// whatever the month width.
			String Date = dt.substring(dt.length() - 8, dt.length() - 6);

			String Hour = dt.substring(dt.length() - 6, dt.length() - 4);
			String Minute = dt.substring(dt.length() - 4, dt.length() - 2);
			String Second = dt.substring(dt.length() - 2, dt.length() - 0);

			dt = Month.toString() + "/" + Date.toString() + "/" + Year.toString() + " " + Hour.toString() + ":" + Minute.toString() + ":" + Second.toString();
			tvStartTime3.setText(dt);
			
			dt = Hour.toString() + ":" + Minute.toString() + ":" + Second.toString() + " " + Month.toString() + "/" + Date.toString() + "/" + Year.toString();
			tvStartTime2.setText(dt);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Uses the same parsing as GetStartTimeFormat but writes the end labels. tvEndTime3 feeds
	 * EndDateTime in UpdateWorkTracking.
	 */
	protected void GetEndTimeFormat(String dt) {
		try {
			String vOneDigitMonth = "";
			if (dt.length() == 13){
				vOneDigitMonth = "yes";
			}
			
			String Year = dt.substring(0, 4);
			
			dt = dt.substring(4, dt.length());
			String Month = dt.substring(0, 2);
			if (vOneDigitMonth == "yes"){
				Month = dt.substring(0, 1);
			}
			String Date = dt.substring(dt.length() - 8, dt.length() - 6);

			String Hour = dt.substring(dt.length() - 6, dt.length() - 4);
			String Minute = dt.substring(dt.length() - 4, dt.length() - 2);
			String Second = dt.substring(dt.length() - 2, dt.length() - 0);

			dt = Month.toString() + "/" + Date.toString() + "/" + Year.toString() + " " + Hour.toString() + ":" + Minute.toString() + ":" + Second.toString();
			tvEndTime3.setText(dt);
			
			dt = Hour.toString() + ":" + Minute.toString() + ":" + Second.toString() + " " + Month.toString() + "/" + Date.toString() + "/" + Year.toString();
			tvEndTime2.setText(dt);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Empties the three image columns on every tblUserInfo row. The change-site handler calls it
	 * before leaving.
	 */
	protected void ResetImage() {
		try {
			String xSQL = new StringBuilder()
			.append("  UPDATE tblUserInfo                     ")
			.append("SET ImagePictureA   = ''   ")
			.append("        ,ImagePictureB   = ''   ").toString();
			xSQL = xSQL + "        ,ImagePictureC   = ''   ";
			
			myDB.execSQL(xSQL);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Leaves the WebSite query in cursor for UserInfoCursor.
	 */
	protected void GetUserInfo() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT WebSite                   ")
			.append("   FROM tblUserInfo     ").toString();

			cursor = myDB.rawQuery(xSQL, null);
		} catch (Exception e) {
		}
	}

	/**
	 * WEBSITE stays empty unless this pair runs. Both SOAP methods send it.
	 */
	protected void UserInfoCursor() {
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					WEBSITE = cursor.getString(cursor.getColumnIndex("WebSite"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shifts today by xMonth months, then builds the first and last day of that month. For
	 * example, an offset of 1 from month 1 gives 02/01/yyyy to 02/28/yyyy, or 02/29/yyyy in a leap
	 * year, through getActualMaximum.
	 */
	protected void SetMonthFilter(int xMonth) {
        calToday = Calendar.getInstance();
        
        calToday.add(Calendar.MONTH, xMonth);
        
        String month = Integer.toString(calToday.get(Calendar.MONTH) + 1);
        if (month.length() < 2){
        	month = "0"+Integer.toString(calToday.get(Calendar.MONTH) + 1);
        }else{
        	month = Integer.toString(calToday.get(Calendar.MONTH) + 1);
        }
        
        String date = Integer.toString(calToday.get(Calendar.DATE));
        if (date.length() < 2) {
        	date = "0" + calToday.get(Calendar.DATE);
        }else{
        	date = "" + calToday.get(Calendar.DATE);
        }
        
        TODAYDATE = month.toString()+"/"+date.toString()+"/"+calToday.get(Calendar.YEAR);

        STARTMONTH = month.toString()+"/01/"+calToday.get(Calendar.YEAR);
        ENDMONTH = month.toString()+"/"+Integer.toString(calToday.getActualMaximum(Calendar.DAY_OF_MONTH))+"/"+calToday.get(Calendar.YEAR);
        
        STARTDATE = STARTMONTH;
        ENDDATE = ENDMONTH;
	}
	
	/**
	 * Takes AddMonth from the first tblFilter row as text and parses it to an integer.
	 */
	protected void GetFilter() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT AddMonth        ")
			.append("   FROM tblFilter     ").toString();

			cursor = myDB.rawQuery(xSQL, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					ADDMONTH = Integer.parseInt(cursor.getString(cursor.getColumnIndex("AddMonth")));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Each of these three methods reads one flag from the first tblUserInfo row. onCreate only
	 * checks whether the flag contains "Inactive".
	 */
	protected void GetUseBarcode() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT UseBarcode        ")
			.append("   FROM tblUserInfo     ").toString();

			cursor = myDB.rawQuery(xSQL, null);

			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					USEBARCODE = cursor.getString(cursor.getColumnIndex("UseBarcode"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}
	
	protected void GetUseMultisite() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT UseMultisite        ")
			.append("   FROM tblUserInfo     ").toString();

			cursor = myDB.rawQuery(xSQL, null);

			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					USEMULTISITE = cursor.getString(cursor.getColumnIndex("UseMultisite"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}
	
	protected void GetUseBuilding() {
		try {
			String xSQL = new StringBuilder()
			.append(" SELECT UseBuilding        ")
			.append("   FROM tblUserInfo     ").toString();

			cursor = myDB.rawQuery(xSQL, null);

			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.isFirst()) {
					USEBUIDING = cursor.getString(cursor.getColumnIndex("UseBuilding"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * First decodes the bounds only, then samples down when both sides exceed 1000 pixels. For
	 * example, 4000 by 3000 gives ratios 4 and 3, so inSampleSize is 4, while 1500 by 800 is
	 * decoded at full size.
	 */
	private Bitmap getBitmap(String path) {

		int IMAGE_MAX_SIZE = 1000;
		Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int heightRatio = (int) Math.ceil(o.outHeight / (float) IMAGE_MAX_SIZE);
		int widthRatio = (int) Math.ceil(o.outWidth / (float) IMAGE_MAX_SIZE);
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				o.inSampleSize = heightRatio;
			} else {
				o.inSampleSize = widthRatio;
			}
		}
		o.inJustDecodeBounds = false;
		o.inPurgeable = true;
		o.inInputShareable = true;
		o.inTempStorage = new byte[16 * 1024];
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o.inScaled = false;
		return BitmapFactory.decodeFile(path, o);

	}
	
	/**
	 * Adds the Status column. If the column already exists, SQLite raises an error, which the
	 * catch absorbs.
	 */
	protected void AlterTableWorkTracking() {
        try {
            String xSQL = new StringBuilder()
            .append("  ALTER TABLE tblWorkTracking            ")
            .append("     ADD COLUMN Status    ").toString();

            myDB.execSQL(xSQL);
            
            
        } catch( Exception e ) {
        }
    }
	
	/**
	 * Sends webSite, facilityID and tableName in a SOAP 1.1 request with .NET encoding and returns
	 * the response text between the first "=" and the next ";". For example,
	 * "SmartPhoneResponse{SmartPhoneResult=OK; }" yields "OK". It returns "" on any exception.
	 */
	protected String SmartPhone(String table_name, String value) {
		String result = "";
		try {
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;

			// Create request
			request = new SoapObject("http://tempuri.org/", "SmartPhone");
			request.addProperty("webSite", WEBSITE.toString());
			request.addProperty("facilityID", value.toString());
			request.addProperty("tableName", table_name.toString());
			// Create envelope
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Create HTTP call object
			androidHttpTransport = new HttpTransportSE("https://soap-service.example/service1.asmx");

			androidHttpTransport.call("/SmartPhone", envelope);

			Soapresult = (SoapObject) envelope.bodyIn;
			result = Soapresult.toString();
			result = result.split("=")[1].toString();
			result = result.split(";")[0].toString();
		} catch (Exception e) {
			return "";
		}
		return result.toString();
	}

	/**
	 * Compresses the bitmap as JPEG at quality 100 and posts the bytes with the site and a file
	 * name. It returns nothing, and exceptions are swallowed.
	 */
	protected void SendImages(
			String filePath, 
			String type,
			Bitmap bitmap) {
		
		MarshalBase64 marshal = new MarshalBase64();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, baos);
		byte[] imageData = baos.toByteArray();

		// For type "A" and "/mnt/sdcard/DCIM/Camera/IMG1.jpg", the name is "_A_IMG1.jpg". Paths
		// outside that folder keep their full path after the prefix.
		String picture_name = "_"+ type.toString() +"_" + filePath.replace("/mnt/sdcard/DCIM/Camera/", "");
		try {
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;

			// Create request
			request = new SoapObject("http://tempuri.org/", "SendImages");
			request.addProperty("imageData", imageData);
			request.addProperty("webSite", WEBSITE.toString());
			request.addProperty("facilityID", tvSite.getText().toString());
			request.addProperty("fileName", picture_name.toString());

			// Create envelope
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Registering MarshalBase64 lets the byte[] property be serialized as base64 in the
			// envelope.
			marshal.register(envelope);
			// Create HTTP call object
			androidHttpTransport = new HttpTransportSE("https://soap-service.example/service1.asmx");
			androidHttpTransport.call("/SendImages", envelope);

		} catch (Exception e) {
		}
	}

}
