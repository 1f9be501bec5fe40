/*
 * Base for a menu entry that pairs a title with a Fragment class and its argument Bundle, creates
 * that Fragment on first use and caches it, and keeps a badge count and an optional cached icon.
 * When no icon is cached, subclasses supply one through _popuplateWithDrawable. They may cache one
 * with setMenuIconDrawable, so later populateWithDrawable calls reuse it. Parcelling writes only
 * the title, the class and the Bundle, so a subclass parcel constructor must read those three
 * first, in that order.
 */
package com.sydetec.android.modules.tools.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public abstract class BaseRoomMenuItem implements Parcelable {

    protected String menuTitle;

    protected Class<? extends Fragment> menuFragmentClass;

    protected Bundle menuBundle;

    protected Fragment menuFragment;

    private Drawable menuIconDrawable;

    protected int badgeCount;

    public BaseRoomMenuItem(String title, Class<? extends Fragment> fragment, Bundle fragmentBundle) {
        this.menuTitle = title;
        this.menuFragmentClass = fragment;
        this.menuBundle = fragmentBundle;
        this.badgeCount = 0;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public Class<? extends Fragment> getMenuFragmentClass() {
        return menuFragmentClass;
    }

    public Bundle getMenuBundle() {
        return menuBundle;
    }

    /**
     * Creates the Fragment on the first call and returns that same instance on every later call,
     * whatever context is given.
     */
    public Fragment getMenuFragment(Context context) {
        if (this.menuFragment == null) {
            this.menuFragment = Fragment.instantiate(context, this.menuFragmentClass.getName(), this.menuBundle);
            this.menuFragment.setArguments(this.menuBundle);
        }
        return this.menuFragment;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int aBadgeCount) {
        this.badgeCount = aBadgeCount;
    }

    public void populateWithDrawable(ImageView imageView) {
        if (this.getMenuIconDrawable() != null) {
            imageView.setImageDrawable(this.getMenuIconDrawable());
        } else {
            this._popuplateWithDrawable(imageView);
        }
    }

    protected abstract void _popuplateWithDrawable(ImageView imageView);

    protected Drawable getMenuIconDrawable() {
        return menuIconDrawable;
    }

    protected void setMenuIconDrawable(Drawable aMenuRoomDrawable) {
        menuIconDrawable = aMenuRoomDrawable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Badge count, cached fragment and icon are not written, so a restored item starts with
        // badge 0, no fragment and no icon.
        parcel.writeString(menuTitle);
        parcel.writeSerializable(menuFragmentClass);
        parcel.writeBundle(menuBundle);
    }
}
