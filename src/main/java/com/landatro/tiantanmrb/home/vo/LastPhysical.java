package com.landatro.tiantanmrb.home.vo;

import java.io.Serializable;

/**
 * 功能：成员的最近体检记录（Patient.lastMedical）
 */
public class LastPhysical implements Serializable {
}
