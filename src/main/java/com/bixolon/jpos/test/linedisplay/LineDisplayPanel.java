/*
 * Drives a JavaPOS LineDisplay from a Swing test panel: a device is picked from a list, opened,
 * claimed and enabled, and then canned output tests can be run against it. Every button reports to
 * actionPerformed, which chooses the action by the button's label. The lineDisplay object,
 * logicalName and the inputCheckBoxValue guard are shared by the lifecycle methods, the two
 * checkbox listeners and the test branches. The expected order is initializeDeviceList, then Open,
 * Claim and DeviceEnable (or O/C/E for all three), then the tests; Close resets everything and
 * leaves a fresh, unopened LineDisplay behind. Status-update and DirectIO events from the device
 * are appended to a text area by the inner listener.
 */
package com.bixolon.jpos.test.linedisplay;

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

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * The panel is the ActionListener for every button it creates. getActionCommand defaults to a
 * button's text, so each label doubles as its dispatch key: renaming a button without changing the
 * matching string in actionPerformed silently disconnects it.
 */
public class LineDisplayPanel extends JPanel implements ActionListener {

	/**
	 * Created in the constructor and replaced with a new instance at the end of close(), so the
	 * test branches always have an object to call even when nothing is open.
	 */
	private LineDisplay lineDisplay;
	
	private JComboBox cbBox_DeviceList;
	private JButton btn_DisplayText, btn_DisplayTextBlink, btn_ClearText, btn_ScrollTextUp,btn_ScrollTextDown, btn_ScrollTextLeft
					,btn_ScrollTextRight, btn_Blink, btn_Reverse, btn_Teletype, btn_MarqueeModeLeft, btn_MarqueeModeRight, 
					btn_DisplayBitmapTL, btn_DisplayBitmapTC, btn_DisplayBitmapTR, btn_DisplayBitmapCL, btn_DisplayBitmapCC, btn_DisplayBitmapCR,
					btn_DisplayBitmapBL, btn_DisplayBitmapBC, btn_DisplayBitmapBR, btn_DirectIO, btn_DirectIO2;
	
	private JButton btn_Open, btn_Close, btn_Claim, btn_Release;
	private JCheckBox chckbxDeviceenable;
	private JTextArea tBox_LineDisplayStatus;
	/**
	 * An empty value means open() reads the name from the combo box; any other value is reused as
	 * is, and close() sets it back to empty.
	 */
	String logicalName = "";
	/**
	 * Set only after lineDisplay.open succeeds and cleared by close().
	 */
	boolean bOpen = false;
	/**
	 * Guard flag: while true, both checkbox listeners skip their device call, so code can change a
	 * checkbox's tick to mirror device state without sending setDeviceEnabled or setFreezeEvents
	 * again.
	 */
	boolean inputCheckBoxValue = false;
	private JScrollPane scrollPane;
	private JCheckBox chckbxFreezeevent;
	
	/**
	 * A new listener is made on each successful open and registered for both event types; close()
	 * removes it and sets this back to null.
	 */
	private LineDisplayEventListener eventListener = null;
	
	/**
	 * Command numbers passed as the first argument of directIO.
	 */
	final int DISP_DI_OUTPUT = 0;
	final int DISP_DI_INTERNATIONAL_CHAR = 1;
	
	/**
	 * Character-set codes sent in the data array with the DISP_DI_INTERNATIONAL_CHAR command.
	 */
	final int DISP_DI_CHAR_USA = 0;
	final int DISP_DI_CHAR_FRANCE = 1;
	final int DISP_DI_CHAR_GERMANY = 2;
	final int DISP_DI_CHAR_UK = 3;
	final int DISP_DI_CHAR_DENMARK1 = 4;
	final int DISP_DI_CHAR_SWEDEN = 5;
	final int DISP_DI_CHAR_ITALY = 6;
	final int DISP_DI_CHAR_SPAIN = 7;
	final int DISP_DI_CHAR_JAPAN = 8;
	final int DISP_DI_CHAR_NORWAY = 9;
	final int DISP_DI_CHAR_DENMARK2 = 10;
	final int DISP_DI_CHAR_SPAIN2 = 11;
	final int DISP_DI_CHAR_LATIN_AMERICA = 12;
	final int DISP_DI_CHAR_KOREA = 13;
	final int DISP_DI_CHAR_SLOVENIA_CROATIA = 14;
	final int DISP_DI_CHAR_CHINA = 15;
		
	/**
	 * Uses no layout manager, so every component is placed by hard-coded bounds. The
	 * device-selection and lifecycle controls sit at the left, the test buttons in a grid starting
	 * at x = 240.
	 */
	public LineDisplayPanel() {
		inputCheckBoxValue = false;
		lineDisplay=new LineDisplay();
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
			@Override
			public void itemStateChanged(ItemEvent event) {
				// The new state is captured before the device call so that, on failure, the box
				// can be set back to the opposite value. The reset runs with the guard raised, so
				// it does not call setFreezeEvents a second time. Example: the user ticks the box,
				// setFreezeEvents(true) throws, an error dialog appears and the box is unticked
				// quietly.
				boolean selected = event.getStateChange()==ItemEvent.SELECTED ? true : false;
				if(inputCheckBoxValue==false)
				{
					try {
						if(event.getStateChange()==ItemEvent.DESELECTED)
							lineDisplay.setFreezeEvents(false);
						else
							lineDisplay.setFreezeEvents(true);
					} catch (JposException je) {
						JOptionPane.showMessageDialog(null, "Exception in setFreezeEvents: "+je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
						inputCheckBoxValue=true;
						chckbxFreezeevent.setSelected(!selected);
						inputCheckBoxValue=false;
					}
				}
			}
		});
		chckbxFreezeevent.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxFreezeevent.setBounds(10, 151, 115, 23);
		add(chckbxFreezeevent);
		
		chckbxDeviceenable = new JCheckBox("DeviceEnable");
		chckbxDeviceenable.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// Same pattern as FreezeEvent: a failed setDeviceEnabled shows a dialog and
				// reverts the tick under the guard, so the checkbox keeps matching the last value
				// the device accepted.
				boolean selected = event.getStateChange()==ItemEvent.SELECTED ? true : false;
				if(inputCheckBoxValue==false)
				{
					try {
						if(event.getStateChange()==ItemEvent.DESELECTED)
							lineDisplay.setDeviceEnabled(false);
						else
							lineDisplay.setDeviceEnabled(true);
					} catch (JposException je) {
						JOptionPane.showMessageDialog(null, "Exception in setDeviceEnabled: "+je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
						inputCheckBoxValue=true;
						chckbxDeviceenable.setSelected(!selected);
						inputCheckBoxValue=false;
					}
				}
			}
		});
		chckbxDeviceenable.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxDeviceenable.setBounds(10, 126, 115, 23);
		add(chckbxDeviceenable);
		
		scrollPane = new JScrollPane();
		scrollPane.setBounds(9, 286, 209, 267);
		add(scrollPane);
		
		tBox_LineDisplayStatus = new JTextArea();
		
		scrollPane.setViewportView(tBox_LineDisplayStatus);
		// The log area is hidden, but updateMessages still appends to it.
		scrollPane.setVisible(false);
		
		// Grid geometry: column pitch 170 + 20 = 190 px and row pitch 23 + 7 = 30 px from origin
		// (240, 21). For example, the second column starts at x = 430, and row 2 starts at y = 21
		// + 60 = 81.
		final int btnWidth = 170;
		final int btnHeight = 23;
		final int columnWidth = btnWidth+20;
		final int rowHeight = btnHeight+7;
		final int beginX = 240; final int beginY = 21;
		int row=0;
		
		btn_DisplayText = new JButton("DisplayText");
		btn_DisplayText.addActionListener(this);
		btn_DisplayText.setBounds(beginX+columnWidth*0, beginY+rowHeight*row, btnWidth, btnHeight);
		this.add(btn_DisplayText);
		
		btn_ClearText = new JButton("DisplayTextAt");
		btn_ClearText.addActionListener(this);
		// The post-increment uses the current row for this right-hand button and then advances, so
		// each left/right pair shares one row. The first pair sits at y = 21, the next at y = 51.
		btn_ClearText.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_ClearText);		
		
		btn_Reverse = new JButton("Reverse");
		btn_Reverse.addActionListener(this);
		btn_Reverse.setBounds(beginX+columnWidth*0, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_Reverse);
		
		btn_Blink = new JButton("Blink");
		btn_Blink.addActionListener(this);
		btn_Blink.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_Blink);
				
		btn_ScrollTextLeft = new JButton("ScrollText(Left)");
		btn_ScrollTextLeft.addActionListener(this);
		btn_ScrollTextLeft.setBounds(beginX+columnWidth*0, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_ScrollTextLeft);
		
		btn_ScrollTextRight = new JButton("ScrollText(Right)");
		btn_ScrollTextRight.addActionListener(this);
		btn_ScrollTextRight.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_ScrollTextRight);	
		
		btn_ScrollTextUp = new JButton("ScrollText(Up)");
		btn_ScrollTextUp.addActionListener(this);
		btn_ScrollTextUp.setBounds(beginX+columnWidth*0, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_ScrollTextUp);		
		
		btn_ScrollTextDown = new JButton("ScrollText(Down)");
		btn_ScrollTextDown.addActionListener(this);
		btn_ScrollTextDown.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_ScrollTextDown);	

		
		btn_Teletype = new JButton("Teletype");
		btn_Teletype.addActionListener(this);
		btn_Teletype.setBounds(beginX+columnWidth*0, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_Teletype);		
		
		btn_ClearText = new JButton("ClearText");
		btn_ClearText.addActionListener(this);
		btn_ClearText.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_ClearText);		
		
		// Skips a row as a gap between groups. row goes from 5 to 6, so the marquee buttons land
		// at y = 21 + 6 * 30 = 201.
		row++;
		
		btn_MarqueeModeLeft = new JButton("MarqueeMode(Left)");
		btn_MarqueeModeLeft.addActionListener(this);
		btn_MarqueeModeLeft.setBounds(beginX+columnWidth*0, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_MarqueeModeLeft);
		
		btn_MarqueeModeRight = new JButton("MarqueeMode(Right)");
		btn_MarqueeModeRight.addActionListener(this);
		btn_MarqueeModeRight.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_MarqueeModeRight);	
		
		btn_DirectIO = new JButton("DirectIO(Display Time)");
		btn_DirectIO.addActionListener(this);
		btn_DirectIO.setBounds(beginX+columnWidth*0, beginY+rowHeight*row, btnWidth, btnHeight);
		this.add(btn_DirectIO);	
		
		btn_DirectIO2 = new JButton("DirectIO(International Char)");
		btn_DirectIO2.addActionListener(this);
		btn_DirectIO2.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_DirectIO2);

		// A second gap puts the bitmap grid at row 9, that is y = 291.
		row++;
		
		// The bitmap buttons form a 3 by 3 grid. Only the third button of each row post-increments
		// row, and that third column sits at x = 240 + 2 * 190 = 620.
		btn_DisplayBitmapTL = new JButton("Bitmap(TopLeft)");
		btn_DisplayBitmapTL.addActionListener(this);
		btn_DisplayBitmapTL.setBounds(beginX+columnWidth*0, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapTL);
		
		btn_DisplayBitmapTC = new JButton("Bitmap(TopCenter)");
		btn_DisplayBitmapTC.addActionListener(this);
		btn_DisplayBitmapTC.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapTC);
		
		btn_DisplayBitmapTR = new JButton("Bitmap(TopRight)");
		btn_DisplayBitmapTR.addActionListener(this);
		btn_DisplayBitmapTR.setBounds(beginX+columnWidth*2, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapTR);
		
		btn_DisplayBitmapCL = new JButton("Bitmap(CenterLeft)");
		btn_DisplayBitmapCL.addActionListener(this);
		btn_DisplayBitmapCL.setBounds(beginX+columnWidth*0, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapCL);
		
		btn_DisplayBitmapCC = new JButton("Bitmap(Center)");
		btn_DisplayBitmapCC.addActionListener(this);
		btn_DisplayBitmapCC.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapCC);
		
		btn_DisplayBitmapCR = new JButton("Bitmap(CenterRight)");
		btn_DisplayBitmapCR.addActionListener(this);
		btn_DisplayBitmapCR.setBounds(beginX+columnWidth*2, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapCR);
		
		btn_DisplayBitmapBL = new JButton("Bitmap(BottomLeft)");
		btn_DisplayBitmapBL.addActionListener(this);
		btn_DisplayBitmapBL.setBounds(beginX+columnWidth*0, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapBL);
		
		btn_DisplayBitmapBC = new JButton("Bitmap(BottomCenter)");
		btn_DisplayBitmapBC.addActionListener(this);
		btn_DisplayBitmapBC.setBounds(beginX+columnWidth*1, beginY+rowHeight*(row), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapBC);
		
		btn_DisplayBitmapCR = new JButton("Bitmap(BottomRight)");
		btn_DisplayBitmapCR.addActionListener(this);
		btn_DisplayBitmapCR.setBounds(beginX+columnWidth*2, beginY+rowHeight*(row++), btnWidth, btnHeight);
		this.add(btn_DisplayBitmapCR);
		
		// O/C/E runs open, claim and enable from one click; it is placed beside the checkboxes it
		// updates.
		JButton button = new JButton("O/C/E");
		button.addActionListener(this);
		button.setFont(new Font("Arial", Font.PLAIN, 12));
		button.setBounds(142, 130, 77, 73);
		add(button);
	}

	/**
	 * The static file name is set before reloadEntryRegistry so the registry is read from
	 * jpos.xml. Only LineDisplay entries are offered. This must run before Open, because open()
	 * takes its logical name from the selected combo item.
	 */
	public void initializeDeviceList() {
		ConfigurationManager cfgManager=ConfigurationManager.getInstance();
		ConfigurationManager.xmlFileName="jpos.xml";
		cfgManager.reloadEntryRegistry();
		
		Vector<String> list= cfgManager.getDeviceList("LineDisplay");
		
		cbBox_DeviceList.setModel(new DefaultComboBoxModel<>(list
				.toArray()));
	}
	
	/**
	 * After appending, the vertical scroll bar is set to the text height minus the visible height,
	 * which is the offset that brings the last appended line into view.
	 */
	private void updateMessages(String msg) 
	{
		tBox_LineDisplayStatus.append(msg + "\n");
		scrollPane.getVerticalScrollBar().setValue(tBox_LineDisplayStatus.getHeight()-tBox_LineDisplayStatus.getVisibleRect().height);
	}
	
	public void errorDialog(JposException je, String call) {
		JOptionPane.showMessageDialog(null, "Exception in "+call+": "+je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Only the power offline and power online codes get names; any other status code is reported
	 * as "Unknown".
	 */
	private String getSUEMessage(int code) {
		String value = "Unknown";
		switch (code) {
			case JposConst.JPOS_SUE_POWER_OFFLINE: {
				value = "POWER_OFFLINE";
				break;
			}
			case JposConst.JPOS_SUE_POWER_ONLINE: {
				value = "POWER_ONLINE";
				break;
			}
		}

		return(value);
	}

	/**
	 * The name is taken from the combo only when logicalName is empty, and it is stored before the
	 * device call. A failed open therefore leaves the name set, and later opens reuse it even if
	 * the combo selection changes, until close() clears it. bOpen and the event listener are set
	 * up only after open returns normally.
	 */
	private void open() 
	{
		try {
			if(logicalName.equals(""))
			logicalName=	cbBox_DeviceList.getSelectedItem().toString();
			
			if(lineDisplay==null) lineDisplay=new LineDisplay();
			
			lineDisplay.open(logicalName);
			bOpen = true;
			eventListener = new LineDisplayEventListener();
			lineDisplay.addStatusUpdateListener(eventListener); 
			lineDisplay.addDirectIOListener(eventListener);


		} catch (JposException e) {
			JOptionPane.showMessageDialog(null, "Failed to open \"" + logicalName + "\"" + 
					"\nException: " + e.getMessage(),"Failed",JOptionPane.ERROR_MESSAGE);
			System.err.println("Jpos exception " + e);
		}
	}

	/**
	 * Waits up to 5000 ms for exclusive access; a failure is reported by dialog and on stderr, and
	 * no state is changed.
	 */
	private void claim() 
	{
		try {
			lineDisplay.claim(5000);
		} catch (JposException e) {
			JOptionPane.showMessageDialog(null, "Failed to claim \"" + logicalName + "\"" + 
					"\nException: " + e.getMessage(),"Failed",JOptionPane.ERROR_MESSAGE);
			System.err.println("Jpos exception " + e);
		}
	}

	/**
	 * A released device is no longer enabled, so the DeviceEnable box is unticked under the guard,
	 * which avoids a setDeviceEnabled call on the released device. The FreezeEvent box is left
	 * unchanged.
	 */
	private void release() 
	{
		try {
			lineDisplay.release();
			
			inputCheckBoxValue=true;
			chckbxDeviceenable.setSelected(false);
			inputCheckBoxValue=false;

		} catch (JposException e) {
			JOptionPane.showMessageDialog(null, "Failed to release \"" + logicalName + "\"" + 
					"\nException: " + e.getMessage(),"Failed",JOptionPane.ERROR_MESSAGE);
			System.err.println("Jpos exception " + e);
		}
	}

	/**
	 * Listeners are detached before close so no events reach this panel afterwards. All state
	 * resets come after lineDisplay.close(); if that call throws, bOpen, logicalName and the
	 * checkboxes stay as they were, and the dialog can still name the device. On success a fresh
	 * LineDisplay replaces the closed one so the test buttons never dereference null.
	 */
	private void close() 
	{
		try {
			lineDisplay.removeStatusUpdateListener(eventListener);
			lineDisplay.removeDirectIOListener(eventListener); 
			lineDisplay.close();
			lineDisplay=null;
			eventListener=null;
			bOpen=false;
			logicalName="";
			
			inputCheckBoxValue=true;
			chckbxDeviceenable.setSelected(false);
			chckbxFreezeevent.setSelected(false);
			inputCheckBoxValue=false;
			
			lineDisplay=new LineDisplay();
		} catch (JposException e) {
			JOptionPane.showMessageDialog(null, "Failed to close \"" + logicalName + "\"" + 
					"\nException: " + e.getMessage(),"Failed",JOptionPane.ERROR_MESSAGE);
			System.err.println("Jpos exception " + e);
		}
	}

	
	/**
	 * Pads with spaces so that left and right fill exactly getColumns characters. Example: 20
	 * columns, "Total" (5) and "9.99" (4) give 20 - 9 = 11 spaces. When the two strings together
	 * reach the column count, no padding is added and the result is their plain concatenation.
	 */
	private String makeSideAlign(String left, String right) throws JposException {
		StringBuilder sb = new StringBuilder();
		sb.append(left);
		int columns=lineDisplay.getColumns();
		for(int i=0;i<columns-(left.length()+right.length());i++)
			sb.append(' ');
		sb.append(right);
		return sb.toString();
	}
	
	/**
	 * The lifecycle buttons are handled by a first if/else chain; a second chain, begun by a
	 * separate if, handles O/C/E and the tests. A click matches at most one branch in each chain.
	 * Test failures are only printed as stack traces, with no dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equalsIgnoreCase("Open"))
		{
			open();
		}
		else if(e.getActionCommand().equalsIgnoreCase("Claim"))
		{
			claim();
		}
		else if(e.getActionCommand().equalsIgnoreCase("Release"))
		{
			release();
		}
		else if(e.getActionCommand().equalsIgnoreCase("Close"))
		{
			close();
		}
		// open() and claim() catch their own exceptions, so a failure in either one does not stop
		// the setDeviceEnabled call. Only an exception from setDeviceEnabled skips the checkbox
		// update, so the box is ticked, under the guard, only after enabling succeeds.
		if(e.getActionCommand().equalsIgnoreCase("O/C/E"))
		{
			try {
				open();
				claim();
				lineDisplay.setDeviceEnabled(true);
				
				inputCheckBoxValue=true;
				chckbxDeviceenable.setSelected(true);
				inputCheckBoxValue=false;
				
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("DisplayText"))
		{
			try {
				// Writes two lines starting at column 0 of rows 0 and 1. The text includes
				// non-ASCII characters given as Unicode escapes, which tests the device's
				// character mapping.
				lineDisplay.displayTextAt(0,0,"R\u00fcckgeld    \u20ac 97,11",LineDisplayConst.DISP_DT_NORMAL);
				lineDisplay.displayTextAt(1,0,"\u00fc \u00dc \u00f6 \u00d6  \u00e4 \u00c4 \u00df \u20ac",LineDisplayConst.DISP_DT_NORMAL);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("DisplayTextAt"))
		{
			try {
				// Writes at row 1, column 4.
				lineDisplay.displayTextAt(1,4, "DisplayTextAt", LineDisplayConst.DISP_DT_NORMAL);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("ClearText"))
		{
			try {
				// Resets the per-character delay that Teletype leaves at 400 ms, so later output
				// is no longer slowed.
				lineDisplay.setInterCharacterWait(0);
				lineDisplay.clearText();
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("ScrollText(Up)"))
		{
			try {
				// Each scroll test moves the text by one unit in the named direction.
				lineDisplay.scrollText(LineDisplayConst.DISP_ST_UP, 1);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("ScrollText(Down)"))
		{
			try {
				lineDisplay.scrollText(LineDisplayConst.DISP_ST_DOWN, 1);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("ScrollText(Left)"))
		{
			try {
				lineDisplay.scrollText(LineDisplayConst.DISP_ST_LEFT, 1);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("ScrollText(Right)"))
		{
			try {
				lineDisplay.scrollText(LineDisplayConst.DISP_ST_RIGHT, 1);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(TopLeft)"))
		{
			try {
				String strPath = "logo.bmp";
				// The bitmap is drawn at half the display's maximum X. For example, a MaximumX of
				// 256 gives a width of 128. The file path is relative to the working directory;
				// all nine bitmap branches differ only in the two alignment constants.
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_LEFT, LineDisplayConst.DISP_BM_TOP);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(TopCenter)"))
		{
			try {
				String strPath = "logo.bmp";
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_CENTER, LineDisplayConst.DISP_BM_TOP);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(TopRight)"))
		{
			try {
				String strPath = "logo.bmp";
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_RIGHT, LineDisplayConst.DISP_BM_TOP);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(CenterLeft)"))
		{
			try {
				String strPath = "logo.bmp";
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_LEFT, LineDisplayConst.DISP_BM_CENTER);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(Center)"))
		{
			try {
				String strPath = "logo.bmp";
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_CENTER, LineDisplayConst.DISP_BM_CENTER);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(CenterRight)"))
		{
			try {
				String strPath = "logo.bmp";
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_RIGHT, LineDisplayConst.DISP_BM_CENTER);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(BottomLeft)"))
		{
			try {
				String strPath = "logo.bmp";
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_LEFT, LineDisplayConst.DISP_BM_BOTTOM);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(BottomCenter)"))
		{
			try {
				String strPath = "logo.bmp";
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_CENTER, LineDisplayConst.DISP_BM_BOTTOM);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Bitmap(BottomRight)"))
		{
			try {
				String strPath = "logo.bmp";
				int width = lineDisplay.getMaximumX()/2;
				lineDisplay.displayBitmap(strPath, width,  LineDisplayConst.DISP_BM_RIGHT, LineDisplayConst.DISP_BM_BOTTOM);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Blink"))
		{
			try {
				// The blink rate is set in milliseconds before the text is sent with the blink
				// attribute.
				lineDisplay.setBlinkRate(1000);
				lineDisplay.displayText("Blink Text", LineDisplayConst.DISP_DT_BLINK);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Reverse"))
		{
			try {
				lineDisplay.displayText("Reverse", LineDisplayConst.DISP_DT_REVERSE);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("Teletype"))
		{
			try {
				// Characters appear 400 ms apart. The setting persists on the device, so it stays
				// in effect for later text until ClearText sets it back to 0.
				lineDisplay.setInterCharacterWait(400);
				lineDisplay.displayText("Teletype Test", LineDisplayConst.DISP_DT_NORMAL);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("MarqueeMode(Left)"))
		{
			try {
				// Opens a 2-row by 12-column window seen through a 2-row by 10-column viewport at
				// row 0, column 10. The marquee type is set to INIT before displayText so the text
				// is loaded without moving, and the LEFT type then starts the walk.
				lineDisplay.createWindow(0, 10, 2,10, 2, 12);
				lineDisplay.setMarqueeFormat(LineDisplayConst.DISP_MF_WALK);
				lineDisplay.setMarqueeType(LineDisplayConst.DISP_MT_INIT);
				lineDisplay.setMarqueeRepeatWait(200);
				lineDisplay.setMarqueeUnitWait(1000);
				lineDisplay.displayText("Display Test\n2nd line", LineDisplayConst.DISP_DT_NORMAL  );
				lineDisplay.setMarqueeType(LineDisplayConst.DISP_MT_LEFT);
				
				// The modal dialog blocks this handler until OK is pressed. Only then is the
				// marquee stopped with INIT and the window destroyed, so the text keeps moving
				// while the dialog is open.
				JOptionPane.showMessageDialog(null, "When pressing OK, it ends", "Message",JOptionPane.INFORMATION_MESSAGE);

				lineDisplay.setMarqueeType(LineDisplayConst.DISP_MT_INIT);
				lineDisplay.destroyWindow();
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("MarqueeMode(Right)"))
		{
			try {
				lineDisplay.createWindow(0, 10, 2,10, 2, 12);
				lineDisplay.setMarqueeFormat(LineDisplayConst.DISP_MF_WALK);
				lineDisplay.setMarqueeType(LineDisplayConst.DISP_MT_INIT);
				lineDisplay.setMarqueeRepeatWait(200);
				lineDisplay.setMarqueeUnitWait(1000);
				lineDisplay.displayText("Display Test\n2nd line", LineDisplayConst.DISP_DT_NORMAL  );
				// Mirrors the left marquee with the RIGHT type; the same dialog-then-teardown
				// order applies.
				lineDisplay.setMarqueeType(LineDisplayConst.DISP_MT_RIGHT);
				
				JOptionPane.showMessageDialog(null, "When pressing OK, it ends", "Message",JOptionPane.INFORMATION_MESSAGE);

				lineDisplay.setMarqueeType(LineDisplayConst.DISP_MT_INIT);
				lineDisplay.destroyWindow();
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("DirectIO(Display Time)"))
		{
			try {
				byte[] data = new byte[]{
						(byte)31, 84
		               , 12, 30 };
				// Command 0, the value of DISP_DI_OUTPUT, with the raw byte sequence passed in the
				// object parameter and no int data.
				lineDisplay.directIO(0, null, data);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		else if(e.getActionCommand().equalsIgnoreCase("DirectIO(International Char)"))
		{
			try {
				// Switches the character set first, so the text that follows is rendered with the
				// selected set.
				int[] data = new int[]{ DISP_DI_CHAR_KOREA };
				lineDisplay.directIO(DISP_DI_INTERNATIONAL_CHAR, data, null);
				lineDisplay.displayText("coffee : \\2,400", LineDisplayConst.DISP_DT_NORMAL);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * A single instance handles both event types for the device opened when it was created. Both
	 * events are turned into text and sent to updateMessages.
	 */
	private class LineDisplayEventListener implements StatusUpdateListener, DirectIOListener
	{
		
		@Override
		public void statusUpdateOccurred(StatusUpdateEvent sue) {
			updateMessages("SUE: " + getSUEMessage(sue.getStatus())  );			
		}

		@Override
		public void directIOOccurred(DirectIOEvent dioe) 
		{
			// The message combines the event number and the integer returned by getData.
			updateMessages("Dir I/O:  Direct I/O Event "+dioe.getEventNumber()+
	                 "returned data ='"+Integer.toString(dioe.getData()));			
		}
	}
}
