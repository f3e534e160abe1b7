/*
 * Runs a JavaPOS interactive health check on one device, either through an external checkhealth
 * script or, when that script is absent, directly with the JavaPOS device classes. executeBatch
 * picks the script name by operating system, runs it with both arguments and returns its collected
 * output; the direct path returns an empty string and reports failures only through an error
 * dialog. Each execute method follows the same open, claim, enable, checkHealth, close sequence on
 * a new device object.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.util.RuntimeStreamer;

import java.io.File;

import javax.swing.JOptionPane;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.MSR;
import jpos.POSPrinter;

import org.apache.commons.lang.SystemUtils;

/**
 * CheckHealth Test Utility
 */
public class UtilityCheckHealth {

	@SuppressWarnings("deprecation")
	public String executeBatch(String deviceNum, String deviceTec) {
		String filename = "checkhealth";

		// Windows looks for checkhealth.bat and Linux for ./checkhealth.sh; on other systems the
		// bare name checkhealth is checked.
		if (SystemUtils.IS_OS_WINDOWS) {
			filename += ".bat";
		} else if (SystemUtils.IS_OS_LINUX) {
			filename = "./" + filename + ".sh";
		}	
		
		String msg = "";
		
		
		// The name is relative, so it is resolved against the JVM working directory.
		if ((new File(filename)).exists()) {
			// found batch file to process device check. so execute batch file.
			String[] cmdString = {filename, deviceNum, deviceTec};

			msg = "";
			try {
				Runtime rt = Runtime.getRuntime();
				
				Process proc = rt.exec(cmdString);

				
				// Both streams are handed to streamers started before waitFor; the returned text
				// is standard output followed by standard error.
				RuntimeStreamer infoStreamer = new RuntimeStreamer(proc.getInputStream());
				RuntimeStreamer errorStreamer = new RuntimeStreamer(proc.getErrorStream());

				infoStreamer.start();
				errorStreamer.start();

				proc.waitFor();
				msg = infoStreamer.contents() + errorStreamer.contents();

			} catch (Throwable t) {
				// Any failure leaves msg empty; the stack trace goes only to standard error.
				t.printStackTrace();
			}

		} else {
			// execute directly by this utility, if batch file is not exist.
			msg = "";
			// deviceNum is matched case-insensitively against category names; any other value
			// falls through to the POSPrinter check.
			if (deviceNum.equalsIgnoreCase("CashDrawer")) {
				this.executeCashDrawer(deviceTec);
			} else if (deviceNum.equalsIgnoreCase("MSR")) {
				this.executeMSR(deviceTec);
			} else if (deviceNum.equalsIgnoreCase("LineDisplay")) {
				this.executeLineDisplay(deviceTec);
			} else {
				this.executePOSPrinter(deviceTec);
			}
		}

		return msg;
	}

	public void executePOSPrinter(String logicalName) {
		POSPrinter printer = new POSPrinter();
		try {
			printer.open(logicalName);
			// claim waits up to 500 ms for exclusive access to the device.
			printer.claim(500);
			printer.setDeviceEnabled(true);
			printer.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
			printer.close();
			printer = null;
		} catch (JposException e) {
			// The device is closed on failure, and an exception from close itself is ignored so
			// the original error message is the one shown.
			try { printer.close(); } catch (JposException ce) { }
			JOptionPane.showMessageDialog(null, e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
			printer = null;
		}
	}
	
	public void executeCashDrawer(String logicalName) {
		CashDrawer cashDrawer = new CashDrawer();
		try {
			cashDrawer.open(logicalName);
			// Same sequence and 500 ms claim timeout as executePOSPrinter.
			cashDrawer.claim(500);
			cashDrawer.setDeviceEnabled(true);
			cashDrawer.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
			cashDrawer.close();
			cashDrawer = null;
		} catch (JposException e) {
			try { cashDrawer.close(); } catch (JposException ce) { }
			JOptionPane.showMessageDialog(null, e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
			cashDrawer = null;
		}
	}
	
	public void executeMSR(String logicalName) {
		MSR msr = new MSR();
		try {
			msr.open(logicalName);
			msr.claim(500);
			msr.setDeviceEnabled(true);
			// Requests the interactive level of health check, as in the other devices.
			msr.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
			msr.close();
			msr = null;
		} catch (JposException e) {
			try { msr.close(); } catch (JposException ce) { }
			JOptionPane.showMessageDialog(null, e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
			msr = null;
		}
	}
	
	public void executeLineDisplay(String logicalName) {
		LineDisplay lineDisplay = new LineDisplay();
		try {
			lineDisplay.open(logicalName);
			lineDisplay.claim(500);
			lineDisplay.setDeviceEnabled(true);
			lineDisplay.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
			lineDisplay.close();
			lineDisplay = null;
		} catch (JposException e) {
			// Close errors are ignored here too, so the dialog shows the error from open, claim,
			// enable or checkHealth.
			try { lineDisplay.close(); } catch (JposException ce) { }
			JOptionPane.showMessageDialog(null, e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
			lineDisplay = null;
		}
	}

}
