/*
 * An activation screen that reads stored connection details from the local SQLite table
 * tblUserInfo to prefill its four fields, then sends what the user enters to a remote SOAP
 * service. On login, verifyUserActivation returns a facility number, and GetSiteCode turns that
 * into a site code. The code stores a transfer file name built from these values in
 * SharedPreferences, then opens DownloadDB with the credentials and closes this screen. The cursor
 * c and the SOAP fields are shared between methods, so DBOpen, GetUserInfo and UserInfoCursor must
 * run in that order before the database is closed.
 */
package com.JaldeVex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Activate extends AppCompatActivity {
    static final String TAG = "BRActivity";

    private Button btnLogin;
    private EditText ETWebSite, ETSite, ETUserID, ETPassword;
    private TextView TVerrormsg;
    String vFirstLoad = "";
    /**
     * Holds the tblUserInfo query result from GetUserInfo until UserInfoCursor reads it; onCreate
     * closes it afterwards.
     */
    Cursor c;
    /**
     * Filled by UserInfoCursor from the last row read; stays "" when the table has no row or the
     * query fails.
     */
    String WEBSITE = "";
    String SITE = "";
    String USERID = "";
    String USERPASSWORD = "";
    String SAVEDPASSWORD = "";
    /**
     * Fixed absolute path handed to openOrCreateDatabase, so the database is created there if it
     * does not exist.
     */
    String path = "/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";
    SQLiteDatabase myDB;

    /**
     * Shared by both SOAP calls; each call nulls and rebuilds them, so they only hold objects from
     * the most recent call.
     */
    SoapObject request, Soapresult;
    SoapSerializationEnvelope envelope;
    HttpTransportSE androidHttpTransport;
    SoapPrimitive resultString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
            setContentView(R.layout.activate);


        // With permitAll, the SOAP calls made synchronously from the click handler on the main
        // thread raise no StrictMode violation.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        btnLogin = (Button) findViewById(R.id.btnlogin);

        ETWebSite = (EditText) findViewById(R.id.website);
        ETSite = (EditText) findViewById(R.id.site);
        ETUserID = (EditText) findViewById(R.id.atuserid);
        ETPassword = (EditText) findViewById(R.id.atpassword);

        TVerrormsg = (TextView)findViewById(R.id.errormsg);


        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the message from any earlier attempt, so only the result of this press is
                // shown.
                TVerrormsg.setText("");
                PressLogin();
            }
        });

        vFirstLoad = "Y";

        // The cursor is closed before the database it reads from.
        DBOpen();

        GetUserInfo();
        UserInfoCursor();
        if (c != null) c.close();
        DBClose();

        // Prefills only when the stored web site has at least two characters; with no stored row
        // WEBSITE is "" and the fields stay empty. The password field gets SAVEDPASSWORD, not
        // USERPASSWORD.
        if((WEBSITE.length() > 1)){
            ETWebSite.setText(WEBSITE);
            ETSite.setText(SITE);
            ETUserID.setText(USERID);
            ETPassword.setText(SAVEDPASSWORD);
        }

    }



    /**
     * Copies SRTracking.db from the root of external storage to a file in the same directory named
     * after the entered web site and the site code, e.g. web site "acme" and code "X12" give
     * "acme_X12.db". Any exception is swallowed, so a failed copy shows nothing.
     */
    protected void CopyFile() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getExternalStorageDirectory();


            String vSiteCode = "";
            vSiteCode = GetSiteCode(ETWebSite.getText().toString(),ETSite.getText().toString());

            // GetSiteCode returns "" on any failure, so this length check also catches failed
            // calls.
            if(vSiteCode.length() < 2)
            {
                TVerrormsg.setText("Validation Failed.");
                return;
            }

            if (sd.canWrite()) {

                String currentDBPath = File.separator + "SRTracking.db";

                String savedDBFileName = File.separator + (ETWebSite.getText().toString() + "_" + vSiteCode.toString() + ".db");

                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, savedDBFileName);


                // transferFrom copies src.size() bytes starting at position 0, i.e. the whole
                // file; nothing happens if the source is missing.
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
        }
    }



    /**
     * The web site needs at least 2 characters and the other three fields at least 3. A fixed host
     * suffix is removed only in all-lowercase or all-uppercase form; mixed case is left as typed.
     * The stripped value is written back to the field and then used for login.
     */
    protected void PressLogin(){
        if ((ETWebSite.getText().length() > 1) && (ETSite.getText().length() > 2)
                && (ETUserID.getText().length() > 2)  && (ETPassword.getText().length() > 2) ){

            ETWebSite.setText(ETWebSite.getText().toString().replace(".service.example", ""));
            ETWebSite.setText(ETWebSite.getText().toString().replace(".SERVICE.EXAMPLE", ""));

            LoginProcess(ETWebSite.getText().toString(),ETSite.getText().toString(),ETUserID.getText().toString(),ETPassword.getText().toString());

        }else{
            TVerrormsg.setText("Validation Failed..");
        }
    }

    protected void DBOpen(){
        myDB = openOrCreateDatabase(path.toString(), Context.MODE_PRIVATE, null);

    }

    protected void DBClose(){
        // Guards against closing before DBOpen has assigned myDB.
        if (myDB != null)
            myDB.close();
    }

    /**
     * A facility number shorter than 2 characters counts as failure, including the "" returned on
     * any exception. The site code is not checked here; with web site "acme" and code "X12" the
     * stored value is "acme_SRTracking_X12", or "acme_SRTracking_" if the code is empty. The extra
     * "Site" carries the facility number returned by the server, not the typed site.
     */
    protected void LoginProcess(String vWebSite, String vSite, String vUserID, String vPassword )
    {

        String vFacilityNo = "";

        vFacilityNo = verifyUserActivation(vWebSite.toString(),vSite.toString(),vUserID.toString(),vPassword.toString());

        if(vFacilityNo.length() < 2)
        {
            TVerrormsg.setText("Validation Failed.");
            return;
        }

        String vNoWrapSite = vFacilityNo.toString();

        String vSiteCode = "";

        vSiteCode = GetSiteCode(vWebSite.toString(),vNoWrapSite.toString());

        SharedPreferences pref = getSharedPreferences("SR_Tracking", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        String transferFile = vWebSite.toString() + "_" + "SRTracking" +  "_" + vSiteCode.toString();
        editor.putString("transfer_" + "SRTracking",transferFile);// Storing string
        // commit writes the preference synchronously, before DownloadDB starts.
        editor.commit();

        try{

            Bundle extras = new Bundle();

            extras.putString("WebSite", vWebSite.toString());
            extras.putString("Site", vNoWrapSite.toString());
            extras.putString("UserID", vUserID.toString());
            extras.putString("Password", vPassword.toString());

            startActivityForResult(new Intent(Activate.this, DownloadDB.class).putExtras(extras), 0);
            finish();

        }catch(Exception e){

        }
    }

    protected void GetUserInfo() {

        try {

            // Reads every row of tblUserInfo; EmpID and EmpPassword are selected but
            // UserInfoCursor never reads them.
            String strSQL = " SELECT WebSite           , Site              ";
            strSQL += "      , UserID            ";
            strSQL += "      , UserPassword      ";
            strSQL += "      , SavedPassword      ";
            strSQL += "      , EmpID             ";
            strSQL += "      , EmpPassword       ";
            strSQL += "   FROM tblUserInfo     ";

            c = myDB.rawQuery(strSQL, null);

        } catch (Exception e) {
            // On failure c keeps its previous value, which is null on first load, so
            // UserInfoCursor skips it.
            Log.v(TAG, " GetUserInfo Exception e " + e.toString());
        }
    }

    protected void UserInfoCursor() {

        try {

            if (c != null) {
                // On an empty cursor isFirst is false and the loop is skipped. Otherwise each row
                // overwrites the fields, so the last row wins.
                c.moveToFirst();

                if (c.isFirst()) {
                    do {

                        WEBSITE = c.getString(c.getColumnIndex("WebSite"));
                        SITE = c.getString(c.getColumnIndex("Site"));
                        USERID = c.getString(c.getColumnIndex("UserID"));
                        USERPASSWORD = c.getString(c.getColumnIndex("UserPassword"));
                        SAVEDPASSWORD = c.getString(c.getColumnIndex("SavedPassword"));

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            // A missing column makes getColumnIndex return -1 and getString throw; fields already
            // assigned keep their values.
            Log.v(TAG, " UserInfoCursor Exception e " + e.toString());
        }

    }


    /**
     * Sends a SOAP 1.1 request with four string properties, serialized for a .NET-style service.
     * The result is cut from the body's string form: from "Resp{Result=1234; }", split on "="
     * gives "1234; }", and split on ";" gives "1234". Any network, cast or index failure returns
     * "".
     */
    protected String verifyUserActivation(String vWebSite,String vFacilityNo,String vUserID,String vPassword) {

        String vReturn = "";
        String NAMESPACE = "http://tempuri.org/";
        String METHOD_NAME = "verifyUserActivation";
        String SOAP_ACTION = "/verifyUserActivation";
        String URL = "https://test.service.example/service1.asmx";

        try {
            request = null;
            envelope = null;
            androidHttpTransport = null;
            resultString = null;
            request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("webSite", vWebSite.toString());
            request.addProperty("facilityNo", vFacilityNo.toString());
            request.addProperty("userid", vUserID.toString());
            request.addProperty("password", vPassword.toString());

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Soapresult = (SoapObject) envelope.bodyIn;
            vReturn = Soapresult.toString().split("=")[1].toString().split(";")[0].toString();
        } catch (Exception exception) {
        }

        return vReturn;
    }

    /**
     * Same request-and-parse pattern as verifyUserActivation, with only the web site and facility
     * number sent; it returns "" on any failure.
     */
    protected String GetSiteCode(String vWebSite,String vFacilityNo) {

        String vReturn = "";
        String NAMESPACE = "http://tempuri.org/";
        String METHOD_NAME = "GetSiteCode";
        String SOAP_ACTION = "/GetSiteCode";
        String URL = "https://test.service.example/service1.asmx";

        try {
            request = null;
            envelope = null;
            androidHttpTransport = null;
            resultString = null;
            request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("webSite", vWebSite.toString());
            request.addProperty("facilityNo", vFacilityNo.toString());

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Soapresult = (SoapObject) envelope.bodyIn;
            vReturn = Soapresult.toString().split("=")[1].toString().split(";")[0].toString();
        } catch (Exception exception) {
        }

        return vReturn;
    }



}
