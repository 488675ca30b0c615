/*
 * Stand-in for QuickTime for Java's quicktime.std.image.CodecComponent: only the members that
 * gui.camera.AppleCamera calls.
 */
package quicktime.std.image;

/**
 * A codec choice; the stand-in has one codec, so any choice selects it.
 */
public class CodecComponent {

	public static final CodecComponent anyCodec = new CodecComponent();
}
