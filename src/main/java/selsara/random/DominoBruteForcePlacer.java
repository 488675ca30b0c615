/*
 * Builds a random domino tiling of a width-by-height int grid: the two cells of a domino hold the
 * same positive id and 0 marks an empty cell. fillStageOne tiles all but the last offset columns
 * of the second index at random. The tail, whose width blank grows after each failure, is finished
 * by fillImplied, which places forced dominoes, and fillStageTwo, which tries random placements
 * and undoes them through backTrack. All methods share grid, unique, blank, s2Start and backTrack,
 * so getPattern resets them before each run.
 */
package selsara.random;

import java.util.Random;
import java.util.Stack;

public class DominoBruteForcePlacer {
	/**
	 * Source of every random orientation choice; a seeded one makes patterns repeatable.
	 */
	private Random rGen;

	private int[][] grid;

	/**
	 * Next domino id to hand out; it starts at 1 so no id equals the empty marker 0.
	 */
	private int unique;

	/**
	 * First row fillStageTwo scans; stageTwoBlank moves it back to the rows it clears.
	 */
	private int s2Start;

	/**
	 * Number of trailing columns stage one leaves unfilled, and the starting value of blank.
	 */
	private static int offset = 4;

	/**
	 * Width of the tail, counted back from the last column, that the later stages and the blanking
	 * methods work on.
	 */
	private int blank;

	/**
	 * Cell pairs of dominoes placed by forced propagation, so a failed try can be undone; its size
	 * also counts the ids used above the current base id.
	 */
	private Stack<int[][]> backTrack;

	public DominoBruteForcePlacer() {
		rGen = new Random();
	}

	public DominoBruteForcePlacer(long seed) {
		rGen = new Random(seed);
	}

	public int[][] getPattern(int sets) {
		// The grid is 11 by 10 per set, e.g. sets = 2 gives 22 by 20.
		return getPattern(11 * sets, 10 * sets);
	}

	public int[][] getPattern(int width, int height) {
		grid = new int[width][height];
		unique = 1;
		blank = offset;
		backTrack = new Stack<int[][]>();

		fillStageOne();

		boolean feasible = true;
		// Until fillImplied finds the tail consistent, widen the tail by one column and clear it;
		// blankCells also winds unique back.
		do {
			if (!feasible) {
				blank++;
				blankCells();
			}
			feasible = fillImplied();
		} while (!feasible);

		// fillImplied can leave unique equal to the last id it gave a forced domino, so it is
		// advanced before stage two uses it.
		unique++;
		s2Start = 0;

		boolean done = false;

		// Each stage-two failure widens the tail, clears rows back from the failure, reapplies
		// forced moves and retries; fillImplied's result is not checked here.
		while (!done) {
			done = fillStageTwo();
			if (!done) {
				blank++;
				stageTwoBlank();
				fillImplied();
				unique++;
			}
		}

		return grid;
	}

	// Checks that every run of empty cells at the end of the rows can still be covered.
	private boolean ensureFeasible() {
		int zCount, jPos;
		jPos = grid[0].length - 1;
		// After a row whose last cell is filled, sums the empty cells at the ends of the following
		// rows whose last cell is empty, each run counted back to the first filled cell; an odd
		// sum cannot be covered, e.g. runs of 2 and 1 give 3 and fail. Rows before the first
		// filled last cell are skipped.
		for (int i = 0; i < grid.length;) {
			if (grid[i][jPos] != 0) {
				zCount = 0;
				while (++i < grid.length && grid[i][jPos] == 0) {
					zCount++;
					while (grid[i][--jPos] == 0) {
						zCount++;
					}
					jPos = grid[0].length - 1;
				}
				if (zCount % 2 == 1) {
					return false;
				}
			} else {
				i++;
			}
		}
		return true;
	}

	/**
	 * Clears each tail cell unless it continues a domino from its left neighbour that is still
	 * there; columns go left to right, so only dominoes starting just left of the tail survive.
	 * Each cleared domino gives back one id, hence cellCount / 2.
	 */
	private void blankCells() {
		int cellCount = 0;
		for (int j = grid[0].length - blank; j < grid[0].length; j++) {
			for (int i = 0; i < grid.length; i++) {
				if (grid[i][j] != 0 && grid[i][j] != grid[i][j - 1]) {
					grid[i][j] = 0;
					cellCount++;
				}
			}
		}
		unique -= cellCount / 2;
	}

	/**
	 * Finds the first row from s2Start with an empty tail cell, steps back a row and clears the
	 * tail from there down, also clearing the upper half of a domino reaching into that row. It
	 * then moves up row by row, clearing each tail from past the first empty cell or past where
	 * the row below met a straddling domino, so stage two redoes those rows.
	 */
	private void stageTwoBlank() {
		for (int i = s2Start; i < grid.length; i++) {
			for (int j = grid[0].length - 1; j >= grid[0].length - blank; j--) {
				if (grid[i][j] == 0) {
					s2Start = i;
					i = grid.length;
					break;
				}
			}
		}
		s2Start = Math.max(0, s2Start - 1);
		for (int j = grid[0].length - blank; j < grid[0].length; j++) {
			for (int i = s2Start; i < grid.length; i++) {
				if (s2Start > 0 && i == s2Start && grid[i][j] == grid[i - 1][j]) {
					grid[i - 1][j] = 0;
				}
				if (j > 0 && grid[i][j] != 0 && grid[i][j] != grid[i][j - 1]) {
					grid[i][j] = 0;
				}
			}
		}

		if (s2Start > 0) {
			s2Start--;
			int subStart = grid[0].length;
			for (int j = grid[0].length - blank; j < grid[0].length; j++) {
				if (grid[s2Start][j] == 0) {
					subStart = j;
					break;
				}
			}
			subStart++;
			boolean first = true;
			while (subStart < grid[0].length) {
				for (int j = subStart; j < grid[0].length; j++) {
					if (first) {
						subStart++;
					}
					if (s2Start > 0 && grid[s2Start][j] == grid[s2Start - 1][j]) {
						grid[s2Start - 1][j] = 0;
						first = false;
					}
					grid[s2Start][j] = 0;
				}
				first = true;
				s2Start--;
			}
		}
		s2Start = Math.max(0, s2Start);
	}

	/**
	 * Pairs each empty cell with i + 1 when a coin flip allows and that cell is free, else with j
	 * + 1; j stops offset columns early, so j + 1 stays in range and column length - offset gets
	 * only partners from the column before.
	 */
	private void fillStageOne() {
		for (int j = 0; j < grid[0].length - offset; j++) {
			for (int i = 0; i < grid.length; i++) {
				if (grid[i][j] == 0) {
					grid[i][j] = unique;
					if (rGen.nextBoolean() && i < grid.length - 1 && grid[i + 1][j] == 0) {
						grid[i + 1][j] = unique++;
					} else {
						grid[i][j + 1] = unique++;
					}
				}
			}
		}
	}

	private boolean fillImplied() {
		boolean cont = true;
		// In each tail column an empty cell with filled or absent cells at i - 1 and i + 1 must
		// pair with j + 1, which the last column cannot do; the scan stops after a column with no
		// forced cell.
		for (int j = grid[0].length - blank; j < grid[0].length && cont; j++) {
			cont = false;
			for (int i = 0; i < grid.length; i++) {
				if (grid[i][j] == 0 && (i == 0 || grid[i - 1][j] != 0)
						&& (i == grid.length - 1 || grid[i + 1][j] != 0)) {
					if (j == grid[0].length - 1) {
						return false;
					}
					grid[i][j] = grid[i][j + 1] = unique++;
					cont = true;
				}
			}
		}

		if (!ensureFeasible()) {
			return false;
		}

		boolean feas;
		int len = grid[0].length;
		// A filled last cell next to an empty one is checked as if a domino covered (i, len - 2)
		// and (i, len - 1); the corner checks test an empty corner cell the same way from a domino
		// at len - 3 and len - 2.
		for (int i = 0; i < grid.length; i++) {
			if (grid[i][len - 1] != 0 && (i > 0 && grid[i - 1][len - 1] == 0 || (i < grid.length - 1 && grid[i + 1][len - 1] == 0))) {
				feas = fillStageTwoImplied(i, len - 2, false, unique);
				// Forced dominoes got ids from unique + 1, so unique moves up by their count and
				// the stack is emptied to keep them.
				unique += backTrack.size();
				backTrack.removeAllElements();
				if (!feas) {
					return false;
				}
			}
		}

		if (grid[0][len - 1] == 0 && grid[0][len - 2] != 0) {
			feas = fillStageTwoImplied(0, len - 3, false, unique);
			unique += backTrack.size();
			backTrack.removeAllElements();
			if (!feas) {
				return false;
			}
		}

		if (grid[grid.length - 1][len - 1] == 0 && grid[grid.length - 1][len - 2] != 0) {
			feas = fillStageTwoImplied(grid.length - 1, len - 3, false, unique);
			unique += backTrack.size();
			backTrack.removeAllElements();
			if (!feas) {
				return false;
			}
		}
		return true;
	}

	private boolean fillStageTwo() {
		boolean f;
		// Visits the tail row by row; each empty cell takes the base id unique and its forced
		// dominoes take unique + 1 and up.
		for (int i = s2Start; i < grid.length; i++) {
			for (int j = grid[0].length - blank; j < grid[0].length; j++) {
				if (grid[i][j] == 0) {
					boolean or = rGen.nextBoolean();
					backTrack.removeAllElements();
					grid[i][j] = unique;
					for (int iter = 0;;) {
						// or == true puts the partner cell at i + 1 (across); otherwise it goes at
						// j + 1 (down). A partner cell off the grid or already taken fails that
						// direction.
						boolean free = (or ? i + 1 < grid.length : j + 1 < grid[0].length)
								&& grid[i + (or ? 1 : 0)][j + (or ? 0 : 1)] == 0;
						if (free)
							grid[i + (or ? 1 : 0)][j + (or ? 0 : 1)] = unique;
						f = free && fillStageTwoImplied(i, j, or, unique);
						if (f) {
							break;
						} else {
							// Undo every forced domino of this try before the other orientation;
							// when both fail the cell is cleared and the stage fails.
							while (!backTrack.isEmpty()) {
								int[][] elem = backTrack.pop();
								grid[elem[0][0]][elem[0][1]] = 0;
								grid[elem[1][0]][elem[1][1]] = 0;
							}
							if (free)
								grid[i + (or ? 1 : 0)][j + (or ? 0 : 1)] = 0;
							or = !or;
							iter++;
							if (iter == 2) {
								grid[i][j] = 0;
								return false;
							}
						}
					}
					unique += (backTrack.size() + 1);
				}
			}
		}
		return true;
	}

	/**
	 * Checks the cells around the domino at (i, j) and its partner: beside the partner end, beyond
	 * the partner, beside (i, j) on the other side, and before (i, j). A side cell that is taken
	 * leads to a check of the cell beside the other half. Any failing check fails the whole chain.
	 */
	private boolean fillStageTwoImplied(int i, int j, boolean or, int sNum) {
		if (or) {
			if (j < grid[0].length - 1) {
				int check = checkAndFill(i, j + 1, sNum);
				if (check == -1) {
					return false;
				} else if (check == 2) {
					check = checkAndFill(i + 1, j + 1, sNum);
					if (check == -1) {
						return false;
					}
				}
			}
			if (i < grid.length - 2) {
				int check = checkAndFill(i + 2, j, sNum);
				if (check == -1) {
					return false;
				}
			}
			if (j > 0) {
				int check = checkAndFill(i + 1, j - 1, sNum);
				if (check == -1) {
					return false;
				} else if (check == 2) {
					check = checkAndFill(i, j - 1, sNum);
					if (check == -1) {
						return false;
					}
				}
			}
			if (i > 0) {
				int check = checkAndFill(i - 1, j, sNum);
				if (check == -1) {
					return false;
				}
			}
		} else {
			if (i < grid.length - 1) {
				int check = checkAndFill(i + 1, j, sNum);
				if (check == -1) {
					return false;
				} else if (check == 2) {
					check = checkAndFill(i + 1, j + 1, sNum);
					if (check == -1) {
						return false;
					}
				}
			}
			if (j < grid[0].length - 2) {
				int check = checkAndFill(i, j + 2, sNum);
				if (check == -1) {
					return false;
				}
			}
			if (i > 0) {
				int check = checkAndFill(i - 1, j + 1, sNum);
				if (check == -1) {
					return false;
				} else if (check == 2) {
					check = checkAndFill(i - 1, j, sNum);
					if (check == -1) {
						return false;
					}
				}
			}
			if (j > 0) {
				int check = checkAndFill(i, j - 1, sNum);
				if (check == -1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns -1 for a cell off the grid or empty with no free neighbour, 2 for an occupied cell,
	 * 0 for two or more free neighbours, and otherwise places the only possible domino, records it
	 * and recurses from its top-left cell, returning 1 or -1 from that.
	 */
	private int checkAndFill(int i, int j, int sNum) {
		int placements = countPlacements(i, j);
		if (placements == 0) {
			return -1;
		} else if (placements == 1) {
			// Ids count up from sNum, e.g. with sNum = 10 the third forced domino gets 13.
			grid[i][j] = sNum + backTrack.size() + 1;
			if (i < grid.length - 1 && grid[i + 1][j] == 0) {
				backTrack.push(new int[][] { new int[] { i, j }, new int[] { i + 1, j } });
				grid[i + 1][j] = grid[i][j];
				return fillStageTwoImplied(i, j, true, sNum) ? 1 : -1;
			} else if (j < grid[0].length - 1 && grid[i][j + 1] == 0) {
				backTrack.push(new int[][] { new int[] { i, j }, new int[] { i, j + 1 } });
				grid[i][j + 1] = grid[i][j];
				return fillStageTwoImplied(i, j, false, sNum) ? 1 : -1;
			} else if (i > 0 && grid[i - 1][j] == 0) {
				backTrack.push(new int[][] { new int[] { i, j }, new int[] { i - 1, j } });
				grid[i - 1][j] = grid[i][j];
				return fillStageTwoImplied(i - 1, j, true, sNum) ? 1 : -1;
			} else if (j > 0 && grid[i][j - 1] == 0) {
				backTrack.push(new int[][] { new int[] { i, j }, new int[] { i, j - 1 } });
				grid[i][j - 1] = grid[i][j];
				return fillStageTwoImplied(i, j - 1, false, sNum) ? 1 : -1;
			}
		}
		if (placements == -1) {
			return 2;
		}
		return 0;
	}

	/**
	 * -1 flags an occupied cell and 0 an off-grid one; otherwise counts the empty neighbours, 0 to
	 * 4.
	 */
	private int countPlacements(int i, int j) {
		if (i < 0 || i >= grid.length || j < 0 || j >= grid[0].length) {
			return 0;
		}
		if (grid[i][j] != 0) {
			return -1;
		}
		int ans = 0;
		if (i < grid.length - 1 && grid[i + 1][j] == 0) {
			ans++;
		}
		if (j < grid[0].length - 1 && grid[i][j + 1] == 0) {
			ans++;
		}
		if (j > 0 && grid[i][j - 1] == 0) {
			ans++;
		}
		if (i > 0 && grid[i - 1][j] == 0) {
			ans++;
		}
		return ans;
	}

}
