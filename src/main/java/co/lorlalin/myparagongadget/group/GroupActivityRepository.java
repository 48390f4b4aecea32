/*
 * Contract for storing a group; results come back through the presenter.
 */
package co.lorlalin.myparagongadget.group;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.Group;

public interface GroupActivityRepository {
    void doGroupAdd(Group group, Context context);
}
