/*
 * Shows a plain-text raw resource under a top navigation bar. onCreateView inflates the layout
 * through the parent class, reads a title string and a raw resource id from the arguments, puts
 * the title on the bar and stores the id. onStart then reads that resource line by line into the
 * text view. Missing arguments or an id below 1 leave the text empty.
 */
package com.sydetec.android.modules.tools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetec.android.components.fragment.TopBarFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFragment extends TopBarFragment {

    private TextView textView;
    private TopNavigationBar topNavigationBar;
    public static final String INTENT_TITLE_TEXT_RES_ID_KEY = TextFragment.class.getCanonicalName() + "::TITLE_TEXT_RES_ID_KEY";
    public static final String INTENT_BODY_TEXT_RES_ID_KEY = TextFragment.class.getCanonicalName() + "::BODY_TEXT_RES_ID_KEY";
    private int bodyTextRawResource;

    public TextFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent inflates fragment_textview into mainLayout, which all later lookups and the
        // return value use.
        super.onCreateView(inflater, container, R.layout.fragment_textview);
        textView = (TextView) mainLayout.findViewById(R.id.text_fragment_textview);
        topNavigationBar = (TopNavigationBar) mainLayout.findViewById(R.id.sydetec_top_navigation_bar);

        // grab title and body resource values from arguments bundle
        Bundle bundle = getArguments();
        if ( bundle != null ) {
            String title = bundle.getString(INTENT_TITLE_TEXT_RES_ID_KEY, null);
            // An absent body key gives -1, which onStart's check treats as no body text.
            setBodyTextRawResource(bundle.getInt(INTENT_BODY_TEXT_RES_ID_KEY, -1));
            if ( title != null) {
                // findViewById returns null when the layout has no such bar, in which case the
                // title is dropped.
                if ( topNavigationBar != null ) {
                    topNavigationBar.setTitle(title);
                }
            }
        }
        return mainLayout;
    }

    @Override
    public void onStart(){
        super.onStart();

        // parse raw text and set
        if ( bodyTextRawResource >= 1 ) {
            StringBuilder contents = new StringBuilder();
            // readLine strips line endings, so each line gets the platform separator back, e.g.
            // "a\nb" becomes "a" + sep + "b" + sep, always ending with one separator.
            String sep = System.getProperty("line.separator");
            try {
                InputStream is = getResources().openRawResource(bodyTextRawResource);
                BufferedReader input = new BufferedReader(new InputStreamReader(is), 8192);
                try {
                    String line = null;
                    while (( line = input.readLine()) != null) {
                        contents.append(line);
                        contents.append(sep);
                    }
                } finally {
                    // Closing in finally releases the reader and its stream even when a read
                    // throws.
                    input.close();
                }
            } catch (FileNotFoundException ex) {
                return;
            } catch (IOException ex) {
                return;
            }
            textView.setText(contents.toString());
        }
    }

    public int getBodyTextRawResource() {
        return bodyTextRawResource;
    }

    private void setBodyTextRawResource(int bodyTextRawResource) {
        this.bodyTextRawResource = bodyTextRawResource;
    }
}
