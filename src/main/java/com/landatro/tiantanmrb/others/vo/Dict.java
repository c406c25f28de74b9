/*
 * Serializable bean for one data-dictionary entry, filled through its constructors or setters. Its
 * one piece of logic maps an input code to this entry's display name.
 */
package com.landatro.tiantanmrb.others.vo;

import java.io.Serializable;

/**
 * 
 * 数据字典
 */
public class Dict implements Serializable {

	/** 主键ID */
	private Long id;

	/** 数据字典Id */
	private Integer dictId;

	/** 父级字典id */
	private Integer pid;

	/** 字典类型编码 */
	private String classCode;
	
	/** 数据字典编码 */
	private String dictCode;

	/** 输入助记码 */
	private String dictInput;
	
	/** 数据字典名称 */
	private String dictName;

	/** 数据字典顺序 */
	private Integer dictOrderNo;
	
	/** 字典值 */
	private String dictValue;

	
	/**
	 * Leaves every field null, to be set afterwards through the setters.
	 */
	public Dict() {
	}

	/**
	 * Sets only the primary key; all other fields stay null.
	 */
	public Dict(Long id) {
		this.id = id;
	}

	public Dict(Long id, Integer dictId, Integer pid, String classCode, String dictCode, String dictInput, String dictName, Integer dictOrderNo, String dictValue) {
		this.id = id;
		this.dictId = dictId;
		this.pid = pid;
		this.classCode = classCode;
		this.dictCode = dictCode;
		this.dictInput = dictInput;
		this.dictName = dictName;
		this.dictOrderNo = dictOrderNo;
		this.dictValue = dictValue;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Integer getDictId() {
		return dictId;
	}

	public void setDictId(Integer dictId) {
		this.dictId = dictId;
	}
	
	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}
	
	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	
	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}
	
	public String getDictInput() {
		return dictInput;
	}

	public void setDictInput(String dictInput) {
		this.dictInput = dictInput;
	}
	
	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}
	
	public Integer getDictOrderNo() {
		return dictOrderNo;
	}

	public void setDictOrderNo(Integer dictOrderNo) {
		this.dictOrderNo = dictOrderNo;
	}
	
	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	/**
	 * Returns dictName only when input equals dictInput exactly. For dictInput "abc", "abc"
	 * returns the name, while "ABC" or a null input returns null because the comparison is
	 * case-sensitive. dictInput must be set before calling, since equals is invoked on it.
	 */
	public String getNameByInput(String input) {
		if (this.dictInput.equals(input)) {
			return this.dictName;
		}
		return null;
	}
}
