/*
 * Stand-in for QuickTime for Java's quicktime.qd.QDRect: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.qd;

/**
 * A rectangle at the origin.
 */
public class QDRect {

	private final int width;
	private final int height;

	public QDRect(int width, int height) {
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
