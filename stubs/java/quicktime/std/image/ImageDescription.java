/*
 * Stand-in for QuickTime for Java's quicktime.std.image.ImageDescription: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.std.image;

import quicktime.qd.QDRect;

/**
 * Describes the frames of a channel: their size. The stand-in's frames are 32-bit big-endian xRGB
 * pixels, row after row, whatever codec type was asked for.
 */
public class ImageDescription {

	private final QDRect bounds;

	public ImageDescription(QDRect bounds) {
		this.bounds = bounds;
	}

	public QDRect getBounds() {
		return bounds;
	}
}
