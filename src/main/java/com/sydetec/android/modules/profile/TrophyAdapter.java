/*
 * Fills a grid of trophy cells from a list of Trophy objects. It can add one loading cell after
 * the list and pads with blank cells. getCount decides how many cells exist, getItem maps
 * positions past the list to null, and getView turns each position into a loader, a hidden
 * placeholder or an image cell. setTrophies and setHasLoader both trigger a redraw.
 */
package com.sydetec.android.modules.profile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Trophy;

import java.util.List;

public class TrophyAdapter extends BaseAdapter {
	private PictureManager pictureManager;
	private int trophiesPerRow;
	private List<Trophy> trophies;
	private Activity mActivity;
	private boolean hasLoader;
	private int loaderResourceId;
	private int itemResouceId;
	/**
	 * The cell count is raised to this value when it would be lower, so a case with few or no
	 * trophies still shows a full grid.
	 */
	private int minimumTrophyCount;

	public TrophyAdapter(Activity activity, boolean isTrophyCase) {
		// With one column and no minimum, no padding happens, because every count is a multiple of
		// one.
		this(activity, isTrophyCase, 1, 0);
	}

	public TrophyAdapter(Activity activity, boolean isTrophyCase,
			int trophiesPerRow, int minimumTrophyCount) {
		this.mActivity = activity;
		// A trophy case gets its own item and loader layouts; every other caller gets the profile
		// layouts.
		if (isTrophyCase) {
			this.itemResouceId = R.layout.trophy_case_item;
			// This can be different for trophy case
			this.loaderResourceId = R.layout.cell_trophy_case_loader;
		} else {
			this.itemResouceId = R.layout.profile_trophy_item;
			this.loaderResourceId = R.layout.kw_cell_loader;
		}
		this.trophiesPerRow = trophiesPerRow;
		this.minimumTrophyCount = minimumTrophyCount;
		this.pictureManager = PictureManager.builder()
				.showImageForEmptyUri(R.drawable.sydetec_badge_placeholder)
				.showImageOnFail(R.drawable.sydetec_badge_placeholder)
				.showStubImage(R.drawable.sydetec_badge_placeholder).build();
	}

	public void setHasLoader(boolean state) {
		// Redraws only when the flag actually flips.
		if (hasLoader != state) {
			hasLoader = state;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int count = trophies == null ? minimumTrophyCount : trophies.size();
		if (hasLoader)
			count++;
		// A count under the minimum is raised to it without row padding; otherwise it is rounded
		// up to a whole row. Example: 4 per row, minimum 16, 17 trophies plus the loader gives 18,
		// which is padded to 20.
		if(count < minimumTrophyCount) {
			count = minimumTrophyCount;
		} else {
			// Pad up to a full row
			int rest = count % trophiesPerRow;
			while (rest != 0) {
				count++;
				rest = count % trophiesPerRow;
			}
		}
		return count;
	}

	@Override
	public Trophy getItem(int position) {
		return (trophies != null && position < trophies.size()) ? trophies
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		LayoutInflater mInflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// With no list yet, every cell is a loader; otherwise only the cell right after the last
		// trophy is.
		if (hasLoader && (trophies == null || position == trophies.size())) {
			rowView = mInflater.inflate(loaderResourceId, null, false);
		} else {
			// A recycled view is reused only if it holds the trophy image view; otherwise the item
			// layout is inflated afresh.
			if (rowView == null
					|| rowView.findViewById(R.id.profile_trophy_image) == null) {
				rowView = mInflater.inflate(itemResouceId, null, false);
			}
			Trophy trophy = getItem(position);
			ImageView trophyImage = (ImageView) rowView
					.findViewById(R.id.profile_trophy_image);
			View light = rowView.findViewById(R.id.profile_trophy_light);
			// Padding cells get a null trophy and are hidden rather than removed, which keeps the
			// grid shape; the light view is optional in a layout.
			if (trophy == null) {
				trophyImage.setVisibility(View.INVISIBLE);
				if (light != null) {
					light.setVisibility(View.INVISIBLE);
				}
			} else {
				trophyImage.setVisibility(View.VISIBLE);
				if (light != null) {
					light.setVisibility(View.VISIBLE);
				}
				String artworkUrl = trophy.getArtwork();
				if (artworkUrl != null) {
					this.pictureManager.displayImage(artworkUrl, trophyImage);
				} else {
					trophyImage.setImageResource(R.drawable.sydetec_badge_placeholder);
				}
			}
		}
		return rowView;
	}

	public void setTrophies(List<Trophy> trophies) {
		this.trophies = trophies;
		this.notifyDataSetChanged();
	}
}
