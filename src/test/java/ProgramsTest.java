/*
 * Runs the two command-line entry points with no arguments, in the project folder, and passes if
 * they end without throwing. The Tester check also parses the two vCard files the program should
 * write, expects two cards in each, and deletes both files in finally.
 */
import static org.junit.jupiter.api.Assertions.*;

import ezvcard.Ezvcard;

import info.meltanix.vcard.Tester;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The command-line starts, run in the project folder as the README runs them.
 */
class ProgramsTest {

	@Test
	void mainClassRunsToItsEnd() throws Exception {
		MainClass.main(new String[0]);
	}

	@Test
	void testerWritesTheProspectsWithoutDuplicates() throws Exception {
		File tr = new File("PROSPECTS TR (no duplicates).vcf");
		File en = new File("PROSPECTS EN (no duplicates).vcf");
		try {
			Tester.main(new String[0]);
			assertEquals(2, Ezvcard.parse(tr).all().size());
			assertEquals(2, Ezvcard.parse(en).all().size());
		} finally {
			tr.delete();
			en.delete();
		}
	}
}
