/*
 * Records service requests on the device and sends them to a SOAP web service. A typed note plus
 * up to three camera photos, whose paths wait in the three ImagePicture columns of tblUserInfo,
 * becomes one 'Not Sent' row of tblWorkTracking, keyed by time stamps and placed at the chosen
 * product's default location from tblFacility. Sending reads the current site's unsent SR rows
 * through the shared cursor c, posts each as one semicolon-joined string, uploads its photos, and
 * marks the row Sent only when both steps succeed. All database work goes through the one handle
 * myDB, and nearly every query reassigns c, so code that reads c must follow the query that filled
 * it with no other query in between. Most methods swallow exceptions in empty catch blocks, so a
 * failed step shows only as unchanged fields or screen text.
 */
package com.JaldeVex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SRInitiator extends AppCompatActivity {
	
	static final String TAG = "BRActivity";
    /**
     * Pixel bounds used when downsampling a fresh camera photo in onActivityResult; subsampling
     * starts only when both sides exceed these values.
     */
    public static final int DISPLAYWIDTH = 800;
    public static final int DISPLAYHEIGHT = 800;
    int dw;
    int dh;
    /**
     * Content Uri of the MediaStore row made by TakingPicture; the camera writes the photo there
     * and onActivityResult reads it back, so it must survive a rebuild of the screen.
     */
    Uri imageFileUri;
    /**
     * Request code passed with the camera intent.
     */
    static final int CAMERA_RESULT = 0;
    /**
     * File-system path behind imageFileUri; EXIF is read from it, the upright photo is written
     * over it, and this same string is what gets stored in a picture slot.
     */
    String filepath ;
    /**
     * The same path with the Pictures folder prefix removed.
     */
    String filepathDB ;

    Calendar calToday;
    
	private Handler h;
	private Handler hProduct;
	
	String vToday;
	String ProductType = "";
	
    String GPSLatitude = "";
    String GPSLongitude = "";
    String GPSAddress = "";
	
	String vLocation = "";
    String vBarcode = "";
    String SITE = "";
    String vBuilding = "";
    String vFloor = "";
    String vZone = "";
    String vRoom = "";
    String vDescription = "";
    String vRequest = "";
	String vPWScheduleKey = "";
	String vShift = "";
	String vWorkGroup = "";
	String vFirstLoad = "";
	/**
	 * Fixed location of the SQLite file that DBOpen opens or creates.
	 */
	String path = "/data/data/com.JaldeVex/databases" + File.separator + "SRTracking.db";
	
    /**
     * Paths of up to three photos waiting for the next saved request, loaded from tblUserInfo by
     * GetLastImage; an empty string marks a free slot, and slots fill in the order A, B, C.
     */
    String ImagePictureA = "";
    String ImagePictureB = "";
    String ImagePictureC = "";
	
	/**
	 * Empty after a camera result of RESULT_OK and 'No' after any other result; UpdatePicture
	 * files a path only while this is empty.
	 */
	String vTakePic = "";
	String vPic = "";
	
	/**
	 * Single database handle for every query and update; each DBOpen call replaces it with a newly
	 * opened one.
	 */
	SQLiteDatabase myDB;
    /**
     * Cursor shared by almost every query method; each query overwrites it, and WorkTrackingCursor
     * and UserInfoCursor read whatever the last query left here.
     */
    Cursor c;
	Cursor c2;
	
    String vPMQCAllData = "";
	
	String WEBSITE = "";
	String USEBARCODE = "";
	String USEMULTISITE = "";
	String USEBUIDING = "";
    String USERID = "";
    String FullUserName = "";
    String FullUserID = "";

	String TODAYDATE = "";
	String THISMONTH = "";
	String STARTMONTH = "";
	String ENDMONTH = "";
	String STARTWEEK = "";
	String ENDWEEK = "";
	String STARTDATE = "";
	String ENDDATE = "";
    
    String JamsToBuildingID = "";
    String JamsToFloorID = "";
    String JamsToZoneID = "";
    String JamsToRoomID = "";
    
    String FamsToBuildingID = "";
    String FamsToFloorID = "";
    String FamsToZoneID = "";
    String FamsToRoomID = "";

    ImageButton imageButton;
    
	Button btnDownloadBuilding;
	
	private Button btnTakePic = null;
	private Button btnEditPic = null;
	private Button btnRefreshPic = null;
	
	private Spinner SPicMenus;
	private Spinner SPicProduct;
	
	private EditText ETNote;
	private EditText ETNote2;
	
	Bitmap bmp;
	
	String vWorkTrackingAllData = "";
	

	/**
	 * Month offset read from tblFilter by GetFilter and applied by SetMonthFilter; 0 keeps the
	 * current month and -1 selects the previous one.
	 */
	Integer ADDMONTH = 0;
	/**
	 * Age limit in days for the two cleanup queries; it is concatenated into their SQL text as a
	 * number.
	 */
	Integer DURATION = 5;
	
	/**
	 * SOAP objects shared by SmartPhone, SendImages and SendImagesbyType; each call nulls and
	 * rebuilds them, so nothing carries over from one call to the next.
	 */
	SoapObject Soapresult;
	SoapObject request;
	HttpTransportSE androidHttpTransport;
	SoapPrimitive resultString;
	SoapSerializationEnvelope envelope;    
	
	private LocationManager locationManager;
	private LocationListener locationListener;
	
	private TextView tvBarcodeID = null;
	private TextView tvMessage = null;
	private TextView tvMessage2 = null;
	private TextView tvDescription = null;
	private TextView tvEndTime = null;
	private TextView tvStartTime = null;
	private TextView tvEndTime2 = null;
	private TextView tvStartTime2 = null;
	private TextView tvEndTime3 = null;
	private TextView tvStartTime3 = null;
	
	void showToast(CharSequence msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srinitiator);
        // Allowing every thread operation lets the blocking SOAP calls started by the send button
        // run directly on the main thread instead of being rejected as network work on that
        // thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

 			 
		tvMessage = (TextView) findViewById(R.id.textmessage);
		tvMessage2 = (TextView) findViewById(R.id.textmessage2);
		tvDescription = (TextView) findViewById(R.id.textdescription);
		tvEndTime = (TextView) findViewById(R.id.textEndTime);
		tvStartTime = (TextView) findViewById(R.id.textStartTime);
		tvEndTime2 = (TextView) findViewById(R.id.textEndTime2);
		tvStartTime2 = (TextView) findViewById(R.id.textStartTime2);
		tvEndTime3 = (TextView) findViewById(R.id.textEndTime3);
		tvStartTime3 = (TextView) findViewById(R.id.textStartTime3);
		tvBarcodeID = (TextView) findViewById(R.id.BarcodeID);

         // Order matters: the database must be open before GetFilter and GetSite query it, and
         // GetFilter must run before SetMonthFilter so the stored month offset is applied.
         vToday = GetToday();
         DBOpen();
         GetFilter();

         SetMonthFilter(ADDMONTH);
         // GetSite loads SITE, WEBSITE, USERID and the product; the save, send and cleanup paths
         // all filter or key on these values.
         GetSite();

		Button buttonMaintain = (Button) this.findViewById(R.id.ViewRequests);
		buttonMaintain.setOnClickListener(new View.OnClickListener() {    
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				// finish() right after starting the list removes this screen, so returning here
				// goes through onCreate again.
				Intent intent = new Intent(context, ViewWorkTrackingData.class);
				startActivityForResult(intent,0);
				finish();
			}
		});		
		// A long press opens the product picker, which writes the chosen product to tblUserInfo.
		buttonMaintain.setOnLongClickListener(new View.OnLongClickListener( ) {
					@Override
					public boolean onLongClick(View arg0) {
						SpinnerPicProductLongClick();
						return true;
					}
				});
		
		Button btnSendRequests = (Button) this.findViewById(R.id.SendRequests);
		btnSendRequests.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending runs synchronously inside the click: it reads unsent rows, posts each
				// row and its photos, and updates their status before the click returns.
				SendRequests();
			}
		});		
		ETNote = (EditText) findViewById(R.id.EditNote);
		btnTakePic = (Button)  findViewById(R.id.btnTakePic);
		
		 btnTakePic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// GetLastImage runs first so the slot fields match the table before the camera
					// result picks a free slot.
					GetLastImage(); 
					TakingPicture();
				}
			});			
		 btnTakePic.setOnLongClickListener(new View.OnLongClickListener( ) {
						@Override
						public boolean onLongClick(View arg0) {
							// A long press offers editing or recounting the stored pictures.
							SpinnerPicMenusLongClick();
							return true;
						}
					});
		 

		 
		Button btnSaveRequest = (Button) findViewById(R.id.SaveRequest);
		btnSaveRequest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{

					// An empty note stops the save, so photos alone never create a request row.
					if( ETNote.getText().toString().length() < 1 )
					{
						tvMessage.setText("There is no data.");
						tvMessage.setVisibility(View.VISIBLE);

						return;
					}
					
					// This stamp becomes the new row's TypeKey inside SetStartTime, and a second
					// stamp taken there becomes its StartTime.
					String vEndTime = GetTimeStamp();
					
					// Both lookups fill fields that CreateWorkTracking binds: the default location
					// for each product, and the user's full name and ID.
					GetDefaultLocation();
					GetFullUserName();
					SetStartTime(vEndTime);
				}
				catch(Exception ee)
				{
				}	
			}
		});			 
		 
		Button btnProduct = (Button) this.findViewById(R.id.btnProduct);
		btnProduct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final Button btnProduct = (Button) findViewById(R.id.btnProduct);
						// Toggles JAMS to FAMS and FAMS to JAMS; any other label resets to JAMS.
						if( btnProduct.getText().toString().indexOf("JAMS") > -1 ) {
							btnProduct.setText("FAMS");
						}
						else if( btnProduct.getText().toString().indexOf("FAMS") > -1 ) {
							btnProduct.setText("JAMS");
						}
						else {
							btnProduct.setText("JAMS");
						}
						// The label becomes ProductType and is stored in UDF1 of tblUserInfo,
						// where GetSite reads it on the next start.
						ProductType = btnProduct.getText().toString();
						UpdateProduct();
					}
				});			 
		 
		
		Button buttonChangeSite = (Button) this.findViewById(R.id.ChangeSite);
		buttonChangeSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle sendBundle = new Bundle();
				
				// The current site travels to the site chooser in the Bundle under the key 'Site'.
				sendBundle.putString("Site", SITE.toString() );

				
				tvMessage.setText("");
				
		 	           // Clears the three stored photo paths in the table before leaving, so a
		 	           // request made after the site change starts with no pictures.
		 	           ResetImage();	
					
					// Writes 'Hide' under 'edit' in the SR_Tracking preferences; onCreate writes
					// the same value on every start.
					SharedPreferences settings = getSharedPreferences("SR_Tracking", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("edit", "Hide");		
					editor.commit();				
				
				 
		 				final Context context = v.getContext();
						Intent intent = new Intent(context, ChangeSite.class).putExtras(sendBundle);
						startActivityForResult(intent,0);
						finish();
			}
		});	
		
		btnDownloadBuilding = (Button) this.findViewById(R.id.DownloadBuilding);
		// The download button starts hidden, and nothing in this class makes it visible again.
		btnDownloadBuilding.setVisibility(Button.INVISIBLE);

         // Opens the database again, replacing myDB, before the multisite flag is read.
         DBOpen();
         GetUseMultisite();
         	
		// A UseMultisite value containing 'Inactive' hides the site changer; any other value,
		// including an empty one, shows it.
		if( USEMULTISITE.toString().indexOf("Inactive") > -1 ){
		buttonChangeSite.setVisibility(Button.GONE);
		}else {
		buttonChangeSite.setVisibility(Button.VISIBLE);
		}
		vFirstLoad = "Y";

 				SharedPreferences settings = getSharedPreferences("SR_Tracking", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("edit", "Hide");		
				editor.commit();

              // The label is set from slots already stored, so photos taken before the screen was
              // left still count toward the three.
              GetLastImage();
			  SetPicture();
    } 
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    // A screen made anew while the camera was open (the phone turned) gets the photo's path back
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageFileUri", imageFileUri);
        outState.putString("filepath", filepath);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores what onSaveInstanceState kept, so onActivityResult can still open and rewrite
        // the photo after the activity was recreated.
        imageFileUri = savedInstanceState.getParcelable("imageFileUri");
        filepath = savedInstanceState.getString("filepath");
    }
    protected void DBOpen() {
	    // Opens the file at path in private mode, creating it when absent; every method here then
	    // works through the resulting myDB.
	    myDB = openOrCreateDatabase(path.toString(), 
	    MODE_PRIVATE, null);
    }
    protected void DBClose() {
     if (myDB != null)
     myDB.close();
    }
    /**
     * With no WHERE clause every row of tblUserInfo gets the product in UDF1, while the reads of
     * this table use only the first row.
     */
    protected void UpdateProduct() {
        try 
    	{
		  	String sqlProduct = "  UPDATE tblUserInfo                 ";
		  	sqlProduct += "                 SET UDF1 = ?     ";
		  	
		  	myDB.execSQL(sqlProduct, new Object[] { ProductType });	
    	}
    	catch(Exception e) {
		}
    }
    /**
     * Copies the three slot paths from the first row of tblUserInfo; with no row the fields keep
     * their previous values.
     */
    protected void GetLastImage() {
		try 
    	{
	    	String sql = " SELECT ImagePictureA         " ;
	    	sql += "      , ImagePictureB   " ;
	    	sql += "      , ImagePictureC   " ;
    		sql += "   FROM tblUserInfo     " ;
		    c = myDB.rawQuery(sql, null);
		    if (c != null) {
		    	if (c.moveToFirst()) {
		     		ImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
		     		ImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
		     		ImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));
		     		c.moveToNext();
		    	}
		    }	    
		}
		catch(Exception e) {
		}
	}

    /**
     * Labels the button with the first free slot, checked A, then B, then C: with A and B filled
     * and C empty it reads 'Pic 2', and with all three filled it reads 'Pic 3'.
     */
    protected void SetPicture() {

        if( ImagePictureA.length() < 1 )
        {
            vPic = "Take\nPictures (Pic 0)";
            btnTakePic.setText(vPic);
        }
        else if( ImagePictureB.length() < 1 )
        {

            vPic = "Take\nPictures (Pic 1)";
            btnTakePic.setText(vPic);
        }
        else if( ImagePictureC.length() < 1 )
        {

            vPic = "Take\nPictures (Pic 2)";
            btnTakePic.setText(vPic);

        }
        else{
            vPic = "Take\nPictures (Pic 3)";
            btnTakePic.setText(vPic);
        }

    }

    /**
     * Inserting empty ContentValues into the external images table yields a new content Uri for
     * the camera to write into, so the full-size photo lands at a known place rather than coming
     * back only as a small bitmap in the result intent.
     */
    protected void TakingPicture() {
        ContentValues values = new ContentValues();

        imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // lauch
        // The file path is read now, before the camera runs, from the DATA column of the new row.
        filepath = getRealPathFromURI(imageFileUri).toString();
        filepathDB = getRealPathFromURI(imageFileUri).replace("/storage/emulated/0/Pictures/","");

        // 緩存指向
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(intent, CAMERA_RESULT);
    }
		
	/**
	 * Builds the menu spinner anew on each long press and opens it at once with performClick; the
	 * first entry is a prompt that matches no action.
	 */
	protected void SpinnerPicMenusLongClick() {
		
	    try 
	    {
			List<String> list = new ArrayList<String>();
			SPicMenus = (Spinner)findViewById(R.id.SpinnerPicMenus);
    	    
			list.add("Select a Menu");
			list.add("Edit Pitures");
			list.add("Refresh Number of Pictures");

			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>( this, R.layout.textview, list);
		dataAdapter.setDropDownViewResource(R.layout.textview);
		SPicMenus.setAdapter(dataAdapter);
		
			h = new Handler();
			SPicMenus.performClick();
			new Thread(new Runnable() {
			public void run() {
			h.postDelayed(new Runnable() {
				public void run() {
					SPicMenus.performClick();
				}
			}, 50000000);
			}
			}).start();

			// Entries are matched by substring of their exact text, so the labels tested here must
			// stay identical to those added to the list, spelling included.
			SPicMenus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    		final String current = parent.getItemAtPosition(position).toString();
		    		if( current.toString().indexOf("Edit Pitures") > -1) {
						// The current vPWScheduleKey is stored in tblUserInfo before the picture
						// editor opens.
						UpdatePWScheduleKey();
						final Context context = view.getContext();
						Intent intent = new Intent(context, TakeButtonImage.class);
						startActivityForResult(intent,0);
					}
					else if( current.toString().indexOf("Refresh Number of Pictures") > -1) {
		 				// Re-reads the slots from the table and relabels the button from them.
		 				GetLastImage();
		 				SetPicture();
					}

		    	}
		        public void onNothingSelected(AdapterView<?> adapterView) {
		            return;
		        } 
		    });
	    }
		 catch(Exception ee)
	    {
	    }	
	}
			
	/**
	 * Same pattern as the menu spinner: a fresh three-entry list opened at once, where only the
	 * JAMS and FAMS entries act.
	 */
	protected void SpinnerPicProductLongClick() {
		
	    try 
	    {
			List<String> list = new ArrayList<String>();
			SPicProduct = (Spinner)findViewById(R.id.SpinnerPicProduct);
	  	    
			list.add("Select a Product");
			list.add("JAMS");
			list.add("FAMS");

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>( this, R.layout.textview, list);
		    dataAdapter.setDropDownViewResource(R.layout.textview);
		    SPicProduct.setAdapter(dataAdapter);

			hProduct = new Handler();
			SPicProduct.performClick();
			new Thread(new Runnable() {
			public void run() {
			hProduct.postDelayed(new Runnable() {
				public void run() {
					SPicProduct.performClick();
				}
			}, 50000000);
			}
			}).start();	

			SPicProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    		final String current = parent.getItemAtPosition(position).toString();
		    		if( current.toString().indexOf("JAMS") > -1) 
		    		{
		    			UpdateProduct(current);
					}
	    		    else if( current.toString().indexOf("FAMS") > -1) 
	    		    {
	    			    UpdateProduct(current);
	    		    }
		    	}
		        public void onNothingSelected(AdapterView<?> adapterView) {
		            return;
		        } 
		    });
	    }
		 catch(Exception ee)
	    {
	    }	
	}

	/**
	 * Writes the chosen product to UDF1 of every tblUserInfo row and then to ProductType; because
	 * the assignment follows execSQL, the field changes only if the update did not throw.
	 */
	protected void UpdateProduct(String current) {
        try 
    	{
		  	String sqlProduct = "  UPDATE tblUserInfo                 ";
		  	sqlProduct += "                 SET UDF1 = ?     ";
		  	
		  	myDB.execSQL(sqlProduct, new Object[] { current });	
		  	ProductType = current;  	
		  	showToast("Current Product is changed to " + current + ".");
		  	showToast("Current Product is changed to " + current + ".");
    	}
    	catch(Exception e) {
		}
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the photo is downsampled, turned upright, written back and filed in the
        // next free slot; any other result only sets vTakePic to 'No'.
        if( resultCode == Activity.RESULT_OK)
		{
			try
			{
                BitmapFactory.Options bfOptions = new BitmapFactory.Options();

                // First pass reads only the dimensions. Each side is divided by 800 and rounded
                // up, and subsampling applies only when both ratios exceed 1, using the larger: a
                // 3000 by 4000 photo gives 4 and 5, so inSampleSize is 5, while 1000 by 700 gives
                // 2 and 1 and is decoded whole.
                bfOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, bfOptions);
                int imageHeight = (int) Math.ceil(bfOptions.outHeight / (float) DISPLAYHEIGHT);
                int imageWidth = (int) Math.ceil(bfOptions.outWidth / (float) DISPLAYWIDTH);
                if( imageHeight > 1 && imageWidth > 1 )
                {
                    if( imageHeight > imageWidth ) {
                        bfOptions.inSampleSize = imageHeight;
                    }
                    else {
                        bfOptions.inSampleSize = imageWidth;
                    }
                }

                // Second pass decodes the pixels with the chosen sample size into a 32-bit bitmap
                // at its stored density.
                bfOptions.inJustDecodeBounds = false;
                bfOptions.inPurgeable = true;
                bfOptions.inInputShareable = true;
                bfOptions.inTempStorage = new byte[16 * 1024];
                bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; //設置解析出來的位图ARGEB資訊
                bfOptions.inScaled = false;

                Bitmap myBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, bfOptions);

                // EXIF orientation is read from the file before it is overwritten below; values 6,
                // 3 and 8 become turns of 90, 180 and 270 degrees, and any other value leaves the
                // matrix unrotated.
                ExifInterface exif = new ExifInterface(filepath);
                String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                int w = myBitmap.getWidth();
                int h = myBitmap.getHeight();

                Matrix matrix = new Matrix();

                if (orientString.toString().indexOf("6" ) >-1){
                    matrix.preRotate(90);
                }else if (orientString.toString().indexOf("3" ) >-1){
                    matrix.preRotate(180);
                }else if (orientString.toString().indexOf("8" ) >-1){
                    matrix.preRotate(270);
                }

                // The turned copy is made mutable ARGB_8888 and then written as JPEG at quality
                // 100 over the file at filepath, so later reads of that path see the upright,
                // reduced image.
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, w, h, matrix, false).copy(Bitmap.Config.ARGB_8888, true);
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    FileOutputStream fos = new FileOutputStream(filepath);
                    fos.write(byteArray);
                    fos.flush();
                    fos.close();
                } catch (IOException ex) {
                }
			}
			catch(Exception e)
			{
			}

			// Reached even when decoding or rewriting threw, since those failures are caught
			// above, so the path is still filed.
			vTakePic = "";

            UpdatePicture();
		}
		else
		{
			vTakePic = "No";
		}

    }

    /**
     * Stores filepath in the first empty slot, checked A, then B, then C, and advances the label
     * by one; with all three filled nothing is stored and a toast reports the limit. It relies on
     * the slot fields being current, which the photo button's GetLastImage call ensures.
     */
    protected void UpdatePicture() {
        if( ImagePictureA.length() < 1 )
        {
            if( vTakePic.length() < 1 ) {
                UpdateImagePicture("ImagePictureA", filepath.toString());
                vPic = "Take\nPictures (Pic 1)";
                btnTakePic.setText(vPic);
            }
        }
        else if( ImagePictureB.length() < 1 )
        {
            if( vTakePic.length() < 1 ) {
                UpdateImagePicture("ImagePictureB", filepath.toString());
                vPic = "Take\nPictures (Pic 2)";
                btnTakePic.setText(vPic);
            }
        }
        else if( ImagePictureC.length() < 1 )
        {
            if( vTakePic.length() < 1 ) {
                UpdateImagePicture("ImagePictureC", filepath.toString());
                vPic = "Take\nPictures (Pic 3)";
                btnTakePic.setText(vPic);
            }
        }
        else{
            showToast("There are already 3 photos.");
            showToast("There are already 3 photos.");
            showToast("There are already 3 photos.");
        }
    }

    /**
     * Picks the SET clause from the slot name; only ImagePictureA, ImagePictureB and ImagePictureC
     * give a complete statement. Like the other updates here it has no WHERE, so every tblUserInfo
     * row gets the path.
     */
    protected void UpdateImagePicture(String vFieldName, String vPath) {
        try 
    	{
		  	String sqlPictureA = "  UPDATE tblUserInfo                 ";
		  	if( vFieldName.toString().indexOf("ImagePictureA") > -1) {
		  		sqlPictureA  = "  UPDATE tblUserInfo                 ";
			  	sqlPictureA += "                 SET ImagePictureA = ?     ";
		  	}
		  	else if( vFieldName.toString().indexOf("ImagePictureB") > -1) {
		  		sqlPictureA  = "  UPDATE tblUserInfo                 ";
			  	sqlPictureA += "                 SET ImagePictureB = ?     ";
		  	}
		  	else if( vFieldName.toString().indexOf("ImagePictureC") > -1) {
		  		sqlPictureA  = "  UPDATE tblUserInfo                 ";
			  	sqlPictureA += "                 SET ImagePictureC = ?     ";
		  	}
		  	
		  	myDB.execSQL(sqlPictureA, new Object[] { vPath });	

    	}
    	catch(Exception e) {
		}
    	
    }
    /**
     * Looks up the file-system path for a content Uri through its DATA column; managedQuery ties
     * the cursor's lifetime to this activity, and the first row is the one read.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Reads the first tblUserInfo row; an empty stored product defaults to JAMS in memory only,
     * and either way the product button shows the value.
     */
    protected void GetSite() {
		try 
    	{  
	    	String sql = " SELECT Site                  , WebSite                 " ;
	    	sql += "      , UserID          " ;
	    	sql += "      , UDF1 AS ProductType          " ;
    		sql += "   FROM tblUserInfo     " ;
		    c = myDB.rawQuery(sql, null);
		    if (c != null) {
		    	if (c.moveToFirst()) {
	    			WEBSITE = c.getString(c.getColumnIndex("WebSite"));
	    			SITE = c.getString(c.getColumnIndex("Site"));
	    			USERID = c.getString(c.getColumnIndex("UserID"));
	    			ProductType = c.getString(c.getColumnIndex("ProductType"));
	    		    if( ProductType.toString().length() < 1 )
	    		    {
	    			    ProductType = "JAMS";
	    			    Button btnProduct = (Button)  findViewById(R.id.btnProduct);
			  			btnProduct.setText(ProductType);
	    		    }
	    		    else
	    		    {
	    			    Button btnProduct = (Button)  findViewById(R.id.btnProduct);
			  			btnProduct.setText(ProductType);
	    		    }
	    		    c.moveToNext();
		    	}
		    }	    
		}
		catch(Exception e) {
		}    
	}

	


	    /**
	     * Reads every tblWorkTracking row, highest TypeKey first; for 14-digit stamps that string
	     * order is also newest first, and the loop stops after 10000 rows even if more remain.
	     */
	    protected void GetAllData3() {
			try 
	    	{
		    	String sql = " SELECT  WorkType                " ;
		    	sql += "      ,  FacilityID        " ;
		    	sql += "      ,  Building          " ;
		    	sql += "      ,  Floor             " ;
		    	sql += "      ,  Zone              " ;
		    	sql += "      ,  Room              " ;
		    	sql += "      ,  ScheduledDate     " ;
		    	sql += "      ,  TypeKey           " ;
		    	sql += "      ,  StartTime         " ;
		    	sql += "      ,  EndTime           " ;
		    	sql += "      ,  Description       " ;
		    	sql += "      ,  StartDateTime     " ;
		    	sql += "      ,  EndDateTime       " ;
		    	sql += "      ,  ImagePictureA     " ;
		    	sql += "      ,  ImagePictureB     " ;
		    	sql += "      ,  ImagePictureC     " ;
		    	sql += "      ,  Status            " ;
		    	sql += "      ,  UserName          " ;
		    	sql += "      ,  UserID            " ;
		    	sql += "      ,  UDF1              " ;
		    	sql += "      ,  UDF2              " ;
		    	sql += "      ,  UDF3              " ;
		    	sql += "      ,  UDF4              " ;
		    	sql += "      ,  UDF5              " ;
		    	sql += "      ,  UDF6              " ;
		    	sql += "      ,  UDF7              " ;
		    	sql += "      ,  UDF8              " ;
		    	sql += "      ,  UDF9              " ;
		    	sql += "      ,  UDF10             " ;
		    	sql += "      ,  UDF11             " ;
		    	sql += "      ,  UDF12             " ;
		    	sql += "      ,  UDF13             " ;
		    	sql += "      ,  UDF14             " ;
		    	sql += "      ,  UDF15             " ;
		    	sql += "      ,  UDF16             " ;
		    	sql += "      ,  UDF17             " ;
		    	sql += "      ,  UDF18             " ;
		    	sql += "      ,  UDF19             " ;
		    	sql += "      ,  UDF20             " ;
	    		sql += "   FROM tblWorkTracking     " ;
	    		sql += "     ORDER BY TypeKey DESC    ";

			    c = myDB.rawQuery(sql, null);
			    if (c != null) {
			    	if (c.moveToFirst()) {
			    		int vRowCount = 0;
			    		do {
			    			vRowCount = vRowCount + 1;
			    			String vWorkType = c.getString(c.getColumnIndex("WorkType"));
			    			String vFacilityID = c.getString(c.getColumnIndex("FacilityID"));
			    			String vBuilding = c.getString(c.getColumnIndex("Building"));
			    			String vFloor = c.getString(c.getColumnIndex("Floor"));
			    			String vZone = c.getString(c.getColumnIndex("Zone"));
			    			String vRoom = c.getString(c.getColumnIndex("Room"));
			    			String vScheduledDate = c.getString(c.getColumnIndex("ScheduledDate"));
			    			String vTypeKey = c.getString(c.getColumnIndex("TypeKey"));
			    			String vStartTime = c.getString(c.getColumnIndex("StartTime"));
			    			String vEndTime = c.getString(c.getColumnIndex("EndTime"));
			    			String vDescription = c.getString(c.getColumnIndex("Description"));
			    			String vStartDateTime = c.getString(c.getColumnIndex("StartDateTime"));
			    			String vEndDateTime = c.getString(c.getColumnIndex("EndDateTime"));
			    			String vImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
			    			String vImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
			    			String vImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));
			    			String vStatus = c.getString(c.getColumnIndex("Status"));
			    			String vUserName = c.getString(c.getColumnIndex("UserName"));
			    			String vUserID = c.getString(c.getColumnIndex("UserID"));
			    			String vUDF1 = c.getString(c.getColumnIndex("UDF1"));
			    			String vUDF2 = c.getString(c.getColumnIndex("UDF2"));
			    			String vUDF3 = c.getString(c.getColumnIndex("UDF3"));
			    			String vUDF4 = c.getString(c.getColumnIndex("UDF4"));
			    			String vUDF5 = c.getString(c.getColumnIndex("UDF5"));
			    			String vUDF6 = c.getString(c.getColumnIndex("UDF6"));
			    			String vUDF7 = c.getString(c.getColumnIndex("UDF7"));
			    			String vUDF8 = c.getString(c.getColumnIndex("UDF8"));
			    			String vUDF9 = c.getString(c.getColumnIndex("UDF9"));
			    			String vUDF10 = c.getString(c.getColumnIndex("UDF10"));
			    			String vUDF11 = c.getString(c.getColumnIndex("UDF11"));
			    			String vUDF12 = c.getString(c.getColumnIndex("UDF12"));
			    			String vUDF13 = c.getString(c.getColumnIndex("UDF13"));
			    			String vUDF14 = c.getString(c.getColumnIndex("UDF14"));
			    			String vUDF15 = c.getString(c.getColumnIndex("UDF15"));
			    			String vUDF16 = c.getString(c.getColumnIndex("UDF16"));
			    			String vUDF17 = c.getString(c.getColumnIndex("UDF17"));
			    			String vUDF18 = c.getString(c.getColumnIndex("UDF18"));
			    			String vUDF19 = c.getString(c.getColumnIndex("UDF19"));
			    			String vUDF20 = c.getString(c.getColumnIndex("UDF20"));
					    	String s = "tblWorkTracking>";	
			    			s += "==== WorkType     ====<" + vWorkType;
			    			s += ">==== FacilityID   ====<" + vFacilityID;
			    			s += ">==== Building     ====<" + vBuilding;
			    			s += ">==== Floor        ====<" + vFloor;
			    			s += ">==== Zone         ====<" + vZone;
			    			s += ">==== Room         ====<" + vRoom;
			    			s += ">==== ScheduledDate====<" + vScheduledDate;
			    			s += ">==== TypeKey      ====<" + vTypeKey;
			    			s += ">==== StartTime    ====<" + vStartTime;
			    			s += ">==== EndTime      ====<" + vEndTime;
			    			s += ">==== Description  ====<" + vDescription;
			    			s += ">==== StartDateTime====<" + vStartDateTime;
			    			s += ">==== EndDateTime  ====<" + vEndDateTime;
			    			s += ">==== ImagePictureA====<" + vImagePictureA;
			    			s += ">==== ImagePictureB====<" + vImagePictureB;
			    			s += ">==== ImagePictureC====<" + vImagePictureC;
			    			s += ">==== Status       ====<" + vStatus;
			    			s += ">==== UserName     ====<" + vUserName;
			    			s += ">==== UserID       ====<" + vUserID;
			    			s += ">==== UDF1         ====<" + vUDF1;
			    			s += ">==== UDF2         ====<" + vUDF2;
			    			s += ">==== UDF3         ====<" + vUDF3;
			    			s += ">==== UDF4         ====<" + vUDF4;
			    			s += ">==== UDF5         ====<" + vUDF5;
			    			s += ">==== UDF6         ====<" + vUDF6;
			    			s += ">==== UDF7         ====<" + vUDF7;
			    			s += ">==== UDF8         ====<" + vUDF8;
			    			s += ">==== UDF9         ====<" + vUDF9;
			    			s += ">==== UDF10        ====<" + vUDF10;
			    			s += ">==== UDF11        ====<" + vUDF11;
			    			s += ">==== UDF12        ====<" + vUDF12;
			    			s += ">==== UDF13        ====<" + vUDF13;
			    			s += ">==== UDF14        ====<" + vUDF14;
			    			s += ">==== UDF15        ====<" + vUDF15;
			    			s += ">==== UDF16        ====<" + vUDF16;
			    			s += ">==== UDF17        ====<" + vUDF17;
			    			s += ">==== UDF18        ====<" + vUDF18;
					    	
		    			}while (c.moveToNext()  && vRowCount < 10000  );
		    		}
		    	}	    
			}
			catch(Exception e) {
			}    
		}

	    /**
	     * Loads one request by TypeKey within the current site, matching the site without regard
	     * to case; a StartTime longer than one character is shown through GetStartTimeFormat and
	     * its description goes back into the note field.
	     */
	    protected void GetWorkTracking(String vTypeKey ) {
			try 
	    	{
		    	String sql = " SELECT StartTime        , EndTime  " ;
		    	sql += "      , Description  " ;
		    	sql += "      , TypeKey  " ;
	    		sql += "   FROM tblWorkTracking     " ;
	    	    sql += "     WHERE TypeKey = ?" ;
	    	    sql += "       AND FacilityID = ?  COLLATE NOCASE " ;
				
			    c = myDB.rawQuery(sql, new String[] { vTypeKey, SITE });
			    if (c != null) {
			    	if (c.moveToFirst()) {
		    			String vStartTime = c.getString(c.getColumnIndex("StartTime"));
		    			String vEndTime = c.getString(c.getColumnIndex("EndTime"));
		    			String vDescription = c.getString(c.getColumnIndex("Description"));
		    			
		    			if ( vStartTime.toString().length() > 1) 
		    			{
					    	GetStartTimeFormat(vStartTime);
		    				EditText etNote = (EditText) findViewById(R.id.EditNote);
		    				etNote.setText(vDescription);
		    			}
		    			c.moveToNext();
		    		}
		    	}	    
			}
			catch(Exception e) {
			}    
		}

	    
	    /**
	     * Builds today's date as MM/dd/yyyy; Calendar.MONTH counts from 0, hence the +1, and
	     * one-digit parts get a leading zero, so month index 3 and day 7 give '04/07/' followed by
	     * the year. Any exception yields an empty string.
	     */
	    protected String GetToday() {
			try
			{
				calToday = Calendar.getInstance();  
			    String thisMonth = "";
			    if( Integer.toString(calToday.get(Calendar.MONTH) + 1).length() < 2 )
			    {
			    	thisMonth = "0" + Integer.toString(calToday.get(Calendar.MONTH) + 1);
			    }
			    else
			    {
			    	thisMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1);
			    }
			      
			    String thisDay = "";	      
			    if( Integer.toString(calToday.get(Calendar.DATE)).length() < 2 )
			    {
			    	thisDay = "0" + calToday.get(Calendar.DATE);
			    }
			    else
			    {
			    	thisDay = "" + calToday.get(Calendar.DATE);
			    }
			    
				String vResult = (thisMonth.toString() + "/" + thisDay.toString() + "/" + calToday.get(Calendar.YEAR)).toString();
				
				return vResult;
			}
	
			catch(Exception ee)
			{
				return "";
			}		
		}
		/**
		 * Builds a 14-digit stamp yyyyMMddHHmmss with each part zero-padded: month 3, day 7 and
		 * 9:05:02 give the year followed by '0307090502'. The hour comes from Date.getHours, 0 to
		 * 23. On an exception the result is empty, and SetStartTime then creates no row.
		 */
		protected String GetTimeStamp() {
			String vEndTime = "";
			try
			{
				
				Date now = new Date();
			
				Calendar cal = Calendar.getInstance();
			    String thisMonth = "";
			    if( Integer.toString(cal.get(Calendar.MONTH) + 1).length() < 2 )
			    {
			    	thisMonth = "0" + Integer.toString(cal.get(Calendar.MONTH) + 1);
			    }
			    else
			    {
			    	thisMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
			    }
			      
			    String thisDay = "";	      
			    if( Integer.toString(cal.get(Calendar.DATE)).length() < 2 )
			    {
			    	thisDay = "0" + cal.get(Calendar.DATE);
			    }
			    else
			    {
			    	thisDay = "" + cal.get(Calendar.DATE);
			    }
			    
			   
			    String thisHour = "";	      
			    if( Integer.toString(now.getHours()).length() < 2 )
			    {
			    	thisHour = "0" + now.getHours();
			    }
			    else
			    {
			    	thisHour = "" + now.getHours();
			    }
			    String thisMinute = "";	      
			    if( Integer.toString(now.getMinutes()).length() < 2 )
			    {
			    	thisMinute = "0" + now.getMinutes();
			    }
			    else
			    {
			    	thisMinute = "" + now.getMinutes();
			    }
			    String thisSecond = "";	      
			    if( Integer.toString(now.getSeconds()).length() < 2 )
			    {
			    	thisSecond = "0" + now.getSeconds();
			    }
			    else
			    {
			    	thisSecond = "" + now.getSeconds();
			    }		    
					vEndTime = (cal.get(Calendar.YEAR) + thisMonth.toString() + thisDay.toString() + thisHour.toString() + thisMinute.toString() + thisSecond.toString()).toString();
				
			}
	
			catch(Exception ee)
			{
			}	
	
			return vEndTime;
		}	
		/**
		 * Finds the tblFacility row whose ID equals SITE, ignoring case, and copies the building,
		 * floor, zone and room IDs for both products; with no row the fields keep their earlier
		 * values, initially empty.
		 */
		protected void GetDefaultLocation() {
			try 
	    	{
		    	String sql = " SELECT JamsToBuildingID         , JamsToFloorID      " ;
		    	sql += "      , JamsToZoneID       " ;
		    	sql += "      , JamsToRoomID       " ;
		    	sql += "      , FamsToBuildingID   " ;
		    	sql += "      , FamsToFloorID      " ;
		    	sql += "      , FamsToZoneID       " ;
		    	sql += "      , FamsToRoomID       " ;
	    		sql += "   FROM tblFacility     " ;
	    		sql += "    WHERE ID = ?  COLLATE NOCASE " ;
				
			    c = myDB.rawQuery(sql, new String[] { SITE });
			    if (c != null) {
			    	if (c.moveToFirst()) {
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
			}
			catch(Exception e) {
			}    
		}
		/**
		 * Looks up tblUser by the key WEBSITE + '.' + USERID, so web site 'w' and user 'u' match
		 * UserID 'w.u'; FullUserName and FullUserID change only when a row matches.
		 */
		protected void GetFullUserName() {
			try 
	    	{
		    	String sql = " SELECT FirstName                     , LastName                " ;
	    		sql += "   FROM tblUser     " ;
	    		sql += "    WHERE UserID = ?  COLLATE NOCASE " ;
				
			    c = myDB.rawQuery(sql, new String[] { WEBSITE + "." + USERID });
			    if (c != null) {
			    	if (c.moveToFirst()) {
		    			String vFirstName = c.getString(c.getColumnIndex("FirstName"));
		    			String vLastName = c.getString(c.getColumnIndex("LastName"));
		    			FullUserName = vFirstName + " " + vLastName;
		    			FullUserID = WEBSITE + "." + USERID;
		    			c.moveToNext();
			    	}
			    }	    
			}
			catch(Exception e) {
			}    
		}
		/**
		 * Blanks all six time labels and hides both messages; SetStartTime relies on this to leave
		 * tvEndTime3 empty, which the insert stores as EndDateTime.
		 */
		protected void ResetData() {
			try 
	    	{       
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
			}
			catch(Exception e) {
			}
		}
	
    /**
     * Sets all three slots in one statement on every tblUserInfo row.
     */
    protected void UpdateImagePicture(String vPictureA, String vPictureB, String vPictureC) {
        try 
    	{
		  	String sqlImagePicture  = "  UPDATE tblUserInfo                 ";
		  	sqlImagePicture += "                 SET ImagePictureA = ?     ";
		  	sqlImagePicture += "                       ,ImagePictureB = ?     ";
		  	sqlImagePicture += "                       ,ImagePictureC = ?     ";
		  	
		  	myDB.execSQL(sqlImagePicture, new Object[] { vPictureA, vPictureB, vPictureC });	

    	}
    	catch(Exception e) {
		}
    }    
    /**
     * Stores vPWScheduleKey in every tblUserInfo row.
     */
    protected void UpdatePWScheduleKey() {
        try 
    	{
		  	String sqlPWScheduleKey = "  UPDATE tblUserInfo                 ";
		  	sqlPWScheduleKey += "                 SET PWScheduleKey = ?     ";
		  	
		  	myDB.execSQL(sqlPWScheduleKey, new Object[] { vPWScheduleKey });	

    	}
    	catch(Exception e) {
		}
    }    
	 
	/**
	 * Finishes the request keyed by vPWScheduleKey at the current site: the note, or an empty
	 * string, goes to Description, the argument to EndTime and the text of tvEndTime3 to
	 * EndDateTime.
	 */
	protected void UpdateWorkTracking(String vEndTime) {
		  try 
		  {
			String sqlUpdate = "  UPDATE tblWorkTracking                 ";
		  	sqlUpdate += "                 SET Description = ?     ";
		  	sqlUpdate += "                       , EndTime = ?     ";
		  	sqlUpdate += "                       , EndDateTime = ?     ";
		  	sqlUpdate += "                       WHERE TypeKey = ?   ";
		  	sqlUpdate += "                         AND FacilityID = ?  COLLATE NOCASE ";
		  	
		  	myDB.execSQL(sqlUpdate, new Object[] {
		  			(ETNote.getText().toString().length()>0?ETNote.getText().toString():""),
		  			vEndTime,
		  			tvEndTime3.getText().toString(),
		  			vPWScheduleKey.toString(),
		  			SITE });	
		  }
		  catch(Exception e) {
		  }
	}

	/**
	 * Inserts one request row. Building through Room come from the product's default location
	 * rather than from the vBuilding to vRoom arguments, StartDateTime and EndDateTime are the
	 * texts of tvStartTime3 and tvEndTime3, and Status starts as 'Not Sent'.
	 */
	protected void CreateWorkTracking(String vWorkType, String vFacilityID, String vBuilding, String vFloor,
			String vZone, String vRoom, String vScheduledDate,
			String vTypeKey, String vStartTime, String vEndTime,  String vDescription, String vImagePictureA, String vImagePictureB, String vImagePictureC) 
	{
		try
		{	 
			String sql = "        INSERT INTO tblWorkTracking         " ;
			sql += "                  (                      " ;
      		sql += "                    WorkType             " ;
      		sql += "                  , FacilityID             " ;
      		sql += "                  , Building             " ;
      		sql += "                  , Floor                " ;
      		sql += "                  , Zone                 " ;
      		sql += "                  , Room                 " ;
      		sql += "                  , ScheduledDate                 " ;
      		sql += "                  , TypeKey                 " ;
      		sql += "                  , StartTime               " ;
      		sql += "                  , StartDateTime               " ;
      		sql += "                  , EndTime                 " ;
      		sql += "                  , EndDateTime                 " ;
			sql += "                  , Description             " ;
			sql += "                  , ImagePictureA           " ;
			sql += "                  , ImagePictureB           " ;
			sql += "                  , ImagePictureC           " ;
			sql += "                  , Status                  " ;
			sql += "                  , UserName                " ;
			sql += "                  , UserID                  " ;
			sql += "                  , UDF1                  " ;
			sql += "                  , UDF2                  " ;
			sql += "                  , UDF3                  " ;
			sql += "                  , UDF4                  " ;
			sql += "                  , UDF5                  " ;
			sql += "                  , UDF6                  " ;
			sql += "                  , UDF7                  " ;
			sql += "                  , UDF8                  " ;
			sql += "                  , UDF9                  " ;
			sql += "                  , UDF10                 " ;
			sql += "                  , UDF11                 " ;
			sql += "                  , UDF12                 " ;
			sql += "                  , UDF13                 " ;
			sql += "                  , UDF14                 " ;
			sql += "                  , UDF15                 " ;
			sql += "                  , UDF16                 " ;
			sql += "                  , UDF17                 " ;
			sql += "                  , UDF18                 " ;
			sql += "                  , UDF19                 " ;
			sql += "                  , UDF20                 " ;
			sql += "                  )                      " ;
			sql += "           VALUES (                      " ;
			sql += "                    ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			// Status is a literal here; the send query picks rows up by this exact value.
			sql += "                  , 'Not Sent'     " ;
			// UserName and UserID follow, then UDF1 to UDF4 take latitude, longitude, address and
			// product; UDF5 is the literal 'Requested' and UDF6 to UDF20 are empty.
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , ?     " ;
			sql += "                  , 'Requested'     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  , ''     " ;
			sql += "                  );                             ";
			// The 22 values below must stay in the order of the 22 placeholders above; columns
			// given literals take no value.
			myDB.execSQL(sql, new Object[] {
					vWorkType,
					vFacilityID,
					// The chosen product's default location
					"FAMS".equals(ProductType) ? FamsToBuildingID : JamsToBuildingID,
					"FAMS".equals(ProductType) ? FamsToFloorID : JamsToFloorID,
					"FAMS".equals(ProductType) ? FamsToZoneID : JamsToZoneID,
					"FAMS".equals(ProductType) ? FamsToRoomID : JamsToRoomID,
					vScheduledDate,
					vTypeKey,
					vStartTime,
					tvStartTime3.getText().toString(),
					vEndTime,
					tvEndTime3.getText().toString(),
					vDescription,
					vImagePictureA,
					vImagePictureB,
					vImagePictureC,
					FullUserName,
					FullUserID,
					GPSLatitude,
					GPSLongitude,
					GPSAddress,
					ProductType });    		


			// After a successful insert the three photo slots are cleared so the next request
			// starts with none; when the insert throws, the catch skips this and the photos stay
			// for a retry.
			ResetImage();	
  
		    // Overwrites the time text that GetStartTimeFormat had just put in this label.
		    tvStartTime2.setText("Your request is saved.");

		    ETNote.setText("");
		}
	
		catch(Exception ee)
		{
		}	
	}	
	/**
	 * The argument, the stamp taken when Save was pressed, becomes TypeKey, and the stamp taken
	 * here becomes StartTime; the two come from separate clock reads.
	 */
	protected void SetStartTime(String vEndTime) {
		try 
    	{  
			String vStartTime = GetTimeStamp();
			 
			// Must run before GetStartTimeFormat, because it clears the labels that call refills
			// and leaves tvEndTime3 empty for the insert.
			ResetData();
			// Reopens the database, replacing myDB, before the slots are read.
			DBOpen();

			// Reloading the slots makes the insert attach exactly the photos now stored.
			GetLastImage();
			 
			if( vEndTime.length() > 0 )
			{
				
	        	// Apostrophes are removed from the note, which is then bound as a parameter.
	        	String strDescription = ETNote.getText().toString().length()>0?ETNote.getText().toString().replace("'",""):"";

				// Fills tvStartTime3, which the insert stores as StartDateTime, so it has to run
				// before CreateWorkTracking.
				GetStartTimeFormat(vStartTime);
		    	CreateWorkTracking("SR", SITE.toString(), vBuilding, vFloor, vZone, vRoom, vToday.toString(), vEndTime.toString(), 
						vStartTime, "", strDescription, ImagePictureA, ImagePictureB, ImagePictureC);	

				// After a successful insert this reads the cleared slots, so the label returns to
				// 'Pic 0'.
				GetLastImage();
				SetPicture();
				tvEndTime.setText("");
			}
		    
		}
		catch(Exception e) {
		}
	}
	
	protected void SendRequests() {
		// GetFullUserName also assigns c, so it must run before GetWorkTracking; swapping them
		// would make WorkTrackingCursor walk the tblUser result instead of the requests.
		GetFullUserName();
		GetWorkTracking();
		WorkTrackingCursor();
	}
	
    /**
     * Selects unsent SR rows of the current site that have a start time and leaves the result in c
     * without reading it; WorkTrackingCursor consumes it next.
     */
    protected void GetWorkTracking() {
		try 
    	{       
	    	String sql = " SELECT WorkType             , FacilityID         " ;
	    	sql += "      , Building           " ;
	    	sql += "      , Floor              " ;
	    	sql += "      , Zone               " ;
	    	sql += "      , Room               " ;
	    	sql += "      , ScheduledDate      " ;
	    	sql += "      , StartTime          " ;
	    	sql += "      , EndTime            " ;
	    	sql += "      , TypeKey            " ;
	    	sql += "      , Description            " ;
	    	sql += "      , UserName            " ;
	    	sql += "      , UserID            " ;
	    	sql += "      , ImagePictureA         " ;
	    	sql += "      , ImagePictureB         " ;
	    	sql += "      , ImagePictureC         " ;
	    	sql += "      , UDF1         " ;
	    	sql += "      , UDF2         " ;
	    	sql += "      , UDF3         " ;
	    	sql += "      , UDF4         " ;
	    	sql += "      , UDF5         " ;
			sql += "   FROM tblWorkTracking     " ;
			sql += "     WHERE StartTime <> ''  " ;
			sql += "       AND FacilityID = ?  COLLATE NOCASE " ;
			sql += "       AND WorkType = 'SR'  " ;
			sql += "       AND Status   = 'Not Sent'  " ;
			
			c = myDB.rawQuery(sql, new String[] { SITE });
		}
		catch(Exception e) {
		}    
	}	
	
	
    /**
     * For each row in c, joins 20 fields with ';' and posts them; semicolons in the description
     * become colons so the field count stays fixed. The posted names drop the photo folders, while
     * the uploads use the full paths.
     */
    protected void WorkTrackingCursor() {
		try 
    	{ 
			tvMessage2.setVisibility(View.VISIBLE);
			
		    if (c != null) {
		    	if (c.moveToFirst()) {
		    		do {
		    			String vWorkType = c.getString(c.getColumnIndex("WorkType"));
		    			String vFacilityID = c.getString(c.getColumnIndex("FacilityID"));
		    			String vBuilding = c.getString(c.getColumnIndex("Building"));
		    			String vFloor = c.getString(c.getColumnIndex("Floor"));
		    			String vZone = c.getString(c.getColumnIndex("Zone"));
		    			String vRoom = c.getString(c.getColumnIndex("Room"));
		    			String vScheduledDate = c.getString(c.getColumnIndex("ScheduledDate"));
		    			String vStartTime = c.getString(c.getColumnIndex("StartTime"));
		    			String vEndTime = c.getString(c.getColumnIndex("EndTime"));
		    			String vTypeKey = c.getString(c.getColumnIndex("TypeKey"));
		    			String vDescription = c.getString(c.getColumnIndex("Description"));
		    			String vUserName = c.getString(c.getColumnIndex("UserName"));
		    			String vUserID = c.getString(c.getColumnIndex("UserID"));
		    			
		    			String vImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
		    			String vImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
		    			String vImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));
		    			// File names without the device folder, for the data sent to the server
		    			String vFileNameA = vImagePictureA.length()>0?vImagePictureA.replace("/mnt/sdcard/DCIM/Camera/",""):vImagePictureA;
		    			vFileNameA = vFileNameA.length()>0?vFileNameA.replace("/storage/sdcard0/DCIM/Camera/",""):vFileNameA;
		    			vFileNameA = vFileNameA.length()>0?vFileNameA.replace("/storage/emulated/0/DCIM/Camera/",""):vFileNameA;
		    			vFileNameA = vFileNameA.length()>0?vFileNameA.replace("/storage/emulated/0/Pictures/",""):vFileNameA;
		    			String vFileNameB = vImagePictureB.length()>0?vImagePictureB.replace("/mnt/sdcard/DCIM/Camera/",""):vImagePictureB;
		    			vFileNameB = vFileNameB.length()>0?vFileNameB.replace("/storage/sdcard0/DCIM/Camera/",""):vFileNameB;
		    			vFileNameB = vFileNameB.length()>0?vFileNameB.replace("/storage/emulated/0/DCIM/Camera/",""):vFileNameB;
		    			vFileNameB = vFileNameB.length()>0?vFileNameB.replace("/storage/emulated/0/Pictures/",""):vFileNameB;
		    			String vFileNameC = vImagePictureC.length()>0?vImagePictureC.replace("/mnt/sdcard/DCIM/Camera/",""):vImagePictureC;
		    			vFileNameC = vFileNameC.length()>0?vFileNameC.replace("/storage/sdcard0/DCIM/Camera/",""):vFileNameC;
		    			vFileNameC = vFileNameC.length()>0?vFileNameC.replace("/storage/emulated/0/DCIM/Camera/",""):vFileNameC;
		    			vFileNameC = vFileNameC.length()>0?vFileNameC.replace("/storage/emulated/0/Pictures/",""):vFileNameC;
		    			String vUDF1 = c.getString(c.getColumnIndex("UDF1"));
		    			String vUDF2 = c.getString(c.getColumnIndex("UDF2"));
		    			String vUDF3 = c.getString(c.getColumnIndex("UDF3"));
		    			String vUDF4 = c.getString(c.getColumnIndex("UDF4"));
		    			String vUDF5 = c.getString(c.getColumnIndex("UDF5"));
					  
						// Field order: work type, site, building, floor, zone, room, scheduled
						// date, start, end, key, description, three file names, user name, UDF1 to
						// UDF4, user ID. A null column throws here and the outer catch ends the
						// loop for the remaining rows.
						String allData = vWorkType.toString() +";" + vFacilityID.toString() +";" + vBuilding.toString() +";" + vFloor.toString() +";" + vZone.toString() + 
				  ";" + vRoom.toString() +";" + vScheduledDate.toString() +";" + vStartTime.toString() +";" + vEndTime.toString() +";" + vTypeKey.toString() +";" +
								vDescription.toString().replace(";", ":") +";" + 
								 vFileNameA.toString() +";" + vFileNameB.toString() 
							  +";" +vFileNameC.toString() +";" + vUserName.toString() +";" + vUDF1.toString() +";" + vUDF2.toString() +";" +	
								vUDF3.toString() +";" + vUDF4.toString() +";" + vUserID.toString();
						vWorkTrackingAllData = allData;
	
						// Only a reply containing 'Sent' or 'Saved' counts; the empty reply of a
						// failed call leaves the row 'Not Sent' for the next press.
						String s = SmartPhone(allData.toString(), "tblWorkTrackingAllData");
	
						if( s.toString().indexOf("Sent") > -1 || s.toString().indexOf("Saved") > -1 ) {
							
							// Sent only when every photo went too (& tries all three); else the next send repeats the request
							if( SendDeleteImage(vImagePictureA, vTypeKey) & SendDeleteImage(vImagePictureB, vTypeKey)
									& SendDeleteImage(vImagePictureC, vTypeKey) ) {
							
								UpdateWorkTrackingSent(vTypeKey.toString());
								tvMessage2.setText("Data is Sent!");
							}
						}
		    		}while (c.moveToNext());
		    	}
		    }
		}
		catch(Exception e) {
		}    
	}	
	
    /**
     * Uploads one photo and reports whether the upload call completed. It returns true without
     * uploading when the path lacks 'jpg', the file is missing, or decoding fails, so an absent
     * photo never holds a request back; only a failed SOAP call returns false. The decoded image
     * is kept in bmp.
     */
    protected boolean SendDeleteImage( String vPath, String vTypeKey ) {
		try
		{ 
			if( vPath.toString().indexOf("jpg") > -1 )
			{
			  File f = new File(vPath.toString());

			  if( f.exists() )
			  {
				bmp = getBitmap(vPath.toString());
				return SendImagesbyType(vPath.toString(), vTypeKey.toString(), bmp);
			  }
			}
		}
		catch(Exception ee)
		{
		}	
		return true;
	}	    
	
    /**
     * Marks the request with this key at the current site as Sent, so the next send query skips
     * it.
     */
    protected void UpdateWorkTrackingSent(String vTypeKey) {
		try 
    	{
	    	String sql = "  UPDATE tblWorkTracking                  ";
	    	sql += "                     SET Status = 'Sent'       ";                                                                                              
		  	sql += "          WHERE TypeKey      = ?   ";    
		  	sql += "            AND FacilityID = ?  COLLATE NOCASE " ;
		  	     
		  	myDB.execSQL(sql, new Object[] { vTypeKey, SITE });	
    	}
    	catch(Exception e) {
		}    
	}	

    /**
     * Deletes the row with this key at the current site only when its EndTime is not empty.
     */
    protected void DeleteWorkTrackingSent(String vEndTime, String vTypeKey) {
		try 
    	{
	    	String sql = "  DELETE FROM tblWorkTracking                ";
		  	sql += "                    WHERE TypeKey      = ?   ";    
		  	sql += "                      AND EndTime      <> ''   ";
		  	sql += "            AND FacilityID = ?  COLLATE NOCASE " ;
		  	     
		  	myDB.execSQL(sql, new Object[] { vTypeKey, SITE });	
    	}
    	catch(Exception e) {
		}    
	}	

	
    /**
     * Finds rows of the current site whose start date is more than DURATION days old and uploads
     * their photos through SendDeleteImage, ignoring the results. substr 1-4, 5-2 and 7-2 of the
     * stamp build yyyy-MM-dd for julianday, so the age counts from midnight of the start date;
     * with DURATION 5 a row qualifies once over five days have passed since then.
     */
    protected void DeleteAllImagesSent() {
		try 
    	{
    		String vImagePictureA = "";
    		String vImagePictureB = "";
    		String vImagePictureC = "";
			
	    	String sql = " SELECT TypeKey                     , ImagePictureA         " ;
	    	sql += "      , ImagePictureB         " ;
	    	sql += "      , ImagePictureC         " ;
    		sql += "   FROM tblWorkTracking                              " ;
    		sql += "     WHERE StartTime      <> ''                     " ;
    		sql += "       AND StartTime      <> ''                     " ;
	    	sql += "        AND FacilityID = ?  COLLATE NOCASE " ;
    		sql += "       AND (                                        " ;
    		sql += "            julianday('now')                        " ;
    		sql += "            -                                       " ;
    		sql += "            julianday(substr(StartTime,1,4)         " ;
    		sql += "                     ||'-'                          " ;
    		sql += "                     ||substr(StartTime,5,2)        " ;
    		sql += "                     ||'-'                          " ;
    		sql += "                     ||substr(StartTime,7,2))       " ;
    		sql += "          ) > " + DURATION                           ;
			
		    c = myDB.rawQuery(sql, new String[] { SITE });
		    if (c != null) {
		    	if (c.moveToFirst()) {
		    		do {
		    			String vTypeKey = c.getString(c.getColumnIndex("TypeKey"));
		    			vImagePictureA = c.getString(c.getColumnIndex("ImagePictureA"));
		    			vImagePictureB = c.getString(c.getColumnIndex("ImagePictureB"));
		    			vImagePictureC = c.getString(c.getColumnIndex("ImagePictureC"));

		    			SendDeleteImage(vImagePictureA, vTypeKey);
		    			SendDeleteImage(vImagePictureB, vTypeKey);
		    			SendDeleteImage(vImagePictureC, vTypeKey);
		    			
		    		}while (c.moveToNext());
		    	}
		    }	    
		}
		catch(Exception e) {
		}    
	}	    
    
    /**
     * Runs the photo pass first, while the old rows still exist to supply paths, then deletes the
     * same rows with the identical age test whatever their Status.
     */
    protected void DeleteOldWorkTrackingSent() {
    	
    	DeleteAllImagesSent();
		try 
    	{       
	    	String sql = "  DELETE FROM tblWorkTracking                 " ;
			sql += "          WHERE StartTime      <> ''             " ;
			sql += "            AND FacilityID = ?  COLLATE NOCASE " ;
			sql += "      AND (                                         " ;
			sql += "            julianday('now')                        " ;
			sql += "            -                                       " ;
			sql += "            julianday(substr(StartTime,1,4)         " ;
			sql += "                     ||'-'                          " ;
			sql += "                     ||substr(StartTime,5,2)        " ;
			sql += "                     ||'-'                          " ;
			sql += "                     ||substr(StartTime,7,2))       " ;
			sql += "          ) > " + DURATION;
			myDB.execSQL(sql, new Object[] { SITE });
		}
		catch(Exception e) {
		}    
	}	
	
	
	/**
	 * Turns a yyyyMMddHHmmss stamp into two labels. After the year, a 14-character stamp leaves 10
	 * characters: month 0-1, day 2-3, hour 4-5, minute 6-7, second 8-9. Day onward are counted
	 * from the end, so a 13-character stamp keeps the same tail with a one-digit month. Shorter
	 * input throws and leaves the labels unchanged.
	 */
	protected void GetStartTimeFormat(String vStartTime) {
		try
		{
			// A 13-character time stamp has a one-digit month
			String vOneDigitMonth = vStartTime.length()==13?"yes":"";
			
			String vYear = vStartTime.substring(0, 4);
			String vResult = vStartTime.substring(4, vStartTime.length());
			String vMonth = vResult.substring(0, 2);
			if( vOneDigitMonth == "yes" )
			{
				vMonth = vResult.substring(0, 1);
			}
			String vDay = vResult.substring(vResult.length() - 8, vResult.length()-6);
			String vHour = vResult.substring(vResult.length() - 6, vResult.length()-4);
			String vMinute = vResult.substring(vResult.length() - 4, vResult.length()-2);
			String vSecond = vResult.substring(vResult.length() - 2, vResult.length()-0);

			// tvStartTime3 gets date then time, which CreateWorkTracking stores; tvStartTime2 gets
			// time then date for display.
			tvStartTime3.setText(vMonth.toString() + "/" + vDay.toString() + "/" + vYear.toString() +
					" " + vHour.toString() + ":" + vMinute.toString() + ":" + vSecond.toString());
			tvStartTime2.setText(vHour.toString() + ":" + vMinute.toString() + ":" + vSecond.toString() + " " + 
					vMonth.toString() + "/" + vDay.toString() + "/" + vYear.toString());

		}
		catch(Exception e) {
		}    
	}
		
	/**
	 * Clears all three slots on every tblUserInfo row; the slot fields in memory keep their values
	 * until GetLastImage runs.
	 */
	protected void ResetImage( ) {
		 try 
	     {
	    	 String sqlPicture  = "  UPDATE tblUserInfo                         ";
	    	 sqlPicture += "                     SET ImagePictureA   = ''   ";
	    	 sqlPicture += "                        ,ImagePictureB   = ''   ";
	    	 sqlPicture += "                        ,ImagePictureC   = ''   ";

	    	 myDB.execSQL(sqlPicture);
	      }
	      catch(Exception ee)
	      {
	      }	
	}	
	
	/**
	 * Leaves the WebSite query in c for UserInfoCursor, which must be called next.
	 */
	protected void GetUserInfo( ) {
		 try 
	     {
	    	 String sql = " SELECT WebSite                   " ;
      		sql += "   FROM tblUserInfo     " ;
			
			c = myDB.rawQuery(sql, null);
	      }
	      catch(Exception ee)
	      {
	      }	
	}		
	
    /**
     * Reads WEBSITE from the first row of whatever c holds.
     */
    protected void UserInfoCursor() {
		try 
    	{    
			if (c != null) {
				if (c.moveToFirst()) {
					WEBSITE = c.getString(c.getColumnIndex("WebSite"));
					c.moveToNext();
				}
			}	
		}
		catch(Exception e) {
		}    
	}	
	
	/**
	 * Shifts today by MonthNumber months and derives the date strings, all MM/dd/yyyy.
	 * Calendar.add keeps the day within the target month, so day 31 moved into a 30-day month
	 * becomes day 30. ENDMONTH uses the month's real length, such as 29 for February of a leap
	 * year.
	 */
	protected void SetMonthFilter(int MonthNumber) {

		 calToday = Calendar.getInstance(); 
		 calToday.add(Calendar.MONTH, MonthNumber);
		    
		    String thisMonth = "";
		    if( Integer.toString(calToday.get(Calendar.MONTH) + 1).length() < 2 )
		    {
		    	thisMonth = "0" + Integer.toString(calToday.get(Calendar.MONTH) + 1);
		    }
		    else
		    {
		    	thisMonth = Integer.toString(calToday.get(Calendar.MONTH) + 1);
		    }
		      
		    String thisDay = "";	      
		    if( Integer.toString(calToday.get(Calendar.DATE)).length() < 2 )
		    {
		    	thisDay = "0" + calToday.get(Calendar.DATE);
		    }
		    else
		    {
		    	thisDay = "" + calToday.get(Calendar.DATE);
		    }

	    	TODAYDATE = thisMonth.toString() + "/" + thisDay.toString() + "/" + calToday.get(Calendar.YEAR);
	    	STARTMONTH = thisMonth.toString() + "/" + "01/" + calToday.get(Calendar.YEAR);
	    	ENDMONTH = thisMonth.toString() + "/" + Integer.toString(calToday.getActualMaximum(Calendar.DAY_OF_MONTH)) + "/" + calToday.get(Calendar.YEAR);
	    	STARTDATE = STARTMONTH;
	    	ENDDATE = ENDMONTH;
	}	
	
	/**
	 * Reads AddMonth from the first tblFilter row; a non-number, a null value, a missing row or a
	 * missing table leaves ADDMONTH as it was, 0 at start.
	 */
	protected void GetFilter() {
	 try 
    {       
    	String sql = " SELECT AddMonth        " ;
		sql += "   FROM tblFilter     " ;
		
		c = myDB.rawQuery(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
	            ADDMONTH = Integer.parseInt(c.getString(c.getColumnIndex("AddMonth")));
	            c.moveToNext();
		    }
		} 
     }
     catch(Exception ee)
     {
     }	
	}
	
	/**
	 * Copies UseBarcode from the first tblUserInfo row.
	 */
	protected void GetUseBarcode( ) {
		 try 
	     {
	    	 String sql = " SELECT UseBarcode        " ;
      		sql += "   FROM tblUserInfo     " ;
			
			c = myDB.rawQuery(sql, null);
			if (c != null) {
				if (c.moveToFirst()) {
					USEBARCODE = c.getString(c.getColumnIndex("UseBarcode"));
					c.moveToNext();
				}
			}
	      }
	      catch(Exception ee)
	      {
	      }	
	}	
	
	/**
	 * Copies UseMultisite from the first tblUserInfo row; onCreate tests it to show or hide the
	 * site changer.
	 */
	protected void GetUseMultisite( ) {
		 try 
	     {
	    	 String sql = " SELECT UseMultisite        " ;
      		 sql += "   FROM tblUserInfo     " ;
			
			 c = myDB.rawQuery(sql, null);
			 if (c != null) {
					if (c.moveToFirst()) {
						USEMULTISITE = c.getString(c.getColumnIndex("UseMultisite"));
						c.moveToNext();
					}
			 }	
	      }
	      catch(Exception ee)
	      {
	      }	
	}
	
	/**
	 * Copies UseBuilding from the first tblUserInfo row.
	 */
	protected void GetUseBuilding( ) {
		 try 
	     {
	    	 String sql = " SELECT UseBuilding        " ;
      		 sql += "   FROM tblUserInfo     " ;
			
			 c = myDB.rawQuery(sql, null);
			 if (c != null) {
					if (c.moveToFirst()) {
						USEBUIDING = c.getString(c.getColumnIndex("UseBuilding"));
						c.moveToNext();
					}
			 }	
	      }
	      catch(Exception ee)
	      {
	      }	
	}		
	
    /**
     * Decodes a photo for upload with sides reduced toward 1000 pixels: a 4000 by 3000 image gives
     * ratios 4 and 3, so inSampleSize 4, while a file with either side 1000 or less is decoded
     * whole. Returns null when the file cannot be decoded.
     */
    private Bitmap getBitmap(String path) {
    	int IMAGE_MAX_SIZE = 1000;

			    BitmapFactory.Options bfOptions = new BitmapFactory.Options();

			    bfOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path,bfOptions);

				int imageHeight = (int) Math.ceil(bfOptions.outHeight / (float) IMAGE_MAX_SIZE);
				int imageWidth = (int) Math.ceil(bfOptions.outWidth / (float) IMAGE_MAX_SIZE);

				if( imageHeight > 1 && imageWidth > 1 )
				{
					if( imageHeight > imageWidth ) 
					{
						bfOptions.inSampleSize = imageHeight;
					}
					else
					{
							bfOptions.inSampleSize = imageWidth;
					}
				}
				
				bfOptions.inJustDecodeBounds = false;
				bfOptions.inPurgeable = true;
				bfOptions.inInputShareable = true;
				bfOptions.inTempStorage = new byte[16 * 1024];
				bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; //設置解析出來的位图ARGEB資訊
				bfOptions.inScaled = false;

				Bitmap myBitmap = BitmapFactory.decodeFile(path,bfOptions);
	             
				return myBitmap;
    }	
	
	
    /**
     * Posts one data string with the web site through the SmartPhone SOAP operation and returns
     * the reply text, or an empty string on any failure, including a reply without '='. A body
     * that prints as name{SmartPhoneResult=Sent; } yields 'Sent'.
     */
    protected String SmartPhone(String vData, String vTable) {
		String URL = "https://test.srservice.example/service1.asmx";
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "SmartPhone";
		String s = "";
		try
		{ 
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;

			request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("webSite", WEBSITE.toString() );
     		request.addProperty("facilityID", vTable.toString() );
     		request.addProperty("tableName", vData.toString());

     		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
     		// dotNet makes ksoap2 qualify the parameters the way an ASP.NET service expects.
     		envelope.dotNet = true;

     		envelope.setOutputSoapObject(request);


 			androidHttpTransport = new HttpTransportSE(URL);

 			// The call blocks until the reply arrives; the relaxed StrictMode policy from onCreate
 			// lets this run on the main thread.
 			androidHttpTransport.call("/" + METHOD_NAME, envelope);

            Soapresult = (SoapObject) envelope.bodyIn;


  			// The result is the text between the first '=' and the next ';'
  			s = Soapresult.toString();

  			String[] lines = s.split("=");
  			s = lines[1].toString();

  			String[] lines2 = s.split(";");
  			s = lines2[0].toString();

		}
		catch(Exception ee)
		{
			s = "";
		}	
		return s;
	}		
    /**
     * Uploads one JPEG through the SendImages operation, with no work type and no success result.
     */
    protected void SendImages(String vPath, String vTypeKey, Bitmap myBitmap ) {
		String URL = "https://test.srservice.example/service1.asmx";
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "SendImages";
		MarshalBase64 marshal = new MarshalBase64();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The bitmap is recompressed at quality 100 before upload; a null bitmap throws here,
		// outside the try, back to the caller.
		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] data = bos.toByteArray();
		// The server file name is '_' + key + '_' + path with only the /mnt/sdcard/DCIM/Camera/
		// prefix removed, so a path in any other folder keeps its full directory.
		String fileName = "_" + vTypeKey.toString() + "_" + vPath.replace("/mnt/sdcard/DCIM/Camera/", "");
		try
		{ 
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;

			request = new SoapObject(NAMESPACE, METHOD_NAME);
     		request.addProperty("imageData", data);
     		request.addProperty("webSite", WEBSITE.toString() );
     		request.addProperty("facilityID", SITE.toString() );
     		request.addProperty("fileName", fileName.toString() );

     		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
     		envelope.dotNet = true;

     		envelope.setOutputSoapObject(request);
     		// Registering MarshalBase64 lets the byte array travel as base64 text inside the
     		// envelope.
     		marshal.register(envelope);

 			androidHttpTransport = new HttpTransportSE(URL);

 			androidHttpTransport.call("/" + METHOD_NAME, envelope);

		}
		catch(Exception ee)
		{
		}	
	}		
	

   
    /**
     * Same upload as SendImages with work type 'SR' added; it returns true once the call completes
     * without an exception, and the reply content is not examined.
     */
    protected boolean SendImagesbyType(String vPath, String vTypeKey, Bitmap myBitmap ) {
		String URL = "https://test.srservice.example/service1.asmx";
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "SendImagesbyType";
		MarshalBase64 marshal = new MarshalBase64();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Like SendImages, a null bitmap throws here outside the try; SendDeleteImage catches that
		// and returns true.
		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] data = bos.toByteArray();
		String fileName = "_" + vTypeKey.toString() + "_" + vPath.replace("/mnt/sdcard/DCIM/Camera/", "");
		try
		{ 
			request = null;
			envelope = null;
			androidHttpTransport = null;
			resultString = null;

			request = new SoapObject(NAMESPACE, METHOD_NAME);
     		request.addProperty("imageData", data);
     		request.addProperty("webSite", WEBSITE.toString() );
     		request.addProperty("facilityID", SITE.toString() );
     		request.addProperty("fileName", fileName.toString() );
     		request.addProperty("worktype", "SR" );

     		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
     		envelope.dotNet = true;

     		envelope.setOutputSoapObject(request);
     		marshal.register(envelope);

 			androidHttpTransport = new HttpTransportSE(URL);

 			androidHttpTransport.call("/" + METHOD_NAME, envelope);
 			return true;
		}
		catch(Exception ee)
		{
			return false;
		}	
	}	
	
}
