// Stand-in for ExoPlayer v1's playback error type.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
