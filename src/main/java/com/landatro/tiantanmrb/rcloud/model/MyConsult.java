/*
 * Describes one consultation as a Serializable bean. It groups order data (bill id, status, type,
 * price, free-reservation and payment fields), patient and doctor details, three attached lists,
 * and conversation data: target id, unread count, sent and received times, and sender. Every
 * member is a field with a plain getter and setter. Nothing is computed, validated or kept
 * consistent between fields. Object and list fields are null and numeric fields are 0 or false
 * until a caller sets them.
 */
package com.landatro.tiantanmrb.rcloud.model;

import com.landatro.tiantanmrb.mr.vo.DocIndex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of this class also writes the three ArrayList fields, so VisitRecord,
 * DocIndex and ConsultAttach must be Serializable for it to succeed. No serialVersionUID is
 * declared, so field changes alter the derived id.
 */
public class MyConsult implements Serializable {
    private String appCode;
    private String hospitalNo;
    private String hospitalNameCn;
    private String userId;
    private String pid;
    private String patientSn;

    private String patientName;
    private String consultBillId;
    private String createTime;
    /**
     * status and statusOther are separate strings, and nothing here relates one to the other.
     */
    private String status;
    private String statusOther;
    /**
     * consultType and contentType are ints, so an unset value reads as 0 rather than null.
     */
    private int consultType;
    private String doctorUserId;
    /**
     * This id is stored separately from doctorUserId, and the class never compares or links the
     * two.
     */
    private String  dUserId;//	申请医生
    private int     contentType;
    private String doctorUserName;

    private String age;
    /**
     * Defaults to 0 when unset, which is indistinguishable here from an explicit 0.
     */
    private int sex;//性别
    private String profession;//职称
    private String deptName;//科室
    private String doctorUserUrl;//图像地址
    private String illnessDesc;
    /**
     * Price is held as a String, so callers must parse it before any arithmetic.
     */
    private String price;

    /**
     * The field is named isPushVote, but by JavaBeans convention this accessor pair exposes a
     * boolean property called pushVote.
     */
    public boolean isPushVote() {
        return isPushVote;
    }

    public void setPushVote(boolean pushVote) {
        isPushVote = pushVote;
    }

    private boolean isPushVote;

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object; it is null until set.
     */
    public ArrayList<VisitRecord> getRecordList() {
        return recordList;
    }

    public void setRecordList(ArrayList<VisitRecord> recordList) {
        this.recordList = recordList;
    }

    private ArrayList<VisitRecord> recordList;

    /**
     * Same sharing as recordList: the getter hands out the field's own list.
     */
    public ArrayList<DocIndex> getDocList() {
        return docList;
    }

    public void setDocList(ArrayList<DocIndex> docList) {
        this.docList = docList;
    }

    private ArrayList<DocIndex> docList;
    /**
     * From here on the fields describe the chat conversation for this consultation rather than the
     * order.
     */
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    /**
     * An int count that is stored as given, with no check that it is non-negative.
     */
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * sentTime and receivedTime are longs that default to 0; their units are not fixed by this
     * class.
     */
    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * Conversation fields declared after their accessors; declaration order has no effect.
     */
    private String targetId;
    private int activityType;
    private int unreadMessageCount;
    private long sentTime;
    private long receivedTime;
    private String senderUserId;

    /**
     * Like the other lists, the getter returns the field's own reference, which may be null.
     */
    public ArrayList<ConsultAttach> getAttachList() {
        return attachList;
    }

    public void setAttachList(ArrayList<ConsultAttach> attachList) {
        this.attachList = attachList;
    }

    private ArrayList<ConsultAttach> attachList;



    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getHospitalNameCn() {
        return hospitalNameCn;
    }

    public void setHospitalNameCn(String hospitalNameCn) {
        this.hospitalNameCn = hospitalNameCn;
    }
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }



    public String getPatientSn() {
        return patientSn;
    }

    public void setPatientSn(String patientSn) {
        this.patientSn = patientSn;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getConsultBillId() {
        return consultBillId;
    }

    public void setConsultBillId(String consultBillId) {
        this.consultBillId = consultBillId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusOther() {
        return statusOther;
    }

    public void setStatusOther(String statusOther) {
        this.statusOther = statusOther;
    }

    public int getConsultType() {
        return consultType;
    }

    public void setConsultType(int consultType) {
        this.consultType = consultType;
    }

    public String getDoctorUserId() {
        return doctorUserId;
    }

    public void setDoctorUserId(String doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    /**
     * The accessor names follow the field name dUserId exactly, with the lower-case d kept after
     * get and set.
     */
    public String getdUserId() {
        return dUserId;
    }

    public void setdUserId(String dUserId) {
        this.dUserId = dUserId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getDoctorUserName() {
        return doctorUserName;
    }

    public void setDoctorUserName(String doctorUserName) {
        this.doctorUserName = doctorUserName;
    }



    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDoctorUserUrl() {
        return doctorUserUrl;
    }

    public void setDoctorUserUrl(String doctorUserUrl) {
        this.doctorUserUrl = doctorUserUrl;
    }

    public String getIllnessDesc() {
        return illnessDesc;
    }

    public void setIllnessDesc(String illnessDesc) {
        this.illnessDesc = illnessDesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Kept as a String, so any yes or no meaning depends on the values the caller supplies.
     */
    public String getReserveFreetype() {
        return reserveFreetype;
    }

    public void setReserveFreetype(String reserveFreetype) {
        this.reserveFreetype = reserveFreetype;
    }

    private  String reserveFreetype;//是否免费预约

    public String getFreePayType() {
        return freePayType;
    }

    public void setFreePayType(String freePayType) {
        this.freePayType = freePayType;
    }

    private String freePayType;//免费预约支付方式

    /**
     * The waiting count is a String, so it must be parsed before comparing or counting.
     */
    public String getWaitCount() {
        return waitCount;
    }

    public void setWaitCount(String waitCount) {
        this.waitCount = waitCount;
    }

    private String waitCount;//等待人数

    /**
     * payTimeOut is a String whose format is not checked or converted here.
     */
    public String getPayTimeOut() {
        return payTimeOut;
    }

    public void setPayTimeOut(String payTimeOut) {
        this.payTimeOut = payTimeOut;
    }

    private String payTimeOut;
}
