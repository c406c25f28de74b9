/*
 * Bundles one document's descriptive fields with a list of PhysicalImageInfo items. The fields
 * cover identifiers, provider and source flags, report class, name, number and type, and the visit
 * and report times. Every scalar field is a String, including both times, so no date parsing or
 * validation happens here. All members are plain getters and setters that store and return
 * references unchanged.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The class uses the serialVersionUID the JVM derives from its structure, so adding, removing or
 * retyping a field changes that id, and objects serialized earlier then fail to load with
 * InvalidClassException.
 */
public class PhysicalImageInfoWrapper implements Serializable {

    /**
     * 病历提供方
     */
    private String dataResource;

    /**
     * 病历ID
     */
    private String docId;

    /**
     * 病历索引id
     */
    private String docRowkey;

    /**
     * 就诊类型标识
     */
    private String existFlag;

    /**
     * 就诊卡号，门诊是门诊号、住院是住院号
     */
    private String hospitalNo;

    /**
    * 文档类型
    */
    private String fileType;
    /**
     * 检查ID
     */
    private String imageAccNo;

    /**
     * 数据来源
     */
    private String resourceFlag;

    /**
     * 是否推送web
     */
    private String isWeb;

    /**
     * 检查部位
     */
    private String partFirstClassCode;

    /**
     * 病人ID
     */
    private String patientId;

    /**
     * 报告类别
     */
    private String reportClass;

    /**
     * 报告时间
     */
    private String reportDateTime;

    /**
     * 文档名称
     */
    private String reportName;

    /**
     * 报告编号
     */
    private String reportNo;

    /**
     * 报告类型
     */
    private String reportType;

    /**
     * 就诊时间
     */
    private String visitDateTime;

    /**
     * 就诊ID
     */
    private String visitId;

    /**
     * Serializing a wrapper also writes each PhysicalImageInfo in this list, which is itself
     * Serializable; the list instance must also be a serializable List implementation, or writing
     * fails with NotSerializableException.
     */
    private List<PhysicalImageInfo> docrowkeyList;



    public String getDataResource() {
        return dataResource;
    }

    public void setDataResource(String dataResource) {
        this.dataResource = dataResource;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocRowkey() {
        return docRowkey;
    }

    public void setDocRowkey(String docRowkey) {
        this.docRowkey = docRowkey;
    }

    /**
     * existFlag is a String here, while ReportClass keeps it as an Integer and ReportInfo as an
     * int, so copying it between these types needs an explicit conversion.
     */
    public String getExistFlag() {
        return existFlag;
    }

    public void setExistFlag(String existFlag) {
        this.existFlag = existFlag;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getImageAccNo() {
        return imageAccNo;
    }

    public void setImageAccNo(String imageAccNo) {
        this.imageAccNo = imageAccNo;
    }

    public String getIsWeb() {
        return isWeb;
    }

    public void setIsWeb(String isWeb) {
        this.isWeb = isWeb;
    }

    public String getPartFirstClassCode() {
        return partFirstClassCode;
    }

    public void setPartFirstClassCode(String partFirstClassCode) {
        this.partFirstClassCode = partFirstClassCode;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String reportClass) {
        this.reportClass = reportClass;
    }

    /**
     * Returned as the raw text it was set with; callers that sort or compare report times must
     * parse it themselves.
     */
    public String getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(String reportDateTime) {
        this.reportDateTime = reportDateTime;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getResourceFlag() {
        return resourceFlag;
    }

    public void setResourceFlag(String resourceFlag) {
        this.resourceFlag = resourceFlag;
    }

    /**
     * Stored as a String here, unlike ReportInfo and DocIndexGroupByDate, which carry the visit
     * time as a Date, so moving a value between them needs a parse step outside this class.
     */
    public String getVisitDateTime() {
        return visitDateTime;
    }

    public void setVisitDateTime(String visitDateTime) {
        this.visitDateTime = visitDateTime;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    /**
     * Returns the stored list itself, possibly null, so changes made through it alter this
     * wrapper.
     */
    public List<PhysicalImageInfo> getDocrowkeyList() {
        return docrowkeyList;
    }

    /**
     * Stores the caller's list reference, not a copy.
     */
    public void setDocrowkeyList(List<PhysicalImageInfo> docrowkeyList) {
        this.docrowkeyList = docrowkeyList;
    }
}
