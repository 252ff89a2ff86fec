import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and vCard Files (*.vcf) in a file chooser.
 */
public class VcardFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		// Folders pass for browsing, and the ending is matched in any case.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".vcf");
	}

	@Override
	public String getDescription() {
		return "vCard Files (*.vcf)";
	}
}
