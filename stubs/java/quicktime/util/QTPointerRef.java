/*
 * Stand-in for QuickTime for Java's quicktime.util.QTPointerRef: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.util;

/**
 * A block of bytes that QuickTime hands to Java, such as a grabbed frame.
 */
public class QTPointerRef {

	protected final byte[] bytes;

	public QTPointerRef(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getSize() {
		return bytes.length;
	}

	public void copyToArray(int offset, byte[] destination, int destinationOffset, int length) {
		System.arraycopy(bytes, offset, destination, destinationOffset, length);
	}
}
