/*
 * Solves the same allocation as a network flow problem handed to the successive shortest path
 * solver. Flow goes from the source to each domino node, then to every area node at the
 * squared-distance cost, then to the sink. The flow that leaves the domino nodes is read back as
 * the allocation and its cost.
 */
package selsara.mincostflow;

import selsara.mincostflow.SuccessiveShortestPath.Link;
import selsara.mincostflow.SuccessiveShortestPath.Node;

import gui.Caller;

public class McfSSPRedux extends MinCostFlow {

	public McfSSPRedux(byte[][] inputArray, int matSize) {
		this(inputArray, matSize, null);
	}

	public McfSSPRedux(byte[][] inputArray, int matSize, Caller callBack) {
		super(inputArray, matSize, callBack);
	}

	@Override
	protected int[][] solve(int[] sizes, int[][] costs) {
		//create and initialize network
		//create +1 node each adding domino (or coord) plus source and sink
		Node nodes[] = new Node[costs.length+costs[0].length+2];
		for (int i=0; i<nodes.length; i++) nodes[i] = new Node();
		Node source = nodes[nodes.length-2];
		Node sink = nodes[nodes.length-1];
		source.name = "Source";
		sink.name = "Sink";
		
		//for each created node
		for (int i=0; i<hDom; i++){
			source.createLink(nodes[i], s*s, 0);
			//nadaj ustrezen id in stroske
			nodes[i].name = "Domino["+domValues[i][0]+"]["+domValues[i][1]+"]";
			// Node ids break ties in the solver's priority queue. Area ids 0 to areas-1 also serve
			// as row indexes when the solution is extracted.
			nodes[i].id = i+hDom;
			for (int j=hDom; j<nodes.length-2; j++){
				nodes[i].createLink(nodes[j], s*s, costs[j-hDom][i]);
			}
		}
		
		int varCount=0;
		for (int i=hDom; i<nodes.length-2; i++){
			nodes[i].id = i-hDom;
			while (sizes[varCount]==0) varCount++;
			nodes[i].name = "Area["+domValues[varCount][0]+"]["+domValues[varCount][1]+"]";
			nodes[i].createLink(sink, sizes[varCount++], 0);
		}
		
		//set ids and balances of source and sink
		source.id = -2;
		sink.id = -1;
		// The total supply s*s*hDom matches the total of the source links' capacities.
		source.balance = s*s*hDom;
		sink.balance = -s*s*hDom;
		
		if (cancel) return null;
		
		SuccessiveShortestPath.solve(nodes);
		
		//extract solution
		int[][] soln = new int[costs.length][costs[0].length];
		cost = 0;
		for (int i=0; i<hDom; i++){
			for (Link link : nodes[i].links.values()){
				// Used flow is capacity minus residual, seen from the left end. The left check
				// keeps only domino-to-area links and drops the source links, which are also
				// stored on the domino node.
				if (link.left==nodes[i] && link.capacity-link.getResidual(nodes[i])>0) {
					soln[link.right.id][i] = link.capacity-link.getResidual(nodes[i]);
					cost += ((link.capacity-link.getResidual(nodes[i]))*link.cost);
				}
			}
		}
		return soln;
	}

}
