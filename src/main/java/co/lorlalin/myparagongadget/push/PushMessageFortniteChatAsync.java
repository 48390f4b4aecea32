package co.lorlalin.myparagongadget.push;

/**
 * Fortnite group chat message: the same push as a Paragon chat message, with its own action.
 */
public class PushMessageFortniteChatAsync extends PushMessageChatAsync {

    @Override
    protected String getAction() {
        return "FORTCHAT";
    }
}
