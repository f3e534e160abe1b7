/*
 * Provides a modal Swing dialog that edits the port and interface settings of one JposEntry and
 * writes them back into that same entry. A caller registers a listener, sets the mode and then
 * calls setJposEntry, which reads the entry and the device property files into the controls and
 * chooses which interface layout is visible. The entry, the mode, the list of existing logical
 * names and the serial backend name are shared state that every later step reads. Radio buttons
 * reload the matching view, while Save and Check Health run saveJposEntry, which validates the
 * logical name, copies each view back into the entry, adds category defaults and notifies
 * listeners. Advanced opens a per-category dialog on the same entry object, and Close sends the
 * retained listener a null result.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
 * The dialog is its own ActionListener for every button and radio button; actionPerformed
 * dispatches on the action command, which for these buttons is their label text.
 */
public class DeviceConfigurationDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private final JPanel contentPanel = new JPanel();
	
	String deviceName;
	String logicalDeviceName;
	String deviceCategory;
	private JTextField txtDeviceName;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton rdbtnSerial;
	private JRadioButton rdbtnBluetooth;
	private JRadioButton rdbtnUsb;
	private JRadioButton rdbtnEthernet;
	private JRadioButton rdbtnWirelesslan;
	private JComboBox cbBoxBitLength;
	private JComboBox cbBoxParity;
	private JComboBox cbBoxStopBits;
	private JComboBox cbBoxFlowControl;
	private JComboBox cbBoxLinkedPrinter;
	private JButton btnCheckHealth;
	private JCheckBox chckBinary;
	private JCheckBox chckLog;
	private JCheckBox chckLinkedPrinter;
	private JComboBox cbBoxPortName;
	private JComboBox cbBoxBaudRate;
	private JLabel lblPortName;
	private JLabel lblBaudRate;
	private JLabel lblBitLength;
	private JLabel lblParity;
	private JLabel lblStopBits;
	private JLabel lblFlowControl;
	private JLabel lblTcpPort;
	private JLabel lblIpAddress;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Name of the serial backend read from the comms property file, with "open" when absent, and
	 * forced to "internal" on 64-bit Linux. It picks the non-Windows default port text ("COM1" for
	 * "ibm", otherwise "ttyS0") and is stored as SerialComm when saving on Linux.
	 */
	private String serialComms;
	/**
	 * Candidate linked printers, fetched only when the entry's physical device name is the one
	 * name that shows the linked-printer controls.
	 */
	private Vector<String> cubePrinterList;
	
	/**
	 * Create the dialog.
	 */
	public DeviceConfigurationDialog() {
		// Builds the whole layout with absolute positioning. The serial port combo and text field,
		// the USB combo and text field, and the IP/TCP fields overlap on the same rows, so
		// updateInterfaceSetting (reached through setJposEntry) has to hide all but one set before
		// the dialog is shown.
		setTitle("Device Configuration");
		setResizable(false);
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 427, 334);
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 412, 258);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		
		// Logical device name field; its initial text is replaced by the entry's logical name when
		// the entry is loaded, and it is the value checked for emptiness and duplicates on save.
		txtLDN = new JTextField();
		txtLDN.setText("defaultPOSPrinter");
		txtLDN.setHorizontalAlignment(SwingConstants.LEFT);
		txtLDN.setBounds(220, 33, 180, 21);
		contentPanel.add(txtLDN);
		txtLDN.setColumns(10);
		
		Component verticalStrut = Box.createVerticalStrut(20);
		verticalStrut.setBounds(201, 0, 7, 258);
		contentPanel.add(verticalStrut);

		JLabel lblLogicalDeviceNameldn = new JLabel("Logical Device Name(LDN)");
		lblLogicalDeviceNameldn.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblLogicalDeviceNameldn.setBounds(220, 13, 180, 15);
		contentPanel.add(lblLogicalDeviceNameldn);
		
		txtDeviceName = new JTextField();
		// Read-only device name, filled from the entry's "Name2" property and then used as the
		// device key for the buffer size, VID/PID and image-default property lookups.
		txtDeviceName.setEditable(false);
		txtDeviceName.setHorizontalAlignment(SwingConstants.CENTER);
		txtDeviceName.setText("");
		txtDeviceName.setBounds(12, 33, 177, 21);
		contentPanel.add(txtDeviceName);
		txtDeviceName.setColumns(10);
		
		JLabel lblDeviceName = new JLabel("Device Name");
		lblDeviceName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblDeviceName.setBounds(12, 13, 84, 15);
		contentPanel.add(lblDeviceName);

		lblBitLength = new JLabel("Bit Length");
		lblBitLength.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblBitLength.setBounds(12, 147, 74, 15);
		contentPanel.add(lblBitLength);
		
		lblStopBits = new JLabel("Stop Bit(s)");
		lblStopBits.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblStopBits.setBounds(12, 197, 74, 15);
		contentPanel.add(lblStopBits);
		
		lblFlowControl = new JLabel("Flow Control");
		lblFlowControl.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblFlowControl.setBounds(12, 222, 84, 15);
		contentPanel.add(lblFlowControl);
		
		lblOutputBuffer = new JLabel("Output Buffer");
		lblOutputBuffer.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblOutputBuffer.setBounds(220, 120, 101, 18);
		contentPanel.add(lblOutputBuffer);
		
		// Log and Binary are never made visible, but their states are still loaded from and saved
		// to the entry.
		chckLog = new JCheckBox("Log");
		chckLog.setVisible(false);
		chckLog.setBounds(220, 189, 76, 23);
		contentPanel.add(chckLog);

		chckBinary = new JCheckBox("Binary");
		chckBinary.setVisible(false);
		chckBinary.setBounds(305, 189, 76, 23);
		contentPanel.add(chckBinary);
		
		txtOutputBuffer = new JTextField();
		txtOutputBuffer.setHorizontalAlignment(SwingConstants.LEFT);
		txtOutputBuffer.setColumns(10);
		txtOutputBuffer.setBounds(322, 119, 78, 21);
		contentPanel.add(txtOutputBuffer);

		chckLinkedPrinter = new JCheckBox("Through linked printer");
		// Keeps the linked-printer combo enabled only while the checkbox is ticked; whether
		// LinkedPrinter is saved depends on this checkbox, not on the combo.
		chckLinkedPrinter.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean isSelected = chckLinkedPrinter.isSelected();
				cbBoxLinkedPrinter.setEnabled(isSelected);							
			}
		});
		chckLinkedPrinter.setBounds(216, 157, 180, 23);
		contentPanel.add(chckLinkedPrinter);
		
		cbBoxLinkedPrinter = new JComboBox();
		cbBoxLinkedPrinter.setBounds(220, 180, 180, 21);
		cbBoxLinkedPrinter.setEnabled(false);
		contentPanel.add(cbBoxLinkedPrinter);
		
		btnCheckHealth = new JButton("Check Health");
		btnCheckHealth.addActionListener(this);
		btnCheckHealth.setBounds(220, 217, 180, 25);
		contentPanel.add(btnCheckHealth);
		
		lblIpAddress = new JLabel("IP Address");
		lblIpAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblIpAddress.setBounds(12, 97, 74, 15);
		contentPanel.add(lblIpAddress);

		lblTcpPort = new JLabel("TCP Port");
		lblTcpPort.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblTcpPort.setBounds(12, 122, 74, 15);
		contentPanel.add(lblTcpPort);
		
		txtCOMPortName = new JTextField();
		txtCOMPortName.setBounds(98, 95, 101, 19);
		contentPanel.add(txtCOMPortName);
		txtCOMPortName.setColumns(10);
		
		// Option lists come from shared constants, so a loaded entry value must equal one of these
		// items exactly to be selected.
		cbBoxBitLength = new JComboBox(JCLUtilityConst.RS232_DATA_BITS_VALUES);
		cbBoxBitLength.setBounds(98, 144, 101, 21);
		contentPanel.add(cbBoxBitLength);
		
		cbBoxParity = new JComboBox(JCLUtilityConst.RS232_PARITY_VALUES);
		cbBoxParity.setBounds(98, 169, 101, 21);
		contentPanel.add(cbBoxParity);
		
		cbBoxBaudRate = new JComboBox(JCLUtilityConst.RS232_BAUD_RATE_VALUES);
		cbBoxBaudRate.setBounds(98, 119, 101, 21);
		contentPanel.add(cbBoxBaudRate);
		
		// Integer.parseInt throws NumberFormatException if the port-range property is not a whole
		// number, so construction fails in that case.
		int portCount = Integer.parseInt(PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "RS232", "2"));//default port count is 2
		serialComms = PropUtil.getValueFromFile("comms", "serial", "open");
		// On 64-bit Linux the backend from the file is overridden, so the file value never applies
		// there.
		if(SystemUtils.IS_OS_LINUX && System.getProperty("os.arch").indexOf("64") != -1){
			serialComms = "internal";
		}
		// The array is sized on every OS but filled only on Windows; with the default count of 2
		// the combo lists "COM1" and "COM2".
		RS232_PORT_VALUES = new String[portCount];
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		if(SystemUtils.IS_OS_WINDOWS){
			for(int i=0;i<RS232_PORT_VALUES.length;i++){	
				RS232_PORT_VALUES[i] = new StringBuilder("COM").append(i+1).toString();
				model.addElement(RS232_PORT_VALUES[i]);
			}
		}
		else{
			// Systems other than Windows type the port name into a free text field instead of
			// choosing it from the combo.
			if(serialComms.equals("ibm")){
				txtCOMPortName.setText("COM1");
			}else{
				txtCOMPortName.setText("ttyS0");
			}

		}
		
		cbBoxPortName = new JComboBox(model);
		// The combo is editable, so a port outside COM1 to COMn can still be typed in, selected
		// and saved.
		cbBoxPortName.setEditable(true);
		cbBoxPortName.setBounds(98, 94, 101, 21);
		cbBoxPortName.setModel(model);
		contentPanel.add(cbBoxPortName);

		cbBoxStopBits = new JComboBox(JCLUtilityConst.RS232_STOP_BITS_VALUES);
		cbBoxStopBits.setBounds(98, 194, 101, 21);
		contentPanel.add(cbBoxStopBits);
		
		cbBoxFlowControl = new JComboBox(JCLUtilityConst.RS232_FLOW_CONTROL_VALUES);
		cbBoxFlowControl.setBounds(98, 219, 101, 21);
		contentPanel.add(cbBoxFlowControl);

		// Each radio button's label is also its action command, so the five labels must stay equal
		// to the literals tested in actionPerformed.
		rdbtnSerial = new JRadioButton("Serial");
		rdbtnSerial.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnSerial);
		rdbtnSerial.addActionListener(this);
		rdbtnSerial.setBounds(8, 60, 63, 23);
		contentPanel.add(rdbtnSerial);
		
		rdbtnBluetooth = new JRadioButton("Bluetooth");
		rdbtnBluetooth.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnBluetooth);
		rdbtnBluetooth.addActionListener(this);
		rdbtnBluetooth.setBounds(69, 60, 92, 23);
		contentPanel.add(rdbtnBluetooth);
		
		rdbtnUsb = new JRadioButton("USB");
		rdbtnUsb.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnUsb);
		rdbtnUsb.addActionListener(this);
		rdbtnUsb.setBounds(158, 60, 57, 23);
		contentPanel.add(rdbtnUsb);
		
		rdbtnEthernet = new JRadioButton("Ethernet");
		rdbtnEthernet.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnEthernet);
		rdbtnEthernet.addActionListener(this);
		rdbtnEthernet.setBounds(212, 60, 84, 23);
		contentPanel.add(rdbtnEthernet);

		rdbtnWirelesslan = new JRadioButton("WirelessLAN");
		rdbtnWirelesslan.setFont(new Font("Dialog", Font.PLAIN, 12));
		buttonGroup.add(rdbtnWirelesslan);
		rdbtnWirelesslan.addActionListener(this);
		rdbtnWirelesslan.setBounds(295, 60, 110, 23);
		contentPanel.add(rdbtnWirelesslan);
		
		txtTcpPort = new JTextField();
		// 9100 matches the fallback that updateEthernetViewFromJposEntry uses when the entry has
		// no socPort.
		txtTcpPort.setText("9100");
		txtTcpPort.setHorizontalAlignment(SwingConstants.LEFT);
		txtTcpPort.setColumns(10);
		txtTcpPort.setBounds(97, 119, 92, 21);
		contentPanel.add(txtTcpPort);

		txtIPAddress = new JTextField();
		txtIPAddress.setHorizontalAlignment(SwingConstants.LEFT);
		txtIPAddress.setColumns(10);
		txtIPAddress.setBounds(97, 94, 111, 21);
		contentPanel.add(txtIPAddress);
		
		lblBaudRate = new JLabel("Baud Rate");
		lblBaudRate.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblBaudRate.setBounds(12, 122, 74, 15);
		contentPanel.add(lblBaudRate);
		
		lblPortName = new JLabel("Port Name");
		lblPortName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblPortName.setBounds(12, 97, 74, 15);
		contentPanel.add(lblPortName);
		
		separator = new JSeparator();
		separator.setBounds(0, 58, 412, 3);
		contentPanel.add(separator);
		

		// A left-aligned renderer for the USB port list, so long port identifiers are shown from
		// their start.
		DefaultListCellRenderer dlcr = new DefaultListCellRenderer();
		dlcr.setHorizontalAlignment(SwingConstants.LEFT);
		

		txtUsbPortName = new JTextField();
		txtUsbPortName.setBounds(98, 95, 302, 19);
		contentPanel.add(txtUsbPortName);
		txtUsbPortName.setColumns(10);
		
		cbBoxUsbPortList = new JComboBox();
		cbBoxUsbPortList.setDoubleBuffered(true);
		cbBoxUsbPortList.setBounds(98, 94, 302, 21);
		cbBoxUsbPortList.setRenderer(dlcr);
		contentPanel.add(cbBoxUsbPortList);
		
		lblParity = new JLabel("Parity");
		lblParity.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblParity.setBounds(12, 172, 74, 15);
		contentPanel.add(lblParity);

		JPanel buttonPane = new JPanel();
		buttonPane.setBounds(0, 259, 412, 32);
		getContentPane().add(buttonPane);
		buttonPane.setLayout(null);
		{
			okButton = new JButton("Save");
			okButton.setBounds(201, 5, 96, 25);
			okButton.addActionListener(this);
			buttonPane.add(okButton);
			// Pressing Enter triggers Save through the root pane's default button.
			getRootPane().setDefaultButton(okButton);
		}
		{
			cancelButton = new JButton("Close");
			cancelButton.setBounds(304, 5, 96, 25);
			cancelButton.addActionListener(this);
			buttonPane.add(cancelButton);
		}
		
		btnAdvanced = new JButton("Advanced");
		btnAdvanced.addActionListener(this);
		btnAdvanced.setBounds(12, 5, 115, 25);
		buttonPane.add(btnAdvanced);

	}
	
	/**
	 * Listeners notified on each successful save; addListener does not check for an existing
	 * entry, so one listener can be held more than once.
	 */
	private Vector<PortConfigurationSavedEventListener> listeners = new Vector<PortConfigurationSavedEventListener>();
	/**
	 * The most recently added listener is also kept here. removeListener does not clear it, and
	 * both Close and Save use it, so addListener must be called before those buttons are used.
	 */
	private PortConfigurationSavedEventListener listener = null;
	public void addListener(PortConfigurationSavedEventListener listener) {listeners.addElement(listener);this.listener = listener;}
	public void removeListener(PortConfigurationSavedEventListener listener) {listeners.removeElement(listener);}
	
	/**
	 * The mode is passed along in every saved event. The value 1 turns on the strict duplicate
	 * check, the new-entry defaults in saveJposEntry and the device removal after Check Health.
	 */
	public void setMode(int mode) {this.mode = mode;}
	/**
	 * Must be called with a non-null entry before the dialog is shown. It stores the entry and the
	 * list of logical names used for duplicate checks, rebuilds the Windows COM list from the
	 * current port-range property and fills every control.
	 */
	public void setJposEntry(JposEntry entry, Vector<String> deviceList) {
		jposEntry = entry;
		this.deviceList = deviceList;
		if(SystemUtils.IS_OS_WINDOWS){
			int portCount = Integer.parseInt(PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "portrange", "RS232", "2"));//default port count is 2
			RS232_PORT_VALUES = new String[portCount];
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			for(int i=0;i<RS232_PORT_VALUES.length;i++){
				RS232_PORT_VALUES[i] = new StringBuilder("COM").append(i+1).toString();
				model.addElement(RS232_PORT_VALUES[i]);
			}
			cbBoxPortName.setModel(model);
		}
		else{
			if(serialComms.equals("ibm")){
				txtCOMPortName.setText("COM1");
			}else{
				txtCOMPortName.setText("ttyS0");
			}
		}
		// deviceCategory has to be set before updateCommonViewFromJposEntry runs, because every
		// device property lookup it triggers is keyed by category.
		deviceCategory = jposEntry.getPropertyValue("deviceCategory");
		updateCommonViewFromJposEntry();
	}
	/**
	 * Builds a fresh event for each listener, carrying this dialog, the current mode and the saved
	 * entry; with no listeners the save still completes.
	 */
	private void firePortConfigurationSaved(JposEntry entry) {
		for(int i = 0; i < listeners.size(); i++) {
			listeners.elementAt(i).portConfigurationSaved(new PortConfigurationSavedEvent(this, mode, entry));
		}
	}





	/**
	 * Shows the controls for the given port type (1 serial, 2 bluetooth, 4 USB, 8 ethernet, 16 wireless LAN).
	 */
	private void updateInterfaceSetting(int portType)
	{
		// Hides every interface-specific control and empties the USB list first, so switching
		// interfaces never leaves the previous interface's controls on screen. A port type outside
		// the five listed values leaves everything hidden.
		lblPortName.setVisible(false);
		cbBoxPortName.setVisible(false);
		txtCOMPortName.setVisible(false);
		lblBaudRate.setVisible(false);
		cbBoxBaudRate.setVisible(false);
		lblBitLength.setVisible(false);
		cbBoxBitLength.setVisible(false);
		lblParity.setVisible(false);
		cbBoxParity.setVisible(false);
		lblStopBits.setVisible(false);
		cbBoxStopBits.setVisible(false);
		lblFlowControl.setVisible(false);
		cbBoxFlowControl.setVisible(false);
		lblIpAddress.setVisible(false);
		txtIPAddress.setVisible(false);
		lblTcpPort.setVisible(false);
		txtTcpPort.setVisible(false);
		cbBoxUsbPortList.setVisible(false);
		cbBoxUsbPortList.removeAllItems();
		txtUsbPortName.setVisible(false);
		// Serial and Bluetooth show the same RS232 controls; they differ only in which radio is
		// selected, and that later decides the deviceBus value and the buffer-size key.
		if (portType == 1)
		{
			lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS){
				cbBoxPortName.setVisible(true);}
			else{
				txtCOMPortName.setVisible(true);
			}
			lblBaudRate.setVisible(true);
			cbBoxBaudRate.setVisible(true);
			lblBitLength.setVisible(true);
			cbBoxBitLength.setVisible(true);
			lblParity.setVisible(true);
			cbBoxParity.setVisible(true);
			lblStopBits.setVisible(true);
			cbBoxStopBits.setVisible(true);
			lblFlowControl.setVisible(true);
			cbBoxFlowControl.setVisible(true);
			// Selecting the radio here keeps it in step when the layout comes from the entry
			// rather than a click; setSelected fires no action event, so this does not re-enter
			// actionPerformed.
			rdbtnSerial.setSelected(true);
		}
		else if (portType == 2)
		{
			lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS){
				cbBoxPortName.setVisible(true);}
			else{
				txtCOMPortName.setVisible(true);
			}
			lblBaudRate.setVisible(true);
			cbBoxBaudRate.setVisible(true);
			lblBitLength.setVisible(true);
			cbBoxBitLength.setVisible(true);
			lblParity.setVisible(true);
			cbBoxParity.setVisible(true);
			lblStopBits.setVisible(true);
			cbBoxStopBits.setVisible(true);
			lblFlowControl.setVisible(true);
			cbBoxFlowControl.setVisible(true);
			rdbtnBluetooth.setSelected(true);
		}
		else if (portType == 4)
		{
			lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS){
				// On Windows the USB port is chosen from the detected devices; elsewhere it is
				// typed in.
				cbBoxUsbPortList.setVisible(true);	}
			else{
				txtUsbPortName.setVisible(true);
			}
			rdbtnUsb.setSelected(true);
		}
		else if (portType == 8)
		{
			lblIpAddress.setVisible(true);
			txtIPAddress.setVisible(true);
			lblTcpPort.setVisible(true);
			txtTcpPort.setVisible(true);
			rdbtnEthernet.setSelected(true);
		}
		else if (portType == 16)
		{
			// Wireless LAN uses the same IP and TCP fields as Ethernet.
			lblIpAddress.setVisible(true);
			txtIPAddress.setVisible(true);
			lblTcpPort.setVisible(true);
			txtTcpPort.setVisible(true);

			rdbtnWirelesslan.setSelected(true);
		}
	}
	/**
	 * Reads the default output buffer size for the selected interface from the device properties,
	 * keyed by device name. For example, a USB selection with no UsbBufSize property gives "4096".
	 * Wireless LAN reads the EthernetBufSize key but falls back to 4096 instead of Ethernet's
	 * 8192, and with no radio selected the field is cleared.
	 */
	private void updateOutputBufferSizeFromProperties(){
		String size = "";
		if(rdbtnSerial.isSelected()){
			size = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", txtDeviceName.getText(), "SerialBufSize", "8192");
		}else if(rdbtnBluetooth.isSelected()){
			size = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", txtDeviceName.getText(), "BluetoothBufSize", "8192");
		}else if(rdbtnUsb.isSelected()){
			size = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", txtDeviceName.getText(), "UsbBufSize", "4096");
		}else if(rdbtnEthernet.isSelected()){
			size = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", txtDeviceName.getText(), "EthernetBufSize", "8192");
		}else if(rdbtnWirelesslan.isSelected()){
			size = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", txtDeviceName.getText(), "EthernetBufSize", "4096");
		}
		txtOutputBuffer.setText(size);
	}

	/**
	 * Fills the shared controls and chooses the interface layout from the entry; deviceCategory
	 * must already be set.
	 */
	private void updateCommonViewFromJposEntry() {
		// All interface radios start disabled, and only those whose bit is set in SupportIF are
		// enabled again below.
		rdbtnSerial.setEnabled(false);
		rdbtnBluetooth.setEnabled(false);
		rdbtnUsb.setEnabled(false);
		rdbtnEthernet.setEnabled(false);
		rdbtnWirelesslan.setEnabled(false);
		
		txtDeviceName.setText(jposEntry.getPropertyValue("Name2"));
		txtLDN.setText(jposEntry.getLogicalDeviceName());
		
		String deviceBus = jposEntry.getPropertyValue("deviceBus");
		String physicalDeviceName = jposEntry.getPropertyValue("NAME");
		// SupportIF is a bitmask using the same values as updateInterfaceSetting; the default 13
		// is 1+4+8, which enables Serial, USB and Ethernet. Integer.parseInt throws on a
		// non-numeric value.
		int supportedIF = Integer.parseInt(PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", physicalDeviceName, "SupportIF", "13"));
		// When the entry has no deviceBus, the lowest supported bit supplies it, because each
		// later check sees the value already set. With 13 and an empty deviceBus the result is
		// "Serial". Bit 16 also maps to "Ethernet", because wireless is stored as Ethernet plus a
		// Wireless flag.
		if((supportedIF & 1) == 1) {				
			if(deviceBus.equals(""))
				deviceBus = "Serial";					
			rdbtnSerial.setEnabled(true);
		}
		if((supportedIF & 2) == 2) {
			if(deviceBus.equals(""))
				deviceBus = "Bluetooth";
			rdbtnBluetooth.setEnabled(true);
		}
		if((supportedIF & 4) == 4) {
			if(deviceBus.equals(""))
				deviceBus = "USB";
			rdbtnUsb.setEnabled(true);
		}
		if((supportedIF & 8) == 8) {
			if(deviceBus.equals(""))
				deviceBus = "Ethernet";
			rdbtnEthernet.setEnabled(true);
		}
		if((supportedIF & 16) == 16) {
			if(deviceBus.equals(""))
				deviceBus = "Ethernet";
			rdbtnWirelesslan.setEnabled(true);
		}
		
		// A deviceBus other than these four names applies no layout, so the controls keep whatever
		// visibility they already had.
		if(deviceBus.equals("Serial")) {
			updateInterfaceSetting(1);
			updateRS232ViewFromJposEntry();
		}else if(deviceBus.equals("Bluetooth")) {
			updateInterfaceSetting(2);
			updateRS232ViewFromJposEntry();
		}else if(deviceBus.equals("USB")) {
			updateInterfaceSetting(4);
			updateUSBViewFromJposEntry();
		}else if(deviceBus.equals("Ethernet")) {
			// The Wireless property splits Ethernet entries into wired and wireless. A missing or
			// empty value counts as false, and any text other than "true" (ignoring case) also
			// gives wired.
			String WirelessString = "";
			if(jposEntry.hasPropertyWithName("Wireless"))
				WirelessString = jposEntry.getPropertyValue("Wireless");
			if(WirelessString.equals(""))
				WirelessString = "false";
			Boolean WirelessBoolean = Boolean.parseBoolean(WirelessString);
			if(WirelessBoolean)
				updateInterfaceSetting(16);
			else
				updateInterfaceSetting(8);
			updateEthernetViewFromJposEntry();
		}
		
		// A stored OutputBufferSize wins over the property default. The default lookup depends on
		// the radio selected just above, so this step must run after the layout is chosen.
		if(jposEntry.hasPropertyWithName("OutputBufferSize")){
			txtOutputBuffer.setText(jposEntry.getPropertyValue("OutputBufferSize"));
		}else{
			updateOutputBufferSizeFromProperties();
		}

		String logString = "";
		// Log and Binary keep their current checkbox state when the entry lacks the property.
		if(jposEntry.hasPropertyWithName("Log")) {
			logString = jposEntry.getPropertyValue("Log");
			chckLog.setSelected(Boolean.parseBoolean(logString));
		}
		
		String binaryString = "";
		if(jposEntry.hasPropertyWithName("Binary")) {
			binaryString = jposEntry.getPropertyValue("Binary");
			chckBinary.setSelected(Boolean.parseBoolean(binaryString));
		}
		
		btnAdvanced.setVisible(true);
		// Only one physical device name shows the linked-printer controls; for every other device
		// they are hidden and their values are left unchanged.
		boolean isBCD3000 = physicalDeviceName.equals("BCD-3000");
    	chckLinkedPrinter.setVisible(isBCD3000);
    	cbBoxLinkedPrinter.setVisible(isBCD3000);

		if(isBCD3000) {
			cubePrinterList = ConfigurationManager.getInstance().getSupportedCubeDeviceList();
			// An empty supported list leaves the combo's previous model in place.
			if(!cubePrinterList.isEmpty())
				cbBoxLinkedPrinter.setModel(new DefaultComboBoxModel(cubePrinterList.toArray()));

			// The checkbox state and the combo's enablement mirror whether the entry already has
			// LinkedPrinter. A stored name that is not in the list is not selected, because the
			// combo is not editable.
			boolean hasProperty = jposEntry.hasPropertyWithName("LinkedPrinter");
			if(hasProperty) {
				String linkedPrinter = jposEntry.getPropertyValue("LinkedPrinter");
				cbBoxLinkedPrinter.setSelectedItem(linkedPrinter);
			}
			chckLinkedPrinter.setSelected(hasProperty);
			cbBoxLinkedPrinter.setEnabled(hasProperty);
		}
    }

	/**
	 * updateRS232ViewFromJposEntry
	 * Touch up view's controls using JposEntry's value for RS232 interface
	 */
	private void updateRS232ViewFromJposEntry()
	{
		// Loads the serial settings from the entry, using "" for any property the entry lacks.
		String portNameString = "";
		String baudRateString = "";
        String dataBitsString = "";
        String parityString = "";
        String stopBitsString = "";
        String flowControlString = "";
    
        // Get configuration values from JposEntry
        if (jposEntry.hasPropertyWithName("portName"))
        	portNameString = jposEntry.getPropertyValue("portName");
        if (jposEntry.hasPropertyWithName("baudRate"))
        	baudRateString = jposEntry.getPropertyValue("baudRate");
        if (jposEntry.hasPropertyWithName("dataBits"))
        	dataBitsString = jposEntry.getPropertyValue("dataBits");
        if (jposEntry.hasPropertyWithName("parity"))
       		parityString = jposEntry.getPropertyValue("parity");
        if (jposEntry.hasPropertyWithName("stopBits"))
        	stopBitsString = jposEntry.getPropertyValue("stopBits");
        if (jposEntry.hasPropertyWithName("flowControl"))
        	flowControlString = jposEntry.getPropertyValue("flowControl");

        // Update RS232 view UI
        if(portNameString.equals("")){
			if(SystemUtils.IS_OS_WINDOWS){
				portNameString = "COM1";
				cbBoxPortName.setSelectedItem(portNameString);
			}else{
				if(serialComms.equals("ibm")){
					portNameString = "COM1";
				}else{
					portNameString = "ttyS0";
				}
				txtCOMPortName.setText(portNameString);
			}
        } else{
			if(SystemUtils.IS_OS_WINDOWS){
				cbBoxPortName.setSelectedItem(portNameString);
			}else{
				txtCOMPortName.setText(portNameString);
			}
        }
        // For these non-editable combos, setSelectedItem with "" or any value not in the list
        // keeps the current selection, so a missing property shows whatever was selected before.
        cbBoxBaudRate.setSelectedItem(baudRateString);
        cbBoxBitLength.setSelectedItem(dataBitsString);
        cbBoxParity.setSelectedItem(parityString);
        cbBoxStopBits.setSelectedItem(stopBitsString);
        cbBoxFlowControl.setSelectedItem(flowControlString);
	}
	
	/**
	 * updateUSBViewFromJposEntry
	 * Touch up view's controls using JposEntry's value for USB interface
	 */
	private void updateUSBViewFromJposEntry()
	{
		// The VID lookup tries "VID", then "vid", then the device property file with an empty
		// default; the PID below follows the same order.
		String vidString="";
		if(jposEntry.hasPropertyWithName("VID"))
			vidString = jposEntry.getPropertyValue("VID");
		else if(jposEntry.hasPropertyWithName("VID".toLowerCase()))
			vidString = jposEntry.getPropertyValue("VID".toLowerCase());
		else
			vidString = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", txtDeviceName.getText(), "VID", "");
		String pidString = "";
		if(jposEntry.hasPropertyWithName("PID"))
			pidString = jposEntry.getPropertyValue("PID");
		else if(jposEntry.hasPropertyWithName("PID".toLowerCase()))
			pidString = jposEntry.getPropertyValue("PID".toLowerCase());
		else
			pidString = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", txtDeviceName.getText(), "PID", "");
		// The key for the stored device name depends on the OS: UsbDeviceName on Windows and
		// PNP_NAME elsewhere, each also tried in lower case.
		String usbDeviceName = "";
		if(SystemUtils.IS_OS_WINDOWS){
			if(jposEntry.hasPropertyWithName("UsbDeviceName"))
				usbDeviceName = jposEntry.getPropertyValue("UsbDeviceName");
			else if(jposEntry.hasPropertyWithName("UsbDeviceName".toLowerCase()))
				usbDeviceName = jposEntry.getPropertyValue("UsbDeviceName".toLowerCase());
		}
		else{
			if(jposEntry.hasPropertyWithName("PNP_NAME"))
				usbDeviceName = jposEntry.getPropertyValue("PNP_NAME");
			else if(jposEntry.hasPropertyWithName("PNP_NAME".toLowerCase()))
				usbDeviceName = jposEntry.getPropertyValue("PNP_NAME".toLowerCase());
		}

        // On Windows a false result means neither the stored device nor a port matching both ids
        // was found among the connected ports. The fallback skips the USB bit; if the device
        // supports none of the other bits, the USB layout stays with an empty list.
        if(updateUsbDeviceList(usbDeviceName, vidString, pidString) == false){
			JOptionPane.showMessageDialog(this, "Not connected device.");

			// Fall back to the first other interface the device supports
			int supportedIF = Integer.parseInt(PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", txtDeviceName.getText(), "SupportIF", "13"));
			// With the default 13 the first bit checked is set, so the dialog falls back to
			// Serial.
			if((supportedIF & 1) == 1) {				
				updateInterfaceSetting(1);
				updateRS232ViewFromJposEntry();
			}else if((supportedIF & 2) == 2) {
				updateInterfaceSetting(2);
				updateRS232ViewFromJposEntry();
			}else if((supportedIF & 8) == 8) {
				updateInterfaceSetting(8);
				updateEthernetViewFromJposEntry();
			}else if((supportedIF & 16) == 16) {
				updateInterfaceSetting(16);
				updateEthernetViewFromJposEntry();
			}
        }
	}
	
	/**
	 * On Windows, fills the USB combo with connected ports whose names contain both vid and pid,
	 * ignoring case. It returns true only if a listed port's first 25 characters match
	 * usbDeviceName, ignoring case. On other systems it only copies the name into the text field
	 * and reports success.
	 */
	private boolean updateUsbDeviceList(String usbDeviceName, String vid, String pid){
		PortManager port = PortManager.getInstance();
		boolean hasSameDevice = false;
		if (SystemUtils.IS_OS_WINDOWS)
		{
			cbBoxUsbPortList.removeAllItems();
			// The search receives characters 4 to 7 of each id, so an id shorter than 8 characters
			// skips the search and counts as not connected. For an eight-character vid "abcdwxyz"
			// the search gets "wxyz".
			String[] usbList = (vid.length() < 8 || pid.length() < 8) ? null : port.searchUsbPort(vid.substring(4, 8), pid.substring(4, 8));
			if(usbList == null)
				return false;
	        for (String usbPortName : usbList)
	        {
	        	if (usbPortName.toUpperCase().contains(vid.toUpperCase()) && usbPortName.toUpperCase().contains(pid.toUpperCase()))
	        	{
	        		cbBoxUsbPortList.addItem(usbPortName);
	        		// With no stored name, the first port matching both ids becomes the target, so
	        		// it is selected and the method returns true.
	        		if (usbDeviceName.equals(""))
	        		{
	        			usbDeviceName = usbPortName;
	        		}
	        	}
	        	
	        	// Only the first 25 characters are compared, ignoring case, so names that differ
	        	// only after that prefix count as the same device; the last match in the list ends
	        	// up selected.
	        	if (usbDeviceName.length() > 0 && (usbDeviceName.substring(0, 25).equalsIgnoreCase(usbPortName.substring(0, 25))))
	        	{
	        		cbBoxUsbPortList.setSelectedItem(usbPortName);
	        		hasSameDevice = true;
	        	}
	        }
	    }
		else
		{
			txtUsbPortName.setText(usbDeviceName);
			return true;
		}
		return hasSameDevice;
	}

	/**
	 * updateEthernetViewFromJposEntry
	 * Touch up view's controls using JposEntry's value for Ethernet interface
	 */
	private void updateEthernetViewFromJposEntry() {
		// A missing ipAddr leaves the address field empty, and a missing or empty socPort becomes
		// 9100.
		String ipAddressString = "";
		String socketPortString = "";
		
		if(jposEntry.hasPropertyWithName("ipAddr"))
			ipAddressString = jposEntry.getPropertyValue("ipAddr");
		if(jposEntry.hasPropertyWithName("socPort"))
			socketPortString = jposEntry.getPropertyValue("socPort");
		if(socketPortString.equals("")){
			socketPortString = "9100";	//default value for ethernet port
		}
		txtIPAddress.setText(ipAddressString);
		txtTcpPort.setText(socketPortString);
	}

	/**
	 * Writes the shared settings back with the pattern used throughout the save path: modify the
	 * property if it exists, otherwise add it, so each key appears once.
	 */
	private void updateJposEntryFromCommonView() {
		if (jposEntry.hasPropertyWithName("logicalName")) {
			jposEntry.modifyPropertyValue("logicalName", txtLDN.getText());
		} else {
			jposEntry.addProperty("logicalName", txtLDN.getText());
		}

		// Wireless LAN is saved as deviceBus "Ethernet", and the Wireless flag written by
		// updateJposEntryFromEthernetView tells the two apart on the next load. With no radio
		// selected the bus becomes "USB".
		String deviceBusName = "";
		if (rdbtnSerial.isSelected()) {
			deviceBusName = "Serial";
		} else if (rdbtnBluetooth.isSelected()) {
			deviceBusName = "Bluetooth";
		} else if (rdbtnEthernet.isSelected()) {
			deviceBusName = "Ethernet";
		} else if (rdbtnWirelesslan.isSelected()) {
			deviceBusName = "Ethernet";
		} else {
			deviceBusName = "USB";
		}

		if (jposEntry.hasPropertyWithName("deviceBus")) {
			jposEntry.modifyPropertyValue("deviceBus", deviceBusName);
		} else {
			jposEntry.addProperty("deviceBus", deviceBusName);
		}

		// The buffer text is stored as typed, so an empty field saves an empty OutputBufferSize,
		// and on reload that stored value takes precedence over the property default.
		if (jposEntry.hasPropertyWithName("OutputBufferSize")) {
			jposEntry.modifyPropertyValue("OutputBufferSize", txtOutputBuffer.getText());
		} else {
			jposEntry.addProperty("OutputBufferSize", txtOutputBuffer.getText());
		}

		if (jposEntry.hasPropertyWithName("Log")) {
			jposEntry.modifyPropertyValue("Log", Boolean.toString(chckLog.isSelected()));
		} else {
			jposEntry.addProperty("Log", Boolean.toString(chckLog.isSelected()));
		}

		if (jposEntry.hasPropertyWithName("Binary")) {
			jposEntry.modifyPropertyValue("Binary", Boolean.toString(chckBinary.isSelected()));
		} else {
			jposEntry.addProperty("Binary", Boolean.toString(chckBinary.isSelected()));
		}
	}

    /**
     * On systems other than Windows, the USB save stores only the typed device name as PNP_NAME
     * and leaves VID and PID as they were.
     */
    private void updateJposEntryFromUSBViewforLinux()
    {
        // Get configuration values from UI
    	String usbDeviceName = txtUsbPortName.getText();

    	if (jposEntry.hasPropertyWithName("PNP_NAME"))
    		jposEntry.modifyPropertyValue("PNP_NAME", usbDeviceName);
        else
        	jposEntry.addProperty("PNP_NAME", usbDeviceName);
    }

    /**
	 * updateJposEntryFromUSBViewforWindow
	 * Update jposEntry using USB view data
	 */
	private void updateJposEntryFromUSBViewforWindow()
	{
        // Get configuration values from UI
		String[] usbInfo = cbBoxUsbPortList.getSelectedItem().toString().split("&");
		// The selected port string is split on "&". The vid is the last 8 characters of the first
		// part and the pid the first 8 of the second, both lower-cased; for
		// "p…abcdwxyz&12345678q…" this gives "abcdwxyz" and "12345678", the 8-character form that
		// updateUsbDeviceList expects.
		String vidString = usbInfo[0].substring(usbInfo[0].length() - 8, usbInfo[0].length()).toLowerCase();
		String pidString = usbInfo[1].substring(0, 8).toLowerCase();
        
        if (jposEntry.hasPropertyWithName("VID"))
        	jposEntry.modifyPropertyValue("VID", vidString);
        else
        	jposEntry.addProperty("VID", vidString);
        if (jposEntry.hasPropertyWithName("PID"))
        	jposEntry.modifyPropertyValue("PID", pidString);
        else
        	jposEntry.addProperty("PID", pidString);
        // The full port string is stored as well, and updateUsbDeviceList later matches it by its
        // first 25 characters.
        String usbDeviceName = cbBoxUsbPortList.getSelectedItem().toString();
		if (jposEntry.hasPropertyWithName("UsbDeviceName"))
			jposEntry.modifyPropertyValue("UsbDeviceName", usbDeviceName);
        else
        	jposEntry.addProperty("UsbDeviceName", usbDeviceName);
	}
	/**
	 * Copies all the serial fields into the entry. saveJposEntry calls this for every interface,
	 * so serial properties are written even for USB or network devices. Each combo needs a
	 * selection, because toString is called on getSelectedItem.
	 */
	private void updateJposEntryFromRS232View()
	{
        // Get configuration values from UI
		String portNameString = "";
		// The port source must match the control that updateInterfaceSetting shows on the same OS.
		if(SystemUtils.IS_OS_WINDOWS){
			portNameString = cbBoxPortName.getSelectedItem().toString();
		}
		else{
			portNameString = txtCOMPortName.getText();
		}
        String baudRateString = cbBoxBaudRate.getSelectedItem().toString();
        String dataBitsString = cbBoxBitLength.getSelectedItem().toString();
        String parityString = cbBoxParity.getSelectedItem().toString();
        String stopBitsString = cbBoxStopBits.getSelectedItem().toString();
        String flowControlString = cbBoxFlowControl.getSelectedItem().toString();
        
        // Update jposEntry
        if (jposEntry.hasPropertyWithName("portName"))
        	jposEntry.modifyPropertyValue("portName", portNameString);
        else
        	jposEntry.addProperty("portName", portNameString);
        
        if (jposEntry.hasPropertyWithName("baudRate"))
        	jposEntry.modifyPropertyValue("baudRate", baudRateString);
        else
        	jposEntry.addProperty("baudRate", baudRateString);
        
        if (jposEntry.hasPropertyWithName("dataBits"))
        	jposEntry.modifyPropertyValue("dataBits", dataBitsString);
        else
        	jposEntry.addProperty("dataBits", dataBitsString);
        
        if (jposEntry.hasPropertyWithName("parity"))
        	jposEntry.modifyPropertyValue("parity", parityString);
        else
        	jposEntry.addProperty("parity", parityString);
        
        if (jposEntry.hasPropertyWithName("stopBits"))
        	jposEntry.modifyPropertyValue("stopBits", stopBitsString);
        else
        	jposEntry.addProperty("stopBits", stopBitsString);
        
        if (jposEntry.hasPropertyWithName("flowControl"))
        	jposEntry.modifyPropertyValue("flowControl", flowControlString);
        else
        	jposEntry.addProperty("flowControl", flowControlString);
	}
	
	/**
	 * updateJposEntryFromEthernetView
	 * Update jposEntry using Ethernet view data
	 */
	private boolean updateJposEntryFromEthernetView()
	{
		// Get configuration values from UI
		String ipAddressString = txtIPAddress.getText();
		// An empty address or port blocks the save only for Ethernet and Wireless LAN; for other
		// interfaces the empty values are still written.
		String socketPortString = txtTcpPort.getText();
		
		if(rdbtnEthernet.isSelected() || rdbtnWirelesslan.isSelected()){
			if(ipAddressString.equals("")){
				JOptionPane.showMessageDialog(this, "Input the IP Address.");
				return false;
			}
			if(socketPortString.equals("")){
				JOptionPane.showMessageDialog(this, "Input the TCP port.");
				return false;
			}
		}		
		
		if (jposEntry.hasPropertyWithName("ipAddr"))
			jposEntry.modifyPropertyValue("ipAddr", ipAddressString);
		else
			jposEntry.addProperty("ipAddr", ipAddressString);
		if (jposEntry.hasPropertyWithName("socPort"))
			jposEntry.modifyPropertyValue("socPort", socketPortString);
		else
			jposEntry.addProperty("socPort", socketPortString);
		
		
		// Wireless is always written, and is "true" only when the Wireless LAN radio is selected,
		// so switching a device to wired Ethernet resets the flag.
		if (jposEntry.hasPropertyWithName("Wireless"))
			jposEntry.modifyPropertyValue("Wireless", new Boolean(rdbtnWirelesslan.isSelected()).toString() );
		else
			jposEntry.addProperty("Wireless", new Boolean(rdbtnWirelesslan.isSelected()).toString() );
		
		
		return true;
	}
    /**
     * Validates the logical name, copies each view into the entry in a fixed order and notifies
     * listeners. On the first failed check it shows a message and returns false; a failure after
     * updateJposEntryFromCommonView leaves the properties already written in the entry.
     */
    private boolean saveJposEntry()
    {
		if(txtLDN.getText().equals("")) {
			JOptionPane.showMessageDialog(this, "Logical name cannot be empty!", "Bixolon JCL Utility", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		boolean duplicate = false;
		// With mode 1, any name already in deviceList is a duplicate. Otherwise the name is
		// checked only when it differs from the entry's current logicalName, so saving an
		// unchanged name passes.
		if (mode == 1)
		{
			if(deviceList.contains(txtLDN.getText())) {
				duplicate = true;
			}
		}
		else
		{
			if(!txtLDN.getText().equals(jposEntry.getPropertyValue("logicalName"))) {
				if(deviceList.contains(txtLDN.getText())) {
					duplicate = true;
				}
			}
		}
		
		if(duplicate==true) {
			JOptionPane.showMessageDialog(this, "Logical name cannot be duplicate!!", "Bixolon JCL Utility", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
    	// Order matters: this call overwrites logicalName, so the duplicate comparison against the
    	// old value has to run before it.
    	updateJposEntryFromCommonView();
    	updateJposEntryFromRS232View();
    	if (rdbtnUsb.isSelected())
    	{
    		// A USB selection with no chosen port stops the save with the same message shown when
    		// loading finds no device.
    		if (cbBoxUsbPortList.getSelectedItem() == null) {
    			JOptionPane.showMessageDialog(this, "Not connected device.");
    			return false;
    		}
    		if (SystemUtils.IS_OS_WINDOWS)
    			updateJposEntryFromUSBViewforWindow();
    		else
    			updateJposEntryFromUSBViewforLinux();
    	}
    	if(updateJposEntryFromEthernetView() == false){
    		return false;
    	}
    	// New MSR without saved advanced options: write default sentinel settings
    	if(deviceCategory.equalsIgnoreCase("MSR")
    			&& !msrDialog.isSaveAdvOption() && mode == 1){
			if(jposEntry.hasPropertyWithName("CheckSentinel"))
	            jposEntry.modifyPropertyValue("CheckSentinel", "true");
			else
				jposEntry.addProperty("CheckSentinel", "true");
			if(jposEntry.hasPropertyWithName("Encryption"))
	            jposEntry.modifyPropertyValue("Encryption", "false");
			else
				jposEntry.addProperty("Encryption", "false");
			if(jposEntry.hasPropertyWithName("SentinelOption"))
	            jposEntry.modifyPropertyValue("SentinelOption", "0");
			else
				jposEntry.addProperty("SentinelOption", "0");

    	}
    	// New POS printer without saved advanced options: copy image defaults from device properties
    	if(deviceCategory.equalsIgnoreCase("POSPrinter")
    			&& !printerDialog.isSaveAdvOption() && mode == 1){
    		// Uses the displayed device name as the property key. Each image property is copied
    		// only if its key exists, except MonoDithering, which is always written with a default
    		// of "0".
    		String deviceName = txtDeviceName.getText();
    		String grayscale ="";
    		if(PropUtil.hasKeyWithName(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Grayscale")){
    			grayscale = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Grayscale", "0");
    			if(jposEntry.hasPropertyWithName("Grayscale"))
    				jposEntry.modifyPropertyValue("Grayscale", grayscale);
    			else
    				jposEntry.addProperty("Grayscale", grayscale);
    		}
    		String rle ="";
    		if(PropUtil.hasKeyWithName(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "RunLengthEnc")){
    			// The RunLengthEnc fallback is the grayscale value read above, which is "" when
    			// the Grayscale key is absent.
    			rle = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "RunLengthEnc", grayscale);
    			if(jposEntry.hasPropertyWithName("RunLengthEnc"))
    				jposEntry.modifyPropertyValue("RunLengthEnc", rle);
    			else
    				jposEntry.addProperty("RunLengthEnc", rle);
    		}
    		String splitcount ="";
    		if(PropUtil.hasKeyWithName(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount")){
    			// The split-count fallback depends on run-length encoding: "246" when rle is "1",
    			// otherwise "0". With no RunLengthEnc key, rle stays "" and the "0" fallback
    			// applies.
    			if(rle.equals("1")) {
    				splitcount = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount", "246");
    			}else{
    				splitcount = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount", "0");
    			}
    			if(jposEntry.hasPropertyWithName("BitmapSplitCount"))
    				jposEntry.modifyPropertyValue("BitmapSplitCount", splitcount);
    			else
    				jposEntry.addProperty("BitmapSplitCount", splitcount);
    		}
    		String initValue ="";
    		initValue = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "MonoDithering", "0");
    		if(jposEntry.hasPropertyWithName("MonoDithering"))
				jposEntry.modifyPropertyValue("MonoDithering", initValue);
    		else
    			jposEntry.addProperty("MonoDithering", initValue);
    		if(PropUtil.hasKeyWithName(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "TwoColor")){
    			initValue = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "TwoColor", "0");
    			if(jposEntry.hasPropertyWithName("TwoColor"))
    				jposEntry.modifyPropertyValue("TwoColor", initValue);
    			else   			
    				jposEntry.addProperty("TwoColor", initValue);
    		}
    		if(PropUtil.hasKeyWithName(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Brightness")){
    			initValue = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Brightness", "0");
    			if(jposEntry.hasPropertyWithName("Brightness"))
    				jposEntry.modifyPropertyValue("Brightness", initValue);
    			else   			
    				jposEntry.addProperty("Brightness", initValue);
    		}
    		if(PropUtil.hasKeyWithName(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Threshold")){
    			// Threshold falls back to 127, while the other image properties fall back to 0.
    			initValue = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Threshold", "127");
    			if(jposEntry.hasPropertyWithName("Threshold"))
    				jposEntry.modifyPropertyValue("Threshold", initValue);
    			else   			
    				jposEntry.addProperty("Threshold", initValue);
    		}
    	}
    	if(deviceCategory.equalsIgnoreCase("LabelPrinter")){
    		
    	}
    	if(deviceCategory.equalsIgnoreCase("LineDisplay")){

    		// LinkedPrinter is saved only for the LineDisplay category. Unticking the checkbox
    		// removes the property, and an empty selection text leaves any stored value unchanged.
    		if (chckLinkedPrinter.isSelected()) {
    			String linkedPrinter = String.valueOf(cbBoxLinkedPrinter.getSelectedItem());
       			if(linkedPrinter.length() > 0){
       				if(jposEntry.hasPropertyWithName("LinkedPrinter")) {
           				jposEntry.modifyPropertyValue("LinkedPrinter", linkedPrinter);

       				} else
       					jposEntry.addProperty("LinkedPrinter", linkedPrinter);
       			}
       		} else {
       			jposEntry.removeProperty("LinkedPrinter");
       		}

    	}
        // Linux entries record the serial backend in use, after the 64-bit override from the
        // constructor.
        if(SystemUtils.IS_OS_LINUX){
			if(jposEntry.hasPropertyWithName("SerialComm"))
				jposEntry.modifyPropertyValue("SerialComm", this.serialComms);
			else
				jposEntry.addProperty("SerialComm", this.serialComms);
        }
    	// Listeners are notified only after every property has been written, so they receive the
    	// finished entry.
    	firePortConfigurationSaved(jposEntry);
    	return true;
    }
	public void actionPerformed(ActionEvent e) {
		// Check Health saves first and stops if the save fails, then runs the check with the
		// entry's category and the logical name. In mode 1 the device is afterwards removed from
		// ConfigurationManager by that logical name, and the retained listener is added again.
		if(e.getActionCommand().equals(ACTIONCMD_CHECKHEALTH)){
			if(!saveJposEntry())
				return;
			String category = jposEntry.getPropertyValue("deviceCategory").toString();
			UtilityCheckHealth checkHealth = new UtilityCheckHealth();
			checkHealth.executeBatch(category, txtLDN.getText());
			if(mode == 1){
				ConfigurationManager.getInstance().removeDevice(txtLDN.getText());
				addListener(listener);
			}
		}else if(e.getActionCommand() == ACTIONCMD_CLOSE){
			// Close reports a null entry only to the retained listener, not to the list, and needs
			// addListener to have been called at least once.
			listener.portConfigurationSaved(null);
			this.setVisible(false);
		} else if(e.getActionCommand() == ACTIONCMD_SAVE) {
			// If the list was emptied, for example by removeListener, the retained listener is
			// added back so the save still reaches it. The dialog hides only after a successful
			// save; on failure it stays open after showing its message.
			if(listeners.size() == 0 && listener != null)
				addListener(listener);
			if(saveJposEntry()){
				this.setVisible(false);
			}
		} else if(e.getActionCommand() == ACTIONCMD_ADVANCED){

			// Each supported category has its own reused advanced dialog that edits the same entry
			// object, and other categories do nothing. The MSR and POSPrinter dialogs'
			// isSaveAdvOption later decides whether saveJposEntry writes default properties.
			String category = jposEntry.getPropertyValue("deviceCategory").toString();
			if(category.equals("POSPrinter")){
				// Get value of properties under logical name from jposentry(opened in JCL Editor) and set these values to printerDialog
				printerDialog.setJposEntry(jposEntry);
				printerDialog.setAlwaysOnTop(true);
				printerDialog.setModal(true);
				printerDialog.setVisible(true);
			} else if(category.equals("MSR")){
				msrDialog.setJposEntry(jposEntry);
				msrDialog.setAlwaysOnTop(true);
				msrDialog.setModal(true);
				msrDialog.setVisible(true);				
			} else if(category.equals("LabelPrinter")){
				LabelPrinterDialog.setJposEntry(jposEntry);
				LabelPrinterDialog.setAlwaysOnTop(true);
				LabelPrinterDialog.setModal(true);
				LabelPrinterDialog.setVisible(true);				
				
			} else if(category.equals("LineDisplay")){
				LineDisplayDialog.setJposEntry(jposEntry);
				LineDisplayDialog.setAlwaysOnTop(true);
				LineDisplayDialog.setModal(true);
				LineDisplayDialog.setVisible(true);				
				
			}
		} else if(e.getActionCommand() == "Serial") {
			// Switching interface reloads the view from the entry rather than from unsaved edits,
			// and resets the output buffer to the property default for the new interface.
			updateInterfaceSetting(1);
			updateRS232ViewFromJposEntry();
			updateOutputBufferSizeFromProperties();
		} else if(e.getActionCommand() == "Bluetooth") {
			updateInterfaceSetting(2);
			updateRS232ViewFromJposEntry();
			updateOutputBufferSizeFromProperties();
		} else if(e.getActionCommand() == "USB") {
			updateInterfaceSetting(4);
			updateUSBViewFromJposEntry();
			updateOutputBufferSizeFromProperties();
		} else if(e.getActionCommand() == "Ethernet") {
			updateInterfaceSetting(8);
			updateOutputBufferSizeFromProperties();
			updateEthernetViewFromJposEntry();
		} else if (e.getActionCommand() == "WirelessLAN") {
			updateInterfaceSetting(16);
			updateOutputBufferSizeFromProperties();
			updateEthernetViewFromJposEntry();
		}
	}

	
	/**
	 * The four advanced dialogs are created along with this dialog and reused for every entry it
	 * shows.
	 */
	MSRAdvancedDialog msrDialog = new MSRAdvancedDialog();
	POSPrinterAdvancedDialog printerDialog = new POSPrinterAdvancedDialog();
	LabelPrinterAdvancedDialog LabelPrinterDialog = new LabelPrinterAdvancedDialog();
	LineDisplayAdvancedDialog LineDisplayDialog = new LineDisplayAdvancedDialog();

	/**
	 * Set by setJposEntry; every load and save method reads it without a null check.
	 */
	private JposEntry jposEntry = null;
	/**
	 * Logical names already in use, supplied by the caller for the duplicate check in
	 * saveJposEntry.
	 */
	private Vector<String> deviceList = null;
	
	// Constants for com port configuration
	private String[] RS232_PORT_VALUES;
    
    /**
     * These constants equal the button labels, which serve as the buttons' action commands.
     */
    final String ACTIONCMD_CLOSE = "Close";
    final String ACTIONCMD_SAVE = "Save";
    final String ACTIONCMD_ADVANCED = "Advanced";
    final String ACTIONCMD_CHECKHEALTH = "Check Health";
	private JTextField txtTcpPort;
	private JTextField txtIPAddress;
	private JTextField txtOutputBuffer;
	private JLabel lblOutputBuffer;
	private int mode;
	private JTextField txtLDN;
	private JSeparator separator;
	private JComboBox cbBoxUsbPortList;
	private JButton btnAdvanced;
	private JTextField txtCOMPortName;
	private JTextField txtUsbPortName;
}
