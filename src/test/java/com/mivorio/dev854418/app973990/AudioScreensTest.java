/*
 * Runs one scenario for each of two player screens, given by class name and launcher title. The
 * scenario binds a test-created AudioService, opens the screen from the launcher's list, checks
 * its four tracks, plays the first one, and reads the three tags added for tone_1.wav in the track
 * info dialog. settle() hands the playlist manager's intents to a handler built for them on this
 * thread and AudioService's intents to the shared service, so that loading and playback happen
 * inside the test.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Audio533080 and Audio533132 as the launcher opens them: their tracks, playback through AudioService, an asset's tags
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class AudioScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each pair is the activity's simple class name and the launcher title that opens it; the
        // name also labels the test run.
        return Arrays.asList(new Object[][]{{"Audio533080", "Audio Player 2"}, {"Audio533132", "Audio Player 3"}});
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final String name;
    private final String title;
    private ServiceController<AudioService> audio;

    public AudioScreensTest(String name, String title) {
        this.name = name;
        this.title = title;
    }

    // Runs the main looper, the playlist manager's work on this thread and the intents sent to AudioService
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Intents for any other service are taken off the queue and dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String service = i.getComponent().getClassName();
            // Any class ending in _PlaylistManager counts as that screen's manager, so one loop
            // serves both screens.
            if (service.endsWith("_PlaylistManager"))
                Robolectric.buildIntentService(Class.forName(service).asSubclass(android.app.IntentService.class), i).create().handleIntent();
            else if (service.equals(AudioService.class.getName()))
                audio.withIntent(i).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void openedFromTheLauncherItPlaysItsTracksAndShowsAnAssetsTags() throws Exception {
        // Same media setup as the single-screen test, plus an album tag so every dialog field is
        // filled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = app.getAssets().openFd("tone_1.wav");
        DataSource tone1 = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(tone1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio");
        ShadowMediaMetadataRetriever.addMetadata(tone1, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(tone1, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        audio = Robolectric.buildService(AudioService.class).create();
        ComponentName service = new ComponentName(app, AudioService.class);
        // The screen's bind gets this instance's binder, so isPlaying below is asked of the
        // service the screen drives.
        shadowOf(app).setComponentNameAndServiceForBindService(service, audio.get().onBind(new Intent().setComponent(service)));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        // Finds the launcher row whose text is this screen's title.
        int position = 0;
        while (!title.equals(list.getItemAtPosition(position)))
            position++;
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The launcher must open the expected class in this package.
        assertEquals(getClass().getPackage().getName() + "." + name, intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        assertEquals(title, screen.getTitle());

        RecyclerView recycler = screen.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            rows.add(((TextView) recycler.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        // Four rows: these screens list one stream, not the two of Audio533929.
        assertEquals(List.of("Tone 1", "Tone 2", "Tone 3", "Mivorio Test FM"), rows);

        View row = recycler.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        settle();
        assertTrue(audio.get().isPlaying());
        assertEquals("Tone 1", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        assertTrue(row.performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals("Track info"))
                items.performItemClick(null, i, i);
        // Polls up to 100 times, 50 ms apart, until the latest dialog holds a year field, which
        // shows the track info dialog is up.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog().findViewById(R.id.year_text) instanceof TextView); i++) {
            Thread.sleep(50);
            settle();
        }
        String[] shown = new String[5];
        int[] ids = {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.description_text};
        // Reads every field regardless of visibility, since all five are expected to hold text.
        for (int i = 0; i < ids.length; i++)
            shown[i] = ((TextView) ShadowDialog.getLatestDialog().findViewById(ids[i])).getText().toString();
        assertEquals(List.of("Tone 1", "Mivorio", "Tones", "2020", "Two seconds of a test tone"), Arrays.asList(shown));
    }
}
