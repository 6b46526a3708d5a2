/*
 * Background thread that decodes image bytes into a Bitmap, hands it with the camera activity to
 * the park world's Facebook manager for upload, then recycles it.
 */
package com.brirebex.mobile.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.brirebex.mobile.SWParkWorld;

public class PostToFacebookThread extends Thread {
    private final SWCameraControllerActivity swCameraControllerActivity;
    private final byte[] imgData;
    private final SWParkWorld parkWorld;
    
    public PostToFacebookThread(SWCameraControllerActivity swCameraControllerActivity, byte[] imgData, SWParkWorld parkWorld) {
        this.swCameraControllerActivity = swCameraControllerActivity;
        this.imgData = imgData;
        this.parkWorld = parkWorld;
    }

    @Override
    public void run() {
        try {
        // Null or empty data does nothing; if decoding fails, the null bitmap makes getWidth
        // throw, and the catch below swallows it.
        if (imgData != null && imgData.length > 0) {
            Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            
            int bmpWidth=bmp.getWidth();
            int bmpHeight=bmp.getHeight();
            
            Matrix m = new Matrix();
            
            m.setRotate(90);
               
            parkWorld.getFacebookManager().uploadPhoto(swCameraControllerActivity, bmp);
          
            // Frees the pixels as soon as uploadPhoto returns, so the upload must be done with the
            // bitmap by then.
            bmp.recycle();
        }
        }catch(Exception e){
            
        }catch(OutOfMemoryError e){
            
        }
    }
}
