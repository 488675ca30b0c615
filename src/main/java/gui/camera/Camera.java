/*
 * Contract for a camera view component: start and stop capture, probe for a device, copy a frame.
 */
package gui.camera;

import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public abstract class Camera extends JComponent {

	abstract public boolean start();
	abstract public void stop();
	abstract public boolean hasCamera();
	abstract public BufferedImage getImage();
}
