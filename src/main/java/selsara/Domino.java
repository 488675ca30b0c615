/*
 * Holds a domino's position, its orientation and its two values packed as the high and low four
 * bits of one byte, so values round-trip only within 0 to 15.
 */
package selsara;

public class Domino {
	private int x, y;
	private boolean or;
	private byte dVal;

	public Domino() {
	}

	public Domino(int x, int y, boolean or, int m, int n) {
		setX(x);
		setY(y);
		setOr(or);
		setM(m);
		setN(n);
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setOr(boolean or) {
		this.or = or;
	}

	public void setM(int m) {
		dVal = (byte) ((m << 24 >> 24 << 4) | getN());
	}

	public void setN(int n) {
		dVal = (byte) ((getM() << 4) | (n << 24 >> 24));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean getOr() {
		return or;
	}

	public int getM() {
		return (dVal & 0xf0) >> 4;
	}

	public int getN() {
		return dVal & 0x0f;
	}

	/**
	 * Follows the order of Convertor's domValues: (5, 2) becomes (2, 5) and gives 10 + 9 + 3 = 22.
	 */
	public static int getDominoIndex(int m, int n) {
		if (m > n) {
			int t = m;
			m = n;
			n = t;
		}

		int ans = 0;

		for (int i = 0; i < m; i++)
			ans += 10 - i;

		ans += n - m;
		return ans;
	}
}
