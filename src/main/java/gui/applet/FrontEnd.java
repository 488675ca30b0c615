/*
 * Builds the Swing applet that turns a chosen image into a domino portrait. init assembles a
 * right-hand menu and a CardLayout of views: welcome, source, intermediate, domino and "please
 * wait". Almost every button, the set spinner and the file-chooser window register one
 * FrontEndController, which is built first and given this frame so it can reach the widget fields.
 * When the access-control context refuses to read the user's home directory, start and
 * showFileChooser fall back to a bundled sample image. main runs the same applet outside a browser
 * through an inner frame that serves as both stub and context.
 */
package gui.applet;

import gui.camera.AppleCamera;
import gui.camera.Camera;
import gui.camera.JMFCamera;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Enumeration;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Widget and panel fields are protected or public, so other classes in this package, including the
 * controller constructed with this, can read, enable and hide them directly.
 */
public class FrontEnd extends JApplet{

    private static final long serialVersionUID = 3353531044721225568L;

    /**
     * Built first in init, before any menu is created, because every menu builder registers this
     * object as a listener.
     */
    public FrontEndController controller;

    /**
     * The five stage buttons are created in createMenuPanel and disabled at the end of init. Their
     * preferred width is copied from domBtn.
     */
    protected JButton srcBtn;
    protected JButton grayBtn;
    protected JButton avgBtn;
    protected JButton numBtn;
    protected JButton domBtn;

    protected JButton startBtn;
    protected JButton stopBtn;
    protected JButton saveBtn;
    protected JButton tglGridBtn;
    protected JButton zInBtn;
    protected JButton zOutBtn;
    protected JButton zRstBtn;
    protected JButton capBtn;
    protected JButton printBtn;
    protected JButton selectBtn;

    //Panels used for the Menu Panel.
    protected JPanel stageOneSubMenu;
    /**
     * Holds the Source button stacked above stageOneSubMenu. createFinalStageMenu aligns its own
     * edges to this panel, so it must already be set when that method runs.
     */
    protected JPanel stageOneMenu;
    protected JPanel cardPanel;
    /**
     * Stays hidden after construction. It is kept in a field so it can be shown later.
     */
    protected JPanel stageFinSubMenu;
    protected JPanel  busyPnl;

    protected JRadioButton mcfRB;
    protected JRadioButton locRB;
    protected JRadioButton lpRB;

    protected JLabel procLbl;

    /**
     * Starts out as the same instance as srcPnl, which is set in init.
     */
    protected GuiPanel activePanel;
    protected SourcePanel srcPnl;
    protected IntermediatePanel interPnl;
    protected DominoPanel domPnl;

    /**
     * Holds at most one chooser window at a time. Each frame's dispose override resets this field
     * to null, so the next open-mode call builds a new window instead of raising the old one.
     */
    private JFrame fChooseFrame;
    /**
     * Created inside showFileChooser in open mode and stopped by that frame's dispose. It may
     * still hold an earlier instance if creating a new one fails.
     */
    public Camera camera;

    /**
     * Reset to false at the end of init. showBackupImage sets it to true only after the sample
     * image has loaded successfully.
     */
    protected boolean restricted;

    //Used to generate and display the applet.
    @Override
    public void init(){

        // Tries the platform look and feel first, then the cross-platform one. If both fail, the
        // error is swallowed and Swing's default stays in effect.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) { try {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }catch(Exception ev){}
        }

        // Must exist before createMenuPanel runs, since the buttons built there add it as their
        // ActionListener.
        controller = new FrontEndController(this);

        //Check if applet is running in a standalone (non browser) environment
        try{
            // In a browser the context returns a non-null enumeration, giving true. Under main's
            // AppletViewer, getApplets returns null, giving false. A ClassCastException is also
            // treated as running in a browser.
            controller.setAppletState((getAppletContext().getApplets() != null));
        }catch(ClassCastException e){
            controller.setAppletState(true);
        }

        // main reads this 700×600 size back through getSize to set the standalone frame's
        // preferred size.
        setSize(700,600);
        setLayout(new BorderLayout(5,0));

        JPanel menuPanel = createMenuPanel();
        add(menuPanel,BorderLayout.EAST);

        cardPanel = new JPanel();
        add(cardPanel,BorderLayout.CENTER);

        // Each card is named by its string key: "init", "srcPnl", "interPnl", "domPnl" and
        // "waitPnl". CardLayout shows the first card added, "init", until another card is selected
        // by name.
        cardPanel.setLayout(new CardLayout());

        JPanel initPnl = new JPanel(new BorderLayout());
        JEditorPane welcomePane = new JEditorPane ("text/html","<html><body style=\"margin-left:50px\"><h1>Welcome to Domino Portraits</h1><br>"+
        		"To proceed please select an image<br>and click start to begin generating the image." +
        		"<h3> Authors </h3>"+
        		"<br>Alex Doe, Sam Roe, Kim Poe, Lee Moe <br><br>{a.doe | s.roe | k.poe | l.moe}@portraits.example" +
        		"<br><br><a href=\"http://portraits.example\" target=\"_top\"> Sample Research Lab </a></body></html>");
        welcomePane.setEditable(false);
        // Only ACTIVATED events are acted on, so hovering a link does nothing. Standalone,
        // showDocument opens a small message frame instead of a browser page.
        welcomePane.addHyperlinkListener(new HyperlinkListener(){
            public void hyperlinkUpdate(HyperlinkEvent e){
                if(e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)){
                    getAppletContext().showDocument( e.getURL() );
                }
            }
        });
        initPnl.add(welcomePane,BorderLayout.CENTER);
        welcomePane.setBackground(initPnl.getBackground());
        JPanel southLogo = new JPanel(new BorderLayout());
        // Both logos resolve relative to the code base: one through the context's getImage, the
        // other through Applet.getImage. Only a malformed URL is caught, and then the logo strip
        // is left empty.
        try{
        	Image img = getAppletContext().getImage(new URL(getCodeBase(),"4cLogo.png"));
        	JLabel logo = new JLabel(new ImageIcon(img));
        	southLogo.add(logo,BorderLayout.WEST);
        	Image imgSFI = getImage(getCodeBase(),"sfiLogo.png");
        	JLabel logoSFI = new JLabel(new ImageIcon(imgSFI));
        	southLogo.add(logoSFI,BorderLayout.EAST);
        }catch(MalformedURLException e){
        	
        }
        
        initPnl.add(southLogo,BorderLayout.SOUTH);
        cardPanel.add(initPnl,"init");
        
        JScrollPane sp = new JScrollPane();
        // The source panel is the only view that receives the controller.
        activePanel = srcPnl = new SourcePanel(controller);
        sp.setViewportView(srcPnl);
        cardPanel.add(sp,"srcPnl");

        sp = new JScrollPane();
        interPnl = new IntermediatePanel();
        sp.setViewportView(interPnl);
        cardPanel.add(sp,"interPnl");

        sp = new JScrollPane();
        domPnl = new DominoPanel(2);
        sp.setViewportView(domPnl);
        cardPanel.add(sp, "domPnl" );
        // Only resize events matter here. Every resize of the domino scroll pane asks domPnl to
        // recompute its layout.
        sp.addComponentListener( new ComponentListener(){
            public void componentResized(ComponentEvent e) {
                domPnl.resize();
            }
            public void componentHidden(ComponentEvent e) {
            }
            public void componentMoved(ComponentEvent e) {
            }
            public void componentShown(ComponentEvent e) {
            }
        });

        // One listener is shared by both scrollbars. It calls domPnl.scroll only while a drag is
        // in progress, when getValueIsAdjusting is true, and ignores the final settle event.
        AdjustmentListener adjListen = new AdjustmentListener(){
            public void adjustmentValueChanged(AdjustmentEvent e ){
                if(e.getValueIsAdjusting()){
                    domPnl.scroll();
                }
            }
        };

        sp.getVerticalScrollBar().addAdjustmentListener(adjListen);
        sp.getHorizontalScrollBar().addAdjustmentListener(adjListen);
        // Both bars are always shown, so the viewport size does not jump when content grows past
        // it.
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);


        JPanel waitPnl = new JPanel();
        waitPnl.add(new JLabel("<html><h1>Generating</h1><br>When the portrait is generated <br>it will be displayed here.<br>"+
        "However for larger sets of dominos it can take<br>some time so please be patient</html>"));
        cardPanel.add(waitPnl,"waitPnl");

        // The stage buttons exist here because createMenuPanel ran earlier in init. They stay
        // disabled until something enables them.
        srcBtn.setEnabled(false);
        grayBtn.setEnabled(false);
        avgBtn.setEnabled(false);
        domBtn.setEnabled(false);
        numBtn.setEnabled(false);
        restricted = false;
    }

    @Override
    public void start(){
        // The permission probe runs only while the applet's layout is not yet valid. If reading
        // the user.home directory is denied, the bundled sample image is loaded instead of waiting
        // for a file.
        if(!isValid()){	//Falls back to a default image when file access is not permitted
            try{
                FilePermission testPer = new FilePermission(System.getProperty("user.home"),"read");
                AccessController.checkPermission(testPer);
            }catch(AccessControlException e){
                showBackupImage();
            }
        }
    }

    //This sets up all the menu Panels.
    private JPanel createMenuPanel(){

        // SpringLayout stacks the parts top to bottom: zoom box, stage-one menu, Grayscale,
        // Averaged Grid, Numbered Grid and the final-stage menu. Each part's NORTH edge hangs from
        // the SOUTH edge of the part above it.
        JPanel menu = new JPanel();
        SpringLayout layout = new SpringLayout();
        menu.setLayout(layout);
        zInBtn = new JButton("+");
        zOutBtn = new JButton("-");
        zRstBtn = new JButton("Reset");
        zInBtn.addActionListener(controller);
        zOutBtn.addActionListener(controller);
        zRstBtn.addActionListener(controller);
        // Zoom-in is fixed at 49 px wide with its natural height, and zoom-out copies that size so
        // the pair matches.
        zInBtn.setPreferredSize(new Dimension(49,zInBtn.getPreferredSize().height));
        zOutBtn.setPreferredSize(zInBtn.getPreferredSize());
        zInBtn.setEnabled(false);
        zOutBtn.setEnabled(false);
        zRstBtn.setEnabled(false);
        JPanel zoomPnl = new JPanel();
        zoomPnl.setBorder(new TitledBorder("Zoom:"));
        zoomPnl.setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        zoomPnl.add(zInBtn,cons);
        cons.gridx = 1;
        zoomPnl.add(zOutBtn,cons);
        // gridy takes gridx's old value, 1, and gridx then drops to 0. Reset therefore lands in
        // row 1, column 0, and spans both columns under the + and − buttons.
        cons.gridy = cons.gridx--;
        cons.gridwidth = 2;
        cons.fill = GridBagConstraints.HORIZONTAL;
        zoomPnl.add(zRstBtn,cons);
        menu.add(zoomPnl);
        layout.putConstraint(SpringLayout.NORTH, zoomPnl, 5, SpringLayout.NORTH, menu);
        layout.putConstraint(SpringLayout.EAST, zoomPnl, 0, SpringLayout.EAST, menu);

        srcBtn = new JButton("Source");
        grayBtn = new JButton("Grayscale");
        avgBtn = new JButton("Averaged Grid");
        numBtn = new JButton("Numbered Grid");
        domBtn = new JButton("Domino Portrait");


        // Four stage buttons copy domBtn's preferred size so they share one width. domBtn keeps
        // its own size.
        Dimension btnDimension = domBtn.getPreferredSize();

        srcBtn.setPreferredSize(btnDimension);
        grayBtn.setPreferredSize(btnDimension);
        avgBtn.setPreferredSize(btnDimension);
        numBtn.setPreferredSize(btnDimension);
        //Set up the Source Menu
        JPanel sOneMenu = createStageOneMenu();
        JPanel sFinMenu = createFinalStageMenu();

        menu.add(sOneMenu);
        layout.putConstraint(SpringLayout.NORTH, sOneMenu, 10, SpringLayout.SOUTH, zoomPnl);
        // Pins the outer menu's west edge to the stage-one menu and its east edge 3 px past it, so
        // the whole column takes its width from sOneMenu.
        layout.putConstraint(SpringLayout.WEST, menu, 0, SpringLayout.WEST, sOneMenu );
        layout.putConstraint(SpringLayout.EAST, menu, 3, SpringLayout.EAST, sOneMenu );



        //Set up the Gray Scale Menu
        menu.add( grayBtn );
        layout.putConstraint(SpringLayout.NORTH, grayBtn, 5, SpringLayout.SOUTH, sOneMenu);
        // The −10 offset right-aligns each stage button 10 px inside the stage-one menu's right
        // edge.
        layout.putConstraint(SpringLayout.EAST, grayBtn, -10, SpringLayout.EAST, sOneMenu);
        grayBtn.addActionListener(controller);

        //Set up the Grid Averaging Menu
        menu.add( avgBtn );
        layout.putConstraint(SpringLayout.NORTH, avgBtn, 5, SpringLayout.SOUTH, grayBtn);
        layout.putConstraint(SpringLayout.EAST, avgBtn, -10, SpringLayout.EAST, sOneMenu);
        avgBtn.addActionListener(controller);

        //Set up the Grid Numbering Menu
        menu.add( numBtn );
        layout.putConstraint(SpringLayout.NORTH, numBtn, 5, SpringLayout.SOUTH, avgBtn);
        layout.putConstraint(SpringLayout.EAST, numBtn, -10, SpringLayout.EAST, sOneMenu);
        numBtn.addActionListener(controller);


        //Set up the Domino Portrait Menu
        menu.add(sFinMenu);
        layout.putConstraint(SpringLayout.NORTH, sFinMenu, 5, SpringLayout.SOUTH, numBtn);

        return menu;
    }

    //Sets up the Source menu of the program
    private JPanel createStageOneMenu(){

        // Sub menu containing Toggle Grid, Select File, the set-count spinner, the method radio
        // buttons and Start. It is then wrapped with srcBtn in a null-layout panel.
        JPanel menu = new JPanel();
        SpringLayout layout = new SpringLayout();
        menu.setLayout(layout);

        tglGridBtn = new JButton("Toggle Grid");
        tglGridBtn.addActionListener(controller);
        menu.add(tglGridBtn);
        layout.putConstraint(SpringLayout.NORTH,tglGridBtn,20,SpringLayout.NORTH,menu);
        layout.putConstraint(SpringLayout.WEST,tglGridBtn,2,SpringLayout.WEST,menu);
        tglGridBtn.setEnabled(false);

        selectBtn = new JButton("Select File");
        menu.add(selectBtn);
        layout.putConstraint(SpringLayout.NORTH,selectBtn,5,SpringLayout.SOUTH, tglGridBtn);
        layout.putConstraint(SpringLayout.WEST,selectBtn,2,SpringLayout.WEST,menu);
        selectBtn.addActionListener(controller);
        // Select File copies Toggle Grid's preferred size so the two buttons line up.
        selectBtn.setPreferredSize(tglGridBtn.getPreferredSize());

        JLabel numSets = new JLabel("Number of Sets:");
        menu.add(numSets);
        layout.putConstraint(SpringLayout.NORTH, numSets, 5, SpringLayout.SOUTH, selectBtn);
        layout.putConstraint(SpringLayout.WEST, numSets,2, SpringLayout.WEST,menu);
        //Spinner that steps through perfect squares only
        SpinnerNumberModel spinModel = new SpinnerNumberModel(){
            private static final long serialVersionUID = -5593321515682276690L;
            @Override
            public Object getNextValue(){
                return (int)Math.pow(
                    Math.sqrt(
                        this.getNumber().intValue()
                    )+1
                ,2);
            }
            @Override
            public Object getPreviousValue(){
                return (int)Math.pow(
                    Math.sqrt(
                        this.getNumber().intValue()
                    )-1
                ,2);
            }

            @Override
            public void setValue(Object newVal){
                // Only Integer values are accepted; anything else fails this cast. The value is
                // snapped to the nearest square and clamped to 1–10000. For example, 20 gives
                // √≈4.47, rounds to 4 and becomes 16, while 21 gives √≈4.58, rounds to 5 and
                // becomes 25.
                Integer val = (Integer)newVal;
                val = (int)Math.pow(Math.round(Math.sqrt(val)),2);
                val = Math.min(Math.max(val,1),10000);
                super.setValue(val);
            }

        };

        spinModel.setMinimum(1);
        JSpinner setSpinner = new JSpinner(spinModel);
        // The controller's getNumSets value is squared to give the spinner's start value, so 3
        // shows as 9 sets. The value passes through the snapping setValue above.
        setSpinner.setValue((int)Math.pow(controller.getNumSets(),2));
        // The same controller also receives change events from the chooser's tabbed pane. This
        // name lets a listener tell the spinner apart through getName.
        setSpinner.setName("SetSpinner");
        setSpinner.addChangeListener(controller);
        setSpinner.setPreferredSize(new Dimension(60,setSpinner.getPreferredSize().height));
        setSpinner.setToolTipText("<html><h3>The number of sets of double nine dominos</h3>"+
                "Note that the numbers need to be perfect squares </html>");

        menu.add(setSpinner);
        layout.putConstraint(SpringLayout.NORTH,setSpinner, 5, SpringLayout.SOUTH, selectBtn);
        layout.putConstraint(SpringLayout.WEST,setSpinner,4,SpringLayout.EAST,numSets);
        layout.putConstraint(SpringLayout.EAST,setSpinner,-4,SpringLayout.EAST,menu);



        lpRB = new JRadioButton("Linear Programming");
        mcfRB = new JRadioButton("Min Cost Flow");
        locRB = new JRadioButton("MCF & Local Search");
        //The Linear Programming option is disabled
        lpRB.setEnabled(false);
        // The group makes the three choices exclusive, with Min Cost Flow selected at start. The
        // Linear Programming button stays in the group but is disabled, so it cannot be picked.
        ButtonGroup bGroup = new ButtonGroup();
        bGroup.add(lpRB);
        bGroup.add(mcfRB);
        bGroup.add(locRB);
        mcfRB.setSelected(true);

        lpRB.setToolTipText("<html><h3>Linear Programming:</h3>Use a linear solver to implement a Linear Programming<br>"+
                "model to solve the min cost flow.<p style=\"margin-top:3px; margin-left:3px;font-style:italic; font-size:x-small;\">"+
                "This option is slower than the Min Cost Flow and provides<br />the same results, only here for experimental purposes."+
                "</p></html>");
        mcfRB.setToolTipText("<html><h3>Min Cost Flow</h3>Use the SSP algorithm<br>"+
                "to solve the min cost flow.<p style=\"margin-top:3px; margin-left:3px;font-style:italic; font-size:x-small;\">"+
                "This is the fastest of the three options.</p></html>");
        locRB.setToolTipText("<html><h3>Min Cost Flow & Local Search</h3>Solves the min cost flow problem and then performs edge<br />"+
        "detection to improve the pattern in the important areas of the picture.<p style=\"margin-top:3px; margin-left:3px;font-style:italic; font-size:x-small;\">"+
        "This option is slower than the Min Cost Flow but provides a better final image."+
        "</p></html>");

        JPanel methodSubPanel = new JPanel(new GridLayout(3,1));
        methodSubPanel.add(lpRB);
        methodSubPanel.add(mcfRB);
        methodSubPanel.add(locRB);
        methodSubPanel.setBorder(new TitledBorder("Method:"));
        menu.add(methodSubPanel);

        layout.putConstraint(SpringLayout.NORTH,methodSubPanel,5, SpringLayout.SOUTH, numSets);
        // The sub menu's left and right edges follow the method panel, so that panel's preferred
        // width sets the width of the whole stage-one menu.
        layout.putConstraint(SpringLayout.WEST,menu,2,SpringLayout.WEST,methodSubPanel);
        layout.putConstraint(SpringLayout.EAST,menu,2,SpringLayout.EAST,methodSubPanel);

        startBtn = new JButton("Start");
        menu.add(startBtn);
        layout.putConstraint(SpringLayout.NORTH,startBtn, 5, SpringLayout.SOUTH, methodSubPanel);
        layout.putConstraint(SpringLayout.EAST,startBtn,-4,SpringLayout.EAST,menu);
        // The sub menu's bottom sits 2 px below Start, which gives SpringLayout a preferred height
        // for the panel.
        layout.putConstraint(SpringLayout.SOUTH,menu,2,SpringLayout.SOUTH,startBtn);
        startBtn.addActionListener(controller);
        startBtn.setEnabled(false);

        menu.setBorder(new TitledBorder(""));

        stageOneSubMenu = menu;

        // A null layout positions the Source button and the sub menu by absolute bounds, computed
        // once from the preferred sizes at this moment.
        JPanel border = stageOneMenu = new JPanel();

        border.add(srcBtn);

        srcBtn.addActionListener(controller);
        border.add(menu);

        border.setLayout(null);

        Dimension dBtn = srcBtn.getPreferredSize();
        Dimension dMenu = menu.getPreferredSize();


        // The Source button sits at the top right, 10 px in from the sub menu's right edge. For a
        // 180 px menu and a 90 px button, x = 80. The sub menu starts 15 px lower, so the button
        // overlaps its titled border.
        srcBtn.setBounds( dMenu.width - dBtn.width-10, 0 , dBtn.width, dBtn.height );
        menu.setBounds( 0 , 15 , dMenu.width, dMenu.height );

        // Reserves the sub menu's size plus the 15 px offset, because a null-layout panel cannot
        // compute its own preferred size.
        border.setPreferredSize(new Dimension(dMenu.width, dMenu.height+15));

        return border;
    }

    //Creates all the buttons and contains the necessary action listeners.
    private JPanel createFinalStageMenu(){
        // Builds the Domino Portrait button above a hidden sub menu containing Stop, Save, Print,
        // a status label and a busy indicator, mirroring the overlap used by the stage-one menu.
        JPanel menu = stageFinSubMenu = new JPanel();
        SpringLayout layout = new SpringLayout();
        menu.setLayout(layout);
        domBtn.addActionListener(controller);

        stopBtn = new JButton("Stop");
        menu.add(stopBtn);
        stopBtn.addActionListener(controller);
        // The sub menu's top starts 10 px below domBtn's top, so this 23 px offset keeps Stop
        // clear of the button that overlaps the border.
        layout.putConstraint(SpringLayout.NORTH,stopBtn,23, SpringLayout.NORTH,menu);
        saveBtn = new JButton("Save Portrait");
        menu.add(saveBtn);
        saveBtn.addActionListener(controller);
        layout.putConstraint(SpringLayout.NORTH,saveBtn,5, SpringLayout.SOUTH,stopBtn);
        layout.putConstraint(SpringLayout.WEST,stopBtn,2,SpringLayout.WEST,menu);
        layout.putConstraint(SpringLayout.WEST,saveBtn,2,SpringLayout.WEST,menu);

        printBtn = new JButton("Print");
        menu.add(printBtn);
        printBtn.addActionListener(controller);
        layout.putConstraint(SpringLayout.NORTH,printBtn,5, SpringLayout.SOUTH,saveBtn);
        layout.putConstraint(SpringLayout.WEST,printBtn,2,SpringLayout.WEST,menu);

        // Stop and Print copy Save Portrait's preferred size so all three share one width.
        stopBtn.setPreferredSize(saveBtn.getPreferredSize());
        printBtn.setPreferredSize(saveBtn.getPreferredSize());

        procLbl = new JLabel();
        menu.add(procLbl);

        layout.putConstraint(SpringLayout.NORTH, procLbl, 2, SpringLayout.SOUTH, printBtn);
        // The status label is the lowest part and fixes the sub menu's height, even though it
        // starts hidden.
        layout.putConstraint(SpringLayout.SOUTH, menu, 0, SpringLayout.SOUTH, procLbl);
        procLbl.setVisible(false);

        busyPnl = new BusyPanel();
        menu.add(busyPnl);
        // The busy panel shares Stop's 23 px top offset and sits 10 px in from the right, level
        // with the Stop button.
        layout.putConstraint(SpringLayout.NORTH, busyPnl,23, SpringLayout.NORTH, menu);
        layout.putConstraint(SpringLayout.EAST, busyPnl,-10, SpringLayout.EAST, menu);
        busyPnl.setVisible(false);
        menu.setBorder( new TitledBorder("") );


        JPanel border = new JPanel();
        layout = new SpringLayout();
        border.setLayout(layout);
        border.add(domBtn);
        border.add(menu);
        menu.setVisible(false);

        // The wrapper's top is domBtn's top and its bottom is the sub menu's bottom. Its left and
        // right edges follow stageOneMenu, so both stage menus share one width.
        layout.putConstraint(SpringLayout.NORTH, border, 0, SpringLayout.NORTH, domBtn );
        layout.putConstraint(SpringLayout.NORTH, menu, 10, SpringLayout.NORTH, domBtn );
        layout.putConstraint(SpringLayout.SOUTH, border, 0, SpringLayout.SOUTH, menu );
        layout.putConstraint(SpringLayout.EAST, domBtn, -10, SpringLayout.EAST, border );
        layout.putConstraint(SpringLayout.EAST, border, 0, SpringLayout.EAST, stageOneMenu );
        layout.putConstraint(SpringLayout.WEST, border, 0, SpringLayout.WEST, stageOneMenu );
        layout.putConstraint(SpringLayout.EAST, menu, 0, SpringLayout.EAST, border );
        layout.putConstraint(SpringLayout.WEST, menu, 0, SpringLayout.WEST, border );

        return border;
    }

    //Displays a frame showing the fileChooser for the program.
    public void showFileChooser(File currentDir, boolean isOpen){
        // Open mode builds a tabbed window with a file tab and a camera tab. Save mode builds a
        // plain save dialog. In both modes, choosing or cancelling is reported to the controller.
        try{
            if(isOpen){
                //If there is already an open file chooser frame simply display that frame.
                if(fChooseFrame!=null){
                    fChooseFrame.toFront();
                    return;
                }
                JFileChooser fChoose = new JFileChooser();
                fChoose.addActionListener(controller);
                if(currentDir != null)
                    fChoose.setCurrentDirectory(currentDir);
                fChoose.setFileFilter(new ImageFilter(true));
                fChoose.setAccessory(new ImagePreview(fChoose));

                // On close this stops the camera first, then disposes the frame, then clears the
                // field so the next open call starts afresh.
                fChooseFrame = new JFrame(){
                    private static final long serialVersionUID = 3093779473144472569L;
                    @Override
                    public void dispose(){
                        if(camera!=null)
                            camera.stop();
                        super.dispose();
                        fChooseFrame = null;

                    }
                };

                JTabbedPane tabbedPane = new JTabbedPane();
                fChooseFrame.add(tabbedPane);
                // The file chooser is tab 0 and the camera panel is tab 1, so setEnabledAt(1, …)
                // below disables the camera tab.
                tabbedPane.add("File",fChoose);

                JLayeredPane camPnl = new JLayeredPane();
                SpringLayout layout = new SpringLayout();
                camPnl.setLayout(layout);
                tabbedPane.add("Camera",camPnl);
                tabbedPane.addChangeListener(controller);

                JButton cnclBtn = new JButton("Cancel");
                try{
                	// The camera class is chosen by whether os.name contains "mac". If the class
                	// needed at run time is absent, the resulting NoClassDefFoundError is caught
                	// below and the camera tab is disabled.
                	if(System.getProperty("os.name").toLowerCase().contains("mac"))
                		camera = new AppleCamera();
                	else
                		camera = new JMFCamera();
                    	
                    if(!camera.hasCamera()){
                        tabbedPane.setEnabledAt(1,false);
                    }
                    else{
                        camPnl.add(camera);
                        capBtn = new JButton("Capture");
                        camPnl.add(capBtn);
                        capBtn.addActionListener(controller);

                        layout.putConstraint(SpringLayout.NORTH, camera, 10, SpringLayout.NORTH, camPnl);
                        layout.putConstraint(SpringLayout.WEST, camera, 10, SpringLayout.WEST, camPnl);
                        // Capture is placed directly left of Cancel, with their bottom edges
                        // aligned. Cancel's own constraints are added later, which works because
                        // SpringLayout resolves all constraints at layout time.
                        layout.putConstraint(SpringLayout.SOUTH, capBtn, 0, SpringLayout.SOUTH, cnclBtn);
                        layout.putConstraint(SpringLayout.EAST, capBtn, 0, SpringLayout.WEST, cnclBtn);
                    }
                }catch(NoClassDefFoundError e){
                    tabbedPane.setEnabledAt(1,false);
                }

                camPnl.add(cnclBtn);
                cnclBtn.addActionListener(controller);
                layout.putConstraint(SpringLayout.SOUTH, cnclBtn, -10, SpringLayout.SOUTH, camPnl);
                layout.putConstraint(SpringLayout.EAST, cnclBtn, -10, SpringLayout.EAST, camPnl);
                fChooseFrame.setSize( tabbedPane.getPreferredSize() );
                // The camera panel takes the file chooser's preferred size, so switching tabs does
                // not change the content size.
                camPnl.setPreferredSize( fChoose.getPreferredSize() );
                fChooseFrame.setVisible(true);
                fChooseFrame.addWindowListener(controller);
            }else{
                JFileChooser fChoose = new JFileChooser();
                fChoose.setFileFilter( new ImageFilter(false));
                fChoose.setDialogType( JFileChooser.SAVE_DIALOG );
                fChoose.addActionListener(controller);
                if( currentDir != null)
                    fChoose.setCurrentDirectory( currentDir );
                fChooseFrame = new JFrame(){
                    private static final long serialVersionUID = -6120526640213785069L;
                    @Override
                    public void dispose(){
                        super.dispose();
                        fChooseFrame = null;
                    }
                };
                fChooseFrame.add(fChoose);
                fChooseFrame.setSize(fChoose.getPreferredSize());
                fChooseFrame.setVisible(true);
                fChooseFrame.addWindowListener(controller);
            }
        }catch(AccessControlException e){
            showBackupImage();
        }
    }

    //Displays a default image in the case of limited permissions from the user.
    private void showBackupImage(){
        // Building an ImageIcon waits for the image to load. If the sample cannot be read, its
        // width and height come back as −1.
        Image img = new ImageIcon( getImage(getCodeBase(), "samples/pearlcut.jpg")).getImage();
        //Check for the fact no image at all is being returned
        try{
            // A −1 size makes this constructor throw IllegalArgumentException, which leads to the
            // second dialog below. Otherwise the image is copied into a TYPE_3BYTE_BGR buffer for
            // the source panel.
            BufferedImage bufImg = new BufferedImage( img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_3BYTE_BGR );
            Graphics g = bufImg.getGraphics();
            g.drawImage(img,0,0,null);
            g.dispose();
            // The controller is notified of a selection with no file before the source panel
            // receives the pixels.
            controller.selectFile(true,null);
            srcPnl.setImage(bufImg);
            JOptionPane.showMessageDialog( this, "Applet is running in a restricted sandbox.\n"+
                    "A default image has been loaded, and opening,\n"+
                    "saving files and printing have been disabled",
                    "Permission Error",
                    JOptionPane.ERROR_MESSAGE );
            // Restricted mode is entered only after the sample image has loaded, and file
            // selection is turned off from then on.
            restricted = true;
            selectBtn.setEnabled(false);
        }catch(IllegalArgumentException ex){
            JOptionPane.showMessageDialog( this, "Error loading backup image, please refresh your browser."
                    ,
                    "Permission Error",
                    JOptionPane.ERROR_MESSAGE );
        }
    }

    //Allows the testing of the Domino Applet to take place standalone.
    private class AppletViewer extends JFrame implements AppletStub, AppletContext{

        private static final long serialVersionUID = -2652711375353286819L;

        /**
         * This frame acts as both stub and context. Its getAppletContext returns itself, so every
         * context call made by the applet lands in the methods below.
         */
        public AppletViewer(){
            setTitle("Domino Portraits");
        }

        public void appletResize(int width, int height) {
            setSize(new Dimension(width,height));
        }

        public URL getCodeBase() {
            // Relative names such as "samples/pearlcut.jpg" resolve beside the logo file. If the
            // logo is not on the class path this returns null, new URL(null, name) throws
            // MalformedURLException, and init ignores that.
            return ClassLoader.getSystemResource("4cLogo.png"); //Resources are resolved relative to the logo's location
        }

        public AppletContext getAppletContext() {
            return this;
        }

        /**
         * ImageIO.read returns null for formats it cannot decode. An I/O failure is printed and
         * also produces null.
         */
        public Image getImage(URL url) {
            Image img = null;
            try {
                img = ImageIO.read(url);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return img;
        }

        /**
         * The URL is ignored. A small frame tells the user to visit the site in a browser.
         */
        public void showDocument(URL url) {
            JFrame f = new JFrame("Sample Research Lab");
            f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            f.setSize(new Dimension(400,100));
            JLabel l = new JLabel("<html><h3> Please visit www.portraits.example on your web browser</h3></html>");
            f.add(l);
            f.setVisible(true);
        }

        /**
         * The remaining context and stub methods are inert and return null. getApplets returning
         * null is what makes init record the standalone state.
         */
        public URL getDocumentBase() {
            return null;
        }

        public String getParameter(String name) {
            return null;
        }

        public Applet getApplet(String name) {
            return null;
        }

        public Enumeration<Applet> getApplets() {
            return null;
        }

        public AudioClip getAudioClip(URL url) {
            return null;
        }

        public InputStream getStream(String key) {
            return null;
        }

        public Iterator<String> getStreamKeys() {
            return null;
        }

        public void setStream(String key, InputStream stream) throws IOException {

        }

        public void showDocument(URL url, String target) {

        }

        public void showStatus(String status) {

        }

    }

    @Override
	public void destroy()  {
        // Cancels domPnl.tRender while holding that object's monitor, then lets JApplet finish its
        // teardown.
        synchronized(domPnl.tRender){
            domPnl.tRender.cancel();
        }
		super.destroy();
	}
	public static void main(String[] args){
        
        // Steps must run in this order. The stub is attached before init so that getAppletContext
        // and getCodeBase inside init reach the frame. init runs before the applet is added and
        // the frame is sized.
        FrontEnd applet = new FrontEnd();
        AppletViewer staticFrame = applet.new AppletViewer();
        applet.setStub(staticFrame);
        applet.init();
        staticFrame.add(applet);
        staticFrame.setPreferredSize(applet.getSize());
        staticFrame.pack();


        staticFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        try{
        // Places the frame on the second screen. With only one screen the index is out of range,
        // the exception is swallowed, and the default location is kept.
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[1];
        staticFrame.setLocation(device.getDefaultConfiguration().getBounds().getLocation());
        }catch(Exception e){
        }
        staticFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        // main never calls start, so the permission probe there does not run when the program is
        // started standalone.
        staticFrame.setVisible(true);
        try{
        	// The arguments are joined with spaces to rebuild a path that contains spaces. With no
        	// argument the applet starts with no image; if loading fails, the exception is ignored.
        	if(args.length > 0)
        		applet.controller.selectFile(true, new File( String.join(" ", args) ));
        }catch(Exception e){
           
        }
    }
}
