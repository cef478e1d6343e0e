/*
 * Checks that SetRingtoneService, given an audio item and a RingtoneManager type, copies the asset
 * into the public folder for that type and inserts a MediaStore row flagged for that type only. It
 * then expects the inserted uri to become that type's default and a RINGTONE_SET broadcast, while
 * an asset that cannot be copied sets no default and broadcasts ERROR. The provider registered
 * under the MediaStore authority keeps the last inserted values in the static field inserted, and
 * a local receiver collects each broadcast action in heard.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Prefix of every extra and action name the service reads or sends; the receiver cuts it off,
     * so heard holds bare names such as RINGTONE_SET.
     */
    private static final String P = "com.mivorio.dev854418.app973990.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Static because Robolectric, not the test, creates the provider instance; it holds the values
     * of the latest insert.
     */
    private static ContentValues inserted;

    // Stands in for the system MediaStore: keeps the row and types it as audio, as RingtoneManager checks
    public static class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Appending id 7 gives the row uri that the first test expects at the end of the default
         * notification uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserted = values; return ContentUris.withAppendedId(uri, 7); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return "audio/x-wav"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
        filter.addAction(P + "ERROR");
        // An intent matches a filter only if every category it carries is in the filter, so this
        // lets broadcasts that carry the default category match too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction().substring(P.length()));
            }
        }, filter);
    }

    private void setAs(String asset, int type) {
        AudioItem item = new Playlist.PlaylistBuilder("A/p", "A").addTracks(new String[]{asset}, new String[]{"Tone"},
                new String[]{""}, new String[]{"asset_file"}).build().getItem(0);
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(P + "AUDIO_ITEM", item);
        intent.putExtra(P + "AUDIO_FOLDER", "");
        intent.putExtra(P + "RINGTONE_TYPE", type);
        // Calling onHandleIntent directly on the created service does the work synchronously on
        // the test thread, so the file, row and setting exist when it returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // LocalBroadcastManager delivers through the main looper, so the broadcasts reach heard
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsTheDefaultSoundOfTheGivenType() {
        setAs("tone_2.wav", RingtoneManager.TYPE_NOTIFICATION);

        // length() is 0 for a missing file, so this checks both that the copy exists and that it
        // has content.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "tone_2.wav").length() > 0);
        assertEquals(true, inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertEquals(false, inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION).toString().endsWith("/audio/media/7"));
        // Only the requested type's default changes; the ringtone default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("[RINGTONE_SET]", heard.toString());
    }

    @Test
    public void anItemThatCannotBeCopiedIsAnError() {
        setAs("missing.wav", RingtoneManager.TYPE_ALARM);

        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals("[ERROR]", heard.toString());
    }
}
