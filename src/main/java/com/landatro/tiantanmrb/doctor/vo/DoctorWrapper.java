package com.landatro.tiantanmrb.doctor.vo;

import java.io.Serializable;

/**
 * The doctor data CacheUtils keeps as JSON; nothing reads a field of it yet.
 */
public class DoctorWrapper implements Serializable {
}
