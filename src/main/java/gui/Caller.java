/*
 * Callback that receives domino arrays as a new or intermediate solution.
 */
package gui;

import selsara.Domino;

public interface Caller {
	
	public void setNewSolution(Domino[] dominos);
	public void setIntermediateSolution(Domino[] dominos);
	
}
