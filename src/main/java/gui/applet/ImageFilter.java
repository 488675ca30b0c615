package gui.applet;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

/**
 * Filter for the program's file choosers. Folders always pass; opening passes the pictures that
 * ImageIO can read, saving passes JPEG files, since portraits are written as JPEG.
 * @see FrontEnd#showFileChooser(File, boolean)
 */
public class ImageFilter extends FileFilter
{
	/** whether the filter serves the open chooser ( <b>true</b> ) or the save chooser */
	private boolean open;

	public ImageFilter(boolean open)
	{
		this.open = open;
	}

	@Override
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String name = f.getName();
		// The last dot is used, so "a.b.jpg" is judged by "jpg". A name with no dot is refused
		// outright.
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return false;
		// Lowercased so "PIC.JPG" matches the same as "pic.jpg".
		String ext = name.substring(dot + 1).toLowerCase();
		if (open)
			return Arrays.asList(ImageIO.getReaderFileSuffixes()).contains(ext);
		return ext.equals("jpg") || ext.equals("jpeg");
	}

	@Override
	public String getDescription()
	{
		return open ? "Pictures (" + String.join(", ", ImageIO.getReaderFileSuffixes()) + ")"
				: "JPEG pictures (jpg, jpeg)";
	}
}
