/*
 * Holds the two parts of a lan link and rebuilds the link from them.
 */
package jp.quatenex.common.android.notice.model;

/** A lan:// link taken apart: "lan://host?query". */
public class LanSchmePair {

    public final String host;
    public final String query;

    public LanSchmePair(String host, String query) {
        this.host = host;
        this.query = query;
    }

    public String getFullScheme() {
        return "lan://" + host + (query.length() == 0 ? "" : "?" + query);
    }
}
