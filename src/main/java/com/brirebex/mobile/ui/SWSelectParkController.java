/*
 * Shows a horizontally scrolling row of park items laid over a shelf image, with one item view for
 * each entry in the park map that the park manager returns. The constructor stacks the shelf and
 * the scroll view in a FrameLayout and then fills the row. reloadParksOnScrollView empties the row
 * and the item list and rebuilds both from the stored map.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkManager;
import com.brirebex.mobile.SWParkManagerEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SWSelectParkController extends FrameLayout{

	private HorizontalScrollView scroll;
	private ImageView shelf=null;
	private LinearLayout scrollView;
	private SWParkManager parkManager;
	private List<SWParkScrollItemView> contentArray;
	private Map<String ,SWParkManagerEntry> parkList;
	
	public SWSelectParkController(Context context, SWParkManager pm) {
		super(context);
		this.parkManager=pm;
		// This is a static field, so every item view shares one parent, and a controller built
		// later replaces it.
		SWParkScrollItemView.parent=this;
		
		contentArray=new ArrayList<SWParkScrollItemView>();
		// The map is fetched only here; reloads rebuild from this same reference without calling
		// getParks again.
		parkList=this.parkManager.getParks();
		scrollView = new LinearLayout(context); 		
		scrollView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		scroll = new HorizontalScrollView (context); 
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.addView (scrollView,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT, 
				Gravity.CENTER)
		);
		shelf = new ImageView(context);
		shelf.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.park_select_shelf));
		shelf.setPadding(0, 35, 0, 0);
		this.addView(shelf,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Added after the shelf, so the FrameLayout draws the scroll row on top of it.
		this.addView(scroll,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT , Gravity.CENTER_HORIZONTAL ));
		
		reloadParksOnScrollView();
	}
	
	public void reloadParksOnScrollView()
	{
		
		// Clearing both the views and the list keeps contentArray matched one to one with the
		// row's children, so a reload does not duplicate items.
		scrollView.removeAllViews();
		contentArray.clear();
		System.out.println(parkList);
		int parkCount =parkList.size();
		for(int i=0;i<parkCount;++i)
		{
			// Items follow the map's value iteration order; for example, three parks give three
			// items in that order.
			SWParkManagerEntry entry= (SWParkManagerEntry) parkList.values().toArray()[i];
			SWParkScrollItemView scrollItem=new SWParkScrollItemView(getContext(),entry);
			contentArray.add(scrollItem);
			scrollView.addView(scrollItem,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// Padding of 15 on each side leaves 30 pixels between neighbouring items.
			scrollItem.setPadding(15,0,15,0);
		}
		scrollView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	public HorizontalScrollView getScrollView()
	{
		return this.scroll;
	}
	public Map<String , SWParkManagerEntry > getParkList(){
		return this.parkList;
	}

}
