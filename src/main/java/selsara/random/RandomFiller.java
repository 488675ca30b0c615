package selsara.random;

public interface RandomFiller {
	/**
	 * Tells the filler which pattern to use for its solution. Without one, the filler generates its own pattern.
	 */
	public void fixPattern(int[][] pattern);

	/**
	 * Makes the generated pattern reproducible.
	 */
	public void fixSeed(long seed);
}
