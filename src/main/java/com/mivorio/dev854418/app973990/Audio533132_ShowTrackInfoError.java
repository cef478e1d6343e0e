package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Audio533132_ShowTrackInfoError implements Runnable {
	final Audio533132 audio;

	Audio533132_ShowTrackInfoError(Audio533132 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, 
			Toast.LENGTH_LONG).show();
	}
}
