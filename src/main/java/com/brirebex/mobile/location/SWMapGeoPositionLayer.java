/*
 * Cocos2d layer that draws the user's position pin, an accuracy circle and an optional compass
 * cone over the park map. It registers itself with the static locationManager, which must be
 * assigned before construction. On each location update it reads the scene's normalized
 * mappedLocation rather than the delivered location. It shows the sprites only inside the map and
 * repositions them from the scene's scaled layer size. Heading updates rotate the cone, and a lock
 * failure hides all three sprites.
 */
package com.brirebex.mobile.location;

import android.util.Log;
import android.view.MotionEvent;

import com.brirebex.mobile.ui.SWAccuracyPin;
import com.brirebex.mobile.ui.SWMapScene;

import org.cocos2d.events.TouchDispatcher;
import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCColorF;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;

public class SWMapGeoPositionLayer extends Layer implements SWLocationManagerDelegate {

	
	/**
	 * Color components as fractions of 256; COLOR_176 sums 128, 32 and 16 to give 176/256.
	 */
	private final static float COLOR_0 = 0/256f;
	private final static float COLOR_16 = 16/256f;
	private final static float COLOR_32 = 32/256f;
	private final static float COLOR_64 = 64/256f;
	private final static float COLOR_128 = 128/256f;
	private final static float COLOR_176 = COLOR_128+COLOR_32+COLOR_16;
	
	final CCColorF colorGpsUsed = new CCColorF(COLOR_64,COLOR_64,COLOR_64,COLOR_32);
	/**
	 * Differs from colorGpsUsed only in its blue component, which is zero here; both fills use
	 * alpha 32/256.
	 */
	final CCColorF colorGpsNotUsed = new CCColorF(COLOR_64,COLOR_64,COLOR_0,COLOR_32);
	final CCColorF colorOutline = new CCColorF(COLOR_32,COLOR_32,COLOR_176,COLOR_128);
	
    /**
     * These two radii are in meters and are scaled to pixels, then clamped to the pixel limits on
     * the next two lines.
     */
    final int radiusAccuracyGpsIsUsed    =   50;    //50 meters
    final int radiusAccuracyGpsIsNotUsed =   150;   //150 meters
    final int minAccuracyRadius         =   20;    // 20 pixels
    final int maxAccuracyRadius         =   250;   // 250 pixels
    
    /**
     * Starts true to match the initial colorGpsUsed fill, and changes only when the manager's flag
     * differs.
     */
    boolean gpsIsUsed;

    
	Sprite positionPin;
	Sprite directionCone;

	private SWAccuracyPin accuracyPin;

	SWMapScene scene;
	/**
	 * Static and shared; it must be assigned before any layer is built, because the constructor
	 * registers with it.
	 */
	static public SWLocationManager locationManager;
	
	public SWMapGeoPositionLayer( SWMapScene parkScene )
	{
		scene = parkScene;
        this.isTouchEnabled_ = false;
        // Touch handlers below all return false, so the layer never claims a touch.
        TouchDispatcher.sharedDispatcher().addDelegate( this, 10 ); //let any on screen clickable sprites interrupt events
        
        accuracyPin = new SWAccuracyPin();
        accuracyPin.setFillColor( colorGpsUsed );
        accuracyPin.setOutlineColor( colorOutline );
        this.addChild( accuracyPin );

        gpsIsUsed = true;
        
        SWLocation anchor = new SWLocation();
    	
        directionCone = scene.getParkWorld().getImageLocator().locateSpriteByName( "pin-cone-dirrection.png", anchor );
        if (directionCone != null)
        {
            CCSize spriteSize = CCSize.make(directionCone.getWidth(), directionCone.getHeight() );
            // Turns a pixel anchor measured from the top-left into cocos2d's normalized anchor
            // measured from the bottom-left. Example: a 40x60 sprite with anchor (20, 60) gives
            // (0.5, 0.0), its bottom center.
            directionCone.setAnchorPoint( anchor.getX()/spriteSize.width, (spriteSize.height-anchor.getY())/spriteSize.height );
        	this.addChild( directionCone );
        }

        positionPin = scene.getParkWorld().getImageLocator().locateSpriteByName( "pin-my-location.png", anchor );
        if (positionPin != null)
        {
            CCSize spriteSize = CCSize.make(positionPin.getWidth(), positionPin.getHeight() );
            positionPin.setAnchorPoint( anchor.getX()/spriteSize.width, (spriteSize.height-anchor.getY())/spriteSize.height );
        	this.addChild( positionPin );
        }
        
        this.setAnchorPoint(0.0f, 0.0f);
		// The cone sprite may be missing (see the null check above); the layer then shows no cone.
		if (directionCone != null)
			directionCone.setOpacity( 128 );
		// Registering replays any cached position straight away, which calls locationUpdated
		// before the constructor finishes.
		locationManager.registerDelegate(this);

		sceneNotificationChangedPan(true, true);
	}
	
	//******************************************************************************************************************
	public void sceneNotificationChangedPan( boolean pan, boolean size )
	{
		// Acts only when size is true and the accuracy pin is visible, so hidden sprites are not
		// moved.
		if( size )
			if( this.accuracyPin.isVisible() )
	    	{
	        	// mappedLocation is normalized to 0..1, so multiplying by the scaled layer size
	        	// gives pixels from the top-left, truncated to int; convertScaledToOGLFromUKIT
	        	// then maps them to OpenGL coordinates.
	        	int x = (int) (scene.mappedLocation.getX()*scene.tileScaledLayerWidth);
	        	int y = (int) (scene.mappedLocation.getY()*scene.tileScaledLayerHeight);
	        	
	        	CCPoint position = scene.convertScaledToOGLFromUKIT( CCPoint.ccp(x, y) );
		        
	        	this.accuracyPin.setPosition( position.x, position.y );
        	
		        if( this.scene.getParkWorld().getLocationManager().compassIsAvailable && this.directionCone != null )
		        {
		        	this.directionCone.setPosition( position.x, position.y );
			    	// The cone is rotated by the compass heading minus the park map's azimuth, so
			    	// that it points relative to the map; for example, a heading of 90 with an
			    	// azimuth of 30 gives 60.
			    	this.directionCone.setRotation( this.scene.getParkWorld().getLocationManager().compassHeading - this.scene.getParkWorld().getParkInfo().getAzimuth() );
		        }
		        
		    	this.positionPin.setPosition( position.x, position.y );
		    	
		        Log.d("GEO_Position",String.format( "x=%d y=%d", x, y )); 

		        
		    	//It`s definitly match an accuracy radius to scene scale	    	
	    		float radiusProportion = scene.tileScaledLayerWidth/scene.getParkWorld().getParkInfo().getSizeInMeters().getX();
	    		
	    		float rad = 0.0f;
	    		
	    		if( this.gpsIsUsed )
		    		rad = radiusProportion*this.radiusAccuracyGpsIsUsed;
		    	else
		    		rad = radiusProportion*this.radiusAccuracyGpsIsNotUsed;
	    		
	    		if( rad < minAccuracyRadius )
	    			rad = minAccuracyRadius;
	    		
	    		if( rad > maxAccuracyRadius )
	    			rad = maxAccuracyRadius;
	    		
	    		
	    		if (directionCone != null)
	    			directionCone.setScale(1.1f*(rad)/directionCone.getWidth());
	    		rad *= 2.0f;//diameter in pixels
	    		this.accuracyPin.setContentSize( rad, rad );
	    	}
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	public void sceneNotificationGpsLocationChanged()
	{
		boolean status = false;
		SWLocationF mapLoc = scene.mappedLocation;
		
		// Visible only when both coordinates lie in (0, 1]; for example, (0.5, 1.2) hides every
		// sprite.
		if( mapLoc.getX() > 0.0f && mapLoc.getX() <= 1.0f && mapLoc.getY() > 0.0f && mapLoc.getY() <= 1.0f )
		{
			status = true;
			
			// The fill color changes only when the manager's gpsIsUsed flag differs from the
			// cached one.
			if( this.gpsIsUsed != this.scene.getParkWorld().getLocationManager().gpsIsUsed )
			{
				this.gpsIsUsed = this.scene.getParkWorld().getLocationManager().gpsIsUsed;
				if( this.gpsIsUsed == false )
					this.accuracyPin.setFillColor(colorGpsNotUsed);
				else
					this.accuracyPin.setFillColor(colorGpsUsed);
			}
		}
		
		// Visibility is set before repositioning, because sceneNotificationChangedPan skips its
		// work while the accuracy pin is hidden.
		accuracyPin.setVisible(status);
		positionPin.setVisible(status);
		
		if( this.scene.getParkWorld().getLocationManager().compassIsAvailable && directionCone != null )
		{
			directionCone.setVisible(status);
		}
		
		if(status)
			this.sceneNotificationChangedPan( false, true );
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	public void sceneNotificationGpsLockFailed()
	{
		this.accuracyPin.setVisible(false);
		this.positionPin.setVisible(false);
		if( this.directionCone != null )
			this.directionCone.setVisible(false);
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	public void sceneNotificationHeadingChange()
	{
		// Only a visible cone is rotated; a hidden cone gets its rotation on the next reposition.
		if( this.directionCone != null && this.directionCone.isVisible() )
	    	this.directionCone.setRotation( this.scene.getParkWorld().getLocationManager().compassHeading - this.scene.getParkWorld().getParkInfo().getAzimuth() );
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	public CCPoint pinPosition()//Position of visible pin, disabled sprite returns (-1,-1), This in OGL coordinates
	{
	    // Returns (-1, -1) when the pin is hidden. Otherwise y is flipped against
	    // tileScaledLayerHeight so it is measured from the top; for example, a height of 800 and a
	    // pin y of 300 give 500.
	    CCPoint position = CCPoint.ccp(-1, -1);
		if( positionPin.isVisible() )
	    {
	        position.x = this.positionPin.getPositionX();
	        position.y = this.positionPin.getPositionY();	    	
	        position.y = scene.tileScaledLayerHeight - position.y;
	    }
	    return position;
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	@Override
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		return false;
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	@Override
	public boolean ccTouchesEnded(MotionEvent event) 
	{
		Log.d("++GeoPositionLayer++", "Ended");

		return false;
	}
    //******************************************************************************************************************

	//******************************************************************************************************************
	@Override
	public boolean ccTouchesMoved(MotionEvent event) 
	{
		Log.d("++GeoPositionLayer++", "Moved");

		return false;
	}
	//******************************************************************************************************************
	

	/** SWLocationManagerDelegate methods, look below delegating to Scene */	
	//******************************************************************************************************************
	@Override
	public void locationUpdated(SWLocationF location) 
	{
		// The delivered location is not used; what is shown depends on the scene's mappedLocation.
		this.sceneNotificationGpsLocationChanged();
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	@Override
	public void headingUpdated(float heading) 
	{
		this.sceneNotificationHeadingChange();
	}
	//******************************************************************************************************************
	
	//@return Accuracy pin obtained from current layer
	public SWAccuracyPin getAccuracyPin() {
		return accuracyPin;
	}

	@Override
	public void locationLockFailed( SWLocationManager.SW_EN_ERROR errorCode ) {
		// All three sprites stay hidden until a later location update finds a position inside the
		// map.
		this.sceneNotificationGpsLockFailed();	
	}

}
