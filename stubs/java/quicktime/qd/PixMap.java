/*
 * Stand-in for QuickTime for Java's quicktime.qd.PixMap: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.qd;

import quicktime.util.RawEncodedImage;

/**
 * The pixel buffer of a graphics world: 32-bit xRGB pixels, row after row.
 */
public class PixMap {

	private final RawEncodedImage pixelData;

	PixMap(QDRect bounds) {
		pixelData = new RawEncodedImage(new byte[bounds.getWidth() * 4 * bounds.getHeight()], bounds.getWidth() * 4);
	}

	public RawEncodedImage getPixelData() {
		return pixelData;
	}
}
