/*
 * Finds a lowest-cost allocation of dominoes to colored areas by building a linear program and
 * solving it with a dense simplex. Variable r*hDom+j counts the dominoes of type j given to area
 * r. Each area must receive exactly its size, and each domino type must be used exactly s*s times.
 * The rounded objective goes into cost, and the rounded variable values fill the allocation
 * matrix.
 */
package selsara.mincostflow;

import drasys.or.matrix.VectorI;
import drasys.or.mp.ConstraintI;
import drasys.or.mp.ConvergenceException;
import drasys.or.mp.DuplicateException;
import drasys.or.mp.InfeasibleException;
import drasys.or.mp.InvalidException;
import drasys.or.mp.NoSolutionException;
import drasys.or.mp.Problem;
import drasys.or.mp.ScaleException;
import drasys.or.mp.UnboundedException;
import drasys.or.mp.VariableI;
import drasys.or.mp.lp.DenseSimplex;

import gui.Caller;

public class McfORSolve extends MinCostFlow {
	
	public McfORSolve(byte[][] inputArray, int matSize) {
		this(inputArray, matSize, null);
	}

	public McfORSolve(byte[][] inputArray, int matSize, Caller callBack) {
		super(inputArray, matSize, callBack);
	}

	@Override
	public int[][] solve(final int[] sizes, final int[][] costs) {
		//hDom + areas with size > 0 == constraint count
		int rowCount = hDom;
		for (int i=0; i<sizes.length; i++){
			if (sizes[i]>0) rowCount++;
		}
		// Columns are one per area/domino pair; rows are one per nonzero area plus one per domino
		// type.
		Problem pb = new Problem(rowCount, (hDom*costs.length));
		
		// TODO: ali samo vpisati koordinate domin?
		int varCount=0;
		// Variables are created row by row, so creation order matches the r*hDom+j index. For
		// example, with hDom=3 and two areas, variable 4 is area 1, domino 1.
		for (int i=0; i<sizes.length; i++){
			if (sizes[i]>0){
				for (int j=0; j<hDom; j++){
					try {
						VariableI nVar = pb.newVariable("Var"+varCount+":"+j);
						nVar.setObjectiveCoefficient(costs[varCount][j]);
					} catch (DuplicateException e) {
						e.printStackTrace();
					}
				}
				varCount++;
			}
		}
		
		//9b
		varCount=0;
		for (int i=0; i<sizes.length; i++){
			if (sizes[i]>0){
				try {
					ConstraintI nCon = pb.newConstraint("ConA"+varCount);
					nCon.setType(ConstraintI.EQUAL);
					nCon.setRightHandSide(sizes[i]);
					for (int j=0; j<hDom; j++){
						// Area rows take indices 0 to areas-1, in the order of the nonzero sizes.
						pb.setCoefficientAt(varCount, varCount*hDom+j,1);
					}
				} catch (DuplicateException e) {
					e.printStackTrace();
				}
				varCount++;
			}
		}
		//9c
		//za vsako domino

		for (int i=0; i<hDom; i++){
			try {
				ConstraintI nCon = pb.newConstraint("ConB"+i);
				nCon.setType(ConstraintI.EQUAL);
				nCon.setRightHandSide(s*s);
				for (int j=0; j<costs.length; j++){
					// Domino rows follow directly after the area rows, so domino i sits in row
					// i+varCount.
					pb.setCoefficientAt(i+varCount, j*hDom+i,1);
				}
			} catch (DuplicateException e) {
				e.printStackTrace();
			}
		}

		
		// Stays null when the simplex fails, so no allocation is taken from it.
		int[][] soln = null;

		// dense simplex
		try {
			DenseSimplex solver = new DenseSimplex(pb);
			solver.solve();
			// The objective is rounded like the variable values below.
			cost = (int) Math.round(solver.getObjectiveValue());
			VectorI ans = solver.getSolution();
			// The matrix is only created once the simplex returns, so every failure path leaves
			// soln null.
			soln = new int[costs.length][hDom];
			for (int i=0;i<ans.size();i++){
				// i/hDom gives the area row and i%hDom gives the domino column, which undoes the
				// variable layout.
				if (Math.round(ans.elementAt(i))>0) soln[i/hDom][i%hDom] = (int) Math.round(ans.elementAt(i));
			}
		} catch (InvalidException e) {
			e.printStackTrace();
		} catch (NoSolutionException e) {
			e.printStackTrace();
		} catch (UnboundedException e) {
			e.printStackTrace();
		} catch (InfeasibleException e) {
			e.printStackTrace();
		} catch (ConvergenceException e) {
			e.printStackTrace();
		} catch (ScaleException e) {
			e.printStackTrace();
		}
		// The caller treats a null result as no allocation.
		return soln;
	}

}
