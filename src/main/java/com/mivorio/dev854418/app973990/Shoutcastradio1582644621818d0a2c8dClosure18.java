package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio1582644621818d0a2c8dClosure18
  implements Runnable
{
  final Shoutcastradio_1582644621_818d0a2c8d owner;

  Shoutcastradio1582644621818d0a2c8dClosure18(Shoutcastradio_1582644621_818d0a2c8d owner)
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
