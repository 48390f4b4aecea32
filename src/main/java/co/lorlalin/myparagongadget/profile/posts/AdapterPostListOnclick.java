/*
 * Callback for a click on a list item's container, given that item's Group.
 */
package co.lorlalin.myparagongadget.profile.posts;

import co.lorlalin.myparagongadget.entities.Group;

public interface AdapterPostListOnclick {
    void onContainerClick(final Group group);
}
