/*
 * Runs a device health check for a logical device name in one of two ways. If a "checkhealth"
 * script exists in the working directory, it runs the script with the category and name as
 * arguments and returns the script's output followed by its error output. Otherwise it runs an
 * interactive JavaPOS check on the device of the matching category and returns an empty string.
 * The four device methods follow the same order of open, claim, enable, checkHealth and close; on
 * a JposException they close the device and show an error dialog.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.constant.JCLUtilityConst;
import com.bixolon.jpos.util.RuntimeStreamer;

import java.io.File;

import javax.swing.JOptionPane;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.MSR;
import jpos.POSPrinter;

import org.apache.commons.lang.SystemUtils;

public class UtilityCheckHealth {

	public UtilityCheckHealth() {
	}

	public String executeBatch(String category, String LDN)
	{
		String filename = "checkhealth";
		
		// On Windows the name becomes "checkhealth.bat" and on Linux "./checkhealth.sh"; on any
		// other system the bare "checkhealth" is checked.
		if (SystemUtils.IS_OS_WINDOWS) {
			filename += ".bat";
		}
		else if (SystemUtils.IS_OS_LINUX) {
	        filename = "./" + filename + ".sh";
	    }
		
		String ret = "";
		
		File f = new File(filename);		
		
		// A missing script is not an error: control falls through to the direct JavaPOS path.
		if(f.exists())
		{
			String[] cmd = new String[3];
			cmd[0] = filename;
			cmd[1] = category;
			cmd[2] = LDN;
			
			ret = "";
			
			Runtime runtime = null;
			Process proc = null;
			RuntimeStreamer outputStreamer = null;
			RuntimeStreamer errorStreamer = null;				
			
			try {
			
				runtime = Runtime.getRuntime();
				// Passing an array makes the category and name separate arguments, so spaces in
				// them are not split.
				proc = runtime.exec(cmd);
				
				
				// Create a new RuntimeStreamer object to handle the captured output;
				// create another object for captured error output.
				outputStreamer =
				new RuntimeStreamer(proc.getInputStream());
				errorStreamer =
				new RuntimeStreamer(proc.getErrorStream());
				
				// Start the input-capture threads.
				outputStreamer.start();
				// Both streams are drained on their own threads before waitFor, so the child
				// cannot stall on a full output pipe.
				errorStreamer.start();

				// Output and error text are joined whole, not interleaved, so all error text comes
				// after all normal output.
				proc.waitFor();
				
				// Get the captured output from the RuntimeStreamer objects.
				ret = outputStreamer.contents() + errorStreamer.contents();
			} catch (Throwable t) {
			// Print the exception stack trace to console
				t.printStackTrace();
			}			
		}else{
			ret = "";
			// No script available: run the check health directly through JavaPOS
			if(category.equalsIgnoreCase("CashDrawer")){
				executeCashDrawer(LDN);
			}else if(category.equalsIgnoreCase("MSR")){
				executeMSR(LDN);
			}else if(category.equalsIgnoreCase("LineDisplay")){
				executeLineDisplay(LDN);
			}else{
				// Any category other than the three matched above, ignoring case, is treated as a
				// POS printer.
				executePOSPrinter(LDN);
			}
		}
		
		return ret;
	}
	
	public void executePOSPrinter(String LDN) {
		POSPrinter device = new POSPrinter();
		try {
			device.open(LDN);
			// Waits up to 500 ms for exclusive access; the device must be claimed and enabled
			// before checkHealth.
			device.claim(500);
			device.setDeviceEnabled(true);
			
			// interactive check health
			device.checkHealth(3);
			device.close();
			device = null;
		} catch (JposException e) {
			// Close is tried even when open itself failed, and its own exception is dropped so the
			// original message still reaches the dialog.
			try { device.close(); } catch (JposException ce) { }
			JOptionPane.showMessageDialog(null, e.getMessage(),
					JCLUtilityConst.MessageBoxTitle,
					JOptionPane.ERROR_MESSAGE);
			device = null;
		}
	}
	
	public void executeCashDrawer(String LDN) {
		CashDrawer device = new jpos.CashDrawer();
		try {
			device.open(LDN);
			device.claim(500);
			device.setDeviceEnabled(true);
			
			device.checkHealth(3);
			device.close();
			device = null;
		} catch (JposException e) {
			try { device.close(); } catch (JposException ce) { }
			JOptionPane.showMessageDialog(null, e.getMessage(),
					JCLUtilityConst.MessageBoxTitle,
					JOptionPane.ERROR_MESSAGE);
			device = null;
		}		
	}	
	
	public void executeMSR(String LDN) {
		MSR device = new jpos.MSR();
		try {
			device.open(LDN);
			device.claim(500);
			device.setDeviceEnabled(true);
			
			device.checkHealth(3);
			device.close();
			device = null;
		} catch (JposException e) {
			try { device.close(); } catch (JposException ce) { }
			JOptionPane.showMessageDialog(null, e.getMessage(),
					JCLUtilityConst.MessageBoxTitle,
					JOptionPane.ERROR_MESSAGE);
			device = null;
		}		
	}	
	
	public void executeLineDisplay(String LDN) {
		LineDisplay device = new jpos.LineDisplay();
		try {
			device.open(LDN);
			device.claim(500);
			device.setDeviceEnabled(true);
			
			device.checkHealth(3);
			device.close();
			device = null;
		} catch (JposException e) {
			try { device.close(); } catch (JposException ce) { }
			JOptionPane.showMessageDialog(null, e.getMessage(),
					JCLUtilityConst.MessageBoxTitle,
					JOptionPane.ERROR_MESSAGE);
			device = null;
		}		
	}		
	
}
