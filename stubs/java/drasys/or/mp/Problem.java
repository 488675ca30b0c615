/*
 * Stand-in for OR-Objects' drasys.or.mp.Problem, which no registry serves: only the members that
 * selsara.mincostflow.McfORSolve calls. drasys.or.mp.lp.DenseSimplex solves it.
 */
package drasys.or.mp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A linear program: named variables (columns) with objective coefficients, named constraints
 * (rows) with a type and a right-hand side, and the matrix that joins them. Rows and columns are
 * numbered in the order they were created.
 */
public class Problem {

	private final List<Variable> variables;
	private final List<Constraint> constraints;
	/** the nonzero coefficients, by row and then by column */
	private final Map<Integer, Map<Integer, Double>> coefficients = new HashMap<Integer, Map<Integer, Double>>();
	private final Set<String> names = new HashSet<String>();

	/**
	 * @param rows		the number of constraints expected
	 * @param columns	the number of variables expected
	 */
	public Problem(int rows, int columns) {
		variables = new ArrayList<Variable>(columns);
		constraints = new ArrayList<Constraint>(rows);
	}

	public VariableI newVariable(String name) throws DuplicateException {
		claim(name);
		Variable variable = new Variable();
		variables.add(variable);
		return variable;
	}

	public ConstraintI newConstraint(String name) throws DuplicateException {
		claim(name);
		Constraint constraint = new Constraint();
		constraints.add(constraint);
		return constraint;
	}

	public void setCoefficientAt(int row, int column, double value) {
		Map<Integer, Double> entries = coefficients.get(row);
		if (entries == null)
			coefficients.put(row, entries = new HashMap<Integer, Double>());
		entries.put(column, value);
	}

	/** The objective coefficients, by column. */
	public double[] getObjective() {
		double[] objective = new double[variables.size()];
		for (int i = 0; i < objective.length; i++)
			objective[i] = variables.get(i).objective;
		return objective;
	}

	/** The right-hand sides, by row; every row must be an equality. */
	public double[] getRightHandSides() throws InvalidException {
		double[] values = new double[constraints.size()];
		for (int i = 0; i < values.length; i++) {
			if (constraints.get(i).type != ConstraintI.EQUAL)
				throw new InvalidException("Constraint " + i + " has an unsupported type: " + constraints.get(i).type);
			values[i] = constraints.get(i).rightHandSide;
		}
		return values;
	}

	/** The coefficients as a dense matrix of rows by columns. */
	public double[][] getMatrix() throws InvalidException {
		double[][] dense = new double[constraints.size()][variables.size()];
		for (Map.Entry<Integer, Map<Integer, Double>> row : coefficients.entrySet())
			for (Map.Entry<Integer, Double> entry : row.getValue().entrySet()) {
				if (row.getKey() >= dense.length || entry.getKey() >= variables.size())
					throw new InvalidException("No row " + row.getKey() + " or column " + entry.getKey());
				dense[row.getKey()][entry.getKey()] = entry.getValue();
			}
		return dense;
	}

	private void claim(String name) throws DuplicateException {
		if (!names.add(name))
			throw new DuplicateException("Duplicate name: " + name);
	}

	private static class Variable implements VariableI {
		private double objective;

		public void setObjectiveCoefficient(double value) {
			objective = value;
		}
	}

	private static class Constraint implements ConstraintI {
		private byte type;
		private double rightHandSide;

		public void setType(byte type) {
			this.type = type;
		}

		public void setRightHandSide(double value) {
			rightHandSide = value;
		}
	}
}
