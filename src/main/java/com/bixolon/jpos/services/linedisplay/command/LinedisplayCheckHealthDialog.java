/*
 * Small Swing dialog that runs an interactive health check against a line display service. The
 * service constructor builds the layout through the no-argument constructor, then attaches the
 * service and window settings. doModal shows the dialog and blocks until it is hidden. Both
 * buttons report to actionPerformed, which tells them apart by their action command strings: Test
 * writes a two-line message naming the physical device to the display, and Close hides the dialog.
 */
package com.bixolon.jpos.services.linedisplay.command;

import com.bixolon.jpos.services.linedisplay.StandardLinedisplayService;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jpos.JposException;
import jpos.LineDisplayConst;

public class LinedisplayCheckHealthDialog extends JDialog implements ActionListener{
	public StandardLinedisplayService service;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Opens the dialog without a service, showing the layout only.
		try {
			LinedisplayCheckHealthDialog dialog = new LinedisplayCheckHealthDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	
	public LinedisplayCheckHealthDialog(StandardLinedisplayService lineservice){
		// Builds all components first, since Java requires this() as the first statement; service
		// is then set for the Test handler.
		this();
		service = lineservice;
		setTitle("Line Display Check Health - Interactive");
		setAlwaysOnTop(true);
		setResizable(false);
	}
	
	public LinedisplayCheckHealthDialog() {
		setFont(new Font("Arial", Font.PLAIN, 12));
		setBounds(100, 100, 335, 154);
		getContentPane().setLayout(new BorderLayout());
		// contentsPanel already exists here because field initializers run before the constructor
		// body, even though its declaration appears further down.
		contentsPanel.setFont(new Font("Arial", Font.PLAIN, 12));
		contentsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentsPanel, BorderLayout.CENTER);
		// With a null layout, every component is placed by its setBounds pixel rectangle.
		contentsPanel.setLayout(null);
		
		lb_Label1 = new JLabel("BIXOLON LineDisplay");
		lb_Label1.setFont(new Font("Arial", Font.PLAIN, 12));
		lb_Label1.setBounds(12, 30, 150, 25);
		contentsPanel.add(lb_Label1);
		
		lb_Label2 = new JLabel("CheckHealth test");
		lb_Label2.setFont(new Font("Arial", Font.PLAIN, 12));
		lb_Label2.setBounds(12, 50, 150, 25);
		contentsPanel.add(lb_Label2);
		
		btn_Test = new JButton("Test");
		btn_Test.addActionListener(this);
		btn_Test.setFont(new Font("Arial", Font.PLAIN, 12));
		btn_Test.setBounds(200, 30, 100, 25);
		contentsPanel.add(btn_Test);
		btn_Test.setActionCommand("Test");
		
		btn_Close = new JButton("Close");
		btn_Close.addActionListener(this);
		btn_Close.setFont(new Font("Arial", Font.PLAIN, 12));
		btn_Close.setBounds(200, 60, 100, 25);
		contentsPanel.add(btn_Close);
		// The Close button sends "Cancel", which is the string actionPerformed checks for.
		btn_Close.setActionCommand("Cancel");
	}
	JPanel contentsPanel = new JPanel();
	JLabel lb_Label1;
	JLabel lb_Label2;
	JButton btn_Close;
	JButton btn_Test;

	public void doModal(){
		// setModal must come before setVisible so that setVisible blocks the caller until the
		// dialog is hidden.
		setModal(true);
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equalsIgnoreCase("Cancel")){
			// Hides rather than disposes, so a later doModal can show the same dialog again.
			setVisible(false);
		}else if(e.getActionCommand().equalsIgnoreCase("Test")){
			String message = "ChkHealthInteractive\r\n";
			message += "Device : " + service.getPhysicalDeviceName();
			try {
				// Writes at row 0, column 0; a JposException is printed and not passed on, so the
				// dialog stays open.
				service.displayTextAt(0, 0, message, LineDisplayConst.DISP_DT_NORMAL);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}	
	}
}
