/*
 * Tests the CGS feature-grouping entry points on the labelled tables from Tables. It covers main
 * run on a written data file, main's error exits, and the constructor with runCGS. Data files go
 * into a JUnit temporary folder. Normal output is captured by swapping System.out, while error
 * exits run in a separate JVM.
 */
package edu.belsavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import research.algorithms.Tables;

public class CGSTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String writeFile(String text) throws Exception {
		File file = folder.newFile();
		PrintWriter out = new PrintWriter(file);
		out.print(text);
		out.close();
		return file.getPath();
	}

	/**
	 * Runs CGS.main in a child java process and checks that it exits with 1 and prints message.
	 */
	private static void assertFails(String message, String... args) throws Exception {
		// Uses the same java binary as the tests, with CGS's class location as the classpath, so
		// an exit from main ends only the child and its code can be read here.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				new File(CGS.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
				CGS.class.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		// Reads all output before waiting, with stderr merged in, so a child that fills the pipe
		// cannot block while the parent waits.
		for (int b = in.read(); b != -1; b = in.read())
			output.write(b);
		assertEquals(1, process.waitFor());
		assertTrue(output.toString(), output.toString().contains(message));
	}

	/**
	 * Checks that the first group is the label-tied set with its representative, column 4, first.
	 */
	private static void assertTiedFirst(int[][] groups) {
		assertEquals(4, groups[0][0]);
		Tables.assertSameSet(Tables.TIED, groups[0]);
	}

	@Test
	public void mainPrintsGroupsOfLabelledFile() throws Exception {
		double[][] table = Tables.grouped(20);
		// The header gives the row count and 8 columns. Separators alternate ", " and " ", so row
		// 0 reads "v0, v1 v2, v3 v4, v5 v6, yes". The class is written as yes for 0 and no for 1,
		// so the file mixes both separators with word labels.
		StringBuilder text = new StringBuilder(table.length + " 8\n");
		for (double[] row : table) {
			for (int c = 0; c < 7; c++)
				text.append(row[c]).append(c % 2 == 0 ? ", " : " ");
			text.append(row[7] == 0 ? "yes" : "no").append('\n');
		}
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			CGS.main(new String[] {writeFile(text.toString()), "3", "4", "3"});
		} finally {
			System.setOut(stdout);
		}
		List<int[]> groups = new ArrayList<int[]>();
		// Only the next expected "Group N: " line is taken, so other output and out-of-order
		// numbers are skipped. Members after the colon are split on single spaces.
		for (String line : printed.toString().split("\n"))
			if (line.startsWith("Group " + (groups.size() + 1) + ": ")) {
				String[] members = line.substring(line.indexOf(':') + 1).trim().split(" ");
				int[] group = new int[members.length];
				for (int f = 0; f < group.length; f++)
					group[f] = Integer.parseInt(members[f]);
				groups.add(group);
			}
		int[][] printedGroups = groups.toArray(new int[0][]);
		assertEquals(3, printedGroups.length);
		Tables.assertSetsTogether(printedGroups);
		assertTiedFirst(printedGroups);
	}

	@Test
	public void mainErrorPathsExitWithOne() throws Exception {
		String format = "Data file not formatted correctly:";
		// This is a well-formed two-row, three-column file, so the last three calls can fail only
		// on their numeric arguments.
		String data = writeFile("2 3\n1 2 a\n3 4 b\n");
		assertFails("Usage error.");
		assertFails("Data file not found.", new File(folder.getRoot(), "none.txt").getPath(), "3", "4", "5");
		assertFails(format, writeFile("2 3\n1 2 a\n3 x b\n"), "3", "4", "5");
		assertFails(format, writeFile(""), "3", "4", "5");
		assertFails("must be positive integers", data, "three", "4", "5");
		assertFails("must be positive integers", data, "3", "0", "5");
		assertFails("must be positive integers", data, "3", "4", "0");
	}

	@Test
	public void runCgsReturnsTheMostRelevantGroups() {
		int[][] groups = new CGS(Tables.grouped(20), 4, 3, 0L).runCGS(1);
		assertEquals(1, groups.length);
		assertTiedFirst(groups);
	}

	@Test
	public void rejectsBadParameters() {
		double[][] data = Tables.grouped(4);
		Runnable[] calls = {
				() -> new CGS(null, 4, 3, 0L),
				() -> new CGS(data, 1, 3, 0L),
				() -> new CGS(data, 4, 0, 0L),
				() -> new CGS(data, 4, 3, 0L).runCGS(0)};
		for (Runnable call : calls) {
			try {
				call.run();
				// fail throws AssertionError, which the catch does not take, so a call that
				// returns normally fails the test.
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void ranksByFStatisticAndCapsAtGroupsFound() {
		// Classes 0, 0, 1, 1. Column 1 is the comment's example, F = 8; column 2 gives F = 3.2 and
		// column 0 gives F = 0.5. The columns lie far apart, so each is a group of its own.
		double[][] data = {
				{100, 1, 50, 0},
				{104, 3, 52, 0},
				{102, 5, 53, 1},
				{106, 7, 57, 1}};
		// For column 2, class means 51 and 55 around 53 give 16 between classes over 1 degree of
		// freedom and 10 within over 2. That makes F = 16 / 5 = 3.2. Asking for 5 groups yields
		// only the 3 that exist.
		assertArrayEquals(new int[][] {{1}, {2}, {0}}, new CGS(data, 2, 2, 0L).runCGS(5));
	}
}
