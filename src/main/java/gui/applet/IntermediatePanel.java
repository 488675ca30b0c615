package gui.applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;

public class IntermediatePanel
extends GuiPanel
{
	private static final long serialVersionUID = -7187714654264906699L;
	/** the grid that will contain the evaluated domino tags */
	private byte[][] domScale;
	/** the grayscale image that the unit grid is computed from */
	private BufferedImage img;
	/** the image that will be used to render the avaraged image */
	private BufferedImage avgImg;
	/** controls the zoom level that is displayed */
	private double zoomLvl;
	/** the view that is active (GRAYSCALE, AVERAGED or NUMBERED) */
	private int view;
	/** the width specified by the user */
	private int width;
	/** the height specified by the user */
	private int height;

	/**
	 * Sets the image and immediately computes the domino numbers for
	 * each pixel in the grid.<br>
	 * @param img the source image that the user chose to parse through
	 * @param numSets the number of sets used to represent the dominoes
	 * @param width the grid width specified by the user
	 * @param height the grid height specified by the user
	 */
	public void setImage (BufferedImage img, int numSets, int width, int height)
	{
		// calculate the size of the image needed to construct this grid
		int units = 110*numSets*numSets;
		// This is the side, in source pixels, of one grid square when the image is split into 110
		// × numSets² squares; for example, a 1100×1000 image with 10 sets gives 11000 squares of
		// side √100 = 10.
		double squareSide = Math.sqrt((double)(img.getWidth()*img.getHeight()) / units);

		// set this for later use
		this.width = width;
		this.height = height;

		// create an image with the dimensions and draw the selected image into it
		BufferedImage temp = new BufferedImage(
				(int)(width* Math.max(Math.round(squareSide), 1)),
				(int)(height*Math.max(Math.round(squareSide), 1)),
				img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_4BYTE_ABGR : img.getType());
		// draw the image that the user selected into the scaled array
		Graphics2D g2d = (Graphics2D)temp.getGraphics();
		g2d.drawImage(img, 0, 0, temp.getWidth(), temp.getHeight(), null);
		// convert it to grayscale
		BufferedImageOp op = new ColorConvertOp(
				ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		// A gray colour space makes the low byte of each RGB value equal to the gray level, which
		// convertImage relies on.
		this.img = op.filter(temp, null);
		this.zoomLvl = 1.0;
		// preserve the original image dimensions
		this.setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));

		// convert at the end to the show number
		this.convertImage();
	}

	/**
	 * Processes the image by breaking it up into units (adequately sized
	 * to represent a single domino), averaging them and then normalising
	 * it such that a number between 0 and 9 is assumed
	 */
	public void convertImage ()
	{
		// array representing grayscale values of image
		int[][] pixels = new int[this.img.getWidth()][this.img.getHeight()];
		// copy all the pixel values
		for (int i = 0; i < pixels.length; i++)
		{
			for (int j = 0; j < pixels[0].length; j++)
			{
				// After the gray conversion, all three channels hold the same value, so the blue
				// byte alone holds the gray level (0 to 255).
				pixels[i][j] = this.img.getRGB(i, j) & 0xFF;
			}
		}

		// set up units and the array to hold this data
		int[][] processed = new int[this.width][this.height];
		// run calculation for number of pixels from source image which are
		// needed in order to produce an image of specified size,
		// rounded up so that every pixel is covered by a unit
		double unitX = Math.ceil((double)pixels.length / processed.length);
		double unitY = Math.ceil((double)pixels[0].length / processed[0].length);
		for(int i = 0; i < processed.length; i++)
		{
			for(int j = 0; j < processed[0].length; j++)
			{
				int subCount = 0;
				for (int x = i*(int)unitX; x < (i+1)*(int)unitX && x < pixels.length; x++)
				{
					for (int y = j*(int)unitY; y < (j+1)*(int)unitY && y < pixels[0].length; y++)
					{
						subCount++;
						processed[i][j] += pixels[x][y];
					}
				}
				// Empty units copy the neighbour to their left, but only from the third column on;
				// in columns 0 and 1 they stay 0.
				if (subCount > 0)
					processed[i][j] = processed[i][j]/subCount;
				else
				{
					if (i > 1) // for emergencies only
					{
						// the unit lies outside the image, copy the previous column
						processed[i][j] = processed[i-1][j];
					}
				}
			}
		}
		// scale the grey values into a range of 0 to 9
		this.domScale = new byte[this.width][this.height];
		for(int i = 0; i < this.domScale.length; i++)
		{
			for(int j = 0; j < this.domScale[0].length; j++)
			{
				this.domScale[i][j] = this.toDomino(processed[i][j]);
			}
		}

		// draw the unit averaged grid into an image
		// the square width and height our scaled grid will occupy
		int stepW = Math.max(this.img.getWidth()/this.width, 1);
		int stepH = Math.max(this.img.getHeight()/this.height, 1);
		// create the image that the averaged units are drawn into
		this.avgImg = new BufferedImage(
				this.img.getWidth(), this.img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2d = (Graphics2D)this.avgImg.getGraphics();
		for (int i = 0; i < processed.length; i++)
		{
			for (int j = 0; j < processed[0].length; j++)
			{
				g2d.setColor(new Color(processed[i][j],processed[i][j],processed[i][j]));
				g2d.fillRect(i*stepW, j*stepH, stepW, stepH);
			}
		}
	}

	/**
	 * Transforms a grey value (between 0 and 256) into a domino by counting
	 * how many tenths of 256 it exceeds
	 * @param grey the grey value to transform
	 * @return the domino-ised grey value
	 */
	private byte toDomino (double grey)
	{
		// Each band is 25.6 gray levels wide, and the value is ≤ 255, so the result is 0 to 9; for
		// example, 77 becomes 3 and 200 becomes 7.
		byte section = 0;
		// compare to 256/10 segments
		while (grey > (double)256/10)
		{
			grey -= (double)256/10;
			section++;
		}
		return section;
	}

	/**
	 * Each zoom step multiplies the scale rather than adding to it, so zooming in and then out
	 * does not return exactly to 1 (1.1 × 0.9 = 0.99).
	 */
	public boolean zoom (boolean zoomIn)
	{
		if (zoomIn)
			this.zoomLvl *= 1.1;
		else
			this.zoomLvl *= 0.90;

		this.repaint();

		return true;
	}

	public void reset ()
	{
		this.zoomLvl = 1;

		this.repaint();
	}

	/**
	 * Sets the view that is currently being displayed, the old view
	 * will be directly substituted
	 * @param view the view command tag
	 */
	public void setView (int view)
	{
		this.view = view;
		this.repaint();
	}

	/**
	 * Retrieves the domino representation for the image that
	 * was selected
	 * @return a byte array of domino tags 0-9
	 */
	public byte[][] getProcessedGrid ()
	{
		return this.domScale;
	}

	public void paintComponent (Graphics g)
	{
		super.paintComponent(g);

		Graphics2D g2d = ((Graphics2D)g);
		// create a transform from the earlier produced transform
		AffineTransform scale = g2d.getTransform();
		// A second copy of the original transform is kept so that it can be restored at the end;
		// otherwise the zoom would leak into later painting on the same Graphics.
		AffineTransform orig = g2d.getTransform();
		// scale it to compensate for the zoom
		scale.scale(this.zoomLvl, this.zoomLvl);
		g2d.setTransform(scale);

		// The numbered view is the default for any other tag, and it assumes domScale is already
		// set.
		if(this.view == FrontEndController.GRAYSCALE)
		{
			g2d.drawImage(this.img,0, 0, this);
			// change the preferred size
			this.setPreferredSize(
					new Dimension(
							(int)(this.img.getWidth()	*this.zoomLvl),
							(int)(this.img.getHeight()	*this.zoomLvl)));
		}
		else if(this.view == FrontEndController.AVERAGED)
		{
			g2d.drawImage(this.avgImg, 0, 0, this);
			// change the preferred size
			this.setPreferredSize(
					new Dimension(
							(int)(this.img.getWidth()	*this.zoomLvl),
							(int)(this.img.getHeight()	*this.zoomLvl)));
		}
		else
		{
			for (int i=0; i < this.domScale.length; i++)
			{
				for (int j=0; j < this.domScale[0].length; j++)
				{
					// 2d representation
					g2d.drawString(this.domScale[i][j]+"", (i*10)+1, j*10+10);
				}
			}
			// change the preferred size
			this.setPreferredSize(
					new Dimension(
							(int)(this.domScale.length*10*this.zoomLvl+1),
							(int)(this.domScale[0].length*10*this.zoomLvl+10)));
		}
		// The preferred size changes with the zoom, so the scroll pane is asked to redo the layout
		// after every paint.
		this.revalidate();

		g2d.setTransform(orig);
	}
}
