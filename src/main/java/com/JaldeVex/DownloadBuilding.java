/*
 * An Android screen that lists the buildings of the current site from a local SQLite database,
 * lets the user switch buildings or the whole site between Active and Inactive, and can fetch data
 * for the Active buildings from a SOAP web service. onCreate opens the database, reads the site
 * into SITE, normalises the building flags, shows the site on btnSite and fills the list. SITE,
 * the shared cursor c and the myDB handle are shared by most methods, so myDB must be open and
 * SITE read before any query runs. Downloads go from GetFirstLocation through downLoadLocation
 * into vTest1, which the string parsers split into rows for tblLocation and tblTask.
 */
package com.JaldeVex;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadBuilding extends AppCompatActivity {
	private String array[]={"Iphone","Tutorials","Gallery","Android","item 1","item 2","item3","item 4"};
	/**
	 * vTest1 holds the text form of the last downLoadLocation response and is reset to "" at the
	 * start of each call; vUseBarcode is filled only by GetUseBarcode.
	 */
	private String vTest1="", vUseBarcode="";
	/**
	 * An empty SITE means no site filter: every query below adds its FacilityID or SiteID
	 * condition only when SITE is non-empty.
	 */
	String SITE="";
	private ListView ListView1;
	Cursor c_Building, c_Use;
	/**
	 * Shared cursor that several query methods reassign in turn, so a method must finish reading
	 * it before the next query replaces it.
	 */
	Cursor c;		
	SQLiteDatabase myDB=null;
	String PQCKey="";
	String PInspectDate="";	
	private TextView tvStartTime = null;
	/**
	 * Full path to SRTracking.db, which DBOpen and GetUseBarcode open read-write.
	 */
	String path="/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";
	//Global Variables	
	private static final String URL="https://test.workorders.example/service1.asmx";
	private static final String SOAP_ACTION="/getDDL";
	private static final String NAMESPACE="http://tempuri.org/";
	private static final String METHOD_NAME="getDDL";
	
	SoapObject request;
	SoapSerializationEnvelope envelope;
	HttpTransportSE androidHttpTransport;
	SoapPrimitive resultString;
	SoapObject Soapresult;	

	Button btnSite;
	Button btnWebSite;	
	
	////////////////////////////////////////////////////////////////////////////	
	
	static final String TAG = "BRActivity";
	
	////////////////////////////////////////////////////////////////////////////
	
	// Necessary Functions
	
	void showToast(CharSequence msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadbuilding);
		// permitAll lets the synchronous SOAP calls in downLoadLocation run on the UI thread
		// without the StrictMode network check throwing.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		tvStartTime = (TextView) findViewById(R.id.textStartTime);
		tvStartTime.setText( "" );
		
		// Order matters: myDB must be open before GetSite, and GetSite must set SITE before
		// SetFirstLocation and every later filtered query.
		DBOpen();
		GetSite();
		SetFirstLocation();
		
		btnWebSite = (Button) findViewById(R.id.btnWebSite);
		btnWebSite.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) 
			{ 
				DownloadDataProcess();
			} 
		});
		
		DBClose();
		DBOpen();
		// btnSite has to be found here, before CurrentSiteCursor writes the site text and web site
		// tag into it.
		btnSite = (Button) findViewById(R.id.btnSite);
		btnSite.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) 
			{       
				// Switches every building of the site at once, then redraws the list so the new
				// flags show.
				UpdateUseBuilding();
				GetBuildingsProcess();
			} 
		});
				
		// Show Sites
		
		GetCurrentSites();
		// If several site rows match, each pass overwrites the button, so the last row's values
		// remain. GetBuildingsProcess, called next, is also what assigns ListView1, so it must run
		// before the item listener is attached.
		CurrentSiteCursor();
		
		// Show Buildings
		
		GetBuildingsProcess();
		
		// Toggle a building between Active and Inactive when it is tapped
		ListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// List items have the form "Building:State", so "B12:Active" splits into "B12" and
				// "Active".
				String SiteNo = parent.getItemAtPosition(position).toString();
				String[] myarray = SiteNo.toString().split(":");

				btnSite.getText().toString().split(":");

				// A row showing Inactive (including a null or empty flag, which BuildingCursor
				// shows as Inactive) becomes Active; any other state becomes Inactive.
				if(myarray[1].indexOf("Inactive") > -1) { 
					UpdatetblFirstLocation(myarray[0].toString(),"Active");
				} else {
					UpdatetblFirstLocation(myarray[0].toString(),"Inactive");		    		
				}

				GetBuildingsProcess();
			}
		});
	}
	
	/**
	 * Opens DownloadBuildingData with an empty bundle and finishes this screen straight away; any
	 * exception is ignored and the screen stays open.
	 */
	protected void DownloadDataProcess() {

		try{
			Bundle bun = new Bundle();
			Intent intent = new Intent(DownloadBuilding.this, DownloadBuildingData.class).putExtras(bun);
			startActivityForResult(intent, 0);	            	
        	finish(); 
		}catch (Exception e) {     
		}
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
	}
	
	////////////////////////////////////////////////////////////////////////////
	
	// Functions
	
	protected void DBOpen() {
		// Every query and update method uses myDB, so this must have run first.
		myDB = openOrCreateDatabase(path.toString(), SQLiteDatabase.OPEN_READWRITE, null);
	}
	
	protected void DBClose() {
		if (myDB != null) {
			myDB.close();
		}
	}
	
	/**
	 * Reads Site from the first tblUserInfo row only; if there is no row or Site is null, SITE
	 * stays "" and queries are not filtered by site.
	 */
	protected void GetSite() {
		
		try {	
			String strSQL = "";	
			
			strSQL += " SELECT Site            ";	
			strSQL += "   FROM tblUserInfo     ";
			c = myDB.rawQuery(strSQL, null);
			
			if (c != null) {					
							
				// Only the first row is used
				if (c.moveToFirst() && !c.isNull(c.getColumnIndex("Site"))) {
					SITE = c.getString(c.getColumnIndex("Site"));
					c.moveToNext();
				}
			}	
			
		}catch (Exception e) {     
		}
	}

	/**
	 * Requeries through GetBuildings, builds the display strings from the cursor it leaves in c,
	 * and swaps the adapter; on any exception the old list stays and the error is logged.
	 */
	protected void GetBuildingsProcess() {     
		
		try {	
			
			GetBuildings();
			
			ArrayList<String> Station_List = new ArrayList<String>();
			BuildingCursor(Station_List);
			
			ListView1 = (ListView) findViewById(R.id.ListViewItem);

			// Save ListView state
			Parcelable state = ListView1.onSaveInstanceState();

			// Set new items
			ListView1.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Station_List));

			// Restore previous state (including selected item index and scroll position)
			ListView1.onRestoreInstanceState(state);
			
		} catch (Exception e) {
			Log.v(TAG," GetBuildingsProcess Exception e " + e.toString()); 
		}  
	}

	/**
	 * DESC ordering on the text flag puts "Inactive" rows before "Active" ones ('I' sorts after
	 * 'A'), with null flags last, then by building name.
	 */
	protected void GetBuildings() {     
		
		try {
			
			String strSQL = "";	
			
		        strSQL += " SELECT Building AS SiteNo                     , IsDownload               ";	
			strSQL += "   FROM tblFirstLocation     ";
			
			if (!SITE.equals("")) {
				strSQL += "     WHERE FacilityID = '" + SITE + "' COLLATE NOCASE  ";
			}
			
			strSQL += "     ORDER BY IsDownload DESC, Building     ";

			
			// Closes the previous shared cursor before replacing it.
			if (c != null) c.close();
			c = myDB.rawQuery(strSQL, null);
			
		} catch (Exception e) {
			Log.v(TAG, " GetBuildings Exception e " + e.toString());
		}		
	}
	
	/**
	 * Appends one "Building:State" string per cursor row, for example "B12:Active"; errors stop
	 * the loop silently and leave the rows added so far.
	 */
	protected void BuildingCursor(ArrayList<String> Station_List) {     
		
		try {	

			if (c != null) {					
				
				// Add all rows to the list view
				
				if (c.moveToFirst()) {
					do {
						String StationID = c.getString(c.getColumnIndex("SiteNo"));
			                        String isUse = c.getString(c.getColumnIndex("IsDownload"));
			  // Only the displayed text changes here; the database row keeps its null or empty
			  // flag.
			  if (isUse == null || isUse.toString().length() == 0) {
	 	        			isUse = "Inactive";
	 	        }
						Station_List.add(StationID + ":" + isUse);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
		}
	
	}

	/**
	 * Looks up tblSite with SiteID matched against SITE, the same value the other queries compare
	 * with FacilityID, and leaves the result in c for CurrentSiteCursor.
	 */
	protected void GetCurrentSites() {     
		
		try {	
		
			String strSQL = "";	
			strSQL += " SELECT SiteID                , SiteNo           ";
			strSQL += "      , WebSiteID                ";
			
			strSQL += "   FROM tblSite     ";

			if (!SITE.equals("")) {
				strSQL += "     WHERE SiteID = '" + SITE + "' COLLATE NOCASE ";
			}
			
			c = myDB.rawQuery(strSQL, null);
			
		} catch (Exception e) {
			Log.v(TAG, " GetSites Exception e " + e.toString());
		}		
	}	
	
	protected void CurrentSiteCursor() {     
		
		try {	
			if (c != null) {							
				if (c.moveToFirst()) {
					do {
						String SiteID = c.getString(c.getColumnIndex("SiteID"));
						String SiteNo = c.getString(c.getColumnIndex("SiteNo"));
						String WebSiteID = c.getString(c.getColumnIndex("WebSiteID"));
						// A null SiteID or WebSiteID makes toString throw; the exception is logged
						// and the tag stays unset, so later downloads fail at
						// btnSite.getTag().toString().
						btnSite.setText(SiteID.toString());
						btnSite.setTag(WebSiteID.toString());
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
		
			Log.v(TAG, " SiteCursor Exception e " + e.toString());
		}		
	}
	
	
	/**
	 * Returns "Available" when tblLocation has at least one row for this building (within SITE if
	 * set), otherwise "Inactive", including when the query throws.
	 */
	protected String CheckBuilding(String Building) {
	  
		String Result = "Inactive";	
		try {	
			
			String strSQL = "";	
			
			strSQL += " SELECT Building          ";
			strSQL += "   FROM tblLocation     ";
			strSQL += "     WHERE Building = ?  ";
			
			if (!SITE.equals("")) {
				strSQL += "       AND FacilityID = '" + SITE + "' COLLATE NOCASE ";
			}
			
			c_Building = myDB.rawQuery(strSQL, new String[] { Building });
			if (c_Building != null) {
				
				if (c_Building.moveToFirst()) {
					c_Building.moveToNext();
					Result = "Available";
				}
			}
		} catch (Exception e) {
		}	
		
		return Result;
		
	}
	
	/**
	 * Every flag other than Active becomes Inactive; rows with a null flag are left unchanged
	 * because NULL <> 'Active' is not true in SQL.
	 */
	protected void SetFirstLocation() {
	  
		try {	
			String strSQL = "";	
			
			strSQL += "  UPDATE tblFirstLocation       ";
			strSQL += "     SET IsDownload = 'Inactive'";
			strSQL += "     WHERE IsDownload <> 'Active'  ";
			
			if (!SITE.equals("")) {
				strSQL += "       AND FacilityID = '" + SITE + "' COLLATE NOCASE ";
			}
			
			myDB.execSQL(strSQL);  
			
		} catch (Exception e) {
		}		
	}	
	
	/**
	 * If any row of the site is Inactive, every row becomes Active; if none is, every row becomes
	 * Inactive. With three Active and one Inactive, all four become Active; with all four Active,
	 * all four become Inactive.
	 */
	protected void UpdateUseBuilding() {     
		
		try {	
			String strSQL = "";	
			strSQL += " SELECT IsDownload      ";			
			strSQL += "   FROM tblFirstLocation     ";
			strSQL += "     WHERE IsDownload = 'Inactive'  ";
			
			if (!SITE.equals("")) {
				strSQL += "       AND FacilityID = '" + SITE + "' COLLATE NOCASE ";
			}
			
			String UseState = "Active";

			if (c != null) c.close();
			c = myDB.rawQuery(strSQL, null);
						
			if (c != null) { 
				if (c.moveToFirst()) {
					UseState = c.getString(c.getColumnIndex("IsDownload"));
					c.moveToNext();
				}
			}
						
			// UseState is either the value read back, which the WHERE clause makes "Inactive", or
			// the default "Active" when no row matched.
			if(UseState.toString().indexOf("Inactive") > -1){
				UpdatetblFirstLocation("Active");
			} else {	
				UpdatetblFirstLocation("Inactive");
			}
			
		} catch (Exception e) {
		}		
	}	
	
	/**
	 * Sets the flag on every row of the site, or on every row of the table when SITE is empty.
	 */
	protected void UpdatetblFirstLocation(String UseState) {     
	  
		try {	
			String strSQL = "";	
			
			strSQL += "  UPDATE tblFirstLocation            SET IsDownload = '" +  UseState.toString() + "'";
			
			if (!SITE.equals("")) {
				strSQL += "     WHERE FacilityID = '" + SITE + "' COLLATE NOCASE  ";
			}
			
			myDB.execSQL(strSQL);  
			
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Sets the flag for one building, bound as a parameter, within the site when SITE is set.
	 */
	protected void UpdatetblFirstLocation(String buildingID, String UseState) {     
	  
		try {	
			String strSQL = "";	
			
			strSQL += "  UPDATE tblFirstLocation            SET IsDownload = '" +  UseState.toString() + "'";
			strSQL += "     WHERE Building = ?  ";
			
			if (!SITE.equals("")) {
				strSQL += "       AND FacilityID = '" + SITE + "' COLLATE NOCASE ";
			}
			
			myDB.execSQL(strSQL, new Object[] { buildingID });  
			
		} catch (Exception e) {
		}		
	}	
	
	/**
	 * Recreates both download tables, fetches and stores rows for each Active building, then
	 * closes the database and finishes the screen.
	 */
	protected void DownloadData()
	{
		
		try {
			
			CreateTableLocation();
			CreateTableTask();
		
			FirstLocationProcess();
			
		} catch (SQLiteException se) {
			
		}
		
		// After this, myDB is closed, so any further query needs DBOpen first.
		if (myDB != null) {
			myDB.close();            	
		}
		
		finish();		
	}

	/**
	 * Opens its own handle into myDB and closes it at the end, so myDB is closed after this call
	 * whatever it held before. Only the first tblUserInfo row is read.
	 */
	protected void GetUseBarcode() {     
		
		myDB = openOrCreateDatabase(path.toString(), SQLiteDatabase.OPEN_READWRITE, null);
		
		try {	
			String strSQL = "";	
			
			strSQL += " SELECT UseBarcode           ";
			strSQL += "   FROM tblUserInfo     ";

			c = myDB.rawQuery(strSQL, null);
						
			if (c != null) {					
							
				// Only the first row is used
				if (c.moveToFirst()) {
					vUseBarcode = c.getString(c.getColumnIndex("UseBarcode"));
					c.moveToNext();
				}
			}	
		}catch (Exception e) {     
		}		
				
		if (myDB != null) {
			myDB.close(); 
		}
	}
	
	/**
	 * Dropping first discards all rows from an earlier download; the table has no key, so repeated
	 * rows are stored as duplicates.
	 */
	protected void CreateTableLocation() {
		
		try {
			myDB.execSQL("DROP TABLE IF EXISTS tblLocation ");
			
			String MySQL = "";
			
			MySQL += "  CREATE TABLE IF NOT EXISTS tblLocation         (                             ";
			MySQL += "         FacilityID   VARCHAR      ";
			MySQL += "       , Building     VARCHAR      ";
			MySQL += "       , Floor        VARCHAR      ";
			MySQL += "       , Zone         VARCHAR      ";
			MySQL += "       , Room         VARCHAR      ";
			MySQL += "       , Barcode      VARCHAR      ";
			MySQL += "       , CItemGroupID VARCHAR      ";			
			MySQL += "        );                         ";
			
			myDB.execSQL(MySQL); 
		} catch (Exception e) {
			Log.v(TAG, " CreateTableLocation Exception e " + e.toString());
		}		
	}	
	
	/**
	 * Like CreateTableLocation, drops tblTask so each download starts empty.
	 */
	protected void CreateTableTask() {
		
		try {
			myDB.execSQL("DROP TABLE IF EXISTS tblTask ");
			
			String MySQL = "";
			
			MySQL += "  CREATE TABLE IF NOT EXISTS tblTask         (                             ";
			MySQL += "         ID           VARCHAR      ";
			MySQL += "       , Description  VARCHAR      ";
			MySQL += "       , ShiftType    VARCHAR      ";
			MySQL += "       , cItemGroupID VARCHAR      ";	
			MySQL += "       , Barcode      VARCHAR      ";
			MySQL += "        );                         ";
			
			myDB.execSQL(MySQL); 
		} catch (Exception e) {
			Log.v(TAG, " CreateTableTask Exception e " + e.toString());
		}		
	}	
	
	protected void FirstLocationProcess() {
		
		try {
			// GetAll FirstLocations -> Cursor
			
			GetFirstLocation();
		} catch (Exception e) {
			Log.v(TAG, " FirstLocationProcess Exception e " + e.toString());
		}
	}
	
	/**
	 * Loops over the Active buildings in c; the download and insert methods do not reassign c, so
	 * the loop can keep moving through it.
	 */
	protected void GetFirstLocation() {     
		
		try {	
			String strSQL = "";	
			
			strSQL += " SELECT FacilityID                , Building         ";			
			strSQL += "   FROM tblFirstLocation     ";
			strSQL += "     WHERE IsDownload = 'Active'  ";
			
			if (!SITE.toString().equals("")) {
				strSQL += "       AND FacilityID = '" + SITE.toString() + "' COLLATE NOCASE ";
			}
			
			c = myDB.rawQuery(strSQL, null);
						
			if (c != null) {	
				
				if (c.moveToFirst()) {
					do {
						String Building = c.getString(c.getColumnIndex("Building"));
	 	        			
						// downLoadNsave 		
						
						downLoadNsave(Building);
						// Each Active building costs two service calls, one for locations and one
						// for tasks.
						downLoadNsaveTask(Building);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
		}	
	}
	
	/**
	 * For Building B12 the clause sent is " AND A.FloorID IN (  'B12') ", and the service applies
	 * it as part of its own query.
	 */
	protected void downLoadNsave(String Building) {

		try {
			String vTest = "  " + "'" + Building + "'";
			
			// The tag is the WebSiteID set by CurrentSiteCursor; if it was never set, getTag() is
			// null and the exception is logged with nothing downloaded.
			downLoadLocation(btnSite.getTag().toString(), SITE, "tblLocation", " AND A.FloorID IN (" + vTest + ") ");

			// Parses whatever downLoadLocation left in vTest1, which is "" when the call failed.
			SetLocationFromString(vTest1.toString());
		} catch (Exception e) {
			Log.v(TAG, " downLoadNsave Exception e " + e.toString());
		}
	}	
	
	protected void downLoadNsaveTask(String Building) {

		try {
			String vTest = "  " + "'" + Building + "'";
			
			downLoadLocation(btnSite.getTag().toString(), SITE, "tblTask", " AND B.FloorID IN (" + vTest + ") ");			

			SetTaskFromString(vTest1.toString());
		} catch (Exception e) {
			Log.v(TAG, " downLoadNsaveTask Exception e " + e.toString());
		}
	}
	
	/**
	 * Sends a SOAP 1.1 request for tableName to the downLoadLocation method and stores the body's
	 * text form in vTest1; on any failure vTest1 stays "".
	 */
	protected void downLoadLocation(String webSite, String FacilityID, String tableName, String whereClause) 
	{    
		try
		{
			request=null;
			envelope=null;
			androidHttpTransport=null;
			resultString=null;
			// Clearing vTest1 first stops the parser from reading the previous building's response
			// again after a failed call.
			vTest1="";
			request = new SoapObject(NAMESPACE, "downLoadLocation");  
			
			request.addProperty("webSite", webSite.toString());
			request.addProperty("FacilityID", FacilityID.toString());
			request.addProperty("tableName", tableName.toString());
			request.addProperty("whereClause", whereClause.toString());
			
		    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		     
		    // The service is a .NET web service
		    envelope.dotNet = true;
		     
		    envelope.encodingStyle = SoapSerializationEnvelope.XSD;
		     
		    //Set output SOAP object
		    envelope.setOutputSoapObject(request);
		     
		    //Create HTTP call object
		    androidHttpTransport = new HttpTransportSE(URL);
		
		    //Web method call
		    androidHttpTransport.call("/downLoadLocation", envelope);
		     
		    // If the body is not a SoapObject, for example a fault, the cast throws and vTest1
		    // stays "".
		    Soapresult = (SoapObject)envelope.bodyIn;
		    vTest1=Soapresult.toString();
		}

		
		catch (Exception e)
		{
			Log.v(TAG, " downLoadLocation Exception e " + e.toString());
		}
	}

	// Parses the textual SOAP response: rows are separated by "tblLocation=anyType",
	// fields by "; " as name=value pairs; the seventh field completes a row.
	protected void SetLocationFromString(String TempString)
	{

	  try {
		int I=0;
		
		// Only the text after the first "diffgram" and before a second one is parsed; with no
		// "diffgram" (as when vTest1 is ""), arry1[1] throws, the error is logged and nothing is
		// inserted.
		String[] arry1 = TempString.split("diffgram");
		for (String sub1 : arry1) {
			I ++;
		}
				
		I=0;
		// arry[0] is the text before the first row marker; each later element holds one row.
		String[] arry = arry1[1].split("tblLocation=anyType");
		for (String sub : arry) {
			I ++;
		}
				
		String FacilityID = ""; 
		String Building = "";       
		String Floor = "";         
		String Zone = "";          
		String Room = "";          
		String Barcode = "";       
		
		for (int i = 0; i < arry.length; i++) {
			String str = "";		
			
			str = arry[i].toString();
			I=0;
			
			String[] arryTemp1 = str.split("; ");
			for (String subTemp1 : arryTemp1)
			{				
				I=I+1;
				
				String TempValue = subTemp1.toString();
				// Pieces with no "=", or that begin with one, are skipped but still advance I.
				if (TempValue.indexOf("=") > 0) {
					
					// Only the text between the first and second "=" is kept, so a value
					// containing "=" is cut short.
					String[] arryTemp = subTemp1.split("=");
	
					arryTemp[0]=arryTemp[0].replace("{", "");
					// ksoap prints an empty element as "anyType{}", so removing it turns an empty
					// field into "".
					arryTemp[1]=arryTemp[1].replace("anyType{}", "");
					
					// For "{FacilityID=F1; Building=B1; Floor=2; Zone=Z; Room=201; Barcode=X;
					// CItemGroupID=G; }" pieces one to six fill the fields and piece seven inserts
					// F1, B1, 2, Z, 201, X, G.
					if (I == 1) {
						FacilityID = arryTemp[1].toString();
					} else if (I == 2) {
						Building = arryTemp[1].toString();
					} else if (I == 3) {
						Floor = arryTemp[1].toString();
					} else if (I == 4) {
						Zone = arryTemp[1].toString();
					} else if (I == 5) {
						Room = arryTemp[1].toString();
					} else if (I == 6) {
						Barcode = arryTemp[1].toString();
					}  else if (I == 7) {
						CreateLocation(FacilityID, Building, Floor, Zone, Room, Barcode,
					arryTemp[1].toString());
					}
				}
			}
		}
	} catch (Exception e) {
		Log.v(TAG, " SetLocationFromString Exception e " + e.toString());
	}

	}

	/**
	 * Inserts one tblLocation row with all seven values bound as parameters; failures are logged
	 * and the row is skipped.
	 */
	protected void CreateLocation(String FacilityID, String Building, String Floor, String Zone, String Room, String Barcode, String CItemGroupID)
	{

	  try {
		String MySQL = "";		
				
		MySQL += "        INSERT INTO tblLocation                            (                      ";
		MySQL += "                    FacilityID           ";
		MySQL += "                  , Building             ";		
		MySQL += "                  , Floor                ";
		MySQL += "                  , Zone                 ";
		MySQL += "                  , Room                 ";
		MySQL += "                  , Barcode              ";
		MySQL += "                  , CItemGroupID         ";
		MySQL += "                  )                      ";
		MySQL += "           VALUES (                      ";
		MySQL += "                    ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  );                             ";
		
		myDB.execSQL(MySQL, new Object[] { FacilityID, Building, Floor, Zone, Room, Barcode, CItemGroupID }); 
		
	} catch (Exception e) {
		Log.v(TAG, " CreateLocation Exception e " + e.toString());
	}

	}
	
	
	// Same response format as SetLocationFromString, rows separated by "tblTask=anyType";
	// the fifth field completes a row.
	protected void SetTaskFromString(String TempString)
	{

	  try {
		int I=0;
		
		String[] arry1 = TempString.split("diffgram");
		for (String sub1 : arry1) {
			I ++;
		}
				
		I=0;
		// Task rows are split on "tblTask=anyType" after the same "diffgram" step, so an empty or
		// failed response throws there and inserts nothing.
		String[] arry = arry1[1].split("tblTask=anyType");
		for (String sub : arry) {
			I ++;
		}
				
    	String ID = "";
    	String Description = "";
    	String ShiftType = "";
    	String cItemGroupID = "";
		
		for (int i = 0; i < arry.length; i++) {
			String str = "";		
			
			str = arry[i].toString();
			I=0;
			
			String[] arryTemp1 = str.split("; ");
			for (String subTemp1 : arryTemp1)
			{				
				I=I+1;
				
				String TempValue = subTemp1.toString();
				if (TempValue.indexOf("=") > 0) {
					
					String[] arryTemp = subTemp1.split("=");
	
					arryTemp[0]=arryTemp[0].replace("{", "");
					arryTemp[1]=arryTemp[1].replace("anyType{}", "");
					
					// Pieces map in order to ID, Description, ShiftType and cItemGroupID, and the
					// fifth piece is passed as Barcode when the row is inserted.
					if (I == 1) {
						ID = arryTemp[1].toString();
					} else if (I == 2) {
						Description = arryTemp[1].toString();
					} else if (I == 3) {
						ShiftType = arryTemp[1].toString();
					} else if (I == 4) {
						cItemGroupID = arryTemp[1].toString();
					}  else if (I == 5) {
						CreateTask(ID, Description, ShiftType, cItemGroupID, arryTemp[1].toString());
					}
				}
			}
		}
	} catch (Exception e) {
		Log.v(TAG, " SetTaskFromString Exception e " + e.toString());
	}

	}

	/**
	 * Inserts one tblTask row with the five values bound as parameters; failures are logged and
	 * the row is skipped.
	 */
	protected void CreateTask(String ID, String Description, String ShiftType, String cItemGroupID, String Barcode)
	{

	  try {
		String MySQL = "";		
				
		MySQL += "        INSERT INTO tblTask                            (                      ";
		MySQL += "                    ID                   ";
		MySQL += "                  , Description          ";		
		MySQL += "                  , ShiftType            ";
		MySQL += "                  , cItemGroupID         ";
		MySQL += "                  , Barcode              ";
		MySQL += "                  )                      ";
		MySQL += "           VALUES (                      ";
		MySQL += "                    ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  , ?     ";
		MySQL += "                  );                             ";
		
		myDB.execSQL(MySQL, new Object[] { ID, Description, ShiftType, cItemGroupID, Barcode }); 
		
	} catch (Exception e) {
		Log.v(TAG, " CreateTask Exception e " + e.toString());
	}

	}	
	
}
