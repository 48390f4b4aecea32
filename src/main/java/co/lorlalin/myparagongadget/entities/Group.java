/*
 * Parcelable data record for one group listing, holding owner and profile details, two flags, the
 * int values myElo, friendElo and language, and a list of reporting uids. writeToParcel and the
 * Parcel constructor, reached through CREATOR, must agree exactly on the order and type of every
 * field, because a Parcel stores values by position. A field added to one side but not the other
 * shifts every later value. The fields are read only through getters.
 */
package co.lorlalin.myparagongadget.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Group implements Parcelable {

    private long id;
    private String position;
    private int myElo;
    private boolean currentlyPlaying;
    private String preferredPj;
    private String paragonID;
    private boolean isActive;
    private int friendElo;
    private String message;
    private String ownerUID;
    private String platform;
    private String voiceSoft;
    private String userPic;
    /**
     * Written with writeStringList and read with createStringArrayList, so the receiver gets a new
     * ArrayList, and a null list stays null.
     */
    private List<String> reportUid;
    private String nickName;
    private int language;


    /**
     * Leaves the ints at 0, both flags false, and the strings and list null.
     */
    public Group() {
    }

    /**
     * Sets all sixteen fields in their declared order. This is not the order used by the parcel
     * methods, which place reportUid before nickName and language.
     */
    public Group(long id,
                 String position,
                 int myElo,
                 boolean currentlyPlaying,
                 String preferredPj,
                 String paragonID,
                 boolean isActive,
                 int friendElo,
                 String message,
                 String ownerUID,
                 String platform,
                 String voiceSoft,
                 String userPic,
                 List<String> reportUid,
                 String nickName,
                 int language) {
        this.id = id;
        this.position = position;
        this.myElo = myElo;
        this.currentlyPlaying = currentlyPlaying;
        this.preferredPj = preferredPj;
        this.paragonID = paragonID;
        this.isActive = isActive;
        this.friendElo = friendElo;
        this.message = message;
        this.ownerUID = ownerUID;
        this.platform = platform;
        this.voiceSoft = voiceSoft;
        this.userPic = userPic;
        this.reportUid = reportUid;
        this.nickName = nickName;
        this.language = language;
    }

    public long getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public int getMyElo() {
        return myElo;
    }

    public boolean isCurrentlyPlaying() {
        return currentlyPlaying;
    }

    public String getPreferredPj() {
        return preferredPj;
    }

    public String getParagonID() {
        return paragonID;
    }

    public boolean isActive() {
        return isActive;
    }

    public int getFriendElo() {
        return friendElo;
    }

    public String getMessage() {
        return message;
    }

    public String getOwnerUID() {
        return ownerUID;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVoiceSoft() {
        return voiceSoft;
    }

    public String getUserPic() {
        return userPic;
    }

    public List<String> getReportUid() {
        return reportUid;
    }

    public String getNickName() {
        return nickName;
    }

    public int getLanguage() {
        return language;
    }

    //Methods to send the data

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order: long id, position, int myElo, playing byte, preferredPj, paragonID, active
        // byte, int friendElo, message, ownerUID, platform, voiceSoft, userPic, string list,
        // nickName, int language.
        parcel.writeLong(id);
        parcel.writeString(position);
        parcel.writeInt(myElo);
        // Booleans are stored as one byte each. For example, currentlyPlaying true writes 1, and
        // the reader turns any non-zero byte back into true.
        parcel.writeByte((byte) (currentlyPlaying ? 1 : 0));
        parcel.writeString(preferredPj);
        parcel.writeString(paragonID);
        parcel.writeByte((byte) (isActive ? 1 : 0));
        parcel.writeInt(friendElo);
        parcel.writeString(message);
        parcel.writeString(ownerUID);
        parcel.writeString(platform);
        parcel.writeString(voiceSoft);
        parcel.writeString(userPic);
        parcel.writeStringList(reportUid);
        parcel.writeString(nickName);
        parcel.writeInt(language);
    }

    /**
     * Must read the same types in the same sequence as writeToParcel. Reading friendElo before
     * isActive, for example, would consume the wrong bytes and corrupt every field after it.
     */
    protected Group(Parcel in) {
        id = in.readLong();
        position = in.readString();
        myElo = in.readInt();
        currentlyPlaying = in.readByte() != 0;
        preferredPj = in.readString();
        paragonID = in.readString();
        isActive = in.readByte() != 0;
        friendElo = in.readInt();
        message = in.readString();
        ownerUID = in.readString();
        platform = in.readString();
        voiceSoft = in.readString();
        userPic = in.readString();
        reportUid = in.createStringArrayList();
        nickName = in.readString();
        language = in.readInt();
    }


    /**
     * Android uses createFromParcel to rebuild a Group. newArray just allocates an empty array of
     * the requested size.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
