package com.mivorio.dev854418.app973990;

/**
 * Callback for online stream lookups.
 */
final class Audio533080_StreamInfoListener 
	implements StreamInfoTask.TrackLookupListener {

	final Audio533080 activity;
	final AudioItem item;
	
	
	Audio533080_StreamInfoListener(Audio533080 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	/**
	 * Hands the stream stats to the activity.
	 */
	@Override
	public final void onResult(StreamStats stats) {
		// Passes the item captured at construction, so the result stays tied to the track that
		// started the lookup.
		activity.onTrackInfoFetched(item, stats);
	}

	/**
	 * Every other status is dropped. This callback never closes a dialog and never clears the
	 * activity's running task.
	 */
	@Override
	public final void onError(String error, int status) {				
		// Only these two status codes record the error message.
		if (status == -3 || status == -1) {
			activity.lastErrorHtml = error;
		}
	}
}
