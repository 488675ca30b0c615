/*
 * Stand-in for OR-Objects' drasys.or.mp.InvalidException, which no registry serves.
 */
package drasys.or.mp;

/**
 * Thrown when the problem is not well formed.
 */
public class InvalidException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidException(String message) {
		super(message);
	}
}
