// Stand-in for Umeng social (com.umeng.socialize.shareboard.ShareBoardConfig): the share board's look, kept only for
// the log line ShareAction.open writes.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public static final int SHAREBOARD_POSITION_CENTER = 2;
    public static final int BG_SHAPE_CIRCULAR = 1;

    private int position;
    private int itemShape;
    private boolean cancelButtonVisible;
    private boolean indicatorVisible;

    public ShareBoardConfig setShareboardPostion(int position) {
        this.position = position;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        this.itemShape = shape;
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        this.cancelButtonVisible = visible;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        this.indicatorVisible = visible;
        return this;
    }

    @Override
    public String toString() {
        return "ShareBoardConfig{position=" + position + ", itemShape=" + itemShape
                + ", cancelButton=" + cancelButtonVisible + ", indicator=" + indicatorVisible + "}";
    }
}
