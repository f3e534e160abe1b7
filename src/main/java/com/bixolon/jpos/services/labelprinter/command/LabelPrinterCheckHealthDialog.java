/*
 * Runs a Swing dialog for checking a label printer's health through the JavaPOS service it is
 * given. doModal first copies the service and device descriptions into read-only fields, then
 * blocks as a modal dialog. The Print button builds a test label as CRLF-separated printer
 * commands from the service's current media settings and sends it through the service. A separate
 * daemon thread, started by runCheckStatusThread and stopped by clearing a shared flag, polls the
 * service every 50 ms and mirrors cover, paper and power state onto the dialog.
 */
package com.bixolon.jpos.services.labelprinter.command;

import com.bixolon.jpos.services.labelprinter.JPOSLabelPrintData;
import com.bixolon.jpos.services.labelprinter.StandardLabelPrinterService;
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

import jpos.JposConst;
import jpos.JposException;

public class LabelPrinterCheckHealthDialog extends JDialog implements ActionListener  {

	private static final long serialVersionUID = -7075169566676106787L;
	/**
	 * Uses a null layout (set in the no-arg constructor), so every child component is placed only
	 * by its explicit setBounds call.
	 */
	private final JPanel contentPanel = new JPanel();
	private JLabel lb_Result;
	private JButton btnprint;
	private JButton Btn_Close;
	private JCheckBox chckbxPaperNearend;
	private JCheckBox chckbxPaperEmpty;
	private JCheckBox chckbxCoverOpen;

	private JLabel lb_powerState;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			LabelPrinterCheckHealthDialog dialog = new LabelPrinterCheckHealthDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JTextArea txt_ServiceDescription;
	private JTextArea txt_ServiceVersion;
	private JTextArea txt_DeviceDescription;
	private JTextArea txt_DeviceName;
	
	public StandardLabelPrinterService service;

	/**
	 * Calls this() first so every component exists before the title and window flags are applied;
	 * the service must be non-null before doModal, Print or the status thread use it.
	 */
	public LabelPrinterCheckHealthDialog(StandardLabelPrinterService service)
	{
		this();
		this.service = service;
		
		setTitle("LabelPrinter Check Health - Interactive");
		setAlwaysOnTop(true);
		setResizable(false);
	}
	
	
	/**
	 * Create the dialog.
	 */
	public LabelPrinterCheckHealthDialog() {
		setFont(new Font("Arial", Font.PLAIN, 12));
		setBounds(100, 100, 450, 307);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setFont(new Font("Arial", Font.PLAIN, 12));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			Btn_Close = new JButton("Close");
			Btn_Close.addActionListener(this);
			Btn_Close.setFont(new Font("Arial", Font.PLAIN, 12));
			Btn_Close.setBounds(338, 231, 84, 28);
			contentPanel.add(Btn_Close);
			// The Close button sends "Cancel" as its command, which is the string actionPerformed
			// checks to hide the dialog.
			Btn_Close.setActionCommand("Cancel");
		}
		{
			btnprint = new JButton("Print");
			// No action command is set here, so Swing uses the button text "Print" as the command
			// that actionPerformed matches.
			btnprint.addActionListener(this);
			btnprint.setFont(new Font("Arial", Font.PLAIN, 12));
			btnprint.setBounds(43, 10, 117, 39);
			contentPanel.add(btnprint);
		}
		{
			JSeparator separator = new JSeparator();
			separator.setBounds(12, 107, 410, 2);
			contentPanel.add(separator);
		}
		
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
		
		JLabel lb_powerStateCaption = new JLabel("Power State :");
		lb_powerStateCaption.setFont(new Font("Arial", Font.PLAIN, 12));
		lb_powerStateCaption.setBounds(208, 22, 84, 15);
		contentPanel.add(lb_powerStateCaption);
		
		lb_powerState = new JLabel("Online");
		lb_powerState.setFont(new Font("Arial", Font.PLAIN, 12));
		lb_powerState.setBounds(291, 22, 129, 15);
		contentPanel.add(lb_powerState);
		
		JLabel display;
		
		display = new JLabel("ServiceDescription :");
		display.setFont(new Font("Arial", Font.PLAIN, 12));
		display.setHorizontalAlignment(SwingConstants.RIGHT);
		display.setBounds(12, 120, 127, 15);
		contentPanel.add(display);

		display = new JLabel("ServiceVersion :");
		display.setFont(new Font("Arial", Font.PLAIN, 12));
		display.setHorizontalTextPosition(SwingConstants.RIGHT);
		display.setHorizontalAlignment(SwingConstants.RIGHT);
		display.setBounds(12, 158, 127, 15);
		contentPanel.add(display);
		
		display = new JLabel("DeviceDescription :");
		display.setFont(new Font("Arial", Font.PLAIN, 12));
		display.setHorizontalTextPosition(SwingConstants.RIGHT);
		display.setHorizontalAlignment(SwingConstants.RIGHT);
		display.setBounds(12, 178, 127, 15);
		contentPanel.add(display);
		
		display = new JLabel("DeviceName :\r\n");
		display.setFont(new Font("Arial", Font.PLAIN, 12));
		display.setHorizontalTextPosition(SwingConstants.RIGHT);
		display.setHorizontalAlignment(SwingConstants.RIGHT);
		display.setBounds(12, 198, 127, 15);
		contentPanel.add(display);
		
		// Each value is a disabled, non-focusable JTextArea with label background and black
		// disabled text, so it reads like a label but can wrap onto several lines.
		txt_ServiceDescription = new JTextArea();
		txt_ServiceDescription.setFont(new Font("Arial", Font.PLAIN, 12));
		txt_ServiceDescription.setBackground(UIManager.getColor("Label.background"));
		txt_ServiceDescription.setEnabled(false);
		txt_ServiceDescription.setFocusable(false);
		txt_ServiceDescription.setEditable(false);
		txt_ServiceDescription.setDisabledTextColor(Color.BLACK);
		txt_ServiceDescription.setAutoscrolls(false);
		// Initial text, shown only until doModal overwrites it with the service's own description.
		txt_ServiceDescription.setText("LABELCO JavaPOS Service, \r\nCopyRight (c) LABELCO.\r\n\r\n");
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
		txt_DeviceDescription.setText("LABELCO Device");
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

	/**
	 * Reads all four values from the service each time it is called, so reopening the dialog shows
	 * current data.
	 */
	public void doModal() {
		txt_DeviceDescription.setText(service.getPhysicalDeviceDescription());
		txt_DeviceName.setText(service.getPhysicalDeviceName());
		txt_ServiceDescription.setText(service.getDeviceServiceDescription());
		// String concatenation turns the returned version into text for setText.
		txt_ServiceVersion.setText(service.getDeviceServiceVersion() + "");
		
		setModal(true);
		// Because the dialog is modal, this call blocks the caller until the dialog is hidden, as
		// the Close button does.
		setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equalsIgnoreCase("Cancel")) {
			// Hides without disposing, which returns control from the blocked setVisible in
			// doModal and lets the same dialog be shown again.
			setVisible(false);
		}else if (e.getActionCommand().equalsIgnoreCase("Print")) {
			// Build a test label in the printer's command language from the current settings
			String sData = "";
			// The SL line with length, gap and type is sent for every paper type except "S". For
			// example, length 1200, gap 24 and type "G" give "SL1200,24,G" followed by CRLF.
			if (!service.getPaperType().equals("S")) {
				sData = "SL" + service.getPaperLength() + "," + service.getGapLength() + "," + service.getPaperType();
				sData += "\r\n";
			}
			
			// Each setting becomes a two-letter command with its value and CRLF. %d needs an
			// integral value, and orientation is inserted as text through %s.
			sData += String.format("SW%d\r\n", service.getPaperWidth());
			sData += String.format("SO%s\r\n", service.getOrientation());
			sData += String.format("SS%d\r\n", service.getPrintSpeed());
			sData += String.format("SD%d\r\n", service.getDensity());
			sData += String.format("SA%d\r\n", service.getOffsetPosition());
			sData += String.format("TA%d\r\n", service.getTearOffPosition());

			
			// These lines are fixed commands at fixed coordinates that do not depend on the
			// service settings.
			sData += "BD100,100,400,620,B,4";sData += "\r\n";
			sData += "BD200,100,202,620,0";sData += "\r\n";
			sData += "BD300,260,302,620,0";sData += "\r\n";
			sData += "BD200,260,400,262,0";sData += "\r\n";
			
			sData += "V130,580,U,40,45,1,N,N,N,3,L,0,'LABELCO JPOS Driver'";sData += "\r\n";
			sData += "V230,570,U,40,40,1,N,N,I,3,L,0,'Label Printer'";sData += "\r\n";
			// The device name is placed between single quotes inside the command, so it becomes
			// the printed text of this line.
			sData += "V330,540,U,40,40,1,B,N,N,3,L,0,'" + service.getPhysicalDeviceName() + "'";sData += "\r\n";
			sData += "B2240,240,Q,1,H,4,3,'http://www.labelco.example'";sData += "\r\n";
			
			// Mode "C" adds CUTy and "R" adds RWDy; any other mode adds CUTn.
			if (service.getOperationMode().equals("C")) {
				sData += "CUTy";sData += "\r\n";
			} else if (service.getOperationMode().equals("R")) {
				sData += "RWDy";sData += "\r\n";
			}else{
				sData += "CUTn";sData += "\r\n";
			}
			
			// P1 is added last, after all settings and drawing commands.
			sData += "P1";sData += "\r\n";
			
			try{
				JPOSLabelPrintData bxlData = new JPOSLabelPrintData();
				// getBytes encodes the commands with the platform's default charset.
				bxlData.setPrintData(sData.getBytes());
				
				service.printOrEnqueue(bxlData, false);
				// A JposException from either the send or the result check lands in the catch, so
				// the label says "Success print." only when both calls return normally.
				service.checkResultCode();
				lb_Result.setText("Success print.");
			}catch(JposException ex){
				// The error code is appended right after the period with no space.
				lb_Result.setText("Fail to print." + ex.getErrorCode());
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * The polling loop reads this flag; stopCheckStatusThread only clears it, so the thread ends
	 * after finishing its current pass instead of being interrupted.
	 */
	boolean runningCheckStatus = false;
	Thread checkStateThread;
	StatusThreadRunnable statusThreadRunnable;
	
	public void runCheckStatusThread(){
		runningCheckStatus = true;
		statusThreadRunnable = new StatusThreadRunnable();
		// Each call creates a new thread and replaces the stored reference; every thread started
		// this way stops on the same flag.
		checkStateThread = new Thread(statusThreadRunnable);
		// As a daemon, the polling thread does not keep the JVM alive once other threads end.
		checkStateThread.setDaemon(true);
		checkStateThread.start();
	}
	
	public void stopCheckStatusThread(){
		runningCheckStatus = false;
	}
	
	class StatusThreadRunnable implements Runnable
	{
		public void run()
		{
			while(runningCheckStatus)
			{
				// Sleeps before each read, so the check boxes and power label refresh about every
				// 50 ms while the flag stays true.
				CommonUtility.Sleep(50);
				
				chckbxCoverOpen.setSelected(service.getCoverOpen());
				chckbxPaperEmpty.setSelected(service.getRecEmpty());
				chckbxPaperNearend.setSelected(service.getRecNearEnd());
				
				lb_powerState.setText(getPowerStateString(service.getPowerState()));
			}
		}
		
		/**
		 * Maps the four JavaPOS power-state constants to their names; any other value yields
		 * "Unknown".
		 */
		private String getPowerStateString(int powerState){
			switch(powerState){
			case JposConst.JPOS_PS_ONLINE:
				return "JPOS_PS_ONLINE";
			case JposConst.JPOS_PS_OFF:
				return "JPOS_PS_OFF";
			case JposConst.JPOS_PS_OFFLINE:
				return "JPOS_PS_OFFLINE";
			case JposConst.JPOS_PS_OFF_OFFLINE:
				return "JPOS_PS_OFF_OFFLINE";
			}
			
			return "Unknown";
		}
	}
}
