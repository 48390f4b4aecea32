/*
 * Storage step for a group post; the presenter calls it with the application context.
 */
package co.lorlalin.myparagongadget.fortnitegroup;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.FortGroup;

public interface GroupFortniteActivityRepository {

    void doGroupAdd(FortGroup group,Context context);
}
