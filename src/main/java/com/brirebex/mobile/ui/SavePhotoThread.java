/*
 * Runs off the UI thread to turn one camera JPEG byte array into saved files and, optionally, an
 * upload through the park world's Facebook manager. run picks the order of steps: it may save the
 * raw bytes, then lay a frame resource chosen through a static on SWCameraControllerActivity over
 * the photo, then save or upload the result. Framing replaces imgData, so each later step sees
 * whatever the previous one left there. Whatever happens, the thread clears imgData and posts
 * restoreCameraPreviewState back to the activity's UI thread.
 */
package com.brirebex.mobile.ui;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.brirebex.mobile.SWParkWorld;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePhotoThread extends Thread {

	private final SWCameraControllerActivity swCameraControllerActivity;
	/**
	 * Target folder on external storage. savePhoto creates it on demand and names each file after
	 * the current time in milliseconds.
	 */
	private final String imagePath = Environment.getExternalStorageDirectory() + "/Fun Cam Media/";
	private final int photoOrientation;
	/**
	 * Not final: createFunFrameOverlay overwrites it with the framed JPEG, so a later savePhoto or
	 * upload uses the framed image instead of the raw capture.
	 */
	private byte[] imgData;
	private final static String TAG = "SavePhotoThread";
	private SWParkWorld parkWorld;
	private boolean uploadToFacebook = false;
	
	public SavePhotoThread(SWCameraControllerActivity swCameraControllerActivity, byte[] imgData, int photoOrientation, SWParkWorld parkWorld, boolean uploadToFacebook) {
		this.swCameraControllerActivity = swCameraControllerActivity;
		this.imgData = imgData;
		this.photoOrientation = photoOrientation;
		this.parkWorld = parkWorld;
		this.uploadToFacebook = uploadToFacebook;
	}
	
	/**
	 * Returns true only when a frame resource is set and compositing finished; on false, imgData
	 * is left unchanged. The photo is drawn first and the frame on top, on a canvas the size of
	 * the frame.
	 */
	private boolean createFunFrameOverlay() {
		boolean saved = false;
		
		if(SWCameraControllerActivity.funFrameResourceId > 0) {
	    	try {
	    		System.gc();
	    		Bitmap photoBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, null);
	    		Bitmap overlayBitmap = BitmapFactory.decodeResource(swCameraControllerActivity.getResources(), SWCameraControllerActivity.funFrameResourceId);
				// Only a photo wider than the frame is scaled: its height becomes the frame's and
				// its width follows the aspect ratio, but never less than the frame width. E.g. a
				// 2048x1536 photo with an 800x480 frame gives 480*1.333 = 640, raised to 800, so
				// 800x480.
				if(photoBitmap.getWidth() > overlayBitmap.getWidth()) {
					int newHeight = overlayBitmap.getHeight();
					double ratio = (double)photoBitmap.getWidth() / (double)photoBitmap.getHeight();
					double newWidth = newHeight * ratio;
					if(newWidth < overlayBitmap.getWidth())
						newWidth = overlayBitmap.getWidth();
					
					photoBitmap = Bitmap.createScaledBitmap(photoBitmap, (int)newWidth, newHeight, false);
				}
				
				// Saved images get both bitmaps turned -90 degrees by the same matrix, so photo
				// and frame keep the same relative placement; uploads skip the rotation.
				if(!uploadToFacebook) {
					Matrix rotMatrix = new Matrix();
					rotMatrix.postRotate(-90f);
					photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), rotMatrix, false);
					overlayBitmap = Bitmap.createBitmap(overlayBitmap, 0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), rotMatrix, false);
				}
				
				
				// The output takes the frame's size and config, so any part of the photo beyond
				// the frame is cut off.
				Bitmap result = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), overlayBitmap.getConfig()); //Config bitmap type
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(photoBitmap, 0f, 0f, new Paint());
				canvas.drawBitmap(overlayBitmap, 0f, 0f, new Paint());
				canvas.save();
				
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            result.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	            // Quality 100 JPEG bytes replace imgData for the steps that follow.
	            imgData = bos.toByteArray();
	            saved = true;
			}
	    	catch(Exception e) {
				e.printStackTrace();
			}
	    	catch(OutOfMemoryError e) {
	    		
	    	}
    	}
		return saved;
	}
	
	/**
	 * Writes imgData to a new timestamped file, sets its EXIF orientation, then inserts a
	 * media-store row so gallery apps list it. Does nothing for null or empty data, and all
	 * failures are swallowed.
	 */
	private void savePhoto() {
		FileOutputStream fos = null;
		
		try {
			if(imgData != null && imgData.length > 0) {
				long dateTaken = System.currentTimeMillis();
				String title = String.format("%d", dateTaken);
				String fileName = String.format("%s%s.jpg", imagePath, title);
				File file = new File(fileName);
				// mkdirs is needed on first use, when the folder may not exist yet.
				file.getParentFile().mkdirs();
				file.createNewFile();
				fos = new FileOutputStream(file);
				fos.write(imgData);
				fos.flush();
				fos.close();
				
				// Runs after the stream is closed because it reopens the file to read and possibly
				// rewrite its EXIF data.
				int orientation = getExifOrientation(fileName, photoOrientation);
				
				Log.w(TAG, "Saved photo orientation:" + orientation);
				
				// Save the information about the photo to the media database
		        ContentValues values = new ContentValues(9);
		        values.put(Media.TITLE, title);
		        values.put(Media.DISPLAY_NAME, title);
		        values.put(Media.DATE_TAKEN, dateTaken);

		        values.put(Media.MIME_TYPE, "image/jpeg");
		        values.put(Media.ORIENTATION, orientation);
		        values.put(Media.DATA, fileName);
		        // Size is read from disk after the EXIF rewrite, which can change the file length.
		        values.put(Media.SIZE, new File(fileName).length());
		 
		        swCameraControllerActivity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values); //notifies now for the gallery that it should look for files
				
			}
		}
		catch(Exception e) {
			
		}
		catch(OutOfMemoryError e) {
			
		}
		finally {
			if(fos != null) {
				try {
					fos.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}				
		}
	}
	
	/**
	 * Decodes the current imgData, raw or framed, into a bitmap, passes it to the Facebook manager
	 * and recycles it once the call returns; null or empty data does nothing.
	 */
	private void uploadPhotoToFacebook() {
		try {
			if(imgData != null && imgData.length > 0) {
				Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, null);
				
				parkWorld.getFacebookManager().uploadPhoto(swCameraControllerActivity, bmp);
				bmp.recycle();
			}
		}
		catch (Exception e) {
		}
		catch (OutOfMemoryError e) {
		}
	}
	
	/**
	 * Facebook path: optional raw save, then framing whose result is ignored, so the raw image is
	 * uploaded if framing fails, then upload. Save path: the raw image is saved when saveOriginal
	 * is set or no frame is chosen, and the framed one only when framing succeeded; with a frame
	 * chosen and saveOriginal off, a failed frame leaves nothing saved.
	 */
	public void run() {
		try {
			if(uploadToFacebook) {
				if(SWCameraControllerActivity.saveOriginal) {
					savePhoto();
				}
				createFunFrameOverlay();
				uploadPhotoToFacebook();
			}
			else {
				if(SWCameraControllerActivity.saveOriginal || SWCameraControllerActivity.funFrameResourceId <= 0) {
					savePhoto();
				}
				if(createFunFrameOverlay()) {
					savePhoto();
				}
			}			
		}
		catch(Exception e) {
			
		}
		finally {
			// The preview restore is posted with runOnUiThread because this method runs on the
			// worker thread.
			imgData = null;
			swCameraControllerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					swCameraControllerActivity.restoreCameraPreviewState();
				}
			});
		}
		
	}
	
	/**
	 * Returns desiredOrientation in every case. The EXIF read only decides whether the file's tag
	 * is rewritten to match, and any tag other than rotate 90, 180 or 270 counts as 0 degrees.
	 */
	private int getExifOrientation(String filepath, int desiredOrientation)  throws IOException {
	    int degree = 0;
	    ExifInterface exif = null;
	 
	    try {
	        exif = new ExifInterface(filepath);
	  
	    } catch (IOException ex) {
	        Log.e(TAG, "cannot read exif", ex);
	    }
	 
	    if (exif != null) {
	    	Log.w(TAG, "Reading EXIF");
	    	
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        
	        if (orientation != -1) {
	        	Log.w(TAG, "EXIF orientation found:" + orientation);
	            switch(orientation) {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    degree = 90;
	                    break;
	 
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    degree = 180;
	                    break;
	 
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    degree = 270;
	                    break;
	     
	            }
	        }
	        else {
	        	Log.w(TAG, "EXIF has no orientation data");
	        }
	        
	        // Rewrite the EXIF orientation when it differs from the requested one
	        if(degree != desiredOrientation) {
	        	// A desiredOrientation other than 90, 180 or 270, e.g. 0, sets no tag, but
	        	// saveAttributes still runs, so the existing tag stays.
	        	switch(desiredOrientation) {
	        	case 90:
	        		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
	        		break;
	        	case 180:
	        		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
	        		break;
	        	case 270:
	        		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
	        		break;
	        	}
	        	exif.saveAttributes();
	        }
	    }
	 
	    return desiredOrientation;
	}	
}
