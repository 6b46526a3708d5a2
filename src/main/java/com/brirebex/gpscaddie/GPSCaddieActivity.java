/*
 * Shows one golf hole at a time as a background image with its hole number and par, and lets the
 * user step between holes 1 and 18 with two text labels. holeNumber is the only state the labels
 * change. Each step updates it first, then swaps the background drawable, then calls
 * initInfoForHole on GPSCaddieUtil before reading getPar, so that call must come before the
 * getters. Stepping back also places a flag marker at the new hole's tee, converted to screen
 * pixels from the display size.
 */
package com.brirebex.gpscaddie;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.mobile.R;

public class GPSCaddieActivity extends Activity{

	private FrameLayout hole;
	private TextView element1_1;
	private TextView element1_2;
	private TextView element2_1;
	private TextView element2_2;
	private ImageView ptr;
	/**
	 * Display size in pixels, read once in onCreate and passed to initXYOfPoint to place the tee
	 * on screen.
	 */
	private int width;
	private int height;
	/**
	 * Current hole, from 1 to 18; both listeners check the range before changing it, so it never
	 * leaves that range.
	 */
	private int holeNumber;
	Drawable flagMarker;
	/**
	 * Built together with the activity object, so it exists before onCreate has found any view.
	 */
	GPSCaddieUtil util = new GPSCaddieUtil(this);
	private LocationManager locationManager;

	
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.gpscaddie );
        holeNumber = 1;
        // Display width and height are the full screen size, not the size of the hole view.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        flagMarker = getResources().getDrawable(R.drawable.flag);
        
        this.hole = (FrameLayout) findViewById(R.id.hole);
        hole.setBackgroundResource(R.drawable.hole1_ct);
        
        element1_1 = (TextView) findViewById(R.id.element1_1);
        element1_2 = (TextView) findViewById(R.id.element1_2);
        element2_1 = (TextView) findViewById(R.id.element2_1);
        element2_2 = (TextView) findViewById(R.id.element2_2);
        ptr = (ImageView) findViewById(R.id.ptr);
        // These two lower labels act as the back and forward buttons.
        element2_1.setText("<");
        element2_2.setText(">");
        // initInfoForHole must run before getPar so the par shown belongs to hole 1.
        util.initInfoForHole(holeNumber);
        element1_1.setText("Hole " + holeNumber);
        element1_2.setText("Par " + util.getPar());
        
        element2_1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                // Back works only from holes 2 to 18, so holeNumber never drops below 1; for
                // example, a tap on hole 3 moves to hole 2.
                if(holeNumber>1 && holeNumber < 19){
                	holeNumber--;
                	// Each new value from 1 to 17 has a case here, so the background always
                	// matches the new hole number.
                	switch(holeNumber){
                		case 1 : hole.setBackgroundResource(R.drawable.hole1_ct);break;
                		case 2 : hole.setBackgroundResource(R.drawable.hole2_ct);break;
                		case 3 : hole.setBackgroundResource(R.drawable.hole3_ct);break;
                		case 4 : hole.setBackgroundResource(R.drawable.hole4_ct);break;
                		case 5 : hole.setBackgroundResource(R.drawable.hole5_ct);break;
                		case 6 : hole.setBackgroundResource(R.drawable.hole6_ct);break;
                		case 7 : hole.setBackgroundResource(R.drawable.hole7_ct);break;
                		case 8 : hole.setBackgroundResource(R.drawable.hole8_ct);break;
                		case 9 : hole.setBackgroundResource(R.drawable.hole9_ct);break;
                		case 10 : hole.setBackgroundResource(R.drawable.hole10_ct);break;
                		case 11 : hole.setBackgroundResource(R.drawable.hole11_ct);break;
                		case 12 : hole.setBackgroundResource(R.drawable.hole12_ct);break;
                		case 13 : hole.setBackgroundResource(R.drawable.hole13_ct);break;
                		case 14 : hole.setBackgroundResource(R.drawable.hole14_ct);break;
                		case 15 : hole.setBackgroundResource(R.drawable.hole15_ct);break;
                		case 16 : hole.setBackgroundResource(R.drawable.hole16_ct);break;
                		case 17 : hole.setBackgroundResource(R.drawable.hole17_ct);break;
                		case 18 : hole.setBackgroundResource(R.drawable.hole18_ct);break;
                	}
	               	util.initInfoForHole(holeNumber);
	               	element1_1.setText("Hole " + holeNumber);
	               	element1_2.setText("Par " + util.getPar());
	               	// Converts the hole's tee point to screen coordinates for this display size;
	               	// the result is read back through getX and getY, so these calls must stay in
	               	// this order.
	               	util.initXYOfPoint(util.getTeePoint(), width, height);
	               	int teeX = util.getX();
	               	int teeY = util.getY();
                	// Intrinsic size of the flag drawable in pixels, used both as the marker
                	// view's size and for its offset.
                	int h = flagMarker.getIntrinsicHeight();
                	int w = flagMarker.getIntrinsicWidth();
        	        	// The margins put the flag's bottom centre on the tee point, e.g. a 20x40
        	        	// marker at tee (100,300) gets its top left at (90,260).
    	        	ptr.setImageDrawable(flagMarker);
    	        	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
    	        	lp.leftMargin = teeX - w/2;
    	        	lp.topMargin = teeY - h;
    	        	ptr.setLayoutParams(lp);
                }
            }
        });
        
        element2_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// Perform action on clicks
                if(holeNumber>0 && holeNumber < 18){
                	holeNumber++;
                	switch(holeNumber){
	                	case 1 : hole.setBackgroundResource(R.drawable.hole1_ct);break;
	            		case 2 : hole.setBackgroundResource(R.drawable.hole2_ct);break;
	            		case 3 : hole.setBackgroundResource(R.drawable.hole3_ct);break;
	            		case 4 : hole.setBackgroundResource(R.drawable.hole4_ct);break;
	            		case 5 : hole.setBackgroundResource(R.drawable.hole5_ct);break;
	            		case 6 : hole.setBackgroundResource(R.drawable.hole6_ct);break;
	            		case 7 : hole.setBackgroundResource(R.drawable.hole7_ct);break;
	            		case 8 : hole.setBackgroundResource(R.drawable.hole8_ct);break;
	            		case 9 : hole.setBackgroundResource(R.drawable.hole9_ct);break;
	            		case 10 : hole.setBackgroundResource(R.drawable.hole10_ct);break;
	            		case 11 : hole.setBackgroundResource(R.drawable.hole11_ct);break;
	            		case 12 : hole.setBackgroundResource(R.drawable.hole12_ct);break;
	            		case 13 : hole.setBackgroundResource(R.drawable.hole13_ct);break;
	            		case 14 : hole.setBackgroundResource(R.drawable.hole14_ct);break;
	            		case 15 : hole.setBackgroundResource(R.drawable.hole15_ct);break;
	            		case 16 : hole.setBackgroundResource(R.drawable.hole16_ct);break;
	            		case 17 : hole.setBackgroundResource(R.drawable.hole17_ct);break;
	            		case 18 : hole.setBackgroundResource(R.drawable.hole18_ct);break;
                	}
                	// This is the same refresh of background, number and par as the back button,
                	// but the marker is not moved.
                	util.initInfoForHole(holeNumber);
	               	element1_1.setText("Hole " + holeNumber);
	               	element1_2.setText("Par " + util.getPar());
	               	// The flag placed on stepping back marks the tee of that hole, not of this one.
	               	ptr.setImageDrawable(null);
                }
            }
        });
    }
	
	@Override
    protected void onResume()
    {
        super.onResume();
    }
}
