/*
 * Stand-in for OR-Objects' drasys.or.mp.ScaleException, which no registry serves.
 */
package drasys.or.mp;

/**
 * Thrown when a value cannot be scaled, as it is not finite.
 */
public class ScaleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ScaleException(String message) {
		super(message);
	}
}
