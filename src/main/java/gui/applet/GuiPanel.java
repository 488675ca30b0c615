package gui.applet;

import javax.swing.JPanel;

/**
 * Abstract class for panels that must contain a zoom methods.
 * These methods will determine the zoom type that can be applied
 * to the respective component.
 * @see IntermediatePanel
 */
public abstract class GuiPanel extends JPanel
{
	/**
	 * Zooms in or out of a particular component,
	 * returns <b>true</b> if this transformation was possible,
	 * <b>false</b> if it was not. The interpretation of
	 * the consequences of this boolean is left to the implementation.
	 * @param zoomIn <b>true</b> if zooming in is requested,
	 * <b>false</b> if zooming out.
	 * @return whether this transformation was allowed.
	 */
	public abstract boolean zoom (boolean zoomIn);

	/**
	 * Sets the components zoom level ( the visible size which is rendered )
	 * to 1.
	 */
	public abstract void reset ();
}
