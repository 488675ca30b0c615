/*
 * Decides for each interior pixel of a byte grid whether it is a corner by comparing it with every
 * pixel of a disc around it. getCorners calls processPixel for each pixel. processPixel traces
 * half a Bresenham circle into edge. processOthers then fills each traced column down to its
 * mirror across the centre and keeps the unique pixels in points, which FAST compares with the
 * centre. These steps share instance fields, so one instance handles one pixel at a time.
 */
package selsara;

import gui.ImageManipulator;

import java.awt.Graphics;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BresenhamCircle {
	private int[][] edge;
	private int index = 0;
	private int yStart, xStart;
	
	private ArrayList<int[]> points;
	
	private byte[][] grid;
	
	public BresenhamCircle(byte[][] grid) {
		this.grid = grid;
	}
	
	public boolean[][] getCorners(int radius) {
		boolean[][] bG = new boolean[grid.length][grid[0].length];
		// The 5-pixel margin keeps every disc point inside the grid only while radius is at most
		// 5, and margin pixels stay false.
		for(int i = 5; i < grid.length - 5; i++) {
			for(int j = 5; j < grid[0].length - 5; j++) {
				bG[i][j] = processPixel(i, j, radius);
			}
		}
		
		return bG;
	}
	
	private boolean processPixel(int xStart, int yStart, int radius) {
		// each recorded step of the circle stores four points
		edge = new int[4 * (Math.max(radius, 0) + 1)][2];
		index = 0;
		
		this.xStart = xStart;
		this.yStart = yStart;
		
		generateCircle(xStart, yStart, radius);
		processOthers();
		return FAST();
	}
	
	private void generateCircle(final int xC, final int yC, final int r) {
	    int x = 0, y = r;
	    int d = 3 - (2 * r);
	    // At most radius + 1 steps run, so edge has room for them. Unused slots stay {0, 0}, and
	    // processOthers adds nothing for them because yStart is at least 5.
	    while (x <= y) {
	        record(x, y, xC, yC);
	        if (d <= 0) {
	            d += 4 * x + 6;
	        } else {
	            d += 4 * (x - y) + 10;
	            y--;
	        }
	        x++;
	    }
	}
	
	private void record(int x, int y, final int xC, final int yC) {
		edge[index++] = new int[] {x + xC, y + yC};
		edge[index++] = new int[] {-x + xC, y + yC};
		edge[index++] = new int[] {y + xC, x + yC};
		edge[index++] = new int[] {-y + xC, x + yC};
	}
	
	private void processOthers() {
		ArrayList<int[]> allPoints = new ArrayList<int[]>();
		for(int i = 0; i < edge.length; i++) {
			int diff = edge[i][1];
			// Walks down to the reflection 2 * yStart - diff, decrementing edge in place. For
			// radius 3 the merged disc holds 37 pixels.
			while(edge[i][1] >= yStart - (diff - yStart)) {
				allPoints.add(new int[] { edge[i][0], edge[i][1]-- });
			}
		}
		
		ArrayList<int[]> uniquePoints = new ArrayList<int[]>();
		
		// Steps with x = 0 or x = y record a point twice, and neighbouring columns overlap, so
		// duplicates are dropped here.
		for(int i = 0; i < allPoints.size(); i++) {
			if(!contains(uniquePoints, allPoints.get(i))) {
				uniquePoints.add(allPoints.get(i));
			}
		}
		
		points = uniquePoints;
	}
	
	private boolean contains(ArrayList<int[]> l, int[] a) {
		for(int i = 0; i < l.size(); i++) {
			if(l.get(i)[0] == a[0] && l.get(i)[1] == a[1]) return true;
		}
		
		return false;
	}
	
	public boolean FAST() {
		int n = 9;
		int t = 2;
		
		int darker = 0;
		int lighter = 0;
		
		// Reads the centre left by the last processPixel call. The centre is itself in points, but
		// its difference of 0 never counts.
		for(int i = 0; i < points.size(); i++) {
			int diff = grid[xStart][yStart] - grid[points.get(i)[0]][points.get(i)[1]];
			if(Math.abs(diff) >= t) {
				if(diff < 0) darker++;
				else lighter++;
			}
		}

		// A corner needs at least 9 disc pixels that differ by 2 or more in the same direction.
		if(darker >= n) return true;
		if(lighter >= n) return true;
		return false;
	}
	
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		
		ImageManipulator im = new ImageManipulator(new File(Convertor.samplePath));
		byte[][] grid = im.getProcessedImage(15);
				
		BresenhamCircle b = new BresenhamCircle(grid);
		final boolean[][] bG = b.getCorners(3);
		
		JPanel cornerPanel = new JPanel() {

			private static final long serialVersionUID = 8989481039579967866L;

			@Override
			public void paint(Graphics g) {
				for(int i = 0; i < bG.length; i++) {
					for(int j = 0; j < bG[0].length; j++) {
						if(bG[i][j]) {
							g.drawRect(i * 3, j * 3, 3, 3);
						}
					}
				}
			}
			
		};
		
		frame.setContentPane(cornerPanel);
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500, 500);
		frame.setVisible(true);
	}
}
