/*
 * Inflates the generated view-binding classes under Robolectric and checks that their fields point
 * at the views in the inflated layouts. One test checks nested bindings and fields that wrap an
 * input layout's edit text, one checks the error bind raises for a view with no children, and one
 * finds every binding class in the compiled output by reflection and makes each one bind. Layouts
 * that only inflate inside an activity get a fresh FragmentActivity's inflater for each class.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.Method;

import net.payiq.kilpilahti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
  /**
   * Inflation goes through the app theme, so views whose styles come from the theme can be built.
   */
  private final ContextThemeWrapper context =
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
  private final LayoutInflater inflater = LayoutInflater.from(context);

  @Test
  public void inflatedLayoutsBindTheirViews() {
    // The nested binding's change-PIN button must sit directly inside the view with id
    // user_settings_user_options, proving the included layout was bound in place.
    UserSettingsBinding settings = UserSettingsBinding.inflate(inflater);
    assertSame(settings.getRoot().findViewById(R.id.user_settings_user_options),
        settings.userOptionsBinding.settingsChangePinButton.getParent());

    LoginFragmentBinding login = LoginFragmentBinding.inflate(inflater, null, false);
    assertSame(login.edLogin, login.edLoginInput.getEditText());
    assertSame(login.edPassword, login.edPasswordInput.getEditText());

    FrontPageBinding front = FrontPageBinding.inflate(inflater);
    assertSame(front.getRoot().findViewById(R.id.carbonProgressBarLayout),
        front.carbonProgressBarLayout.progressBar.getParent());
  }

  @Test
  public void bindReportsTheFirstMissingId() {
    try {
      // An empty LinearLayout has none of the required ids; the exception message names the first
      // one bind checks.
      ToolbarBinding.bind(new LinearLayout(context));
      fail();
    } catch (NullPointerException e) {
      assertEquals("Missing required view with ID: net.payiq.kilpilahti:id/action_delete",
          e.getMessage());
    }
  }

  /** Every binding binds its own layout: inflate where it has one, else bind the inflated view. */
  @Test
  public void everyLayoutBinds() throws Exception {
    // Lists the compiled classes in target/classes, so the test depends on that build output
    // directory; if it is absent, list returns null and the loop fails.
    String[] names = new File("target/classes/app/binding").list();
    int count = 0;
    for (String file : names) {
      // Names with a dollar sign are nested or generated inner classes, not bindings.
      if (file.contains("$")) {
        continue;
      }
      Class<?> type = Class.forName("app.binding." + file.replace(".class", ""));
      // Layouts holding map fragments inflate only through an activity; one each, as their
      // fragment ids repeat.
      LayoutInflater inflater = LayoutInflater.from(
          Robolectric.buildActivity(FragmentActivity.class).create().get());
      Object binding = null;
      for (Method m : type.getMethods()) {
        // Picks any three-argument inflate (inflater, parent, attachToParent); if several match,
        // the last one found wins.
        if (m.getName().startsWith("inflate") && m.getParameterCount() == 3) {
          binding = m.invoke(null, inflater, null, false);
        }
      }
      if (binding == null) {
        // Turns the class name into its layout name: MapViewBinding2 becomes MapView2, then
        // Map_View2, then map_view2; digits are not split off.
        String layout = type.getSimpleName().replaceAll("Binding(\\d*)$", "$1")
            .replaceAll("(?<!^)([A-Z])", "_$1").toLowerCase();
        int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
        // Classes without a three-argument inflate are bound to their layout inflated by resource
        // id instead.
        binding = type.getMethod("bind", View.class).invoke(null, inflater.inflate(id, null));
      }
      assertTrue(type.isInstance(binding));
      count++;
    }
    // The count only has a lower bound, so adding bindings does not break the test.
    assertTrue(count >= 68);
  }
}
