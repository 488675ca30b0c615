/*
 * Stand-in webcam for the real JMF (javax.media:jmf): a plain stand-in for the capture device that
 * these machines lack. JMF's Manager finds it as <prefix>.media.protocol.webcam.DataSource once
 * standin.CameraLauncher has registered the prefix "standin" and the device.
 */
package standin.media.protocol.webcam;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.format.RGBFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * A capture device that streams RGB frames of a generated picture, a gradient crossed by a bar
 * that moves on with every frame, at FRAME_RATE frames a second.
 */
public class DataSource extends PushBufferDataSource implements CaptureDevice {

	public static final String NAME = "Stand-in webcam";
	public static final float FRAME_RATE = 15f;
	private static final Dimension SIZE = new Dimension(320, 240);
	/** what the device streams: 32-bit xRGB pixels in an int array */
	public static final RGBFormat FORMAT = new RGBFormat(SIZE, SIZE.width * SIZE.height, Format.intArray,
			FRAME_RATE, 32, 0xff0000, 0xff00, 0xff);

	private final Stream stream = new Stream();
	private final FormatControl formatControl = new FormatControl() {
		public Format getFormat() {
			return FORMAT;
		}

		public Format setFormat(Format format) {
			return format.matches(FORMAT) ? FORMAT : null;
		}

		public Format[] getSupportedFormats() {
			return new Format[] { FORMAT };
		}

		public boolean isEnabled() {
			return true;
		}

		public void setEnabled(boolean enabled) {
		}

		public Component getControlComponent() {
			return null;
		}
	};

	public String getContentType() {
		return ContentDescriptor.RAW;
	}

	public void connect() throws IOException {
	}

	public void disconnect() {
		stream.stop();
	}

	public void start() throws IOException {
		stream.start();
	}

	public void stop() throws IOException {
		stream.stop();
	}

	public Object getControl(String type) {
		try {
			return Class.forName(type).isInstance(formatControl) ? formatControl : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public Object[] getControls() {
		return new Object[] { formatControl };
	}

	public Time getDuration() {
		return DURATION_UNKNOWN;
	}

	public PushBufferStream[] getStreams() {
		return new PushBufferStream[] { stream };
	}

	public CaptureDeviceInfo getCaptureDeviceInfo() {
		return new CaptureDeviceInfo(NAME, getLocator(), new Format[] { FORMAT });
	}

	public FormatControl[] getFormatControls() {
		return new FormatControl[] { formatControl };
	}

	/**
	 * The device's one stream: a thread films a frame every 1/FRAME_RATE seconds and tells the
	 * transfer handler, which reads it.
	 */
	private static class Stream implements PushBufferStream, Runnable {
		private BufferTransferHandler handler;
		private Thread filming;
		private long frame;

		synchronized void start() {
			if (filming == null) {
				filming = new Thread(this, NAME);
				filming.setDaemon(true);
				filming.start();
			}
		}

		synchronized void stop() {
			filming = null;
		}

		public void run() {
			while (filming == Thread.currentThread()) {
				try {
					Thread.sleep((long) (1000 / FRAME_RATE));
				} catch (InterruptedException e) {
					return;
				}
				BufferTransferHandler h = handler;
				if (h != null)
					h.transferData(this);
			}
		}

		public Format getFormat() {
			return FORMAT;
		}

		public void read(Buffer buffer) throws IOException {
			int[] pixels = new int[SIZE.width * SIZE.height];
			int bar = (int) (frame * 8 % SIZE.width);
			for (int y = 0, i = 0; y < SIZE.height; y++)
				for (int x = 0; x < SIZE.width; x++, i++)
					pixels[i] = x >= bar && x < bar + SIZE.width / 16 ? 0xffffff
							: (x * 255 / SIZE.width) << 16 | (y * 255 / SIZE.height) << 8 | 128;
			buffer.setData(pixels);
			buffer.setFormat(FORMAT);
			buffer.setOffset(0);
			buffer.setLength(pixels.length);
			buffer.setSequenceNumber(frame++);
			buffer.setTimeStamp(System.currentTimeMillis() * 1000000L);
			buffer.setFlags(Buffer.FLAG_KEY_FRAME | Buffer.FLAG_SYSTEM_TIME | Buffer.FLAG_LIVE_DATA);
		}

		public void setTransferHandler(BufferTransferHandler handler) {
			this.handler = handler;
		}

		public ContentDescriptor getContentDescriptor() {
			return new ContentDescriptor(ContentDescriptor.RAW);
		}

		public long getContentLength() {
			return LENGTH_UNKNOWN;
		}

		public boolean endOfStream() {
			return false;
		}

		public Object[] getControls() {
			return new Object[0];
		}

		public Object getControl(String type) {
			return null;
		}
	}
}
