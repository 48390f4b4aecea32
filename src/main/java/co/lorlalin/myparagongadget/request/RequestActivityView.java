/*
 * Callbacks through which the presenter hands the activity a fetched request list or an error
 * message.
 */
package co.lorlalin.myparagongadget.request;

import co.lorlalin.myparagongadget.entities.Request;

import java.util.ArrayList;

public interface RequestActivityView {

    void onFetchSuccess(ArrayList<Request> requestArrayList);
    void onFetchError(String error);
}
