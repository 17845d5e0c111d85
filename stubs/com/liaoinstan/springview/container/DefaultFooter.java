// Stand-in for SpringView 1.x (com.liaoinstan.springview): the default pull-to-load-more footer.
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultFooter extends BaseDragHandler {

    public DefaultFooter(Context context) {
        super(context);
    }

    @Override
    protected String pullText() {
        return "上拉加载更多";
    }

    @Override
    protected String releaseText() {
        return "松开加载更多";
    }

    @Override
    protected String workingText() {
        return "正在加载...";
    }
}
