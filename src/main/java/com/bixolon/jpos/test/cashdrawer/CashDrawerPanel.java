/*
 * Provides a Swing panel for driving one JavaPOS cash drawer: picking a logical name from
 * jpos.xml, opening, claiming, enabling, releasing and closing it, and calling openDrawer,
 * getDrawerOpened and waitForDrawerClose. Each button's text is its action command, which
 * actionPerformed compares case-insensitively to pick the method to run. The two check boxes set
 * DeviceEnabled and FreezeEvents, and the shared inputCheckBoxValue flag lets code change a box
 * without its listener calling the device again. Status-update and DirectIO events become lines in
 * the message area, and most failures show an error dialog and print to standard error.
 */
package com.bixolon.jpos.test.cashdrawer;

import com.bixolon.jpos.jclutility.editor.ConfigurationManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class CashDrawerPanel extends JPanel implements ActionListener{
	/**
	 * close swaps in a new unopened instance, so after construction this is non-null except
	 * between the two assignments inside close.
	 */
	private CashDrawer cashDrawer;
	private JComboBox cbBox_DeviceList;
	private JButton btn_Opendrawer;
	private JButton btn_GetDrawerOpened;
	private JButton btn_WaitforDrawerClose;
	private JButton btn_Open;
	private JButton btn_Close;
	private JButton btn_Claim;
	private JButton btn_Release;
	private JCheckBox chckbxDeviceenable;
	private JTextArea tBox_CashDrawerStatus;
	
    /**
     * Set from the combo box by open; when nothing is selected, open keeps and reuses the previous
     * name.
     */
    String logicalName = "";
	boolean bOpen = false;
	/**
	 * While true, both check box listeners skip device calls, so setSelected calls made by code
	 * only change the box.
	 */
	boolean inputCheckBoxValue = false;
	/**
	 * One listener instance handles both event kinds, and the same reference is later used to
	 * remove it.
	 */
	private EventListener eventListener = new EventListener();
	private JScrollPane scrollPane;
	private JCheckBox chckbxFreezeevent;
	
	/**
	 * Create the panel.
	 */
	public CashDrawerPanel() {
        // The device object exists before Open is pressed, so the check box listeners and buttons
        // always have an object to call.
        inputCheckBoxValue = false;
		cashDrawer = new CashDrawer();
		setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBounds(0, 21, 219, 99);
		add(panel);
		panel.setLayout(null);
		
		JLabel label_4 = new JLabel("Logical Name");
		label_4.setBounds(12, 5, 195, 15);
		panel.add(label_4);
		label_4.setHorizontalAlignment(SwingConstants.LEFT);
		label_4.setFont(new Font("Arial", Font.PLAIN, 12));
		
		cbBox_DeviceList = new JComboBox();
		cbBox_DeviceList.setBounds(12, 21, 195, 21);
		panel.add(cbBox_DeviceList);
		
		btn_Open = new JButton("Open");
		btn_Open.addActionListener(this);
		btn_Open.setBounds(12, 44, 97, 23);
		panel.add(btn_Open);
		btn_Open.setFont(new Font("Arial", Font.PLAIN, 12));
		
		btn_Close = new JButton("Close");
		btn_Close.addActionListener(this);
		btn_Close.setBounds(110, 44, 97, 23);
		panel.add(btn_Close);
		btn_Close.setFont(new Font("Arial", Font.PLAIN, 12));
		
		btn_Claim = new JButton("Claim");
		btn_Claim.addActionListener(this);
		btn_Claim.setBounds(12, 66, 97, 23);
		panel.add(btn_Claim);
		btn_Claim.setFont(new Font("Arial", Font.PLAIN, 12));
		
		btn_Release = new JButton("Release");
		btn_Release.addActionListener(this);
		btn_Release.setBounds(110, 66, 97, 23);
		panel.add(btn_Release);
		btn_Release.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel label = new JLabel("State : Unknown");
		label.setFont(new Font("Arial", Font.PLAIN, 12));
		label.setBounds(87, 5, 131, 15);
		add(label);
		
		chckbxFreezeevent = new JCheckBox("FreezeEvent");
		chckbxFreezeevent.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				// The new state is captured first so a failed device call can put the box back to
				// its opposite.
				boolean selected = (arg0.getStateChange() == ItemEvent.SELECTED);

				if (!inputCheckBoxValue)
                {
                    try
                    {
                        if (arg0.getStateChange() == ItemEvent.DESELECTED)
                        {
                            cashDrawer.setFreezeEvents(false);
                        }
                        else
                        {
                            cashDrawer.setFreezeEvents(true);
                        }
                    }
                    catch (JposException je)
                    {
                        JOptionPane.showMessageDialog(null, "Exception in setFreezeEvents: " + je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
                        inputCheckBoxValue = true;
                        // The revert runs with the guard raised, so it does not call
                        // setFreezeEvents again on the same failing device.
                        chckbxFreezeevent.setSelected(!selected);
                        inputCheckBoxValue = false;
                    }
                }
			}
		});
		chckbxFreezeevent.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxFreezeevent.setBounds(10, 151, 115, 23);
		add(chckbxFreezeevent);
		
		chckbxDeviceenable = new JCheckBox("DeviceEnable");
		chckbxDeviceenable.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				boolean selected = (arg0.getStateChange() == ItemEvent.SELECTED);

				if (!inputCheckBoxValue)
                {
                    try
                    {
                        if (arg0.getStateChange() == ItemEvent.DESELECTED)
                        {
                            cashDrawer.setDeviceEnabled(false);
                        }
                        else
                        {
                            cashDrawer.setDeviceEnabled(true);
                        }
                    }
                    catch (JposException je)
                    {
                        JOptionPane.showMessageDialog(null, "Exception in setDeviceEnabled: " + je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
                        inputCheckBoxValue = true;
                        // Same revert pattern: the box returns to its prior state without a second
                        // setDeviceEnabled call.
                        chckbxDeviceenable.setSelected(!selected);
                        inputCheckBoxValue = false;
                    }
                }
			}
		});
		chckbxDeviceenable.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxDeviceenable.setBounds(10, 126, 115, 23);
		add(chckbxDeviceenable);
		
		btn_Opendrawer = new JButton("OpenDrawer");
		btn_Opendrawer.addActionListener(this);
		btn_Opendrawer.setBounds(247, 21, 171, 23);
		add(btn_Opendrawer);
		
		scrollPane = new JScrollPane();
		scrollPane.setBounds(9, 286, 209, 267);
		add(scrollPane);
		
		tBox_CashDrawerStatus = new JTextArea();
		scrollPane.setViewportView(tBox_CashDrawerStatus);
		
		JLabel label_1 = new JLabel("Device Message");
		label_1.setFont(new Font("Arial", Font.PLAIN, 12));
		label_1.setBounds(9, 261, 121, 15);
		add(label_1);
		
		btn_GetDrawerOpened = new JButton("getDrawerOpened");
		btn_GetDrawerOpened.addActionListener(this);
		btn_GetDrawerOpened.setBounds(247, 54, 171, 23);
		add(btn_GetDrawerOpened);
		
		btn_WaitforDrawerClose = new JButton("waitForDrawerClose");
		btn_WaitforDrawerClose.addActionListener(this);
		btn_WaitforDrawerClose.setBounds(247, 87, 171, 23);
		add(btn_WaitforDrawerClose);
		
		// Kept as a local because actionPerformed identifies it only by its text.
		JButton button = new JButton("O/C/E");
		button.addActionListener(this);
		button.setFont(new Font("Arial", Font.PLAIN, 12));
		button.setBounds(142, 130, 77, 73);
		add(button);
	}
	
	public void initializeDeviceList(){
		ConfigurationManager cfgManager = ConfigurationManager.getInstance();
		// The file name is a static field on the manager class, so this setting is shared by every
		// user of the manager, and it is set before the reload.
		ConfigurationManager.xmlFileName = "jpos.xml";
		cfgManager.reloadEntryRegistry();
		Vector<String> list = cfgManager.getDeviceList("CashDrawer");
		// Runs each time the tab is selected, replacing the whole combo model with the names
		// returned for the CashDrawer category.
		cbBox_DeviceList.setModel(new DefaultComboBoxModel(list.toArray()));
	}
	
	private void updateMessages(String msg) {
		tBox_CashDrawerStatus.append(msg + "\n");
		// Scrolls to the bottom by setting the bar to text height minus visible height, e.g. 400
		// px of text with 150 px visible gives 250.
		scrollPane.getVerticalScrollBar().setValue(
				tBox_CashDrawerStatus.getHeight()
						- tBox_CashDrawerStatus.getVisibleRect().height);
	}
	
    public void errorDialog(JposException je, String call)
    {
        JOptionPane.showMessageDialog(null, "Exception in " + call + ": " + je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
    }
    
    private String getSUEMessage(int code)
    {
    	
    	String value = "Unknown";

		// Codes outside the four cases keep the label "Unknown"; for example 2001 gives
		// POWER_ONLINE and 1 gives Drawer Open.
		switch (code) {
		case 2004:
			value = "POWER_OFF_OFFLINE";
			break;
		case 2001:
			value = "POWER_ONLINE";
			break;
		case 0:
			value = "Drawer Closed";
			break;
		case 1:
			value = "Drawer Open";
			break;
		default:
			break;
		}
		
    	return value;
    }
    
	private void open()
	{
        try
        {
			if(cbBox_DeviceList.getSelectedItem() != null)
			{
				logicalName = cbBox_DeviceList.getSelectedItem().toString();
			}
            // close sets the field to null before making a new instance, so this check recreates
            // the device if that step was interrupted.
            if (cashDrawer == null)
            {
                cashDrawer = new CashDrawer();
            }

			cashDrawer.open(logicalName);
            bOpen = true;

			// Listeners are added only after open succeeds; if open throws, none are registered
			// and bOpen keeps its old value.
			cashDrawer.addStatusUpdateListener(eventListener);
			cashDrawer.addDirectIOListener(eventListener);
        }
        catch (JposException e)
        {
            JOptionPane.showMessageDialog(null,"Failed to open \"" + logicalName + "\"\nException: " + e.getMessage(),"Failed", JOptionPane.ERROR_MESSAGE);
            System.err.println("Jpos exception " + e);
        }
	}
	
	private void claim()
	{
        try
        {
            // JavaPOS claim takes a timeout in milliseconds, so this waits up to 5000 ms for
            // exclusive access before failing.
            cashDrawer.claim(5000);
        }
		catch (JposException e)
        {
            JOptionPane.showMessageDialog(null,"Failed to claim \"" + logicalName + "\"\nException: " + e.getMessage(),"Failed", JOptionPane.ERROR_MESSAGE);
            System.err.println("Jpos exception " + e);
        }
	}
	
	private void release()
	{
        try
        {
            cashDrawer.release();
            // The box is cleared with the guard raised, so the release is not followed by a
            // setDeviceEnabled call.
            inputCheckBoxValue = true;
            chckbxDeviceenable.setSelected(false);
            inputCheckBoxValue = false;
        }
        catch (JposException e)
        {
            JOptionPane.showMessageDialog(null,
                    "Failed to release \"" + logicalName + "\"\nException: " + e.getMessage(),
                    "Failed", JOptionPane.ERROR_MESSAGE);
            System.err.println("Jpos exception " + e);
        }
	}
	
	private void close()
	{
        try 
        { 
			// Listeners are removed before close; if any step throws, every later step is skipped,
			// including the box resets and the new instance.
			cashDrawer.removeStatusUpdateListener(eventListener);
			cashDrawer.removeDirectIOListener(eventListener);
            cashDrawer.close();
            cashDrawer = null;
            bOpen = false;
            // Both boxes are cleared with the guard raised so no device calls go to the closed
            // object.
            inputCheckBoxValue = true;
            chckbxDeviceenable.setSelected(false);
            chckbxFreezeevent.setSelected(false);
            inputCheckBoxValue = false;

            // The next open then starts on a fresh unopened device object.
            cashDrawer = new CashDrawer();
        }
        catch (JposException e)
        {
            JOptionPane.showMessageDialog(null,"Failed to close \"" + logicalName + "\"\nException: " + e.getMessage(),"Failed", JOptionPane.ERROR_MESSAGE);
            System.err.println("Jpos exception " + e);
        }
        
	}
	
	private void openDrawer()
	{
        try
        {
            cashDrawer.openDrawer();
        }
        catch (JposException e)
        {
            JOptionPane.showMessageDialog(null,"Failed to close \"" + logicalName + "\"\nException: " + e.getMessage(),"Failed", JOptionPane.ERROR_MESSAGE);
            System.err.println("Jpos exception " + e);
        }
	}
	
	private void getDrawerOpened()
	{
        try
        {
			// The result is only written to the message area, not kept in any field.
			boolean opened = cashDrawer.getDrawerOpened();
			if (opened) {
				updateMessages("Drawer Opened");
			} else {
				updateMessages("Drawer Closed");
			}
        }
        catch (JposException e)
        {
            JOptionPane.showMessageDialog(null,"Failed to close \"" + logicalName + "\"\nException: " + e.getMessage(),"Failed", JOptionPane.ERROR_MESSAGE);
            System.err.println("Jpos exception " + e);
        }
	}
	
	private void waitForDrawerClose()
	{
        try
        {
            // The call runs directly in the button handler, so the event thread waits until it
            // returns.
            cashDrawer.waitForDrawerClose(0, 0, 0, 0);
        }
		catch (JposException e)
        {
            JOptionPane.showMessageDialog(null,"Failed to close \"" + logicalName + "\"\nException: " + e.getMessage(),"Failed", JOptionPane.ERROR_MESSAGE);
            System.err.println("Jpos exception " + e);
        }
	}

	public void actionPerformed(ActionEvent e) {
		// O/C/E runs open, claim and enable in turn; open and claim catch their own errors, so a
		// failed open still attempts claim and enable, and only an enable failure reaches this
		// catch, which then leaves the box unchecked. Every other command is matched exactly,
		// ignoring case, against a button's text.
		if(e.getActionCommand().equalsIgnoreCase("O/C/E"))
		{
			try {
				open();
				claim();
				this.cashDrawer.setDeviceEnabled(true);
				// The guard stops the box change from calling setDeviceEnabled a second time.
				inputCheckBoxValue = true;
				this.chckbxDeviceenable.setSelected(true);
				inputCheckBoxValue = false;
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Open"))
			open();
		else if(e.getActionCommand().equalsIgnoreCase("Claim"))
			claim();
		else if(e.getActionCommand().equalsIgnoreCase("Release"))
			release();
		else if(e.getActionCommand().equalsIgnoreCase("Close"))
			close();
		else if(e.getActionCommand().equalsIgnoreCase("OpenDrawer"))
			openDrawer();
		else if(e.getActionCommand().equalsIgnoreCase("getDrawerOpened"))
			getDrawerOpened();
		else if(e.getActionCommand().equalsIgnoreCase("waitForDrawerClose"))
			waitForDrawerClose();
		
	}
	
	/**
	 * An inner class, so both handlers can append to this panel's message area through
	 * updateMessages.
	 */
	private class EventListener implements StatusUpdateListener, DirectIOListener
    {
		@Override
		public void statusUpdateOccurred(StatusUpdateEvent arg0) {
            // The status code is turned into text by getSUEMessage, e.g. status 0 appends "SUE:
            // Drawer Closed".
            updateMessages("SUE: " + getSUEMessage(arg0.getStatus()));
		}
		
		@Override
		public void directIOOccurred(DirectIOEvent arg0) {
            // The event number and data are concatenated as they are, e.g. event 1 with data 0
            // appends "Dir I/O:  Direct I/O Event 1returned data ='0".
            updateMessages("Dir I/O:  Direct I/O Event " + arg0.getEventNumber() +
            		"returned data ='" + Integer.toString(arg0.getData()));
		}
    }
}
