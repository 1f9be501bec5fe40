package com.sydetec.android.components.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.templates.R;

/**
 * Base of the screens pushed through SydetecDialogFragment: a floating dialog on tablets, a
 * full-screen page over the activity content on phones. Each screen carries its own top bar in its
 * layout.
 */
public class TopBarFragment extends DialogFragment {

    /**
     * Root of the layout inflated by onCreateView(inflater, container, layoutId).
     */
    protected View mainLayout;

    /**
     * Set in onAttach, so it is already there when onCreateView runs.
     */
    protected FragmentActivity activity;

    private SydetecDialogFragment sydetecDialogFragment;

    public TopBarFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity or this cast throws.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As a dialog, the layout's own top bar stands in for the dialog title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * Inflates layoutId into mainLayout and returns it. Subclasses call it from their
     * onCreateView(LayoutInflater, ViewGroup, Bundle).
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        mainLayout = inflater.inflate(layoutId, container, false);
        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On phones the page lies over the activity content; touches must not reach the views
        // under it.
        view.setClickable(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog takes the screen size divided by the modal ratios, e.g. 125% on a 1280 px
        // wide screen gives 1024 px.
        Dialog dialog = getDialog();
        if (getShowsDialog() && dialog != null && dialog.getWindow() != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = (int) (metrics.widthPixels / getResources().getFraction(R.dimen.modal_view_width_ratio, 1, 1));
            int height = (int) (metrics.heightPixels / getResources().getFraction(R.dimen.modal_view_height_ratio, 1, 1));
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Created on first request and reused afterwards.
     */
    public SydetecDialogFragment getSydetecDialogFragment() {
        if (sydetecDialogFragment == null) {
            sydetecDialogFragment = new SydetecDialogFragment(activity);
        }

        return sydetecDialogFragment;
    }
}
