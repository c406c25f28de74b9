/*
 * Holds the details of one clinic visit as a Serializable bean that moves between screens.
 * PhysicalSummaryFragment reads hospitalNo, nextOfKen, relationship and visitId from it to build
 * its request. Times are kept as strings. Several display getters return "" for null, and the
 * data-source getter returns 1 for null. hashCode, equals and compareTo all derive from
 * visitRecordId alone, so two records with equal visitRecordId act as one key in hashed and sorted
 * collections.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A visit record passed between screens as a Serializable extra. Equality and ordering use
 * visitRecordId rather than id.
 */
public class ClinicVisitRecord implements Serializable, Comparable<ClinicVisitRecord> {

	/**
	 * Both DocIndex lists are left null by every constructor and are filled only through their
	 * setters.
	 */
	private ArrayList<DocIndex> selfDocIndexList;// 报告单
	private ArrayList<DocIndex> hospitalDocIndexList;// 报告单
	/**
	 * The count is kept as a string, so callers must parse it before doing arithmetic.
	 */
	private String reportCount;// 报告单
	private Long id;
	// 用户id
	private String patientId;
	private String hospitalNo;
	// 医疗机构名称（卫生机构名称）
	private String hospitalName;
	// 就诊类型
	private String visitType;
	// 入院时间/开始时间/看诊时间
	private String startDateTime;
	// 出院时间/结束时间
	private String endDateTime;
	// 诊断
	private String diagnosis;
	// 拟定病症
	private String disease;
	// 就诊科室代码
	private String visitDeptCode;
	// 就诊科室

	private String visitDept;
	// 看诊医师ID
	private String doctorId;
	// 看诊医师姓名
	private String doctorName;
	// 学历-职称
	private String eduationTitle;
	// 就诊ID
	private String visitId;

	/**
	 * PhysicalSummaryFragment sends this value as the idNo query parameter, and relationship below
	 * as patientName.
	 */
	private String nextOfKen;
	private String relationship;
	// 就诊人(关联被就诊人)电话
	private String nextOfKenPhone;

	private String icons;

	// 就诊人标签
	private String customerTagStr;
	// 资料来源
	private Integer dataResoure;
	/**
	 * No constructor sets this key. Records built by a constructor alone therefore all hash as
	 * "null" and sort as equal until setVisitRecordId is called.
	 */
	private String visitRecordId;

	public ClinicVisitRecord() {
	}

	/**
	 * Sets only id. Every other field stays at its default, so the display getters return "" and
	 * getDataResoure returns 1.
	 */
	public ClinicVisitRecord(Long id) {
		this.id = id;
	}

	/**
	 * Both Dates are stored as their toString text, so startDateTime and endDateTime must be
	 * non-null here. visitRecordId, nextOfKen, relationship, nextOfKenPhone, reportCount and both
	 * document lists stay null.
	 */
	public ClinicVisitRecord(Long id, String patientId, String hospitalNo, String hospitalName, String visitType, Date startDateTime, Date endDateTime, String diagnosis, String disease, String visitDeptCode, String visitDept,

	String doctorId, String doctorName, String eduationTitle, String visitId, String icons, String customerTagStr, Integer dataResoure) {
		this.id = id;
		this.patientId = patientId;
		this.hospitalNo = hospitalNo;
		this.hospitalName = hospitalName;
		this.visitType = visitType;
		this.startDateTime = startDateTime.toString();
		this.endDateTime = endDateTime.toString();
		this.diagnosis = diagnosis;
		this.disease = disease;
		this.visitDeptCode = visitDeptCode;
		this.visitDept = visitDept;
		this.doctorId = doctorId;
		this.doctorName = doctorName;
		this.eduationTitle = eduationTitle;
		this.visitId = visitId;
		this.icons = icons;
		this.customerTagStr = customerTagStr;
		this.dataResoure = dataResoure;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getVisitType() {
		return this.visitType;
	}

	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}

	public String getStartDateTime() {
		return this.startDateTime;
	}

	public Date getStartDateTime_data() {
		return new Date(System.currentTimeMillis());
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
	}

	public String getEndDateTime() {
		return this.endDateTime;
	}

	public Date getEndDateTime_data() {
		return new Date(System.currentTimeMillis());
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
	}

	public String getDiagnosis() {
		return this.diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getDisease() {
		// Returns "" in place of null so callers can show or join the value without a null check.
		if (disease == null) {
			return "";
		} else {
			return disease;
		}
	}

	public void setDisease(String disease) {
		this.disease = disease;
	}

	public String getVisitDeptCode() {
		return this.visitDeptCode;
	}

	public void setVisitDeptCode(String visitDeptCode) {
		this.visitDeptCode = visitDeptCode;
	}

	public String getVisitDept() {
		// Null and the empty string both come back as "", so callers only ever see "" or the
		// stored text.
		if (visitDept == null || "".equals(visitDept)) {
			return "";
		} else {
			return visitDept;
		}
	}

	public void setVisitDept(String visitDept) {
		this.visitDept = visitDept;
	}

	public String getDoctorId() {
		return this.doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		if (doctorName == null || "".equals(doctorName)) {
			return "";
		} else {
			return doctorName;
		}
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public Integer getDataResoure() {
		// A missing data source reads as 1. A stored 0 or any other value is returned unchanged.
		return dataResoure == null ? 1 : dataResoure;
	}

	public void setDataResoure(Integer dataResoure) {
		this.dataResoure = dataResoure;
	}

	public String getVisitId() {
		return this.visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public String getNextOfKen() {
		return nextOfKen;
	}

	public void setNextOfKen(String nextOfKen) {
		this.nextOfKen = nextOfKen;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getNextOfKenPhone() {
		return nextOfKenPhone;
	}

	public void setNextOfKenPhone(String nextOfKenPhone) {
		this.nextOfKenPhone = nextOfKenPhone;
	}

	public String getIcons() {
		return icons;
	}

	public void setIcons(String icons) {
		this.icons = icons;
	}

	public String getEduationTitle() {
		// Follows the same null-to-"" rule as the other display getters. getHospitalName below
		// does the same.
		return eduationTitle == null ? "" : eduationTitle;
	}

	public void setEduationTitle(String eduationTitle) {
		this.eduationTitle = eduationTitle;
	}

	public String getHospitalName() {
		return hospitalName == null ? "" : hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getCustomerTagStr() {
		// Unlike the display getters, this returns null when no tag text was set.
		return customerTagStr;
	}

	public void setCustomerTagStr(String customerTagStr) {
		this.customerTagStr = customerTagStr;
	}

	public ArrayList<DocIndex> getSelfDocIndexList() {
		return selfDocIndexList;
	}

	public void setSelfDocIndexList(ArrayList<DocIndex> selfDocIndexList) {
		this.selfDocIndexList = selfDocIndexList;
	}

	public ArrayList<DocIndex> getHospitalDocIndexList() {
		return hospitalDocIndexList;
	}

	public void setHospitalDocIndexList(ArrayList<DocIndex> hospitalDocIndexList) {
		this.hospitalDocIndexList = hospitalDocIndexList;
	}

	public String getVisitRecordId() {
		return visitRecordId;
	}

	public void setVisitRecordId(String visitRecordId) {
		this.visitRecordId = visitRecordId;
	}

	public String getReportCount() {
		return reportCount;
	}

	public void setReportCount(String reportCount) {
		this.reportCount = reportCount;
	}

	/**
	 * A null visitRecordId hashes as the text "null".
	 */
	@Override
	public int hashCode() {
		String code = String.valueOf(visitRecordId);
		return code.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		ClinicVisitRecord clinicVisitRecord = (ClinicVisitRecord) o;
		return this.visitRecordId.equals(clinicVisitRecord.visitRecordId);
	}

	@Override
	public int compareTo(ClinicVisitRecord obj) {
		// Order follows hashCode, not dates.
		return Integer.compare(hashCode(), obj.hashCode());
	}
}
