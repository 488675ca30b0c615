/*
 * Drives the whole program from FrontEnd.main and checks it by clicking its buttons, setting its
 * spinner and reading pictures back from its panels and package-visible fields. Each test writes
 * its input pictures to a temporary folder and starts a window, and the @After hook disposes every
 * window so the next test finds only its own frames. Swing is touched only through onEdt, which
 * runs a task on the event thread and rethrows what it threw. Work that finishes later, such as
 * generation, tile rendering, camera frames and dialogs, is polled with waitFor for up to a
 * minute. The helpers find components by type or by button text by walking the component tree.
 */
package gui.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.GradientPaint;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.CameraLauncher;

/**
 * The jobs of the window, run through FrontEnd as its main joins it (under Xvfb).
 */
public class FrontEndTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so picture and portrait
	 * files never clash between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by start to the applet found in the newly opened window, and replaced on every start.
	 */
	private FrontEnd app;

	/**
	 * Runs once for the class, before any test opens a window.
	 */
	@BeforeClass
	public static void registerStandInCamera() {
		CameraLauncher.register();
	}

	@After
	public void closeWindows() throws Exception {
		// Frames, chooser frames and dialogs are all disposed, so chooserFrameOrNull and start
		// cannot find a window left over from an earlier test; one test also calls this in the
		// middle to start a second time.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	@Test
	public void startShowsWelcomeCardWithLogosAndLinkOpensNotice() throws Exception {
		start();
		Component welcome = app.cardPanel.getComponent(0);
		assertTrue(welcome.isVisible());
		int logos = 0;
		// A label counts as a logo only when its icon has a positive width, so a label whose image
		// failed to load is not counted.
		for (JLabel label : all((Container)welcome, JLabel.class))
			if (label.getIcon() != null && label.getIcon().getIconWidth() > 0)
				logos++;
		assertEquals(2, logos);

		JEditorPane text = all((Container)welcome, JEditorPane.class)[0];
		onEdt(() -> {
			// fireHyperlinkUpdate calls the pane's hyperlink listeners directly, so the program's
			// link handler runs as it would after a click.
			text.fireHyperlinkUpdate(new HyperlinkEvent(text, HyperlinkEvent.EventType.ACTIVATED,
					new URL("http://portraits.example")));
			return null;
		});
		// The notice frame may appear after the event has been handled, so the frames are polled
		// until one with the expected title is showing.
		waitFor(() -> Arrays.stream(Frame.getFrames())
				.anyMatch(f -> f.isShowing() && "Sample Research Lab".equals(f.getTitle())));
	}

	@Test
	public void commandLinePathIsTheArgumentsJoinedWithSpaces() throws Exception {
		// The folder name has a space, so the second start passes the same path split into two
		// arguments, and both runs must load the picture.
		File dir = folder.newFolder("my pictures");
		picture(new File(dir, "a face.png"));
		start(dir + "/a face.png");
		assertTrue(app.tglGridBtn.isEnabled());
		// Without this the second start could find the first window's applet again.
		closeWindows();
		start(dir + "/a", "face.png");
		assertTrue(app.tglGridBtn.isEnabled());
	}

	@Test
	public void selectFileOpensPictureWithFilterAndPreview() throws Exception {
		File pic = picture(folder.newFile("pic.png"));
		start();
		click("Select File");
		JFileChooser chooser = find(chooserFrame(), JFileChooser.class);
		// The open chooser's filter must pass the PNG and the folder and refuse the text file.
		assertTrue(chooser.getFileFilter().accept(pic));
		assertTrue(chooser.getFileFilter().accept(folder.getRoot()));
		assertFalse(chooser.getFileFilter().accept(folder.newFile("notes.txt")));

		// The accessory follows SELECTED_FILE_CHANGED, so setting the file builds its thumbnail;
		// it is sized by hand because it is painted into an image without layout.
		ImagePreview preview = (ImagePreview)chooser.getAccessory();
		BufferedImage shown = onEdt(() -> {
			chooser.setSelectedFile(pic);
			preview.setSize(preview.getPreferredSize());
			BufferedImage img = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
			preview.paint(img.getGraphics());
			return img;
		});
		// For the 330 x 300 picture the scale is min(100/330, 100/300) ≈ 0.303, giving a 100 x 90
		// thumbnail centred in the 110 x 110 preview from y = 10. Preview row 20 maps to source
		// row about 33, above the gradient's start at 40, where the non-cyclic paint is pure red.
		assertEquals(Color.RED.getRGB(), shown.getRGB(preview.getWidth()/2, 20));

		onEdt(() -> {
			// Approving closes the chooser frame and loads the file, after which the grid and
			// Start buttons work.
			chooser.approveSelection();
			return null;
		});
		assertNull(chooserFrameOrNull());
		assertTrue(app.tglGridBtn.isEnabled() && app.startBtn.isEnabled());
		assertTrue(app.srcPnl.getParent().isShowing());
	}

	@Test
	public void notAPictureGivesIoErrorAndKeepsCurrentPicture() throws Exception {
		File pic = picture(folder.newFile("pic.png"));
		// The .jpg name lets the file through the filter, but its text bytes cannot be read as a
		// picture.
		File bad = folder.newFile("bad.jpg");
		Files.write(bad.toPath(), "not a picture".getBytes());
		start(pic.getPath());
		BufferedImage before = onEdt(() -> app.srcPnl.getSelectedImage());
		click("Select File");
		JFileChooser chooser = find(chooserFrame(), JFileChooser.class);
		// invokeLater, not onEdt, because the error message dialog blocks the event-thread task
		// that raised it; this thread must stay free to close it through dismissDialog.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(bad);
			chooser.approveSelection();
		});
		assertEquals("IO Error", dismissDialog());
		waitFor(() -> chooserFrameOrNull() == null);
		BufferedImage kept = onEdt(() -> app.srcPnl.getSelectedImage());
		// A pixel near the red top and one near the blue bottom must match, so a replaced or
		// cleared picture would show.
		assertEquals(before.getRGB(5, 5), kept.getRGB(5, 5));
		assertEquals(before.getRGB(5, before.getHeight() - 5), kept.getRGB(5, kept.getHeight() - 5));
	}

	@Test
	public void minCostFlowPortraitIsSavedAndSelectFileStillOpens() throws Exception {
		start(picture(folder.newFile("pic.png")).getPath());
		generate(1);
		int[] grid = app.srcPnl.getRatio();
		BufferedImage portrait = app.domPnl.getImage();
		// each cell is 12 pixels at the domino panel's scale of 2
		assertEquals(grid[0]*24, portrait.getWidth());
		assertEquals(grid[1]*24, portrait.getHeight());
		// One set has one domino for each pair of halves 0 to 9, 55 dominoes of two cells, so 110
		// cells.
		assertEquals(110, grid[0]*grid[1]);

		click("Save Portrait");
		JFileChooser saver = find(chooserFrame(), JFileChooser.class);
		assertTrue(saver.getFileFilter().accept(new File("a.jpeg")));
		assertFalse(saver.getFileFilter().accept(new File("a.png")));
		onEdt(() -> {
			// The name has no extension, and the file is read back as portrait.jpg, so saving adds
			// the JPEG extension.
			saver.setSelectedFile(new File(folder.getRoot(), "portrait"));
			saver.approveSelection();
			return null;
		});
		BufferedImage saved = ImageIO.read(new File(folder.getRoot(), "portrait.jpg"));
		assertEquals(portrait.getWidth(), saved.getWidth());

		// After a save, returning to Source and pressing Select File must still bring up the
		// tabbed open chooser.
		click("Source");
		click("Select File");
		assertNotNull(find(chooserFrame(), JTabbedPane.class));
	}

	@Test
	public void stageViewsAndZoomFollowTheButtons() throws Exception {
		start(picture(folder.newFile("pic.png")).getPath());
		generate(1);
		for (String view : new String[] { "Grayscale", "Averaged Grid", "Numbered Grid" }) {
			// Each stage view shows the intermediate panel, disables its own button and makes
			// Source available again.
			click(view);
			assertTrue(app.interPnl.isShowing());
			assertFalse(button(app, view).isEnabled());
			assertTrue(app.srcBtn.isEnabled());
		}
		click("Domino Portrait");
		assertTrue(app.domPnl.isShowing() && app.stageFinSubMenu.isVisible());
		// zoomed in and dragged across, the portrait is drawn with no blank band left in it
		for (int i = 0; i < 8; i++)
			click("+");
		// The domino panel sits in a viewport inside a scroll pane, hence two getParent calls.
		JScrollBar bar = ((JScrollPane)app.domPnl.getParent().getParent()).getHorizontalScrollBar();
		onEdt(() -> {
			// With valueIsAdjusting set, the move looks like a scroll bar drag still in progress.
			bar.setValueIsAdjusting(true);
			bar.setValue(bar.getValue() + 100);
			return null;
		});
		// the renderer draws the new strip a little later, so the view is looked at until it has
		// no column left blank
		waitFor(() -> {
			// The visible part of the panel is painted into an image the size of the view,
			// translated and clipped so only the shown strip is drawn.
			BufferedImage shown = onEdt(() -> {
				Rectangle view = app.domPnl.getVisibleRect();
				BufferedImage img = new BufferedImage(view.width, view.height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.translate(-view.x, -view.y);
				g.setClip(view);
				app.domPnl.paintComponent(g);
				return img;
			});
			for (int x = 0; x < shown.getWidth(); x++)
				for (int y = 0, white = 0; y < shown.getHeight(); y++) {
					// The count of white pixels down a column resets on any other colour, so only
					// an unbroken run counts.
					white = shown.getRGB(x, y) == Color.WHITE.getRGB() ? white + 1 : 0;
					// Sixty white pixels in a row in any column mean a strip is still undrawn, and
					// the check is tried again.
					if (white == 60)
						return false;
				}
			return true;
		});
		click("Source");
		assertTrue(app.srcPnl.isShowing() && app.stageOneSubMenu.isVisible());

		int width = app.srcPnl.getPreferredSize().width;
		click("+");
		// One + grows the width by a tenth; e.g. 500 becomes 550, with one pixel allowed for
		// rounding.
		assertEquals((int)(width*1.1), app.srcPnl.getPreferredSize().width, 1);
		click("-");
		click("-");
		assertTrue(app.srcPnl.getPreferredSize().width < width);
		// Reset must bring the width back to its start whatever zoom was applied before.
		click("Reset");
		assertEquals(width, app.srcPnl.getPreferredSize().width, 1);
	}

	@Test
	public void localSearchCompletesAndStopGivesStartBack() throws Exception {
		start(picture(folder.newFile("pic.png")).getPath());
		onEdt(() -> {
			// Selecting the local search button before generating makes Start later run local
			// search on the portrait.
			app.locRB.setSelected(true);
			return null;
		});
		generate(1);
		assertTrue(app.saveBtn.isEnabled() && app.printBtn.isEnabled());

		// More sets are chosen so the search does not end before Stop is pressed.
		setSets(16);
		click("Start");
		assertFalse(app.startBtn.isEnabled());
		click("Stop");
		assertTrue(app.startBtn.isEnabled());
		// Stop must also turn off Stop and hide the busy panel.
		assertFalse(app.stopBtn.isEnabled() || app.busyPnl.isVisible());
	}

	@Test
	public void gridMovesResizesAndSnapsToWholeCells() throws Exception {
		start(picture(folder.newFile("pic.png")).getPath());
		// Four sets give 4 x 110 = 440 cells for the grid.
		setSets(4);
		SourcePanel.Grid grid = app.srcPnl.grid;
		int[] image = app.srcPnl.getImageBounds();
		onEdt(() -> {
			// The grid starts at the top left covering half the picture each way.
			grid.setBounds(0, 0, image[0]/2, image[1]/2);
			// pressed near the lower right corner: resize
			mouse(grid, MouseEvent.MOUSE_MOVED, grid.getWidth() - 3, grid.getHeight() - 3);
			// Dragged far past the right edge; the resize must still leave the grid inside the
			// picture.
			mouse(grid, MouseEvent.MOUSE_DRAGGED, image[0]*2, image[1]/3);
			mouse(grid, MouseEvent.MOUSE_RELEASED, image[0]*2, image[1]/3);
			return null;
		});
		int[] cells = app.srcPnl.getRatio();
		// The cell counts across and down must multiply to the 440 cells of four sets.
		assertEquals(110*4, cells[0]*cells[1]);
		assertTrue(grid.getWidth() <= image[0]);
		// Cells stay square: the width per column and height per row differ by at most a pixel.
		assertEquals((double)grid.getWidth()/cells[0], (double)grid.getHeight()/cells[1], 1);

		onEdt(() -> {
			// far from the corner: dragging moves the grid, kept inside the picture
			mouse(grid, MouseEvent.MOUSE_MOVED, 1, 1);
			// Dragged far left and below the picture, the grid is pushed back to the left edge
			// with its bottom on the picture's bottom.
			mouse(grid, MouseEvent.MOUSE_DRAGGED, -image[0], image[1]*3);
			return null;
		});
		assertEquals(0, grid.getX());
		assertEquals(image[1], grid.getY() + grid.getHeight());

		click("Toggle Grid");
		assertFalse(grid.isVisible());
		click("Toggle Grid");
		assertTrue(grid.isVisible());
	}

	@Test
	public void numberOfSetsStepsThroughSquaresWithinBounds() throws Exception {
		start();
		JSpinner spinner = find(app, JSpinner.class);
		// 20 is not a square; it settles on 16 and the controller holds its root, 4 sets, while
		// the next step is 25, or 5 x 5.
		setSets(20);
		assertEquals(16, spinner.getValue());
		assertEquals(4, app.controller.getNumSets());
		assertEquals(25, spinner.getNextValue());
		// At the lowest value 1, taking the previous value must keep the spinner at 1.
		setSets(1);
		onEdt(() -> {
			spinner.setValue(spinner.getPreviousValue());
			return null;
		});
		assertEquals(1, spinner.getValue());
		// 20000 is held at 10000, that is 100 x 100, giving 100 sets.
		setSets(20000);
		assertEquals(10000, spinner.getValue());
		assertEquals(100, app.controller.getNumSets());
	}

	@Test
	public void cameraTabCapturesTheSourcePicture() throws Exception {
		start();
		click("Select File");
		JFrame chooser = chooserFrame();
		JTabbedPane tabs = find(chooser, JTabbedPane.class);
		// The chooser's second tab is the camera tab and must be enabled once the camera is
		// registered.
		assertTrue(tabs.isEnabledAt(1));
		onEdt(() -> {
			tabs.setSelectedIndex(1);
			return null;
		});
		assertTrue(app.capBtn.isEnabled());
		waitFor(() -> {
			// getImage may throw a NullPointerException before the camera has a first frame, which
			// counts as not ready yet.
			try {
				return app.camera.getImage() != null;
			} catch (NullPointerException e) {
				return false;
			}
		});
		// inside a window the graphics is moved to the component, and the frame follows it
		BufferedImage placed = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		waitFor(() -> {
			java.awt.Graphics g = placed.getGraphics();
			// The graphics is shifted by 150 pixels as a window would do for a component.
			g.translate(150, 150);
			app.camera.paint(g);
			// The test keeps painting until a bright frame reaches (160, 160), since the first
			// frames may still be dark.
			return (placed.getRGB(160, 160) & 0xff) >= 128;
		});
		// (100, 100) lies left of and above the shifted frame, so nothing was drawn there and its
		// blue stays 0.
		assertEquals(0, placed.getRGB(100, 100) & 0xff);
		// Capturing must close the chooser and load the frame as the source picture.
		click(app.capBtn);
		assertNull(chooserFrameOrNull());
		assertTrue(app.tglGridBtn.isEnabled());
		// the stand-in camera films 320 x 240
		assertEquals(4/3.0, (double)app.srcPnl.getImageBounds()[0]/app.srcPnl.getImageBounds()[1], 0.02);

		click("Select File");
		onEdt(() -> {
			find(chooserFrame(), JTabbedPane.class).setSelectedIndex(1);
			return null;
		});
		// The Cancel button is looked for inside the camera tab (see click), not in the applet.
		click("Cancel");
		assertNull(chooserFrameOrNull());
	}

	@Test
	public void restrictedHostGetsSamplePictureAndNoFileAccess() throws Exception {
		// The code base is the directory holding 4cLogo.png on the test class path.
		URL codeBase = new URL(FrontEnd.class.getResource("/4cLogo.png"), ".");
		FrontEnd applet = onEdt(FrontEnd::new);
		// One proxy plays both the stub and the context: getAppletContext returns the proxy
		// itself, getImage reads through ImageIO, and getApplets lists only this applet. Other
		// methods answer false, 0 or null by return type, because null returned for a primitive
		// return type makes the proxy throw a NullPointerException.
		Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class, AppletContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "getCodeBase":
							return codeBase;
						case "getAppletContext":
							return proxy;
						case "getImage":
							return ImageIO.read((URL)args[0]);
						case "getApplets":
							return Collections.enumeration(Collections.singletonList(applet));
						default:
							return method.getReturnType() == boolean.class ? false
									: method.getReturnType() == int.class ? 0 : null;
					}
				});
		applet.setStub((AppletStub)host);
		// init and start run later on the event thread because they raise a message dialog that
		// blocks until dismissDialog closes it.
		SwingUtilities.invokeLater(() -> {
			applet.init();
			applet.start();
		});
		assertEquals("Permission Error", dismissDialog());
		// restricted is set by the applet and read here from the test thread, so it is polled.
		waitFor(() -> applet.restricted);
		assertFalse(applet.selectBtn.isEnabled());
		assertTrue(applet.tglGridBtn.isEnabled());
		// shown by the host, the Source view holds the sample picture
		BufferedImage shown = onEdt(() -> {
			// The applet is placed in a sized frame so its panels have a real size before the
			// source view is reset.
			JFrame page = new JFrame();
			page.add(applet);
			page.setSize(700, 600);
			page.setVisible(true);
			page.validate();
			applet.srcPnl.reset();
			return applet.srcPnl.getSelectedImage();
		});
		BufferedImage sample = ImageIO.read(new URL(codeBase, "samples/pearlcut.jpg"));
		// The sample pixel at (150, 150) must be at the centre of the shown picture.
		assertEquals(sample.getRGB(150, 150), shown.getRGB(shown.getWidth()/2, shown.getHeight()/2));
	}

	// ---- helpers ----

	/** Starts the program as a user does and finds the applet in the window it opened. */
	private void start(String... args) throws Exception {
		// main opens its window; the applet is then taken as the first content of a showing
		// JFrame.
		FrontEnd.main(args);
		app = onEdt(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f instanceof JFrame && ((JFrame)f).getContentPane().getComponent(0) instanceof FrontEnd)
					return (FrontEnd)((JFrame)f).getContentPane().getComponent(0);
			return null;
		});
		// A missing applet fails here rather than as a NullPointerException in the test.
		assertNotNull(app);
	}

	private void generate(int sets) throws Exception {
		setSets(sets);
		click("Start");
		waitFor(() -> app.procLbl.getText().contains("Complete"));
		// Waits for the event-thread work queued before the label showed Complete, since
		// invokeAndWait runs after it.
		onEdt(() -> null);
	}

	private void setSets(int value) throws Exception {
		onEdt(() -> {
			find(app, JSpinner.class).setValue(value);
			return null;
		});
	}

	/**
	 * 330 x 300, red down to y = 40, fading to pure blue at the bottom row.
	 */
	private static File picture(File file) throws Exception {
		BufferedImage img = new BufferedImage(330, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 40, Color.RED, 0, 300, Color.BLUE));
		g.fillRect(0, 0, 330, 300);
		ImageIO.write(img, "png", file);
		return file;
	}

	/**
	 * The first button in tree order with exactly this text; an AssertionError if there is none.
	 */
	private static javax.swing.JButton button(Container within, String label) {
		for (javax.swing.JButton b : all(within, javax.swing.JButton.class))
			if (label.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + label);
	}

	private void click(String label) throws Exception {
		// Cancel lives in the camera tab of the open chooser; every other label is looked for in
		// the applet.
		Container within = label.equals("Cancel") ? (Container)find(chooserFrame(), JTabbedPane.class).getComponentAt(1) : app;
		click(button(within, label));
	}

	private static void click(javax.swing.JButton b) throws Exception {
		onEdt(() -> {
			// doClick(0) fires the action with no pressed-state pause.
			b.doClick(0);
			return null;
		});
	}

	private static void mouse(Component c, int id, int x, int y) {
		// Drag events carry BUTTON1_DOWN_MASK so they look like a held left button; other events
		// have no modifiers.
		MouseEvent e = new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false);
		c.dispatchEvent(e);
	}

	/**
	 * Waits until a chooser frame shows, so it fails by timeout rather than returning null.
	 */
	private static JFrame chooserFrame() throws Exception {
		waitFor(() -> chooserFrameOrNull() != null);
		return chooserFrameOrNull();
	}

	private static JFrame chooserFrameOrNull() {
		// The open and save choosers appear in frames, not dialogs, so a frame is told apart by
		// the JFileChooser it contains.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f instanceof JFrame && all(f, JFileChooser.class).length > 0)
				return (JFrame)f;
		return null;
	}

	/** Waits for a message dialog, closes it and answers its title. */
	private static String dismissDialog() throws Exception {
		// The title is read before the dispose queued by invokeLater runs, so it is still the
		// dialog's.
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				assertNotNull(find((JDialog)w, JOptionPane.class));
				// invokeLater lets this thread return without waiting on the event thread.
				SwingUtilities.invokeLater(w::dispose);
				return ((JDialog)w).getTitle();
			}
		return null;
	}

	/**
	 * Returns the first match in tree order, or null if there is none.
	 */
	private static <T> T find(Container c, Class<T> type) {
		T[] found = all(c, type);
		return found.length == 0 ? null : found[0];
	}

	@SuppressWarnings("unchecked")
	private static <T> T[] all(Container c, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		collect(c, type, found);
		// The array is created with the type's own class, so callers can assign it to an array of
		// that type without a ClassCastException.
		return found.toArray((T[])java.lang.reflect.Array.newInstance(type, 0));
	}

	/**
	 * Depth first, the component itself before its children, so the order follows the tree.
	 */
	private static <T> void collect(Component c, Class<T> type, java.util.List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				collect(child, type, found);
	}

	private static <T> T onEdt(Callable<T> task) throws Exception {
		// One-element arrays carry the result and the exception out, since a lambda can only
		// capture effectively final locals.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		// Catching inside the task means the test sees the original exception, not the
		// InvocationTargetException invokeAndWait would wrap it in.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T t = (T)result[0];
		return t;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Sixty seconds in all, polled every 20 ms; an exception from the condition ends the wait
		// at once.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
