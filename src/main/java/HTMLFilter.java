import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and HTML files (*.html, *.htm) in a file chooser.
 */
public class HTMLFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		// Lower-cased once, so both endings match in any case, such as "PAGE.HTM".
		String name = f.getName().toLowerCase();
		// Folders pass so the chooser can still navigate.
		return f.isDirectory() || name.endsWith(".html") || name.endsWith(".htm");
	}

	@Override
	public String getDescription() {
		return "HTML Files (*.html, *.htm)";
	}
}
