/*
 * Tests com.fentavio.Test by swapping System.out for an in-memory buffer before each test and
 * restoring it afterwards. Each test then compares everything printed, line separators included,
 * against exact expected text.
 */
package com.fentavio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TestMainTest {

	/**
	 * Keeps the real stream so that restore can put it back after every test, including failing
	 * ones.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void capture() {
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	@Test
	public void mainPrintsWhereListAndUpdateAsJson() {
		com.fentavio.Test.main(new String[0]);
		String n = System.lineSeparator();
		// Expects exactly two lines, a JSON array and then a JSON object, each ended by the
		// platform separator.
		assertEquals("[\"id=2\",\"status=2\"]" + n
				+ "{\"fieldMap\":{\"id\":2,\"status\":\"fsd\"},\"whereMap\":{\"order\":\"desc\"}}" + n,
				out.toString());
	}

	@Test
	public void myprintPrintsItsArgumentOnALine() {
		com.fentavio.Test.myprint("abc");
		assertEquals("abc" + System.lineSeparator(), out.toString());
	}
}
