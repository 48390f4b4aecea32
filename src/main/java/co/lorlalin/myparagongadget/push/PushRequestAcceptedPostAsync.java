package co.lorlalin.myparagongadget.push;

/**
 * Accepted Paragon request, sent to the requester's uid topic.
 */
public class PushRequestAcceptedPostAsync extends PushPostAsync {

    @Override
    protected String getAction() {
        return "REQUEST";
    }

    @Override
    protected String getTopic(String... params) {
        return params[3];
    }
}
