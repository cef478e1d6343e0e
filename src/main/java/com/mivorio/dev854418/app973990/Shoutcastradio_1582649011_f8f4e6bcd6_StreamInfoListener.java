/*
 * Listener for a stream-info lookup of one item: results go to the owner's loadTrackInfo, and some
 * errors keep the returned HTML.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649011_f8f4e6bcd6_StreamInfoListener
		implements StreamInfoTask.TrackLookupListener
{
	final Shoutcastradio_1582649011_f8f4e6bcd6 owner;
	final AudioItem item;

	Shoutcastradio_1582649011_f8f4e6bcd6_StreamInfoListener(Shoutcastradio_1582649011_f8f4e6bcd6 ref, AudioItem item)
	{
		owner = ref;
		this.item = item;
	}

	@Override
	public final void onResult(StreamStats stats)
	{
		owner.loadTrackInfo(item, stats);
	}

	@Override
	public final void onError(String html, int errCode)
	{
		// Only error codes -3 and -1 store the HTML in lastBadHtml; any other code is ignored, and
		// nothing else happens on error.
		if (errCode == -3 || errCode == -1)
			owner.lastBadHtml = html;
	}
}
