/*
 * A modal Swing dialog that edits the port settings of one JposEntry. setJposEntry loads the entry
 * and the device's property values into the controls, and the radio buttons switch which group of
 * overlapping controls is shown. Save writes the controls back into the same entry object and
 * notifies every registered PortConfigurationSavedEventListener. The bits of the device's
 * SupportIF property decide which interfaces can be chosen, and each bus has a load method and a
 * matching write method. setMode and setJposEntry must run before the dialog is shown, because
 * saving, Check Health and Advanced all dereference jposEntry.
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
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.SystemUtils;

/**
 * Listens to its own buttons and radio buttons. No action command is set on any of them, so Swing
 * reports each button's label text as the command that actionPerformed dispatches on.
 */
public class DeviceConfigurationDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Uses absolute positioning. Several controls share the same bounds and are told apart only by
	 * visibility, which updateInterfaceSetting switches.
	 */
	private final JPanel contentPanel = new JPanel();
    String deviceName;
    String logicalDeviceName;
    /**
     * Set from the entry's deviceCategory property in setJposEntry. It is the category key for
     * every PropUtil device lookup and selects the MSR or POSPrinter branch in saveJposEntry.
     */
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
	private JButton btnCheckHealth;
    private JCheckBox chckBinary;
    private JCheckBox chckLog;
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
     * The "serial" value from the "comms" file. Off Windows, "ibm" gives a default port name of
     * COM1 and any other value gives ttyS0. On Linux, saveJposEntry copies it into the entry as
     * SerialComm.
     */
    private String serialComms;

	/**
	 * Creates the device configuration dialog and its controls.
	 */
	public DeviceConfigurationDialog() {
		setTitle("Device Configuration");
		setResizable(false);
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 418, 320);
		// With a null layout every child needs explicit bounds. The setBounds calls below are the
		// whole layout, and a control placed without one is not drawn.
		getContentPane().setLayout(null);
		this.contentPanel.setBounds(0, 0, 412, 258);
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.contentPanel);
		this.contentPanel.setLayout(null);
		
		// The starting text is only a placeholder. updateCommonViewFromJposEntry replaces it with
		// the entry's logical device name.
		this.txtLDN = new JTextField();
		this.txtLDN.setText("defaultPOSPrinter");
		this.txtLDN.setHorizontalAlignment(2);
		this.txtLDN.setBounds(220, 33, 180, 21);
		this.contentPanel.add(this.txtLDN);
		this.txtLDN.setColumns(10);
		// A strut at x=201 that spans the panel height and separates the port-setting column from
		// the name and buffer column.
		Component verticalStrut = Box.createVerticalStrut(20);
		verticalStrut.setBounds(201, 0, 7, 258);
		this.contentPanel.add(verticalStrut);
		
		JLabel lblLogicalDeviceNameldn = new JLabel("Logical Device Name(LDN)");
		lblLogicalDeviceNameldn.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblLogicalDeviceNameldn.setBounds(220, 13, 180, 15);
		this.contentPanel.add(lblLogicalDeviceNameldn);
		
		// Read-only. It is filled from the entry's NAME property, and its text is the device key
		// for every PropUtil device property lookup in this dialog.
		this.txtDeviceName = new JTextField();
		this.txtDeviceName.setEditable(false);
		this.txtDeviceName.setHorizontalAlignment(0);
		this.txtDeviceName.setText("");
		this.txtDeviceName.setBounds(12, 33, 177, 21);
		this.contentPanel.add(this.txtDeviceName);
		this.txtDeviceName.setColumns(10);
		
		JLabel lblDeviceName = new JLabel("Device Name");
		lblDeviceName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblDeviceName.setBounds(12, 13, 84, 15);
		this.contentPanel.add(lblDeviceName);
		
		this.lblBitLength = new JLabel("Bit Length");
		this.lblBitLength.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblBitLength.setBounds(12, 147, 74, 15);
		this.contentPanel.add(this.lblBitLength);
		
		this.lblStopBits = new JLabel("Stop Bit(s)");
		this.lblStopBits.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblStopBits.setBounds(12, 197, 74, 15);
		this.contentPanel.add(this.lblStopBits);

		this.lblFlowControl = new JLabel("Flow Control");
		this.lblFlowControl.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblFlowControl.setBounds(12, 222, 84, 15);
		this.contentPanel.add(this.lblFlowControl);
		
		this.lblOutputBuffer = new JLabel("Output Buffer");
		this.lblOutputBuffer.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblOutputBuffer.setBounds(220, 120, 101, 18);
		this.contentPanel.add(this.lblOutputBuffer);
		
		// Log and Binary stay hidden, but their state is still loaded from the entry's Log and
		// Binary properties and written back on save.
		this.chckLog = new JCheckBox("Log");
		this.chckLog.setVisible(false);
		this.chckLog.setBounds(220, 189, 76, 23);
		this.contentPanel.add(this.chckLog);

		this.chckBinary = new JCheckBox("Binary");
        this.chckBinary.setVisible(false);
		this.chckBinary.setBounds(305, 189, 76, 23);
		this.contentPanel.add(this.chckBinary);		
		
		this.txtOutputBuffer = new JTextField();
		this.txtOutputBuffer.setHorizontalAlignment(2);
		this.txtOutputBuffer.setColumns(10);
		this.txtOutputBuffer.setBounds(322, 119, 78, 21);
		this.contentPanel.add(this.txtOutputBuffer);
		
		// Check Health saves the entry first and then runs the health check for the logical device
		// name in txtLDN.
		this.btnCheckHealth = new JButton("Check Health");
		this.btnCheckHealth.addActionListener(this);
		this.btnCheckHealth.setBounds(220, 217, 180, 25);
		this.contentPanel.add(this.btnCheckHealth);
		
		this.lblIpAddress = new JLabel("IP Address");
		this.lblIpAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblIpAddress.setBounds(12, 97, 74, 15);
		this.contentPanel.add(this.lblIpAddress);
		
		this.lblTcpPort = new JLabel("TCP Port");
		this.lblTcpPort.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblTcpPort.setBounds(12, 122, 74, 15);
		this.contentPanel.add(this.lblTcpPort);
		
		// Shares the port-name position with cbBoxPortName. updateInterfaceSetting shows the combo
		// box on Windows and this text field elsewhere.
		txtCOMPortName = new JTextField();
		txtCOMPortName.setBounds(98, 95, 101, 19);
		contentPanel.add(txtCOMPortName);
		txtCOMPortName.setColumns(10);
		
		// These combo boxes are not editable. When setSelectedItem is given a value missing from
		// the list, such as the empty string used for an absent property, Swing keeps the current
		// selection, which starts as the first item.
		this.cbBoxBitLength = new JComboBox<String>(JCLUtilityConst.RS232_DATA_BITS_VALUES);
		this.cbBoxBitLength.setBounds(98, 144, 101, 21);
		this.contentPanel.add(this.cbBoxBitLength);
		
		this.cbBoxParity = new JComboBox<String>(JCLUtilityConst.RS232_PARITY_VALUES);
		this.cbBoxParity.setBounds(98, 169, 101, 21);
		this.contentPanel.add(this.cbBoxParity);
		
		this.cbBoxBaudRate = new JComboBox<String>(JCLUtilityConst.RS232_BAUD_RATE_VALUES);
		this.cbBoxBaudRate.setBounds(98, 119, 101, 21);
		this.contentPanel.add(this.cbBoxBaudRate);
		
		// Number of COM names to offer, read from the portrange key with a default of "2". A value
		// that is not numeric makes Integer.parseInt throw, and the dialog is not built.
		int portCount = Integer.parseInt(PropUtil.getPropertyValue("com.bixolon.jpos.prop.","portrange","RS232", "2"));
		serialComms = PropUtil.getValueFromFile("comms", "serial", "open");
		
		RS232_PORT_VALUES = new String[portCount];
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// On Windows with portCount 3, the loop builds "COM1", "COM2" and "COM3", numbering from
		// i+1. Other systems get a single free-text default name instead.
		if(SystemUtils.IS_OS_WINDOWS) {
			for(int i=0; i<RS232_PORT_VALUES.length; i++){
				RS232_PORT_VALUES[i] = new StringBuilder().append("COM").append(i+1).toString();
				model.addElement(RS232_PORT_VALUES[i]);
			}
		}else {
			if(serialComms.equals("ibm")) {
				txtCOMPortName.setText("COM1");
			}else {
				txtCOMPortName.setText("ttyS0");
			}
		}
		
		// Editable so the user can type a port name that is not in the list. Because of this,
		// updateRS232ViewFromJposEntry can select any saved portName string.
		this.cbBoxPortName = new JComboBox(model);
		this.cbBoxPortName.setEditable(true);
		this.cbBoxPortName.setBounds(98, 94, 101, 21);
		this.cbBoxPortName.setModel(model);
		this.contentPanel.add(this.cbBoxPortName);
		
		this.cbBoxStopBits = new JComboBox<String>(JCLUtilityConst.RS232_STOP_BITS_VALUES);
		this.cbBoxStopBits.setBounds(98, 194, 101, 21);
		this.contentPanel.add(this.cbBoxStopBits);
		
		this.cbBoxFlowControl = new JComboBox<String>(JCLUtilityConst.RS232_FLOW_CONTROL_VALUES);
		this.cbBoxFlowControl.setBounds(98, 219, 101, 21);
		this.contentPanel.add(this.cbBoxFlowControl);
		
		// All five radio buttons are in one ButtonGroup, so at most one is selected. Each one
		// sends its label ("Serial", "Bluetooth", "USB", "Ethernet", "WirelessLAN") as the action
		// command that actionPerformed matches.
		this.rdbtnSerial = new JRadioButton("Serial");
		this.rdbtnSerial.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.buttonGroup.add(this.rdbtnSerial);
		this.rdbtnSerial.addActionListener(this);
		this.rdbtnSerial.setBounds(8, 60, 63, 23);
		this.contentPanel.add(this.rdbtnSerial);
		
		this.rdbtnBluetooth = new JRadioButton("Bluetooth");
		this.rdbtnBluetooth.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.buttonGroup.add(this.rdbtnBluetooth);
		this.rdbtnBluetooth.addActionListener(this);
		this.rdbtnBluetooth.setBounds(69, 60, 92, 23);
		this.contentPanel.add(this.rdbtnBluetooth);
		
		this.rdbtnUsb = new JRadioButton("USB");
		this.rdbtnUsb.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.buttonGroup.add(this.rdbtnUsb);
		this.rdbtnUsb.addActionListener(this);
		this.rdbtnUsb.setBounds(158, 60, 57, 23);
		this.contentPanel.add(this.rdbtnUsb);
		
		this.rdbtnEthernet = new JRadioButton("Ethernet");
		this.rdbtnEthernet.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.buttonGroup.add(this.rdbtnEthernet);
		this.rdbtnEthernet.addActionListener(this);
		this.rdbtnEthernet.setBounds(212, 60, 84, 23);
		this.contentPanel.add(this.rdbtnEthernet);
		
		this.rdbtnWirelesslan = new JRadioButton("WirelessLAN");
		this.rdbtnWirelesslan.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.buttonGroup.add(this.rdbtnWirelesslan);
		this.rdbtnWirelesslan.addActionListener(this);
		this.rdbtnWirelesslan.setBounds(295, 60, 110, 23);
		this.contentPanel.add(this.rdbtnWirelesslan);
		
		// Sits almost on top of cbBoxBaudRate, and the IP field sits over the port-name controls.
		// Only the Ethernet and wireless modes make these visible. The 9100 default matches the
		// fallback in updateEthernetViewFromJposEntry.
		this.txtTcpPort = new JTextField();
		this.txtTcpPort.setText("9100");
		this.txtTcpPort.setHorizontalAlignment(2);
		this.txtTcpPort.setColumns(10);
		this.txtTcpPort.setBounds(97, 119, 92, 21);
		this.contentPanel.add(this.txtTcpPort);
		
		this.txtIPAddress = new JTextField();
		this.txtIPAddress.setHorizontalAlignment(2);
		this.txtIPAddress.setColumns(10);
		this.txtIPAddress.setBounds(97, 94, 111, 21);
		this.contentPanel.add(this.txtIPAddress);
		
		// Same position as lblTcpPort. Only one of the two is visible at a time.
		this.lblBaudRate = new JLabel("Baud Rate");
		this.lblBaudRate.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblBaudRate.setBounds(12, 122, 74, 15);
		this.contentPanel.add(this.lblBaudRate);
		
		this.lblPortName = new JLabel("Port Name");
		this.lblPortName.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblPortName.setBounds(12, 97, 74, 15);
		this.contentPanel.add(this.lblPortName);
		
		this.separator = new JSeparator();
		this.separator.setBounds(0, 58, 412, 3);
		this.contentPanel.add(this.separator);
		
		// Left-aligned renderer. It is used only for the USB port list, whose device names can be
		// longer than the field.
		DefaultListCellRenderer dlcr = new DefaultListCellRenderer();
		dlcr.setHorizontalAlignment(2);

		// Free-text USB device name used off Windows. Its text is saved as PNP_NAME.
		txtUsbPortName = new JTextField();
		txtUsbPortName.setBounds(98, 95, 302, 19);
		contentPanel.add(txtUsbPortName);
		txtUsbPortName.setColumns(10);

		// Starts empty. updateUsbDeviceList fills it on Windows with the matching ports, and
		// updateInterfaceSetting clears it on every interface switch.
		this.cbBoxUsbPortList = new JComboBox(new Object[]{});
		this.cbBoxUsbPortList.setDoubleBuffered(true);
		this.cbBoxUsbPortList.setBounds(98, 94, 302, 21);
		this.cbBoxUsbPortList.setRenderer(dlcr);
		this.contentPanel.add(this.cbBoxUsbPortList);
		
		this.lblParity = new JLabel("Parity");
		this.lblParity.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.lblParity.setBounds(12, 172, 74, 15);
		this.contentPanel.add(this.lblParity);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBounds(0, 259, 412, 32);
		getContentPane().add(buttonPane);
		buttonPane.setLayout(null);
		this.okButton = new JButton("Save");
		this.okButton.setBounds(171, 5, 96, 25);
		this.okButton.addActionListener(this);
		buttonPane.add(this.okButton);
		// Pressing Enter in the dialog triggers Save.
		getRootPane().setDefaultButton(this.okButton);
		this.cancelButton = new JButton("Close");
		this.cancelButton.setBounds(279, 5, 96, 25);
		this.cancelButton.addActionListener(this);
		buttonPane.add(this.cancelButton);
		
		this.btnAdvanced = new JButton("Advanced");
		this.btnAdvanced.addActionListener(this);
		this.btnAdvanced.setBounds(12, 5, 115, 25);
		buttonPane.add(this.btnAdvanced);
	}

	/**
	 * Listeners notified after a successful save. Each one receives a new event carrying this
	 * dialog, the current mode and the edited entry.
	 */
	private Vector<PortConfigurationSavedEventListener> listeners = new Vector<PortConfigurationSavedEventListener>();

	/**
	 * Adding the same listener twice registers it twice, so it is notified twice per save.
	 */
	public void addListener(PortConfigurationSavedEventListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Removes only the first occurrence of the listener.
	 */
	public void removeListener(PortConfigurationSavedEventListener listener) {
		listeners.removeElement(listener);
	}
	
	/**
	 * Set mode value
	 * @param mode int
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	/**
	 * Set JposEntry
	 * @param entry JposEntry
	 * @param deviceList Vector
	 */
	public void setJposEntry(JposEntry entry, Vector<String> deviceList) {
		this.jposEntry = entry;
		this.deviceList = deviceList;
		
		// Rebuilds the COM list from portrange each time an entry is set, so a changed property
		// takes effect without building a new dialog. Off Windows it resets the port-name text to
		// the default before the entry's value is applied.
		if(SystemUtils.IS_OS_WINDOWS) {
			int portCount = Integer.parseInt(PropUtil.getPropertyValue("com.bixolon.jpos.prop.","portrange","RS232", "2"));
			RS232_PORT_VALUES = new String[portCount];
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			for(int i=0; i<RS232_PORT_VALUES.length; i++){
				RS232_PORT_VALUES[i] = new StringBuilder().append("COM").append(i+1).toString();
				model.addElement(RS232_PORT_VALUES[i]);
			}
			this.cbBoxPortName.setModel(model);
		}else {
			if(serialComms.equals("ibm")) {
				txtCOMPortName.setText("COM1");
			}else {
				txtCOMPortName.setText("ttyS0");
			}
		}
		
		// deviceCategory must be set before updateCommonViewFromJposEntry, because that method's
		// PropUtil lookups use it.
		this.deviceCategory = this.jposEntry.getPropertyValue("deviceCategory");
		updateCommonViewFromJposEntry();
	}

	/**
	 * Fire port configuration saved
	 * @param entry JposEntry
	 */
	private void firePortConfigurationSaved(JposEntry entry) {
		for (int i = 0; i < listeners.size(); ++i)
			listeners.elementAt(i).portConfigurationSaved(
					new PortConfigurationSavedEvent(this, this.mode, entry));
	}

	/**
	 * Update interface setting
	 * @param portType int (1 serial, 2 bluetooth, 4 USB, 8 ethernet, 16 wireless LAN)
	 */
	private void updateInterfaceSetting(int portType) {
		this.lblPortName.setVisible(false);
		this.cbBoxPortName.setVisible(false);
		this.txtCOMPortName.setVisible(false);
		this.lblBaudRate.setVisible(false);
		this.cbBoxBaudRate.setVisible(false);
		this.lblBitLength.setVisible(false);
		this.cbBoxBitLength.setVisible(false);
		this.lblParity.setVisible(false);
		this.cbBoxParity.setVisible(false);
		this.lblStopBits.setVisible(false);
		this.cbBoxStopBits.setVisible(false);
		this.lblFlowControl.setVisible(false);
		this.cbBoxFlowControl.setVisible(false);
		this.lblIpAddress.setVisible(false);
		this.txtIPAddress.setVisible(false);
		this.lblTcpPort.setVisible(false);
		this.txtTcpPort.setVisible(false);
		this.cbBoxUsbPortList.setVisible(false);
		this.cbBoxUsbPortList.removeAllItems();
		this.txtUsbPortName.setVisible(false);
		
		// Serial and Bluetooth (2) show the same RS232 controls. They differ only in which radio
		// button is selected and which buffer-size key is used.
		if (portType == 1) {
			this.lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS) {
				this.cbBoxPortName.setVisible(true);
			}else {
				this.txtCOMPortName.setVisible(true);
			}
			this.lblBaudRate.setVisible(true);
			this.cbBoxBaudRate.setVisible(true);
			this.lblBitLength.setVisible(true);
			this.cbBoxBitLength.setVisible(true);
			this.lblParity.setVisible(true);
			this.cbBoxParity.setVisible(true);
			this.lblStopBits.setVisible(true);
			this.cbBoxStopBits.setVisible(true);
			this.lblFlowControl.setVisible(true);
			this.cbBoxFlowControl.setVisible(true);
			this.rdbtnSerial.setSelected(true);
		} else if (portType == 2) {
			this.lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS) {
				this.cbBoxPortName.setVisible(true);
			}else {
				this.txtCOMPortName.setVisible(true);
			}
			this.lblBaudRate.setVisible(true);
			this.cbBoxBaudRate.setVisible(true);
			this.lblBitLength.setVisible(true);
			this.cbBoxBitLength.setVisible(true);
			this.lblParity.setVisible(true);
			this.cbBoxParity.setVisible(true);
			this.lblStopBits.setVisible(true);
			this.cbBoxStopBits.setVisible(true);
			this.lblFlowControl.setVisible(true);
			this.cbBoxFlowControl.setVisible(true);
			this.rdbtnBluetooth.setSelected(true);
		} else if (portType == 4) {
			this.lblPortName.setVisible(true);
			if(SystemUtils.IS_OS_WINDOWS) {
				this.cbBoxUsbPortList.setVisible(true);
			}else {
				this.txtUsbPortName.setVisible(true);
			}
			this.rdbtnUsb.setSelected(true);
		} else if (portType == 8) {
			this.lblIpAddress.setVisible(true);
			this.txtIPAddress.setVisible(true);
			this.lblTcpPort.setVisible(true);
			this.txtTcpPort.setVisible(true);
			this.rdbtnEthernet.setSelected(true);
		} else if(portType == 16){
			this.lblIpAddress.setVisible(true);
			this.txtIPAddress.setVisible(true);
			this.lblTcpPort.setVisible(true);
			this.txtTcpPort.setVisible(true);
			this.rdbtnWirelesslan.setSelected(true);
		}
	}
	
	/**
	 * Update output buffer size from properties
	 */
	private void updateOutputBufferSizeFromProperties(){
		String size = "";
			
		if(this.rdbtnSerial.isSelected()){
			size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "SerialBufSize", "8192");
	  	} else if(this.rdbtnBluetooth.isSelected()){
	  		size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "BluetoothBufSize", "8192");
	  	} else if(this.rdbtnUsb.isSelected()){
	  		size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "UsbBufSize", "4096");
	  	} else if(this.rdbtnEthernet.isSelected()){
	  		size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "EthernetBufSize", "8192");
	  	} else if(this.rdbtnWirelesslan.isSelected()){
	  		// Wireless LAN reads the same EthernetBufSize key as Ethernet, but with a fallback of
	  		// "4096" instead of "8192".
	  		size = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "EthernetBufSize", "4096");
	  	}
				
		this.txtOutputBuffer.setText(size);
	}

	/**
	 * Update common view
	 */
	private void updateCommonViewFromJposEntry() {
		this.rdbtnSerial.setEnabled(false);
		this.rdbtnBluetooth.setEnabled(false);
		this.rdbtnUsb.setEnabled(false);
		this.rdbtnEthernet.setEnabled(false);
		this.rdbtnWirelesslan.setEnabled(false);

		String productName = this.jposEntry.getPropertyValue("NAME").toString();
		this.txtDeviceName.setText(productName);
		this.txtLDN.setText(this.jposEntry.getLogicalDeviceName());

		String deviceBus = this.jposEntry.getPropertyValue("deviceBus");
		// SupportIF is a bit mask tested against 1, 2, 4, 8 and 16. The default "13" is 1+4+8,
		// which enables Serial, USB and Ethernet and leaves Bluetooth and wireless LAN disabled.
		int supportedIF = Integer.parseInt(PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "SupportIF", "13"));
	  
		// When the entry has no deviceBus, the first supported bit in the order 1, 2, 4, 8, 16
		// picks it, since later tests see a non-empty value. With SupportIF 13 an empty bus
		// becomes "Serial".
		if((supportedIF & 0x01) == 1){
			if(deviceBus.equals("")) deviceBus = "Serial";
			this.rdbtnSerial.setEnabled(true);
		}
		if((supportedIF & 0x02) == 2){
			if(deviceBus.equals("")) deviceBus = "Bluetooth";
			this.rdbtnBluetooth.setEnabled(true);
		}
		if((supportedIF & 0x04) == 4){
			if(deviceBus.equals("")) deviceBus = "USB";
			this.rdbtnUsb.setEnabled(true);
		}
		if((supportedIF & 0x08) == 8){
			if(deviceBus.equals("")) deviceBus = "Ethernet";
			this.rdbtnEthernet.setEnabled(true);
		}
		// The wireless bit also maps to "Ethernet", because both share one deviceBus value.
		if((supportedIF & 0x10) == 16){
			if(deviceBus.equals("")) deviceBus = "Ethernet";
			this.rdbtnWirelesslan.setEnabled(true);	
		}
		
	  // Any other deviceBus value, including one not supported, leaves the radio buttons
	  // unselected and the bus-specific controls as they were.
	  if(deviceBus.equals("Serial")) {
	    updateInterfaceSetting(1);
	    updateRS232ViewFromJposEntry();
	  } else if(deviceBus.equals("Bluetooth")) {
	    updateInterfaceSetting(2);
	    updateRS232ViewFromJposEntry();
	  } else if(deviceBus.equals("USB")) {
	    updateInterfaceSetting(4);
	    updateUSBViewFromJposEntry();
	  } else if(deviceBus.equals("Ethernet")) { 
		// A missing or empty Wireless property counts as "false". parseBoolean is true only for
		// "true" in any case, so any other text selects wired Ethernet (8).
		String WirelessString = "";
		if(this.jposEntry.hasPropertyWithName("Wireless"))
			WirelessString  = this.jposEntry.getPropertyValue("Wireless");
		if(WirelessString.equals("")) WirelessString = "false";
		if(Boolean.parseBoolean(WirelessString)) updateInterfaceSetting(16);
		else updateInterfaceSetting(8);
		updateEthernetViewFromJposEntry();
	  }
	  
	  // A stored OutputBufferSize takes priority. Only when it is absent is the buffer size taken
	  // from the device properties for the bus just selected.
	  if(this.jposEntry.hasPropertyWithName("OutputBufferSize"))
		this.txtOutputBuffer.setText(this.jposEntry.getPropertyValue("OutputBufferSize"));
	  else updateOutputBufferSizeFromProperties();
		
	  if(this.jposEntry.hasPropertyWithName("Log"))
		this.chckLog.setSelected(Boolean.parseBoolean(this.jposEntry.getPropertyValue("Log")));
		
	  if(this.jposEntry.hasPropertyWithName("Binary"))
		this.chckBinary.setSelected(Boolean.parseBoolean(this.jposEntry.getPropertyValue("Binary")));
	}

	/**
	 * Update RS232View
	 */
	private void updateRS232ViewFromJposEntry() {
	  String portNameString = "";
	  String baudRateString = "";
	  String dataBitsString = "";
	  String parityString = "";
	  String stopBitsString = "";
	  String flowControlString = "";
		
	  
	  if(this.jposEntry.hasPropertyWithName("portName"))
		portNameString = this.jposEntry.getPropertyValue("portName");
	  if(this.jposEntry.hasPropertyWithName("baudRate"))
	    baudRateString = this.jposEntry.getPropertyValue("baudRate");
	  if(this.jposEntry.hasPropertyWithName("dataBits"))
	    dataBitsString = this.jposEntry.getPropertyValue("dataBits");
	  if(this.jposEntry.hasPropertyWithName("parity"))
	    parityString = this.jposEntry.getPropertyValue("parity");
	  if(this.jposEntry.hasPropertyWithName("stopBits"))
	    stopBitsString = this.jposEntry.getPropertyValue("stopBits");
	  if(this.jposEntry.hasPropertyWithName("flowControl"))
	    flowControlString = this.jposEntry.getPropertyValue("flowControl");
	  
	  // An empty port name is replaced by an OS default: COM1 on Windows, and off Windows COM1 or
	  // ttyS0 depending on serialComms.
	  if(portNameString.equals("")) {
		  if(SystemUtils.IS_OS_WINDOWS) {
			  portNameString = "COM1";
			  this.cbBoxPortName.setSelectedItem(portNameString);
		  }else {
			  if(serialComms.equals("ibm")) {
				  portNameString = "COM1";
			  }else {
				  portNameString = "ttyS0";
			  }
			  this.txtCOMPortName.setText(portNameString);  
		  }
	  }
	  
	  if(SystemUtils.IS_OS_WINDOWS) this.cbBoxPortName.setSelectedItem(portNameString);
	  else this.txtCOMPortName.setText(portNameString);
	  // Because these combo boxes are not editable, a stored value missing from the
	  // JCLUtilityConst lists is ignored and the previous selection remains.
	  this.cbBoxBaudRate.setSelectedItem(baudRateString);
	  this.cbBoxBitLength.setSelectedItem(dataBitsString);
	  this.cbBoxParity.setSelectedItem(parityString);
	  this.cbBoxStopBits.setSelectedItem(stopBitsString);
	  this.cbBoxFlowControl.setSelectedItem(flowControlString);
	}

	/**
	 * Update USB view
	 */
	private void updateUSBViewFromJposEntry() {
		
		String vidString = "";
		String pidString = "";
		
		// Tries the upper-case key first, then the lower-case one, then the device property
		// default, which is empty. PID below is looked up the same way.
		if(this.jposEntry.hasPropertyWithName("VID")) {
			vidString = this.jposEntry.getPropertyValue("VID");
		}else if(this.jposEntry.hasPropertyWithName("VID".toLowerCase())) {
			vidString = this.jposEntry.getPropertyValue("VID".toLowerCase());
		}else {
			vidString = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "VID", "");
		}
		
		if(this.jposEntry.hasPropertyWithName("PID")) {
			pidString = this.jposEntry.getPropertyValue("PID");
		}else if(this.jposEntry.hasPropertyWithName("PID".toLowerCase())) {
			pidString = this.jposEntry.getPropertyValue("PID".toLowerCase());
		}else {
			pidString = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "PID", "");
		}
		
		// Windows uses the UsbDeviceName property and other systems use PNP_NAME, each with the
		// same upper-case then lower-case lookup. When neither key exists, the name stays empty.
		String usbDeviceName = "";
		if(SystemUtils.IS_OS_WINDOWS) {
			if(this.jposEntry.hasPropertyWithName("UsbDeviceName")) {
				usbDeviceName = this.jposEntry.getPropertyValue("UsbDeviceName");
			}else if(this.jposEntry.hasPropertyWithName("UsbDeviceName".toLowerCase())) {
				usbDeviceName = this.jposEntry.getPropertyValue("UsbDeviceName".toLowerCase());
			}
		}else {
			if(this.jposEntry.hasPropertyWithName("PNP_NAME")) {
				usbDeviceName = this.jposEntry.getPropertyValue("PNP_NAME");
			}else if(this.jposEntry.hasPropertyWithName("PNP_NAME".toLowerCase())) {
				usbDeviceName = this.jposEntry.getPropertyValue("PNP_NAME".toLowerCase());	
			}
		}
  
		// Only the Windows branch can return false. In that case the view switches to the first
		// supported non-USB interface in the order serial, Bluetooth, Ethernet, wireless. If USB
		// is the only supported bit, the USB view stays as it is, with an empty list.
		if(!updateUsbDeviceList(usbDeviceName, vidString, pidString)) {
			JOptionPane.showMessageDialog(this, "Not connected device.");
			int supportedIF = Integer.parseInt(PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", this.txtDeviceName.getText(), "SupportIF", "13"));
			
			if((supportedIF & 0x01) == 1){
				updateInterfaceSetting(1);
				updateRS232ViewFromJposEntry();
			}else if((supportedIF & 0x02) == 2){
				updateInterfaceSetting(2);
				updateRS232ViewFromJposEntry();
			}else if((supportedIF & 0x08) == 8){
				updateInterfaceSetting(8);
				updateEthernetViewFromJposEntry();
			}else if((supportedIF & 0x10) == 16){
				updateInterfaceSetting(16);
				updateEthernetViewFromJposEntry();
			}
		}
		
	}

	/**
	 * Update USB device list
	 * @param usbDeviceName String
	 * @param vid String
	 * @param pid String
	 * @return boolean result
	 */
	private boolean updateUsbDeviceList(String usbDeviceName, String vid, String pid) {
		
		PortManager port = PortManager.getInstance();
		boolean hasSameDevice = false;
		
		if(SystemUtils.IS_OS_WINDOWS) {
			this.cbBoxUsbPortList.removeAllItems();
			// vid and pid must each be at least 8 characters, or the search is skipped and false
			// is returned. Only characters 4 to 7 of each are passed to searchUsbPort. With an
			// 8-character vid, that is its last four characters.
			String[] usbList = (vid.length() < 8 || pid.length() < 8) ? null : port.searchUsbPort(vid.substring(4, 8), pid.substring(4,8));
			if(usbList == null) return false;
			
			for(String usbPortName : usbList){
				// The full vid and pid strings are tested with contains, so a port returned by the
				// search is listed only if its name holds both complete values.
				if(usbPortName.toUpperCase().contains(vid.toUpperCase()) && usbPortName.toUpperCase().contains(pid.toUpperCase())) {
					this.cbBoxUsbPortList.addItem(usbPortName);
					
					// With no stored device name, the first matching port becomes the name to
					// select. With the name set, the check below then marks the device as found.
					if(usbDeviceName.equals(""))
					      usbDeviceName = usbPortName;
				}

				// The name comparison runs for every port the search returned, including ports
				// that failed the vid/pid filter and were not added to the list.
				if(usbDeviceName.equalsIgnoreCase(usbPortName)){
					this.cbBoxUsbPortList.setSelectedItem(usbPortName);
	  				hasSameDevice = true;
				}
			}
		
			return hasSameDevice;
		}else {
			// Off Windows, no search is made, and whatever name was stored is accepted as
			// connected.
			this.txtUsbPortName.setText(usbDeviceName);
		}
		return true;
	}
	
	/**
	 * Fills the IP and TCP port fields from ipAddr and socPort. A missing or empty port falls back
	 * to "9100", while a missing IP address leaves the field empty.
	 */
	private void updateEthernetViewFromJposEntry() {
		String ipAddressString = "";
		String socketPortString = "";
		
		if(this.jposEntry.hasPropertyWithName("ipAddr"))
		  ipAddressString = this.jposEntry.getPropertyValue("ipAddr");
		
		if(this.jposEntry.hasPropertyWithName("socPort"))
		  socketPortString = this.jposEntry.getPropertyValue("socPort");
		
		if(socketPortString.equals("")) socketPortString = "9100";
		
		this.txtIPAddress.setText(ipAddressString);
		this.txtTcpPort.setText(socketPortString);
	}

	/**
	 * Update JposEntry from commonView
	 */
	private void updateJposEntryFromCommonView() {
		if(this.jposEntry.hasPropertyWithName("NAME"))
			this.jposEntry.modifyPropertyValue("NAME", this.txtDeviceName.getText());
		else this.jposEntry.addProperty("NAME", this.txtDeviceName.getText());
	  
		if(this.jposEntry.hasPropertyWithName("logicalName"))
			this.jposEntry.modifyPropertyValue("logicalName", this.txtLDN.getText());
		else this.jposEntry.addProperty("logicalName", this.txtLDN.getText());
		
		// Wireless LAN is saved as deviceBus "Ethernet", and the separate Wireless flag tells it
		// apart. When no radio button is selected, the else branch writes "USB".
		String deviceBusName = "";
		if(this.rdbtnSerial.isSelected()) deviceBusName = "Serial";
		else if(this.rdbtnBluetooth.isSelected()) deviceBusName = "Bluetooth";
		else if(this.rdbtnEthernet.isSelected()) deviceBusName = "Ethernet";
		else if(this.rdbtnWirelesslan.isSelected()) deviceBusName = "Ethernet";
		else deviceBusName = "USB";
		  
		if(this.jposEntry.hasPropertyWithName("deviceBus"))
			this.jposEntry.modifyPropertyValue("deviceBus", deviceBusName);
		else this.jposEntry.addProperty("deviceBus", deviceBusName);
		
		if(this.jposEntry.hasPropertyWithName("OutputBufferSize"))
			this.jposEntry.modifyPropertyValue("OutputBufferSize", this.txtOutputBuffer.getText());
		else this.jposEntry.addProperty("OutputBufferSize", this.txtOutputBuffer.getText());
		
		if(this.jposEntry.hasPropertyWithName("Log"))
         this.jposEntry.modifyPropertyValue("Log", Boolean.toString(this.chckLog.isSelected()));
		else this.jposEntry.addProperty("Log", Boolean.toString(this.chckLog.isSelected()));
		
		if(this.jposEntry.hasPropertyWithName("Binary"))
			this.jposEntry.modifyPropertyValue("Binary", Boolean.toString(this.chckBinary.isSelected()));
		else this.jposEntry.addProperty("Binary", Boolean.toString(this.chckBinary.isSelected()));
	}
	
	/**
	 * Saves the free-text USB name as PNP_NAME. VID and PID are not written on this path.
	 */
	private void updateJposEntryFromUSBViewforLinux() {
		String usbDeviceName = this.txtUsbPortName.getText();

		if(this.jposEntry.hasPropertyWithName("PNP_NAME"))
			this.jposEntry.modifyPropertyValue("PNP_NAME", usbDeviceName);
		else
			this.jposEntry.addProperty("PNP_NAME", usbDeviceName);
	}

	/**
	 * Update JposEntry from USBView
	 */
	private void updateJposEntryFromUSBViewforWindow() {
		// VID is the last 8 characters before the first '&', and PID is the first 8 characters
		// after it, both lower-cased. For "aaaaVVVVVVVV&PPPPPPPPbbbb" this gives "vvvvvvvv" and
		// "pppppppp". Shorter parts throw StringIndexOutOfBoundsException.
		String[] usbInfo = this.cbBoxUsbPortList.getSelectedItem().toString().split("&");
		String vidString = usbInfo[0].substring(usbInfo[0].length() - 8, usbInfo[0].length()).toLowerCase();
		String pidString = usbInfo[1].substring(0, 8).toLowerCase();
		
		if(this.jposEntry.hasPropertyWithName("VID"))
			this.jposEntry.modifyPropertyValue("VID", vidString);
		else this.jposEntry.addProperty("VID", vidString);
		
		if(this.jposEntry.hasPropertyWithName("PID"))
			this.jposEntry.modifyPropertyValue("PID", pidString);
		else this.jposEntry.addProperty("PID", pidString);
		
		String usbDeviceName = this.cbBoxUsbPortList.getSelectedItem().toString();
		  
		if(this.jposEntry.hasPropertyWithName("UsbDeviceName"))
			this.jposEntry.modifyPropertyValue("UsbDeviceName", usbDeviceName);
		else this.jposEntry.addProperty("UsbDeviceName", usbDeviceName);	
	}
	
	/**
	 * Update JposEntry from RS232View 
	 */
	private void updateJposEntryFromRS232View() {
		String portNameString = "";
		if(SystemUtils.IS_OS_WINDOWS) {
			portNameString = this.cbBoxPortName.getSelectedItem().toString();
		}else {
			portNameString = this.txtCOMPortName.getText();
		}
		String baudRateString = this.cbBoxBaudRate.getSelectedItem().toString();
		String dataBitsString = this.cbBoxBitLength.getSelectedItem().toString();
		String parityString = this.cbBoxParity.getSelectedItem().toString();
		String stopBitsString = this.cbBoxStopBits.getSelectedItem().toString();
		String flowControlString = this.cbBoxFlowControl.getSelectedItem().toString();
		
	    if(this.jposEntry.hasPropertyWithName("portName"))
	    	this.jposEntry.modifyPropertyValue("portName", portNameString);
	    else this.jposEntry.addProperty("portName", portNameString);
	    
	    if(this.jposEntry.hasPropertyWithName("baudRate"))
	    	this.jposEntry.modifyPropertyValue("baudRate", baudRateString);
	    else this.jposEntry.addProperty("baudRate", baudRateString);
	    
	    if(this.jposEntry.hasPropertyWithName("dataBits"))
	    	this.jposEntry.modifyPropertyValue("dataBits", dataBitsString);
	    else this.jposEntry.addProperty("dataBits", dataBitsString);
	    
	    if(this.jposEntry.hasPropertyWithName("parity"))
	    	this.jposEntry.modifyPropertyValue("parity", parityString);
	    else this.jposEntry.addProperty("parity", parityString);
	    
	    if(this.jposEntry.hasPropertyWithName("stopBits"))
	    	this.jposEntry.modifyPropertyValue("stopBits", stopBitsString);
	    else this.jposEntry.addProperty("stopBits", stopBitsString);
	    
	    if(this.jposEntry.hasPropertyWithName("flowControl"))
	    	this.jposEntry.modifyPropertyValue("flowControl", flowControlString);
	    else this.jposEntry.addProperty("flowControl", flowControlString);
	}
	
	/**
	 * Update JposEntry from Ethernet view
	 * @return result boolean
	 */
	private boolean updateJposEntryFromEthernetView(){
	    String ipAddressString = this.txtIPAddress.getText();
	    String socketPortString = this.txtTcpPort.getText();
		
        if(this.rdbtnEthernet.isSelected() || this.rdbtnWirelesslan.isSelected()){
          if(ipAddressString.equals("")){
        	JOptionPane.showMessageDialog(this, "Input the IP Address.");
        	return false;
          }
          
          if(socketPortString.equals("")){
        	JOptionPane.showMessageDialog(this, "Input the TCP port.");
        	return false;
          }
        }
	    
		if(this.jposEntry.hasPropertyWithName("ipAddr"))
			this.jposEntry.modifyPropertyValue("ipAddr", ipAddressString);
		else this.jposEntry.addProperty("ipAddr", ipAddressString);
		
		if(this.jposEntry.hasPropertyWithName("socPort"))
			this.jposEntry.modifyPropertyValue("socPort", socketPortString);
		else this.jposEntry.addProperty("socPort", socketPortString);
		
		// Stores "true" only when the wireless LAN radio button is selected. This is the flag that
		// updateCommonViewFromJposEntry reads to choose between interface modes 16 and 8.
		if(this.jposEntry.hasPropertyWithName("Wireless"))
		  this.jposEntry.modifyPropertyValue("Wireless", new Boolean(this.rdbtnWirelesslan.isSelected()).toString());
		else this.jposEntry.addProperty("Wireless", new Boolean(this.rdbtnWirelesslan.isSelected()).toString());
		
		return true;
	}
   
	/**
	 * Save JposEntry
	 */
	private void saveJposEntry() {
		this.saveSucceeded = false;
		
		if(this.txtLDN.getText().equals("")){
			JOptionPane.showMessageDialog(this, "Logical name cannot be empty!", "Bixolon JCL Utility", JOptionPane.INFORMATION_MESSAGE);
	      return;
		}
		
		boolean duplicate = false;
		// Mode 1 rejects any name already listed. Other modes reject a listed name only when it
		// differs from the entry's stored logicalName, so keeping an entry's own name is allowed.
		if(this.mode == 1){
	      if(this.deviceList.contains(this.txtLDN.getText()))
	    	duplicate = true;
	    }else{
	      if(!this.txtLDN.getText().equals(this.jposEntry.getPropertyValue("logicalName"))){
	        if(this.deviceList.contains(this.txtLDN.getText()))
	           duplicate = true;
	      }
	    }
	    if(duplicate){
	      JOptionPane.showMessageDialog(this, "Logical name cannot be duplicate!!", "Bixolon JCL Utility", JOptionPane.INFORMATION_MESSAGE);
	      return;
	    }
	    
	    // Common and RS232 properties are written for every bus, before the USB and Ethernet
	    // checks. A later early return therefore leaves these writes in the entry even though
	    // saveSucceeded stays false.
	    updateJposEntryFromCommonView();
	    updateJposEntryFromRS232View();
	    if(this.rdbtnUsb.isSelected()){
	    	// The list can be empty because updateInterfaceSetting clears it and only the Windows
	    	// search refills it.
	    	if(this.cbBoxUsbPortList.getSelectedItem() == null) {
	    		JOptionPane.showMessageDialog(this, "Not connected device.");
	    		return;
	    	}
	    	if(SystemUtils.IS_OS_WINDOWS) {
	    		updateJposEntryFromUSBViewforWindow();
	    	}else {
	    		updateJposEntryFromUSBViewforLinux();
	    	}
	    }
	    if(!updateJposEntryFromEthernetView()) return;
	    
	    // When the MSR advanced dialog was not saved and mode is 1, default CheckSentinel,
	    // Encryption and SentinelOption values are written into the entry.
	    if(this.deviceCategory.equalsIgnoreCase("MSR")){
	      if((!this.msrDialog.isSaveAdvOption()) && (this.mode == 1)){
	        if(this.jposEntry.hasPropertyWithName("CheckSentinel"))
	          this.jposEntry.modifyPropertyValue("CheckSentinel", "true");
	        else
	          this.jposEntry.addProperty("CheckSentinel", "true");
	        if(this.jposEntry.hasPropertyWithName("Encryption"))
	          this.jposEntry.modifyPropertyValue("Encryption", "false");
	        else
	          this.jposEntry.addProperty("Encryption", "false");
	        if(this.jposEntry.hasPropertyWithName("SentinelOption"))
	          this.jposEntry.modifyPropertyValue("SentinelOption", "0");
	        else
	          this.jposEntry.addProperty("SentinelOption", "0");
	      }
	    }
	    if(this.deviceCategory.equalsIgnoreCase("POSPrinter")){
	      // When the printer advanced dialog was not saved and mode is 1, image-related values are
	      // copied from the device properties. Each one except MonoDithering is written only when
	      // its key exists.
	      if((!this.printerDialog.isSaveAdvOption()) && (this.mode == 1)){
	        String deviceName = this.txtDeviceName.getText();
	        
	        String grayscale = "";
	        if(PropUtil.hasKeyWithName(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Grayscale")){
	          grayscale = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Grayscale", "0");
	          if(this.jposEntry.hasPropertyWithName("Grayscale"))
	            this.jposEntry.modifyPropertyValue("Grayscale", grayscale);
	          else
	            this.jposEntry.addProperty("Grayscale", grayscale);
	        }
	        
	        String rle = "";
	        if(PropUtil.hasKeyWithName(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "RunLengthEnc")){
	          // The RunLengthEnc fallback is the Grayscale value read just before, which stays ""
	          // when the device has no Grayscale key.
	          rle = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "RunLengthEnc", grayscale);
	          if(this.jposEntry.hasPropertyWithName("RunLengthEnc"))
	            this.jposEntry.modifyPropertyValue("RunLengthEnc", rle);
	          else
	            this.jposEntry.addProperty("RunLengthEnc", rle);
	        }
	        
	        String splitcount = "";
	        // The fallback split count depends on rle. When the RunLengthEnc value is "1" the
	        // fallback is "246", and otherwise it is "0".
	        if(PropUtil.hasKeyWithName(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount")){
	          if(rle.equals("1"))
	            splitcount = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount", "246");
	          else
	            splitcount = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount", "0");
	          if(this.jposEntry.hasPropertyWithName("BitmapSplitCount"))
	            this.jposEntry.modifyPropertyValue("BitmapSplitCount", splitcount);
	          else
	            this.jposEntry.addProperty("BitmapSplitCount", splitcount);
	        }
	        
	        String initValue = "";
	        // MonoDithering is written whether or not the key exists, with "0" as the fallback.
	        initValue = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "MonoDithering", "0");
	        if(this.jposEntry.hasPropertyWithName("MonoDithering"))
	          this.jposEntry.modifyPropertyValue("MonoDithering", initValue);
	        else
	          this.jposEntry.addProperty("MonoDithering", initValue);
	        
	        if(PropUtil.hasKeyWithName(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "TwoColor")){
	          initValue = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "TwoColor", "0");
	          if(this.jposEntry.hasPropertyWithName("TwoColor"))
	            this.jposEntry.modifyPropertyValue("TwoColor", initValue);
	          else
	            this.jposEntry.addProperty("TwoColor", initValue);
	        }
	        
	        if(PropUtil.hasKeyWithName(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Brightness")){
	          initValue = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Brightness", "0");
	          if(this.jposEntry.hasPropertyWithName("Brightness"))
	            this.jposEntry.modifyPropertyValue("Brightness", initValue);
	          else
	            this.jposEntry.addProperty("Brightness", initValue);
	        }
	        
	        if(PropUtil.hasKeyWithName(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Threshold")){
	          initValue = PropUtil.getDevicePropertyValue(this.deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "Threshold", "127");
	          if(this.jposEntry.hasPropertyWithName("Threshold"))
	            this.jposEntry.modifyPropertyValue("Threshold", initValue);
	          else
	            this.jposEntry.addProperty("Threshold", initValue);
	        }
	        
	      }
	    }
	    
	    // Only Linux stores the serialComms mode in the entry.
	    if(SystemUtils.IS_OS_LINUX) {
		    if(jposEntry.hasPropertyWithName("SerialComm")) {
		    	jposEntry.modifyPropertyValue("SerialComm", serialComms);
		    }else {
		    	jposEntry.addProperty("SerialComm", serialComms);
		    }
	    }
	    
	    // Listeners are notified only after every check and write has passed.
	    this.saveSucceeded = true;
	    firePortConfigurationSaved(jposEntry);
	}

	/**
	 * Action performed
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// The health check runs with the current LDN text after saveJposEntry returns, whether or
		// not the save succeeded. It does not close the dialog.
		if (e.getActionCommand().equals(this.ACTIONCMD_CHECKHEALTH)) {
			saveJposEntry();
			
			String category = this.jposEntry.getPropertyValue("deviceCategory").toString();
			new UtilityCheckHealth().executeBatch(category, this.txtLDN.getText());
		} else if (e.getActionCommand() == this.ACTIONCMD_CLOSE) {
			this.setVisible(false);
		} else if (e.getActionCommand() == this.ACTIONCMD_SAVE) {
			// The dialog stays open when a validation message stopped the save.
			saveJposEntry();
			if(this.saveSucceeded) this.setVisible(false);
		} else if (e.getActionCommand() == this.ACTIONCMD_ADVANCED) {
			// Opens the modal advanced dialog for POSPrinter or MSR on the same entry object.
			// Other categories do nothing. Its isSaveAdvOption result is read at the next save.
			String category = this.jposEntry.getPropertyValue("deviceCategory").toString();
		    if(category.equals("POSPrinter")) {
		    	this.printerDialog.setJposEntry(this.jposEntry);
		    	this.printerDialog.setAlwaysOnTop(true);
		    	this.printerDialog.setModal(true);
		    	this.printerDialog.setVisible(true);
		    } else if(category.equals("MSR")) {
		    	this.msrDialog.setJposEntry(this.jposEntry);
		    	this.msrDialog.setAlwaysOnTop(true);
		    	this.msrDialog.setModal(true);
		    	this.msrDialog.setVisible(true);
		    }
		} else if (e.getActionCommand() == "Serial") {
			updateInterfaceSetting(1);
			updateOutputBufferSizeFromProperties();
		} else if (e.getActionCommand() == "Bluetooth") {
			updateInterfaceSetting(2);
			updateOutputBufferSizeFromProperties();
		} else if (e.getActionCommand() == "USB") {
			// The USB view may fall back to another interface when no device is found. Updating
			// the buffer afterwards means the size matches whichever radio button ends up
			// selected.
			updateInterfaceSetting(4);
			updateUSBViewFromJposEntry();
			updateOutputBufferSizeFromProperties();
		} else if (e.getActionCommand() == "Ethernet") {
			updateInterfaceSetting(8);
			updateOutputBufferSizeFromProperties();
			updateEthernetViewFromJposEntry();
		} else if(e.getActionCommand() == "WirelessLAN"){
			updateInterfaceSetting(16);
			updateOutputBufferSizeFromProperties();
			updateEthernetViewFromJposEntry();           
		}  
	}

	/**
	 * Created together with this dialog and reused for every Advanced click.
	 */
	MSRAdvancedDialog msrDialog = new MSRAdvancedDialog();
	POSPrinterAdvancedDialog printerDialog = new POSPrinterAdvancedDialog();

	private JposEntry jposEntry = null;
	private Vector<String> deviceList = null;
	/**
	 * COM names built on Windows from portrange. It is rebuilt whenever setJposEntry runs.
	 */
	private String[] RS232_PORT_VALUES = null;
	
	/**
	 * These equal the Close, Save, Advanced and Check Health button labels, which Swing reports as
	 * their action commands.
	 */
	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	final String ACTIONCMD_ADVANCED = "Advanced";
	final String ACTIONCMD_CHECKHEALTH = "Check Health";
	private JTextField txtTcpPort;
	private JTextField txtIPAddress;
	private JTextField txtOutputBuffer;
	private JLabel lblOutputBuffer;
	/**
	 * Set by setMode. saveJposEntry uses it for the duplicate-name and advanced-default rules, and
	 * each saved event carries it.
	 */
	private int mode;
	/**
	 * Result of the last saveJposEntry call. The Save action closes the dialog only when it is
	 * true.
	 */
	private boolean saveSucceeded = false;
	private JTextField txtLDN;
	private JSeparator separator;
	private JComboBox cbBoxUsbPortList;
	private JButton btnAdvanced;
	private JTextField txtCOMPortName;
	private JTextField txtUsbPortName;
}
