/*
 * Draws one of four layers of the wheel screen, picked by the number given at construction: 0 the
 * background with a centered title, 1 the wheel scaled to the view, 2 a sector rotated by degrees
 * and faded by the stored alpha, 3 the center rotated against headingDegrees. Size, center and
 * scale live in static fields shared by every instance and copied into SWWheelControllerActivity,
 * so a mode 0 view must draw before mode 1, and mode 1 before modes 2 and 3, or they work from
 * zeros and the default scale. Each mode caches its destination rectangle on first draw.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.widget.ImageView;

import com.brirebex.mobile.util.SWUtils;

/**
 * Custom view drawing the park background, the wheel, a wheel sector or the wheel center, chosen by number.
 */
class MyImageView extends ImageView {
    
    private static final float                          smallScreen             = 0.7f;
    private static final float                          notLargeDensity         = 0.5f;
    /**
     * Initial scale used by modes 2 and 3 until a mode 1 draw replaces it with half the wheel's
     * fit factor.
     */
    private static final float                          defaultCoef             = 0.7f;
    
    private static float                                coef                    = defaultCoef;
    private static int                                  centerX                 = 0;
    private static int                                  centerY                 = 0;
    private static float                                WIDTH                   = 0;
    private static float                                HEIGHT                  = 0;
    private static float                                VERTICAL_OFFSET_HEIGHT;
    /**
     * Sector opacity from 0 to 255; starting at 0 keeps a mode 2 view invisible until setAlpha is
     * called.
     */
    private int                                         alpha                   = 0;
    
    private Bitmap                                      bitmap;
    private Paint                                       paint;
    /**
     * Sector rotation in degrees, read by mode 2 on each draw.
     */
    public float                                        degrees;
    float                                               headingDegrees          = 0;
    /**
     * Cached destination rectangles; once built they keep the center and scale of that first draw,
     * even if later draws change them.
     */
    RectF                                               wheelSectorRectF        = null;
    RectF                                               wheelRectF              = null;
    private int                                         number;
    private RectF                                       rectF;
    private TextPaint                                   tp;
    RectF                                               bgRect;
    
    public MyImageView(Context context, int resId, int number) {
        super(context);
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        paint = new Paint();
        paint.setAlpha(180);
        this.number = number;
        setWillNotCacheDrawing(false);
        setWillNotDraw(false);
        tp = new TextPaint();
        
    }
    
    public MyImageView(Context context, String filePath, int number) {
        super(context);
        
        // Looks the bitmap up by name through the park world's image locator, so
        // SWMainTabsActivity.parkWorld must be set first.
        bitmap = SWMainTabsActivity.parkWorld.getImageLocator().locateBitmapByName(filePath);
        paint = new Paint();
        paint.setAlpha(180);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(false);
        this.number = number;
        tp = new TextPaint();
        setWillNotCacheDrawing(false);
        setWillNotDraw(false);
    }
    
    public int getAlphaValue() {
        return alpha;
    }
    
    @Override
    public void setAlpha(int alpha) {
        // Only stores the value mode 2 uses as paint alpha; super.setAlpha is not called, so the
        // View itself keeps its opacity.
        this.alpha = alpha;
    }
    
    @Override 
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        switch (number) {
            case 0: /*PARKVIEW */
                paint.setAlpha(255);
                paint.setColor(Color.DKGRAY);
                Log.v("View params", " Width " + getWidth() + " Height " + getHeight());
                paint.setFilterBitmap(true);
                if (bgRect == null) {
                    // Built from the size at first draw; a later resize keeps the old rectangle.
                    bgRect = new RectF(0, 0, getWidth(), getHeight());
                }
                canvas.drawBitmap(bitmap, null, bgRect, paint);
              
                // Publishes the view size and center for the other modes and for
                // SWWheelControllerActivity.
                WIDTH = getWidth();
                HEIGHT = getHeight();
                centerX = getWidth() / 2;
                centerY = getHeight() / 2;
                SWWheelControllerActivity.centerX = centerX;
                SWWheelControllerActivity.centerY = centerY;
                tp.setAntiAlias(true);
                // Screens wider than 450 px get 24 px text, others 18 px.
                if (SWUtils.widthPixels > 450)
                    tp.setTextSize(24);
                else
                    tp.setTextSize(18);
                // Each '@' in the localized format becomes 's', so a placeholder like %@ works as
                // %s; the argument is the park name, plus a space and the Facebook user name when
                // one is set.
                String text = String.format(SWMainTabsActivity.parkWorld.getStringManager().getLocalizedString("", "").replace('@', 's'),
                        SWMainTabsActivity.parkWorld.getParkInfo().getName() + (SWMainTabsActivity.parkWorld.getFbUserName() != null? " " + SWMainTabsActivity.parkWorld.getFbUserName() : ""));
                
                float width = tp.measureText(text);
                
                // Centered by subtracting half the measured width from the view's midpoint, with
                // the baseline at y 20.
                canvas.drawText(text,
                        getWidth() / 2 - width / 2,
                        20,
                        tp);
                
                break;
            case 1: /*WHEEL*/
                paint.setAlpha(255);
                paint.setFilterBitmap(true);
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                
                float width_factor = 0.0f;
                // Scales by the shorter side: for example a 480 x 800 view and a 600 px wide wheel
                // give 480 / 600 = 0.8.
                if (WIDTH < HEIGHT) {
                    width_factor = (float) WIDTH / bw;
                }
                else {
                    width_factor = (float) HEIGHT / bh;
                }
                
                float displayheight = bitmap.getHeight() * width_factor;
                
                // When the scaled wheel is shorter than the view, it is offset to center
                // vertically; e.g. 800 high and 480 displayed gives 160. Otherwise there is none.
                if (HEIGHT > displayheight) {
                    VERTICAL_OFFSET_HEIGHT = HEIGHT / 2 - displayheight / 2;
                }
                else {
                    VERTICAL_OFFSET_HEIGHT = 0;
                }
                
                // centerY is the background's center moved down by the offset, so the views
                // drawn later use the shifted center.
                centerY = (int) ((int) HEIGHT / 2 + VERTICAL_OFFSET_HEIGHT);
                SWWheelControllerActivity.centerY = centerY;
                
                // The outer touch radius is half the drawn wheel width; with 600 px and 0.8 that
                // is 240.
                SWWheelControllerActivity.SW_WHEEL_TOUCH_RAD_MAX = (float) bw * width_factor / 2;
                
                // Halved because the rectangle reaches coef times the bitmap size each way from
                // the center, so 0.4 x 600 = 240 on each side gives the full 480 px width.
                coef = width_factor / 2;
                Log.v("WheelParam", " widthfactor = " + width_factor);
                Log.v("WheelParam", " vertical offset = " + VERTICAL_OFFSET_HEIGHT);
                Log.v("WheelParam", " coef = " + coef);
                Log.v("WheelParam", "bWidth  = " + bitmap.getWidth() + "   bHeight = " + bitmap.getHeight());
                Log.v("WheelParam", " swutils.widthpixels " + SWWheelControllerActivity.WIDTH + " SWUtils.heightpixels  " + SWWheelControllerActivity.HEIGHT);
                
                if (wheelRectF == null) {
                    wheelRectF = new RectF(centerX - bitmap.getWidth() * coef, centerY - bitmap.getHeight() * coef,
                            centerX + bitmap.getWidth() * coef, centerY + bitmap.getHeight() * coef);
                }
                
                // Draw the image.
                canvas.drawBitmap(bitmap, null,
                        wheelRectF,
                        paint);
                
                break;
            case 2:
                if (wheelSectorRectF == null) {
                    wheelSectorRectF = new RectF(centerX - bitmap.getWidth() * coef, centerY - bitmap.getHeight() * coef,
                            centerX + bitmap.getWidth() * coef, centerY + bitmap.getHeight() * coef);
                }
                // Fades by the value given to setAlpha, then rotates about the shared center so
                // the sector turns with degrees.
                paint.setAlpha(alpha);
                canvas.rotate(degrees, centerX, centerY);
                
                canvas.drawBitmap(bitmap, null,
                        wheelSectorRectF,
                        paint);
                
                break;
            case 3:
                paint.setAlpha(255);
                paint.setFilterBitmap(true);
                // Turns the canvas against the heading so the center image counter-rotates; the
                // rotate after drawing undoes it.
                canvas.rotate(-headingDegrees, centerX, centerY);
                if (rectF == null) {
                    rectF = new RectF(centerX - bitmap.getWidth() * coef, centerY - bitmap.getHeight() * coef,
                            centerX + bitmap.getWidth() * coef, centerY + bitmap.getHeight() * coef);
                }
                
                // The inner touch radius is half the drawn center image's width.
                SWWheelControllerActivity.SW_WHEEL_TOUCH_RAD_MIN = (float) bitmap.getWidth() * coef;
                //Draw image
                canvas.drawBitmap(bitmap, null,
                        rectF,
                        paint);
                canvas.rotate(headingDegrees, centerX, centerY);
                break;
        }
    }
    
    
}
