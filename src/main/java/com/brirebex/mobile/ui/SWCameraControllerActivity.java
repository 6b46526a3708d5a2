/*
 * Runs a camera screen whose controls are drawn a quarter turn sideways. The user takes a photo,
 * then either retakes it or opens a popup that posts it to Facebook or saves it to the album
 * through SavePhotoThread. switchCameraMode acts as a small state machine over the idle, waiting,
 * result and AR modes. The JPEG bytes live in imgData from jpegCallback until
 * restoreCameraPreviewState clears them and restarts the preview. While resumed, the activity runs
 * GPS as a location delegate and closes its "Obtaining GPS" dialog on a fix or a failure.
 */
package com.brirebex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWLocationManagerDelegate;
import com.brirebex.mobile.util.CameraPreview;
import com.brirebex.mobile.util.SWUtils;

public class SWCameraControllerActivity extends BaseActivity implements SWLocationManagerDelegate {
	private static final String TAG = "SWCameraControllerActivity";
	
	/**
	 * Mode values for switchCameraMode. They are distinct bits, but mode holds exactly one of them
	 * and both switches compare by equality.
	 */
	public static final int SW_EN_CAMERA_MODE_IDLE 			= 1;
	public static final int SW_EN_CAMERA_MODE_BEFORERESULT 	= 2;
	public static final int SW_EN_CAMERA_MODE_RESULT 		= 4;
	public static final int SW_EN_CAMERA_MODE_AR 			= 8;
	
	public static boolean saveOriginal=false;
	
	private OrientationEventListener orientationListener;
	private CameraPreview cameraPreview;	
	/**
	 * Drawable id of a frame overlay for the preview. onCreate applies it only when it is above
	 * zero, and entering AR mode resets it to -1 so a later onCreate shows no frame.
	 */
	public static int funFrameResourceId = -1;
	private FrameLayout previewFrameLayout;
	/**
	 * Must be set before the activity resumes, because onResume and preparePopupWindow dereference
	 * it without a null check.
	 */
	public static SWParkWorld parkWorld = null;
	
	private Handler handler;
	
	/**
	 * Starts at 0, which matches no mode, so the first switchCameraMode call skips the undo step.
	 */
	private int mode;
	
	private PopupWindow popUp;
	private LinearLayout layout;
	private LinearLayout parentLayout;
	private RelativeLayout.LayoutParams params;
	
	private RotateButton cancelButton = null;
	private RotateButton shooterButton = null;
	private RotateButton retakeButton = null;
	private RotateButton useButton = null;
	private RotateButton funFramesButton = null;
	private RotateButton arButton = null;
	
	private LinearLayout standardLayout = null;
	private RelativeLayout usedLayout = null;
	
	private SWLocationManager locationManager;
	private SWCameraControllerPickerAR controllerPickerAR;
	/**
	 * True when the next Use tap should open the share popup and false when it should close it.
	 * The popup's dismiss listener and restoreCameraPreviewState set it back to true.
	 */
	private boolean clickUseButton = true;
	
	private ProgressBar progress = null;
	/**
	 * Guards both save buttons so only one SavePhotoThread starts until restoreCameraPreviewState
	 * clears the flag.
	 */
	private boolean progressStart = false;
	private ProgressDialog progressDialog;
	
	/**
	 * JPEG bytes of the last photo, handed to SavePhotoThread. The field is null before a shot and
	 * after restoreCameraPreviewState.
	 */
	private byte[] imgData;
	
	/**
	 * currentOrientation follows the device in steps of 0, 90, 180 or 270 degrees.
	 * lastPhotoOrientation freezes it at the moment of the shot, so the saved photo matches the
	 * rotation the camera was given.
	 */
	private int currentOrientation = 0;
	private int lastPhotoOrientation = 0;
	
	/**
	 * Label size in pixels for RotateButton's TextPaint. The density switch in onCreate must set
	 * it before any RotateButton is built, because the constructor reads it.
	 */
	private int textSize;
	
	/**
	 * The shutter callback here and rawCallback below are no-ops passed to takePicture. Only
	 * jpegCallback acts on the picture.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_layout);
			
		handler=new Handler();
		
		FrameLayout.LayoutParams paramsProgress = null;
		
		// The spinner is added after the preview so it draws above it. It stays hidden until a
		// save starts.
		progress = new ProgressBar(this);
		progress.setVisibility(View.INVISIBLE);
		paramsProgress = new FrameLayout.LayoutParams(100, 100);
		paramsProgress.gravity = Gravity.CENTER;
				
			
		previewFrameLayout = (FrameLayout)findViewById(R.id.preview);
		
		cameraPreview = new CameraPreview(this);
		previewFrameLayout.addView(cameraPreview);
		
		previewFrameLayout.addView(progress, paramsProgress);
		
		// The AR overlay is added last, filling the frame with a transparent background. It stays
		// gone until AR mode shows it.
		controllerPickerAR = new SWCameraControllerPickerAR(this);
		controllerPickerAR.setBackgroundColor(0);
		controllerPickerAR.setVisibility(View.GONE);
		
		previewFrameLayout.addView(controllerPickerAR, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
						
		// The frame drawable is turned -90 degrees to match the sideways controls.
		if (funFrameResourceId > 0){
			previewFrameLayout.setForeground(SWUtils.rotateDrawable(this, -90, funFrameResourceId));
		}
		
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
		    public void onOrientationChanged(int orientation) {
		    	if(orientation == ORIENTATION_UNKNOWN) return;
		    	// Round to the nearest quarter turn, shifted by 90 degrees for the rotated layout
		    	int rotation = (orientation + 90 + 45) / 90 * 90;
				// Examples: a reading of 0 gives (0+135)/90*90 = 90, and 50 gives 185/90*90 = 180.
				// A reading of 300 gives 435/90*90 = 360, which the modulo turns into 0.
				rotation %= 360;
				if (currentOrientation != rotation) {
					currentOrientation = rotation;
				}
		    }
		};

		int w,h;
		// The column width w and the Retake height h scale with screen density. For example, high
		// density gives 60 by 120 with 16 px labels. Any density not listed, such as extra high,
		// gets 60 by 120 with 20 px labels.
		switch(SWUtils.densityDpi){
		case DisplayMetrics.DENSITY_HIGH:{
			w = 60;
			h = 120;
			this.textSize = 16;
			break;
		}
		case DisplayMetrics.DENSITY_LOW:{
			w = 45;
			h = 90;
			this.textSize = 12;
			break;
		}
		case DisplayMetrics.DENSITY_MEDIUM:{
			w = 50;
			h = 100;
			this.textSize = 14;
			break;
		}
		default:{
			w = 60;
			h = 120;
			this.textSize = 20;
		}
		}
		
		standardLayout = new LinearLayout(this);
		standardLayout.setOrientation(LinearLayout.VERTICAL);
		standardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// Zero height with weight 1 makes the buttons that share these params split the column
		// height equally. Exit takes only its wrapped height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,0);
		layoutParams.weight = 1;
		
		parentLayout = (LinearLayout) findViewById(R.id.buttonLayout);			
		
		cancelButton = new RotateButton(this);
		cancelButton.setText(" Exit ");
		
		shooterButton = new RotateButton(this);
		shooterButton.setText("Take Photo");
		
		funFramesButton = new RotateButton(this);
		Log.d("swcamera:","******Width of screen:"+SWUtils.widthPixels+","+SWUtils.densityDpi);
		if(SWUtils.widthPixels <= 320 && SWUtils.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
			funFramesButton.setText("Frames");
		else funFramesButton.setText("Frames");
		
		
		arButton = new RotateButton(this);
		
		arButton.setText("");
		arButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchCameraMode(SW_EN_CAMERA_MODE_AR);
			}
		});
		arButton.setVisibility(View.GONE);
		
		standardLayout.addView(funFramesButton,layoutParams);
		standardLayout.addView(shooterButton,layoutParams);
		standardLayout.addView(arButton,layoutParams);
		standardLayout.addView(cancelButton,new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The result layout puts Retake at the bottom at w by h and Use at the top 20 pixels
		// shorter, for example 60 by 120 and 60 by 100 at high density. It stays gone until a
		// photo arrives.
		usedLayout = new RelativeLayout(this);
		params = 
				new RelativeLayout.LayoutParams(w,h);
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		retakeButton = new RotateButton(this);
		retakeButton.setText("Retake");		
		usedLayout.addView(retakeButton, params);

		params = 
				new RelativeLayout.LayoutParams(w,h-20);
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		useButton = new RotateButton(this);
		useButton.setText("Use");		
		usedLayout.addView(useButton, params);
		usedLayout.setVisibility(View.GONE);
		
		
		// Both layouts sit in the same column, and switchCameraMode toggles which one is visible.
		parentLayout.addView(standardLayout);
		parentLayout.addView(usedLayout);
		
				
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		retakeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoreCameraPreviewState();
			}
		});
		shooterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button button = (Button)v;
				// RotateButton overrides getText to return its stored String label, so this cast
				// holds.
				String text = (String)button.getText();
				Log.v("TAg"," button text "+text);
				if(text.equalsIgnoreCase("Exit")){
					controllerPickerAR.removeAllViews();
					switchCameraMode(SW_EN_CAMERA_MODE_IDLE);
				}
				else if (cameraPreview != null && cameraPreview.camera != null) {
					// The rotation set here tells the camera how to orient the JPEG it returns. It
					// is also copied to lastPhotoOrientation, because restoreCameraPreviewState
					// later sets the camera rotation back to 0.
					Camera.Parameters params = cameraPreview.camera.getParameters();
			    	Log.w(TAG, "Setting camera orientation to " + currentOrientation);
			    	lastPhotoOrientation = currentOrientation;
			    	params.setRotation(currentOrientation); 
			    	cameraPreview.camera.setParameters(params);
			    	// The preview stops after a picture is taken. restoreCameraPreviewState
			    	// restarts it. The buttons stay locked until the picture arrives.
			    	switchCameraMode(SW_EN_CAMERA_MODE_BEFORERESULT);
			    	cameraPreview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
				}
				else {
					Toast.makeText(SWCameraControllerActivity.this, " Unable to open camera . ", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Frames opens the gallery and finishes this activity.
		funFramesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SWCameraControllerActivity.this,SWImageGalleryActivity.class));
				finish();
			}
		});
		
		useButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {						
				Log.w(TAG,"useButton onClick");
				// The popup is shown against the right edge, then resized to 200 pixels wide and
				// to the full display height read from the current metrics.
				if (clickUseButton){
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm); 
					popUp.showAtLocation(layout, Gravity.RIGHT, 0, 0);
					popUp.update(0, 0, 200,dm.heightPixels);
					
					
					popUp.setFocusable(true);
					popUp.setTouchable(true);
					clickUseButton = false;
				}	
				else{
					popUp.dismiss();
					clickUseButton = true;	
				}
			}
		});
		
		
		// The overlay gets parkWorld before the initial mode switch, which may enter AR mode from
		// the intent.
		controllerPickerAR.startWithParkWorld(parkWorld,true);
		
		// The caller picks the starting mode through the camera_mode extra, which defaults to
		// idle. preparePopupWindow runs last, so the popup exists before any Use tap.
		int camera_mode = getIntent().getIntExtra("camera_mode",SW_EN_CAMERA_MODE_IDLE);
		switchCameraMode(camera_mode);
		preparePopupWindow();
	}
	
	@Override
	protected void onPause() {
		// Orientation and GPS updates and the GPS dialog stop while the activity is paused and
		// resume in onResume.
		orientationListener.disable();
		SWLocationManager.getLocationManager(this).stop();
		// progressDialog is created in onResume, which runs before every onPause, so it is set by
		// this point.
		progressDialog.dismiss();
		super.onPause();
		controllerPickerAR.removeAllViews();
		
	}


	
	
	@Override
	protected void onDestroy() {
		// Runs the preview's surface-destroyed handling directly, with a null holder, before the
		// activity is torn down.
		if(cameraPreview!=null)
			cameraPreview.surfaceDestroyed(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		orientationListener.enable();
		
		// The dialog can be cancelled, and cancelling it acts like Back. It closes on the first
		// fix or on a lock failure.
		progressDialog = ProgressDialog.show(this, "", "Obtaining GPS ...", false, true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});
		
		// The delegate is registered again on every resume. The Home wheel stops the GPS when it
		// pauses, so the camera starts it while it shows, and stops it in onPause.
		locationManager = SWLocationManager.getLocationManager(this);
		locationManager.start();
		locationManager.registerDelegate(this);
		if(parkWorld.getLocationManager().gpsLocationValid())
			arButton.setVisibility(View.GONE);
	}
	
	/**
	 * The first switch undoes the old mode. Leaving the wait or the result re-enables the standard
	 * buttons, and leaving the result also hides Retake and Use. Leaving AR stops the overlay and
	 * shows Frames again. The second switch then applies newMode. For example, a shot enters
	 * BEFORERESULT and disables all four standard buttons. The JPEG callback's switch to RESULT
	 * re-enables them, then swaps in the Retake and Use layout.
	 */
	private void switchCameraMode(int newMode) {
		switch(mode) {
			case SW_EN_CAMERA_MODE_IDLE: {
				break;	
			}
			case SW_EN_CAMERA_MODE_BEFORERESULT: 
				standardLayout.setVisibility(View.VISIBLE);
				cancelButton.setEnabled(true);
				arButton.setEnabled(true);
				shooterButton.setEnabled(true);
				funFramesButton.setEnabled(true);
				break;
			case SW_EN_CAMERA_MODE_RESULT:
				usedLayout.setVisibility(View.GONE);
				standardLayout.setVisibility(View.VISIBLE);
				cancelButton.setEnabled(true);
				arButton.setEnabled(true);
				shooterButton.setEnabled(true);
				funFramesButton.setEnabled(true);
				funFramesButton.setText("frames");
				break;
			case SW_EN_CAMERA_MODE_AR:
				controllerPickerAR.removeAllViews();
				controllerPickerAR.stopARMode();
				controllerPickerAR.setVisibility(View.GONE);
				funFramesButton.setVisibility(View.VISIBLE);
				arButton.setEnabled(true);
				funFramesButton.setEnabled(true);
				shooterButton.setText("Take photo");
				
		}
		// A value outside the four modes is stored but changes no views.
		mode = newMode;
		switch(mode) {
			case SW_EN_CAMERA_MODE_IDLE: {
				standardLayout.setVisibility(View.VISIBLE);
				cancelButton.setEnabled(true);
				arButton.setEnabled(true);
				shooterButton.setEnabled(true);
				funFramesButton.setEnabled(true);
				break;	
			}
			case SW_EN_CAMERA_MODE_BEFORERESULT:{
				cancelButton.setEnabled(false);
				arButton.setEnabled(false);
				shooterButton.setEnabled(false);
				funFramesButton.setEnabled(false);
				break;
			}
			case SW_EN_CAMERA_MODE_RESULT:{
				standardLayout.setVisibility(View.GONE);
				usedLayout.setVisibility(View.VISIBLE);
				break;
			}
			case SW_EN_CAMERA_MODE_AR:{
				controllerPickerAR.setVisibility(View.VISIBLE);
				controllerPickerAR.startARMode();
				funFrameResourceId = -1;
				arButton.setEnabled(false);
				arButton.setEnabled(false);
				shooterButton.setVisibility(View.GONE);
				funFramesButton.setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}
	}
	
	
	
	/**
	 * Builds the share popup: three 60-pixel-wide rotated buttons in a row. Facebook posting is
	 * disabled when parkWorld has no Facebook manager or it is not connected. Both save buttons
	 * pass imgData and lastPhotoOrientation to SavePhotoThread, with true for the Facebook post
	 * and false for the album.
	 */
	private void preparePopupWindow() {
		Log.w(TAG,"preparePopupWindow");
		popUp = new  PopupWindow(this);
				
		layout = new LinearLayout(this);
		
		RotateButton cancelPopupButton = new RotateButton(this);
		cancelPopupButton.setGravity(Gravity.CENTER);
		cancelPopupButton.setTextSize(14);
		cancelPopupButton.setText("Cancel");
		cancelPopupButton.setVisibility(View.VISIBLE);
		cancelPopupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popUp.dismiss();	
			}
		});
		
		RotateButton postToFacebookPopupButton = new RotateButton(this);
		postToFacebookPopupButton.setGravity(Gravity.CENTER);
		postToFacebookPopupButton.setTextSize(14);
		postToFacebookPopupButton.setText("Post to Facebook");
		postToFacebookPopupButton.setVisibility(View.VISIBLE);
		if(parkWorld.getFacebookManager() == null || !parkWorld.getFacebookManager().connected())
			postToFacebookPopupButton.setEnabled(false);
		
		postToFacebookPopupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!progressStart){
					setProgressState();
					SavePhotoThread spt = new SavePhotoThread(SWCameraControllerActivity.this, imgData,
							lastPhotoOrientation, parkWorld, true);
					spt.start();
					progressStart = true;
				}
			}
		});

		RotateButton saveToAlbumPopupButton = new RotateButton(this);
		saveToAlbumPopupButton.setGravity(Gravity.CENTER);
		saveToAlbumPopupButton.setTextSize(14);
		saveToAlbumPopupButton.setText("Save to photo album");
		saveToAlbumPopupButton.setVisibility(View.VISIBLE);
		
		saveToAlbumPopupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!progressStart){
					setProgressState();
					SavePhotoThread spt = new SavePhotoThread(SWCameraControllerActivity.this, imgData, lastPhotoOrientation, parkWorld, false);
					spt.start();
					progressStart = true;
				}
			}
		});
		
		layout.setOrientation(LinearLayout.HORIZONTAL);	
		layout.addView(cancelPopupButton, new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(postToFacebookPopupButton, new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(saveToAlbumPopupButton, new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.FILL_PARENT));
		
		popUp.setContentView(layout);
		// However the popup closes (Cancel, Back, a save), the next Use tap opens it again.
		popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				clickUseButton = true;
			}
		});
	}
	
	/**
	 * Locks the result screen while a save runs. It shows the spinner, closes the popup, whose
	 * dismiss listener resets clickUseButton, and disables Retake and Use.
	 */
	private void setProgressState(){
		progress.setVisibility(View.VISIBLE);
		popUp.dismiss();
		retakeButton.setEnabled(false);
		useButton.setEnabled(false);
	}
	/**
	 * runOnUiThread lets these callbacks arrive from a worker thread. Success and error both
	 * return to the live preview and drop the photo.
	 */
	public void uploadToFaceBookSuccess(String response){
		runOnUiThread(new Runnable() {
			public void run() {
				restoreCameraPreviewState(); 
			}
		});
	}
	
	public void uploadToFaceBookError(String response){
		runOnUiThread(new Runnable() {
			public void run() {
				restoreCameraPreviewState();
			}
		});
	}
	
	
    
	/**
	 * Returns from a result to live shooting. It drops the photo bytes, hides the spinner,
	 * re-enables Retake and Use, switches to idle and restarts the preview with rotation 0.
	 * Clearing progressStart lets the next photo be saved. Retake and both Facebook callbacks end
	 * here.
	 */
	public void restoreCameraPreviewState(){
		imgData = null;
		progress.setVisibility(View.INVISIBLE);
		if(retakeButton != null)
			retakeButton.setEnabled(true);
		if(useButton != null){
			useButton.setEnabled(true);	
			clickUseButton = true;
		}
		switchCameraMode(SW_EN_CAMERA_MODE_IDLE);
		
    	// Restarting preview
    	if (cameraPreview != null && cameraPreview.camera != null) {
	    	cameraPreview.camera.stopPreview();
	
	    	// reset orientation
	    	Camera.Parameters params = cameraPreview.camera.getParameters();
	    	Log.w(TAG, "Resetting camera rotation");
	    	params.setRotation(0);
			cameraPreview.camera.setParameters(params);
	    	cameraPreview.camera.startPreview();
    	}
    	progressStart = false;
	}
	
	
	/**
	 * Image button drawn a quarter turn counterclockwise around its center, with an optional
	 * bitmap centered on top. For example, a 40 by 40 bitmap on a 60 by 120 button is drawn at 10,
	 * 40.
	 */
	class RotateImageButton extends ImageButton {
		
		private Bitmap mBitmap = null;
		
		public RotateImageButton(Context context) {
			super(context);
		}

		public void setBitmap(Bitmap bitmap){
			mBitmap = bitmap;
		}

		protected void onDraw(Canvas canvas) {
			canvas.save();
			canvas.rotate(-90, getWidth() / 2, getHeight() / 2);
	        super.onDraw(canvas);
	        if(mBitmap != null)
	        canvas.drawBitmap(mBitmap, getWidth() / 2 - mBitmap.getWidth()/2, getHeight() / 2 - mBitmap.getHeight()/2, null);
	        canvas.restore();
	        
		}		
	}
	
	/**
	 * Button whose label is kept in mText and painted by onDraw with its own TextPaint on a canvas
	 * turned -90 degrees. setText(String) is an overload that String arguments select, so the
	 * label never reaches the base TextView text.
	 */
	class RotateButton extends Button {
		private String mText = "";
		
		private TextPaint tp = new TextPaint();

		public RotateButton(Context context) {
			super(context);
			// textSize must already hold the density-based size here, and TextPaint sizes are in
			// pixels.
			tp.setTextSize(textSize);
			tp.setAntiAlias(true);
		}
		             
	    public CharSequence getText() {
	        return mText;
	    }
	 
	    public void setText(String text) {
	        mText = text;

	        this.invalidate();
	    }
	     
	    protected void onDraw(Canvas canvas) {
	        canvas.save();
			canvas.rotate(-90, getWidth() / 2, getHeight() / 2);	
	     
	        super.onDraw(canvas);
	     
	        // The x position subtracts half the measured width from the center. The y position
	        // adds half the ascent-to-descent height to the center, so an ascent of -15 and a
	        // descent of 4 put the baseline 9.5 pixels below center.
	        float measure = tp.measureText(mText);
	        
	        // Draw the label centered in the rotated canvas
	        canvas.drawText(mText, getWidth() / 2 - measure / 2.f,
					getHeight() / 2 + (tp.descent() - tp.ascent()) / 2.f, tp);

	        canvas.restore();	        
	    }
	}
	
	
	
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			
		}
	};
	
	/**
	 * Runs after takePicture with the JPEG bytes. Storing them and switching to RESULT ends the
	 * BEFORERESULT lock.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {			
			imgData = null;
			imgData = data;	// keep the data until it's been posted to FB, or saved directly.	
			switchCameraMode(SW_EN_CAMERA_MODE_RESULT);
		}
	};
	@Override
	public void locationUpdated(SWLocationF p) {
		Log.v("CAmera GPS","  new fix");
		// Each fix closes the GPS dialog if it is still showing.
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		// AR waits for a valid fix. It is started after this callback returns, because
		// startARMode registers the overlay as a delegate while the location manager is still
		// going through its delegates.
		if(mode == SW_EN_CAMERA_MODE_AR)
			handler.post(new Runnable() {
				public void run() {
					controllerPickerAR.startARMode();
				}
			});
		if(locationManager.gpsLocationValid())
			arButton.setVisibility(View.GONE);
	}
	
	@Override
	public void headingUpdated(float heading) {
		
	}
	
	@Override
	public void locationLockFailed(SWLocationManager.SW_EN_ERROR errorCode) {
		// A failed lock only closes the GPS dialog. The null check covers a call made before
		// onResume has created the dialog.
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();		
	}
}
