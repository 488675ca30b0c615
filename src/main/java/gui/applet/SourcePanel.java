/*
 * Shows a picture scaled by one affine transform and overlays a movable, resizable selection
 * rectangle whose size is snapped to a block of 110 times the squared set count square cells.
 * setImage or reset must run before zooming, painting or selecting, since each reads img. reset
 * fits the picture to the visible area, sizes the selection to the whole scaled picture, then
 * snaps and centres it. zoom scales the transform, the selection bounds and the preferred size by
 * one factor, so zoomLvl always maps panel pixels to image pixels. getSelectedImage divides by
 * that factor to copy the selected image region back out at the selection's on-screen size.
 */
package gui.applet;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class SourcePanel extends GuiPanel {

	private static final long serialVersionUID = -4530183596946295667L;
	
	private BufferedImage img;
	
	/**
	 * Current scale from image pixels to panel pixels; zoom and reset keep it equal to the
	 * transform's X scale.
	 */
	private double zoomLvl;
	private SourcePanelListener listen = new SourcePanelListener(this);
	/**
	 * The selection overlay; listen moves and resizes it through its mouse events.
	 */
	public Grid grid = new Grid();
	private AffineTransform transformer;
	private FrontEndController fControl;
	
	public SourcePanel(FrontEndController controller){
		
		grid.addMouseMotionListener(listen);
		grid.addMouseListener(listen);
		add(grid);
		// With no layout manager the grid keeps the bounds that zoom, reset and imageReady give it
		// instead of being laid out.
		setLayout(null);
		transformer = new AffineTransform();
		fControl = controller;
	}
	
	@Override
	public boolean zoom(boolean in) {
		
		// Each step multiplies the current scale, so zooming in then out gives 1.1 × 0.9 = 0.99 of
		// the earlier scale.
		if (in) transformer.scale(1.1, 1.1);
		else	transformer.scale(0.9, 0.9);
		zoomLvl = transformer.getScaleX();
		
		// Position and size get the same factor so the selection stays over the same image region;
		// cell counts are not recomputed here.
		grid.setBounds((int)(grid.getX()*(in? 1.1 : 0.9)), (int)(grid.getY()*(in? 1.1 : 0.9)), 
				(int)(grid.getWidth()*(in? 1.1 : 0.9)), (int)(grid.getHeight()*(in? 1.1 : 0.9)));
		
		// Preferred size follows the scaled picture so that revalidate lets an enclosing container
		// resize to it.
		setPreferredSize(new Dimension((int)(img.getWidth()*zoomLvl), (int)(img.getHeight()*zoomLvl)));		
		revalidate();
		repaint();
		return true;
	}
	
	@Override
	public void reset(){
		
		Rectangle visRect = getVisibleRect();		
		// Fits the whole picture in the visible area: a 1600x900 image in an 800x600 view gives
		// min(0.5, 0.667) = 0.5.
		zoomLvl = Math.min(visRect.getWidth()/img.getWidth(), 
				visRect.getHeight()/img.getHeight());		
		
		// A fresh transform drops earlier zoom steps, so the scale is exactly zoomLvl.
		transformer = new AffineTransform();
		transformer.scale(zoomLvl, zoomLvl);
		setPreferredSize(new Dimension((int)(img.getWidth()*zoomLvl), 
				(int)(img.getHeight()*zoomLvl)));
		// The selection starts at the origin covering the whole scaled picture; imageReady then
		// shrinks it to a whole number of cells.
		grid.setBounds(0, 0, (int)(img.getWidth()*zoomLvl), 
				(int)(img.getHeight()*zoomLvl));
		
		grid.imageReady();
		// Centres the snapped selection: for an 800x450 scaled picture and a 750x450 selection the
		// corner goes to (25, 0).
		grid.setLocation((int)((img.getWidth()*zoomLvl - grid.getWidth())/2), 
				 (int)((img.getHeight()*zoomLvl - grid.getHeight())/2));
		repaint();
	}

	public void toggleGrid() {
		grid.setVisible(!grid.isVisible());
	}

	public void setImage(File file) throws FileNotFoundException, IOException {
		// ImageIO returns null for a file it cannot decode; that is reported as an IOException and
		// the current image stays.
		BufferedImage read = ImageIO.read(new FileInputStream(file));
		if (read == null)
			throw new IOException("Not a readable picture: " + file);
		img = read;
		reset();
	}
	
	public void setImage(BufferedImage img){
		
		this.img = img;
		reset();
	}

	public BufferedImage getSelectedImage() {
	
		// Snaps the selection first so the copied region matches the current cell layout.
		grid.imageReady();
		Rectangle rect = grid.getBounds();
		// Maps panel bounds to image pixels: at zoom 0.5 a selection at (100, 50) sized 200x100
		// covers image pixels from (200, 100), 400x200 in size.
		rect.setBounds((int)(rect.x/zoomLvl), (int)(rect.y/zoomLvl), 
				(int)(rect.width/zoomLvl), (int)(rect.height/zoomLvl));
		
        int type = img.getType();
        // The BufferedImage constructor rejects TYPE_CUSTOM, so such pictures are copied as
        // four-byte ABGR.
        BufferedImage temp = new BufferedImage(rect.width, rect.height, 
        		type == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_4BYTE_ABGR : type);
        // getData returns a raster placed at the region's image coordinates; moving its origin to
        // (0, 0) lets setData write it into the corner of temp.
        temp.setData(img.getData(rect).createTranslatedChild(0, 0));
        // The result has the selection's on-screen size, so the region is rescaled by zoomLvl
        // again; in the example above 400x200 image pixels become 200x100.
        BufferedImage ans = new BufferedImage(grid.getWidth(), grid.getHeight(), 
        								BufferedImage.TYPE_3BYTE_BGR);		

        Graphics2D g2d = (Graphics2D)ans.getGraphics();
        g2d.drawImage(temp, 0, 0, ans.getWidth(), ans.getHeight(), null);
        return ans;
	}
	
	@Override
	public void paintComponent(Graphics g){
		
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		// The same transform maps image pixels onto the panel, which keeps the painted picture,
		// the grid bounds and zoomLvl in step.
		g2d.drawRenderedImage(img, transformer);
	}
	
	public int[] getImageBounds(){
		
		// Size of the scaled picture in panel pixels; the listener clamps drags to it.
		return new int[] {(int)(img.getWidth()*zoomLvl), 
				          (int)(img.getHeight()*zoomLvl)};
	}

	
	/**
	 * Translucent selection rectangle sized as a block of square cells whose count depends on the
	 * controller's set count.
	 */
	public class Grid extends JComponent {
		
		private static final long serialVersionUID = -138302853645478047L;
		/**
		 * Set by the listener while the pointer is over the grid without button 1 held; turns on
		 * the corner resize marks.
		 */
		public boolean dVis = false;
		/**
		 * Column and row counts chosen by the last imageReady; getRatio hands out this same array.
		 */
		private int[] ratio;

		private Grid() {
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			ratio = new int[2];
		}

		/**
		 * Keeps the current corner and resizes the grid to w by h square cells with w·h = units,
		 * close to the current shape and inside the scaled picture.
		 */
		public void imageReady() {

			// Computing the factor composition of numSets for node/set grids
			int units =  110*fControl.getNumSets()
										   *fControl.getNumSets();
			
			double area = (double) getWidth()*getHeight();
			// Side of a square such that units of them cover the current area.
			double squareSide = Math.sqrt(area/units);
					
			// Cell counts across and down that best fit the current shape, before requiring them
			// to multiply to units.
			int idealHor = (int) Math.round(getWidth()/squareSide);
			int idealVer = (int) Math.round(getHeight()/squareSide);	
			int w = 0, h = 0;
			double currentBest = Double.MAX_VALUE;		
					
			// Tries each divisor i below units as the column count and keeps the pair nearest the
			// ideal counts; units itself is never tried. With one set, units is 110; a 440x250
			// selection gives side ≈31.62 and ideal 14x8, and 11x10 wins with 9 + 4 = 13.
			for (int i = 1; i < units; i++) {
				
				if( units%i == 0 && Math.pow(i - idealHor, 2)
						+ Math.pow(units/i - idealVer, 2) < currentBest) {
					
					w = i;
					h = units/i;
					currentBest = Math.pow(i - idealHor, 2) 
							+ Math.pow(units/i - idealVer, 2);
				}
			}

			// Shrink the cells so that the grid does not exceed the scaled image
			if (getX() + w*squareSide > img.getWidth()*zoomLvl)
				squareSide -= (getX() + w*squareSide - img.getWidth()*zoomLvl)/w;

			// Continuing the example at the origin over a 440x250 picture: 10 rows of 31.62 reach
			// 316.2, so the side drops by 66.2/10 to 25, giving 275x250. Width is checked first; a
			// later height cut only narrows it further.
			if (getY() + h*squareSide > img.getHeight()*zoomLvl)
				squareSide -= (getY() + h*squareSide - img.getHeight()*zoomLvl)/h;
			
			ratio[0] = w;
			ratio[1] = h;
			
			super.setBounds(getX(), getY(), (int) (w * squareSide), (int) (h * squareSide));
		}

		
		@Override
		public void paintComponent(Graphics g) {		
			super.paintComponent(g);		
			Graphics2D g2d = (Graphics2D) g;		
			// One-pixel outline, then a 40%-opaque white wash inside it so the picture shows
			// through.
			g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);		
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
																		0.4f));		
			g2d.setColor(Color.WHITE);		
			g2d.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
			
			if (dVis){		
				
				int w = getWidth();		
				int h = getHeight();		
				g2d.setColor(Color.BLACK);
				
				// default line widths are too thin, so we simulate with square
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				
				// Six 3x3 squares stepping up and left from the bottom-right corner mark the
				// resize handle; the 40% composite still applies, so they are translucent.
				g2d.fillRect(w - 5, h - 5, 3, 3);
				g2d.fillRect(w - 9, h - 5, 3, 3);
				g2d.fillRect(w - 5, h - 9, 3, 3);
				g2d.fillRect(w - 9, h - 9, 3, 3);
				g2d.fillRect(w - 5, h - 13, 3, 3);
				g2d.fillRect(w - 13, h - 5, 3, 3);
				
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			}		
		}
	}
	/**
	 * Returns the grid's own array, so a later snap changes what a caller holds.
	 */
	public int[] getRatio(){
		
		return grid.ratio;
	}
}
