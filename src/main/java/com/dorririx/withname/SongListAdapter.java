package com.dorririx.withname;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows each saved song's file name in its own row (listitem_song).
 */
public class SongListAdapter extends ArrayAdapter<String> {
    public SongListAdapter(Context context, String[] songs) {
        super(context, R.layout.listitem_song, R.id.song_name, songs);
    }
}
