package gui;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class ImageManipulator {

	private BufferedImage image;
	private File file;
	private int numberOfSets = 0;

	public ImageManipulator(File file) {
		this.file = file;
		setUpImage();
	}
	
	public ImageManipulator(BufferedImage image) {
		this.image = image;
	}

	/**
	 * Returns a bufferedimage of the image.
	 *
	 * @return the image.
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Returns a processed 2d byte array, converted to domino scale, though it
	 * isnt a domino yet.
	 * 
	 * @param numberOfSets - number of sets to create
	 * @return a 2d representation of dominos without the numbers (yet)
	 */
	public byte[][] getProcessedImage(int numberOfSets) {
		this.numberOfSets = numberOfSets;
		return process();
	}

	private byte[][] process() {
		image = grayScaleImage();
		// Grayscale conversion must come first, since pixaliseImage reads only the low byte of
		// each pixel.
		return convertToDominoScale(processArray(pixaliseImage()));
	}

	private void setUpImage() {
		try {
			// ImageIO closes the file; a failed read, or a file that no reader decodes, is
			// reported here.
			image = ImageIO.read(file);
			if (image == null)
				throw new IOException("Not a readable picture: " + file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Converts the image to gray scale.
	 * 
	 * @return a grey scale BufferedImage of the current image
	 */
	public BufferedImage grayScaleImage() {
		BufferedImageOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		return op.filter(image, null);
	}

	/**
	 * converts all values in 2d array to domino scale in a new array (the old
	 * one still exists) and inverts the scale so that 0 becomes 9 and 9 becomes 0
	 * 
	 * @param pixels int value gray scale pixels
	 * @return byte array of processable domino pixels
	 */
	private byte[][] convertToDominoScale(int[][] pixels) {
		// Indexed [x][y]; assumes a non-empty array, as pixels[0] is read for the width.
		byte processed[][] = new byte[pixels.length][pixels[0].length];
		for (int i = 0; i < pixels.length; i++) {
			for (int j = 0; j < pixels[0].length; j++) {
				processed[i][j] = toDomino(pixels[i][j]);
			}
		}
		// Inverts the scale so dark pixels get high values: 0 becomes 9, and 9 or more becomes 0.
		for (int i = 0; i < processed.length; i++) {
			for (int j = 0; j < processed[0].length; j++) {
				if (processed[i][j] == 0) {
					processed[i][j] = 9;
				} else if (processed[i][j] == 1) {
					processed[i][j] = 8;
				} else if (processed[i][j] == 2) {
					processed[i][j] = 7;
				} else if (processed[i][j] == 3) {
					processed[i][j] = 6;
				} else if (processed[i][j] == 4) {
					processed[i][j] = 5;
				} else if (processed[i][j] == 5) {
					processed[i][j] = 4;
				} else if (processed[i][j] == 6) {
					processed[i][j] = 3;
				} else if (processed[i][j] == 7) {
					processed[i][j] = 2;
				} else if (processed[i][j] == 8) {
					processed[i][j] = 1;
				} else {
					processed[i][j] = 0;
				}
			}
		}

		return processed;
	}

	/**
	 * Calculates the relevent domino pixel for grey value.
	 * 
	 * @param grey gray scale value of pixel
	 * @return a byte representing a domino pixel
	 */
	private byte toDomino(double grey) {
		byte section = 0;
		// Buckets 0..255 into ten bands of width 25.6: 25 gives 0, 26 gives 1, 255 gives 9.
		while (grey > 25.6) {
			grey -= 25.6;
			section++;
		}
		return section;
	}

	/**
	 * Population a 2d integer array with pixel values of the image
	 * 
	 * @return a 2d int representation of the image
	 */
	private int[][] pixaliseImage() {
		int[][] pixels = new int[image.getWidth()][image.getHeight()];
		for (int i = 0; i < pixels.length; i++) {
			for (int j = 0; j < pixels[0].length; j++) {
				// After grayscale conversion the blue byte holds the gray level.
				pixels[i][j] = image.getRGB(i, j) & 255;
			}
		}

		return pixels;
	}

	/**
	 * Creates an array sized to the domino sets by averaging blocks of gray
	 * values. Cells without any source pixels copy the value of the previous row.
	 * 
	 * @return the averaged gray values
	 */
	public int[][] processArray(int[][] grayValues) {
		// The grid holds 11 by 10 cells per set count, so numberOfSets 2 gives 22 by 20. Zero sets
		// makes the divisions below fail.
		int pixels[][] = new int[numberOfSets * 11][numberOfSets * 10];
		// Rounding the block size up can leave trailing cells with no source pixels. For example,
		// 100 pixels over 22 cells gives blocks of 5, covering only 20 cells.
		double unitX = Math.ceil((double) grayValues.length / pixels.length);
		double unitY = Math.ceil((double) grayValues[0].length / pixels[0].length);
		for (int i = 0; i < pixels.length; i++) {
			for (int j = 0; j < pixels[0].length; j++) {
				int subCount = 0;
				for (int x = i * (int) unitX; x < (i + 1) * (int) unitX && x < grayValues.length; x++) {
					for (int y = j * (int) unitY; y < (j + 1) * (int) unitY && y < grayValues[0].length; y++) {
						subCount++;
						pixels[i][j] += grayValues[x][y];
					}
				}

				if (subCount > 0) {
					pixels[i][j] /= subCount;
				} else {
					// Empty cells copy from the row above only from i 2 onward; at i 0 or 1 they
					// stay 0.
					if (i > 1) {
						pixels[i][j] = pixels[i - 1][j];
					}
				}
			}
		}

		return pixels;
	}

}
