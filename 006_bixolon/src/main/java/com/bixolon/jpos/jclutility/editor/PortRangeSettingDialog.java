/*
 * Edits the serial and local TCP port range settings stored under the portrange properties through
 * PropUtil. init must be called after construction to load the stored values into the spinners and
 * checkbox. Save writes RS232, the checkbox state and both TCP bounds back with
 * PropUtil.writeProperties, and Close discards changes. The checkbox enables or disables the two
 * TCP spinners; it, the TCP spinners and their labels are hidden in the constructor, and nothing
 * here shows them again.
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

public class PortRangeSettingDialog extends JDialog implements ActionListener {
	private JButton saveButton;
	private JButton closeButton;
	private JSpinner serialPortRangeSpinner;
	final String closeCommand = "Close";
	final String saveCommand = "Save";
	private JLabel localTcpStartLabel;
	private JSpinner localTcpStartSpinner;
	private JLabel localTcpEndLabel;
	private JSpinner localTcpEndSpinner;
	private JCheckBox tcpRangeCheckBox;

	public PortRangeSettingDialog() {
		setResizable(false);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Port range setting");
		setBounds(100, 100, 446, 206);
		getContentPane().setLayout(null);

		saveButton = new JButton("Save");
		saveButton.setBounds(139, 145, 73, 23);
		getContentPane().add(saveButton);
		saveButton.addActionListener(this);
		getRootPane().setDefaultButton(saveButton);

		closeButton = new JButton("Close");
		closeButton.setBounds(227, 145, 73, 23);
		getContentPane().add(closeButton);

		JLabel lblSerialPortRange = new JLabel("Serial port range :");
		lblSerialPortRange.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSerialPortRange.setBounds(73, 13, 138, 15);
		getContentPane().add(lblSerialPortRange);

		serialPortRangeSpinner = new JSpinner();
		serialPortRangeSpinner.setBounds(223, 10, 48, 22);
		getContentPane().add(serialPortRangeSpinner);
		// The serial range is limited to 2 through 100 and starts at 2, matching the RS232
		// fallback in init.
		serialPortRangeSpinner.setModel(new SpinnerNumberModel(2, 2, 100, 1));

		localTcpStartLabel = new JLabel("Local tcpport range start :");
		localTcpStartLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		localTcpStartLabel.setBounds(12, 73, 199, 15);
		getContentPane().add(localTcpStartLabel);

		localTcpStartSpinner = new JSpinner();
		// The TCP spinners accept 1 through 65535 and start at the full range, 1 and 65535.
		localTcpStartSpinner.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
		localTcpStartSpinner.setBounds(223, 70, 77, 22);
		getContentPane().add(localTcpStartSpinner);

		localTcpEndLabel = new JLabel("Local tcpport range end :");
		localTcpEndLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		localTcpEndLabel.setBounds(22, 101, 189, 15);
		getContentPane().add(localTcpEndLabel);

		localTcpEndSpinner = new JSpinner();
		localTcpEndSpinner.setModel(new SpinnerNumberModel(65535, 1, 65535, 1));
		localTcpEndSpinner.setBounds(223, 98, 77, 22);
		getContentPane().add(localTcpEndSpinner);
		
		tcpRangeCheckBox = new JCheckBox("Set local tcp port range");
		tcpRangeCheckBox.addActionListener(this);
		tcpRangeCheckBox.setBounds(62, 44, 200, 23);
		getContentPane().add(tcpRangeCheckBox);
		closeButton.addActionListener(this);
		
		tcpRangeCheckBox.setVisible(false);
		localTcpStartLabel.setVisible(false);
		localTcpEndLabel.setVisible(false);
		localTcpStartSpinner.setVisible(false);
		localTcpEndSpinner.setVisible(false);
	}

	/**
	 * Each value falls back to the given default when absent, so no RS232 key gives 2; a
	 * non-numeric stored value makes Integer.parseInt throw NumberFormatException.
	 */
	public void init() {
		String serial = PropUtil.getValue("com.bixolon.jpos.prop.", "portrange", "RS232", "2");
		int serialRange = Integer.parseInt(serial);
		serialPortRangeSpinner.getModel().setValue(serialRange);

		String setLocalTcpPortRange = PropUtil.getValue("com.bixolon.jpos.prop.", "portrange", "setLocalTcpPortRange", "false");
		boolean localTcpPortRange = Boolean.parseBoolean(setLocalTcpPortRange);
		tcpRangeCheckBox.setSelected(localTcpPortRange);

		String startPort = PropUtil.getValue("com.bixolon.jpos.prop.", "portrange", "localTcpStart", "1");
		int start = Integer.parseInt(startPort);
		localTcpStartSpinner.getModel().setValue(start);

		String endPort = PropUtil.getValue("com.bixolon.jpos.prop.", "portrange", "localTcpEnd", "65535");
		int end = Integer.parseInt(endPort);
		localTcpEndSpinner.getModel().setValue(end);

		// The spinners' enabled state mirrors the checkbox, as the checkbox branch of
		// actionPerformed also does later.
		localTcpStartSpinner.setEnabled(tcpRangeCheckBox.isSelected());
		localTcpEndSpinner.setEnabled(tcpRangeCheckBox.isSelected());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The commands are the button and checkbox labels, since none sets its own command.
		if (e.getActionCommand() == closeCommand) {
			setVisible(false);
			dispose();
		} else if (e.getActionCommand() == saveCommand) {
			// Only these four keys are written; each spinner value is stored as text, so a serial
			// range of 8 becomes "8".
			Properties prop = new Properties();
			prop.setProperty("RS232", serialPortRangeSpinner.getValue().toString());
			String start = "0";
			String end = "65535";
			int endPort = 0;
			boolean isSelectLocalTcpRange = tcpRangeCheckBox.isSelected();
			String localTcpStartValue = localTcpStartSpinner.getValue().toString();
			String localTcpEndValue = localTcpEndSpinner.getValue().toString();
			prop.setProperty("SetLocalTcpPortRange", Boolean.toString(isSelectLocalTcpRange));
			prop.setProperty("localTcpStart", localTcpStartValue);
			prop.setProperty("localTcpEnd", localTcpEndValue);
			// PropUtil.writeProperties receives the whole Properties set under the portrange name
			// before the dialog is disposed.
			PropUtil.writeProperties("portrange", prop);
			setVisible(false);
			dispose();
		} else if(e.getActionCommand().equals("Set local tcp port range")) {
			// Unchecking only disables the spinners; Save still writes their values.
			if(tcpRangeCheckBox.isSelected()) {
				localTcpStartSpinner.setEnabled(true);
				localTcpEndSpinner.setEnabled(true);
			} else {
				localTcpStartSpinner.setEnabled(false);
				localTcpEndSpinner.setEnabled(false);
			}
		}
	}
}
