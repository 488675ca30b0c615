package gui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/**
 * AppleCamera on the QuickTime stand-in, whose frames are a red gradient rising to the right,
 * crossed by a white bar that moves from frame to frame.
 */
public class AppleCameraTest {

	@Test
	public void grabsMirroredFramesUntilStopped() throws Exception {
		AppleCamera camera = new AppleCamera();
		assertTrue(camera.hasCamera());
		assertTrue(camera.start());
		BufferedImage frame = camera.getImage();
		// Waits up to 500 * 10 ms = 5 s, until the centre pixel is no longer opaque black, that is
		// until a frame has arrived.
		for (int i = 0; i < 500 && frame.getRGB(400, 300) == 0xff000000; i++) {
			Thread.sleep(10);
			frame = camera.getImage();
		}
		assertEquals(800, frame.getWidth());
		// mirrored: the red falls from left to right
		int last = 256;
		for (int x = 50; x < 800; x += 100) {
			int rgb = frame.getRGB(x, 300);
			if ((rgb & 0xffffff) != 0xffffff) {
				assertTrue((rgb >> 16 & 0xff) < last);
				last = rgb >> 16 & 0xff;
			}
		}
		Thread.sleep(200);
		// After 200 ms the moving bar has changed row 300.
		assertFalse(Arrays.equals(row(frame), row(camera.getImage())));
		BufferedImage painted = new BufferedImage(450, 450, BufferedImage.TYPE_INT_RGB);
		camera.paint(painted.getGraphics());
		assertTrue((painted.getRGB(225, 150) & 0xff) > 100);
		// inside a window the graphics is moved to the component, and the frame follows it
		BufferedImage placed = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		Graphics g = placed.getGraphics();
		g.translate(150, 150);
		camera.paint(g);
		assertEquals(0, placed.getRGB(100, 100) & 0xff);
		assertTrue((placed.getRGB(160, 160) & 0xff) >= 128);

		camera.stop();
		// Allows the grabbing to end before the reference frame is taken. It must then stay the
		// same for 200 ms more.
		Thread.sleep(100);
		BufferedImage stopped = camera.getImage();
		Thread.sleep(200);
		assertTrue(Arrays.equals(row(stopped), row(camera.getImage())));
	}

	private static int[] row(BufferedImage img) {
		// Row 300 as an int array, so two frames can be compared with Arrays.equals.
		return img.getRGB(0, 300, img.getWidth(), 1, null, 0, img.getWidth());
	}
}
