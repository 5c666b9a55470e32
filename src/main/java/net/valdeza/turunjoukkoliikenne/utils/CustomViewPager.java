/*
 * Gates both of ViewPager's touch entry points on one flag.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, so that a wizard moves between its pages only
 * through its own buttons. Pages set with setCurrentItem still change.
 */
public class CustomViewPager extends ViewPager {
  private boolean pagingEnabled = true;

  public CustomViewPager(@NonNull Context context) {
    super(context);
  }

  public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPagingEnabled(boolean enabled) {
    this.pagingEnabled = enabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // When disabled, super is never called, so the pager takes no drag away from its pages'
    // children.
    return pagingEnabled && super.onInterceptTouchEvent(event);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false declines the gesture, so the pager itself does not scroll; setCurrentItem
    // still works since it does not go through touch.
    return pagingEnabled && super.onTouchEvent(event);
  }
}
