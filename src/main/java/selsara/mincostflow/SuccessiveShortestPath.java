package selsara.mincostflow;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Self contained and customized implementation of the Successive Shortest Path solver.
 * 
 *
 */
public class SuccessiveShortestPath {
	
	public static void solve(Node[] nodes){
		List<Node> eNodes = new LinkedList<Node>();
		List<Node> dNodes = new LinkedList<Node>();
		
		//separate excess and demand nodes
		for (Node node : nodes){
			// Nodes with zero balance go into neither list.
			if (node.balance<0) {dNodes.add(node); continue;}
			if (node.balance>0) {eNodes.add(node); continue;}
		}
		
		//for each excess node (cap>0 && bal>0)
		int flow=0;
		while (!eNodes.isEmpty()){
			//get shortest path
			Node start = eNodes.get(0);
			// Dijkstra stops at the first node with a deficit; the last labeled node is that
			// target.
			List<Node> labeledNodes = findShortestPath(start, nodes);
			// If no deficit node is reachable, this is simply the last node settled.
			Node finish = labeledNodes.get(labeledNodes.size()-1);
			//update potentials: distance of labeled v-v*d(v)+d(v~), unlabeled v-d(v~)
			for (Node node : labeledNodes){
				// Only settled nodes get new potentials; this keeps reduced costs non-negative for
				// the next search.
				node.potential = finish.distance+node.potential-node.distance;
			}
			//get flow = min(start balance, dest balance, min residual capacity path
			flow = Math.min(start.balance, -finish.balance);
			Node curNode = finish;
			while (curNode != start){
				// Each link is stored under both endpoints, so the predecessor's link is found
				// from either side.
				flow = Math.min(curNode.links.get(curNode.pred).getResidual(curNode.pred), flow);
				curNode = curNode.pred;
			}
			//update flow on path + update balance source/dest
			start.balance -= flow;
			finish.balance += flow;
			curNode = finish;
			while (curNode != start){
				curNode.pred.links.get(curNode).decreaseResidual(curNode.pred, flow);
				curNode = curNode.pred;
			}
			//check if you need to move node start up
			if (start.balance==0){
				eNodes.remove(0);
			}
			//check if you need to move node dest down
			if (finish.balance==0){
				dNodes.remove(finish);
			}
		}
	}

	public static List<Node> findShortestPath(Node start, Node[] nodes){
		Comparator<Node> comp = new Comparator<Node>(){
			public int compare(Node left, Node right){
				// Integer.MAX_VALUE distances could overflow this subtraction, but only finite
				// distances are queued.
				int result = left.distance-right.distance;
				return (result==0) ? left.id-right.id : result;
			}
		};
		Queue<Node> sQueue = new PriorityQueue<Node>(nodes.length, comp);
		List<Node> sLabled = new LinkedList<Node>();
		sQueue.add(start);
		
		//init unlabelled
		for (int i=0; i<nodes.length; i++){
			nodes[i].distance = Integer.MAX_VALUE;
			nodes[i].pred = null;
		}
		start.distance = 0;
		// Pointing the start at itself stops the path walk-back and marks it as reached.
		start.pred = start;
		
		while (!sQueue.isEmpty()){
			Node curNode = sQueue.poll();
			sLabled.add(curNode);
			if (curNode.balance<0) return sLabled;
			for (Link curLink : curNode.links.values()){
				int value = curNode.distance + curLink.getRedCost(curNode);
				Node linkedNode;
				if (curLink.getResidual(curNode)>0 && (linkedNode = curLink.getOpposite(curNode)).distance>value){
					linkedNode.distance = value;
					if (linkedNode.pred != null) {
						// Removing and re-adding updates the priority, since PriorityQueue does
						// not reorder changed keys.
						boolean rem = sQueue.remove(linkedNode);
						assert rem : "Infinite loop over negative arc";
					}
					sQueue.add(linkedNode);
					linkedNode.pred = curNode;
				}
			}
		}
		
		return sLabled;
	}
	
	public static class Node{
		//actual node properties
		//potential corresponds to alpha
		public int potential;
		//distance corresponds to da
		public int distance;
		
		//flow balance
		public int balance;
		//id for list indexing and easy comparison
		public int id;
		public String name;
		
		//predecessorfor next link
		public Node pred;
		
		//process links ... better to process them through listiterator
		public Map<Node, Link> links = new HashMap<Node, Link>();

		public void createLink(Node target, int capacity, int cost){
			Link link = new Link();
			link.left = this;
			link.right = target;
			// One Link object is shared by both endpoints; a second link between the same pair
			// replaces the map entry.
			this.links.put(target, link);
			target.links.put(this, link);
			link.residual = capacity;
			link.capacity = capacity;
			link.cost = cost;
		}
	}
	
	public static class Link{
		//properties
		public Node left;
		public Node right;
		public int cost;
		public int capacity;
		public int residual;
		
		public int getResidual(Node source){
			if (source==left) return this.residual;
			// From the right side, the residual is the flow already pushed, which can be sent
			// back.
			if (source==right) return this.capacity-this.residual;
			return 0;
		}
		
		public void decreaseResidual(Node source, int ammount){
			//always comming from left or right, those will be accessible from the node
			if (source==left) this.residual-=ammount;
			else this.residual+=ammount;
		}
		
		public Node getOpposite(Node source){
			if (source==left) return right;
			if (source==right) return left;
			return null;
		}
		
		public int getRedCost(Node source){
			int ans = 0;
			// The reverse arc carries the negated cost, so its reduced cost is the negated forward one.
			if (source==left)	ans=this.cost - left.potential + right.potential;
			else if (source==right)	ans=-(this.cost - left.potential + right.potential);
			return ans;
		}
	}
}
