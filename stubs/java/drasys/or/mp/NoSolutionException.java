/*
 * Stand-in for OR-Objects' drasys.or.mp.NoSolutionException, which no registry serves.
 */
package drasys.or.mp;

/**
 * Thrown when no solution has been found.
 */
public class NoSolutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSolutionException(String message) {
		super(message);
	}
}
