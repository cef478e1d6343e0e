package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582645785Ce568cb242Closure16
  implements TrackDetailsListener
{
  final Shoutcastradio_1582645785_ce568cb242 owner;
  final AudioItem item;

  Shoutcastradio1582645785Ce568cb242Closure16(Shoutcastradio_1582645785_ce568cb242 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackDetails(TrackDetails details)
  {
    this.owner.removeDialog(3);
    Shoutcastradio_1582645785_ce568cb242.access$4300(this.owner);
    this.owner.trackInfoTitle = this.item.title;
    if (details != null)
    {
      this.owner.trackInfoArtist = details.artist;
      this.owner.trackInfoAlbum = details.album;
      this.owner.trackInfoYear = details.year;
    }
    else
    {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    Shoutcastradio_1582645785_ce568cb242.access$4100(this.owner);
    this.owner.showingTrackInfo = true;
    Shoutcastradio_1582645785_ce568cb242.access$4500(this.owner);
    this.owner.showDialog(2);
  }
}
