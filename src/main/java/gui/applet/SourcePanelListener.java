/*
 * Moves or resizes a SourcePanel's selection grid with the mouse and shows its corner marks while
 * the pointer is over it. mouseMoved picks the mode from the pointer's distance to the grid's
 * bottom-right corner; mouseDragged then either recentres the grid on the pointer or sets its size
 * from the pointer, clamped to the owner's scaled picture. Releasing after a resize snaps the grid
 * to whole cells.
 */
package gui.applet;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class SourcePanelListener implements MouseMotionListener, MouseListener {

	private SourcePanel owner;
	/**
	 * False moves the grid, true resizes it from the bottom-right corner; only mouseMoved changes
	 * it, so the mode holds for a whole drag.
	 */
	private boolean dragType = false;
	
	public SourcePanelListener(SourcePanel owner){
		
		this.owner	= owner; 
	}

	public void mouseDragged(MouseEvent e) {
		
		Component src = (Component) e.getSource();
		Point corner = src.getLocation();
		int[] imageBounds = owner.getImageBounds();	
			
		if (!dragType) {
			
			// Centres the grid on the pointer: at (50, 40) sized 100x60 with the pointer at (70,
			// 30) inside it, the corner moves to (70, 40).
			corner.setLocation(corner.x + e.getPoint().x - src.getWidth()/2, 
					 		   corner.y + e.getPoint().y - src.getHeight()/2);			
			
			// Keeps the left and top edges at or past 0 and the right and bottom edges within the
			// scaled picture.
			if (corner.getX() < 0) 
				corner.x = 0;
			else if (corner.getX() + src.getWidth() > imageBounds[0])
				corner.x = imageBounds[0] - src.getWidth();
		
			if (corner.getY() < 0) 
				corner.y = 0;
			else if (corner.getY() + src.getHeight() > imageBounds[1])
				corner.y = imageBounds[1] - src.getHeight();		
			
			src.setLocation(corner.x, corner.y);

		} else {
			
			// The pointer's offset inside the grid becomes the new width and height, cut so the
			// far edges stay within the scaled picture; the corner stays put.
			Point p = new Point(e.getPoint().x, e.getPoint().y);
			if (p.x + corner.x > imageBounds[0])
				p.x = imageBounds[0] - corner.x;
			if (p.y + corner.y > imageBounds[1])
				p.y = imageBounds[1] - corner.y;
			
			src.setBounds(corner.x, corner.y, p.x, p.y);
		}
	}

	public void mouseMoved(MouseEvent e) {
		
		SourcePanel.Grid src = (SourcePanel.Grid) e.getSource();			
		
		// Within 20 pixels of the bottom-right corner switches to resize, beyond 20 back to move;
		// exactly 20 keeps the current mode.
		if (!dragType && e.getPoint().distance(new Point(src.getWidth(), 
															src.getHeight()))
																	< 20) {
			
			src.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			dragType = true;
		
		} else if (dragType && e.getPoint().distance(new Point(src.getWidth(), 
					src.getHeight())) > 20) {
		
			src.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			dragType = false;
		}
	}

	public void mouseClicked(MouseEvent e) {}	

	public void mouseEntered(MouseEvent e) {
		
		// Skipped while button 1 is held, so a drag crossing the edge does not toggle the marks;
		// mouseReleased hides them if the drag ends outside.
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != MouseEvent.BUTTON1_MASK){
			
			SourcePanel.Grid src = (SourcePanel.Grid) e.getSource();
			src.dVis = true;
			src.repaint();
		}
	}

	public void mouseExited(MouseEvent e) {
		
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != MouseEvent.BUTTON1_MASK) {
			
			SourcePanel.Grid src = (SourcePanel.Grid) e.getSource();
			src.dVis = false;
			src.repaint();
		}
	}

	public void mousePressed(MouseEvent e) {

		SourcePanel.Grid src = (SourcePanel.Grid) e.getSource();	
		src.requestFocus();
	}

	public void mouseReleased(MouseEvent e) {
		
		SourcePanel.Grid src = (SourcePanel.Grid) e.getSource();			
		
		// Snaps a freshly resized grid to whole cells; a move keeps the size and needs no snap.
		if (dragType)
			src.imageReady();
		
		if (!src.contains(e.getPoint())){
			
			src.dVis = false;
			src.repaint();
		}
	}
}
