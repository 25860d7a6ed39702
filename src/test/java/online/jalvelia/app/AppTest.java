/*
 * Checks, under Robolectric, that the packaged app starts with its manifest label, icons and
 * theme, and that its themes and launcher icons resolve to the expected colours and drawables. It
 * also checks that config values resolve both by name and by R id, and that every R field maps
 * back to its own type and entry name. Each test reads the same application Context and Resources
 * held in two fields. The helpers themed, color and byName only wrap lookups on them, and no test
 * depends on another's order.
 */
package online.jalvelia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ContextThemeWrapper;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as its host starts it from the manifest and the packaged resources. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * Robolectric builds this application from the manifest before each test instance, so the field
   * holds it without setup.
   */
  private final Context app = RuntimeEnvironment.getApplication();
  private final Resources res = app.getResources();

  @Test
  public void startsWithTheManifestsLabelIconsAndTheme() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals("online.jalvelia.app", app.getPackageName());
    assertEquals(R.string.app_name, info.labelRes);
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.mipmap.ic_launcher_round, info.roundIconRes);
    assertEquals(R.style.AppTheme, info.theme);
  }

  @Test
  public void themesGiveTheirColoursAndDrawables() {
    // The indices used below follow the order of attrs here: editTextBackground is 0, colorPrimary
    // 1, colorPrimaryDark 2.
    TypedArray theme = themed(R.style.AppTheme, android.R.attr.editTextBackground, android.R.attr.colorPrimary,
        android.R.attr.colorPrimaryDark);
    assertEquals(R.drawable.rn_edit_text_material, theme.getResourceId(0, 0));
    assertEquals(color(R.color.colorPrimary), theme.getColor(1, 0));
    assertEquals(color(R.color.colorPrimaryDark), theme.getColor(2, 0));

    TypedArray splash = themed(R.style.Theme_App_SplashScreen, android.R.attr.windowBackground);
    assertEquals(R.drawable.ic_launcher_background, splash.getResourceId(0, 0));
    // The splash window background is a layer list, and the checks below require layer 0 to be a
    // plain colour and layer 1 a bitmap.
    LayerDrawable background = (LayerDrawable) splash.getDrawable(0);
    assertEquals(color(R.color.splashscreen_background), ((ColorDrawable) background.getDrawable(0)).getColor());
    assertTrue(background.getDrawable(1) instanceof BitmapDrawable);

    for (int id : new int[] {R.mipmap.ic_launcher, R.mipmap.ic_launcher_round}) {
      // Both the square and the round launcher icon must be adaptive, with a colour background and
      // a bitmap foreground.
      AdaptiveIconDrawable icon = (AdaptiveIconDrawable) res.getDrawable(id, null);
      assertEquals(color(R.color.iconBackground), ((ColorDrawable) icon.getBackground()).getColor());
      assertTrue(icon.getForeground() instanceof BitmapDrawable);
    }
  }

  /**
   * Applies style on top of the app context and returns attrs resolved in that theme, indexed in
   * the order given.
   */
  private TypedArray themed(int style, int... attrs) {
    return new ContextThemeWrapper(app, style).obtainStyledAttributes(attrs);
  }

  private int color(int id) {
    return res.getColor(id, null);
  }

  @Test
  public void settingsResolveByNameAtRsIds() {
    assertEquals(8081, res.getInteger(byName("integer/react_native_dev_server_port", R.integer.react_native_dev_server_port)));
    assertEquals("localhost", res.getString(byName("string/react_native_dev_server_ip", R.string.react_native_dev_server_ip)));
    assertEquals("contain", res.getString(byName("string/expo_splash_screen_resize_mode", R.string.expo_splash_screen_resize_mode)));
    assertEquals("false", res.getString(byName("string/expo_splash_screen_status_bar_translucent",
        R.string.expo_splash_screen_status_bar_translucent)));
  }

  /**
   * Passes no type argument because the name carries it, asserts the lookup gives the same id as
   * R, then returns that id so the caller can read the value.
   */
  private int byName(String name, int id) {
    assertEquals(id, res.getIdentifier(name, null, app.getPackageName()));
    return id;
  }

  @Test
  public void everyIdOfRNamesItsResourceAndTheBundledAssetsOpen() throws Exception {
    int assets = 0;
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        int id = field.getInt(null);
        String name = field.getName();
        assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
        // Dots in style names become underscores in R fields, so the field name is mapped back
        // before comparing, e.g. Theme_App_SplashScreen becomes Theme.App.SplashScreen.
        assertEquals(type == R.style.class ? name.replace('_', '.') : name, res.getResourceEntryName(id));
        // Bundled assets are the fields with this prefix, and each must open as a raw stream.
        if (name.startsWith("node_modules_")) {
          byte[] head = new byte[4];
          try (InputStream in = res.openRawResource(id)) {
            // The first four bytes must be readable and more than 100 bytes must remain, so empty
            // or truncated assets fail, with the field name as the message.
            assertTrue(name, in.read(head) == 4 && in.available() > 100);
          }
          // Raw assets and prefixed resources of other types are checked against different
          // four-byte headers.
          assertArrayEquals(name, type == R.raw.class ? new byte[] {0, 1, 0, 0} : new byte[] {-119, 'P', 'N', 'G'}, head);
          assets++;
        }
      }
    }
    // Any change in the number of prefixed resources fails here.
    assertEquals(42, assets);
  }
}
