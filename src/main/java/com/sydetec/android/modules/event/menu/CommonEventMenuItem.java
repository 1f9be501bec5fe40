/*
 * Menu item whose icon is a drawable resource id; the first draw resolves and caches the drawable,
 * and parcelling appends the id after the base fields.
 */
package com.sydetec.android.modules.event.menu;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public class CommonEventMenuItem extends BaseEventMenuItem {

	private final int menuItemIconResource;

	public CommonEventMenuItem(String _menuTitle, Class<? extends Fragment> _menuFragmentClass, int _menuItemIconResource) {
	    super(_menuTitle, _menuFragmentClass, null);
	    this.menuItemIconResource = _menuItemIconResource;
	}
        
	public CommonEventMenuItem(String _menuTitle, Class<? extends Fragment> _menuFragmentClass, int _menuItemIconResource, Bundle _menuBundle) {
	    super(_menuTitle, _menuFragmentClass, _menuBundle);
	    this.menuItemIconResource = _menuItemIconResource;
	}

	@Override
	protected void _popuplateWithDrawable(ImageView imageView) {
	    // Cached here so later populateWithDrawable calls take the base-class path and skip the
	    // resource lookup.
	    setMenuIconDrawable(imageView.getResources().getDrawable(menuItemIconResource));
	    imageView.setImageDrawable(getMenuIconDrawable());
	}


	@Override
	public void writeToParcel(Parcel parcel, int i) {
	    super.writeToParcel(parcel, i);
	    parcel.writeInt(this.menuItemIconResource);
	}

	public static final Parcelable.Creator<CommonEventMenuItem> CREATOR
	= new Parcelable.Creator<CommonEventMenuItem>() {
	    public CommonEventMenuItem createFromParcel(Parcel in) {
		return new CommonEventMenuItem(in);
	    }

	    public CommonEventMenuItem[] newArray(int size) {
		return new CommonEventMenuItem[size];
	    }
	};

	/**
	 * Reads title, class and bundle, then the icon id, matching the write order; the cast is
	 * unchecked.
	 */
	private CommonEventMenuItem(Parcel in){
	    super(in.readString(), (Class<? extends Fragment>)in.readSerializable(), in.readBundle());
	    this.menuItemIconResource = in.readInt();
	}
    }
