/*
 * A media title and playable address for the player; Serializable.
 */
package com.dorvito.function.player.bean;

import java.io.Serializable;

public interface IVideoInfo extends Serializable {

    String getMediaName();

    String getMediaPath();
}
