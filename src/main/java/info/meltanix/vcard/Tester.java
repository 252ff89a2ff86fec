/*
 * Runs VcardToolkit.fixDuplicates on two prospect vCard files and passes each result to manyToOne
 * with a new output file.
 */
package info.meltanix.vcard;

import java.io.File;
import java.io.IOException;

public class Tester {

	public static void main(String[] args) throws IOException {
		VcardToolkit.manyToOne(VcardToolkit.fixDuplicates(new File("PROSPECTS TR.vcf")), new File("PROSPECTS TR (no duplicates).vcf"));
		VcardToolkit.manyToOne(VcardToolkit.fixDuplicates(new File("PROSPECTS EN.vcf")), new File("PROSPECTS EN (no duplicates).vcf"));
	}

}
