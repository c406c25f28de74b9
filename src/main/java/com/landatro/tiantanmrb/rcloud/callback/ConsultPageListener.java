/*
 * Callbacks a consult page receives on connection and on two kinds of refresh.
 */
package com.landatro.tiantanmrb.rcloud.callback;

public interface ConsultPageListener {
    void onConnected();
    void onPageRefresh();
    void refresh();
}
