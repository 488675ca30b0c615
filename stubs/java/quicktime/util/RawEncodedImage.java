/*
 * Stand-in for QuickTime for Java's quicktime.util.RawEncodedImage: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.util;

/**
 * Image bytes: an encoded frame, or the 32-bit big-endian pixels of a pixel map.
 */
public class RawEncodedImage extends QTPointerRef {

	private final int rowBytes;

	public RawEncodedImage(byte[] bytes) {
		this(bytes, 0);
	}

	public RawEncodedImage(byte[] bytes, int rowBytes) {
		super(bytes);
		this.rowBytes = rowBytes;
	}

	public int getRowBytes() {
		return rowBytes;
	}

	/**
	 * Reads the bytes as big-endian 32-bit values; offset and length count those values.
	 */
	public void copyToArray(int offset, int[] destination, int destinationOffset, int length) {
		for (int i = 0, b = offset * 4; i < length; i++, b += 4)
			destination[destinationOffset + i] = (bytes[b] & 0xff) << 24 | (bytes[b + 1] & 0xff) << 16
					| (bytes[b + 2] & 0xff) << 8 | (bytes[b + 3] & 0xff);
	}

	/** The bytes themselves, for the stand-in's decoder. */
	public byte[] getBytes() {
		return bytes;
	}
}
