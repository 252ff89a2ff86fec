import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and images (*.jpg, *.jpeg, *.png, *.gif) in a file chooser.
 */
public class ImageFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		String name = f.getName().toLowerCase();
		// Only the name is checked and the contents are never read, so a misnamed file still
		// passes.
		return f.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif");
	}

	@Override
	public String getDescription() {
		return "Images (*.jpg, *.jpeg, *.png, *.gif)";
	}
}
