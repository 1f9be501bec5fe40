/*
 * Adds the terms-of-service fragment to a bare activity's content and checks three things: its
 * text view sits inside mainLayout, mainLayout is clickable so touches stop there, and the text
 * begins with the retrieval failure message.
 */
package com.sydetec.android.components.fragment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.reward.RewardDetailTermOfServiceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A screen built on TopBarFragment gets its layout inflated into mainLayout, over the content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopBarFragmentTest {

    @Test
    public void theGivenLayoutBecomesTheScreenAndTakesTheTouches() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RewardDetailTermOfServiceFragment terms = new RewardDetailTermOfServiceFragment();
        // Without this the fragment would show as a dialog instead of being added into
        // android.R.id.content.
        terms.setShowsDialog(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, terms).commit();
        // Runs the commit now, so getView is no longer null on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();

        TextView text = (TextView) terms.getView().findViewById(R.id.tos_text);
        assertSame(terms.mainLayout.findViewById(R.id.tos_text), text);
        assertTrue(terms.mainLayout.isClickable());
        assertTrue(text.getText().toString().startsWith("Unable to retrieve term of service"));
    }
}
