/*
 * Menu entry that opens WebViewEventModuleFragment with a Bundle carrying the page URL and the
 * title. Its icon first shows a placeholder resource. If both image URLs are set, it is then
 * replaced by a two-state drawable from SydetecAppUtils.loadDrawable, showing the secondary image
 * when selected and the primary otherwise. The loaded drawable is cached in the base class, so the
 * base populateWithDrawable skips this method afterwards.
 */
package com.sydetec.android.modules.tools.other;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.event.menu.WebViewEventModuleFragment;
import com.sydetec.android.modules.tools.utils.SydetecAppUtils;

public class WebViewMenuItem extends BaseRoomMenuItem {

	private final String imageUrlPrimary;
	private final String imageUrlSecondary;

	private boolean loadingDrawable;

	public WebViewMenuItem(String title, String imageUrlPrimary, String imageUrlSecondary, String webviewUrl) {
		super(title, WebViewEventModuleFragment.class, populateBundle(webviewUrl, title));
		this.imageUrlPrimary = imageUrlPrimary;
		this.imageUrlSecondary = imageUrlSecondary;
	}

	private static Bundle populateBundle(String webviewUrl, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(WebViewEventModuleFragment.WEBVIEW_MENU_ITEM_URL, webviewUrl);
		bundle.putString(WebViewEventModuleFragment.WEBVIEW_TITLE, title);
		return bundle;
	}

	@Override
	protected void _popuplateWithDrawable(final ImageView imageView) {
		imageView.setImageResource(R.drawable.menu_room_url_state);
		if (imageUrlPrimary != null && imageUrlSecondary != null) {
			// Only one load runs at a time. A failure clears the flag so a later call retries;
			// completion also caches the icon, so later base populateWithDrawable calls use the
			// cache instead.
			if (!loadingDrawable) {
				loadingDrawable = true;
				imageView.setImageResource(R.drawable.menu_room_url_state);

				SydetecAppUtils.loadDrawable(imageUrlSecondary, imageUrlPrimary, imageView.getResources(),
					new SydetecAppUtils.DrawableLoadingListener() {
						@Override
						public void onLoadingFailed() {
							loadingDrawable = false;
						}

						@Override
						public void onLoadingComplete(Drawable drawable) {
							loadingDrawable = false;
							setMenuIconDrawable(drawable);
							imageView.setImageDrawable(drawable);
						}
					});

			}
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Write order must match the Parcel constructor: base fields first, then the primary and
		// secondary URLs. The loading flag and the cached icon are not kept.
		super.writeToParcel(parcel, i);
		parcel.writeString(imageUrlPrimary);
		parcel.writeString(imageUrlSecondary);
	}

	public static final Creator<WebViewMenuItem> CREATOR = new Creator<WebViewMenuItem>() {

		@Override
		public WebViewMenuItem createFromParcel(Parcel parcel) {
			return new WebViewMenuItem(parcel);
		}

		@Override
		public WebViewMenuItem[] newArray(int i) {
			return new WebViewMenuItem[i];
		}
	};

	private WebViewMenuItem(Parcel in) {
		super(in.readString(), (Class<WebViewEventModuleFragment>) in.readSerializable(), in.readBundle());
		imageUrlPrimary = in.readString();
		imageUrlSecondary = in.readString();
	}
}
