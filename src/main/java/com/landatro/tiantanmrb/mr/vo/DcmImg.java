/*
 * Holds one image's row key and its orderNo, which stays 0 unless set. DcmFileInfo keeps a list of
 * these.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

public class DcmImg implements Serializable{

	private String imgRowkey;
	private int orderNo;
	
	public String getImgRowkey() {
		return imgRowkey;
	}
	public void setImgRowkey(String imgRowkey) {
		this.imgRowkey = imgRowkey;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
}
