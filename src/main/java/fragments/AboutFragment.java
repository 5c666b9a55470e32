package fragments;

import app.booking.WebFragment;

/**
 * The about page of the region's backend: AboutActivity gives it the command "about" (and its own
 * extras) as arguments, and WebFragment loads the page.
 */
public class AboutFragment extends WebFragment {
}
