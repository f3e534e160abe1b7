/*
 * Shows a fixed-size, always-on-top Swing dialog with a status label, three track fields and a
 * Close button for an interactive check-health run. A background CheckHealthTask fills the fields
 * from the service. runCheckStatusThread starts it and stopCheckStatusThread stops it, through the
 * shared checkRunning flag. doModal blocks its caller until the dialog is hidden, so the poller
 * must be started before doModal or from another thread.
 */
package com.bixolon.jpos.services.msr.command;

import com.bixolon.jpos.services.msr.MsrBaseService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class MSRCheckHealthDialog extends JDialog implements ActionListener {

    private final JPanel panel = new JPanel();
    MsrBaseService service;
    Thread checkThread;
    CheckHealthTask checkTask;

    /**
     * Shared with CheckHealthTask, which keeps looping only while this is true.
     */
    boolean checkRunning = false;

    private JButton closeButton;
    JTextField track1Field;
    JTextField track2Field;
    JTextField track3Field;
    private JLabel statusLabel;

    /**
     * Create the dialog.
     */
    public MSRCheckHealthDialog(MsrBaseService service) {

        this.setAlwaysOnTop(true);
        setResizable(false);
        setTitle("MSR Check Health - Interactive");
        this.service = service;

        setBounds(100, 100, 450, 245);
        getContentPane().setLayout(new BorderLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(panel, BorderLayout.CENTER);
        // With a null layout, each component below is placed by its setBounds pixel rectangle, so
        // moving one means changing its coordinates.
        panel.setLayout(null);
        {
            closeButton = new JButton("Close");
            closeButton.setSelected(true);
            closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            closeButton.addActionListener(this);
            closeButton.setBounds(335, 163, 87, 32);
            panel.add(closeButton);
        }

        track1Field = new JTextField();
        track1Field.setDragEnabled(true);
        track1Field.setBackground(new Color(255, 255, 255));
        track1Field.setBounds(88, 70, 334, 21);
        panel.add(track1Field);
        track1Field.setColumns(10);

        track2Field = new JTextField();
        track2Field.setBackground(new Color(255, 255, 255));
        track2Field.setDoubleBuffered(true);
        track2Field.setBounds(88, 101, 334, 21);
        panel.add(track2Field);
        track2Field.setColumns(10);

        track3Field = new JTextField();
        track3Field.setBackground(new Color(255, 255, 255));
        track3Field.setDoubleBuffered(true);
        track3Field.setBounds(88, 132, 334, 21);
        panel.add(track3Field);
        track3Field.setColumns(10);

        JLabel track1Label = new JLabel("Track1 data");
        track1Label.setBounds(12, 73, 73, 15);
        panel.add(track1Label);

        JLabel track2Label = new JLabel("Track2 data");
        track2Label.setBounds(12, 104, 73, 15);
        panel.add(track2Label);

        JLabel track3Label = new JLabel("Track3 data");
        track3Label.setBounds(12, 135, 73, 15);
        panel.add(track3Label);

        statusLabel = new JLabel("Ready to input msr data.");
        statusLabel.setBounds(12, 23, 410, 15);
        panel.add(statusLabel);
        closeButton.setFocusable(true);
    }

    /**
     * A modal setVisible(true) blocks the calling thread until the dialog is hidden, here by the
     * Close button.
     */
    public void doModal() {
        this.setModal(true);
        this.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        // A JButton's default action command is its label, so this matches the Close button. The
        // dialog is only hidden, not disposed, and the polling thread keeps running until
        // stopCheckStatusThread is called.
        if (cmd.equalsIgnoreCase("Close")) {
            this.setVisible(false);
        }
    }

    /**
     * Each call creates and starts a new daemon thread, so the JVM can exit without waiting for
     * it.
     */
    public void runCheckStatusThread() {
        this.checkRunning = true;
        checkTask = new CheckHealthTask(this);
        checkThread = new Thread(checkTask);
        checkThread.setDaemon(true); // 쓰레드가 끝나지 않더라고 메인메소드가 죽으면 따라죽음
        checkThread.start();
    }

    /**
     * Only clears the flag. The task sees it at its next loop check, within about 50 ms, and then
     * returns.
     */
    public void stopCheckStatusThread() {
        this.checkRunning = false;
    }

}
