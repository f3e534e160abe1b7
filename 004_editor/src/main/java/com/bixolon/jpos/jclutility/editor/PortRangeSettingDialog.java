/*
 * Edits the serial port range and a local TCP port range, which are stored in the "portrange"
 * property group through PropUtil. The constructor builds a fixed-position layout. init must be
 * called afterwards to load the stored values into the controls; until then the spinner model
 * defaults are shown. Save gathers the control values into a new Properties object, writes it as
 * "portrange" and disposes the dialog, while Close disposes it without writing.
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

/**
 * Serves as the listener for both buttons and the checkbox, and tells them apart by action
 * command.
 */
public class PortRangeSettingDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1733876428828015646L;
	private JButton okButton;
	private JButton cancelButton;
	private JSpinner spinner;
	
	public PortRangeSettingDialog() {
		
		setResizable(false);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Port range setting");
		// With the null layout, every control below is placed by absolute bounds inside this 446
		// by 206 window, so moving or resizing one means editing its bounds by hand.
		setBounds(100, 100, 446, 206);
		getContentPane().setLayout(null);
		
		okButton = new JButton("Save");
		okButton.setBounds(139, 145, 73, 23);
		getContentPane().add(okButton);
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		cancelButton = new JButton("Close");
		cancelButton.setBounds(227, 145, 73, 23);
		getContentPane().add(cancelButton);
		
		JLabel lblSerialPortRange = new JLabel("Serial port range :");
		lblSerialPortRange.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSerialPortRange.setBounds(73, 13, 138, 15);
		getContentPane().add(lblSerialPortRange);
		
		spinner = new JSpinner();
		spinner.setBounds(223, 10, 48, 22);
		getContentPane().add(spinner);
		// The serial range starts at 2 and the spinner arrows keep it between 2 and 100 in steps
		// of 1.
		spinner.setModel(new SpinnerNumberModel(2, 2, 100, 1));
		
		lblLocalTcpPort = new JLabel("Local tcpport range start :");
		lblLocalTcpPort.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLocalTcpPort.setBounds(12, 73, 199, 15);
		getContentPane().add(lblLocalTcpPort);
		
		spinnerLocalTcpStart = new JSpinner();
		// Both TCP spinners span 1 to 65535, the full range of TCP port numbers; the start
		// defaults to the lowest value and the end (below) to the highest.
		spinnerLocalTcpStart.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
		spinnerLocalTcpStart.setBounds(223, 70, 77, 22);
		getContentPane().add(spinnerLocalTcpStart);
		
		lblLocalTcpportRange = new JLabel("Local tcpport range end :");
		lblLocalTcpportRange.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLocalTcpportRange.setBounds(22, 101, 189, 15);
		getContentPane().add(lblLocalTcpportRange);
		
		spinnerLocalTcpEnd = new JSpinner();
		spinnerLocalTcpEnd.setModel(new SpinnerNumberModel(65535, 1, 65535, 1));
		spinnerLocalTcpEnd.setBounds(223, 98, 77, 22);
		getContentPane().add(spinnerLocalTcpEnd);
		
		chckbxSetLocalTcp = new JCheckBox("Set local tcp port range");
		chckbxSetLocalTcp.addActionListener(this);
		chckbxSetLocalTcp.setBounds(62, 44, 200, 23);
		getContentPane().add(chckbxSetLocalTcp);
		cancelButton.addActionListener(this);
		
		// the local tcp port range controls are hidden from the UI
		chckbxSetLocalTcp.setVisible(false);
		lblLocalTcpPort.setVisible(false);
		lblLocalTcpportRange.setVisible(false);
		spinnerLocalTcpStart.setVisible(false);
		spinnerLocalTcpEnd.setVisible(false);
	}
	
	public void init () {
		// Each read falls back to its given default when the key is absent. Integer.parseInt
		// throws NumberFormatException on non-numeric text, which leaves the later controls
		// unloaded.
		String serialPortValue = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "RS232", "2");
		int serialPort = Integer.parseInt(serialPortValue);
		spinner.getModel().setValue(serialPort);
		
		String setLocalTcpValue = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "setLocalTcpPortRange", "false");
		boolean setLocalTcp = Boolean.parseBoolean(setLocalTcpValue);
		chckbxSetLocalTcp.setSelected(setLocalTcp);
		
		String localTcpStartValue = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "localTcpStart", "1");
		int localTcpStart = Integer.parseInt(localTcpStartValue);
		spinnerLocalTcpStart.getModel().setValue(localTcpStart);
		
		String localTcpEndValue = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "localTcpEnd", "65535");
		int localTcpEnd = Integer.parseInt(localTcpEndValue);
		spinnerLocalTcpEnd.getModel().setValue(localTcpEnd);
		
		// setSelected fires no ActionEvent, so the spinners' enabled state is synced here by hand
		// rather than through the checkbox branch of actionPerformed.
		spinnerLocalTcpStart.setEnabled(chckbxSetLocalTcp.isSelected());
		spinnerLocalTcpEnd.setEnabled(chckbxSetLocalTcp.isSelected());
	}
	
	/**
	 * These are compared by reference in actionPerformed. That matches because a button's action
	 * command defaults to its label text, which is the same string literal as these constants.
	 */
	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	private JLabel lblLocalTcpPort;
	private JSpinner spinnerLocalTcpStart;
	private JLabel lblLocalTcpportRange;
	private JSpinner spinnerLocalTcpEnd;
	private JCheckBox chckbxSetLocalTcp;
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == ACTIONCMD_CLOSE) {
			this.setVisible(false);
			this.dispose();
		} else if (e.getActionCommand() == ACTIONCMD_SAVE) {
			Properties prop;
			prop = new Properties();

			prop.setProperty("RS232", spinner.getValue().toString());
			
			String portRangeStart = "0";
			String portRangeEnd = "65535";
			boolean setPortRange = false;
				// The spinners are read regardless of the checkbox, so a cleared box still saves
				// the last start and end values next to a false flag.
				setPortRange = chckbxSetLocalTcp.isSelected();
				portRangeStart = spinnerLocalTcpStart.getValue().toString();
				portRangeEnd = spinnerLocalTcpEnd.getValue().toString();
			
			prop.setProperty("SetLocalTcpPortRange", Boolean.toString(setPortRange));
			prop.setProperty("localTcpStart", portRangeStart );
			prop.setProperty("localTcpEnd", portRangeEnd);
			
			PropUtil.writeProperties("portrange", prop);

			this.setVisible(false);
			this.dispose();
		} else if (e.getActionCommand().equals("Set local tcp port range")) {
			if(chckbxSetLocalTcp.isSelected()) {
				spinnerLocalTcpStart.setEnabled(true);
				spinnerLocalTcpEnd.setEnabled(true);
			} else {
				spinnerLocalTcpStart.setEnabled(false);
				spinnerLocalTcpEnd.setEnabled(false);
			}
		}
	}
}
