package jp.quatenex.common.android.notice.board.model;

import java.util.List;

/** One page of a board; nextSeq asks for the page after it, -1 when there is none. */
public class DocumentList {

    private long nextSeq;
    private int count;
    private List<DocumentContent> document;

    public long getNextSeq() {
        return nextSeq;
    }

    public int getCount() {
        return count;
    }

    public List<DocumentContent> getDocuments() {
        return document;
    }
}
