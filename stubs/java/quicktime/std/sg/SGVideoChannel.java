/*
 * Stand-in for QuickTime for Java's quicktime.std.sg.SGVideoChannel: a plain stand-in for a
 * camera, with only the members that gui.camera.AppleCamera calls.
 */
package quicktime.std.sg;

import quicktime.qd.QDRect;
import quicktime.std.image.ImageDescription;

/**
 * The video channel of a sequence grabber. Instead of a camera it films a generated picture, a
 * gradient crossed by a bar that moves on with every frame.
 */
public class SGVideoChannel extends SGChannel {

	private QDRect bounds = new QDRect(640, 480);
	private int frame;

	public SGVideoChannel(SequenceGrabber grabber) {
		grabber.addChannel(this);
	}

	public void setBounds(QDRect bounds) {
		this.bounds = bounds;
	}

	public void setUsage(int usage) {
	}

	/** 0 leaves the pace to the camera. */
	public void setFrameRate(float rate) {
	}

	/** The stand-in has one codec, so the type changes nothing. */
	public void setCompressorType(int type) {
	}

	public ImageDescription getImageDescription() {
		return new ImageDescription(bounds);
	}

	/**
	 * Films the next frame: 32-bit big-endian xRGB pixels, row after row.
	 */
	byte[] grabFrame() {
		int width = bounds.getWidth(), height = bounds.getHeight();
		int bar = (frame++ * 8) % width;
		byte[] data = new byte[width * height * 4];
		for (int y = 0, b = 0; y < height; y++)
			for (int x = 0; x < width; x++, b += 4) {
				boolean inBar = x >= bar && x < bar + width / 16;
				data[b + 1] = (byte) (inBar ? 255 : x * 255 / width);
				data[b + 2] = (byte) (inBar ? 255 : y * 255 / height);
				data[b + 3] = (byte) (inBar ? 255 : 128);
			}
		return data;
	}
}
