/*
 * Downloads location and work-order rows for the user's site from a SOAP service, stores them in
 * local SQLite tables, then opens WorkGroupAll. onCreate opens the database and loads SITE and
 * WEBSITE from tblUserInfo. The button runs DownloadData, which recreates tblLocation and tblPW
 * and then, for each active building in tblFirstLocation, runs downLoadNsave and PWProcess. Both
 * send SQL text through downLoadLocation, which leaves the response text in vTest1.
 * SetLocationFromString and SetPWFromString parse vTest1 and insert rows through CreateLocation
 * and CreatePW. The fields myDB, c, vTest1 and vFailed carry state between these calls, so the
 * calls must run in this order.
 */
package com.JaldeVex;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadBuildingData extends ListActivity {

	/**
	 * Shared database handle: DBOpen opens it, DownloadData closes it and reopens it, and its
	 * finally block closes it again, so GetUseBarcode has to open its own.
	 */
	SQLiteDatabase myDB;
	/**
	 * Cursor shared by GetWebSite, GetFirstLocation and GetUseBarcode; nothing inside the
	 * GetFirstLocation loop reassigns it, so that loop's iteration stays intact.
	 */
	Cursor c;
	/**
	 * SITE and WEBSITE keep these defaults when tblUserInfo has no row or the query throws; they
	 * are sent with every SOAP call and SITE filters every query.
	 */
	private String WEBSITE = "demo";
	private String SITE = "Demo Facility";

	private TextView tvWebSite = null;
	private TextView tvSite = null;

	private String vUseBarcode = "";
	String vToday;
	Calendar calToday;

	SoapObject Soapresult;
	SoapSerializationEnvelope envelope;
	KvmSerializable serializable;
	HttpTransportSE androidHttpTransport;
	Object result;
	SoapObject request;
	SoapPrimitive resultString;

	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_NAME = "getDDL";
	private static final String SOAP_ACTION = "/getDDL";
	private static final String URL = "https://soap.example/service1.asmx";
	/**
	 * Text form of the last SOAP response body; each call first resets it to an empty string, so a
	 * failed call leaves an empty string for the parsers.
	 */
	private String vTest1 = "";
	/**
	 * Set when downLoadLocation or GetFirstLocation throws; DownloadData clears it before a run
	 * and checks it afterwards.
	 */
	private boolean vFailed = false;

	static final String TAG = "BRActivity";

	private static final ArrayList ArrayList = null;
	private TextView tv = null;
	/**
	 * openOrCreateDatabase creates the file at this absolute path if it does not exist.
	 */
	String path = "/data/data/com.JaldeVex/databases"
			+ File.separator + "SRTracking.db";

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL string literal, for example A'B
	 * becomes A''B; null becomes an empty string.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadbuildingdata);
		// permitAll lets the SOAP calls that the click handler triggers run on the main thread
		// without StrictMode rejecting them.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		tv = (TextView) findViewById(R.id.text1);
		tvWebSite = (TextView) findViewById(R.id.WebSite);
		tvSite = (TextView) findViewById(R.id.Site);
		// Transparent text keeps both views in the layout but hides their values.
		tvWebSite.setTextColor(Color.TRANSPARENT);
		tvSite.setTextColor(Color.TRANSPARENT);

		// The database must be open before GetWebSite queries it, and the text views are filled
		// only after SITE and WEBSITE are loaded.
		DownloadBuildingData.this.DBOpen();
		DownloadBuildingData.this.GetWebSite();

		tvWebSite.setText(WEBSITE.toString());
		tvSite.setText(SITE.toString());

		Button button_downloaddata = (Button) findViewById(R.id.DownloadData);

		button_downloaddata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The whole download runs synchronously inside the click handler.
				DownloadBuildingData.this.DownloadData();
			}
		});

	}

	protected void DBOpen() {
		myDB = openOrCreateDatabase(path.toString(), MODE_PRIVATE, null);
	}

	/**
	 * Reads only the first tblUserInfo row; any exception is swallowed, so SITE and WEBSITE keep
	 * their previous values.
	 */
	protected void GetWebSite() {
		try {
			String sqlCommand = " SELECT Site                 ,  WebSite                 "
					+ "   FROM tblUserInfo     ";
			c = myDB.rawQuery(sqlCommand, null);

			if ((c != null)) {
				c.moveToFirst();
				if (c.isFirst()) {
					SITE = c.getString(c.getColumnIndex("Site"));
					WEBSITE = c.getString(c.getColumnIndex("WebSite"));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
		}
	}

	protected void DownloadData() {

		// Closes any handle that is still open and starts this run on a fresh one.
		if (myDB != null) {
			myDB.close();
		}
		myDB = openOrCreateDatabase(path.toString(), MODE_PRIVATE, null);
		// Cleared here so that a failure from an earlier click cannot block this run.
		vFailed = false;

		try {
			// Both tables are dropped and recreated empty before FirstLocationProcess inserts into
			// them, so each run replaces all earlier data.
			DownloadBuildingData.this.CreateTableLocation();
			DownloadBuildingData.this.CreateTablePW();
			DownloadBuildingData.this.FirstLocationProcess();

		} catch (SQLiteException se) {

		} finally {
			// Runs even after an SQLiteException, leaving the database closed for GetUseBarcode.
			try {
				if (myDB != null) {
					myDB.close();
				}
			} catch (Exception e) {
			}
			;
		}

		// A failed download stops here, and the user stays on this screen.
		if (vFailed) {
			showToast("Download failed.");
			return;
		}

		DownloadBuildingData.this.GetUseBarcode();

		Bundle bundle = new Bundle();

		// Starts WorkGroupAll with an empty bundle, then finish removes this screen from the back
		// stack.
		startActivityForResult(new Intent(DownloadBuildingData.this,
				WorkGroupAll.class).putExtras(bundle), 0);
		finish();
	}

	protected void FirstLocationProcess() {

		// GetFirstLocation catches its own exceptions and sets vFailed, so this outer catch only
		// guards the call.
		try {
			DownloadBuildingData.this.GetFirstLocation();
		} catch (Exception e) {
		}

	}

	protected void CreateTableLocation() {

		try {

			// Because Barcode is the primary key, a second row with the same barcode fails to
			// insert and CreateLocation swallows the error, so the first row for each barcode is
			// kept.
			myDB.execSQL("DROP TABLE IF EXISTS " + "tblLocation ");

			String sql = "  CREATE TABLE IF NOT EXISTS tblLocation "
					+ "        (                             "

					+ "         FacilityID   VARCHAR      "
					+ "       , Building     VARCHAR      "
					+ "       , Floor        VARCHAR      "
					+ "       , Zone         VARCHAR      "
					+ "       , Room         VARCHAR      "
					+ "       , Barcode      VARCHAR PRIMARY KEY     "
					+ "       , CItemGroupID VARCHAR      " + "        );                         ";

			myDB.execSQL(sql);

		} catch (Exception e) {
		}

	}

	protected void SetLocationFromString(String sResult) {
		try {
			// Only the piece after the first "diffgram" is parsed; if the text lacks that marker,
			// as with an empty vTest1, index 1 throws, the catch absorbs it and nothing is
			// inserted.
			String[] sQryCommandRs = sResult.split("diffgram");

			for (int i = 0; i < sQryCommandRs.length; i++) {
			}

			// Each piece after this split holds one row of name=value pairs.
			String[] sRowsData = sQryCommandRs[1].split("QryCommand=anyType");

			String sFacilityID = "";
			String sBuilding = "";
			String sFloor = "";
			String sZone = "";
			String sRoom = "";
			String sBarcode = "";
			String sCItemGroupID = "";

			// Each row holds "name=value; " pairs; the last column completes the row.
			for (int i = 0; i < sRowsData.length; i++) {

				// Columns are taken by position, not by name, so the server's column order must
				// match the j cases below.
				String[] sCols = sRowsData[i].split("; ");

				for (int j = 0; j < sCols.length; j++) {

					String sCol = sCols[j].toString();

					// A piece whose first character is "=" or that has no "=" is skipped but still
					// uses up its position, so the variable for that position keeps the previous
					// row's value.
					if (sCol.indexOf("=") > 0) {
						String[] sColNameValue = sCol.split("=");
						// Only the text after the first "=" is kept, and anyType{} (the text of an
						// empty value) becomes an empty string; for example, "{FacilityID=F1"
						// yields F1 and "CItemGroupID=anyType{}" yields "".
						sColNameValue[0] = sColNameValue[0].replace("{", "");
						sColNameValue[1] = sColNameValue[1].replace(
								"anyType{}", "");
						if (j == 0) {
							sFacilityID = sColNameValue[1].toString();
						} else if (j == 1) {
							sBuilding = sColNameValue[1].toString();
						} else if (j == 2) {
							sFloor = sColNameValue[1].toString();
						} else if (j == 3) {
							sZone = sColNameValue[1].toString();
						} else if (j == 4) {
							sRoom = sColNameValue[1].toString();
						} else if (j == 5) {
							sBarcode = sColNameValue[1].toString();
						} else if (j == 6) {
							sCItemGroupID = sColNameValue[1].toString();
							// A row is inserted only once position 6 is reached, so a row with
							// fewer than seven pairs adds nothing.
							CreateLocation(sFacilityID, sBuilding,
									sFloor, sZone, sRoom, sBarcode,
									sCItemGroupID);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	protected void CreateLocation(String pFacilityID, String pBuilding,
			String pFloor, String pZone, String pRoom, String pBarcode,
			String pCItemGroupID) {

		try {
			String sql = "        INSERT INTO tblLocation                            (                      "
					+ "                    FacilityID           "
					+ "                  , Building             "
					+ "                  , Floor                "
					+ "                  , Zone                 "
					+ "                  , Room                 "
					+ "                  , Barcode              "
					+ "                  , CItemGroupID         "
					+ "                  )                      "
					+ "           VALUES (                      "
					+ "                    ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  );                             ";

			// Values go in as bound arguments; a failed insert, such as a duplicate barcode, is
			// swallowed.
			myDB.execSQL(sql, new Object[] { pFacilityID, pBuilding, pFloor,
					pZone, pRoom, pBarcode, pCItemGroupID });

		} catch (Exception e) {
		}

	}

	/**
	 * Loops over the active buildings, filtered case-insensitively by SITE when SITE is not empty,
	 * and for each one fills tblLocation and then tblPW.
	 */
	protected void GetFirstLocation() {

		try {
			String sqlCommand = " SELECT FacilityID                , Building         "
					+ "   FROM tblFirstLocation     "
					+ "     WHERE IsDownload = 'Active'  ";
			String[] sqlArgs = null;

			if (!SITE.toString().equals("")) {
				sqlCommand = sqlCommand + "       AND FacilityID = ? COLLATE NOCASE ";
				sqlArgs = new String[] { SITE.toString() };
			}

			// With an empty result, isFirst is false, the loop never runs and the download counts
			// as a success with empty tables.
			c = myDB.rawQuery(sqlCommand, sqlArgs);
			if ((c != null)) {

				c.moveToFirst();
				if (c.isFirst()) {
					do {

						String sBuilding = c.getString(c
								.getColumnIndex("Building"));

						// downLoadLocation records failures in vFailed without throwing, so the
						// loop goes on to later buildings even after one fails.
						DownloadBuildingData.this.downLoadNsave(sBuilding);

						// personel workorder
						DownloadBuildingData.this.PWProcess(sBuilding);

					} while ((c.moveToNext() == true));
				}
			}
		} catch (Exception e) {
			// Reached when the local query or the cursor access throws; DownloadData then reports
			// the failure.
			vFailed = true;
		}

	}

	// ------------------ Personal Work Order ------------------//
	protected void CreateTablePW() {

		try {

			myDB.execSQL("DROP TABLE IF EXISTS " + "tblPW ");

			// PMGuideKey is never written by CreatePW, so it stays null in every row.
			String sql = "  CREATE TABLE IF NOT EXISTS tblPW "
					+ "        (                             "

					+ "         PWScheduleKey   VARCHAR  PRIMARY KEY    "
					+ "       , FacilityID      VARCHAR      "
					+ "       , ScheduledDate   VARCHAR      "
					+ "       , Shift           VARCHAR      "
					+ "       , WorkGroup       VARCHAR      "
					+ "       , Description     VARCHAR      "
					+ "       , Status          VARCHAR      "
					+ "       , LocationKey     VARCHAR      "
					+ "       , Building        VARCHAR      "
					+ "       , Floor           VARCHAR      "
					+ "       , Zone            VARCHAR      "
					+ "       , Room            VARCHAR      "
					+ "       , WorkType        VARCHAR      "
					+ "       , Barcode         VARCHAR      "
					+ "       , PMGuideKey      VARCHAR      " + "        );                         ";

			myDB.execSQL(sql);

		} catch (Exception e) {
		}

	}

	protected void PWProcess(String pBulding) {
		try {

			vToday = DownloadBuildingData.this.GetToday();

			// Query text in SQL Server syntax (CONVERT, DATEADD) that the remote service runs; its
			// 13 output columns map, by position, onto the 13 cases in SetPWFromString.
			String vSQL = "  SELECT     B.AutoKey      AS PWScheduleKey                           , A.FacilityID                "
					+ "           , CONVERT(nvarchar(10), A.ScheduledDate, 101) AS ScheduledDate  "
					+ "           , 'Shift' AS  Shift                "
					+ "           , B.EquipID AS  WorkGroup                    "
					+ "           , A.Description                    "
					+ "           , A.Status                    "
					+ "           , B.AutoKey      AS PWScheduleKey  "
					+ "           , C.FloorID      AS Building  "
					+ "           , C.AreaID       AS Floor     "
					+ "           , C.SubLocation1 AS Zone      "
					+ "           , C.SubLocation2 AS Room      "
					+ "           , 'SR'           AS WorkType  "
					+ "    FROM WebFAMS.dbo.qryPM A             "
					+ "      INNER JOIN WebFAMS.dbo.tblPMEquip B"
					+ "         ON A.FacilityID = B.FacilityID  "
					+ "        AND A.PMKey      = B.PMKey       "
					+ "      INNER JOIN WebFAMS.dbo.tblEquip C  "
					+ "         ON B.FacilityID = C.FacilityID  "
					+ "        AND B.EquipID    = C.ID          ";

			// SITE and the building name are escaped because they are pasted into string literals.
			vSQL = vSQL + "      WHERE A.FacilityID = '" + escapeQuotes(SITE) + "' ";
			vSQL = vSQL + "        AND C.FloorID IN ('" + escapeQuotes(pBulding)
					+ "')                                   ";

			// vToday, in MM/dd/yyyy form from GetToday, sets both bounds: ScheduledDate must be
			// after one day before today and before eight days after today.
			vSQL = vSQL
					+ "        AND (A.ScheduledDate < DATEADD(Day, 8, CONVERT(DATETIME, '"
					+ vToday.toString() + "', 102)))   ";
			vSQL = vSQL
					+ "        AND (A.ScheduledDate > DATEADD(Day, -1, CONVERT(DATETIME, '"
					+ vToday.toString() + "', 102)))   ";
			vSQL = vSQL + "        ORDER BY B.AutoKey DESC ";

			DownloadBuildingData.this.downLoadLocation(WEBSITE, SITE,
					"QryCommand", vSQL);

			// If the call failed, vTest1 is empty, the parser finds no diffgram piece and this
			// building adds no work orders.
			DownloadBuildingData.this.SetPWFromString(vTest1.toString());

		} catch (Exception e) {
		}

	}

	protected void SetPWFromString(String sResult) {
		try {
			String[] sQryCommandRs = sResult.split("diffgram");

			for (int i = 0; i < sQryCommandRs.length; i++) {
			}

			// Same row and column split as SetLocationFromString, with 13 positions in place of 7.
			String[] sRowsData = sQryCommandRs[1].split("QryCommand=anyType");

			String sPWScheduleKey = "";
			String sFacilityID = "";
			String sScheduledDate = "";
			String sShift = "";
			String sWorkGroup = "";
			String sDescription = "";
			String sStatus = "";
			String sLocationKey = "";
			String sBuilding = "";
			String sFloor = "";
			String sZone = "";
			String sRoom = "";
			String sWorkType = "";

			// Each row holds "name=value; " pairs; the last column completes the row.
			for (int i = 0; i < sRowsData.length; i++) {

				String[] sCols = sRowsData[i].split("; ");

				for (int j = 0; j < sCols.length; j++) {

					String sCol = sCols[j].toString();

					if (sCol.indexOf("=") > 0) {
						String[] sColNameValue = sCol.split("=");
						sColNameValue[0] = sColNameValue[0].replace("{", "");
						sColNameValue[1] = sColNameValue[1].replace(
								"anyType{}", "");
						if (j == 0) {
							sPWScheduleKey = sColNameValue[1].toString();
						} else if (j == 1) {
							sFacilityID = sColNameValue[1].toString();
						} else if (j == 2) {
							sScheduledDate = sColNameValue[1].toString();
						} else if (j == 3) {
							sShift = sColNameValue[1].toString();
						} else if (j == 4) {
							sWorkGroup = sColNameValue[1].toString();
						} else if (j == 5) {
							sDescription = sColNameValue[1].toString();
						} else if (j == 6) {
							sStatus = sColNameValue[1].toString();
						} else if (j == 7) {
							sLocationKey = sColNameValue[1].toString();
						} else if (j == 8) {
							sBuilding = sColNameValue[1].toString();
						} else if (j == 9) {
							sFloor = sColNameValue[1].toString();
						} else if (j == 10) {
							sZone = sColNameValue[1].toString();
						} else if (j == 11) {
							sRoom = sColNameValue[1].toString();
						} else if (j == 12) {
							sWorkType = sColNameValue[1].toString();
							// Insertion happens only at position 12, which holds the last selected
							// column.
							CreatePW(sPWScheduleKey, sFacilityID, sScheduledDate,
									sShift, sWorkGroup, sDescription, sStatus,
									sLocationKey, sBuilding, sFloor, sZone,
									sRoom, sWorkType);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	protected void CreatePW(String pPWScheduleKey, String pFacilityID,
			String pScheduledDate, String pShift, String pWorkGroup,
			String pDescription, String pStatus, String pLocationKey,
			String pBuilding, String pFloor, String pZone, String pRoom,
			String pWorkType) {

		try {

			String sql = "        INSERT INTO tblPW                            (                      "
					+ "                    PWScheduleKey        "
					+ "                  , FacilityID           "
					+ "                  , ScheduledDate        "
					+ "                  , Shift                "
					+ "                  , WorkGroup            "
					+ "                  , Description          "
					+ "                  , Status               "
					+ "                  , LocationKey          "
					+ "                  , Building             "
					+ "                  , Floor                "
					+ "                  , Zone                 "
					+ "                  , Room                 "
					+ "                  , WorkType             "
					+ "                  )                      "
					+ "           VALUES (                      "
					+ "                    ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  , ?     "
					+ "                  );                             ";

			// A duplicate PWScheduleKey fails the insert and the error is swallowed, so the first
			// such row stays.
			myDB.execSQL(sql, new Object[] { pPWScheduleKey, pFacilityID,
					pScheduledDate, pShift, pWorkGroup, pDescription, pStatus,
					pLocationKey, pBuilding, pFloor, pZone, pRoom, pWorkType });

		} catch (Exception e) {
		}

	}

	// ----------------- end personal work order ------------------//

	// ------------------ Get UseBarcode ------------------//
	protected void GetUseBarcode() {

		// Needed because DownloadData has already closed myDB; this method closes the handle again
		// before returning.
		myDB = openOrCreateDatabase(path.toString(), MODE_PRIVATE,
				null);

		try {

			String sqlCommand = " SELECT UseBarcode           "
					+ "   FROM tblUserInfo     ";

			c = myDB.rawQuery(sqlCommand, null);

			if ((c != null)) {

				c.moveToFirst();
				if (c.isFirst()) {

					// The value is read into vUseBarcode, but DownloadData does not pass it to
					// WorkGroupAll.
					vUseBarcode = c.getString(c.getColumnIndex("UseBarcode"));

					c.moveToNext();

				}
			}
		} catch (Exception e) {
		}

		try {
			if (myDB != null) {
				myDB.close();
			}
		} catch (Exception e) {
		}
		;
	}

	// ------------------ Get Today ------------------//
	protected String GetToday() {
		String vLocalToday = "";
		try {
			calToday = Calendar.getInstance();

			String vTemp1 = Integer.toString(calToday.get(Calendar.MONTH) + 1);
			if (vTemp1.length() < 2) {
				vTemp1 = "0" + Integer.toString(calToday.get(Calendar.MONTH)
						+ 1);
			} else {
				vTemp1 = Integer.toString(calToday.get(Calendar.MONTH) + 1);
			}
			String vTemp2 = Integer.toString(calToday.get(Calendar.DATE));
			if (vTemp2.length() < 2) {
				vTemp2 = "0" + calToday.get(Calendar.DATE);
			} else {
				vTemp2 = calToday.get(Calendar.DATE) + "";
			}

			vLocalToday = vTemp1.toString() + "/" + vTemp2.toString() + "/"
					+ calToday.get(Calendar.YEAR);

			return vLocalToday.toString();
		} catch (Exception e) {
			return "";
		}

	}
	
	/**
	 * Calls the service's downLoad operation with the site and a table name and leaves the
	 * response text in vTest1; errors are swallowed and vTest1 stays empty.
	 */
	protected void downLoad(String pWebSite, String pFacilityID,
			String pReturnTableName) {
		try {
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;
			vTest1 = "";

			request = new SoapObject(NAMESPACE, "downLoad");
			request.addProperty("webSite", pWebSite.toString());
			request.addProperty("FacilityID", pFacilityID.toString());
			request.addProperty("tableName", pReturnTableName.toString());

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 qualify parameters with the namespace, as ASP.NET web services
			// expect.
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);

			androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call("/downLoad", envelope);
			// A SOAP fault in bodyIn is not a SoapObject, so this cast throws and the catch
			// handles it.
			Soapresult = (SoapObject) envelope.bodyIn;

			// SoapObject.toString writes nested properties as name=value; pairs inside braces,
			// which is the format the two string parsers split.
			vTest1 = Soapresult.toString();

		} catch (Exception e) {
		}
	}
	
	/**
	 * Same call pattern as downLoad, plus whereClause, which carries a complete SQL query; a
	 * failure here sets vFailed.
	 */
	protected void downLoadLocation(String pWebSite, String pFacilityID,
			String pReturnTableName, String pWhereClause) {
		try {
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;
			vTest1 = "";

			request = new SoapObject(NAMESPACE, "downLoadLocation");
			request.addProperty("webSite", pWebSite.toString());
			request.addProperty("FacilityID", pFacilityID.toString());
			request.addProperty("tableName", pReturnTableName.toString());
			request.addProperty("whereClause", pWhereClause.toString());

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);

			androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport
					.call("/downLoadLocation", envelope);
			Soapresult = (SoapObject) envelope.bodyIn;

			vTest1 = Soapresult.toString();

		} catch (Exception e) {
			// The only failure signal from a SOAP call; PWProcess and downLoadNsave only see an
			// empty vTest1.
			vFailed = true;
		}
	}
	
	protected void downLoadNsave(String pBuilding) {
		try {

			// Quoted list entry for the IN clause; for example, building A'B becomes '  'A''B''
			// with its quote doubled.
			String vBuilding = "  '" + escapeQuotes(pBuilding) + "'";

			String vSQL = " SELECT A.FacilityID                                                               , RTRIM(A.FloorID) AS Building                                                "
					+ "      , RTRIM(A.ID) AS [Floor]                                                      ";
			vSQL = vSQL
					+ "      , RTRIM(A.SubLocation1) AS Zone                                               ";
			vSQL = vSQL
					+ "      , RTRIM(A.SubLocation2) AS Room                                               ";
			// Barcode joins five BC parts; the filters below require each part to be non-empty, so
			// every result row has all five.
			vSQL = vSQL
					+ "      , C.BC_Facility + B.BC_Floor + BC_Area + BC_Zone + BC_Room AS Barcode  ";
			// CItemGroupID is always empty, and the seven columns follow the positions in
			// SetLocationFromString.
			vSQL = vSQL + "      , '' AS CItemGroupID                      ";
			vSQL = vSQL + "   FROM tblLocation A                                                        ";
			vSQL = vSQL + "     Inner join tblFacility C                                                ";
			vSQL = vSQL + "       on A.FacilityID = C.ID                                                ";
			vSQL = vSQL + "     Inner join tblFloor B                                                   ";
			vSQL = vSQL + "       on A.FloorID = B.ID                                                   ";
			vSQL = vSQL + "      and A.FacilityID = B.FacilityID                                        ";
			vSQL = vSQL + "       WHERE A.FacilityID = '" + escapeQuotes(SITE) + "'   ";
			vSQL = vSQL
					+ "        AND (A.Type LIKE N'%Equipment%')                                      ";
			vSQL = vSQL
					+ "        AND (C.BC_Facility > '')                                             ";
			vSQL = vSQL
					+ "        AND (B.BC_Floor > '')                                                ";
			vSQL = vSQL
					+ "        AND (A.BC_Area > '')                                                 ";
			vSQL = vSQL
					+ "        AND (A.BC_Zone > '')                                                 ";
			vSQL = vSQL
					+ "        AND (A.BC_Room > '')                                                 ";
			// The doubled quote inside this literal matches one apostrophe, so rooms with an
			// apostrophe in SubLocation2 are left out.
			vSQL = vSQL
					+ "        AND (NOT (A.SubLocation2 LIKE N'%''%'))                              ";
			vSQL = vSQL + "        AND A.FloorID IN (" + vBuilding + ")                                   ";

			DownloadBuildingData.this.downLoadLocation(WEBSITE, SITE,
					"QryCommand", vSQL);

			DownloadBuildingData.this
					.SetLocationFromString(vTest1.toString());

		} catch (Exception e) {
		}

	}
	
}
