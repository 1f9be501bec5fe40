package com.sydetec.android.components.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydetec.android.templates.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down popup with a vertical list of text rows, shown under the view it is anchored to. The
 * selected row shows a check mark. A tap on a row reports its position and action id to the
 * listener and closes the popup.
 */
public class QuickAction {

    protected Context mContext;

    private PopupWindow mWindow;
    private View mRootView;
    private ViewGroup mTrack;
    private LayoutInflater mInflater;
    private List<QuickActionItem> actionItems = new ArrayList<QuickActionItem>();
    private OnActionItemClickListener mItemClickListener;

    public QuickAction(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRootView = mInflater.inflate(R.layout.kw_components_popup_quick_action, null);
        mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

        mWindow = new PopupWindow(context);
        mWindow.setContentView(mRootView);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for an outside touch or Back to close the popup.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(QuickActionItem action) {
        actionItems.add(action);
    }

    public void removeAllActions() {
        actionItems.clear();
    }

    public QuickActionItem getActionItem(int position) {
        return actionItems.get(position);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * Shows the popup under the anchor, left-aligned with it, or right-aligned when it would run
     * past the screen's right edge. Rows are built here, so they show the current selection.
     */
    public void show(View anchor) {
        mTrack.removeAllViews();
        for (int i = 0; i < actionItems.size(); i++) {
            mTrack.addView(createRow(i, actionItems.get(i)));
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();

        int x = anchorRect.left;
        int animationStyle = R.style.KwAnimations_PopDownMenu;
        if (x + rootWidth > screenWidth) {
            x = Math.max(0, anchorRect.right - rootWidth);
            animationStyle = R.style.KwAnimations_PopDownMenu_Right;
        }
        int y = anchorRect.bottom;

        // A list taller than the room under the anchor scrolls inside the popup.
        int roomBelow = screenHeight - y;
        mWindow.setHeight(rootHeight > roomBelow ? roomBelow : ViewGroup.LayoutParams.WRAP_CONTENT);

        mWindow.setAnimationStyle(animationStyle);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    private View createRow(final int pos, final QuickActionItem action) {
        View row = mInflater.inflate(R.layout.kw_components_popup_quick_action_item_vertical, mTrack, false);

        TextView title = (TextView) row.findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(action.getTitle());
        }
        // Items carry no icon.
        View icon = row.findViewById(R.id.iv_icon);
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        ImageView check = (ImageView) row.findViewById(R.id.iv_check);
        if (check != null) {
            check.setVisibility(action.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        row.setFocusable(true);
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                mWindow.dismiss();
            }
        });
        return row;
    }

    /**
     * Listener for a tap on a row: pos is the row index, actionId the row's item id.
     */
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }
}
