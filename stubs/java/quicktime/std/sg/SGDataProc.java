/*
 * Stand-in for QuickTime for Java's quicktime.std.sg.SGDataProc: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.std.sg;

import quicktime.util.QTPointerRef;

/**
 * Receives each frame that a sequence grabber records.
 */
public interface SGDataProc {

	public int execute(SGChannel chan, QTPointerRef dataToWrite, int offset, int chRefCon, int time, int writeType);
}
