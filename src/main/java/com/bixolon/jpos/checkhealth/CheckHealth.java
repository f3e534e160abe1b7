/*
 * Runs one interactive JavaPOS health check on a device chosen from the command line, where the
 * first argument names the device category and the second its logical device name. main picks the
 * matching execute method, which opens, claims, enables and checks that device, then closes it.
 * Any JposException from these steps is shown in an error dialog titled with the device name, and
 * the process then exits.
 */
package com.bixolon.jpos.checkhealth;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.MSR;
import jpos.POSPrinter;

public class CheckHealth {

	/**
	 * Error dialog title, set by each execute method before the device is opened so that failures
	 * name the device being checked.
	 */
	private String title;
	
	public static void main(String args[]){
		// With fewer than two arguments, returns without checking any device.
		if(args.length < 2){
			return;
		}
		String category = args[0];
		String name = args[1];
		
		// Categories match case-insensitively, and an unknown category runs no check before
		// exiting.
		if(category.equalsIgnoreCase("POSPrinter")){
			new CheckHealth().executePOSPrinter(name);
		}else
		if(category.equalsIgnoreCase("LabelPrinter")){
			// Label printers go through the same POSPrinter control as receipt printers.
			new CheckHealth().executeLabelPrinter(name);;
		}else
		if(category.equalsIgnoreCase("CashDrawer")){
			new CheckHealth().executeCashDrawer(name);;
		}else
		if(category.equalsIgnoreCase("MSR")){
			new CheckHealth().executeMSR(name);;
		}else
		if(category.equalsIgnoreCase("LineDisplay")){
			new CheckHealth().executeLineDisplay(name);;
		}
		// Exits with status 0 even when a check failed, since failures are only reported in the
		// dialog.
		System.exit(0);
	}

	public void executePOSPrinter(String LDN){
		POSPrinter device = new POSPrinter();
		title = "Check Health - Interactive : " + LDN;
		try{
			// JavaPOS requires open, then claim, then enable before checkHealth, and a claim
			// timeout of 0 fails at once if the device is already claimed.
			device.open(LDN);
			device.claim(0);
			device.setDeviceEnabled(true);
			device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);

			device.close();
			device = null;
		}catch(JposException e){
			javax.swing.JOptionPane.showMessageDialog(null,
					e.getMessage(), title,
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}finally{
			device = null;
		}
	}

	public void executeLabelPrinter(String LDN){
		POSPrinter device = new POSPrinter();
		title = "Check Health - Interactive : " + LDN;
		try{
			device.open(LDN);
			device.claim(0);
			device.setDeviceEnabled(true);
			device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);

			device.close();
			device = null;
		}catch(JposException e){
			javax.swing.JOptionPane.showMessageDialog(null,
					e.getMessage(), title,
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}finally{
			device = null;
		}
	}

	public void executeCashDrawer(String LDN){
		CashDrawer device = new CashDrawer();
		title = "Check Health - Interactive : " + LDN;
		try{
			device.open(LDN);
			device.claim(0);
			device.setDeviceEnabled(true);
			device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);

			device.close();
			device = null;
		}catch(JposException e){
			javax.swing.JOptionPane.showMessageDialog(null,
					e.getMessage(), title,
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}finally{
			device = null;
		}
	}

	public void executeMSR(String LDN){
		MSR device = new MSR();
		title = "Check Health - Interactive : " + LDN;
		try{
			device.open(LDN);
			device.claim(0);
			device.setDeviceEnabled(true);
			device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);

			device.close();
			device = null;
		}catch(JposException e){
			javax.swing.JOptionPane.showMessageDialog(null,
					e.getMessage(), title,
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}finally{
			device = null;
		}
	}

	public void executeLineDisplay(String LDN){
		// Same sequence as executePOSPrinter, applied to a LineDisplay control.
		LineDisplay device = new LineDisplay();
		title = "Check Health - Interactive : " + LDN;
		try{
			device.open(LDN);
			device.claim(0);
			device.setDeviceEnabled(true);
			device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);

			device.close();
			device = null;
		}catch(JposException e){
			javax.swing.JOptionPane.showMessageDialog(null,
					e.getMessage(), title,
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}finally{
			device = null;
		}
	}
}
