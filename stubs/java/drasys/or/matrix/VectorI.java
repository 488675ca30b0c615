/*
 * Stand-in for OR-Objects' drasys.or.matrix.VectorI, which no registry serves: only the members
 * that selsara.mincostflow.McfORSolve calls.
 */
package drasys.or.matrix;

/**
 * A read-only vector of doubles, such as the solution of a linear program.
 */
public interface VectorI {

	public int size();

	public double elementAt(int index);
}
