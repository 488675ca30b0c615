/*
 * Captures camera frames through the QuickTime sequence grabber and shows them mirrored left to
 * right, scaled to fit 450x450. start opens the session and sets a data callback that decompresses
 * each grabbed video frame into an offscreen graphics world and copies its pixels into the int
 * array behind video. It then runs a thread that keeps driving the grabber while run is set. stop
 * and that thread lock the same thread object, so stop waits for the current grab to finish before
 * closing the session. getImage needs a successful start, since it reads video.
 */
package gui.camera;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import quicktime.QTSession;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.image.CodecComponent;
import quicktime.std.image.DSequence;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.Matrix;
import quicktime.std.image.QTImage;
import quicktime.std.sg.SGChannel;
import quicktime.std.sg.SGDataProc;
import quicktime.std.sg.SGVideoChannel;
import quicktime.std.sg.SequenceGrabber;
import quicktime.util.QTPointerRef;
import quicktime.util.RawEncodedImage;

public class AppleCamera extends Camera {

	private static final long serialVersionUID = 2782260401729957506L;
	private BufferedImage video;
	/**
	 * Set only after start succeeds and cleared by stop; paint shows the error text while it is
	 * false.
	 */
	private boolean run = false;
	private Thread idleCamera;
	
	/**
	 * Display box; with capture fixed at 800x600, paint scales by min(450/600, 450/800) = 0.5625,
	 * about 450x337.
	 */
	private static Dimension MAX_SIZE = new Dimension(450, 450);
	private static Dimension VID_SIZE = new Dimension(800, 600);

	
	public void paint(Graphics g){
	
		if (run) {
			
			double ratio = Math.min(MAX_SIZE.getHeight()/VID_SIZE.getHeight(), 
					     MAX_SIZE.getWidth()/VID_SIZE.getWidth());
			Graphics2D g2d = (Graphics2D) g;
			AffineTransform scale = new AffineTransform();
			scale.scale(ratio, ratio);
			// Added to the component's own transform, which places it in the window.
			g2d.transform(scale);

			// Destination x runs from the width down to 0, so the frame is drawn mirrored left to
			// right.
			g.drawImage(video, video.getWidth(this), 
							   0, 
							   0, 
							   video.getHeight(this), 
							   0, 
							   0, 
							   video.getWidth(this), 
							   video.getHeight(this), 
							   this);
		}
		else {
			
			g.drawString("Error starting camera interface...", 20, 20);
			g.drawString("- Please ensure that the camera is working", 25, 34);
			g.drawString("and that no other applications are currently using it.", 38, 48);
		}
	}

	@Override
	public BufferedImage getImage() {	
		
	  // Draws the current frame, mirrored as on screen, into a new image so later frames leave the
	  // caller's copy unchanged.
	  BufferedImage image = new BufferedImage(video.getWidth(), 
	   					 		video.getHeight(), 
	   					 		video.getType());
	  
	  Graphics g = image.getGraphics();
	  g.drawImage(video, video.getWidth(this), 
	   				0, 
	   				0, 
	   				video.getHeight(this), 
	   				0, 
	   				0, 
	   				video.getWidth(this), 
	   				video.getHeight(this), 
	   				this);
	  g.dispose();
	  
	  return image;
	}
	
	public Dimension getPreferredSize(){
		
		// With the sizes as set, 450 < 800, so this returns 450x450.
		if (MAX_SIZE.width < VID_SIZE.width)
			return new Dimension(MAX_SIZE.width, MAX_SIZE.height);
		
		return new Dimension(VID_SIZE.width, VID_SIZE.height);
	}

	public void stop() {
		
		// Does nothing unless start got as far as creating the thread; locking it waits out a grab
		// in progress before the session closes.
		if (idleCamera != null) {
			synchronized (idleCamera) {
				run = false;
				QTSession.close();
			}
		}
	}

	public boolean start() {
		
		try {
			
			QTSession.open();
			
			// initialize the grabber and video channel
			final SequenceGrabber sg = new SequenceGrabber();
			final SGVideoChannel vc = new SGVideoChannel(sg);
			
			// size of the captured camera image
			final QDRect cameraImageSize = new QDRect(VID_SIZE.width, VID_SIZE.height);

			// initialize the Quicktime GWorld
			final QDGraphics gWorld = new QDGraphics(cameraImageSize);

			sg.setGWorld(gWorld, null);

			// now set the bounds for the SGVideoChannel
			vc.setBounds(cameraImageSize);
			vc.setUsage(1);

			// turn off the frame rate, we'll allow the hardware to determine the
			// pace of the video
			vc.setFrameRate(0);

			// set a new type of compression
			final int myCodec = 2037741106;

			vc.setCompressorType(myCodec);

			// use the getRowBytes and getHeight values to create a raster buffer
			int intsPerRow = gWorld.getPixMap().getPixelData().getRowBytes() / 4;

			int size = intsPerRow * cameraImageSize.getHeight();

			final int[] pixelData = new int[size];

			// The DataBufferInt wraps pixelData itself, so copying a frame into that array updates
			// video with no further step.
			DataBuffer db = new DataBufferInt(pixelData, size);

			// Red, green and blue masks with no alpha, so the top byte of each int is ignored.
			ColorModel colorModel = new DirectColorModel(32, 0xff0000, 0xff00, 0xff);

			int[] masks = {0xff0000, 0xff00, 0xff}; // RGB mask

			WritableRaster raster = Raster.createPackedRaster(db, 
							cameraImageSize.getWidth(), 
							cameraImageSize.getHeight(), 
							intsPerRow, 
							masks, 
							null);

			video = new BufferedImage(colorModel, raster, false, null);

			SGDataProc myDataProc = new SGDataProc() {

				DSequence ds = null;
				final Matrix idMatrix = new Matrix();
				byte[] rawData;

				{
					// Sized for the largest compressed frame the graphics world can give with this
					// codec.
					rawData = new byte[QTImage.getMaxCompressionSize(gWorld, gWorld.getBounds(), 0, 256, myCodec,
									CodecComponent.anyCodec)];
				}

				public int execute
					(SGChannel chan, 
					QTPointerRef dataToWrite, 
					int offset, 
					int chRefCon, 
					int time, 
					int writeType) {
					
					// Only video channels are handled; other channels and any failure return 1, a
					// decoded frame 0.
					if (chan instanceof SGVideoChannel) {
						
						try {

							ImageDescription id = vc.getImageDescription();

							if (rawData == null) {
								rawData = new byte[dataToWrite.getSize()];
							}

							RawEncodedImage ri = new RawEncodedImage(rawData);

							dataToWrite.copyToArray(0, rawData, 0, dataToWrite.getSize());

							// The first frame creates the decompression sequence into gWorld;
							// later frames reuse it.
							if (ds == null) {
								ds = new DSequence(id, 
										ri, 
										gWorld, 
										cameraImageSize, 
										idMatrix, 
										null, 
										0, 
										512,
										CodecComponent.anyCodec);
							} 
							else {
								ds.decompressFrameS(ri, 512);
							}

							// Moves the decoded pixels into the array behind video, then repaint
							// shows them.
							gWorld.getPixMap().getPixelData().copyToArray(0, pixelData, 0, pixelData.length);
							repaint();
							
							return 0;
						} 
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					return 1;
				}
			};

			sg.setDataProc(myDataProc);

			sg.setDataOutput(null, 32);
			sg.prepare(false, true); // prepare for recording only
			sg.startRecord();
			
			// Set before the thread starts, since its loop runs only while run is true.
			run = true;
			idleCamera = new Thread(){
				
				public void run() {
					
					try {
						 
						while (run) {
							 
							// Holds the thread's own monitor for each cycle, the same object stop
							// locks.
							synchronized (this) {
								try {
									sg.idleMore();
									sg.update(null);
								}
								// A grab that fails is skipped; the next one goes on.
								catch (Exception e) {}
							}
						}
					} 
					catch (Exception e) {}
				}
			};
			
			idleCamera.start();
			return true;
			
		} catch (Exception ex) {
			// Any setup failure closes the session and leaves run false, so paint shows the error
			// text.
			QTSession.close();
			return false;
		}
	}

	@Override
	public boolean hasCamera() {
		
		// Reports a camera without probing for one.
		return true;
	}
}
