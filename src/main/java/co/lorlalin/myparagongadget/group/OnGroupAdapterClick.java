/*
 * Callback that receives the Group belonging to a clicked container.
 */
package co.lorlalin.myparagongadget.group;

import co.lorlalin.myparagongadget.entities.Group;

//Group Adapter Interface
public interface OnGroupAdapterClick {
    void onContainerClick(Group group);
}
