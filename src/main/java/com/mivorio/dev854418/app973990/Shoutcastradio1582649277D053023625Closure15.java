package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649277D053023625Closure15 implements StreamInfoTask.TrackLookupListener {
	// Activity
	final Shoutcastradio_1582649277_d053023625 activity;

	// Audio item to look up
	final AudioItem item;

	// Constructor
	Shoutcastradio1582649277D053023625Closure15( final Shoutcastradio_1582649277_d053023625 activity, final AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult( final StreamStats stats ) {
		Shoutcastradio_1582649277_d053023625.access$2700( this.activity, this.item, stats );
	}

	@Override
	public final void onError( final String url, final int error ) {
		// Remember the string for these error codes
		if ( error == -3 || error == -1 ) {
			this.activity.lastBadHtml = url;
		}
	}
}
