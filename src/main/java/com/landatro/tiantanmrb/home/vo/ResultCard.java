package com.landatro.tiantanmrb.home.vo;

import java.io.Serializable;

/**
 * 功能：成员的健管处方卡片（Patient.cards 的一项）
 */
public class ResultCard implements Serializable {
}
