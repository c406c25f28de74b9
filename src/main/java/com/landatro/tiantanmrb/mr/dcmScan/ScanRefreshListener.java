package com.landatro.tiantanmrb.mr.dcmScan;

/**
 * 刷新列表界面
 */
public interface ScanRefreshListener {

    /**
     * 刷新界面
     */
    void refresh();
}
