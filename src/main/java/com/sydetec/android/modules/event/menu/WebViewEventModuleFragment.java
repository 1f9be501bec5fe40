/*
 * Shows one web page inside the event module, with a scoreboard fragment above it and an optional
 * title bar. The url and title come from the argument bundle built by WebViewEventMenuItem.
 * JavaScript is enabled, and every link the page follows is loaded in the same WebView. onAttach
 * stores the host activity, which onCreateView uses to place the phone menu button in the bar, and
 * onDetach clears it.
 */
package com.sydetec.android.modules.event.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.event.AbstractEventModuleFragment;
import com.sydetec.android.modules.event.PhoneEventMenuModuleActivity;
import com.sydetec.android.templates.event.scoreboard.ScoreboardFragment;

public class WebViewEventModuleFragment extends AbstractEventModuleFragment {

    public static final String IDENTIFIER = "WEB_VIEW";
    /**
     * Both keys are the class name with a suffix appended, so they stay distinct from other bundle
     * keys.
     */
    public static final String WEBVIEW_MENU_ITEM_URL = WebViewEventModuleFragment.class.getName().concat("ARG_WEB_VIEW_URL"); 
    public static final String WEBVIEW_TITLE = WebViewEventModuleFragment.class.getName().concat("ARG_WEB_VIEW_TITLE");
    private View layoutView = null;
    private WebView webView;
    private ScoreboardFragment scoreboard;
    private TopNavigationBar topNavigationBar;
    private Activity activity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built, and the scoreboard and WebView fields stay null.
        if(container == null){
            return null;
        }

        String webViewUrl = getArguments().getString(WEBVIEW_MENU_ITEM_URL);
        layoutView = inflater.inflate(R.layout.sydetec_event_webview, container, false);
        webView = (WebView) layoutView.findViewById(R.id.sydetec_event_module_webview);
        // Found by id in this fragment's fragment manager and given the current event, if any.
        scoreboard = (ScoreboardFragment) getFragmentManager().findFragmentById(R.id.sydetec_webview_scoreboard_fragment);
        topNavigationBar = (TopNavigationBar) layoutView.findViewById(R.id.sydetec_webview_top_navigation_bar);
        
        String title = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(WEBVIEW_TITLE);
        }
        
        if (getEvent() != null) {
            scoreboard.setEvent(getEvent());
        }
        
	webView.getSettings().setJavaScriptEnabled(true);
	// Returning true after loadUrl keeps every navigated link inside this WebView.
	webView.setWebViewClient(new WebViewClient() {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {

		view.loadUrl(url);
		return true;
	    }

	});

	webView.loadUrl(webViewUrl);

        // The title and the menu button are set only when both the bar and a title exist.
        if (topNavigationBar != null && title != null) {
            topNavigationBar.setTitle(title);
            
            if (activity != null && activity instanceof PhoneEventMenuModuleActivity) {
                PhoneEventMenuModuleActivity phoneEventMenuModuleActivity = (PhoneEventMenuModuleActivity) activity;
                ImageButton imageButton = phoneEventMenuModuleActivity.getMenuButton();
                topNavigationBar.setRightImageButton(imageButton);
            }
            
        }

	return layoutView;
    }

    @Override
    public void onDestroyView() {
        // The scoreboard is removed before super.onDestroyView. This is skipped when the activity
        // is missing, finishing or being recreated for a configuration change.
        if (scoreboard != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isChangingConfigurations()) {
            getFragmentManager().beginTransaction().remove(scoreboard).commit();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onCreateView can check for the phone menu activity and fetch its menu button.
        this.activity = activity;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
