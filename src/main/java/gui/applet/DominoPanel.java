package gui.applet;

import selsara.Domino;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.LinkedList;

public class DominoPanel extends GuiPanel {
	
	private static final long serialVersionUID = 7724572501350893365L;

	private static final int dominoDot = 3;
	
	private int scale;
	
	private BufferedImage staticImg;
	private VolatileImage dynImg;
	
	protected ThreadRenderer tRender;
	
	private Rectangle visRect;
	private Dimension dimension;
	
	private double zoomLvl;
	
	public DominoPanel(int scale) {
		if (scale > 0)
			this.scale = scale;
		else
			this.scale = 1;
		
		tRender = new ThreadRenderer();
		tRender.start();
	}
	
	public void setDominosTimed(Domino[] doms, long time) {
		setDominos(doms);
		System.out.println("Render Time: " + (System.currentTimeMillis() - time) + "ms");
	}
	
	public void setDominos(Domino[] doms) {
		int width = 0;
		int height = 0;
		
		// Only the second half of the array is scanned for the extent, so the farthest dominoes
		// must sit there. Width and height are in grid cells, and each cell becomes 12*scale
		// pixels. A domino standing up (getOr) spans one column and two rows, one lying down two
		// columns and one row.
		for (int i = doms.length/2; i < doms.length; i++) {
			if (doms[i].getX() + (doms[i].getOr() ? 1 : 2) > width) 
				width = doms[i].getX() + (doms[i].getOr() ? 1 : 2);
			if (doms[i].getY() + (doms[i].getOr() ? 2 : 1) > height)
				height = doms[i].getY() + (doms[i].getOr() ? 2 : 1);
		}
		
		// Example: a grid 10 cells wide at scale 2 gives 10 * 12 * 2 = 240 pixels.
		dimension = new Dimension(width * 12 * scale, height * 12 * scale);
		staticImg = createStaticImage(doms);
		
		visRect = getVisibleRect();
		// The volatile buffer is sized to the visible area once, and later calls keep it; resize()
		// rebuilds it when the view changes size.
		if (dynImg == null)
			dynImg = createVolatileImage((int)visRect.getWidth(), (int)visRect.getHeight());

		reset();
	}
	
	private BufferedImage createStaticImage(Domino[] doms) { //Create a BufferedImage with the given Dominos, used as a background for the panel
		BufferedImage img = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, dimension.width, dimension.height);
		g.setColor(Color.WHITE);
		
		for (int i = 0; i < doms.length; i++)
			drawDomino(doms[i], g);
		
		g.dispose(); //dispose to free up system resources
		
		return img;
	}
	
	private void drawDomino(Domino dom, Graphics2D g) { //Used to draw Dominos on the cached BufferedImage
		g.setColor(Color.GRAY);
		
		int domScale = 12*scale;
		if (dom.getOr())
			g.drawRect(dom.getX() * domScale, dom.getY() * domScale, domScale, domScale * 2);
		else
			g.drawRect(dom.getX() * domScale, dom.getY() * domScale, domScale * 2, domScale);
		
		g.setColor(Color.WHITE);
		fillDomino(dom.getX() * domScale, dom.getY() * domScale, dom.getOr(), dom.getM(), dom.getN(), g);
	}
	
	private void fillDomino(int x, int y, boolean orient, int m, int n, Graphics2D g) {
		if (orient) { //if orient == up/down
			if (m % 2 == 1) { //Odd
				oddFill(x+1, y, m, g);
			} else {
				evenFill(x+1, y, m, g);
			}
			
			if (n % 2 == 1) { //Odd
				oddFill(x+1, y+12*scale, n, g);
			} else {
				evenFill(x+1, y+12*scale, n, g);
			}
		} else { //if orient == left/right
			if (m % 2 == 1) { //Odd
				oddFill(x+1, y, m, g);
			} else {
				evenFill(x+1, y, m, g);
			}
			
			if (n % 2 == 1) { //Odd
				oddFill(x+1+12*scale, y, n, g);
			} else {
				evenFill(x+1+12*scale, y, n, g);
			}
		}
	}
	
	private void evenFill(int x, int y, int count, Graphics2D g) {
		if (count > 0) { //two dots on one diagonal
			g.fillOval(x + 1*scale, y + 8*scale, dominoDot*scale, dominoDot*scale);
			g.fillOval(x + 7*scale, y + 2*scale, dominoDot*scale, dominoDot*scale);
			count -= 2;
		}
		if (count > 0) { //two dots on the other diagonal
			g.fillOval(x + 1*scale, y + 2*scale, dominoDot*scale, dominoDot*scale);
			g.fillOval(x + 7*scale, y + 8*scale, dominoDot*scale, dominoDot*scale);
			count -= 2;
		}
		if (count > 0) { //two dots on the middle row
			g.fillOval(x + 1*scale, y + 5*scale, dominoDot*scale, dominoDot*scale);
			g.fillOval(x + 7*scale, y + 5*scale, dominoDot*scale, dominoDot*scale);
			count -= 2;
		}
		if (count > 0) { //the last two, on the middle column
			g.fillOval(x + 4*scale, y + 2*scale, dominoDot*scale, dominoDot*scale);
			g.fillOval(x + 4*scale, y + 8*scale, dominoDot*scale, dominoDot*scale);
		}
	}
	
	private void oddFill(int x, int y, int count, Graphics2D g) {
		g.fillOval(x + 4*scale, y + 5*scale, dominoDot*scale, dominoDot*scale); //One, in the center
		evenFill(x, y, count - 2, g); //Revert to evenFill and reduce count by 2, to fill the other marks
	}
	
	public BufferedImage getImage() { return staticImg; }
	
	@Override
	public void reset() {
		// The smaller ratio wins so both axes fit. Example: a 400x300 view over an 800x900 image
		// gives min(0.5, 0.333) = 0.333.
		zoomLvl = Math.min(visRect.getWidth()/dimension.getWidth(), //Calculate the zoom level that would allow the entire dimension to fit in the Visible Rectangle.
							visRect.getHeight()/dimension.getHeight());
		visRect.setLocation(0, 0); //Set the VisRect to top left before any new renders
		paintBase();
	}
	
	@Override
	public boolean zoom(boolean dir) {
		if (dir) //zoom in
			zoomLvl *= 1.1;
		else 
			zoomLvl *= 0.9;

		// After zooming, the view is moved back toward the origin when its far edge would go past
		// the scaled image, and it is clamped at zero.
		visRect.setLocation((int)Math.max(visRect.x + 
				(Math.min(staticImg.getWidth() - ((visRect.x+visRect.width)/zoomLvl), 0) * zoomLvl), 0),
				(int)Math.max(visRect.y +
						(Math.min(staticImg.getHeight() - ((visRect.y+visRect.height)/zoomLvl), 0) * zoomLvl), 0));
		
		paintBase();
		return true;
	}
	
	private void paintBase() {
		// Runs under the renderer's lock so the worker never draws into dynImg while it is being
		// rebuilt or cleared.
		synchronized (tRender) {
			do {
				// A volatile image can lose its contents at any time; the loop redraws until
				// contentsLost() reports false.
				int valCode = dynImg.validate(this.getGraphicsConfiguration());
				if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
					dynImg.flush();
					// The width and height are read from the flushed image, so the new buffer
					// keeps the old size.
					dynImg = createVolatileImage(dynImg.getWidth(), dynImg.getHeight());
				}
		
				setPreferredSize(new Dimension((int)(dimension.getWidth()*zoomLvl), 
						(int)(dimension.getHeight()*zoomLvl)));
				revalidate();
				
				Graphics2D g = (Graphics2D)dynImg.getGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, dynImg.getWidth(), dynImg.getHeight());
				
				// The copy is limited to the smaller of the buffer and the scaled image, so a
				// zoomed-out picture leaves white space instead of stretching.
				int zWidth = (int)Math.min(dynImg.getWidth(), (staticImg.getWidth()*zoomLvl));
				int zHeight = (int)Math.min(dynImg.getHeight(), (staticImg.getHeight()*zoomLvl));
				
				g.drawImage(staticImg, 0, 0, //Destination Vertices
											zWidth, zHeight,
										(int)(visRect.x/zoomLvl), (int)(visRect.y/zoomLvl), //Source Vertices
										(int)((zWidth/zoomLvl) + (visRect.x/zoomLvl)), (int)((zHeight/zoomLvl) + (visRect.y/zoomLvl)), this);
				g.dispose();
				
				//Source Vertices need to correspond to the Visible Rectangle when added together with the width and height of the Dest Vertices.
				repaint();
			} while (dynImg.contentsLost());
			
			
			// Any pending tiles from the last view are dropped, because they were computed for the
			// old zoom or position.
			tRender.clearStack();
			// The visible rectangle is turned into static-image pixels by dividing by zoomLvl,
			// rounding outward so edge pixels are not lost.
			tRender.addToStack(new Rectangle((int)Math.floor(visRect.x/zoomLvl), (int)Math.floor(visRect.y/zoomLvl), 
					(int)Math.ceil(Math.min(visRect.width/zoomLvl,staticImg.getWidth())), (int)Math.ceil(Math.min(visRect.height/zoomLvl,staticImg.getHeight()))));
			tRender.notify();
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
		Rectangle pRect = g.getClipBounds(); 
		// The buffer holds only the visible area, so panel coordinates are shifted by the view
		// origin to read from it.
		g.drawImage(dynImg, pRect.x, pRect.y, pRect.x + pRect.width, pRect.y + pRect.height, 
				pRect.x - visRect.x, pRect.y - visRect.y, pRect.x + pRect.width - visRect.x, pRect.y + pRect.height - visRect.y, null);
	}
	
	public void resize() {
		if (dynImg != null) {
			// Under the renderer's lock, so the worker never draws into the buffer being replaced.
			synchronized (tRender) {
				dynImg.flush();
				visRect = getVisibleRect();
				dynImg = createVolatileImage(visRect.width, visRect.height); 
				paintBase();
			}
		}
	}
	
	public void scroll() {
		Rectangle vRect = getVisibleRect();
		if (vRect.getLocation().equals(visRect.getLocation()))
			return; //No change in location, so nothing needs to be rendered
		
		Rectangle newArea = new Rectangle();
		// Only the strip that has newly come into view is worked out, and horizontal movement
		// takes precedence over vertical movement.
		if (vRect.x > visRect.x) {
			newArea.setBounds(visRect.x + visRect.width, visRect.y, 
					vRect.width - ((visRect.x + visRect.width) - vRect.x), visRect.height);
		} else if (vRect.x < visRect.x) {
			newArea.setBounds(vRect.x, vRect.y,
					visRect.width - ((vRect.x + vRect.width) - visRect.x), vRect.height);
		} else if (vRect.y > visRect.y) {
			newArea.setBounds(visRect.x, visRect.y + visRect.height,
					visRect.width, vRect.height - ((visRect.y + visRect.height) - vRect.y));
		} else if (vRect.y < visRect.y) {
			newArea.setBounds(vRect.x, vRect.y,
					vRect.width, visRect.height - ((vRect.y + vRect.height) - visRect.y));
		}
		
		// The strip is moved into static-image pixels and widened by 5 on each side. The start is
		// clamped at zero.
		newArea.setBounds( //Extend the area slightly to offset the differences in rounding between dynamic and static workspaces
				Math.max((int)Math.floor(newArea.x/zoomLvl) - 5, 0),
				Math.max((int)Math.floor(newArea.y/zoomLvl) - 5, 0),
				(int)Math.ceil(newArea.width/zoomLvl) + 10, (int)Math.ceil(newArea.height/zoomLvl) + 10);
		
		synchronized (tRender) {
			Graphics2D g = (Graphics2D)dynImg.getGraphics();
			g.setColor(Color.WHITE);
			// The buffer holds the new view, so the strip is blanked where the worker will draw it.
			g.fillRect((int)(newArea.x*zoomLvl) - vRect.x, (int)(newArea.y*zoomLvl) - vRect.y,
					(int)Math.ceil(newArea.width*zoomLvl), (int)Math.ceil(newArea.height*zoomLvl));
			g.dispose();
			
			// The size is capped at the static image's size after the white fill, so the fill may
			// still cover a slightly larger area.
			newArea.setSize(Math.min(newArea.width, staticImg.getWidth()), Math.min(newArea.height, staticImg.getHeight()));
			visRect = vRect;
			
			tRender.addToStack(newArea);
			tRender.notify();
		}
	}
	
	//######## ADDITIONAL CLASSES ########//
	
	protected class ThreadRenderer extends Thread {
		private boolean run;
		private LinkedList<Rectangle> zoomStack;
		
		public ThreadRenderer() {
			zoomStack = new LinkedList<Rectangle>();
			run = true;
		}
		
		@Override
		public void run() {
			while (run) {
				synchronized (this) {
					while (run && zoomStack.isEmpty()) 
						try {
							// The worker sleeps until notify() is called after tiles are queued.
							// Woken with no tile queued, by an interrupt or otherwise, it waits again.
							wait();
						} catch (InterruptedException e) {}
					
					if (!run)
						break;
					
					if (dynImg.validate(getGraphicsConfiguration()) == VolatileImage.IMAGE_INCOMPATIBLE) {
						paintBase();
						// This ends the thread, so no further tiles are drawn until a new renderer
						// is created.
						break; //The renderer stops after repainting an incompatible image
					}
					
					try {
						// Tiles are taken in the order they were added, which is column by column.
						Rectangle2D rect = zoomStack.remove();
						BufferedImage img = scaleImage(staticImg, rect);
						
						Graphics2D g = (Graphics2D)dynImg.getGraphics();
						g.drawImage(img, 
								(int)(rect.getX() * zoomLvl - visRect.x),
								(int)(rect.getY() * zoomLvl - visRect.y),
								img.getWidth(), 
								img.getHeight(), null);
						g.dispose();
						paintImmediately((int)(rect.getX()*zoomLvl),
								(int)(rect.getY()*zoomLvl),
								img.getWidth(),
								img.getHeight());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						System.out.println();
					} 
				}
			}
		}
		
		public synchronized void cancel() {
			run = false;
			notify();
		}
		
		public void clearStack() {
			zoomStack = new LinkedList<Rectangle>();
		}
		
		public void addToStack(Rectangle newRect) {
			int step = 500;
			// The rectangle is cut into tiles of 500 pixels. Inner tiles overlap by 10 pixels to
			// hide seams. Example: a width of 1200 gives widths 510, 510 and 200 at x offsets 0,
			// 500 and 1000.
			for (int i = 0; i < Math.ceil(newRect.getWidth()/step); i++)
				for (int j = 0; j < Math.ceil(newRect.getHeight()/step); j++)
					zoomStack.add(new Rectangle(newRect.x + (i*step), newRect.y + (j*step), 
							((i+1)*step > newRect.width) ? newRect.width % step : step + 10,
							((j+1)*step > newRect.height) ? newRect.height % step : step + 10));
		}
		
		private BufferedImage scaleImage(BufferedImage img, Rectangle2D rect) {
			BufferedImage tmp = new BufferedImage((int)rect.getWidth(), (int)rect.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g = (Graphics2D)tmp.getGraphics();
			g.drawImage(img, 0, 0, tmp.getWidth(), tmp.getHeight(), 
					(int)rect.getX(), (int)rect.getY(), (int)(rect.getX() + rect.getWidth()), (int)(rect.getY() + rect.getHeight()), 
					null);
			g.dispose();
			return getScaledInstance(tmp, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
		}
		
		public BufferedImage getScaledInstance(BufferedImage img,
		                                           Object hint,
		                                           boolean higherQuality)
		    {
		        // When zooming in, the image is scaled in one step. At exactly 1.0 it is returned
		        // unchanged.
		        if (zoomLvl > 1.0) {
		        	BufferedImage tmp = new BufferedImage((int)(img.getWidth()*zoomLvl), (int)(img.getHeight()*zoomLvl), BufferedImage.TYPE_BYTE_GRAY);
		    		Graphics2D g2 = tmp.createGraphics();
		    		g2.drawImage(img, 0, 0, tmp.getWidth(), tmp.getHeight(), null);
		    		g2.dispose();
		    		return tmp;
		        } else if (zoomLvl < 1.0) {

			        int w = img.getWidth();
			        int h = img.getHeight();
			        
			        int targetWidth = (int)Math.ceil(w * zoomLvl);
			        int targetHeight = (int)Math.ceil(h * zoomLvl);
			        
			        int count = 0;
			        
			        // When zooming out, each pass at most halves the size, never going below the
			        // target. Bilinear filtering at each step keeps the result smooth. Example:
			        // 400 at zoom 0.2 goes 200, 100, then 80.
			        do {    			
			        	count++;
			        	if (w > targetWidth) {
			        		w /= 2;
			        		if (w < targetWidth) {
			        			w = targetWidth;
			        		}
			        	}
			        	if (h > targetHeight) {
			        		h /= 2;
			        		if (h < targetHeight) {
			        			h = targetHeight;
			        		}
			        	}
		
			        	BufferedImage tmp = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			        	Graphics2D g2 = tmp.createGraphics();
			        	g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			        	g2.drawImage(img, 0, 0, w, h, null);
			        	g2.dispose();
			        	img = tmp;
			        } while (w != targetWidth || h != targetHeight);
		        	
		        }
		        return img;
		 }
	}
}
