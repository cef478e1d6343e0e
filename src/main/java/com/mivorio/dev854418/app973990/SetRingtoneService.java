/*
 * Runs on the IntentService worker thread, one intent at a time. It reads the item, asset folder
 * and sound type from the extras, copies the item's file into the public folder for that type,
 * registers the copy in the media store and makes it the default sound for that type. The outcome
 * goes out as a local RINGTONE_SET or ERROR broadcast carrying the type, and as a toast on the
 * main thread. Any IOException or RuntimeException on the way ends in the error broadcast.
 */
package com.mivorio.dev854418.app973990;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
==============================================================================================
SetRingtoneService

Copies an item to the shared Ringtones, Notifications or Alarms folder and makes it the
default sound of that type.
==============================================================================================
 */

public class SetRingtoneService extends IntentService {

    private static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE";
    private static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ERROR = "com.mivorio.dev854418.app973990.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type falls back to ringtone; a missing or untitled item gives an empty title,
        // which the media store row replaces with the file name.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String title = item != null && item.title != null ? item.title : "";
        String action = BROADCAST_RINGTONE_SET;
        String message;
        try {
            // A null item makes copy throw a NullPointerException, caught below as a
            // RuntimeException.
            File file = copy(item, folder, type);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title.isEmpty() ? file.getName() : title);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            if (mimeType != null)
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // Only the flag of the chosen type is set and IS_MUSIC is cleared, so the copy is
            // classed as that kind of sound and not as music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // Removes any row already recorded for this path before inserting, since copy reuses
            // the file name and may have overwritten an earlier copy.
            getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri uri = getContentResolver().insert(contentUri, values);
            // A failed insert becomes an IOException so it takes the error path.
            if (uri == null)
                throw new IOException(file.getAbsolutePath());
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            message = getString(type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound_set
                    : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound_set : R.string.ringtone_set, title);
        } catch (IOException | RuntimeException e) {
            action = BROADCAST_ERROR;
            message = getString(R.string.unable_to_set_sound, title);
        }
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_RINGTONE_TYPE, type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        // The screens' receivers are empty: the user hears from the service
        final String toast = message;
        // onHandleIntent runs off the main thread, so the toast is posted to the main looper; the
        // application context outlives the service, which may stop once the intent is handled.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show());
    }

    // The item as an asset, a local or a downloaded file, copied to the shared folder of its type
    private File copy(AudioItem item, String folder, int type) throws IOException {
        // Same mapping as the message: any type other than alarm or notification goes to
        // Ringtones.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException(dir.getAbsolutePath());
        // The copy is named after the last path segment of the item's uri, so an earlier copy with
        // that name is overwritten.
        File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri);
        } else {
            // A uri that is not an existing local file is read from the path AudioCacheMap
            // generates for it.
            File source = new File(item.uri);
            if (!source.isFile())
                source = new File(new AudioCacheMap().generatePath(item.uri));
            in = new FileInputStream(source);
        }
        // Nested finally blocks close the output and then the input even when reading or writing
        // fails; the input is also closed if the output file cannot be opened.
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }
}
