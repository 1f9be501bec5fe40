/*
 * Holds one event menu entry: a title, the fragment class it opens and that fragment's argument
 * bundle. The fragment is instantiated on first request and cached. Icon drawing uses a cached
 * drawable when one is set and otherwise defers to the subclass, which may cache its result.
 * Parcelling writes title, class and bundle in that order, and subclasses append their own fields
 * and read them back in the same order. The badge value, cached fragment and cached drawable are
 * not parcelled.
 */
package com.sydetec.android.modules.event.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public abstract class BaseEventMenuItem implements Parcelable {
    
    protected String menuTitle;
    protected Class<? extends Fragment> menuFragmentClass;
    protected Bundle menuBundle;
    protected Fragment menuFragment;
    /**
     * Starts at 0; the adapter shows the badge only for values above 0.
     */
    protected int numberBadgeValue;

    private Drawable menuIconDrawable;

    public BaseEventMenuItem(String _menuTitle, Class<? extends Fragment> _menuFragmentClass, Bundle _menu_bundle){
        menuTitle = _menuTitle;
        menuFragmentClass = _menuFragmentClass;
        menuBundle = _menu_bundle;
        numberBadgeValue = 0;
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
     * The first call's context creates the instance; later calls return the same fragment whatever
     * context they pass.
     */
    public Fragment getMenuFragment(Context context){
        if(this.menuFragment == null){
            this.menuFragment = Fragment.instantiate(context, this.menuFragmentClass.getName(), this.menuBundle);
            this.menuFragment.setArguments(menuBundle);
        }
        return this.menuFragment;
    }
    
    public int getNumberBadgeValue() {
        return numberBadgeValue;
    }

    public void setNumberBadgeValue(int numberBadgeValue) {
        this.numberBadgeValue = numberBadgeValue;
    }
    
    /**
     * The cached drawable takes priority, so a subclass loads its icon only until it caches one
     * with setMenuIconDrawable.
     */
    public void populateWithDrawable(ImageView imageView) {
        if (getMenuIconDrawable() != null) {
            imageView.setImageDrawable(getMenuIconDrawable());
        } else {
            _popuplateWithDrawable(imageView);
        }
    }

    protected abstract void _popuplateWithDrawable(ImageView imageView);

    protected Drawable getMenuIconDrawable() {
        return menuIconDrawable;
    }

    protected void setMenuIconDrawable(Drawable menuIconDrawable) {
        this.menuIconDrawable = menuIconDrawable;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.menuTitle);
        parcel.writeSerializable(this.menuFragmentClass);
        parcel.writeBundle(this.menuBundle);
    }
}
