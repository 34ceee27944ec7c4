/*
 * Checks that the normal-range screen's Before and After radio buttons switch four labels between
 * two sets of strings. The three arrays are parallel: index i pairs a label with its before and
 * after text.
 */
package com.oblania.hgtconverteren;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class acNormalRangeTest {

	@Test
	public void beforeAndAfterButtonsShowTheirRanges() {
		acNormalRange activity = Robolectric.buildActivity(acNormalRange.class).setup().get();
		int[] labels = { R.id.txtNRnon, R.id.txtNRt2, R.id.txtNRt1, R.id.txtNRCt1 };
		int[] before = { R.string.nonDiaBefore, R.string.t2DiaBefore, R.string.t1DiaBefore, R.string.Ct1DiaBefore };
		int[] after = { R.string.nonDiaAfter, R.string.t2DiaAfter, R.string.t1DiaAfter, R.string.Ct1DiaAfter };

		// After is clicked first, so the Before check can't pass on the layout's starting text
		// alone.
		activity.findViewById(R.id.rbAfter).performClick();
		for (int i = 0; i < 4; i++)
			assertEquals(activity.getString(after[i]), ((TextView) activity.findViewById(labels[i])).getText().toString());

		activity.findViewById(R.id.rbBefore).performClick();
		for (int i = 0; i < 4; i++)
			assertEquals(activity.getString(before[i]), ((TextView) activity.findViewById(labels[i])).getText().toString());
	}
}
