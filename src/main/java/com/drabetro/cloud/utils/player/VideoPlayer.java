package com.drabetro.cloud.utils.player;

/**
 * Holds the renderer builder type of the player. Playback itself goes through the player stand-in.
 */
public class VideoPlayer {

    public interface RendererBuilder {
    }
}
