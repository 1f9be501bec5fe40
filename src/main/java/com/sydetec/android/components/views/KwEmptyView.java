/*
 * Placeholder panel for empty content: inflates a layout holding a message, an image and a
 * progress loader inside a wrapper, and fades the wrapper in and out with alpha animations.
 * setType fills the message and image from an EmptyViewType pair. The hidePending flag links show
 * and hide, so a show that arrives during an unfinished fade-out wins over it.
 */
package com.sydetec.android.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.components.animations.AbstractSydetecAnimationListener;
import com.sydetec.android.templates.R;

public class KwEmptyView extends RelativeLayout {
  
  private View wrapper;
  private TextView message;
  private ImageView image;
  private ProgressBar loader;
  /**
   * True from the start of a fade-out until the fade finishes or a show call cancels it; during
   * that time the wrapper is still VISIBLE.
   */
  private boolean hidePending;
  
  public KwEmptyView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public KwEmptyView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public KwEmptyView(Context context) {
    super(context);
    init();
  }
  
  private void init() {
    // Inflating with this as the root attaches the layout, so the findViewById calls below find
    // its children.
    inflate(this.getContext(), R.layout.empty_view, this);
    this.wrapper = findViewById(R.id.empty_view_wrapper);
    this.message = (TextView) findViewById(R.id.empty_view_message);
    this.image = (ImageView) findViewById(R.id.empty_view_image);
    this.loader = (ProgressBar) findViewById(R.id.empty_view_loader);
    // Every constructor path starts hidden at once, without a fade.
    this.hide(0L);
  }
  
  public void setType(EmptyViewType type) {
    this.message.setText(type.stringRes);
    this.image.setImageResource(type.imageRes);
  }
  
  public void setMessageResId(int messageResId) {
    this.message.setText(messageResId);
  }
  
  public void setImageResId(int imageResId) {
    this.image.setImageResource(imageResId);
  }
  
  public void showLoader() {
    this.loader.setVisibility(View.VISIBLE);
  }
  
  public void show() {
    this.show(300L);
  }
  
  private void show(long duration) {
    // The loader is hidden on every show and hide, so showLoader lasts only until the next of
    // these calls.
    this.loader.setVisibility(View.INVISIBLE);
    // Skip when already visible and no fade-out is pending, so repeated calls don't restart the fade.
    if (this.wrapper.getVisibility() != View.VISIBLE || this.hidePending) {
      // Clearing the flag makes the end callback of an interrupted fade-out do nothing, so it
      // cannot hide the wrapper after this fade-in.
      this.hidePending = false;
      if (duration == 0L) {
        this.wrapper.setVisibility(View.VISIBLE);
        return;
      }
      AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
      this.wrapper.setVisibility(View.VISIBLE);
      anim.setDuration(duration);
      anim.setAnimationListener(new AbstractSydetecAnimationListener() {

          @Override
          public void onAnimationEnd(Animation animation) {
              KwEmptyView.this.wrapper.setVisibility(View.VISIBLE);
          }
      });
      this.wrapper.startAnimation(anim);
    }
  }
    
  public void hide() {
      this.hide(300L);
  }

  private void hide(long duration) {
    this.loader.setVisibility(View.INVISIBLE);
    if (this.wrapper.getVisibility() != View.INVISIBLE) {
      if (duration == 0L) {
        this.wrapper.setVisibility(View.INVISIBLE);
        return;
      }
      AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
      // Visibility switches to INVISIBLE only in the end callback, so the fade-out is seen before
      // the wrapper disappears.
      this.hidePending = true;
      anim.setDuration(duration);
      anim.setAnimationListener(new AbstractSydetecAnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            // The flag check leaves the wrapper visible when a show call has overtaken this
            // fade-out.
            if (KwEmptyView.this.hidePending) {
              KwEmptyView.this.hidePending = false;
              KwEmptyView.this.wrapper.setVisibility(View.INVISIBLE);
            }
        }
      });
      this.wrapper.startAnimation(anim);
    }
  }
  
  /**
   * Pairs a drawable resource with a string resource; setType reads both fields directly.
   */
  public static enum EmptyViewType {
    
    LobbyLive(R.drawable.sydetec_lobby_empty_icon, R.string.empty_view_lobby_live_message),
    LobbyScheduled(R.drawable.sydetec_lobby_empty_icon, R.string.empty_view_lobby_scheduled_message),
    EventTimeline(R.drawable.sydetec_event_timeline_icon_empty, R.string.empty_timeline_message),
    ProfileEvents(R.drawable.sydetec_lobby_empty_icon, R.string.empty_view_profile_events_message),
    ProfileBadges(R.drawable.sydetec_profile_empty_icon, R.string.empty_view_profile_badges_message);
    
    private int imageRes;
    private int stringRes;
    
    private EmptyViewType(int imageRes, int stringRes) {
      this.imageRes = imageRes;
      this.stringRes = stringRes;
    }
    
  }
}
