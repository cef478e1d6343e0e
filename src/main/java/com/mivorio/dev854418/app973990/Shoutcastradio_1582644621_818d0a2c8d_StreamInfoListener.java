package com.mivorio.dev854418.app973990;

/**
 * Passes a successful lookup's stats for its item to the owner's onTrackInfoFetched. On error
 * codes -3 or -1 it stores the returned HTML in the owner's lastBadHtml, and it ignores every
 * other code.
 */
final class Shoutcastradio_1582644621_818d0a2c8d_StreamInfoListener
  implements StreamInfoTask.TrackLookupListener
{
  final Shoutcastradio_1582644621_818d0a2c8d owner;
  final AudioItem item;

  Shoutcastradio_1582644621_818d0a2c8d_StreamInfoListener(Shoutcastradio_1582644621_818d0a2c8d owner, AudioItem item)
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
    this.owner.onTrackInfoFetched(this.item, stats);
  }
}
