/*
 * Stand-in for OR-Objects' drasys.or.mp.InfeasibleException, which no registry serves.
 */
package drasys.or.mp;

/**
 * Thrown when no point meets every constraint.
 */
public class InfeasibleException extends Exception {

	private static final long serialVersionUID = 1L;

	public InfeasibleException(String message) {
		super(message);
	}
}
