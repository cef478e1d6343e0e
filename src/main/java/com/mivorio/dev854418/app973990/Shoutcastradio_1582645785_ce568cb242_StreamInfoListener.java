/*
 * Passes a successful lookup's stats for its item to the owner's onTrackInfoLoaded. On error codes
 * -3 or -1 it stores the returned HTML in the owner's lastBadHtml, and it ignores every other
 * code.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582645785_ce568cb242_StreamInfoListener
  implements StreamInfoTask.TrackLookupListener
{
  final Shoutcastradio_1582645785_ce568cb242 owner;
  final AudioItem item;

  Shoutcastradio_1582645785_ce568cb242_StreamInfoListener(Shoutcastradio_1582645785_ce568cb242 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onError(String html, int errorCode)
  {
    if ((errorCode == -3) || (errorCode == -1))
      this.owner.lastBadHtml = html;
  }

  @Override
  public final void onResult(StreamStats stats)
  {
    this.owner.onTrackInfoLoaded(this.item, stats);
  }
}
