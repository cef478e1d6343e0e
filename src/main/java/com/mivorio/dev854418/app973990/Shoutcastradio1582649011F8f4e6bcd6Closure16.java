package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649011F8f4e6bcd6Closure16
		implements TrackDetailsListener
{
	final Shoutcastradio_1582649011_f8f4e6bcd6 owner;
	final AudioItem item;

	Shoutcastradio1582649011F8f4e6bcd6Closure16(Shoutcastradio_1582649011_f8f4e6bcd6 ref, AudioItem item)
	{
		owner = ref;
		this.item = item;
	}

	// Fills in the track info from the looked-up details and shows the track info dialog.
	@Override
	public final void onTrackDetails(TrackDetails details)
	{
		owner.removeDialog(3);
		Shoutcastradio_1582649011_f8f4e6bcd6.access$4300(owner);
		owner.trackInfoTitle = item.title;
		if (details != null)
		{
			owner.trackInfoArtist = details.artist;
			owner.trackInfoAlbum = details.album;
			owner.trackInfoYear = details.year;
		} else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Shoutcastradio_1582649011_f8f4e6bcd6.access$4100(owner);
		owner.showingTrackInfo = true;
		Shoutcastradio_1582649011_f8f4e6bcd6.access$4500(owner);
		owner.showDialog(2);
	}
}
