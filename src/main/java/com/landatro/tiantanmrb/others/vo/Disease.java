/*
 * Serializable bean for one disease entry: id, name, input code and sort order, plus a lookup from
 * input code to name.
 */
package com.landatro.tiantanmrb.others.vo;

import java.io.Serializable;

/**
 * 
 * 疾病
 */

public class Disease implements Serializable {

	private Long id;

	private String diseaseName;

	private String diseaseInput;
	
	private Integer orderNo;
	
	public Disease() {
	}

	public Disease(Long id) {
		this.id = id;
	}

	public Disease(Long id, String diseaseName, String diseaseInput,
			Integer orderNo) {
		super();
		this.id = id;
		this.diseaseName = diseaseName;
		this.diseaseInput = diseaseInput;
		this.orderNo = orderNo;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public String getDiseaseName() {
		return diseaseName;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}

	public String getDiseaseInput() {
		return diseaseInput;
	}

	public void setDiseaseInput(String diseaseInput) {
		this.diseaseInput = diseaseInput;
	}

	public Integer getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}
	/**
	 * Returns diseaseName only on an exact, case-sensitive match with diseaseInput, and null
	 * otherwise, including for a null input. diseaseInput must be non-null, since equals is
	 * invoked on it.
	 */
	public String getNameByInput(String input) {
		if (this.diseaseInput.equals(input)) {
			return this.diseaseName;
		}
		return null;
	}

}
