/*
 * Record of one request with an owner id, picture path, nickname, a boolean status and paragonID.
 * The fields are set only by the five-argument constructor and read through getters, with the flag
 * read via isStatus. The empty constructor leaves status false and the strings null.
 */
package co.lorlalin.myparagongadget.entities;

public class Request {

    private String ownerID;
    private String picPath;
    private String nickName;
    private boolean status;
    private String paragonID;

    public Request() {
    }

    public Request(String ownerID, String picPath, String nickName, boolean status, String paragonID) {
        this.ownerID = ownerID;
        this.picPath = picPath;
        this.nickName = nickName;
        this.status = status;
        this.paragonID = paragonID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isStatus() {
        return status;
    }

    public String getParagonID() {
        return paragonID;
    }
}
