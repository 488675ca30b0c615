/*
 * Stand-in for OR-Objects' drasys.or.mp.UnboundedException, which no registry serves.
 */
package drasys.or.mp;

/**
 * Thrown when the objective is unbounded.
 */
public class UnboundedException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnboundedException(String message) {
		super(message);
	}
}
