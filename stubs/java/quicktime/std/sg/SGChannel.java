/*
 * Stand-in for QuickTime for Java's quicktime.std.sg.SGChannel.
 */
package quicktime.std.sg;

/**
 * A channel of a sequence grabber.
 */
public abstract class SGChannel {
}
