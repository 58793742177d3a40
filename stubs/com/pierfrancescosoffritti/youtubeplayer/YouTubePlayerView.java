/*
 * Stand-in for the video player view and its video service, which no registry serves and which
 * can't be reached here: it plays nothing. It is ready at once, and shows as text which video is
 * cued and from which second. Only the members that AboutFragment calls, under the names it
 * calls them by.
 */
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readies the player, then calls the listener's a().
     */
    public void a(a_2 listener, boolean option) {
        listener.a();
    }

    /**
     * Cues the video at the given second and shows which.
     */
    public void b(String videoId, float seconds) {
        setText("Video " + videoId + " cued at " + seconds + " s");
    }

    /**
     * The call that follows a cue: the stand-in has nothing to do.
     */
    public void g() {
    }

    /**
     * Releases the player: the cued video is dropped and no longer shown.
     */
    public void release() {
        setText("");
    }
}
