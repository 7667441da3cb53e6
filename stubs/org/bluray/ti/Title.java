// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package org.bluray.ti;

import javax.tv.service.Service;

/**
 * A title on the disc.
 */
public interface Title extends Service
{
}
