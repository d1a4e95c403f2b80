package jp.quatenex.common.android.notice.model;

/** The kind of app asking, sent with each request as domainType. */
public enum LineNoticeDomain {
    LINE3RD
}
