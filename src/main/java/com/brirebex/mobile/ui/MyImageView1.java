/*
 * Draws a bitmap in one of three ways picked by number: 11 and 12 both draw it around this class's
 * own static center, rotated against headingDegrees, and 13 anchors it near the view's
 * bottom-right corner. These statics are separate from MyImageView's; centerX and centerY start at
 * 0 and only a mode 13 draw sets them, so modes 11 and 12 draw around the origin until a mode 13
 * view of this class has drawn. coef is never reassigned, so each image is drawn at 1.4 times its
 * bitmap size.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Custom view drawing a bitmap, its placement chosen by number.
 *
 * 
 */
class MyImageView1 extends ImageView {
    
    private static final float  smallScreen         = 0.7f;
    private static final float  notLargeDensity     = 0.5f;
    private static final float  defaultCoef         = 0.7f;
    
    private static float        coef                = defaultCoef;
    private static int          centerX             = 0;
    private static int          centerY             = 0;
    
    private int                 alpha               = 0;
    
    private Bitmap              bitmap;
    private Paint               paint;
    public float                degrees;
    float                       headingDegrees      = 0;
    RectF                       wheelSectorRectF    = null;
    private int                 number;
    
    public MyImageView1(Context context, int resId, int number) {
        super(context);
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        paint = new Paint();
        paint.setAlpha(180);
        this.number = number;
        setWillNotCacheDrawing(false);
        setWillNotDraw(false);
        
    }
    
    public MyImageView1(Context context, String filePath, int number) {
        super(context);
        
        // Needs SWMainTabsActivity.parkWorld set before construction, since the bitmap is looked
        // up by name through its image locator.
        bitmap = SWMainTabsActivity.parkWorld.getImageLocator().locateBitmapByName(filePath);
        paint = new Paint();
        paint.setAlpha(180);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(false);
        this.number = number;
        setWillNotCacheDrawing(false);
        setWillNotDraw(false);
        
    }
    
    public int getAlphaValue() {
        return alpha;
    }
    
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        switch (number) {
            case 11:
                paint.setAlpha(255);
                paint.setFilterBitmap(true);
                // Rotates against the heading, draws into a rectangle built fresh each frame, then
                // rotates back so the canvas is left unturned.
                canvas.rotate(-headingDegrees, centerX, centerY);
                
                //Draw image
                canvas.drawBitmap(bitmap, null,
                        new RectF(centerX - bitmap.getWidth() * coef, centerY - bitmap.getHeight() * coef,
                                centerX + bitmap.getWidth() * coef, centerY + bitmap.getHeight() * coef),
                        paint);
                canvas.rotate(headingDegrees, centerX, centerY);
                break;
            case 12:
                paint.setAlpha(255);
                paint.setFilterBitmap(true);
                canvas.rotate(-headingDegrees, centerX, centerY);
                
                //Draw image
                canvas.drawBitmap(bitmap, null,
                        new RectF(centerX - bitmap.getWidth() * coef, centerY - bitmap.getHeight() * coef,
                                centerX + bitmap.getWidth() * coef, centerY + bitmap.getHeight() * coef),
                        paint);
                canvas.rotate(headingDegrees, centerX, centerY);
                break;
            case 13: /*bottom right corner*/
                // The center sits half the bitmap plus 15 px in from the right and bottom edges: a
                // 480 x 800 view with a 100 px square bitmap puts it at (415, 735).
                centerX = getWidth() - bitmap.getWidth()/2 - 15;
                centerY = getHeight() - bitmap.getHeight()/2 - 15;
                paint.setAlpha(255);
                paint.setFilterBitmap(true);
                
                //Draw image
                canvas.drawBitmap(bitmap, null,
                        new RectF(centerX - bitmap.getWidth() * coef, centerY - bitmap.getHeight() * coef,
                                centerX + bitmap.getWidth() * coef, centerY + bitmap.getHeight() * coef),
                        paint);
                
                break;
        }
    }
    
    
}
