/*
 * Entry activity that shows a full-screen FrameLayout, unpacks assets on one thread and, on a
 * second, waits for that to end, builds an SWParkManager, then posts back to the UI thread to read
 * the display metrics and add the park selection view at the bottom. The layout, park manager and
 * child activity sit in static fields other code can read; parkManager stays null until the posted
 * step runs. dimBackground is a standalone helper returning a darkened copy of a bitmap.
 */
package com.brirebex.mobile.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirebex.mobile.SWParkManager;
import com.brirebex.mobile.util.ResourceUnpacker;
import com.brirebex.mobile.util.SWUtils;

public class MainActivity extends Activity {
    
    public static FrameLayout generalLayout;
    
    public static SWParkManager parkManager = null;
    
    public static Activity childActivity = null;
    private Handler h;
    
    private ImageView iv = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // ResourceUnpacker gets the asset manager; the second thread joins this one, so park
        // loading starts only after unpacking ends.
        final Thread t = new Thread(new ResourceUnpacker(getAssets(), null));
        t.start();
        
        generalLayout = new FrameLayout(this);
        generalLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        
        setContentView(generalLayout);
        
        // Created on the UI thread in onCreate, so runnables posted to it run there; it must be
        // set before the loader thread starts.
        h = new Handler();
        
        // This thread waits for the unpacking and reads the park catalogue, which needs the network,
        // then posts to the Handler, so the park selection view is still built on the UI thread.
        Thread thread = new Thread(new Runnable() {
            
            /**
             * Show the park selection view on the UI thread.
             */
            @Override
            public void run() {
                try {
                    // If interrupted, the wait is abandoned and loading goes on anyway.
                    t.join();
                } catch (InterruptedException e) {
                }
                final SWParkManager pm = new SWParkManager();
                h.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                
                                // Finishes any child activity left over and clears the static
                                // reference before the park selection view is made.
                                if (childActivity != null) {
                                    childActivity.finish();
                                }
                                childActivity = null;
                                System.gc();
                                
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                // SWUtils receives this display's metrics before the park view is
                                // built.
                                SWUtils.checkDimensions(metrics);
                                parkManager = pm;
                                SWSelectParkController parkController = new SWSelectParkController(MainActivity.this, parkManager);
                                generalLayout.addView(parkController,
                                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                            }
                        });
            }
            ;
        });
        thread.start();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Ends the process, so every static field here starts fresh on the next launch.
        System.exit(0);
    }
    
    private void delete() {
        this.runOnUiThread(
                new Runnable() {
                    public void run() {
                        System.out.println("Hello");
                        generalLayout.removeAllViews();
                    }
                });
    }
    
    public static Bitmap dimBackground(Bitmap b) {
        
        // Canvas needs a mutable bitmap, so a mutable copy is drawn on and the caller's bitmap is
        // left as it was.
        Bitmap bitmap = b.copy(b.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAlpha(150);
        // Only the band from the top down to y 820, across SWUtils.widthPixels, is dimmed; alpha
        // 150 of 255 darkens it by about 59 percent.
        canvas.drawRect(0, 0, SWUtils.widthPixels, 820, p);
        
        return bitmap;
    }
    
}
