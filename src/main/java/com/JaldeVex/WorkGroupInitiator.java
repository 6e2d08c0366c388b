/*
 * Runs one screen on which a user picks a building and a scheduled work item from a local SQLite
 * database, records start and end timestamps and a note for that item, creates new items on the
 * spot, and uploads unsent records and photos to a SOAP service. onCreate loads settings and the
 * month filter from the database, wires the buttons and fills the building spinner. Choosing a
 * building fills the work item spinner, and choosing an item restores its saved times onto the
 * screen. Each query method stores its result in the shared cursor c, and each reader method walks
 * whatever c holds, so a query and its reader must run back to back. Most methods catch and
 * discard exceptions, which leaves fields and views as they were.
 */
package com.JaldeVex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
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

public class WorkGroupInitiator extends AppCompatActivity {

    /**
     * Shared result cursor. GetSite, GetType, GetBuilding, both GetWorkTracking methods and the
     * other query methods each replace it, and ScheduleKeyCursor, TypeCursor, BuildingCursor,
     * WorkTrackingCursor and UserInfoCursor read it without running a query of their own.
     */
    Cursor c, c2;
    /**
     * vBarcode stays empty until a scan returns, and while it is non-empty it adds a Barcode
     * filter to the building and type queries. vBuilding holds the chosen building, and
     * ScheduleKeyCursor also overwrites it. vRequest holds the description that UpdatePW appends
     * to.
     */
    String vLocation = "", vBarcode = "", SITE = "", vBuilding = "", vFloor = "", vZone = "", vRoom = "", vDescription = "", vRequest = "";
    /**
     * vPWScheduleKey is the key of the selected work item, cut from the spinner text before " : ".
     * While it is empty, the Start Time button only clears the screen. vShift becomes the text
     * shown in tvDescription.
     */
    String vPWScheduleKey = "", vShift = "", vWorkGroup = "", vFirstLoad = "";
    /**
     * Fixed location of the app database. DBOpen opens this file, or creates it if it is missing.
     */
    String path = "/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";
    SQLiteDatabase myDB;
    Calendar calToday;
    /**
     * vToday is set once in onCreate from GetToday. Items and records created later on the same
     * screen carry the day the screen was opened, even after midnight.
     */
    String ImagePictureA = "", ImagePictureB = "", ImagePictureC = "", vToday, vPMQCAllData = "";
    /**
     * GetSite fills WEBSITE and USERID from tblUserInfo. The USE* flags hold text that is only
     * checked for "Inactive". FullUserID is WEBSITE + "." + USERID, and it is set only when
     * GetFullUserName finds a matching user.
     */
    String WEBSITE = "", USEBARCODE = "", USEMULTISITE = "", USEBUIDING = "", USERID = "", FullUserName = "", FullUserID = "";
    /**
     * SetMonthFilter writes these month bounds as MM/dd/yyyy text.
     */
    String TODAYDATE = "", THISMONTH = "", STARTMONTH = "", ENDMONTH = "", STARTWEEK = "", ENDWEEK = "";
    /**
     * STARTDATE and ENDDATE bound the building and type queries. SHOWONE starts as "YES", so the
     * type list opens in its compact format. A non-empty SHOWTHREE hides Completed items.
     */
    String STARTDATE = "", ENDDATE = "", SHOWONE = "YES", SHOWTWO = "", SHOWTHREE = "";
    /**
     * Location IDs copied from the first tblFacility row. Only the Jams set is written into new
     * items.
     */
    String JamsToBuildingID = "", JamsToFloorID = "", JamsToZoneID = "", JamsToRoomID = "",
            FamsToBuildingID = "", FamsToFloorID = "", FamsToZoneID = "", FamsToRoomID = "";
    /**
     * Last semicolon-joined record built for upload by WorkTrackingCursor.
     */
    String vWorkTrackingAllData = "";

    Spinner SType, SBuilding, SFloor, SZone, SRoom;
    ArrayAdapter<String> adapterType, adapterBuilding, adapterFloor, adapterZone, adapterRoom;
    Button btnDownloadBuilding;

    /**
     * ADDMONTH shifts the filter month away from the current month; for example, -1 selects last
     * month. DURATION is the age in days past which old records and images are cleaned up.
     */
    Integer ADDMONTH = 0, DURATION = 5;

    void showToast(CharSequence msg) {Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();}

    /**
     * Uses request code 0, which the scanner and the other launched screens also use.
     * onActivityResult acts only on results that carry SCAN_RESULT, so the camera's result is not
     * read here.
     */
    public void takePhoto() {startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);}

    /**
     * Request code 1 belongs to the storage permission that the Picture button asks for. On grant,
     * only the camera is opened, without the key and image steps that the button runs when the
     * permission is already held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {takePhoto();}
        }
    }

    private TextView tvBarcodeID = null, tvMessage, tvMessage2, tvDescription, tvSite, tvEndTime, tvStartTime, tvEndTime2, tvStartTime2, tvEndTime3, tvStartTime3;
    private EditText ETNote, ETNote2;
    HttpTransportSE androidHttpTransport;
    SoapSerializationEnvelope envelope;
    SoapObject request, Soapresult;
    SoapPrimitive resultString;
    Bitmap bmp;

    /**
     * Order matters here. The database is opened before any query, GetFilter runs before
     * SetMonthFilter so that ADDMONTH is loaded, and GetSite runs before anything that needs
     * WEBSITE or USERID.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workgroupinitiator);
        // Allows every operation on the main thread, including network access. This lets the SOAP
        // calls made from button handlers run directly on the UI thread without StrictMode
        // stopping them.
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

        // Fixed for the life of the screen; the Start Time and Create Ticket paths reuse it as the
        // scheduled date.
        vToday = GetToday();
        DBOpen();
        // Loads ADDMONTH from tblFilter. If the table is empty or the value does not parse,
        // ADDMONTH stays 0 and the current month is used.
        GetFilter();
        SetMonthFilter(ADDMONTH);
        // Reads the site, web site and user ID from the first tblUserInfo row. tvSite then carries
        // the site, and later queries and inserts read it back from there.
        GetSite();
        tvSite.setText(SITE);
        ((Button) findViewById(R.id.ViewWorkTracking)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ViewWorkTrackingData.class);
                startActivityForResult(intent, 0);
            }
        });

        ((Button) findViewById(R.id.SendTimestamps)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uploads every unsent SI record and its photos synchronously, so the screen waits
                // until the SOAP calls finish.
                SendWorkTracking();
            }
        });

        Button btnSendReceive = (Button) findViewById(R.id.SendReceive);
        btnSendReceive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Bundle b = new Bundle();
                    tvMessage.setText("");
                    tvMessage2.setText("");
                    Intent intent = new Intent(v.getContext(), WorkTracking.class).putExtras(b);
                    startActivityForResult(intent, 0);
                    // Finishes this screen, so returning from WorkTracking does not land back
                    // here.
                    finish();
                } catch (Exception e) {}
            }
        });

        ETNote = (EditText) findViewById(R.id.EditNote);

        ((Button) findViewById(R.id.SaveNote)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A note needs a start time, because UpdateNote finds its tblWorkTracking row
                    // by the StartTime text shown in tvStartTime.
                    if (tvStartTime.getText().length() > 0) {
                        if (ETNote.getText().toString().length() < 1) {
                            tvMessage.setText("There is no data.");
                            tvMessage.setVisibility(View.VISIBLE);
                        }
                        else {
                            // The green background marks the note as stored. GetWorkTracking shows
                            // the same color when it loads a saved description.
                            UpdateNote();
                            Button SaveNote = (Button) findViewById(R.id.SaveNote);
                            SaveNote.setBackgroundResource(R.drawable.btn_green_keep_pressed);
                        }
                    }
                    else {
                        tvMessage.setText("Please set the start time first.");
                        tvMessage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {}
            }
        });

        ((Button) findViewById(R.id.Picture)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Storage permission is asked for first. The result arrives in
                // onRequestPermissionsResult with request code 1.
                if (WorkGroupInitiator.this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                {WorkGroupInitiator.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},1);}
                else {
                    if (tvStartTime.getText().length() > 0) {
                        takePhoto();
                        // The selected key and the item's three image path columns are copied into
                        // tblUserInfo before TakeButtonImage is started. The camera and
                        // TakeButtonImage are both launched with request code 0.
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
            }
        });

        ((Button) findViewById(R.id.CreateTicket)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A new item needs some text, because the note becomes the item's Description.
                    if (ETNote.getText().toString().length() < 1) {
                        tvMessage.setText("There is no data.");
                        tvMessage.setVisibility(View.VISIBLE);
                    }

                    else {
                        // The timestamp from GetTimeStamp doubles as the new item's key, and
                        // SetStartTime below uses the same value as the tblWorkTracking TypeKey.
                        String vNewKey = GetTimeStamp();
                        // GetDefaultLocation and GetFullUserName must run before CreatePW, because
                        // CreatePW reads the Jams IDs and the user fields that they fill.
                        GetDefaultLocation();
                        GetFullUserName();

                        // Arguments follow the CreatePW parameter order: status "New", an empty
                        // location key, the literal Shift and WorkGroup texts, work type "SI", and
                        // the user ID and full name placed in the Barcode and PMGuideKey columns.
                        CreatePW(vNewKey, tvSite.getText().toString(), GetToday(),
                                "Shift", "WorkGroup",
                                ETNote.getText().toString(), "New", "", JamsToBuildingID,
                                JamsToFloorID, JamsToZoneID, JamsToRoomID,
                                "SI", FullUserID.toString(), FullUserName.toString());

                        // Opens a tracking record for the new key at once, and stores that key in
                        // vPWScheduleKey.
                        SetStartTime(vNewKey);

                        // Rebuilds the building list so that the new item can appear, provided its
                        // date falls inside the month filter.
                        SpinnerBuilding();
                    }
                } catch (Exception e) {}
            }
        });

        ((Button) findViewById(R.id.Work)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Loads the item's current description into vRequest first. Without this, UpdatePW
                // would append the note to whatever description was read last.
                GetDescription(vPWScheduleKey);
                // Sets the item to "Worked" and stores its description as the old text followed by
                // a new line, "Action: " and the note.
                UpdatePW(vPWScheduleKey, ETNote.getText().toString(), "Worked");

                SpinnerBuilding();
            }
        });

        ((Button) findViewById(R.id.Switch)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), WorkGroupWorker.class);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        ((Button) findViewById(R.id.CancelWork)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes the item only while its status is New or Worked, and removes every SI
                // tracking record for the key whatever the item's status.
                DeleteWork(vPWScheduleKey);

                SpinnerBuilding();
            }
        });

        ((Button) findViewById(R.id.StartTime)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String vStartTime = GetTimeStamp();

                // Clears all six time views and re-enables both time buttons before the new start
                // time is shown.
                ResetData();
                tvStartTime.setText(vStartTime);

                DBOpen();

                // With no item selected, nothing is stored, and the screen keeps only the freshly
                // shown start time.
                if (vPWScheduleKey.length() > 0) {
                    // Fills vBuilding, vFloor, vZone, vRoom and vDescription from the item's tblPW
                    // row, so that the tracking record copies its location.
                    GetScheduleKey();
                    ScheduleKeyCursor();
                    String vNote = ETNote.getText().toString().length() > 0 ? ETNote.getText().toString() : "";
                    // Must run before CreateWorkTracking, which reads tvStartTime3 for the
                    // StartDateTime column.
                    GetStartTimeFormat(vStartTime);
                    CreateWorkTracking("SI", tvSite.getText().toString(), vBuilding, vFloor, vZone, vRoom, vToday.toString(),
                            vPWScheduleKey.toString(), vStartTime.toString(), "", vNote, "", "", "");

                    Button StartTime = (Button) findViewById(R.id.StartTime);
                    StartTime.setEnabled(false);
                    StartTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);

                    // Clears the end time, so the End Time button's guard accepts the next tap.
                    tvEndTime.setText("");
                }
            }
        });

        ((Button) findViewById(R.id.EndTime)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String vEndTime = GetTimeStamp();
                DBOpen();

                // Accepts an end time only once per start. A start must be showing and no end yet.
                if (tvStartTime.getText().length() > 0 && tvEndTime.getText().length() == 0) {
                    tvEndTime.setText(vEndTime);
                    // Must run before UpdateWorkTracking, which reads tvEndTime3 for EndDateTime.
                    GetEndTimeFormat(vEndTime);
                    UpdateWorkTracking(vEndTime);

                    Button EndTime = (Button) findViewById(R.id.EndTime);
                    EndTime.setEnabled(false);
                    EndTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);
                }
            }
        });

        ((Button) findViewById(R.id.ShowOne)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only SHOWONE changes how TypeCursor formats entries. An empty SHOWONE gives the
                // full multi-line format with location and status.
                SHOWONE = "YES";
                SHOWTWO = "";

                SpinnerBuilding();
            }
        });

        ((Button) findViewById(R.id.ShowTwo)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SHOWONE = "";
                SHOWTWO = "YES";

                SpinnerBuilding();
            }
        });

        ((Button) findViewById(R.id.ShowThree)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles between hiding and showing Completed items. A non-empty SHOWTHREE adds
                // that filter to both list queries.
                if (SHOWTHREE.toString().indexOf("YES") > -1) {SHOWTHREE = "";}
                else {SHOWTHREE = "YES";}

                SpinnerBuilding();
            }
        });

        Button btnChangeSite = (Button) findViewById(R.id.ChangeSite);
        btnChangeSite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("Site", SITE.toString());
                tvMessage.setText("");
                // Clears the three image columns in tblUserInfo before leaving for the site change
                // screen.
                ResetImage();

                // Stores "Hide" under the "edit" key of the SR_Tracking preferences, the same
                // write that onCreate makes at its end.
                SharedPreferences settings = getSharedPreferences("SR_Tracking", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("edit", "Hide");
                editor.commit();
                Intent intent = new Intent(v.getContext(), ChangeSite.class).putExtras(b);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        // Passes the current site to DownloadBuilding. This screen keeps running underneath it.
        btnDownloadBuilding = (Button) findViewById(R.id.DownloadBuilding);
        btnDownloadBuilding.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("Site", tvSite.getText().toString());
                Intent intent = new Intent(v.getContext(), DownloadBuilding.class).putExtras(b);
                startActivityForResult(intent, 0);
            }
        });

        DBOpen();
        Button btnScanBarcode = (Button) findViewById(R.id.ScanBarcode);
        btnScanBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // open the ZXing barcode scanner
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.setPackage("com.google.zxing.client.android");
                // Limits the scanner to one-dimensional barcodes.
                intent.putExtra("SCAN_MODE", "ONE_D_MODE");
                startActivityForResult(intent, 0);
            }
        });

        GetUseBarcode();
        // Any setting that contains "Inactive" turns the feature off. The Send/Receive button is
        // made visible in both branches.
        if (USEBARCODE.toString().indexOf("Inactive") > -1) {
            btnScanBarcode.setVisibility(View.GONE);
            btnSendReceive.setVisibility(View.VISIBLE);
        }
        else {
            btnScanBarcode.setVisibility(View.VISIBLE);
            btnSendReceive.setVisibility(View.VISIBLE);
        }

        GetUseMultisite();
        if (USEMULTISITE.toString().indexOf("Inactive") > -1) {btnChangeSite.setVisibility(View.GONE);}
        else {btnChangeSite.setVisibility(View.VISIBLE);}

        GetUseBuilding();
        // INVISIBLE keeps the button's layout space, whereas the other two settings use GONE and
        // free it.
        if (USEBUIDING.toString().indexOf("Inactive") > -1) {btnDownloadBuilding.setVisibility(View.INVISIBLE);}
        else {btnDownloadBuilding.setVisibility(View.VISIBLE);}

        vFirstLoad = "Y";
        // First fill of the building spinner. Setting its adapter leads to the type spinner being
        // filled for the building shown.
        SpinnerBuilding();

        // tvSite is hidden but still holds the site that inserts and uploads read.
        tvSite.setVisibility(View.INVISIBLE);

        SharedPreferences settings = getSharedPreferences("SR_Tracking", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("edit", "Hide");
        editor.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ignore orientation/keyboard change
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only results for request code 0 are handled. A scan result becomes the barcode filter and
     * rebuilds the building list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && intent != null) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                @SuppressWarnings("unused")
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                // other activities share request code 0; only the scanner returns SCAN_RESULT
                if (contents != null) {
                    vBarcode = contents.toString();

                    // From now on, both list queries match this barcode, so only buildings and
                    // items carrying it are listed.
                    SpinnerBuilding();
                }
            }
        }
    }

    /**
     * Each call replaces the handle in myDB. Several handlers call it again before they use the
     * database.
     */
    protected void DBOpen() {myDB = openOrCreateDatabase(path.toString(), SQLiteDatabase.OPEN_READWRITE, null);}

    protected void DBClose() {if (myDB != null) {myDB.close();}}

    /**
     * Takes Site, WebSite and UserID from the first tblUserInfo row only. With no rows, the fields
     * keep their empty defaults.
     */
    protected void GetSite() {
        try {
            String sql = " SELECT Site                  , WebSite                 ";
            sql += "      , UserID          ";
            sql += "   FROM tblUserInfo     ";

            c = myDB.rawQuery(sql, null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    WEBSITE = c.getString(c.getColumnIndex("WebSite"));
                    SITE = c.getString(c.getColumnIndex("Site"));
                    USERID = c.getString(c.getColumnIndex("UserID"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Only selects rows; ScheduleKeyCursor must follow it to read them. Rows need a FacilityID and
     * a status other than Scheduled.
     */
    protected void GetScheduleKey() {
        try {
            String sql = " SELECT Building           ,Floor    ";
            sql += "       ,Zone    ";
            sql += "       ,Room    ";
            sql += "       ,Description    ";
            sql += "   FROM tblPW A    ";
            sql += "       WHERE A.FacilityID <> '' ";
            sql += "         AND A.Status <> 'Scheduled'  ";
            // An empty key drops the key filter, so every qualifying row is selected.
            if (vPWScheduleKey != "") {sql += "           AND  A.PWScheduleKey = ?  ";}

            c = myDB.rawQuery(sql, vPWScheduleKey != "" ? new String[]{vPWScheduleKey} : null);
        } catch (Exception e) {}
    }

    /**
     * Reads the first matching Description into vRequest. If no row matches, vRequest keeps its
     * earlier value.
     */
    protected void GetDescription(String PWScheduleKey) {
        try {
            String sql = " SELECT Description     ";
            sql += "   FROM tblPW     ";
            // With an empty key there is no WHERE clause, so the first row of tblPW is used.
            if (PWScheduleKey != ""){sql += "  WHERE PWScheduleKey = ?";}

            c = myDB.rawQuery(sql, PWScheduleKey != "" ? new String[]{PWScheduleKey} : null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    vRequest = c.getString(c.getColumnIndex("Description"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Walks every row left in c. When several rows match, the values from the last row remain in
     * the fields.
     */
    protected void ScheduleKeyCursor() {
        try {
            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    do {
                        vBuilding = c.getString(c.getColumnIndex("Building"));
                        vFloor = c.getString(c.getColumnIndex("Floor"));
                        vZone = c.getString(c.getColumnIndex("Zone"));
                        vRoom = c.getString(c.getColumnIndex("Room"));
                        vDescription = c.getString(c.getColumnIndex("Description"));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the work item spinner for the building in vBuilding, using GetType and then
     * TypeCursor on the shared cursor.
     */
    protected void SpinnerType() {
        try {
            ArrayList<String> typeList = new ArrayList<String>();

            SType = (Spinner) findViewById(R.id.SpinnerType);

            GetType();
            TypeCursor(typeList);

            adapterType = new ArrayAdapter<String>(this, R.layout.textview, typeList);
            adapterType.setDropDownViewResource(R.layout.textview);
            SType.setAdapter(adapterType);

            SType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new selection clears the note and puts the Save Note button back to blue
                    // before the item's saved state is loaded.
                    ETNote.setText("");
                    Button SaveNote = (Button) findViewById(R.id.SaveNote);
                    SaveNote.setBackgroundResource(R.drawable.btn_blue);

                    ResetData();
                    vFirstLoad = "Y";
                    vShift = parent.getItemAtPosition(position).toString();
                    // Every entry that TypeCursor builds begins with the key followed by " : ", so
                    // the first piece of the split is the key.
                    String[] shift  = vShift.toString().split(" : ");
                    vPWScheduleKey = shift[0].toString();

                    // GetSchedule adds the location and date to vShift, and GetWorkTracking
                    // restores the item's saved times and note. Both must run before vShift is
                    // shown.
                    GetSchedule(vPWScheduleKey.toString());
                    GetWorkTracking(vPWScheduleKey.toString());
                    tvDescription.setText(vShift);
                }
                public void onNothingSelected(AdapterView<?> arg0) {}
            });
        } catch (Exception e) {}
    }

    /**
     * Appends a line with the item's Building / Floor / Zone / Room and a line with its
     * ScheduledDate to vShift, taken from the first matching row.
     */
    protected void GetSchedule(String PWScheduleKey) {
        try {
            String sql = " SELECT Building              , Floor     ";
            sql += "      , Zone      ";
            sql += "      , Room      ";
            sql += "      , ScheduledDate    ";
            sql += "      , Description     ";
            sql += "   FROM tblPW     ";

            // The status filter is added only together with the key. An empty key reads the first
            // row of the whole table.
            if (PWScheduleKey != "") {
                sql += "  WHERE PWScheduleKey = ?";
                sql +="    AND Status <> 'Scheduled'  ";
            }

            c = myDB.rawQuery(sql, PWScheduleKey != "" ? new String[]{PWScheduleKey} : null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    vShift += "\n";
                    vShift += c.getString(c.getColumnIndex("Building"));
                    vShift += " / ";
                    vShift += c.getString(c.getColumnIndex("Floor"));
                    vShift += " / ";
                    vShift += c.getString(c.getColumnIndex("Zone"));
                    vShift += " / ";
                    vShift += c.getString(c.getColumnIndex("Room"));
                    vShift += "\n";
                    vShift += c.getString(c.getColumnIndex("ScheduledDate"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Restores the saved state of one item from its first tblWorkTracking row: the start time, the
     * note and the end time, each with its button locked green.
     */
    protected void GetWorkTracking(String TypeKey) {
        try {
            String sql = " SELECT StartTime        , EndTime  ";
            sql += "      , Description  ";
            sql += "      , TypeKey  ";
            sql += "   FROM tblWorkTracking     ";
            sql += "     WHERE TypeKey = ?";

            c = myDB.rawQuery(sql, new String[]{TypeKey});

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    String STARTTIME = c.getString(c.getColumnIndex("StartTime"));
                    String ENDTIME = c.getString(c.getColumnIndex("EndTime"));
                    String DESCRIPTION = c.getString(c.getColumnIndex("Description"));

                    // A start time counts only when it is longer than one character. A null column
                    // throws here, and the catch leaves the screen as ResetData set it.
                    if (STARTTIME.toString().length() > 1) {
                        tvStartTime.setText(STARTTIME);
                        GetStartTimeFormat(STARTTIME);

                        Button StartTime = (Button) findViewById(R.id.StartTime);
                        StartTime.setEnabled(false);
                        StartTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);

                        EditText EditNote = (EditText) findViewById(R.id.EditNote);
                        EditNote.setText(DESCRIPTION);

                        if (DESCRIPTION.length() > 0) {
                            Button SaveNote = (Button) findViewById(R.id.SaveNote);
                            SaveNote.setBackgroundResource(R.drawable.btn_green_keep_pressed);
                        }
                    }

                    // The end time is checked separately, so a started but unfinished item keeps
                    // the End Time button enabled.
                    if (ENDTIME.toString().length() > 1) {
                        tvEndTime.setText(ENDTIME);
                        GetEndTimeFormat(ENDTIME);

                        Button EndTime = (Button) findViewById(R.id.EndTime);
                        EndTime.setEnabled(false);
                        EndTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);
                    }

                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Selects the items of one building inside the month filter. Newest dates come first, then the
     * description and the key break ties.
     */
    protected void GetType() {
        try {
            String sql = " SELECT A.PWScheduleKey          , A.Description      ";
            sql += "      , A.ScheduledDate      ";
            sql += "      , A.Building      ";
            sql += "      , A.Floor      ";
            sql += "      , A.Zone       ";
            sql += "      , A.Room      ";
            sql += "      , A.Status      ";
            sql += "   FROM tblPW A     ";
            sql += "    WHERE  A.Status <> 'Scheduled'  ";
            sql += "      AND  A.Building <> ''  ";
            // The dates are compared as MM/dd/yyyy text. With bounds 03/01/YYYY and 03/31/YYYY,
            // any text starting 03/15/ falls between them, while 04/02/ does not.
            sql += "      AND (A.ScheduledDate <= '" + ENDDATE.toString() + "' )   ";
            sql += "      AND (A.ScheduledDate >= '" + STARTDATE.toString() + "' )   ";
            // MM/dd/yyyy text puts the year last, so the bounds alone let in this month of any year
            sql += "      AND substr(A.ScheduledDate, 7, 4) = ?  ";
            sql += "      AND  A.Building = ?  ";
            if (vBarcode != "") {sql +="   AND  A.Barcode = ?  ";}
            if (SHOWTHREE != "") {sql +="      AND  A.Status <> 'Completed' ";}
            sql += "       ORDER BY A.ScheduledDate DESC, A.Building, A.Description ASC, A.PWScheduleKey ASC   ";

            // STARTDATE is always MM/01/yyyy, so substring(6) is its four-digit year. The argument
            // order follows the placeholders: year, building, then the barcode when one is set.
            c = myDB.rawQuery(sql, vBarcode != "" ? new String[]{STARTDATE.substring(6), vBuilding, vBarcode} : new String[]{STARTDATE.substring(6), vBuilding});
        } catch (Exception e) {}
    }

    /**
     * Turns each row of the shared cursor into one spinner entry that starts with the key and " :
     * ". The layout depends on SHOWONE.
     */
    protected void TypeCursor(ArrayList<String> typeList) {
        try {
            String pwScheduleKey, building, floor, zone, room, description, status, scheduledDate;

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    do {
                        pwScheduleKey = c.getString(c.getColumnIndex("PWScheduleKey"));
                        description = c.getString(c.getColumnIndex("Description"));
                        scheduledDate = c.getString(c.getColumnIndex("ScheduledDate"));
                        building = c.getString(c.getColumnIndex("Building"));
                        floor = c.getString(c.getColumnIndex("Floor"));
                        zone = c.getString(c.getColumnIndex("Zone"));
                        room = c.getString(c.getColumnIndex("Room"));
                        status = c.getString(c.getColumnIndex("Status"));

                        // Removes that fixed text from the description before it is shown.
                        description = description.replace("01/01/1900", "");

                        // An empty SHOWONE selects the full format: key and date, description, the
                        // location in parentheses, then the status.
                        if (SHOWONE.length() == 0) {
                            typeList.add(pwScheduleKey + " : " + scheduledDate + "\n" + description
                                    + "\n(" + building + " : " + floor + " : "
                                    + zone + " : " + room + ")"
                                    + "\nStatus: " + status);
                        }
                        else {
                            // In the compact format, a description with an action note is cut
                            // before "Closed Date" and has its line breaks removed, and "Action:"
                            // then starts after a blank line. For example, "Leak\nAction: fixed"
                            // is shown as "Leak\n\nAction: fixed".
                            if (description.toString().indexOf("Action:") > -1) {
                                typeList.add(pwScheduleKey + " : \n" + scheduledDate + " " + status + "\n\n" + description.toString().split("Closed Date")[0].toString().replace("\n", "").replace("Action:", "\n\nAction:"));
                            }
                            else {typeList.add(pwScheduleKey + " : \n" + scheduledDate + " " + status + "\n\n" + description);}
                        }

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the building spinner from GetBuilding through BuildingCursor. The new adapter
     * replaces the old one, and its listener fills the type spinner for the chosen building.
     */
    protected void SpinnerBuilding() {
        try {
            ArrayList<String> building = new ArrayList<String>();

            GetBuilding();
            BuildingCursor(building);
            adapterBuilding = new ArrayAdapter<String>(this, R.layout.textview, building);

            SBuilding = (Spinner) findViewById(R.id.SpinnerBuilding);
            adapterBuilding.setDropDownViewResource(R.layout.textview);
            SBuilding.setAdapter(adapterBuilding);

            SBuilding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    vFirstLoad = "Y";
                    // The chosen building must be stored before SpinnerType, because GetType binds
                    // vBuilding as a parameter.
                    vBuilding = parent.getItemAtPosition(position).toString();
                    SpinnerType();

                    ETNote.setText("");
                    tvMessage.setText("");
                }
                public void onNothingSelected(AdapterView<?> arg0) {}
            });
        } catch (Exception e) {}
    }

    /**
     * Lists the distinct buildings that have items inside the month filter, matching the same
     * year, barcode and Completed rules as GetType.
     */
    protected void GetBuilding() {
        try {
            String sql = " SELECT DISTINCT A.Building            FROM tblPW A     ";
            sql += "    WHERE    A.Status <> 'Scheduled'  ";
            sql += "         AND A.Building <> ''  ";

            sql += "         AND (A.ScheduledDate <= '" + ENDDATE.toString() + "' )   ";
            sql += "         AND (A.ScheduledDate >= '" + STARTDATE.toString() + "' )   ";
            sql += "         AND substr(A.ScheduledDate, 7, 4) = ?  ";

            if (vBarcode != "") {sql +="      AND  A.Barcode = ?  ";}
            if (SHOWTHREE != "") {sql +="      AND  A.Status <> 'Completed' ";}
            sql += "       ORDER BY A.Building  ";

            // STARTDATE.substring(6) is the year. The barcode is bound only when a scan has set
            // one.
            c = myDB.rawQuery(sql, vBarcode != "" ? new String[]{STARTDATE.substring(6), vBarcode} : new String[]{STARTDATE.substring(6)});
        } catch (Exception e) {}
    }

    protected void BuildingCursor(ArrayList<String> building) {
        try {
            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    do {
                        // Prefixing "" makes a null Building show as the text "null" instead of
                        // throwing.
                        building.add("" + c.getString(c.getColumnIndex("Building")));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Returns the local date as zero-padded MM/dd/yyyy. For month 3, day 7, the text starts with
     * "03/07/". Any failure returns "".
     */
    protected String GetToday() {
        try {
            String sMonth = "", sDay = "";

            calToday = Calendar.getInstance();

            sMonth = (Integer.toString(calToday.get(Calendar.MONTH) + 1).length() < 2 ? "0" + Integer.toString(calToday.get(Calendar.MONTH) + 1) : Integer.toString(calToday.get(Calendar.MONTH) + 1));
            sDay = (Integer.toString(calToday.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + calToday.get(Calendar.DAY_OF_MONTH) : "" + calToday.get(Calendar.DAY_OF_MONTH));
            String today = (sMonth.toString() + "/" + sDay.toString() + "/" + calToday.get(Calendar.YEAR));

            return today.toString();
        } catch (Exception e){return "";}
    }

    /**
     * Builds a digits-only local timestamp: four year digits, the month without a leading zero,
     * then two digits each for day, hour, minute and second.
     */
    protected String GetTimeStamp() {
        try {
            String sDateTime = "";
            String sMonth = "", sDay = "";

            Date time = new Date();
            Calendar cDate = Calendar.getInstance();
            sMonth = (Integer.toString(cDate.get(Calendar.MONTH) + 1).length() < 2 ? Integer.toString(cDate.get(Calendar.MONTH) + 1) : Integer.toString(cDate.get(Calendar.MONTH) + 1));
            sDay = (Integer.toString(cDate.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + cDate.get(Calendar.DAY_OF_MONTH) : "" + cDate.get(Calendar.DAY_OF_MONTH));

            String sHour = (Integer.toString(time.getHours()).length() < 2 ? "0" + time.getHours() : "" + time.getHours());
            String sMinute = (Integer.toString(time.getMinutes()).length() < 2 ? "0" + time.getMinutes() : "" + time.getMinutes());
            String sSecond = (Integer.toString(time.getSeconds()).length() < 2 ? "0" + time.getSeconds() : "" + time.getSeconds());

            // The month goes in unpadded, so months 1 to 9 give 13 characters and months 10 to 12
            // give 14. GetStartTimeFormat and GetEndTimeFormat rely on that length.
            sDateTime = (cDate.get(Calendar.YEAR)
                    + Integer.toString(cDate.get(Calendar.MONTH) + 1)
                    + sDay.toString()
                    + sHour.toString()
                    + sMinute.toString()
                    + sSecond.toString());


            return sDateTime.toString();
        } catch (Exception e){return "";}
    }

    /**
     * Copies the eight location IDs from the first tblFacility row. With no rows, the previous
     * values stay.
     */
    protected void GetDefaultLocation() {
        try {
            String sql = " SELECT JamsToBuildingID         , JamsToFloorID      ";
            sql += "      , JamsToZoneID       ";
            sql += "      , JamsToRoomID       ";
            sql += "      , FamsToBuildingID   ";
            sql += "      , FamsToFloorID      ";
            sql += "      , FamsToZoneID       ";
            sql += "      , FamsToRoomID       ";
            sql += "   FROM tblFacility     ";

            c = myDB.rawQuery(sql, null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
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
        } catch (Exception e) {}
    }

    /**
     * Matches tblUser.UserID without regard to case against WEBSITE + "." + USERID, so GetSite
     * must have run first.
     */
    protected void GetFullUserName() {
        try {
            String sql = " SELECT FirstName                     , LastName                ";
            sql += "   FROM tblUser     ";
            sql += "    WHERE UserID = ?  COLLATE NOCASE ";

            c = myDB.rawQuery(sql, new String[]{WEBSITE + "." + USERID});

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    // Both user fields change only when a user row exists. Otherwise records are
                    // stored with the previous or empty name.
                    FullUserName = c.getString(c.getColumnIndex("FirstName")) + " " + c.getString(c.getColumnIndex("LastName")) ;
                    FullUserID = WEBSITE + "." + USERID;
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Returns the screen to a state with no times shown: all six time views cleared, both messages
     * hidden, and both time buttons enabled and blue.
     */
    protected void ResetData() {
        try {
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

            Button StartTime = (Button) findViewById(R.id.StartTime);
            StartTime.setEnabled(true);
            StartTime.setBackgroundResource(R.drawable.btn_blue);

            Button EndTime = (Button) findViewById(R.id.EndTime);
            EndTime.setEnabled(true);
            EndTime.setBackgroundResource(R.drawable.btn_blue);
        } catch (Exception e) {}
    }

    /**
     * Reads the three image path columns of the selected item's first tracking row and hands them
     * to UpdateImagePicture.
     */
    protected void GetWorkTrackingImage() {
        try {
            String sql = " SELECT ImagePictureA        , ImagePictureB  ";
            sql += "      , ImagePictureC  ";
            sql += "   FROM tblWorkTracking     ";
            sql += "     WHERE TypeKey = ?";

            c = myDB.rawQuery(sql, new String[]{vPWScheduleKey});

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    String imgA = c.getString(c.getColumnIndex("ImagePictureA"));
                    String imgB = c.getString(c.getColumnIndex("ImagePictureB"));
                    String imgC = c.getString(c.getColumnIndex("ImagePictureC"));

                    UpdateImagePicture(imgA, imgB, imgC);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * The UPDATE has no WHERE clause, so every tblUserInfo row receives these three paths.
     */
    protected void UpdateImagePicture(String imgA, String imgB, String imgC) {
        try {
            String SQLUpdate = "  UPDATE tblUserInfo ";
            SQLUpdate += "                                 SET ImagePictureA = ?     ";
            SQLUpdate += "        ,ImagePictureB = ?     ";
            SQLUpdate += "        ,ImagePictureC = ?     ";

            myDB.execSQL(SQLUpdate, new Object[]{imgA, imgB, imgC});
        } catch (Exception e) {}
    }

    /**
     * Writes the selected key into every tblUserInfo row.
     */
    protected void UpdatePWScheduleKey() {
        try {
            String SQLUpdate = "  UPDATE tblUserInfo ";
            SQLUpdate += "                                 SET PWScheduleKey = ?     ";

            myDB.execSQL(SQLUpdate, new Object[]{vPWScheduleKey});
        } catch (Exception e) {}
    }

    /**
     * Finds the tracking record by the StartTime text alone. Any record that shares that timestamp
     * gets the same note.
     */
    protected void UpdateNote() {
        try {
            String SQLUpdate = "  UPDATE tblWorkTracking ";
            SQLUpdate += "                                 SET Description = ?     ";
            SQLUpdate += "       WHERE StartTime = ?   ";

            myDB.execSQL(SQLUpdate, new Object[]{(ETNote.getText().toString().length() > 0 ? ETNote.getText().toString() : ""), tvStartTime.getText().toString()});
        } catch (Exception e) {}
    }

    /**
     * Replaces the item's Description with vRequest, a new line, "Action: " and the note. vRequest
     * must already hold the current description.
     */
    protected void UpdatePW( String PWScheduleKey, String Note, String Status) {
        try {
            String SQLUpdate = "  UPDATE tblPW ";
            SQLUpdate += "                                 SET Description       = ?  ";
            SQLUpdate += "       , Status            = ?  ";
            SQLUpdate += "       WHERE PWScheduleKey = ?  ";

            myDB.execSQL(SQLUpdate, new Object[]{vRequest + "\nAction: " + Note, Status, PWScheduleKey});
        } catch (Exception e) {}
    }

    /**
     * Stores the note and end time on the record matched by start time and key, and sets it back
     * to 'Not Sent'. A record uploaded before it ended is then sent again with its end time.
     */
    protected void UpdateWorkTracking(String vEndTime) {
        try {
            String SQLUpdate = "  UPDATE tblWorkTracking ";
            SQLUpdate += "                                 SET Description = ?     ";
            SQLUpdate += "       , EndTime = ?     ";
            SQLUpdate += "       , EndDateTime = ?     ";
            SQLUpdate += "       , Status = 'Not Sent'     ";
            SQLUpdate += "       WHERE StartTime = ?   ";
            SQLUpdate += "         AND TypeKey = ?   ";

            myDB.execSQL(SQLUpdate, new Object[]{(ETNote.getText().toString().length() > 0 ? ETNote.getText().toString() : ""),
                    vEndTime, tvEndTime3.getText().toString(), tvStartTime.getText().toString(), vPWScheduleKey.toString()});


            // Marks the item Completed. This runs even when the first UPDATE matched no record,
            // and with SHOWTHREE on, such an item leaves the list at the next rebuild.
            SQLUpdate = "  UPDATE tblPW ";
            SQLUpdate += "                                 SET Status = 'Completed'            ";
            SQLUpdate += "       WHERE PWScheduleKey = ?   ";

            myDB.execSQL(SQLUpdate, new Object[]{vPWScheduleKey.toString()});
        } catch (Exception e) {}
    }

    /**
     * Inserts a tracking record. The columns take 18 bound values, Status is always 'Not Sent',
     * and StartDateTime and EndDateTime come from tvStartTime3 and tvEndTime3, so the format
     * methods must run first.
     */
    protected void CreateWorkTracking(String WorkType, String FacilityID, String Building, String Floor, String Zone, String Room, String ScheduledDate
            , String TypeKey, String StartTime, String EndTime, String Description, String ImgPicA, String ImgPicB, String ImgPicC) {
        try {
            String sqlInsert = "        INSERT INTO tblWorkTracking ";
            sqlInsert += "                            (                      ";
            sqlInsert += "                    WorkType             ";
            sqlInsert += "                  , FacilityID             ";
            sqlInsert += "                  , Building             ";
            sqlInsert += "                  , Floor                ";
            sqlInsert += "                  , Zone                 ";
            sqlInsert += "                  , Room                 ";
            sqlInsert += "                  , ScheduledDate                 ";
            sqlInsert += "                  , TypeKey                 ";
            sqlInsert += "                  , StartTime               ";
            sqlInsert += "                  , StartDateTime               ";
            sqlInsert += "                  , EndTime                 ";
            sqlInsert += "                  , EndDateTime                 ";
            sqlInsert += "                  , Description             ";
            sqlInsert += "                  , ImagePictureA           ";
            sqlInsert += "                  , ImagePictureB           ";
            sqlInsert += "                  , ImagePictureC           ";
            sqlInsert += "                  , Status                  ";
            sqlInsert += "                  , UserName                ";
            sqlInsert += "                  , UserID                  ";
            sqlInsert += "                  )                      ";
            sqlInsert += "           VALUES (                      ";
            sqlInsert += "                    ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , 'Not Sent'     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  );                             ";

            // The value order must match the column list exactly. The user name and ID are
            // appended after the three image paths.
            myDB.execSQL(sqlInsert, new Object[]{WorkType, FacilityID, Building, Floor, Zone, Room, ScheduledDate,
                    TypeKey, StartTime, tvStartTime3.getText().toString(), EndTime, tvEndTime3.getText().toString(),
                    Description, ImgPicA, ImgPicB, ImgPicC, FullUserName, FullUserID});
        } catch (Exception e) {}
    }

    /**
     * Inserts one tblPW row with 15 columns bound in parameter order. A duplicate key fails inside
     * the try and is ignored.
     */
    protected void CreatePW(String PWScheduleKey, String FacilityID, String ScheduledDate
            , String Shift, String WorkGroup, String Description, String Status, String LocationKey
            , String Building, String Floor, String Zone, String Room
            , String WorkType, String Barcode, String PMGuideKey) {
        try {
            String sqlInsert = "        INSERT INTO tblPW ";
            sqlInsert += "                            (                      ";
            sqlInsert += "                    PWScheduleKey        ";
            sqlInsert += "                  , FacilityID           ";
            sqlInsert += "                  , ScheduledDate        ";
            sqlInsert += "                  , Shift                ";
            sqlInsert += "                  , WorkGroup            ";
            sqlInsert += "                  , Description          ";
            sqlInsert += "                  , Status               ";
            sqlInsert += "                  , LocationKey          ";
            sqlInsert += "                  , Building             ";
            sqlInsert += "                  , Floor                ";
            sqlInsert += "                  , Zone                 ";
            sqlInsert += "                  , Room                 ";
            sqlInsert += "                  , WorkType             ";
            sqlInsert += "                  , Barcode              ";
            sqlInsert += "                  , PMGuideKey              ";
            sqlInsert += "                  )                      ";
            sqlInsert += "           VALUES (                      ";
            sqlInsert += "                    ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  , ?     ";
            sqlInsert += "                  );                             ";

            myDB.execSQL(sqlInsert, new Object[]{PWScheduleKey, FacilityID, ScheduledDate, Shift, WorkGroup,
                    Description, Status, LocationKey, Building, Floor, Zone, Room, WorkType, Barcode, PMGuideKey});
        } catch (Exception e) {}
    }

    /**
     * Does the same as the Start Time button, but for a given key. CreateTicket uses it to open
     * tracking for a newly created item.
     */
    protected void SetStartTime(String vPWScheduleKey) {
        try {
            String vStartTime = GetTimeStamp();

            ResetData();
            tvStartTime.setText(vStartTime);

            DBOpen();

            if (vPWScheduleKey.length() > 0) {
                // The parameter hides the field, so the field is set explicitly. GetScheduleKey,
                // and later UpdateWorkTracking, read the field and must see the new key.
                this.vPWScheduleKey = vPWScheduleKey;
                GetScheduleKey();
                ScheduleKeyCursor();
                String vNote = ETNote.getText().toString().length() > 0 ? ETNote.getText().toString() : "";
                GetStartTimeFormat(vStartTime);
                CreateWorkTracking("SI", tvSite.getText().toString(), vBuilding, vFloor, vZone, vRoom, vToday.toString(),
                        vPWScheduleKey.toString(), vStartTime.toString(), "", vNote, "", "", "");

                Button StartTime = (Button) findViewById(R.id.StartTime);
                StartTime.setEnabled(false);
                StartTime.setBackgroundResource(R.drawable.btn_green_keep_pressed);

                tvEndTime.setText("");
            }
        } catch (Exception e) {}
    }

    /**
     * GetFullUserName runs first because the payload ends with FullUserName. The query then
     * selects the unsent records, and the cursor walk uploads them.
     */
    protected void SendWorkTracking() {
        GetFullUserName();
        GetWorkTracking();
        WorkTrackingCursor();
    }

    /**
     * Selects the SI records that have a start time and are still 'Not Sent'. This overload takes
     * no key, unlike the one that restores a single item.
     */
    protected void GetWorkTracking() {
        try {
            String sql = " SELECT WorkType             , FacilityID         ";
            sql += "      , Building           ";
            sql += "      , Floor              ";
            sql += "      , Zone               ";
            sql += "      , Room               ";
            sql += "      , ScheduledDate      ";
            sql += "      , StartTime          ";
            sql += "      , EndTime            ";
            sql += "      , TypeKey            ";
            sql += "      , Description            ";
            sql += "      , ImagePictureA         ";
            sql += "      , ImagePictureB         ";
            sql += "      , ImagePictureC         ";
            sql += "   FROM tblWorkTracking     ";
            sql += "     WHERE StartTime <> ''  ";
            sql += "      AND WorkType = 'SI'  ";
            sql += "      AND Status   = 'Not Sent'  ";

            c = myDB.rawQuery(sql, null);
        } catch (Exception e) {}
    }

    /**
     * Uploads each selected record. On success, it sends the record's photos, marks its key Sent
     * and, for finished records, deletes the local rows.
     */
    protected void WorkTrackingCursor() {
        try {
            tvMessage2.setVisibility(View.VISIBLE);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    do {
                        String WorkType = c.getString(c.getColumnIndex("WorkType"));
                        String FacilityID = c.getString(c.getColumnIndex("FacilityID"));
                        String Building = c.getString(c.getColumnIndex("Building"));
                        String Floor = c.getString(c.getColumnIndex("Floor"));
                        String Zone = c.getString(c.getColumnIndex("Zone"));
                        String Room = c.getString(c.getColumnIndex("Room"));
                        String ScheduledDate = c.getString(c.getColumnIndex("ScheduledDate"));
                        String StartTime = c.getString(c.getColumnIndex("StartTime"));
                        String EndTime = c.getString(c.getColumnIndex("EndTime"));
                        String TypeKey = c.getString(c.getColumnIndex("TypeKey"));
                        String Description = c.getString(c.getColumnIndex("Description"));
                        String ImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
                        String ImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
                        String ImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));

                        String vReply = "";

                        // Joins 15 fields with ";". Semicolons inside the description become ":"
                        // so the field count stays fixed. A null column throws here, which ends
                        // the loop for all remaining records.
                        vWorkTrackingAllData = (WorkType.toString() + ";"
                                + FacilityID.toString() + ";"
                                + Building.toString() + ";"
                                + Floor.toString() + ";"
                                + Zone.toString() + ";"
                                + Room.toString() + ";"
                                + ScheduledDate.toString() + ";"
                                + StartTime.toString() + ";"
                                + EndTime.toString() + ";"
                                + TypeKey.toString() + ";"
                                + Description.toString().replace(";", ":") + ";"
                                + ImagePictureA.toString() + ";"
                                + ImagePictureB.toString() + ";"
                                + ImagePictureC.toString() + ";"
                                + FullUserName.toString() + "");

                        // The record text goes in SmartPhone's tableName argument, and the literal
                        // goes in its facilityID argument.
                        vReply = SmartPhone(vWorkTrackingAllData.toString(), "tblWorkTrackingAllData");

                        // A reply containing "Sent" or "Saved" counts as accepted. Any other
                        // reply, including the empty string on failure, leaves the record 'Not
                        // Sent' for the next try.
                        if (vReply.toString().indexOf("Sent") > -1 || vReply.toString().indexOf("Saved") > -1) {

                            SendDeleteImage(ImagePictureA, TypeKey, EndTime);
                            SendDeleteImage(ImagePictureB, TypeKey, EndTime);
                            SendDeleteImage(ImagePictureC, TypeKey, EndTime);

                            // Marks every tracking record with this key as Sent. Unfinished
                            // records stay local until the End Time step sets them back to 'Not
                            // Sent'.
                            UpdateWorkTrackingSent(TypeKey.toString());

                            // Only finished records are removed, together with their tblPW item.
                            if (EndTime.toString().length() > 0) {DeleteWorkTrackingSent(StartTime, TypeKey);}
                            tvMessage2.setText("Data is Sent!");
                        }

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Uploads one photo file and deletes it afterwards when EndTime is non-empty. Paths that do
     * not contain "jpg", or that name no existing file, are skipped.
     */
    protected void SendDeleteImage(String imgPath, String TypeKey, String EndTime ) {
        try {
            if (imgPath.toString().indexOf("jpg") > -1) {
                File imgFile = new File(imgPath.toString());
                if (imgFile.exists()) {
                    bmp = getBitmap(imgPath.toString());
                    // A failed upload returns before the delete, so the photo stays on the device.
                    if (!SendImagesbyType(imgPath.toString(), TypeKey.toString(), bmp)) {return;}
                    // delete the local file once the service has it and the work has an end time
                    if (EndTime.toString().length() > 0) {
                        imgFile.delete();
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Updates by key only, which covers every record for that item.
     */
    protected void UpdateWorkTrackingSent(String vTypeKey) {
        try {
            String SQLUpdate = "  UPDATE tblWorkTracking ";
            SQLUpdate += "                              SET Status = 'Sent'          ";
            SQLUpdate += "       WHERE TypeKey      = ?   ";
            myDB.execSQL(SQLUpdate, new Object[]{vTypeKey});
        } catch (Exception e) {}
    }

    /**
     * The first argument is not read. Both DELETEs match on the key and on a non-empty EndTime.
     */
    protected void DeleteWorkTrackingSent(String unused, String TypeKey) {
        try {
            // tblPW is cleared first because its subquery joins tblWorkTracking. If the tracking
            // rows were removed first, the item would no longer be found.
            String SQLDelete = "  DELETE FROM tblPW ";
            SQLDelete += "  WHERE PWScheduleKey in ( ";
            SQLDelete += "                           ";
            SQLDelete += "      SELECT  tblPW.PWScheduleKey";
            SQLDelete += "                       FROM tblPW  ";
            SQLDelete += "                         INNER JOIN tblWorkTracking  ";
            SQLDelete += "                            ON tblPW.PWScheduleKey = tblWorkTracking.TypeKey  ";
            SQLDelete += "                           AND tblPW.FacilityID   = tblWorkTracking.FacilityID  ";
            SQLDelete += "                         WHERE tblWorkTracking.TypeKey  = ?   ";
            SQLDelete += "                           AND tblWorkTracking.EndTime      <> ''   ";
            SQLDelete += "                                          ";
            SQLDelete += "  )                                       ";
            myDB.execSQL(SQLDelete, new Object[]{TypeKey});

            SQLDelete = "  DELETE FROM tblWorkTracking ";
            SQLDelete += "                                WHERE TypeKey      = ?   ";
            SQLDelete += "         AND EndTime      <> ''   ";
            myDB.execSQL(SQLDelete, new Object[]{TypeKey});
        } catch (Exception e) {}
    }

    /**
     * Uploads and then deletes the photos of every record whose start is more than DURATION days
     * old. The literal "Delete" is passed as a non-empty end time so that SendDeleteImage removes
     * the files.
     */
    protected void DeleteAllImagesSent() {
        try {
            String sql = " SELECT TypeKey                     , ImagePictureA         ";
            sql += "      , ImagePictureB         ";
            sql += "      , ImagePictureC         ";
            sql += "   FROM tblWorkTracking                              ";
            sql += "     WHERE StartTime      <> ''                     ";
            sql += "       AND StartTime      <> ''                     ";
            sql += "       AND (                                        ";
            sql += "            julianday('now')                        ";
            sql += "            -                                       ";
            // Builds a yyyy-mm-dd date from characters 1 to 4, 5 to 6 and 7 to 8 of StartTime,
            // which are year, month and day in a 14-character timestamp. The age is then today's
            // Julian day number minus that day's.
            sql += "            julianday(substr(StartTime,1,4)         ";
            sql += "                     ||'-'                          ";
            sql += "                     ||substr(StartTime,5,2)        ";
            sql += "                     ||'-'                          ";
            sql += "                     ||substr(StartTime,7,2))       ";
            // DURATION is concatenated into the SQL. With 5, records started more than five days
            // ago qualify.
            sql += "          ) > " + DURATION + "";

            c = myDB.rawQuery(sql, null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    do {
                        String TypeKey = c.getString(c.getColumnIndex("TypeKey"));
                        String ImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
                        String ImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
                        String ImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));

                        SendDeleteImage(ImagePictureA, TypeKey, "Delete");
                        SendDeleteImage(ImagePictureB, TypeKey, "Delete");
                        SendDeleteImage(ImagePictureC, TypeKey, "Delete");

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Photos go first, while their records still exist. Then old items and old tracking records
     * are removed, in the same order as in DeleteWorkTrackingSent.
     */
    protected void DeleteOldWorkTrackingSent() {
        DeleteAllImagesSent();

        try {
            String SQLDelete = "  DELETE FROM tblPW ";
            SQLDelete += "  WHERE PWScheduleKey in ( ";
            SQLDelete += "                           ";
            SQLDelete += "      SELECT  tblPW.PWScheduleKey";
            SQLDelete += "          FROM tblPW  ";
            SQLDelete += "            INNER JOIN tblWorkTracking  ";
            SQLDelete += "               ON tblPW.PWScheduleKey = tblWorkTracking.TypeKey  ";
            SQLDelete += "              AND tblPW.FacilityID   = tblWorkTracking.FacilityID  ";
            SQLDelete += "            WHERE tblWorkTracking.StartTime      <> ''     ";
            SQLDelete += "             AND (                                         ";
            SQLDelete += "                   julianday('now')                        ";
            SQLDelete += "                   -                                       ";
            SQLDelete += "                   julianday(substr(tblWorkTracking.StartTime,1,4)         ";
            SQLDelete += "                            ||'-'                          ";
            SQLDelete += "                            ||substr(tblWorkTracking.StartTime,5,2)        ";
            SQLDelete += "                            ||'-'                          ";
            SQLDelete += "                            ||substr(tblWorkTracking.StartTime,7,2))       ";
            SQLDelete += "                 ) > " + DURATION + "";
            SQLDelete += "  )                                                        ";
            // Uses the same age test as DeleteAllImagesSent, matched through the tracking rows
            // joined on key and facility.
            myDB.execSQL(SQLDelete);

            SQLDelete = "  DELETE FROM tblWorkTracking ";
            SQLDelete += "                               WHERE StartTime      <> ''     ";
            SQLDelete += "      AND (                                         ";
            SQLDelete += "            julianday('now')                        ";
            SQLDelete += "            -                                       ";
            SQLDelete += "            julianday(substr(StartTime,1,4)         ";
            SQLDelete += "                     ||'-'                          ";
            SQLDelete += "                     ||substr(StartTime,5,2)        ";
            SQLDelete += "                     ||'-'                          ";
            SQLDelete += "                     ||substr(StartTime,7,2))       ";
            SQLDelete += "          ) > " + DURATION + "";
            myDB.execSQL(SQLDelete);
        } catch (Exception e) {}
    }

    /**
     * Cancels an item. The tblPW row goes only while it is New or Worked, and its SI tracking
     * records go in either case.
     */
    protected void DeleteWork(String PWScheduleKey) {
        try {
            String SQLDelete = "  DELETE FROM tblPW ";
            SQLDelete += "                                WHERE PWScheduleKey = ?   ";
            SQLDelete += "    AND (Status = 'New' OR Status = 'Worked')  ";
            myDB.execSQL(SQLDelete, new Object[]{PWScheduleKey});

            SQLDelete = "  DELETE FROM tblWorkTracking ";
            SQLDelete += "                               WHERE TypeKey = ?   ";
            SQLDelete += "    AND (WorkType = 'SI')  ";
            myDB.execSQL(SQLDelete, new Object[]{PWScheduleKey});
        } catch (Exception e) {}
    }

    /**
     * Splits a GetTimeStamp value into views. tvStartTime3 gets M/dd/yyyy HH:mm:ss, which
     * CreateWorkTracking stores, and tvStartTime2 gets the time before the date.
     */
    protected void GetStartTimeFormat(String tempDate) {
        try {
            String vOneDigitMonth = "";

            // a 13 character timestamp has a one-digit month
            if (tempDate.length() == 13) {vOneDigitMonth = "yes";}

            String y = tempDate.substring(0,4);
            String temp = tempDate.substring(4, tempDate.length());
            String m = temp.substring(0, 2);
            if (vOneDigitMonth == "yes") {m = temp.substring(0, 1);}
            // Day, hour, minute and second are counted from the end, so they land correctly for
            // either month width. With 9 remaining characters, the day is taken from positions 1
            // to 3.
            String d = temp.substring(temp.length() - 8, temp.length() - 6);
            String h = temp.substring(temp.length() - 6, temp.length() - 4);
            String mi = temp.substring(temp.length() - 4, temp.length() - 2);
            String s = temp.substring((temp.length() - 2), temp.length() - 0);
            tvStartTime3.setText(m.toString() + "/" + d.toString() + "/" + y.toString() + " " + h.toString() + ":" + mi.toString() + ":" + s.toString());
            tvStartTime2.setText(h.toString() + ":" + mi.toString() + ":" + s.toString() + " " + m.toString() + "/" + d.toString() + "/" + y.toString());
        } catch (Exception e) {}
    }

    /**
     * Same splitting as GetStartTimeFormat, written to the end time views. tvEndTime3 feeds
     * EndDateTime in UpdateWorkTracking.
     */
    protected void GetEndTimeFormat(String tempDate) {
        try {
            String vOneDigitMonth = "";

            if (tempDate.length() == 13) {vOneDigitMonth = "yes";}

            String y = tempDate.substring(0,4);
            String temp = tempDate.substring(4, tempDate.length());
            String m = temp.substring(0, 2);
            if (vOneDigitMonth == "yes") {m = temp.substring(0, 1);}
            String d = temp.substring(temp.length() - 8, temp.length() - 6);
            String h = temp.substring(temp.length() - 6, temp.length() - 4);
            String mi = temp.substring(temp.length() - 4, temp.length() - 2);
            String s = temp.substring((temp.length() - 2), temp.length() - 0);
            tvEndTime3.setText(m.toString() + "/" + d.toString() + "/" + y.toString() + " " + h.toString() + ":" + mi.toString() + ":" + s.toString());
            tvEndTime2.setText(h.toString() + ":" + mi.toString() + ":" + s.toString() + " " + m.toString() + "/" + d.toString() + "/" + y.toString());
        } catch (Exception e) {}
    }

    /**
     * Clears the three image columns in every tblUserInfo row.
     */
    protected void ResetImage() {
        try {
            String SQLUpdate = "  UPDATE tblUserInfo ";
            SQLUpdate += "                             SET ImagePictureA   = ''   ";
            SQLUpdate += "        ,ImagePictureB   = ''   ";
            SQLUpdate += "        ,ImagePictureC   = ''   ";
            myDB.execSQL(SQLUpdate);
        } catch (Exception e) {}
    }

    /**
     * Only runs the query; UserInfoCursor must follow it to read WebSite from the shared cursor.
     */
    protected void GetUserInfo() {
        try {
            String sql = " SELECT WebSite                   ";
            sql += "   FROM tblUserInfo     ";

            c = myDB.rawQuery(sql, null);
        } catch (Exception e) {}
    }

    protected void UserInfoCursor() {
        try {
            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    WEBSITE = c.getString(c.getColumnIndex("WebSite"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Moves today's date by vAddMonth months and sets both filter bounds to the first and last day
     * of that month.
     */
    protected void SetMonthFilter(int vAddMonth) {
        calToday = Calendar.getInstance();
        calToday.add(Calendar.MONTH,vAddMonth);

        String sMonth = "", sDay = "";

        sMonth = (Integer.toString(calToday.get(Calendar.MONTH) + 1).length() < 2 ? "0" + Integer.toString(calToday.get(Calendar.MONTH) + 1) : Integer.toString(calToday.get(Calendar.MONTH) + 1));
        sDay = (Integer.toString(calToday.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + calToday.get(Calendar.DAY_OF_MONTH) : "" + calToday.get(Calendar.DAY_OF_MONTH));

        TODAYDATE = sMonth.toString() + "/" + sDay.toString() + "/" + calToday.get(Calendar.YEAR);
        // STARTMONTH always takes the form MM/01/yyyy, which GetType and GetBuilding rely on when
        // they take the year with substring(6).
        STARTMONTH = sMonth.toString() + "/01/" + calToday.get(Calendar.YEAR);
        // getActualMaximum gives the month's last day, 28 to 31, so the day always has two digits.
        // February gives 28, or 29 in a leap year.
        ENDMONTH = sMonth.toString() + "/" + Integer.toString(calToday.getActualMaximum(Calendar.DAY_OF_MONTH)) + "/" + calToday.get(Calendar.YEAR);
        STARTDATE = STARTMONTH;
        ENDDATE = ENDMONTH;
    }

    /**
     * Reads AddMonth from the first tblFilter row. A missing row or text that does not parse
     * leaves ADDMONTH unchanged.
     */
    protected void GetFilter() {
        try {
            String sql = " SELECT AddMonth        ";
            sql += "   FROM tblFilter     ";

            c = myDB.rawQuery(sql, null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    ADDMONTH = Integer.parseInt(c.getString(c.getColumnIndex("AddMonth")));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }


    /**
     * Reads UseBarcode from the first tblUserInfo row for the "Inactive" check in onCreate.
     */
    protected void GetUseBarcode() {
        try {
            String sql = " SELECT UseBarcode        ";
            sql += "   FROM tblUserInfo     ";

            c = myDB.rawQuery(sql, null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    USEBARCODE = c.getString(c.getColumnIndex("UseBarcode"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Reads UseMultisite from the first tblUserInfo row. It decides whether the Change Site button
     * is shown.
     */
    protected void GetUseMultisite() {
        try {
            String sql = " SELECT UseMultisite        ";
            sql += "   FROM tblUserInfo     ";

            c = myDB.rawQuery(sql, null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    USEMULTISITE = c.getString(c.getColumnIndex("UseMultisite"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Reads UseBuilding from the first tblUserInfo row. It decides whether the Download Building
     * button is visible.
     */
    protected void GetUseBuilding() {
        try {
            String sql = " SELECT UseBuilding        ";
            sql += "   FROM tblUserInfo     ";

            c = myDB.rawQuery(sql, null);

            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    USEBUIDING = c.getString(c.getColumnIndex("UseBuilding"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {}
    }
    /**
     * Decodes a photo in two passes. The first pass reads only its size, and the second decodes it
     * scaled down by the larger of the two per-side factors.
     */
    private Bitmap getBitmap(String path) {
        final int IMAGE_MAX_SIZE = 1000;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int scaleH = 0, scaleW = 0;

        // Each factor is the side length over 1000, rounded up. A 3000 by 2000 photo gives scaleW
        // 3 and scaleH 2.
        scaleH = (int)Math.ceil(options.outHeight/(float)IMAGE_MAX_SIZE);
        scaleW = (int)Math.ceil(options.outWidth/(float)IMAGE_MAX_SIZE);

        // Sampling applies only when both sides exceed 1000. A 1500 by 800 photo has scaleH 1, so
        // it is decoded at full size.
        if (scaleH > 1 && scaleW > 1) {
            if (scaleH > scaleW) {
                options.inSampleSize = scaleH;
            }
            else {
                options.inSampleSize = scaleW;
            }
        }
        // The second pass decodes pixels, using a 16 KB scratch buffer and 32-bit color without
        // density scaling.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Adds the Status column that the upload and cleanup queries filter on. If the column already
     * exists, the statement throws and the error is ignored.
     */
    protected void AlterTableWorkTracking() {
        try {
            String sql = "  ALTER TABLE tblWorkTracking ";
            sql += "     ADD COLUMN Status    ";

            myDB.execSQL(sql);
        } catch (Exception e) {}
    }

    /**
     * Calls the SmartPhone SOAP method with the web site and the two given texts, and returns the
     * reply value. Any failure in the call, the cast or the parsing returns "".
     */
    protected String SmartPhone(String tableName, String facilityID) {
        try {
            String METHOD_NAME = "SmartPhone";
            String NAMESPACE = "http://tempuri.org/";
            String SOAP_ACTION = "/" + METHOD_NAME;
            String URL = "https://service-host.example/service1.asmx";

            request = null;
            envelope = null;
            androidHttpTransport = null;
            resultString = null;

            request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("webSite", WEBSITE.toString());
            request.addProperty("facilityID", facilityID.toString());
            request.addProperty("tableName", tableName.toString());

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Tells ksoap2 to encode the request in the style that .NET services expect.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);

            Soapresult = (SoapObject) envelope.bodyIn;

            // SoapObject text lists properties as name=value; entries. The reply value is cut
            // between the first "=" and the next ";". For example, "Result{Res=Saved; }" yields
            // "Saved".
            return Soapresult.toString().split("=")[1].toString().split(";")[0].toString();

        } catch (Exception e) {return "";}
    }

    /**
     * Uploads a photo as JPEG at quality 100 together with the site and a derived file name. The
     * reply is ignored, and failures in the call are swallowed.
     */
    protected void SendImages(String imgPath, String TypeKey, Bitmap bmp1) {
        MarshalBase64 marshal = new MarshalBase64();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageData = stream.toByteArray();
        // The file name is "_", then the key, then "_", then the path with the camera folder
        // prefix removed. With key K, a photo in that folder named P.jpg becomes "_K_P.jpg".
        String fileName = ("_"+ TypeKey.toString() + "_" + imgPath.replace("/mnt/sdcard/DCIM/Camera/", ""));

        try {
            String METHOD_NAME = "SendImages";
            String NAMESPACE = "http://tempuri.org/";
            String SOAP_ACTION = "/" + METHOD_NAME;
            String URL = "https://service-host.example/service1.asmx";

            request = null;
            envelope = null;
            androidHttpTransport = null;
            resultString = null;

            request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("imageData", imageData);
            request.addProperty("webSite", WEBSITE.toString());
            request.addProperty("facilityID", tvSite.getText().toString());
            request.addProperty("fileName", fileName.toString());

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            // Registers base64 marshalling so that the byte array can be written into the
            // envelope.
            marshal.register(envelope);
            androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (Exception e) {}
    }

    /**
     * Same upload as SendImages, sent to SendImagesbyType with worktype "SR". It returns true when
     * the call completes without throwing, whatever the service replies.
     */
    protected boolean SendImagesbyType(String imgPath, String TypeKey, Bitmap bmp1) {
        MarshalBase64 marshal = new MarshalBase64();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compression runs before the try, so a null bitmap throws to the caller.
        // SendDeleteImage's catch then skips both the upload and the delete.
        bmp1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageData = stream.toByteArray();
        String fileName = ("_"+ TypeKey.toString() + "_" + imgPath.replace("/mnt/sdcard/DCIM/Camera/", ""));
        try {
            String METHOD_NAME = "SendImagesbyType";
            String NAMESPACE = "http://tempuri.org/";
            String SOAP_ACTION = "/" + METHOD_NAME;
            String URL = "https://service-host.example/service1.asmx";

            request = null;
            envelope = null;
            androidHttpTransport = null;
            resultString = null;

            request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("imageData", imageData);
            request.addProperty("webSite", WEBSITE.toString());
            request.addProperty("facilityID", tvSite.getText().toString());
            request.addProperty("fileName", fileName.toString());
            request.addProperty("worktype", "SR");

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            marshal.register(envelope);
            androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // Success here means only that the call returned; the reply body is not checked.
            return true;
        } catch (Exception e) {return false;}
    }
}
