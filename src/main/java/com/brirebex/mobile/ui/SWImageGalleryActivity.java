/*
 * Lets the user pick a frame image from a horizontal gallery or remove the frame, and toggle
 * whether the original photo is saved. These choices go into static fields of
 * SWCameraControllerActivity. Picking an item, pressing remove and pressing Back all end in
 * dismiss, which starts the camera activity and finishes this one. The adapter draws each entry
 * from mImageIds, so an array position is also the gallery position and the item id.
 */
package com.brirebex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirebex.mobile.R;

public class SWImageGalleryActivity extends Activity {

	/**
	 * Drawable ids in gallery order; a click stores the id at the clicked position.
	 */
	private Integer[] mImageIds = { R.drawable.funframe1,
			R.drawable.funframe2 };
	
	CheckBox saveOriginalCheckBox;
	
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Background resource read from the Gallery1 styleable and applied to every image view.
		 */
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			// Index 0 is the first attribute of the styleable; the array is recycled once read.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are just their positions, and getView looks up the image by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh 200 by 300 view on each call, with the image stretched to fit.
			ImageView i = new ImageView(mContext);

			i.setImageResource(mImageIds[position]);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(200, 300));
			i.setBackgroundResource(mGalleryItemBackground);

			return i;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funframe_gallery);

		Gallery g = (Gallery) findViewById(R.id.gallery);
		g.setAdapter(new ImageAdapter(this));
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				SWCameraControllerActivity.funFrameResourceId = mImageIds[position];
				dismiss();
			}
		});
		
		
		Button removeButton=(Button)findViewById(R.id.removeFunFrames);
		removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// -1 marks that no frame is selected.
				SWCameraControllerActivity.funFrameResourceId=-1;
				dismiss();
			}
		});
		
		
		saveOriginalCheckBox=(CheckBox)findViewById(R.id.save_orig_checkbox);
		saveOriginalCheckBox.setChecked(SWCameraControllerActivity.saveOriginal);
		saveOriginalCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Written on each click, so the stored flag follows the checkbox's state.
				SWCameraControllerActivity.saveOriginal=saveOriginalCheckBox.isChecked();
			}
		});
	}
	
	private void dismiss()
	{
		// Returns by starting the camera activity anew, then finishing so the gallery leaves the
		// back stack.
		Intent i = new Intent(SWImageGalleryActivity.this,	SWCameraControllerActivity.class);
		
		startActivity(i);
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		boolean result = false;
	     // Back goes through dismiss so the camera activity is restarted; other keys keep the
	     // default handling.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 
	    	 dismiss();
	    	 
	    	 result = true;
	     } else {
	    	 result =  super.onKeyDown(keyCode, event);
	     }
	     
	     return result;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The menu info is cast to the adapter type, so it must come from an AdapterView context
	    // menu; shows the long-pressed position.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    Toast.makeText(this, "Longpress: " + info.position, Toast.LENGTH_SHORT)
	            .show();
	    return true;
	}
}
