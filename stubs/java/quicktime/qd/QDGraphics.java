/*
 * Stand-in for QuickTime for Java's quicktime.qd.QDGraphics: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.qd;

/**
 * An offscreen graphics world that decoded frames are drawn into.
 */
public class QDGraphics {

	private final QDRect bounds;
	private final PixMap pixMap;

	public QDGraphics(QDRect bounds) {
		this.bounds = bounds;
		pixMap = new PixMap(bounds);
	}

	public QDRect getBounds() {
		return bounds;
	}

	public PixMap getPixMap() {
		return pixMap;
	}
}
