/*
 * Builds a fixed-layout dialog for the interactive cash drawer health check. Its Open Drawer
 * button calls openDrawer on the service, while a daemon thread polls the service and mirrors the
 * drawer state and power state into the dialog's controls. Callers start the polling thread, call
 * doModal, which blocks until Close or the window's close button hides the dialog, and then stop
 * the thread. The runningCheckStatus flag is shared between the caller's thread, which sets it,
 * and the polling loop, which reads it.
 */
package com.bixolon.jpos.services.cashdrawer.command;

import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService12;

/**
 * This class is Dialog form.
 * 
 */

public class CashdrawerWindow extends JDialog implements ActionListener {
	private static final long serialVersionUID = -2485372486588689225L;
	StandardCashdrawerService service;
	JLabel result;
	private final JPanel contentPanel = new JPanel();

	public CashdrawerWindow(StandardCashdrawerService service) {
		setResizable(false);

		this.service = service;

		setTitle("CheckHealth - " + service.getPhysicalDeviceName());
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 172);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, each control is placed only by its own setBounds call.
		contentPanel.setLayout(null);

		JButton btnOpenDrawer = new JButton("Open Drawer");
		btnOpenDrawer.addActionListener(this);
		btnOpenDrawer.setBounds(33, 20, 162, 42);
		contentPanel.add(btnOpenDrawer);

		tBox_OpenResult = new JTextField();
		tBox_OpenResult.setHorizontalAlignment(SwingConstants.CENTER);
		tBox_OpenResult.setText("- Open Drawer result -");
		tBox_OpenResult.setBounds(33, 72, 162, 21);
		contentPanel.add(tBox_OpenResult);
		tBox_OpenResult.setColumns(10);

		chk_OpenDrawer = new JCheckBox("Drawer Open");
		chk_OpenDrawer.setBounds(220, 40, 127, 23);
		contentPanel.add(chk_OpenDrawer);

		JLabel lblNewLabel = new JLabel("Power State :");
		lblNewLabel.setBounds(219, 20, 100, 15);
		contentPanel.add(lblNewLabel);

		tBox_PowerState = new JTextField();
		tBox_PowerState.setText("Unknown");
		tBox_PowerState.setBounds(320, 17, 77, 21);
		contentPanel.add(tBox_PowerState);
		tBox_PowerState.setColumns(10);

		cancelButton = new JButton("Close");
		cancelButton.addActionListener(this);
		cancelButton.setBounds(330, 95, 92, 29);
		contentPanel.add(cancelButton);
	}

	/**
	 * Hiding the dialog on close lets the blocked doModal call return, so the caller can stop the
	 * polling thread.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
		}
		super.processWindowEvent(e);
	}

	/** Shows the dialog modally. */
	public void doModal() {
		setModal(true);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Action commands are the button labels, so changing a button's text changes which branch
		// runs.
		if (event.getActionCommand().equals("Close")) {
			setVisible(false);
		} else if (event.getActionCommand().equals("Open Drawer")) {
			// An openDrawer failure is ignored here; the result appears only through the text set
			// by the polling thread.
			try {
				((CashDrawerService12) service).openDrawer();
				CommonUtility.Sleep(300L);
			} catch (JposException e) {
			}
		}

	}

	public void runCheckStatusThread() {
		runningCheckStatus = true;
		statusThreadRunnable = new StatusThreadRunnable();
		checkStateThread = new Thread(statusThreadRunnable);
		checkStateThread.setDaemon(true);
		checkStateThread.start();
	}

	/**
	 * join waits for the loop to see the cleared flag, which can take one 50 ms sleep plus the
	 * service calls of the current pass.
	 */
	public void stopCheckStatusThread() {
		runningCheckStatus = false;
		try {
			checkStateThread.join();
		} catch (InterruptedException e) {
		}
	}

	Thread checkStateThread;
	StatusThreadRunnable statusThreadRunnable;
	boolean runningCheckStatus = false;
	private JTextField tBox_OpenResult;
	private JCheckBox chk_OpenDrawer;
	private JButton cancelButton;
	private JTextField tBox_PowerState;

	class StatusThreadRunnable implements Runnable {
		boolean initTextbox = true;

		public void run() {
			boolean opened = false;
			boolean preOpened = false;

			// preOpened starts false, so a drawer that is already open shows Success Open Drawer
			// on the first pass, while a closed drawer shows no text until it changes.
			while (runningCheckStatus) {
				opened = service.getDrawerOpened();
				chk_OpenDrawer.setSelected(opened);
				CommonUtility.Sleep(50L);
				if (preOpened != opened) {
					if (opened) {
						service.setCheckHealthText("CashDrawer opened");
						tBox_OpenResult.setText("Success Open Drawer");
					} else {
						service.setCheckHealthText("CashDrawer Closed");
						tBox_OpenResult.setText("CashDrawer Closed");
					}
					preOpened = opened;
				}

				// Power state text is refreshed on every pass; a value other than the four listed
				// leaves the previous text.
				if (service.getPowerState() == JposConst.JPOS_PS_UNKNOWN) {
					tBox_PowerState.setText("Unknown");
				}

				else if (service.getPowerState() == JposConst.JPOS_PS_ONLINE) {
					tBox_PowerState.setText("Online");
				} else if (service.getPowerState() == JposConst.JPOS_PS_OFFLINE) {
					tBox_PowerState.setText("Offline");
				} else if (service.getPowerState() == JposConst.JPOS_PS_OFF_OFFLINE) {
					tBox_PowerState.setText("Off_Offline");
				}
			}
		}
	}
}
