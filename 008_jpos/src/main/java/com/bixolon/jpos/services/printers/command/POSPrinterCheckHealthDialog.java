/*
 * Shows a printer service's identity and live status in a Swing dialog, and prints a test receipt
 * through that service. The service constructor chains to the no-argument one, which places every
 * widget at fixed pixel bounds, and then stores the service. doModal copies the service's
 * description, name and version into the text areas and blocks as a modal dialog. The Print button
 * builds a receipt from the same service values with ESC|-prefixed JavaPOS escape sequences, sends
 * it through printNormal and reports the outcome in the result label. A daemon thread, started by
 * runCheckStatusThread and ended by clearing a shared flag, polls cover, paper and power state
 * every 50 ms into the check boxes and power label.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import jpos.JposException;

public class POSPrinterCheckHealthDialog extends JDialog implements ActionListener{

	private static final long serialVersionUID = -7075169566676106787L;
	/**
	 * Uses a null layout (set in the constructor), so each child appears only where its setBounds
	 * call puts it.
	 */
	private final JPanel contentPanel = new JPanel();

 	
	private JLabel lb_Result;
	private JButton btnprint;
	private JButton Btn_Close;
	private JCheckBox chckbxPaperNearend;
	private JCheckBox chckbxPaperEmpty;
	private JCheckBox chckbxCoverOpen;
	private JLabel lb_powerState;
	private JTextArea txt_ServiceDescription;
	private JTextArea txt_ServiceVersion;
	private JTextArea txt_DeviceDescription;
	private JTextArea txt_DeviceName;
	
	/**
	 * Must be set before doModal, Print or the status thread is used, because each reads it
	 * directly; only the service constructor assigns it.
	 */
	public StandardPrinterService service;
	
	/**
	 * Builds the dialog with the no-argument constructor, so it shows the layout without a service
	 * attached.
	 */
	public static void main(String[] args) {
		try {
			POSPrinterCheckHealthDialog dialog = new POSPrinterCheckHealthDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calling this() first creates and places all widgets, so the title and window flags apply to
	 * a finished dialog.
	 */
	public POSPrinterCheckHealthDialog(StandardPrinterService service){
		this();
		this.service = service;
		this.setTitle("POSPrinter Check Health - Interactive");
		setAlwaysOnTop(true);
		setResizable(false);
	}
	
	/**
	 * Create the dialog.
	 */
	public POSPrinterCheckHealthDialog() {
		setFont(new Font("Arial", Font.PLAIN, 12));
		setBounds(100, 100, 450, 307);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setFont(new Font("Arial", Font.PLAIN, 12));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With absolute positions, the fixed 450x307 bounds and the non-resizable setting in the
		// service constructor keep the layout intact.
		contentPanel.setLayout(null);
		
		Btn_Close = new JButton("Close");
		Btn_Close.addActionListener(this);
		Btn_Close.setFont(new Font("Arial", Font.PLAIN, 12));
		Btn_Close.setBounds(338, 231, 84, 28);
		contentPanel.add(Btn_Close);
		// actionPerformed matches on this command rather than on the button text "Close"; the
		// Print button has no explicit command, so its command is its text "Print".
		Btn_Close.setActionCommand("Cancel");
		
		btnprint = new JButton("Print");
		btnprint.addActionListener(this);
		btnprint.setFont(new Font("Arial", Font.PLAIN, 12));
		btnprint.setBounds(43, 10, 117, 39);
		contentPanel.add(btnprint);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(12, 107, 410, 2);
		contentPanel.add(separator);
		
		lb_Result = new JLabel("- Print Result -");
		lb_Result.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		lb_Result.setFont(new Font("Arial", Font.PLAIN, 12));
		lb_Result.setHorizontalAlignment(SwingConstants.CENTER);
		lb_Result.setBounds(12, 59, 176, 38);
		
		contentPanel.add(lb_Result);
		
		chckbxCoverOpen = new JCheckBox("Cover Open");
		chckbxCoverOpen.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxCoverOpen.setBounds(196, 53, 105, 23);
		contentPanel.add(chckbxCoverOpen);
		
		chckbxPaperEmpty = new JCheckBox("Paper Empty");
		chckbxPaperEmpty.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxPaperEmpty.setBounds(303, 53, 119, 23);
		contentPanel.add(chckbxPaperEmpty);
		
		chckbxPaperNearend = new JCheckBox("Paper NearEnd");
		chckbxPaperNearend.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxPaperNearend.setBounds(303, 78, 123, 23);
		contentPanel.add(chckbxPaperNearend);
		
		JLabel label = new JLabel("Power State :");
		label.setFont(new Font("Arial", Font.PLAIN, 12));
		label.setBounds(208, 22, 84, 15);
		contentPanel.add(label);
		
		lb_powerState = new JLabel("Online");
		lb_powerState.setFont(new Font("Arial", Font.PLAIN, 12));
		lb_powerState.setBounds(291, 22, 129, 15);
		contentPanel.add(lb_powerState);
		
		JLabel label_1 = new JLabel("ServiceDescription :");
		label_1.setFont(new Font("Arial", Font.PLAIN, 12));
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(12, 120, 127, 15);
		contentPanel.add(label_1);
		
		JLabel lbServiceVersion = new JLabel("ServiceVersion :");
		lbServiceVersion.setFont(new Font("Arial", Font.PLAIN, 12));
		lbServiceVersion.setHorizontalTextPosition(SwingConstants.RIGHT);
		lbServiceVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lbServiceVersion.setBounds(12, 158, 127, 15);
		contentPanel.add(lbServiceVersion);
		
		JLabel lbDeviceDescription = new JLabel("DeviceDescription :");
		lbDeviceDescription.setFont(new Font("Arial", Font.PLAIN, 12));
		lbDeviceDescription.setHorizontalTextPosition(SwingConstants.RIGHT);
		lbDeviceDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lbDeviceDescription.setBounds(12, 178, 127, 15);
		contentPanel.add(lbDeviceDescription);
		
		JLabel lbDeviceName = new JLabel("DeviceName :\r\n");
		lbDeviceName.setFont(new Font("Arial", Font.PLAIN, 12));
		lbDeviceName.setHorizontalTextPosition(SwingConstants.RIGHT);
		lbDeviceName.setHorizontalAlignment(SwingConstants.RIGHT);
		lbDeviceName.setBounds(12, 198, 127, 15);
		contentPanel.add(lbDeviceName);
		
		// The text areas are disabled and unfocusable, with black disabled text and the label
		// background, so they read like labels but can hold several lines; doModal overwrites
		// their initial text.
		txt_ServiceDescription = new JTextArea();
		txt_ServiceDescription.setFont(new Font("Arial", Font.PLAIN, 12));
		txt_ServiceDescription.setBackground(UIManager.getColor("Label.background"));
		txt_ServiceDescription.setEnabled(false);
		txt_ServiceDescription.setFocusable(false);
		txt_ServiceDescription.setEditable(false);
		txt_ServiceDescription.setDisabledTextColor(Color.BLACK);
		txt_ServiceDescription.setAutoscrolls(false);
		txt_ServiceDescription.setText("BIXOLON JavaPOS Service, \r\nCopyRight (c) BIXOLON.\r\n\r\n");
		txt_ServiceDescription.setBounds(151, 119, 271, 39);
		contentPanel.add(txt_ServiceDescription);
		

		txt_ServiceVersion = new JTextArea();
		txt_ServiceVersion.setFont(new Font("Arial", Font.PLAIN, 12));
		txt_ServiceVersion.setText("1.13.0");
		txt_ServiceVersion.setFocusable(false);
		txt_ServiceVersion.setEnabled(false);
		txt_ServiceVersion.setEditable(false);
		txt_ServiceVersion.setDisabledTextColor(Color.BLACK);
		txt_ServiceVersion.setBackground(UIManager.getColor("Label.background"));
		txt_ServiceVersion.setAutoscrolls(false);
		txt_ServiceVersion.setBounds(151, 156, 271, 19);
		contentPanel.add(txt_ServiceVersion);
		

		txt_DeviceDescription = new JTextArea();
		txt_DeviceDescription.setFont(new Font("Arial", Font.PLAIN, 12));
		txt_DeviceDescription.setText("BIXOLON Device");
		txt_DeviceDescription.setFocusable(false);
		txt_DeviceDescription.setEnabled(false);
		txt_DeviceDescription.setEditable(false);
		txt_DeviceDescription.setDisabledTextColor(Color.BLACK);
		txt_DeviceDescription.setBackground(UIManager.getColor("Label.background"));
		txt_DeviceDescription.setAutoscrolls(false);
		txt_DeviceDescription.setBounds(151, 176, 271, 19);
		contentPanel.add(txt_DeviceDescription);
		

		txt_DeviceName = new JTextArea();
		txt_DeviceName.setFont(new Font("Arial", Font.PLAIN, 12));
		txt_DeviceName.setText("---");
		txt_DeviceName.setFocusable(false);
		txt_DeviceName.setEnabled(false);
		txt_DeviceName.setEditable(false);
		txt_DeviceName.setDisabledTextColor(Color.BLACK);
		txt_DeviceName.setBackground(UIManager.getColor("Label.background"));
		txt_DeviceName.setAutoscrolls(false);
		txt_DeviceName.setBounds(151, 196, 271, 19);
		contentPanel.add(txt_DeviceName);
		

	}
	
	public void doModal(){
		txt_DeviceDescription.setText(service.getPhysicalDeviceDescription());
		txt_DeviceName.setText(service.getPhysicalDeviceName());
		txt_ServiceDescription.setText(service.getDeviceServiceDescription());
		// The version goes in as the raw number, so a service reporting 1013000 shows "1013000"
		// here, while the printed receipt shows it dotted.
		txt_ServiceVersion.setText(""+service.getDeviceServiceVersion());
		
		// setModal must come before setVisible so that setVisible blocks the caller until Close
		// hides the dialog.
		setModal(true);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared case-insensitively, and Close only hides the dialog; it does not
		// dispose it or stop the status thread.
		if(e.getActionCommand().equalsIgnoreCase("Cancel") == true){
			this.setVisible(false);
		}else if(e.getActionCommand().equalsIgnoreCase("Print") == true){
			String ESC = "\u001B";
			String CRLF = "\r\n";
			String data = "";

			// break the service description at the last space that fits the receipt line width
			String devDesc = service.getDeviceServiceDescription();
			// Starts past the end and searches backward for a space before idx, repeating while
			// that space still lies beyond the receipt line width. Example: length 40, spaces at 7
			// and 25, 20 chars per line, gives 25 first, then 7, so the split falls at 7.
			int idx = service.getDeviceServiceDescription().length();
			do{
				idx = devDesc.lastIndexOf(" ", idx-1);
			}while(idx > service.getRecLineChars());
			
			// The text is split at idx, and the second part begins with the space found at idx,
			// since substring(idx) includes it.
			devDesc = service.getDeviceServiceDescription().substring(0, idx);
			devDesc += CRLF;
			devDesc += service.getDeviceServiceDescription().substring(idx);
			
			// Each line starts with ESC|N to reset to normal print. The next lines add centering
			// (|cA) plus underline (|uC), double width (|2C) or reverse video (|rvC).
			data += ESC+"|N" + devDesc + "\r\n";
			data += ESC+"|N" + ESC+"|cA" + ESC+"|uC" + service.getPhysicalDeviceDescription() + "\r\n";
			data += ESC+"|N" + ESC+"|cA" + ESC+"|2C" + service.getPhysicalDeviceName() + "\r\n";
			
			
			// Decodes the version packed as major*1000000 + minor*1000 + build, so 1013000 gives 1
			// / 13 / 0 and prints as "1.13.0".
			String version = (service.getDeviceServiceVersion() / 1000000) + "." + (service.getDeviceServiceVersion() / 1000 % 1000) + "." + service.getDeviceServiceVersion() % 1000;
			data += ESC+"|N" + ESC+"|cA" + ESC+"|rvC" + version + "\r\n";
						
			// Ends the job with the ESC|fP paper cut, after the last line's CRLF.
			data += ESC+"|N" + ESC+"|fP";
			
			try {
				// Station 2 is the JavaPOS receipt station. On a JposException, the label shows
				// the error code appended to the failure text.
				service.printNormal(2, data);
				this.lb_Result.setText("Success print.");
			} catch (JposException e1) {
				lb_Result.setText("Fail to print."+e1.getErrorCode());
				e1.printStackTrace();
			}			
		}
		
	}
	/**
	 * Held so that runCheckStatusThread can keep references to the thread and runnable it starts.
	 */
	Thread checkStateThread;
	StatusThreadRunnable statusThreadRunnable;
	/**
	 * Shared with StatusThreadRunnable; the poll loop checks it before each iteration.
	 */
	boolean runningCheckStatus = false;
	/**
	 * A daemon thread does not keep the JVM alive once non-daemon threads end. Each call creates a
	 * fresh thread and runnable.
	 */
	public void runCheckStatusThread(){
		runningCheckStatus = true;
		statusThreadRunnable = new StatusThreadRunnable();
		
		checkStateThread = new Thread(statusThreadRunnable);
		checkStateThread.setDaemon(true);
		checkStateThread.start();
	}
	
	/**
	 * Only clears the flag and does not wait. The thread exits after finishing its current sleep
	 * and poll.
	 */
	public void stopCheckStatusThread(){
		runningCheckStatus = false;
	}
	

	class StatusThreadRunnable implements Runnable {

		@Override
		public void run() {
			// The 50 ms sleep comes before each poll, so the first status read happens 50 ms after
			// start.
			while(runningCheckStatus == true){
				CommonUtility.Sleep(50L);
				
				// Copies the service's cover, paper-empty and near-end states into the check
				// boxes. The user may click these boxes, but the next poll overwrites them.
				chckbxCoverOpen.setSelected(service.getCoverOpen());
				chckbxPaperEmpty.setSelected(service.getRecEmpty());
				chckbxPaperNearend.setSelected(service.getRecNearEnd());
				lb_powerState.setText(getPowerStateString(service.getPowerState()));
			}
		}

		/**
		 * Maps the JavaPOS power state codes 2001 to 2004 to their constant names; any other value
		 * yields "Unknown".
		 */
		private String getPowerStateString(int powerState) {
			switch (powerState) {
			case 2001:
				return "JPOS_PS_ONLINE";
			case 2002:
				return "JPOS_PS_OFF";
			case 2003:
				return "JPOS_PS_OFFLINE";
			case 2004:
				return "JPOS_PS_OFF_OFFLINE";
			}
			return "Unknown";
		}
	}
}
