package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio1582649522D032af80d1Closure18 implements Runnable {
	final Shoutcastradio_1582649522_d032af80d1 this$0;

	Shoutcastradio1582649522D032af80d1Closure18(Shoutcastradio_1582649522_d032af80d1 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
