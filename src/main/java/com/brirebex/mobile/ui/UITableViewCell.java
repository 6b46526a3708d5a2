/*
 * Builds list rows as a FrameLayout: a horizontal layout holds an icon and text, and a disclosure
 * arrow sits over its right edge. Four constructors make category rows, POI rows and menu rows.
 * Each first calls init to create the layouts, and POI rows are then filled by populatePoiCell,
 * which also calls initLabels. Clicks navigate by writing static fields of the target activity and
 * then switching the shared tab host's tab. The static park field is shared by all cells and must
 * be assigned before POI cells are built or category cells are clicked.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.util.SWUtils;

public class UITableViewCell extends FrameLayout {
	
	private TextView label;
	private TextView detailText;
	private ImageView imageView;
	private LinearLayout generalLayout;
	private LinearLayout imageLayout;
	private LinearLayout arrow_layout;
	private LinearLayout text_layout;
	private LinearLayout distanceLayout;
	private TextView timeLabel;
	private TextView timeText;
	private TextView distanceLabel;
	private TextView distanceText;
	/**
	 * Set only by the category constructor; the click handler reads it back from the clicked cell
	 * to choose which category to enable.
	 */
	private SWPoiCategory cat = null;
	private TextView separatorlabel;
	private TextView nextShowLabel;
	private TextView nextShowText;
	/**
	 * Assigned only by the constructor that takes the flag; every other cell keeps false, so a POI
	 * click opens the details tab.
	 */
	private boolean isNeedToShowOnMap;
	
	/**
	 * Font family used only for the menu row's bold label.
	 */
	private final String SW_UI_TABLE_CELL_TEXT_NAME = "Helvetica";
	private final int SW_UI_TABLE_CELL_TITLE_TEXT_SIZE = 16;
	/**
	 * Detail text size shared by POI rows and menu rows.
	 */
	private final int SW_UI_TABLE_CELL_DETAIL_TEXT_SIZE = 11;

	public OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
	 * Static and shared by every cell; initLabels, the category icon lookup and several click
	 * handlers dereference it.
	 */
	public static SWParkWorld park;
	

	/**
	 * Creates a category cell; clicking it opens the search results for the category.
	 * 
	 * @param context
	 * @param category
	 * @param labelT
	 * @param image
	 */
	public UITableViewCell(Context context, SWPoiCategory category, String labelT, Bitmap image) 
	{
		super(context);
		// Stored before the click listener is attached, because that listener reads cat through
		// the cell passed to onClick.
		cat = category;
		// Creates the layouts that the rest of this constructor fills; without it imageLayout and
		// arrow_layout would be null.
		init(context);
		label = new TextView(context);		
		label.setSingleLine(false);		
		label.setText(labelT);
		label.setTextSize(18);		
		label.setTextColor(Color.BLACK);
		label.setTypeface(Typeface.DEFAULT,Typeface.BOLD);		
		label.setPadding(0, 0, 0, 0);
		label.setMaxWidth(400);
		
		imageView = new ImageView(context);
		imageView.setImageBitmap(image);
		
		// Category icons get a fixed 60x60 box, whatever the bitmap's own size.
		imageLayout.addView(imageView, new LinearLayout.LayoutParams(60,60));
		imageLayout.setVerticalGravity(Gravity.CENTER);
		imageLayout.setPadding(10, 10, 10, 10);
		
		ImageView arrow_img = new ImageView(context);
		arrow_img.setImageBitmap(BitmapFactory.decodeFile(SWUtils.getForceResourcePath("data/en/img/ballon-detai-disclosure.png")));
		arrow_layout.addView(arrow_img, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));

		generalLayout.addView(imageLayout);
		generalLayout.addView(label);
		// Fixes the label at 300 px wide, so long category names wrap inside that width instead of
		// running under the arrow.
		TableRow.LayoutParams layoutp = new TableRow.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT);		
		label.setLayoutParams(layoutp);	
		// The arrow is added to the FrameLayout itself, with right and vertical-center gravity, so
		// it overlays generalLayout rather than taking space in its row.
		addView(arrow_layout,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		generalLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		setFocusable(true);
		generalLayout.setFocusable(true);
		generalLayout.requestFocusFromTouch();
		
		// Tints the row on press and restores white on release or cancel; each change is followed
		// by a 100 ms sleep on the calling thread.
		setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				Log.d("OnTouchEnter******",String.valueOf(event.getAction()));
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					generalLayout.setBackgroundColor(Color.argb(110, 99, 186, 222));
					try { 
						Thread.sleep(100); 
					}catch (InterruptedException e) { 
						e.printStackTrace(); 
					}
				}
				else if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					generalLayout.setBackgroundColor(Color.WHITE);
					try { 
						Thread.sleep(100); 
					}catch (InterruptedException e) { 
						e.printStackTrace(); 
					}
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// receives the tap.
				return false;	
			}			
		});
		
		setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
				UITableViewCell utv = (UITableViewCell) v;
	        	utv.setBackgroundColor(Color.argb(110, 99, 186, 222));
	        	// Turns off every category group and every category, then enables only this cell's
	        	// category, so the search results list just that one.
	        	park.getPoiManager().setAllCategoryGroupsStatus(false, true);
	        	park.getPoiManager().setAllCatStatus(false);
	        	park.getPoiManager().setCategoryStatus(utv.cat, true, true, true);
	        	SWPoiSearchResultControllerActivity.categoryGroupID = utv.cat.groupId;
	        	SWPoiSearchResultControllerActivity.navigationTitle = utv.cat.title;
	        	SWPoiSearchResultControllerActivity.cat = utv.cat;
	        	// Records the tab that is showing now, so the search result screen knows where to
	        	// return.
	        	SWPoiSearchResultControllerActivity.previousTab = SWMainTabsActivity.th.getCurrentTab();
				final Animation lAnimation = new AlphaAnimation(1.0f, 1.0f);
				lAnimation.setDuration(400);
				lAnimation.start();
				utv.startAnimation(lAnimation);
	        	// Switches tabs only after the static fields above are filled, because the search
	        	// result screen reads them.
	        	SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SW_POI_SEARCH_RESULT_ACTIVITY.ordinal());
	        }
		});
	}
	
	/**
	 * Creates a POI cell with touch highlighting.
	 * 
	 * @param context
	 * @param poiData
	 * @param label
	 * @param image
	 * @param bottomLine
	 * @param distanceString
	 * @param waitTimeString
	 * @param nextShowTime
	 */
	public UITableViewCell(Context context, SWPoiData poiData,String label, Bitmap image, 
			String bottomLine, String distanceString, String waitTimeString, String nextShowTime) 
	{
		super(context);
		// Same highlight behaviour as the category row; the constructor that takes
		// isNeedToShowOnMap installs no touch listener, so its rows do not tint on press.
		setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					generalLayout.setBackgroundColor(Color.argb(110, 99, 186, 222));
					try { 
						Thread.sleep(100); 
					}catch (InterruptedException e) { 
						e.printStackTrace(); 
					}
				}
				else if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					generalLayout.setBackgroundColor(Color.WHITE);
					try { 
						Thread.sleep(100); 
					}catch (InterruptedException e) { 
						e.printStackTrace(); 
					}
				}
				return false;	
			}
			
		});
		populatePoiCell(context, poiData, label, image, bottomLine, distanceString, waitTimeString, nextShowTime);
	}
	
	/**
	 * Creates a POI cell that can show the search results on the map when clicked.
	 * 
	 * @param context
	 * @param poiData
	 * @param label
	 * @param image
	 * @param bottomLine
	 * @param distanceString
	 * @param waitTimeString
	 * @param nextShowTime
	 * @param isNeedToShowOnMap
	 */
	public UITableViewCell(Context context, SWPoiData poiData,
			String label, Bitmap image, 
			String bottomLine, String distanceString, String waitTimeString, String nextShowTime
			,boolean isNeedToShowOnMap) {
		super(context);
		// The flag is read at click time by the listener that populatePoiCell installs.
		this.isNeedToShowOnMap = isNeedToShowOnMap;
		populatePoiCell(context, poiData, label, image, bottomLine, distanceString, waitTimeString, nextShowTime);
	}
	
	/**
	 * Creates a menu cell whose click action depends on the cell type.
	 * 
	 * @param context
	 * @param label
	 * @param bottomLine
	 * @param image
	 * @param cellId
	 */
	public UITableViewCell(Context context,String label, String bottomLine,
			Bitmap image,int cellId) {
		
		super(context);
		init(context);
		// Picks the click action in the switch below.
		this.cellType = cellId;
		this.label = new TextView(context);		
		this.label.setSingleLine(false);
		// The label and detail both get 75% of the screen width; for example, 480 px gives 360 px.
		int label_width = (int) ((SWUtils.widthPixels)*0.75);
		this.label.setText(label);
		this.label.setTextSize(16);		
		this.label.setTypeface(Typeface.create(SW_UI_TABLE_CELL_TEXT_NAME, Typeface.BOLD));
		this.label.setTextColor(Color.BLACK);
		this.label.setPadding(0, 0, 0, 0);
		this.label.setMaxWidth(label_width);
		
		detailText = new TextView(context);	
		detailText.setTextSize(SW_UI_TABLE_CELL_DETAIL_TEXT_SIZE);		
		detailText.setTextColor(Color.DKGRAY);
		detailText.setText(bottomLine);
		
		text_layout.addView(this.label);
		text_layout.addView(detailText);
		this.imageView = new ImageView(context);
		imageView.setImageBitmap(image);
		imageLayout.addView(imageView, new LinearLayout.LayoutParams(70, 70));
		imageLayout.setVerticalGravity(Gravity.CENTER);
		imageLayout.setPadding(5, 5, 5, 5);
		ImageView arrow_img = new ImageView(context);
		arrow_img.setImageBitmap(BitmapFactory.decodeFile(SWUtils.getForceResourcePath("data/en/img/ballon-detai-disclosure.png")));
		arrow_layout.addView(arrow_img);
		generalLayout.addView(imageLayout);
		TableRow.LayoutParams layoutp = new TableRow.LayoutParams(label_width, FrameLayout.LayoutParams.WRAP_CONTENT);
		generalLayout.addView(text_layout);
		this.label.setLayoutParams(layoutp);		
		this.detailText.setLayoutParams(new TableRow.LayoutParams(label_width, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Same overlay arrangement as the category row: the arrow floats at the right edge over
		// generalLayout.
		addView(arrow_layout,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		arrow_layout.setHorizontalGravity(Gravity.LEFT);
		arrow_layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
		generalLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        UITableViewCell utv = (UITableViewCell) v;
        	// Type 0 opens the club specials page and 2 the help page, both in the web view tab; 1
        	// opens the car finder. Any other value only logs.
        	switch (utv.cellType) {
				case 0:{
					SWWebViewControllerActivity.titleText = "Club Specials";
					// The URL comes from SWMainTabsActivity.parkWorld, while the web view's own
					// parkWorld field is given this class's park.
					SWWebViewControllerActivity.setUrlStr(SWMainTabsActivity.parkWorld.getParkInfo().getClubSpecialsURL());
					SWWebViewControllerActivity.setBackButtonActivity(SWMainTabsActivity.TabsActivityEnum.MORE.ordinal());
					SWWebViewControllerActivity.parkWorld = park;
					
		        	SWWebViewControllerActivity.previousActivityIndex = SWMainTabsActivity.th.getCurrentTab();
					SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.INFO_WEATHER.ordinal());
					
				}break;
					
				case 1:{
					Log.v("UITABLEVIEWCELL", "CELL TYPE - "+utv.cellType);
					SWCarFinderActivity.parkWorld = UITableViewCell.park;
		        	SWCarFinderActivity.previousActivityIndex = SWMainTabsActivity.th.getCurrentTab();
					SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SW_CARFINDER.ordinal());
				}break;
				
				case 2:{
					SWWebViewControllerActivity.titleText = "Help";
					SWWebViewControllerActivity.setUrlStr(SWMainTabsActivity.parkWorld.getParkInfo().getHelpURL());
					SWWebViewControllerActivity.setBackButtonActivity(SWMainTabsActivity.TabsActivityEnum.MORE.ordinal());
					SWWebViewControllerActivity.parkWorld = UITableViewCell.park;
					
		        	SWWebViewControllerActivity.previousActivityIndex = SWMainTabsActivity.th.getCurrentTab();
					SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.INFO_WEATHER.ordinal());
					
				}break;
					
				default:
					Log.d("Default table cell Click****","Default on e*******");
					break;
			}
        }
		});
       // Menu rows have a white background, while POI and category rows only set a colour on
       // generalLayout when touched.
       setBackgroundColor(Color.WHITE);
        
	}
	
	/**
	 * Shared by both POI constructors. poiData must be non-null and, when it has no details icon, must
	 * have a category, because both are dereferenced.
	 */
	private void populatePoiCell(Context context, SWPoiData poiData,
			String label, Bitmap image, 
			String bottomLine, String distanceString, String waitTimeString, String nextShowTime) {
		
		// init must run first because it creates the layouts. initLabels then builds the info-row
		// labels, whose localized captions come from park.
		init(context);	
		initLabels(context);
		this.imageView = new ImageView(context);
		
		// Drawing Icon
		if (poiData.getDetailsIcon() != null && poiData.getDetailsIcon().length() > 0) {
			
			// The image passed in is used only when poiData has a non-empty details icon name;
			// otherwise the category icon takes its place.
			imageView.setImageBitmap(image);
			
			Drawable drawable = imageView.getDrawable();
			// The bitmap's intrinsic width decides the icon box below.
			int imageWidth = drawable.getIntrinsicWidth();

			// Small icons, 38 px wide or less, are scaled to a square one eighth of the screen
			// width with 10 px padding; for example, 480 px gives 60x60. Wider icons get a fixed
			// 100x100 box.
			if (imageWidth <= 38) {
				
				imageLayout.addView(imageView, new LinearLayout.LayoutParams(SWMainTabsActivity.width/8, SWMainTabsActivity.width/8));
				imageLayout.setVerticalGravity(Gravity.CENTER);
				imageLayout.setPadding(10, 10, 10, 10);

			} else {

				imageLayout.addView(imageView, new LinearLayout.LayoutParams(100, 100));
				imageLayout.setPadding(0, 1, 0, 1);
			}			

		} else {

			// default icon of the POI category
			imageView.setImageBitmap(park.getImageLocator().locateBitmapByName(poiData.getCategory().getIcon()));
			// Category icons use the same 60x60 box and padding as category rows.
			imageLayout.addView(imageView, new LinearLayout.LayoutParams(60, 60));
			imageLayout.setPadding(10, 10, 10, 10);
		}
		
		// Label
		this.label = new TextView(context);		
		// Multi-line, so long POI names wrap.
		this.label.setSingleLine(false);		
		this.label.setText(label);
		this.label.setTextSize(16);		
		this.label.setTextColor(Color.BLACK);
		this.label.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
				
		// Description
		detailText = new TextView(context);	
		detailText.setTextSize(SW_UI_TABLE_CELL_DETAIL_TEXT_SIZE);		
		detailText.setTextColor(Color.DKGRAY);
		
		// string formating
		if (bottomLine==null) {
			// A null bottom line shows as empty text.
			detailText.setText("");
		} else {
			String stringTmp = bottomLine;
			// if string is longer than 50 characters, shorten it at a word boundary
			if (bottomLine.length()>50) {
				// Only text longer than 50 characters is cut, and then to the first 36. For
				// example, a 60-character line whose last space in that range is at index 30
				// becomes 30 characters plus "...". A 50-character line is kept whole.
				stringTmp = bottomLine.substring(0, 36);
				int spacePosition = stringTmp.lastIndexOf(" ");
				// With no space in the first 36 characters, all 36 are kept before the ellipsis.
				if (spacePosition >= 0) {
					stringTmp = stringTmp.substring(0, spacePosition);
				}
				stringTmp = stringTmp + "...";
			}
			detailText.setText(stringTmp);
		}
		
		String time, distance;
		
		// Only one info row is built. Wait time with distance takes priority over next show time
		// with distance, and distance alone is used only when both times are null. If
		// distanceString is null but a time is given, no branch matches and the info row stays
		// empty.
		if(waitTimeString != null && distanceString != null)
		{			
			time = waitTimeString;
			// Times longer than 8 characters are cut to their first space-separated token plus
			// "..."; for example, "25 minutes" becomes "25...". A string with no space is kept
			// whole before the ellipsis.
			if(time.length() > 8)				
				time = time.split(" ")[0].concat("...");		
			timeText.setText(time);
			
			distance = distanceString;			
			distanceText.setText(distance);
			
			// displays wait time
			distanceLayout.addView(timeLabel);
			timeLabel.setPadding(0, 0, 6, 0);
			distanceLabel.setPadding(0, 0, 6, 0);
			// The wait time gets one eighth of the screen width, and the distance gets one sixth.
			distanceLayout.addView(timeText, new LinearLayout.LayoutParams(SWMainTabsActivity.width/8, LayoutParams.WRAP_CONTENT));
			distanceLayout.addView(separatorlabel);
			separatorlabel.setPadding(0, 0, 6, 0);
			// displays distance text
			distanceLayout.addView(distanceLabel);
			distanceLayout.addView(distanceText, new LinearLayout.LayoutParams(SWMainTabsActivity.width/6, LayoutParams.WRAP_CONTENT));			
		}
		else if(nextShowTime != null && distanceString != null)
		{			
			// The next show time is shortened with the same 8-character rule as the wait time.
			time = nextShowTime;
			if(time.length() > 8)				
				time = time.split(" ")[0].concat("...");
			
			// The order of these checks matters. Until the dynamic data manager has a last show
			// update, the row reads "updating" whatever time was passed. Once it has one, a
			// leftover "updating" value shows as "N/A".
			if(park.getDynamicDataManager().getLastShowUpdate() == null)
				time = "updating";
			else if(time.equalsIgnoreCase("updating"))
				time = "N/A";
				
			nextShowText.setText(time);
			
			distance = distanceString;			
			distanceText.setText(distance);
			// displays next show time
			distanceLayout.addView(nextShowLabel);
			nextShowLabel.setPadding(0, 0, 6, 0);
			distanceLabel.setPadding(0, 0, 6, 0);
			distanceLayout.addView(nextShowText, new LinearLayout.LayoutParams(SWMainTabsActivity.width/6, LayoutParams.WRAP_CONTENT));
			distanceLayout.addView(separatorlabel);
			separatorlabel.setPadding(0, 0, 6, 0);
			// displays distance text
			distanceLayout.addView(distanceLabel);
			distanceLayout.addView(distanceText, new LinearLayout.LayoutParams(SWMainTabsActivity.width/6, LayoutParams.WRAP_CONTENT));			
		}
		else if(waitTimeString == null && nextShowTime == null){
			// The distance-only row uses a fixed 80 px width for the value instead of a screen
			// fraction.
			distance = distanceString;			
			distanceText.setText(distance);
			
			distanceLayout.addView(distanceLabel);
			distanceLayout.addView(distanceText, new LinearLayout.LayoutParams(80, LayoutParams.WRAP_CONTENT));
		}
		
		ImageView arrow_img = new ImageView(context);
		arrow_img.setImageBitmap(BitmapFactory.decodeFile(SWUtils.getForceResourcePath("data/en/img/ballon-detai-disclosure.png")));
		arrow_layout.addView(arrow_img);
		arrow_layout.setPadding(10, 0, 0, 0);
		
		// The icon is added first, so it sits to the left of the text column.
		generalLayout.addView(imageLayout);
		
		text_layout.addView(this.label);
        text_layout.addView(detailText);
        // The text column stacks the name, then the shortened description, then the info row.
        text_layout.addView(distanceLayout);
        
        text_layout.setPadding(5, 0, 0, 5);
        generalLayout.addView(text_layout);

		// Like the other rows, the arrow overlays the right edge of the FrameLayout.
		addView(arrow_layout,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        
		arrow_layout.setHorizontalGravity(Gravity.LEFT);
        arrow_layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        generalLayout.setGravity(Gravity.CENTER_VERTICAL);
        
		setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	// Clears any press tint left by the touch listener before leaving the row.
	        	generalLayout.setBackgroundColor(Color.WHITE);
	        	
	        	// Rows built to show on the map send the whole active POI list, not just this POI,
	        	// to the map controller.
	        	if(isNeedToShowOnMap)
	        	{
	        		Log.d("check table cell****","isNeed to Show on Map*******");
	        		
	    			// The mode is set before the results are handed over, so the map treats them
	    			// as search results.
	    			SWMapController.currentMode = SWMapController.SW_EN_MAPMODE.SEARCHRESULT.ordinal(); 
	    			
					String searchedString = park.getPoiManager().getFilter();
					
					// The POI manager's current filter is passed along with the list as the search
					// text.
					SWMapController.getInstance().finishSearchWithPoiArray(park.getPoiManager().activePoiList(), searchedString);
					// REORDER_TO_FRONT brings an already running map activity forward instead of
					// stacking a new one.
					getContext().startActivity(new Intent(getContext(), SWMapController.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	        	}
	        	else
	        	{
	        		// Each row captures its own poiData in this listener, so the details screen
	        		// shows the POI of the row tapped.
	        		SWPoiDetailsControllerActivity.poiData = poiData;
	        		SWPoiDetailsControllerActivity.previousActivityIndex = SWMainTabsActivity.th.getCurrentTab();
	        		
	        		// poiData and previousActivityIndex must be set before switching.
	        		SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SW_POI_DETAILS_ACTIVITY.ordinal());
	        	}
	        	
	        	
	        }
		});
		
		
	}
	
	/**
	 * setting label text
	 * @param s new text
	 * 
	 */
	public void setText(String s)
	{
		// Changes only the main label; the other text views keep their values.
		label.setText(s);
	}
	
	/**
	 * setting image from a resource file path
	 * @param url 
	 */	
	public void setImage(String url)  
	{		
		// The path is resolved with the same resource lookup used for the arrow image, then
		// decoded from file.
		url = SWUtils.getForceResourcePath(url);
		Bitmap b =BitmapFactory.decodeFile(url);
		imageView.setImageBitmap(b);
	}
	
	/**
	 * settings table cell detail text
	 */
	public void setDetailsText(String text)
	{
		// Replaces the description text as given, without the 50-character shortening done during
		// construction.
		detailText.setText(text);
	}

	/**
	 * Sets the UITableViewCell click listener
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// Passes straight to the View implementation; each constructor's listener replaces any
		// earlier one.
		super.setOnClickListener(onClickListener);
		
	}
	
	/**
	 * UITableViewCell initialization(layouts)
	 * @param context
	 */	
	private void init(Context context)
	{
		// Only generalLayout is attached here; the other layouts are attached by the constructors
		// once they are filled.
		generalLayout = new LinearLayout(context);
		imageLayout = new LinearLayout(context);
		arrow_layout = new LinearLayout(context);
		this.addView(generalLayout);
		text_layout = new LinearLayout(context);
		// Vertical, so the label, description and info row stack in the order they are added.
		text_layout.setOrientation(LinearLayout.VERTICAL);
		distanceLayout = new LinearLayout(context);
	}

	/**
	 * UITableViewPoiCell initialization(Labels)
	 * @param context
	 */
	private void initLabels(Context context)
	{
		// The value text views are single-line, 12 sp and blue, while their captions below are
		// dark gray.
		timeText = new TextView(context);
		distanceText = new TextView(context);
		nextShowText = new TextView(context);
		separatorlabel = new TextView(context);
		
		timeText.setSingleLine();
		distanceText.setSingleLine();
		nextShowText.setSingleLine();
		
		timeText.setTextSize(12);
		distanceText.setTextSize(12);
		nextShowText.setTextSize(12);
		
		timeText.setTextColor(Color.BLUE);
		distanceText.setTextColor(Color.BLUE);
		nextShowText.setTextColor(Color.BLUE);
		
		distanceLabel = new TextView(context);
		timeLabel = new TextView(context);
		separatorlabel = new TextView(context);		
		nextShowLabel = new TextView(context);
		
		// Each caption is a localized string from park, with an English fallback and a colon
		// appended.
		distanceLabel.setText(park.getStringManager().getLocalizedString("poi.ext.distance", "Distance")+":");
		distanceLabel.setTextSize(12);
		distanceLabel.setTextColor(Color.DKGRAY);
		
		timeLabel.setText(park.getStringManager().getLocalizedString("wnd.ressearch.rides", "Wait time")+":");
		timeLabel.setTextSize(12);
		timeLabel.setTextColor(Color.DKGRAY);
		
		nextShowLabel.setText(park.getStringManager().getLocalizedString("wnd.ressearch.showtime", "Next Show")+":");
		nextShowLabel.setTextSize(12);
		nextShowLabel.setTextColor(Color.DKGRAY);
		
		// The bar separates the time value from the distance in two-part info rows.
		separatorlabel.setText("|");
		separatorlabel.setTextSize(12);
		separatorlabel.setTextColor(Color.DKGRAY);
		separatorlabel.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		
	}
	
	/**
	 * Holds the cellId given to the menu constructor; other constructors leave it at 0, and it is
	 * read only by the menu row's click switch.
	 */
	private int cellType;
}
