/*
 * Stand-in for OR-Objects' drasys.or.mp.lp.DenseSimplex, which no registry serves: only the
 * members that selsara.mincostflow.McfORSolve calls. It hands the linear program to Apache
 * Commons Math's SimplexSolver, which does the solving.
 */
package drasys.or.mp.lp;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.linear.UnboundedSolutionException;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

import drasys.or.matrix.VectorI;
import drasys.or.mp.ConvergenceException;
import drasys.or.mp.InfeasibleException;
import drasys.or.mp.InvalidException;
import drasys.or.mp.NoSolutionException;
import drasys.or.mp.Problem;
import drasys.or.mp.ScaleException;
import drasys.or.mp.UnboundedException;

/**
 * Minimises a Problem's objective over non-negative variables.
 */
public class DenseSimplex {

	private final double[] objective;
	private final double[][] matrix;
	private final double[] rightHandSides;
	private PointValuePair solution;

	public DenseSimplex(Problem problem) throws InvalidException {
		objective = problem.getObjective();
		rightHandSides = problem.getRightHandSides();
		matrix = problem.getMatrix();
	}

	public void solve() throws UnboundedException, InfeasibleException, ConvergenceException, ScaleException {
		solution = null;
		checkFinite(objective);
		checkFinite(rightHandSides);
		List<LinearConstraint> rows = new ArrayList<LinearConstraint>();
		for (int i = 0; i < matrix.length; i++) {
			checkFinite(matrix[i]);
			rows.add(new LinearConstraint(matrix[i], Relationship.EQ, rightHandSides[i]));
		}
		try {
			solution = new SimplexSolver().optimize(new LinearObjectiveFunction(objective, 0),
					new LinearConstraintSet(rows), GoalType.MINIMIZE, new NonNegativeConstraint(true));
		} catch (NoFeasibleSolutionException e) {
			throw new InfeasibleException(e.getMessage());
		} catch (UnboundedSolutionException e) {
			throw new UnboundedException(e.getMessage());
		} catch (TooManyIterationsException e) {
			throw new ConvergenceException(e.getMessage());
		}
	}

	public double getObjectiveValue() throws NoSolutionException {
		return solved().getValue();
	}

	public VectorI getSolution() throws NoSolutionException {
		final double[] point = solved().getPoint();
		return new VectorI() {
			public int size() {
				return point.length;
			}

			public double elementAt(int index) {
				return point[index];
			}
		};
	}

	private PointValuePair solved() throws NoSolutionException {
		if (solution == null)
			throw new NoSolutionException("The problem has not been solved");
		return solution;
	}

	private static void checkFinite(double[] values) throws ScaleException {
		for (double value : values)
			if (Double.isNaN(value) || Double.isInfinite(value))
				throw new ScaleException("Value cannot be scaled: " + value);
	}
}
