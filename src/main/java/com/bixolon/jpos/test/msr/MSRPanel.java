/*
 * A Swing test panel for a JavaPOS magnetic stripe reader. It fills a combo box with the MSR
 * entries from jpos.xml, then drives the selected device through open, claim, enable, release and
 * close from buttons, and sets its properties from checkboxes. Swiped track data and device events
 * reach the inner EventListener, which fills the track fields and appends lines to the message
 * area. The inputCheckBoxValue flag is shared by all checkbox listeners: code sets it around its
 * own setSelected calls so that those updates are not sent back to the device.
 */
package com.bixolon.jpos.test.msr;

import com.bixolon.jpos.jclutility.editor.ConfigurationManager;

import java.awt.Dimension;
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
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jpos.JposException;
import jpos.MSR;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * Uses absolute pixel bounds for every child, and is the ActionListener for the Open, Close,
 * Claim, Release and O/A/D/C/E buttons.
 */
public class MSRPanel extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = -3807771423708151070L;
	private JTextField tBox_Track1;
	private JTextField tBox_Track2;
	private JTextField tBox_Track3;
	private JComboBox cbBox_DeviceList;
	private MSR msr;
	/**
	 * Holds the combo box selection taken by the last open(), and is reused in the open, claim,
	 * release and close failure dialogs.
	 */
	String logicalName = "";
	boolean bOpen = false;
	/**
	 * Guard flag: while true, the checkbox item listeners ignore state changes, so programmatic
	 * setSelected calls do not call the device.
	 */
	private boolean inputCheckBoxValue = false;
	private JCheckBox chckbxDeviceenable;
	private JCheckBox chckbxDataeventenable;
	private JCheckBox chckbxAutodisable;
	private JTextArea tBox_MSRStatus;
	private JScrollPane scrollPane;
	/**
	 * A single instance is registered for status-update, direct I/O, data and error events.
	 */
	private EventListener eventListener = new EventListener();
	private JButton btn_MSROpen;
	private JButton btn_MSRClose;
	private JButton btn_MSRClaim;
	private JButton btn_MSRRelease;
	private JButton btn_GetTrackToRead;
	private JButton btn_SetTrackToRead;
	private JCheckBox chckbxTrack1;
	private JCheckBox chckbxTrack2;
	private JCheckBox chckbxTrack3;
	private JCheckBox chckbxTrack4;
	private JButton button;

	public MSRPanel() {
		inputCheckBoxValue = false;
		msr = new MSR();
		// A null layout means each component needs the explicit setBounds rectangle given below.
		setLayout(null);

		scrollPane = new JScrollPane();
		scrollPane.setBounds(9, 286, 209, 267);
		add(scrollPane);

		tBox_MSRStatus = new JTextArea();
		scrollPane.setViewportView(tBox_MSRStatus);

		JLabel label_1 = new JLabel("Device Message");
		label_1.setFont(new Font("Arial", Font.PLAIN, 12));
		label_1.setBounds(9, 261, 121, 15);
		add(label_1);

		JPanel panel_1 = new JPanel();
		panel_1.setFont(new Font("Arial", Font.PLAIN, 12));
		panel_1.setLayout(null);
		panel_1.setPreferredSize(new Dimension(5, 5));
		panel_1.setBounds(0, 21, 219, 99);
		add(panel_1);

		JLabel label_2 = new JLabel("Logical Name");
		label_2.setFont(new Font("Arial", Font.PLAIN, 12));
		label_2.setHorizontalAlignment(SwingConstants.LEFT);
		label_2.setBounds(12, 5, 110, 15);
		panel_1.add(label_2);

		btn_MSROpen = new JButton("Open");
		btn_MSROpen.addActionListener(this);
		btn_MSROpen.setFont(new Font("Arial", Font.PLAIN, 12));
		btn_MSROpen.setBounds(12, 44, 97, 23);
		panel_1.add(btn_MSROpen);

		btn_MSRClaim = new JButton("Claim");
		btn_MSRClaim.addActionListener(this);
		btn_MSRClaim.setFont(new Font("Arial", Font.PLAIN, 12));
		btn_MSRClaim.setBounds(12, 66, 97, 23);
		panel_1.add(btn_MSRClaim);

		btn_MSRRelease = new JButton("Release");
		btn_MSRRelease.addActionListener(this);
		btn_MSRRelease.setFont(new Font("Arial", Font.PLAIN, 12));
		btn_MSRRelease.setBounds(110, 66, 97, 23);
		panel_1.add(btn_MSRRelease);

		btn_MSRClose = new JButton("Close");
		btn_MSRClose.addActionListener(this);
		btn_MSRClose.setFont(new Font("Arial", Font.PLAIN, 12));
		btn_MSRClose.setBounds(110, 44, 97, 23);
		panel_1.add(btn_MSRClose);

		cbBox_DeviceList = new JComboBox();
		cbBox_DeviceList.setBounds(12, 21, 195, 21);
		panel_1.add(cbBox_DeviceList);

		JLabel label_3 = new JLabel("State : Unknown");
		label_3.setFont(new Font("Arial", Font.PLAIN, 12));
		label_3.setBounds(87, 5, 131, 15);
		add(label_3);

		chckbxDeviceenable = new JCheckBox("DeviceEnable");
		// Sends each user toggle to setDeviceEnabled. If the call fails, the checkbox is flipped
		// back so it keeps matching the device.
		chckbxDeviceenable.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				boolean selected = (event.getStateChange() == ItemEvent.SELECTED);

				if (!inputCheckBoxValue) {
					try { 
						if (event.getStateChange() == ItemEvent.DESELECTED) {
							msr.setDeviceEnabled(false);
						} else {
							msr.setDeviceEnabled(true);
							// After a successful enable, the track checkboxes are refreshed from
							// the device's current tracksToRead mask.
							getTracksToRead();
						}
					} catch (JposException je) {
						JOptionPane.showMessageDialog(null, "Exception in setDeviceEnabled: " + je.getMessage(),
								"Exception", JOptionPane.ERROR_MESSAGE);
						// The guard is raised before the revert, because setSelected fires
						// itemStateChanged again and would otherwise repeat the failed device
						// call.
						inputCheckBoxValue = true;
						chckbxDeviceenable.setSelected(!selected);
						inputCheckBoxValue = false;
					}
				}
			}
		});
		chckbxDeviceenable.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxDeviceenable.setBounds(10, 176, 101, 23);
		add(chckbxDeviceenable);

		JLabel lblTrack = new JLabel("Track1");
		lblTrack.setFont(new Font("Arial", Font.PLAIN, 12));
		lblTrack.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTrack.setBounds(250, 142, 60, 15);
		add(lblTrack);

		tBox_Track1 = new JTextField();
		tBox_Track1.setFont(new Font("Arial", Font.PLAIN, 12));
		tBox_Track1.setColumns(10);
		tBox_Track1.setBounds(322, 139, 435, 21);
		add(tBox_Track1);

		JLabel lblTrack_1 = new JLabel("Track2");
		lblTrack_1.setFont(new Font("Arial", Font.PLAIN, 12));
		lblTrack_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTrack_1.setBounds(250, 170, 60, 15);
		add(lblTrack_1);

		tBox_Track2 = new JTextField();
		tBox_Track2.setFont(new Font("Arial", Font.PLAIN, 12));
		tBox_Track2.setColumns(10);
		tBox_Track2.setBounds(322, 167, 435, 21);
		add(tBox_Track2);

		JLabel lblTrack_2 = new JLabel("Track3");
		lblTrack_2.setFont(new Font("Arial", Font.PLAIN, 12));
		lblTrack_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTrack_2.setBounds(250, 198, 60, 15);
		add(lblTrack_2);

		tBox_Track3 = new JTextField();
		tBox_Track3.setFont(new Font("Arial", Font.PLAIN, 12));
		tBox_Track3.setColumns(10);
		tBox_Track3.setBounds(322, 195, 435, 21);
		add(tBox_Track3);

		JLabel lblTracktoread = new JLabel("trackToRead");
		lblTracktoread.setBounds(244, 39, 76, 15);
		add(lblTracktoread);

		btn_SetTrackToRead = new JButton("Set");
		btn_SetTrackToRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Builds the mask from the four checkboxes. For example, track1 and track3 checked
				// gives 1 | 4 = 5.
				int val = 0;
				boolean checked = false;

				// Track bits: 1 = track1, 2 = track2, 4 = track3, 8 = track4
				checked = chckbxTrack1.isSelected();
				if (checked == true) {
					val |= 1;
				}
				checked = chckbxTrack2.isSelected();
				if (checked == true) {
					val |= 2;
				}
				checked = chckbxTrack3.isSelected();
				if (checked == true) {
					val |= 4;
				}
				checked = chckbxTrack4.isSelected();
				if (checked == true) {
					val |= 8;
				}

				try {
					// On failure only a dialog is shown, and the checkboxes keep the state the
					// user picked.
					msr.setTracksToRead(val);
				} catch (JposException e) {
					JOptionPane.showMessageDialog(null, "Exception in setTracksToRead : " + e.getMessage(),
							"Exception", JOptionPane.ERROR_MESSAGE);
				}

			}
		});
		btn_SetTrackToRead.setBounds(628, 35, 64, 23);
		add(btn_SetTrackToRead);

		btn_GetTrackToRead = new JButton("Get");
		btn_GetTrackToRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getTracksToRead();
			}
		});
		btn_GetTrackToRead.setBounds(693, 35, 64, 23);
		add(btn_GetTrackToRead);

		chckbxTrack1 = new JCheckBox("track1");
		chckbxTrack1.setBounds(328, 35, 70, 23);
		add(chckbxTrack1);

		chckbxTrack2 = new JCheckBox("track2");
		chckbxTrack2.setBounds(402, 35, 70, 23);
		add(chckbxTrack2);

		chckbxTrack3 = new JCheckBox("track3");
		chckbxTrack3.setBounds(476, 35, 70, 23);
		add(chckbxTrack3);

		chckbxTrack4 = new JCheckBox("track4");
		chckbxTrack4.setBounds(550, 35, 70, 23);
		add(chckbxTrack4);

		JSeparator separator = new JSeparator();
		separator.setBounds(240, 118, 540, 2);
		add(separator);

		JSeparator separator_1 = new JSeparator();
		separator_1.setOrientation(SwingConstants.VERTICAL);
		separator_1.setBounds(235, 5, 2, 518);
		add(separator_1);
		
		button = new JButton("O/A/D/C/E");
		button.addActionListener(this);
		button.setFont(new Font("Arial", Font.PLAIN, 12));
		button.setBounds(130, 130, 100, 73);
		add(button);
		
		chckbxDataeventenable = new JCheckBox("DataEventEnable");
		// Same pattern as DeviceEnable, but it sets setDataEventEnabled and does not refresh the
		// track checkboxes.
		chckbxDataeventenable.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
				if (!inputCheckBoxValue) {
					try { 
						if (event.getStateChange() == ItemEvent.DESELECTED) {
							msr.setDataEventEnabled(false);
						} else {
							msr.setDataEventEnabled(true);
						}
					} catch (JposException je) {
						JOptionPane.showMessageDialog(null, "Exception in setDeviceEnabled: " + je.getMessage(),
								"Exception", JOptionPane.ERROR_MESSAGE);
						inputCheckBoxValue = true;
						chckbxDataeventenable.setSelected(!selected);
						inputCheckBoxValue = false;
					}
				}
			}
		});
		chckbxDataeventenable.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxDataeventenable.setBounds(10, 151, 120, 23);
		add(chckbxDataeventenable);
		
		chckbxAutodisable = new JCheckBox("AutoDisable");
		// Same pattern again, sending the toggle to setAutoDisable.
		chckbxAutodisable.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
				if (!inputCheckBoxValue) {
					try { 
						if (event.getStateChange() == ItemEvent.DESELECTED) {
							msr.setAutoDisable(false);
						} else {
							msr.setAutoDisable(true);
						}
					} catch (JposException je) {
						JOptionPane.showMessageDialog(null, "Exception in setDeviceEnabled: " + je.getMessage(),
								"Exception", JOptionPane.ERROR_MESSAGE);
						inputCheckBoxValue = true;
						chckbxAutodisable.setSelected(!selected);
						inputCheckBoxValue = false;
					}
				}
			}
		});
		chckbxAutodisable.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxAutodisable.setBounds(10, 126, 120, 23);
		add(chckbxAutodisable);
	}

	public void initializeDeviceList() {
		ConfigurationManager cfgManager = ConfigurationManager.getInstance();
		// The static file name must be set before reloadEntryRegistry so the reload reads
		// jpos.xml.
		ConfigurationManager.xmlFileName = "jpos.xml";
		cfgManager.reloadEntryRegistry();

		Vector<String> list = cfgManager.getDeviceList("MSR");
		// Replaces the whole model, so calling this again drops earlier entries. A non-empty list
		// starts with its first entry selected.
		cbBox_DeviceList.setModel(new DefaultComboBoxModel(list.toArray()));
	}

	private void updateMessages(String msg) {
		tBox_MSRStatus.append(msg + "\n");
		// Scrolls to the bottom by setting the bar to the full text height minus the visible
		// height. For example, 500 px of text with 200 px showing gives 300.
		scrollPane.getVerticalScrollBar().setValue(tBox_MSRStatus.getHeight() - tBox_MSRStatus.getVisibleRect().height);
	}

	private void errorDialog(JposException je, String call) {
		JOptionPane.showMessageDialog(null, "Exception in " + call + ": " + je.getMessage(), "Exception",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Turns a status-update code into a label. Only 2001 and 2004 are named; any other code yields
	 * "Unknown".
	 */
	private String getSUEMessage(int code) {
		String value = "Unknown";
		switch (code) {
		case 2001:
			value = "POWER_ONLINE";
			break;
		case 2004:
			value = "POWER_OFF_OFFLINE";
			break;
		default:
			break;
		}
		return value;
	}

	private void open() {
		try {
			logicalName = cbBox_DeviceList.getSelectedItem().toString();

			// close() replaces msr with a new instance, so this branch only runs if msr was left
			// null.
			if (msr == null) {
				msr = new MSR();
			}

			msr.open(logicalName);
			// Listeners are attached only after open succeeds. If open throws, none are added and
			// bOpen stays unchanged.
			bOpen = true;
			msr.addStatusUpdateListener(eventListener);
			msr.addDirectIOListener(eventListener);
			msr.addDataListener(eventListener);
			msr.addErrorListener(eventListener);
		} catch (JposException e) {
			JOptionPane.showMessageDialog(null,
					"Failed to open \"" + logicalName + "\"\nException: " + e.getMessage(), "Failed",
					JOptionPane.ERROR_MESSAGE);
			System.err.println("Jpos exception " + e);
		}
	}

	private void claim() {
		try {
			// Waits up to 5000 ms for exclusive access to the device.
			msr.claim(5000);
		} catch (JposException e) {
			JOptionPane.showMessageDialog(null,
					"Failed to claim \"" + logicalName + "\"\nException: " + e.getMessage(), "Failed",
					JOptionPane.ERROR_MESSAGE);
			System.err.println("Jpos exception " + e);
		}
	}

	private void release() {
		try {
			msr.release();
			
			// After release, the DeviceEnable checkbox is cleared under the guard, so no
			// setDeviceEnabled call is made.
			inputCheckBoxValue = true;
			chckbxDeviceenable.setSelected(false);
			inputCheckBoxValue = false;
		} catch (JposException e) {
			JOptionPane.showMessageDialog(null,
					"Failed to release \"" + logicalName + "\"\nException: " + e.getMessage(), "Failed",
					JOptionPane.ERROR_MESSAGE);
			System.err.println("Jpos exception " + e);
		}
	}

	private void close() {
		try {
			// The listeners are detached before close, while the instance is still open.
			msr.removeStatusUpdateListener(eventListener);
			msr.removeDirectIOListener(eventListener);
			msr.close();
			msr = null;
			bOpen = false;

			// Clears all three property checkboxes under the guard so the UI shows a closed device
			// without calling into it.
			inputCheckBoxValue = true;
			chckbxDeviceenable.setSelected(false);
			chckbxAutodisable.setSelected(false);
			chckbxDataeventenable.setSelected(false);
			inputCheckBoxValue = false;
			
			// A fresh MSR is stored, so a later open() works on a new instance. If close throws,
			// this line is skipped and the old instance stays.
			msr = new MSR();

		} catch (JposException e) {
			JOptionPane.showMessageDialog(null,
					"Failed to close \"" + logicalName + "\"\nException: " + e.getMessage(), "Failed",
					JOptionPane.ERROR_MESSAGE);
			System.err.println("Jpos exception " + e);
		}
	}

	private void getTracksToRead() {
		try {
			int val = 0;
			// Each bit sets one checkbox. For example, 6 (2 + 4) checks track2 and track3 and
			// clears track1 and track4.
			val = msr.getTracksToRead();

			chckbxTrack1.setSelected((val & 1) == 1);
			chckbxTrack2.setSelected((val & 2) == 2);
			chckbxTrack3.setSelected((val & 4) == 4);
			chckbxTrack4.setSelected((val & 8) == 8);

		} catch (JposException e1) {
			JOptionPane.showMessageDialog(null, "Exception in getTracksToRead : " + e1.getMessage(), "Exception",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/* ActionListener interface */
	public void actionPerformed(ActionEvent e) {
		// The action command defaults to the button text, and it is matched case-insensitively
		// against each label.
		if(e.getActionCommand().equalsIgnoreCase("O/A/D/C/E")) {
			try {
				// open() and claim() catch their own exceptions. If either fails, the property
				// calls that follow throw, the stack trace is printed, and the checkboxes are not
				// updated.
				open();
				
				// AutoDisable and DataEventEnabled are set on the opened device before claim, and
				// DeviceEnabled only after claim.
				msr.setAutoDisable(true);
				msr.setDataEventEnabled(true);
				claim();
				msr.setDeviceEnabled(true);
				
				// Mirrors the three properties just set into the checkboxes without firing their
				// listeners.
				inputCheckBoxValue = true;
				chckbxAutodisable.setSelected(true);
				chckbxDataeventenable.setSelected(true);
				chckbxDeviceenable.setSelected(true);
				inputCheckBoxValue = false;
				
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}else if (e.getActionCommand().equalsIgnoreCase("Open")) {
			open();
		} else if (e.getActionCommand().equalsIgnoreCase("Claim")) {
			claim();
		} else if (e.getActionCommand().equalsIgnoreCase("Release")) {
			release();
		} else if (e.getActionCommand().equalsIgnoreCase("Close")) {
			close();
		}
	}

	/**
	 * Event callbacks report into the message area, and dataOccurred also reads the track buffers
	 * from the shared msr.
	 */
	private class EventListener implements StatusUpdateListener, DirectIOListener, DataListener, ErrorListener {
		public void statusUpdateOccurred(StatusUpdateEvent sue) {
			updateMessages("SUE: " + getSUEMessage(sue.getStatus()));
		}

		public void directIOOccurred(DirectIOEvent dioe) {
			// Appends the event number and the integer data carried by the direct I/O event.
			updateMessages("Dir I/O:  Direct I/O Event " + dioe.getEventNumber() + "returned data ='"
					+ Integer.toString(dioe.getData()));
		}

		public void errorOccurred(ErrorEvent e){
			// Logs only the error code, and takes no recovery action.
			updateMessages("ErrorEvent : " + e.getErrorCode());	
		}
		
		public void dataOccurred(DataEvent e){
			updateMessages("DataEvent Seq.Num: " + e.getSequenceNumber() + ", Status : " + e.getStatus());
			
			try {
				// Each track's bytes are turned into text with the platform default charset.
				String track1 = new String(msr.getTrack1Data());
				String track2 = new String(msr.getTrack2Data());
				String track3 = new String(msr.getTrack3Data());
				tBox_Track1.setText(track1);
				tBox_Track2.setText(track2);
				tBox_Track3.setText(track3);
				
				// Syncs the checkboxes with the device's actual properties under the guard.
				// AutoDisable may have turned DeviceEnabled off after this read.
				inputCheckBoxValue = true;
				chckbxAutodisable.setSelected(msr.getAutoDisable());
				chckbxDeviceenable.setSelected(msr.getDeviceEnabled());
				chckbxDataeventenable.setSelected(msr.getDataEventEnabled());
				inputCheckBoxValue = false;
				
				// Re-enable the device and data events if either has been turned off
				if(!msr.getDeviceEnabled() || !msr.getDataEventEnabled()) {
					try {
						// Pauses the calling thread for one second before re-enabling. An
						// interrupt just ends the pause early.
						Thread.sleep(1000);
					} catch (InterruptedException ie) {

					}
					// DataEventEnabled is set before DeviceEnabled, the same order the O/A/D/C/E
					// sequence uses.
					msr.setDataEventEnabled(true);
					msr.setDeviceEnabled(true);
					// These setSelected calls run without the guard. A change from unchecked to
					// checked fires the item listeners, which repeat the enable calls, and for
					// DeviceEnable also refresh the track checkboxes.
					chckbxDeviceenable.setSelected(msr.getDeviceEnabled());
					chckbxDataeventenable.setSelected(msr.getDataEventEnabled());
				}
				
			} catch (JposException e1) {
				// Any JposException from the track reads, property reads or re-enable calls ends
				// up in this single generic dialog.
				JOptionPane.showMessageDialog(null,
						"Exception occured while getTrackData.", "Failed",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		
	}
}
