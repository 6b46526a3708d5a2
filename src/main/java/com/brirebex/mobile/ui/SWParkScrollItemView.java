/*
 * Builds one park tile for the park-selection scroller: a logo with a status badge over it and the
 * park name centred at the bottom, plus a click handler that decides what a tap on the logo does.
 * With no entry, a tap picks the first listed park whose entrance is near the current GPS fix. An
 * installed park then opens, or first offers its newer revision, and a park with only a web
 * package offers a download. Opening writes the chosen path to static fields of SWMainTabsActivity
 * and to shared preferences, then starts that activity.
 */
package com.brirebex.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkManager;
import com.brirebex.mobile.SWParkManagerEntry;
import com.brirebex.mobile.SWParkPackageInfo;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.util.SWUtils;

import java.util.Map;

public class SWParkScrollItemView extends FrameLayout {
	/**
	 * Shared by every tile. A tap on a tile with no entry reads the park list from it, and
	 * starting an update asks it to reload the scroller, so it must be set before any tile is
	 * tapped.
	 */
	public static SWSelectParkController parent = null;
	public SWParkManagerEntry parkEntry;
	/**
	 * parkIdx starts at -1, which the tap handler reads as no park matched near the GPS fix.
	 */
	private int parkIdx = -1, imageName;
	/**
	 * bUpdate is set on each tap and read again after the update dialog is shown. bUpdateFromWeb
	 * records whether the pending update comes from an http or https URL.
	 */
	private boolean bUpdate, bUpdateFromWeb;
	private ImageView badge, parkImage;
	private TextView text;
	/**
	 * Static, so the park id chosen for download or update is held by the class, not the tile,
	 * while a dialog waits for an answer.
	 */
	private static String operationParkId;
	public SWParkScrollItemView(Context context, final SWParkManagerEntry parkEntry) {
		super(context);
		text = new TextView(context);
		parkImage = new ImageView(context);
		badge = new ImageView(context);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Drawables are decoded as 240 dpi on 240 dpi screens and as 160 dpi otherwise, so
		// BitmapFactory scales them from that density to the screen's.
		if(SWUtils.densityDpi == 240){
			options.inDensity = 240;
		}else{
			options.inDensity = 160;
		}
		
		if(parkEntry != null){
			if(parkEntry.getInstalled() != null){
				parkImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.logo_golf, options));
				text.setText(parkEntry.getInstalled().getName());
				badge.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.parksel_badge_ready, options));
			}
			// An update entry replaces the name set from the installed package. The ready badge
			// stays unless the update's revision is newer.
			if(parkEntry.getUpdate() != null){
				if(parkImage != null){
					parkImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.logo_golf, options));
				}
				if(text != null){
					text.setText(parkEntry.getUpdate().getName());
					Log.d("Park's name", parkEntry.getUpdate().getName());
				}
				
				// Revisions are compared by their numbers; the update badge appears only when the
				// installed revision is lower.
				if(parkEntry.getInstalled() != null && SWParkManager.compareRevisions(parkEntry.getInstalled().getRevision(), parkEntry.getUpdate().getRevision()) < 0){
					badge.setImageBitmap(BitmapFactory.decodeFile(SWUtils.getForceResourcePath("en/img/parksel-badge-update.png")));
				}
			}
		}
		
		text.setTextColor(Color.WHITE); // select park - list of images - text font, colour, style & etc
		text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		
		// The badge is added after the logo, so the inner FrameLayout draws it on top, at the
		// logo's top-left corner.
		FrameLayout fl = new FrameLayout(getContext());
		fl.addView(parkImage, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		fl.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(fl, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL));
		addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		// Bottom padding of one 24th of the screen width keeps room under the logo for the
		// bottom-aligned name; on a 480-pixel-wide screen that is 20 pixels.
		fl.setPadding(0, 0, 0, SWUtils.widthPixels / 24);
		text.setGravity(Gravity.CENTER);
		setParkEntry(parkEntry);
	}
	/**
	 * Replaces the entry and the logo's click listener. The listener reads the entry through the
	 * tile's field on every tap, so an entry found from the GPS fix is kept for later taps.
	 */
	public void setParkEntry(final SWParkManagerEntry parkEntry) {
		this.parkEntry = parkEntry;
		parkImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(SWParkScrollItemView.this.parkEntry == null){
					SWLocationF location = SWLocationManager.getLocationManager(getContext()).getGpsLocation();
					Map<String, SWParkManagerEntry> parkList = parent.getParkList();
					// A missing fix, or one at exactly 0 on both axes, counts as no location and
					// only shows the alert.
					if(location != null && (location.getX() != 0.0f || location.getY() != 0.0f)){
						// The first park in the map's value order whose entrance is within
						// SW_METERS_TO_LAT(2000.0f) and SW_METERS_TO_LON(2000.0f) on both axes
						// wins. Its installed package is used if present, otherwise its update.
						for(int i = 0; i < parkList.size(); i ++){
							SWParkManagerEntry park = (SWParkManagerEntry)parkList.values().toArray()[i];
							SWParkPackageInfo pInfo;
							if(park.getInstalled() != null){
								pInfo = park.getInstalled();
							}else{
								pInfo = park.getUpdate();
							}
							float dlat = (float)Math.abs(location.getY() - pInfo.getGeoEntrance().getY());
							float dlon = (float)Math.abs(location.getX() - pInfo.getGeoEntrance().getX());
							if(dlat < SWLocationManager.SW_METERS_TO_LAT(2000.0f) &&
							dlon < SWLocationManager.SW_METERS_TO_LON(2000.0f)){
								parkIdx = i;
								break;
							}
						}
					}else{
						AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
						ad.setMessage("Sorry, your location cannot be determined");
						ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						ad.show();
						return;
					}
					// With no match the tile keeps no entry and shows the alert, so the rest of
					// the handler does nothing.
					if(parkIdx < 0){
						AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
						ad.setMessage("Sorry, you are outside of all parks!");
						ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						ad.show();
					}else if(parkIdx < parkList.size()){
						SWParkScrollItemView.this.parkEntry = (SWParkManagerEntry)parkList.values().toArray()[parkIdx];
					}
				}
				if(SWParkScrollItemView.this.parkEntry != null){
					if(SWParkScrollItemView.this.parkEntry.getInstalled() != null){
						// bUpdate stays true only when an update exists and its revision is
						// above the installed one.
						bUpdate = SWParkScrollItemView.this.parkEntry.getUpdate() != null;
						
						if(bUpdate)
							bUpdate = SWParkManager.compareRevisions(SWParkScrollItemView.this.parkEntry.getInstalled().getRevision(), SWParkScrollItemView.this.parkEntry.getUpdate().getRevision()) < 0
						&
							bUpdate;
						
						// A web update adds a size line in whole megabytes when the size is not
						// negative. The byte count is divided by 0x100000 (1,048,576) and
						// truncated, so 5,242,880 bytes reads 5M and 1,000,000 reads 0M.
						if(bUpdate){
							String message;
							bUpdateFromWeb = false;
							if(SWParkScrollItemView.this.parkEntry.getUpdate().getUrl().startsWith("http:") || SWParkScrollItemView.this.parkEntry.getUpdate().getUrl().startsWith("https:")) {
								if(SWParkScrollItemView.this.parkEntry.getUpdate().getFileSize() > -1){
									message = "Update for the course is available. Would you like to download it and update?\nSize of download: %dM";
									message = String.format(message, SWParkScrollItemView.this.parkEntry.getUpdate().getFileSize() / 0x100000);
								}else{
									message = "Update for the course is available. Would you like to download it and update?";
								}
								bUpdateFromWeb = true;
							}else{
								message = "Update for the course is available. Would you like to update?";
							}
							// show() does not wait for an answer, so the check below still sees
							// bUpdate true and leaves opening the park to the Open button.
							AlertDialog dialog = new AlertDialog.Builder(MainActivity.generalLayout.getContext()).create();
							dialog.setMessage(message);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// BUTTON2 is Open; any other button is treated as Update.
									if(which == DialogInterface.BUTTON2){
										bUpdate = false;
										openInstalledPark();
									}else{
										// With a web update and no valid network of type 0,
										// bUpdate is cleared and nothing is downloaded.
										if(bUpdateFromWeb && !ConnectivityManager.isNetworkTypeValid(0)){
											bUpdate = false;
										}else{
											// On Update the park id is stored, the park manager
											// starts the update against the main layout, and the
											// scroller is reloaded.
											operationParkId = SWParkScrollItemView.this.parkEntry.getUpdate().getParkId();
											MainActivity.parkManager.updatePark(operationParkId, MainActivity.generalLayout);
											parent.reloadParksOnScrollView();
										}
									}
								}
							};
							dialog.setButton(AlertDialog.BUTTON1, "Update", listener);
							dialog.setButton(AlertDialog.BUTTON2, "Open", listener);
							dialog.show();
						}
						// When there is no pending update the installed park opens at once.
						if(!bUpdate){
							openInstalledPark();
		                }
					}else if(SWParkScrollItemView.this.parkEntry.getUpdate() != null){
						operationParkId = SWParkScrollItemView.this.parkEntry.getUpdate().getParkId();
						if(SWParkScrollItemView.this.parkEntry.getUpdate().getUrl().startsWith("http:") || SWParkScrollItemView.this.parkEntry.getUpdate().getUrl().startsWith("https:")){
							String message;
							if(SWParkScrollItemView.this.parkEntry.getUpdate().getFileSize() > 0){
								message = "This course is not yet installed, would you like to download it?\n" +
										"Size of download: %dM";
								message = String.format(message, SWParkScrollItemView.this.parkEntry.getUpdate().getFileSize() / 0x100000);
							}else
								message = "This course is not yet installed, would you like to download it?";
							AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
							dialog.setMessage(message);
							dialog.setButton(AlertDialog.BUTTON1, "Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(which == DialogInterface.BUTTON1)
										MainActivity.parkManager.updatePark(operationParkId, MainActivity.generalLayout);
								}
							});
							dialog.setButton(AlertDialog.BUTTON2, "No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(which == DialogInterface.BUTTON2){
										dialog.dismiss();
									}
								}
							});
							dialog.show();
						}
					}
				}
			}
		});
	}
	/**
	 * Opens the installed park in English, from "parks/<parkId>", and stores it as the selected park.
	 */
	private void openInstalledPark() {
		// The path takes the installed park id, so this needs an installed package; an id of 42
		// gives parks/42.
		SWMainTabsActivity.langId = "en";
		SWMainTabsActivity.path = "parks/" + parkEntry.getInstalled().getParkId();
		// the tabs build the chosen park, not the one a splash screen opened earlier
		SplashScreenActivity.parkWorld = null;
		// If the activity fails to start, the failure is ignored and the selection is still stored
		// below.
		try {
			Intent i = new Intent(getContext(), SWMainTabsActivity.class);
			getContext().startActivity(i);
		} catch (Exception e) {}
		// store selected park
		SharedPreferences preferences = getContext().getSharedPreferences("brirebex-park-prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("selectedPath", SWMainTabsActivity.path);
		// commit() writes the preference synchronously before it returns.
		editor.commit();
	}
	/**
	 * Draws the badge at the top-left of the given bitmap and returns that same bitmap, changed in
	 * place. Canvas needs the bitmap to be mutable.
	 */
	public static Bitmap addBadge(final Bitmap bitmap, final Bitmap badge){
		Canvas g = new Canvas(bitmap);
        g.drawBitmap(badge, 0, 0, null);
        return bitmap;
	}
}
