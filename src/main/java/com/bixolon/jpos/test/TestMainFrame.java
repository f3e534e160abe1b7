/*
 * Starts a Swing test window with one tab per device category named in a device property, and
 * reloads a tab's device list whenever that tab becomes selected. main builds the frame on the
 * event thread after setting the static showAdditional flag from the command-line arguments.
 * initialize creates all four device panels but adds a tab only when its category name occurs in
 * the DEVCAT_LIST value. stateChanged maps the selected tab title back to its panel and asks it to
 * rebuild its list.
 */
package com.bixolon.jpos.test;

import com.bixolon.jpos.prop.PropUtil;
import com.bixolon.jpos.test.cashdrawer.CashDrawerPanel;
import com.bixolon.jpos.test.linedisplay.LineDisplayPanel;
import com.bixolon.jpos.test.msr.MSRPanel;
import com.bixolon.jpos.test.posprinter.POSPrinterPanel;

import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TestMainFrame implements ChangeListener{

	public static boolean showAdditional = true;
	private JFrame frmJposTest;
	private JTabbedPane tbPn_Category;
	private POSPrinterPanel pn_POSPrinter;
	private CashDrawerPanel pn_CashDrawer;
	private MSRPanel pn_MSR;
	private LineDisplayPanel pn_LineDisplay;
	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// showAdditional is true only for exactly one argument equal to "qc"; no
					// arguments, two arguments or any other text set it false.
					if (args == null || args.length != 1 || !args[0].equals("qc")) {
						showAdditional = false;
					} else {
						showAdditional = true;						
					}
					TestMainFrame window = new TestMainFrame();
					window.frmJposTest.setVisible(true);
				} catch (Exception e) {
					// A failure while building the frame only prints its message, and the window
					// is then never shown.
					System.out.println(e.getMessage());
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public TestMainFrame() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmJposTest = new JFrame();
		frmJposTest.getContentPane().setFont(new Font("Arial", Font.PLAIN, 12));
		frmJposTest.setFont(new Font("Arial", Font.PLAIN, 12));
		frmJposTest.setTitle("BIXOLON JPOS Test Program");
		frmJposTest.setBounds(100, 100, 820, 620);
		frmJposTest.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout every child is placed only by its setBounds rectangle.
		frmJposTest.getContentPane().setLayout(null);
		
		tbPn_Category = new JTabbedPane(JTabbedPane.TOP);
		tbPn_Category.addChangeListener(this);
		tbPn_Category.setFont(new Font("Arial", Font.PLAIN, 12));
		tbPn_Category.setBounds(0, 0, 804, 782);
		frmJposTest.getContentPane().add(tbPn_Category);
		
		// Tabs are chosen by substring matching on this value; for example "POSPrinter,MSR" adds
		// only the POSPrinter and MSR tabs.
		String strSupportedCategories = PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "DEVCAT_LIST", "");
		
		// Each panel is assigned to its field before its tab is added, because adding the first
		// tab selects it and calls stateChanged, which reads these fields.
		pn_POSPrinter = new POSPrinterPanel();
		pn_POSPrinter.setFont(new Font("Arial", Font.PLAIN, 12));
		if(strSupportedCategories.contains("POSPrinter"))
			tbPn_Category.addTab("POSPrinter", null, pn_POSPrinter, null);

		pn_CashDrawer = new CashDrawerPanel();
		pn_CashDrawer.setFont(new Font("Arial", Font.PLAIN, 12));
		if(strSupportedCategories.contains("CashDrawer"))
			tbPn_Category.addTab("CashDrawer", null, pn_CashDrawer, null);
		
		pn_MSR = new MSRPanel();
		pn_MSR.setFont(new Font("Arial", Font.PLAIN, 12));
		if(strSupportedCategories.contains("MSR"))
			tbPn_Category.addTab("MSR", null, pn_MSR, null);
			
		pn_LineDisplay = new LineDisplayPanel();
		if(strSupportedCategories.contains("LineDisplay"))
			tbPn_Category.addTab("LineDisplay", null, pn_LineDisplay, null);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Tab titles equal the category names passed to addTab, so the title alone picks the
		// panel; a title matching none of the four does nothing.
		String strTabName = tbPn_Category.getTitleAt(tbPn_Category.getSelectedIndex());
		if("POSPrinter".equals(strTabName))
			pn_POSPrinter.initializeDeviceList();
		else if("CashDrawer".equals(strTabName))
			pn_CashDrawer.initializeDeviceList();
		else if("MSR".equals(strTabName))
			pn_MSR.initializeDeviceList();
		else if("LineDisplay".equals(strTabName))
			pn_LineDisplay.initializeDeviceList();
	}
}
