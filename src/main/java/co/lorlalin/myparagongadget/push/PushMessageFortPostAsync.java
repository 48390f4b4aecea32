package co.lorlalin.myparagongadget.push;

/**
 * Join request for a Fortnite group, sent to the group owner's uid topic.
 */
public class PushMessageFortPostAsync extends PushPostAsync {

    @Override
    protected String getAction() {
        return "FORTMAIN";
    }

    @Override
    protected String getTopic(String... params) {
        return params[3];
    }
}
