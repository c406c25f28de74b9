/*
 * Carries one event from a poster to subscribers. Every field has a setter, so a sender can build
 * the message with a type and set the rest afterwards.
 */
package com.landatro.tiantanmrb.common;

/**
 * EventBus message: a type that subscribers switch on, with optional data, message and success flag.
 */
public class EventMessage {

    /**
     * 0 when built with the no-argument constructor; data and msg start null and success false.
     */
    private int type;
    private String data;
    private String msg;
    private boolean success;

    public EventMessage() {
    }

    public EventMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
