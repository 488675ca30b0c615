package selsara;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GenericMethods {
	/**
	 * Method used to print out a 2-dimensional array with tab spaces between
	 * the columns.
	 * 
	 * @param inc
	 */
	public static void printArray(int[][] inc) {
		printArray(inc, "\t");
	}

	/**
	 * Method used to print out a 2-dimensional array with the characters
	 * provided in seperator between the columns.
	 * 
	 * @param inc
	 * @param seperator
	 */
	public static void printArray(int[][] inc, String seperator) {
		// The header has one label per entry of the first row, and every row is assumed to be at
		// least that long.
		for (int i = 0; i < inc[0].length; i++)
			System.out.print("[" + i + seperator);

		System.out.println();

		for (int i = 0; i < inc.length; i++) {
			for (int j = 0; j < inc[0].length; j++)
				System.out.print(inc[i][j] + seperator);
			System.out.println();
		}
	}

	/**
	 * Method used to export a 2-dimensional array into a file with tab spaces
	 * between the columns.
	 * 
	 * @param inc
	 * @param fileName
	 */
	public static void printArrayToFile(int[][] inc, String fileName) {
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName))) {
			// Write errors are printed rather than thrown, so a partial file may be left behind;
			// the file is closed either way.
			for (int i = 0; i < inc.length; i++) {
				for (int j = 0; j < inc[0].length; j++) {
					out.write(inc[i][j] + "\t");
				}
				out.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is a row-major copy, and every row must have the first row's length. With 3 columns,
	 * element [1][2] lands at index 5.
	 */
	public static int[] flattenArray(int[][] inc) {
		int[] out = new int[inc.length * inc[0].length];
		for (int i = 0; i < inc.length; i++)
			System.arraycopy(inc[i], 0, out, i * inc[0].length, inc[0].length);

		return out;
	}

	public static void writeVolatileImage(VolatileImage img, String fileName) {
		// Drawing onto a TYPE_BYTE_GRAY image turns colour into grayscale before the JPEG is
		// written.
		BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(),
				BufferedImage.TYPE_BYTE_GRAY);

		Graphics g = out.getGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();

		try {
			ImageIO.write(out, "jpeg", new File(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
