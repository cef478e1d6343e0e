/*
 * Checks how a playlist's current index moves under advance and previous for each repeat mode and
 * under shuffle, with no playback involved. Each playlist holds n asset tracks named trackN.mp3,
 * and an index of -1 means playback has ended.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The file names are reused as titles and descriptions.
     */
    private static Playlist playlist(int n) {
        String[] files = new String[n];
        String[] types = new String[n];
        for (int i = 0; i < n; i++) {
            files[i] = "track" + i + ".mp3";
            types[i] = "asset_file";
        }
        return new Playlist.PlaylistBuilder("Test/playlist", "Test").addTracks(files, files, files, types).build();
    }

    @Test
    public void advanceAndPreviousFollowTheRepeatMode() {
        Playlist p = playlist(3);
        // The first manual advance of a fresh playlist lands on 0, previous at 0 stays at 0, and
        // with repeat OFF completing the last track, index 2, gives -1.
        p.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(0, p.getCurrentIndex());
        p.setCurrentIndex(2);
        p.advance(Playlist.AdvanceReason.COMPLETED);
        assertEquals(-1, p.getCurrentIndex());

        // ALL_TRACKS wraps both ways: completing index 2 gives 0, and previous from 0 gives 2.
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.setCurrentIndex(2);
        p.advance(Playlist.AdvanceReason.COMPLETED);
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(2, p.getCurrentIndex());

        // ONE_TRACK keeps index 1 on completion, while a manual advance still moves to 2.
        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        p.setCurrentIndex(1);
        p.advance(Playlist.AdvanceReason.COMPLETED);
        assertEquals(1, p.getCurrentIndex());
        p.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(2, p.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheCurrentOne() {
        // Starting at 5, the start plus seven completions visit all eight indexes exactly once, so
        // the shuffle begins with the current track.
        Playlist p = playlist(8);
        p.setCurrentIndex(5);
        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        p.shuffle();
        Set<Integer> played = new HashSet<>();
        played.add(p.getCurrentIndex());
        for (int i = 1; i < 8; i++) {
            p.advance(Playlist.AdvanceReason.COMPLETED);
            played.add(p.getCurrentIndex());
        }
        assertEquals(8, played.size());
        int last = p.getCurrentIndex();
        // Previous and then a manual advance return to the same track, so previous steps back
        // through the shuffled order, not the list order.
        p.previous();
        p.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(last, p.getCurrentIndex());

        // With ALL_TRACKS, completing the shuffle's last track wraps to its first one, index 5.
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.advance(Playlist.AdvanceReason.COMPLETED);
        assertEquals(5, p.getCurrentIndex());
        // Back at the last shuffled track with repeat OFF, completion gives -1.
        p.repeatMode = Playlist.RepeatMode.OFF;
        p.setCurrentIndex(last);
        p.advance(Playlist.AdvanceReason.COMPLETED);
        assertEquals(-1, p.getCurrentIndex());
    }
}
