package gui.applet;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Accessory of the open chooser: follows the chooser's selected file and shows a small scaled
 * copy of the picture, or nothing when the selection is not a readable picture.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener
{
	private static final long serialVersionUID = 4265046738571227350L;
	/** the largest side of the thumbnail, in pixels */
	private static final int SIZE = 100;
	/** the scaled copy of the selected picture, null when there is none */
	private BufferedImage thumbnail;

	public ImagePreview(JFileChooser chooser)
	{
		// Ten pixels of margin around the largest thumbnail, five on each side once it is centred.
		setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
		chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		// Cleared first, so a selection that is not a file, or that cannot be read, shows blank
		// rather than the previous picture.
		thumbnail = null;
		File file = (File)e.getNewValue();
		try
		{
			// ImageIO.read answers null for a file no reader understands, which also leaves the
			// preview blank.
			BufferedImage img = file == null || !file.isFile() ? null : ImageIO.read(file);
			if (img != null)
			{
				// The longer side is scaled to SIZE and the other keeps the picture's proportions.
				double ratio = Math.min((double)SIZE/img.getWidth(), (double)SIZE/img.getHeight());
				// A very thin picture, such as 1000 x 5, gets a ratio of 0.1 and a height of 0.5,
				// which the cast turns into 0. BufferedImage refuses a zero size, so each side is
				// held at 1 or more.
				thumbnail = new BufferedImage(Math.max((int)(img.getWidth()*ratio), 1),
						Math.max((int)(img.getHeight()*ratio), 1), BufferedImage.TYPE_INT_RGB);
				Graphics g = thumbnail.getGraphics();
				g.drawImage(img, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), null);
				g.dispose();
			}
		}
		catch (IOException ex)
		{
			// an unreadable file leaves the preview blank
		}
		// Repainted even after a failure, so a thumbnail that was cleared disappears from the
		// screen.
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (thumbnail != null)
			g.drawImage(thumbnail, (getWidth() - thumbnail.getWidth())/2,
					(getHeight() - thumbnail.getHeight())/2, null);
	}
}
