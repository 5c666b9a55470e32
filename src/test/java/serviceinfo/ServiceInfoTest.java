/*
 * Drives the service-info screens under Robolectric against BackendStandIn: the tabbed
 * ServiceInfoActivity, the own tab built from the stored srvInfoSelections list, the subject
 * manager and the subject search. Screens are opened through open() or Robolectric.buildActivity.
 * settle() must follow every step that makes a request, because answers arrive through
 * AppSession's executor and the main looper. Helpers find a tab's fragment by class and read the
 * visible RecyclerView rows by their display text. Two tests change the session's API address to
 * reach the no-answer paths, then restore it from STAND_IN.
 */
package serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.AppSession;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoOwnFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoManageSubjectsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoNewsFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoSearchActivity;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/** The service-info tabs, the subject manager and the subject search against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest {
    /**
     * Loopback base URL of BackendStandIn; it restores the API address after a test has pointed it
     * elsewhere.
     */
    private static final String STAND_IN = "http://127.0.0.1:" + BackendStandIn.PORT + "/";

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        // Storage is cleared before initialising, so stored selections and alerts start empty in
        // every test.
        new SessionHelper().initialize(app, app);
        // Android creates the manifest's providers at start; Picasso's gives Picasso the context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Waits for the requests in flight and runs their answers and the screen's layout. */
    private static void settle() throws Exception {
        // Unlike the other tests' settle(), each round advances the looper clock by 20 ms, so
        // short delays posted by the screens also run.
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static ActivityController<ServiceInfoActivity> open() throws Exception {
        // setup() runs create, start and resume; settle() then waits for the first load.
        ActivityController<ServiceInfoActivity> controller = Robolectric.buildActivity(ServiceInfoActivity.class).setup();
        settle();
        return controller;
    }

    private static <T extends Fragment> View tab(FragmentActivity activity, Class<T> type) {
        // Returns the view of the first attached fragment of the given class, and fails the test
        // when no such fragment is present.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The titles of the rows a list shows. */
    private static List<String> rows(View parent) {
        // Only rows the RecyclerView has laid out as children are read, so off-screen rows are not
        // counted; children without a servicesItemDisplayText view are skipped.
        RecyclerView list = parent.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.servicesItemDisplayText);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static View row(View parent, String title) {
        RecyclerView list = parent.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.servicesItemDisplayText);
            // contentEquals compares the shown CharSequence without converting it to a String
            // first.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheAlertsAndFilterByService() throws Exception {
        ServiceInfoActivity activity = open().get();
        TabLayout tabs = activity.findViewById(R.id.pageTabs);
        // Three tabs, with the traffic announcements at index 1.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Traffic announcements", tabs.getTabAt(1).getText().toString());

        View traffic = tab(activity, ServiceInfoFragment.class);
        assertEquals(Arrays.asList("Line 1 diverted", "Line 7 departure cancelled"), rows(traffic));
        assertEquals(Arrays.asList("New season tickets"), rows(tab(activity, ServiceInfoNewsFragment.class)));

        // Switching on boats makes a new filtered request, after which only the ferry alert is
        // listed.
        traffic.findViewById(R.id.services_boat_switch).performClick();
        settle();
        assertEquals(Arrays.asList("Ferry timetable changes"), rows(traffic));

        // The stand-in's only bike alert has ended.
        traffic.findViewById(R.id.services_bike_switch).performClick();
        settle();
        // With no current bike alert the list is left without an adapter, and a dialog says so.
        assertNull(((RecyclerView) traffic.findViewById(R.id.recyclerView)).getAdapter());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No bike alerts at the moment.", text(dialog.findViewById(android.R.id.content), R.id.text_title));

        // Offline, the next visit shows the stored alerts.
        AppSession.getInstance().setApiCredentials("http://127.0.0.1:1/", "kilpilahti", "standin-shop");
        // The API address now points elsewhere, yet a freshly opened screen lists the same alerts,
        // because the storage filled by the first load is still there.
        traffic = tab(open().get(), ServiceInfoFragment.class);
        assertEquals(Arrays.asList("Line 1 diverted", "Line 7 departure cancelled"), rows(traffic));
    }

    @Test
    public void ownTabShowsOnlySelectedSubjectsOrNoInterests() throws Exception {
        // Stored as an ArrayList of subject ids; with only LINE_7 chosen, the own tab lists just
        // that line's alert.
        AppStorage.getInstance().put("srvInfoSelections", new ArrayList<>(Arrays.asList("LINE_7")));
        View own = tab(open().get(), ServiceInfoOwnFragment.class);
        assertEquals(Arrays.asList("Line 7 departure cancelled"), rows(own));

        // Removing the key, rather than storing an empty list, is what this check covers.
        AppStorage.getInstance().remove("srvInfoSelections");
        own = tab(open().get(), ServiceInfoOwnFragment.class);
        assertEquals(View.VISIBLE, own.findViewById(R.id.emptyView).getVisibility());
        assertEquals("You have not selected any interests.", text(own, R.id.emptyText));
    }

    @Test
    public void manageAndSearchSubjectsKeepsTheSelections() throws Exception {
        ActivityController<ServiceInfoActivity> screen = open();
        View own = tab(screen.get(), ServiceInfoOwnFragment.class);
        own.findViewById(R.id.manageButton).performClick();
        // The manage button starts ServiceInfoManageSubjectsActivity, which is then built from
        // that intent.
        Intent manageIntent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ServiceInfoManageSubjectsActivity.class.getName(), manageIntent.getComponent().getClassName());
        FragmentActivity manage = Robolectric.buildActivity(ServiceInfoManageSubjectsActivity.class, manageIntent).setup().get();
        // Looking up from the content view searches the whole activity layout.
        assertEquals("Categories", text(manage.findViewById(android.R.id.content), R.id.categoriesButton));

        // This search screen is opened without the lines category, so it shows the general query
        // hint.
        manage.findViewById(R.id.selectDeleteButton).performClick();
        SearchView all = Robolectric.buildActivity(ServiceInfoSearchActivity.class, shadowOf(manage).getNextStartedActivity())
                .setup().get().findViewById(R.id.searchView);
        assertEquals("Select interests", all.getQueryHint().toString());

        manage.findViewById(R.id.linesButton).performClick();
        Intent searchIntent = shadowOf(manage).getNextStartedActivity();
        ActivityController<ServiceInfoSearchActivity> search = Robolectric.buildActivity(ServiceInfoSearchActivity.class, searchIntent).setup();
        View content = search.get().findViewById(android.R.id.content);
        SearchView field = content.findViewById(R.id.searchView);
        assertEquals("Select Lines", field.getQueryHint().toString());
        assertEquals(Arrays.asList("Line 1", "Line 7"), rows(content));

        // The query is set without submitting it. The filtered rows take real time to appear, so
        // the loop sleeps and advances the looper until one row is left, giving up after 50 rounds
        // of 20 ms.
        field.setQuery("7", false);
        for (int i = 0; i < 50 && rows(content).size() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(Arrays.asList("Line 7"), rows(content));
        row(content, "Line 7").performClick();
        search.pause().stop().destroy();

        screen.pause().stop().restart().start().resume();
        settle();
        assertEquals(Arrays.asList("Line 7 departure cancelled"), rows(own));
    }

    @Test
    public void noAnswerIn10SecondsOffersARetry() throws Exception {
        // Pointed at another address before the screen opens, so the first load gets no answer.
        AppSession.getInstance().setApiCredentials("http://127.0.0.1:1/", "kilpilahti", "standin-shop");
        ServiceInfoActivity activity = open().get();
        View retry = activity.findViewById(R.id.serviceInfoOkbutton);
        assertEquals(View.GONE, retry.getVisibility());

        // Ten seconds of looper time without an answer show the retry button and the no-network
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("The service cannot be reached right now.", text(activity.findViewById(android.R.id.content), R.id.serviceInfoNoNetwork));

        // The address is restored before the click, so the retry reaches BackendStandIn and the
        // three tabs appear.
        AppSession.getInstance().setApiCredentials(STAND_IN, "kilpilahti", "standin-shop");
        retry.performClick();
        settle();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.pageTabs)).getTabCount());
    }
}
