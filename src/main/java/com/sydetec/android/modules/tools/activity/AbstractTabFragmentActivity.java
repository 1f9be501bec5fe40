package com.sydetec.android.modules.tools.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.sydetec.android.modules.tools.other.SydetecFragmentFactory;
import com.sydetec.android.modules.tools.other.SydetecFragmentInfo;

/**
 * Tab activity in which each tab shows a fragment. Tab state lives in static SydetecFragmentInfo
 * maps, shared by all instances.
 */
public abstract class AbstractTabFragmentActivity extends SydetecTopBarActivity implements TabHost.OnTabChangeListener {
	
	/** To be used when redirecting to a tab of this activity **/
	public static final String INTENT_KEY_TAB_NAME = "INTENT_KEY_TAB_NAME";
	
	// ============ PROTECTED MEMBERS ============
	
	/**  TAG using for logging **/
	protected String TAG = AbstractTabFragmentActivity.class.getSimpleName();
	
	/**  Host of the tabs **/
	protected TabHost mTabHost;
	
	/**  Current selected tab **/
	protected SydetecFragmentInfo mcurrentTab = null;
	
	/**  Tab to be displayed **/
	protected String tabToDisplay = null;
    
    /** Arguments to instantiate new fragment **/
    protected Bundle newFragmentArg = null;
    
    /** tab label container **/
    protected TabWidget mTabWidget = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the content view through the top-bar onCreate. This must come before the tab host
		// is looked up by id.
		super.onCreate(savedInstanceState, getLayoutId());
	    initialiseTabHost(savedInstanceState);
	    
	    mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
	    
	}
	
	/**
     * Return the layout id associated with the tabhost.
     *
     * @return The layout id
     */
	protected abstract int getLayoutId();
	
    
	/**
	 * Creates the view shown on each tab.
	 * 
	 * @param res drawable shown in the tab
	 * @param textResId layout of the tab
	 * @param viewResId id of the image view inside the tab layout
	 * @return view in the tab, or null if there is no tab host
	 */
	protected View createTabView(int res, int textResId, int viewResId) {
		// Returns null when there is no tab host.
		View view = null;
		if (mTabHost != null) {
			Context ctx = mTabHost.getContext();
		
			LayoutInflater inflater = LayoutInflater.from(ctx);
			// The tab widget is passed for layout params only and is not attached. viewResId must
			// name an ImageView in that layout.
			view = inflater.inflate(textResId, mTabWidget,false);
			
			ImageView iv = (ImageView) view.findViewById(viewResId);			
			iv.setImageResource(res);
		}
		
		return view;
	}	
	

	
	/**
     * Initialise the tab host
     * @param args 
     */
	protected void initialiseTabHost(Bundle args) {
		// setup TAB NAVIGATION
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
	    // setup() is required before tabs are added to a TabHost found by id.
	    mTabHost.setup();
	}

	
	/**
	 * Add a tab to the tab host.
	 */
	protected static void addTab(final AbstractTabFragmentActivity activity, final TabHost tabHost, TabHost.TabSpec tabSpec, final SydetecFragmentInfo onBoardTabInfo) {
		// Attach a Tab view factory to the spec
	 	SydetecFragmentInfo.mapTabInfo.put(onBoardTabInfo.tag, onBoardTabInfo);
	 	// Both maps get the same info under the tag. replaceFragment may remap mapTabInfo later,
	 	// while mapFragmentInfo keeps the original. A repeated tag overwrites the earlier entry.
	 	SydetecFragmentInfo.mapFragmentInfo.put(onBoardTabInfo.tag, onBoardTabInfo);
		
	 	tabSpec.setContent(new SydetecFragmentFactory(activity));
	    String tag = tabSpec.getTag();
	    
	    // Check to see if the Fragment for the tab has been created before (e.g. through configuration change)
	    // If so, store the instance in the tab info so it's easily accessible later
	    Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
	    // Stored even when null, so any stale instance from an earlier activity is cleared.
	    onBoardTabInfo.setFragment(f);
	    
	    if (f != null && !f.isDetached()) {
	    	// If the Fragment exists (e.g. due to configuration change), let's detach it as we handle instantiation ourself
	    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
	        ft.detach(f);
	        ft.commit();
	        // Runs the detach now, so it is done before the tab is added.
	        activity.getSupportFragmentManager().executePendingTransactions();
	    }
	    
	    // Add the tab to the TabHost
	    tabHost.addTab(tabSpec);
	}
	
	/**
	 * Called when a tab is modified
	 */
	@Override
	public void onTabChanged(String tag) {
	    SydetecFragmentInfo newTab = SydetecFragmentInfo.mapTabInfo.get(tag);
	    // Compared by reference. Selecting the tab that is already current runs no transaction.
	    if (mcurrentTab != newTab) {
	    	FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
	    	// Detach previous Fragment if any
	        if (mcurrentTab != null) {
	        	Fragment currentFragment = mcurrentTab.getFragment();
	        	if (currentFragment != null) {
	        		Log.v(TAG, "Detaching old fragment");
	        		ft.detach(currentFragment);
	        	}
	        }
	        // new Fragment
	        if (newTab != null) {
	        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        	Fragment newFragment = newTab.getFragment();
	        	if (newFragment == null) { // First time the tab is called, we instantiate it
	        		Log.v(TAG, "The requested tab fragment has never been instantiated yet : intantiate and attach");
	        		Fragment f = newTab.getOrCreateFragment(this);
	        		ft.add(android.R.id.tabcontent,  f, newTab.tag);
	        		
				} else {
					Log.v(TAG, "The requested tab fragment has already been instantiated : attach");
					// An existing fragment is added under the tab tag and then attached, undoing
					// an earlier detach.
					ft.add(android.R.id.tabcontent, newFragment, newTab.tag);
		        	ft.attach(newFragment);
				}
	        }
	        
	        // Recorded before commit, so the next change detaches this tab's fragment.
	        mcurrentTab = newTab;
	        ft.commit();
	        // Runs the transaction now, so the new fragment is in place before this method
	        // returns.
	        this.getSupportFragmentManager().executePendingTransactions();
	    } else {
	    	Log.v(TAG, "Tab " + tag + " is already the current one");
	    }
	}
	
	/**
	 * Set the selected tab.
	 * 
	 * @param currentTabIdentifier
	 */
	public void setTabSelected(String currentTabIdentifier) {
		mTabHost.setCurrentTabByTag(currentTabIdentifier);
	}

	/**
	 * Set the selected tab.
	 * 
	 * @param currentTabIdentifier
	 */
	public void setCurrentTab(String currentTabIdentifier) {
		//1. retrieve the fragmentInfo and set
		SydetecFragmentInfo current = SydetecFragmentInfo.mapFragmentInfo.get(currentTabIdentifier);
		// Updates bookkeeping only. The visible tab and the fragments are not changed. The value
		// is null for an unknown identifier.
		this.mcurrentTab = current;
	}
	
	
	/**
	 * Replace the "tab fragment" attach to tab tabToReplace by the fragment of tab replacingTab.
	 * @param tabToReplace the tab tag to modify
	 * @param replacingTab the tag of the fragment replacing
	 * @param args arguments given to the replacing fragment
	 */
	public void replaceFragment(String tabToReplace, String replacingTab, Bundle args) {
		if (SydetecFragmentInfo.mapFragmentInfo.get(replacingTab) == null) {
			Log.e(TAG, "Unable to find fragment identified by " +replacingTab);
		} else {
			SydetecFragmentInfo newTab =SydetecFragmentInfo.mapFragmentInfo.get(replacingTab);
			// The args stay on the shared info and are used by the replacing fragment.
			newTab.args = args;
			// The tab tag points to the replacing info only for the switch. For example,
			// replaceFragment("A", "B", args) maps A to B's info, shows B's fragment, then maps A
			// back to A's own info.
			SydetecFragmentInfo.mapTabInfo.put(tabToReplace, newTab);
			onTabChanged(tabToReplace);
			//once the tab replacing display, remove the link tabToReplace = replacingTab
			SydetecFragmentInfo.mapTabInfo.put(tabToReplace,SydetecFragmentInfo.mapFragmentInfo.get(tabToReplace));
		}
	}
}
