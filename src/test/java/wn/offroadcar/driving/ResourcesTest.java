/*
 * Robolectric tests that check the app's compiled resources against the manifest, a layout,
 * attribute sets, themes and several Play services R classes. Each test reads resources through
 * the shared application context and compares them with fixed strings, ids or flags. The tests
 * share no mutable state and need no call order. The last test uses reflection to require every
 * library R field to exist in the app's R with an equal value.
 */
package wn.offroadcar.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Robolectric's application for the test, so every lookup uses the app's merged resources and
     * package name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void manifestNamesTheAppsResources() throws Exception {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        assertEquals("Offroad Car Driving", info.loadLabel(pm).toString());
        assertEquals(R.drawable.app_icon, info.icon);
        assertEquals(R.drawable.app_banner, info.banner);
        assertEquals(R.style.UnityThemeSelector, info.theme);
        // The meta-data is read as an int, so it matches only if it resolves to the same value as
        // the integer resource.
        assertEquals(context.getResources().getInteger(R.integer.google_play_services_version),
                info.metaData.getInt("com.google.android.gms.version"));
    }

    @Test
    public void ratingDialogInflatesWithItsViewsAndTexts() {
        // A null parent is enough here: the view is inflated only to look up children by id.
        View dialog = LayoutInflater.from(context).inflate(R.layout.ratingdialog, null);
        TextView text = dialog.findViewById(R.id.textView);
        text.setText(R.string.s2);
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        bar.setRating(4);
        assertEquals(4f, bar.getRating(), 0f);
        assertEquals("Do you enjoy the drive? Please rate the game.", text.getText().toString());
        int[] texts = {R.string.s1, R.string.s2, R.string.s3, R.string.s4, R.string.s5, R.string.s6, R.string.s7};
        // The count of distinct texts equals the array length only if all seven strings differ;
        // two equal strings would give 6 and fail.
        assertEquals(texts.length, Arrays.stream(texts).mapToObj(context::getString).distinct().count());
    }

    @Test
    public void adAttributesReadBackThroughStyleable() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "ad-unit-1").addAttribute(R.attr.adSize, "BANNER").build();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdsAttrs);
        assertEquals("ad-unit-1", a.getString(R.styleable.AdsAttrs_adUnitId));
        assertEquals("BANNER", a.getString(R.styleable.AdsAttrs_adSize));
        // adSizes was never added to the attribute set, so its slot reads as null.
        assertNull(a.getString(R.styleable.AdsAttrs_adSizes));
        // After recycle the array is returned to the framework and must not be read again.
        a.recycle();
    }

    @Test
    public void themesSetTheirWindows() {
        int[] window = {android.R.attr.windowFullscreen, android.R.attr.windowNoTitle, android.R.attr.windowIsTranslucent};
        TypedArray game = context.obtainStyledAttributes(R.style.UnityThemeSelector, window);
        // Indices follow the window array: the game theme must be fullscreen and untitled but not
        // translucent. A missing attribute reads as false.
        assertTrue(game.getBoolean(0, false) && game.getBoolean(1, false) && !game.getBoolean(2, false));
        TypedArray purchase = context.obtainStyledAttributes(R.style.Theme_IAPTheme, window);
        assertTrue(!purchase.getBoolean(0, false) && purchase.getBoolean(1, false) && purchase.getBoolean(2, false));
    }

    @Test
    public void playServicesRClassesResolveLikeTheAppsR() throws Exception {
        String[] libraries = {"admob.impl.license", "admob.license", "common.license", "gass", "gass.license"};
        for (String library : libraries) {
            for (Class<?> type : Class.forName("com.google.android.gms." + library + ".R").getClasses()) {
                // Looks up the nested class with the same simple name in the app's R, such as
                // R$string; a missing class throws and fails the test.
                Class<?> own = Class.forName(R.class.getName() + "$" + type.getSimpleName());
                for (Field field : type.getFields()) {
                    Object value = field.get(null);
                    // deepEquals compares styleable int arrays by content rather than identity.
                    assertTrue(library + " " + field, Objects.deepEquals(own.getField(field.getName()).get(null), value));
                    // Integer fields of styleable are indices into those arrays, not resource ids,
                    // so they are not resolved to names.
                    if (value instanceof Integer id && !type.getSimpleName().equals("styleable")) {
                        // Only the Theme_ prefix is turned back into a dot, so the field
                        // Theme_IAPTheme in style must resolve to package:style/Theme.IAPTheme.
                        assertEquals(context.getPackageName() + ":" + type.getSimpleName() + "/" + field.getName().replace("Theme_", "Theme."),
                                context.getResources().getResourceName(id));
                    }
                }
            }
        }
    }
}
