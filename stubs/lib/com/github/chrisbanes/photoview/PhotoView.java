// Stand-in for the PhotoView library (com.github.chrisbanes:PhotoView, not served by the
// registries here): an image view without pinch zoom. The app only loads an image into it.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Lacks the library's zoom methods, such as setScale and getAttacher.
 */
public class PhotoView extends AppCompatImageView {
  public PhotoView(Context context) {
    super(context);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
