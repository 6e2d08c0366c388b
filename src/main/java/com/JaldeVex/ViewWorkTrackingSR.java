/*
 * Lists the 'SR' entries of the local SQLite work-tracking table as a column of buttons, each
 * showing type key, description, schedule, status, formatted in/out times and location. onCreate
 * opens the database, runs the query into the shared cursor field and then draws from that cursor,
 * so the query must run before drawing. When another activity returns a non-null result intent,
 * the same open-query-draw sequence runs again. Tapping an entry stores its TypeKey in
 * tblUserInfo.PWScheduleKey, opens WorkGroupEdit and finishes this screen; the Refresh button only
 * finishes it.
 */
package com.JaldeVex;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ViewWorkTrackingSR extends AppCompatActivity {
    static final String TAG = "BRActivity";
    SQLiteDatabase myDB = null;
    /**
     * Absolute path of the database file; DBOpen passes it to openOrCreateDatabase, so a missing
     * file is created empty rather than failing.
     */
    String path = "/data/data/com.JaldeVex/databases"+ File.separator+"SRTracking.db";
    /**
     * Shared between GetWorkTracking, which replaces it, and WorkTrackingCursor, which reads it;
     * null until the first successful query.
     */
    Cursor cursor;
    Cursor cursor2;
    /**
     * Request code passed with the WorkGroupEdit launch; onActivityResult logs it but does not
     * branch on it.
     */
    private static final int GET_CODE = 0;
    HttpTransportSE androidHttpTransport;
    SoapPrimitive resultString;
    SoapObject Soapresult,request;
    SoapSerializationEnvelope envelope;
    String[] DeficienciesArray;

    void showToast(CharSequence msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewworktrackingsr);
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll lifts every StrictMode thread check, so the database queries and updates
            // done directly on the UI thread below are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        // Order matters: the database must be open before the query, and the query must fill
        // cursor before the table is drawn from it.
        DBOpen();
        GetWorkTracking();
        WorkTrackingCursor();

        final Button RefreshBtn = (Button) findViewById(R.id.Refresh);
        RefreshBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {

                    ViewWorkTrackingSR.this.finish();
                }
                catch ( Exception e)
                {

                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Log.v(TAG, "requestCode " + Integer.toString(requestCode));
            Log.v(TAG, "resultCode " + Integer.toString(resultCode));
            // Only a returned intent triggers the reload; the database is closed and reopened
            // before requerying and redrawing.
            if (data != null) {
                Log.v(TAG, "data.getAction() " + data.getAction());
                DBClose();
                DBOpen();
                GetWorkTracking();
                WorkTrackingCursor();
            }
        }
        catch ( Exception e)
        {
            Log.v(TAG, " onActivityResult e "+e.toString());
        }
    }


    protected void DBOpen()
    {
        // MODE_PRIVATE keeps the file readable by this app alone; on an empty new file the later
        // SELECT fails on the missing table and leaves nothing to draw.
        myDB = this.openOrCreateDatabase(path.toString(), this.MODE_PRIVATE, null);
    }

    protected void DBClose()
    {
        // Guard lets this run even if DBOpen never assigned myDB.
        if (myDB != null)
        {
            myDB.close();
        }
    }

    protected void GetWorkTracking()
    {
        try
        {
            // Location columns are aliased to BuildingID, FloorID, ZoneID and RoomID because
            // WorkTrackingCursor looks columns up by these names; rows come newest StartTime
            // first.
            String sql = "" +
                    " SELECT StartTime        , EndTime  " +
                    "      , Description  " +
                    "      , WorkType          " +
                    "      , Status      " +
                    "      , FacilityID        " +
                    "      , Building AS BuildingID    " +
                    "      , Floor AS FloorID          " +
                    "      , Zone AS ZoneID    " +
                    "      , Room AS RoomID    " +
                    "      , ScheduledDate     " +
                    "      , TypeKey           " +
                    "   FROM tblWorkTracking     " +
                    "     WHERE WorkType = 'SR'     " +
                    "       ORDER BY StartTime DESC     " +
                    "";
            // The previous cursor is closed first. On failure cursor keeps it, closed, or null, and
            // WorkTrackingCursor draws nothing.
            if (cursor != null)
            {
                cursor.close();
            }
            cursor = myDB.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }
    }

    protected void WorkTrackingCursor()
    {
        try
        {
            TableLayout maintabledb = (TableLayout) findViewById(R.id.maintabledb);
            // Rows from any earlier draw are removed first, so a redraw after onActivityResult
            // does not duplicate entries.
            maintabledb.removeAllViews();

            if (cursor == null)
            {
                return;
            }
            // On an empty result moveToFirst finds no row and isFirst returns false, so the table
            // is left empty.
            cursor.moveToFirst();

            if (!cursor.isFirst())
            {
                return;
            }

            // 1-based entry counter; offset per view type it gives distinct ids, e.g. the third
            // entry gets row 100003, button 120003, text 130003 and spacer row 200003.
            int cursorCnt = 0;
            do
            {
                cursorCnt++;
                // Any null column here or in the fields below throws; the outer catch then stops
                // the loop, keeping only the rows already drawn.
                String StartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
                String EndTime = cursor.getString(cursor.getColumnIndex("EndTime"));
                // 13-character timestamps carry a single-digit month
                String vOneDigitMonth = "";
                if (StartTime.length() == 13)
                {
                    vOneDigitMonth = "yes";
                }


                String Description = cursor.getString(cursor.getColumnIndex("Description"));
                String WorkType = cursor.getString(cursor.getColumnIndex("WorkType"));
                String Status = cursor.getString(cursor.getColumnIndex("Status"));
                String FacilityID = cursor.getString(cursor.getColumnIndex("FacilityID"));
                String BuildingID = cursor.getString(cursor.getColumnIndex("BuildingID"));
                String FloorID = cursor.getString(cursor.getColumnIndex("FloorID"));
                String ZoneID = cursor.getString(cursor.getColumnIndex("ZoneID"));
                String RoomID = cursor.getString(cursor.getColumnIndex("RoomID"));
                String ScheduledDate = cursor.getString(cursor.getColumnIndex("ScheduledDate"));
                String TypeKey = cursor.getString(cursor.getColumnIndex("TypeKey"));

                TableRow tableRow = new TableRow(this);
                tableRow.setId(cursorCnt+100000);
                tableRow.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                tableRow.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View viewParam)
                    {
                    }
                });

                Button btn = new Button(this);
                btn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The tag, set from TypeKey further down, identifies which entry was
                        // tapped; it is saved to tblUserInfo before WorkGroupEdit is opened.
                        String btnTag = v.getTag().toString();
                        UpdatePWScheduleKey(btnTag);
                        try
                        {
                            final Intent intent = new Intent(v.getContext(), WorkGroupEdit.class);
                            startActivityForResult(intent, GET_CODE);
                            ViewWorkTrackingSR.this.finish();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });


                // Timestamps are read as a 4-digit year followed by month, day, hour, minute and
                // second; the last eight characters of the remainder are always day, hour, minute
                // and second.
                String StartTimeY = StartTime.substring(0,4);
                String StartTimeMD = StartTime.substring(4,StartTime.length());
                String EndTimeY = "";
                String EndTimeMD = "";
                // An empty EndTime means no out time yet; the year/rest split is skipped and the
                // out line stays blank.
                if (EndTime.length()>0)
                {
                    EndTimeY = EndTime.substring(0,4);
                    EndTimeMD = EndTime.substring(4,EndTime.length());
                }
                // Two-digit month unless the 13-character flag is set; with 14 characters the
                // remainder has 10 and the month is its first two.
                String StartTimeMM = StartTimeMD.substring(0,2);
                if (vOneDigitMonth == "yes")
                {
                    StartTimeMM = StartTimeMD.substring(0,1);
                }
                // Fields are counted from the end so both widths work: with a 10-character
                // remainder day is 2..4, hour 4..6, minute 6..8, second 8..10; with 9 characters
                // each shifts left by one.
                String StartTimeDD = StartTimeMD.substring(StartTimeMD.length()-8,StartTimeMD.length()-6);
                String StartTimeHH = StartTimeMD.substring(StartTimeMD.length()-6,StartTimeMD.length()-4);
                String StartTimeMI = StartTimeMD.substring(StartTimeMD.length()-4,StartTimeMD.length()-2);
                String StartTimeSS = StartTimeMD.substring(StartTimeMD.length()-2,StartTimeMD.length()+0);
                String EndTimeMM = "";
                String EndTimeDD = "";
                String EndTimeHH = "";
                String EndTimeMI = "";
                String EndTimeSS = "";
                if (EndTimeMD.length()>0)
                {
                    EndTimeMM = EndTimeMD.substring(0,2);
                    // EndTime's own length gives its month width, as it may differ from StartTime's.
                    if (EndTime.length() == 13)
                    {
                        EndTimeMM = EndTimeMD.substring(0,1);
                    }
                    // Same end-relative slicing as the start time: day, hour, minute and second
                    // are the last eight characters.
                    EndTimeDD = EndTimeMD.substring(EndTimeMD.length()-8,EndTimeMD.length()-6);
                    EndTimeHH = EndTimeMD.substring(EndTimeMD.length()-6,EndTimeMD.length()-4);
                    EndTimeMI = EndTimeMD.substring(EndTimeMD.length()-4,EndTimeMD.length()-2);
                    EndTimeSS = EndTimeMD.substring(EndTimeMD.length()-2,EndTimeMD.length()+0);
                }

                // Without an out time the label "Out: " is still printed, keeping every button's
                // text at the same line count.
                String printEndTime = "\nOut: ";
                if (EndTimeMD.length()>0)
                {
                    printEndTime = "\nOut: "+EndTimeMM.toString()+"/"+EndTimeDD.toString()+"/"+EndTimeY.toString()+
                            " "+EndTimeHH.toString()+":"+EndTimeMI.toString()+":"+EndTimeSS.toString();
                }
                btn.setId(cursorCnt+120000);
                // Dates are shown month/day/year with a 24-hour time taken straight from the
                // stored digits.
                btn.setText(
                        WorkType.toString()+": "+TypeKey.toString()+": "+Description.toString()+
                                "\nSchedule: "+ScheduledDate.toString()+": "+Status.toString()+
                                "\nIn: "+StartTimeMM.toString()+"/"+StartTimeDD.toString()+"/"+StartTimeY.toString()+
                                " "+StartTimeHH.toString()+":"+StartTimeMI.toString()+":"+StartTimeSS.toString()+
                                printEndTime.toString()+
                                "\nLocation: "+BuildingID.toString()+" / "+FloorID.toString()+" / "+ZoneID.toString()+" / "+RoomID.toString()+
                                ""
                );
                btn.setGravity(Gravity.LEFT);     // LEFT, RIGHT, CENTER
                // Fixed size in pixels, so the text can be clipped on long descriptions or small
                // screens.
                btn.setWidth(480);
                btn.setHeight(180);
                btn.setTag(TypeKey.toString());


                btn.setBackgroundResource(R.drawable.btn_blue);
                btn.setTextColor(android.graphics.Color.WHITE);


                tableRow.addView(btn);

                // Each entry adds two table rows: this one with the button, then one with an empty
                // text view beneath it.
                maintabledb.addView(tableRow,new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TableRow tableRow2 = new TableRow(this);
                tableRow2.setId(200000+cursorCnt);
                tableRow2.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));



                // The empty text view adds spacing between consecutive entry buttons.
                TextView txt = new TextView(this);
                txt.setId(130000+cursorCnt);
                tableRow2.addView(txt);
                maintabledb.addView(tableRow2, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            }while (cursor.moveToNext());
        }
        catch (Exception e)
        {
        }
    }


    /**
     * The UPDATE has no WHERE clause, so every row in tblUserInfo gets the new key; the value is
     * bound as a parameter, and any database error is silently ignored.
     */
    protected void UpdatePWScheduleKey(String PWScheduleKey)
    {
        try
        {
            String sql = "" +
                    "  UPDATE tblUserInfo                                  "+
                    "SET PWScheduleKey = ?     ";
            myDB.execSQL(sql, new Object[] { PWScheduleKey });
        }
        catch (Exception e)
        {
        }
    }


}
