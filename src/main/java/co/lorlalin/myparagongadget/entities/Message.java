/*
 * Holds one chat message: id, text, creation time in milliseconds, sender id and nickname. The
 * chat screen creates one per send, with id and createdAt taken from the same clock reading. It
 * also reads stored messages back into this type with toObject, which needs the empty constructor.
 */
package co.lorlalin.myparagongadget.entities;

/*
This class represent the model of the message

Methods:

Constructor
get

 */


public class Message {

    private long id;
    private String message;
    private long createdAt;
    private String ownerID;
    private String nickname;

    public Message() {
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public String getNickname() {
        return nickname;
    }


    public Message(long id, String message, long createdAt, String ownerID, String nickname) {
        this.id = id;
        this.message = message;
        this.createdAt = createdAt;
        this.ownerID = ownerID;
        this.nickname = nickname;
    }
}
