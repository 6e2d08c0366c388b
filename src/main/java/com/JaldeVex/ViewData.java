/*
 * This activity shows entries from a local SQLite job log one at a time, steps forward or backward
 * through them by AutoKey, and lets the user grade the entry on screen from 0 to 3. On start it
 * reads the site and web-site values from tblUserInfo and asks a SOAP service for job-log rows. It
 * parses the reply text into rows inserted into tblAutoJobLog, restores the last viewed key and
 * shows the next entry. Fields carry state between calls: myDB is the open database, c is a cursor
 * reused by several queries, vAutoKey is the current entry, vDESC is the direction, the vShow
 * flags pick a grade filter, and vTest1 carries the raw reply from downLoadLocation to
 * SetAutoJobLogFromString. Each entry shown has its Visit count raised and its key saved to
 * tblUserInfo, so the position survives a restart.
 */
package com.JaldeVex;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ViewData extends AppCompatActivity  {
	static final String	TAG		=	"BRActivity";
	
	SQLiteDatabase	myDB;
	/**
	 * Shared cursor for GetSite, GetUserInfo and UserInfoCursor, GetAutoKey and GetAutoJobLog.
	 * Only GetAutoJobLog closes the previous cursor before reusing this field; the others
	 * overwrite the reference.
	 */
	Cursor c;
	
	HttpTransportSE androidHttpTransport;
	/**
	 * The SOAP fields below are reset to null at the start of each downLoadLocation or SmartPhone
	 * call. Soapresult keeps the body of the last reply.
	 */
	SoapPrimitive resultString;
	
	SoapObject request;

	SoapObject Soapresult;
	SoapSerializationEnvelope envelope;
	
	/**
	 * Filled from tblUserInfo.Site by GetSite, sent as FacilityID in the download request, and
	 * shown in tvSite. It stays empty when tblUserInfo has no row.
	 */
	String	SITE = "";
	/**
	 * Absolute database file path inside the app's data directory; DBOpen opens the file or
	 * creates it.
	 */
	String	path = "/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";
	/**
	 * Default web-site value, replaced by UserInfoCursor when tblUserInfo has a row.
	 */
	String	WEBSITE = "demo";
	
	/**
	 * Job type written into every row that CreateAutoJobLog inserts. It is also matched by the
	 * download query and by GetAutoJobLog's filter, and it chooses how GetAutoJobLog lays out an
	 * entry on the buttons.
	 */
	String	JOBTYPE 			=	"GoogleDoc_Pro";
	/**
	 * Navigation direction. "ASC" fetches the next entry (AutoKey above the current one,
	 * ascending) and "DESC" fetches the previous one. Methods declare local strings with the same
	 * name, so this field is always read as this.vDESC.
	 */
	String vDESC = "ASC";
	
	/**
	 * AutoKey of the entry on screen. 0 means none is shown yet: GetAutoKey restores the saved key
	 * only in that state, and the grade buttons ignore clicks while it is 0.
	 */
	Integer  	vAutoKey = 0;
	
	/**
	 * Grade-filter flags. Each Show button sets exactly one to "Y". While all are "N",
	 * GetAutoJobLog adds no grade condition.
	 */
	String 	vShowThree = "N";
	String 	vShowTwo = "N";
	String 	vShowOne = "N";
	String 	vShowZero = "N";
	
	Cursor c2;
	
	private EditText ETSearch;

	Spinner SBuilding;
	Spinner SFloor;
	Spinner SRoom;
	Spinner SType;
	Spinner SZone;
	ArrayAdapter<String> adapterBuilding;
	ArrayAdapter<String> adapterFloor;
	ArrayAdapter<String> adapterRoom;
	ArrayAdapter<String> adapterType;
	ArrayAdapter<String> adapterZone;
	
	private TextView    tvMessage   = null;
	
	private TextView    tvSite   = null;
	private TextView    tvEndTime   = null;
	private TextView    tvStartTime   = null;
	
	/**
	 * Text form of the last downLoadLocation reply. If the call fails it stays "", and
	 * SetAutoJobLogFromString then finds no segment after "diffgram", throws inside its try and
	 * inserts nothing.
	 */
	private String vTest1  = "";
	
	void showToast(CharSequence msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Order matters in onCreate: open the database, load user info, wire the buttons, make sure
	 * the table exists, download and insert rows, restore the saved key, then show the first
	 * entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewdata);
        // permitAll lets the SOAP call made by AutoJobLogProcess run on the main thread without
        // StrictMode raising NetworkOnMainThreadException.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        
        tvSite   = (TextView) findViewById(R.id.textSite);
        
    	// The database must be open before GetSite. GetUserInfo leaves its query in c and
    	// UserInfoCursor reads that cursor, so no other query may run between those two calls.
    	DBOpen();
    	
    	//  Get Site and WebSite from tblUserInfo
    	GetSite();
    	GetUserInfo();
    	UserInfoCursor();
    	
    	tvSite.setText(SITE);
        
        // The Korean, English and MyData buttons hold the entry text. Tapping any of them fetches
        // the next entry in the current direction.
        Button Korean =         	((Button) findViewById(R.id.Korean));
        Korean.setOnClickListener(new View.OnClickListener() 
    		{
           		@Override 
           		public void onClick(View v) 
           		{
                	try
                	{
                		GetAutoJobLog();
                	}
                	catch(Exception e)
                	{
                	}
            	}
    		});
        
        Button ShowKorean =      	((Button) findViewById(R.id.ShowKorean));
   			ShowKorean.setOnClickListener(new View.OnClickListener() 
      		{
           		@Override 
           		public void onClick(View v) 
           		{
                	try
                	{
                		// The button's own label holds the toggle state. A label containing "Hide"
                		// means the Korean button is gone, so this click shows it and relabels to
                		// "Show Korean"; any other label hides it.
                		Button ShowKorean =      	((Button) findViewById(R.id.ShowKorean));
                		Button Korean =         	((Button) findViewById(R.id.Korean));
                		
                		ShowKorean.setVisibility(View.VISIBLE);
                		
                		if (ShowKorean.getText().toString().indexOf("Hide") > -1)
                		{
                			Korean.setVisibility(View.VISIBLE);
                			ShowKorean.setText("Show Korean");
                			ShowKorean.setBackgroundResource(R.drawable.btn_blue);
                		}
                		else
                		{
                			Korean.setVisibility(View.GONE);
                			ShowKorean.setText("Hide Korean");
                			ShowKorean.setBackgroundResource(R.drawable.btn_green);
                		}
                	}
                	catch(Exception e)
                	{
                	}
            	}
    		});
   			
        Button English =         	((Button) findViewById(R.id.English));
        English.setOnClickListener(new View.OnClickListener() 
    		{
           		@Override 
           		public void onClick(View v) 
           		{
                	try
                	{
                		GetAutoJobLog();
                	}
                	catch(Exception e)
                	{
                	}
            	}
    		});

        Button MyData =         	((Button) findViewById(R.id.MyData));
        MyData.setOnClickListener(new View.OnClickListener() 
    		{
           		@Override 
           		public void onClick(View v) 
           		{
                	try
                	{
                		GetAutoJobLog();
                	}
                	catch(Exception e)
                	{
                	}
            	}
    		});
        
        Button ShowEnglish =      	((Button) findViewById(R.id.ShowEnglish));
   			ShowEnglish.setOnClickListener(new View.OnClickListener() 
      		{
           		@Override 
           		public void onClick(View v) 
           		{
                	try
                	{
                		// Same label-driven toggle as ShowKorean, applied to the English button.
                		Button ShowEnglish =      	((Button) findViewById(R.id.ShowEnglish));
                		Button English =         	((Button) findViewById(R.id.English));
                		
                		ShowEnglish.setVisibility(View.VISIBLE);
                		
                		if (ShowEnglish.getText().toString().indexOf("Hide") > -1)
                		{
                			English.setVisibility(View.VISIBLE);
                			ShowEnglish.setText("Show English");
                			ShowEnglish.setBackgroundResource(R.drawable.btn_blue);
                		}
                		else
                		{
                			English.setVisibility(View.GONE);
                			ShowEnglish.setText("Hide English");
                			ShowEnglish.setBackgroundResource(R.drawable.btn_green);
                		}
                	}
                	catch(Exception e)
                	{
                	}
            	}
    		});
   			
        // Reset only clears the search box. The shown entry does not change; the empty search
        // takes effect on the next fetch.
        Button Reset =      	((Button) findViewById(R.id.Reset));
   			Reset.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		((EditText)findViewById(R.id.EditSearch)).setText("");
   
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
   			
        Button Next =      	((Button) findViewById(R.id.Next));
   			Next.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		// Next asks for the smallest AutoKey above the current one that passes the
              		// filters.
              		vDESC = "ASC";
              		GetAutoJobLog();
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
        
        Button Prev =      	((Button) findViewById(R.id.Prev));
   			Prev.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		// Prev asks for the largest AutoKey below the current one that passes the
              		// filters.
              		vDESC = "DESC";
              		GetAutoJobLog();
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
        
        Button Zero =      	((Button) findViewById(R.id.Zero));
   			Zero.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		// The grade buttons act only while an entry is shown. They store the grade on
              		// the current row, then move on in the current direction. Under a grade
              		// filter, a row graded below the threshold no longer appears.
              		if (vAutoKey > 0)
              		{	
                  		PassFailAutoJobLog("0");
                  		GetAutoJobLog();
              		}
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
   			
        Button One =      	((Button) findViewById(R.id.One));
   			One.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		if (vAutoKey > 0)
              		{	
                  		PassFailAutoJobLog("1");
                  		GetAutoJobLog();
              		}
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
   			
        Button Two =      	((Button) findViewById(R.id.Two));
   			Two.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		if (vAutoKey > 0)
              		{	
                  		PassFailAutoJobLog("2");
                  		GetAutoJobLog();
              		}
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
        
        Button Three =      	((Button) findViewById(R.id.Three));
   			Three.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		if (vAutoKey > 0)
              		{
 
                  		PassFailAutoJobLog("3");
                  		GetAutoJobLog();
              		}
                  	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
        
        // The Show buttons only set the flags. The filter applies from the next fetch on, and the
        // screen is not refreshed.
        Button ShowThree =      	((Button) findViewById(R.id.ShowThree));
   			ShowThree.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		vShowThree 	= 	"Y";
              		vShowTwo 	= 	"N";
              		vShowOne 	= 	"N";
              		vShowZero 	= 	"N";
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
   			
        Button ShowTwo =      	((Button) findViewById(R.id.ShowTwo));
   			ShowTwo.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		vShowThree 	= 	"N";
              		vShowTwo 	= 	"Y";
              		vShowOne 	= 	"N";
              		vShowZero 	= 	"N";
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
   			
        Button ShowOne =      	((Button) findViewById(R.id.ShowOne));
   			ShowOne.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		vShowThree 	= 	"N";
              		vShowTwo 	= 	"N";
              		vShowOne 	= 	"Y";
              		vShowZero 	= 	"N";
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});
   			
        Button ShowZero =      	((Button) findViewById(R.id.ShowZero));
   			ShowZero.setOnClickListener(new View.OnClickListener() 
    		{
         		@Override 
         		public void onClick(View v) 
         		{
              	try
              	{
              		vShowThree 	= 	"N";
              		vShowTwo 	= 	"N";
              		vShowOne 	= 	"N";
              		vShowZero 	= 	"Y";
              	}
              	catch(Exception e)
              	{
              	}
          	}
  		});

        // ETSearch must be assigned before the first GetAutoJobLog call, because that method reads
        // the search text.
        ETSearch = (EditText) findViewById(R.id.EditSearch);
        
        DBClose();
        DBOpen();
        // The site text is still set; the view is only made invisible.
        tvSite.setVisibility(View.INVISIBLE);
        // The table must exist before the download inserts into it. AutoKey is the primary key, so
        // a downloaded row whose key already exists fails to insert, and the local copy keeps its
        // grade and visit count.
        myDB.execSQL("CREATE TABLE IF NOT EXISTS tblAutoJobLog (AutoKey INTEGER PRIMARY KEY, JobName VARCHAR, Description VARCHAR, PassFail VARCHAR, JobType VARCHAR, Visit INTEGER)");
        // The download runs before GetAutoKey, so restoring the key and fetching the entry see the
        // freshly inserted rows.
        AutoJobLogProcess();
        GetAutoKey();
        GetAutoJobLog();
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds one SELECT relative to vAutoKey, shows the first row it returns, and moves vAutoKey
     * to that row. When nothing matches, vAutoKey and the buttons stay as they were, so at either
     * end of the list a click does nothing.
     */
    protected void GetAutoJobLog() {
        
        try
        {
            String  vDESC    =   " SELECT Description                  ,  AutoKey    ";
                    vDESC    +=  "   FROM tblAutoJobLog     ";    
            
            if (this.vDESC.indexOf("ASC") > -1)
            {
            	 // Example: with vAutoKey 10, "ASC" yields WHERE AutoKey > 10 ORDER BY AutoKey ASC
            	 // and shows 11. "DESC" yields WHERE AutoKey < 10 ORDER BY AutoKey DESC and shows
            	 // 9. Missing keys are skipped.
            	 vDESC    +=  "     WHERE AutoKey  > " + this.vAutoKey;
            }
            else
            {
            	 vDESC    +=  "     WHERE AutoKey  < " + this.vAutoKey;            	
            }
            
            // The filters are cumulative thresholds, checked from Three down: Three keeps grade 3
            // only, Two keeps 2–3, One keeps 1–3, Zero keeps 0–3.
            if (this.vShowThree.indexOf("Y") > -1)
            {
            	vDESC    +=  "     AND PassFail = '3'  ";         	
            }
            else
            if (this.vShowTwo.indexOf("Y") > -1)
            {
            	vDESC    +=  "     AND ( PassFail = '2'";
            	vDESC    +=  " OR PassFail = '3') ";        	
            }
            else
            if (this.vShowOne.indexOf("Y") > -1)
            {
            	vDESC    +=  "     AND ( PassFail = '1'";
            	vDESC    +=  " OR PassFail = '2' OR PassFail = '3') ";        	
            }
            else
            if (this.vShowZero.indexOf("Y") > -1)
            {
            	vDESC    +=  "     AND ( PassFail = '0'";
            	vDESC    +=  " OR PassFail = '1' OR PassFail = '2' OR PassFail = '3') ";        	
            }
            
            String[] vArgs = null;
            
            // The search text is bound as a parameter wrapped in % for a substring match; SQLite
            // LIKE ignores ASCII case. Without a search, rows with an empty Description are left
            // out.
            if (this.ETSearch.getText().toString().length() > 0)
            {
            	vDESC    +=  "     AND Description Like ?  ";
            	vArgs    =   new String[] { "%" + this.ETSearch.getText().toString() + "%" };
            }
            else
            {
                 vDESC    +=  "     AND Description <> '' ";
            }
            
            vDESC    +=  "     AND JobType = '" + this.JOBTYPE.toString() + "'  ";

            vDESC    +=  "      ORDER BY AutoKey " + this.vDESC;
            
            // The previous cursor is closed before the field is replaced.
            if (this.c != null) this.c.close();
            this.c = this.myDB.rawQuery(vDESC, vArgs);
            
            String  vDescription   =  "";
            String  vDescription1   =  "";
            
            if (this.c != null)
            {
    			// On an empty result moveToFirst fails and isFirst is false, so the whole display
    			// branch is skipped.
    			c.moveToFirst();
    			if (c.isFirst())
    			{    							
                    vDescription   =  c.getString(c.getColumnIndex("Description"));
                    
                    // Reverses the download encoding: backticks, stored in place of quotes by
                    // SetAutoJobLogFromString, become quotes again, and "****" becomes a line
                    // break.
                    vDescription   =  vDescription.replace("`", "'").replace("****", "\n");
                    
                    // For the configured job type the whole description is shown. Otherwise it
                    // must have at least three lines: "A****B****C" gives Korean "A: B" and
                    // English "A: C". With fewer lines the split indexing throws, so the key does
                    // not advance and the screen stays unchanged.
                    if (this.JOBTYPE.indexOf("GoogleDoc_Pro") > -1)
                    {
                    	vDescription1   =  "";
                    }
                    else
                    {
                        String[] vMsg;

                        vMsg = vDescription.split("\n");
                        
                        vDescription    =   	vMsg[0].toString()+": "+vMsg[1].toString();
                        vDescription1   =   	vMsg[0].toString()+": "+vMsg[2].toString();
                    }
                    
                    // AutoKey is read as text and parsed.
                    this.vAutoKey	   =   Integer.parseInt(c.getString(c.getColumnIndex("AutoKey")));
                    
                    // AddVisit uses vAutoKey, so it runs only after the key has moved to the new
                    // row.
                    AddVisit();

                    c.moveToNext();
                    
                    
                    Button Korean =         	((Button) findViewById(R.id.Korean));
                    Button English =         	((Button) findViewById(R.id.English));
                    Button MyData =         	((Button) findViewById(R.id.MyData));
                    
                    if (this.JOBTYPE.indexOf("GoogleDoc_Pro") > -1)
                    {
                        // Example: key 11 with description "Hello" shows "11: Hello" on both
                        // English and MyData.
                        English.setText(Integer.toString(this.vAutoKey)+": "+vDescription.toString());
                        MyData.setText(Integer.toString(this.vAutoKey)+": "+vDescription.toString());
                    }
                    else
                    {           	
                        Korean.setText(Integer.toString(this.vAutoKey)+": "+vDescription.toString());
                        English.setText(Integer.toString(this.vAutoKey)+": "+vDescription1.toString());
                    }
    			}
            }
        }
        catch(Exception e)
        {        
        }
    }
    
    /**
     * Writes the grade into PassFail of the current row; the value goes inside quotes. The callers
     * pass "0" to "3". Failures are ignored.
     */
    protected void PassFailAutoJobLog(String pPassFail)
    {
        try
        {
            String	vDESC  	 =  "  UPDATE tblAutoJobLog  ";
            		
            	   vDESC    +=  "                                  SET PassFail = '" + pPassFail + "'     ";
            	   vDESC    +=  "       WHERE AutoKey = " + this.vAutoKey;
                	
        	this.myDB.execSQL(vDESC);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * No WHERE clause, so every row gets the fixed job type. Afterwards the JobType filter in
     * GetAutoJobLog, with the default JOBTYPE, matches no row.
     */
    protected void UpdateJobType()
    {
        try
        {
            String	vDESC  	 =  "  UPDATE tblAutoJobLog  ";
            		
            	   vDESC    +=  "     SET JobType = 'Eng2020'     ";
                	
        	this.myDB.execSQL(vDESC);
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Adds one to the current row's Visit count, then saves the key. If the update throws,
     * UpdateAutoKey is skipped.
     */
    protected void AddVisit()
    {
        try
        {
            String	vDESC  	 =  "  UPDATE tblAutoJobLog  ";
    		
        	   vDESC    +=  "                                  SET Visit = Visit + 1  ";
        	   vDESC    +=  "          WHERE AutoKey = " + this.vAutoKey;
            	
            this.myDB.execSQL(vDESC);
            
            UpdateAutoKey();
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * No WHERE clause, so every row of tblUserInfo gets the key, stored as text. GetAutoKey reads
     * it from the first row and parses it.
     */
    protected void UpdateAutoKey()
    {
        try
        {
            String	vDESC  	 =  "  UPDATE tblUserInfo     ";
        		
        	   vDESC    +=  "                                  SET PWScheduleKey = '" + Integer.toString(this.vAutoKey)+"'";
            	
            this.myDB.execSQL(vDESC);
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Runs once at start. Example: a saved key "11" becomes 10, so the next ascending query (> 10)
     * returns 11. If the saved key is null or not a number, parseInt throws, vAutoKey stays 0 and
     * the list starts at its first entry.
     */
    protected void GetAutoKey()
    {
        try
        {
            String  vDESC    =   " SELECT PWScheduleKey           ";
                    vDESC    +=  "   FROM tblUserInfo     ";
                    
            this.c = this.myDB.rawQuery(vDESC, null);
            
            String	vAutoKey 		=   ""; 

            if (this.c != null)
            {
    			c.moveToFirst();
    			if (c.isFirst())
    			{    							
    				vAutoKey	   =   c.getString(c.getColumnIndex("PWScheduleKey"));
    				
    				if (this.vAutoKey == 0)
                    {
                        // one below the saved key, so the next ascending query shows that entry again
                        this.vAutoKey   =   Integer.parseInt(vAutoKey)   -   1;
                    }
                    
                    c.moveToNext();
    			}
            }
        }
        catch(Exception e)
        {        
        }
    }
    
   	/**
   	 * Replaces myDB without closing any handle it already held.
   	 */
   	protected void DBOpen()
   	{
   		this.myDB	=	this.openOrCreateDatabase(this.path.toString(), MODE_PRIVATE, null);
   	}
    
	/**
	 * Keeps the closed handle in myDB, so queries fail until DBOpen runs again.
	 */
	protected void DBClose()
	{
		if (this.myDB != null)
		{
			this.myDB.close();
		}
	}

	/**
	 * Takes Site from the first tblUserInfo row; with no row, SITE keeps its earlier value.
	 */
	protected void GetSite()
	{
		try
		{
			String vDESC 	=  	" SELECT Site            ";
			vDESC 			+= "   FROM tblUserInfo     ";
			
			c = this.myDB.rawQuery(vDESC, null);

			if (c != null)
			{
				c.moveToFirst();
				if (c.isFirst())
				{
					SITE           =   c.getString(c.getColumnIndex("Site"));
					c.moveToNext();
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Only runs the query and leaves the cursor in c for UserInfoCursor. An error is logged, not
	 * raised.
	 */
	protected void GetUserInfo()
	{
		try
		{
			String vDESC 	=  	" SELECT WebSite                   ";
			vDESC 			+= "   FROM tblUserInfo     ";
			
			c = this.myDB.rawQuery(vDESC, null);
		}
		catch(Exception e)
		{
			Log.v(TAG," GetUserInfo Exception e " + e.toString());
			
		}
	}
		
	/**
	 * Reads WebSite from the first row of whatever c holds, so GetUserInfo must have run just
	 * before.
	 */
	protected void UserInfoCursor()
	{
		try
		{
			if (c != null)
			{
				c.moveToFirst();
				if (c.isFirst())
				{
					WEBSITE           =   c.getString(c.getColumnIndex("WebSite"));
					c.moveToNext();
				}
			}
		}
		catch(Exception e)
		{
			Log.v(TAG," UserInfoCursor Exception e " + e.toString());
		}
	}
	
	/**
	 * This query text is not run locally. It is sent to the service as the whereClause argument.
	 * Its column order (AutoKey, JobName, Description) is the field order that
	 * SetAutoJobLogFromString relies on.
	 */
	protected void AutoJobLogProcess()
	{
		try
		{
			String	vDESC  	 =  "  SELECT     AutoKey                            ,  ISNULL(JobName, '')     AS JobName                  ";
					vDESC   +=  "          ,  ISNULL(Description, '') AS Description        ";
					vDESC   +=  "    FROM tblAutoJobLog                 ";
					vDESC   +=  "      WHERE JobName     LIKE '%" + this.JOBTYPE + "%'";
					vDESC   +=  "        ORDER BY AutoKey DESC    "; 
				
					downLoadLocation(this.WEBSITE,  this.SITE, "QryCommand",   vDESC);

					SetAutoJobLogFromString(this.vTest1.toString());
			
		}
		catch(Exception e)
		{			
		}
	}
	
	/**
	 * Parses the text form of the SOAP reply. It takes the part after the first "diffgram", cuts
	 * records on "QryCommand=anyType", cuts fields on "; ", and keeps each field's text after "=".
	 * For example, "AutoKey=7; JobName=X; Description=Hi" gives key "7", name "X" and description
	 * "Hi", then inserts that row.
	 */
	protected void SetAutoJobLogFromString(String Message)
	{
		try
		{
			//  change "GoogleDoc_Pro;" to "GoogleDoc_Pro" so it is not taken for a field separator
			
			Message =  Message.replace("GoogleDoc_Pro;", "GoogleDoc_Pro");  
			
		    String[] vMessage = Message.split("diffgram");
		    
		    for (int x = 0; x < vMessage.length;x++)
		    {
		    	
		    }
		    
		    String[] vArray;
		    	    
		    String vKey = "";
		    String vJobName = "";
		    String vE = null;
		    
		    // A reply without "diffgram" makes index 1 throw; the exception is caught and no rows
		    // are inserted.
		    String[] vMsg = vMessage[1].split("QryCommand=anyType");
			
			for (int x = 0; x < vMsg.length;x++)
			{
				vArray = vMsg[x].split("; ");
				
				for (int i = 0; i < vArray.length;i++)
			    {
					vE  = vArray[i].toString();
					
					// Pieces with no "=" after the first character are skipped but still use up an
					// index. If piece 0 is skipped, vKey keeps the previous record's value.
					if (vE.indexOf("=") > 0)
					{
						// Only the text between the first and second "=" is kept, so a value "a=b"
						// is stored as "a".
						String[] vArray1 = vE.split("=");
						vArray1[0] = vArray1[0].replace("{", "");
						vArray1[1] = vArray1[1].replace("anyType{}", "");						
						// Quotes become backticks so the value can sit inside the single-quoted
						// INSERT; GetAutoJobLog turns them back.
						vArray1[1] = vArray1[1].replace("'", "`");
						
						if (i == 0)
							vKey = vArray1[1].toString();
						else if (i == 1)
							vJobName = vArray1[1].toString();						
						else if (i == 2)
						{
							vE = vArray1[1].toString();
							
							CreateAutoJobLog(vKey,  vJobName, vE); 
					    }

					}
			    }				
			}
		}
		catch(Exception e)
		{			
		}
	}
	
 /**
  * New rows start with PassFail '1' and Visit 0, so filters One and Zero show them but Two and
  * Three do not. A duplicate AutoKey raises a constraint error, which is caught, so the row is
  * skipped.
  */
 protected void CreateAutoJobLog(String AutoKey  ,  String JobName,  String Description)  
            {

                    try
                    {
                            String  vDESC    =   "        INSERT INTO tblAutoJobLog                            (                      ";
                                    vDESC   +=   "                    AutoKey           ";
                                    vDESC   +=   "                  , JobName           ";
                                    vDESC   +=   "                  , Description       ";
                                    vDESC   +=   "                  , PassFail       ";
                                    vDESC   +=   "                  , JobType       ";
                                    vDESC   +=   "                  , Visit       ";
                                    vDESC   +=   "                  )                      ";
                                    vDESC   +=   "           VALUES (                      ";
                                    vDESC   +=   "                    '" + AutoKey + "'     ";
                                    vDESC   +=   "                  , '" + JobName + "'     ";
                                    vDESC   +=   "                  , '" + Description+ "'     ";
                                    vDESC   +=   "                  , '1'     ";
                                    vDESC   +=   "                  , '" + this.JOBTYPE+ "'     ";
                                    vDESC   +=   "                  , 0     ";
                                    vDESC   +=   "                  );                             ";

                            this.myDB.execSQL(vDESC);

                    }
                    catch(Exception e)
                    {
                    }
            }
	
	/**
	 * Sends a SOAP 1.1 request with four string parameters and stores the reply's toString() in
	 * vTest1. On any failure vTest1 keeps its previous value.
	 */
	protected  void  downLoadLocation(String webSite, String FacilityID, String tableName, String whereClause)
	{
		try
		{
			this.request = null;
			this.envelope = null;
			this.androidHttpTransport = null;
			this.resultString = null;

			// create request
			this.request =new SoapObject("http://tempuri.org/","downLoadLocation");

			this.request.addProperty("webSite", webSite.toString());

			this.request.addProperty("FacilityID", FacilityID.toString());

			this.request.addProperty("tableName", tableName.toString());

			this.request.addProperty("whereClause", whereClause.toString());

			this.envelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);

			// dotNet=true makes ksoap2 write the request in the form .NET web services expect.
			this.envelope.dotNet=true;

			this.envelope.encodingStyle = SoapSerializationEnvelope.XSD;

			this.envelope.setOutputSoapObject(this.request);

			this.androidHttpTransport = new HttpTransportSE("https://test.service-host.example/service1.asmx");

			this.androidHttpTransport.call("/downLoadLocation", envelope);

			this.Soapresult = (SoapObject) this.envelope.bodyIn;

			// SetAutoJobLogFromString parses this string form of the reply, not the object.
			this.vTest1 = this.Soapresult.toString();
			
		}
		catch(Exception e)
		{
		}
	}
    
    /**
     * Calls SmartPhone with "recovery" for both arguments and discards the result.
     */
    protected 	void 	Recovery()
    {
    	try
    	{
		    SmartPhone("recovery","recovery");

    	}
    	catch(Exception e)
    	{
    	}
    }
    
    
    /**
     * Returns the reply text between the first "=" and the next ";", for example "Result=OK; "
     * gives "OK". Any failure, including a reply with no "=", returns "". The webSite parameter is
     * fixed rather than taken from WEBSITE.
     */
    protected 	String 	SmartPhone(			
			  String 	tableName,
			  String 	facilityID
			)
  	{
  		String		vDESC     	   = "";
  		
  		try
  		{
  			this.request = null;
  			this.envelope = null;
  			this.androidHttpTransport = null;
  			this.resultString = null;

  			// create request
  			this.request =new SoapObject("http://tempuri.org/","SmartPhone");

  			this.request.addProperty("webSite", "demo");

  			this.request.addProperty("facilityID", facilityID.toString());

  			this.request.addProperty("tableName", tableName.toString());

  			this.envelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);
  			this.envelope.dotNet=true;
  			this.envelope.setOutputSoapObject(this.request);

  			this.androidHttpTransport = new HttpTransportSE("https://test.service-host.example/service1.asmx");

  			this.androidHttpTransport.call("/SmartPhone", this.envelope);

  			this.Soapresult = (SoapObject) this.envelope.bodyIn;
  			  			
  			vDESC = this.Soapresult.toString();
  			
  		  	String[] vArray = vDESC.split("=");
  		  	
  		    vDESC     	   = vArray[1].toString();

  		  	vArray = vDESC.split(";");
  		  		
  		    vDESC     	   = vArray[0].toString();
  		    
  		    return vDESC.toString();
  		}
  		catch(Exception e)
  		{
  			return "";
  		}
  	}
   		
	
}
