/*
 * Shows a fixed-layout dialog that reports a printer service's identity and live status, and can
 * print a test slip. The no-argument constructor builds every widget. The service constructor
 * chains to it and attaches the StandardPrinterService. doModal reads that service to fill the
 * four text areas, then blocks as a modal dialog. Button clicks arrive in actionPerformed, where
 * Print sends the same identity text to the printer and cuts the paper. runCheckStatusThread
 * starts a PrinterStatusPoller that reads the shared polling flag and writes the package-visible
 * check boxes and power label; stopCheckStatusThread ends it by clearing that flag.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import jpos.JposException;

public class POSPrinterCheckHealthDialog extends JDialog implements ActionListener {

    private final JPanel contentPanel = new JPanel();
    private JLabel printResultLabel;
    private JButton printButton;
    private JButton closeButton;
    /**
     * Package-visible so PrinterStatusPoller, in the same package, can tick these boxes and set
     * powerStateLabel from the printer's status.
     */
    JCheckBox paperNearEndBox;
    JCheckBox paperEmptyBox;
    JCheckBox coverOpenBox;
    JLabel powerStateLabel;
    private JTextArea serviceDescriptionArea;
    private JTextArea serviceVersionArea;
    private JTextArea deviceDescriptionArea;
    private JTextArea deviceNameArea;
    /**
     * Null after the no-argument constructor; doModal and the Print action both read it, so it
     * must be set before either runs.
     */
    public StandardPrinterService service;

    Thread checkThread;
    PrinterStatusPoller statusPoller;

    /**
     * Loop condition for PrinterStatusPoller: set true by runCheckStatusThread and cleared by
     * stopCheckStatusThread.
     */
    boolean polling = false;

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        try {
            // Uses the no-argument constructor, so the dialog shows its built-in text and has no
            // service attached.
            POSPrinterCheckHealthDialog dialog = new POSPrinterCheckHealthDialog();
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public POSPrinterCheckHealthDialog(StandardPrinterService service) {
        // Chaining to this() first builds all widgets, and only then are the title, always-on-top
        // and fixed size applied.
        this();
        this.service = service;
        this.setTitle("POSPrinter Check Health - Interactive");
        this.setAlwaysOnTop(true);
        this.setResizable(false);
    }

    /**
     * Create the dialog.
     */
    public POSPrinterCheckHealthDialog() {
        setFont(new Font("Arial", Font.PLAIN, 12));
        setBounds(100, 100, 450, 307);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setFont(new Font("Arial", Font.PLAIN, 12));
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // With no layout manager, each component sits exactly at its setBounds rectangle inside
        // the 450 by 307 window, so moving or resizing a widget means editing those numbers by
        // hand.
        contentPanel.setLayout(null);
        {
            closeButton = new JButton("Close");
            closeButton.addActionListener(this);
            closeButton.setFont(new Font("Arial", Font.PLAIN, 12));
            closeButton.setBounds(338, 231, 84, 28);
            contentPanel.add(closeButton);
            // actionPerformed matches on this command rather than on the button text, so the Close
            // label can change without breaking it.
            closeButton.setActionCommand("Cancel");
        }
        {
            // No action command is set here, so the button's command is its text "Print", which
            // actionPerformed matches; renaming the button would stop printing.
            printButton = new JButton("Print");
            printButton.addActionListener(this);
            printButton.setFont(new Font("Arial", Font.PLAIN, 12));
            printButton.setBounds(43, 10, 117, 39);
            contentPanel.add(printButton);
        }

        JSeparator separator = new JSeparator();
        separator.setBounds(12, 107, 410, 2);
        contentPanel.add(separator);

        printResultLabel = new JLabel("- Print Result -");
        printResultLabel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
        printResultLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        printResultLabel.setHorizontalAlignment(SwingConstants.CENTER);
        printResultLabel.setBounds(12, 59, 176, 38);
        contentPanel.add(printResultLabel);

        coverOpenBox = new JCheckBox("Cover Open");
        coverOpenBox.setFont(new Font("Arial", Font.PLAIN, 12));
        coverOpenBox.setBounds(196, 53, 105, 23);
        contentPanel.add(coverOpenBox);

        paperEmptyBox = new JCheckBox("Paper Empty");
        paperEmptyBox.setFont(new Font("Arial", Font.PLAIN, 12));
        paperEmptyBox.setBounds(303, 53, 119, 23);
        contentPanel.add(paperEmptyBox);

        paperNearEndBox = new JCheckBox("Paper NearEnd");
        paperNearEndBox.setFont(new Font("Arial", Font.PLAIN, 12));
        paperNearEndBox.setBounds(303, 78, 123, 23);
        contentPanel.add(paperNearEndBox);

        JLabel powerStateTitle = new JLabel("Power State :");
        powerStateTitle.setFont(new Font("Arial", Font.PLAIN, 12));
        powerStateTitle.setBounds(208, 22, 84, 15);
        contentPanel.add(powerStateTitle);

        // Reads Online until the poller writes the first real state.
        powerStateLabel = new JLabel("Online");
        powerStateLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        powerStateLabel.setBounds(291, 22, 129, 15);
        contentPanel.add(powerStateLabel);

        JLabel serviceDescriptionLabel = new JLabel("ServiceDescription :");
        serviceDescriptionLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        serviceDescriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        serviceDescriptionLabel.setBounds(12, 120, 127, 15);
        contentPanel.add(serviceDescriptionLabel);

        JLabel serviceVersionLabel = new JLabel("ServiceVersion :");
        serviceVersionLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        serviceVersionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        serviceVersionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        serviceVersionLabel.setBounds(12, 158, 127, 15);
        contentPanel.add(serviceVersionLabel);

        JLabel deviceDescriptionLabel = new JLabel("DeviceDescription :");
        deviceDescriptionLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        deviceDescriptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        deviceDescriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        deviceDescriptionLabel.setBounds(12, 178, 127, 15);
        contentPanel.add(deviceDescriptionLabel);

        JLabel deviceNameLabel = new JLabel("DeviceName :\r\n");
        deviceNameLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        deviceNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        deviceNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        deviceNameLabel.setBounds(12, 198, 127, 15);
        contentPanel.add(deviceNameLabel);

        // Each text area is disabled and unfocusable but keeps black text and the label
        // background, so it reads like a label while still wrapping lines; doModal replaces the
        // text set here.
        serviceDescriptionArea = new JTextArea();
        serviceDescriptionArea.setFont(new Font("Arial", Font.PLAIN, 12));
        serviceDescriptionArea.setBackground(UIManager.getColor("Label.background"));
        serviceDescriptionArea.setEnabled(false);
        serviceDescriptionArea.setFocusable(false);
        serviceDescriptionArea.setEditable(false);
        serviceDescriptionArea.setDisabledTextColor(Color.BLACK);
        serviceDescriptionArea.setAutoscrolls(false);
        serviceDescriptionArea.setText("SAMPLECO JavaPOS Service, \r\nCopyRight (c) SAMPLECO.\r\n\r\n");
        // This area is 39 pixels high, about twice the others, to hold the two-line service
        // description.
        serviceDescriptionArea.setBounds(151, 119, 271, 39);
        contentPanel.add(serviceDescriptionArea);

        serviceVersionArea = new JTextArea();
        serviceVersionArea.setFont(new Font("Arial", Font.PLAIN, 12));
        serviceVersionArea.setText("1.13.0");
        serviceVersionArea.setFocusable(false);
        serviceVersionArea.setEnabled(false);
        serviceVersionArea.setEditable(false);
        serviceVersionArea.setDisabledTextColor(Color.BLACK);
        serviceVersionArea.setBackground(UIManager.getColor("Label.background"));
        serviceVersionArea.setAutoscrolls(false);
        serviceVersionArea.setBounds(151, 156, 271, 19);
        contentPanel.add(serviceVersionArea);

        deviceDescriptionArea = new JTextArea();
        deviceDescriptionArea.setFont(new Font("Arial", Font.PLAIN, 12));
        deviceDescriptionArea.setText("SAMPLECO Device");
        deviceDescriptionArea.setFocusable(false);
        deviceDescriptionArea.setEnabled(false);
        deviceDescriptionArea.setEditable(false);
        deviceDescriptionArea.setDisabledTextColor(Color.BLACK);
        deviceDescriptionArea.setBackground(UIManager.getColor("Label.background"));
        deviceDescriptionArea.setAutoscrolls(false);
        deviceDescriptionArea.setBounds(151, 176, 271, 19);
        contentPanel.add(deviceDescriptionArea);

        deviceNameArea = new JTextArea();
        deviceNameArea.setFont(new Font("Arial", Font.PLAIN, 12));
        deviceNameArea.setText("---");
        deviceNameArea.setFocusable(false);
        deviceNameArea.setEnabled(false);
        deviceNameArea.setEditable(false);
        deviceNameArea.setDisabledTextColor(Color.BLACK);
        deviceNameArea.setBackground(UIManager.getColor("Label.background"));
        deviceNameArea.setAutoscrolls(false);
        deviceNameArea.setBounds(151, 196, 271, 19);
        contentPanel.add(deviceNameArea);

    }

    public void doModal() {
        // Needs service set; each call re-reads all four values, so the dialog shows the service's
        // current values.
        deviceDescriptionArea.setText(service.getPhysicalDeviceDescription());
        deviceNameArea.setText(service.getPhysicalDeviceName());
        // Inserting a line break after each "Compatible" splits the description across the
        // two-line area; text without that word stays on one line.
        serviceDescriptionArea.setText(service.getDeviceServiceDescription().replace("Compatible", "Compatible\n"));
        serviceVersionArea.setText(service.getDeviceServiceVersion() + "");

        // Setting modal before showing makes setVisible block the caller until Close hides the
        // dialog.
        setModal(true);
        setVisible(true);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands are compared case-insensitively; any other command does nothing.
        if (e.getActionCommand().equalsIgnoreCase("Cancel")) {
            this.setVisible(false);
        } else if (e.getActionCommand().equalsIgnoreCase("Print")) {
            // Builds four CRLF-ended lines: service description, service version, device
            // description and device name.
            String tmp = "";
            tmp += service.getDeviceServiceDescription() + "\r\n";
            tmp += service.getDeviceServiceVersion() + "\r\n";
            tmp += service.getPhysicalDeviceDescription() + "\r\n";
            tmp += service.getPhysicalDeviceName() + "\r\n";
            // Adds one blank line per getRecLinesToPaperCut so the text feeds past the cutter;
            // with a value of 3, the slip is four text lines plus three empty ones. The getter is
            // read again on each loop test.
            for (int i = 0 ; i < service.getRecLinesToPaperCut();i++) {
                tmp += "\r\n";
            }
            try {
                // Prints to station 2 and then calls cutPaper(100); if printNormal throws, the cut
                // is skipped.
                service.printNormal(2, tmp);

                service.cutPaper(100);

                printResultLabel.setText("Success print.");
            } catch (JposException exp) {
                // The error code is appended with no space, so code 111 shows as "Fail to
                // print.111".
                printResultLabel.setText("Fail to print." + exp.getErrorCode());
                exp.printStackTrace();
            }

        }

    }
    
    public void runCheckStatusThread() {
        // The flag must be true before start, or the poller's loop would exit on its first test.
        polling = true;
        statusPoller = new PrinterStatusPoller(this);
        
        checkThread = new Thread(statusPoller);
        // A daemon thread does not keep the JVM running once other threads end. Calling this
        // method again while a poller runs starts a second thread, and both stop on the same flag.
        checkThread.setDaemon(true);
        checkThread.start();
    }
    
    public void stopCheckStatusThread() {
        // Only clears the flag; the poller ends after its current pass, so one more status update
        // can follow this call.
        polling = false;
    }
}
