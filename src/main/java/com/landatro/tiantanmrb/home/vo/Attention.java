/*
 * Describes one followed family member. MainActivity parses a list of these from the attentions
 * reply and passes it to CacheUtils. The int and boolean fields default to 0 and false when a
 * reply omits them, so a missing isShow reads as not 1.
 */
package com.landatro.tiantanmrb.home.vo;

import java.io.Serializable;

/**
 * 关注的家庭成员 (ATTENTIONS_PATH)
 */
public class Attention implements Serializable {

    private String pid;
    private String name;
    private String idNo;
    private int showFlag;
    private int isShow;//1 显示
    private boolean edit;
    /**
     * An int defaulting to 0 when absent, unlike a boxed field that would be null.
     */
    private int cardCount;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }
}
