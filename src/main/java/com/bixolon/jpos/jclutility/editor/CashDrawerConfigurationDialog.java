/*
 * A modal Swing dialog that edits one cash-drawer JposEntry: its logical name, pin number, pin
 * level and pulse times, plus a linked printer whose connection settings are copied into the entry
 * on save. setJposEntry must run before the dialog is used, because it fetches the
 * ConfigurationManager singleton, the entry and the list of existing names, fills the
 * linked-printer combo and then the fields. Choosing a printer in the combo reloads that printer's
 * entry and shows its port type. OK and Check Health both go through saveJposEntry, which
 * validates, writes the view back into the entry and notifies registered listeners. Check Health
 * then runs a health-check batch and, in add mode (mode 1), removes the just-saved device again.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.event.PortConfigurationSavedEvent;
import com.bixolon.jpos.jclutility.editor.event.PortConfigurationSavedEventListener;
import com.bixolon.jpos.jclutility.editor.xml.JposEntry;

import java.awt.Color;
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
import javax.swing.JButton;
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
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog is its own listener for all three buttons and for the linked-printer combo, so every
 * user action goes through actionPerformed or itemStateChanged.
 */
public class CashDrawerConfigurationDialog extends JDialog implements
		ActionListener, ItemListener {
	private static final long serialVersionUID = 1L;

	private final JPanel contentPanel = new JPanel();
	String deviceName;
	String logicalDeviceName;
	private JTextField txtDeviceName;
	/**
	 * Makes Pin 2 and Pin 5 mutually exclusive; neither is selected until
	 * updateCommonViewFromJposEntry picks one.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Makes Low and High mutually exclusive, with the same load-time selection as the pin group.
	 */
	private final ButtonGroup buttonGroup2 = new ButtonGroup();
	private JButton btnCheckHealth;
	/**
	 * Holds the logical names from getSupportedCDWDeviceList; the selected name decides which
	 * printer entry is linked.
	 */
	private JComboBox cbBoxLinkedLDN;
	private JLabel lblLinkedLDN;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Stays null until setJposEntry, and both update methods call it, so they must not run before
	 * that.
	 */
	private ConfigurationManager cfgManager;

	/**
	 * Every panel uses a null layout, so each component's position is fixed in pixels inside the
	 * 424 by 334 window; the texts set here are placeholders that setJposEntry overwrites.
	 */
	public CashDrawerConfigurationDialog() {
		setTitle("CashDrawer Configuration");
		setResizable(false);
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 424, 334);
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 412, 258);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);

		// The only editable name: its text is written as logicalName and is the key checked
		// against deviceList for duplicates.
		txtLDN = new JTextField();
		txtLDN.setText("defaultCashDrawer");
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
		// Read-only: shown from Name2 on load and written back unchanged as NAME on save.
		txtDeviceName.setEditable(false);
		txtDeviceName.setHorizontalAlignment(SwingConstants.CENTER);
		txtDeviceName.setText("");
		txtDeviceName.setBounds(12, 33, 177, 21);
		contentPanel.add(txtDeviceName);
		txtDeviceName.setColumns(10);
		
		JLabel lblDeviceName = new JLabel("Device Name");
		lblDeviceName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblDeviceName.setBounds(12, 13, 113, 15);
		contentPanel.add(lblDeviceName);
		
		lblPrinterPortType = new JLabel("Printer Port type");
		lblPrinterPortType.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblPrinterPortType.setBounds(12, 125, 131, 15);
		contentPanel.add(lblPrinterPortType);
		
		// Display-only field, filled by updateCommonViewFromLinkedJposEntry with the linked
		// printer's bus or WirelessLAN.
		txtPrinterPortName = new JTextField(); 
		txtPrinterPortName.setFocusable(false);
		txtPrinterPortName.setEditable(false);
		txtPrinterPortName.setHorizontalAlignment(SwingConstants.LEFT);
		
		txtPrinterPortName.setColumns(10);
		
		txtPrinterPortName.setBounds(12, 141, 165, 21);
		contentPanel.add(txtPrinterPortName);
		
		// The button text equals ACTIONCMD_CHECKHEALTH, which is how actionPerformed recognises
		// this button.
		btnCheckHealth = new JButton("Check Health");
		btnCheckHealth.addActionListener(this);
		btnCheckHealth.setBounds(220, 212, 180, 25);
		contentPanel.add(btnCheckHealth);

		cbBoxLinkedLDN = new JComboBox();
		// With this listener, each newly selected linked printer reloads its entry and refreshes
		// the port type.
		cbBoxLinkedLDN.addItemListener(this);
		cbBoxLinkedLDN.setBounds(12, 94, 165, 21);
		contentPanel.add(cbBoxLinkedLDN);
		
		lblLinkedLDN = new JLabel("Linked Printer");
		lblLinkedLDN.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblLinkedLDN.setBounds(12, 79, 113, 15);
		contentPanel.add(lblLinkedLDN);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(0, 64, 412, 3);
		contentPanel.add(separator);
		
		JPanel panel = new JPanel();
		panel.setFont(new Font("Dialog", Font.PLAIN, 12));
		panel.setBorder(new TitledBorder(new LineBorder(new Color(128, 128, 128), 1, true), "Pin Number Setting", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(226, 79, 155, 45);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		rdbtnPinTwo = new JRadioButton("Pin 2");
		rdbtnPinTwo.setFont(new Font("Dialog", Font.PLAIN, 12));
		rdbtnPinTwo.setBounds(12, 16, 63, 23);
		panel.add(rdbtnPinTwo);
		
		rdbtnPinFive = new JRadioButton("Pin 5");
		rdbtnPinFive.setFont(new Font("Dialog", Font.PLAIN, 12));
		rdbtnPinFive.setBounds(79, 16, 68, 23);
		panel.add(rdbtnPinFive);
		
		buttonGroup.add(rdbtnPinTwo);
		buttonGroup.add(rdbtnPinFive);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(new LineBorder(new Color(128, 128, 128), 1, true), "Pin Level Setting", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.setBounds(226, 134, 155, 45);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		rdbtnLow = new JRadioButton("Low");
		rdbtnLow.setFont(new Font("Dialog", Font.PLAIN, 12));
		rdbtnLow.setBounds(12, 16, 63, 23);
		panel_1.add(rdbtnLow);
		
		rdbtnHigh = new JRadioButton("High");
		rdbtnHigh.setFont(new Font("Dialog", Font.PLAIN, 12));
		rdbtnHigh.setBounds(79, 16, 68, 23);
		panel_1.add(rdbtnHigh);
		
		buttonGroup2.add(rdbtnLow);
		buttonGroup2.add(rdbtnHigh);
		
		txtPulseOnTime = new JTextField();
		txtPulseOnTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtPulseOnTime.setText("200");
		txtPulseOnTime.setBounds(115, 172, 62, 21);
		contentPanel.add(txtPulseOnTime);
		txtPulseOnTime.setColumns(10);
		
		txtPulseOffTime = new JTextField();
		txtPulseOffTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtPulseOffTime.setText("200");
		txtPulseOffTime.setColumns(10);
		txtPulseOffTime.setBounds(115, 198, 62, 21);
		contentPanel.add(txtPulseOffTime);
		
		JLabel lblPulseOntime = new JLabel("Pulse On Time");
		lblPulseOntime.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblPulseOntime.setBounds(12, 175, 92, 15);
		contentPanel.add(lblPulseOntime);
		
		JLabel lblPulseOfftime = new JLabel("Pulse Off Time");
		lblPulseOfftime.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblPulseOfftime.setBounds(12, 201, 92, 15);
		contentPanel.add(lblPulseOfftime);
		
		JPanel buttonPane = new JPanel();

		buttonPane.setBounds(0, 259, 412, 32);
		getContentPane().add(buttonPane);
		buttonPane.setLayout(null);
		// Text equals ACTIONCMD_SAVE; Cancel below likewise equals ACTIONCMD_CLOSE.
		okButton = new JButton("OK");
		okButton.setBounds(98, 5, 96, 25);
		okButton.addActionListener(this);
		buttonPane.add(okButton);
		// Enter anywhere in the dialog triggers OK and therefore a save attempt.
		getRootPane().setDefaultButton(okButton);
		
		cancelButton = new JButton("Cancel");
		cancelButton.setBounds(214, 5, 96, 25);
		cancelButton.addActionListener(this);
		buttonPane.add(cancelButton);
	}

	/**
	 * Notified in insertion order by firePortConfigurationSaved.
	 */
	private Vector<PortConfigurationSavedEventListener> listeners = new Vector<PortConfigurationSavedEventListener>();

	/**
	 * Vector.addElement does not check for duplicates, so adding the same listener twice makes it
	 * notified twice; the last one added is also kept in listener for Cancel and re-registration.
	 */
	public void addListener(PortConfigurationSavedEventListener listener) {
		listeners.addElement(listener);
		this.listener = listener;
	}

	/**
	 * Removes only the first occurrence and leaves the listener field set, which lets the OK
	 * branch re-register it.
	 */
	public void removeListener(PortConfigurationSavedEventListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Mode 1 is treated as adding (any existing name counts as a duplicate, and the entry is
	 * removed after a health check); mode 2 preselects the stored linked printer. Set it before
	 * setJposEntry, since the load reads it.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * deviceList holds the existing logical names used for the duplicate check in saveJposEntry.
	 */
	public void setJposEntry(JposEntry entry, Vector<String> deviceList) {
		this.cfgManager = ConfigurationManager.getInstance();
		this.jposEntry = entry;
		this.deviceList = deviceList;
		this.linkedDeviceList = cfgManager.getSupportedCDWDeviceList();
		updateCommonViewFromJposEntry();
	}

	/**
	 * A fresh event is built per listener, carrying this dialog, the current mode and the saved
	 * entry.
	 */
	private void firePortConfigurationSaved(JposEntry entry) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.elementAt(i).portConfigurationSaved(
					new PortConfigurationSavedEvent(this, mode, entry));
		}
	}

	private void updateCommonViewFromJposEntry() {
		txtLDN.setText(jposEntry.getLogicalDeviceName());
		txtDeviceName.setText(jposEntry.getPropertyValue("Name2"));

		// DefaultComboBoxModel selects the first element of a non-empty array, so outside mode 2
		// the first supported printer is preselected; an empty list leaves nothing selected.
		cbBoxLinkedLDN.setModel(new DefaultComboBoxModel(
				linkedDeviceList.toArray()));

		txtPulseOnTime.setText(jposEntry.getPropertyValue("onTime").toString());
		txtPulseOffTime.setText(jposEntry.getPropertyValue("offTime").toString());
		
		// String.equals is case-sensitive, so any value other than exactly "low", for example
		// "LOW", selects High.
		String s2= jposEntry.getPropertyValue("closeStatusPhaser").toString();
		if(s2.equals("low")) {
			rdbtnLow.setSelected(true);
		} else {
			rdbtnHigh.setSelected(true);
		}
		
		// Only the exact text "2" selects Pin 2; "5", "" or anything else selects Pin 5.
		String s3= jposEntry.getPropertyValue("pinNumber").toString();
		if(s3.equals("2")) {
			rdbtnPinTwo.setSelected(true);
		} else {
			rdbtnPinFive.setSelected(true);
		}
		
		// If linkedModel is not among the items, a non-editable JComboBox ignores the call and
		// keeps the first item selected.
		if (mode == 2) {
			cbBoxLinkedLDN.setSelectedItem(jposEntry
					.getPropertyValue("linkedModel"));
		}
		
		// The explicit refresh keeps linkedJposEntry in step with the combo without relying on
		// item events; the null branch clears it so saveJposEntry refuses with "No linked
		// printer!".
		if (cbBoxLinkedLDN.getSelectedItem() != null) {
			updateCommonViewFromLinkedJposEntry(cbBoxLinkedLDN.getSelectedItem()
					.toString());
		} else {
			linkedJposEntry = null;
			txtPrinterPortName.setText("");
		}
	}

	/**
	 * The looked-up entry is kept in linkedJposEntry, the source that
	 * updateJposEntryFromCommonView copies from. Boolean.parseBoolean is true only for "true" in
	 * any case, so Ethernet with Wireless "true" shows WirelessLAN while Ethernet with "false"
	 * shows Ethernet.
	 */
	private void updateCommonViewFromLinkedJposEntry(String logicalDeviceName) {
		linkedJposEntry = cfgManager.getJposEntry(logicalDeviceName);
		String deviceBus = linkedJposEntry.getPropertyValue("deviceBus").toString();
		if( deviceBus.equals("Ethernet") && 
				Boolean.parseBoolean(linkedJposEntry.getPropertyValue("Wireless").toString())) { 		
			txtPrinterPortName.setText("WirelessLAN");
		} else {
			txtPrinterPortName.setText(deviceBus);
		}
	}

	/**
	 * Every property uses the same upsert, modifying it if present and adding it otherwise: first
	 * the dialog's own values, then the linked printer's settings. linkedJposEntry must be
	 * non-null, which saveJposEntry checks before calling.
	 */
	private void updateJposEntryFromCommonView() {
		if (jposEntry.hasPropertyWithName("NAME")) {
			jposEntry.modifyPropertyValue("NAME", txtDeviceName.getText());
		} else {
			jposEntry.addProperty("NAME", txtDeviceName.getText());
		}
		
		if (jposEntry.hasPropertyWithName("logicalName")) {
			jposEntry.modifyPropertyValue("logicalName", txtLDN.getText());
		} else {
			jposEntry.addProperty("logicalName", txtLDN.getText());
		}
		
		// Stored as an int: 5 when Pin 5 is selected, otherwise 2.
		int pinNumber=2;
		if(rdbtnPinFive.isSelected()){
			pinNumber = 5;
		} 
		if (jposEntry.hasPropertyWithName("pinNumber")) {
			jposEntry.modifyPropertyValue("pinNumber", pinNumber);
		} else {
			jposEntry.addProperty("pinNumber", pinNumber);
		}
		
		// Stored as "high" unless Low is selected.
		String pinLevel="high";
		if(rdbtnLow.isSelected()){
			pinLevel = "low";
		}
		if (jposEntry.hasPropertyWithName("closeStatusPhaser")) {
			jposEntry.modifyPropertyValue("closeStatusPhaser", pinLevel);
		} else {
			jposEntry.addProperty("closeStatusPhaser", pinLevel);
		}
		
		// Pulse times are copied exactly as typed in the text fields.
		if (jposEntry.hasPropertyWithName("onTime")) {
			jposEntry.modifyPropertyValue("onTime", txtPulseOnTime.getText());
		} else {
			jposEntry.addProperty("onTime", txtPulseOnTime.getText());
		}
		
		if (jposEntry.hasPropertyWithName("offTime")) {
			jposEntry.modifyPropertyValue("offTime", txtPulseOffTime.getText());
		} else {
			jposEntry.addProperty("offTime", txtPulseOffTime.getText());
		}
		
		// If the printer's linkedPrinter is "", its CDW_LINKED_NUMBER is copied under
		// CDW_LINKED_NUMBER instead. For example, linkedPrinter "" and CDW_LINKED_NUMBER "1" give
		// the drawer CDW_LINKED_NUMBER "1" and leave its own linkedPrinter untouched.
		String linkedPrinterNumber = linkedJposEntry.getPropertyValue(
				"linkedPrinter").toString();
		
		if (linkedPrinterNumber.equals("")) {
			linkedPrinterNumber = linkedJposEntry.getPropertyValue(
					"CDW_LINKED_NUMBER").toString();
			if (jposEntry.hasPropertyWithName("CDW_LINKED_NUMBER")) {
				jposEntry.modifyPropertyValue("CDW_LINKED_NUMBER",
						linkedPrinterNumber);
			} else {
				jposEntry.addProperty("CDW_LINKED_NUMBER", linkedPrinterNumber);
			}
		} else {
			if (jposEntry.hasPropertyWithName("linkedPrinter")) {
				jposEntry.modifyPropertyValue("linkedPrinter",
						linkedPrinterNumber);
			} else {
				jposEntry.addProperty("linkedPrinter", linkedPrinterNumber);
			}
		}

		// Records the printer's logicalName; in mode 2 this value reselects the combo on the next
		// load.
		String linkedModelName = linkedJposEntry.getPropertyValue(
				"logicalName").toString();
		if (jposEntry.hasPropertyWithName("linkedModel")) {
			jposEntry.modifyPropertyValue("linkedModel", linkedModelName);
		} else {
			jposEntry.addProperty("linkedModel", linkedModelName);
		}
		
		// These settings are copied whatever the printer's bus.
		String outputBufferSize = linkedJposEntry.getPropertyValue("OutputBufferSize").toString(); 
		if (jposEntry.hasPropertyWithName("OutputBufferSize")) {
			 jposEntry.modifyPropertyValue("OutputBufferSize", outputBufferSize);
		} else {
			 jposEntry.addProperty("OutputBufferSize", outputBufferSize);
		}
		
		String log = linkedJposEntry.getPropertyValue("Log").toString();
		if (jposEntry.hasPropertyWithName("Log")) {
			jposEntry.modifyPropertyValue("Log", log);
		} else {
			jposEntry.addProperty("Log", log);
		}

		String binary = linkedJposEntry.getPropertyValue("Binary").toString();
		if (jposEntry.hasPropertyWithName("Binary")) {
			jposEntry.modifyPropertyValue("Binary", binary);
		} else {
			jposEntry.addProperty("Binary", binary);
		}
		
		// deviceBus selects which group below is copied. A bus other than Serial, Bluetooth, USB
		// or Ethernet gets only the common settings, and settings for another bus already in the
		// entry stay as they were.
		String deviceBus = linkedJposEntry.getPropertyValue("deviceBus").toString();
		if (jposEntry.hasPropertyWithName("deviceBus")) {
			jposEntry.modifyPropertyValue("deviceBus", deviceBus);
		} else {
			jposEntry.addProperty("deviceBus", deviceBus);
		}

		String vidString = linkedJposEntry.getPropertyValue("VID").toString();
		if (jposEntry.hasPropertyWithName("VID")) {
			jposEntry.modifyPropertyValue("VID", vidString);
		} else {
			jposEntry.addProperty("VID", vidString);
		}

		String pidString = linkedJposEntry.getPropertyValue("PID").toString();
		if (jposEntry.hasPropertyWithName("PID")) {
			jposEntry.modifyPropertyValue("PID", pidString);
		} else {
			jposEntry.addProperty("PID", pidString);
		}

		// Serial and Bluetooth share the same serial-line settings.
		if (deviceBus.equals("Serial") || deviceBus.equals("Bluetooth")) {
			String portNameString = linkedJposEntry.getPropertyValue("portName").toString();
			if (jposEntry.hasPropertyWithName("portName")) {
				jposEntry.modifyPropertyValue("portName", portNameString);
			} else {
				jposEntry.addProperty("portName", portNameString);
			}
			
			String baudRateString = linkedJposEntry.getPropertyValue("baudRate").toString();
			if (jposEntry.hasPropertyWithName("baudRate")) {
				jposEntry.modifyPropertyValue("baudRate", baudRateString);
			} else {
				jposEntry.addProperty("baudRate", baudRateString);
			}

			String dataBitsString = linkedJposEntry.getPropertyValue("dataBits").toString();
			if (jposEntry.hasPropertyWithName("dataBits")) {
				jposEntry.modifyPropertyValue("dataBits", dataBitsString);
			} else {
				jposEntry.addProperty("dataBits", dataBitsString);
			}

			String parityString = linkedJposEntry.getPropertyValue("parity").toString();
			if (jposEntry.hasPropertyWithName("parity")) {
				jposEntry.modifyPropertyValue("parity", parityString);
			} else {
				jposEntry.addProperty("parity", parityString);
			}

			String stopBitsString = linkedJposEntry.getPropertyValue("stopBits").toString();
			if (jposEntry.hasPropertyWithName("stopBits")) {
				jposEntry.modifyPropertyValue("stopBits", stopBitsString);
			} else {
				jposEntry.addProperty("stopBits", stopBitsString);
			}

			String flowControlString = linkedJposEntry.getPropertyValue("flowControl").toString();
			if (jposEntry.hasPropertyWithName("flowControl")) {
				jposEntry.modifyPropertyValue("flowControl", flowControlString);
			} else {
				jposEntry.addProperty("flowControl", flowControlString);
			}
		}

		if (deviceBus.equals("USB")) {
			String usbDeviceName = linkedJposEntry.getPropertyValue("UsbDeviceName");
			if (jposEntry.hasPropertyWithName("UsbDeviceName")) {
				jposEntry.modifyPropertyValue("UsbDeviceName", usbDeviceName);
			} else {
				jposEntry.addProperty("UsbDeviceName", usbDeviceName);
			}
		}

		// Ethernet copies address, port and the Wireless flag that the view uses to show
		// WirelessLAN.
		if (deviceBus.equals("Ethernet")) {
			String ipAddressString = linkedJposEntry.getPropertyValue("ipAddr").toString();
			if (jposEntry.hasPropertyWithName("ipAddr")) {
				jposEntry.modifyPropertyValue("ipAddr", ipAddressString);
			} else {
				jposEntry.addProperty("ipAddr", ipAddressString);
			}

			String socketPortString = linkedJposEntry.getPropertyValue("socPort").toString();
			if (jposEntry.hasPropertyWithName("socPort")) {
				jposEntry.modifyPropertyValue("socPort", socketPortString);
			} else {
				jposEntry.addProperty("socPort", socketPortString);
			}
			
			String isWirelessLAN = linkedJposEntry.getPropertyValue("Wireless").toString();
			if (jposEntry.hasPropertyWithName("Wireless")) {
				jposEntry.modifyPropertyValue("Wireless", isWirelessLAN);
			} else {
				jposEntry.addProperty("Wireless", isWirelessLAN);
			}
		}
		
	}

	/**
	 * Checks run in order (non-empty name, no duplicate, a linked printer); each failure shows a
	 * message and returns false before the entry is touched, and only when all pass is the entry
	 * updated and listeners notified.
	 */
	private boolean saveJposEntry() {
		if (txtLDN.getText().equals("")) {
			JOptionPane.showMessageDialog(this,
					"Logical name cannot be empty!", "Bixolon JCL Utility",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// In mode 1 any existing name is rejected. Otherwise keeping the entry's own logicalName
		// is allowed: editing "drawer1" and leaving "drawer1" passes although it is in deviceList,
		// while renaming it to another listed name fails.
		boolean duplicate = false;
		if (mode == 1) {
			if (deviceList.contains(txtLDN.getText())) {
				duplicate = true;
			}
		} else {
			if (!txtLDN.getText().equals(
					jposEntry.getPropertyValue("logicalName"))) {
				if (deviceList.contains(txtLDN.getText())) {
					duplicate = true;
				}
			}
		}

		if (duplicate) {
			JOptionPane.showMessageDialog(this,
					"Logical name cannot be duplicate!!",
					"Bixolon JCL Utility", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		if (linkedJposEntry == null) {
			JOptionPane.showMessageDialog(this,
					"No linked printer!", "Bixolon JCL Utility",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		updateJposEntryFromCommonView();

		firePortConfigurationSaved(jposEntry);

		return true;
	}

	/**
	 * Only SELECTED is handled, so the DESELECTED event for the previous item does not load a
	 * second entry.
	 */
	public void itemStateChanged(final ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			updateCommonViewFromLinkedJposEntry(e.getItem().toString());
		}
	}

	public void actionPerformed(final ActionEvent e) {
		if (e.getActionCommand().equals(ACTIONCMD_CHECKHEALTH)) {
			if (!saveJposEntry()) {
				return;
			}

			// Runs only after a successful save, using category "CashDrawer" and the current LDN.
			UtilityCheckHealth ut = new UtilityCheckHealth();
			ut.executeBatch("CashDrawer", txtLDN.getText());
			// In add mode the entry was only stored for the health check, so drop it again
			if (mode == 1) {
				ConfigurationManager.getInstance().removeDevice(
						txtLDN.getText());
				// Appends the stored listener to the list again through addListener.
				addListener(listener);
			}
		} else if (e.getActionCommand() == ACTIONCMD_CLOSE) {
			listener.portConfigurationSaved(null);
			this.setVisible(false);
		} else if (e.getActionCommand() == ACTIONCMD_SAVE) {
			// Restores the stored listener if removeListener emptied the list, so the save still
			// reaches it.
			if (listeners.size() == 0 && listener != null) {
				addListener(listener);
			}

			// On a failed validation the dialog stays open so the user can correct the input.
			if (saveJposEntry()) {
				this.setVisible(false);
			}
		}
	}

	/**
	 * The listener passed most recently to addListener, used directly by Cancel.
	 */
	private PortConfigurationSavedEventListener listener = null;
	private JposEntry jposEntry = null;
	private JposEntry linkedJposEntry = null;
	private Vector<String> deviceList = null;
	private Vector<String> linkedDeviceList = null;
	final String ACTIONCMD_CLOSE = "Cancel";
	final String ACTIONCMD_SAVE = "OK";
	final String ACTIONCMD_CHECKHEALTH = "Check Health";
	private JTextField txtPrinterPortName;
	private JLabel lblPrinterPortType;
	/**
	 * Set through setMode; 1 is handled as add mode and 2 triggers linked-printer preselection.
	 */
	private int mode;
	private JTextField txtLDN;
	private JTextField txtPulseOnTime;
	private JTextField txtPulseOffTime;
	private JRadioButton rdbtnLow;
	private JRadioButton rdbtnHigh;
	private JRadioButton rdbtnPinTwo;
	private JRadioButton rdbtnPinFive;
}
