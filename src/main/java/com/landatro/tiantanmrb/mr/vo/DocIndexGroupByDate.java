/*
 * Splits a flat list of DocIndex entries into groups that share one visit time, each group holding
 * that time and its entries in input order. groupDocIndexByDate walks the input once and, for each
 * entry, scans the groups built so far. It adds the entry to the first matching group, or opens a
 * new group at the end. The static isGroupFinish flag is one value shared by every call.
 */
package com.landatro.tiantanmrb.mr.vo;

import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 根据日期分组的类
 */
public class DocIndexGroupByDate implements Serializable {
    private Date visitDateTime;
    private ArrayList<DocIndex> docIndexeList;
    /**
     * Static, so every caller and thread sees the same value; groupDocIndexByDate clears it on
     * entry.
     */
    public static boolean isGroupFinish = true;

    public Date getVisitDateTime() {
        return visitDateTime;
    }

    public void setVisitDateTime(Date visitDateTime) {
        this.visitDateTime = visitDateTime;
    }

    public ArrayList<DocIndex> getDocIndexeList() {
        return docIndexeList;
    }

    public void setDocIndexeList(ArrayList<DocIndex> docIndexeList) {
        this.docIndexeList = docIndexeList;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Groups keep the order in which
     * their time first occurs and are not sorted. Example: times 10:00, 11:00, 10:00 give two
     * groups, with 10:00 holding the first and third entries and 11:00 holding the second.
     */
    public static ArrayList<DocIndexGroupByDate> groupDocIndexByDate(ArrayList<DocIndex> docIndexesList) {
        isGroupFinish = false;
        ArrayList<DocIndexGroupByDate> docIndexGroupByDateList = null;
        try {
            if (docIndexesList != null && docIndexesList.size() > 0) {
                docIndexGroupByDateList = new ArrayList<>();
                for (DocIndex docIndex : docIndexesList) {
                    boolean isMatch = false;
                    Date visitDateTime = docIndex.getVisitDateTime();
                    if (docIndexGroupByDateList.size() == 0) {
                        DocIndexGroupByDate newDocIndexGroupByDate = new DocIndexGroupByDate();
                        newDocIndexGroupByDate.setVisitDateTime(visitDateTime);
                        ArrayList<DocIndex> newDocIndexList = new ArrayList<>();
                        newDocIndexList.add(docIndex);
                        newDocIndexGroupByDate.setDocIndexeList(newDocIndexList);
                        docIndexGroupByDateList.add(newDocIndexGroupByDate);
                        continue;
                    }
                    for (DocIndexGroupByDate docIndexGroupByDate : docIndexGroupByDateList) {
                        // Times match only to the exact millisecond, so two visits on one day at
                        // different hours form separate groups; a null time matches only a group
                        // whose time is null.
                        Date groupDateTime = docIndexGroupByDate.getVisitDateTime();
                        // Entries with neither a visit nor a report date share one group.
                        if (visitDateTime == null || groupDateTime == null ? visitDateTime == groupDateTime
                                : visitDateTime.getTime() == groupDateTime.getTime()) {
                            docIndexGroupByDate.getDocIndexeList().add(docIndex);
                            isMatch = true;
                            break;
                        }
                    }
                    if (!isMatch) {
                        DocIndexGroupByDate newDocIndexGroupByDate = new DocIndexGroupByDate();
                        newDocIndexGroupByDate.setVisitDateTime(visitDateTime);
                        ArrayList<DocIndex> newDocIndexList = new ArrayList<>();
                        newDocIndexList.add(docIndex);
                        newDocIndexGroupByDate.setDocIndexeList(newDocIndexList);
                        docIndexGroupByDateList.add(newDocIndexGroupByDate);
                    }
                }
            }
        } catch (Exception exception) {
            // A null element throws when its time is read; the list built so far is then returned,
            // and it is empty if that element came first.
            isGroupFinish = true;
            Logger.d("", new Object[0]);
        }
        return docIndexGroupByDateList;

    }
}
