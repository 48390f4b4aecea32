/*
 * Minimal record tying a numeric id to an owner id and a group id. The three values are fixed by
 * the constructor and read back through getters.
 */
package co.lorlalin.myparagongadget.entities;

public class RequestSnap {

    private long id;
    private String ownerID;
    private String groupID;

    public RequestSnap() {
    }

    public RequestSnap(long id, String ownerID, String groupID) {
        this.id = id;
        this.ownerID = ownerID;
        this.groupID = groupID;
    }

    public long getId() {
        return id;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public String getGroupID() {
        return groupID;
    }
}
