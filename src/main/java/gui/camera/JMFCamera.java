/*
 * Captures camera frames through the Java Media Framework and shows them mirrored left to right,
 * scaled to fit 450x450. start opens a player on the first capture device offering a YUV format,
 * sizes video from the player's format, and runs a thread that grabs a frame about every 10 ms,
 * draws it into video and repaints. stop takes that thread's lock, which its wait releases, before
 * stopping and closing the player. getImage needs a successful start, since it reads video.
 */
package gui.camera;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Manager;
import javax.media.Player;
import javax.media.control.FormatControl;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.format.YUVFormat;
import javax.media.util.BufferToImage;

public class JMFCamera extends Camera {

	private static final long serialVersionUID = -4135472861097791931L;
	private Player camera;
	private boolean run;
	private Thread idleCamera;
	private BufferedImage video;
	private FrameGrabbingControl fgc;
	/**
	 * Display box; a 640x480 format is drawn at min(450/480, 450/640) = 0.703125, about 450x337.
	 */
	private static Dimension MAX_SIZE = new Dimension(450, 450);

	@Override
	public BufferedImage getImage(){
		
		BufferedImage image = new BufferedImage(video.getWidth(), 
		 					 					video.getHeight(), 
		 					 					video.getType());
		 
		Graphics g = image.getGraphics();
		// Destination x runs from the width down to 0, so the copy is mirrored left to right like
		// the display.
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
	
		try {
		
			// Any failure, such as having no player before start, falls back to the default
			// preferred size.
			return ((VideoFormat) ((FormatControl)camera.getControl(
					"javax.media.control.FormatControl")).getFormat()).getSize();
		} 
		catch (Exception e) {
			return super.getPreferredSize();
		}
	}
	
	public boolean start() {
		
		// Only devices offering a YUV format are considered.
		Vector<CaptureDeviceInfo> camList = CaptureDeviceManager.getDeviceList(new YUVFormat());
		
		try { 
			
			// An empty device list makes firstElement throw, which the catch turns into false.
			camera = Manager.createRealizedPlayer(camList.firstElement().getLocator());
			camera.start();
			
			Dimension size = ((VideoFormat) ((FormatControl) camera
					.getControl("javax.media.control.FormatControl"))
					.getFormat()).getSize();
			// Frame buffer matching the player's format size; each grab is drawn into it at the
			// origin.
			video = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);
			fgc = (FrameGrabbingControl) camera
					.getControl("javax.media.control.FrameGrabbingControl");
			run = true;
			idleCamera = new Thread() {
				public void run() {
					try {
						while (run) {
							// Locks the thread itself, the object stop locks; wait(10) releases it
							// between frames so stop can get in.
							synchronized (this) {
								try {
									Buffer buf = fgc.grabFrame();
								
									Image image = new BufferToImage(
											(VideoFormat) buf.getFormat())
											.createImage(buf);
								
									Graphics g = video.getGraphics();
									g.drawImage(image, 0, 0, null);
									g.dispose();
									repaint();
								}
								// A frame that cannot be read, such as an empty first one, is skipped.
								catch (RuntimeException e) {}
								wait(10);
							}
						}
					} catch (Exception e) { /* do nothing */ }
				}
			};
			idleCamera.start();
			return true;
		} 
		catch (Exception e) {
			run = false;
			return false;
		}
	}

	public void stop() {
		
		try { 
			
			// If start never made the thread, idleCamera is null and the exception is swallowed
			// like any other.
			synchronized(idleCamera) {
				
				run = false;
				camera.stop();
				// start is asynchronous and stop does not cancel a start still under way; close
				// does, and frees the device, where deallocate would throw ClockStartedError.
				camera.close();
				camera = null;
			}
		} 
		catch (Exception e) { /* do nothing */ }
	}

	public void paint(Graphics g) {
		
		if (run) {

			double ratio = Math.min(MAX_SIZE.getHeight()/video.getHeight(), 
					     MAX_SIZE.getWidth()/video.getWidth());
			Graphics2D g2d = (Graphics2D) g;
			AffineTransform scale = new AffineTransform();
			scale.scale(ratio, ratio);
			// Added to the component's own transform, which places it in the window.
			g2d.transform(scale);

			// Same mirrored drawing as getImage, after the scale set above.
			g.drawImage(video, video.getWidth(this), 0, 0, video.getHeight(this), 0,
					0, video.getWidth(this), video.getHeight(this), this);

		} else {
			g.drawString("Error starting camera interface...", 20, 20);
			g.drawString("- Please ensure that the camera is working", 25, 34);
			g.drawString("and that no other applications are currently using it.", 38, 48);
		}
	}
	
	public boolean hasCamera(){
		
		try {
		
			Vector<CaptureDeviceInfo> camList = CaptureDeviceManager.getDeviceList(new YUVFormat());
			// Same YUV device query as start; any failure counts as no camera.
			if (camList.size() == 0)
				return false;
			return true;
		}
		catch (Exception e){
			return false;
		}
	}
}
