/*
 * Stand-in for OR-Objects' drasys.or.mp.ConstraintI, which no registry serves: only the members
 * that selsara.mincostflow.McfORSolve calls.
 */
package drasys.or.mp;

/**
 * A row of a linear program.
 */
public interface ConstraintI {

	/** the type code of an equality row, the only type the stand-in solves */
	public static final byte EQUAL = 13;

	public void setType(byte type);

	public void setRightHandSide(double value);
}
