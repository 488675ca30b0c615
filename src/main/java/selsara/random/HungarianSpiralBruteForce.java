/*
 * Builds the parent's domino-to-type cost matrix for the Hungarian solver, but collects dominoes
 * in a spiral from the grid centre, so rows of cost and ans follow that order. Each domino is
 * entered once, from its cell with the smaller index.
 */
package selsara.random;

import selsara.Convertor;
import selsara.Hongrois;

import gui.Caller;
import gui.ImageManipulator;

import java.io.File;

public class HungarianSpiralBruteForce extends HungarianForBruteForce {

	public HungarianSpiralBruteForce(byte[][] encArray, int s) {
		this(encArray, s, null);
	}

	public HungarianSpiralBruteForce(byte[][] encArray, int s, Caller owner) {
		super(encArray, s, owner);
	}

	@Override
	public Hongrois generateHongrois(int[][] cells, int[][][] hgStatic) {
		int[][] cost = new int[hDom * s * s][hDom * s * s];
		int x = cells.length / 2;
		int y = cells[0].length / 2;
		int dir = 0;
		int incr = 1;
		int step = 0;
		int row = 0;
		// Walk the cells in a spiral from the centre until every domino has been visited.
		while (row < cells.length * cells[0].length / 2) {
			// Outer turns of the spiral leave the grid, so those positions are skipped; the loop
			// ends once row reaches half the cell count, the number of dominoes.
			if (x > -1 && x < cells.length && y > -1 && y < cells[0].length) {
				if (y != cells[0].length - 1 && cells[x][y] == cells[x][y + 1]) {
					for (int m = 0, col = 0; m <= nDom; m++) {
						for (int n = m; n <= nDom; n++, col++) {
							cost[row][col] = hgStatic[m][x][y] + hgStatic[n][x][y + 1];
							ans[row][0] = x;
							ans[row][1] = y;
							ans[row][2] = 1;
							if (m != n) {
								int fCost = hgStatic[n][x][y] + hgStatic[m][x][y + 1];
								if (fCost < cost[row][col]) {
									cost[row][col] = fCost;
								}
							}
						}
					}
					row++;
				} else if (x != cells.length - 1 && cells[x][y] == cells[x + 1][y]) {
					for (int m = 0, col = 0; m <= nDom; m++) {
						for (int n = m; n <= nDom; n++, col++) {
							cost[row][col] = hgStatic[m][x][y] + hgStatic[n][x + 1][y];
							ans[row][0] = x;
							ans[row][1] = y;
							ans[row][2] = 0;
							if (m != n) {
								int fCost = hgStatic[n][x][y] + hgStatic[m][x + 1][y];
								if (fCost < cost[row][col]) {
									cost[row][col] = fCost;
								}
							}
						}
					}
					row++;
				}
			}
			switch (dir) {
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
			// Leg lengths go 1, 1, 2, 2, 3, ...: one step along +x, one along +y, two along -x,
			// two along -y, then three along +x.
			if (incr == ++step) {
				dir = (dir + 1) % 4;
				if (dir % 2 == 0) {
					incr++;
				}
				step = 0;
			}
		}
		// Copies each row's first hDom costs across all s * s sets, so every copy of a type costs
		// the same.
		for (int i = 0; i < row; i++) {
			for (int j = 1; j < s * s; j++) {
				System.arraycopy(cost[i], 0, cost[i], j * hDom, hDom);
			}
		}
		Hongrois hg = new Hongrois(cost);
		hg.solve();
		return hg;
	}

	@Override
	public boolean cancel() {
		return false;
	}

	public static void main(String[] args) {
		int sets = 2;
		ImageManipulator img = new ImageManipulator(new File(samplePath));
		Convertor conv = new HungarianSpiralBruteForce(img.getProcessedImage(sets), sets);
		conv.run();
	}

}
