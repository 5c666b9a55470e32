/*
 * Checks that the app's resources load under Robolectric by reading the app name string.
 */
package build;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import net.payiq.kilpilahti.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
  @Test
  public void resourcesLoad() {
    Context c = RuntimeEnvironment.getApplication();
    // Any resource mismatch or missing merge makes this lookup fail before the other tests run.
    assertEquals("Kilpilahti", c.getString(R.string.app_name));
  }
}
