package selsara;

import gui.Caller;

/**
 * This class abstracts much of the common information needed for the
 * different convertors to run.
 */
public abstract class Convertor extends Thread {

	/**
	 * These are the orientation codes for calcCost. V1 pairs (x, y) with (x+1, y), H1 with (x,
	 * y+1), V2 with (x-1, y) and H2 with (x, y-1).
	 */
	public static final int V1 = 0, H1 = 1, V2 = 2, H2 = 3;

	/**
	 * These are the values that will be used to generate the domino pieces.
	 * This is not needed to change because hDom is set as such that there are
	 * enough dominos to cover the entire piece but if they do change they need
	 * to stay linked to nDom.
	 */
	public static int nDom = 9, hDom = 55;

	/**
	 * This 2D array holds the domino pieces. 0 is the m value and 1 is the n
	 * value. These should not typically be changed.
	 */
	public int[][] domValues;

	/**
	 * This is the array that needs to be converted into dominoes. Currently the
	 * initial values are retrieved based on pixel brightness.
	 */
	protected byte[][] encArray;

	/**
	 * This value defines the side length for the domino pieces.
	 */
	protected int s;

	/**
	 * This is a measure for how good the pixel matching is.
	 */
	protected int cost;

	/**
	 * This is used to enable communication between this running thread and the
	 * GUI.
	 */
	protected Caller owner;

	public static String samplePath = "/Users/sampleuser/Workspace/DominoPortraits/samples/pearlcut.jpg";

	/**
	 * With the two-argument constructor, owner stays null.
	 */
	public Convertor(byte[][] encArray, int s, Caller owner) {
		this(encArray, s);
		this.owner = owner;
	}

	public Convertor(byte[][] encArray, int s) {
		this.encArray = encArray;
		this.s = s;

		// generate dominoes
		int pos = 0;
		// hDom must equal (nDom + 1)(nDom + 2) / 2, the number of pairs with m <= n. For nDom 9
		// that is 10 * 11 / 2 = 55.
		domValues = new int[hDom][2];
		// Pairs are filled in the order (0,0), (0,1) .. (0,9), (1,1), which matches the positions
		// returned by Domino.getDominoIndex.
		for (int m = 0; m <= nDom; m++) {
			for (int n = m; n <= nDom; n++) {
				domValues[pos][0] = m;
				domValues[pos++][1] = n;
			}
		}

		cost = 0;
	}

	/**
	 * Method used to calculate how well a piece fits on a spot based on pixel
	 * brightness. The lower the return value, the better the fit.
	 * 
	 * @param x
	 *            the top-left x coordinate of the piece
	 * @param y
	 *            the top-left y coordinate of the piece
	 * @param m
	 *            one-half of the value of a dominoe
	 * @param n
	 *            the second half of the value of a dominoe
	 * @param d
	 *            the orientation of the dominoe (values above)
	 * @return the dominoe fitness score
	 */
	protected int calcCost(int x, int y, int m, int n, int d) {
		int cost = (int) Math.pow(m - encArray[x][y], 2);

		// When the second half would fall off the grid the total becomes -1 whatever m is, for
		// example 4 plus -(4 + 1). So -1 marks a placement that does not fit.
		if (d == V1 || d == H1)
			cost += d == V1 && x != encArray.length - 1 ? (int) Math.pow(n
					- encArray[x + 1][y], 2) : d == H1
					&& y != encArray[x].length - 1 ? (int) Math.pow(n
					- encArray[x][y + 1], 2) : -(cost + 1);

		else
			cost += d == V2 && x != 0 ? (int) Math.pow(n - encArray[x - 1][y], 2)
					: d == H2 && y != 0 ? (int) Math.pow(n - encArray[x][y - 1], 2)
							: -(cost + 1);

		return cost;
	}

	/**
	 * Method to generate the static table that is used to check if a dominoe
	 * piece is fully covered and what the deviation of the image to the piece
	 * is.
	 */
	protected int[][][] generateHGStatic() {
		// The first dimension is fixed at 10, so this stays in bounds only while nDom is at most
		// 9. For example, v 7 on a pixel value 4 stores 9.
		int[][][] hgStatic = new int[10][encArray.length][encArray[0].length];
		for (int v = 0; v <= nDom; v++) {
			for (int i = 0; i < encArray.length; i++) {
				for (int j = 0; j < encArray[0].length; j++) {
					hgStatic[v][i][j] = (int) Math.pow(v - encArray[i][j], 2);
				}
			}
		}

		return hgStatic;
	}

	/**
	 * Run the main convertor. The details of the thread are specific to each
	 * convertor and thus must be implemented by any classes extending this
	 * class.
	 */
	@Override
	public abstract void run();

	/**
	 * This is called from the GUI and allows the interruption of the running
	 * thread.
	 * 
	 * @return whether or not the thread could be stopped.
	 */
	public abstract boolean cancel();

	/**
	 * Not all classes throw a different cost for every image matching, so the
	 * value this returns should be used as a general descriptor for how well it
	 * worked and not an actual comparable value.
	 */
	public int getCost() {
		return cost;
	}
}
