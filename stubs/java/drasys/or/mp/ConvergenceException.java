/*
 * Stand-in for OR-Objects' drasys.or.mp.ConvergenceException, which no registry serves.
 */
package drasys.or.mp;

/**
 * Thrown when the solver stopped before reaching the optimum.
 */
public class ConvergenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConvergenceException(String message) {
		super(message);
	}
}
