/*
 * Deletes one file on a background thread and reports on the main thread whether the file is gone.
 */
package com.mivorio.dev854418.app973990;

import android.os.AsyncTask;

import java.io.File;

public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface FileDeleteCallback {
        void onDeleteFinished(boolean success);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File f = new File(paths[0]);
        // A file that does not exist counts as success; only the first path is used.
        return f.delete() || !f.exists();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The callback may be null; when present it runs on the main thread.
        if (callback != null) callback.onDeleteFinished(success);
    }
}
