/*
 * Shows an option and its chosen value as one line of text. Callers set the public option and
 * value fields and then call refresh, because setting the fields alone leaves the text unchanged.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONObject;

/**
 * A product option (its "name") with the value chosen for it (the value's "name"); tapping it
 * opens the choices.
 */
public class OptionView extends AppCompatTextView {
    public JSONObject option;
    public JSONObject value;

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        String name = option != null ? option.optString("name", "") : "";
        String chosen = value != null ? value.optString("name", value.optString("value", "")) : "";
        // The value's label falls back from "name" to "value", so {"value": "2"} reads "2". With
        // no option name, only that label is shown.
        setText(name.isEmpty() ? chosen : name + ": " + chosen);
    }
}
