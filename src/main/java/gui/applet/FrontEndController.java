package gui.applet;

import selsara.Convertor;
import selsara.Domino;
import selsara.mincostflow.McfLocalSearch;
import selsara.mincostflow.McfORSolve;
import selsara.mincostflow.McfSSPRedux;

import gui.Caller;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The controller portion of the front-end Model-View-Controller design
 * for the application.
 * @see FrontEnd
 * @see Convertor
 */
public class FrontEndController
implements ActionListener, ChangeListener,Caller,WindowListener
{
	/** used to print dips for the debugger */
	private static final boolean PRINT = false;

	/** the number of sets between black and white */
	private int numSets;
	/** the front-end view the controller will communicate with */
	private FrontEnd gui;
	/** the time at which the current solution was started */
	public long time;

	/** tag for the source image */
	public static final int SOURCE = 0;
	/** tag for the gray-scaled image */
	public static final int GRAYSCALE = 1;
	/** tag for the unit averaged image */
	public static final int AVERAGED = 2;
	/** tag for the numbered grid */
	public static final int NUMBERED = 3;
	/** tag for the domino converted image */
	public static final int DOMINO = 4;

	/** the currently active panel in the GUI */
	private int activePanel = SOURCE;
	/** the directory that the front-end will start in for a file chooser */
	private File currentDir;
	/** whether this controller belongs to the application or applet version */
	private boolean applet;
	/** whether the solution has been completed */
	private boolean completed;

	/** the calculator object, this object is for generating the solution */
	private Convertor solver;

	/**
	 * Creates an instance of the controller, this WILL NOT initiate the
	 * GUI functionality.
	 * The number of sets is immediately set to 10, and the controller
	 * will have assigned its GUI view
	 * @param frontEnd the GUI that this controller <emph>controls</emph>
	 */
	public FrontEndController(FrontEnd frontEnd)
	{
		this.gui = frontEnd;
		// Ten sets per side is only the starting value; stateChanged later replaces it with the
		// square root of the set spinner's value.
		this.numSets = 10;
	}

	/**
	 * Retrieves the number of sets that will be employed,
	 * this value is immediately set to 10 on instantiation
	 * @return the number of sets that is allocated on each
	 * side of the grayscale for each pixel
	 */
	public int getNumSets()
	{
		return this.numSets;
	}

	/**
	 * The event listener for the GUI view.<br>
	 * Calls relevant methods to process each GUI event that is passed in.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// get and process the command string
		String cmd = e.getActionCommand();
		// Every button and menu item sends its label as the action command, so renaming one of
		// these labels without changing the string here silently drops that action into the final
		// print branch.
		if (cmd.equals("+")) // zoom in
		{
			this.gui.activePanel.zoom(true);
		}
		else if (cmd.equals("-")) // zoom out
		{
			this.gui.activePanel.zoom(false);
		}
		else if (cmd.equals("Reset")) // reset the zoom level
		{
			this.gui.activePanel.reset();
		}
		else if (cmd.equals("Toggle Grid")) // show or hide grid
		{
			this.gui.srcPnl.toggleGrid();
		}
		else if (cmd.equals("Source"))
		{
			this.setActivePanel(SOURCE);
		}
		else if (cmd.equals("Grayscale"))
		{
			this.setActivePanel(GRAYSCALE);
		}
		else if (cmd.equals("Averaged Grid"))
		{
			this.setActivePanel(AVERAGED);
		}
		else if (cmd.equals("Numbered Grid"))
		{
			this.setActivePanel(NUMBERED);
		}
		else if (cmd.equals("Domino Portrait"))
		{
			this.setActivePanel(DOMINO);
		}
		else if (cmd.equals("Start")) // generate new solution
		{
			this.start();
		}
		else if (cmd.equals("Select File"))
		{
			this.gui.showFileChooser(this.currentDir, true);
		}
		// results in the closing of a modal dialog
		else if (cmd.equals("ApproveSelection") || 
				 cmd.equals("CancelSelection")	||
				 cmd.equals("Cancel")			||
				 cmd.equals("Capture") )
		{
			// The chooser's dialog type tells opening from saving, so one handler serves both the
			// "Select File" and "Save Portrait" choosers.
			if (cmd.equals("ApproveSelection") &&
				e.getSource() instanceof JFileChooser)
			{
				this.selectFile(
						(((JFileChooser)e.getSource()).getDialogType() == JFileChooser.OPEN_DIALOG),
						((JFileChooser)e.getSource()).getSelectedFile());
			}
			else if (cmd.equals("Capture"))
			{
				this.captureImage();
			}

			// attempt to close the dialog
			Component comp = (Component)e.getSource();
			if (comp instanceof JFileChooser)
			{
				// The directory is remembered even on cancel, so the next chooser opens where the
				// user last browsed.
				this.currentDir = ((JFileChooser)comp).getCurrentDirectory();
			}
			// search up the component tree until you find a frame
			while (!(comp instanceof JFrame))
			{
				comp = comp.getParent();
			}
			// now that we have the frame, we can close it
			((JFrame)comp).dispose();
		}
		else if (cmd.equals("Stop"))
		{
			this.stop();
		}
		else if (cmd.equals("Save Portrait"))
		{
			this.gui.showFileChooser(this.currentDir, false);
		}
		else if (cmd.equals("Print"))
		{
			this.printPortrait();
		}
		else
		{
			// display commands in case a new command has been added
			System.out.println(cmd);
		}
	}

	/**
	 * Set whether to display the front-end as an applet or not.
	 * @param isApplet <b>true</b> if the controller is controlling a front-end
	 * for an applet, <b>false</b> if not.
	 */
	public void setAppletState (boolean isApplet)
	{
		this.applet = isApplet;
	}

	/**
	 * Action to start the conversion process (called from the actionPerformed() method).
	 */
	private void start ()
	{
		// the ratio of width to height specified by the user
		int[] ratio = this.gui.srcPnl.getRatio();
		// Any failure to build the intermediate grid, including an unreadable image, returns here
		// before any button state changes, so the GUI stays as it was.
		try
		{
			this.gui.interPnl.setImage(this.gui.srcPnl.getSelectedImage(), this.numSets,
					ratio[0], ratio[1]);
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this.gui,
					"Unreconized file format, please use a different image",
					"Image Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// This is reset before the solver starts so that choosing the domino view shows the wait
		// panel until the first solution arrives.
		this.completed = false;

		// disable start button while processing
		this.gui.startBtn.setEnabled(false);
		this.gui.grayBtn.setEnabled(true);	// enable stage two submenu items
		this.gui.avgBtn.setEnabled(true);
		this.gui.numBtn.setEnabled(true);
		this.gui.domBtn.setEnabled(true);
		this.gui.stopBtn.setEnabled(true); 	// enable stop button
		this.gui.saveBtn.setEnabled(false); // disable save again
		this.gui.printBtn.setEnabled(false);
		this.gui.busyPnl.setVisible(true);
		this.gui.procLbl.setText("<html><h3 style=\"color:red\">Processing</h3></html>");
		this.gui.procLbl.setVisible(true);

		// The Min Cost Flow button selects McfSSPRedux and the local search button selects
		// McfLocalSearch; when neither is selected, McfORSolve is used.
		if (this.gui.mcfRB.isSelected())
		{
			this.solver = new McfSSPRedux(
					this.gui.interPnl.getProcessedGrid(),
					this.numSets, this);
		}
		else if (this.gui.locRB.isSelected())
		{
			this.solver = new McfLocalSearch(
					this.gui.interPnl.getProcessedGrid(),
					this.numSets, this);
		}
		else
		{
			this.solver = new McfORSolve(
					this.gui.interPnl.getProcessedGrid(),
					this.numSets, this);
		}
		// The start time is taken just before the solver thread starts, so the measured time
		// leaves out the GUI setup above.
		this.time = System.currentTimeMillis();
		this.solver.start();
	}

	/**
	 * Action to prematurely stop the conversion algorithm.<br>
	 * The solver is first asked to cancel; if that fails, its thread
	 * is stopped directly. (called from the actionPerformed() method)
	 */
	private void stop()
	{
		// Cancellation is tried first; stopping the thread directly is only the fallback.
		boolean stopped = this.solver.cancel();
		this.gui.stopBtn.setEnabled(false);
		this.gui.procLbl.setVisible(false);

		if (!stopped)
		{
			/*
			 * The above operation failed, try to use other methods to stop.
			 */
			this.solver.stop();
			// The thread may still be alive right after stop(), in which case Start stays disabled
			// and the busy panel stays visible.
			stopped = !this.solver.isAlive();
		}
		if (stopped)
		{
			this.gui.startBtn.setEnabled(true); // enable start again
			this.gui.busyPnl.setVisible(false);
		}
	}

	/**
	 * Handles a file chosen in a JFileChooser.<br>
	 * When opening, the source panel is populated with the selected image
	 * (assuming that it is a valid image); a <b>null</b> file leaves the
	 * current image unchanged.
	 * When saving, the domino portrait is written as a JPEG to the selected
	 * file, appending ".jpg" if the name has no JPEG extension.
	 * @param isOpen whether the user is opening a file ( <b>true</b> ), or
	 * will attempt to save a file ( <b>false</b> ).
	 * @param selectedFile the file that the user selected
	 */
	public void selectFile (boolean isOpen, File selectedFile)
	{
		if (isOpen) // a new image has been selected
		{
			try
			{
				// A null file leaves the current image unchanged, but the button clean-up below
				// still runs.
				if (selectedFile != null)
				{
					/*
					 * The user has not canceled the file opening operation
					 */
					this.gui.srcPnl.setImage(selectedFile);
				}
				// A disabled grid toggle marks the first image load of a session; this block
				// enables the controls and replaces the wait card with the source panel.
				if (!this.gui.tglGridBtn.isEnabled())
				{
					/*
					 * Clean up from previous session
					 */
					this.gui.startBtn.setEnabled(true);
					this.gui.tglGridBtn.setEnabled(true);
					this.gui.zInBtn.setEnabled(true);
					this.gui.zOutBtn.setEnabled(true);
					this.gui.zRstBtn.setEnabled(true);
					// remove the wait message
					((CardLayout)this.gui.cardPanel.getLayout()).
											show(this.gui.cardPanel,"srcPnl");
				}
			}
			catch (FileNotFoundException e)
			{
				// The error dialog is shown only while the front-end is valid, that is, laid out
				// on screen.
				if (this.gui.isValid())
				{
					/*
					 * This error has occurred despite the fact that the user selected
					 * to approve the use of a file, thus it is most likely that the
					 * user is without the necessary rights (such as in an applet)
					 */
					JOptionPane.showMessageDialog(this.gui,
							"Couldn't file file:\n       "+selectedFile.getName()+"\n" +
							"Please select the file again.", "File not found error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(this.gui,
						  "Couldn't read from file\n"+
						  " please make sure that the file is in the correct format.",
						  "IO Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else // the user is saving a portrait
		{
			try
			{
				// get the file-path
				String file = selectedFile.getPath();
				// check that the filename has the correct extension;
				if (!file.endsWith(".jpg") && !file.endsWith(".jpeg"))
				{
					// needs the correct extension
					selectedFile = new File(file + ".jpg");
				}

				ImageIO.write(this.gui.domPnl.getImage(), "jpeg", selectedFile);
			}
			catch (IOException e)
			{
				/*
				 * Either the user has selected a write protected directory,
				 * or else something else has gone terribly wrong
				 */
				JOptionPane.showMessageDialog(this.gui,"Couldn't write to file\n" +
						" please ensure that you have the rights\nto write to that directory.",
						"IO Error",JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Captures the image being displayed in the camera frame, sets the
	 * source image to it and then performs the same processing as if an
	 * image had been loaded via a file.
	 */
	private void captureImage ()
	{
		// The enabling step below is the same as in selectFile, and the two must be kept in step.
		this.gui.srcPnl.setImage(this.gui.camera.getImage());
		if (!this.gui.tglGridBtn.isEnabled())
		{
			/*
			 * Clean up from previous session
			 */
			this.gui.startBtn.setEnabled(true);
			this.gui.tglGridBtn.setEnabled(true);
			this.gui.zInBtn.setEnabled(true);
			this.gui.zOutBtn.setEnabled(true);
			this.gui.zRstBtn.setEnabled(true);
			// remove the wait message
			((CardLayout)this.gui.cardPanel.getLayout()).
									show(this.gui.cardPanel,"srcPnl");
		}
	}

	/**
	 * Method for setting the currently active panel and displaying it to the user.
	 * @param panel the panel that the user requested to view.
	 */
	private void setActivePanel (int panel)
	{
		// enable the menu button pointing to the previously active panel
		switch (this.activePanel)
		{
			// This first switch re-enables the button of the panel being left; the second switch
			// disables the button of the panel being entered.
			case SOURCE:
				/*
				 * This is the only component that needs special processing
				 * due to the fact that it is in a submenu
				 */
				this.gui.srcBtn.setEnabled(true);
				this.gui.stageOneSubMenu.setVisible(false);
				this.gui.stageOneMenu.setPreferredSize(
			new Dimension(this.gui.stageOneSubMenu.getPreferredSize().width,
					this.gui.srcBtn.getHeight()));
				break;
			case GRAYSCALE:
				this.gui.grayBtn.setEnabled(true);
				break;
			case AVERAGED:
				this.gui.avgBtn.setEnabled(true);
				break;
			case NUMBERED:
				this.gui.numBtn.setEnabled(true);
				break;
			case DOMINO: // since we're getting the hight of the stage one submenu
						 // we can't compact this menu now or it will be off by the height
						 // of the stage two menu
				this.gui.domBtn.setEnabled(true);
				this.gui.stageFinSubMenu.setVisible(false);
				break;
		}

		// get the card panel layout
		CardLayout cl = (CardLayout)this.gui.cardPanel.getLayout();

		// disable the menu button pointing to the newly active panel
		switch (panel)
		{
			case SOURCE:
				this.gui.srcBtn.setEnabled(false);
				// this will actually start to decompact the menu,
				// the height plus 15 is measured approximately
				this.gui.stageOneSubMenu.setVisible(true);
				// The extra 15 pixels of height make room for the submenu, which is now visible.
				this.gui.stageOneMenu.setPreferredSize(
	new Dimension(this.gui.stageOneSubMenu.getPreferredSize().width,
			this.gui.stageOneSubMenu.getPreferredSize().height+15));
				cl.show(this.gui.cardPanel, "srcPnl");
				this.gui.activePanel = this.gui.srcPnl;
				break;
			case GRAYSCALE:
			case AVERAGED:
			case NUMBERED:
				if (panel == GRAYSCALE)
					this.gui.grayBtn.setEnabled(false);
				else if (panel == AVERAGED)
					this.gui.avgBtn.setEnabled(false);
				else
					this.gui.numBtn.setEnabled(false);
				// The three intermediate views share one card, and setView picks which one it
				// paints.
				cl.show(this.gui.cardPanel, "interPnl");
				this.gui.activePanel = this.gui.interPnl;
				this.gui.interPnl.setView(panel);
				break;
			case DOMINO:
				this.gui.domBtn.setEnabled(false);
				this.gui.stageFinSubMenu.setVisible(true);
				this.gui.activePanel = this.gui.domPnl;
				// Until a solution exists, the wait card stands in for the domino panel.
				if (this.completed)
					cl.show(this.gui.cardPanel, "domPnl");
				else
					cl.show(this.gui.cardPanel, "waitPnl");
				break;
		}

		// This must be updated last, because the first switch reads the old value.
		this.activePanel = panel;
	}

	/**
	 * Event handler for any components that change their state.<br>
	 */
	public void stateChanged(ChangeEvent e)
	{
		Object src = e.getSource();
		if (src instanceof JSpinner)
		{
			JSpinner spin = ((JSpinner)src);
			// The spinner value is a count of grid squares, and the number of sets is its integer
			// square root; for example, 100 gives 10 and 99 gives 9.
			if (spin.getName().equals("SetSpinner"))
			{
				// In the applet the value is capped at 28 sets, and the spinner is set back to 28
				// × 28 = 784.
				if (this.applet)
				{
					// if the spinner is greater than a 28x28 grid
					if ((int)Math.sqrt(((Integer)spin.getValue()).intValue()) > 28)
					{
						/*
						 * the spinner must not exceed 28
						 * the spinner value is the number of squares
						 * in the grid, so the number of sets
						 * is equal to the square-root of the value
						 */
						this.numSets = 28;
						spin.setValue(784);
					}
					else
					{
						// set the number of sets
						this.numSets = (int)Math.sqrt(((Integer)spin.getValue()).intValue());
					}
				}
				else // the application version of the grid
				{
					// set the number of sets
					this.numSets = (int)Math.sqrt(((Integer)spin.getValue()).intValue());
				}
			}
		}
		else if (src instanceof JTabbedPane)
		{
			/*
			 * The user has either gone into the camera page or
			 * they have left the camera page.
			 */
			JTabbedPane pane = (JTabbedPane)src;
			// they have selected the camera tab (they've entered the pane)
			if (pane.getTitleAt(pane.getSelectedIndex()).equals("Camera"))
			{
				// The capture button is enabled only if the camera starts.
				boolean camInit = this.gui.camera.start();
				if (camInit)
				{
					this.gui.capBtn.setEnabled(true);
				}
				else
				{
					this.gui.capBtn.setEnabled(false);
				}
			}
			else
			{
				this.gui.camera.stop();
			}
		}
	}

	/**
	 * Upload the intermediate solution to the GUI by calling the
	 * setDominos method.<br>
	 * The solution may not yet be final, hence this method is mostly
	 * just a <emph>wait</emph> room, until the problem has a chance
	 * to be resolved.
	 * @param doms the solution that has been calculated so far
	 */
	public void setIntermediateSolution(Domino[] doms)
	{
		this.gui.domPnl.setDominos(doms);
		// Marking the solution complete lets the domino view show the portrait and not the wait
		// card.
		this.completed = true;

		// activate the save button
		if (!this.gui.saveBtn.isEnabled())
		{
			// Save and print stay disabled in the restricted front-end, even after a solution
			// arrives.
			this.gui.saveBtn.setEnabled(!this.gui.restricted);
			this.gui.printBtn.setEnabled(!this.gui.restricted);
			// show the domino portrait panel
			if (!this.gui.domBtn.isEnabled())
			{
				((CardLayout)this.gui.cardPanel.getLayout()).show(
						this.gui.cardPanel, "domPnl");
			}
		}
	}

	/**
	 * Upload the solution to the GUI by calling the setDominos
	 * method.<br>
	 * The solver <emph>should</emph> have been stopped
	 * at this point, and should not be active.
	 * @param doms the solution that the solver has calculated
	 */
	public void setNewSolution(Domino[] doms)
	{
		// reset the GUI
		this.gui.stopBtn.setEnabled(false);
		this.gui.domPnl.setDominos(doms);
		this.gui.startBtn.setEnabled(true);
		this.gui.busyPnl.setVisible(false);
		// Switching to the domino view here happens before completed is set, so setActivePanel
		// shows the wait card; the card is then replaced with the domino panel below.
		this.setActivePanel(DOMINO);
		this.completed = true;

		// activate the save button
		if (!this.gui.saveBtn.isEnabled())
		{
			this.gui.saveBtn.setEnabled(!this.gui.restricted);
			this.gui.printBtn.setEnabled(!this.gui.restricted);
			// show the domino portrait panel
			if (!this.gui.domBtn.isEnabled())
			{
				((CardLayout)this.gui.cardPanel.getLayout()).show(
						this.gui.cardPanel, "domPnl");
			}
		}
		// A disabled domino button means the domino panel is the active view.
		if (!this.gui.domBtn.isEnabled())
		{
			// the domino panel is currently shown, so refresh it
			this.gui.domPnl.revalidate();
			this.gui.domPnl.repaint();
		}
		this.gui.procLbl.setText("<html><h3 style=\"color:green\">Complete</h3></html>");
	}

	/**
	 * Print the final domino portrait using a DominoPrinter.
	 */
	private void printPortrait()
	{
		DominoPrinter printer = new DominoPrinter(); // instantiate object
		printer.printImage(this.gui.domPnl.getImage());	// call print method
	}

	/**
	 * Closing a window only disposes of that frame and does not exit the program.
	 */
	public void windowClosing(WindowEvent e)
	{
		((JFrame)e.getSource()).dispose();
	}

	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
