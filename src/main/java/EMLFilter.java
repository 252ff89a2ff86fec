import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and E-mail Messages (*.eml) in a file chooser.
 */
public class EMLFilter extends FileFilter {

	/**
	 * Folders pass so the user can still browse into them.
	 */
	@Override
	public boolean accept(File f) {
		// The name is lower-cased first, so ".EML" matches too.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".eml");
	}

	@Override
	public String getDescription() {
		return "E-mail Messages (*.eml)";
	}
}
