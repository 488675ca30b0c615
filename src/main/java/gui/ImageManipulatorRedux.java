package gui;

import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;

public class ImageManipulatorRedux {

    /**
     * Returns a processed array of domino scale values.
     *
     * @param img     - The BufferedImage to be processed
     * @param numSets - Number of domino sets
     * @return a 2d representation of the image for use with the domino solver.
     */
    public static byte[][] processImage(BufferedImage img, int numSets) {
        //Creating an image that is MxN ideally in Domino ratio
        int units = 11 * 10 * numSets * numSets;

        // The side of a square cell that splits the image area into the given number of units, for
        // example 110 units for one set.
        double squareSide = Math.sqrt((double)(img.getWidth() * img.getHeight()) / units);
        int widthCells = (int)(Math.round((double) img.getWidth() / squareSide));
        int heightCells = (int)(Math.round((double) img.getHeight() / squareSide));

        double currentBest = Double.MAX_VALUE;
        int w = 0, h = 0;
        // Chooses the divisor pair w*h = units closest to the image's natural cell counts. The
        // loop skips i = units, so a 1-wide shape is never chosen.
        for (int i = 1; i < units; i++) {
            if(units % i == 0 &&
                    Math.pow(i - widthCells, 2) + Math.pow(units / i - heightCells, 2) < currentBest) {
                w = i;
                h = units / i;
                currentBest = Math.pow(i - widthCells, 2) + Math.pow(units / i - heightCells, 2);
            }
        }
        // The cell side is shrunk so that w and h cells fit inside the source image.
        if(w * squareSide > img.getWidth()) {
            squareSide -= (w * squareSide - img.getWidth()) / w;
        }
        if(h * squareSide > img.getHeight()) {
            squareSide -= (h * squareSide - img.getHeight()) / h;
        }
        BufferedImage image = new BufferedImage((int) (w * squareSide), (int) (h * squareSide), BufferedImage.TYPE_BYTE_GRAY);
        Graphics g = image.getGraphics();
        // The offsets center a crop of the source, which is then scaled into the w*h-proportioned
        // image.
        int sX = (img.getWidth() - image.getWidth()) / 2;
        int sY = (img.getHeight() - image.getHeight()) / 2;
        g.drawImage(img, 0, 0, image.getWidth(), image.getHeight(),
                sX, sY, img.getWidth() - sX, img.getHeight() - sY,
                null);

        //Converting to grayscale
        BufferedImageOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
        // The target is already TYPE_BYTE_GRAY, so this conversion only normalizes the result.
        img = op.filter(image, null);

        //Creating the grayscale value array
        int pixels[][] = new int[img.getWidth()][img.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            for (int j = 0; j < pixels[0].length; j++) {
                // Only the low byte is kept, which is the gray level once the image is gray.
                pixels[i][j] = img.getRGB(i, j) & 255;
            }
        }

        //Condensing the grayscale value array to match the number of pixels used for dominos
        int processed[][] = new int[w][h];
        // Block sizes are rounded up, so trailing cells may get no pixels and fall into the
        // fallback below.
        double unitX = Math.ceil((double) pixels.length / processed.length);
        double unitY = Math.ceil((double) pixels[0].length / processed[0].length);
        for (int i = 0; i < processed.length; i++) {
            for (int j = 0; j < processed[0].length; j++) {
                int subCount = 0;
                for (int x = i * (int) unitX; x < (i + 1) * (int) unitX && x < pixels.length; x++) {
                    for (int y = j * (int) unitY; y < (j + 1) * (int) unitY && y < pixels[0].length; y++) {
                        subCount++;
                        processed[i][j] += pixels[x][y];
                    }
                }

                if (subCount > 0) {
                    processed[i][j] /= subCount;
                } else {
                    // Rows 0 and 1 keep 0 when empty, and later empty rows copy the previous row.
                    if (i > 1) {
                        processed[i][j] = processed[i - 1][j];
                    }
                }
            }
        }

        //Converting to domino scale
        byte domScale[][] = new byte[w][h];     
        for (int i = 0; i < domScale.length; i++) {
            for (int j = 0; j < domScale[0].length; j++) {
                // Unlike ImageManipulator, no inversion is applied here, so brighter cells give
                // higher values from 0 to 9.
                domScale[i][j] = toDomino(processed[i][j]);
            }
        }

        //returning the completed array
        return domScale;
    }

    /**
     * Calculates the relevent domino pixel for grey value.
     *
     * @param grey a pixels gray scale value
     * @return a byte representing a domino pixel
     */
    private static byte toDomino(double grey) {
        byte section = 0;
        // Each step takes off a tenth of 256, so 255 maps to 9 and any value of 25 or below maps
        // to 0.
        while (grey > 25.6) {
            grey -= 25.6;
            section++;
        }
        return section;
    }
}
