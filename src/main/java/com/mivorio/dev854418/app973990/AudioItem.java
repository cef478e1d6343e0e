/*
 * Describes one playlist track: its URI, title, description and kind, plus optional tag fields.
 * Its helpers derive behaviour from the kind, and two items count as the same when kind, URI and
 * title match. Items travel between components as a Parcelable whose write order and read order
 * match field for field.
 */
package com.mivorio.dev854418.app973990;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class AudioItem implements Parcelable {

    // The strings of the <Class>_track_types arrays, in lower case: asset_file, remote_file, live_stream, remote_playlist.
    public enum TrackType {
        ASSET_FILE, REMOTE_FILE, LIVE_STREAM, REMOTE_PLAYLIST;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }

        static TrackType parse(String name) {
            // Trimming and upper-casing with Locale.ROOT make " live_stream" parse on any device
            // locale; an unknown name throws IllegalArgumentException.
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET_FILE);

    public String title;
    public String description;
    public String uri; // a path relative to the playlist's assets folder, or a URL
    public String artist;
    public String album;
    public String year;
    public TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == TrackType.ASSET_FILE;
    }

    public boolean isDownloadable() {
        return type == TrackType.REMOTE_FILE;
    }

    public boolean isUriShareable() {
        return type != TrackType.ASSET_FILE;
    }

    public boolean isSameAs(AudioItem other) {
        // Description, artist, album and year are ignored; a null URI or title equals only null.
        return other != null && type == other.type && equal(uri, other.uri) && equal(title, other.title);
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        // a == b also covers two nulls; a null a with a non-null b gives false.
        return a == b || (a != null && a.isSameAs(b));
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    //region(Parcelable)
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order (uri, title, description, type, artist, album, year) must match
        // createFromParcel exactly; type must not be null here.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readString calls take uri,
            // title and description in the order they were written.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
    //endregion
}
