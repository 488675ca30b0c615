/*
 * Stand-in for OR-Objects' drasys.or.mp.VariableI, which no registry serves: only the members
 * that selsara.mincostflow.McfORSolve calls.
 */
package drasys.or.mp;

/**
 * A column of a linear program.
 */
public interface VariableI {

	public void setObjectiveCoefficient(double value);
}
