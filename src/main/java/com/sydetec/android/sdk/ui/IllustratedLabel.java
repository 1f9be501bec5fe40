/*
 * Displays a number next to a points or credits icon on a rounded background, inflating its child
 * views from a layout and restyling them as type and size change. setup inflates the layout,
 * applies MEDIUM and POINTS defaults and then any XML attributes. setType and setSize each re-pick
 * the icon through getIconRes, which reads both current values. setLabelNumber turns the value
 * into compact text with compressNumberForDisplay. setLayoutParams mirrors this view's width and
 * height onto the inner holder and background view.
 */
package com.sydetec.android.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

/**
 * An UI class that shows a label with an icon that can be used to represent currencies. The view
 * instantiates and styles itself based on the {@link IllustratedLabelType} and its
 * {@link IllustratedLabelSize} properties.
 */
public class IllustratedLabel extends FrameLayout {

  public enum IllustratedLabelType { POINTS, CREDITS;

    /**
     * Maps an integer attribute to a type by its position in values(). Any unknown value, say 7 or
     * -2, falls back to POINTS.
     */
    public static IllustratedLabelType fromOrdinal(int ordinal) {
      for (IllustratedLabelType type : values()) {
        if (type.ordinal() == ordinal) {
          return type;
        }
      }

      return  POINTS;
    }
  }

  public enum IllustratedLabelSize { SMALL, MEDIUM, LARGE;
    /**
     * Sizes use the same lookup, with MEDIUM as the fallback for values outside 0 to 2.
     */
    public static IllustratedLabelSize fromOrdinal(int ordinal) {
      for (IllustratedLabelSize size : values()) {
        if (size.ordinal() == ordinal) {
          return size;
        }
      }

      return MEDIUM;
    }
  }

  // Layout
  private View holder;
  private View view;
  private ImageView icon;
  private TextView label;

  // State
  private IllustratedLabelType currentType;
  private IllustratedLabelSize currentSize;
  /**
   * Holds the last value given to setLabelNumber, null included, while the displayed text treats
   * null as 0.
   */
  private Integer labelValue = 0;
  private boolean usePlus = false;

  /**
   * These flags are set only from XML attributes. They change the chosen icon only on the next
   * setType or setSize, since those are what call setImageIcon.
   */
  private boolean customPoint;
  private boolean customCredit;

  public IllustratedLabel(Context context) {
    super(context);
    // In the layout editor setup is skipped, so the child views stay null; this is why
    // setLayoutParams checks isInEditMode as well.
    if (!isInEditMode()) { setup(null); }
  }

  public IllustratedLabel(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) { setup(attrs); }
  }

  /**
   * Below 100000 the number is shown in full with grouping, e.g. 99999 as 99,999 in an English
   * locale. Up to 999999 it is truncated, not rounded, to tenths of a thousand: 123456 becomes
   * 1234.56, then 1234, then 123.4k. From a million it uses tenths of a million: 2560000 becomes
   * 25.6, then 25, then 2.5M. Negative numbers always take the first branch.
   */
  static String compressNumberForDisplay(Integer baseNumber) {
    final NumberFormat numberFormat = NumberFormat.getInstance();
    numberFormat.setGroupingUsed(true);

    String formattedText;
    int number = baseNumber == null ? 0 : baseNumber;
    if (number < 100000) {
        formattedText = numberFormat.format(number);
    } else if (number < 1000000) {
        double thousands = ((int)((double)number / 100.0)) / 10.0;
        numberFormat.setMaximumFractionDigits(1);
        formattedText = numberFormat.format(thousands) + "k";
    } else {
        double millions = ((int)((double)number / 100000.0)) / 10.0;
        numberFormat.setMaximumFractionDigits(1);
        formattedText = numberFormat.format(millions) + "M";
    }

    return formattedText;
  }

  private void setup(AttributeSet attrs) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.illustrated_label, this);

    view = findViewById(R.id.kw_illustrated_view);
    icon = (ImageView) findViewById(R.id.kw_illustrated_label_image);
    holder = findViewById(R.id.kw_illustrated_holder);
    label = (TextView) findViewById(R.id.kw_illustrated_label_text);

   if (!isInEditMode()) {
     setSize(IllustratedLabelSize.MEDIUM);
     setType(IllustratedLabelType.POINTS);
   }

    setLabelNumber(0);

    if (attrs != null) {
      // Attributes are read by index into the IllustratedLabel styleable: 0 is size, 1 type, 2
      // value, 3 the plus flag, 4 and 5 the custom icon flags, and 6 the font name. -1 marks an
      // absent integer, so a value of -1 cannot be set from XML.
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IllustratedLabel);
      customPoint = a.getBoolean(4, false);
      customCredit = a.getBoolean(5, false);
      int expectedType = a.getInteger(1, -1);
      // Type is applied before size so that setSize already sees CREDITS and adds the icon's left
      // margin.
      if (expectedType != -1) { setType(IllustratedLabelType.fromOrdinal(expectedType)); }
      int expectedSize = a.getInteger(0, -1);
      if (expectedSize != -1) { setSize(IllustratedLabelSize.fromOrdinal(expectedSize)); }
      int expectedValue = a.getInteger(2, -1);
      // The plus flag must be set before setLabelNumber, since setShowPlus does not redraw the
      // text. With no value attribute, the earlier 0 keeps showing without a plus.
      setShowPlus(a.getBoolean(3, false));
      if (expectedValue != -1) { setLabelNumber(expectedValue); }
      String font = a.getString(6);
      if (font != null) {
        // The font name is resolved as a raw resource in the app's own package and copied into the
        // private IllFont directory by getTypefaceFromResource.
        int fontRes = getResources().getIdentifier("raw/" + font, null, getContext().getPackageName());
        android.graphics.Typeface typeface = getTypefaceFromResource(fontRes, getContext(), "IllFont");
        label.setTypeface(typeface);
      }
    }
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    super.setLayoutParams(params);
    if (!isInEditMode()) {
      // Copies this view's width and height onto the holder and background view so they fill the
      // same area. This is skipped in edit mode because those views are only found by setup.
      ViewGroup.LayoutParams layout = (ViewGroup.LayoutParams) holder.getLayoutParams();
      ViewGroup.LayoutParams childLayout = (ViewGroup.LayoutParams) view.getLayoutParams();
      ViewGroup.LayoutParams myLayout = (ViewGroup.LayoutParams) getLayoutParams();
      layout.height = myLayout.height;
      layout.width = myLayout.width;

      childLayout.height = myLayout.height;
      childLayout.width = myLayout.width;

      holder.setLayoutParams(layout);
      view.setLayoutParams(childLayout);
    }
  }

  public void setType(IllustratedLabelType type) {
    currentType = type;
    setImageIcon();

    int labelColor;
    switch (type) {
      case POINTS:
        view.setBackgroundResource(R.drawable.points_rounded_rectangle);
        labelColor = (getResources().getColor(R.color.points_text));
        break;
      case CREDITS:
        view.setBackgroundResource(R.drawable.credits_rounded_rectangle);
        labelColor = (getResources().getColor(R.color.credits_text));
        break;
      default:
        view.setBackgroundResource(R.drawable.points_rounded_rectangle);
        labelColor = (getResources().getColor(R.color.points_text));
        break;
    }

    label.setTextColor(labelColor);
    label.setHighlightColor(labelColor);

    // postInvalidate requests a redraw and, unlike invalidate, may be called off the UI thread.
    postInvalidate();
  }

  public void setSize(IllustratedLabelSize size) {
    currentSize = size;
    setImageIcon();

    int iconSize = 0, iconPadding = 0;
    switch (size) {
      case LARGE:
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.illustrated_label_text_size_large));
        iconSize = getResources().getDimensionPixelSize(R.dimen.illustrated_label_height_large);
        iconPadding = getResources().getDimensionPixelSize(R.dimen.illustrated_label_padding_large);
        break;
      case MEDIUM:
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.illustrated_label_text_size_medium));
        iconSize = getResources().getDimensionPixelSize(R.dimen.illustrated_label_height_medium);
        iconPadding = getResources().getDimensionPixelSize(R.dimen.illustrated_label_padding_medium);
        break;
      case SMALL:
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.illustrated_label_text_size_small));
        iconSize = getResources().getDimensionPixelSize(R.dimen.illustrated_label_height_small);
        iconPadding = getResources().getDimensionPixelSize(R.dimen.illustrated_label_padding_small);
        break;
    }

    // The icon and text margins are touched only when the size yielded a positive pixel height.
    if (iconSize > 0) {
      // Updating icon size
      LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
      iconParams.height = iconSize;
      iconParams.width = iconSize;
      // The left margin is set only when the type is already CREDITS, and it is never reset, so
      // switching back to POINTS keeps it.
      if (currentType == IllustratedLabelType.CREDITS) { iconParams.leftMargin = (iconPadding); }
      icon.setLayoutParams(iconParams);

      // Updating text padding
      LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) label.getLayoutParams();
      textParams.rightMargin = iconPadding;
      label.setLayoutParams(textParams);
    }

    postInvalidate();
  }

  private void setImageIcon() {
    icon.setImageResource(getIconRes());
  }

  private int getIconRes() {
    // CREDITS picks a credits drawable by size. Any other type, null included, picks star
    // drawables when customPoint is set and points drawables otherwise. An unmatched size takes
    // the medium drawable.
    if (currentType == IllustratedLabelType.CREDITS) {
      if (customCredit) {
        switch (currentSize) {
          case LARGE:
            return R.drawable.icon_credits_large;
          case SMALL:
            return R.drawable.icon_credits_small;
          case MEDIUM:
          default:
            return R.drawable.icon_credits_medium;
        }
      } else {
        switch (currentSize) {
          case LARGE:
            return R.drawable.icon_credits_large;
          case SMALL:
            return R.drawable.icon_credits_small;
          case MEDIUM:
          default:
            return R.drawable.icon_credits_medium;
        }
      }
    } else {
      if (customPoint) {
        switch (currentSize) {
          case LARGE:
            return R.drawable.icon_star_large;
          case SMALL:
            return R.drawable.icon_star_small;
          case MEDIUM:
          default:
            return R.drawable.icon_star_medium;
        }
      } else {
        switch (currentSize) {
          case LARGE:
            return R.drawable.icon_points_large;
          case SMALL:
            return R.drawable.icon_points_small;
          case MEDIUM:
          default:
            return R.drawable.icon_points_medium;
        }
      }
    }
  }

  public void setLabelNumber(Integer labelNumber) {
    this.labelValue = labelNumber;

    String val = compressNumberForDisplay(labelNumber == null ? 0 : labelNumber);
    // The plus is prepended after compression, so 150000 with showsPlus set reads +150k.
    if (showsPlus()) { val = "+" + val; }
    label.setText(val);
  }

  public boolean showsPlus() {
    return usePlus;
  }

  public void setShowPlus(boolean usePlus) {
    this.usePlus = usePlus;
  }

  public static Typeface getTypefaceFromResource(int resourceId, Context context, String path) {
    // The copy is named after the resource's entry name and lives in a private app directory named
    // by path. It is written only when no file exists yet, so later calls reuse it.
    File dir = context.getDir(path, Context.MODE_PRIVATE);
    String fileName = context.getResources().getResourceEntryName(resourceId);
    InputStream customFontStream = context.getResources().openRawResource(resourceId);
    File customFontFile = new File(dir, fileName);
    // Copy the raw font to a private file once, since a typeface is loaded from a file path
    if (!customFontFile.exists()) {
      try {
        int size = customFontStream.available();
        byte[] buffer = new byte[size];
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(customFontFile.getAbsolutePath()));
        int count = 0;
        while ((count = customFontStream.read(buffer)) > 0) {
          bos.write(buffer, 0, count);
        }
        bos.close();
      } catch (IOException e) {
        return null;
      }
    }
    return android.graphics.Typeface.createFromFile(customFontFile.getAbsolutePath());
  }

    /**
     * This may return null if setLabelNumber was given null, even though the label then shows 0.
     */
    public Integer getLabelValue() {
        return labelValue;
    }
}
