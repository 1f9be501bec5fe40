/*
 * Adapts a list of rewards to cells that show each reward's list artwork and credit cost, with an
 * optional loader cell after them. Callers replace the data with setRewards and switch the loader
 * with setHasLoader, and both notify the attached view. getView sizes the image of each new reward
 * cell from the screen width and, for a GridView, its column count.
 */
package com.sydetec.android.modules.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Reward;
import com.sydetec.android.sdk.ui.IllustratedLabel;

import java.util.List;

public class RewardAdapter extends BaseAdapter {

	private static final int REWARD_CELL_MARGIN = 0;
	/**
	 * Image height as a fraction of one column's width.
	 */
	private static final double REWARD_IMAGE_ASPECT_RATIO = 0.35;
	
	

	private List<Reward> rewardsList = null;
	private Activity mActivity = null;
	/**
	 * When true, getCount adds one position after the rewards, which getView fills with the loader
	 * layout.
	 */
	private boolean hasLoader;
	private PictureManager pictureManager;
	
	
	
	public RewardAdapter(Activity activity) {
		mActivity = activity;
		pictureManager = PictureManager.getDefault();
	}

	/**
	 * Notifies the view only on a real change, so setting the same value twice does not redraw.
	 */
	public void setHasLoader(boolean hasLoader) {
		if (this.hasLoader != hasLoader) {
			this.hasLoader = hasLoader;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int size = rewardsList != null ? rewardsList.size() : 0;
		if (hasLoader) {
			size++;
		}
		return size;
	}

	@Override
	public Reward getItem(int pos) {
		// Returns null for the loader position or when no list is set, and getView then leaves
		// that cell unfilled.
		return (rewardsList != null && pos < rewardsList.size()) ? rewardsList.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
	
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The loader sits at the index equal to the list size, or at 0 when no list has been set.
		if (hasLoader && (rewardsList == null || pos == rewardsList.size())) {
			view = inflater.inflate(R.layout.kw_cell_loader, null, false);

		} else if(view == null || view.findViewById(R.id.redeem_item_picture) == null){
			view = inflater.inflate(R.layout.cell_reward, null, false);
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			ImageView placeholder = (ImageView) view.findViewById(R.id.redeem_item_placeholder);
			ImageView redeemPicture = (ImageView) view.findViewById(R.id.redeem_item_picture);
			int numberOfColumn = 1;
			
			if (parentView instanceof GridView) {
				// GridView.getNumColumns needs API level 11, so older devices keep one column.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					numberOfColumn = ((GridView) parentView).getNumColumns();
				}				
			}
			
			int widthScreen = display.getWidth();
			int width = widthScreen + REWARD_CELL_MARGIN;
			// The integer division runs before the multiplication: a 1080 px screen with 2 columns
			// gives 540 * 0.35 = 189 px.
			int height = (int) Math.round(width / numberOfColumn * REWARD_IMAGE_ASPECT_RATIO);
			placeholder.getLayoutParams().height = height;
			redeemPicture.getLayoutParams().height = height;
		}
		
		Reward item = getItem(pos);
		if  (item != null ) {
			ImageView redeemPicture = (ImageView) view.findViewById(R.id.redeem_item_picture);
			IllustratedLabel cost = (IllustratedLabel) view.findViewById(R.id.redeem_item_price);
			cost.setType(IllustratedLabel.IllustratedLabelType.CREDITS);
			cost.setSize(IllustratedLabel.IllustratedLabelSize.MEDIUM);
            cost.setLabelNumber(item.getCost());
			
			String listArtwork = item.getListArtwork();
			pictureManager.displayImage(listArtwork, redeemPicture);
		}

		return view;
	}
	
	public void setRewards(List<Reward> list) {
		rewardsList = list;
		notifyDataSetChanged();
	}
	
}
