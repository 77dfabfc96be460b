/*
 * Checks without an activity two static helpers the display rests on: DataPackage.obtainRealPM,
 * which pulls a reading from notified text, and Utils.argbEvaluator, which builds the colour
 * fade's steps.
 */
package com.TalnoTec.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules that the readings and the colour fade rest on. */
public class RulesTest {
	@Test
	public void obtainRealPMTakesTheTextBetweenTheFirstStartTagAndTheNextEndTag() {
		assertEquals("35", DataPackage.obtainRealPM("P35u"));
		// Text before the first "P" is skipped and text after the first following "u" ignored;
		// without that order the result is null.
		assertEquals("7", DataPackage.obtainRealPM("u\r\nxP7u12u"));
		assertEquals("", DataPackage.obtainRealPM("Pu"));
		assertNull(DataPackage.obtainRealPM("35"));
		assertNull(DataPackage.obtainRealPM("uP35"));
		assertNull(DataPackage.obtainRealPM(""));
	}

	@Test
	public void argbEvaluatorStepsEvenlyOntoTheTargetColour() {
		int from = 0xff47b985, to = 0xffe8b020;
		int[] steps = Utils.argbEvaluator(10, from, to);
		assertEquals(10, steps.length);
		assertEquals(to, steps[9]);
		// Each 8-bit channel must move a tenth of its change per step, within 1 for rounding.
		for (int shift = 0; shift < 32; shift += 8) {
			double step = ((to >> shift & 0xff) - (from >> shift & 0xff)) / 10.0;
			int previous = from >> shift & 0xff;
			for (int color : steps) {
				assertEquals(step, (color >> shift & 0xff) - previous, 1.0);
				previous = color >> shift & 0xff;
			}
		}
		// Red to blue in two steps: red 255 goes to 128 then 0, blue 0 to 127 then 255.
		assertArrayEquals(new int[] {0xff80007f, 0xff0000ff}, Utils.argbEvaluator(2, 0xffff0000, 0xff0000ff));
	}
}
