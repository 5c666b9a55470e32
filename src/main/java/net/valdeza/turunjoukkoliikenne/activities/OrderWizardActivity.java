/*
 * Shows the order wizard layout and sets the status bar color; there is no other logic here.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.payiq.kilpilahti.R;

import util.StatusBarUtils;

/**
 * Activity for ordering wizard
 */
public class OrderWizardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_wizard);
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
    }
}
