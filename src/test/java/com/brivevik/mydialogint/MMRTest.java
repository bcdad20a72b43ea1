/*
 * Checks MMR's string helpers: splitting with format and literal replacement with replace.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;


/** The rules of MMR that the answer and upload jobs rest on. */
public class MMRTest extends AppTest {

	/**
	 * This initializer runs when the test object is built, so it needs d to be set by then.
	 */
	MMR mmr = (MMR) d.app();

	@Test
	public void formatSplitsOnTheLiteralSeparatorAndDropsTrailingEmpties() {
		assertArrayEquals(new String[] { "12~a.jpg~", "15~b.mp4~" }, mmr.format("12~a.jpg~|15~b.mp4~|", '|'));
		// Empty fields between separators are kept and only trailing ones are dropped, so "1~~3~~"
		// gives three fields.
		assertArrayEquals(new String[] { "1", "", "3" }, mmr.format("1~~3~~", '~'));
		assertArrayEquals(new String[0], mmr.format(null, '|'));
		assertArrayEquals(new String[0], mmr.format("", '|'));
	}

	@Test
	public void replaceIsLiteral() {
		assertEquals("k2|", mmr.replace("k1|", "", "k1|k2|"));
		// Read as a regex, "a|" would also remove the lone a and give ".b|"; read as a literal it
		// finds no match and the text stays unchanged.
		assertEquals("a.b|", mmr.replace("a|", "", "a.b|"));
	}
}
