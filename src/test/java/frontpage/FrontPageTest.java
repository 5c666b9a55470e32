/*
 * Covers the front page's launcher tiles: their labels and order, the activity each tile starts,
 * the tile that shows a figure from the consumer data, and the reorder, favourite and grid choices
 * that must survive recreating the activity. setUp starts BackendStandIn, clears storage,
 * initialises the session and registers Picasso's content provider. settle, which the other
 * frontpage tests also use, alternates draining the session executor with advancing the main
 * looper's clock. Tiles are read from the RecyclerView after a forced measure and layout so that
 * their view holders exist.
 */
package frontpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.AppSession;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage.FrontPageActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage.LauncherItem;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.UserSettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.ShoppingActivity;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/** The front page's tiles, what they open, and the choices it keeps. */
@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        // PicassoProvider is the content provider that gives Picasso its context; registering it
        // here does what the app's start would do on a device.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static void settle() throws Exception {
        // Like DialogTestSupport.settle, except that each round advances the looper clock by 20
        // ms, so messages posted with a short delay also run: 80 ms over the four rounds.
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static RecyclerView tiles(FrontPageActivity activity) {
        RecyclerView list = activity.findViewById(R.id.servicesSelectionList);
        // Measured with unspecified specs and laid out in a tall 1080×4000 box so all tiles are
        // bound as children; without a layout the list has no children and view holder lookups
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static List<String> shownTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only bound children are read, in child order, so the list matches what is shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.servicesItemDisplayText)).getText().toString());
        }
        return texts;
    }

    private static Intent clickTile(FrontPageActivity activity, int position) {
        // getNextStartedActivity returns and consumes the intent the click started, so each click
        // is checked on its own; it is null if the click started nothing.
        tiles(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainOpensFrontPageWhoseTilesOpenShopAndTickets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The front page entry of MainActivity's navigation must start FrontPageActivity.
        main.findViewById(R.id.navigation_frontpage).performClick();
        assertEquals(FrontPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        FrontPageActivity activity = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        settle();
        // Seven tiles in this order; the positions clicked below (0 shop, 1 tickets, 2 Changers, 6
        // account) follow it.
        assertEquals(List.of("Shop", "My tickets", "Changers", "Route search", "Nearby", "Service info", "Account"),
                shownTexts(tiles(activity)));
        Intent shop = clickTile(activity, 0);
        assertEquals(ShoppingActivity.class.getName(), shop.getComponent().getClassName());
        // Shop and tickets are told apart by the boolean extras their intents carry.
        assertTrue(shop.getBooleanExtra("OPEN_WEBSHOP", false));
        Intent tickets = clickTile(activity, 1);
        assertTrue(tickets.getBooleanExtra("OPEN_PURCHASES", false));
        assertEquals(UserSettingsActivity.class.getName(), clickTile(activity, 6).getComponent().getClassName());
    }

    @Test
    public void changersTileShowsTheConsumersProgress() throws Exception {
        // Logs in before the activity exists so the consumer data the tile reads is already there;
        // the callback ignores the response.
        AppSession.getInstance().login(r -> true, "test.user@example.com", "Secret123", null, null);
        settle();
        FrontPageActivity activity = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        settle();
        TextView progress = tiles(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.alertTagNumber);
        // The tile at position 2 shows the figure in its alert tag view.
        assertEquals("40 %", progress.getText().toString());
    }

    @Test
    public void accountTileOpensTheSettingsWhoseTravelCardRowOpensTheList() throws Exception {
        AppSession.getInstance().login(r -> true, "test.user@example.com", "Secret123", null, null);
        settle();
        FrontPageActivity activity = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        // The settings activity is built from the very intent the tile started, so whatever extras
        // the tile adds reach it.
        Intent account = clickTile(activity, 6);
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, account).setup().get();
        settle();
        View row = settings.findViewById(R.id.settings_manage_travelcards_button);
        // The travel card row must be visible for a logged-in session before it is clicked.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals(TravelcardListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinIsAskedWhenConnectedWithoutASignedInSession() {
        FrontPageActivity activity = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        // No login and no settle: advancing the clock by one second lets delayed messages run,
        // after which the dialog tagged "AppPinDialog" must be present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AppPinDialog"));
    }

    @Test
    public void reorderFavouriteAndGridChoiceAreKept() throws Exception {
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // before a new one is created.
        ActivityController<FrontPageActivity> controller = Robolectric.buildActivity(FrontPageActivity.class).setup();
        FrontPageActivity activity = controller.get();
        RecyclerView list = tiles(activity);
        // reorder: drag the shop tile below the tickets tile, then leave reorder mode
        activity.findViewById(R.id.servicesListEditSelector).performClick();
        List<LauncherItem> items = itemsOf(activity);
        // Moves the item at 0 to 1: [shop, tickets, ...] becomes [tickets, shop, ...], as the new
        // activity below must show.
        items.add(1, items.remove(0));
        activity.findViewById(R.id.servicesListEditSelector).performClick();
        // favourite: in edit mode a tap marks the tile
        activity.findViewById(R.id.servicesListFavoritesSelector).performClick();
        // In favourite mode a tap on position 2 marks that tile; the check below expects the key
        // "favoriteTYPE_CHANGERS" in the "service_pref" preferences.
        tiles(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.findViewById(R.id.servicesListFavoritesSelector).performClick();
        // grid
        activity.findViewById(R.id.servicesListGridToggle).performClick();
        // list still refers to the same RecyclerView, so its layout manager shows the toggle's
        // effect directly.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        controller.pause().stop().destroy();

        // A new instance must restore the order, the favourite and the grid span that the
        // destroyed one saved.
        FrontPageActivity again = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        assertEquals("TYPE_PURCHASES", itemsOf(again).get(0).getTag());
        assertEquals("TYPE_SHOP", itemsOf(again).get(1).getTag());
        assertTrue(again.getSharedPreferences("service_pref", 0).getBoolean("favoriteTYPE_CHANGERS", false));
        assertEquals(3, ((GridLayoutManager) tiles(again).getLayoutManager()).getSpanCount());
    }

    @SuppressWarnings("unchecked")
    private static List<LauncherItem> itemsOf(FrontPageActivity activity) throws Exception {
        // Reads the private field "items" by reflection, so renaming that field makes this helper
        // throw NoSuchFieldException.
        java.lang.reflect.Field field = FrontPageActivity.class.getDeclaredField("items");
        field.setAccessible(true);
        return (List<LauncherItem>) field.get(activity);
    }
}
