package telravex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Main window of the curve handler utility. Reads curves from files or from
 * the connected instrument, writes them back to files or to the instrument,
 * and shows the loaded curve in a table and a chart.
 */
public class TelraVexUI extends JFrame {

    private Curve curve = new Curve();		// Data object
    Curve loadedCurve = null;		// Curve being loaded
    int chartMargin = 5;			// Space around rim of chart
    JFreeChart chart = null;			// Plot chart
    private XYSeries chartSeries = new XYSeries("Curve Data");
    InstrumentConnection connection = null; // Instrument IO stream object
    ChartPanel chartPanel = null;		// JFreeChart viewer component
    Timer curveTimer = null;		// Thread timer for file and instrument IO
    Timer operationTimer = null;	// Thread timer for file and instrument IO
    Timer pollTimer = null;		// Timer that places the first chart once the container has a size
    boolean busy = false;			// Set while an operation is running
    LinkedList pendingList = null; 	// List for queueing during IO operations
    private Action curveAction = null;
    private Action operationAction = null;
    private Action pollAction = null;
    private JFileChooser fileChooser = null;
    private String host = null;
    private String modelNumber = null;
    private JLabel logoLabel;
    JPanel chartContainer;
    private JTextField setpointLimitField;
    private JTextField curveNameField;
    private JScrollPane tableScrollPane;
    private JTable dataTable;
    private JTextField serialField;
    private JTextField formatField;
    private JPanel mainPanel;
    private JButton deleteButton;
    JDialog fileDialog;
    private JButton ipCancelButton;
    private JButton ipOkButton;
    private JDialog ipDialog;
    private JTextField ipField;
    private JButton selectCancelButton;
    private JButton selectOkButton;
    JComboBox curveCombo;
    private JLabel ipLabel;
    private JLabel nameLabel;
    private JLabel serialLabel;
    private JLabel setpointLabel;
    private JLabel formatLabel;
    private JDialog messageDialog;
    private JLabel messageLabel;
    private JButton readFileButton;
    private JButton readInstrumentButton;
    JDialog selectDialog;
    private JPanel selectPanel;
    private JButton writeFileButton;
    private JButton writeInstrumentButton;

    /**
     * Launches the UI.
     *
     * @param args
     */
    public static void main(String args[]) {
        // The frame is built on the event dispatch thread, so the blocking steps in the
        // constructor hold that thread until they finish.
        EventQueue.invokeLater(new UiLauncher());
    }

    /** 
     * Constructor.
     * 
     * 1) Initialize GUI
     * 2) Open connection to instrument
     * 3) Initialize and start timers
     * 4) Initialize file chooser
	 * 
     */
    public TelraVexUI() {
        // Set the look and feel to the system default look.
        try {
            // This runs before initComponents so that every component is created with the system
            // look and feel. If it fails, the default look and feel stays in effect.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Init GUI
        initComponents();

        // Get host name from the javaws.host property. If there is none then display IP dialog
        host = System.getProperty("javaws.host");
        if (host == null) {
            // A modal dialog blocks here until onIpOk or onIpKeyReleased hides it, so host is set
            // before the connection below is created.
            ipDialog.setSize(265, 130);
            ipDialog.setVisible(true);
        }

        // Connect to instrument
        connection = new InstrumentConnection(host, 7777);
        connection.start();

        // Wait until the connection succeeds or fails
        while (!connection.isConnected() && !connection.isFailed()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        // Get model number from connected instrument
        try {
            modelNumber = queryModelNumber(connection);
            // if model 370, show error and exit application
            if(modelNumber.contains("370")){
                JOptionPane.showMessageDialog(this, 
                        "Model 370 emulation mode is not supported. Please configure "
                        + "Emulation Mode setting to \"None\", then reconnect.",
                        "Model 370 emulation mode not supported",JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        } catch (IOException ex) {
            Logger.getLogger(TelraVexUI.class.getName()).log(Level.SEVERE, null, ex);
            // showMessageDialog blocks until the user dismisses it, so the program exits only
            // afterwards.
            JOptionPane.showMessageDialog(this,ex.getMessage(),
                    "Error getting instrument model number", JOptionPane.ERROR_MESSAGE);
            // System Error
            System.exit(0);
        }

        // set if scientific notation is allowed
        curve.setScientificNotation(allowsScientificNotation());

        // initialize timers
        curveAction = new ReadCurveAction(this);
        operationAction = new CurveListAction(this);
        pollAction = new ChartRefreshAction(this);
        curveTimer = new Timer(100, curveAction);
        operationTimer = new Timer(100, operationAction);
        pollTimer = new Timer(100, pollAction);
        // Only the poll timer runs all the time. The curve and operation timers start when an
        // operation begins. All three fire every 100 ms on the event thread.
        pollTimer.start();

        // set up file chooser
        fileChooser = new CurveFileChooser(this);
    }

    int confirmOverwrite(File file) {
        // Returns the index of the chosen option, where 0 is YES_OPTION. Closing the dialog
        // returns CLOSED_OPTION. With a null parent, the dialog is centered on the screen and not
        // on this frame.
        return JOptionPane.showOptionDialog(null,
                "File " + file.getAbsolutePath() + " already exists.\n"
                + "OK to overwrite?",
                "Save Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, null, null);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        fileDialog = new JDialog();
        selectDialog = new JDialog();
        selectPanel = new JPanel();
        selectOkButton = new JButton();
        selectCancelButton = new JButton();
        curveCombo = new JComboBox<>();
        messageDialog = new JDialog();
        messageLabel = new JLabel();
        ipDialog = new JDialog();
        ipLabel = new JLabel();
        ipField = new JTextField();
        ipOkButton = new JButton();
        ipCancelButton = new JButton();
        mainPanel = new JPanel();
        readFileButton = new JButton();
        writeFileButton = new JButton();
        readInstrumentButton = new JButton();
        writeInstrumentButton = new JButton();
        deleteButton = new JButton();
        nameLabel = new JLabel();
        serialLabel = new JLabel();
        serialField = new JTextField();
        setpointLabel = new JLabel();
        setpointLimitField = new JTextField();
        tableScrollPane = new JScrollPane();
        dataTable = new JTable();
        chartContainer = new JPanel();
        formatField = new JTextField();
        formatLabel = new JLabel();
        curveNameField = new JTextField();
        logoLabel = new JLabel();

        fileDialog.getContentPane().setLayout(new AbsoluteLayout());

        selectDialog.setTitle("Select Curve");
        selectDialog.setAlwaysOnTop(true);
        selectDialog.setBounds(new Rectangle(0, 0, 340, 120));
        selectDialog.setName("Select Curve"); // NOI18N
        selectDialog.setResizable(false);
        selectDialog.addComponentListener(new ComponentHiddenListener(this));
        selectDialog.getContentPane().setLayout(new AbsoluteLayout());

        selectPanel.setFocusable(false);
        selectPanel.setPreferredSize(new Dimension(340, 70));
        selectPanel.setLayout(new AbsoluteLayout());

        selectOkButton.setText("OK");
        selectOkButton.addActionListener(new SelectOkListener(this));
        selectPanel.add(selectOkButton, new AbsoluteConstraints(80, 50, 80, 20));

        selectCancelButton.setText("Cancel");
        selectCancelButton.addActionListener(new SelectCancelListener(this));
        selectPanel.add(selectCancelButton, new AbsoluteConstraints(170, 50, 80, 20));

        selectPanel.add(curveCombo, new AbsoluteConstraints(20, 20, 300, -1));

        selectDialog.getContentPane().add(selectPanel, new AbsoluteConstraints(0, 0, 340, 80));

        messageDialog.setBounds(new Rectangle(0, 0, 340, 120));
        messageDialog.getContentPane().setLayout(new AbsoluteLayout());

        messageLabel.setFont(new Font("Arial", 0, 12)); // NOI18N
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("messageDialogLabel");
        messageDialog.getContentPane().add(messageLabel, new AbsoluteConstraints(0, 0, 340, 90));

        // The window close button does nothing, so the dialog closes only through its buttons or
        // the Enter key.
        ipDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        ipDialog.setTitle("Enter IP address");
        ipDialog.setAlwaysOnTop(true);
        ipDialog.setModal(true);
        ipDialog.setResizable(false);
        ipDialog.getContentPane().setLayout(new AbsoluteLayout());

        ipLabel.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        ipLabel.setText("Enter IP address or hostname");
        ipDialog.getContentPane().add(ipLabel, new AbsoluteConstraints(10, 10, -1, -1));

        ipField.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        ipField.addActionListener(new IpFieldActionListener(this));
        ipField.addKeyListener(new KeyReleaseListener(this));
        ipDialog.getContentPane().add(ipField, new AbsoluteConstraints(10, 40, 230, -1));

        ipOkButton.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        ipOkButton.setText("OK");
        ipOkButton.addActionListener(new IpOkListener(this));
        ipDialog.getContentPane().add(ipOkButton, new AbsoluteConstraints(50, 70, 70, -1));

        ipCancelButton.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        ipCancelButton.setText("Cancel");
        ipCancelButton.addActionListener(new StopListener(this));
        ipDialog.getContentPane().add(ipCancelButton, new AbsoluteConstraints(130, 70, -1, -1));

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Northwind Embedded Curve Handler Utility v1.4");
        setBounds(new Rectangle(0, 0, 683, 545));
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("LogoIcon16.png")));
        // The frame has a fixed size, so the absolute positions and the chart bounds computed once
        // in createChart stay valid.
        setResizable(false);
        addComponentListener(new ShowListener(this));

        mainPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2));
        mainPanel.setLayout(new AbsoluteLayout());

        readFileButton.setText("<html><center>Read from File</center></html>");
        readFileButton.setMargin(new Insets(1, 0, 1, 0));
        readFileButton.addActionListener(new ReadFileListener(this));
        mainPanel.add(readFileButton, new AbsoluteConstraints(10, 10, 90, -1));

        writeFileButton.setText("<html><center>Write to File</center></html>");
        writeFileButton.setMargin(new Insets(1, 0, 1, 0));
        writeFileButton.addActionListener(new WriteFileListener(this));
        mainPanel.add(writeFileButton, new AbsoluteConstraints(260, 10, 110, -1));

        readInstrumentButton.setText("<html><center>Read from Instrument</center></html>");
        readInstrumentButton.setMargin(new Insets(1, 0, 1, 0));
        readInstrumentButton.addActionListener(new ReadInstrumentListener(this));
        mainPanel.add(readInstrumentButton, new AbsoluteConstraints(110, 10, 140, -1));

        writeInstrumentButton.setText("<html><center>Write to Instrument</center></html>");
        writeInstrumentButton.setMargin(new Insets(1, 0, 1, 0));
        writeInstrumentButton.addActionListener(new WriteInstrumentListener(this));
        mainPanel.add(writeInstrumentButton, new AbsoluteConstraints(380, 10, 130, -1));

        deleteButton.setText("<html><center>Delete from Instrument</center></html>");
        deleteButton.setMargin(new Insets(1, 0, 1, 0));
        deleteButton.addActionListener(new DeleteCurveListener(this));
        mainPanel.add(deleteButton, new AbsoluteConstraints(520, 10, 150, -1));

        nameLabel.setFont(new Font("MS Sans Serif", 0, 10)); // NOI18N
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameLabel.setText("Curve Name");
        mainPanel.add(nameLabel, new AbsoluteConstraints(10, 40, -1, 20));

        serialLabel.setFont(new Font("MS Sans Serif", 0, 10)); // NOI18N
        serialLabel.setHorizontalAlignment(SwingConstants.CENTER);
        serialLabel.setText("Curve Serial Number");
        mainPanel.add(serialLabel, new AbsoluteConstraints(10, 70, -1, 20));

        serialField.setEditable(false);
        mainPanel.add(serialField, new AbsoluteConstraints(120, 70, 110, -1));

        setpointLabel.setFont(new Font("MS Sans Serif", 0, 10)); // NOI18N
        setpointLabel.setHorizontalAlignment(SwingConstants.LEFT);
        setpointLabel.setText("Setpoint Limit (K)");
        mainPanel.add(setpointLabel, new AbsoluteConstraints(10, 100, -1, 20));

        setpointLimitField.setEditable(false);
        mainPanel.add(setpointLimitField, new AbsoluteConstraints(101, 100, 130, -1));

        dataTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null}
            },
            new String [] {
                "Point", "Sensor Unit", "Temperature"
            }
        ));
        // Disabling the table makes it display-only, since its rows are rebuilt from the curve on
        // every displayCurve.
        dataTable.setEnabled(false);
        tableScrollPane.setViewportView(dataTable);

        mainPanel.add(tableScrollPane, new AbsoluteConstraints(10, 160, 220, 350));

        chartContainer.setBackground(new Color(204, 204, 204));
        chartContainer.setBorder(BorderFactory.createEtchedBorder());
        chartContainer.addComponentListener(new ComponentShownListener(this));

        GroupLayout chartContainerLayout = new GroupLayout(chartContainer);
        chartContainer.setLayout(chartContainerLayout);
        chartContainerLayout.setHorizontalGroup(chartContainerLayout.createParallelGroup(GroupLayout.LEADING).add(0, 426, Short.MAX_VALUE));
        chartContainerLayout.setVerticalGroup(chartContainerLayout.createParallelGroup(GroupLayout.LEADING).add(0, 406, Short.MAX_VALUE));

        mainPanel.add(chartContainer, new AbsoluteConstraints(240, 100, 430, 410));

        formatField.setEditable(false);
        mainPanel.add(formatField, new AbsoluteConstraints(80, 130, 150, -1));

        formatLabel.setFont(new Font("MS Sans Serif", 0, 10)); // NOI18N
        formatLabel.setHorizontalAlignment(SwingConstants.LEFT);
        formatLabel.setText("Data Format");
        mainPanel.add(formatLabel, new AbsoluteConstraints(10, 130, -1, 20));

        curveNameField.setEditable(false);
        curveNameField.addFocusListener(new CurveFocusListener(this));
        mainPanel.add(curveNameField, new AbsoluteConstraints(80, 40, 150, -1));

        logoLabel.setIcon(new ImageIcon(getClass().getResource("/telravex/TelraVexLogo.png"))); // NOI18N
        mainPanel.add(logoLabel, new AbsoluteConstraints(240, 40, 430, -1));

        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        contentLayout.setHorizontalGroup(contentLayout.createParallelGroup(GroupLayout.LEADING).add(contentLayout.createSequentialGroup().add(mainPanel, GroupLayout.PREFERRED_SIZE, 678, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        contentLayout.setVerticalGroup(contentLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, contentLayout.createSequentialGroup().add(mainPanel, GroupLayout.PREFERRED_SIZE, 518, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        getAccessibleContext().setAccessibleName("Northwind Embedded Curve Handler Utility - Version 1.4");
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Callback functions">
    /**
     * No handling.
     *
     * @param evt
     */
    private void onComponentResized(ComponentEvent evt) {
    }

    /**
     * No handling.
     *
     * @param evt
     */
    final void onFrameShown(ComponentEvent evt) {
    }

    /**
     * No handling.
     *
     * @param evt
     */
    final void onComponentHidden(ComponentEvent evt) {
    }

    /**
     * Enables the controls.
     *
     * @param evt
     */
    final void onComponentShown(ComponentEvent evt) {
        setControlsEnabled(true);
    }

    /**
     * Starts the write operation, or reports that no curve is loaded.
     *
     * @param evt
     */
    final void onWriteInstrument(ActionEvent evt) {
        // A null name means no curve has been read yet, because the initial Curve is created
        // without one.
        if (curve.getName() == null) {
            JOptionPane.showMessageDialog(null,
                    "Unable to write curve to instrument as no curve has been loaded. \n"
                    + "Please load a curve by clicking the \"Read from File\" or the \"Read from Instrument\" button and try again.",
                    "Unable to Write Curve to Instrument",
                    JOptionPane.OK_OPTION);

        } else {
            runOperation("Write Curve to Instrument");
        }
    }

    final void onSelectCancel(ActionEvent evt) {
        selectDialog.setVisible(false);
        setControlsEnabled(true);
    }

    final void onSelectOk(ActionEvent evt) {
        selectDialog.setVisible(false);
        setControlsEnabled(false);
        CurveEntry selected = (CurveEntry) curveCombo.getSelectedItem();
        // The branch is chosen by the dialog title, which runOperation sets from its action
        // string: "Read Curve from Instrument" and "Write Curve to Instrument" match the first two
        // tests, and "Delete Curve from Instrument" contains neither word, so it falls through to
        // the delete branch. Renaming an action string changes which branch runs.
        if (selectDialog.getTitle().indexOf("Read") >= 0) {
            loadedCurve = new Curve(allowsScientificNotation());
            loadedCurve.readFromInstrument(selected.curveNumber, connection);
            // The read continues asynchronously. curveTimer is started only on the read and write
            // paths.
            curveTimer.start();
        } else if (selectDialog.getTitle().indexOf("Write") >= 0) {
            // Any answer but OK, or closing the dialog, skips the overwrite.
            if (JOptionPane.showConfirmDialog(null,
                    "Are you sure you want to overwrite curve \""
                    + selected.toString() + "\"?", "Confirm Overwrite Curve", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                try {
                    // Delete the existing curve
                    connection.query("CRVDEL " + Integer.toString(selected.curveNumber));
                    // Update curveEntry object with new curve name
                    selected.curveName = curve.getName();
                    // Initiate the download operation
                    curve.writeToInstrument(selected.curveNumber, connection);
                    curveTimer.start();
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(null,
                            "An I/O Exception occurred while attempting to write the curve to the instrument.",
                            "I/O Error", JOptionPane.OK_OPTION);
                    e.printStackTrace();
                    setControlsEnabled(true);
                }
            } else {
                setControlsEnabled(true);
            }
        } // Must be deleting a curve
        else {
            // Confirm the delete operation
            if (JOptionPane.showConfirmDialog(null,
                    "Are you sure you want to delete \""
                    + selected.toString() + "\" from the instrument?", "Confirm Delete Curve", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                try {
                    // Prepare delete curve command followed by a header? command
                    String response = connection.query("CRVDEL " + Integer.toString(selected.curveNumber)
                            + "; CRVHDR? " + Integer.toString(selected.curveNumber));
                    // Take the curve name from the header response
                    selected.curveName = response.split(",")[0].replaceAll("\\s+$", "");
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(null,
                            "An I/O Exception occurred while attempting to delete the curve from the instrument.",
                            "I/O Error", JOptionPane.OK_OPTION);
                    e.printStackTrace();
                }
            }
            // The delete path re-enables the controls whether or not the delete was confirmed.
            setControlsEnabled(true);
        }
    }

    final void onDeleteCurve(ActionEvent evt) {
        runOperation("Delete Curve from Instrument");
    }

    private void onFocusGained(FocusEvent evt) {
    }

    final void onFocusLost(FocusEvent evt) {
    }

    final void onReadFile(ActionEvent evt) {
        // Configure as an open dialog box
        fileChooser.resetChoosableFileFilters();
        fileChooser.addChoosableFileFilter(new CurveFileFilter(this, 3));
        fileDialog.setTitle("Read Curve From File");
        fileDialog.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("LogoIcon16.png")));
        if (fileChooser.showOpenDialog(fileDialog) == JFileChooser.APPROVE_OPTION) {
            // Keep a reference to the current curve object
            Curve tmp = curve;
            // Parse the input file
            try {
                loadedCurve = new Curve(allowsScientificNotation());
                loadedCurve.loadFile(fileChooser.getSelectedFile().getPath());
                displayCurve(loadedCurve);
            } catch (FileNotFoundException e) {
                // If the file selected doesn't exist anymore (modified by file manager)
                JOptionPane.showMessageDialog(null,
                        "The file you selected cannot be found.",
                        "File Error",
                        JOptionPane.OK_OPTION);
                e.printStackTrace();
            } catch (IOException e) {
                if (tmp.isEmpty()) {
                    clearCurveDisplay();
                } else {
                    displayCurve(tmp);
                }
                // If an I/O exception is thrown then restore the current curve and show error
                curve = tmp;
                JOptionPane.showMessageDialog(null,
                        "A File I/O Exception has occured.",
                        "File I/O Error",
                        JOptionPane.OK_OPTION);
                e.printStackTrace();
            } catch (Exception e) {
                if (tmp.isEmpty()) {
                    clearCurveDisplay();
                } else {
                    displayCurve(tmp);
                }
                // If the file could not be parsed, restore the current curve and notify the user
                curve = tmp;
                JOptionPane.showMessageDialog(null,
                        "The file you selected is not in the correct format.",
                        "File Format Error",
                        JOptionPane.OK_OPTION);
                e.printStackTrace();
            }
        }
    }

    final void onReadInstrument(ActionEvent evt) {
        runOperation("Read Curve from Instrument");
    }

    final void onWriteFile(ActionEvent evt) {
        // The same null-name test as in onWriteInstrument.
        if (curve.getName() == null) {
            JOptionPane.showMessageDialog(null,
                    "Unable to write curve to file as no curve has been loaded. \n"
                    + "Please load a curve by clicking the \"Read from File\" or the \"Read from Instrument\" button and try again.",
                    "Unable to Write Curve to File",
                    JOptionPane.OK_OPTION);

        } else {
            // Configure as a save dialog box
            fileChooser.resetChoosableFileFilters();
            fileChooser.addChoosableFileFilter(new CurveFileFilter(this, 1));
            fileChooser.addChoosableFileFilter(new CurveFileFilter(this, 2));
            // With this setting off, the save dialog only offers the two curve filters, so the
            // "XLS" test below always sees one of them. resetChoosableFileFilters keeps this
            // setting, so later open dialogs also lack the accept-all filter.
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileDialog.setTitle("Write Curve to File");
            fileDialog.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("LogoIcon16.png")));


            if (fileChooser.showSaveDialog(fileDialog) == JFileChooser.APPROVE_OPTION) {
                try {
                    // The output writer is chosen from the filter description, not from the file
                    // name.
                    if (fileChooser.getFileFilter().getDescription().indexOf("XLS") >= 0) {
                        curve.downloadTemplate(host, fileChooser.getSelectedFile().getPath());
                    } else {
                        curve.saveAs340(fileChooser.getSelectedFile().getPath());
                    }
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(null,
                            "A File I/O Exception has occured.",
                            "File I/O Error",
                            JOptionPane.OK_OPTION);
                    e.printStackTrace();
                }
            }
        }
    }

    final void onIpFieldAction(ActionEvent evt) {
    }

    /**
     * Enter does the same as the OK button: it stores the typed host and hides the modal dialog,
     * which lets the constructor continue.
     */
    final void onIpKeyReleased(KeyEvent evt) {
        // Wait for enter key pressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Save ip address selection
            host = ipField.getText();
            ipDialog.setVisible(false);
        }
    }

    final void onIpOk(ActionEvent evt) {
        // Save ip address selection
        host = ipField.getText();
        ipDialog.setVisible(false);
    }

    /**
     * Exits the application.
     *
     * @param evt
     */
    final void onExit(ActionEvent evt) {
        System.exit(0);
    }

    //</editor-fold>
    final void displayCurve(Curve curve) {
        // The row count equals the point count, so a curve with no points shows an empty table.
        Object data[][] = new Object[curve.getPointCount()][3];

        curveNameField.setText(curve.getName());
        serialField.setText(curve.getSerialNumber());
        setpointLimitField.setText(curve.getSetPointLimit());
        formatField.setText(curve.getDataFormatName() + " vs Kelvin");

        // This assignment must come before updateChartData, because that method reads this.curve
        // and not the parameter. Once it runs, a later failure in this method still leaves the new
        // curve as the current one.
        this.curve = curve;

        // Build data table
        for (int i = 0; i < curve.getPointCount(); i++) {
            // Point numbers in the table are 1-based, while curve indexes are 0-based.
            data[i][0] = new Integer(i + 1);
            data[i][1] = new Double(curve.getRawFirst(i));
            data[i][2] = new Double(curve.getRawSecond(i));
        }

        // Make the table visible now
        dataTable.setModel(new DefaultTableModel(data, new String[]{"Point", curve.getDataFormatName(), "Kelvin"}));

        // Refresh the chart
        updateChartData();

        chart.setTitle(curve.getSerialNumber());
        chart.getXYPlot().getRangeAxis().setLabel(curve.getDataFormatName());
        // Requires createChart to have run, because chart and chartPanel start out null.
        chartPanel.restoreAutoBounds();
    }

    private void clearCurveDisplay() {
        curveNameField.setText("");
        serialField.setText("");
        setpointLimitField.setText("");
        formatField.setText("");
        dataTable.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null}
                },
                new String[]{
                    "Point", "Sensor Unit", "Temperature"
                }));
        // Rebuilds the chart, which still shows whatever points chartSeries holds.
        createChart();
    }

    /**
     * Steps 1 to 3 of createChart: creates and formats the JFreeChart without placing it.
     */
    final void prepareChart() {
        // Create a dataset
        XYSeriesCollection dataSet = new XYSeriesCollection();
        dataSet.addSeries(chartSeries);
        // Create a chart
        this.chart = ChartFactory.createXYLineChart("Curve Graph", "Kelvin", "Units",
                dataSet, PlotOrientation.VERTICAL, false, true,
                false);
        // Set the overall background to match the panel container
        chart.setBackgroundPaint(new Color(200, 200, 200));
        // Get the plot for formatting
        XYPlot plot = chart.getXYPlot();
        // Set the white plot background
        plot.setBackgroundPaint(Color.WHITE);
        // Make both axis blue
        plot.setDomainGridlinePaint(Color.BLUE);
        plot.setRangeGridlinePaint(Color.BLUE);
    }

    /**
     * Creates and places a new JFreeChart in the chartContainer panel, in place of the previous one.
     *
     * 1) Creates a dataset from the chart series. 2) Creates and formats a new
     * JFreeChart that uses the dataset. 3) Formats the plot. 4) Adds the chart
     * to the container.
     */
    final void createChart() {
        prepareChart();
        // The first panel comes from ChartRefreshAction before any curve can be read.
        chartContainer.remove(chartPanel);
        // Create the JFreeChart viewer panel
        chartPanel = new ChartPanel(chart);
        // Add the chart to the container
        chartContainer.add(chartPanel);
        // Size to the container minus some chart margin around the edges
        chartPanel.setBounds(this.chartMargin,
                this.chartMargin, chartContainer.getWidth()
                - this.chartMargin * 2, chartContainer.getHeight()
                - this.chartMargin * 2);
    }

    /**
     * Clear all points from the chart series and reloads the JFreeChart.
     *
     * 1) Clear the chartSeries. 2) Add the X and Y values of each point one
     * at a time. 3) Update the series in the chart.
     */
    private void updateChartData() {
        // Get the internal copy of the array
        double sensor[] = curve.getSecondColumn();
        double temp[] = curve.getFirstColumn();
        // Delete any previously loaded points
        chartSeries.clear();
        int pointCount = curve.getPointCount();

        // Assumes both column arrays hold at least getPointCount() entries.
        for (int i = 0; i < pointCount; i++) {
            chartSeries.add(sensor[i], temp[i], false);
        }
        // Update the chart data
        chartSeries.fireSeriesChanged();
    }

    /**
     * Creates and starts a thread which performs an instrument operation.
     * 1) Disable the window controls. 2) Create the operation thread. 3) Save
     * an action string that is passed with the timer events. 4) Start the
     * thread and operation timer.
     *
     * @param action String name of the active operation (for example "Read
     * Curve from Instrument")
     */
    private void runOperation(String action) {
        // Create the operation thread (with this frame as a parameter)
        Thread operationThread = new Thread(new CurveListReader(this));

        // The title must be set before the worker starts, because onSelectOk later reads it to
        // decide between read, write and delete. The same string is also sent with the operation
        // timer events.
        selectDialog.setTitle(action);

        // Disable window controls
        setControlsEnabled(false);
        // Mark an operation as running and start the thread
        this.busy = true;
        operationThread.start();
        // Set the timer event to have the active command
        operationTimer.setActionCommand(action);
        // Monitor system status via timer action
        operationTimer.start();
    }

    /**
     * Synchronized on this frame because pendingList is shared with code running off the event
     * thread.
     */
    synchronized void setPendingList(LinkedList list) {
        pendingList = list;
    }

    /**
     * Enables/disables all of the buttons.
     *
     * @param value
     */
    void setControlsEnabled(boolean value) {
        readFileButton.setEnabled(value);
        writeFileButton.setEnabled(value);
        readInstrumentButton.setEnabled(value);
        writeInstrumentButton.setEnabled(value);
        deleteButton.setEnabled(value);
    }


    /**
     * Query instrument model number.
     * @throws IOException
     */
    private String queryModelNumber(InstrumentConnection connection) throws IOException {
        // Execute the identification command
        String response = connection.query("*IDN?");
        // Parse the response
        String fields[] = response.split(",");
        // The model is taken from the second comma-separated field, which must contain "MODEL".
        // The first five characters are then dropped. For example, a response "X,MODEL372,123"
        // gives fields[1] = "MODEL372" and returns "372".
        String modelNum = fields[1];
        if (!modelNum.contains("MODEL")) {
            throw new IOException("*IDN? returned invalid response: " + response);
        } else {
            return modelNum.substring(5);
        }
    }

    /**
     * Returns false for models 371 and 372, otherwise true.
     * @return 
     */
    private boolean allowsScientificNotation() {
        // The comparison is exact, so only the strings "371" and "372" give false. The result
        // decides whether scientific notation is allowed and is passed to every new Curve.
        if(modelNumber.equals("371") || modelNumber.equals("372"))
           return false;
        return true;
    }
}
