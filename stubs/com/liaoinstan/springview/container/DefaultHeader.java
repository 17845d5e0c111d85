// Stand-in for SpringView 1.x (com.liaoinstan.springview): the default pull-to-refresh header.
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultHeader extends BaseDragHandler {

    public DefaultHeader(Context context) {
        super(context);
    }

    @Override
    protected String pullText() {
        return "下拉刷新";
    }

    @Override
    protected String releaseText() {
        return "松开刷新数据";
    }

    @Override
    protected String workingText() {
        return "正在刷新...";
    }
}
