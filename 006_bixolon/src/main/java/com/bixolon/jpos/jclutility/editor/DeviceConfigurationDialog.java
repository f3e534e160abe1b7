/*
 * A modal Swing dialog that edits the connection settings of one JposEntry: it copies the entry's
 * properties into fields, lets the user pick one of five interfaces, and writes the fields back as
 * properties. Callers call setMode and setJposEntry before showing it; setJposEntry rebuilds the
 * serial port list and runs loadEntry, which enables only the interfaces allowed by the device's
 * SupportIF bit mask and shows the matching fields through showFieldsForMode. Radio clicks go
 * through actionPerformed to showFieldsForMode and the matching load method, and USB loading can
 * fall back to another interface when no device is found. Save runs saveConfiguration, which
 * validates, writes the properties and category defaults, then notifies the registered listeners
 * with the mode and the entry.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.comms.PortManager;
import com.bixolon.jpos.jclutility.editor.constant.JCLUtilityConst;
import com.bixolon.jpos.jclutility.editor.event.PortConfigurationSavedEvent;
import com.bixolon.jpos.jclutility.editor.event.PortConfigurationSavedEventListener;
import com.bixolon.jpos.jclutility.editor.xml.JposEntry;
import com.bixolon.jpos.prop.PropUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.SystemUtils;

/**
 * Acts as the ActionListener for its own radios and buttons, so every click is dispatched by
 * actionPerformed on the action command.
 */
public class DeviceConfigurationDialog extends JDialog implements
		ActionListener {

	private final JPanel mainPanel = new JPanel();

	private JTextField deviceNameField;
	/**
	 * Keeps at most one interface radio selected; the save and buffer-default code test the radios
	 * with isSelected in a fixed order and take the first selected one.
	 */
	private final ButtonGroup interfaceGroup = new ButtonGroup();
	private JRadioButton serialRadio;
	private JRadioButton bluetoothRadio;
	private JRadioButton usbRadio;
	private JRadioButton ethernetRadio;
	private JRadioButton wirelessLanRadio;

	private JComboBox dataBitsBox;
	private JComboBox parityBox;
	private JComboBox stopBitsBox;
	private JComboBox flowControlBox;

	private JButton checkHealthButton;
	private JCheckBox binaryCheckBox;
	private JCheckBox logCheckBox;

	private JComboBox portNameBox;
	private JComboBox baudRateBox;

	private JLabel portNameLabel;
	private JLabel baudRateLabel;
	private JLabel bitLengthLabel;
	private JLabel parityLabel;
	private JLabel stopBitsLabel;
	private JLabel flowControlLabel;
	private JLabel tcpPortLabel;
	private JLabel ipAddressLabel;

	private JButton saveButton;
	private JButton closeButton;

	/**
	 * Holds the PortConfigurationSavedEventListener objects registered by addListener, notified in
	 * insertion order by firePortConfigurationSaved.
	 */
	private Vector listeners = new Vector();

	/**
	 * Both advanced dialogs are created with this dialog and reused on every Advanced click;
	 * saveConfiguration asks them through isSaveAdvOption whether to write the category defaults.
	 */
	MSRAdvancedDialog msrAdvancedDialog = new MSRAdvancedDialog();
	POSPrinterAdvancedDialog posPrinterAdvancedDialog = new POSPrinterAdvancedDialog();

	/**
	 * The entry being edited; it stays null until setJposEntry, and loading, saving and the
	 * Advanced and Check Health actions all dereference it.
	 */
	private JposEntry jposEntry = null;

	/**
	 * Logical names already in use, checked by saveConfiguration to reject a duplicate name.
	 */
	private Vector logicalNames = null;

	/**
	 * Rebuilt by the constructor and again by each setJposEntry from the configured port range.
	 */
	private String portNames[] = null;

	/**
	 * These strings equal the button labels; a JButton's action command defaults to its text,
	 * which is what actionPerformed compares against.
	 */
	final String closeCommand = "Close";
	final String saveCommand = "Save";
	final String advancedCommand = "Advanced";
	final String checkHealthCommand = "Check Health";

	private JTextField tcpPortField;
	private JTextField ipAddressField;
	private JTextField outputBufferField;
	private JLabel outputBufferLabel;
	/**
	 * Set by setMode; it is passed in every saved event, and the value 1 makes the duplicate-name
	 * check stricter and enables the MSR and POSPrinter defaults in saveConfiguration.
	 */
	private int mode;
	/**
	 * Reset to false at the start of each saveConfiguration and set true only at its end, so the
	 * Save action closes the dialog only after every validation step passes.
	 */
	private boolean configurationSaved = false;
	private JTextField logicalNameField;
	private JSeparator separator;

	private JComboBox usbDeviceBox;

	private JButton advancedButton;

	/**
	 * Builds a fixed-size two-part layout: mainPanel holds the fields in two columns, and a footer
	 * panel below holds the Advanced, Save and Close buttons.
	 */
	public DeviceConfigurationDialog() {
		setTitle("Device Configuration");
		setResizable(false);
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 418, 320);
		// With a null layout every component is placed by setBounds, and several
		// interface-specific fields share the same rectangle, which is why showFieldsForMode hides
		// all of them before showing one set.
		getContentPane().setLayout(null);
		mainPanel.setBounds(0, 0, 412, 258);
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel);
		mainPanel.setLayout(null);

		logicalNameField = new JTextField();
		logicalNameField.setText("defaultPOSPrinter");
		logicalNameField.setHorizontalAlignment(SwingConstants.LEFT);
		logicalNameField.setBounds(220, 33, 180, 21);
		mainPanel.add(logicalNameField);
		logicalNameField.setColumns(10);

		// Despite its name it is a vertical strut; with the null layout it only sits in the gap
		// between the left column (x 12 to 199) and the right column (from x 220).
		Component horizontalStrut = Box.createVerticalStrut(20);
		horizontalStrut.setBounds(201, 0, 7, 258);
		mainPanel.add(horizontalStrut);

		JLabel logicalNameLabel = new JLabel("Logical Device Name(LDN)");
		logicalNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		logicalNameLabel.setBounds(220, 13, 180, 15);
		mainPanel.add(logicalNameLabel);

		deviceNameField = new JTextField();
		deviceNameField.setEditable(false);
		deviceNameField.setHorizontalAlignment(SwingConstants.CENTER);
		deviceNameField.setText("");
		deviceNameField.setBounds(12, 33, 177, 21);
		mainPanel.add(deviceNameField);
		deviceNameField.setColumns(10);

		JLabel deviceNameLabel = new JLabel("Device Name");
		deviceNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		deviceNameLabel.setBounds(12, 13, 84, 15);
		mainPanel.add(deviceNameLabel);

		bitLengthLabel = new JLabel("Bit Length");
		bitLengthLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		bitLengthLabel.setBounds(12, 147, 74, 15);
		mainPanel.add(bitLengthLabel);

		stopBitsLabel = new JLabel("Stop Bit(s)");
		stopBitsLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		stopBitsLabel.setBounds(12, 197, 74, 15);
		mainPanel.add(stopBitsLabel);

		flowControlLabel = new JLabel("Flow Control");
		flowControlLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		flowControlLabel.setBounds(12, 222, 84, 15);
		mainPanel.add(flowControlLabel);

		outputBufferLabel = new JLabel("Output Buffer");
		outputBufferLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		outputBufferLabel.setBounds(220, 120, 101, 18);
		mainPanel.add(outputBufferLabel);

		// The Log and Binary boxes are never made visible here, yet loadEntry still sets them from
		// the entry and saveCommonSettings still writes their state back.
		logCheckBox = new JCheckBox("Log");
		logCheckBox.setVisible(false);
		logCheckBox.setBounds(220, 189, 76, 23);
		mainPanel.add(logCheckBox);

		binaryCheckBox = new JCheckBox("Binary");
		binaryCheckBox.setVisible(false);
		binaryCheckBox.setBounds(305, 189, 76, 23);
		mainPanel.add(binaryCheckBox);

		outputBufferField = new JTextField();
		outputBufferField.setHorizontalAlignment(SwingConstants.LEFT);
		outputBufferField.setColumns(10);
		outputBufferField.setBounds(322, 119, 78, 21);
		mainPanel.add(outputBufferField);

		checkHealthButton = new JButton("Check Health");
		checkHealthButton.addActionListener(this);
		checkHealthButton.setBounds(220, 217, 180, 25);
		mainPanel.add(checkHealthButton);

		ipAddressLabel = new JLabel("IP Address");
		ipAddressLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		ipAddressLabel.setBounds(12, 97, 74, 15);
		mainPanel.add(ipAddressLabel);

		tcpPortLabel = new JLabel("TCP Port");
		tcpPortLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		tcpPortLabel.setBounds(12, 122, 74, 15);
		mainPanel.add(tcpPortLabel);

		dataBitsBox = new JComboBox(JCLUtilityConst.RS232_DATA_BITS_VALUES);
		dataBitsBox.setBounds(98, 144, 101, 21);
		mainPanel.add(dataBitsBox);

		parityBox = new JComboBox(JCLUtilityConst.RS232_PARITY_VALUES);
		parityBox.setBounds(98, 169, 101, 21);
		mainPanel.add(parityBox);

		baudRateBox = new JComboBox(JCLUtilityConst.RS232_BAUD_RATE_VALUES);
		baudRateBox.setBounds(98, 119, 101, 21);
		mainPanel.add(baudRateBox);

		// The port count comes from the RS232 portrange property with a fallback of 2;
		// Integer.parseInt throws NumberFormatException on text that is not a whole number.
		portNames = new String[Integer.parseInt(PropUtil.getValue(
				"com.bixolon.jpos.prop.", "portrange", "RS232", "2"))];
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// With a count of 2 this yields COM1 and COM2 on Windows and ttyS0 and ttyS1 elsewhere;
		// numbering starts at 1 only on Windows.
		if (SystemUtils.IS_OS_WINDOWS) {
			for (int i = 0; i < portNames.length; i++) {
				portNames[i] = "COM" + (i + 1);
				model.addElement(portNames[i]);
			}
		} else {
			for (int i = 0; i < portNames.length; i++) {
				portNames[i] = "ttyS" + (i);
				model.addElement(portNames[i]);
			}
		}

		portNameBox = new JComboBox(model);
		// Editable so a port name outside the generated list can be typed; saveSerialSettings
		// reads whatever the selected item is.
		portNameBox.setEditable(true);
		portNameBox.setBounds(98, 94, 101, 21);
		portNameBox.setModel(model);
		mainPanel.add(portNameBox);

		stopBitsBox = new JComboBox(JCLUtilityConst.RS232_STOP_BITS_VALUES);
		stopBitsBox.setBounds(98, 194, 101, 21);
		mainPanel.add(stopBitsBox);

		flowControlBox = new JComboBox(
				JCLUtilityConst.RS232_FLOW_CONTROL_VALUES);
		flowControlBox.setBounds(98, 219, 101, 21);
		mainPanel.add(flowControlBox);

		// Each interface radio uses its label as the action command, and actionPerformed matches
		// on "Serial", "Bluetooth", "USB", "Ethernet" and "WirelessLAN".
		serialRadio = new JRadioButton("Serial");
		serialRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
		interfaceGroup.add(serialRadio);
		serialRadio.addActionListener(this);
		serialRadio.setBounds(8, 60, 63, 23);
		mainPanel.add(serialRadio);

		bluetoothRadio = new JRadioButton("Bluetooth");
		bluetoothRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
		interfaceGroup.add(bluetoothRadio);
		bluetoothRadio.addActionListener(this);
		bluetoothRadio.setBounds(69, 60, 92, 23);
		mainPanel.add(bluetoothRadio);

		usbRadio = new JRadioButton("USB");
		usbRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
		interfaceGroup.add(usbRadio);
		usbRadio.addActionListener(this);
		usbRadio.setBounds(158, 60, 57, 23);
		mainPanel.add(usbRadio);

		ethernetRadio = new JRadioButton("Ethernet");
		ethernetRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
		interfaceGroup.add(ethernetRadio);
		ethernetRadio.addActionListener(this);
		ethernetRadio.setBounds(212, 60, 84, 23);
		mainPanel.add(ethernetRadio);

		wirelessLanRadio = new JRadioButton("WirelessLAN");
		wirelessLanRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
		interfaceGroup.add(wirelessLanRadio);
		wirelessLanRadio.addActionListener(this);
		wirelessLanRadio.setBounds(295, 60, 110, 23);
		mainPanel.add(wirelessLanRadio);

		// Placed in the same row as baudRateBox; only one of the two is visible at a time.
		tcpPortField = new JTextField();
		tcpPortField.setText("9100");
		tcpPortField.setHorizontalAlignment(SwingConstants.LEFT);
		tcpPortField.setColumns(10);
		tcpPortField.setBounds(97, 119, 92, 21);
		mainPanel.add(tcpPortField);

		// Shares the row of portNameBox and usbDeviceBox, so showFieldsForMode must keep exactly
		// one of them visible.
		ipAddressField = new JTextField();
		ipAddressField.setHorizontalAlignment(SwingConstants.LEFT);
		ipAddressField.setColumns(10);
		ipAddressField.setBounds(97, 94, 111, 21);
		mainPanel.add(ipAddressField);

		baudRateLabel = new JLabel("Baud Rate");
		baudRateLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		baudRateLabel.setBounds(12, 122, 74, 15);
		mainPanel.add(baudRateLabel);

		portNameLabel = new JLabel("Port Name");
		portNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		portNameLabel.setBounds(12, 97, 74, 15);
		mainPanel.add(portNameLabel);

		separator = new JSeparator();
		separator.setBounds(0, 58, 412, 3);
		mainPanel.add(separator);

		DefaultListCellRenderer dlcr = new DefaultListCellRenderer();
		dlcr.setHorizontalAlignment(DefaultListCellRenderer.LEFT);
		// Same row as portNameBox but wider, filled only by searchUsbPorts with matching USB port
		// names.
		usbDeviceBox = new JComboBox();
		usbDeviceBox.setDoubleBuffered(true);
		usbDeviceBox.setBounds(98, 94, 302, 21);
		usbDeviceBox.setRenderer(dlcr);

		mainPanel.add(usbDeviceBox);

		parityLabel = new JLabel("Parity");
		parityLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		parityLabel.setBounds(12, 172, 74, 15);
		mainPanel.add(parityLabel);

		JPanel panelFooter = new JPanel();
		panelFooter.setBounds(0, 259, 412, 32);
		getContentPane().add(panelFooter);
		panelFooter.setLayout(null);

		saveButton = new JButton("Save");
		saveButton.setBounds(171, 5, 96, 25);
		saveButton.addActionListener(this);
		panelFooter.add(saveButton);
		// Makes Enter in any field trigger Save.
		getRootPane().setDefaultButton(saveButton);

		closeButton = new JButton("Close");
		closeButton.setBounds(279, 5, 96, 25);
		closeButton.addActionListener(this);
		panelFooter.add(closeButton);

		advancedButton = new JButton("Advanced");
		advancedButton.addActionListener(this);
		advancedButton.setBounds(12, 5, 115, 25);
		panelFooter.add(advancedButton);

	}

	public void addListener(PortConfigurationSavedEventListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(PortConfigurationSavedEventListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Affects only later events and saves; it does not reload or redraw the fields.
	 */
	public void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * Must be called before the dialog is shown; it keeps the given logicalNames for the duplicate
	 * check and then fills every field from the entry.
	 */
	public void setJposEntry(JposEntry jposEntry, Vector logicalNames) {
		this.jposEntry = jposEntry;
		this.logicalNames = logicalNames;

		// Recomputed here as in the constructor, so a port range changed since construction takes
		// effect; the previous combo model is replaced, not updated.
		portNames = new String[Integer.parseInt(PropUtil.getValue(
				"com.bixolon.jpos.prop.", "portrange", "RS232", "2"))];
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		if (SystemUtils.IS_OS_WINDOWS) {
			for (int i = 0; i < portNames.length; i++) {
				portNames[i] = "COM" + (i + 1);
				model.addElement(portNames[i]);
			}
		} else {
			for (int i = 0; i < portNames.length; i++) {
				portNames[i] = "ttyS" + (i);
				model.addElement(portNames[i]);
			}
		}
		portNameBox.setModel(model);

		// Runs last because it selects items in portNameBox, which needs the new model in place.
		loadEntry();
	}

	/**
	 * A new event is built for each listener, carrying this dialog, the current mode and the saved
	 * entry.
	 */
	private void firePortConfigurationSaved(JposEntry jposEntry) {
		for (int i = 0; i < listeners.size(); i++) {
			PortConfigurationSavedEventListener listener = (PortConfigurationSavedEventListener) listeners
					.elementAt(i);
			listener.portConfigurationSaved(new PortConfigurationSavedEvent(
					this, mode, jposEntry));
		}
	}

	// mode: 1 serial, 2 bluetooth, 4 USB, 8 ethernet, 16 wireless LAN
	private void showFieldsForMode(int mode) {
		// Everything is hidden first because the serial, USB and network fields overlap on screen;
		// a mode value other than 1, 2, 4, 8 or 16 leaves all of them hidden and selects no radio.
		portNameLabel.setVisible(false);
		portNameBox.setVisible(false);
		baudRateLabel.setVisible(false);
		baudRateBox.setVisible(false);
		bitLengthLabel.setVisible(false);
		dataBitsBox.setVisible(false);
		parityLabel.setVisible(false);
		parityBox.setVisible(false);
		stopBitsLabel.setVisible(false);
		stopBitsBox.setVisible(false);
		flowControlLabel.setVisible(false);
		flowControlBox.setVisible(false);
		ipAddressLabel.setVisible(false);
		ipAddressField.setVisible(false);
		tcpPortLabel.setVisible(false);
		tcpPortField.setVisible(false);
		usbDeviceBox.setVisible(false);
		// Clearing the USB list here means any caller switching to USB must refill it, as
		// loadUsbSettings does through searchUsbPorts.
		usbDeviceBox.removeAllItems();

		if (mode == 1) {
			portNameLabel.setVisible(true);
			portNameBox.setVisible(true);
			baudRateLabel.setVisible(true);
			baudRateBox.setVisible(true);
			bitLengthLabel.setVisible(true);
			dataBitsBox.setVisible(true);
			parityLabel.setVisible(true);
			parityBox.setVisible(true);
			stopBitsLabel.setVisible(true);
			stopBitsBox.setVisible(true);
			flowControlLabel.setVisible(true);
			flowControlBox.setVisible(true);
			// Selecting the radio in code keeps the ButtonGroup in step with the shown fields,
			// which loadBufferSizeDefault and saveCommonSettings later read.
			serialRadio.setSelected(true);
		} else if (mode == 2) {
			portNameLabel.setVisible(true);
			portNameBox.setVisible(true);
			baudRateLabel.setVisible(true);
			baudRateBox.setVisible(true);
			bitLengthLabel.setVisible(true);
			dataBitsBox.setVisible(true);
			parityLabel.setVisible(true);
			parityBox.setVisible(true);
			stopBitsLabel.setVisible(true);
			stopBitsBox.setVisible(true);
			flowControlLabel.setVisible(true);
			flowControlBox.setVisible(true);
			bluetoothRadio.setSelected(true);
		} else if (mode == 4) {
			// USB reuses the Port Name label beside usbDeviceBox instead of having a label of its
			// own.
			portNameLabel.setVisible(true);
			usbDeviceBox.setVisible(true);
			usbRadio.setSelected(true);
		} else if (mode == 8) {
			ipAddressLabel.setVisible(true);
			ipAddressField.setVisible(true);
			tcpPortLabel.setVisible(true);
			tcpPortField.setVisible(true);
			ethernetRadio.setSelected(true);
		} else if (mode == 16) {
			ipAddressLabel.setVisible(true);
			ipAddressField.setVisible(true);
			tcpPortLabel.setVisible(true);
			tcpPortField.setVisible(true);
			wirelessLanRadio.setSelected(true);
		}
	}

	/**
	 * Reads the per-device default output buffer size for the selected radio, keyed by the NAME
	 * shown in deviceNameField; for example Serial with no SerialBufSize key yields "8192" and USB
	 * with no UsbBufSize key yields "4096".
	 */
	private void loadBufferSizeDefault() {
		String bufSize = "";
		if (serialRadio.isSelected()) {
			bufSize = PropUtil.getValue(
					"com.bixolon.jpos.device.prop.",
					deviceNameField.getText(), "SerialBufSize",
					"8192");
		} else if (bluetoothRadio.isSelected()) {
			bufSize = PropUtil.getValue(
					"com.bixolon.jpos.device.prop.",
					deviceNameField.getText(), "BluetoothBufSize",
					"8192");
		} else if (usbRadio.isSelected()) {
			bufSize = PropUtil.getValue(
					"com.bixolon.jpos.device.prop.",
					deviceNameField.getText(), "UsbBufSize",
					"4096");
		} else if (ethernetRadio.isSelected()) {
			bufSize = PropUtil.getValue(
					"com.bixolon.jpos.device.prop.",
					deviceNameField.getText(), "EthernetBufSize",
					"8192");

		} else if (wirelessLanRadio.isSelected()) {
			// Wireless LAN reads the same EthernetBufSize key as Ethernet but with a fallback of
			// 4096 instead of 8192.
			bufSize = PropUtil.getValue(
					"com.bixolon.jpos.device.prop.",
					deviceNameField.getText(), "EthernetBufSize",
					"4096");

		}
		// If no radio is selected, the field is cleared to an empty string.
		outputBufferField.setText(bufSize);

	}

	/**
	 * Fills the dialog from jposEntry; the order matters, since the interface must be chosen and
	 * its radio selected before the buffer default is looked up.
	 */
	private void loadEntry() {

		// All radios start disabled so that only the bits set in SupportIF re-enable them below.
		serialRadio.setEnabled(false);
		bluetoothRadio.setEnabled(false);
		usbRadio.setEnabled(false);
		ethernetRadio.setEnabled(false);
		wirelessLanRadio.setEnabled(false);

		// NAME must be present; getPropertyValue's result is dereferenced with toString.
		String deviceName = jposEntry.getPropertyValue(
				"NAME").toString();
		deviceNameField.setText(deviceName);
		logicalNameField.setText(jposEntry.getLogicalDeviceName());

		String busType = "";
		// An empty deviceBus means the stored entry names no interface, so the first supported
		// interface in bit order is chosen below.
		busType = jposEntry.getPropertyValue("deviceBus");

		// bit mask of the interfaces the device supports
		int valSupportIF = Integer
				.parseInt(PropUtil
						.getValue(
								"com.bixolon.jpos.device.prop.",
								deviceNameField.getText(), "SupportIF",
								"13"));

		// The bits are tested in the order 1, 2, 4, 8, 16 and only the first set bit can fill an
		// empty busType; with the fallback 13 (1 + 4 + 8) Serial, USB and Ethernet are enabled and
		// busType becomes "Serial".
		if ((valSupportIF & 1) == 1) {
			if (busType.equals("")) {
				busType = "Serial";
			}

			serialRadio.setEnabled(true);
		}

		if ((valSupportIF & 2) == 2) {
			if (busType.equals("")) {
				busType = "Bluetooth";
			}

			bluetoothRadio.setEnabled(true);
		}

		if ((valSupportIF & 4) == 4) {
			if (busType.equals("")) {
				busType = "USB";
			}

			usbRadio.setEnabled(true);
		}

		if ((valSupportIF & 8) == 8) {
			if (busType.equals("")) {
				busType = "Ethernet";
			}

			ethernetRadio.setEnabled(true);
		}

		// Wireless LAN is stored under the bus type "Ethernet"; the separate Wireless property
		// tells the two apart.
		if ((valSupportIF & 16) == 16) {
			if (busType.equals("")) {
				busType = "Ethernet";
			}

			wirelessLanRadio.setEnabled(true);
		}

		// A busType other than these four values leaves field visibility and radio selection
		// unchanged.
		if (busType
				.equals("Serial")) {

			showFieldsForMode(1);
			loadSerialSettings();
		} else if (busType
				.equals("Bluetooth")) {
			showFieldsForMode(2);
			loadSerialSettings();
		} else if (busType
				.equals("USB")) {
			showFieldsForMode(4);
			loadUsbSettings();
		} else if (busType
				.equals("Ethernet")) {
			// A missing or empty Wireless property counts as "false", so plain Ethernet fields are
			// shown; only text that Boolean.parseBoolean reads as true selects Wireless LAN.
			String wirelessLan = "";
			if (jposEntry.hasPropertyWithName("Wireless")) {
				wirelessLan = jposEntry.getPropertyValue("Wireless");
			}

			if (wirelessLan.equals("")) {
				wirelessLan = "false";
			}

			if (Boolean.parseBoolean(wirelessLan) == true) {
				showFieldsForMode(16);
			} else {
				showFieldsForMode(8);
			}
			loadEthernetSettings();
		}
		// A stored OutputBufferSize wins; otherwise the device default for the radio chosen above
		// is used.
		if (jposEntry.hasPropertyWithName("OutputBufferSize")) {
			outputBufferField.setText(jposEntry
					.getPropertyValue("OutputBufferSize"));

		} else {
			loadBufferSizeDefault();
		}

		// Missing Log or Binary properties leave the checkbox states from any earlier entry
		// untouched.
		if (jposEntry.hasPropertyWithName("Log")) {
			logCheckBox.setSelected(Boolean.parseBoolean(jposEntry
					.getPropertyValue("Log")));
		}
		if (jposEntry.hasPropertyWithName("Binary")) {
			binaryCheckBox.setSelected(Boolean.parseBoolean(jposEntry
					.getPropertyValue("Binary")));
		}
	}

	/**
	 * Missing properties become empty strings; setSelectedItem on the non-editable combos ignores
	 * a value not in their list, so the previous selection stays, while the editable portNameBox
	 * accepts any text.
	 */
	private void loadSerialSettings() {
		String portName = "";
		String baudRate = "";
		String dataBits = "";
		String parity = "";
		String stopBits = "";
		String flowControl = "";

		if (jposEntry.hasPropertyWithName("portName")) {
			portName = jposEntry.getPropertyValue("portName");
		}
		if (jposEntry.hasPropertyWithName("baudRate")) {
			baudRate = jposEntry.getPropertyValue("baudRate");
		}
		if (jposEntry.hasPropertyWithName("dataBits")) {
			dataBits = jposEntry.getPropertyValue("dataBits");
		}
		if (jposEntry.hasPropertyWithName("parity")) {
			parity = jposEntry.getPropertyValue("parity");
		}
		if (jposEntry.hasPropertyWithName("stopBits")) {
			stopBits = jposEntry.getPropertyValue("stopBits");
		}
		if (jposEntry.hasPropertyWithName("flowControl")) {
			flowControl = jposEntry.getPropertyValue("flowControl");
		}

		// Without a stored port the first generated name is used, COM1 on Windows and ttyS0
		// elsewhere.
		if (portName.equals("")) {
			if (SystemUtils.IS_OS_WINDOWS) {
				portName = "COM1";
			} else {
				portName = "ttyS0";
			}
		}

		portNameBox.setSelectedItem(portName);
		baudRateBox.setSelectedItem(baudRate);
		dataBitsBox.setSelectedItem(dataBits);
		parityBox.setSelectedItem(parity);
		stopBitsBox.setSelectedItem(stopBits);
		flowControlBox.setSelectedItem(flowControl);
	}

	/**
	 * Looks up the vendor and product IDs by exact key, then by the lower-case key, then in the
	 * device property defaults, and the remembered device name by the key each platform's save
	 * method writes, then lists matching ports.
	 */
	private void loadUsbSettings() {
		String vendorId = "";
		String productId = "";
		String usbDeviceName = "";

		if (jposEntry.hasPropertyWithName("VID")) {
			vendorId = jposEntry.getPropertyValue("VID");
		} else if (jposEntry.hasPropertyWithName("VID"
				.toLowerCase())) {
			vendorId = jposEntry.getPropertyValue("VID"
					.toLowerCase());
		} else {
			vendorId = PropUtil.getValue(
					"com.bixolon.jpos.device.prop.", deviceNameField
							.getText(), "VID", "");
		}

		if (jposEntry.hasPropertyWithName("PID")) {
			productId = jposEntry.getPropertyValue("PID");
		} else if (jposEntry.hasPropertyWithName("PID"
				.toLowerCase())) {
			productId = jposEntry
					.getPropertyValue("PID".toLowerCase());
		} else {
			productId = PropUtil.getValue(
					"com.bixolon.jpos.device.prop.", deviceNameField
							.getText(), "PID", "");
		}

		// Windows keeps the name under UsbDeviceName, written by saveUsbVidPid; other systems use
		// PNP_NAME, written by saveUsbPnpName.
		if (SystemUtils.IS_OS_WINDOWS) {
			if (jposEntry.hasPropertyWithName("UsbDeviceName")) {
				usbDeviceName = jposEntry
						.getPropertyValue("UsbDeviceName");
			} else if (jposEntry.hasPropertyWithName("UsbDeviceName"
					.toLowerCase())) {
				usbDeviceName = jposEntry
						.getPropertyValue("UsbDeviceName"
								.toLowerCase());
			}
		} else {
			if (jposEntry.hasPropertyWithName("PNP_NAME")) {
				usbDeviceName = jposEntry
						.getPropertyValue("PNP_NAME");
			} else if (jposEntry.hasPropertyWithName("PNP_NAME"
					.toLowerCase())) {
				usbDeviceName = jposEntry
						.getPropertyValue("PNP_NAME".toLowerCase());
			}
		}

		searchUsbPorts(usbDeviceName, vendorId, productId);
	}

	/**
	 * Fills usbDeviceBox with the connected USB ports that match the IDs and selects the
	 * remembered one; when nothing matches it warns and switches the dialog to the first other
	 * supported interface.
	 */
	private void searchUsbPorts(String usbDeviceName, String vendorId, String productId) {
		PortManager portMgr = PortManager.getInstance();
		boolean hasUsbDeviceName = false;
		String[] usbPorts = null;

		if (SystemUtils.IS_OS_WINDOWS) {
			// On Windows each ID must be at least 8 characters, and only characters 4 to 7 are
			// passed to the search; for an ID of "vid_1234" the search gets "1234". A shorter ID
			// skips the search and is handled as no device.
			usbPorts = (vendorId.length() < 8 || productId.length() < 8) ? null : portMgr.searchUsbPort(vendorId.substring(4, 8), productId.substring(4, 8));
		} else {
			// Outside Windows no port search is made; a one-slot array stands in so the null check
			// below passes.
			usbPorts = new String[1];

		}

		usbDeviceBox.removeAllItems();

		// The fallback tries Serial, Bluetooth, Ethernet and then Wireless LAN, taking the first
		// bit set in SupportIF; USB is never chosen here, and with no other bit set the fields
		// stay hidden by the earlier showFieldsForMode(4).
		if (usbPorts == null) {
			JOptionPane.showMessageDialog(this, "Not connected device.");

			int valSupportIF = Integer
					.parseInt(PropUtil
							.getValue(
									"com.bixolon.jpos.device.prop.",
									deviceNameField.getText(), "SupportIF",
									"13"));

			if ((valSupportIF & 1) == 1) {
				showFieldsForMode(1);
				loadSerialSettings();
			} else if ((valSupportIF & 2) == 2) {
				showFieldsForMode(2);
				loadSerialSettings();
			} else if ((valSupportIF & 8) == 8) {
				showFieldsForMode(8);
				loadEthernetSettings();
			} else if ((valSupportIF & 16) == 16) {
				showFieldsForMode(16);
				loadEthernetSettings();
			}

			return;
		}

		// On Linux the remembered PNP name is offered as the only item, even when it is empty, so
		// the list is never empty there.
		if (SystemUtils.IS_OS_LINUX) {
			usbDeviceBox.addItem(usbDeviceName);
			hasUsbDeviceName = true;

		} else {
			// A port is listed only if its upper-cased name contains both full IDs, such as
			// "VID_1234" and "PID_5678".
			for (String portName : usbPorts) {
				if (portName.toUpperCase().contains(vendorId.toUpperCase())
						&& portName.toUpperCase().contains(productId.toUpperCase())) {
					usbDeviceBox.addItem(portName);
				}

				// Set when the remembered name equals any searched port name, ignoring case,
				// whether or not that port passed the ID filter.
				if (usbDeviceName.equalsIgnoreCase(portName)) {
					hasUsbDeviceName = true;
				}
			}

		}

		// The remembered device is preferred; otherwise the first listed port is selected.
		if (usbDeviceBox.getItemCount() > 0) {
			if (hasUsbDeviceName) {
				usbDeviceBox.setSelectedItem(usbDeviceName);
			} else {
				usbDeviceBox.setSelectedIndex(0);
			}
		} else {
			// Same interface fallback as the null case above, for a search that found ports but
			// none that matched.
			JOptionPane.showMessageDialog(this, "Not connected device.");

			int valSupportIF = Integer
					.parseInt(PropUtil
							.getValue(
									"com.bixolon.jpos.device.prop.",
									deviceNameField.getText(), "SupportIF",
									"13"));

			if ((valSupportIF & 1) == 1) {
				showFieldsForMode(1);
				loadSerialSettings();
			} else if ((valSupportIF & 2) == 2) {
				showFieldsForMode(2);
				loadSerialSettings();
			} else if ((valSupportIF & 8) == 8) {
				showFieldsForMode(8);
				loadEthernetSettings();
			} else if ((valSupportIF & 16) == 16) {
				showFieldsForMode(16);
				loadEthernetSettings();
			}
		}
	}

	/**
	 * A missing IP address stays empty, while a missing or empty socPort falls back to 9100.
	 */
	private void loadEthernetSettings() {
		String ipAddr = "";
		String socPort = "";

		if (jposEntry.hasPropertyWithName("ipAddr")) {
			ipAddr = jposEntry.getPropertyValue("ipAddr");
		}
		if (jposEntry.hasPropertyWithName("socPort")) {
			socPort = jposEntry.getPropertyValue("socPort");
		}

		if (socPort.equals("")) {
			socPort = "9100";
		}

		ipAddressField.setText(ipAddr);
		tcpPortField.setText(socPort);
	}

	/**
	 * Each property uses the same pattern: modify it if the entry has it, otherwise add it.
	 */
	private void saveCommonSettings() {

		if (jposEntry.hasPropertyWithName("NAME")) {
			jposEntry.modifyPropertyValue("NAME", deviceNameField
					.getText());
		} else {
			jposEntry.addProperty("NAME", deviceNameField.getText());
		}
		if (jposEntry.hasPropertyWithName("logicalName")) {
			jposEntry.modifyPropertyValue("logicalName", logicalNameField
					.getText());
		} else {
			jposEntry
					.addProperty("logicalName", logicalNameField
							.getText());
		}

		// Wireless LAN is saved as "Ethernet", matching loadEntry; with no radio selected the bus
		// type falls through to "USB".
		String busType = "";
		if (serialRadio.isSelected()) {
			busType = "Serial";
		} else if (bluetoothRadio.isSelected()) {
			busType = "Bluetooth";
		} else if (ethernetRadio.isSelected()) {
			busType = "Ethernet";
		} else if (wirelessLanRadio.isSelected()) {
			busType = "Ethernet";
		} else {
			busType = "USB";
		}

		if (jposEntry.hasPropertyWithName("deviceBus")) {
			jposEntry.modifyPropertyValue("deviceBus", busType);
		} else {
			jposEntry.addProperty("deviceBus", busType);
		}

		// Stores the field text as typed; nothing here checks that it is a number.
		if (jposEntry.hasPropertyWithName("OutputBufferSize")) {
			jposEntry.modifyPropertyValue("OutputBufferSize",
					outputBufferField.getText());
		} else {
			jposEntry.addProperty("OutputBufferSize",
					outputBufferField.getText());
		}

		if (jposEntry.hasPropertyWithName("Log")) {
			jposEntry.modifyPropertyValue("Log", Boolean
					.toString(logCheckBox.isSelected()));
		} else {
			jposEntry.addProperty("Log", Boolean
					.toString(logCheckBox.isSelected()));
		}

		if (jposEntry.hasPropertyWithName("Binary")) {
			jposEntry.modifyPropertyValue("Binary", Boolean
					.toString(binaryCheckBox.isSelected()));
		} else {
			jposEntry.addProperty("Binary", Boolean
					.toString(binaryCheckBox.isSelected()));
		}
	}

	/**
	 * Requires a selected item; saveConfiguration checks for null before calling this.
	 */
	private void saveUsbPnpName() {
		String PnpName = usbDeviceBox.getSelectedItem().toString();

		if (jposEntry.hasPropertyWithName("PNP_NAME")) {
			jposEntry.modifyPropertyValue("PNP_NAME", PnpName);
		} else {
			jposEntry.addProperty("PNP_NAME", PnpName);
		}
	}

	/**
	 * Derives the IDs from the selected port name: the last 8 characters before the first "&" and
	 * the first 8 after it, lower-cased; for "...VID_1234&PID_5678..." that gives "vid_1234" and
	 * "pid_5678".
	 */
	private void saveUsbVidPid() {
		String deviceName = usbDeviceBox.getSelectedItem().toString();
		// A name without "&", or with fewer than 8 characters on either side, throws an index
		// exception here or in the substring calls.
		String[] deviceNames = deviceName.split("&");
		String vendorId = deviceNames[0].substring(deviceNames[0].length() - 8,
				deviceNames[0].length());
		vendorId = vendorId.toLowerCase();

		String productId = deviceNames[1].substring(0, 8);
		productId = productId.toLowerCase();

		if (jposEntry.hasPropertyWithName("VID")) {
			jposEntry.modifyPropertyValue("VID", vendorId);
		} else {
			jposEntry.addProperty("VID", vendorId);
		}

		if (jposEntry.hasPropertyWithName("PID")) {
			jposEntry.modifyPropertyValue("PID", productId);
		} else {
			jposEntry.addProperty("PID", productId);
		}

		// The full selected name is also kept so loadUsbSettings can reselect the same port later.
		String USBDevice = usbDeviceBox.getSelectedItem().toString();
		if (jposEntry.hasPropertyWithName("UsbDeviceName")) {
			jposEntry.modifyPropertyValue("UsbDeviceName", USBDevice);
		} else {
			jposEntry.addProperty("UsbDeviceName", USBDevice);
		}

	}

	/**
	 * Runs for every interface, so the serial properties are always written from the combos even
	 * when USB or a network interface is selected; each combo must have a selected item.
	 */
	private void saveSerialSettings() {
		String portName = portNameBox.getSelectedItem().toString();
		String baudRate = baudRateBox.getSelectedItem().toString();
		String dataBits = dataBitsBox.getSelectedItem().toString();
		String parity = parityBox.getSelectedItem().toString();
		String stopBits = stopBitsBox.getSelectedItem().toString();
		String flowControl = flowControlBox.getSelectedItem().toString();

		if (jposEntry.hasPropertyWithName("portName")) {
			jposEntry.modifyPropertyValue("portName", portName);
		} else {
			jposEntry.addProperty("portName", portName);
		}
		if (jposEntry.hasPropertyWithName("baudRate")) {
			jposEntry.modifyPropertyValue("baudRate", baudRate);
		} else {
			jposEntry.addProperty("baudRate", baudRate);
		}
		if (jposEntry.hasPropertyWithName("dataBits")) {
			jposEntry.modifyPropertyValue("dataBits", dataBits);
		} else {
			jposEntry.addProperty("dataBits", dataBits);
		}
		if (jposEntry.hasPropertyWithName("parity")) {
			jposEntry.modifyPropertyValue("parity", parity);
		} else {
			jposEntry.addProperty("parity", parity);
		}
		if (jposEntry.hasPropertyWithName("stopBits")) {
			jposEntry.modifyPropertyValue("stopBits", stopBits);
		} else {
			jposEntry.addProperty("stopBits", stopBits);
		}
		if (jposEntry.hasPropertyWithName("flowControl")) {
			jposEntry.modifyPropertyValue("flowControl", flowControl);
		} else {
			jposEntry.addProperty("flowControl", flowControl);
		}
	}

	/**
	 * Returns false after a warning when a network interface is selected and the IP address or TCP
	 * port is empty; saveConfiguration calls it before any other write, so that failure leaves the
	 * entry unchanged.
	 */
	private boolean saveEthernetSettings() {
		String ipAddr = ipAddressField.getText();
		String socPort = tcpPortField.getText();

		// The checks apply only to Ethernet and Wireless LAN; for other interfaces the fields are
		// saved as they are, empty or not.
		if (ethernetRadio.isSelected() || wirelessLanRadio.isSelected()) {
			if (ipAddr.equals("")) {
				JOptionPane.showMessageDialog(this, "Input the IP Address.");

				return false;
			}

			if (socPort.equals("")) {
				JOptionPane.showMessageDialog(this, "Input the TCP port.");
				return false;
			}
		}

		if (jposEntry.hasPropertyWithName("ipAddr")) {
			jposEntry.modifyPropertyValue("ipAddr", ipAddr);
		} else {
			jposEntry.addProperty("ipAddr", ipAddr);
		}
		if (jposEntry.hasPropertyWithName("socPort")) {
			jposEntry.modifyPropertyValue("socPort", socPort);
		} else {
			jposEntry.addProperty("socPort", socPort);
		}

		// Written for every interface, "true" only when Wireless LAN is selected, so loadEntry can
		// tell it apart from plain Ethernet.
		if (jposEntry.hasPropertyWithName("Wireless")) {
			jposEntry.modifyPropertyValue("Wireless", new Boolean(
					wirelessLanRadio.isSelected()).toString());
		} else {
			jposEntry.addProperty("Wireless", new Boolean(
					wirelessLanRadio.isSelected()).toString());
		}

		return true;
	}

	/**
	 * Validates the logical name and network fields, writes the interface properties and category
	 * defaults, and only on reaching the end marks the save done and notifies listeners.
	 */
	private void saveConfiguration() {
		configurationSaved = false;
		// An empty logical name aborts before anything is written.
		if (logicalNameField.getText().equals("")) {
			JOptionPane.showMessageDialog(this, "Logical name cannot be empty!", "Bixolon JCL Utility", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// With mode 1 any existing use of the name is a duplicate; with other modes the name is
		// checked only when it differs from the entry's stored logicalName, so keeping the current
		// name passes.
		boolean duplicate = false;
		if (mode == 1) {
			if (logicalNames.contains(logicalNameField.getText())) {
				duplicate = true;
			}
		} else {
			if (!logicalNameField.getText().equals(
					jposEntry.getPropertyValue("logicalName"))) {
				if (logicalNames.contains(logicalNameField.getText())) {
					duplicate = true;
				}
			}
		}

		if (duplicate) {
			JOptionPane.showMessageDialog(this, "Logical name cannot be duplicate!!", "Bixolon JCL Utility", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (!saveEthernetSettings()) {
			return;
		}

		saveCommonSettings();
		// Common settings are written first, then serial settings for every interface, then the
		// USB settings for the selected platform.
		saveSerialSettings();
		// With USB selected and no port chosen, the save stops with a warning and
		// configurationSaved stays false.
		if (usbRadio.isSelected()) {
			if (usbDeviceBox.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, "Not connected device.");
				return;
			}
			if (SystemUtils.IS_OS_LINUX) {
				saveUsbPnpName();
			} else {
				saveUsbVidPid();
			}
		}

		// The MSR defaults are written only with mode 1 and only when the advanced dialog reports
		// no saved options: CheckSentinel true, Encryption false, SentinelOption 0.
		if (jposEntry.getPropertyValue("deviceCategory")
				.equalsIgnoreCase("MSR")) {
			if (!msrAdvancedDialog.isSaveAdvOption() && mode == 1) {

				if (jposEntry.hasPropertyWithName("CheckSentinel"))
					jposEntry.modifyPropertyValue("CheckSentinel",
							"true");
				else
					jposEntry.addProperty("CheckSentinel",
							"true");

				if (jposEntry.hasPropertyWithName("Encryption"))
					jposEntry.modifyPropertyValue("Encryption",
							"false");
				else
					jposEntry.addProperty("Encryption",
							"false");

				if (jposEntry.hasPropertyWithName("SentinelOption"))
					jposEntry.modifyPropertyValue("SentinelOption",
							"0");
				else
					jposEntry.addProperty("SentinelOption",
							"0");
			}
		}

		if (jposEntry.getPropertyValue("deviceCategory")
				.equalsIgnoreCase("POSPrinter")) {
			// Under the same condition as MSR, POS printer defaults are copied from the device
			// properties for the keys the device defines.
			if (!posPrinterAdvancedDialog.isSaveAdvOption() && mode == 1) {
				String deviceName = deviceNameField.getText();
				String grayscale = "";
				String rasterMode = "";

				if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.",
						deviceName, "Grayscale")) {
					grayscale = PropUtil.getValue(
							"com.bixolon.jpos.device.prop.", deviceName,
							"Grayscale",
							"0");

					if (jposEntry.hasPropertyWithName("Grayscale"))
						jposEntry.modifyPropertyValue("Grayscale",
								grayscale);
					else
						jposEntry.addProperty("Grayscale", grayscale);
				}

				if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.",
						deviceName, "RunLengthEnc")) {
					// The fallback for RunLengthEnc is the Grayscale value read above, or an empty
					// string if the device has no Grayscale key.
					rasterMode = PropUtil.getValue(
							"com.bixolon.jpos.device.prop.", deviceName,
							"RunLengthEnc", grayscale);

					if (jposEntry.hasPropertyWithName("RunLengthEnc"))
						jposEntry.modifyPropertyValue("RunLengthEnc",
								rasterMode);
					else
						jposEntry.addProperty("RunLengthEnc", rasterMode);
				}

				if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.",
						deviceName, "BitmapSplitCount")) {
					String rowSplitCount = "";
					// The fallback for BitmapSplitCount depends on the raster mode just read: 246
					// when it is "1", otherwise 0.
					if (rasterMode.equals("1"))
						rowSplitCount = PropUtil.getValue(
								"com.bixolon.jpos.device.prop.", deviceName,
								"BitmapSplitCount",
								"246");
					else
						rowSplitCount = PropUtil.getValue(
								"com.bixolon.jpos.device.prop.", deviceName,
								"BitmapSplitCount", "0");

					if (jposEntry.hasPropertyWithName("BitmapSplitCount"))
						jposEntry.modifyPropertyValue("BitmapSplitCount",
								rowSplitCount);
					else
						jposEntry.addProperty("BitmapSplitCount",
								rowSplitCount);
				}

				String bitmapConvertMode = "";
				// Unlike the neighbouring keys, MonoDithering is written without checking that the
				// device defines it, falling back to "0".
				bitmapConvertMode = PropUtil.getValue("com.bixolon.jpos.device.prop.", deviceName, "MonoDithering", "0");

				if (jposEntry.hasPropertyWithName("MonoDithering"))
					jposEntry.modifyPropertyValue("MonoDithering",
							bitmapConvertMode);
				else
					jposEntry.addProperty("MonoDithering",
							bitmapConvertMode);

				if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.",
						deviceName, "TwoColor")) {
					String twoColor = "";
					twoColor = PropUtil.getValue(
							"com.bixolon.jpos.device.prop.", deviceName,
							"TwoColor",
							"0");

					if (jposEntry.hasPropertyWithName("TwoColor"))
						jposEntry.modifyPropertyValue(
								"TwoColor", twoColor);
					else
						jposEntry.addProperty("TwoColor",
								twoColor);
				}

				if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.",
						deviceName, "Brightness")) {
					String brightness = "";
					brightness = PropUtil.getValue(
							"com.bixolon.jpos.device.prop.", deviceName,
							"Brightness",
							"0");

					if (jposEntry.hasPropertyWithName("Brightness"))
						jposEntry
								.modifyPropertyValue("Brightness", brightness);
					else
						jposEntry.addProperty("Brightness", brightness);
				}

				if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.",
						deviceName, "Threshold")) {
					String threshold = "";
					threshold = PropUtil.getValue(
							"com.bixolon.jpos.device.prop.", deviceName,
							"Threshold",
							"127");

					if (jposEntry.hasPropertyWithName("Threshold"))
						jposEntry
								.modifyPropertyValue("Threshold", threshold);
					else
						jposEntry.addProperty("Threshold", threshold);
				}
			}
		}

		// Only on Linux, the serial and USB communication types are read from the comms file, each
		// falling back to "open", and stored on the entry.
		if (SystemUtils.IS_OS_LINUX) {
			String serialCommType = "";

			serialCommType = PropUtil.getValueFromFile("comms",
					"serial",
					"open");

			if (jposEntry.hasPropertyWithName("SerialComm"))
				jposEntry.modifyPropertyValue("SerialComm",
						serialCommType);
			else
				jposEntry.addProperty("SerialComm", serialCommType);

			String usbCommType = "";
			usbCommType = PropUtil.getValueFromFile("comms",
					"usb",
					"open");

			if (jposEntry.hasPropertyWithName("UsbComm"))
				jposEntry.modifyPropertyValue("UsbComm", usbCommType);
			else
				jposEntry.addProperty("UsbComm", usbCommType);
		}

		// Reached only when every check above passed, so listeners never see a rejected save.
		configurationSaved = true;
		firePortConfigurationSaved(jposEntry);

	}

	/**
	 * Dispatches on the action command, which for each button and radio is its label text.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getActionCommand().equals(checkHealthCommand)) {
			// Check Health saves first and then runs the check by category and the logical name in
			// the field.
			saveConfiguration();
			String deviceCategory = jposEntry.getPropertyValue(
					"deviceCategory").toString();
			UtilityCheckHealth utilityCheckHealth = new UtilityCheckHealth();
			utilityCheckHealth.executeBatch(deviceCategory, logicalNameField
					.getText());

		} else if (actionEvent.getActionCommand() == closeCommand) {
			setVisible(false);
		} else if (actionEvent.getActionCommand() == saveCommand) {
			saveConfiguration();
			if (configurationSaved) {
				setVisible(false);
			}
		} else if (actionEvent.getActionCommand() == advancedCommand) {
			// The category match here is case-sensitive; any category other than POSPrinter or MSR
			// makes Advanced do nothing.
			String deviceCategory = jposEntry.getPropertyValue(
					"deviceCategory").toString();

			if (deviceCategory.equals("POSPrinter")) {
				posPrinterAdvancedDialog.setJposEntry(jposEntry);
				posPrinterAdvancedDialog.setAlwaysOnTop(true);
				posPrinterAdvancedDialog.setModal(true);
				posPrinterAdvancedDialog.setVisible(true);
			} else if (deviceCategory.equals("MSR")) {
				msrAdvancedDialog.setJposEntry(jposEntry);
				msrAdvancedDialog.setAlwaysOnTop(true);
				msrAdvancedDialog.setModal(true);
				msrAdvancedDialog.setVisible(true);
			}
		} else if (actionEvent.getActionCommand() == "Serial") {
			// Switching interface replaces the output buffer field with the device default for the
			// new radio, discarding any stored or typed value.
			showFieldsForMode(1);
			loadBufferSizeDefault();
		} else if (actionEvent.getActionCommand() == "Bluetooth") {
			showFieldsForMode(2);
			loadBufferSizeDefault();
		} else if (actionEvent.getActionCommand() == "USB") {
			showFieldsForMode(4);
			// USB settings load before the buffer default because searchUsbPorts may switch to
			// another interface, and the default must match the radio left selected.
			loadUsbSettings();
			loadBufferSizeDefault();
		} else if (actionEvent.getActionCommand() == "Ethernet") {
			// Only the fields and radio change here; the entry is not modified until Save.
			showFieldsForMode(8);
			loadBufferSizeDefault();
			loadEthernetSettings();
		} else if (actionEvent.getActionCommand() == "WirelessLAN") {
			showFieldsForMode(16);
			loadBufferSizeDefault();
			loadEthernetSettings();
		}
	}
}
