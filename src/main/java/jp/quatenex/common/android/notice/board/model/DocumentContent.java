/*
 * Holds one board document as Gson fills it from the server's JSON; fields are private with only
 * getters, so their values come from parsing alone.
 */
package jp.quatenex.common.android.notice.board.model;

/** One board document; registered and updated are epoch milliseconds. */
public class DocumentContent {

    private String id;
    private long revision;
    private long registered;
    private long updated;
    private boolean newBadge;
    private String title;
    private String body;

    public String getId() {
        return id;
    }

    public long getRevision() {
        return revision;
    }

    public long getRegistered() {
        return registered;
    }

    public long getUpdated() {
        return updated;
    }

    public boolean isNewBadge() {
        return newBadge;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
