package jp.quatenex.common.android.notice.model;

/** The notice server's phase, sent with each request. */
public enum LineNoticePhase {
    ALPHA, BETA, REAL, SANDBOX
}
