/*
 * Plain record of one comment with a numeric id, message text, title and author email. Values are
 * set only by the four-argument constructor and read back through getters, since the class has no
 * setters.
 */
package co.lorlalin.myparagongadget.entities;

public class Comment {

    private long id;
    private String message;
    private String title;
    private String userEmail;

    public Comment(long id, String message, String title, String userEmail) {
        this.id = id;
        this.message = message;
        this.title = title;
        this.userEmail = userEmail;
    }

    public Comment() {
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
