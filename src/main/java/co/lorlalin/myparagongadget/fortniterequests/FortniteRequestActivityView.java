/*
 * Callbacks the screen implements to receive loaded requests or an error message.
 */
package co.lorlalin.myparagongadget.fortniterequests;

import co.lorlalin.myparagongadget.entities.Request;

import java.util.ArrayList;

public interface FortniteRequestActivityView {

    void onFetchSuccess(ArrayList<Request> requests);

    void onFetchError(String error);
}
