/*
 * Callback through which the request list reports a tapped row.
 */
package co.lorlalin.myparagongadget.request.adapters;

import co.lorlalin.myparagongadget.entities.Request;

public interface RequestOnclick {
    void onButtonClick(Request request);
}
