/*
 * Lets the user fill three photo slots (A, B, C) with camera shots and keeps each slot's file path
 * in a local SQLite database, both in tblUserInfo and in the tblWorkTracking row whose TypeKey
 * equals the PWScheduleKey read from tblUserInfo. onCreate opens the database, reads that key and
 * relabels each Take button "View n" when its stored file exists. A Take button either shows the
 * stored photo or launches the camera into a new MediaStore entry, and onActivityResult stores
 * that entry's path for the chosen slot. Rotate rewrites the current JPEG turned 90 degrees, and
 * Delete removes the file and blanks the slot's columns. SendImages posts one bitmap to a SOAP
 * service.
 */
package com.JaldeVex;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TakeButtonImage extends AppCompatActivity 
{
    TextView titleTextView;
    ImageButton imageButton;
    Button deletePictureButton;
    Button btnRotate;
    /**
     * Bitmap last decoded for display; Rotate replaces it with the rotated copy before writing it
     * back to disk.
     */
    Bitmap bmp;
    Button GoTracking;
    int dw;
    int dh;
    /**
     * Content URI of the empty MediaStore row inserted just before the camera starts; the camera
     * writes into it and onActivityResult reads the picture back from it, so it must outlive a
     * screen rebuild and is saved in onSaveInstanceState.
     */
    Uri imageFileUri;
    SQLiteDatabase myDB = null;
    /**
     * Absolute path of the SQLite file opened by DBOpen; every query in this class runs against
     * tblUserInfo or tblWorkTracking in it.
     */
    String path = "/data/data/com.JaldeVex/databases" + File.separator +"SRTracking.db";

    Button takePic1;
    Button takePic2;
    Button takePic3;
    /**
     * Filled by GetPWScheduleKey from the first tblUserInfo row and bound as TypeKey in both
     * tblWorkTracking updates; stays "" if there is no row or the query throws, in which case
     * those updates match only rows whose TypeKey is "".
     */
    String vPWScheduleKey = "";

    /**
     * File system path of the MediaStore row behind imageFileUri, resolved before the camera runs
     * so onActivityResult can store it without another query.
     */
    String filepath;
    
    /**
     * Path of the slot currently shown. After onCreate it is "" until a Take button is pressed, so
     * Rotate and Delete act on no photo before a slot is chosen.
     */
    String CurrentImage;
    /**
     * Holds "Take 1", "Take 2" or "Take 3" ("" before a Take button). onActivityResult and the
     * delete handler match on these exact strings to pick the slot, so the labels and the checks
     * must change together.
     */
    String CurrentButtonPic = "";

    String ImageID;

    /**
     * Request code passed to startActivityForResult; onActivityResult does not compare it and acts
     * on resultCode alone.
     */
    static final int CAMERA_RESULT = 0;

    String imageFilePath;

    /**
     * Cursor shared by GetPWScheduleKey and GetImage; GetImage closes the previous one before
     * reusing the field.
     */
    Cursor c;
    Cursor cursor;
    int fileColumn;
    int titleColumn;
    int displayColumn;

    /**
     * Target bounds for getBitmap and onActivityResult: a picture is downsampled only when both
     * sides exceed these.
     */
    final static public int DISPLAYWIDTH = 800;
    final static public int DISPLAYHEIGHT = 800;

    /**
     * Larger bounds used by getBitmapOriginal, so Rotate writes back a picture of up to about 1000
     * pixels per side.
     */
    final static public int DISPLAYWIDTH2 = 1000;
    final static public int DISPLAYHEIGHT2 = 1000;

	void showToast(CharSequence msg) 
	{		
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);		
		toast.show();		  
	}    

    @Override
    public void onCreate(Bundle savedInstanceState) 
	{

	    super.onCreate(savedInstanceState);
	
	    setContentView(R.layout.takebuttonimage);
	    // Relaxes the StrictMode thread policy so the database, file and network work done
	    // directly in these handlers on the main thread is not flagged.
	    if (Build.VERSION.SDK_INT > 9) {
	    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    	StrictMode.setThreadPolicy(policy);
	    }

	    imageFilePath = "";

		// Must come before GetPWScheduleKey and GetImage, which both query myDB.
		DBOpen();
		
		GetPWScheduleKey();

	    titleTextView = (TextView) findViewById(R.id.TitleTextView);

        imageButton = (ImageButton) findViewById(R.id.ImageButton);
        // Kept hidden until a Take button is pressed, even though slot A's picture is loaded into
        // it below.
        imageButton.setVisibility(View.INVISIBLE);

	    deletePictureButton = (Button) findViewById(R.id.DeletePictureButton);
	    GoTracking = (Button) findViewById(R.id.GoTracking);
	    btnRotate = (Button) findViewById(R.id.btnRotate);
	    
	    takePic1 = (Button) findViewById(R.id.TakePic1);
	    takePic2 = (Button) findViewById(R.id.TakePic2);
	    takePic3 = (Button) findViewById(R.id.TakePic3);

        // Each slot's stored path is checked on disk; a present file turns its label into "View
        // n", and only slot A's bitmap is decoded here.
        CurrentImage = GetImage("ImagePictureA");

        if (new File(CurrentImage.toString()).exists()) 
        {
            takePic1.setText("View 1");
            bmp = getBitmap(CurrentImage.toString());
            imageButton.setImageBitmap(bmp);
        };

        CurrentImage = GetImage("ImagePictureB");

        if (new File(CurrentImage.toString()).exists()) 
        {
	        takePic2.setText("View 2");
        };

        CurrentImage = GetImage("ImagePictureC");

        if (new File(CurrentImage.toString()).exists()) 
        {
	        takePic3.setText("View 3");
        };

        CurrentImage = "";

        imageButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            }
        });

        GoTracking.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	            finish();
            }
        });

        btnRotate.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	            File imagePath;

	            // Requires "jpg" to appear after index 1 of the path, so a path that was never set
	            // (indexOf gives -1) leaves Rotate doing nothing.
	            if (CurrentImage.toString().indexOf("jpg") > 1)
	            {
					imagePath = new File(CurrentImage.toString());

					if(imagePath.exists())
					{
						// Decoded with the 1000-pixel bounds: a 4000x3000 file gives ratios 4 and
						// 3, inSampleSize 4, about 1000x750 pixels, so the file rewritten below is
						// smaller than the camera's output.
						bmp = getBitmapOriginal(CurrentImage);

						int w = bmp.getWidth();
						int h = bmp.getHeight();
						Matrix matrix = new Matrix();

						// A 90 degree rotation; createBitmap over the full w x h swaps the sides,
						// so 1000x750 becomes 750x1000, and filtering smooths the result.
						matrix.preRotate(90);
						Bitmap rotatedBitmap = bmp;
						bmp = Bitmap.createBitmap(bmp, 0,0,w, h, matrix, true);

						try 
						{
							ByteArrayOutputStream bos = new ByteArrayOutputStream();  
							// Re-encoded as JPEG at quality 100 each time Rotate is pressed; an
							// IOException is swallowed, and the view still shows the rotated
							// bitmap even if the file was not rewritten.
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
							byte[] bitmapdata = bos.toByteArray();  
							  
							FileOutputStream fos = new FileOutputStream(imagePath);  
							fos.write(bitmapdata);  
							fos.flush();  
							fos.close();  
						}
						catch (IOException e) 
						{				  
						}  

						imageButton.setImageBitmap(bmp);
					}
				}
            }
        });

        deletePictureButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	            // Deletes whatever file CurrentImage names, then picks the slot from
	            // CurrentButtonPic; if no Take button has been pressed, no branch matches and no
	            // database column is cleared.
	            imageButton.setVisibility(View.INVISIBLE);

	            try
	            {				
					File imagePath;
					imagePath = new File(CurrentImage.toString());
					imagePath.delete(); 
					imageButton.setImageBitmap(null);

					// Each branch blanks the slot in both tables and puts the label back to "Take
					// n", so the next press of that button goes to the camera.
					if(CurrentButtonPic.toString().indexOf("Take 1") > -1)
					{
						DeleteImagePicture("ImagePictureA");	
						DeleteImageWorkTracking("ImagePictureA");	
						takePic1.setText("Take 1");
					}				
					else
					{
						if(CurrentButtonPic.toString().indexOf("Take 2") > -1)
						{
							DeleteImagePicture("ImagePictureB");							
							DeleteImageWorkTracking("ImagePictureB");							
							takePic2.setText("Take 2");
						}					
						else
						{
							if(CurrentButtonPic.toString().indexOf("Take 3") > -1)
							{
								DeleteImagePicture("ImagePictureC");							
								DeleteImageWorkTracking("ImagePictureC");																
								takePic3.setText("Take 3");
							}					
						}
					}
				}
				catch (Exception e) 
				{
				}	
            }
        });


	    // Marks slot 1 as current, bolds its button, and either shows the stored photo or, when
	    // there is none, starts a capture whose result onActivityResult stores for this slot.
	    takePic1.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	            imageButton.setVisibility(View.VISIBLE);
		        
				CurrentButtonPic = "Take 1";	
		        CurrentImage = "";	

		        CurrentImage = GetImage("ImagePictureA");
	        
				takePic1.setTypeface(null, Typeface.BOLD);
				takePic2.setTypeface(null, Typeface.NORMAL);
				takePic3.setTypeface(null, Typeface.NORMAL);

		        if (CurrentImage.toString().indexOf("jpg") > 1)
		        {                    	

					if (new File(CurrentImage.toString()).exists()) 
					{
					    Bitmap bmp = getBitmap(CurrentImage);
						imageButton.setImageBitmap(bmp);
					}
					else
					{
			    		// The database still names a file that is gone from disk, so both columns
			    		// are blanked before a new picture is taken.
			    		DeleteImagePicture("ImagePictureA");			                    	
			    		DeleteImageWorkTracking("ImagePictureA");			                    	

						// An empty insert gives a new MediaStore entry whose DATA path becomes
						// filepath; the camera is told to write there through EXTRA_OUTPUT.
						imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
						filepath = getRealPathFromURI(imageFileUri).toString();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
						startActivityForResult(intent, CAMERA_RESULT);
					}
               	}
				else
				{
					imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
					filepath = getRealPathFromURI(imageFileUri).toString();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
					startActivityForResult(intent, CAMERA_RESULT);
				}
            }
		});


	    // Same as slot 1 for ImagePictureB, except the stored path is decoded before the existence
	    // check; a missing file decodes to null, which blanks the view before the camera starts.
	    takePic2.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	            imageButton.setVisibility(View.VISIBLE);

				CurrentButtonPic = "Take 2";			
		        CurrentImage = "";	                
                CurrentImage = GetImage("ImagePictureB");

				takePic1.setTypeface(null, Typeface.NORMAL);
				takePic2.setTypeface(null, Typeface.BOLD);
				takePic3.setTypeface(null, Typeface.NORMAL);

		        if (CurrentImage.toString().indexOf("jpg") > 1)
		        {                    	
				    Bitmap bmp = getBitmap(CurrentImage);
					imageButton.setImageBitmap(bmp);
					if (new File(CurrentImage.toString()).exists()) 
					{
						Bitmap yourSelectedImage = getBitmap(CurrentImage);
						imageButton.setImageBitmap(yourSelectedImage);
					}
					else
					{
			    		DeleteImagePicture("ImagePictureB");			                    	
			    		DeleteImageWorkTracking("ImagePictureB");			                    	

						imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
						filepath = getRealPathFromURI(imageFileUri).toString();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
						startActivityForResult(intent, CAMERA_RESULT);
					}
               	}
				else
				{
					imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
					filepath = getRealPathFromURI(imageFileUri).toString();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
					startActivityForResult(intent, CAMERA_RESULT);
				}
            }
		});

	    // Same flow as slot 2, for ImagePictureC and the "Take 3" label.
	    takePic3.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
	            imageButton.setVisibility(View.VISIBLE);

		        CurrentButtonPic = "Take 3";
		        CurrentImage = "";	
		        CurrentImage = GetImage("ImagePictureC");

				takePic1.setTypeface(null, Typeface.NORMAL);
				takePic2.setTypeface(null, Typeface.NORMAL);
				takePic3.setTypeface(null, Typeface.BOLD);

		        if (CurrentImage.toString().indexOf("jpg") > 1)
		        {                    	
				    Bitmap bmp = getBitmap(CurrentImage);
					imageButton.setImageBitmap(bmp);
					if (new File(CurrentImage.toString()).exists()) 
					{
						Bitmap yourSelectedImage = getBitmap(CurrentImage);
						imageButton.setImageBitmap(yourSelectedImage);
					}
					else
					{
			    		DeleteImagePicture("ImagePictureC");			                    	
			    		DeleteImageWorkTracking("ImagePictureC");			                    	

						imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
						filepath = getRealPathFromURI(imageFileUri).toString();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
						startActivityForResult(intent, CAMERA_RESULT);
					}
               	}
				else
				{
					imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
					filepath = getRealPathFromURI(imageFileUri).toString();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
					startActivityForResult(intent, CAMERA_RESULT);
				}
            }
		});
    }		

	/**
	 * Runs when the camera returns; on success the picture is read back from imageFileUri in two
	 * passes and its path is stored for the slot named by CurrentButtonPic.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) 
        {
			try 
			{
				BitmapFactory.Options options = new BitmapFactory.Options();

				// This pass only fills outWidth and outHeight; no pixels are allocated.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null,options);

				float imgpictureHeight = ((float) options.outHeight / (float) DISPLAYHEIGHT);
				float imgpictureWidth = ((float) options.outWidth / (float) DISPLAYWIDTH);

            	// Sampling applies only when both sides exceed 800: 1200x900 gives ratios 1.5 and
            	// 1.125, both ceil to 2, so inSampleSize is 2; 1600x600 has a height ratio of
            	// 0.75, so it is decoded at full size.
            	if(imgpictureHeight > 1 && imgpictureWidth > 1)
            	{
	            	int imgpictureHeightInt = (int) Math.ceil(imgpictureHeight);
	            	int imgpictureWidthInt = (int) Math.ceil(imgpictureWidth);

            	    if (imgpictureHeightInt > imgpictureWidthInt)
            	    {
            	    	options.inSampleSize = imgpictureHeightInt;
					}
					else
					{
            	    	options.inSampleSize = imgpictureWidthInt;
					}
            	}				 
        
				options.inJustDecodeBounds = false;

				options.inPurgeable = true;
				options.inInputShareable = true;
				// Gives the decoder a 16 KB scratch buffer; inScaled false keeps it from rescaling
				// for screen density.
				options.inTempStorage = new byte[16 * 1024];
				options.inPreferredConfig=Bitmap.Config.ARGB_8888;
				options.inScaled = false;

		        Bitmap yourSelectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null,options);

                imageButton.setImageBitmap(yourSelectedImage);

		        // CurrentButtonPic survives a screen rebuild through the saved state, so the slot
		        // chosen before the camera opened is still known here.
		        if (CurrentButtonPic.toString().indexOf("Take 1") > -1)
                {
                    CurrentImage = filepath.toString();

                    // The same path goes to both tables, so GetImage (which reads tblUserInfo)
                    // finds it on the next visit.
                    UpdateImagePicture("ImagePictureA", filepath.toString());                    	
                    UpdateImageWorkTracking("ImagePictureA", filepath.toString());

			        takePic1.setText("View 1");
			        
					takePic1.setTypeface(null, Typeface.BOLD);
					takePic2.setTypeface(null, Typeface.NORMAL);
					takePic3.setTypeface(null, Typeface.NORMAL);
				}
				else
				{
			        if (CurrentButtonPic.toString().indexOf("Take 2") > -1)
                    {
                        CurrentImage = filepath.toString();

                        UpdateImagePicture("ImagePictureB", filepath.toString());
                        UpdateImageWorkTracking("ImagePictureB", filepath.toString());

                        takePic2.setText("View 2");

    					takePic1.setTypeface(null, Typeface.NORMAL);
    					takePic2.setTypeface(null, Typeface.BOLD);
    					takePic3.setTypeface(null, Typeface.NORMAL);
                    }
                    else
                    {
                        if (CurrentButtonPic.toString().indexOf("Take 3") > -1)
                        {
                            CurrentImage = filepath.toString();

                            UpdateImagePicture("ImagePictureC", filepath.toString());
                            UpdateImageWorkTracking("ImagePictureC", filepath.toString());

                            takePic3.setText("View 3");    
        					
        					takePic1.setTypeface(null, Typeface.NORMAL);
        					takePic2.setTypeface(null, Typeface.NORMAL);
        					takePic3.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
		      } 
		      catch (Exception e) 
		      {
	          }		    	
	   
	      } 
	      else 
	      {
	          // A cancelled or failed capture leaves the slot unchanged and only clears the shown
	          // image.
	          imageButton.setImageBitmap(null);
	      }
	}
    
    
    
	/**
	 * Reads PWScheduleKey from the first tblUserInfo row into vPWScheduleKey; with no row or an
	 * exception the field keeps its previous value. The cursor is left open in c until GetImage
	 * closes it.
	 */
	protected void GetPWScheduleKey()
	{
		String query = "";

		try 
		{
			query =	     " SELECT PWScheduleKey        ";
			query = query +  "   FROM tblUserInfo     ";
	
			c = myDB.rawQuery(query, null); 
			
			if (c!=null) 
			{
				c.moveToFirst();
				
				if (c.isFirst())
				{
					vPWScheduleKey = c.getString(c.getColumnIndex("PWScheduleKey"));
				   c.moveToNext();
				}
			}
			
		}
		catch (Exception e) 
		{
			
		}
	}
    
	/**
	 * Maps "ImagePictureA", "ImagePictureB" or "ImagePictureC" to its column, aliased
	 * ImagePicture, and returns that column from the first tblUserInfo row; any other name reads
	 * column A. It returns "" when there is no row or the query throws.
	 */
	protected String GetImage(String CurrentImagePicture) 
	{
		String query = "";
		String vImagePicture = "";

		try 
		{
	    	if(CurrentImagePicture.toString().indexOf("ImagePictureA") > -1)
			{
				query =	     " SELECT ImagePictureA AS ImagePicture      ";
			}				
			else
			{
				if(CurrentImagePicture.toString().indexOf("ImagePictureB") > -1)
				{
					query =	     " SELECT ImagePictureB AS ImagePicture       ";
				}					
				else
				{
					if(CurrentImagePicture.toString().indexOf("ImagePictureC") > -1)
					{
						query =	     " SELECT ImagePictureC AS ImagePicture       ";
					}	
					else
					{
						query =	     " SELECT ImagePictureA AS ImagePicture       ";
					}
				}
			}

			query = query +  "   FROM tblUserInfo     ";
	
			// c is shared with GetPWScheduleKey, so the previous cursor is closed before the field
			// is overwritten.
			if (c != null) c.close();
			c = myDB.rawQuery(query, null); 
			
			if (c!=null) 
			{
				c.moveToFirst();
				
				if (c.isFirst())
				{
	    			vImagePicture = c.getString(c.getColumnIndex("ImagePicture"));
		                						
					c.moveToNext();
				}
			}
			
		}
		catch (Exception e) 
		{
			
		}
		return vImagePicture;
	}

    /**
     * Resolves a MediaStore content URI to its DATA column, the file path on disk. managedQuery
     * ties the cursor to this activity, and the first row is read without checking that one
     * exists.
     */
    public String getRealPathFromURI(Uri contentUri) 
    {
        String[] proj = { android.provider.MediaStore.Images.Media.DATA };
       	
        Cursor cursor = managedQuery(contentUri, proj, null, null,null);
        int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
       
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }   	

  	// Decodes the file downsampled to roughly DISPLAYWIDTH x DISPLAYHEIGHT
  	private Bitmap getBitmap(String filepaths)
  	{
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filepaths, options);

    	float imgpictureHeight = ((float) options.outHeight / (float) DISPLAYHEIGHT);
    	float imgpictureWidth = ((float) options.outWidth / (float) DISPLAYWIDTH);
    	
    	// Same rule as onActivityResult: the larger ceiling ratio becomes inSampleSize, and only
    	// when both sides exceed the bounds.
    	if(imgpictureHeight > 1 && imgpictureWidth > 1)
    	{

        	int imgpictureHeightInt = (int) Math.ceil(imgpictureHeight);
        	int imgpictureWidthInt = (int) Math.ceil(imgpictureWidth);

    	    if (imgpictureHeightInt > imgpictureWidthInt) 
    	    {
    	    	options.inSampleSize = imgpictureHeightInt;
    	    } 
    	    else 
    	    {
    	    	options.inSampleSize = imgpictureWidthInt;
    	    }
    	}
    	
    	
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = false;
		

    	bitmap = BitmapFactory.decodeFile(filepaths, options);

    	return bitmap;
  	}

  	// Decodes the file downsampled to roughly DISPLAYWIDTH2 x DISPLAYHEIGHT2
  	private Bitmap getBitmapOriginal(String filepaths)
  	{
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filepaths, options);

    	float imgpictureHeight = ((float) options.outHeight / (float) DISPLAYHEIGHT2);
    	float imgpictureWidth = ((float) options.outWidth / (float) DISPLAYWIDTH2);
    	
    	// With the 1000 bounds, a 2400x1800 file gives ratios 2.4 and 1.8, which ceil to 3 and 2,
    	// so inSampleSize is 3.
    	if(imgpictureHeight > 1 && imgpictureWidth > 1)
    	{

        	int imgpictureHeightInt = (int) Math.ceil(imgpictureHeight);
        	int imgpictureWidthInt = (int) Math.ceil(imgpictureWidth);

    	    if (imgpictureHeightInt > imgpictureWidthInt) 
    	    {
    	    	options.inSampleSize = imgpictureHeightInt;
    	    } 
    	    else 
    	    {
    	    	options.inSampleSize = imgpictureWidthInt;
    	    }
    	}
    	
    	
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = false;
		

    	bitmap = BitmapFactory.decodeFile(filepaths, options);

    	return bitmap;
  	}    
    
  	/**
  	 * Builds a ten-character MMddHHmmss stamp: March 5 at 09:07:04 gives "0305090704". Month and
  	 * day come from Calendar and the time from Date; each part gets a leading "0" when it has one
  	 * digit.
  	 */
  	protected String GetImageID()
  	{
		Date dd = new Date();
		Calendar cal = Calendar.getInstance();
		
		String ImageMonth = Integer.toString((cal.get(Calendar.MONTH) + 1));
		String ImageDay = Integer.toString((cal.get(Calendar.DATE)));
		String ImageHour = Integer.toString(dd.getHours()) ;
		String ImageMinute =Integer.toString(dd.getMinutes()) ;
		String ImageSecond = Integer.toString(dd.getSeconds()) ;

		if(ImageMonth.length() < 2)
        {
			ImageMonth = "0" + (cal.get(Calendar.MONTH) + 1);
        }
        else
        {
			ImageMonth = Integer.toString((cal.get(Calendar.MONTH) + 1));
        }

		if(ImageDay.length() < 2)
        {
			ImageDay = "0" + cal.get(Calendar.DATE);
        }
        else
        {
			ImageDay = "" + cal.get(Calendar.DATE);
        }

		if(ImageHour.length() < 2)
        {
			ImageHour = "0" + dd.getHours();
        }
        else
        {
			ImageHour = "" + dd.getHours();
        }

		if(ImageMinute.length() < 2)
        {
			ImageMinute = "0" + dd.getMinutes();
        }
        else
        {
			ImageMinute = "" + dd.getMinutes();
        }

		if(ImageSecond.length() < 2)
        {
			ImageSecond = "0" + dd.getSeconds();
        }
        else
        {
			ImageSecond = "" + dd.getSeconds();
        }

		return ImageMonth.toString() + ImageDay.toString() + ImageHour.toString() + ImageMinute.toString() + ImageSecond.toString();
  	}
    
	/**
	 * Must run before any other database method, since they all use myDB without opening it.
	 */
	protected void DBOpen()
	{	
		myDB = openOrCreateDatabase(path.toString(),SQLiteDatabase.OPEN_READWRITE, null);		
	}
	
	/**
	 * Writes FilePath as a bound parameter into the slot's column on every row of tblUserInfo,
	 * since there is no WHERE clause; an unknown slot name leaves the bare UPDATE, which fails,
	 * and the exception is swallowed.
	 */
	protected void UpdateImagePicture(String CurrentImagePicture, String FilePath)
	{
	    String sql;	    

		try 
		{
			sql = "  UPDATE tblUserInfo                             ";
			
            if(CurrentImagePicture.toString().indexOf("ImagePictureA") > -1)
            {
	            sql = "  UPDATE tblUserInfo                                  ";
    	        sql = sql + " SET ImagePictureA = ?     ";
        	}
	        else
	        {
	            if(CurrentImagePicture.toString().indexOf("ImagePictureB") > -1)
	            {
		            sql = "  UPDATE tblUserInfo                                  ";
	    	        sql = sql + " SET ImagePictureB = ?     ";
	    	    }
	            else if(CurrentImagePicture.toString().indexOf("ImagePictureC") > -1)
	            {
		            sql = "  UPDATE tblUserInfo                                  ";
	    	        sql = sql + " SET ImagePictureC = ?     ";
    	        }
	        }
			
	    	myDB.execSQL(sql, new Object[] { FilePath });
	
			return;
			
		}
		catch (Exception e) 
		{
			return;
		}  
	}
	    
	/**
	 * Updates only the tblWorkTracking rows whose TypeKey equals vPWScheduleKey, so
	 * GetPWScheduleKey must have run first; the bound values follow the placeholder order, path
	 * first and key second.
	 */
	protected void UpdateImageWorkTracking(String CurrentImagePicture, String FilePath)
	{
	    String sql;	    

		try 
		{
			sql = "  UPDATE tblWorkTracking                             ";
			
            if(CurrentImagePicture.toString().indexOf("ImagePictureA") > -1)
            {
	            sql = "  UPDATE tblWorkTracking                                  ";
    	        sql = sql + " SET ImagePictureA = ?     ";
        	}
	        else
	        {
	            if(CurrentImagePicture.toString().indexOf("ImagePictureB") > -1)
	            {
		            sql = "  UPDATE tblWorkTracking                                  ";
	    	        sql = sql + " SET ImagePictureB = ?     ";
	    	    }
	            else if(CurrentImagePicture.toString().indexOf("ImagePictureC") > -1)
	            {
		            sql = "  UPDATE tblWorkTracking                                  ";
	    	        sql = sql + " SET ImagePictureC = ?     ";
    	        }
	        }
			
	        sql = sql +  "       WHERE TypeKey = ?   ";
	
	    	myDB.execSQL(sql, new Object[] { FilePath, vPWScheduleKey.toString() });
	
			return;
			
		}
		catch (Exception e) 
		{
			return;
		}  
	}
	    
	/**
	 * Blanks the slot's column to '' on every row of tblUserInfo; as in UpdateImagePicture, an
	 * unknown slot name fails silently.
	 */
	protected void DeleteImagePicture(String CurrentImagePicture)
	{
	    String sql;	    

		try 
		{
			sql = "  UPDATE tblUserInfo                             ";
			
            if(CurrentImagePicture.toString().indexOf("ImagePictureA") > -1)
            {
                sql =             "  UPDATE tblUserInfo                             ";                
                sql = sql + "     SET ImagePictureA = ''     ";
        	}
	        else
	        {
	            if(CurrentImagePicture.toString().indexOf("ImagePictureB") > -1)
	            {
	                sql =             "  UPDATE tblUserInfo                             ";
                    sql = sql + "     SET ImagePictureB = ''     ";
	    	    }
	            else if(CurrentImagePicture.toString().indexOf("ImagePictureC") > -1)
	            {
	                sql =             "  UPDATE tblUserInfo                             ";
                    sql = sql + "     SET ImagePictureC = ''     ";
    	        }
	        }
		
	    	myDB.execSQL(sql);
	
			return;
			
		}
		catch (Exception e) 
		{
			return;
		}  
	}
	    
	/**
	 * Blanks the slot's column only on the tblWorkTracking rows keyed by vPWScheduleKey, the same
	 * rows UpdateImageWorkTracking writes.
	 */
	protected void DeleteImageWorkTracking(String CurrentImagePicture)
	{
	    String sql;	    

		try 
		{
			sql = "  UPDATE tblWorkTracking                             ";
			
            if(CurrentImagePicture.toString().indexOf("ImagePictureA") > -1)
            {
	            sql = "  UPDATE tblWorkTracking                                  ";
    	        sql = sql + " SET ImagePictureA = ''     ";
        	}
	        else
	        {
	            if(CurrentImagePicture.toString().indexOf("ImagePictureB") > -1)
	            {
		            sql = "  UPDATE tblWorkTracking                                  ";
	    	        sql = sql + " SET ImagePictureB = ''     ";
	    	    }
	            else if(CurrentImagePicture.toString().indexOf("ImagePictureC") > -1)
	            {
		            sql = "  UPDATE tblWorkTracking                                  ";
	    	        sql = sql + " SET ImagePictureC = ''     ";
    	        }
	        }
			
	        sql = sql +  "       WHERE TypeKey = ?   ";
	
	    	myDB.execSQL(sql, new Object[] { vPWScheduleKey.toString() });
	
			return;
			
		}
		catch (Exception e) 
		{
			return;
		}  
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // A screen made anew (the phone turned, maybe while the camera was open) gets the chosen slot and the photo's path back
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageFileUri", imageFileUri);
        outState.putString("filepath", filepath);
        outState.putString("CurrentButtonPic", CurrentButtonPic);
        outState.putString("CurrentImage", CurrentImage);
    }

    /**
     * Runs after onCreate and before onActivityResult, so the slot and paths restored here replace
     * onCreate's reset and are the ones the camera result is stored under.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageFileUri = savedInstanceState.getParcelable("imageFileUri");
        filepath = savedInstanceState.getString("filepath");
        CurrentButtonPic = savedInstanceState.getString("CurrentButtonPic");
        CurrentImage = savedInstanceState.getString("CurrentImage");
    }

    /**
     * ksoap2 objects kept from the most recent SendImages call; each call sets them to null and
     * builds them again.
     */
    SoapObject request ;
    SoapSerializationEnvelope envelope ;
    HttpTransportSE androidHttpTransport ;  
    SoapPrimitive  resultString;
    SoapObject Soapresult;
    
    /**
     * Encodes vImage as quality-100 JPEG and posts it with a file name to the SendImages SOAP
     * operation; the response is never read and any failure is swallowed, so the caller cannot
     * tell whether the upload worked.
     */
    protected void SendImages(String FilePath, Bitmap vImage)
	{
		MarshalBase64 marshal = new MarshalBase64();

	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    vImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		byte[] bytesImage = bytes.toByteArray();	 

        // Strips the camera folder prefix so only the file name is sent:
        // "/mnt/sdcard/DCIM/Camera/IMG_1.jpg" becomes "IMG_1.jpg", while a path elsewhere is sent
        // whole.
        FilePath = FilePath.replace("/mnt/sdcard/DCIM/Camera/", "");	 

		try 
		{
    	 	String METHOD_NAME = "SendImages";

			request = null ;
			envelope = null ;
			androidHttpTransport  = null ;
			resultString = null;
	
            request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            request.addProperty("imageData", bytesImage);

            request.addProperty("webSite", "samplesite");        
            request.addProperty("facilityID", "Sample Facility");
            request.addProperty("fileName", FilePath.toString());
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // SOAP 1.1 with ksoap2's .NET mode; registering MarshalBase64 lets the byte[]
            // imageData property go out as base64 text.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            marshal.register(envelope); 
            androidHttpTransport  = new HttpTransportSE("https://service.example/service1.asmx");
 
            // A blocking HTTP call on the calling thread, which onCreate's StrictMode setting
            // permits on the main thread.
            androidHttpTransport.call("/" + METHOD_NAME, envelope);
			
           	return;
		}
		catch (Exception e) 
		{
			return;
		}  
	}

}
