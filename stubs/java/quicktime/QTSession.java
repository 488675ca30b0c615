/*
 * Stand-in for QuickTime for Java's quicktime.QTSession, which no registry serves: a plain stand-in
 * for the camera's host library, with only the members that gui.camera.AppleCamera calls.
 */
package quicktime;

/**
 * The QuickTime session that a sequence grabber needs while it runs.
 */
public class QTSession {

	private static boolean open;

	/**
	 * Opening always succeeds in this stub; QuickTime's own open throws QTException when QuickTime
	 * cannot start.
	 */
	public static synchronized void open() {
		open = true;
	}

	public static synchronized void close() {
		open = false;
	}

	public static synchronized boolean isOpen() {
		return open;
	}
}
