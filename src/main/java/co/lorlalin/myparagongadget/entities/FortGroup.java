/*
 * Data record for one group listing that implements Parcelable so it can be handed between Android
 * components. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in exactly that order. The two must always change
 * together: a Parcel stores values by position, not by name, so one mismatch shifts every later
 * field. After construction the fields are read only through getters.
 */
package co.lorlalin.myparagongadget.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FortGroup implements Parcelable {

    private long id;
    private String ownerUID;
    /**
     * Written with writeStringList and rebuilt with createStringArrayList, so the receiving side
     * gets a new ArrayList, and a null list comes back as null.
     */
    private List<String> reportUid;
    private String nickName;
    private int language;
    private String platform;
    private String voiceSoft;
    private String userPic;
    private String region;
    private String gameMode;
    private String experience;
    private boolean currentlyPlaying;
    private String message;
    private String fortniteID;


    /**
     * Leaves every field at its default: 0 for id and language, false for currentlyPlaying, null
     * for the strings and the list.
     */
    public FortGroup() {
    }

    public FortGroup(long id, String ownerUID, List<String> reportUid, String nickName, int language, String platform, String voiceSoft, String userPic, String region, String gameMode, String experience, boolean currentlyPlaying, String message, String fortniteID) {
        this.id = id;
        this.ownerUID = ownerUID;
        this.reportUid = reportUid;
        this.nickName = nickName;
        this.language = language;
        this.platform = platform;
        this.voiceSoft = voiceSoft;
        this.userPic = userPic;
        this.region = region;
        this.gameMode = gameMode;
        this.experience = experience;
        this.currentlyPlaying = currentlyPlaying;
        this.message = message;
        this.fortniteID = fortniteID;
    }


    public long getId() {
        return id;
    }

    public String getOwnerUID() {
        return ownerUID;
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

    public String getPlatform() {
        return platform;
    }

    public String getVoiceSoft() {
        return voiceSoft;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getRegion() {
        return region;
    }

    public String getGameMode() {
        return gameMode;
    }

    public String getExperience() {
        return experience;
    }

    public boolean isCurrentlyPlaying() {
        return currentlyPlaying;
    }

    public String getMessage() {
        return message;
    }

    public String getFortniteID() {
        return fortniteID;
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(ownerUID);
        parcel.writeStringList(reportUid);
        parcel.writeString(nickName);
        parcel.writeInt(language);
        parcel.writeString(platform);
        parcel.writeString(voiceSoft);
        parcel.writeString(userPic);
        parcel.writeString(region);
        parcel.writeString(gameMode);
        parcel.writeString(experience);
        // The flag travels as one byte, 1 for true and 0 for false. On reading, any non-zero byte
        // becomes true.
        parcel.writeByte((byte) (currentlyPlaying ? 1 : 0));
        parcel.writeString(message);
        parcel.writeString(fortniteID);

    }

    /**
     * Reads in writeToParcel's order: the long id, the owner string, the string list, nickName,
     * the int language, then six strings (platform through experience), the playing byte, message
     * and fortniteID.
     */
    protected FortGroup(Parcel in) {
        id = in.readLong();
        ownerUID = in.readString();
        reportUid = in.createStringArrayList();
        nickName = in.readString();
        language = in.readInt();
        platform = in.readString();
        voiceSoft = in.readString();
        userPic = in.readString();
        region = in.readString();
        gameMode = in.readString();
        experience = in.readString();
        currentlyPlaying = in.readByte() != 0;
        message = in.readString();
        fortniteID = in.readString();

    }

    /**
     * Android calls createFromParcel to rebuild an instance. newArray only allocates an empty
     * array of the requested size for the framework to fill.
     */
    public static final Creator<FortGroup> CREATOR = new Creator<FortGroup>() {
        @Override
        public FortGroup createFromParcel(Parcel in) {
            return new FortGroup(in);
        }

        @Override
        public FortGroup[] newArray(int size) {
            return new FortGroup[size];
        }
    };
}
