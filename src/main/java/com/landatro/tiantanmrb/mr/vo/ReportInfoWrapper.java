package com.landatro.tiantanmrb.mr.vo;

import java.io.Serializable;

/**
 * 报告信息的包装（MRecordSideSlipCategoryFragment 只声明了这个类型的字段，未读写其内容）
 */
public class ReportInfoWrapper implements Serializable {
}
