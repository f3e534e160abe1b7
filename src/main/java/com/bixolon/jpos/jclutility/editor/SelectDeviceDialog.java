/*
 * Modal dialog that lets the user pick a device within a category and reports the choice to
 * registered listeners. The category combo box is filled from the comma-separated DEVCAT_LIST
 * value with CashDrawer left out, and the device list starts out showing the POSPrinter devices.
 * Choosing a different category runs itemStateChanged, which reloads deviceList and rebuilds the
 * list through refreshDeviceList. Select sends the chosen category and device name to each
 * DeviceSelectedEventListener as an AddDeviceSelectedEvent, while Close only hides the dialog, so
 * its selections remain when it is shown again.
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

import javax.swing.AbstractListModel;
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

public class SelectDeviceDialog extends JDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private String title = "Select Device ";

	/**
	 * The first list model reads this array on every call, so it must hold an array before the
	 * list is painted; after the first category change the list uses a copy made in
	 * refreshDeviceList instead.
	 */
	private String[] deviceList = null;
	/**
	 * Set only when Select is pressed, just before listeners are notified, so each event carries
	 * the category shown at that moment.
	 */
	private String deviceCategory;


	/**
	 * Create the dialog.
	 */
	public SelectDeviceDialog() {
		setAlwaysOnTop(true);
		setModal(true);
		setResizable(false);
		setTitle(title);

		setBounds(100, 100, 264, 393);
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 256, 316);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);

		comboBox = new JComboBox<String>();

		String category = PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.",
				"common", "DEVCAT_LIST", "");
		// When DEVCAT_LIST is empty, the combo box keeps its empty default model.
		if (!category.equals("")) {

			// Example: "POSPrinter,CashDrawer,MSR" gives the items POSPrinter and MSR. No trimming
			// is done, so "A, B" yields " B" with a leading space.
			String[] categoryList = category.split(",");
			Vector<String> temp = new Vector<String>();

			for (int i = 0; i < categoryList.length; i++) {
				if (categoryList[i].equals("CashDrawer")) {
					categoryList[i] =  "";
				}
				else {
					temp.add(categoryList[i]);
				}
			}
			comboBox.setModel(new DefaultComboBoxModel<String>(temp));
		}

		// The listener is attached after the model is set, and the list is loaded for POSPrinter
		// explicitly below, whichever category the combo box shows first.
		comboBox.addItemListener(this);
		comboBox.setBounds(116, 10, 130, 21);
		contentPanel.add(comboBox);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 64, 234, 250);
		contentPanel.add(scrollPane);

		list = new JList<String>();

		deviceList = PropUtil.getDeviceList("POSPrinter".toLowerCase());

		list.setModel(new AbstractListModel() {
			private static final long serialVersionUID = -2208100752766386406L;

			public int getSize() {
				return SelectDeviceDialog.this.deviceList.length;
			}
			public Object getElementAt(int index) {
				return SelectDeviceDialog.this.deviceList[index];
			}
		});
		scrollPane.setViewportView(list);

		JTextPane txtpnDeviceCatgory = new JTextPane();
		txtpnDeviceCatgory.setEditable(false);
		txtpnDeviceCatgory.setFocusable(false);
		txtpnDeviceCatgory.setText("Device Catgory");
		txtpnDeviceCatgory.setBackground(UIManager.getColor("Label.background"));
		txtpnDeviceCatgory.setBounds(12, 10, 92, 21);
		contentPanel.add(txtpnDeviceCatgory);

		txtpnDeviceList = new JTextPane();
		txtpnDeviceList.setText("Available device list");
		txtpnDeviceList.setFocusable(false);
		txtpnDeviceList.setEditable(false);
		txtpnDeviceList.setBackground(UIManager.getColor("Label.background"));
		txtpnDeviceList.setBounds(12, 41, 175, 21);
		contentPanel.add(txtpnDeviceList);

		JPanel buttonPane = new JPanel();
		buttonPane.setBounds(new Rectangle(0, 315, 256, 42));
		getContentPane().add(buttonPane);
		buttonPane.setLayout(null);
		{
			okButton = new JButton("Select");
			okButton.addActionListener(this);
			okButton.setBounds(44, 7, 80, 25);
			buttonPane.add(okButton);
			getRootPane().setDefaultButton(okButton);
		}
		{
			cancelButton = new JButton("Close");
			cancelButton.addActionListener(this);
			cancelButton.setBounds(136, 7, 80, 25);
			buttonPane.add(cancelButton);
		}

	}

	/**
	 * addElement does not check for duplicates, so a listener added twice is notified twice;
	 * notification follows the order of registration.
	 */
	private Vector<DeviceSelectedEventListener> listeners = new Vector<DeviceSelectedEventListener>();

	public void addListener(DeviceSelectedEventListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(DeviceSelectedEventListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Each listener receives a separate event object.
	 */
	private void fireAddDeviceSelected(String selectedDeviceName, String linkedLDN) {
		for (int i=0; i< listeners.size(); i++) {
			listeners.elementAt(i).addDeviceSelected(new AddDeviceSelectedEvent(this, selectedDeviceName, deviceCategory, linkedLDN));
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == ACTIONCMD_CLOSE) {
			setVisible(false);
		} else if (e.getActionCommand() == ACTIONCMD_SELECT) {
			// getSelectedIndex returns -1 when nothing is selected, which leads to the prompt
			// instead of an event.
			if (list.getSelectedIndex() >= 0) {
				deviceCategory = comboBox.getSelectedItem().toString();
				// The linked name is always empty from this dialog.
				fireAddDeviceSelected(list.getSelectedValue().toString(),"");
			}
			else {
				JOptionPane.showMessageDialog(this,
						"Select the device",
						"Bixolon JCL Utility",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}


	public void refreshDeviceList() {
		// removeAll removes child components; the items themselves are replaced by the new model
		// set below, which copies the current deviceList.
		this.list.removeAll();

		DefaultListModel model = new DefaultListModel();
		for (int i=0; i< deviceList.length; i++) {
			model.addElement(deviceList[i]);
		}
		this.list.setModel(model);	
	}

	public void changeDeviceCategory(String deviceCategory) {
		// If the item differs from the current selection and is in the model, Swing fires
		// itemStateChanged and the device list reloads; an item that is not in the model leaves
		// the selection as it is.
		this.comboBox.setSelectedItem(deviceCategory);
	}


	public void itemStateChanged(ItemEvent e) {
		// Changing the selection fires DESELECTED for the old item and SELECTED for the new one,
		// so filtering on SELECTED reloads only once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {			
			this.deviceList = PropUtil.getDeviceList(e.getItem().toString().toLowerCase());
			refreshDeviceList();
		}
	}

	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SELECT = "Select";
	private JList list;
	private JButton okButton;
	private JButton cancelButton;
	private JComboBox comboBox;
	private JTextPane txtpnDeviceList;


}
