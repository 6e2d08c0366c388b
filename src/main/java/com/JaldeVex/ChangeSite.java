/*
 * Activity that switches the app's local SQLite database between sites by swapping database files
 * in external storage. onCreate runs in a fixed order. It opens the database, reads the user's
 * site into SITE, and shows that site's row on two buttons. Then it lists the other sites, each
 * tagged by whether a backup file exists for it. Every query stores its result in the one shared
 * cursor field c, so each reader method must run right after its own query, before the next query
 * replaces it. The class also holds a SOAP helper that fetches one value from a web service.
 */
package com.JaldeVex;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Lists the other sites; picking one whose backup file exists stores its file name in shared
 * preferences, backs up the current site's database, copies the chosen one in its place and closes
 * the activity.
 */
public class ChangeSite extends AppCompatActivity {
	
    static final String TAG = "BRActivity";

    /**
     * Assigned inside GetSitesProcess rather than onCreate, so the listener set in onCreate
     * depends on GetSitesProcess having run first.
     */
    private ListView ListView1;     
    private String[] array = {"Iphone", "Tutorials", "Gallery", "Android", "item 1", "item 2", "item3", "item 4"};
    
    /**
     * Reset and refilled on each SmartPhone call, so they keep the objects of the latest call.
     */
    SoapObject Soapresult;
    HttpTransportSE androidHttpTransport;
    SoapSerializationEnvelope envelope;
    SoapObject request;
    SoapPrimitive resultString;
   
    /**
     * Their text is later read back as data: btnSite holds "SiteID:SiteNo" and btnWebSite holds
     * the WebSiteID used as the prefix of backup file names.
     */
    Button btnWebSite;
    Button btnSite;

	 /**
	  * Set by GetSite from tblUserInfo; while empty, GetSites and GetCurrentSites add no WHERE
	  * clause.
	  */
	 String SITE = "";
	 String PQCKey = "";
	 String PInspectDate = "";

	 SQLiteDatabase myDB;
	 /**
	  * Shared by every query method; each new rawQuery replaces it.
	  */
	 Cursor c;    

	 private TextView tvStartTime = null;
				 
/**
 * The live database file: DBOpen opens it, BackupFile copies from it and TransferFile writes over
 * it.
 */
String path="/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changesite);
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll lets disk and network work, such as the file copies here, run on the main
            // thread without a policy violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        tvStartTime = (TextView) findViewById(R.id.textStartTime);
        tvStartTime.setText("");
        
        // The database must be open before any query, and GetSite must set SITE before
        // GetCurrentSites filters on it.
        DBOpen();
        GetSite();
                
        btnWebSite = (Button) findViewById(R.id.btnWebSite);
        btnSite = (Button) findViewById(R.id.btnSite);
		      
    	// CurrentSiteCursor must read c before GetSitesProcess replaces it, and the WebSiteID it
    	// puts on btnWebSite is needed by SiteCursor to build file names.
    	GetCurrentSites();
    	CurrentSiteCursor();
        
        GetSitesProcess();
       
        ListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 public void onItemClick(AdapterView parent, View v, int position, long id)
		    {    
		             
		               		               
		        String sqlval = parent.getItemAtPosition(position).toString().toString();
		        // Items have the form "SiteID:SiteNo:status". For example, "12:305:Available"
		        // gives batList[1] = "305" and batList[2] = "Available".
		        String [] batList = sqlval.split(":");
		        
		        String vValue = btnSite.getText().toString(); 
		        // btnSite reads "SiteID:SiteNo", so vList[1] is the current site's SiteNo.
		        String [] vList = vValue.split(":");
		        
		        vValue = btnWebSite.getText().toString();
				
		        String newVal = vList[1].toString(); 
		        
		        String vSite = btnWebSite.getText().toString(); 
		        // With web site "W1" and chosen SiteNo "305", this is "W1_SRTracking_305", the
		        // same name SiteCursor passed to CheckFile.
		        String newVal2 = vSite + "_SRTracking_" + batList[1].toString();   
		        
		        // Only sites with a backup file save the choice, swap the databases and finish;
		        // otherwise the list is rebuilt and the activity stays open.
		        if (batList[2].indexOf("Available") > -1)
				{					
					String msg1 = newVal2.toString(); 
					// commit writes the preference synchronously, before the files are swapped.
					getSharedPreferences("SR_Tracking",
							Context.MODE_PRIVATE).edit().putString("transfer_SRTracking", msg1.toString())
							.commit();
					// The database is closed before its file is copied and overwritten. The
					// current site is saved under its own name first, because the next step
					// overwrites the live file with the chosen backup.
					DBClose();
					BackupFile(vSite + "_SRTracking_" + newVal);
					TransferFile(newVal2);
					ChangeSite.this.finish();
				}
		        
		        // Also runs after finish(), re-querying the database and rebuilding the list.
		        GetSitesProcess();
		    	
		    }
		 });  
                                						
    }

    /**
     * Copies the database at path to "<Site>.db" in external storage, but only if storage is
     * writable and the source exists. Any exception is swallowed, so a failed copy gives no sign.
     */
    protected void BackupFile(String Site) {
    	File sd; 
        try 
		 { 
			    
		     sd =  Environment.getExternalStorageDirectory();
			    
		        if (sd.canWrite())
		        {
		          // For Site "W1_SRTracking_200", the target is "/W1_SRTracking_200.db" under the
		          // external storage root.
		          String  BackupDBPath = File.separator + Site.toString() + ".db";
			        File currentDB = new File(path);
			        File backupDB = new File(sd, BackupDBPath);
			      
			        if (currentDB.exists()) {
			        FileChannel src = new FileInputStream(currentDB).getChannel();
			        FileChannel dst = new FileOutputStream(backupDB).getChannel();
			        // Copies from position 0 the number of bytes src.size() reports.
			        dst.transferFrom(src, 0, src.size());
			        src.close();
			        dst.close();
			        }
			        
		        }
		  
		 }
		 catch(Exception ex){
		     
		 }
    }
 
    protected void TransferFile (String Site) {
    	
    	// The live database must not be open while its file is replaced.
    	DBClose();
    	    	
    	File sd; 
        try 
		 { 
        	 File data = null;
			    
		     sd =  Environment.getExternalStorageDirectory();
		     // data and sd point to the same directory, the external storage root.
		     data = Environment.getExternalStorageDirectory();
			    
		        if (sd.canWrite())
		        {
		          // This is the reverse of BackupFile: "<Site>.db" is copied over the database at path.
		          String  currentDBPath = File.separator + Site.toString() + ".db";
			        File currentDB = new File(data, currentDBPath);
			        File backupDB = new File(path);
			      
			        // If the chosen backup is missing, nothing is copied and the live database is
			        // left as it was.
			        if (currentDB.exists()) {
			        FileChannel src = new FileInputStream(currentDB).getChannel();
			        FileChannel dst = new FileOutputStream(backupDB).getChannel();
			        dst.transferFrom(src, 0, src.size());
			        src.close();
			        dst.close();
			        }
			        
		        }
		  
		 }
		 catch(Exception ex){
		     
		 }
       
    }
        

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	}
	
	protected void DBOpen() {
		 // openOrCreateDatabase creates the file if it does not exist yet.
		 myDB = openOrCreateDatabase(path.toString(), Context.MODE_PRIVATE, null);
	 }
	
	protected void DBClose() {
		// The null check lets DBClose run before DBOpen without failing.
		if (myDB != null) {
		myDB.close();
		}
	 }
			
   /**
    * Takes Site from the first row of tblUserInfo. With no rows or a failed query, SITE keeps its
    * previous value, "" at first.
    */
   protected void GetSite() {
	   
	   String selection = "";
	
	    try {

	        selection = " SELECT Site            " +
	             
			             "   FROM tblUserInfo     ";
	
			c = myDB.rawQuery(selection, null);
	
		    if(c != null) {
	    	    c.moveToFirst();
	
	    	    // isFirst is true only when moveToFirst found a row, so an empty result leaves
	    	    // SITE unchanged.
	    	    if (c.isFirst()) {
	    	        SITE = c.getString(c.getColumnIndex("Site"));
	    	        c.moveToNext();
	    	     }
	        }
	   
	   } catch(Exception e) {
	    
	    }         

	}
   
	/**
	 * Rebuilds the list from scratch: query, fill, then a new adapter. The saved and restored list
	 * state keeps the scroll position across the rebuild. Errors are only logged, which can leave
	 * the list stale.
	 */
	protected void GetSitesProcess() {     
				   				     
        try {

        	GetSites();
        	        	   
            ArrayList<String> mylist = new ArrayList<String>();        
                          			
			SiteCursor(mylist);
			
			ListView1 = (ListView) findViewById(R.id.ListViewItem);
		    
		    // The state is captured before setAdapter, which would otherwise reset the scroll
		    // position.
		    Parcelable state = ListView1.onSaveInstanceState();
		 
		    ArrayAdapter adapter = new ArrayAdapter(ChangeSite.this,
                                       android.R.layout.simple_list_item_1,mylist);
		    
            ListView1.setAdapter(adapter);
            
            ListView1.onRestoreInstanceState(state);
                    
		           
        }
        catch (Exception e1) {
        	Log.v(TAG, " GetSitesProcess Exception e " + e1.toString());
        }                  
		      
	   }               

	 /**
	  * Selects every site except the user's own, binding SITE through "?" rather than building it
	  * into the SQL text. The result is left in c for SiteCursor.
	  */
	 protected void GetSites() {
		   
		   String selection = "";
		   String[] selectionArgs = null;
		
		   try {
		
			   selection = " SELECT SiteID                " +
				        	   ", SiteNo           " +
				             
				               "   FROM tblSite     " ;
			
			   if (SITE != "") {
				   selection +=
					   "     WHERE SiteID <> ?  " ;
				   selectionArgs = new String[] { String.valueOf(SITE) };
		   	
		   		}

			c = myDB.rawQuery(selection, selectionArgs);
			
		   } catch (Exception e) {
			   
		     	
			   Log.v(TAG, " GetSites Exception e " + e.toString());
		    }

    }
		 	
		 /**
		  * Appends one "SiteID:SiteNo:status" entry per row of c. For example, WebSiteID "W1" and
		  * row (12, 305) check "W1_SRTracking_305" and add "12:305:Available" if that file exists.
		  */
		 protected void SiteCursor(ArrayList<String> mylist) {	
			       
		        try {
		        	        
		            String SiteIDValue = "";
		            String SiteNoValue = "";
		            String keyValue = "";
		                    	            
		            if(c != null) {
		                c.moveToFirst();
						   
				         if (c.isFirst()) {
				            do {
				            	SiteIDValue = c.getString(c.getColumnIndex("SiteID"));
				            	SiteNoValue = c.getString(c.getColumnIndex("SiteNo"));
								// Reads btnWebSite, so CurrentSiteCursor must already have set it.
								keyValue = CheckFile(btnWebSite.getText().toString() + "_SRTracking_" + SiteNoValue.toString());
												
				            	mylist.add(SiteIDValue + ":" + SiteNoValue + ":" + keyValue);
				            
					        } while (c.moveToNext());
				         }
		            }
		        
		        } catch(Exception e) {
		        	Log.v(TAG, " SiteCursor Exception e " + e.toString());
		        }     
		}
		
	/**
	 * Selects the user's site row, or every site when SITE is empty; the result is left in c for
	 * CurrentSiteCursor.
	 */
	protected void GetCurrentSites() {
		   
		   String selection = "";
		   String[] selectionArgs = null;
		
		   try {
		
			   selection = " SELECT SiteID                " +
				        	   ", SiteNo           " +
				        	   "      , WebSiteID                " +
				             
				               "   FROM tblSite     " ;
			
			   if (SITE != "") {
				   selection +=
					   "     WHERE SiteID = ?  " ;
				   selectionArgs = new String[] { String.valueOf(SITE) };
		   	
		   		}

			c = myDB.rawQuery(selection, selectionArgs);
			
		   } catch (Exception e) {
			   
		     	
			   Log.v(TAG, " GetSites Exception e " + e.toString());
		    }

 }
	
  protected void CurrentSiteCursor() {	
	       
		   	        
	   try {
	    	        
	       String SiteIDValue = "";
	       String SiteNoValue = "";
	       String WebSiteIDValue = "";
	        
	       if(c != null) {
	           c.moveToFirst();
				   
	           if (c.isFirst()) {
	            // When several rows match, each overwrites the button text, so the last row is
	            // what the buttons show.
	            do {
	            	SiteIDValue = c.getString(c.getColumnIndex("SiteID"));
	            	SiteNoValue = c.getString(c.getColumnIndex("SiteNo"));
	            	WebSiteIDValue = c.getString(c.getColumnIndex("WebSiteID"));
								
	            	btnSite.setText(SiteIDValue.toString() + ":" + SiteNoValue.toString()); 
	            	btnWebSite.setText(WebSiteIDValue.toString());
	            
		        } while (c.moveToNext());
	         }
	    }
	    
	  } catch(Exception e) {
		  Log.v(TAG, " SiteCursor Exception e " + e.toString());
	  }
   
  }
  
/**
 * Returns "Available" when "<Site>.db" exists in the external storage root. It returns "Not
 * Activated" when the file is absent or the check throws. The click handler matches the
 * "Available" substring.
 */
protected String CheckFile(String Site) {

	try {

      File sd = Environment.getExternalStorageDirectory();
        
        String BackupDBPath = File.separator + Site.toString() + ".db";
	    File backupDB = new File(sd, BackupDBPath);
	    
	    if (backupDB.exists()) {
			        	
	    	return "Available";
		}
   	    	
	 } catch(Exception ex) {
	 }  	
	
	return "Not Activated";   
}
	
	
	
   /**
    * Sends a SOAP 1.1 request to SmartPhone with webSite, facilityID and tableName, then cuts one
    * value out of the response's string form. It returns "" on any exception, including a response
    * with no '='.
    */
   protected String SmartPhone(String TableName, String FacilityID) {
       String tReturnVal = "";
	     
       try {
     	  
    	   request = null;
      	   envelope = null;
      	   androidHttpTransport = null;
      	   resultString = null;
      	   String result  = "";
      	
      	 String namespace = "http://tempuri.org/";
      	 String methodName = "SmartPhone";
      	        	
      	 request = new SoapObject(namespace, methodName); 
      	     	 
      	 request.addProperty("webSite", "samplesite");     
         request.addProperty("facilityID", FacilityID.toString());
        
         request.addProperty("tableName", TableName.toString());
        		   	     
      	 envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      	
      	 // dotNet makes ksoap2 encode the request the way .NET ASMX services expect.
      	 envelope.dotNet = true;		        
      	 envelope.setOutputSoapObject(request);
      	
      	 androidHttpTransport = new HttpTransportSE("https://test.srservice.example/service1.asmx");
        		  	 
         // The SOAP action header is "/SmartPhone".
         androidHttpTransport.call("/" + methodName, envelope);
               		  	        	                       		
      	 Soapresult = (SoapObject) envelope.bodyIn;      	 
      	 result = Soapresult.toString();
      	 
      	 // The value is the text between the first '=' and the following ';'
      	 String[] parts = result.split("=");
   	     // For a body string like "SmartPhoneResponse{SmartPhoneResult=42; }", parts[1] is "42; }"
   	     // and ret[0] is "42".
   	     String[] ret = parts[1].toString().split(";");   		   
   		 tReturnVal = ret[0].toString();
    	
      	return tReturnVal.toString();		          	
      	 
           
              
       } catch (Exception e1) {
    	   
    	  return "";
		 }                  
 
}
	
		
}
