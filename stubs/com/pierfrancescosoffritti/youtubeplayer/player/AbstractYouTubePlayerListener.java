// Stand-in for the YouTube player library's AbstractYouTubePlayerListener: the base a player
// listener extends (the project's listener implements every callback).
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * No empty callback bodies here, unlike the library class.
 */
public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
}
