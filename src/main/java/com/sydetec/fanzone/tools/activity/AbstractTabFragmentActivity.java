package com.sydetec.fanzone.tools.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.fanzone.tools.other.SydetecFragmentFactory;
import com.sydetec.fanzone.tools.other.SydetecFragmentInfo;
import com.sydetec.android.utils.AnalyticsTools;

/**
 * Common ancestor for activities hosting their fragments in tabs
 *
 */
public abstract class AbstractTabFragmentActivity extends AnalyticsActivity implements TabHost.OnTabChangeListener {

    public static final String INTENT_KEY_TAB_NAME = "INTENT_KEY_TAB_NAME";
    protected TabHost mTabHost;
    protected String TAG = AbstractTabFragmentActivity.class.getSimpleName();
    protected SydetecFragmentInfo mcurrentTab = null;
    protected String tabToDisplay = null;
    protected Bundle newFragmentArg = null;
    /**
     * tabwidget which is initialised in the <code>onCreate</code> method
     */
    protected TabWidget mTabWidget = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before initialiseTabHost, which looks up the tab host inside this layout.
        setContentView(getLayoutId());
        //landscape on tablet, portrait otherwise
        if (AnalyticsTools.isTablet(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initialiseTabHost(savedInstanceState);
        // The widget is looked up only after initialiseTabHost. Indicators created from inside
        // that method are inflated with a null parent.
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

    }

    /**
     * Inflates a tab indicator and sets the given drawable on its image view
     *
     * @param tabDrawableId the drawable to display
     * @param genericTabLayout the layout of the tab indicator
     * @param textview the id of the image view inside the tab indicator
     * @return the tab indicator, or null if the tab host is not initialised
     */
    protected View createTabView(int tabDrawableId, int genericTabLayout, int textview) {

        // Returns null until initialiseTabHost has set the tab host.
        if (mTabHost != null) {
            final Context context = mTabHost.getContext();
            View tabIndicator = LayoutInflater.from(context).inflate(genericTabLayout, mTabWidget, false);
            final ImageView iv = (ImageView) tabIndicator.findViewById(textview);
            iv.setImageResource(tabDrawableId);
            return tabIndicator;
        }

        return null;
    }

    /**
     * Returns the layout id of children activities
     *
     * @return the layout id of children activities
     */
    protected abstract int getLayoutId();

    /**
     * Common initialisation process
     *
     * @param args the arguments set in the intent
     */
    protected void initialiseTabHost(Bundle args) {

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(); //required before tabs can be added

    }

    /**
     * Add a tab based on the information provided in parameter
     */
    protected static void addTab(AbstractTabFragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, SydetecFragmentInfo onBoardTabInfo) {

        // Both maps receive the same info. replaceFragment may later swap the mapTabInfo entry,
        // while mapFragmentInfo keeps the original. A repeated tag overwrites the earlier entry.
        SydetecFragmentInfo.mapTabInfo.put(onBoardTabInfo.tag, onBoardTabInfo);
        SydetecFragmentInfo.mapFragmentInfo.put(onBoardTabInfo.tag, onBoardTabInfo);

        tabSpec.setContent(new SydetecFragmentFactory(activity));
        String tag = tabSpec.getTag();

        // A fragment already registered under this tag is reused. It is detached at once so it
        // stays hidden until its tab is selected.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        onBoardTabInfo.setFragment(fragment);
        if (fragment != null && !fragment.isDetached()) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(fragment);
            // commit and execute right away so the fragment is really detached before the tab is added
            fragmentTransaction.commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        }

        tabHost.addTab(tabSpec);
    }

    @Override
    /**
     * called by system
     */
    public void onTabChanged(String tag) {
        SydetecFragmentInfo newTab = SydetecFragmentInfo.mapTabInfo.get(tag);

        // This is a reference comparison, so selecting the tab that is already current does
        // nothing.
        if (mcurrentTab != newTab) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mcurrentTab != null) {
                Fragment currentFragment = mcurrentTab.getFragment();
                if (currentFragment != null) {
                    Log.v(TAG, "Detaching old fragment");
                    ft.detach(currentFragment);
                }
            }

            if (newTab != null) {

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                Fragment newFragment = newTab.getFragment();
                // On first selection the fragment is created and added under the info's tag.
                if (newFragment == null) {
                    Log.v(TAG, "The requested tab fragment has never been instantiated yet : intantiate and attach");
                    Fragment f = newTab.getOrCreateFragment(this);
                    ft.add(android.R.id.tabcontent, f, newTab.tag);
                } else {
                    Log.v(TAG, "The requested tab fragment has already been instantiated : attach");
                    ft.add(android.R.id.tabcontent, newFragment, newTab.tag);
                    ft.attach(newFragment);
                }
            }
            // This is set before the commit, so a re-entrant call for the same tag is treated as
            // already current.
            mcurrentTab = newTab;
            ft.commit();//asynchronous !
            // Forces the commit to run now so the content is in place on return. replaceFragment
            // depends on this before it restores the map entry.
            this.getSupportFragmentManager().executePendingTransactions();

        } else {
            Log.v(TAG, "Tab " + tag + " is already the current one");
        }
    }

    /**
     * allows child classes to select the right tab
     *
     * @param currentTabIdentifier
     */
    public void setTabSelected(String currentTabIdentifier) {
        mTabHost.setCurrentTabByTag(currentTabIdentifier);
    }

    /**
     * This only records the current tab and attaches or detaches nothing. An unknown identifier
     * sets it to null.
     */
    public void setCurrentTab(String currentTabIdentifier) {
        SydetecFragmentInfo current = SydetecFragmentInfo.mapFragmentInfo.get(currentTabIdentifier);
        mcurrentTab = current;
    }

    /**
     * Change the fragment of a tab via the <code>onTabChanged</code> callback method
     *
     * @param tabToReplace  the name of the tab for which we want to replace the fragment
     * @param replacingTab  the name of the tab whose fragment will replace the fragment of tabToReplace
     * @param newFragmentArg the arguments given to the replacing fragment
     */
    public void replaceFragment(String tabToReplace, String replacingTab, Bundle newFragmentArg) {

        // For an unknown replacingTab the error is only logged and no tab changes.
        if (SydetecFragmentInfo.mapFragmentInfo.get(replacingTab) == null)
            Log.e(TAG, "Unable to find fragment identified by " + replacingTab);
        else {

            SydetecFragmentInfo newTab = SydetecFragmentInfo.mapFragmentInfo.get(replacingTab);
            // The args stay on the shared info and are kept for every later use of replacingTab.
            newTab.args = newFragmentArg;
            //replace the currently active tab
            SydetecFragmentInfo.mapTabInfo.put(tabToReplace, newTab);
            // onTabChanged resolves tabToReplace through mapTabInfo, so the replacing fragment is
            // shown under that tag. mcurrentTab keeps the replacing info after the entry is
            // restored, so the next switch detaches it. If it is already current, nothing happens.
            onTabChanged(tabToReplace);
            //restore original tab
            SydetecFragmentInfo.mapTabInfo.put(tabToReplace, SydetecFragmentInfo.mapFragmentInfo.get(tabToReplace));
        }

    }

}
