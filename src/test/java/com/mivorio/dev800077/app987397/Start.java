/*
 * Launches one screen the way the tests do, then prints its title, each laid-out row's texts, the
 * player state and the now-playing fields to standard output. The screen comes from the "screen"
 * system property. Storage is granted before launch so the screen does not stop to ask, and the
 * Host is finished at the end.
 */
package com.mivorio.dev800077.app987397;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the screen named by -Dscreen (default Audioplayer_1592014278_cf4a91d5dd) through
 * Robolectric as Android would, with the permissions a user grants, and prints what it shows.
 * Run: mvn -q test -Dtest=Start -Dscreen=Audioplayer_1593080815_f8c65994da
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "Audioplayer_1592014278_cf4a91d5dd");
        // A bare class name gets this package prefixed, e.g. "Audioplayer_1593080815_f8c65994da"
        // becomes "com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da"; a name with
        // a dot is used as given.
        if (screen.indexOf('.') < 0) {
            screen = Start.class.getPackage().getName() + "." + screen;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host host = Host.start();
        Activity activity = host.launch(Class.forName(screen).asSubclass(Activity.class), null);
        System.out.println("Screen:  " + activity.getTitle());
        ViewGroup rows = activity.findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("Track " + (i + 1) + ": " + texts(rows.getChildAt(i)));
        }
        AudioService service = host.service(AudioService.class);
        // The service can be null here, which prints as "no player".
        System.out.println("State:   " + (service != null ? service.getState() : "no player"));
        System.out.println("Title:   " + text(activity, R.id.track_title));
        System.out.println("Time:    " + text(activity, R.id.time_current) + " / " + text(activity, R.id.time_total));
        host.finish();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // Collects a row's texts depth-first; a TextView ends the descent, and views that are
        // neither TextViews nor groups add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                if (!child.isEmpty()) {
                    // Empty texts are skipped and the rest joined with " | ", so two texts a and b
                    // give "a | b".
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
