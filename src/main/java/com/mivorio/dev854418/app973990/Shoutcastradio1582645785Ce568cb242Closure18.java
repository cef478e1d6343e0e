package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio1582645785Ce568cb242Closure18
  implements Runnable
{
  final Shoutcastradio_1582645785_ce568cb242 owner;

  Shoutcastradio1582645785Ce568cb242Closure18(Shoutcastradio_1582645785_ce568cb242 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
