package jp.quatenex.common.android.notice.board.model;

/** How one board category is shown: header, page size, days a document counts as new. */
public class BoardInfo {

    public String category;
    public String headerTitle;
    public int headerResId;
    public long listSize;
    public int newMarkTerm;
    public boolean includeBody;
    public boolean pcView;
}
