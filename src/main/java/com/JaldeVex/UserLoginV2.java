/*
 * Runs a login screen backed by a local SQLite database. onCreate opens the database, loads the
 * first row of tblUserInfo and tblFacility into string fields, fills the views and checkboxes from
 * them, and closes the database again. Each press of the login button reopens it and runs GetUser
 * and then UserCursor before closing it. The shared Cursor field c carries the matched user row
 * from the first step to the second, so that order is required. A separate SOAP helper calls a web
 * service and returns the response body as text.
 */
package com.JaldeVex;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UserLoginV2 extends AppCompatActivity{
//=================================================================================================
	
	static final String TAG = "BRActivity";

	String vInspector = "inspector1";
	String vSite = "Office FT";
	String vBuilding = "2100";
	String vFloor = "";
	String vZone = "";
	String vRoom = "";
	String vShift = "";
	String vWorkGroup = "";
	String vFirstLoad = "";
	/**
	 * Filled by GetUserInfo from the first row of tblUserInfo. They stay empty when the table has
	 * no rows or the query throws.
	 */
	String MESSAGE = "";
	String WEBSITE = "";
	String SITE = "";
	String SITECODE = "";
	String EMPID  = "";
	String EMPPASSWORD  = "";
	/**
	 * The flags hold the text 'Active' or 'Inactive' as written by UpdateUserInfo; onCreate checks
	 * a box unless the text contains "Inactive", so an empty value also checks it.
	 */
	String USEBARCODE  = "";
	String USEMULTISITE  = "";
	String USEBUIDING  = "";
	String USEPASSWORD  = "";
	String SAVEDPASSWORD  = "";
	String SECURITYDATA  = "";
	
	/**
	 * DBOpen passes this full path to openOrCreateDatabase, so every open and close in this class
	 * targets the same SRTracking.db file.
	 */
	String path = "/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	private Button btnLogin;
	private TextView TVWebSite;
	private TextView TVSite;
	private TextView TVUserName;
	private TextView TVerrormsg;
	private TextView TVmessage;
	private EditText ETUserID;
	private EditText ETPassword;
	
	private CheckBox checkboxUseBarcode;
	private CheckBox checkboxUseMultisite;
	private CheckBox checkboxUseBuilding;
	private CheckBox checkboxUsePassword;
	
	SQLiteDatabase myDB;

	/**
	 * Request code given to startActivityForResult when SRInitiator is launched.
	 */
	private static final int show_main = 0;

	/**
	 * Shared by every query method; GetUser leaves its result here for UserCursor to read, and the
	 * next query replaces it.
	 */
	Cursor  c;

	/**
	 * Reset and refilled on each WebService20 call.
	 */
	SoapObject Soapresult;
	HttpTransportSE androidHttpTransport;
	SoapSerializationEnvelope envelope;
	SoapObject request;
	SoapPrimitive resultString;
	
//=================================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userloginv2);
		
		// Permitting everything lets disk and network work run on the main thread without
		// StrictMode penalties, and the database and SOAP calls here do run there.
		if (Build.VERSION.SDK_INT > 9) {   
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy); 
			}
		
		btnLogin = (Button) findViewById(R.id.btnlogin);
		TVWebSite = (TextView) findViewById(R.id.website);
		TVSite = (TextView) findViewById(R.id.site);
		TVUserName = (TextView) findViewById(R.id.username);
		TVmessage = (TextView) findViewById(R.id.message);
		ETUserID = (EditText)findViewById(R.id.userid);
		ETPassword = (EditText)findViewById(R.id.password);
		TVerrormsg = (TextView) findViewById(R.id.errormsg);
		
		checkboxUseBarcode = (CheckBox)findViewById(R.id.checkboxUseBarcode);
		checkboxUseMultisite = (CheckBox)findViewById(R.id.checkboxUseMultisite);
		checkboxUseBuilding = (CheckBox)findViewById(R.id.checkboxUseBuilding);
		checkboxUsePassword = (CheckBox)findViewById(R.id.checkboxUsePassword);
		
		DBOpen();
		GetUserInfo();  // Requires DBOpen.
		
		// Shows the Message column loaded by GetUserInfo, or nothing if it stayed empty.
		TVmessage.setText(MESSAGE);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				PressLogin();

				// PressLogin runs synchronously, so the error label already holds its final text
				// here; GetUser sets "OK" only when a matching user row was found, and by then
				// UserCursor has already requested SRInitiator.
				if (TVerrormsg.getText().toString().equals("OK")) finish();
				}
		});
		
		vFirstLoad = "Y";
		
		// An empty WEBSITE means no saved row, and the form is left blank; otherwise the saved
		// site, user ID and saved password are pre-filled.
		if (WEBSITE.length() > 1) {
			TVWebSite.setText(WEBSITE);
			TVSite.setText(SITE);
			ETUserID.setText(EMPID);
			ETPassword.setText(SAVEDPASSWORD);
			btnLogin.setText("Login to " + SITE.toString());
			}
		
		// The labels are hidden but keep their text, and GetUser still reads TVWebSite to build
		// the user key, so clearing it would make every login fail.
		TVSite.setTextColor(Color.TRANSPARENT);
		TVWebSite.setTextColor(Color.TRANSPARENT);
		TVUserName.setTextColor(Color.TRANSPARENT);
		
		if (USEBARCODE.toString().indexOf("Inactive") > -1) {
			checkboxUseBarcode.setChecked(false);
		} else {
			checkboxUseBarcode.setChecked(true);
			}
		
		// Barcode checkbox is forced on and greyed out when security data exists
		GetSecurityData();  // This requires DBOpen.
		
		// This runs after the saved barcode flag is applied, so it overrides that choice.
		if (SECURITYDATA.toString().indexOf("Security") > -1) {
			checkboxUseBarcode.setChecked(true);
			checkboxUseBarcode.setEnabled(false);
			}
		
		if (USEMULTISITE.toString().indexOf("Inactive") > -1) {
			checkboxUseMultisite.setChecked(false);
		} else {
			checkboxUseMultisite.setChecked(true);
			}
		
		if (USEBUIDING.toString().indexOf("Inactive") > -1) {
			checkboxUseBuilding.setChecked(false);
		} else {
			checkboxUseBuilding.setChecked(true);
			}
		
		if (USEPASSWORD.toString().indexOf("Inactive") > -1) {
			checkboxUsePassword.setChecked(false);
		} else {
			checkboxUsePassword.setChecked(true);
			}
		
		// The database is closed here and reopened per login by LoginProcess; a failure on close
		// is ignored.
		try{
    		DBClose();
		}catch(Exception e){
			}
		
		}

//=================================================================================================
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
	}
//=================================================================================================
	protected void PressLogin() {
		
		int vlength = ETUserID.getText().length();
		
		// Both fields need at least three characters; for example, a two-letter ID such as "ab"
		// goes straight to "Login Failed!" without touching the database.
		if(ETUserID.getText().length() > 2 && ETPassword.getText().length() > 2) {
			// Interim text; GetUser always replaces it with "OK" or a failure message.
			TVerrormsg.setText("before LoginProcess");
			LoginProcess(ETUserID.getText().toString(),ETPassword.getText().toString());
		} else {
			TVerrormsg.setText("Login Failed!");
			}

	}
	
//=================================================================================================
	protected void DBOpen() {
		
		myDB = openOrCreateDatabase(path.toString(), SQLiteDatabase.OPEN_READWRITE, null);
	}
	
//=================================================================================================
	protected void DBClose() {
		
		// The null check lets this run even if DBOpen never assigned myDB.
		if(myDB != null) myDB.close();
		
	}
//=================================================================================================
	protected void LoginProcess(String vUserID, String vPassword){
		
		DBOpen();

		GetUser(vUserID,vPassword);  // This one needs DBOpen.

		// UserCursor needs DBOpen.
		UserCursor();
		
		// Closed after both steps have used c; the next press reopens the database.
		DBClose();
	
		}

//=================================================================================================
	protected void GetUser(String vUserID, String vPassword){
		
		String sql = "";
		String[] args = null;
		
		try{
			
			sql  = " SELECT UserID" ;
			sql += "      , FirstName" ;
			sql += "      , LastName" ;
			sql += "      , Password" ;
			sql += "      , Type AS UserType" ;
			sql += "   FROM tblUser" ;
			
			// When this branch is skipped, args stays null and the query has no placeholders, so
			// it returns every user.
			if(vUserID != "") {
				sql += "  WHERE UserID     = ? COLLATE NOCASE" ;
				sql += "    AND Password = ?" ;
				// The stored ID is the website label text plus a dot plus the typed ID, compared
				// without regard to case; the password must match exactly. For example, website
				// "ABC" and ID "jdoe" give "ABC.jdoe".
				args = new String[] { TVWebSite.getText() + "." + vUserID, vPassword };
				}
			
			sql += "      ORDER BY UserID" ;
			
			// The earlier cursor in the shared field is closed before being replaced.
			if(c != null) c.close();
			c = myDB.rawQuery(sql, args);
			
			
			// "OK" is set before the row count is checked. It is overwritten when there are no
			// rows, and also by the catch block if UpdateUserInfo or the query throws.
			TVerrormsg.setText("OK");
			if(c.getCount() > 0) {
				TVerrormsg.setText("OK");
				// Saves the typed ID without the website prefix, together with the typed password.
				UpdateUserInfo(vUserID,vPassword);  // This function needs DBOpen.
				
				}else{
					
					TVerrormsg.setText("Login Failed!!");
					
				}
		    
		}catch(Exception e){
			TVerrormsg.setText("Login Failed!!");
	    	}

	}
	
//=================================================================================================
	
	protected void UserCursor () {
		String vUseID = "";
		try{

			if(c !=null){
				
				c.moveToFirst();
				
				// isFirst is true only when moveToFirst found a row, so a cursor with no rows does
				// nothing here.
				if (c.isFirst()) {
					
					vUseID = c.getString(c.getColumnIndex("UserID"));
					
					String vFirstName = c.getString(c.getColumnIndex("FirstName"));
					String vLastName = c.getString(c.getColumnIndex("LastName"));
					// For example, "Ann" and "Lee" give "Ann Lee"; a null name throws, and the
					// catch below ignores it, so no activity starts.
					String vFullName = vFirstName.toString() + " " + vLastName.toString();
					
					String vPassword = c.getString(c.getColumnIndex("Password"));
					String vUserType = c.getString(c.getColumnIndex("UserType"));
					
					TVUserName.setText(vFullName);
					
					Bundle inspectorBundle = new Bundle();
					
					// The image columns are cleared before the next activity is requested.
					ResetImage();
					
					// The bundle is empty, so SRInitiator receives no extras from this screen.
					startActivityForResult(new Intent(this, SRInitiator.class).putExtras(inspectorBundle), show_main);
					c.moveToNext();
					
					}
				}
		}catch(Exception e){
			}	
		
		}
	
//=================================================================================================
	
	protected void ResetImage () {
		try{
			
			// There is no WHERE clause, so all rows of tblUserInfo are cleared.
			String sql = "  UPDATE tblUserInfo" ;
			sql += "     SET ImagePictureA   = ''" ;   
			sql += "        ,ImagePictureB   = ''" ;
			sql += "        ,ImagePictureC   = ''" ;
			
			myDB.execSQL(sql);

		}catch(Exception e){
			}	
	
	  }
//=================================================================================================
	
  protected void UpdateUserInfo(String vUserID,String vPassword) {
	  
	  	String vEmpId = vUserID;
	  	String vEmpPassword = vPassword;
	  	
	  	try{
	  		  		  		
	  		// There is no WHERE clause, so every row of tblUserInfo receives these values;
	  		// GetUserInfo later reads only the first row.
	  		String sql = "  UPDATE tblUserInfo" ;   
	  		sql += "                                  SET EmpID       = ?" ;
	  		sql += "        ,EmpPassword  = ?" ;
	  		sql += "        ,UserID       = ?" ;
	  		sql += "        ,UserPassword = ?" ;
	  		
	  		// The checkbox states are stored as the same text that onCreate tests for "Inactive".
	  		if (checkboxUseBarcode.isChecked() == true) {  
	  			sql += "     ,UseBarcode  = 'Active'   " ;
	  		} else {
	  			sql += "     ,UseBarcode  = 'Inactive'" ;
	  			}
	  		
	  		if (checkboxUseMultisite.isChecked() == true) {  
	  			sql += "     ,UseMultisite  = 'Active'   " ;
	  		} else {
	  			sql += "     ,UseMultisite  = 'Inactive'" ;
	  			}

	  		if (checkboxUseBuilding.isChecked() == true) {  
	  			sql += "     ,UseBuilding  = 'Active'   " ;
	  		} else {
	  			sql += "     ,UseBuilding  = 'Inactive'" ;
	  			}

	  		// The argument array must match the placeholders in order (EmpID, EmpPassword, UserID,
	  		// UserPassword and then SavedPassword), which gives five values when the password is
	  		// saved and four when it is not. Any SQL error is ignored.
	  		if (checkboxUsePassword.isChecked() == true) {  
	  			sql += "     ,UsePassword  = 'Active'   " ;
	  			sql += "     ,SavedPassword = ?" ;
	  			myDB.execSQL(sql, new Object[] { vEmpId, vEmpPassword, vEmpId, vEmpPassword, vEmpPassword });
	  		} else {
	  			sql += "     ,UsePassword  = 'Inactive'" ;
	  			sql += "     ,SavedPassword = ''" ;
	  			myDB.execSQL(sql, new Object[] { vEmpId, vEmpPassword, vEmpId, vEmpPassword });
	  			}
	  		
	  		}catch(Exception e){
			}	
	  	    
	    }
 
//=================================================================================================
	protected void GetUserInfo(){

		String sql = "";
		
		try{
			
			sql  = " SELECT WebSite" ;
			sql += "      , Site" ;
			sql += "      , EmpID" ;
			sql += "      , EmpPassword" ;
			sql += "      , SavedPassword" ;
			sql += "      , UseBarcode" ;
			sql += "      , UseMultisite" ;
			sql += "      , UseBuilding" ;
			sql += "      , UsePassword" ;
			sql += "      , Message" ;
			sql += "   FROM tblUserInfo" ;
			
			// Reads only the first row; the fields keep their earlier values if there is none.
			c = myDB.rawQuery(sql, null);
			
			if(c !=null){
				
    			c.moveToFirst();
				
				if (c.isFirst()) {
					
					WEBSITE  = c.getString( c.getColumnIndex("WebSite"));
					SITE  = c.getString( c.getColumnIndex("Site"));
					EMPID  = c.getString(c.getColumnIndex("EmpID"));
					EMPPASSWORD  = c.getString(c.getColumnIndex("EmpPassword"));
					SAVEDPASSWORD  = c.getString(c.getColumnIndex("SavedPassword"));
					USEBARCODE  = c.getString(c.getColumnIndex("UseBarcode"));
					USEMULTISITE  = c.getString(c.getColumnIndex("UseMultisite"));
					USEBUIDING  = c.getString(c.getColumnIndex("UseBuilding"));
					USEPASSWORD  = c.getString(c.getColumnIndex("UsePassword"));
					MESSAGE  = c.getString(c.getColumnIndex("Message"));
					
					c.moveToNext();
					}
					
				}
		    
			}catch(Exception e){
			}
		
	  }
//=================================================================================================
	protected void GetSiteCode(){

		String sql = "";
		
		try{
			
			sql  = " SELECT SiteNo" ;
			sql += "   FROM tblSite" ;
			sql += "  WHERE WebSiteID  = ? COLLATE NOCASE" ;
			sql += "    AND SiteID     = ? COLLATE NOCASE" ;
			
			// Uses WEBSITE and SITE, so GetUserInfo must run first. SITECODE stays unchanged when
			// no row matches, case-insensitively, on both columns.
			c = myDB.rawQuery(sql, new String[] { WEBSITE, SITE });
			
			if(c !=null){
				
    			c.moveToFirst();
				
				if (c.isFirst()) {
					
					SITECODE  = c.getString( c.getColumnIndex("SiteNo"));
					
					c.moveToNext();
					}
					
				}
		    
			}catch(Exception e){
			}
		
	  }
//=================================================================================================
	protected void GetSecurityData(){

		String sql = "";
		
		try{
			
			// Only the first row of tblFacility is read, and SECURITYDATA stays empty when the
			// table has no rows.
			sql  = " SELECT SecurityData" ;
			sql += "   FROM tblFacility" ;

			if(c != null) c.close();
			c = myDB.rawQuery(sql, null);
			
			if(c !=null){
				
    			c.moveToFirst();
				
				if (c.isFirst()) {
					
					SECURITYDATA  = c.getString( c.getColumnIndex("SecurityData"));
					
					c.moveToNext();
					}
					
				}
		    
			}catch(Exception e){
			}
		
	  }
//=================================================================================================
	protected String WebService20() {

		String TrueFalse = "";
		String METHOD_NAME = "HelloWorld";
		String SOAP_ACTION = "http://tempuri.org/HelloWorld";
		
		String vLocation = "http://tempuri.org/";
		String vURL = "https://web20.example/Service.asmx";
		
		try
		  {
			
			// The shared SOAP fields are cleared so that nothing from an earlier call is reused.
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;

			request = new SoapObject(vLocation, METHOD_NAME);
			

	        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        // The dotNet flag tells ksoap2 to encode the request in the style expected by .NET
	        // ASMX services.
	        envelope.dotNet = true;
	        
	        envelope.setOutputSoapObject(request);
	        
            androidHttpTransport = new HttpTransportSE(vURL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            
            // Any failure returns the literal "Exception", including a network error or a body
            // that cannot be cast to SoapObject.
            Soapresult = (SoapObject) envelope.bodyIn;
            
            // The result is the SoapObject's own text form, not a parsed value.
            TrueFalse = Soapresult.toString();
            
		  } catch (Exception e)
		  {
			  TrueFalse="Exception";
	      }
		return TrueFalse;
	}
  	    

}
