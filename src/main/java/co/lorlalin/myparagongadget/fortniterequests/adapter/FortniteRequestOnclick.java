/*
 * Callback for a press of a request row's button, given that row's Request.
 */
package co.lorlalin.myparagongadget.fortniterequests.adapter;

import co.lorlalin.myparagongadget.entities.Request;

public interface FortniteRequestOnclick {
    void onButtonClick(Request request);
}
