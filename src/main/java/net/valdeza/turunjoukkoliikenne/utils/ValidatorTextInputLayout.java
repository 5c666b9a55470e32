/*
 * A TextInputLayout that only passes its three constructors through, so layouts can name it; the
 * two-argument one is the form layout inflation calls.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The text input layout of the login, password and phone forms. The form validators read its
 * edit text and set its error; it adds no behaviour of its own to TextInputLayout.
 */
public class ValidatorTextInputLayout extends TextInputLayout {
  public ValidatorTextInputLayout(@NonNull Context context) {
    super(context);
  }

  public ValidatorTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Lets a caller give a default style attribute as well.
   */
  public ValidatorTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
