package selsara.random;

import selsara.Convertor;
import selsara.Domino;
import selsara.Hongrois;

import gui.Caller;
import gui.ImageManipulator;

import java.io.File;

public class HungarianForBruteForce extends Convertor implements RandomFiller {

	public int[][][] hgStatic;

	protected int[][] ans;

	protected boolean[][] importance;

	private int[][] pattern;
	private long seed = -1;

	@Override
	public void run() {
		DominoBruteForcePlacer placer;
		// A seed of -1 means no seed was fixed, so the generated pattern differs on each run.
		if (seed == -1) {
			placer = new DominoBruteForcePlacer();
		} else {
			placer = new DominoBruteForcePlacer(seed);
		}
		Hongrois hg = generateHongrois(pattern == null ? placer.getPattern(s) : pattern, hgStatic);
		cost = hg.getCost();
		for (int i = 0; i < ans.length; i++) {
			// Task columns repeat every hDom per set, so the remainder picks the domino type.
			int[] dom = domValues[hg.getAffectedTask(i) % hDom];
			// The domino is flipped, its second value on the first cell, when that costs less for
			// the type it was given; the other cell lies below (orientation 1) or to the right (0).
			int x = ans[i][0] + 1 - ans[i][2], y = ans[i][1] + ans[i][2];
			if (hgStatic[dom[1]][ans[i][0]][ans[i][1]] + hgStatic[dom[0]][x][y]
					< hgStatic[dom[0]][ans[i][0]][ans[i][1]] + hgStatic[dom[1]][x][y]) {
				ans[i][3] = dom[1];
				ans[i][4] = dom[0];
			} else {
				ans[i][3] = dom[0];
				ans[i][4] = dom[1];
			}
		}
		Domino[] soln = new Domino[ans.length];
		for (int i = 0; i < ans.length; i++) {
			soln[i] = new Domino(ans[i][0], ans[i][1], ans[i][2] == 1, ans[i][3], ans[i][4]);
		}
		if (owner != null) {
			owner.setNewSolution(soln);
		}
	}

	public HungarianForBruteForce(byte[][] encArray, int s) {
		this(encArray, s, null);
	}

	public HungarianForBruteForce(byte[][] encArray, int s, Caller owner) {
		super(encArray, s, owner);
		hgStatic = generateHGStatic();
		// One row per domino: column, row, orientation flag, and the two pip values.
		ans = new int[hDom * s * s][5];
	}

	public HungarianForBruteForce(byte[][] encArray, int s, Caller owner, boolean[][] importance) {
		this(encArray, s, owner);
		this.importance = importance;
	}

	public Hongrois generateHongrois(int[][] cells, int[][][] hgStatic) {
		// This is a square matrix: hDom * s * s dominoes by the same number of domino types (hDom
		// for each set).
		int[][] cost = new int[hDom * s * s][hDom * s * s];
		int row = 0;
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[0].length; j++) {
				if (j != cells[0].length - 1 && cells[i][j] == cells[i][j + 1]) {
					// Each domino type (m, n) with m <= n gets its own column. For doubles only
					// one direction is scored; otherwise the cheaper of the two directions is
					// kept; run flips a domino of that type when the reversed way is the cheaper.
					for (int m = 0, col = 0; m <= nDom; m++) {
						for (int n = m; n <= nDom; n++, col++) {
							cost[row][col] = hgStatic[m][i][j] + hgStatic[n][i][j + 1];
							ans[row][0] = i;
							ans[row][1] = j;
							ans[row][2] = 1;
							if (m != n) {
								int fCost = hgStatic[n][i][j] + hgStatic[m][i][j + 1];
								if (fCost < cost[row][col]) {
									cost[row][col] = fCost;
								}
							}
						}
					}
					row++;
				} else if (i != cells.length - 1 && cells[i][j] == cells[i + 1][j]) {
					for (int m = 0, col = 0; m <= nDom; m++) {
						for (int n = m; n <= nDom; n++, col++) {
							cost[row][col] = hgStatic[m][i][j] + hgStatic[n][i + 1][j];
							ans[row][0] = i;
							ans[row][1] = j;
							ans[row][2] = 0;
							if (m != n) {
								int fCost = hgStatic[n][i][j] + hgStatic[m][i + 1][j];
								if (fCost < cost[row][col]) {
									cost[row][col] = fCost;
								}
							}
						}
					}
					row++;
				}
			}
		}
		// Repeat the costs of one domino set across all s * s sets.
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
		return true;
	}

	@Override
	public void fixPattern(int[][] pattern) {
		this.pattern = pattern;
	}

	public static void main(String[] args) {
		int sets = 1;
		ImageManipulator img = new ImageManipulator(new File(samplePath));
		byte[][] grid = img.getProcessedImage(sets);
		HungarianForBruteForce conv = new HungarianForBruteForce(grid, sets);
		conv.run();
		System.out.println();
	}

	@Override
	public void fixSeed(long seed) {
		this.seed = seed;
	}

}
