/*
 * Indexes one report document as a Serializable bean: identifiers, hospital and visit keys, report
 * type and name, report and visit times, flags, and fields for a local temporary copy.
 * ClinicVisitRecord holds two lists of these. Most getters return fields as stored. getReportClass
 * maps null to "", and getVisitDateTime falls back to the report time.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.Date;

public class DocIndex implements Serializable {
	private Long id;
	private String docId;
	private String patientId;
	private String docRowkey;
	private String hospitalNo;
	private Date reportDateTime;
	private Date visitDateTime;
	private String reportType;
	private String reportName;
	private String visitId;
	/**
	 * resourceFlag and existFlag are boxed and may be null. Unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer resourceFlag;
	private Integer existFlag;
	// 影像文件是否存在标识
	private int imageFileIsExist;
	/**
	 * isWeb starts at 0, and imageFileIsExist defaults to 0 as a primitive, so a bean built
	 * without them reads 0 rather than null.
	 */
	private int isWeb = 0;

	private String localTempPath;// 本地Doc临时文件地址

	private String localTempReportName;// 本地Doc名称

	private String reportUrl;

	private String reportClass;
	// 附加字段
	private String partFirstClassCode;// 解剖部位一级分类ID
	private String fileType;
	private String reportNo;
	private String imageAccNo;
	/**
	 * This is a primitive int, so it reads 0 when never set, while the Integer data source of
	 * ClinicVisitRecord reads 1 when missing.
	 */
	private int dataResource;

	public DocIndex() {
	}

	public DocIndex(Long id) {
		this.id = id;
	}

	/**
	 * Sets twelve fields. visitDateTime, fileType, reportNo, imageAccNo, partFirstClassCode,
	 * reportUrl and the local temp fields stay unset, so getVisitDateTime returns reportDateTime
	 * for an object built this way.
	 */
	public DocIndex(Long id, String docId, String patientId, String docRowkey, String hospitalNo, Date reportDateTime, String reportType, String reportName, String visitId, Integer resourceFlag, Integer existFlag, String reportClass) {
		this.id = id;
		this.docId = docId;
		this.patientId = patientId;
		this.docRowkey = docRowkey;
		this.hospitalNo = hospitalNo;
		this.reportDateTime = reportDateTime;
		this.reportType = reportType;
		this.reportName = reportName;
		this.visitId = visitId;
		this.resourceFlag = resourceFlag;
		this.existFlag = existFlag;
		this.reportClass = reportClass;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDocId() {
		return this.docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getPatientId() {
		return this.patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getHospitalNo() {
		return this.hospitalNo;
	}

	public void setHospitalNo(String hospitalNo) {
		this.hospitalNo = hospitalNo;
	}

	public int getDataResource() {
		return this.dataResource;
	}

	public void setDataResource(int dataResource) {
		this.dataResource = dataResource;
	}

	public String getReportType() {
		return this.reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReportName() {
		return this.reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getFileType() {
		return this.fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Integer getExistFlag() {
		return this.existFlag;
	}

	public void setExistFlag(Integer existFlag) {
		this.existFlag = existFlag;
	}

	public String getDocRowkey() {
		return this.docRowkey;
	}

	public void setDocRowkey(String docRowkey) {
		this.docRowkey = docRowkey;
	}

	public String getImageAccNo() {
		return imageAccNo;
	}

	public void setImageAccNo(String imageAccNo) {
		this.imageAccNo = imageAccNo;
	}

	public String getReportClass() {
		// Null becomes "" so callers can compare or display the class without a null check. An
		// empty stored value is returned as it is.
		if (reportClass == null) {
			return "";
		} else {
			return reportClass;
		}
	}

	public void setReportClass(String reportClass) {
		this.reportClass = reportClass;
	}

	public String getReportNo() {
		return reportNo;
	}

	public void setReportNo(String reportNo) {
		this.reportNo = reportNo;
	}

	public Date getReportDateTime() {
		return reportDateTime;
	}

	public void setReportDateTime(Date reportDateTime) {
		// The Date object itself is stored and returned, not a copy, so changing it later also
		// changes this index.
		this.reportDateTime = reportDateTime;
	}

	public String getPartFirstClassCode() {
		return partFirstClassCode;
	}

	public void setPartFirstClassCode(String partFirstClassCode) {
		this.partFirstClassCode = partFirstClassCode;
	}

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public Integer getResourceFlag() {
		return resourceFlag;
	}

	public void setResourceFlag(Integer resourceFlag) {
		this.resourceFlag = resourceFlag;
	}

	public void setIsWeb(int isWeb) {
		this.isWeb = isWeb;
	}

	public int getIsWeb() {
		return isWeb;
	}

	public Date getVisitDateTime() {
		// With visitDateTime null and reportDateTime set, the report time is returned. With both
		// null, null is returned.
		return visitDateTime == null ? getReportDateTime() : visitDateTime;
	}

	public void setVisitDateTime(Date visitDateTime) {
		this.visitDateTime = visitDateTime;
	}

	public String getLocalTempPath() {
		return localTempPath;
	}

	public void setLocalTempPath(String localTempPath) {
		this.localTempPath = localTempPath;
	}

	public String getLocalTempReportName() {
		return localTempReportName;
	}

	public void setLocalTempReportName(String localTempReportName) {
		this.localTempReportName = localTempReportName;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public int getImageFileIsExist() {
		return imageFileIsExist;
	}

	public void setImageFileIsExist(int imageFileIsExist) {
		this.imageFileIsExist = imageFileIsExist;
	}
}
