/*
 * Record of one user with nickname, picture URL, email, user uid and a list of tokens, filled by
 * the five-argument constructor and read through getters. getTokens returns the stored list
 * itself, so a caller's changes to it show up in this object.
 */
package co.lorlalin.myparagongadget.entities;

import java.util.List;

public class Users {

    private String nickname;
    private String picUrl;
    private String email;
    private String userUid;
    private List<String> tokens;

    public Users() {
    }

    public Users(String nickname, String picUrl, String email, String userUid, List<String> tokens) {
        this.nickname = nickname;
        this.picUrl = picUrl;
        this.email = email;
        this.userUid = userUid;
        this.tokens = tokens;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getUserUid() {
        return userUid;
    }

    public List<String> getTokens() {
        return tokens;
    }
}
