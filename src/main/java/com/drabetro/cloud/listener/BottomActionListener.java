/*
 * Eight no-argument callbacks: collect, copy link, text size, next page, light panel, praise,
 * comment and opening floor comments. Every implementer must define all of them.
 */
package com.drabetro.cloud.listener;

public interface BottomActionListener {
    void onCollectClick();

    void onCopyLink();

    void onShowTextSize();

    void onNextPage();

    void onShowLightPanel();

    void onPraiseClick();

    void onCommentClick();

    void onFloorCommentOpen();
}
