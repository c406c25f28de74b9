/*
 * Declares a single refresh() callback for objects that can reload themselves.
 */
package com.landatro.tiantanmrb.mr.dicom;

public interface Refreshable {

    public void refresh();
}
