/*
 * Stand-in for QuickTime for Java's quicktime.std.image.DSequence: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.std.image;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.util.RawEncodedImage;

/**
 * A decompression sequence: decodes frames of one description into a graphics world's pixels.
 */
public class DSequence {

	private final ImageDescription description;
	private final QDGraphics destination;

	/**
	 * Starts the sequence and decodes its first frame.
	 */
	public DSequence(ImageDescription description, RawEncodedImage data, QDGraphics destination,
			QDRect sourceRect, Matrix matrix, Object mask, int mode, int accuracy, CodecComponent codec) {
		this.description = description;
		this.destination = destination;
		decompressFrameS(data, accuracy);
	}

	/**
	 * Decodes a frame: its rows of 32-bit pixels are copied into the destination's rows, cut to
	 * the smaller of the two sizes.
	 */
	public void decompressFrameS(RawEncodedImage data, int accuracy) {
		RawEncodedImage pixels = destination.getPixMap().getPixelData();
		int frameRow = description.getBounds().getWidth() * 4;
		int rowLength = Math.min(frameRow, pixels.getRowBytes());
		int rows = Math.min(description.getBounds().getHeight(), destination.getBounds().getHeight());
		for (int y = 0; y < rows; y++)
			System.arraycopy(data.getBytes(), y * frameRow, pixels.getBytes(), y * pixels.getRowBytes(), rowLength);
	}
}
