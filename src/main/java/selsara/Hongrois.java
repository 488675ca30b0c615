package selsara;

/**
 * Hungarian method: assigns each row (resource) to a distinct column (task) so that the total cost
 * is minimal.
 */
public class Hongrois {
	protected int rowNb; // number of resources
	protected int colNb; // number of tasks
	protected int[][] costs; // costs matrix

	protected int[] affectation; // affectation computed
	protected int cost; // cost of the best affectation

	/**
	 * Constructor
	 * 
	 * @param costs
	 *            square matrix of costs of the affectation (row i and column j)
	 */
	public Hongrois(int[][] costs) {
		this.rowNb = costs.length;
		this.colNb = costs[0].length;
		// solve works on this copy, so the caller's matrix is left untouched.
		this.costs = new int[rowNb][colNb];
		for (int i = 0; i < costs.length; i++) {
			System.arraycopy(costs[i], 0, this.costs[i], 0, costs[i].length);
		}
		this.affectation = new int[rowNb];
	}

	/**
	 * toString
	 * 
	 * @return Shows the matrix of affectation costs
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int c[] : costs) {
			for (int c2 : c) {
				buf.append(c2 + " \t\t");
			}
			buf.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Solve optimal assignment to minimize costs.
	 */
	public void solve() {

		// Column matched to each row
		int colMate[] = new int[rowNb];

		// Holds the rows that need to be processed
		int unchosenRow[] = new int[rowNb];
		int nbUnchosenRow;

		// Amount subtracted from each row
		int rowDec[] = new int[rowNb];

		// Row giving the minimum slack of each column
		int slackRow[] = new int[rowNb];

		// Row matched to each column
		int rowMate[] = new int[colNb];

		// Row from which each column was reached
		int parentRow[] = new int[colNb];

		// Amount added to each column
		int colInc[] = new int[colNb];

		// The minimum slack of each column
		int slackCol[] = new int[colNb];

		// slackRow is indexed by column but sized by rows, so colNb must not exceed rowNb.
		int i, j, q, row, col, t, hgCost, minCost;

		this.cost = 0;
		nbUnchosenRow = t = 0;

		row = 0;
		while (row < rowNb) {
			this.affectation[row] = -1;
			row++;
		}

		row = 0;
		// Subtracting each row's minimum keeps the optimal assignment the same and adds that
		// minimum to cost. Afterwards every row holds a zero.
		while (row < rowNb) {
			minCost = costs[row][0];
			for (col = 1; col < colNb; col++) {
				if (costs[row][col] < minCost) {
					minCost = costs[row][col];
				}
			}
			this.cost += minCost;
			if (minCost != 0) {
				for (col = 0; col < colNb; col++) {
					costs[row][col] -= minCost;
				}
			}
			row++;
		}

		col = 0;
		while (col < colNb) {
			rowMate[col] = -1;
			parentRow[col] = -1;
			colInc[col] = 0;
			slackCol[col] = Integer.MAX_VALUE;
			col++;
		}

		// Greedy start: each row takes its first unused zero column, and rowDec ends as 0 for
		// every row.
		row = 0;
		while (row < rowNb) {
			minCost = costs[row][0];
			for (col = 1; col < colNb; col++) {
				if (costs[row][col] < minCost) {
					minCost = costs[row][col];
				}
			}
			rowDec[row] = minCost;

			for (col = 0; col < colNb; col++) {
				if ((minCost == costs[row][col]) && (rowMate[col] < 0)) {
					colMate[row] = col;
					rowMate[col] = row;
					row++;
					break;
				}
			}
			// col reaches colNb only when no unused zero was found. A matched row was already
			// advanced inside the loop.
			if (col >= colNb) {
				colMate[row] = -1;
				unchosenRow[t++] = row;
				row++;
			}
		}

		// A t of 0 means the greedy pass matched every row, so no augmenting search is needed.
		if (t != 0) {
			nbUnchosenRow = t;
			q = 0;
			while (true) {
				boolean found = false;
				loop1: while (q < t) {
					row = unchosenRow[q];
					hgCost = rowDec[row];
					for (col = 0; col < colNb; col++) {
						if (slackCol[col] != 0) {
							// This is the reduced cost under the current duals, and 0 means the
							// edge is tight.
							int del = (costs[row][col] - hgCost + colInc[col]);
							if (del < slackCol[col]) {
								if (del == 0) { // ******* AFFECTATION POSSIBLE
									// A tight edge to a free column ends an augmenting path.
									if (rowMate[col] < 0) {
										found = true;
										break loop1;
									}
									// A matched column joins the tree, and its mate row is queued
									// for scanning.
									slackCol[col] = 0;
									parentRow[col] = row;
									unchosenRow[t++] = rowMate[col];
								} else {
									slackCol[col] = del;
									slackRow[col] = row;
								}
							}
						}
					}
					q++;
				}

				// No free column was reachable, so the duals are shifted by the smallest positive
				// slack to make at least one new edge tight.
				if (!found) { // pas de colonne disponible
					minCost = Integer.MAX_VALUE;
					for (col = 0; col < colNb; col++) {
						if ((slackCol[col] != 0) && (slackCol[col] < minCost)) {
							minCost = slackCol[col];
						}
					}
					for (q = 0; q < t; q++) {
						rowDec[unchosenRow[q]] += minCost;
					}
					for (col = 0; col < colNb; col++) {
						if (slackCol[col] != 0) {
							slackCol[col] -= minCost;
							if (slackCol[col] == 0) {
								row = slackRow[col];
								if (rowMate[col] < 0) {
									// The loop breaks at col, so tree columns after it still need
									// their colInc increase.
									for (j = col + 1; j < colNb; j++) {
										if (slackCol[j] == 0) {
											colInc[j] += minCost;
										}
									}
									found = true;
									break;
								}
								parentRow[col] = row;
								unchosenRow[t++] = rowMate[col];
							}
						} else {
							colInc[col] += minCost;
						}
					}
					// keep scanning the rows added since the last pass
					if (!found) {
						continue;
					}
				}

				// Efface et place
				while (true) {
					// Matched and unmatched edges are flipped back along parentRow, which grows
					// the matching by one.
					j = colMate[row];
					colMate[row] = col;
					rowMate[col] = row;
					if (j < 0) {
						break;
					}
					row = parentRow[j];
					col = j;
				}
				if (--nbUnchosenRow == 0) {
					break;
				}
				// The queue is rebuilt from the rows still unmatched for the next phase.
				t = 0;
				col = 0;
				while (col < colNb) {
					parentRow[col] = -1;
					slackCol[col] = Integer.MAX_VALUE;
					col++;
				}
				row = 0;
				while (row < rowNb) {
					if (colMate[row] < 0) {
						unchosenRow[t++] = row;
					}
					row++;
				}
				q = 0;
			}
		}

		// Optional
		for (row = 0; row < rowNb; row++) {
			// These checks only print. They do not change the result.
			for (col = 0; col < colNb; col++) {
				if (costs[row][col] < rowDec[row] - colInc[col]) {
					System.out.println("Probl\u00d4\u00f8\u03a9me 1 !!");
				}
			}
		}
		for (row = 0; row < rowNb; row++) {
			j = colMate[row];

			if ((j < 0) || (costs[row][j] < rowDec[row] - colInc[j])) {
				System.out.println("Probl\u00d4\u00f8\u03a9me 2 !!");
			}
		}
		col = 0;
		for (j = 0; j < colNb; j++) {
			if (colInc[j] != 0) {
				col++;
			}
		}
		if (col > rowNb) {
			System.out.println("Probl\u00d4\u00f8\u03a9me 3 !!");
		}

		for (row = 0; row < rowNb; row++) {
			for (col = 0; col < colNb; col++) {
				// Afterwards costs holds the reduced costs under the final duals.
				costs[row][col] += (colInc[col] - rowDec[row]);
			}
		}
		for (i = 0; i < rowNb; i++) {
			this.affectation[i] = colMate[i];
		}

		// The optimum equals the row minima plus the sum of rowDec minus the sum of colInc.
		for (row = 0; row < rowNb; row++) {
			this.cost += rowDec[row];
		}
		for (col = 0; col < colNb; col++) {
			this.cost -= colInc[col];
		}

	}

	/**
	 * @return affected task for the input resource
	 */
	public int getAffectedTask(int resource) {
		// Before solve runs, every entry reads 0.
		return this.affectation[resource];
	}

	/**
	 * @return Cost of the assignment vector
	 */
	public int getCost() {
		return cost;
	}

	/**
	 * Test
	 */
	public static void main(String[] args) {

		int couts[][] = { { 90, 75, 75, 80 },
				{ 35, 85, 55, 65 },
				{ 125, 95, 90, 105 },
				{ 45, 110, 95, 115 } };
		int cost = 0;

		Hongrois monHongrois = new Hongrois(couts);
		monHongrois.solve();

		for (int task = 0; task < 4; task++) {
			System.out.println("Tache " + task
					+ " associ\u00d4\u00f8\u03a9e \u00d4\u00f8\u03a9 " + monHongrois.getAffectedTask(task)
					+ " (" + couts[task][monHongrois.getAffectedTask(task)]
					+ ")");
			cost += couts[task][monHongrois.getAffectedTask(task)];
		}

		System.out.println("Cout global = " + cost);

	}

}
