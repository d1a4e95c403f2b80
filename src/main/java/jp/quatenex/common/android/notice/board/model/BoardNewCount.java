package jp.quatenex.common.android.notice.board.model;

/** How many documents of a board are new. */
public class BoardNewCount {

    private int newCount;

    public int getNewCount() {
        return newCount;
    }
}
