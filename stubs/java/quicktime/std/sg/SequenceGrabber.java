/*
 * Stand-in for QuickTime for Java's quicktime.std.sg.SequenceGrabber: a plain stand-in for a
 * camera and its driver, with only the members that gui.camera.AppleCamera calls.
 */
package quicktime.std.sg;

import java.util.ArrayList;
import java.util.List;

import quicktime.QTSession;
import quicktime.qd.QDGraphics;
import quicktime.util.QTPointerRef;

/**
 * Records frames from its video channels at about 25 a second and hands each to the data proc.
 */
public class SequenceGrabber {

	private static final long FRAME_MILLIS = 40;

	private final List<SGVideoChannel> channels = new ArrayList<SGVideoChannel>();
	private SGDataProc dataProc;
	private boolean recording;
	private long nextFrame;
	private final long start = System.currentTimeMillis();

	public SequenceGrabber() {
		checkSession();
	}

	void addChannel(SGVideoChannel channel) {
		channels.add(channel);
	}

	public void setGWorld(QDGraphics gWorld, Object device) {
	}

	public void setDataProc(SGDataProc proc) {
		dataProc = proc;
	}

	/** The stand-in writes no file: frames go to the data proc only. */
	public void setDataOutput(Object file, int flags) {
	}

	public void prepare(boolean preview, boolean record) {
		checkSession();
	}

	public void startRecord() {
		checkSession();
		recording = true;
	}

	/**
	 * Gives the grabber time: waits for the next frame to be due, then records it.
	 */
	public void idleMore() throws InterruptedException {
		checkSession();
		if (!recording)
			return;
		long wait = nextFrame - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
		nextFrame = System.currentTimeMillis() + FRAME_MILLIS;
		for (SGVideoChannel channel : channels)
			if (dataProc != null)
				dataProc.execute(channel, new QTPointerRef(channel.grabFrame()), 0, 0,
						(int) (System.currentTimeMillis() - start), 0);
	}

	/** The stand-in draws no preview, so there is nothing to bring up to date. */
	public void update(Object region) {
		checkSession();
	}

	private static void checkSession() {
		if (!QTSession.isOpen())
			throw new IllegalStateException("No QuickTime session is open");
	}
}
