package co.lorlalin.myparagongadget.push;

/**
 * Accepted Fortnite request, sent to the requester's uid topic.
 */
public class PushRequestFortAcceptedPostAsync extends PushPostAsync {

    @Override
    protected String getAction() {
        return "FORTREQUEST";
    }

    @Override
    protected String getTopic(String... params) {
        return params[3];
    }
}
