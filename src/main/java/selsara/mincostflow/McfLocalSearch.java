/*
 * Assigns the available dominoes to the domino positions of a tiled grid by min-cost flow, then
 * improves the tiling itself by local search. run builds a network from source through domino-kind
 * nodes and area nodes to sink: a domino-to-area arc costs the squared distance between their
 * value pairs, and each area's sink arc carries the number of tiling positions of that kind. Each
 * local step removes DEPTH dominoes in a spiral around a chosen cell. fillRectangle then
 * enumerates re-tilings of the emptied region, re-solves the flow for each complete one and keeps
 * the cheapest in bestTile. Capacity changes on area-to-sink arcs adjust residuals or node
 * balances, so the current flow is kept and each change shows up as an imbalance for the next
 * solve. The search stops once the average gain over 20 steps is tiny next to the first step's
 * cost, and convertToDominoArray turns the flow into placed dominoes.
 */
package selsara.mincostflow;

import selsara.BresenhamCircle;
import selsara.Convertor;
import selsara.Domino;
import selsara.mincostflow.SuccessiveShortestPath.Link;
import selsara.mincostflow.SuccessiveShortestPath.Node;
import selsara.random.DominoBruteForcePlacer;

import gui.Caller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Stack;

/**
 * Uses state inherited from Convertor: encArray holds each cell's target value, hDom is the number
 * of domino kinds with value pairs in domValues, s*s is the supply of each kind, and cost is the
 * reported total.
 */
public class McfLocalSearch extends Convertor
{
	private Random rGen;
	/**
	 * Number of dominoes removed and re-tiled per local step; the number of tilings fillRectangle
	 * enumerates grows quickly with it.
	 */
	public int DEPTH = 15;
	/**
	 * Dominoes placed in the current trial, each as {{x,y},{x',y'}} with the top/left cell first.
	 * They are kept in placement order so removeRectangle can undo a choice by popping.
	 */
	private Stack<int[][]> backTrack;
	/**
	 * Holds the removed dominoes and later the cheapest re-tiling found, as the same int[][]
	 * objects that were on backTrack.
	 */
	private ArrayList<int[][]> bestTile;
	private int bestCost;
	/**
	 * Step counter; step 1 sets firstCost, the scale for the stopping test.
	 */
	private int solnCount;
	private Node[] nodes;
	private Node sink;
	/**
	 * Outline set by fixPattern; when present, run uses and mutates it in place instead of
	 * generating a pattern.
	 */
	private int[][] staticOutline;
	private int seed;
	/**
	 * Volatile, so a cancel() from another thread is seen by the running loop.
	 */
	private volatile boolean cancel = false;

	public McfLocalSearch(byte[][] encArray, int s, Caller owner)
	{
		super(encArray, s, owner);
		rGen = new Random();
		backTrack = new Stack<int[][]>();
		bestTile = new ArrayList<int[][]>();
		// -1 marks that no seed was fixed, so run builds an unseeded placer.
		seed = -1;
	}

	@Override
	public boolean cancel()
	{
		// The flag is checked only at the top of each local step and after the full solves, so a
		// running enumeration finishes its step first.
		cancel = true;
		return true;
	}

	@Override
	public void run()
	{
		// Cleared here, so run can start again after an earlier cancel.
		cancel = false;
		solnCount = 0;
		DominoBruteForcePlacer placer = null;
		if (seed == -1)
			placer = new DominoBruteForcePlacer();
		else
			placer = new DominoBruteForcePlacer(seed);

		// In an outline, two orthogonally adjacent cells with equal labels form one domino, and
		// neighbouring dominoes get distinct labels.
		int[][] outline = staticOutline == null ? placer.getPattern(encArray.length, encArray[0].length) : staticOutline;
		int[] sizes = getAreaSizes(outline);
		// Squared Euclidean distance between value pairs; e.g. pairs (1,3) and (2,5) give 1 + 4 =
		// 5.
		int[][] costs = new int[hDom][hDom];
		for (int i = 0; i < hDom; i++)
			for (int j = 0; j < hDom; j++)
				costs[i][j] = (int) (Math.pow((domValues[i][0] - domValues[j][0]), 2) + Math.pow((domValues[i][1] - domValues[j][1]), 2));
		// allocOrder[i][0] = last allocated domino for that position
		// allocOrder[i][1...hdom] = dominoes in increasing order of cost for
		// position i
		int[][] allocOrder = new int[hDom][hDom + 1];
		// Each pass finds the smallest cost strictly above curMin and appends every kind with
		// exactly that cost, so ties stay in index order. For example, the row {4,0,4,9} yields
		// the order 1,0,2,3. Slot 0 starts at 0 as the pointer.
		for (int i = 0; i < hDom; i++)
		{
			int curMin = -1, curMax;
			for (int j = 1; j <= hDom;)
			{
				curMax = Integer.MAX_VALUE;
				for (int k = 0; k < hDom; k++)
					if (costs[i][k] < curMax && costs[i][k] > curMin)
						curMax = costs[i][k];
				for (int k = 0; k < hDom; k++)
					if (costs[i][k] == curMax)
						allocOrder[i][j++] = k;
				curMin = curMax;
			}
		}
		nodes = buildNodeGraph(sizes, costs);
		sink = nodes[nodes.length - 1];
		// Full solve on the initial tiling; its flow gives the first intermediate solution.
		SuccessiveShortestPath.solve(nodes);
		if (cancel) return;
		if (this.owner != null)
			this.owner.setIntermediateSolution(convertToDominoArray(outline, allocOrder));
		cost = 0;
		// Only arcs leaving a domino node, that is domino-to-area arcs, are summed; flow is
		// capacity minus residual.
		for (int i = 0; i < hDom; i++)
			for (Link link : nodes[i].links.values())
				if (link.left == nodes[i])
					if ((link.capacity - link.getResidual(nodes[i])) > 0)
						cost += (link.capacity - link.getResidual(nodes[i])) * link.cost;
		bestCost = cost;
		solnCount = 0;

		boolean[][] importance = new BresenhamCircle(encArray).getCorners(3);
		BresenhamLinkedList bList = new BresenhamLinkedList();
		// Seeds the list with corner cells of the target whose domino partner lies above or to the
		// left.
		for (int i = 0; i < importance.length; i++)
			for (int j = 0; j < importance[0].length; j++)
				if (importance[i][j])
					if ((i > 0 && outline[i][j] == outline[i - 1][j])
							|| (j > 0 && outline[i][j] == outline[i][j - 1]))
					{
						bList.add(bList.new Element(new int[] { i, j }));
						solnCount++;
					}

		// local search: re-tile areas around chosen cells until improvement stalls
		solnCount = 0;
		// lastCost starts at 0, so the first gain added to the window is negative.
		int lastCost = 0, firstCost = 0;
		Queue<Integer> avgWindow = new LinkedList<Integer>();
		while (true)
		{
			if (cancel) return;
			if (bList.isEmpty())
			{
				// Random start cell when the list is exhausted, moved onto its partner when that
				// partner is above or to the left.
				int a = rGen.nextInt(outline.length), b = rGen.nextInt(outline[0].length);
				if (a > 0 && outline[a][b] == outline[a - 1][b])
					a--;
				else if (b > 0 && outline[a][b] == outline[a][b - 1]) b--;
				bList.add(bList.new Element(new int[] { a, b }));
			}
			solnCount++;
			int[] cell = bList.pop().getData();
			// Reset, so the first complete re-tiling that fillRectangle solves always becomes the
			// best.
			bestCost = Integer.MAX_VALUE;
			wipeoutArea(cell[0], cell[1], outline, nodes);

			// Cells of the dominoes in bestTile are moved to the list's end. A
			// NullPointerException from the lookup or move is ignored, and that cell is skipped.
			for (int i = bestTile.size() - 1; i >= 0; i--)
				for (int j = 0; j <= 1; j++)
					try
					{
						int[] elem = bestTile.get(i)[j];
						bList.moveToEnd(bList.binaryLookup(elem[0], elem[1]));
					}
					catch (NullPointerException e)
					{
					}
			// rectangular grid fill
			int domCount = backTrack.size() * 2, dir = 0, incr = 1, step = 0;
			int x = cell[0], y = cell[1], x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = 0, y2 = 0;
			// Walks the same spiral, counting empty cells until they plus the cells of forced
			// dominoes reach DEPTH*2. It records their bounding box in x1..x2 and y1..y2.
			while (domCount < DEPTH * 2)
			{
				if (x > -1 && x < outline.length && y > -1 && y < outline[0].length && outline[x][y] == 0)
				{
					domCount++;
					if (x1 > x) x1 = x;
					if (y1 > y) y1 = y;
					if (x2 < x) x2 = x;
					if (y2 < y) y2 = y;
				}
				switch (dir)
				{
					case 0:
						x++;
						break;
					case 1:
						y++;
						break;
					case 2:
						x--;
						break;
					case 3:
						y--;
						break;
				}
				if (incr == ++step)
				{
					dir = (dir + 1) % 4;
					if (dir % 2 == 0) incr++;
					step = 0;
				}
			}
			// Forced dominoes stay in the outline with their capacity already restored. Their
			// count becomes the starting depth, and backTrack is emptied so only new placements
			// get undone and recorded.
			int size = backTrack.size();
			backTrack.removeAllElements();
			fillRectangle(x1, y1, new int[] { x1, y1, x2, y2 }, size, outline);
			// Re-places the chosen dominoes. Cells that differ in the first index mean the
			// horizontal direction for getFreeValue, and each arc regains the unit wipeoutArea
			// took.
			for (int[][] rect : bestTile)
			{
				outline[rect[0][0]][rect[0][1]] = outline[rect[1][0]][rect[1][1]] = getFreeValue(rect[0][0], rect[0][1],
						rect[0][0] != rect[1][0], 1, outline);
				Link link = nodes[hDom + Domino.getDominoIndex(encArray[rect[0][0]][rect[0][1]], encArray[rect[1][0]][rect[1][1]])].links
						.get(sink);
				link.capacity++;
				// An arc with negative reduced cost must stay saturated, so the new unit counts as
				// flow at once: residual stays 0 and the unit moves as balance from left to right.
				if (link.getRedCost(link.left) < 0)
				{
					assert link.residual == 0;
					link.left.balance--;
					link.right.balance++;
				}
				else
					link.residual++;
			}
			if (solnCount == 1) firstCost = bestCost;
			// Gains per step; once more than 20 are held, the oldest is dropped and the mean of
			// the last 20 is tested.
			avgWindow.add(lastCost - bestCost);
			if (avgWindow.size() > 20)
			{
				avgWindow.remove();
				double total = 0;
				for (Integer val : avgWindow)
					total += val;
				double average = (total / 20);
				// The search stops when the mean gain falls below 0.000006 of the first cost. With
				// firstCost 1,000,000, the mean must drop under 6.
				if ((average / firstCost) < 0.000006)
				{
					cost = bestCost;
					SuccessiveShortestPath.solve(nodes);
					if (cancel) return;
					if (this.owner != null)
						owner.setNewSolution(convertToDominoArray(outline, allocOrder));
					break;
				}
			}
			lastCost = bestCost;
		}
	}

	/**
	 * Runs in three phases. It removes DEPTH dominoes in a spiral from (x,y), taking their units
	 * from the area-to-sink arcs. It then places dominoes on empty cells that have only one way
	 * left to be covered. Finally it gives those forced dominoes their capacity back.
	 */
	private void wipeoutArea(int x, int y, int[][] outline, SuccessiveShortestPath.Node[] nodes)
	{
		Link link;
		int domCount = 0, dir = 0, incr = 1, step = 0;
		int a = x, b = y;
		while (domCount < DEPTH)
		{
			if (x > -1 && x < outline.length && y > -1 && y < outline[0].length && outline[x][y] != 0)
			{
				// The partner is looked for above, below, left, then right; the assert covers the
				// last case.
				if (x != 0 && outline[x][y] == outline[x - 1][y])
				{
					outline[x - 1][y] = 0;
					link = nodes[hDom + Domino.getDominoIndex(encArray[x][y], encArray[x - 1][y])].links.get(sink);
					bestTile.add(new int[][] { { x - 1, y }, { x, y } });
				}
				else if (x < outline.length - 1 && outline[x][y] == outline[x + 1][y])
				{
					outline[x + 1][y] = 0;
					link = nodes[hDom + Domino.getDominoIndex(encArray[x][y], encArray[x + 1][y])].links.get(sink);
					bestTile.add(new int[][] { { x, y }, { x + 1, y } });
				}
				else if (y != 0 && outline[x][y] == outline[x][y - 1])
				{
					outline[x][y - 1] = 0;
					link = nodes[hDom + Domino.getDominoIndex(encArray[x][y], encArray[x][y - 1])].links.get(sink);
					bestTile.add(new int[][] { { x, y - 1 }, { x, y } });
				}
				else
				{
					assert (outline[x][y] == outline[x][y + 1]) : "Unlinked Number: " + outline[x][y] + "@" + x + ":" + y;
					outline[x][y + 1] = 0;
					link = nodes[hDom + Domino.getDominoIndex(encArray[x][y], encArray[x][y + 1])].links.get(sink);
					bestTile.add(new int[][] { { x, y }, { x, y + 1 } });
				}
				outline[x][y] = 0;
				domCount++;
				// If the arc is saturated, lowering its capacity also removes a unit of flow: left
				// regains a unit of balance and right loses one. Otherwise only spare room
				// shrinks.
				link.capacity--;
				if (link.residual == 0)
				{
					link.left.balance++;
					link.right.balance--;
				}
				else
					link.residual--;
			}
			switch (dir)
			{
				case 0:
					x++;
					break;
				case 1:
					y++;
					break;
				case 2:
					x--;
					break;
				case 3:
					y--;
					break;
			}
			// Leg lengths run 1,1,2,2,3,3…; from (0,0) the walk goes
			// (1,0),(1,1),(0,1),(-1,1),(-1,0),(-1,-1),(0,-1), and so on.
			if (incr == ++step)
			{
				dir = (dir + 1) % 4;
				if (dir % 2 == 0) incr++;
				step = 0;
			}
		}
		domCount = 0;
		dir = 0;
		incr = 1;
		step = 0;
		x = a;
		y = b;
		// The second spiral stops once non-forced empty cells plus the cells of forced dominoes
		// reach DEPTH*2.
		while (domCount + backTrack.size() * 2 < DEPTH * 2)
		{
			if (x > -1 && x < outline.length && y > -1 && y < outline[0].length && outline[x][y] == 0)
			{
				int orientation = -1;
				// Only a cell with exactly one empty neighbour is forced. Otherwise orientation
				// stays -1, the switch places nothing and the cell is counted.
				if (countNumPositions(x, y, outline) == 1)
				{
					if (x < outline.length - 1 && outline[x + 1][y] == 0)
						orientation = 0;
					else if (x > 0 && outline[x - 1][y] == 0)
						orientation = 2;
					else if (y < outline[0].length - 1 && outline[x][y + 1] == 0)
						orientation = 1;
					else if (y > 0 && outline[x][y - 1] == 0) orientation = 3;
				}
				else
					domCount++;
				switch (orientation)
				{
					case 0:
					{
						outline[x][y] = outline[x + 1][y] = getFreeValue(x, y, true, 1, outline);
						backTrack.add(new int[][] { { x, y }, { x + 1, y } });
						fillImplied(x, y, true, outline);
						break;
					}
					case 1:
					{
						outline[x][y] = outline[x][y + 1] = getFreeValue(x, y, false, 1, outline);
						backTrack.add(new int[][] { { x, y }, { x, y + 1 } });
						fillImplied(x, y, false, outline);
						break;
					}
					case 2:
					{
						outline[x][y] = outline[x - 1][y] = getFreeValue(x - 1, y, true, 1, outline);
						backTrack.add(new int[][] { { x - 1, y }, { x, y } });
						fillImplied(x - 1, y, true, outline);
						break;
					}
					case 3:
					{
						outline[x][y] = outline[x][y - 1] = getFreeValue(x, y - 1, false, 1, outline);
						backTrack.add(new int[][] { { x, y - 1 }, { x, y } });
						fillImplied(x, y - 1, false, outline);
						break;
					}
				}
			}
			switch (dir)
			{
				case 0:
					x++;
					break;
				case 1:
					y++;
					break;
				case 2:
					x--;
					break;
				case 3:
					y--;
					break;
			}
			if (incr == ++step)
			{
				dir = (dir + 1) % 4;
				if (dir % 2 == 0) incr++;
				step = 0;
			}
		}
		// Each forced domino now occupies a position again, so its arc regains a unit exactly as
		// in run.
		for (int i = 0; i < backTrack.size(); i++)
		{
			int[][] rect = backTrack.elementAt(i);
			link = nodes[hDom + Domino.getDominoIndex(encArray[rect[0][0]][rect[0][1]], encArray[rect[1][0]][rect[1][1]])].links.get(sink);
			link.capacity++;
			if (link.getRedCost(link.left) < 0)
			{
				assert link.residual == 0;
				link.left.balance--;
				link.right.balance++;
			}
			else
				link.residual++;
		}
	}

	/**
	 * Depth-first enumeration of tilings of the empty cells in the box. Each complete tiling of
	 * DEPTH dominoes is priced by a flow solve, then undone.
	 */
	private void fillRectangle(int x, int y, int[] rectCoords, int depth, int[][] outline)
	{
		// Leaf: the trial's dominoes get capacity, the flow is solved and priced, and the
		// capacities are reverted, so the network returns to its pre-leaf state.
		if (depth == DEPTH)
		{

			for (int i = 0; i < backTrack.size(); i++)
			{
				int[][] rect = backTrack.elementAt(i);
				Link conn = nodes[hDom + Domino.getDominoIndex(encArray[rect[0][0]][rect[0][1]], encArray[rect[1][0]][rect[1][1]])].links
						.get(sink);
				conn.capacity++;
				if (conn.getRedCost(conn.left) < 0)
				{
					assert conn.residual == 0;
					conn.left.balance--;
					conn.right.balance++;
				}
				else
					conn.residual++;
			}
			SuccessiveShortestPath.solve(nodes);
			int cost = 0;
			for (int i = 0; i < hDom; i++)
				for (Link link : nodes[i].links.values())
					if (link.left == nodes[i])
						if ((link.capacity - link.getResidual(nodes[i])) > 0)
							cost += (link.capacity - link.getResidual(nodes[i])) * link.cost;
			// Strict improvement only, so among equal costs the first tiling found is kept.
			if (cost < bestCost)
			{
				bestCost = cost;
				bestTile.clear();
				for (int i = 0; i < backTrack.size(); i++)
				{
					int[][] rect = backTrack.elementAt(i);
					bestTile.add(rect);
				}
			}
			for (int i = 0; i < backTrack.size(); i++)
			{
				int[][] rect = backTrack.elementAt(i);
				Link conn = nodes[hDom + Domino.getDominoIndex(encArray[rect[0][0]][rect[0][1]], encArray[rect[1][0]][rect[1][1]])].links
						.get(sink);
				conn.capacity--;
				if (conn.residual == 0)
				{
					conn.left.balance++;
					conn.right.balance--;
				}
				else
					conn.residual--;
			}
			return;
		}
		// Scans the box by first index x from rectCoords[0] to rectCoords[2], then moves to the
		// next y.
		if (x > rectCoords[2])
		{
			x = rectCoords[0];
			y++;
		}
		while (outline[x][y] != 0)
		{
			x++;
			if (x > rectCoords[2])
			{
				x = rectCoords[0];
				y++;
			}
		}
		int size = backTrack.size();
		// Tries extending along x first, then along y. fillImplied places every domino this choice
		// forces, and depth grows by all the dominoes added.
		if (x < outline.length - 1 && outline[x + 1][y] == 0)
		{
			outline[x][y] = outline[x + 1][y] = getFreeValue(x, y, true, 1, outline);
			backTrack.add(new int[][] { { x, y }, { x + 1, y } });
			if (fillImplied(x, y, true, outline))
				fillRectangle(x + 2, y, rectCoords, depth + (backTrack.size() - size), outline);
			// Undoes this domino and everything pushed after it before the next orientation is
			// tried.
			removeRectangle(x, y, x + 1, y, outline);
		}
		if (y < outline[0].length - 1 && outline[x][y + 1] == 0)
		{
			outline[x][y] = outline[x][y + 1] = getFreeValue(x, y, false, 1, outline);
			backTrack.add(new int[][] { { x, y }, { x, y + 1 } });
			if (fillImplied(x, y, false, outline))
				fillRectangle(x + 1, y, rectCoords, depth + (backTrack.size() - size), outline);
			removeRectangle(x, y, x, y + 1, outline);
		}
	}

	/**
	 * Pops and clears dominoes until it pops the one with a cell at (x1,y1).
	 */
	private void removeRectangle(int x1, int y1, int x2, int y2, int[][] outline)
	{
		while (!backTrack.isEmpty())
		{
			int[][] rect = backTrack.pop();
			outline[rect[0][0]][rect[0][1]] = outline[rect[1][0]][rect[1][1]] = 0;
			if ((rect[0][0] == x1 && rect[0][1] == y1) || (rect[1][0] == x1 && rect[1][1] == y1)) break;
		}
	}

	/**
	 * Returns the smallest label from val up that no cell bordering the domino carries. For
	 * example, if neighbours hold 1 and 2, it returns 3.
	 */
	private int getFreeValue(int x, int y, boolean dir, int val, int[][] outline)
	{
		// For a domino along x, these six cells border (x,y) and (x+1,y).
		if (dir && (checkValue(x, y - 1, val, outline) || checkValue(x, y + 1, val, outline) || checkValue(x - 1, y, val, outline)
				|| checkValue(x + 2, y, val, outline) || checkValue(x + 1, y - 1, val, outline) || checkValue(x + 1, y + 1, val, outline)))
			return getFreeValue(x, y, dir, val + 1, outline);
		// The along-y neighbour set is checked for both directions. The partner cell is still 0
		// when this is called, so it never matches.
		if (checkValue(x - 1, y, val, outline) || checkValue(x + 1, y, val, outline) || checkValue(x, y - 1, val, outline)
				|| checkValue(x, y + 2, val, outline) || checkValue(x - 1, y + 1, val, outline) || checkValue(x + 1, y + 1, val, outline))
			return getFreeValue(x, y, dir, val + 1, outline);
		return val;
	}

	private boolean checkValue(int x, int y, int val, int[][] outline)
	{
		// An out-of-range index throws and yields false, so the grid edge never blocks a label.
		try
		{
			if (outline[x][y] != val)
				return false;
			else
				return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private int countNumPositions(int x, int y, int[][] outline)
	{
		// -1 marks an occupied cell; otherwise the count of empty orthogonal neighbours is
		// returned.
		if (outline[x][y] != 0) return -1;
		int ans = 0;
		if (x > 0 && outline[x - 1][y] == 0) ans++;
		if (x < outline.length - 1 && outline[x + 1][y] == 0) ans++;
		if (y > 0 && outline[x][y - 1] == 0) ans++;
		if (y < outline[0].length - 1 && outline[x][y + 1] == 0) ans++;
		return ans;
	}

	/*
	 * Area[i] = sizes of legal areas in given target where i = index of domino*
	 */
	protected int[] getAreaSizes(int[][] outline)
	{
		// Each domino is counted once, at its top/left cell. Its partner falls into one of the
		// empty skip branches.
		int[] size = new int[hDom];
		for (int i = 0; i < outline.length; i++)
			for (int j = 0; j < outline[0].length; j++)
				if (j < outline[0].length - 1 && outline[i][j] == outline[i][j + 1])
					size[Domino.getDominoIndex(encArray[i][j], encArray[i][j + 1])]++;
				else if (i < outline.length - 1 && outline[i][j] == outline[i + 1][j])
					size[Domino.getDominoIndex(encArray[i][j], encArray[i + 1][j])]++;
				else if (j == 0 || outline[i][j] == outline[i][j - 1])
					;
				else if (i == 0 || outline[i][j] == outline[i - 1][j])
					;
				else
					assert false : "unlinked @ " + i + ":" + j + " ==> " + outline[i][j];
		return size;
	}

	/*
	 * Nodes: 0..hDom-1 dominoes
	 * 
	 * hDom..(2*hDom-1) areas/pos.
	 * 
	 * then source
	 * 
	 * then sink (last)
	 */
	private Node[] buildNodeGraph(int[] sizes, int[][] costs)
	{
		Node[] nodes = new Node[costs.length + costs[0].length + 2];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = new Node();
		Node source = nodes[nodes.length - 2];
		Node sink = nodes[nodes.length - 1];
		source.name = "Source";
		sink.name = "Sink";
		for (int i = 0; i < hDom; i++)
		{
			// Each kind can supply s*s units at no cost.
			source.createLink(nodes[i], s * s, 0);
			nodes[i].name = new StringBuilder("Domino[").append(domValues[i][0]).append("][").append(domValues[i][1]).append("]").toString();
			// Domino nodes get ids offset by hDom, while area nodes use their kind index. That
			// index is the row convertToDominoArray reads from link.right.id.
			nodes[i].id = i + hDom;
			for (int j = hDom; j < nodes.length - 2; j++)
				nodes[i].createLink(nodes[j], s * s, costs[j - hDom][i]);
		}
		for (int i = hDom; i < nodes.length - 2; i++)
		{
			nodes[i].id = i - hDom;
			nodes[i].name = new StringBuilder("Area[").append(domValues[nodes[i].id][0]).append("][").append(domValues[nodes[i].id][1])
					.append("]").toString();
			// An area can absorb only as many units as it has positions in the tiling.
			nodes[i].createLink(sink, sizes[nodes[i].id], 0);
		}
		source.id = -2;
		sink.id = -1;
		// The source offers all supply, hDom kinds times s*s, and the sink demands the same
		// amount.
		source.balance = s * s * hDom;
		sink.balance = -(s * s * hDom);
		return nodes;
	}

	/**
	 * After a domino at (i,j) is placed (along i when or is true), it checks the cells around it
	 * and places any domino that has become forced. It returns false as soon as some cell can no
	 * longer be covered.
	 */
	private boolean fillImplied(int i, int j, boolean or, int[][] grid)
	{
		if (or)
		{
			if (j < grid[0].length - 1)
			{
				int check = checkAndFill(i, j + 1, grid);
				if (check == -1)
					return false;
				else if (check == 2)
				{
					check = checkAndFill(i + 1, j + 1, grid);
					if (check == -1) return false;
				}
			}
			if (i < grid.length - 2)
			{
				int check = checkAndFill(i + 2, j, grid);
				if (check == -1) return false;
			}
			if (j > 0)
			{
				int check = checkAndFill(i + 1, j - 1, grid);
				if (check == -1)
					return false;
				else if (check == 2)
				{
					check = checkAndFill(i, j - 1, grid);
					if (check == -1) return false;
				}
			}
			if (i > 0)
			{
				int check = checkAndFill(i - 1, j, grid);
				if (check == -1) return false;
			}
		}
		else
		{
			if (i < grid.length - 1)
			{
				int check = checkAndFill(i + 1, j, grid);
				if (check == -1)
					return false;
				else if (check == 2)
				{
					check = checkAndFill(i + 1, j + 1, grid);
					if (check == -1) return false;
				}
			}
			if (j < grid[0].length - 2)
			{
				int check = checkAndFill(i, j + 2, grid);
				if (check == -1) return false;

			}
			if (i > 0)
			{
				int check = checkAndFill(i - 1, j + 1, grid);
				if (check == -1)
					return false;
				else if (check == 2)
				{
					check = checkAndFill(i - 1, j, grid);
					if (check == -1) return false;
				}
			}
			if (j > 0)
			{
				int check = checkAndFill(i, j - 1, grid);
				if (check == -1) return false;
			}
		}
		return true;
	}

	/**
	 * Returns -1 for an empty cell with no empty neighbour and 2 for an occupied cell. A forced
	 * cell is placed, yielding 1 or -1 from the follow-up fillImplied. A cell with several options
	 * yields 0.
	 */
	private int checkAndFill(int i, int j, int[][] grid)
	{
		int placements = countNumPositions(i, j, grid);
		if (placements == 0) return -1;
		if (placements == 1)
		{
			if (i < grid.length - 1 && grid[i + 1][j] == 0)
			{
				backTrack.push(new int[][] { { i, j }, { i + 1, j } });
				grid[i + 1][j] = grid[i][j] = getFreeValue(i, j, true, 1, grid);
				return fillImplied(i, j, true, grid) ? 1 : -1;
			}
			else if (j < grid[0].length - 1 && grid[i][j + 1] == 0)
			{
				backTrack.push(new int[][] { { i, j }, { i, j + 1 } });
				grid[i][j + 1] = grid[i][j] = getFreeValue(i, j, false, 1, grid);
				return fillImplied(i, j, false, grid) ? 1 : -1;
			}
			else if (i > 0 && grid[i - 1][j] == 0)
			{
				backTrack.push(new int[][] { { i - 1, j }, { i, j } });
				grid[i - 1][j] = grid[i][j] = getFreeValue(i - 1, j, true, 1, grid);
				return fillImplied(i - 1, j, true, grid) ? 1 : -1;
			}
			else if (j > 0 && grid[i][j - 1] == 0)
			{
				backTrack.push(new int[][] { { i, j - 1 }, { i, j } });
				grid[i][j - 1] = grid[i][j] = getFreeValue(i, j - 1, false, 1, grid);
				return fillImplied(i, j - 1, false, grid) ? 1 : -1;
			}
		}
		if (placements == -1) return 2;
		return 0;
	}

	private Domino[] convertToDominoArray(int[][] outline, int[][] allocOrder)
	{
		// alloc[area][kind] is the flow the solved network sends from that domino kind into that
		// area.
		int[][] alloc = new int[hDom][hDom];
		for (int i = 0; i < hDom; i++)
			for (Link link : nodes[i].links.values())
				if (link.left == nodes[i])
					if ((link.capacity - link.getResidual(nodes[i])) > 0)
						alloc[link.right.id][i] = link.capacity - link.getResidual(nodes[i]);
		// Spirals outward from the grid centre until every one of the (cells/2) dominoes has been
		// visited at its top/left cell.
		int x = outline.length / 2, y = outline[0].length / 2, dir = 0, incr = 1, step = 0;
		int domIdx = -1;
		Domino[] ans = new Domino[hDom * s * s];
		for (int i = 0; i < ans.length; i++)
			ans[i] = new Domino();
		int m = 0, n = 0, row = 0;
		while (row < (outline.length * outline[0].length) / 2)
		{
			if (x > -1 && x < outline.length && y > -1 && y < outline[0].length)
			{
				if (y != outline[0].length - 1 && outline[x][y] == outline[x][y + 1])
				{
					ans[row].setOr(true);
					m = encArray[x][y];
					n = encArray[x][y + 1];
					domIdx = Domino.getDominoIndex(m, n);
				}
				else if (x != outline.length - 1 && outline[x][y] == outline[x + 1][y])
				{
					ans[row].setOr(false);
					m = encArray[x][y];
					n = encArray[x + 1][y];
					domIdx = Domino.getDominoIndex(m, n);
				}
				if (domIdx != -1)
				{
					ans[row].setX(x);
					ans[row].setY(y);
					// Advances the kind pointer past choices whose allocation is used up, leaving
					// the cheapest one that remains.
					while (alloc[domIdx][allocOrder[domIdx][allocOrder[domIdx][0] + 1]] == 0)
						allocOrder[domIdx][0]++;
					int selDom = allocOrder[domIdx][allocOrder[domIdx][0] + 1];
					// Half the time a costlier still-available kind is chosen instead, via
					// getDomino.
					if (rGen.nextBoolean())
					{
						int nextDom = getDomino(alloc, allocOrder, allocOrder[domIdx][0] + 1, domIdx);
						if (nextDom != -1) selDom = nextDom;
					}

					alloc[domIdx][selDom]--;
					// If the first cell's target exceeds the second's, the chosen kind's values
					// are assigned in reverse.
					if (m > n)
					{
						ans[row].setN(domValues[selDom][0]);
						ans[row].setM(domValues[selDom][1]);
					}
					else
					{
						ans[row].setM(domValues[selDom][0]);
						ans[row].setN(domValues[selDom][1]);
					}
					row++;
					domIdx = -1;
				}
			}
			switch (dir)
			{
				case 0:
					x++;
					break;
				case 1:
					y++;
					break;
				case 2:
					x--;
					break;
				case 3:
					y--;
					break;
			}
			if (incr == ++step)
			{
				dir = (dir + 1) % 4;
				if (dir % 2 == 0) incr++;
				step = 0;
			}
		}
		// Pointers are reset, so the next conversion starts from the cheapest choice again.
		for (int i = 0; i < allocOrder.length; i++)
			allocOrder[i][0] = 0;
		return ans;
	}

	private int getDomino(int[][] alloc, int[][] allocOrder, int start, int position)
	{
		// Skips used-up entries after start. Each later entry is then taken with probability one
		// half per level, and the code falls back to the nearer one when nothing further remains.
		while (start < allocOrder[position].length - 1 && alloc[position][allocOrder[position][start + 1]] == 0)
			start++;
		if (start >= allocOrder[position].length - 1) return -1;
		if (rGen.nextBoolean())
		{
			int next = getDomino(alloc, allocOrder, start + 1, position);
			if (next != -1) return next;
		}
		return allocOrder[position][start + 1];
	}

	public void fixPattern(int[][] outline)
	{
		// run uses this array directly and changes it while searching.
		this.staticOutline = outline;
	}

	public void fixSeed(int seed)
	{
		// Seeds the local generator and keeps the seed for the pattern placer in run.
		rGen.setSeed(seed);
		this.seed = seed;
	}
}
