/*
 * Describes a group keyed by serialId, with a thumbnail row key, a count, an order number and the
 * list of DcmFileInfo entries it holds, as a Serializable bean.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

public class DcmGroupInfo implements Serializable {
	private String serialId;
	private String thumbnailRowkey;
	private int count;
	private int orderNo;
	private List<DcmFileInfo> dcmFileInfos;

	public DcmGroupInfo() {
	}

	/**
	 * count and orderNo are stored as given and dcmFileInfos stays null. count is never checked
	 * against the list, so it can differ from the list's size after setDcmFileInfos is called.
	 */
	public DcmGroupInfo(String serialId, String thumbnailRowkey, int count, int orderNo) {
		super();
		this.serialId = serialId;
		this.thumbnailRowkey = thumbnailRowkey;
		this.count = count;
		this.orderNo = orderNo;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getThumbnailRowkey() {
		return thumbnailRowkey;
	}

	public void setThumbnailRowkey(String thumbnailRowkey) {
		this.thumbnailRowkey = thumbnailRowkey;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public List<DcmFileInfo> getDcmFileInfos() {
		return dcmFileInfos;
	}

	public void setDcmFileInfos(List<DcmFileInfo> dcmFileInfos) {
		this.dcmFileInfos = dcmFileInfos;
	}
}
