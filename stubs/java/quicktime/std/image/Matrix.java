/*
 * Stand-in for QuickTime for Java's quicktime.std.image.Matrix: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.std.image;

/**
 * The identity transform of a decompression sequence; the stand-in decodes without transforming.
 */
public class Matrix {
}
