/*
 * Stand-in for QuickTime for Java's quicktime.std.image.ImageDescription: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.std.image;

/**
 * Describes the frames of a channel: their size. The stand-in's frames are 32-bit big-endian xRGB
 * pixels, row after row, whatever codec type was asked for.
 */
public class ImageDescription {

	private final int width;
	private final int height;

	public ImageDescription(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
