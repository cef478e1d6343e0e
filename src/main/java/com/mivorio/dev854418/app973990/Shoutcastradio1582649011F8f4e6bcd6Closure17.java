package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649011F8f4e6bcd6Closure17
		implements Runnable
{	
	final Shoutcastradio_1582649011_f8f4e6bcd6 owner;
	final AudioItem item;

	Shoutcastradio1582649011F8f4e6bcd6Closure17(Shoutcastradio_1582649011_f8f4e6bcd6 ref, AudioItem item)
	{
		owner = ref;
		this.item = item;
	}

	// Shows the track info dialog with only the item's own title and description.
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Shoutcastradio_1582649011_f8f4e6bcd6.access$4300(owner);
		Shoutcastradio_1582649011_f8f4e6bcd6.access$4500(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Shoutcastradio_1582649011_f8f4e6bcd6.access$4100(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
