package co.lorlalin.myparagongadget.push;

/**
 * Join request for a Paragon group, sent to the group owner's uid topic.
 */
public class PushMessagePostAsync extends PushPostAsync {

    @Override
    protected String getAction() {
        return "MAIN";
    }

    @Override
    protected String getTopic(String... params) {
        return params[3];
    }
}
