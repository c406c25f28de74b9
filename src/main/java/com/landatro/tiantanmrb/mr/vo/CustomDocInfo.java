/*
 * Holds one report document's descriptive values, all as strings, in a Serializable bean with a
 * plain getter and setter for each of its fourteen fields. No getter substitutes a default, so any
 * unset field reads back as null.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

public class CustomDocInfo implements Serializable {
	/**
	 * The fields have package access, so other classes in this package can read or write them
	 * directly, bypassing the accessors.
	 */
	String reportName;
	String reportType;
	String reportTypeName;
	String reportClass;
	String reportClassName;
	String fileType;
	String doc;
	String pid;
	String hospitalNo;
	/**
	 * hospitalNo, visitId and visitType also appear on ClinicVisitRecord and DocIndex, but nothing
	 * in this class links an object to either of them.
	 */
	String visitId;
	String visitType;
	String userId;
	String reportNamePath;
	/**
	 * Kept as text rather than as a Date, unlike the report and visit times in DocIndex, so this
	 * class does no parsing or formatting.
	 */
	String startDateTime;

	public String getReportNamePath() {
		return reportNamePath;
	}

	public void setReportNamePath(String reportNamePath) {
		this.reportNamePath = reportNamePath;
	}

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReportTypeName() {
		return reportTypeName;
	}

	public void setReportTypeName(String reportTypeName) {
		this.reportTypeName = reportTypeName;
	}

	public String getReportClass() {
		return reportClass;
	}

	public void setReportClass(String reportClass) {
		this.reportClass = reportClass;
	}

	public String getReportClassName() {
		return reportClassName;
	}

	public void setReportClassName(String reportClassName) {
		this.reportClassName = reportClassName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDoc() {
		return doc;
	}

	public void setDoc(String doc) {
		this.doc = doc;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getHospitalNo() {
		return hospitalNo;
	}

	public void setHospitalNo(String hospitalNo) {
		this.hospitalNo = hospitalNo;
	}

	public String getVisitType() {
		return visitType;
	}

	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}
}
