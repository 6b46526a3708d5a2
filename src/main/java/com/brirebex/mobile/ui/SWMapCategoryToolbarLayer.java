/*
 * Builds the POI category toolbar across the top of the map and turns taps on it into category
 * changes. The constructor picks size constants by screen density, then prepareCategoryShowing
 * sorts the categories and keeps those with map POIs. It builds one icon and one glow sprite per
 * category, plus a trailing clear-all icon, inside a horizontal scroll layer on the tray, then
 * calls show to slide the tray in. Each touch handler first checks isTrayTouches, which answers
 * false while the toolbar is closed. Small moves count as taps that toggle a category or clear
 * all; drags go to the scroll layer, and isMoved carries that decision from ccTouchesMoved to
 * ccTouchesEnded. The scroll layer calls back processPan, which updates the arrows and scroll bar.
 */
package com.brirebex.mobile.ui;

import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.util.SWUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2d.actions.interval.MoveTo;
import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

/**
 * DO: Displays and manipulates the POI Category Toolbar at the top of the Map
 */
public class SWMapCategoryToolbarLayer extends Layer implements
		SWMapScrollLayerDelegateProtocol {

	// For consistency, we use 'empty' to mean "doesnt actually contain any
	// categories"
	// we use 'clear' to mean "should make the Active POIs clear"

	enum EN_EMPTY_CATEGORY_ACTION {
		EN_CLEAR_ALL // Clear all currently active POIs
	}

	// Icons of the empty/clear category buttons
	static private String[] emptyCategoriesIconNames = { "poi-icon-clear.png" };

	// Titles of the clear category buttons
	static private String[] emptyCategoryTitle = { "Clear All" };

	
	private  SWMapScene scene;						// Reference to the map scene
	private  CCSize winSize;						// Store info about the game window
	private  Sprite tray;							// The toolbar background sprite
	private  SWMapScrollLayer categoryContainer;	// A scrolling layer for all POI category icons
	private  List<SWPoiCategory> categories;		// The currently active list of POI categories. Defunct
	private  List<SWPoiCategory> categoryArray;		// The full list of POI Categories, ordered
	private  List<Sprite> categorySpriteArray;		// The POI category icon sprites
	private  List<Sprite> glowSpriteArray;			// The glow sprites shown behind the POI category icons
	private  Sprite scrollBar;						// Scroll position indicator
	private  Sprite arrowLeft;						// Arrows used to scroll the toolbar icons if they extend past the window
	private  Sprite arrowRight;						// Arrows used to scroll the toolbar icons if they extend past the window

	private  boolean isOpen;						// Is the toolbar currently expanded?
	private  boolean isMoved;						// Was the current touch a drag?

	/**
	 * Count of toolbar icons: every category with map POIs plus one clear icon, set in
	 * prepareCategoryShowing; e.g. 8 categories give 9.
	 */
	private  int iconCount;
	/**
	 * Right edge of the visible strip in container coordinates, set by processPan as tray width
	 * minus container x; e.g. width 480 with the container at -100 gives 580.
	 */
	private int iconPositionX;
	/**
	 * iconCount times the placement width; e.g. 9 icons at 45 give 405. processPan compares it
	 * with iconPositionX to decide whether the right arrow shows.
	 */
	private int iconTotalWidth;
	private int currentPosition;

	private final int SW_TRAY_ORIGIN_X = 0;
	private final int SW_TRAY_ORIGIN_Y = 0;	
	private final int SW_TRAY_ICON_HEIGHT = 38;
	private final int SW_TRAY_BUT_WIDTH = 9;
	private final int SW_TRAY_ARROW_START_X = 124;
	private final int SW_TRAY_ARROW_START_Y = 58;
	private final int SW_TRAY_ARROW_WIDTH = 73;
	private final int SW_TRAY_ARROW_HEIGHT = 25;
	private final int SW_TRAY_EMPTY_CATEGORY_ICON = 1;
	
	
	/**
	 * Blank finals, each assigned exactly once by the density branch in the constructor.
	 */
	private final int SW_TRAY_WIDTH;
	private final int SW_TRAY_HEIGHT;
	private final int SW_TRAY_ICON_WIDTH;
	private final int SW_TRAY_ICON_PLACEMENT_WIDTH;
	private final int SW_TRAY_CATEGORY_HEIGHT;

	/**
	 * DO: Initializes the POI Category Toolbar and prepares it for display
	 * @param parkScene
	 */
	public SWMapCategoryToolbarLayer(SWMapScene parkScene) {
		super();
		Log.d("SWMapCategoryToolbarLayer", "Begin init");
		SW_TRAY_WIDTH = SWUtils.widthPixels;
		// Low and medium density get their own sizes; any other density falls to the largest set.
		if (SWUtils.densityDpi == DisplayMetrics.DENSITY_LOW) {
			Log.d("SWMapCatToolbar", "*********&&&&&&&&&&***********: LOW DENSITY");
			SW_TRAY_HEIGHT                               = 55;
			SW_TRAY_ICON_WIDTH                           = 26;
			SW_TRAY_ICON_PLACEMENT_WIDTH                 = 40;
			SW_TRAY_CATEGORY_HEIGHT                      = 38;

		} else if (SWUtils.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
			SW_TRAY_HEIGHT                               = 74;
			SW_TRAY_ICON_WIDTH                           = 38;
			SW_TRAY_ICON_PLACEMENT_WIDTH                 = 45;
			SW_TRAY_CATEGORY_HEIGHT                      = 58;
		} else {
			SW_TRAY_HEIGHT                               = 111;
			SW_TRAY_ICON_WIDTH                           = 57;
			SW_TRAY_ICON_PLACEMENT_WIDTH                 = 67;
			SW_TRAY_CATEGORY_HEIGHT                      = 84;
		}

		scene = parkScene;
		setIsTouchEnabled(true);
		// winSize must be set before prepareCategoryShowing, which positions the tray and decides
		// arrow visibility from it.
		this.winSize = scene.getViewSize();
		prepareCategoryShowing();
		Log.d("SWMapCategoryToolbarLayer", "End init");
	}

	/**
	 * DO: Loads the data for the POI Category icons, positions them, and creates
	 * the toolbar if needed
	 */
	private void prepareCategoryShowing() {
		Log.d("SWMapCategoryToolbarLayer", "Begin prepareCategoryShowing");

		List<SWPoiCategory> allCats = scene.getParkWorld().getPoiManager()
				.allCatList();

		// Sorted before filtering so icon order follows categoryOrderCompare; only categories
		// flagged hasMapPoi get an icon.
		Collections.sort(allCats, SWPoiCategory.categoryOrderCompare);
		categoryArray = new ArrayList<SWPoiCategory>(allCats.size());

		for (SWPoiCategory cat : allCats) {
			if (cat.hasMapPoi) {
				categoryArray.add(cat);
			}
		}

		// The extra slot is the clear-all icon placed after the categories.
		this.iconCount = categoryArray.size() + 1;
		this.iconTotalWidth = iconCount * SW_TRAY_ICON_PLACEMENT_WIDTH;
		categorySpriteArray = new ArrayList<Sprite>(this.iconCount);
		glowSpriteArray = new ArrayList<Sprite>(this.iconCount);
		Sprite icon;
		Sprite glow;
		Matrix mat = new Matrix();

		// needRect is false, so the rect is ignored and the whole texture is used.
		tray = createSpriteForToolbar("poi-cat-bar.png", CCRect.make(0, 0, 0, 0), false, null);

		// A tray texture wider than the window is re-cut to the window width.
		if (tray.getWidth() > winSize.width) {
			tray = Sprite.sprite(tray.getTexture(), CCRect.make(0, 0, winSize.width, tray.getHeight()));
		}

		if (tray != null) {

			tray.setPosition(winSize.width / 2, winSize.height - SW_TRAY_HEIGHT / 2);
			addChild(tray, 1);

			// Standard touch is off, so the scroll layer only sees touches this layer forwards;
			// this layer is set as its delegate for processPan.
			categoryContainer = new SWMapScrollLayer(scene.getViewSize());
			categoryContainer.setEnableStandardTouch(false);
			categoryContainer.enableVerticalScroll = false;

			categoryContainer.setDelegate(this);

			tray.addChild(categoryContainer, 2);

			arrowLeft = createSpriteForToolbar("poi-cat-but-left.png", CCRect.make(0, 0, 0, 0), false, null);

			tray.addChild(arrowLeft, 3);

			arrowRight = createSpriteForToolbar("poi-cat-but-right.png", CCRect.make(0, 0, 0, 0), false, null);

			tray.addChild(arrowRight, 3);

			// Arrows sit mid-way up the category band: y = (H - C) + C/2; at medium density (74 -
			// 58) + 29 = 45. Both start hidden.
			arrowLeft.setPosition(4, (SW_TRAY_HEIGHT - SW_TRAY_CATEGORY_HEIGHT)
					+ SW_TRAY_CATEGORY_HEIGHT / 2);
			arrowRight.setPosition(SW_TRAY_WIDTH - 4,
					(SW_TRAY_HEIGHT - SW_TRAY_CATEGORY_HEIGHT)
							+ SW_TRAY_CATEGORY_HEIGHT / 2);

			arrowLeft.setVisible(false);
			arrowRight.setVisible(false);

			// indexEmptyCat walks emptyCategoriesIconNames for icons past the categories; index
			// counts only sprites actually created and sets x.
			int indexEmptyCat = 0;
			int index = 0;

			int catCount = categoryArray.size();

			for (int i = 0; i < this.iconCount; i++) {
				boolean glowVisible = false;
				String fileName = null;
				SWPoiCategory category = null;
				if (i < catCount) {
					category = categoryArray.get(i);
					fileName = category.getIcon();
					glowVisible = category.active;
				} else {
					fileName = emptyCategoriesIconNames[indexEmptyCat++];
				}

				icon = createSpriteForToolbar(fileName, CCRect.make(0, 0, 0, 0), false, null);

				if (icon != null) {
					// Icon centre x is index times placement width plus half an icon; at medium
					// density index 2 gives 90 + 19 = 109.
					int x = index * SW_TRAY_ICON_PLACEMENT_WIDTH;
					x += SW_TRAY_ICON_WIDTH / 2;
					int y = (SW_TRAY_HEIGHT - SW_TRAY_CATEGORY_HEIGHT)
							+ SW_TRAY_CATEGORY_HEIGHT / 2;
					icon.setPosition(x, y);

					// The glow is placed at the icon's position at z 1, under the icon at z 2, and
					// is visible only for an active category.
					glow = createSpriteForToolbar("poi-cat-glow.png",
							CCRect.make(0, 0, 0, 0), false, null);
					glow.setPosition(icon.getPositionX(), icon.getPositionY());
					glow.setVisible(glowVisible);

					categoryContainer.addChild(glow, 1);
					categoryContainer.addChild(icon, 2);

					// Both lists are appended together, so an icon and its glow share an index.
					categorySpriteArray.add(icon);
					glowSpriteArray.add(glow);
					index++;
				}
			}

			// The content width lets the scroll layer limit how far it pans.
			categoryContainer.setContentSize(this.iconCount
					* SW_TRAY_ICON_PLACEMENT_WIDTH, SW_TRAY_CATEGORY_HEIGHT);

			// The right arrow shows only when icons overflow; e.g. 12 icons at 45 = 540 against a
			// 480 window.
			if (this.iconCount * SW_TRAY_ICON_PLACEMENT_WIDTH > winSize.width) {
				arrowRight.setVisible(true);
			}

			scrollBar = createSpriteForToolbar("img-scroll-tray.png", CCRect.make(0, 0, 0, 0), false, null);
			// A left-middle anchor makes the bar's x its left edge, which processPan moves.
			scrollBar.setAnchorPoint(0, 0.5f);
			scrollBar.setPosition(0, (SW_TRAY_HEIGHT - SW_TRAY_CATEGORY_HEIGHT));
			tray.addChild(scrollBar, 3);

			// The tray is anchored at its bottom centre and parked at the window's top edge; show
			// then slides it to its open position.
			tray.setAnchorPoint(0.5f, 0);
			tray.setPosition(winSize.width, winSize.height);
			System.out.println(winSize);
			
			show();
		}
		Log.d("SWMapCategoryToolbarLayer", "End prepareCategoryShowing");
	}

	/**
	 * DO: Performs an animation to bring the toolbar icon into view and marks
	 * the toolbar as open for touch.
	 */
	public void show() {
		Log.d("SWMapCategoryToolbarLayer", "Begin show");
		// Does nothing while open. Otherwise it refreshes each glow from its category's active
		// flag before opening.
		if (!isOpen) {
			for (int index = 0; index < categoryArray.size(); index++) {

				SWPoiCategory cat = categoryArray.get(index);
				Sprite glow = glowSpriteArray.get(index);
				glow.setVisible(cat.active);
			}

			this.isOpen = true;

			// With the bottom anchor, y = height - tray height brings the whole tray inside the
			// top of the window. stopAllActions drops any running hide so the two moves don't
			// compete.
			CCPoint newPos = CCPoint.ccp(winSize.width / 2, winSize.height
					- (SW_TRAY_HEIGHT ));

			MoveTo showAction = MoveTo.action(0.2f, newPos.x, newPos.y);
			tray.stopAllActions();
			tray.runAction(showAction);
			Log.d("SWMapCategoryToolbarLayer", "End show");
		}

	}

	/**
	 * DO: Performs an animation to move the tooblar icon out of view. Currently
	 * forces the toolbar to be closed.
	 */
	public void hide() {
		Log.d("SWMapCategoryToolbarLayer", "Begin hide");
		if (isOpen) {

			// isOpen clears before the animation, so touches are refused while the tray slides out
			// to height plus tray height.
			this.isOpen = false;
			CCPoint newPos = CCPoint.ccp(winSize.width / 2, winSize.height
					+ (SW_TRAY_HEIGHT));
			MoveTo hideAction = MoveTo.action(0.2f, newPos.x, newPos.y);
			tray.stopAllActions();
			tray.runAction(hideAction);

			Log.d("SWMapCategoryToolbarLayer", "End hide");
		}

	}

	@Override
	public void startMultiTouchWithDistance(int distance, CCPoint screenPosition) {

	}

	@Override
	public void updateMultiTouchWithDistance(int distance) {

	}

	@Override
	public void cancelTrackingMode() {

	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		Log.d("SWMapCategoryToolbarLayer", "Begin ccTouchesBegan");
		CCPoint touchPos = CCPoint.make(event.getX(), event.getY());

		boolean isTouched = isTrayTouches(touchPos);

		if (isTouched) {

			categoryContainer.ccTouchBegan(event);
		}
		Log.d("SWMapCategoryToolbarLayer", "End ccTouchesBegan");
		return isTouched;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		Log.d("SWMapCategoryToolbarLayer", "Begin ccTouchesEnded");
		CCPoint touchPos = CCPoint.make(event.getX(), event.getY());

		boolean isTouched = isTrayTouches(touchPos);

		if (isTouched) {
			// A touch that was never counted as a drag is a tap; it hit-tests every icon.
			if (!isMoved) {
				// Icons sit in tray coordinates, which grow upward from the tray's bottom edge.
				CCPoint touchPoint = CCPoint.make(event.getX(), SW_TRAY_HEIGHT - event.getY());

				int index = 0;
				for (Sprite icon : categorySpriteArray) {

					CCPoint pos = CCPoint.ccp(icon.getPositionX(), icon
							.getPositionY());
					CCPoint containerPos = CCPoint.ccp(categoryContainer
							.getPositionX(), categoryContainer.getPositionY());
					// Only x is offset by the container, since it scrolls horizontally only.
					pos.x = containerPos.x + pos.x;

					// The hit box is the full placement width and band height centred on the icon;
					// e.g. icon x 109 with the container at -45 gives centre 64 and x from 42 to
					// 87.
					CCRect r = CCRect.make(pos.x - SW_TRAY_ICON_PLACEMENT_WIDTH / 2,
							pos.y - SW_TRAY_CATEGORY_HEIGHT / 2,
							SW_TRAY_ICON_PLACEMENT_WIDTH, SW_TRAY_CATEGORY_HEIGHT);

					if (CCRect.containsPoint(r, touchPoint)) {
						final String localeTitle;
						Sprite glow;

						SWTrayBalloon trayBalloon;

						boolean trayBalloonShow = false;

						boolean glowVisible = false;
						if (index < categoryArray.size()) {
							// an active POI Category?
							SWPoiCategory cat = categoryArray.get(index);
							localeTitle = cat.getTitle();

							// A tap inverts the category's active state, passes it to the POI
							// manager and shows the balloon only when turning a category on.
							glowVisible = (cat.active) ? false : true;

							trayBalloonShow = glowVisible;

							scene.getParkWorld().getPoiManager()
									.setCategoryStatus(cat, glowVisible, true,
											true);
						} else {
							// an empty category - a selectable action (e.g.
							// clear all)
							final int emptyCatIndex = index
									- this.categoryArray.size();
							localeTitle = emptyCategoryTitle[emptyCatIndex];

							// 'Unsubscribe' from all categories
							scene.getParkWorld().getPoiManager()
									.setAllCategoryGroupsStatus(false, true);

							switch (emptyCatIndex) {
							case 0:
								for (Sprite glowTray : glowSpriteArray) {
									glowTray.setVisible(false);
								}
								break;
							}

							trayBalloonShow = true;
						}

						glow = glowSpriteArray.get(index);
						glow.setVisible(glowVisible);

						if (trayBalloonShow) {
							trayBalloon = new SWTrayBalloon(localeTitle,
									scene.getParkWorld());

							// The balloon is centred on the icon's x; its y is placement width
							// minus band height, e.g. 45 - 58 = -13 at medium density.
							CCPoint tmp = CCPoint.ccp(icon.getPositionX(), 0);
							tmp.x -= trayBalloon.getWidth() / 2.f;
							tmp.y = SW_TRAY_ICON_PLACEMENT_WIDTH - SW_TRAY_CATEGORY_HEIGHT;

							trayBalloon.setPosition(tmp.x, tmp.y);
							categoryContainer.addChild(trayBalloon, 3);
						}
						// Stops at the first icon hit, so one tap changes at most one icon.
						break;
					}
					index++;

				}

				// The scene is told about POI changes after every tap in the tray, whether or not
				// an icon was hit.
				scene.processPoiChange();
			} else {
				categoryContainer.ccTouchEnded(event);
			}
			// Reset so the next gesture starts as a possible tap.
			isMoved = false;
		} else if (isMoved) {
			// A drag lifted outside the tray ends its scroll too.
			categoryContainer.ccTouchEnded(event);
			isMoved = false;
		}
		Log.d("SWMapCategoryToolbarLayer", "End ccTouchesEnded");
		return isTouched;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		Log.d("SWMapCategoryToolbarLayer", "Begin ccTouchesMoved");
		CCPoint touchPos = CCPoint.make(event.getX(), event.getY());

		boolean isTouched = isTrayTouches(touchPos);

		if (isTouched) {
			// Without historical samples there is no earlier point to measure movement against.
			if (event.getHistorySize() == 0) {
				Log
						.d("SWMapCategoryToolbarLayer",
								"Skipping ccTouchMoved history == 0");
			} else {
				// Only movements beyond a small threshold count as a drag
				CCPoint touchLocation = CCPoint.make(event.getX(), event.getY());
				CCPoint previousLocation = CCPoint.make(event
						.getHistoricalX(0), event.getHistoricalY(0));
				// Threshold is 3 scaled-density units; with scaledDensity 1.5 a move must exceed
				// 4.5 pixels on either axis. Smaller moves are neither forwarded nor mark a drag.
				if (Math.abs(touchLocation.x - previousLocation.x) > SWUtils.scaledDensity * 3.0f
						|| Math.abs(touchLocation.y - previousLocation.y) > SWUtils.scaledDensity * 3.0f) {
					categoryContainer.ccTouchMoved(event);
					isMoved = true;
				}
			}
		}
		Log.d("SWMapCategoryToolbarLayer", "End ccTouchesMoved");
		return isTouched;
	}

	/**
	 * The hit area is the full tray width by SW_TRAY_CATEGORY_HEIGHT from the top, because the
	 * height expression reduces to that. MotionEvent y counts down from the top, e.g. 0 to 58 at
	 * medium density.
	 */
	private boolean isTrayTouches(CCPoint p) {
		Log.d("SWMapCategoryToolbarLayer", "Begin isTrayTouches");
		if (!isOpen) {
			return false;
		}

		CCRect r = CCRect.make(0, 0, SW_TRAY_WIDTH, SW_TRAY_HEIGHT
				- (SW_TRAY_HEIGHT - SW_TRAY_CATEGORY_HEIGHT));
		Log.d("SWMapCategoryToolbarLayer", "End isTrayTouches");
		return CCRect.containsPoint(r, p);
	}

	/**
	 * A matrix takes precedence over rect, and rect is used only when needRect is true; every call
	 * here passes false and null, so whole textures are used.
	 */
	private Sprite createSpriteForToolbar(String fileName, CCRect rect,
			boolean needRect, Matrix matrix) {
		Log.d("SWMapCategoryToolbarLayer", "Begin createSpriteForToolbar");
		Sprite sprite = null;
		Texture2D texture = scene.getParkWorld().getImageLocator()
				.locateTextureByName(fileName);

		if (matrix != null) {
			sprite = Sprite.sprite(texture, matrix);
		} else {
			if (needRect) {
				sprite = Sprite.sprite(texture, rect);
			} else {
				sprite = Sprite.sprite(texture);
			}
		}
		Log.d("SWMapCategoryToolbarLayer", "End createSpriteForToolbar");
		return sprite;
	}

	@Override
	public void processPan() {
		Log.d("SWMapCategoryToolbarLayer", "Begin processPan");
		// The left arrow hides when the container sits at x 0; the right arrow hides only when
		// iconPositionX equals iconTotalWidth exactly.
		iconPositionX = (int) (this.SW_TRAY_WIDTH - this.categoryContainer
				.getPositionX());

		arrowLeft
				.setVisible(this.iconPositionX != this.SW_TRAY_WIDTH);
		arrowRight.setVisible(this.iconPositionX != iconTotalWidth);

		CCPoint p = CCPoint.ccp(0, 0);
		// The container's scroll fraction is scaled to the bar's travel; e.g. width 480, container
		// width 540, x -30: -30/60 = -0.5, times (480 - 80) = -200, negated to 200.
		p.x = this.categoryContainer.getPositionX()
				/ (this.categoryContainer.getWidth() - this.SW_TRAY_WIDTH);
		p.x = p.x * (this.SW_TRAY_WIDTH - scrollBar.getWidth());
		p.x = -p.x;

		p.y = this.scrollBar.getPositionY();

		this.scrollBar.setPosition(p.x, p.y);
		Log.d("SWMapCategoryToolbarLayer", "End processPan");
	}
}
