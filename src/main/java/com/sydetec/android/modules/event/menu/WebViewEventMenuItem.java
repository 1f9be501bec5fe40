/*
 * Menu item that opens a WebViewEventModuleFragment, with the page url and title stored in its
 * argument bundle. Its icon shows a placeholder resource at once and then loads a drawable
 * asynchronously from two image urls. The loadingDrawable flag stops a second load from starting
 * while one is pending, and a completed load is cached so later draws skip loading. Parcelling
 * appends both image urls after the base fields.
 */
package com.sydetec.android.modules.event.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.utils.SydetecAppUtils;

public class WebViewEventMenuItem extends BaseEventMenuItem {
    
    private final String imageUrlPrimary;
    private final String imageUrlSecondary;
    
    /**
     * Not parcelled, so a restored item starts with no load pending.
     */
    private boolean loadingDrawable;
    
    public WebViewEventMenuItem(String _menuTitle, String imageUrlPrimary, String imageUrlSecondary, String webViewUrl) {
        super(_menuTitle, WebViewEventModuleFragment.class, WebViewEventMenuItem.populateBundle(webViewUrl, _menuTitle));
        this.imageUrlPrimary = imageUrlPrimary;
        this.imageUrlSecondary = imageUrlSecondary;
    }

    /**
     * Uses the fragment's own keys so WebViewEventModuleFragment can read the url and title from
     * its arguments.
     */
    private static Bundle populateBundle(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(WebViewEventModuleFragment.WEBVIEW_MENU_ITEM_URL, url);
        bundle.putString(WebViewEventModuleFragment.WEBVIEW_TITLE, title);
        return bundle;
    }

    @Override
    protected void _popuplateWithDrawable(final ImageView imageView) {
        // The placeholder shows while loading, and stays when the load cannot start.
        imageView.setImageResource(R.drawable.menu_room_url_state);

        // Both urls are required; a missing one, or a load already pending, leaves the placeholder
        // in place.
        if (imageUrlPrimary == null || imageUrlSecondary == null
                || loadingDrawable) {
            return;
        }
        // Set before the asynchronous call so rebinding during the load does not start another.
        loadingDrawable = true;
        imageView.setImageResource(R.drawable.menu_room_url_state);
        
        SydetecAppUtils.loadDrawable(imageUrlSecondary, imageUrlPrimary, imageView.getResources(),
                new SydetecAppUtils.DrawableLoadingListener() {
            @Override
            public void onLoadingFailed() {
                // Clearing the flag on failure lets the next draw try the load again.
                loadingDrawable = false;
            }

            @Override
            public void onLoadingComplete(Drawable drawable) {
                loadingDrawable = false;
                // Once cached, later populateWithDrawable calls show this drawable through the
                // base class without reloading.
                setMenuIconDrawable(drawable);
                imageView.setImageDrawable(drawable);
            }
        });
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.imageUrlPrimary);
        parcel.writeString(this.imageUrlSecondary);
    }

    public static final Parcelable.Creator<WebViewEventMenuItem> CREATOR
    = new Parcelable.Creator<WebViewEventMenuItem>() {
        public WebViewEventMenuItem createFromParcel(Parcel in) {
            return new WebViewEventMenuItem(in);
        }

        public WebViewEventMenuItem[] newArray(int size) {
            return new WebViewEventMenuItem[size];
        }
    };

    /**
     * Reads the base fields first, then the two urls in the order writeToParcel wrote them.
     */
    private WebViewEventMenuItem(Parcel in){
        super(in.readString(), (Class<? extends Fragment>) in.readSerializable(), in.readBundle());
        this.imageUrlPrimary = in.readString();
        this.imageUrlSecondary = in.readString();
    }
}
