package com.mivorio.dev854418.app973990;

import android.content.Context;

public class PodcastPreferences {

    // The app has a single player: MediaPlayer on a data source or stream
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
