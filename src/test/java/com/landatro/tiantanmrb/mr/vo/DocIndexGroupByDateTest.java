/*
 * A unit test for grouping documents by report date. Four documents are used: two share one date,
 * held in separate Date objects, and two have none. The expected output is one dated group and one
 * undated group, each holding its documents in input order.
 */
package com.landatro.tiantanmrb.mr.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The side slip's documents, grouped by their date. */
public class DocIndexGroupByDateTest {

    /**
     * Builds a document with only its id and report date set, the two fields the grouping reads.
     */
    private static DocIndex doc(String docId, Date reportDateTime) {
        DocIndex docIndex = new DocIndex();
        docIndex.setDocId(docId);
        docIndex.setReportDateTime(reportDateTime);
        return docIndex;
    }

    @Test
    public void documentsWithoutADateMakeOneGroupBesideTheDatedOnes() {
        // The exact instant does not matter; only the fact that D1 and D3 share it does.
        Date day = new Date(1709251200000L);
        ArrayList<DocIndexGroupByDate> groups = DocIndexGroupByDate.groupDocIndexByDate(new ArrayList<>(Arrays.asList(
                doc("D1", day), doc("D2", null), doc("D3", new Date(day.getTime())), doc("D4", null))));
        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).getDocIndexeList().size());
        assertEquals("D3", groups.get(0).getDocIndexeList().get(1).getDocId());
        // The undated documents come after the dated group, in a group whose date is null.
        assertNull(groups.get(1).getVisitDateTime());
        assertEquals("D4", groups.get(1).getDocIndexeList().get(1).getDocId());
    }
}
