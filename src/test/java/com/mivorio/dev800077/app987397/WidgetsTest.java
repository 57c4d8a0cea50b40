/*
 * Robolectric tests for the app's widgets. They check that the list in audio_main is a
 * DetachingRecyclerView that drops its adapter and rows when it is removed from its parent, and
 * that ColumnGridLayoutManager changes its column count with the laid-out width only in a tablet
 * configuration. They also check that CustomCheckboxPreference's title has no line limit, and that
 * the manifest's single Glide module sets ARGB_8888 decoding. Each test builds its own Activity
 * and idles the main looper before it asserts, so that posted work has run.
 */
package com.mivorio.dev800077.app987397;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four widgets that layouts, preference screens and Glide load by name. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void listOfAudioMainDropsItsAdapterWhenDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.audio_main);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // Two items give two rows, because the list creates and binds one holder for each adapter
        // item.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 2; }
        });
        // Runs queued main-thread work, such as layout, so the child count below is final.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list instanceof DetachingRecyclerView);
        assertEquals(2, list.getChildCount());

        ((ViewGroup) list.getParent()).removeView(list);

        // Detaching from the window is what clears the adapter and the rows.
        assertNull(list.getAdapter());
        assertEquals(0, list.getChildCount());
    }

    /** A list twice as wide as a tablet's screen gets twice the columns once it has been laid out. */
    @Test
    @Config(qualifiers = "sw600dp-w1000dp")
    public void gridTakesItsColumnCountFromTheListWidthOnATablet() {
        // A list 2000 px wide, starting from 2 columns, is expected to end with 4 columns.
        assertEquals(4, spanCountOfAListOfWidth(2000));
    }

    @Test
    public void gridKeepsTheGivenColumnCountOnAPhone() {
        // Without tablet qualifiers, the same 2000 px width leaves the count of 2 unchanged.
        assertEquals(2, spanCountOfAListOfWidth(2000));
    }

    /**
     * Lays out a list of the given width inside a FrameLayout and returns the column count after
     * that layout.
     */
    private static int spanCountOfAListOfWidth(int widthPx) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        RecyclerView list = new DetachingRecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(manager);
        frame.addView(list, new FrameLayout.LayoutParams(widthPx, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Makes sure layout really gave the requested width, so the count reflects that width.
        assertEquals(widthPx, list.getWidth());
        return manager.getSpanCount();
    }

    @Test
    public void checkboxPreferenceTitleWraps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomCheckboxPreference preference = new CustomCheckboxPreference(activity);
        preference.setTitle("A preference title long enough to need a second line on a phone screen");

        // A null convertView makes getView create and bind a new row.
        View row = preference.getView(null, new LinearLayout(activity));

        TextView title = (TextView) row.findViewById(android.R.id.title);
        // Integer.MAX_VALUE means the title has no line cap, so a long title wraps.
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
    }

    /** Glide's own manifest parser finds the module, and the module sets the builder's decode format. */
    @Test
    public void glideModuleFromTheManifestPrefersArgb8888() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlideBuilder builder = new GlideBuilder(activity);
        // Reads the GlideModule entries declared in the manifest's meta-data, and exactly one is
        // expected.
        List<GlideModule> modules = new ManifestParser(activity).parse();
        assertEquals(1, modules.size());
        modules.get(0).applyOptions(activity, builder);
        // Reads the private field by name, so getDeclaredField throws NoSuchFieldException if
        // Glide names it differently.
        Field decodeFormat = GlideBuilder.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(builder));
    }
}
