/*
 * Pairs a file name with one DcmTag holding its tag values and with a list of DcmImg entries.
 * DcmGroupInfo keeps a list of these, and every class in the chain is Serializable, so the whole
 * tree can be passed along together.
 */
package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;
import java.util.List;

public class DcmFileInfo implements Serializable {
	private String dcmFileName;
	private DcmTag tags;
	private List<DcmImg> dcmImgs;

	public String getDcmFileName() {
		return dcmFileName;
	}

	public void setDcmFileName(String dcmFileName) {
		this.dcmFileName = dcmFileName;
	}

	public List<DcmImg> getDcmImgs() {
		return dcmImgs;
	}

	public void setDcmImgs(List<DcmImg> dcmImgs) {
		this.dcmImgs = dcmImgs;
	}

	public DcmTag getTags() {
		return tags;
	}

	public void setTags(DcmTag tags) {
		this.tags = tags;
	}
}
