/*
 * Callback that receives a Group together with its RequestSnap when a container is clicked.
 */
package co.lorlalin.myparagongadget.profile.requests;

import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.RequestSnap;

public interface AdapterRequesttListOnclick {
    void onContainerClick(Group group, RequestSnap requestSnap);
}
