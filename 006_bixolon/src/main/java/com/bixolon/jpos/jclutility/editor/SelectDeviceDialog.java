/*
 * Shows a modal, always-on-top picker in which a device category chosen from a combo box fills a
 * list of device names, and the Select button reports the chosen name and category to registered
 * listeners. Categories and device names both come from PropUtil lookups under the
 * "com.bixolon.jpos.device.prop." prefix: the common DEVCAT_LIST gives the comma-separated
 * categories, and each category's DEV_LIST gives its devices. Changing the category, by the user
 * or through changeDeviceCategory, runs itemStateChanged, which reloads the devices array and
 * rebuilds the list model. The selected category is stored just before listeners are notified, so
 * every event carries the category shown at the time of selection.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.event.AddDeviceSelectedEvent;
import com.bixolon.jpos.jclutility.editor.event.DeviceSelectedEventListener;
import com.bixolon.jpos.prop.PropUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectDeviceDialog extends JDialog implements ActionListener, ItemListener, ListSelectionListener {

	private final JPanel mainPanel = new JPanel();
	private String	title = "Select Device ";
	/**
	 * Device names of the current category, replaced as a whole on every category change;
	 * refreshDeviceList copies them into a new list model.
	 */
	String[] devices = null;
	private String selectedCategory;
	
	/**
	 * Registered DeviceSelectedEventListener objects; a listener added twice is notified twice,
	 * and removeListener drops only its first occurrence.
	 */
	private Vector listeners = new Vector();
	
	final String closeCommand = "Close";
	final String selectCommand = "Select";
	
	private JList deviceList;
	private JButton selectButton;
	private JButton closeButton;
	private JComboBox categoryCombo;
	private JTextPane deviceListLabel;

	public SelectDeviceDialog() {
		setAlwaysOnTop(true);
		setModal(true);
		setResizable(false);
		setTitle(title);
		
		setBounds(100, 100, 264, 382);
		getContentPane().setLayout(null);
		mainPanel.setBounds(0, 0, 256, 316);
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel);
		mainPanel.setLayout(null);
		
		{
			categoryCombo = new JComboBox();
			
			String allCategory = PropUtil.getValue("com.bixolon.jpos.device.prop.", "common", "DEVCAT_LIST", "");
			// When DEVCAT_LIST is absent the combo keeps its empty default model.
			if (allCategory.equals("") == false) {
				String[] categories = allCategory.split(",");
				Vector vector = new Vector();
				for (int i=0; i<categories.length; i++) {
					// CashDrawer is left out of the combo; its slot in the split array is blanked,
					// but only the vector feeds the model. For DEVCAT_LIST
					// "POSPrinter,CashDrawer,MSR" the combo shows POSPrinter and MSR.
					if (categories[i].equals("CashDrawer")) {
						categories[i] = "";
					} else {
						vector.add(categories[i]);
					}
				}
				categoryCombo.setModel(new DefaultComboBoxModel(vector));
			}

			// Registered after the model is set, so filling the combo during construction triggers
			// no device reload.
			categoryCombo.addItemListener(this);
			
			categoryCombo.setBounds(116, 10, 130, 21);
			mainPanel.add(categoryCombo);
		}
		
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(12, 64, 234, 250);
			mainPanel.add(scrollPane);
		
			deviceList = new JList();
			deviceList.addListSelectionListener(this);
	
			// The first list is read from the POSPrinter category, not from whatever the combo
			// shows first.
			this.devices = PropUtil.getValue("com.bixolon.jpos.device.prop.", "POSPrinter", "DEV_LIST", "").split(",");
			deviceList.setModel(new DeviceListModel(this));
			scrollPane.setViewportView(deviceList);
		}
		
		{
			JTextPane label = new JTextPane();
			label.setEditable(false);
			label.setFocusable(false);
			label.setText("Device Catgory");
			label.setBackground(UIManager.getColor("Label.background"));
			label.setBounds(12, 10, 92, 21);
			mainPanel.add(label);
		}
		{
			deviceListLabel = new JTextPane();
			deviceListLabel.setText("Available device list");
			deviceListLabel.setFocusable(false);
			deviceListLabel.setEditable(false);
			deviceListLabel.setBackground(UIManager.getColor("Label.background"));
			deviceListLabel.setBounds(12, 45, 175, 21);
			mainPanel.add(deviceListLabel);
		}
			
		JPanel buttonPane = new JPanel();
		buttonPane.setBounds(new Rectangle(0, 315, 256, 42));
		getContentPane().add(buttonPane);
		buttonPane.setLayout(null);
		
		{
			selectButton = new JButton("Select");
			selectButton.addActionListener(this);
			selectButton.setBounds(44, 7, 80, 25);
			buttonPane.add(selectButton);
			getRootPane().setDefaultButton(selectButton);
		}
		{
			closeButton = new JButton("Close");
			closeButton.addActionListener(this);
			closeButton.setBounds(136, 7, 80, 25);
			buttonPane.add(closeButton);
		}
	}

	public void addListener(DeviceSelectedEventListener source) {
		listeners.addElement(source);
	}
	public void removeListener(DeviceSelectedEventListener source) {
		listeners.removeElement(source);
	}
	
	private void fireDeviceSelected(String device, String option) {
		for (int i=0; i<listeners.size(); i++) {
			// A fresh event is built for each listener and carries selectedCategory, which must be
			// assigned before this method runs.
			AddDeviceSelectedEvent evt = new AddDeviceSelectedEvent(this, device, selectedCategory, option);
			DeviceSelectedEventListener listener = (DeviceSelectedEventListener)listeners.elementAt(i);
			listener.addDeviceSelected(evt);
		}
	}

	public void actionPerformed(ActionEvent e){
		// The buttons' action commands default to their labels, which are the same text as
		// closeCommand and selectCommand.
		if (e.getActionCommand() == closeCommand) {
			// Close only hides the dialog without disposing it, so the same instance can be shown
			// again.
			this.setVisible(false);
		} else if (e.getActionCommand() == selectCommand) {
			if (this.deviceList.getSelectedIndex() >= 0) {
				this.selectedCategory = this.categoryCombo.getSelectedItem().toString();
				// The dialog stays open after a selection; listeners receive an empty option
				// string.
				fireDeviceSelected(this.deviceList.getSelectedValue().toString(), "");
			} else {
				String msg = "Select the device";
				JOptionPane.showMessageDialog(this, msg, "Bixolon JCL Utility", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	private void refreshDeviceList() {
		deviceList.removeAll();
		DefaultListModel listModel = new DefaultListModel();
		for (int i=0; i<this.devices.length; i++) {
			listModel.addElement(this.devices[i]);
		}
		deviceList.setModel(listModel);
	}

	public void changeDeviceCategory(String cat) {
		// Selecting a different item fires itemStateChanged, which reloads the device list for
		// cat.
		this.categoryCombo.setSelectedItem(cat);
	}


	@SuppressWarnings("deprecation")
	public void itemStateChanged(ItemEvent e) {
		int state = e.getStateChange();
		// DESELECTED events for the previous item are ignored, so the list reloads once per
		// change.
		if (state == ItemEvent.SELECTED) {
			String value = e.getItem().toString();
			this.devices = PropUtil.getValue("com.bixolon.jpos.device.prop.", value, "DEV_LIST", "").split(",");
			refreshDeviceList();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
	}
}
