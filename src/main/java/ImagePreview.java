/*
 * Shows a small preview of the image picked in a file chooser. The constructor subscribes it to
 * the chooser's selection changes, and each change clears the icon, then loads the new file and
 * scales it into a square of SIZE pixels.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * A file chooser accessory that shows a small preview of the image selected.
 */
public class ImagePreview extends JLabel implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private static final int SIZE = 100;

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
		setHorizontalAlignment(CENTER);
		fc.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		File f = (File) e.getNewValue();
		// Clearing first keeps the last image from staying on screen when the new selection is a
		// folder, null or not an image.
		setIcon(null);
		if (f != null && f.isFile()) {
			ImageIcon icon = new ImageIcon(f.getPath());
			// A wider image is scaled to SIZE across and a taller or square one to SIZE high, with
			// -1 keeping the aspect ratio, so 400x200 becomes 100x50; a file that loads as no
			// image has no positive size and gets no icon.
			if (icon.getIconWidth() > icon.getIconHeight())
				setIcon(new ImageIcon(icon.getImage().getScaledInstance(SIZE, -1, Image.SCALE_SMOOTH)));
			else if (icon.getIconHeight() > 0)
				setIcon(new ImageIcon(icon.getImage().getScaledInstance(-1, SIZE, Image.SCALE_SMOOTH)));
		}
	}
}
