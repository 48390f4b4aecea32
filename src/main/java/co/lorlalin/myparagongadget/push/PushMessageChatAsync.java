package co.lorlalin.myparagongadget.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paragon group chat message, sent to the group's chat topic.
 */
public class PushMessageChatAsync extends PushPostAsync {

    @Override
    protected String getAction() {
        return "CHAT";
    }

    @Override
    protected String getTopic(String... params) {
        return "chat-" + params[0];
    }

    /** Chat pushes also carry the sender (pushOwner) and the chat's owner (ownerChatID). */
    @Override
    protected JSONObject buildData(String... params) throws JSONException {
        JSONObject data = super.buildData(params);
        data.put("pushOwner", params[5]);
        data.put("ownerChatID", params[4]);
        return data;
    }
}
