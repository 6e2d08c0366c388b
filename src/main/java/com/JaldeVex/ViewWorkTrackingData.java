/*
 * Shows the locally stored service requests (tblWorkTracking rows whose WorkType is 'SR') as a
 * list of coloured buttons, and refreshes each one's status and dates from a remote SOAP service
 * when that service answers. onCreate opens the SQLite database, reads the site and service
 * address from tblUserInfo, and probes the service to set INTERNET. It then runs the request query
 * into cursor c and builds the table from it. While rows are built, WorkTrackingCursor calls the
 * download methods. These overwrite the shared fields SRStatus, SRID, SROpenDate and SRClosedDate
 * and write the fetched values back into tblWorkTracking. Tapping a request stores its key in
 * tblUserInfo and hands over to SREdit, while Refresh clears the stored pictures and hands over to
 * SRInitiator.
 */
package com.JaldeVex;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ViewWorkTrackingData  extends AppCompatActivity {
    static final String TAG = "BRActivity";	
	/**
	 * Full path of the SQLite file that DBOpen opens read-write; every local query and update in
	 * this activity goes through that one handle.
	 */
	String path = "/data/data/com.JaldeVex/databases" + File.separator
            + "SRTracking.db";
    /**
     * Holds "YES" or "NO" as set by DownloadStringData_CheckInternet; the three per-request
     * download methods return at once unless it contains "YES".
     */
    String INTERNET = "NO";
    /**
     * Filled from the first tblUserInfo row by GetSite; WEBSITE is passed as the webSite argument
     * of every remote query, SITE is the facility ID used by the connectivity probe.
     */
    String WEBSITE = "";
    String SITE = "";
    /**
     * Per-row scratch values shared between WorkTrackingCursor and the download methods; each row
     * overwrites them, so after the loop they hold the last row's values.
     */
    String SRID = "";
    String LocalWOID = "";
    String SROpenDate = "";
    String SRClosedDate = "";
    String SRStatus = "";
    String LocalStatus = "";
    /**
     * TypeKey of the row being built; it becomes the button's tag and the key for the remote
     * lookups and local write-backs.
     */
    String WorkTrackingKey = "";

    String ImagePictureA = "";
    String ImagePictureB = "";
    String ImagePictureC = "";

    String[] DeficienciesArray;

    /**
     * Spinner and handler used only by SpinnerPicProductLongClick for its pop-up menu.
     */
    private Spinner SPicProduct;
    private Handler hProduct;
     
	void showToast(CharSequence msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewworktrackingdata);
		// All remote calls run synchronously on the UI thread, both here and inside
		// WorkTrackingCursor; permitting everything keeps Android from rejecting network access on
		// the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
        

        // Order matters: myDB must be open before GetSite reads WEBSITE and SITE, the probe needs
        // those to set INTERNET, and INTERNET must be set before WorkTrackingCursor decides
        // whether to contact the service.
        DBOpen();

        GetSite();

        DownloadStringData_CheckInternet();

        GetWorkTracking();
        WorkTrackingCursor();


        // The Refresh button's label is already set by the probe above to show whether the service
        // answered.
        final Button Refresh = (Button) findViewById(R.id.Refresh);
        Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Blanks the three picture columns in tblUserInfo before leaving, then opens
                    // SRInitiator and closes this screen.
                    ResetImage();

                    Intent myIntent = new Intent(view.getContext(), SRInitiator.class);
                    ViewWorkTrackingData.this.startActivityForResult(myIntent, GET_CODE);
                    finish();
                }
                catch(Exception e){

                }
            }
        });
        
	}


    /**
     * Single request code shared by every startActivityForResult call in this activity.
     */
    private static final int GET_CODE = 0;   
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){
            try
            {
                // Only a returned intent triggers a reload; the log line reads its action, and an
                // intent without one throws into the catch, which skips the reload.
                if (data != null)
                {

                    Log.v(TAG, "data.getAction() " + data.getAction().toString());

                    // Reopens the database, reruns the query and rebuilds the table, then closes
                    // the handle again.
                    DBOpen();

                    GetWorkTracking();
                    WorkTrackingCursor();

                    DBClose();


                }
            }
            catch(Exception e){

            }

    }
     

    SQLiteDatabase myDB;

    /**
     * Runs without a WHERE clause, so the picture columns are blanked in every tblUserInfo row;
     * any failure is swallowed.
     */
    protected  void ResetImage(){

       try{

           String myqry = "";

           myqry += "  UPDATE tblUserInfo                     SET ImagePictureA   = ''   ";
           myqry += "        ,ImagePictureB   = ''   ";
           myqry += "        ,ImagePictureC   = ''   ";

           myDB.execSQL(myqry.toString());

       }
       catch(Exception e){

       }


   }

    /**
     * OPEN_READWRITE is a static constant, so reaching it through myDB works even before myDB is
     * assigned.
     */
    protected void DBOpen(){

        myDB = openOrCreateDatabase(path.toString(), myDB.OPEN_READWRITE, null);

     }

     /**
      * Null check lets this run even if DBOpen never assigned the handle.
      */
     protected void DBClose(){
 
        if(myDB!=null){
            myDB.close();
        }
 
     }

    /**
     * Loads every 'SR' row newest first; the aliases give the UDF4 to UDF8 columns the names that
     * WorkTrackingCursor reads (UDF5 local status, UDF6 open date, UDF7 closed date, UDF8 local
     * work-order ID).
     */
    protected void GetWorkTracking(){

        try{

            String myQry = " SELECT StartTime        , EndTime  ";
            myQry += "      , Description  ";
            myQry += "      , WorkType          ";
            myQry += "      , Status      ";
            myQry += "      , FacilityID        ";
            myQry += "      , Building AS BuildingID    ";
            myQry += "      , Floor AS FloorID          ";
            myQry += "      , Zone AS ZoneID    ";
            myQry += "      , Room AS RoomID    ";
            myQry += "      , ScheduledDate     ";
            myQry += "      , TypeKey           ";
            myQry += "      , UDF4  AS Product           ";
            myQry += "      , UDF5  AS LocalStatus           ";
            myQry += "      , UDF6  AS SROpenDate           ";
            myQry += "      , UDF7  AS SRClosedDate           ";
            myQry += "      , UDF8  AS LocalWOID           ";
            
            myQry += "      , ImagePictureA           ";
            myQry += "      , ImagePictureB           ";
            myQry += "      , ImagePictureC           ";
            

            myQry += "   FROM tblWorkTracking     ";

            myQry += "     WHERE WorkType = 'SR'     ";

            myQry += "       ORDER BY StartTime DESC     ";

            // Closes whatever c held before, including the cursor GetSite left open, so only one
            // cursor stays live in this field.
            if (c != null) c.close();
            c = myDB.rawQuery(myQry, null);
        }
        catch(Exception e)
        {

        }

    }

    /**
     * Shared cursor: GetSite uses it first, then GetWorkTracking replaces it with the request list
     * that WorkTrackingCursor walks.
     */
    Cursor c;
    Cursor c2;



    protected  void WorkTrackingCursor(){

        try{

            TableLayout maintabledb = (TableLayout) findViewById(R.id.maintabledb);
            // Clearing first lets onActivityResult rebuild the list without duplicating rows.
            maintabledb.removeAllViews();

            if (c != null) {

                int CheckNum = 0;
 
                //move the cursor to first position 
                  c.moveToFirst();

                  // With no rows, moveToFirst leaves the cursor off the first position, so the
                  // table stays empty.
                  if (c.isFirst()) {

                    do {
                     String Description = "";
                     String WorkType = "";
                     String Status = "";
                     String FacilityID = "";
                     String BuildingID = "";
                     String FloorID = "";
                     String ZoneID = "";
                     String RoomID = "";
                     String ScheduledDate = "";

                     String  StartTime = c.getString(c.getColumnIndex("StartTime"));

                     // a 13 character StartTime has a single digit month
                     String vOneDigitMonth = "";
                     // StartTime is a digit string of year, month, day and time; 14 characters
                     // means a two-digit month, 13 means one digit.
                     if(StartTime.length() == 13)
                         vOneDigitMonth = "yes";

                     Description = c.getString(c.getColumnIndex("Description"));
                     WorkType = c.getString(c.getColumnIndex("WorkType"));
                     Status = c.getString(c.getColumnIndex("Status"));
                     FacilityID = c.getString(c.getColumnIndex("FacilityID"));
                     BuildingID = c.getString(c.getColumnIndex("BuildingID"));
                     FloorID = c.getString(c.getColumnIndex("FloorID"));
                     ZoneID = c.getString(c.getColumnIndex("ZoneID"));
                     RoomID = c.getString(c.getColumnIndex("RoomID"));
                     ScheduledDate = c.getString(c.getColumnIndex("ScheduledDate"));
                     WorkTrackingKey = c.getString(c.getColumnIndex("TypeKey"));

                         String Product = c.getString(c.getColumnIndex("Product"));

                         LocalStatus = c.getString(c.getColumnIndex("LocalStatus"));
                         LocalWOID = c.getString(c.getColumnIndex("LocalWOID"));
                         SROpenDate = c.getString(c.getColumnIndex("SROpenDate"));
                         SRClosedDate = c.getString(c.getColumnIndex("SRClosedDate"));

                         // A request with no local status yet is shown as "Requested".
                         if(LocalStatus.length() < 1)
                             LocalStatus = "Requested";


                         String ImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
                         String ImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
                         String ImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));
                         
                         // CheckNum starts at 1 for the first row and drives the view IDs below.
                         CheckNum = CheckNum + 1;

                        TableRow tableRow = new TableRow(this);

                        // IDs per row n are 100000+n (button row), 120000+n (button), 130000+n
                        // (text view) and 200000+n (second row); they stay distinct while there
                        // are fewer than 10000 rows.
                        tableRow.setId(100000 + CheckNum);
                        tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        tableRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                            }
                        });


                        Button button = new Button(this);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The tag is the row's TypeKey; it is saved as PWScheduleKey in
                                // tblUserInfo before SREdit opens, and this screen then finishes.
                                UpdatePWScheduleKey(view.getTag().toString());

                                try {
                                    Intent myIntent = new Intent(view.getContext(), SREdit.class);
                                    ViewWorkTrackingData.this.startActivityForResult(myIntent, GET_CODE);
                                    finish();
                                } catch (Exception e) {

                                }
                            }
                        });
                        button.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {

                                // Long press does exactly what a normal tap does.
                                UpdatePWScheduleKey(view.getTag().toString());

                                try {
                                    Intent myIntent = new Intent(view.getContext(), SREdit.class);
                                    ViewWorkTrackingData.this.startActivityForResult(myIntent, GET_CODE);
                                    finish();
                                } catch (Exception e) {

                                }
                                return true;
                            }
                        });


                         // mytime is everything after the four-digit year. Day, hour, minute and
                         // second are cut from its end, so the same offsets work for both lengths.
                         // For 14 characters mytime has 10, the month is characters 0-1 and the
                         // day 2-3. For 13 it has 9, the month is character 0 and the day 1-2.
                         String myyear = StartTime.substring(0, 4);
                         String mytime = StartTime.substring(4, StartTime.length());

                         String mymonth = mytime.substring(0,2);

                         if(vOneDigitMonth == "yes"){
                             mymonth = mytime.substring(0,1);
                         }

                         String myday = mytime.substring((mytime.length()) - 8 , (mytime.length()) - 6);
                         String myhour = mytime.substring((mytime.length()) - 6 , (mytime.length()) - 4);
                         String myminute = mytime.substring((mytime.length()) - 4 , (mytime.length()) - 2);
                         String mysecond = mytime.substring((mytime.length()) - 2 , (mytime.length()) - 0);

                         // The first empty slot decides the count, so pictures are taken to fill
                         // A, then B, then C; with A set and B empty the label is "(Pic 1)"
                         // whatever C holds.
                         String AddPic = "";
                         if(ImagePictureA.length() < 1){
                             AddPic = "(Pic 0)";
                         }
                         else if(ImagePictureB.length() < 1){
                             AddPic = "(Pic 1)";
                         }
                         else if(ImagePictureC.length() < 1){
                             AddPic = "(Pic 2)";
                         }
                         else{
                             AddPic = "(Pic 3)";
                         }

                         String AddLineA = "";
                         String AddLineB = "";

                         // Starts from the local values; DownloadStringData below may replace both
                         // with what the server reports.
                         SRStatus = LocalStatus.toString();
                         SRID = LocalWOID.toString();

                         // Requests whose Status contains "Not Sent" are greyed and never looked
                         // up remotely.
                         if(Status.toString().indexOf("Not Sent") > -1){

                             AddLineA = "";
                             button.setBackgroundResource(R.drawable.btn_grey);
                         }
                         else{

                             // Requests already completed locally skip the status lookup, so their
                             // SRStatus stays the stored local value.
                             if(LocalStatus.toString().indexOf("Completed") <= -1){
                                 DownloadStringData(FacilityID.toString(), WorkTrackingKey.toString());   // update LocalStatus & LocalWOID //
                             }
                             // The checks run in this order and the first substring match wins; an
                             // unmatched status, such as "Data is Removed.", falls to blue.
                             if(SRStatus.toString().indexOf("Open") > -1){
                                 button.setBackgroundResource(R.drawable.btn_green);

                                 // Replaces SROpenDate only when the server returns more than one
                                 // character; otherwise the date read from this row stays.
                                 DownloadStringData_OpenDate(FacilityID.toString(), WorkTrackingKey.toString());
                                 String AddLineC = "";
                                 if(SROpenDate.toString().length() > 1)
                                     AddLineC = " : " + SROpenDate.toString();

                                 AddLineA = AddLineC;
                             }
                             else if(SRStatus.toString().indexOf("In Progress") > -1){
                                 button.setBackgroundResource(R.drawable.btn_green);

                                 AddLineA = "";
                             }
                             else if(SRStatus.toString().indexOf("Cost") > -1){
                                 button.setBackgroundResource(R.drawable.btn_black);

                                 AddLineA = "";
                             }
                             else if(SRStatus.toString().indexOf("Completed") > -1){
                                 button.setBackgroundResource(R.drawable.btn_black);

                                 DownloadStringData_ClosedDate(FacilityID.toString(), WorkTrackingKey.toString());
       
                                 // The closed-date string is "date time`description"; part 0 is
                                 // shown after the status, and part 1, when longer than one
                                 // character, is shown as "Action:".
                                 String[] data = SRClosedDate.toString().split("`");

                                 String AddLineC = "";
                                 if(data[0].toString().length() > 1)
                                     AddLineC = " : " + data[0].toString();

                                 String AddLineD = "";
                                 if(data.length > 1 && data[1].toString().length() > 1)
                                     AddLineD = "\nAction: " + data[1].toString();

                                 AddLineA = AddLineC;
                                 AddLineB = AddLineD;

                             }
                             else if(SRStatus.toString().indexOf("Canceled") > -1){
                                 button.setBackgroundResource(R.drawable.btn_red);

                                 AddLineA = "";
                             }
                             else{
                                 button.setBackgroundResource(R.drawable.btn_blue);

                                 AddLineA = "";
                             }
                         }


                         // Work-order IDs longer than one character are appended in parentheses,
                         // such as " (123)".
                         if(SRID.toString().length() > 1)
                             SRID = " (" + SRID + ")";


                        button.setId(120000 + CheckNum);
                        // Button text joins type, key, description, both statuses, any open or
                        // closed date, product, ID, the rebuilt request date in month/day/year
                        // form and the picture count.
                        button.setText(WorkType.toString() + ": " + WorkTrackingKey.toString() + ": " + Description.toString()

                                + "\nStatus: " + Status.toString()
                                + " : " + SRStatus.toString()
                                + " " + AddLineA.toString()
                                + AddLineB.toString()
                                + "\nProduct : " + Product.toString()
                                + SRID.toString()
                                + "\nRequested Date: " + mymonth.toString() + "/" + myday.toString() + "/" + myyear.toString() + " " + myhour.toString() + ":" + myminute.toString() + ":" + mysecond.toString()
                        + "\nPic: " + AddPic.toString()


                     );

                        
                        button.setGravity(Gravity.LEFT);
                        button.setWidth(480);
                        button.setHeight(400);

                        button.setTag(WorkTrackingKey.toString());

                        button.setTextColor(Color.WHITE);

                        tableRow.addView(button);

                        maintabledb.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                        // A second row is added after each request; its text view never gets any
                        // text.
                        TableRow tableRowD = new TableRow(this);

                        tableRowD.setId(200000 + CheckNum);
                        tableRowD.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                        TextView mMsgTVD = new TextView(this);
                        mMsgTVD.setId(130000 + CheckNum);

                        tableRowD.addView(mMsgTVD);

                        maintabledb.addView(tableRowD, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    }

                    while (c.moveToNext());
                  }
            }
         }
         catch(Exception e){

         }
    }


    /**
     * Fills the spinner with a placeholder and two actions, opens it straight away, and schedules
     * one more opening later. Selecting an action starts the matching screen and finishes this
     * one. The listener also fires for the initial position 0, but "Select a Menu" matches neither
     * branch, so nothing happens.
     */
    protected void SpinnerPicProductLongClick(){

        try {

            List<String> NewWorkList = new ArrayList<String>();

            SPicProduct = (Spinner) findViewById(R.id.SpinnerPicProduct);

            NewWorkList.add("Select a Menu");
            NewWorkList.add("Edit Pictures");
            NewWorkList.add("Edit Request");

            ArrayAdapter<String> dataAdapterP = new ArrayAdapter<String>(this, R.layout.textview, NewWorkList);
            dataAdapterP.setDropDownViewResource(R.layout.textview);
            SPicProduct.setAdapter(dataAdapterP);

            hProduct = new Handler();

            SPicProduct.performClick();

            new Thread(new Runnable() {

                public void run() {
                    // The handler was made on the calling thread, so the delayed click runs there;
                    // the delay is 50000 * 1000 = 50,000,000 ms, about 13.9 hours.
                    hProduct.postDelayed(new Runnable() {
                        public void run() {
                            SPicProduct.performClick();
                        }
                    }, 50000 * 1000);

                }
            }).start();


            SPicProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    String item = parent.getItemAtPosition(position).toString();

                    if (item.toString().indexOf("Edit Pictures") > -1) {

                        try {
                            Intent myIntent = new Intent(view.getContext(), TakeButtonImage.class);
                            ViewWorkTrackingData.this.startActivityForResult(myIntent, GET_CODE);
                            finish();
                        } catch (Exception e) {

                        }
                    } else if (item.toString().indexOf("Edit Request") > -1) {

                        try {
                            Intent myIntent = new Intent(view.getContext(), SREdit.class);
                            ViewWorkTrackingData.this.startActivityForResult(myIntent, GET_CODE);
                            finish();
                        } catch (Exception e) {

                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        catch(Exception e){

        }

    }

    /**
     * Any non-empty reply to a lookup of this site's facility ID counts as a working connection.
     * An empty reply from DownloadString means the service failed or did not answer. The outcome
     * sets INTERNET and is shown on the Refresh button label.
     */
    protected void DownloadStringData_CheckInternet() {

        String myqry = "";

        myqry = " SELECT  ID AS StringData " +
                "                            FROM tblFacility " +
                "                                              WHERE (ID      = '" + SITE + "')   " ;


        String DBString = DownloadString(WEBSITE, myqry.toString());

        if(DBString.length() < 1){
            INTERNET = "NO";

            final Button Refresh = (Button) findViewById(R.id.Refresh);
            Refresh.setText("\nReturn To Main Menu (No Internet)\n");

        }
        else{
            INTERNET = "YES";

            final Button Refresh = (Button) findViewById(R.id.Refresh);
            Refresh.setText("\nReturn To Main Menu\n");

        }

    }

    /**
     * Asks the server for the work order whose UDF1 matches this TypeKey, parses "status@id",
     * saves the result locally through UpdateStatus, and puts it into SRStatus and SRID for the
     * button.
     */
    protected void DownloadStringData(String FacilityID, String TypeKey){

        try {

            // Skipped entirely when the probe in onCreate found no connection.
            if (INTERNET.toString().indexOf("YES") < 0)
                return;


                String myqry = "";

                // The server concatenates status and ID with '@' so both come back in the single
                // string that DownloadString returns.
                myqry = " SELECT  Status + '@' + ID AS StringData " +
                        "                            FROM tblWO " +
                        "                                              WHERE (FacilityID      = '" + FacilityID + "')   ";

                myqry += "       AND (UDF1 = '" + TypeKey + "')      ";


                String DBString = DownloadString(WEBSITE, myqry.toString());

                String Status = "";
                String ID = "";

                // A reply without '@' lands in the catch at data[1], which leaves SRStatus and
                // SRID unchanged.
                if (DBString.length() > 1) {

                    String data[] = DBString.toString().split("@");

                    if (data[0].toString().length() > 1)
                        Status = data[0].toString();

                    if (data[1].toString().length() > 1)
                        ID = data[1].toString();
                }

                // With no status from the server, the local status and ID are kept and nothing is
                // written back.
                if(Status.length() < 1){

                    Status = LocalStatus;
                    ID = LocalWOID;

                }
                else{

                    // Every "Cancel" becomes "Canceled" so the server's value can match the
                    // "Canceled" colour branch in WorkTrackingCursor.
                    Status = Status.replace("Cancel","Canceled");

                    UpdateStatus(TypeKey, Status, ID);
                }

                SRStatus = Status;
                SRID = ID.toString();

                // An empty reply, while the probe had succeeded, is shown as "Data is Removed.",
                // which gets the blue button.
                if(DBString.length() < 1)
                    SRStatus = "Data is Removed.";


            }
        catch(Exception e){

        }


    }

    /**
     * Replies longer than one character are stored in UDF7 and in SRClosedDate; shorter ones leave
     * both untouched.
     */
    protected void DownloadStringData_ClosedDate(String FacilityID, String TypeKey) {

        if (INTERNET.toString().indexOf("YES") < 0)
            return;


        String myqry = "";

        // Style 101 gives mm/dd/yyyy and style 108 gives hh:mi:ss; a backtick then separates the
        // delay description that WorkTrackingCursor splits off.
        myqry = " SELECT   CONVERT(varchar, CloseDate, 101) + ' ' + CONVERT(varchar, CloseDate, 108) + '`' + convert(nvarchar(max), DelayDesc) + ' ' AS StringData " +
                "                            FROM tblWO " +
                "                                              WHERE (FacilityID      = '" + FacilityID + "')   ";

        myqry += "       AND (UDF1 = '" + TypeKey + "')      ";


        String DBString = DownloadString(WEBSITE, myqry.toString());

        if (DBString.length() > 1) {

            UpdateClosedDate(TypeKey, DBString.toString());

            SRClosedDate = DBString.toString();
        }


    }

    /**
     * Same pattern as the closed date, using OpenDate alone and storing it in UDF6.
     */
    protected void DownloadStringData_OpenDate(String FacilityID, String TypeKey) {

        if (INTERNET.toString().indexOf("YES") < 0)
            return;

        String myqry = "";

        myqry = " SELECT   CONVERT(varchar, OpenDate, 101) + ' ' + CONVERT(varchar, OpenDate, 108) AS StringData " +
                "                            FROM tblWO " +
                "                                              WHERE (FacilityID      = '" + FacilityID + "')   ";

        myqry += "       AND (UDF1 = '" + TypeKey + "')      ";


        String DBString = DownloadString(WEBSITE, myqry.toString());

        if (DBString.length() > 1) {

            UpdateOpenDate(TypeKey, DBString.toString());

            SROpenDate = DBString.toString();
        }


    }

    /**
     * Writes the server status to UDF5 and the work-order ID to UDF8, the columns that
     * GetWorkTracking reads back as LocalStatus and LocalWOID; bound arguments carry the values.
     */
    protected void UpdateStatus(String TypeKey, String Status, String ID){

        try {

            String myQry = "";

            myQry = "  UPDATE tblWorkTracking                                  SET UDF5   = ?     ";
            myQry += "       , UDF8   = ?     ";

            myQry += "     WHERE TypeKey = ?";

            myDB.execSQL(myQry, new Object[]{Status, ID, TypeKey});

        }
        catch(Exception e){

        }
    }

    /**
     * Stores the formatted open date in UDF6, read back as SROpenDate on the next load.
     */
    protected void UpdateOpenDate(String TypeKey, String OpenDate){

        try {

            String myQry = "";

            myQry = "  UPDATE tblWorkTracking                                  SET UDF6   = ?     ";

            myQry += "     WHERE TypeKey = ?";

            myDB.execSQL(myQry, new Object[]{OpenDate, TypeKey});

        }
        catch(Exception e){

        }
    }

    /**
     * Stores the whole "date`description" string in UDF7, read back as SRClosedDate.
     */
    protected void UpdateClosedDate(String TypeKey, String ClosedDate){

        try {

            String myQry = "";

            myQry = "  UPDATE tblWorkTracking                                  SET UDF7   = ?     ";

            myQry += "     WHERE TypeKey = ?";

            myDB.execSQL(myQry, new Object[]{ClosedDate, TypeKey});

        }
        catch(Exception e){

        }
    }

    /**
     * No WHERE clause, so the key is set on every tblUserInfo row.
     */
    protected void UpdatePWScheduleKey(String Key) {

        try {

            String myQry = "";

            myQry = "  UPDATE tblUserInfo                                  SET PWScheduleKey = ?     ";

            myDB.execSQL(myQry, new Object[]{Key});

        }
        catch(Exception e){

        }

    }

    /**
     * Only the first tblUserInfo row is read; if the table is empty, WEBSITE and SITE stay empty
     * strings.
     */
    protected void GetSite(){

        try {

            String mySql = "";

            mySql = " SELECT Site                  , WebSite                 ";

            mySql += "   FROM tblUserInfo     ";

            c = myDB.rawQuery(mySql, null);

            if (c != null) {

                //move the cursor to first position
                c.moveToFirst();
                if (c.isFirst()) {
                    WEBSITE = c.getString(c.getColumnIndex("WebSite"));
                    SITE = c.getString(c.getColumnIndex("Site"));
                    c.moveToNext();
                }
            }
        }
        catch(Exception e)
        {

        }

    }


    /**
     * SOAP objects kept in fields and rebuilt on each DownloadString call.
     */
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    SoapPrimitive resultString = null;
    SoapObject Soapresult = null;
    /**
     * Sends the query text and target site to the service's DownloadString operation and returns
     * the single result value, or "" on any failure.
     */
    protected String DownloadString(String webSite, String Qry) {

        try {
            request = new SoapObject("http://tempuri.org/", "DownloadString");

            request.addProperty("webSite", webSite.toString());
            request.addProperty("Qry", Qry.toString());


            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the element encoding an ASP.NET web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE("https://test.workorders.example/Service1.asmx");
            androidHttpTransport.call("/DownloadString", envelope);

            Soapresult = (SoapObject) envelope.bodyIn;
            String StrResponse = null;

            // The reply is read from the envelope's text form, taking what lies between the first
            // "=" and the next ";". For example "R{X=abc; }" gives "abc", so a value containing
            // "=" or ";" comes back cut short.
            if (Soapresult.toString().indexOf("=")>0) {

                StrResponse = Soapresult.toString().split("=")[1].toString().split(";")[0].toString();

                return StrResponse.toString();

            }
        } catch (Exception ex) {

        }

        // Reached on any exception or when the reply has no "=" after its first character; callers
        // treat "" as no data.
        return "";

    }




}
