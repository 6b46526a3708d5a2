package com.brirebex.mobile.util;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera's live preview. The camera is opened when the surface is created, the preview is
 * started when the surface changes, and the camera is stopped and released when the surface is
 * destroyed. camera stays null when the camera could not be opened.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";

	/**
	 * Public so the activity can use it; null whenever no camera is held.
	 */
	public Camera camera = null;

	public CameraPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
		// Push buffers are what the camera preview needs on older Android versions; newer versions
		// set the type themselves.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e(TAG, "Unable to open camera", e);
			// Releases a camera that opened but could not take the display, so the device camera
			// is not left held.
			if (camera != null)
				camera.release();
			camera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Also called on each later size or format change; the preview is started every time.
		if (camera != null)
			camera.startPreview();
	}

	/**
	 * Also called by the activity with a null holder when it is destroyed, so a second call does
	 * nothing.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
