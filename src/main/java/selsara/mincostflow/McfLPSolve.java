package selsara.mincostflow;

import gui.Caller;

import lpsolve.LpSolve;
import lpsolve.LpSolveException;

public class McfLPSolve extends MinCostFlow {

	public McfLPSolve(byte[][] inputArray, int matSize) {
		this(inputArray, matSize, null);
	}

	public McfLPSolve(byte[][] inputArray, int matSize, Caller callBack) {
		super(inputArray, matSize, callBack);
	}

	@Override
	protected int[][] solve(int[] sizes, int[][] costs) {
		// One row for each area with a nonzero size and one column for each domino type; cells
		// start at zero.
		int[][] soln = new int[costs.length][hDom];
		LpSolve problem = null;
		
		try {
			// Create a problem with R*H variables and 0 constraints
			problem = LpSolve.makeLp(0, (hDom*costs.length));

			// ranunluj v ispravnem vrsti stroske
			// TODO: ali samo vpisati koordinate domin?
			int varCount=0;
			for (int i=0; i<sizes.length; i++){
				if (sizes[i]>0){
					for (int j=0; j<hDom; j++){
						// LpSolve columns are 1-based, so area r and domino j map to column
						// r*hDom+j+1.
						problem.setObj(varCount*hDom+j+1, costs[varCount][j]);
					}
					varCount++;
				}
			}

			// add constraint mode
			problem.setAddRowmode(true);

			//iteriraj cez vse zahteve in ustvari nove constrainte
			//TODO: verjetno lahko kr iz sizes ustvaris constraint vektor
			// 2x
			double[] constraint = new double [hDom*varCount+1];
			// The same array is reused for each row; entries set for the previous area are cleared
			// inside the loop.
			varCount = 0;
			for (int i=0; i<sizes.length; i++){
				if (sizes[i]>0){
					// Element 0 is ignored by lp_solve for row coefficients; here it holds the
					// area index.
					constraint[0] = i;
					for (int j=0; j<hDom; j++){
						constraint[varCount*hDom+j+1] = 1;
						if (varCount>0) constraint[varCount*hDom-j] = 0;
					}
					problem.addConstraint(constraint, LpSolve.EQ, sizes[i]);
					varCount++;
				}
			}
			
			// Clears the last area's coefficients before the per-domino rows are built.
			for (int i=1; i<=hDom; i++) constraint[constraint.length-i]=0;
			//za vsako domino
			for (int i=0; i<hDom; i++){
				constraint[0]=varCount++;
				for (int j=0; j<costs.length; j++){
					constraint[j*hDom+i+1]=1;
					if (i>0) constraint[j*hDom+i] = 0;
				}
				// Every domino type must be used exactly s*s times across all areas.
				problem.addConstraint(constraint, LpSolve.EQ, s*s);
			}

			// turn off constraint mode, we have set all constraints
			problem.setAddRowmode(false);
			
			// Checked once before the solve, which itself cannot be interrupted.
			if (cancel) return null;
			
			// solve the problem
			problem.setVerbose(LpSolve.NEUTRAL);
			problem.solve();

			cost = (int) Math.round(problem.getObjective());
			double[] ans = new double[problem.getNcolumns()];
			problem.getVariables(ans);
			for(int i=0;i<ans.length;i++){
				// Values are rounded because the LP solution comes back as doubles; a zero is left
				// as the array's default.
				if (Math.round(ans[i])>0)
					soln[i/hDom][i%hDom] = (int) Math.round(ans[i]);
			}
		}catch (LpSolveException e) {
			e.printStackTrace();
			// A failed model gives no allocation.
			return null;
		}finally {
			// The native model is freed on every way out.
			if (problem != null) problem.deleteLp();
		}
		return soln;
	}
}
