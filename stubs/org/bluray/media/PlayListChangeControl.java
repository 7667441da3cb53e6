// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package org.bluray.media;

import javax.media.Control;

import org.bluray.net.BDLocator;

/**
 * A player control that switches the playlist being played.
 */
public interface PlayListChangeControl extends Control
{
    void selectPlayList(BDLocator locator);
}
