package com.brirebex.gpscaddie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that turns its children by a bearing about a pivot and maps touches back, so the children
 * see unturned coordinates.
 */
public class RotateView1 extends RelativeLayout
{	
	/**
	 * Holds the inverse of the canvas matrix captured on each draw, so it stays the identity until
	 * the first dispatchDraw.
	 */
	private Matrix mMatrix = new Matrix( );
	/**
	 * Scratch space for touch mapping. It is kept apart from mPoint so a touch does not overwrite
	 * a point a caller still holds from convertToNewPoint.
	 */
	private float[] mTemp = new float[2];
	private float[] mPoint = new float[2];
	/**
	 * Degrees, clockwise, about (midX, midY) in view pixels. Both start at 0, so nothing is turned
	 * until setBearing.
	 */
	private float mBearing;
    private float midX, midY;
    /**
     * Screen diagonal in pixels, used as both measured width and height so the view still covers
     * the screen at any rotation, e.g. 480x800 gives 932.
     */
    private final int mDiagonal;
    private final int WIDTH;
    private final int HEIGHT;
    
	public RotateView1(   Context context, 
                            AttributeSet attrs )
	{
		super( context, attrs );
		
		DisplayMetrics dm = context.getResources( ).getDisplayMetrics( );
		mDiagonal = (int)Math.hypot( dm.widthPixels, dm.heightPixels );
		// Screen size at construction, not the view's measured size, which is the diagonal square.
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}
	
	/**
	 * This does not invalidate, so the new bearing shows only at the next draw; setHeading redraws
	 * at once.
	 */
	public void setBearing( float pBearing, float x, float y )
	{
		mBearing = pBearing;
        midX = x;
        midY = y;
	}
	
	/**
	 * Turns the children by degrees, clockwise, about the middle of this view, which is measured
	 * to the diagonal square.
	 */
	public void setHeading( float degrees )
	{
		// The pivot is the middle only because onMeasure makes the view a diagonal square, e.g.
		// (466, 466) for a diagonal of 932.
		setBearing( degrees, mDiagonal / 2f, mDiagonal / 2f );
		invalidate( );
	}
	
	/**
	 * Returns the live inverse, not a copy; changing it changes touch mapping until the next draw
	 * replaces it.
	 */
	public Matrix getMatrix( )
	{
		return mMatrix;
	}
	
    /**
     * This maps the point on the screen to an imaginary point on the Map.
     * @param x x on the device screen
     * @param y y on the device screen
     * @return float[] consisting of [0] = X and [1] = Y on the Map
     */
    public float[] convertToNewPoint( float x, float y )
    {
        mPoint[ 0 ] = x;
        mPoint[ 1 ] = y;
        // Reuses one shared array, so the returned values are overwritten by the next call and
        // callers must copy them if they need to keep them.
        mMatrix.mapPoints( mPoint );
        return mPoint;
    }
    
    public int getDiagonal( )
    {
        return mDiagonal;
    }
	
	public int getScreenHeight( )
	{
		return HEIGHT;
	}
	
	public int getScreenWidth( )
	{
		return WIDTH;
	}
	
    /**
     * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
     */
	@Override
	protected void dispatchDraw( Canvas pCanvas )
	{
        // The save, rotate, capture and restore must stay in this order, since the inverse has to
        // be taken after the rotation and before the canvas is restored.
        pCanvas.save( Canvas.MATRIX_SAVE_FLAG );
        pCanvas.rotate( mBearing, midX, midY );
        // Inverting the rotated canvas matrix gives the mapping from screen coordinates back to
        // unrotated child coordinates, which touch handling and convertToNewPoint rely on.
        pCanvas.getMatrix( ).invert( mMatrix );
		super.dispatchDraw( pCanvas );
        pCanvas.restore( );
	}
    
    @Override
    protected void onMeasure( int pWidthMeasureSpec, int pHeightMeasureSpec )
    {
        int widthMode = MeasureSpec.getMode( pWidthMeasureSpec );
        int heightMode = MeasureSpec.getMode( pHeightMeasureSpec );
        // Both dimensions are forced to the diagonal while the parent's modes are kept, so the
        // children lay out on a square larger than the screen.
        super.onMeasure( MeasureSpec.makeMeasureSpec( mDiagonal, widthMode ),
                        MeasureSpec.makeMeasureSpec( mDiagonal, heightMode ) );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        super.onLayout( changed, l, t, r, b );
    }
	
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );
        Log.v( "TAG", "" );
    }
    
	/**
	 * This override is supposed to correct the touch event coordinates back to the pre rotated canvas/view.
	 * This is accomplished by mapping the current event coordinates to the rotated canvas coordinates using 
	 * the matrix that is captured in {@link #dispatchDraw(Canvas)}
	 */
	@Override
	public boolean dispatchTouchEvent( MotionEvent event )
	{
		final float[] temp = mTemp;
		temp[ 0 ] = event.getX( );
		temp[ 1 ] = event.getY( );
		// Uses the matrix from the last draw, so touches before the first draw are mapped by the
		// identity, and a bearing change is only applied to touches after the next redraw.
		mMatrix.mapPoints( temp );
		// This changes the caller's event in place, so its coordinates stay remapped after
		// dispatch returns.
		event.setLocation( temp[ 0 ], temp[ 1 ] );
		// Children receive the remapped event.
		return super.dispatchTouchEvent( event );
	}

}
