/*
 * Runs a JavaPOS health check on one logical device, either through an external checkhealth script
 * or directly in this JVM. executeBatch picks the script name for the operating system. If that
 * relative path exists, it runs the script with the category and logical name as arguments and
 * returns the script's combined output. Otherwise it dispatches on the category to one of the
 * execute methods, which open, claim, enable, health-check and close one device and show any
 * JposException in an error dialog; that path returns an empty string.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.constant.JCLUtilityConst;
import com.bixolon.jpos.util.RuntimeStreamer;
import com.bixolon.jpos.util.SystemProperties;

import java.io.File;

import javax.swing.JOptionPane;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.MSR;
import jpos.POSPrinter;

import org.apache.commons.lang.SystemUtils;

public class UtilityCheckHealth
{
	public UtilityCheckHealth() { }

	/**
	 * On the in-process path a null category throws NullPointerException at the first
	 * equalsIgnoreCase call.
	 */
	public String executeBatch(String category, String LDN)
	{
		String filename = "checkhealth";
		// On an operating system that is neither Windows nor Linux, the name stays plain
		// checkhealth with no extension.
		if (SystemUtils.IS_OS_WINDOWS)
		{
		  // Execute batch file
		  filename = filename + ".bat";
		}
		else if (SystemUtils.IS_OS_LINUX)
		{
		  // Shell script location depends on the build variant
		  if ("STD".equals("DIEBOLD"))
		    filename = ".." + SystemProperties.getFileSeparator() + "bin" + SystemProperties.getFileSeparator() + filename + ".sh";
		  else
		    filename = "./" + filename + ".sh";
		}
		String ret = "";
		// The name is relative, so existence is checked against the current working directory, and
		// this check alone decides between the script and the in-process check.
		File f = new File(filename);
		if (f.exists())
		{
		  // Each value is passed as a separate array item, so a logical name containing spaces
		  // reaches the script as one argument.
		  String cmd[] = { filename, category, LDN };
		  Runtime runtime;
		  Process proc;

		  ret = "";
		  try
		  {
		    runtime = Runtime.getRuntime();
		    proc = runtime.exec(cmd);

		    RuntimeStreamer outputStreamer = new RuntimeStreamer(proc.getInputStream());
		    RuntimeStreamer errorStreamer = new RuntimeStreamer(proc.getErrorStream());

		    // Both streamers are started before waitFor, so both pipes are read while the child
		    // runs; a child that fills an unread pipe can block, and waitFor would then never
		    // return.
		    outputStreamer.start();
		    errorStreamer.start();

            proc.waitFor();

            // Standard output comes first, then standard error, with no separator between them.
            ret = outputStreamer.contents() + errorStreamer.contents();
		  }
          catch (Throwable t)
          {
            // Any failure, including an interrupt during waitFor, is only printed; ret is assigned
            // only by the concatenation, so the method returns an empty string.
            t.printStackTrace();
          }
        }
		else
		{
		  ret = "";
		  if (category.equalsIgnoreCase("CashDrawer"))
		  {
			executeCashDrawer(LDN);
		  }
		  else if (category.equalsIgnoreCase("MSR"))
		  {
			executeMSR(LDN);
		  }
		  else if (category.equalsIgnoreCase("LineDisplay"))
		  {
	    		executeLineDisplay(LDN);
	      }
		  else if (category.equalsIgnoreCase("LabelPrinter"))
		  {
	    		executeLabelPrinter(LDN);
	      }
		  else
		  {
	    		// Any category not matched above, including POSPrinter or an unknown name, falls
	    		// through to the POS printer check.
	    		executePOSPrinter(LDN);
	      }
        }
		return ret;
	}

        /**
         * The steps must run in this order, because JavaPOS requires an open, claimed and enabled
         * device before checkHealth; claim waits up to 500 milliseconds for exclusive access.
         */
        public void executePOSPrinter(String LDN)
        {
          POSPrinter device =	new POSPrinter();
          
          try
          {
            device.open(LDN);
            device.claim(500);
            device.setDeviceEnabled(true);
            device.checkHealth(3);
            // Closing an open device also releases its claim.
            device.close();
          }
          catch (JposException e)
          {
            // Close is attempted whichever step failed, even open, and its own exception is
            // dropped so that the original error is the one shown.
            try { device.close(); } catch (JposException ce) { }
            JOptionPane.showMessageDialog(null, e.getMessage(), JCLUtilityConst.MessageBoxTitle, JOptionPane.ERROR_MESSAGE);
          }
          finally
          {
            device = null;
          }
        }

        /**
         * Follows the same sequence and error handling as executePOSPrinter, but for a cash
         * drawer.
         */
        public void executeCashDrawer(String LDN)
        {
          CashDrawer device =	new CashDrawer();

          try
          {
            device.open(LDN);
            device.claim(500);
            device.setDeviceEnabled(true);
            device.checkHealth(3);
            device.close();
          }
          catch (JposException e)
          {
            try { device.close(); } catch (JposException ce) { }
            JOptionPane.showMessageDialog(null, e.getMessage(), JCLUtilityConst.MessageBoxTitle, JOptionPane.ERROR_MESSAGE);
          }
          finally
          {
            device = null;
          }
        }

        public void executeMSR(String LDN)
        {
          MSR device =	new MSR();

          try
          {
            device.open(LDN);
            device.claim(500);
            device.setDeviceEnabled(true);
            device.checkHealth(3);
            device.close();
          }
          catch (JposException e)
          {
            try { device.close(); } catch (JposException ce) { }
            JOptionPane.showMessageDialog(null, e.getMessage(), JCLUtilityConst.MessageBoxTitle, JOptionPane.ERROR_MESSAGE);
          }
          finally
          {
            device = null;
          }
        }

        public void executeLineDisplay(String LDN)
        {
          LineDisplay device =	new LineDisplay();

          try
          {
            device.open(LDN);
            device.claim(500);
            device.setDeviceEnabled(true);
            device.checkHealth(3);
            device.close();
          }
          catch (JposException e)
          {
            try { device.close(); } catch (JposException ce) { }
            JOptionPane.showMessageDialog(null, e.getMessage(), JCLUtilityConst.MessageBoxTitle, JOptionPane.ERROR_MESSAGE);
          }
          finally
          {
            device = null;
          }
        }

        public void executeLabelPrinter(String LDN)
        {
          POSPrinter device = new POSPrinter();

          try
          {
            device.open(LDN);
            // A timeout of 0 makes claim fail at once if the device is held elsewhere, unlike the
            // 500 millisecond wait used for the other categories.
            device.claim(0);
            device.setDeviceEnabled(true);
            device.checkHealth(3);
            device.close();
          }
          catch (JposException e)
          {
            try { device.close(); } catch (JposException ce) { }
            JOptionPane.showMessageDialog(null, e.getMessage(), JCLUtilityConst.MessageBoxTitle, JOptionPane.ERROR_MESSAGE);
          }
          finally
          {
            device = null;
          }
        }
}
