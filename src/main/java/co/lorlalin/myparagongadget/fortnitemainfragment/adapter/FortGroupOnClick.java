/*
 * Callbacks a row's buttons fire, each receiving the group shown in that row.
 */
package co.lorlalin.myparagongadget.fortnitemainfragment.adapter;

import co.lorlalin.myparagongadget.entities.FortGroup;

public interface FortGroupOnClick {

    void onContactClick(FortGroup fortGroup);
    void onInfoClick(FortGroup fortGroup);
    void onChatClick(FortGroup fortGroup);
}
