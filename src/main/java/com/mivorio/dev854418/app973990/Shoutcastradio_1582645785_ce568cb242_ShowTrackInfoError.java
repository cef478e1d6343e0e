/*
 * Runnable that closes dialog 3 on the owner and shows a long toast built from the
 * unable_to_get_track_info string, using the owner as the toast's context.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio_1582645785_ce568cb242_ShowTrackInfoError
  implements Runnable
{
  final Shoutcastradio_1582645785_ce568cb242 owner;

  Shoutcastradio_1582645785_ce568cb242_ShowTrackInfoError(Shoutcastradio_1582645785_ce568cb242 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
