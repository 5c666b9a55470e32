package util;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener of a form field: Enter (key up) runs onBackKey, for example to submit the form.
 */
public abstract class OnBackKeyListener implements View.OnKeyListener {

    public abstract void onBackKey(View v);

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            onBackKey(v);
            return true;
        }
        return false;
    }
}
