// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package javax.tv.service.selection;

/**
 * Where the player presents a selected service.
 */
public interface ServiceContext
{
}
