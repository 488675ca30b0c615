/*
 * Checks two output paths of the domino portrait without starting the program. One test lays four
 * dominoes into a shown DominoPanel, checks the portrait's size and that the panel's render thread
 * outlives an interrupt. The other hands a DominoPrinter a portrait by reflection and checks how
 * print scales it onto a page and that it answers one page only.
 */
package gui.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import selsara.Domino;

public class PortraitTest {

	@Test
	public void portraitSpansEveryCellOfTheDominoes() throws Exception {
		// 4 x 2 cells: two dominoes standing at columns 0 and 1, two lying across columns 2 and 3
		Domino[] doms = { new Domino(0, 0, true, 1, 2), new Domino(1, 0, true, 3, 4),
				new Domino(2, 0, false, 5, 6), new Domino(2, 1, false, 7, 8) };
		// Scale 2 gives 24 pixels per cell, so the 4 x 2 cells give 96 x 48.
		DominoPanel panel = new DominoPanel(2);
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.add(panel);
				frame.setSize(300, 200);
				frame.setVisible(true);
				// The dominoes are set on the event thread after the frame is showing.
				panel.setDominosTimed(doms, System.currentTimeMillis());
			});
			assertEquals(4*24, panel.getImage().getWidth());
			assertEquals(2*24, panel.getImage().getHeight());
			// woken with no tiles queued, the renderer waits again
			while (panel.tRender.getState() != Thread.State.WAITING)
				Thread.sleep(10);
			// An interrupt with no tiles queued must not end the renderer.
			panel.tRender.interrupt();
			// Waits while the interrupt flag is still set, or while the thread is alive but not
			// yet waiting again.
			while (panel.tRender.isInterrupted()
					|| panel.tRender.getState() != Thread.State.WAITING && panel.tRender.isAlive())
				Thread.sleep(10);
			assertTrue(panel.tRender.isAlive());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void printerFitsPortraitOnOnePage() throws Exception {
		// A fresh graphics paints in white, so the portrait is all white.
		BufferedImage portrait = new BufferedImage(1000, 500, BufferedImage.TYPE_BYTE_GRAY);
		portrait.getGraphics().fillRect(0, 0, 1000, 500);
		PageFormat page = new PageFormat();
		Paper paper = new Paper();
		paper.setSize(600, 600);
		paper.setImageableArea(50, 50, 500, 500);
		page.setPaper(paper);
		// The sheet starts black, so only where the portrait is drawn turns white.
		BufferedImage sheet = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);

		DominoPrinter printer = new DominoPrinter();
		// image is private, so it is set by reflection to print a known picture without a panel.
		java.lang.reflect.Field image = DominoPrinter.class.getDeclaredField("image");
		image.setAccessible(true);
		image.set(printer, portrait);
		assertEquals(Printable.PAGE_EXISTS, printer.print(sheet.createGraphics(), page, 0));
		// 1000 x 500 on a 500 x 500 area is drawn at 500 x 250 from the imageable corner
		assertEquals(Color.WHITE.getRGB(), sheet.getRGB(50, 50));
		assertEquals(Color.WHITE.getRGB(), sheet.getRGB(549, 299));
		// The 250-pixel height starting at y = 50 ends before 300, so row 301 stays black.
		assertEquals(Color.BLACK.getRGB(), sheet.getRGB(549, 301));
		// (49, 49) is just outside the imageable area.
		assertEquals(Color.BLACK.getRGB(), sheet.getRGB(49, 49));
		// Page 1 is past the single page.
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(sheet.createGraphics(), page, 1));
	}
}
