/*
 * Builds the launcher activity, prints its title and entries, and clicks the entry equal to the
 * screen property, or the first one. It then builds the activity that click asked for with the
 * same intent and lets the app's services run until quiet. Finally it prints that screen's title,
 * its track title and the texts of every RecyclerView row. Services are kept per class name, so
 * the AudioService that hands out its binder is the same instance that later start intents reach.
 */
package com.mivorio.dev854418.app973990;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

// Starts the app under Robolectric from its launcher and prints what it shows (not a test: its name escapes surefire's pattern):
//   mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen="<title>"]
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Keyed by service class name, so each service is built and created once and reused by later
     * binds and starts.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The screens bind AudioService: hand them its binder
        ComponentName audio = new ComponentName(app, "com.mivorio.dev854418.app973990.AudioService");
        Intent bind = new Intent().setComponent(audio);
        // Robolectric answers any bindService for this component with this binder, so the screens
        // connect to the one AudioService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(audio, service(bind).get().onBind(bind));
        // Robolectric plays no sound: every track or stream is a simulated one of 2 s
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        System.out.println("== " + launcher.getTitle());
        // Without the property wanted is null, no entry equals it and chosen stays 0, the first
        // entry; if several entries match, the last one wins.
        String wanted = System.getProperty("screen");
        int chosen = 0;
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
            if (list.getItemAtPosition(i).equals(wanted))
                chosen = i;
        }

        // The launcher's shadow records the activity it starts instead of launching it, so the
        // next line can pick up that intent.
        list.performItemClick(null, chosen, chosen);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle(app);
        System.out.println("== " + screen.getTitle());
        TextView track = screen.findViewById(R.id.track_title);
        // Screens without a track_title view give null here and print no track line.
        if (track != null)
            System.out.println("  [" + track.getText() + "]");
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder created and bound straight from the adapter, so
            // every row prints, not only those a layout pass would show.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("  " + texts(holder.itemView));
        }
    }

    private ServiceController<?> service(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name))
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        return services.get(name);
    }

    // Runs the main looper and the services the app starts until nothing more happens for half a second
    private void settle(Application app) throws Exception {
        // quiet counts rounds in a row with no started service; any start resets it, so the loop
        // ends after five idle rounds of 100 ms.
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // Every start is delivered with flags 0 and start id 1.
                service(intent).withIntent(intent).startCommand(0, 1);
                quiet = 0;
            } else {
                Thread.sleep(100);
                quiet++;
            }
        }
    }

    /**
     * A TextView gives its text; a ViewGroup joins its children's non-empty texts depth-first with
     * " | ", so "Song", "" and a group holding "Artist" give "Song | Artist"; any other view gives
     * "".
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (text.length() > 0)
                sb.append(sb.length() > 0 ? " | " : "").append(text);
        }
        return sb.toString();
    }
}
