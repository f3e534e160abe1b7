/*
 * Edits one cash drawer JposEntry in a modal Swing dialog. Call setMode first, because
 * populateFields reads it. Then call setJposEntry, which gets the ConfigurationManager singleton,
 * stores the entry and the names already in use, and fills the fields. Picking a printer in the
 * combo box loads that printer's entry and shows its port type. OK and Check Health both run
 * validateAndSave. It requires a non-empty, unused logical name and a linked printer, writes the
 * field values and the printer's connection properties into the entry, and notifies every listener
 * with the current mode.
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
 * CashDrawer device configuration dialog.
 * Allows addition of new entry or editing of existing entry in cps file.
 * 
 */

public class CashDrawerConfigurationDialog extends JDialog implements ActionListener, ItemListener
{
    private final JPanel      contentPanel = new JPanel();
    private JTextField        deviceNameField;
    /**
     * Each group makes its two radio buttons mutually exclusive: Pin 2 or Pin 5, and Low or High.
     */
    private final ButtonGroup pinNumberGroup = new ButtonGroup();
    private final ButtonGroup pinLevelGroup  = new ButtonGroup();
    private JButton           checkHealthButton;
    private JComboBox         linkedPrinterCombo;
    private JLabel            linkedPrinterLabel;
    private JButton           okButton;
    private JButton           cancelButton;

    private ConfigurationManager configurationManager;
    /**
     * Holds PortConfigurationSavedEventListener objects, which notifyListeners calls in the order
     * they were added.
     */
    private Vector listeners = new Vector();
    private JposEntry       jposEntry       = null;
    /**
     * Entry of the printer currently chosen in linkedPrinterCombo, or null when the combo box has
     * no selection. saveEntry copies its properties, and validateAndSave refuses to save while it
     * is null.
     */
    private JposEntry       printerEntry = null;

    /**
     * Logical names already in use, supplied by the caller of setJposEntry and used only for the
     * duplicate check.
     */
    private Vector existingNames      = null;
    /**
     * Printer names offered in linkedPrinterCombo, taken from getSupportedCDWDeviceList.
     */
    private Vector supportedDevices    = null;

    /**
     * These compare against the buttons' action commands, which Swing takes from the button text
     * when none is set, so they must match the "Cancel", "OK" and "Check Health" labels.
     */
    final String cancelCommand     = "Cancel";
    final String okCommand         = "OK";
    final String checkHealthCommand  = "Check Health";
    private JTextField             interfaceTypeField;
    private JLabel             portTypeLabel;
    
    /**
     * 1 means a new entry is being added and 2 means an existing one is being edited. The value
     * changes the duplicate check and the combo preselection, and it is passed on in each saved
     * event.
     */
    private int            mode;
    /**
     * Set to true only at the end of a successful validateAndSave; actionPerformed closes on OK
     * only when it is true.
     */
    private boolean        saved = false;
    
    /**
     * The function to construct a new modal dialog for configuring device properties
     */
    public CashDrawerConfigurationDialog()
    {
        setTitle("CashDrawer Configuration");
        setResizable(false);
        setAlwaysOnTop(true);
        setModal(true);
        setBounds(100, 100, 418, 320);
        // The null layouts mean every component is placed by absolute bounds: the 258-pixel
        // content panel sits above the button panel, which starts at y 259.
        getContentPane().setLayout(null);
        contentPanel.setBounds(0, 0, 412, 258);
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel);
        contentPanel.setLayout(null);

	logicalNameField = new JTextField();
	// Placeholder text only; populateFields replaces it with the entry's logical device name.
	logicalNameField.setText("defaultCashDrawer");
	logicalNameField.setHorizontalAlignment(SwingConstants.LEFT);
	logicalNameField.setBounds(220, 33, 180, 21);
	contentPanel.add(logicalNameField);
	logicalNameField.setColumns(10);

	Component verticalStrut = Box.createVerticalStrut(20);
	verticalStrut.setBounds(201, 0, 7, 258);
	contentPanel.add(verticalStrut);

	JLabel logDeviceNameLabel = new JLabel("Logical Device Name(LDN)");
	logDeviceNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	logDeviceNameLabel.setBounds(220, 13, 180, 15);
	contentPanel.add(logDeviceNameLabel);

	deviceNameField = new JTextField();
	// Read-only; populateFields fills it from the entry's NAME property.
	deviceNameField.setEditable(false);
	deviceNameField.setHorizontalAlignment(SwingConstants.CENTER);
	deviceNameField.setText("");
	deviceNameField.setBounds(12, 33, 177, 21);
	contentPanel.add(deviceNameField);
	deviceNameField.setColumns(10);

	JLabel deviceNameLabel = new JLabel("Device Name");
	deviceNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	deviceNameLabel.setBounds(12, 13, 113, 15);
	contentPanel.add(deviceNameLabel);

	portTypeLabel = new JLabel("Printer Port type");
	portTypeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	portTypeLabel.setBounds(12, 125, 131, 15);
	contentPanel.add(portTypeLabel);

	interfaceTypeField = new JTextField();
	// Display only; loadLinkedPrinter fills it from the chosen printer's deviceBus.
	interfaceTypeField.setFocusable(false);
	interfaceTypeField.setEditable(false);
	interfaceTypeField.setHorizontalAlignment(SwingConstants.LEFT);
	interfaceTypeField.setColumns(10);
	interfaceTypeField.setBounds(12, 141, 165, 21);
	contentPanel.add(interfaceTypeField);

	checkHealthButton = new JButton("Check Health");
	checkHealthButton.addActionListener(this);
	checkHealthButton.setBounds(220, 212, 180, 25);
	contentPanel.add(checkHealthButton);

	linkedPrinterCombo = new JComboBox();
	// A new selection reaches itemStateChanged, which reloads printerEntry for the chosen name.
	linkedPrinterCombo.addItemListener(this);
	linkedPrinterCombo.setBounds(12, 94, 165, 21);
	contentPanel.add(linkedPrinterCombo);

	linkedPrinterLabel = new JLabel("Linked Printer");
	linkedPrinterLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	linkedPrinterLabel.setBounds(12, 79, 113, 15);
	contentPanel.add(linkedPrinterLabel);

	JSeparator separator = new JSeparator();
	separator.setBounds(0, 64, 412, 3);
	contentPanel.add(separator);

	JPanel pinNumbePanel = new JPanel();
	pinNumbePanel.setFont(new Font("Dialog", Font.PLAIN, 12));
	pinNumbePanel.setBorder(new TitledBorder(new LineBorder(new Color(
		128, 128, 128), 1, true), "Pin Number Setting",
		TitledBorder.LEADING, TitledBorder.TOP, null, null));
	pinNumbePanel.setBounds(226, 79, 155, 45);
	contentPanel.add(pinNumbePanel);
	pinNumbePanel.setLayout(null);

	pin2Button = new JRadioButton("Pin 2");
	pin2Button.setFont(new Font("Dialog", Font.PLAIN, 12));
	pin2Button.setBounds(12, 16, 63, 23);
	pinNumbePanel.add(pin2Button);

	pin5Button = new JRadioButton("Pin 5");
	pin5Button.setFont(new Font("Dialog", Font.PLAIN, 12));
	pin5Button.setBounds(79, 16, 68, 23);
	pinNumbePanel.add(pin5Button);

	pinNumberGroup.add(pin2Button);
	pinNumberGroup.add(pin5Button);

	JPanel pinLevelPanel = new JPanel();
	pinLevelPanel.setBorder(new TitledBorder(new LineBorder(new Color(128,
		128, 128), 1, true), "Pin Level Setting", TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
	pinLevelPanel.setBounds(226, 134, 155, 45);
	contentPanel.add(pinLevelPanel);
	pinLevelPanel.setLayout(null);

	lowLevelButton = new JRadioButton("Low");
	lowLevelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
	lowLevelButton.setBounds(12, 16, 63, 23);
	pinLevelPanel.add(lowLevelButton);

	highLevelButton = new JRadioButton("High");
	highLevelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
	highLevelButton.setBounds(79, 16, 68, 23);
	pinLevelPanel.add(highLevelButton);

	pinLevelGroup.add(lowLevelButton);
	pinLevelGroup.add(highLevelButton);

	pulseOnTimeField = new JTextField();
	pulseOnTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
	// Default pulse times, overwritten by populateFields from the entry's onTime and offTime
	// properties.
	pulseOnTimeField.setText("400");
	pulseOnTimeField.setBounds(115, 172, 62, 21);
	contentPanel.add(pulseOnTimeField);
	pulseOnTimeField.setColumns(10);

	pulseOffTimeField = new JTextField();
	pulseOffTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
	pulseOffTimeField.setText("100");
	pulseOffTimeField.setColumns(10);
	pulseOffTimeField.setBounds(115, 198, 62, 21);
	contentPanel.add(pulseOffTimeField);

	JLabel onTimeLabel = new JLabel("Pulse On Time");
	onTimeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	onTimeLabel.setBounds(12, 175, 92, 15);
	contentPanel.add(onTimeLabel);

	JLabel offTimeLabel = new JLabel("Pulse Off Time");
	offTimeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	offTimeLabel.setBounds(12, 201, 92, 15);
	contentPanel.add(offTimeLabel);

	JPanel buttonPanel = new JPanel();
	buttonPanel.setBounds(0, 259, 412, 32);
	getContentPane().add(buttonPanel);
	buttonPanel.setLayout(null);

	okButton = new JButton("OK");
	okButton.setBounds(98, 5, 96, 25);
	okButton.addActionListener(this);
	buttonPanel.add(okButton);
	// Pressing Enter anywhere in the dialog triggers OK and so runs validateAndSave.
	getRootPane().setDefaultButton(okButton);

	cancelButton = new JButton("Cancel");
	cancelButton.setBounds(214, 5, 96, 25);
	cancelButton.addActionListener(this);
	buttonPanel.add(cancelButton);
   
    }
    
    /**
     * Add listener which listens for Port configuration saved events to the dialog box
     * @param listener listener object
     */
    public void addListener(PortConfigurationSavedEventListener listener)
    {
	// Vector accepts duplicates, so a listener added twice is notified twice for each save.
	listeners.addElement(listener);
    }

    /**
     * removes listener which listens for Port configuration saved events to the dialog box
     * @param listener listener object
     */
    public void removeListener(PortConfigurationSavedEventListener listener)
    {
	// Only the first matching occurrence is removed.
	listeners.removeElement(listener);
    }
    
    /**
     * Set the mode of the dialog box (1 adds a new entry, 2 changes an existing one).
     * @param mode An int specifying mode of the dialog box
     */
    public void setMode(int mode)
    {
	// Must be called before setJposEntry, since populateFields decides on mode 2 whether to
	// preselect the stored linked model.
	this.mode = mode;
    }

    /**
     * Displays the JposEntry data in the Dialog box
     * @param jposEntry JposEntry object from the Cash Drawer Entry from CPS File
     * @param existingNames A list containing the existing logical device names
     */
    public void setJposEntry(JposEntry jposEntry, Vector existingNames)
    {
	// Stored for loadLinkedPrinter, which therefore works only after this method has run.
	configurationManager  = ConfigurationManager.getInstance();
	this.jposEntry   = jposEntry;
	this.existingNames = existingNames;
	this.supportedDevices = configurationManager.getSupportedCDWDeviceList();

	populateFields();
    }
    
    /**
     * Sends the notification to the dialog box listeners
     * @param entry JposEntry object
     */
    private void notifyListeners(JposEntry entry)
    {
	int i;
	
	for(i=0;i<listeners.size();i++)
	{
	    PortConfigurationSavedEventListener listener = (PortConfigurationSavedEventListener)listeners.elementAt(i);
	    // Each listener receives its own new event carrying this dialog, the current mode and the
	    // same entry object.
	    listener.portConfigurationSaved(new PortConfigurationSavedEvent(this, mode, entry));
	}
    }
  
    /**
     * Adds the value of the fields to the dialog box
     */
    private void populateFields()
    {
	logicalNameField.setText(jposEntry.getLogicalDeviceName());
	deviceNameField.setText(jposEntry.getPropertyValue("NAME"));

	// A DefaultComboBoxModel built from a non-empty array selects its first item. In add mode the
	// first supported device is therefore linked unless the user changes it.
	linkedPrinterCombo.setModel(new DefaultComboBoxModel(supportedDevices.toArray()));
	pulseOnTimeField.setText(jposEntry.getPropertyValue("onTime").toString());
	pulseOffTimeField.setText(jposEntry.getPropertyValue("offTime").toString());

	// Any stored value other than "low" selects High.
	if(jposEntry.getPropertyValue("closeStatusPhaser").toString().equals("low"))
	    lowLevelButton.setSelected(true);
	else
	    highLevelButton.setSelected(true);

	// Any stored value other than "2" selects Pin 5.
	if(jposEntry.getPropertyValue("pinNumber").toString().equals("2"))
	    pin2Button.setSelected(true);
	else
	    pin5Button.setSelected(true);

	// Mode 2: editing an existing entry, so preselect its linked model
	if(mode == 2)
	    linkedPrinterCombo.setSelectedItem(jposEntry.getPropertyValue("linkedModel"));

	// The selection is null only when the supported-device list is empty. printerEntry is then
	// cleared, so OK reports "No linked printer!".
	if(linkedPrinterCombo.getSelectedItem() != null)
	    loadLinkedPrinter(linkedPrinterCombo.getSelectedItem().toString());
	else
	{
	    printerEntry = null;
	    interfaceTypeField.setText("");
	}
   }
    
    /**
     * Given the device name, loads the linked printer entry and shows its port type
     * @param linkedName String device name.
     */
    private void loadLinkedPrinter(String linkedName)
    {
	// Looks up the printer's own entry by its name, as shown in the combo box.
	printerEntry = configurationManager.getJposEntry(linkedName);
	String portType = printerEntry.getPropertyValue("deviceBus").toString();

	// Boolean.parseBoolean accepts only "true", in any case. For example, an Ethernet printer with
	// Wireless "TRUE" shows WirelessLAN, while "USB" is shown as is.
	if(portType.equals("Ethernet") && Boolean.parseBoolean(printerEntry.getPropertyValue("Wireless").toString()))
	    interfaceTypeField.setText("WirelessLAN");
	else
	    interfaceTypeField.setText(portType);
    }
    
    /**
     * Sets the data from the fields and the linked printer into the JposEntry
     */
    private void saveEntry()
    {
	// Each property is modified if the entry already has it and added otherwise, so the same code
	// serves a fresh entry and an existing one.
	if(jposEntry.hasPropertyWithName("logicalName"))
	    jposEntry.modifyPropertyValue("logicalName",logicalNameField.getText());    
	else
	    jposEntry.addProperty("logicalName",logicalNameField.getText());

	// Save pin number
	int pinNumber = 2;
	// Stored as the number 2 or 5; Pin 2 is the default if neither button were selected.
	if(pin5Button.isSelected())
	    pinNumber = 5;

	if(jposEntry.hasPropertyWithName("pinNumber"))
	    jposEntry.modifyPropertyValue("pinNumber",pinNumber);    
	else
	    jposEntry.addProperty("pinNumber",pinNumber);


	// Save pin level
	String closeStatusPhaser = "high";
	// Stored as "high" unless Low is selected.
	if(lowLevelButton.isSelected())
	    closeStatusPhaser = "low";

	if(jposEntry.hasPropertyWithName("closeStatusPhaser"))
	    jposEntry.modifyPropertyValue("closeStatusPhaser",closeStatusPhaser);    
	else
	    jposEntry.addProperty("closeStatusPhaser",closeStatusPhaser);


	// Save pulse on time
	if(jposEntry.hasPropertyWithName("onTime"))
	    jposEntry.modifyPropertyValue("onTime",pulseOnTimeField.getText());    
	else
	    jposEntry.addProperty("onTime",pulseOnTimeField.getText());


	// Save pulse off time
	if(jposEntry.hasPropertyWithName("offTime"))
	    jposEntry.modifyPropertyValue("offTime",pulseOffTimeField.getText());    
	else
	    jposEntry.addProperty("offTime",pulseOffTimeField.getText());


	// A printer with an empty linkedPrinter value has its CDW_LINKED_NUMBER copied instead. Only
	// one of the two properties is written per save, and the other keeps whatever value the entry
	// already had.
	String linkedPrinter = printerEntry.getPropertyValue("linkedPrinter").toString();
	if(linkedPrinter.equals(""))
	{
	    String printerLink = printerEntry.getPropertyValue("CDW_LINKED_NUMBER").toString();
	    if(jposEntry.hasPropertyWithName("CDW_LINKED_NUMBER"))
		jposEntry.modifyPropertyValue("CDW_LINKED_NUMBER",printerLink);    
	    else
		jposEntry.addProperty("CDW_LINKED_NUMBER",printerLink);


	}
	else
	{
	    if(jposEntry.hasPropertyWithName("linkedPrinter"))
		jposEntry.modifyPropertyValue("linkedPrinter",linkedPrinter);    
	    else
		jposEntry.addProperty("linkedPrinter",linkedPrinter);
	}

	// The printer's NAME is stored as linkedModel, which populateFields later uses to reselect
	// this printer in edit mode.
	String linkedModel = printerEntry.getPropertyValue("NAME").toString();
	if(jposEntry.hasPropertyWithName("linkedModel"))
	    jposEntry.modifyPropertyValue("linkedModel",linkedModel);    
	else
	    jposEntry.addProperty("linkedModel",linkedModel);

	/*********************************************************************************************
	 *  	Save all printer properties.
	*********************************************************************************************/

	String outputBuffer = printerEntry.getPropertyValue("OutputBufferSize").toString();
	// The buffer, log, binary, bus, VID and PID values are copied for every bus type.
	if(jposEntry.hasPropertyWithName("OutputBufferSize"))
	    jposEntry.modifyPropertyValue("OutputBufferSize",outputBuffer);    
	else
	    jposEntry.addProperty("OutputBufferSize",outputBuffer);

	String log = printerEntry.getPropertyValue("Log").toString();
	if(jposEntry.hasPropertyWithName("Log"))
	    jposEntry.modifyPropertyValue("Log",log);    
	else
	    jposEntry.addProperty("Log",log);

	String binary = printerEntry.getPropertyValue("Binary").toString();
	if(jposEntry.hasPropertyWithName("Binary"))
	    jposEntry.modifyPropertyValue("Binary",binary);    
	else
	    jposEntry.addProperty("Binary",binary);


	String deviceBus = printerEntry.getPropertyValue("deviceBus").toString();
	if(jposEntry.hasPropertyWithName("deviceBus"))
	    jposEntry.modifyPropertyValue("deviceBus",deviceBus);    
	else
	    jposEntry.addProperty("deviceBus",deviceBus);

	String VID = printerEntry.getPropertyValue("VID").toString();
	if(jposEntry.hasPropertyWithName("VID"))
	    jposEntry.modifyPropertyValue("VID",VID);    
	else
	    jposEntry.addProperty("VID",VID);

	String PID = printerEntry.getPropertyValue("PID").toString();
	if(jposEntry.hasPropertyWithName("PID"))
	    jposEntry.modifyPropertyValue("PID",PID);    
	else
	    jposEntry.addProperty("PID",PID);

	// Only the properties of the printer's current bus are copied: serial settings for Serial or
	// Bluetooth, the device name for USB, and address, port and wireless flag for Ethernet.
	// Nothing here removes properties left from a previously linked bus.
	if(deviceBus.equals("Serial")  || deviceBus.equals("Bluetooth"))
	{
	    String portName = printerEntry.getPropertyValue("portName").toString();
	    if(jposEntry.hasPropertyWithName("portName"))
		jposEntry.modifyPropertyValue("portName",portName);    
	    else
		jposEntry.addProperty("portName",portName);

	    String baudRate = printerEntry.getPropertyValue("baudRate").toString();
	    if(jposEntry.hasPropertyWithName("baudRate"))
		jposEntry.modifyPropertyValue("baudRate",baudRate);    
	    else
		jposEntry.addProperty("baudRate",baudRate);


	    String dataBits = printerEntry.getPropertyValue("dataBits").toString();
	    if(jposEntry.hasPropertyWithName("dataBits"))
		jposEntry.modifyPropertyValue("dataBits",dataBits);    
	    else
		jposEntry.addProperty("dataBits",dataBits);


	    String parity = printerEntry.getPropertyValue("parity").toString();
	    if(jposEntry.hasPropertyWithName("parity"))
		jposEntry.modifyPropertyValue("parity",parity);    
	    else
		jposEntry.addProperty("parity",parity);

	    String stopBits = printerEntry.getPropertyValue("stopBits").toString();
	    if(jposEntry.hasPropertyWithName("stopBits"))
		jposEntry.modifyPropertyValue("stopBits",stopBits);    
	    else
		jposEntry.addProperty("stopBits",stopBits);

	    String flowControl = printerEntry.getPropertyValue("flowControl").toString();
	    if(jposEntry.hasPropertyWithName("flowControl"))
		jposEntry.modifyPropertyValue("flowControl",flowControl);    
	    else
		jposEntry.addProperty("flowControl",flowControl);
	}
	if(deviceBus.equals("USB"))
	{
	    // Assigned directly as a String, since getPropertyValue already returns one.
	    String usbName  = printerEntry.getPropertyValue("UsbDeviceName");

	    if(jposEntry.hasPropertyWithName("UsbDeviceName"))
		jposEntry.modifyPropertyValue("UsbDeviceName",usbName );    
	    else
		jposEntry.addProperty("UsbDeviceName",usbName );
	}
	if(deviceBus.equals("Ethernet"))
	{
	    String ipAddr = printerEntry.getPropertyValue("ipAddr").toString();
	    if(jposEntry.hasPropertyWithName("ipAddr"))
		jposEntry.modifyPropertyValue("ipAddr",ipAddr);    
	    else
		jposEntry.addProperty("ipAddr",ipAddr);

	    String port = printerEntry.getPropertyValue("socPort").toString();
	    if(jposEntry.hasPropertyWithName("socPort"))
		jposEntry.modifyPropertyValue("socPort",port);    
	    else
		jposEntry.addProperty("socPort",port);

	    String wireless = printerEntry.getPropertyValue("Wireless").toString();
	    if(jposEntry.hasPropertyWithName("Wireless"))
		jposEntry.modifyPropertyValue("Wireless",wireless);    
	    else
		jposEntry.addProperty("Wireless",wireless);
	}
    }

    /**
     * Validate the data in the dialog box and if valid saves the data to the JposEntry and notifies the listeners
     */
    private void validateAndSave()
    {
	boolean isDuplicate = false;
	// Reset first so that any early return below leaves saved false and keeps the dialog open on
	// OK.
	saved = false;

	/*
	 * First validate whether the name field is empty.
	 */

	if(logicalNameField.getText().equals(""))
	{
	   JOptionPane.showMessageDialog(this, "Logical name cannot be empty!", "Bixolon JCL Utility",JOptionPane.INFORMATION_MESSAGE);
	   return;
	}
	
	/* 
	 *  If mode is add (1) compare the logical name with existing list names.
	 *  Otherwise compare only when the name differs from the entry's original logical name.
	 */

	if (mode == 1)
	{
	    // When adding, any match with an existing name counts as a duplicate.
	    if(existingNames.contains(logicalNameField.getText()))
		isDuplicate = true;
	}
	else 
	{
	    // When editing, the check runs only if the name was changed. For example, keeping "CD1"
	    // while existingNames contains "CD1" is accepted.
	    if(!logicalNameField.getText().equals(jposEntry.getPropertyValue("logicalName")))
	    {
		// If present then show error
		if(existingNames.contains(logicalNameField.getText()))
		    isDuplicate = true;
	    }
	}

	if(isDuplicate)
	{
	  JOptionPane.showMessageDialog(this, "Logical name cannot be duplicate!!", "Bixolon JCL Utility",JOptionPane.INFORMATION_MESSAGE);
	  return;
	}

	// Checked after the name checks, so a bad name is reported before a missing printer.
	if(printerEntry == null)
	{
	  JOptionPane.showMessageDialog(this, "No linked printer!", "Bixolon JCL Utility",JOptionPane.INFORMATION_MESSAGE);
	  return;
	}

	
	// If all validation passed. Save the data to JposEntry 
	saveEntry();
	
	// Notify all the listeners
	notifyListeners(jposEntry);
	saved = true;
    }
   
    public void itemStateChanged(ItemEvent e){
	// Prints the numeric state change, 1 for SELECTED and 2 for DESELECTED.
	System.out.println(e.getStateChange());
	// Changing the selection fires DESELECTED for the old item and SELECTED for the new one; only
	// the latter reloads the printer.
	if(e.getStateChange() == ItemEvent.SELECTED)
	    loadLinkedPrinter(e.getItem().toString());
    }
	
    /**
     * Captures the action event on the button clicks
     * @param e ActionEvent object
     */
    public void actionPerformed(ActionEvent e) 
    {
	if (e.getActionCommand().equals(checkHealthCommand))
	{
	   validateAndSave();
	   // The check runs with the current logical name even when validation failed and nothing was
	   // saved; the dialog stays open in either case.
	   new UtilityCheckHealth().executeBatch("CashDrawer",logicalNameField.getText());
	}
	else if (e.getActionCommand() == cancelCommand) {
	    // Hides the dialog without calling saveEntry, so the entry keeps its previous values.
	    setVisible(false);
	}
	else if (e.getActionCommand() == okCommand) {
	    validateAndSave();

	    // A failed validation leaves the dialog open after the message box.
	    if (saved)
		setVisible(false);
	}  
    }
	/**
	 * These component fields are declared here but created in the constructor.
	 */
	private JTextField logicalNameField;
	private JTextField pulseOnTimeField;
	private JTextField pulseOffTimeField;
	private JRadioButton lowLevelButton;
	private JRadioButton highLevelButton;
	private JRadioButton pin2Button;
	private JRadioButton pin5Button;
}
