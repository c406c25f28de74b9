/*
 * Checks TagGroup's listener calls on the two tag groups of the allergy editing layout. Each group
 * gets its own Recorder, so their call sequences are compared separately. The private group gets
 * tags through appendTag and drops one on a tap. The public group gets tags through addTag, which
 * reports no append, and it toggles checked state on taps, including state that was set or cleared
 * from code.
 */
package com.landatro.tiantanmrb.common.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.landatro.tiantanmrb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagGroupTest {

    /** Records each listener call as "method:tag". */
    static class Recorder implements TagGroup.OnTagChangeListener {
        /**
         * Calls in arrival order, compared whole in the asserts.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAppend(TagGroup tagGroup, String tag) {
            calls.add("append:" + tag);
        }

        @Override
        public void onDelete(TagGroup tagGroup, String tag) {
            calls.add("delete:" + tag);
        }

        @Override
        public void onTagChecked(TagGroup tagGroup, String tag) {
            calls.add("checked:" + tag);
        }

        @Override
        public void onTagUnchecked(TagGroup tagGroup, String tag) {
            calls.add("unchecked:" + tag);
        }
    }

    @Test
    public void tagsAppendedDeletedCheckedAndUncheckedReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_edit_allergy);
        // The allergy screen's own tag groups: the private one deletes on a tap (app:tagDeletable),
        // the public one checks and unchecks.
        TagGroup privateGroup = (TagGroup) activity.findViewById(R.id.allergic_taggroup_private);
        TagGroup publicGroup = (TagGroup) activity.findViewById(R.id.allergic_taggroup_public);
        Recorder privateCalls = new Recorder();
        Recorder publicCalls = new Recorder();
        privateGroup.setOnTagChangeListener(privateCalls);
        publicGroup.setOnTagChangeListener(publicCalls);

        privateGroup.appendTag("青霉素");
        privateGroup.appendTag("花粉");
        // Tapping the first tag of the deletable group deletes it, leaving only the second tag.
        privateGroup.getChildAt(0).performClick();
        assertEquals(java.util.Arrays.asList("append:青霉素", "append:花粉", "delete:青霉素"), privateCalls.calls);
        assertArrayEquals(new String[]{"花粉"}, privateGroup.getTags());

        publicGroup.addTag("头孢");
        publicGroup.addTag("海鲜");
        publicGroup.addTag("尘螨");
        View first = publicGroup.getChildAt(0);
        first.performClick();
        // Two taps on the same tag: checked, then unchecked.
        first.performClick();
        // Checked state set from code reads back on the next tap.
        publicGroup.setTagViewChecked(2);
        // Tag 2 was checked from code, so this tap unchecks it and reports unchecked.
        publicGroup.getChildAt(2).performClick();
        publicGroup.setTagViewChecked(1);
        // clearCheckedTags drops the check on tag 1 without any callback, so the next tap checks
        // it again.
        publicGroup.clearCheckedTags();
        publicGroup.getChildAt(1).performClick();
        assertEquals(java.util.Arrays.asList("checked:头孢", "unchecked:头孢", "unchecked:尘螨", "checked:海鲜"),
                publicCalls.calls);
        // Checking and unchecking leave the tag list and its order unchanged.
        assertArrayEquals(new String[]{"头孢", "海鲜", "尘螨"}, publicGroup.getTags());
    }
}
