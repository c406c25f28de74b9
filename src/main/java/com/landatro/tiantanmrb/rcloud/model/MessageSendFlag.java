/*
 * Carries one sendOrInsert string plus a set of independent boolean flags, each with its own
 * getter and setter. Nothing here ties the flags together or enforces that only one is set. The
 * booleans start false and the string starts null until a caller sets them.
 */
package com.landatro.tiantanmrb.rcloud.model;

import java.io.Serializable;

public class MessageSendFlag implements Serializable {

    /**
     * Free-form String, and the class does not restrict which values it may hold.
     */
    private String sendOrInsert;

    public String getSendOrInsert() {
        return sendOrInsert;
    }

    public void setSendOrInsert(String sendOrInsert) {
        this.sendOrInsert = sendOrInsert;
    }

    /**
     * Each of these defaults to false, so an unset flag reads the same as one explicitly cleared.
     */
    private boolean formInfo;
    private boolean waitReply;
    private boolean justSuggest;
    private boolean vote;
    private boolean thankVote;
    private boolean outTimeCancel;

    /**
     * Accessors precede their fields here; the names are used as declared.
     */
    public boolean isRefundTips() {
        return refundTips;
    }

    public void setRefundTips(boolean refundTips) {
        this.refundTips = refundTips;
    }

    public boolean isWaringTips() {
        return waringTips;
    }

    public void setWaringTips(boolean waringTips) {
        this.waringTips = waringTips;
    }

    /**
     * Declared after their accessors; declaration order has no effect.
     */
    private boolean refundTips;
    private boolean waringTips;

    /**
     * A plain accessor pair like the others, with no link to the remaining flags.
     */
    public boolean isCancelOrderTips() {
        return cancelOrderTips;
    }

    public void setCancelOrderTips(boolean cancelOrderTips) {
        this.cancelOrderTips = cancelOrderTips;
    }

    private boolean cancelOrderTips;//待支付的取消消息

    public boolean isFormInfo() {
        return formInfo;
    }

    public void setFormInfo(boolean formInfo) {
        this.formInfo = formInfo;
    }

    public boolean isWaitReply() {
        return waitReply;
    }

    public void setWaitReply(boolean waitReply) {
        this.waitReply = waitReply;
    }

    public boolean isJustSuggest() {
        return justSuggest;
    }

    public void setJustSuggest(boolean justSuggest) {
        this.justSuggest = justSuggest;
    }

    public boolean isVote() {
        return vote;
    }

    public void setVote(boolean vote) {
        this.vote = vote;
    }

    public boolean isThankVote() {
        return thankVote;
    }

    public void setThankVote(boolean thankVote) {
        this.thankVote = thankVote;
    }

    public boolean isOutTimeCancel() {
        return outTimeCancel;
    }

    public void setOutTimeCancel(boolean outTimeCancel) {
        this.outTimeCancel = outTimeCancel;
    }
}
