/*
 * Lookup callback for one activity and audio item: a result goes to the activity's
 * prepareTrackInfo with the item, and some errors record the failing URL.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649277_d053023625_StreamInfoListener implements StreamInfoTask.TrackLookupListener {
	// Activity
	final Shoutcastradio_1582649277_d053023625 activity;

	// Audio item to look up
	final AudioItem item;

	// Constructor
	Shoutcastradio_1582649277_d053023625_StreamInfoListener( final Shoutcastradio_1582649277_d053023625 activity, final AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult( final StreamStats stats ) {
		this.activity.prepareTrackInfo( this.item, stats );
	}

	@Override
	public final void onError( final String url, final int error ) {
		// Remember the string for these error codes
		if ( error == -3 || error == -1 ) {
			this.activity.lastBadHtml = url;
		}
	}
}
