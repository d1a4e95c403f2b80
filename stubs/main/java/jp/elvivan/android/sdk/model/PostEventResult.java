/*
 * Stand-in for the LINE login SDK (a sign-in service that can't be had here): the answer to a posted event.
 * Only the members that the project calls.
 */
package jp.elvivan.android.sdk.model;

public class PostEventResult {
    public final String messageId;
    public final long timestamp;

    public PostEventResult(final String messageId, final long timestamp) {
        this.messageId = messageId;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "PostEventResult{messageId=" + messageId + ", timestamp=" + timestamp + "}";
    }
}
