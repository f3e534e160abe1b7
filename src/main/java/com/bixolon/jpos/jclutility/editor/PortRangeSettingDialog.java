/*
 * Lets the user edit a serial port range and a local TCP port range, stored in the portrange
 * property group. The constructor places every widget at fixed coordinates and then hides the TCP
 * checkbox, labels and spinners, so only the serial spinner shows. init must be called after
 * construction to load the stored values into all widgets, the hidden ones included.
 * actionPerformed serves both buttons and the checkbox: Save writes all four keys with one
 * PropUtil.writeProperties call and disposes the dialog, Close disposes it without writing, and
 * the checkbox turns the two TCP spinners on or off.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.prop.PropUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class PortRangeSettingDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1733876428828015646L;
	private JButton okButton;
	private JButton cancelButton;
	private JSpinner spinner;

	public PortRangeSettingDialog() {
		setResizable(false);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Port range setting");
		setBounds(100, 100, 446, 215);
		// With a null layout nothing is sized automatically, so each widget below needs its own
		// setBounds call or it will not appear.
		getContentPane().setLayout(null);
	
		{
			okButton = new JButton("Save");
			okButton.setBounds(139, 145, 73, 23);
			getContentPane().add(okButton);
			// A button's action command defaults to its text, so "Save" must stay equal to
			// ACTIONCMD_SAVE for actionPerformed to recognise it.
			okButton.addActionListener(this);
			getRootPane().setDefaultButton(okButton);
		}
		{
			cancelButton = new JButton("Close");
			cancelButton.setBounds(227, 145, 73, 23);
			getContentPane().add(cancelButton);
		}
		{
			JLabel lblSerialPortRange = new JLabel("Serial port range :");
			lblSerialPortRange.setHorizontalAlignment(SwingConstants.TRAILING);
			lblSerialPortRange.setBounds(73, 13, 138, 15);
			getContentPane().add(lblSerialPortRange);
		}
		
		spinner = new JSpinner();
		spinner.setBounds(223, 10, 48, 22);
		getContentPane().add(spinner);
		// Serial range runs from 2 to 100 in steps of 1 and starts at 2.
		spinner.setModel(new SpinnerNumberModel(2, 2, 100, 1));
		
		lblLocalTcpPort = new JLabel("Local tcpport range start :");
		lblLocalTcpPort.setHorizontalAlignment(SwingConstants.TRAILING);
		lblLocalTcpPort.setBounds(12, 73, 199, 15);
		getContentPane().add(lblLocalTcpPort);
		
		spinnerLocalTcpStart = new JSpinner();
		// Bounds 1 to 65535 cover every non-zero TCP port number.
		spinnerLocalTcpStart.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
		spinnerLocalTcpStart.setBounds(223, 70, 77, 22);
		getContentPane().add(spinnerLocalTcpStart);
		
		lblLocalTcpportRange = new JLabel("Local tcpport range end :");
		lblLocalTcpportRange.setHorizontalAlignment(SwingConstants.TRAILING);
		lblLocalTcpportRange.setBounds(22, 101, 189, 15);
		getContentPane().add(lblLocalTcpportRange);
		
		spinnerLocalTcpEnd = new JSpinner();
		spinnerLocalTcpEnd.setModel(new SpinnerNumberModel(65535, 1, 65535, 1));
		spinnerLocalTcpEnd.setBounds(223, 98, 77, 22);
		getContentPane().add(spinnerLocalTcpEnd);
		
		chckbxSetLocalTcp = new JCheckBox("Set local tcp port range");
		// The checkbox's action command is its label text, which actionPerformed matches
		// literally, so the two strings must change together.
		chckbxSetLocalTcp.addActionListener(this);
		chckbxSetLocalTcp.setBounds(62, 44, 200, 23);
		getContentPane().add(chckbxSetLocalTcp);
		
		cancelButton.addActionListener(this);
		
		// Hidden widgets still get loaded by init and written by Save.
		chckbxSetLocalTcp.setVisible(false);
		lblLocalTcpPort.setVisible(false);
		lblLocalTcpportRange.setVisible(false);
		spinnerLocalTcpStart.setVisible(false);
		spinnerLocalTcpEnd.setVisible(false);
	}

	public void init() {
		// serial port range setting
		String serialPortText = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "RS232", "2");
		// Integer.parseInt throws NumberFormatException on non-numeric text, which ends init
		// before the later widgets are loaded.
		int serialPort = Integer.parseInt(serialPortText);
		spinner.getModel().setValue(serialPort);

		// local tcp port range setting	
		/*
		 * set local tcp port range
		 */
		String setRangeText = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "setLocalTcpPortRange", "false");
		boolean setRange = Boolean.parseBoolean(setRangeText);
		chckbxSetLocalTcp.setSelected(setRange);
		
		/*
		 * local tcp port range start
		 */		
		String startText = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "localTcpStart", "1");
		int startPort = Integer.parseInt(startText);
		spinnerLocalTcpStart.getModel().setValue(startPort);			
		
		/*
		 * local tcp port range end
		 */
		String endText = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "localTcpEnd", "65535");
		int endPort = Integer.parseInt(endText);
		spinnerLocalTcpEnd.getModel().setValue(endPort);
	
		/*
		 * check whether local tcp port range setting option is enabled or not
		 */
		spinnerLocalTcpStart.setEnabled(chckbxSetLocalTcp.isSelected());
		spinnerLocalTcpEnd.setEnabled(chckbxSetLocalTcp.isSelected());
	}

	public void actionPerformed(ActionEvent e) {
		// Close only disposes the dialog; nothing is written.
		if (e.getActionCommand() == ACTIONCMD_CLOSE) {
			setVisible(false);
			dispose();
		} else if (e.getActionCommand() == ACTIONCMD_SAVE) {
			Properties prop = new Properties();

			// serial port
			prop.setProperty("RS232", spinner.getValue().toString());
			
			// local tcp port range
			String portRangeStart = "0";
			String portRangeEnd = "65535";
			boolean setPortRange = false;
			
			// The spinners keep their numbers while disabled, so start and end are saved even when
			// the range flag is false.
			setPortRange = chckbxSetLocalTcp.isSelected();
			portRangeStart = spinnerLocalTcpStart.getValue().toString();
			portRangeEnd = spinnerLocalTcpEnd.getValue().toString();
			
			// Example: checkbox off, start 1, end 65535 and serial 2 are written as
			// setLocalTcpPortRange=false, localTcpStart=1, localTcpEnd=65535 and RS232=2.
			prop.setProperty("setLocalTcpPortRange", Boolean.toString(setPortRange));
			prop.setProperty("localTcpStart", portRangeStart);
			prop.setProperty("localTcpEnd", portRangeEnd);		
			
			// The group name matches the one init reads, so the saved values appear the next time
			// init runs.
			PropUtil.writeProperties("portrange", prop);
			
			setVisible(false);
			dispose();
		} else if (e.getActionCommand().equals("Set local tcp port range")) {
			// Selecting the checkbox enables both spinners; clearing it disables them, but their
			// values are kept.
			if (chckbxSetLocalTcp.isSelected()) {
				spinnerLocalTcpStart.setEnabled(true);
				spinnerLocalTcpEnd.setEnabled(true);
			} else {
				spinnerLocalTcpStart.setEnabled(false);
				spinnerLocalTcpEnd.setEnabled(false);
			}
		}
	}

	/**
	 * These match the button texts set in the constructor.
	 */
	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	private JLabel lblLocalTcpPort;
	private JSpinner spinnerLocalTcpStart;
	private JLabel lblLocalTcpportRange;
	private JSpinner spinnerLocalTcpEnd;
	private JCheckBox chckbxSetLocalTcp;
}
