/*
 * Checks the portrait solvers against each other and against the rule that a portrait uses
 * complete domino sets. grid builds the same seeded picture of digits on every call. Owner records
 * what a solver reports through the Caller callbacks, and assertCompleteSets counts the reported
 * dominoes. The exact-optimum tests compare the cost of each linear-programming solver with
 * McfSSPRedux's cost on the same grid. The remaining tests drive SuccessiveShortestPath on tiny
 * hand-built networks and exercise BresenhamLinkedList directly.
 */
package selsara.mincostflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import gui.Caller;
import selsara.Domino;
import selsara.mincostflow.SuccessiveShortestPath.Node;

public class SolverTest {

	/** Records what a solver hands its owner. */
	public static class Owner implements Caller {
		public final List<Domino[]> intermediate = new ArrayList<Domino[]>();
		/**
		 * Volatile so the test thread sees a portrait written by a solver running on its own
		 * thread, as in the cancellation test.
		 */
		public volatile Domino[] solution;

		public void setNewSolution(Domino[] dominos) {
			solution = dominos;
		}

		public void setIntermediateSolution(Domino[] dominos) {
			intermediate.add(dominos);
		}
	}

	/**
	 * The fixed seed gives the same digits 0 to 9 on every call, so both solvers in one test see
	 * one grid; 11s by 10s cells hold exactly s² sets, e.g. s = 2 gives 440 cells, 220 dominoes, 4
	 * × 55.
	 */
	public static byte[][] grid(int s) {
		Random random = new Random(11);
		byte[][] grid = new byte[11 * s][10 * s];
		for (byte[] column : grid)
			for (int j = 0; j < column.length; j++)
				column[j] = (byte) random.nextInt(10);
		return grid;
	}

	/** Asserts that the portrait uses each domino of the s² sets exactly once. */
	public static void assertCompleteSets(Domino[] dominos, int s) {
		// One count for each unordered pair of the values 0 to 9 (10 · 11 / 2 = 55); each must
		// equal s², so a missing, doubled or extra domino fails.
		int[] count = new int[55];
		for (Domino d : dominos)
			count[Domino.getDominoIndex(d.getM(), d.getN())]++;
		for (int c : count)
			assertEquals(s * s, c);
	}

	/**
	 * Runs on the calling thread with seed 5, and its check assumes s = 2, so it only suits
	 * solvers built on grid(2).
	 */
	private static MinCostFlow solved(MinCostFlow solver, Owner owner) {
		solver.fixSeed(5);
		solver.run();
		assertCompleteSets(owner.solution, 2);
		return solver;
	}

	@Test
	public void linearProgrammingMatchesMinCostFlowOptimum() {
		Owner flow = new Owner(), linear = new Owner();
		int optimum = solved(new McfSSPRedux(grid(2), 2, flow), flow).getCost();
		assertEquals(optimum, solved(new McfORSolve(grid(2), 2, linear), linear).getCost());
	}

	@Test
	public void lpSolveMatchesMinCostFlowOptimum() {
		Owner flow = new Owner(), linear = new Owner();
		int optimum = solved(new McfSSPRedux(grid(2), 2, flow), flow).getCost();
		assertEquals(optimum, solved(new McfLPSolve(grid(2), 2, linear), linear).getCost());
	}

	@Test
	public void localSearchSendsFirstPortraitThenImprovedOne() {
		Owner owner = new Owner();
		McfLocalSearch search = new McfLocalSearch(grid(1), 1, owner);
		search.fixSeed(3);
		search.run();
		// run() returns only when the search is over, so exactly one intermediate portrait must
		// have arrived, and it and the final one must both be complete.
		assertEquals(1, owner.intermediate.size());
		assertCompleteSets(owner.intermediate.get(0), 1);
		assertCompleteSets(owner.solution, 1);
	}

	@Test
	public void cancelledLocalSearchEndsWithoutPortrait() throws Exception {
		Owner owner = new Owner();
		McfLocalSearch search = new McfLocalSearch(grid(3), 3, owner);
		// start() runs the search on its own thread; once the first intermediate portrait is in,
		// cancelling must end it within 30 s and leave no final portrait.
		search.start();
		while (owner.intermediate.isEmpty())
			Thread.sleep(5);
		assertTrue(search.cancel());
		search.join(30000);
		assertTrue(!search.isAlive());
		assertNull(owner.solution);
	}

	@Test
	public void successiveShortestPathFillsCheapestPathFirst() {
		Node[] nodes = new Node[4];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Node();
			nodes[i].id = i;
		}
		// Three units go from source to sink: the cheap route costs 1 + 1 = 2 but holds 2, so the
		// third unit takes the dear route at 4 + 1 = 5; the checks read those amounts through
		// getResidual from either end, and both balances must reach 0.
		Node source = nodes[0], cheap = nodes[1], dear = nodes[2], sink = nodes[3];
		source.balance = 3;
		sink.balance = -3;
		source.createLink(cheap, 2, 1);
		source.createLink(dear, 5, 4);
		cheap.createLink(sink, 5, 1);
		dear.createLink(sink, 5, 1);
		SuccessiveShortestPath.solve(nodes);
		assertEquals(0, source.links.get(cheap).getResidual(source));
		assertEquals(1, source.links.get(dear).getResidual(dear));
		assertEquals(2, cheap.links.get(sink).getResidual(sink));
		assertEquals(0, source.balance);
		assertEquals(0, sink.balance);
	}

	@Test
	public void successiveShortestPathSendsFlowBackAtItsCost() {
		// Supplies 3 and 2, demands 3 and 2, every arc holding 2: the cheapest flow costs 10. Going
		// back over a used arc is priced at minus its reduced cost, or a dearer route looks cheap.
		int[][] costs = { { 0, 5 }, { 2, 3 } };
		Node[] nodes = new Node[4];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Node();
			nodes[i].id = i;
			nodes[i].balance = new int[] { 3, 2, -3, -2 }[i];
		}
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				nodes[i].createLink(nodes[2 + j], 2, costs[i][j]);
		SuccessiveShortestPath.solve(nodes);
		int total = 0;
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++) {
				SuccessiveShortestPath.Link link = nodes[i].links.get(nodes[2 + j]);
				// Flow on an arc is capacity minus residual: the optimum carries 2, 1, 1, 1 units
				// at costs 0, 5, 2, 3, which makes 10.
				total += (link.capacity - link.residual) * link.cost;
			}
		assertEquals(10, total);
	}

	@Test
	public void bresenhamListPopsInOrderAndLooksUpSortedPositions() {
		BresenhamLinkedList list = new BresenhamLinkedList();
		BresenhamLinkedList.Element[] elements = new BresenhamLinkedList.Element[4];
		for (int i = 0; i < elements.length; i++)
			list.add(elements[i] = list.new Element(new int[] { i / 2, i % 2 }));
		assertSame(elements[3], list.binaryLookup(1, 1));
		assertSame(elements[0], list.binaryLookup(0, 0));
		assertNull(list.binaryLookup(0, 2));

		// Moving element 1 to the end makes the pop order 0, 2, 3, 1, and a popped element is no
		// longer found by binaryLookup.
		list.moveToEnd(elements[1]);
		assertSame(elements[0], list.pop());
		assertSame(elements[2], list.pop());
		assertNull(list.binaryLookup(1, 0));
		assertSame(elements[3], list.pop());
		assertSame(elements[1], list.pop());
		assertTrue(list.isEmpty());
		// Popping an empty list gives null, and the list still accepts new elements afterwards.
		assertNull(list.pop());
		list.add(list.new Element(new int[] { 5, 5 }));
		assertNotNull(list.pop());
		assertTrue(list.isEmpty());
	}
}
