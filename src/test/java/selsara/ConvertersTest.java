/*
 * Tests the portrait solvers and picture converters on small inputs whose answers can be checked
 * by hand or by brute force. The Hungarian converters must place every domino of the sets once at
 * the cost of their own layout. Hongrois is compared with a full search over all assignments, the
 * corner finder with a single bright cell, and the manipulators with a half white, half black
 * picture written to a temporary folder.
 */
package selsara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gui.ImageManipulator;
import gui.ImageManipulatorRedux;
import selsara.mincostflow.SolverTest;
import selsara.random.DominoBruteForcePlacer;
import selsara.random.HungarianForBruteForce;
import selsara.random.HungarianSpiralBruteForce;

public class ConvertersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A picture whose left half is white and right half black, with a white dot in the black. */
	private File samplePicture() throws Exception {
		// 440 x 400: white on the left 220 columns, black on the right, with a 10 x 10 white dot
		// at (300, 200).
		BufferedImage img = new BufferedImage(440, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 220, 400);
		g.fillRect(300, 200, 10, 10);
		File file = folder.newFile("sample.png");
		ImageIO.write(img, "png", file);
		return file;
	}

	@Test
	public void hungarianConvertersGiveEveryDominoOfTheSetsOnce() {
		// One set and then two sets.
		for (int s = 1; s <= 2; s++) {
			SolverTest.Owner owner = new SolverTest.Owner();
			HungarianForBruteForce plain = new HungarianForBruteForce(SolverTest.grid(s), s, owner);
			// The seed pins the layout of the domino pattern, so the run repeats.
			plain.fixSeed(4);
			plain.run();
			SolverTest.assertCompleteSets(owner.solution, s);
			// each domino lies the cheaper way round, as the optimum counts it
			assertEquals(plain.getCost(), portraitCost(owner.solution, SolverTest.grid(s)));

			HungarianSpiralBruteForce spiral = new HungarianSpiralBruteForce(SolverTest.grid(s), s, owner);
			// The placer with seed 4 gives the spiral converter its pattern.
			spiral.fixPattern(new DominoBruteForcePlacer(4).getPattern(s));
			spiral.run();
			SolverTest.assertCompleteSets(owner.solution, s);
			assertEquals(spiral.getCost(), portraitCost(owner.solution, SolverTest.grid(s)));
			// the same pattern and grid give the same optimal assignment
			assertEquals(plain.getCost(), spiral.getCost());
		}
	}

	/** The squared differences between the halves of the dominoes and their cells of the grid. */
	private static int portraitCost(Domino[] dominos, byte[][] grid) {
		int cost = 0;
		// Each domino is summed over both of its cells.
		for (Domino d : dominos) {
			int m = d.getM() - grid[d.getX()][d.getY()];
			// When getOr is true the second half is in the cell below, (x, y + 1); otherwise in
			// the cell to the right, (x + 1, y).
			int n = d.getN() - grid[d.getX() + (d.getOr() ? 0 : 1)][d.getY() + (d.getOr() ? 1 : 0)];
			cost += m * m + n * n;
		}
		return cost;
	}

	@Test
	public void hungarianMainsAndCornerWindowReadTheSamplePicture() throws Exception {
		// The mains read their picture from samplePath, so they get this one.
		Convertor.samplePath = samplePicture().getPath();
		HungarianForBruteForce.main(new String[0]);
		HungarianSpiralBruteForce.main(new String[0]);
		BresenhamCircle.main(new String[0]);
		JFrame window = null;
		// The last showing JFrame found is taken as the corner window.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f instanceof JFrame)
				window = (JFrame) f;
		assertEquals(500, window.getWidth());
		window.dispose();
	}

	@Test
	public void hongroisFindsTheCheapestAssignment() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The printed answer is captured, and the finally restores System.out even if main throws.
		System.setOut(new PrintStream(out));
		try {
			Hongrois.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().trim().endsWith("= 275"));

		// A fixed seed gives the same 20 matrices each run; even rounds use costs 0 to 4, so there
		// are many ties, odd rounds 0 to 99.
		Random random = new Random(2);
		for (int round = 0; round < 20; round++) {
			int[][] costs = new int[6][6];
			for (int[] row : costs)
				for (int j = 0; j < row.length; j++)
					row[j] = random.nextInt(round % 2 == 0 ? 5 : 100);
			Hongrois hg = new Hongrois(costs);
			hg.solve();
			int total = 0;
			boolean[] taken = new boolean[6];
			for (int i = 0; i < 6; i++) {
				// Each task may go to only one row.
				assertFalse(taken[hg.getAffectedTask(i)]);
				taken[hg.getAffectedTask(i)] = true;
				total += costs[i][hg.getAffectedTask(i)];
			}
			assertEquals(cheapest(costs, 0, new boolean[6]), total);
			assertEquals(total, hg.getCost());
		}
	}

	/**
	 * Tries every assignment, 6! = 720 for six rows, marking each column as taken and freeing it
	 * again after.
	 */
	private static int cheapest(int[][] costs, int row, boolean[] taken) {
		if (row == costs.length)
			return 0;
		int best = Integer.MAX_VALUE;
		for (int j = 0; j < costs.length; j++)
			if (!taken[j]) {
				// Setting and then clearing taken[j] lets the same array serve every branch.
				taken[j] = true;
				best = Math.min(best, costs[row][j] + cheapest(costs, row + 1, taken));
				taken[j] = false;
			}
		return best;
	}

	@Test
	public void cornersAreFoundWhereThePictureChangesAround() {
		byte[][] grid = new byte[20][20];
		// A single 9 among zeros is the only change in the picture.
		grid[10][10] = 9;
		boolean[][] corners = new BresenhamCircle(grid).getCorners(3);
		assertTrue(corners[10][10]);
		assertFalse(corners[15][5]);
		assertFalse(corners[12][10]);
	}

	@Test
	public void manipulatorsTurnPictureIntoGridOfTheSets() throws Exception {
		File picture = samplePicture();
		// The grid is indexed [column][row]: 22 across the 440-pixel width, 20 down.
		byte[][] grid = new ImageManipulator(picture).getProcessedImage(2);
		assertEquals(22, grid.length);
		assertEquals(20, grid[0].length);
		// the scale is inverted: white gives 0 and black 9
		assertEquals(0, grid[0][0]);
		assertEquals(9, grid[21][0]);

		byte[][] redux = ImageManipulatorRedux.processImage(ImageIO.read(picture), 1);
		assertEquals(110, redux.length * redux[0].length);
		// The redux scale runs the other way from ImageManipulator: its first cell, in the white
		// half, gives 9, the last column 0.
		assertEquals(9, redux[0][0]);
		assertEquals(0, redux[redux.length - 1][0]);
	}

	@Test
	public void genericMethodsFlattenAndWriteArrays() throws Exception {
		int[][] array = { { 1, 2, 3 }, { 4, 5, 6 } };
		// Rows are joined in order, first row first.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, GenericMethods.flattenArray(array));
		File file = new File(folder.getRoot(), "array.txt");
		GenericMethods.printArrayToFile(array, file.getPath());
		// Each row is written as one line, every number followed by a tab.
		assertEquals(Arrays.asList("1\t2\t3\t", "4\t5\t6\t"), Files.readAllLines(file.toPath()));
	}

	@Test
	public void dominoIndexNumbersEachPairOnce() {
		// Ten values give 55 unordered pairs, so the indices must fill 0 to 54.
		boolean[] seen = new boolean[55];
		for (int m = 0; m <= 9; m++)
			for (int n = m; n <= 9; n++) {
				int index = Domino.getDominoIndex(m, n);
				assertFalse(seen[index]);
				seen[index] = true;
				// The order of the halves must not change the index.
				assertEquals(index, Domino.getDominoIndex(n, m));
				Domino d = new Domino(3, 4, true, m, n);
				assertEquals(m, d.getM());
				assertEquals(n, d.getN());
			}
	}

	@Test
	public void bruteForcePlacerCoversTheGridWithDominoes() {
		// Sizes with an odd side, such as 11 x 10 and 5 x 22.
		int[][] sizes = { { 11, 10 }, { 10, 11 }, { 22, 20 }, { 33, 30 }, { 5, 22 } };
		for (int[] size : sizes)
			for (int seed = 0; seed < 10; seed++) {
				int[][] pattern = new DominoBruteForcePlacer(seed).getPattern(size[0], size[1]);
				Map<Integer, int[]> first = new HashMap<Integer, int[]>();
				Map<Integer, Integer> count = new HashMap<Integer, Integer>();
				for (int i = 0; i < size[0]; i++)
					for (int j = 0; j < size[1]; j++) {
						int id = pattern[i][j];
						// 0 marks a cell no domino covers.
						assertTrue(id != 0);
						count.merge(id, 1, Integer::sum);
						int[] other = first.putIfAbsent(id, new int[] { i, j });
						// A second cell of the same domino must be one step away across or down.
						if (other != null)
							assertEquals(1, Math.abs(other[0] - i) + Math.abs(other[1] - j));
					}
				// Every domino covers exactly two cells.
				for (int c : count.values())
					assertEquals(2, c);
			}
	}
}
