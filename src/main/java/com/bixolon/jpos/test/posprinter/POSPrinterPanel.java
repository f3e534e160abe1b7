/*
 * Swing test panel that drives one jpos.POSPrinter taken from DeviceTest. A logical name picked
 * from the combo box is opened, claimed and enabled by buttons, the DeviceEnable and FreezeEvent
 * boxes write those properties, and two buttons print a sample text and a barcode on the receipt
 * station. One EventListener is added on open and removed on close, and each status, direct I/O,
 * error and output-complete event it gets is appended to the message area. setQuietly and the item
 * listeners share the inputCheckBoxValue flag, so code can tick a box without calling the printer
 * again. A failing device call shows errorDialog.
 */
package com.bixolon.jpos.test.posprinter;

import com.bixolon.jpos.jclutility.editor.ConfigurationManager;
import com.bixolon.jpos.test.DeviceTest;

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
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class POSPrinterPanel extends JPanel implements ActionListener {
	private POSPrinter posPrinter;
	/**
	 * Every print call in this class goes to the receipt station; nothing here assigns another
	 * value.
	 */
	private int station = POSPrinterConst.PTR_S_RECEIPT;
	private JComboBox cbBox_DeviceList;
	private JCheckBox chckbxDeviceenable;
	private JCheckBox chckbxFreezeevent;
	private JTextArea tBox_PrinterStatus;
	private JScrollPane scrollPane;

	/**
	 * Set by open before the device call, so a later failure message (Claim, Print Text and so on)
	 * still names the last device tried.
	 */
	String logicalName = "";
	/**
	 * True only while setQuietly changes a box, so the item listeners skip the printer call.
	 */
	boolean inputCheckBoxValue = false;
	private EventListener eventListener = new EventListener();

	/**
	 * Create the panel.
	 */
	public POSPrinterPanel() {
		posPrinter = DeviceTest.getInstance().getPrinterDevice();
		// Null layout: every component sits where its setBounds puts it, so moving one means
		// editing its numbers by hand.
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

		String[] names = { "Open", "Close", "Claim", "Release" };
		for (int i = 0; i < names.length; i++) {
			JButton btn = new JButton(names[i]);
			btn.addActionListener(this);
			// Two buttons per row at column i%2 and row i/2, so Release (i=3) lands at
			// x=12+98=110, y=44+22=66; the label is also the action command that actionPerformed
			// compares.
			btn.setBounds(12 + 98 * (i % 2), 44 + 22 * (i / 2), 97, 23);
			btn.setFont(new Font("Arial", Font.PLAIN, 12));
			panel.add(btn);
		}

		chckbxDeviceenable = new JCheckBox("DeviceEnable");
		chckbxDeviceenable.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				boolean selected = (arg0.getStateChange() == ItemEvent.SELECTED);
				// Skipped when setQuietly made the change; otherwise the revert after a failure
				// would call setDeviceEnabled again and could fail again.
				if (!inputCheckBoxValue) {
					try {
						posPrinter.setDeviceEnabled(selected);
					} catch (JposException je) {
						errorDialog(je, "setDeviceEnabled");
						// Puts the box back to the state before the failed call, without another
						// printer call.
						setQuietly(chckbxDeviceenable, !selected);
					}
				}
			}
		});
		chckbxDeviceenable.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxDeviceenable.setBounds(10, 126, 115, 23);
		add(chckbxDeviceenable);

		chckbxFreezeevent = new JCheckBox("FreezeEvent");
		chckbxFreezeevent.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				boolean selected = (arg0.getStateChange() == ItemEvent.SELECTED);
				if (!inputCheckBoxValue) {
					try {
						// Same pattern as DeviceEnable: a failure shows the dialog and quietly
						// undoes the tick.
						posPrinter.setFreezeEvents(selected);
					} catch (JposException je) {
						errorDialog(je, "setFreezeEvents");
						setQuietly(chckbxFreezeevent, !selected);
					}
				}
			}
		});
		chckbxFreezeevent.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxFreezeevent.setBounds(10, 151, 115, 23);
		add(chckbxFreezeevent);

		// One click runs open, claim and enable in turn; see actionPerformed.
		JButton button = new JButton("O/C/E");
		button.addActionListener(this);
		button.setFont(new Font("Arial", Font.PLAIN, 12));
		button.setBounds(142, 130, 77, 73);
		add(button);

		JLabel label_1 = new JLabel("Device Message");
		label_1.setFont(new Font("Arial", Font.PLAIN, 12));
		label_1.setBounds(9, 261, 121, 15);
		add(label_1);

		scrollPane = new JScrollPane();
		scrollPane.setBounds(9, 286, 209, 267);
		add(scrollPane);

		tBox_PrinterStatus = new JTextArea();
		scrollPane.setViewportView(tBox_PrinterStatus);

		JButton btn_PrintText = new JButton("Print Text");
		btn_PrintText.addActionListener(this);
		btn_PrintText.setBounds(247, 21, 171, 23);
		add(btn_PrintText);

		JButton btn_PrintBarcode = new JButton("Print Barcode");
		btn_PrintBarcode.addActionListener(this);
		btn_PrintBarcode.setBounds(428, 21, 171, 23);
		add(btn_PrintBarcode);

		// the pages that act on the same shared printer
		JTabbedPane tbPn_Pages = new JTabbedPane(JTabbedPane.TOP);
		tbPn_Pages.setFont(new Font("Arial", Font.PLAIN, 12));
		tbPn_Pages.setBounds(240, 54, 556, 500);
		tbPn_Pages.addTab("Transaction", new TransactionTestPanel());
		tbPn_Pages.addTab("Label", new LabelPanel());
		tbPn_Pages.addTab("Properties", new PropertiesPanel());
		add(tbPn_Pages);
	}

	/**
	 * Fills the combo box; the constructor leaves it empty, so Open has no name to use until this
	 * runs. xmlFileName is set before reloadEntryRegistry so the reload reads jpos.xml.
	 */
	public void initializeDeviceList() {
		ConfigurationManager cfgManager = ConfigurationManager.getInstance();
		ConfigurationManager.xmlFileName = "jpos.xml";
		cfgManager.reloadEntryRegistry();
		Vector<String> list = cfgManager.getDeviceList("POSPrinter");
		list.addAll(cfgManager.getDeviceList("LabelPrinter")); // opened with jpos.POSPrinter too, for the Label page
		cbBox_DeviceList.setModel(new DefaultComboBoxModel(list.toArray()));
	}

	private void updateMessages(String msg) {
		tBox_PrinterStatus.append(msg + "\n");
		// Scrolls to the end: text height minus visible height is the last scroll position, e.g. a
		// 400-pixel text with 267 visible gives 133.
		scrollPane.getVerticalScrollBar().setValue(
				tBox_PrinterStatus.getHeight()
						- tBox_PrinterStatus.getVisibleRect().height);
	}

	public void errorDialog(JposException je, String call) {
		// With a null parent the dialog is not tied to this panel's window; the same exception
		// also goes to standard error.
		JOptionPane.showMessageDialog(null, "Exception in " + call + ": " + je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
		System.err.println("Jpos exception " + je);
	}

	private String getSUEMessage(int code) {
		switch (code) {
		case POSPrinterConst.PTR_SUE_COVER_OPEN:
			return "Cover Open";
		case POSPrinterConst.PTR_SUE_COVER_OK:
			return "Cover OK";
		case POSPrinterConst.PTR_SUE_REC_EMPTY:
			return "Paper Empty";
		case POSPrinterConst.PTR_SUE_REC_NEAREMPTY:
			return "Paper NearEnd";
		case POSPrinterConst.PTR_SUE_REC_PAPEROK:
			return "Paper OK";
		case POSPrinterConst.PTR_SUE_IDLE:
			return "Idle";
		case 2001:
			return "POWER_ONLINE";
		case 2002:
			return "POWER_OFF";
		case 2003:
			return "POWER_OFFLINE";
		case 2004:
			return "POWER_OFF_OFFLINE";
		// Any status with no case comes back as its number, e.g. 9999 shows as Unknown(9999).
		default:
			return "Unknown(" + code + ")";
		}
	}

	private void open() throws JposException {
		// No selection gives an empty logical name rather than a NullPointerException.
		logicalName = cbBox_DeviceList.getSelectedItem() == null ? "" : cbBox_DeviceList.getSelectedItem().toString();
		posPrinter.open(logicalName);
		// Listeners are added only once open has returned; an open that throws adds none.
		posPrinter.addStatusUpdateListener(eventListener);
		posPrinter.addDirectIOListener(eventListener);
		posPrinter.addErrorListener(eventListener);
		posPrinter.addOutputCompleteListener(eventListener);
	}

	private void close() throws JposException {
		// Listeners come off before close; if close throws, the check boxes below are not reset.
		posPrinter.removeStatusUpdateListener(eventListener);
		posPrinter.removeDirectIOListener(eventListener);
		posPrinter.removeErrorListener(eventListener);
		posPrinter.removeOutputCompleteListener(eventListener);
		posPrinter.close();
		// Both boxes are cleared without calling the printer, which is already closed at this
		// point.
		setQuietly(chckbxDeviceenable, false);
		setQuietly(chckbxFreezeevent, false);
	}

	private void release() throws JposException {
		posPrinter.release();
		// Only DeviceEnable is cleared; FreezeEvent keeps its tick across a release.
		setQuietly(chckbxDeviceenable, false);
	}

	private void deviceEnable() throws JposException {
		posPrinter.setDeviceEnabled(true);
		// The box is ticked only after setDeviceEnabled returns, so a failure leaves it as it was.
		setQuietly(chckbxDeviceenable, true);
	}

	/** sets a check box without acting on the printer */
	private void setQuietly(JCheckBox box, boolean selected) {
		// The item listener runs inside setSelected, so it sees the flag true and makes no printer
		// call.
		inputCheckBoxValue = true;
		box.setSelected(selected);
		inputCheckBoxValue = false;
	}

	private void printText() throws JposException {
		// ESC|cA is the UnifiedPOS escape that centres this line.
		posPrinter.printNormal(station, "\u001b|cA" + "Print Text\n");
		posPrinter.printNormal(station, "1234567890 ABCDEFGHIJ abcdefghij\n\n\n");
		// cutPaper takes a percentage of a full cut; 90 asks for slightly less than a full one.
		posPrinter.cutPaper(90);
	}

	private void printBarcode() throws JposException {
		// Code 128 of the 12 digits, 100 high and 300 wide in the printer's map mode units,
		// centred, with the digits printed under the bars.
		posPrinter.printBarCode(station, "123456789012", POSPrinterConst.PTR_BCS_Code128, 100, 300,
				POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
		// Three line feeds move the paper on after the barcode, before the cut.
		posPrinter.printNormal(station, "\n\n\n");
		posPrinter.cutPaper(90);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		try {
			// The steps stop at the first one that throws, e.g. a failed claim leaves the device
			// open but not enabled; commands that match no branch do nothing.
			if (cmd.equals("O/C/E")) {
				open();
				posPrinter.claim(5000);
				deviceEnable();
			} else if (cmd.equals("Open"))
				open();
			else if (cmd.equals("Close"))
				close();
			else if (cmd.equals("Claim"))
				posPrinter.claim(5000);
			else if (cmd.equals("Release"))
				release();
			else if (cmd.equals("Print Text"))
				printText();
			else if (cmd.equals("Print Barcode"))
				printBarcode();
		} catch (JposException je) {
			// The message names the command and the stored logical name, e.g. Exception in Claim
			// "Printer1": followed by the exception text.
			errorDialog(je, cmd + " \"" + logicalName + "\"");
		}
	}

	/**
	 * One instance serves all four listener kinds, so open and close add and remove the same
	 * object.
	 */
	private class EventListener implements StatusUpdateListener, DirectIOListener, ErrorListener, OutputCompleteListener {
		@Override
		public void statusUpdateOccurred(StatusUpdateEvent arg0) {
			updateMessages("SUE: " + getSUEMessage(arg0.getStatus()));
		}

		@Override
		public void directIOOccurred(DirectIOEvent arg0) {
			updateMessages("Dir I/O: Direct I/O Event " + arg0.getEventNumber() + " returned data = " + arg0.getData());
		}

		@Override
		public void errorOccurred(ErrorEvent arg0) {
			updateMessages("Error: " + arg0.getErrorCode() + " extended " + arg0.getErrorCodeExtended());
		}

		@Override
		public void outputCompleteOccurred(OutputCompleteEvent arg0) {
			updateMessages("OutputComplete: " + arg0.getOutputID());
		}
	}
}
