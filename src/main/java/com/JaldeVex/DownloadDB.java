/*
 * Rebuilds a local SQLite database from a SOAP web service and then sends the user on to the login
 * screen. The activity takes website, site, user ID and password from its intent extras. The
 * download button runs DownloadData, which deletes the old database file, opens a new one in myDB
 * and calls the per-table steps in a fixed order. Most steps drop and recreate a table, send a
 * SOAP request whose response text lands in the shared field vTest1, and parse that text position
 * by position into parameterized INSERTs. Afterwards the database is closed, copied to external
 * storage under a name that includes a site code, and the activity finishes.
 */
package com.JaldeVex;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadDB extends ListActivity 
{  	
	  /**
	   * Holds the body of the most recent SOAP response. GetSiteCode, downLoad, downLoadLocation
	   * and DownloadString all overwrite it, so it means something only right after one of those
	   * calls.
	   */
	  SoapObject Soapresult;
	  SoapPrimitive resultString;   
	  /**
	   * Opened in DownloadData and closed in that method's finally block. Every CreateTable,
	   * Create, Update and Get method works through this handle, so they can only run between
	   * those two points.
	   */
	  SQLiteDatabase myDB = null;        
	  KvmSerializable ks;  
	  Object result;  	
	  HttpTransportSE androidHttpTransport;
	  SoapObject request;  
	  SoapSerializationEnvelope envelope; 
	  /**
	   * GetSiteCode, downLoad, downLoadLocation and DownloadString each declare local variables
	   * with these same names. Those locals shadow these class-level values, so each request is
	   * built from its own local method name, action and endpoint.
	   */
	  private static final String SOAP_ACTION = "/getDDL";  
	  private static final String METHOD_NAME = "getDDL";  
	  private static final String URL = "https://test.service-host.example/service1.asmx";
	  private static final String NAMESPACE="http://tempuri.org/";
	  /**
	   * Shared cursor. GetFilter, GetFirstLocation and GetType assign it, and FirstLocationCursor
	   * and TypeCursor read whatever it last held. The matching Get call must therefore run just
	   * before its Cursor method, with no other query in between.
	   */
	  Cursor c = null; 
	  
	  /**
	   * Log tag for the Log.v calls in TenantProcess, CreateTableTenant and CreateTablePW.
	   */
	  static final String TAG = "BRActivity";	  
	  
	  
	  /**
	   * Credentials copied from the intent extras in onCreate. WEBSITE and SITE go into every
	   * table download request, and they are also spliced as quoted literals into several
	   * server-side query strings.
	   */
	  private String WEBSITE            = "";
	  private String SITE               = "";
	  /**
	   * The website and user ID joined by a dot. The tenant and user queries match user IDs
	   * against this same WEBSITE-dot prefix form.
	   */
	  private String FULLUSERID         = "";
	  private String USERID             = "";
	  private String PASSWORD           = "";  
	  
	  private TextView tv           = null; 
	  /**
	   * tvWebSite and tvSite carry the website and site into CopyFile, which reads them back with
	   * getText instead of reading the string fields.
	   */
	  private TextView tvWebSite    = null; 
	  private TextView tvSite       = null; 
	  private TextView tvUserID     = null; 
	  private TextView tvPassword   = null; 
	  /**
	   * Set by PWProcess to today's date as MM/DD/YYYY, using the string GetToday returns.
	   */
	  String vToday; 
	  /**
	   * Raw text of the last downLoad or downLoadLocation response, or an empty string if that
	   * call threw. Each Process method parses it right after making its own request, so no other
	   * request may run between the download and the parse.
	   */
	  private String vTest1 = "";
	  /**
	   * SetMonthFilter fills these as MM/DD/YYYY strings for the month shifted by ADDMONTH.
	   * STARTDATE and ENDDATE copy the month's first and last day.
	   */
	  String TODAYDATE	    = "";
	  String STARTMONTH	    = "";
	  String ENDMONTH	    = "";
	  String STARTWEEK	    = "";
	  String ENDWEEK	    = "";
	  String STARTDATE	    = "";
	  String ENDDATE	    = "";
	  /**
	   * Reused by GetToday and SetMonthFilter; each call replaces it with a fresh Calendar holding
	   * the current time.
	   */
	  Calendar calToday;
	  /**
	   * Month offset that GetFilter reads back from tblFilter. It stays null until that read
	   * succeeds, and DownloadData passes it to SetMonthFilter's int parameter, which unboxes it.
	   */
	  Integer ADDMONTH = null;
	  /**
	   * Read while rows are inserted. Its state decides IsDownload and Downloaded in
	   * tblFirstLocation and UseBuilding in tblUserInfo.
	   */
	  private CheckBox checkboxDownloadAll; 
	  /**
	   * Database file path. DownloadData sets it and CopyFile later reads it as the copy source.
	   */
	  String path;
  
  void showToast(CharSequence text) 
  {
	  
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
  }
  
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);    
    
    setContentView(R.layout.downloaddb);
    // The SOAP calls run synchronously inside the button's click handler on the UI thread. On API
    // levels above 9 the thread policy is relaxed with permitAll so that network access on this
    // thread is allowed.
    if (Build.VERSION.SDK_INT > 9) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
    
    tv = (TextView) findViewById(R.id.text1);    
    tvWebSite = (TextView) findViewById(R.id.WebSite);
    tvSite = (TextView) findViewById(R.id.Site);
    tvUserID = (TextView) findViewById(R.id.UserID);
    tvPassword = (TextView) findViewById(R.id.Password);    
    // The four credential views stay in the layout but are drawn with transparent text. Their
    // values remain readable through getText, which CopyFile relies on, without being visible on
    // screen.
    tvWebSite.setTextColor(Color.TRANSPARENT);
    tvSite.setTextColor(Color.TRANSPARENT);
    tvUserID.setTextColor(Color.TRANSPARENT);
    tvPassword.setTextColor(Color.TRANSPARENT);
    
    // Its checked state is read only later, when tblFirstLocation and tblUserInfo rows are
    // inserted, not here.
    checkboxDownloadAll = (CheckBox) findViewById(R.id.checkboxDownloadAll);
    
    
    Button btnDownloadData = (Button) findViewById(R.id.DownloadData);
    // This click is what starts the whole download. DownloadData blocks until every step, the file
    // copy and the switch to the login screen are done.
    btnDownloadData.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	DownloadData();
        }});   
    
    
    if(getIntent().getExtras().getString("WebSite").toString() != "" && 
    		getIntent().getExtras().getString("Site").toString() != "" &&
    		getIntent().getExtras().getString("UserID").toString() != "" &&
    		getIntent().getExtras().getString("Password").toString() != "")
    {
    	// The four extras become the credentials used by every later download step and by
    	// CreateUserInfo.
    	WEBSITE     = getIntent().getExtras().getString("WebSite");
    	SITE        = getIntent().getExtras().getString("Site");
        USERID      = getIntent().getExtras().getString("UserID");
        PASSWORD    = getIntent().getExtras().getString("Password"); 
        
        // For example, website site1 and user ID user7 give site1.user7.
        FULLUSERID  = WEBSITE  + "." + USERID;
        
        // Mirrored into the hidden views because CopyFile takes the website and site from these
        // views when it names the copied file and asks for the site code.
        tvWebSite.setText(WEBSITE.toString());
        tvSite.setText(SITE.toString());
        tvUserID.setText(USERID.toString());
        tvPassword.setText(PASSWORD.toString()); 
    }
    
  }
  
  /**
   * Runs the whole rebuild: it deletes any old database file, opens a fresh one, runs the table
   * steps in order, closes the database, copies the file out, then starts UserLoginV2 and
   * finishes. Each step catches its own exceptions, so a failed step leaves its table empty or
   * missing and the next step still runs.
   */
  protected void DownloadData()
  {	       
	  ArrayList<String> results = new ArrayList<String>();    
    
	  // With File.separator as a slash, this names SRTracking.db inside the app's private
	  // databases directory; CopyFile reuses the same path.
	  path = "/data/data/com.JaldeVex/databases"
	      + File.separator + "SRTracking.db";
	    
	  File savedPathName = new File(path.toString());
	    
	  // Removing the old file makes every run start from an empty database, so no rows from an
	  // earlier download survive. openOrCreateDatabase then creates the file anew.
	  if(savedPathName.exists())
	  {
		  savedPathName.delete();
	  }
	    
	  myDB = this.openOrCreateDatabase(path.toString(), MODE_PRIVATE, null);   	
	    
	    
	  try 
	  {	    	
	    // The order matters. The tblUserInfo row must exist before DownloadStringData updates it.
	    // FilterProcess must set ADDMONTH before SetMonthFilter uses it. Each download-and-parse
	    // pair relies on vTest1 not being overwritten in between.
	    SiteProcess(results);	    	
	    
	    FacilityProcess(results);	    
	    
	    
	    UserProcess(results);	    
	    
	    UserInfoProcess(results);
	    
	    // Must follow UserInfoProcess: UpdateProduct changes only rows already present in
	    // tblUserInfo, so running it earlier would update nothing.
	    DownloadStringData();
	    
	    // Stores 0 in tblFilter and reads it back into ADDMONTH, which gives SetMonthFilter its
	    // non-null month offset.
	    FilterProcess();
	    
	    SetMonthFilter(ADDMONTH);
	    
	    WorkTrackingProcess();
	    
	    FirstLocationProcess(results);
	    
	    PWProcess();
	    
	  }
	  catch(SQLiteException e)
	  {}
	  finally
	  {
	    try
	    {	    	
		    // Closing before CopyFile means the file on disk holds all the writes when it is
		    // copied byte for byte.
		    if (myDB != null) myDB.close();
	    }
	    catch(Exception e){          	
		  // If closing fails, the activity finishes. The copy and the login screen below are still
		  // run in the same call.
		  finish();
	    }	   
	  }   
	  
	  // Runs after the database is closed so the copied file is complete. It needs path, which is
	  // set above.
	  CopyFile();    
	  
	  Bundle bundle = new Bundle();
	  
	  // An empty bundle is passed, so the login screen gets no extras from here. finish then takes
	  // this screen off the back stack.
	  startActivityForResult(new Intent(this, UserLoginV2.class).putExtras(bundle), 0);
	  finish();
	    
  }    
  
  
  
  
  /**
   * Downloads the table named tblSite for WEBSITE and SITE through downLoad and loads it. The
   * split marker used in SetSiteFromString repeats this table name.
   */
  protected void SiteProcess(ArrayList<String> results) 
  {	      
	try 
	{	  	  	  	  
	  CreateTableSite();	  	  
	  // Leaves the response text, or an empty string on failure, in vTest1 for the parse on the
	  // next line.
	  downLoad(WEBSITE, SITE, "tblSite");
	  SetSiteFromString(vTest1.toString()); 	  
	}
	catch(Exception e){}   
  }
  
  
  /**
   * Unlike a download by table name, this sends a full SELECT that the service runs on its side.
   * The column order of that SELECT is the field order SetFacilityFromString maps by position, so
   * the two must change together.
   */
  protected void FacilityProcess(ArrayList<String> results) 
  {	    
		try 
		{	  	  	  	  
		  CreateTableFacility();	      
		  
		  String sQry = "";
		  // Twenty columns in all, in this order: ID, WebSite, Product, Description, BC_Facility,
		  // Type, Address, QCRate, QCValues, PassScore, LocDesc, SecurityData and eight mapping
		  // IDs. They line up with field positions 0 to 19 in the parser.
		  sQry += "  SELECT  A.[ID] AS FacilityID                                             , A.WebSite                                                ";
		  sQry += "        , A.Product                                                ";
		  sQry += "        , A.Description                                            ";	
		  sQry += "        , ISNULL(A.BC_Facility, '000') AS BC_Facility              ";		    
		  sQry += "        , A.[Type]                                                 ";
		  sQry += "        , A.Address1 + A.UDF2 AS Address                           ";
		  sQry += "        , B.Rate_Text AS QCRate                                    ";
		  sQry += "        , B.Rate_Value AS QCValues                                 ";
		  sQry += "        , convert(nvarchar(10),ISNULL(qcpassratio,0)) AS PassScore ";

		  // Joins five level labels with semicolons, each falling back to a default. If a facility
		  // has no tblFacilityLocDesc row, the left join yields nulls and the value becomes
		  // Site;Building;Floor;Zone;Room.
		  sQry += "        ,         ISNULL(C.Loc1Desc, 'Site')                       ";
		  sQry += "          + ';' + ISNULL(C.Loc2Desc, 'Building')                   ";
		  sQry += "          + ';' + ISNULL(C.Loc3Desc, 'Floor')                      ";
		  sQry += "          + ';' + ISNULL(C.Loc4Desc, 'Zone')                       ";
		  sQry += "          + ';' + ISNULL(C.Loc5Desc, 'Room') AS LocDesc            ";
		  		  
		  sQry += "        , ISNULL(A.UDF2, '') AS SecurityData                       ";		  
		  sQry += "        , ISNULL(B.JamsToBuildingID,'')  AS JamsToBuildingID";
		  sQry += "        , ISNULL(B.JamsToFloorID,'')     AS JamsToFloorID   ";
		  sQry += "        , ISNULL(B.JamsToZoneID,'')      AS JamsToZoneID    ";
		  sQry += "        , ISNULL(B.JamsToRoomID,'')      AS JamsToRoomID    ";
		  sQry += "        , ISNULL(B.FamsToBuildingID,'')  AS FamsToBuildingID";
		  sQry += "        , ISNULL(B.FamsToFloorID,'')     AS FamsToFloorID   ";
		  sQry += "        , ISNULL(B.FamsToZoneID,'')      AS FamsToZoneID    ";
		  sQry += "        , ISNULL(B.FamsToRoomID,'')      AS FamsToRoomID    ";
		  
		  sQry += "     FROM tblFacility A                                            ";
		  
		  // The inner join keeps only facilities that have a tblFacilityWO row; the left join
		  // keeps facilities even without location labels.
		  sQry += "       INNER JOIN tblFacilityWO B                                  ";
		  sQry += "         ON A.ID = B.facilityID                                    ";		  
		  
		  sQry += "       LEFT OUTER JOIN tblFacilityLocDesc C                        ";
		  sQry += "         ON A.ID = C.FacilityID                                    ";
		  // SITE is pasted between quotes as a literal, so the query returns the row for the
		  // signed-in site only.
		  sQry += "           WHERE A.ID = '" + SITE + "'                             ";
		  sQry += "             AND A.Website IS NOT NULL                             ";		  
		  
		  // The table name argument is QryCommand, and the parser splits the response on
		  // QryCommand=anyType to separate the records.
		  downLoadLocation(WEBSITE, SITE, "QryCommand", sQry);
		  
		  
		  SetFacilityFromString(vTest1.toString()); 	  
		}
		catch(Exception e){}   
  }
  
  
  
  /**
   * Downloads tblLabor by name and fills the local tblLabor through SetLaborFromString, using the
   * same vTest1 handoff as SiteProcess.
   */
  protected void LaborProcess(ArrayList<String> results) 
  {	    
		try 
		{	  	  	  	  
		  CreateTableLabor();	  
		  downLoad(WEBSITE, SITE, "tblLabor");
		  SetLaborFromString(vTest1.toString()); 	  
		}
		catch(Exception e){}   
  }
  
  
  /**
   * Requests barcoded equipment locations for SITE. The seven SELECT columns map to parser
   * positions 0 to 6: FacilityID, Building, Floor, Zone, Room, Barcode and an empty CItemGroupID.
   */
  protected void LocationProcess(ArrayList<String> results) 
  {	    
		try 
		{	  	  	  	  
		  CreateTableLocation();
		  
		  String sQry = "";
		  sQry += " SELECT A.FacilityID                                                               , A.FloorID AS Building                                                ";
		  sQry += "      , A.ID AS [Floor]                                                      ";
		  sQry += "      , A.SubLocation1 AS Zone                                               ";
		  sQry += "      , A.SubLocation2 AS Room                                               ";
		  // The barcode is the facility, floor, area, zone and room barcode parts concatenated on
		  // the server. Each part is required to be non-empty by the WHERE clause below.
		  sQry += "      , C.BC_Facility + B.BC_Floor + BC_Area + BC_Zone + BC_Room AS Barcode  ";
		  sQry += "      , '' AS CItemGroupID                      ";
		  
		  sQry += "   FROM tblLocation A                                                        ";
		  sQry += "     Inner join tblFacility C                                                ";
		  sQry += "       on A.FacilityID = C.ID                                                ";
		  sQry += "     Inner join tblFloor B                                                   ";
		  sQry += "       on A.FloorID = B.ID                                                   ";
		  sQry += "      and A.FacilityID = B.FacilityID                                        ";
		  
		  sQry += "       WHERE A.FacilityID = '" + SITE + "'   ";
		  // Keeps only rows whose Type contains Equipment and whose five barcode parts all compare
		  // greater than the empty string. Rooms whose SubLocation2 contains an apostrophe are
		  // excluded.
		  sQry += "        AND (A.Type LIKE N'%Equipment%')                                      ";
		  sQry += "        AND (C.BC_Facility > '')                                             ";
		  sQry += "        AND (B.BC_Floor > '')                                                ";
		  sQry += "        AND (A.BC_Area > '')                                                 ";
		  sQry += "        AND (A.BC_Zone > '')                                                 ";
		  sQry += "        AND (A.BC_Room > '')                                                 ";
		  sQry += "        AND (NOT (A.SubLocation2 LIKE N'%''%'))                              ";
		  downLoadLocation(WEBSITE, SITE, "QryCommand", sQry);
		  
		  SetLocationFromString(vTest1.toString()); 	  
		}
		catch(Exception e){}   
  }
  
  /**
   * Recreates both tblLocation and tblFirstLocation, so tblLocation is left empty and only
   * tblFirstLocation is filled. That table gets one row per distinct facility and building pair
   * from the server.
   */
  protected void FirstLocationProcess(ArrayList<String> results) 
  {	    
		try 
		{	  	  	  	  
		  CreateTableLocation();
          CreateTableFirstLocation();		  
		  String sQry = "";
		  // DISTINCT collapses the many location rows of one building into a single FacilityID,
		  // Building pair, which becomes parser positions 0 and 1.
		  sQry += " SELECT DISTINCT A.FacilityID                                                             ,A.FloorID AS Building                    ";		   
		  sQry += "  FROM tblLocation A                            ";
		  sQry += "    Inner join tblFacility C                    ";
		  sQry += "      on A.FacilityID = C.ID                    ";
		  sQry += "    Inner join tblFloor B                       ";
		  sQry += "      on A.FloorID = B.ID                       ";
		  sQry += "     and A.FacilityID = B.FacilityID            ";
		  sQry += "       WHERE A.FacilityID = '" + SITE + "'   ";
		  downLoadLocation(WEBSITE, SITE, "QryCommand", sQry);		  
		  SetFirstLocationFromString(vTest1.toString()); 	  
		}
		catch(Exception e){}   
  }
  
  
  
  /**
   * Downloads tenants of WEBSITE that have a user ID and loads them into tblTenant. The seven
   * SELECT columns map to parser positions 0 to 6 in SetTenantFromString.
   */
  protected void TenantProcess() 
  {	    
	try 
	{						
		CreateTableTenant();		
		String sQry = "";
		sQry += "  SELECT     ID                                 , FirstName               ";
		sQry += "           , LastName                ";
		sQry += "           , WebSite                 ";
		sQry += "           , FacilityID              ";
		sQry += "           , TenantID                ";
		sQry += "           , UserID                  ";
		sQry += "                                     ";
		sQry += "   FROM tblTenant                    ";				
		// Tenants must belong to WEBSITE and have a user ID starting with WEBSITE followed by a
		// dot; the result is ordered by user ID.
		sQry += "     WHERE  WebSite = '" + WEBSITE + "' ";
		sQry += "        AND (UserID IS NOT NULL)     ";
		sQry += "        AND UserID LIKE '" + WEBSITE + ".%'  ";
		sQry += "        ORDER BY UserID ";						
		downLoadLocation(WEBSITE, SITE, "QryCommand", sQry);
		SetTenantFromString(vTest1.toString()); 	  
	}
	catch(Exception e){
	    // Unlike most steps, failures here are logged under TAG instead of being dropped silently.
	    Log.v(TAG, " TenantProcess Exception e " + e.toString());
	}	   
  }  
  
  
  /**
   * Dropping first makes the following CREATE always build a fresh, empty table with this column
   * list, even if an older table had different columns.
   */
  protected void CreateTableTenant()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblTenant ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblTenant         (                             ";				   
      sQry += "         ID           VARCHAR     ";
      sQry += "       , FirstName    VARCHAR     ";
      sQry += "       , LastName     VARCHAR     ";
      sQry += "       , WebSite      VARCHAR     ";
      sQry += "       , FacilityID   VARCHAR     ";
      sQry += "       , TenantID     VARCHAR     ";
      sQry += "       , UserID       VARCHAR     ";
      sQry += "        );                        ";            
	  myDB.execSQL(sQry.toString());
    }
    catch(Exception e) 
    {
    	Log.v(TAG, " CreateTableTenant Exception e " + e.toString());
    }
  } 
  
  
  // The SOAP result text is split into records; each record's fields are "name=value" pairs separated by "; ".
  protected void SetTenantFromString(String _String) 
  {
	// A record is stored only when its seventh field, position 6, is reached. Missing fields keep
	// the value from the previous record, because these locals are declared once outside the
	// loops.
	try 
	{  	  
		String _ID         = "";
		String _FirstName  = "";
		String _LastName   = "";
		String _WebSite    = "";
		String _FacilityID = "";
		String _TenantID   = "";	
		String _UserID     = "";		
	    // The second piece after splitting on diffgram holds the rows. If the text has no such
	    // marker, as with the empty string a failed download leaves, indexing it throws, the catch
	    // ends parsing, and no rows are written.
	    String[] xValues = _String.split("diffgram");
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {  
	    }
	       
	    // Each piece after this split is one record's fields. The text before the first marker
	    // forms piece 0 and is scanned the same way.
	    String[] cValues2 = xValues[1].split("QryCommand=anyType");
	       
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			// For a piece such as {ID=7; FirstName=A; LastName=B; WebSite=w; FacilityID=f;
			// TenantID=t; UserID=w.u; }, the split yields seven name=value strings plus a trailing
			// } without an equals sign.
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        // Skips parts with no equals sign, or with it as the first character. The skipped
		        // part still uses up a position in iRecord, so later fields keep their positions.
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					// The brace that opens a record sticks to the first field's name, so it is
					// removed from the name; only the value is used afterwards.
					xRecord[0] = xRecord[0].replace("{","");
					// An empty value shows up as anyType{}, and removing it turns such fields into
					// empty strings.
					xRecord[1] = xRecord[1].replace("anyType{}","");
					// The tenant parser also removes apostrophes from values.
					xRecord[1] = xRecord[1].replace("'","");
			        
	            	if (iRecord == 0) {_ID = xRecord[1].toString();}
	            	else if (iRecord == 1) {_FirstName = xRecord[1].toString();}
	            	else if (iRecord == 2) {_LastName = xRecord[1].toString();}
	            	else if (iRecord == 3) {_WebSite = xRecord[1].toString();}
					else if (iRecord == 4) {_FacilityID = xRecord[1].toString();}
					else if (iRecord == 5) {_TenantID = xRecord[1].toString();}
	            	else if (iRecord == 6) {_UserID = xRecord[1].toString(); 
	            	                        // Position 6 is the last field, so the complete row is
	            	                        // inserted here; in the example, UserID w.u triggers
	            	                        // the insert of all seven values.
	            	                        CreateTenant(_ID, _FirstName, _LastName, _WebSite, _FacilityID, _TenantID, _UserID); }                                                       	            				                                            	            				        
		        }		      		        		        		        
		        
			}
		}     
	}
	catch(Exception e){}          
  }   
  
  /**
   * Inserts one tenant row with bound parameters, so quotes in values do not affect the SQL text.
   * A failed insert is dropped silently and parsing continues.
   */
  protected void CreateTenant(String _ID, String _FirstName, String _LastName, String _WebSite, String _FacilityID, String _TenantID, String _UserID) 
  {    
   try 
   {           
	   String sQry = "";
	   sQry += "        INSERT INTO tblTenant                            (                      ";
	   sQry += "                    ID             ";
	   sQry += "                  , FirstName      ";	   
	   sQry += "                  , LastName       ";
	   sQry += "                  , WebSite        ";
	   sQry += "                  , FacilityID     ";
	   sQry += "                  , TenantID       ";
	   sQry += "                  , UserID         ";	   
	   sQry += "                  )                      ";
	   sQry += "           VALUES (                      ";
	   sQry += "                    ?     ";
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";	   
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";	   
	   sQry += "                  );                             ";
	   myDB.execSQL(sQry.toString(), new Object[] {_ID, _FirstName, _LastName, _WebSite, _FacilityID, _TenantID, _UserID});	 
     
   }
   catch(Exception e)
   {
		
   }	      
  } 
  
  
  
  /**
   * Downloads users whose ID starts with WEBSITE followed by a dot and whose Type is one of six
   * listed roles. The five SELECT columns map to parser positions 0 to 4.
   */
  protected void UserProcess(ArrayList<String> results) 
  {	    
		try 
		{	  	  	  	  
		  CreateTableUser();	  
		  String sQry = "";
		  sQry += " Select UserID                   , Password           ";
		  sQry += "      , Type               ";
		  sQry += "      , FirstName          ";
		  sQry += "      , LastName           ";
		  sQry += "    FROM tblUser           ";
		  sQry += "      WHERE UserID <> ''   ";		  
		  sQry += "        AND UserID LIKE '" + WEBSITE + ".%'  ";
		  // LIKE without wildcards acts as an equality test here, so only these six exact role
		  // names pass.
		  sQry += "        AND (      Type   LIKE 'Master Admin'  ";
		  sQry += "              OR   Type   LIKE 'Site Admin'  ";	
		  sQry += "              OR   Type   LIKE 'User'  ";
		  sQry += "              OR   Type   LIKE 'Supervisor'  ";
		  sQry += "              OR   Type   LIKE 'Customer'  ";
		  sQry += "              OR   Type   LIKE 'Tenant Mobile'  ";
		  sQry += "            )  ";
		  downLoadLocation(WEBSITE, SITE, "QryCommand", sQry);		  
		  // SetUserFromString checks the website prefix once more before inserting each user.
		  SetUserFromString(vTest1.toString()); 	  		  
		}
		catch(Exception e){}   
  }    
  
  
  /**
   * Downloads tblType by name and loads it; the rows feed the GetType and TypeCursor pair.
   */
  protected void TypeProcess(ArrayList<String> results) 
  {	    
		try 
		{	  	  	  	  
		  CreateTableType();	  
		  downLoad(WEBSITE, SITE, "tblType");
		  SetTypeFromString(vTest1.toString()); 	  
		}
		catch(Exception e){}   
  }  
  
  /**
   * Downloads nothing; it writes a single tblUserInfo row from the signed-in credentials, and
   * later steps update that row.
   */
  protected void UserInfoProcess(ArrayList<String> results) 
  {	    
		try 
		{
		  CreateTableUserInfo();	
	      // The two empty strings fill the EmpID and EmpPassword parameters.
	      CreateUserInfo(WEBSITE, SITE, USERID, PASSWORD, "", "");				
		}
		catch(Exception e){}   
  }  
  
  /**
   * Only creates an empty tblImage; no images are downloaded here.
   */
  protected void ImageProcess(ArrayList<String> results) 
  {	    
		try 
		{	  	  	  	  
		  CreateTableImage();	  
		}
		catch(Exception e){}   
  } 	
  
  
  /**
   * Records today's date in vToday and leaves tblPW recreated but empty; no PW rows are downloaded
   * in this step.
   */
  protected void PWProcess() 
  {	    
	try 
	{	
		vToday = GetToday();
		
		CreateTablePW();
	}
	catch(Exception e){}   
  }    
  
  /**
   * Leaves tblWorkTracking recreated and empty for later use.
   */
  protected void WorkTrackingProcess() 
  {	    
	try 
	{	
		CreateTableWorkTracking();
	}
	catch(Exception e){}   
  }      
  
  
  /**
   * Writes a zero month offset into a fresh tblFilter and reads it straight back, so ADDMONTH ends
   * up 0 on every successful run.
   */
  protected void FilterProcess() 
  {	    
	try 
	{	
		CreateTableFilter();		  
		CreateFilter(0);
		GetFilter();
	}
	catch(Exception e){}   
  }    
  
  
  
  
  
  /**
   * PWScheduleKey is the primary key, so a second row with the same key fails to insert; CreatePW
   * drops that failure silently.
   */
  protected void CreateTablePW()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblPW ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblPW         (                             ";      
	  sQry += "         PWScheduleKey   VARCHAR  PRIMARY KEY    ";
	  sQry += "       , FacilityID      VARCHAR      ";
	  sQry += "       , ScheduledDate   VARCHAR      ";
	  sQry += "       , Shift           VARCHAR      ";
	  sQry += "       , WorkGroup       VARCHAR      ";
	  sQry += "       , Description     VARCHAR      ";
	  sQry += "       , Status          VARCHAR      ";	  
	  sQry += "       , LocationKey     VARCHAR      ";	  
	  sQry += "       , Building        VARCHAR      ";	  
	  sQry += "       , Floor           VARCHAR      ";	  
	  sQry += "       , Zone            VARCHAR      ";	  
	  sQry += "       , Room            VARCHAR      ";	
	  sQry += "       , WorkType        VARCHAR      ";
	  sQry += "       , Barcode         VARCHAR      ";
	  sQry += "       , PMGuideKey      VARCHAR      ";	  
      sQry += "        );                         ";        
      myDB.execSQL(sQry.toString());      
    }
    catch(Exception e) 
    {    	
    	Log.v(TAG, " CreateTablePW Exception e " + e.toString());
    }
  }  
  
      
  /**
   * Maps fifteen fields by position, from PWScheduleKey at 0 to PMGuideKey at 14, and inserts when
   * position 14 is reached. Apart from the record marker it follows the same split rules as the
   * tenant parser.
   */
  protected void SetPWFromString(String _String) 
  {
	try 
	{  	  
		String PWScheduleKey    = "";
		String FACILITYID       = "";
		String SCHEDULEDDATE    = "";
		String SHIFT            = "";
		String WORKGROUP        = "";
		String DESCRIPTION      = "";
		String STATUS           = "";
		String LOCATIONKEY      = "";
		String BUILDING         = "";
		String FLOOR            = "";
		String ZONE             = "";
		String ROOM             = "";
		String WORKTYPE         = "";
		String BARCODE          = "";
		String PMGUIDEKEY       = "";
	    String[] xValues = _String.split("diffgram");
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {    
	    }
	       
	    // Records are separated by QryCommand=anyType, so the text is expected to come from a
	    // downLoadLocation query call.
	    String[] cValues2 = xValues[1].split("QryCommand=anyType");
	       
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					xRecord[0] = xRecord[0].replace("{","");
					xRecord[1] = xRecord[1].replace("anyType{}","");
			        
	            	if (iRecord == 0) {PWScheduleKey = xRecord[1].toString();}
	            	else if (iRecord == 1) {FACILITYID = xRecord[1].toString();}
	            	else if (iRecord == 2) {SCHEDULEDDATE = xRecord[1].toString();}
	            	else if (iRecord == 3) {SHIFT = xRecord[1].toString();}
	            	else if (iRecord == 4) {WORKGROUP = xRecord[1].toString();}
	            	else if (iRecord == 5) {DESCRIPTION = xRecord[1].toString();}
	            	else if (iRecord == 6) {STATUS = xRecord[1].toString();}
	            	else if (iRecord == 7) {LOCATIONKEY = xRecord[1].toString();}
	            	else if (iRecord == 8) {BUILDING = xRecord[1].toString();}
	            	else if (iRecord == 9) {FLOOR = xRecord[1].toString();}	            	
	            	else if (iRecord == 10) {ZONE = xRecord[1].toString();}
	            	else if (iRecord == 11) {ROOM = xRecord[1].toString();}
	            	else if (iRecord == 12) {WORKTYPE = xRecord[1].toString();}
	            	else if (iRecord == 13) {BARCODE = xRecord[1].toString();}
	            	else if (iRecord == 14) {PMGUIDEKEY = xRecord[1].toString();
	            	                         // Inserted only once all fifteen positions are read;
	            	                         // a record with fewer fields is not stored.
	            	                         CreatePW(PWScheduleKey, FACILITYID, 
                                                      SCHEDULEDDATE, SHIFT, 
                                                      WORKGROUP   , DESCRIPTION, 
                                                      STATUS, LOCATIONKEY, BUILDING, 
                                                      FLOOR, ZONE, ROOM, 
                                                      WORKTYPE, BARCODE, PMGUIDEKEY);}	
		        }		      		        		        		        
		        
			}
		}     
	}
	catch(Exception e){}      
  } 
  
  /**
   * Bound parameters keep values out of the SQL text. Duplicate schedule keys raise a constraint
   * error that the empty catch swallows, so the first row with a key wins.
   */
  protected void CreatePW(String PWScheduleKey, String FACILITYID, 
          String SCHEDULEDDATE, String SHIFT, 
          String WORKGROUP   , String DESCRIPTION, 
          String STATUS, String LOCATIONKEY, String BUILDING, 
          String FLOOR, String ZONE, String ROOM, 
          String WORKTYPE, String BARCODE, 
          String PMGUIDEKEY) 
  {    
    try 
    {	 
	    String sQry = "";
	    sQry += "        INSERT INTO tblPW                            (                      ";
	    sQry += "                    PWScheduleKey        ";
	    sQry += "                  , FacilityID           ";	   
	    sQry += "                  , ScheduledDate        ";
	    sQry += "                  , Shift                ";
	    sQry += "                  , WorkGroup            ";
	    sQry += "                  , Description          ";
	    sQry += "                  , Status               ";
	    sQry += "                  , LocationKey          ";	 
	    sQry += "                  , Building             ";
	    sQry += "                  , Floor                ";
	    sQry += "                  , Zone                 ";
	    sQry += "                  , Room                 ";	    
	    sQry += "                  , WorkType             ";
	    sQry += "                  , Barcode              ";	
	    sQry += "                  , PMGuideKey              ";	  
	    sQry += "                  )                      ";
	    sQry += "           VALUES (                      ";
	    sQry += "                    ?     ";
	    sQry += "                  , ?     ";
	    sQry += "                  , ?     ";    
	    sQry += "                  , ?     ";
	    sQry += "                  , ?     ";
	    sQry += "                  , ?     ";	
	    sQry += "                  , ?     ";	
	    sQry += "                  , ?     ";	    
	    sQry += "                  , ?     ";
	    sQry += "                  , ?     ";	    
	    sQry += "                  , ?     ";
	    sQry += "                  , ?     ";		    
	    sQry += "                  , ?     ";	    
	    sQry += "                  , ?     ";	 
	    sQry += "                  , ?     ";	
	    sQry += "                  );                             ";
	    myDB.execSQL(sQry.toString(), new Object[] {PWScheduleKey, FACILITYID, SCHEDULEDDATE, SHIFT, WORKGROUP, DESCRIPTION,
	                                                STATUS, LOCATIONKEY, BUILDING, FLOOR, ZONE, ROOM, WORKTYPE, BARCODE, PMGUIDEKEY});	 
	    
    }
    catch(Exception e){}  
  }   
  
  
  
  /**
   * Besides the fixed work columns, the table keeps twenty free UDF columns, all stored as text.
   */
  protected void CreateTableWorkTracking()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblWorkTracking ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblWorkTracking         (                             ";          
      sQry += "         WorkType      VARCHAR     ";
      sQry += "       , FacilityID    VARCHAR     ";
      sQry += "       , Building      VARCHAR     ";
      sQry += "       , Floor         VARCHAR     ";
      sQry += "       , Zone          VARCHAR     ";
      sQry += "       , Room          VARCHAR     ";
      sQry += "       , ScheduledDate VARCHAR     ";
      sQry += "       , TypeKey       VARCHAR     ";
      sQry += "       , StartTime     VARCHAR     ";
      sQry += "       , EndTime       VARCHAR     ";
      sQry += "       , Description   VARCHAR     ";
      sQry += "       , StartDateTime VARCHAR     ";
      sQry += "       , EndDateTime   VARCHAR     ";
      sQry += "       , ImagePictureA VARCHAR     ";
      sQry += "       , ImagePictureB VARCHAR     ";
      sQry += "       , ImagePictureC VARCHAR     ";
      sQry += "       , Status        VARCHAR     ";
      sQry += "       , UserName      VARCHAR     ";
      sQry += "       , UserID        VARCHAR     ";
      sQry += "       , UDF1          VARCHAR     ";
      sQry += "       , UDF2          VARCHAR     ";
      sQry += "       , UDF3          VARCHAR     ";
      sQry += "       , UDF4          VARCHAR     ";
      sQry += "       , UDF5          VARCHAR     ";
      sQry += "       , UDF6          VARCHAR     ";
      sQry += "       , UDF7          VARCHAR     ";
      sQry += "       , UDF8          VARCHAR     ";
      sQry += "       , UDF9          VARCHAR     ";
      sQry += "       , UDF10         VARCHAR     ";
      sQry += "       , UDF11         VARCHAR     ";
      sQry += "       , UDF12         VARCHAR     ";
      sQry += "       , UDF13         VARCHAR     ";
      sQry += "       , UDF14         VARCHAR     ";
      sQry += "       , UDF15         VARCHAR     ";
      sQry += "       , UDF16         VARCHAR     ";
      sQry += "       , UDF17         VARCHAR     ";
      sQry += "       , UDF18         VARCHAR     ";
      sQry += "       , UDF19         VARCHAR     ";
      sQry += "       , UDF20         VARCHAR     ";
      // The composite key allows one row per WorkType and TypeKey pair; a second row for the same
      // pair is rejected.
      sQry += "       , PRIMARY KEY (WorkType, TypeKey)    ";          
      sQry += "        );                         ";        
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }    
  
  
  
  /**
   * A one-column table that holds the month offset SetMonthFilter works from.
   */
  protected void CreateTableFilter()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblFilter ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblFilter         (                             ";          
      sQry += "         AddMonth         INTEGER      ";      
      sQry += "        )";
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }   
  
  /**
   * The int is concatenated into the SQL; for example 0 produces VALUES ( 0 ). Being an int, only
   * digits and a minus sign can appear.
   */
  protected void CreateFilter(int AddMonth) 
  {    
    try 
    {	 
	    String sQry = "";
	    sQry += "        INSERT INTO tblFilter                              (                      ";
	    sQry += "                    AddMonth             ";
	    sQry += "                  )                      ";
	    sQry += "           VALUES (                      ";
	    sQry += "                    " + AddMonth + "     ";
	    sQry += "                  );                               ";
	    myDB.execSQL(sQry.toString());	 
	    
    }
    catch(Exception e){}  
  }
  
  /**
   * Reads the first tblFilter row into ADDMONTH. If the table is empty, moveToFirst fails, isFirst
   * is false, and ADDMONTH keeps its old value.
   */
  protected void GetFilter()
  {
    try
    {
      String sQry = " SELECT AddMonth ";
      sQry += "   FROM tblFilter ";
      c = myDB.rawQuery(sQry.toString(), null);
	  if (c != null) 
	  {
		 c.moveToFirst();	 
		 if (c.isFirst())
		 {			 
		    // Stored as INTEGER but read as a string and parsed; a stored 0 comes back as "0" and
		    // parses to 0.
		    ADDMONTH = Integer.parseInt(c.getString(c.getColumnIndex("AddMonth")));
		    c.moveToNext();
		 }      
	  }            
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }   
  
  
  /**
   * Three text columns, filled by SetSiteFromString from the tblSite download.
   */
  protected void CreateTableSite()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblSite ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblSite         (                             ";
      sQry += "         SiteID    VARCHAR     ";
      sQry += "       , WebSiteID VARCHAR     ";
      sQry += "       , SiteNo    VARCHAR     ";
      sQry += "        );                         ";        
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }  
  
      
  /**
   * Maps three positions, ID at 0, WebSiteID at 1 and SiteNo at 2, and inserts when position 2 is
   * reached, using the same split rules as the tenant parser.
   */
  protected void SetSiteFromString(String _String) 
  {
	try 
	{  	  
		String _ID          = "";
		String _WebSiteID   = "";
		String _SiteNo      = "";
	    String[] xValues = _String.split("diffgram");
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {    
	    }
	       
	    // Split on the table name sent by SiteProcess, since that download is made by table name.
	    String[] cValues2 = xValues[1].split("tblSite=anyType");	    
	       
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					xRecord[0] = xRecord[0].replace("{","");
					xRecord[1] = xRecord[1].replace("anyType{}","");
			        
	            	if (iRecord == 0) {_ID = xRecord[1].toString();}
	            	else if (iRecord == 1) {_WebSiteID = xRecord[1].toString();}
	            	else if (iRecord == 2) {_SiteNo = xRecord[1].toString(); 
					                        CreateSite(_ID, _WebSiteID, _SiteNo);}                         
		        }		      		        		        		        
		        
			}
		}     
	}
	catch(Exception e){}          
  }  
  
  /**
   * Inserts one site row with bound parameters; failures are dropped silently.
   */
  protected void CreateSite(String _ID, String _WebSiteID, String _SiteNo) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "        INSERT INTO tblSite                            (                      ";
	   sQry += "                    SiteID             ";
	   sQry += "                  , WebSiteID          ";	   
	   sQry += "                  , SiteNo             ";
	   sQry += "                  )                      ";
	   sQry += "           VALUES (                      ";
	   sQry += "                    ?     ";
	   sQry += "                  , ?     ";	   
	   sQry += "                  , ?     ";	    
	   sQry += "                  );                             ";
	   myDB.execSQL(sQry.toString(), new Object[] {_ID, _WebSiteID, _SiteNo});	 
	   
   }
   catch(Exception e){}  
  }    
  
  
  
  
  
  
  /**
   * The column list matches the twenty SELECT columns of FacilityProcess in the same order.
   */
  protected void CreateTableFacility()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblFacility ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblFacility         (                             ";    
      sQry += "         ID               VARCHAR     ";
      sQry += "       , WebSite          VARCHAR     ";
      sQry += "       , Product          VARCHAR     ";
      sQry += "       , Description      VARCHAR     ";
      sQry += "       , BC_Facility      VARCHAR     ";
      sQry += "       , Type             VARCHAR     ";
      sQry += "       , Address          VARCHAR     ";
      sQry += "       , QCRate           VARCHAR     ";
      sQry += "       , QCValues         VARCHAR     ";
      sQry += "       , PassScore        VARCHAR     ";
      sQry += "       , LocDesc          VARCHAR     ";
      
      sQry += "       , SecurityData     VARCHAR     ";                
      
      sQry += "       , JamsToBuildingID VARCHAR     ";
      sQry += "       , JamsToFloorID    VARCHAR     ";
      sQry += "       , JamsToZoneID     VARCHAR     ";
      sQry += "       , JamsToRoomID     VARCHAR     ";
      sQry += "       , FamsToBuildingID VARCHAR     ";
      sQry += "       , FamsToFloorID    VARCHAR     ";
      sQry += "       , FamsToZoneID     VARCHAR     ";
      sQry += "       , FamsToRoomID     VARCHAR     ";
      
      sQry += "        );                            ";           
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }    
  
      
  /**
   * Maps twenty positions, ID at 0 through FamsToRoomID at 19, in the SELECT order of
   * FacilityProcess. A facility row is inserted only when position 19 is reached.
   */
  protected void SetFacilityFromString(String _String) 
  {
	try 
	{  	  
		String _ID                = "";
		String _WebSite           = "";
		String _Product           = "";
		String _Description       = "";
		String _BC_Facility       = "";
		String _Type              = "";
		String _Address           = "";
		String _QCRate            = "";
		String _QCValues          = "";
		String _PassScore         = "";		
		String _LocDesc           = "";
		String _SecurityData      = "";
		
		String _JamsToBuildingID  = "";
		String _JamsToFloorID     = "";
		String _JamsToZoneID      = "";
		String _JamsToRoomID      = "";
		String _FamsToBuildingID  = "";
		String _FamsToFloorID     = "";
		String _FamsToZoneID      = "";
		String _FamsToRoomID      = "";
		
		
	    String[] xValues = _String.split("diffgram");
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {    
	    }
	       
	    // Records are split on the QryCommand marker because FacilityProcess downloads through
	    // downLoadLocation with that table name.
	    String[] cValues2 = xValues[1].split("QryCommand=anyType");	    
	       
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					xRecord[0] = xRecord[0].replace("{","");
					xRecord[1] = xRecord[1].replace("anyType{}","");
			        
	            	// The position in the piece, not the field name, picks the column, so
	            	// reordering the server SELECT would shift values into the wrong columns.
	            	if (iRecord == 0) {_ID = xRecord[1].toString();}
	            	else if (iRecord == 1) {_WebSite = xRecord[1].toString();}
	            	else if (iRecord == 2) {_Product = xRecord[1].toString();}	            	
	            	
	            	else if (iRecord == 3) {_Description = xRecord[1].toString();}
	            	
	            	else if (iRecord == 4) {_BC_Facility = xRecord[1].toString();}
	            	else if (iRecord == 5) {_Type = xRecord[1].toString();}
	            	else if (iRecord == 6) {_Address = xRecord[1].toString();}
	            	else if (iRecord == 7) {_QCRate = xRecord[1].toString();}
	            	else if (iRecord == 8) {_QCValues = xRecord[1].toString();}	            	
	            	else if (iRecord == 9) {_PassScore = xRecord[1].toString();}
	            	else if (iRecord == 10) {_LocDesc = xRecord[1].toString();}
	            	else if (iRecord == 11) {_SecurityData = xRecord[1].toString();}
	            	
	            	else if (iRecord == 12) {_JamsToBuildingID = xRecord[1].toString();}
	            	else if (iRecord == 13) {_JamsToFloorID = xRecord[1].toString();}
	            	else if (iRecord == 14) {_JamsToZoneID = xRecord[1].toString();}
	            	else if (iRecord == 15) {_JamsToRoomID = xRecord[1].toString();}
	            	else if (iRecord == 16) {_FamsToBuildingID = xRecord[1].toString();}
	            	else if (iRecord == 17) {_FamsToFloorID = xRecord[1].toString();}
	            	else if (iRecord == 18) {_FamsToZoneID = xRecord[1].toString();}
	            	else if (iRecord == 19) {_FamsToRoomID = xRecord[1].toString(); 
	            	                        // All twenty values are passed in column order to
	            	                        // CreateFacility.
	            	                        CreateFacility(_ID, _WebSite, _Product, 
	            	                        		       _Description, _BC_Facility, _Type, 
	            	                        		       _Address, _QCRate, _QCValues, 
	            	                        		       _PassScore, _LocDesc, _SecurityData,
	            	                        		       _JamsToBuildingID, _JamsToFloorID, _JamsToZoneID, _JamsToRoomID, 
	            	                        		       _FamsToBuildingID, _FamsToFloorID, _FamsToZoneID, _FamsToRoomID);}
		        }		      		        		        		        
		        
			}
		}     
	}
	catch(Exception e){}          
  } 
  
  
  /**
   * Twenty names and twenty placeholders, bound in the same order as the argument array; adding a
   * column means changing all three lists.
   */
  protected void CreateFacility(String _ID, String _WebSite, String _Product, 
		                           String _Description, String _BC_Facility, String _Type, 
		                           String _Address, String _QCRate, String _QCValues, 
		                           String _PassScore, String _LocDesc, String _SecurityData,
		                           String _JamsToBuildingID, String _JamsToFloorID, String _JamsToZoneID, String _JamsToRoomID, 
		                           String _FamsToBuildingID, String _FamsToFloorID, String _FamsToZoneID, String _FamsToRoomID) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "        INSERT INTO tblFacility                                  (                         ";
	   sQry += "                    ID                       ";	
	   sQry += "                  , WebSite                  ";	
	   sQry += "                  , Product                  ";	
	   sQry += "                  , Description              ";	
	   sQry += "                  , BC_Facility              ";	
	   sQry += "                  , Type                     ";	
	   sQry += "                  , Address                  ";	
	   sQry += "                  , QCRate                   ";	
	   sQry += "                  , QCValues                 ";	
	   sQry += "                  , PassScore                ";	
	   sQry += "                  , LocDesc                  ";
	   
	   
	   sQry += "                  , SecurityData             ";
	   sQry += "                  , JamsToBuildingID           ";
	   sQry += "                  , JamsToFloorID              ";
	   sQry += "                  , JamsToZoneID               ";
	   sQry += "                  , JamsToRoomID               ";
	   sQry += "                  , FamsToBuildingID           ";
	   sQry += "                  , FamsToFloorID              ";
	   sQry += "                  , FamsToZoneID               ";
	   sQry += "                  , FamsToRoomID               ";
	   
	   sQry += "                  )                          ";
	   sQry += "           VALUES (                          ";
	   sQry += "                    ? ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";	
	   sQry += "                  , ?  ";
	   
	   
	   sQry += "                  , ?  ";
	   sQry += "                  , ?  ";
	   sQry += "                  , ?  ";
	   sQry += "                  , ?  ";
	   sQry += "                  , ?  ";
	   sQry += "                  , ?  ";
	   sQry += "                  , ?  ";
	   sQry += "                  , ?  ";
	   sQry += "                  , ?  ";
	   
	   sQry += "                  );                         ";
	   myDB.execSQL(sQry.toString(), new Object[] {_ID, _WebSite, _Product, _Description, _BC_Facility, _Type,
	                                               _Address, _QCRate, _QCValues, _PassScore, _LocDesc, _SecurityData,
	                                               _JamsToBuildingID, _JamsToFloorID, _JamsToZoneID, _JamsToRoomID,
	                                               _FamsToBuildingID, _FamsToFloorID, _FamsToZoneID, _FamsToRoomID});	 
	   
   }
   catch(Exception e){}  
  } 
  
  
  /**
   * Sets ID on every facility row whose Description equals the given text, so several rows can
   * change at once.
   */
  protected void UpdateFacility(String _ID, String _Description) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "  UPDATE tblFacility ";	   
	   sQry += "                                  SET ID = ?     ";
	   sQry += "       WHERE Description = ?   ";
	   myDB.execSQL(sQry.toString(), new Object[] {_ID, _Description});	 
	   
   }
   catch(Exception e){}  
  }    

  
  
  /**
   * With no WHERE clause, every tblUserInfo row gets this product in UDF1. After UserInfoProcess
   * there is a single row, so that row is the one changed.
   */
  protected void UpdateProduct(String _Product) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "  UPDATE tblUserInfo ";	   
	   sQry += "                                  SET UDF1 = ?     ";
	   myDB.execSQL(sQry.toString(), new Object[] {_Product});	 
	   
   }
   catch(Exception e){}  
  }    


  
  /**
   * Twelve text columns, matching the twelve positions that SetLaborFromString reads.
   */
  protected void CreateTableLabor()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblLabor ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblLabor         (                             ";                
      sQry += "         AutoKey         VARCHAR     ";
      sQry += "       , Name            VARCHAR     ";
      sQry += "       , EmpID           VARCHAR     ";
      sQry += "       , FacilityID      VARCHAR     ";
      sQry += "       , doesQC          VARCHAR     ";
      sQry += "       , Craft           VARCHAR     ";
      sQry += "       , GroupID         VARCHAR     ";
      sQry += "       , UserID          VARCHAR     ";
      sQry += "       , Password        VARCHAR     ";
      sQry += "       , WorkStartTime   VARCHAR     ";
      sQry += "       , WorkEndTime     VARCHAR     ";             
      sQry += "       , RegularSchedule VARCHAR     ";
      sQry += "        );                            ";          
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }    
  
      
  /**
   * Maps twelve positions, AutoKey at 0 through RegularSchedule at 11, and inserts a labor row
   * when position 11 is reached.
   */
  protected void SetLaborFromString(String _String) 
  {
	try 
	{  	  
		String _AutoKey          = "";
		String _Name             = "";
		String _EmpID            = "";
		String _FacilityID       = "";
		String _doesQC           = "";
		String _Craft            = "";
		String _GroupID          = "";
		String _UserID           = "";
		String _Password         = "";
		String _WorkStartTime    = "";		
		String _WorkEndTime      = "";

		
	    String[] xValues = _String.split("diffgram");
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {    
	    }
	       
	    // Split on the table name used in the tblLabor download request.
	    String[] cValues2 = xValues[1].split("tblLabor=anyType");	    
	       
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					xRecord[0] = xRecord[0].replace("{","");
					xRecord[1] = xRecord[1].replace("anyType{}","");
			        
	            	if (iRecord == 0) {_AutoKey = xRecord[1].toString();}
	            	else if (iRecord == 1) {_Name = xRecord[1].toString();}
	            	else if (iRecord == 2) {_EmpID = xRecord[1].toString();}	            	
	            	else if (iRecord == 3) {_FacilityID = xRecord[1].toString();}
	            	else if (iRecord == 4) {_doesQC = xRecord[1].toString();}
	            	else if (iRecord == 5) {_Craft = xRecord[1].toString();}
	            	else if (iRecord == 6) {_GroupID = xRecord[1].toString();}
	            	else if (iRecord == 7) {_UserID = xRecord[1].toString();}
	            	else if (iRecord == 8) {_Password = xRecord[1].toString(); }	 
	            	else if (iRecord == 9) {_WorkStartTime = xRecord[1].toString(); }
	            	else if (iRecord == 10) {_WorkEndTime = xRecord[1].toString(); }
	            	else if (iRecord == 11) {String _RegularSchedule = xRecord[1].toString(); 
	            	                        	  
	            	                          // RegularSchedule is held only in the local declared
	            	                          // at position 11, so it is used for this insert
	            	                          // only.
	            	                          CreateLabor(_AutoKey, _Name, _EmpID, _FacilityID, _doesQC, _Craft, _GroupID, _UserID, _Password, _WorkStartTime, _WorkEndTime, _RegularSchedule); }
		        }		      		        		        		        
		        
			}
		}     
	}
	catch(Exception e){}          
  } 
  
  
  /**
   * Inserts one labor row with twelve bound parameters in column order; failures are ignored.
   */
  protected void CreateLabor(String _AutoKey, String _Name, String _EmpID, String _FacilityID, String _doesQC, String _Craft, String _GroupID, String _UserID, String _Password, String _WorkStartTime, String _WorkEndTime, String _RegularSchedule) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "        INSERT INTO tblLabor                                  (                         ";
	   sQry += "                    AutoKey                 ";		   	
	   sQry += "                  , Name                    ";		   	
	   sQry += "                  , EmpID                   ";		   	
	   sQry += "                  , FacilityID              ";		   	
	   sQry += "                  , doesQC                  ";		   	
	   sQry += "                  , Craft                   ";		   	
	   sQry += "                  , GroupID                 ";		   	
	   sQry += "                  , UserID                  ";		   	
	   sQry += "                  , Password                ";		   	
	   sQry += "                  , WorkStartTime           ";		   	
	   sQry += "                  , WorkEndTime             ";		   	
	   sQry += "                  , RegularSchedule         ";
	   sQry += "                  )                         ";
	   sQry += "           VALUES (                         ";
	   sQry += "                    ?     ";		   	
	   sQry += "                  , ?     ";		   	
	   sQry += "                  , ?     ";		   	
	   sQry += "                  , ?     ";		   	
	   sQry += "                  , ?     ";		   	
	   sQry += "                  , ?     ";		   	
	   sQry += "                  , ?     ";		   	
	   sQry += "                  , ?     ";		   	
	   sQry += "                  , ?     ";		   	
	   sQry += "                  , ?     ";		   
	   sQry += "                  , ?     ";		  
	   sQry += "                  , ?     "; 
	   sQry += "                  );                                ";
	   myDB.execSQL(sQry.toString(), new Object[] {_AutoKey, _Name, _EmpID, _FacilityID, _doesQC, _Craft, _GroupID,
	                                               _UserID, _Password, _WorkStartTime, _WorkEndTime, _RegularSchedule});	 
	   
   }
   catch(Exception e){}  
  } 
  
 
  
  protected void CreateTableLocation()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblLocation ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblLocation         (                             ";                
      sQry += "         FacilityID   VARCHAR     ";
      sQry += "       , Building     VARCHAR     ";
      sQry += "       , Floor        VARCHAR     ";
      sQry += "       , Zone         VARCHAR     ";
      sQry += "       , Room         VARCHAR     ";
      // Barcode is the primary key, so only the first location with a given barcode is stored;
      // later duplicates fail inside CreateLocation and are skipped.
      sQry += "       , Barcode      VARCHAR  PRIMARY KEY     ";
      sQry += "       , CItemGroupID VARCHAR     ";      
      sQry += "        );                         ";              
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }    
  
      
  /**
   * Maps seven positions, FacilityID at 0 through CItemGroupID at 6, matching the SELECT in
   * LocationProcess, and inserts at position 6.
   */
  protected void SetLocationFromString(String _String) 
  {
	try 
	{  	  
		String _FacilityID       = "";
		String _Building         = "";
		String _Floor            = "";
		String _Zone             = "";
		String _Room             = "";
		String _Barcode          = "";
		String _CItemGroupID     = "";

		
	    String[] xValues = _String.split("diffgram");
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {    
	    }
	       
	    String[] cValues2 = xValues[1].split("QryCommand=anyType");	    
	       
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					xRecord[0] = xRecord[0].replace("{","");
					xRecord[1] = xRecord[1].replace("anyType{}","");
			        
	            	if (iRecord == 0) {_FacilityID = xRecord[1].toString();}
	            	else if (iRecord == 1) {_Building = xRecord[1].toString();}
	            	else if (iRecord == 2) {_Floor = xRecord[1].toString();}	            	
	            	else if (iRecord == 3) {_Zone = xRecord[1].toString();}
	            	else if (iRecord == 4) {_Room = xRecord[1].toString();}
	            	else if (iRecord == 5) {_Barcode = xRecord[1].toString();}
	            	else if (iRecord == 6) {_CItemGroupID = xRecord[1].toString(); 	            	
	            	                          // CItemGroupID is always sent as an empty string by
	            	                          // the server query, so position 6 still exists and
	            	                          // triggers the insert.
	            	                          CreateLocation(_FacilityID, _Building, _Floor, _Zone, _Room, _Barcode, _CItemGroupID); }	            	                          
		        }		      		        		        		        
		        
			}
		}     
	}
	catch(Exception e){}          
  } 
  
  /**
   * Inserts one location row with seven bound parameters; duplicate barcodes are rejected by the
   * key and the error is swallowed.
   */
  protected void CreateLocation(String _FacilityID, String _Building, String _Floor, String _Zone, String _Room, String _Barcode, String _CItemGroupID) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "        INSERT INTO tblLocation                            (                      ";
	   sQry += "                    FacilityID           ";	   	
	   sQry += "                  , Building             ";	   	
	   sQry += "                  , Floor                ";	   	
	   sQry += "                  , Zone                 ";	   	
	   sQry += "                  , Room                 ";	   	
	   sQry += "                  , Barcode              ";	   	
	   sQry += "                  , CItemGroupID         ";
	   sQry += "                  )                      ";
	   sQry += "           VALUES (                      ";	  	 
	   sQry += "                    ?     ";	   	
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";	   	
	   sQry += "                  , ?     ";	   	
	   sQry += "                  , ?     ";	   	
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";
	   sQry += "                  );                             ";
	   myDB.execSQL(sQry.toString(), new Object[] {_FacilityID, _Building, _Floor, _Zone, _Room, _Barcode, _CItemGroupID});	 
	   
   }
   catch(Exception e){}  
  } 
  
  
  /**
   * IsDownload and Downloaded are not sent by the server; CreateFirstLocation sets them from the
   * checkbox.
   */
  protected void CreateTableFirstLocation()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblFirstLocation ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblFirstLocation         (                             ";    
      sQry += "         FacilityID     VARCHAR     ";
      sQry += "       , Building       VARCHAR     ";
      sQry += "       , IsDownload     VARCHAR     ";
      sQry += "       , Downloaded     VARCHAR     ";
      sQry += "        );                            ";           
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }   
  
  /**
   * Maps two positions, FacilityID at 0 and Building at 1, and inserts at position 1 for each
   * distinct pair from FirstLocationProcess.
   */
  protected void SetFirstLocationFromString(String _String) 
  {
	try 
	{  	  
		String _FacilityID       = "";
		String _Building         = "";

		
	    String[] xValues = _String.split("diffgram");
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {    
	    }
	       
	    String[] cValues2 = xValues[1].split("QryCommand=anyType");	    
	       
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					xRecord[0] = xRecord[0].replace("{","");
					xRecord[1] = xRecord[1].replace("anyType{}","");
			        
	            	if (iRecord == 0) {_FacilityID = xRecord[1].toString();}
	            	else if (iRecord == 1) {_Building = xRecord[1].toString();
 	            	                          CreateFirstLocation(_FacilityID, _Building); }	            	                          
		        }		      		        		        		        
		        
			}
		}     
	}
	catch(Exception e){}          
  }   
  
  /**
   * Binds only FacilityID and Building; the other two columns are literals chosen from the
   * checkbox state at insert time.
   */
  protected void CreateFirstLocation(String _FacilityID, String _Building) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "        INSERT INTO tblFirstLocation                            (                      ";
	   sQry += "                    FacilityID             ";	   	
	   sQry += "                  , Building              ";
	   sQry += "                  , IsDownload              ";	   
	   sQry += "                  , Downloaded              ";
	   sQry += "                  )                      ";
	   sQry += "           VALUES (                      ";	  	 
	   sQry += "                    ?     ";	   	
	   sQry += "                  , ?     "; 
	   // Checked gives Inactive and an empty Downloaded; unchecked gives Active and Downloaded for
	   // each building row.
	   if (checkboxDownloadAll.isChecked())
	   {
		   sQry += "                  , 'Inactive'     ";
		   sQry += "                  , ''     ";
	   }
	   else
	   {
		   sQry += "                  , 'Active'     ";
		   sQry += "                  , 'Downloaded'     ";
	   }
	   sQry += "                  );                             ";
	   myDB.execSQL(sQry.toString(), new Object[] {_FacilityID, _Building});	 
	   
   }
   catch(Exception e){}  
  }    
  
  /**
   * Leaves the result in the shared cursor c for FirstLocationCursor. Rows with an empty
   * FacilityID are excluded.
   */
  protected void GetFirstLocation()
  {
	 try
	 {
	    String sQry = " SELECT FacilityID                , Building         ";			     
	    sQry += "   FROM tblFirstLocation     ";
	    sQry += "     WHERE FacilityID <> ''  ";
		c = myDB.rawQuery(sQry.toString(), null); 
	 }
     catch(SQLiteException e) {} 	
	 catch(Exception e) {}    
  }  
  
  /**
   * Appends one line per row of the cursor left by GetFirstLocation to _result, numbered from 1.
   * It does nothing if c is null or has no rows.
   */
  protected void FirstLocationCursor(ArrayList<String> _result)
  {
	  try
	  {
	     if (c != null) 
	     {
	        String _FacilityID = "";
	        String _Building = ""; 		 
		    int i = 0;		
		    // moveToFirst on an empty cursor leaves it before the first row, so isFirst is false
		    // and the loop is skipped.
		    c.moveToFirst();	 
		    if (c.isFirst())
		    {
			   do 
			   {
			     
				  i = i+1;
				  
				  _FacilityID = c.getString(c.getColumnIndex("FacilityID")); 
			      _Building = c.getString(c.getColumnIndex("Building")); 			 
				  
				  // The column name is looked up by name, so strField is always the text Building.
				  String strField = c.getColumnName(c.getColumnIndex("Building"));	
				             
				  Date d = new Date();	
				  
		          // A row with facility F1 and building B2 gives 1: F1 (F1: Building, B2, followed
		          // by the time). The month is zero-based and the year is counted from 1900, as
		          // the java.util.Date getters return them.
		          _result.add(i + ": " + _FacilityID + " (" + _FacilityID + ": " + strField + ", " + _Building + ", " + 
		        		       d.getMonth() + "/" + d.getDate() + "/" + d.getYear() + " " +
		        		       d.getHours() + ":" + d.getMinutes() + ":" + d.getSeconds() + ")");
		           
			   } while(c.moveToNext());  	   
		    }
	
	     }   
	  }
      catch(SQLiteException e) {}      
	  catch(Exception e) {}	      
  }  
  
  
  
  
  /**
   * Five text columns, matching the five SELECT columns in UserProcess.
   */
  protected void CreateTableUser()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblUser ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblUser         (                             ";                
      sQry += "         UserID    VARCHAR     ";
      sQry += "       , Password  VARCHAR     ";
      sQry += "       , Type      VARCHAR     ";
      sQry += "       , FirstName VARCHAR     ";             
      sQry += "       , LastName  VARCHAR     ";             
      sQry += "        );                      ";          
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }    
  
      
  /**
   * Maps five positions, UserID at 0 through LastName at 4, and decides whether to insert when
   * position 4 is reached.
   */
  protected void SetUserFromString(String _String) 
  {
	try 
	{  	  
		String _UserID     = "";
		String _Password   = "";
		String _Type       = "";
		String _FirstName  = "";
		String _LastName   = "";		

	    String[] xValues = _String.split("diffgram");	    
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {
	    }
	       
	    String[] cValues2 = xValues[1].split("QryCommand=anyType");
	    	    
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					xRecord[0] = xRecord[0].replace("{","");
					xRecord[1] = xRecord[1].replace("anyType{}","");
			        
	            	if (iRecord == 0) {_UserID = xRecord[1].toString();}
	            	else if (iRecord == 1) {_Password = xRecord[1].toString();}
	            	else if (iRecord == 2) {_Type = xRecord[1].toString();}
	            	else if (iRecord == 3) {_FirstName = xRecord[1].toString();}	            	 
	            	else if (iRecord == 4) {_LastName = xRecord[1].toString(); 
	            	                        // Compared in upper case, so for WEBSITE site1 a user
	            	                        // ID SITE1.user7 contains SITE1. and is stored. The
	            	                        // test looks anywhere in the ID, not only at its
	            	                        // start.
	            	                        if (_UserID.toString().toUpperCase().indexOf(WEBSITE.toString().toUpperCase() + ".") > -1)
	            	                        {
	            	                          
	            	                          CreateUser(_UserID, _Password, _Type, _FirstName, _LastName);}
	            	                        }	
		        }		      		        		        		        
		        
			}
		}      
	    
	}
	catch(Exception e){}          
  }   
  
  /**
   * Inserts one user row with five bound parameters; errors are ignored.
   */
  protected void CreateUser(String _UserID, String _Password, String _Type, String _FirstName, String _LastName) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "        INSERT INTO tblUser                             (                   ";
	   sQry += "                    UserID            ";
	   sQry += "                  , Password          ";
	   sQry += "                  , Type              ";
	   sQry += "                  , FirstName         ";  
	   sQry += "                  , LastName          ";  
	   sQry += "                  )                      ";
	   sQry += "           VALUES (                      ";
	   sQry += "                    ?     ";
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";    
	   sQry += "                  , ?     ";    
	   sQry += "                  );                          ";
	   myDB.execSQL(sQry.toString(), new Object[] {_UserID, _Password, _Type, _FirstName, _LastName});	 
	   
   }
   catch(Exception e){}  
  }   
  
  
  /**
   * Four text columns; UDF1 is read by TypeCursor along with the other three.
   */
  protected void CreateTableType()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblType ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblType         (                             ";                
      sQry += "         ID          VARCHAR     ";
      sQry += "       , SubID       VARCHAR     ";
      sQry += "       , Description VARCHAR     ";
      sQry += "       , UDF1        VARCHAR     ";
      sQry += "        );                        ";        
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  } 
  
      
  /**
   * Maps four positions, ID at 0, SubID at 1, Description at 2 and UDF1 at 3, and inserts when
   * position 3 is reached.
   */
  protected void SetTypeFromString(String _String) 
  {
	try 
	{  	  
		String _ID          = "";
		String _SubID       = "";
		String _Description = "";

		
	    String[] xValues = _String.split("diffgram");
	    for (int iDocument = 0; iDocument < xValues.length; iDocument ++)
	    {    
	    }
	       
	    // Split on the table name used in the tblType download request.
	    String[] cValues2 = xValues[1].split("tblType=anyType");	    
	       
		for (int iDocument = 0; iDocument < cValues2.length; iDocument ++)
		{
			String[] cValues3 = cValues2[iDocument].split("; ");
			for (int iRecord = 0; iRecord < cValues3.length; iRecord ++)
			{
				String strValues = cValues3[iRecord].toString();
		        
		        if (strValues.indexOf("=") > 0) 
		        {
					String[] xRecord = strValues.split("=");
					xRecord[0] = xRecord[0].replace("{","");
					xRecord[1] = xRecord[1].replace("anyType{}","");
			        
	            	if (iRecord == 0) {_ID = xRecord[1].toString();}
	            	else if (iRecord == 1) {_SubID = xRecord[1].toString();}
	            	else if (iRecord == 2) {_Description = xRecord[1].toString();}	            	
	            	else if (iRecord == 3) {String _UDF1 = xRecord[1].toString(); 
	            	                        CreateType(_ID, _SubID, _Description, _UDF1);}	
		        }		      		        		        		        
		        
			}
		}     
	}
	catch(Exception e){}          
  } 
  
  
  /**
   * Inserts one type row with four bound parameters; errors are ignored.
   */
  protected void CreateType(String _ID, String _SubID, String _Description, String _UDF1) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "        INSERT INTO tblType                             (                   ";
	   sQry += "                    ID                ";
	   sQry += "                  , SubID             ";
	   sQry += "                  , Description       ";
	   sQry += "                  , UDF1              ";  
	   sQry += "                  )                      ";
	   sQry += "           VALUES (                      ";
	   sQry += "                    ?     ";
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";    
	   sQry += "                  );                           ";
	   myDB.execSQL(sQry.toString(), new Object[] {_ID, _SubID, _Description, _UDF1});	 
	   
   }
   catch(Exception e){}  
  }    
  
  
  
  
  /**
   * Leaves all type rows except those with SubID Current or Shift in the shared cursor c for
   * TypeCursor.
   */
  protected void GetType()
  {
	 try
	 {
	    String sQry = " SELECT ID                  , SubID         ";			     
	    sQry += "      , Description   ";
	    sQry += "      , UDF1          ";
	    sQry += "   FROM tblType       ";
	    sQry += "     WHERE SubID NOT IN ('Current', 'Shift')  ";
		c = myDB.rawQuery(sQry.toString(), null); 
	 }
     catch(SQLiteException e) {} 	
	 catch(Exception e) {}    
  }  
  
  /**
   * Appends one numbered line per cursor row. For ID 5, SubID A, Description D and UDF1 X as the
   * first row, it adds 1: 5: A: D: X.
   */
  protected void TypeCursor(ArrayList<String> _result)
  {
	  try
	  {
	     if (c != null) 
	     {
	        String _ID = "";
	        String _SubID = ""; 		 
	        String _Desc = ""; 	
	        String _UDF1 = ""; 
		    int i = 0;		
		    c.moveToFirst();	 
		    if (c.isFirst())
		    {
			   do 
			   {
			     
				  i = i+1;
				  
				  _ID = c.getString(c.getColumnIndex("ID")); 
			      _SubID = c.getString(c.getColumnIndex("SubID")); 
			      _Desc = c.getString(c.getColumnIndex("Description"));
			      _UDF1 = c.getString(c.getColumnIndex("UDF1"));  			 
				  

		          _result.add(i + ": " + _ID + ": " + _SubID + ": " + _Desc + ": " + _UDF1);
		           
			   } while(c.moveToNext());  	   
		    }
	
	     }   
	  }
      catch(SQLiteException e) {}      
	  catch(Exception e) {}	      
  } 
  
  
  
  
  /**
   * Twenty-four text columns. CreateUserInfo names all of them, giving some values from the
   * credentials and fixed values to the rest.
   */
  protected void CreateTableUserInfo()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblUserInfo ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblUserInfo         (                             ";                
      sQry += "         WebSite         VARCHAR     ";
      sQry += "       , Site            VARCHAR     ";
      sQry += "       , UserID          VARCHAR     ";
      sQry += "       , UserPassword    VARCHAR     ";
      sQry += "       , EmpID           VARCHAR     ";
      sQry += "       , EmpPassword     VARCHAR     ";
      sQry += "       , ImagePictureA   VARCHAR     ";
      sQry += "       , ImagePictureB   VARCHAR     ";
      sQry += "       , ImagePictureC   VARCHAR     ";
      sQry += "       , PWScheduleKey   VARCHAR     ";
      sQry += "       , UseBarcode      VARCHAR     ";
      sQry += "       , UseMultisite    VARCHAR     ";
      sQry += "       , UseBuilding     VARCHAR     ";
      sQry += "       , UsePassword     VARCHAR     ";
      sQry += "       , SavedPassword   VARCHAR     ";
      sQry += "       , Message         VARCHAR     ";
      sQry += "       , Latitude        VARCHAR     ";
      sQry += "       , Longitude       VARCHAR     ";
      sQry += "       , Address         VARCHAR     ";
      sQry += "       , UDF1            VARCHAR     ";
      sQry += "       , UDF2            VARCHAR     ";
      sQry += "       , UDF3            VARCHAR     ";
      sQry += "       , UDF4            VARCHAR     ";
      sQry += "       , UDF5            VARCHAR     ";
      sQry += "        );                         ";        
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }   
  
  
  /**
   * Inserts the single user settings row. Seven bound values fill WebSite, Site, UserID,
   * UserPassword, EmpID, EmpPassword and SavedPassword, and the other columns get literals.
   */
  protected void CreateUserInfo(String _WebSite, String _Site, String _UserID, String _UserPassword, String _EmpID, String _EmpPassword) 
  {    
   try 
   {	 
	   String sQry = "";
	   sQry += "        INSERT INTO tblUserInfo                            (                ";
	   sQry += "                    WebSite        ";
	   sQry += "                  , Site           ";	   
	   sQry += "                  , UserID         ";
	   sQry += "                  , UserPassword   ";
	   sQry += "                  , EmpID          ";
	   sQry += "                  , EmpPassword    ";	   
	   sQry += "                  , UseBarcode     ";
	   sQry += "                  , UseMultisite   ";	  
	   sQry += "                  , UseBuilding    ";	  
	   sQry += "                  , UsePassword    ";	  
	   sQry += "                  , SavedPassword  ";	  	    
	   sQry += "                  , Message  ";	 	   
	   sQry += "                  , ImagePictureA";
	   sQry += "                  , ImagePictureB";
	   sQry += "                  , ImagePictureC";	
	   sQry += "                  , PWScheduleKey ";
	   sQry += "                  , Latitude";
	   sQry += "                  , Longitude";
	   sQry += "                  , Address";
	   sQry += "                  , UDF1";
	   sQry += "                  , UDF2";
	   sQry += "                  , UDF3";
	   sQry += "                  , UDF4";
	   sQry += "                  , UDF5";
	   sQry += "                  )                ";
	   sQry += "           VALUES (                    ";	  	 
	   sQry += "                    ?     ";
	   sQry += "                  , ?     ";	   	   
	   sQry += "                  , ?     ";
	   sQry += "                  , ?     ";    
	   sQry += "                  , ?     ";     
	   sQry += "                  , ?     ";	 
	   // UseBarcode and UseMultisite start Inactive. UseBuilding is Active when the download-all
	   // checkbox is checked and Inactive otherwise. UsePassword starts Active.
	   sQry += "                  , 'Inactive'     ";
	   sQry += "                  , 'Inactive'     ";
	   
	   if (checkboxDownloadAll.isChecked())
	   {
	      sQry += "                  , 'Active'     ";
	   }
	   else
	   {
	      sQry += "                  , 'Inactive'     ";
	   }
	   sQry += "                  , 'Active'       ";
	   // This placeholder is SavedPassword; Message is set to Activated.
	   sQry += "                  , ?     ";
	   sQry += "                  , 'Activated'     ";	 
	   
	   // Twelve empty strings fill ImagePictureA, ImagePictureB, ImagePictureC, PWScheduleKey,
	   // Latitude, Longitude, Address and UDF1 to UDF5, in that order.
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";    
	   sQry += "                  , ''     ";  
	   sQry += "                  , ''     ";  
	   sQry += "                  );                            ";
	   // The user ID and password are bound twice more: into EmpID and EmpPassword, and the
	   // password again into SavedPassword.
	   myDB.execSQL(sQry.toString(), new Object[] {_WebSite, _Site, _UserID, _UserPassword, _UserID, _UserPassword, _UserPassword});	 
	   
   }
   catch(Exception e){}  
  }    
  
  
  
  /**
   * Asks the server for the user's product string and stores it in UDF1 of tblUserInfo. An empty
   * answer, including one from a failed call, falls back to a fixed default.
   */
  protected void DownloadStringData()
  {
      
     String sFullUserID = WEBSITE + "." + USERID;	  		  
	  
     String sQry = "";
     // The query returns one column, StringData, taken from tblUser.DefaultTAMS with a fixed
     // default when that is null, for the user whose ID equals website dot user ID.
     sQry = "  SELECT     ISNULL(tblUser.DefaultTAMS, 'JAMS')  AS StringData                                                                   ";
     sQry += "    FROM tblUser                                                 ";
     sQry += "      LEFT OUTER JOIN tblTenant                                  ";
     sQry += "        ON tblUser.UserId = tblTenant.UserID                     ";
     sQry += "          WHERE  (tblUser.UserId = '" + sFullUserID + "')            ";     

     // DownloadString returns the text between the first equals sign and the next semicolon of the
     // response, or an empty string on any failure.
     String sProduct = DownloadString(WEBSITE, sQry.toString());
     if (sProduct.length() < 1)
     {
    	sProduct = "JAMS";  
     }
     // Must run after the tblUserInfo row exists, because the update has no row of its own to
     // create.
     UpdateProduct(sProduct);
	  
  }  
  
  
  
  /**
   * Four text columns; the table starts empty after each rebuild.
   */
  protected void CreateTableImage()
  {
    try
    {
      myDB.execSQL("DROP TABLE IF EXISTS tblImage ");
      String sQry = "";
      sQry += "  CREATE TABLE IF NOT EXISTS tblImage         (                             ";                
      sQry += "         ImageID     VARCHAR     ";
      sQry += "       , ImageName   VARCHAR     ";
      sQry += "       , ImageUri    VARCHAR     ";
      sQry += "       , CreatedDate VARCHAR     ";
      sQry += "        );                         ";        
      myDB.execSQL(sQry.toString());      
    }
    catch(SQLiteException e) {}     
    catch(Exception e) 
    {
    }
  }  
  
  // Copies the database at path to a site-specific file on external storage and remembers its name in the preferences.
  protected void CopyFile() 
  {   
    // Nothing is copied if the site code lookup fails, if the code is shorter than two characters,
    // or if external storage cannot be written. All other errors are swallowed.
    try
    {
	  File sd             = Environment.getExternalStorageDirectory();     
	      
	  String sSiteCode    = "";    
		
	  // The website and site are read from the hidden text views filled in onCreate.
	  sSiteCode           = GetSiteCode(tvWebSite.getText().toString(), tvSite.getText().toString());
	      
	  // An empty code, as GetSiteCode returns on failure, or a one-character code stops the copy
	  // here.
	  if (sSiteCode.length() < 2)
	  {return;}
	      
	  if (sd.canWrite()) 
	  {
	    // For website site1 and code 042, this gives site1_SRTracking_042.db at the root of
	    // external storage.
	    String backupDBPath   = File.separator + tvWebSite.getText().toString() + "_SRTracking_" + sSiteCode.toString() + ".db";
	      
	    // The preference stores the same name without the .db suffix. It is saved before the copy,
	    // even when the source file turns out to be missing.
	    SharedPreferences settings = getSharedPreferences("SR_Tracking", 0);
	    String save_value = tvWebSite.getText().toString() + "_SRTracking_" + sSiteCode.toString();
	        
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("transfer_SRTracking", save_value);
	    editor.commit();
	        
	      
	    File currentDB = new File(path);
	    File backupDB = new File(sd, backupDBPath);
	
	        
	    if (currentDB.exists())
	    {
	      // An older copy with the same name is deleted, so the new file fully replaces it.
	      if (backupDB.exists())
	      {
	        backupDB.delete();
	      }
	    	  
	      // Transfers the whole file from offset 0 to its size through file channels, and then
	      // closes both.
	      FileChannel src = new FileInputStream(currentDB).getChannel();
	      FileChannel dst = new FileOutputStream(backupDB).getChannel();
	      dst.transferFrom(src, 0, src.size());
	      src.close();
	      dst.close();
	    }
	  }
    }
    catch (Exception e) {}   
  }  
  
  
  /**
   * Asks the service for the site code of a website and facility number. It returns an empty
   * string when the call or the parse throws.
   */
  protected String GetSiteCode(String _WebSite, String _Facility)
  {
    try
    {
	   
      request = null;
      envelope = null;
      androidHttpTransport = null;
      resultString = null;  
      String METHOD_NAME = "GetSiteCode";
      String NAMESPACE="http://tempuri.org/";
      String URL = "https://test.service-host.example/service1.asmx"; 
      String SOAP_ACTION = "/" + METHOD_NAME;
         	
      // The request carries two properties, webSite and facilityNo, in that order.
      request = new SoapObject(NAMESPACE, METHOD_NAME);  
      
      request.addProperty("webSite", _WebSite.toString()); 
      request.addProperty("facilityNo", _Facility.toString());  
     
      // SOAP 1.1 envelope; dotNet set to true makes ksoap2 serialize the request in the form .NET
      // ASMX services expect.
      envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.dotNet = true;
        

      envelope.setOutputSoapObject(request);
        
      androidHttpTransport = new HttpTransportSE(URL);
      androidHttpTransport.call(SOAP_ACTION, envelope);
        
      
      Soapresult = (SoapObject) envelope.bodyIn;         
      // Takes the text between the first equals sign and the next semicolon of the response's
      // string form. If that text were R{S=042; }, the second piece after splitting on = is 042; }
      // and the first piece of that on ; is 042.
      return Soapresult.toString().split("=")[1].toString().split(";")[0].toString();
              
    }
    catch (Exception e)
    {
      return "";
    }  
  }   
  
  
  /**
   * Returns the current date as MM/DD/YYYY with a zero-padded month and day, or an empty string if
   * anything throws.
   */
  protected String GetToday()
  {
    try
    {
      calToday = Calendar.getInstance();
      
      String iMonth = "";
      
      // Calendar months are zero-based, so 1 is added; a month field of 2 becomes 3 and is padded
      // to 03.
      if(Integer.toString(calToday.get(Calendar.MONTH) + 1).length() < 2) 
      {iMonth = "0" + Integer.toString(calToday.get(Calendar.MONTH) + 1);}
      else {iMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1);} 
      
      
      String iDay = "";
      
      // Days below 10 get a leading zero, so day 5 becomes 05.
      if(Integer.toString(calToday.get(Calendar.DAY_OF_MONTH)).length() < 2) 
      {iDay = "0" + calToday.get(Calendar.DAY_OF_MONTH);}
      else {iDay = "" + calToday.get(Calendar.DAY_OF_MONTH);}       
      
      // This local vToday shadows the field of the same name; PWProcess stores the returned value
      // in the field.
      String vToday = iMonth.toString() + "/" + iDay.toString() + "/" + calToday.get(Calendar.YEAR);
      
      return vToday.toString();
    }
    catch (Exception e)
    {
      return "";
    }  
  }     

  
  
  /**
   * Requests a whole table by name for a website and facility and leaves the response text in
   * vTest1. On any exception vTest1 becomes an empty string, which makes the following parse write
   * no rows.
   */
  protected void downLoad(String _WebSite, String _FacilityID, String _tableName)
  {
	try 
	{  
	   // Shared request objects are reset first, so a failure partway through never leaves a
	   // request from the previous call in place.
	   request = null;
	   envelope = null;
	   androidHttpTransport = null;
	   resultString = null;  
	   String METHOD_NAME = "downLoad";  
	   String NAMESPACE="http://tempuri.org/";
	   String URL = "https://test.service-host.example/service1.asmx"; 
	   String SOAP_ACTION = "/" + METHOD_NAME;
		
		
	   request = new SoapObject(NAMESPACE, METHOD_NAME);
	   request.addProperty("webSite", _WebSite.toString()); 
	   request.addProperty("FacilityID", _FacilityID.toString()); 
	   request.addProperty("tableName", _tableName.toString()); 
	   
	        
	   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
        envelope.dotNet = true;
        
        // Sets the envelope's encoding style to the XML Schema namespace before sending.
        envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.call(SOAP_ACTION, envelope);
        
        
        Soapresult = (SoapObject) envelope.bodyIn;        
        // The parsers split this string form of the response, not the SOAP object tree, so changes
        // to its format affect every Set...FromString method.
        vTest1 = Soapresult.toString();
    }
    catch (Exception e) {vTest1 = "";}  
  } 

  
  
  
  /**
   * Like downLoad, but it also sends whereClause. The callers here put a complete SELECT in it
   * with QryCommand as the table name, and the result lands in vTest1.
   */
  protected void downLoadLocation(String _WebSite, String _FacilityID, String _tableName, String _whereClause)
  {
	try 
	{  
	   request = null;
	   envelope = null;
	   androidHttpTransport = null;
	   resultString = null;  
	   String METHOD_NAME = "downLoadLocation";  
	   String NAMESPACE="http://tempuri.org/";
	   String URL = "https://test.service-host.example/service1.asmx"; 
	   String SOAP_ACTION = "/" + METHOD_NAME;
		
		
	   request = new SoapObject(NAMESPACE, METHOD_NAME);
	   request.addProperty("webSite", _WebSite.toString()); 
	   request.addProperty("FacilityID", _FacilityID.toString()); 
	   request.addProperty("tableName", _tableName.toString());
	   // The whole query text is sent as a single property value.
	   request.addProperty("whereClause", _whereClause.toString());
	   
	        
	   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
       envelope.dotNet = true;
       
       envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

       envelope.setOutputSoapObject(request);
       androidHttpTransport = new HttpTransportSE(URL);
       androidHttpTransport.call(SOAP_ACTION, envelope);
       
       
       Soapresult = (SoapObject) envelope.bodyIn;        
       vTest1 = Soapresult.toString();
    }
    catch (Exception e) 
    {
    	// An empty result makes the caller's parser stop at its first split without inserting
    	// rows.
    	vTest1 = "";
    }  
  }

  
  
  /**
   * Shifts today by AddMonth months and fills TODAYDATE, STARTMONTH, ENDMONTH, STARTDATE and
   * ENDDATE as MM/DD/YYYY strings.
   */
  protected void SetMonthFilter(int AddMonth)
  {
     calToday = Calendar.getInstance();
     // Calendar.add clamps the day when needed, so the 31st shifted into a 30-day month becomes
     // the 30th.
     calToday.add(Calendar.MONTH, AddMonth);
     
     String iMonth = "";
      
     if(Integer.toString(calToday.get(Calendar.MONTH) + 1).length() < 2) 
      {
    	 iMonth = "0" + Integer.toString(calToday.get(Calendar.MONTH) + 1);
      }
      else 
      {
    	  iMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1);
      } 
      
      
      String iDay = "";
      
      if(Integer.toString(calToday.get(Calendar.DAY_OF_MONTH)).length() < 2) 
      {
    	  iDay = "0" + calToday.get(Calendar.DAY_OF_MONTH);
      }
      else 
      {
    	  iDay = "" + calToday.get(Calendar.DAY_OF_MONTH);
      }       
      
      TODAYDATE  = iMonth.toString() + "/" + iDay.toString() + "/" + calToday.get(Calendar.YEAR);
      
      // The month start always uses day 01 of the shifted month and year.
      STARTMONTH = iMonth.toString() + "/01/" + calToday.get(Calendar.YEAR);
      
      // getActualMaximum gives the real length of the shifted month, so ENDMONTH ends on day 28,
      // 29, 30 or 31 as that month requires.
      ENDMONTH = iMonth.toString() + "/" + Integer.toString(calToday.getActualMaximum(Calendar.DAY_OF_MONTH)) + "/" + calToday.get(Calendar.YEAR);
      
      // The date range is the whole shifted month.
      STARTDATE  = STARTMONTH;
      ENDDATE    = ENDMONTH;
  }
  
  
  
  /**
   * Sends a query string to the DownloadString service method and returns the first scalar value
   * found in its response, or an empty string on any failure.
   */
  protected String DownloadString(String _WebSite, String _Query)
  {
    try
    {
      request = null;
      envelope = null;
      androidHttpTransport = null;
      resultString = null;  
      String METHOD_NAME = "DownloadString";
      String NAMESPACE="http://tempuri.org/";
      String URL = "https://test.service-host.example/Service1.asmx"; 
      String SOAP_ACTION = "/" + METHOD_NAME;    	
      
      request = new SoapObject(NAMESPACE, METHOD_NAME);
      request.addProperty("webSite", _WebSite.toString()); 
      // The query travels as the Qry property, next to webSite.
      request.addProperty("Qry", _Query.toString());  
     
      envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
      
      envelope.dotNet = true;
        
      envelope.setOutputSoapObject(request);          

      androidHttpTransport = new HttpTransportSE(URL);
      androidHttpTransport.call(SOAP_ACTION, envelope);
        
      Soapresult = (SoapObject) envelope.bodyIn;         
      // Uses the same parse as GetSiteCode: the value between the first equals sign and the
      // following semicolon of the response text.
      return Soapresult.toString().split("=")[1].toString().split(";")[0].toString();
              
    }
    catch (Exception e)
    {
      return "";
    }  
  }  

  
}
