package co.lorlalin.myparagongadget.freechat;

import co.lorlalin.myparagongadget.push.PushPostAsync;

/**
 * Free chat message, sent to the "freechat" topic. extra_information is the sender's uid.
 */
public class PushMessageFreeChatAsync extends PushPostAsync {

    @Override
    protected String getAction() {
        return "FREECHAT";
    }

    @Override
    protected String getTopic(String... params) {
        return "freechat";
    }
}
