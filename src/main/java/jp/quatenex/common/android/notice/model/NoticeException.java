package jp.quatenex.common.android.notice.model;

/**
 * Why a request to the notice server failed: the server was not reached (NETWORK_ERROR), it
 * refused the request (SERVER_ERROR), or its answer could not be read (INTERNAL_ERROR).
 */
public class NoticeException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Type {
        NETWORK_ERROR, SERVER_ERROR, INTERNAL_ERROR
    }

    private final Type type;

    public NoticeException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public NoticeException(Type type, Throwable cause) {
        super(String.valueOf(cause), cause);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
