/*
 * Holds six tag values for a file, all as strings. Every getter turns null into "", so display
 * code needs no null checks, while the setters store whatever they are given, null included.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

public class DcmTag implements Serializable {
	/**
	 * Window center and width are kept as text. A caller that needs numbers must parse them and
	 * handle the "" returned when they are unset.
	 */
	private String windowCenter;
	private String windowWidth;
	private String patientsName;
	private String patientID;
	private String studyDate;
	private String studyTime;

	public String getPatientID() {
		return patientID==null ? "" : patientID;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public String getPatientsName() {
		return patientsName==null ? "" : patientsName;
	}

	public void setPatientsName(String patientsName) {
		this.patientsName = patientsName;
	}

	public String getStudyDate() {
		return studyDate==null ? "" : studyDate;
	}

	public void setStudyDate(String studyDate) {
		this.studyDate = studyDate;
	}

	public String getStudyTime() {
		return studyTime==null ? "" : studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public String getWindowCenter() {
		return windowCenter==null ? "" : windowCenter;
	}

	public void setWindowCenter(String windowCenter) {
		this.windowCenter = windowCenter;
	}

	public String getWindowWidth() {
		return windowWidth==null ? "" : windowWidth;
	}

	public void setWindowWidth(String windowWidth) {
		this.windowWidth = windowWidth;
	}

}
