package com.landatro.tiantanmrb.common.view.refresh;

/**
 * 刷新头/尾的标签设置
 */
public interface ILoadingLayout {

    /**
     * 设置“最后更新”标签，空文本时隐藏
     */
    void setLastUpdatedLabel(CharSequence label);
}
