/*
 * Stand-in for OR-Objects' drasys.or.mp.DuplicateException, which no registry serves.
 */
package drasys.or.mp;

/**
 * Thrown when a variable or constraint name is used twice.
 */
public class DuplicateException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateException(String message) {
		super(message);
	}
}
