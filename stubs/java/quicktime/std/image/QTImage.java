/*
 * Stand-in for QuickTime for Java's quicktime.std.image.QTImage: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.std.image;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;

public class QTImage {

	/**
	 * The largest size of an encoded frame of the rectangle: the stand-in's codec keeps four bytes
	 * a pixel.
	 */
	public static int getMaxCompressionSize(QDGraphics source, QDRect rect, int colorDepth, int quality,
			int codecType, CodecComponent codec) {
		return rect.getWidth() * rect.getHeight() * 4;
	}
}
