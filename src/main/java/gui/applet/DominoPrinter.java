/*
 * Prints one image on a single page. printImage keeps the image in a field, asks for landscape
 * when it is wider than tall, shows the print dialog, and prints only if the user confirms. print
 * relies on that field, which is set only while printImage runs.
 */
package gui.applet;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JOptionPane;

public class DominoPrinter implements Printable{
	private BufferedImage image;
	
	public void printImage(BufferedImage image) {
		this.image = image;
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		
		PrintRequestAttributeSet  aset = new HashPrintRequestAttributeSet();
		if (image.getWidth() > image.getHeight())
			aset.add(OrientationRequested.LANDSCAPE);
		else
			aset.add(OrientationRequested.PORTRAIT);
		
		boolean print = printJob.printDialog();
		try {
			if (print)
				printJob.print(aset);
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(null, "Error printing\n" + e.getMessage());
		}
		
		this.image = null; //No point in hanging onto the cached image.
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
		// Only page index 0 exists, so the job ends after one page.
		if (page > 0) { return Printable.NO_SUCH_PAGE; }
		
		Graphics2D g2d = (Graphics2D)g;
		
		// The larger ratio makes both sides fit: a 1200x600 image on a 600x800 area gives max(2,
		// 0.75) = 2, drawn at 600x300. Small images are enlarged the same way.
		double ratio = Math.max(image.getWidth()/pf.getImageableWidth(), image.getHeight()/pf.getImageableHeight());
		g2d.drawImage(image, (int)pf.getImageableX(), (int)pf.getImageableY(), 
				(int)Math.floor(image.getWidth()/ratio), (int)Math.floor(image.getHeight()/ratio), null); //Fit the image onto the page.
		
		return Printable.PAGE_EXISTS;
	}

}
