/*
 * Animated busy indicator that draws one vertical domino whose two pip counts step every 700 ms. A
 * Swing timer advances the counts and repaints, running only while the panel is shown; hiding it
 * stops the timer and resets both counts to zero. paint stores its Graphics in a field, and
 * drawDomino, fillDomino and the two fill helpers draw through it, so they only work inside a
 * paint call.
 */
package gui.applet;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class BusyPanel extends JPanel {


	private static final long serialVersionUID = 1667610312290943612L;
	/**
	 * Set on each paint and used by every drawing helper; null until the first paint.
	 */
	private Graphics2D g;
	/**
	 * Pixels per drawing unit; a domino half is 12 by 12 units, so with 2 each half is 24 pixels
	 * square.
	 */
	private int scale = 2;
	private int m = 0;
	private int n = 0;
	private Timer timer;

	public BusyPanel() {
		timer = new Timer(700, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// n / 9 is 1 only when n was 9, so m and n count together like a two-digit number,
				// 00, 01 … 09, 10 … 99, then wrap to 00.
				m = (m + n / 9) % 10;
				n = (n + 1) % 10;
				repaint();
			}
		});
		
		addComponentListener(new ComponentListener() {
			
			@Override
			public void componentShown(ComponentEvent arg0) {
				timer.start();
			}
			
			@Override
			public void componentResized(ComponentEvent arg0) {
				
			}
			
			@Override
			public void componentMoved(ComponentEvent arg0) {
				
			}
			
			// Resetting here makes the animation start again from a blank domino the next time the
			// panel is shown.
			@Override
			public void componentHidden(ComponentEvent arg0) {
				timer.stop();
				m =  n = 0;
			}
		});

		// The extra pixel fits the outline drawn by drawRect, which reaches x = 24 and y = 48 with
		// scale 2.
		setPreferredSize(new Dimension(12 * scale + 1, 24 * scale + 1));
	}

	public void paint(Graphics g) {
		super.paint(g);
		this.g = (Graphics2D) g;
		this.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		drawDomino(0, 0, 1, m, n);
	}

	/**
	 * Type 1 stands upright with first on top; any other type lies flat with first on the left.
	 */
	private void drawDomino(int x, int y, int type, int first, int second) {
		if (type == 1) {
			g.drawRect(x, y, 12 * scale, 24 * scale);
			fillDomino(x, y, type, first, second);
		} else {
			g.drawRect(x, y, 24 * scale, 12 * scale);
			fillDomino(x, y, type, first, second);
		}
	}

	private void fillDomino(int x, int y, int type, int first, int second) {
		if (type == 1) {
			if (first % 2 == 1) {
				oddFill(x, y, first);
			} else {
				evenFill(x, y, first);
			}

			if (second % 2 == 1) {
				oddFill(x, y + 12 * scale, second);
			} else {
				evenFill(x, y + 12 * scale, second);
			}
		} else {
			if (first % 2 == 1) {
				oddFill(x, y, first);
			} else {
				evenFill(x, y, first);
			}

			if (second % 2 == 1) {
				oddFill(x + 12 * scale, y, second);
			} else {
				evenFill(x + 12 * scale, y, second);
			}
		}
	}

	/**
	 * Pips come in pairs: 2 draws one diagonal, 4 both diagonals, 6 adds the middle row and 8 adds
	 * the top and bottom centre; 0 draws nothing.
	 */
	private void evenFill(int x, int y, int t) {
		if (t > 0) {
			g.fillOval(x + 2 * scale, y + 9 * scale, 2 * scale, 2 * scale);
			g.fillOval(x + 8 * scale, y + 3 * scale, 2 * scale, 2 * scale);
			t -= 2;
		}

		if (t > 0) {
			g.fillOval(x + 2 * scale, y + 3 * scale, 2 * scale, 2 * scale);
			g.fillOval(x + 8 * scale, y + 9 * scale, 2 * scale, 2 * scale);
			t -= 2;
		}

		if (t > 0) {
			g.fillOval(x + 2 * scale, y + 6 * scale, 2 * scale, 2 * scale);
			g.fillOval(x + 8 * scale, y + 6 * scale, 2 * scale, 2 * scale);
			t -= 2;
		}

		if (t > 0) {
			g.fillOval(x + 5 * scale, y + 3 * scale, 2 * scale, 2 * scale);
			g.fillOval(x + 5 * scale, y + 9 * scale, 2 * scale, 2 * scale);
		}
	}

	/**
	 * Draws the centre pip, then the same pair order as evenFill, so 1 gives only the centre, 7
	 * gives the centre plus three pairs and 9 the centre plus four pairs.
	 */
	private void oddFill(int x, int y, int t) {
		g.fillOval(x + 5 * scale, y + 6 * scale, 2 * scale, 2 * scale);
		t -= 2;

		if (t > 0) {
			g.fillOval(x + 2 * scale, y + 9 * scale, 2 * scale, 2 * scale);
			g.fillOval(x + 8 * scale, y + 3 * scale, 2 * scale, 2 * scale);
		}
		t -= 2;

		if (t > 0) {
			g.fillOval(x + 2 * scale, y + 3 * scale, 2 * scale, 2 * scale);
			g.fillOval(x + 8 * scale, y + 9 * scale, 2 * scale, 2 * scale);
			t -= 2;
		}

		if (t > 0) {
			g.fillOval(x + 2 * scale, y + 6 * scale, 2 * scale, 2 * scale);
			g.fillOval(x + 8 * scale, y + 6 * scale, 2 * scale, 2 * scale);
			t -= 2;
		}

		if (t > 0) {
			g.fillOval(x + 5 * scale, y + 3 * scale, 2 * scale, 2 * scale);
			g.fillOval(x + 5 * scale, y + 9 * scale, 2 * scale, 2 * scale);
		}
	}
}
