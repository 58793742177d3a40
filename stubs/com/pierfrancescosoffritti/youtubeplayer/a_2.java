/*
 * Stand-in for the video player library's "player ready" listener, which no registry serves:
 * only the member that AboutFragment calls, under the name it calls it by.
 */
package com.pierfrancescosoffritti.youtubeplayer;

public interface a_2 {

    /**
     * Called once the player is ready.
     */
    void a();
}
