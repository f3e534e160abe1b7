/*
 * Edits three MSR settings of a JposEntry (CheckSentinel, Encryption and SentinelOption) in a
 * modal dialog. setJposEntry loads the entry's values into the controls, and every radio button
 * and the checkbox route back through readControls. Loading, user changes and Default all end in
 * updateControls, which applies the enabling rules and the selections. Save writes the current
 * selections back into the same entry and raises the flag that callers read with isSaveAdvOption
 * once the modal dialog returns.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class MSRAdvancedDialog extends JDialog implements ActionListener {

	private final JPanel panel = new JPanel();
	private final ButtonGroup enableGroup = new ButtonGroup();
	private final ButtonGroup sentinelGroup = new ButtonGroup();
	private JButton closeButton;
	private JRadioButton disableRadio;
	private JRadioButton enableRadio;
	private JRadioButton dynamicRadio;
	private JRadioButton staticRadio;
	private JRadioButton noneRadio;
	private JposEntry entry;
	private JLabel encryptLabel;
	private JCheckBox encryptCheckBox;
	/**
	 * Cleared by setJposEntry and set only by writeEntry, so it tells whether Save was pressed
	 * since the entry was last loaded.
	 */
	private boolean saved;

	public MSRAdvancedDialog() {
		setTitle("MSR advanced ");
		setResizable(false);
		// Modal, so a caller's setVisible(true) blocks until Save or Close hides the dialog, after
		// which isSaveAdvOption can be read.
		setModal(true);
		setAlwaysOnTop(true);
		getContentPane().setFont(new Font("Arial", Font.PLAIN, 12));
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setBounds(100, 100, 367, 191);
		getContentPane().setLayout(null);
		panel.setBounds(0, 0, 360, 162);
		panel.setFont(new Font("Arial", Font.PLAIN, 12));
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel);
		panel.setLayout(null);

		JLabel sentinelLabel = new JLabel("Sentinel characters auto-check");
		sentinelLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		sentinelLabel.setBounds(12, 23, 199, 15);
		panel.add(sentinelLabel);

		enableRadio = new JRadioButton("Enable");
		// No radio button or the checkbox sets an action command, so their label text reaches
		// actionPerformed and falls into the readControls branch.
		enableRadio.addActionListener(this);
		enableRadio.setFont(new Font("Arial", Font.PLAIN, 12));
		enableRadio.setBounds(211, 19, 67, 23);
		enableGroup.add(enableRadio);
		panel.add(enableRadio);

		disableRadio = new JRadioButton("Disable");
		disableRadio.addActionListener(this);
		disableRadio.setFont(new Font("Arial", Font.PLAIN, 12));
		disableRadio.setBounds(279, 19, 73, 23);
		enableGroup.add(disableRadio);
		panel.add(disableRadio);

		JPanel panel1 = new JPanel();
		panel1.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		panel1.setBounds(51, 79, 269, 39);
		panel.add(panel1);
		panel1.setLayout(null);

		noneRadio = new JRadioButton("None");
		noneRadio.addActionListener(this);
		noneRadio.setFont(new Font("Arial", Font.PLAIN, 12));
		noneRadio.setBounds(8, 6, 65, 23);
		sentinelGroup.add(noneRadio);
		panel1.add(noneRadio);

		staticRadio = new JRadioButton("Static");
		staticRadio.addActionListener(this);
		staticRadio.setFont(new Font("Arial", Font.PLAIN, 12));
		staticRadio.setBounds(94, 6, 65, 23);
		sentinelGroup.add(staticRadio);
		panel1.add(staticRadio);

		dynamicRadio = new JRadioButton("Dynamic");
		dynamicRadio.addActionListener(this);
		dynamicRadio.setFont(new Font("Arial", Font.PLAIN, 12));
		dynamicRadio.setBounds(180, 6, 86, 23);
		sentinelGroup.add(dynamicRadio);
		panel1.add(dynamicRadio);

		encryptLabel = new JLabel("Encrypt to msr data");
		encryptLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		encryptLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		encryptLabel.setBounds(51, 48, 133, 15);
		panel.add(encryptLabel);

		encryptCheckBox = new JCheckBox("");
		encryptCheckBox.addActionListener(this);
		encryptCheckBox.setBounds(211, 43, 115, 23);
		panel.add(encryptCheckBox);

		closeButton = new JButton("Close");
		closeButton.setBounds(247, 128, 73, 26);
		panel.add(closeButton);
		closeButton.addActionListener(this);
		closeButton.setFont(new Font("Arial", Font.PLAIN, 12));

		JButton defaultButton = new JButton("Default");
		defaultButton.setBounds(22, 128, 79, 26);
		panel.add(defaultButton);
		defaultButton.addActionListener(this);
		defaultButton.setFont(new Font("Arial", Font.PLAIN, 12));
		// Pressing Enter triggers Default, which resets the controls rather than saving.
		getRootPane().setDefaultButton(defaultButton);
		
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		saveButton.setFont(new Font("Arial", Font.PLAIN, 12));
		saveButton.setBounds(152, 128, 73, 26);
		panel.add(saveButton);
	}

	/**
	 * Must be called before the dialog is shown, because loadEntry reads from the entry and the
	 * controls have no selection until it runs.
	 */
	public void setJposEntry(JposEntry jposEntry) {
		entry = jposEntry;
		loadEntry();
		saved = false;
	}

	public boolean isSaveAdvOption() {
		return saved;
	}

	/**
	 * Missing properties fall back to CheckSentinel true, Encryption false and SentinelOption 0,
	 * the same values restoreDefaults uses; a non-numeric SentinelOption makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private void loadEntry() {
		boolean enable = true;
		if (entry.hasPropertyWithName("CheckSentinel")) {
			enable = Boolean.parseBoolean(entry.getPropertyValue("CheckSentinel").toString());
		}
		boolean encrypt = false;
		if (entry.hasPropertyWithName("Encryption")) {
			encrypt = Boolean.parseBoolean(entry.getPropertyValue("Encryption").toString());
		}
		int sentinelOption = 0;
		if (entry.hasPropertyWithName("SentinelOption")) {
			sentinelOption = Integer.parseInt(entry.getPropertyValue("SentinelOption").toString());
		}
		updateControls(enable, encrypt, sentinelOption);
	}

	/**
	 * Re-derives the state from the current selections so updateControls can re-apply its rules
	 * after any click; for example, ticking the checkbox while Disable is chosen gives encrypt
	 * true, which forces Dynamic and greys out None and Static.
	 */
	private void readControls() {
		boolean enable = enableRadio.isSelected();
		boolean encrypt = encryptCheckBox.isSelected();
		int sentinelOption = 0;
		if (staticRadio.isSelected()) {
			sentinelOption = 1;
		} else if (dynamicRadio.isSelected()) {
			sentinelOption = 2;
		}
		updateControls(enable, encrypt, sentinelOption);
	}

	/**
	 * Disables the four dependent controls first, then re-enables them only when auto-check is
	 * off: the checkbox and Dynamic always, and None and Static only without encryption. With
	 * auto-check on, everything below it stays greyed but still shows its value.
	 */
	private void updateControls(boolean enable, boolean encrypt, int sentinelOption) {
		noneRadio.setEnabled(false);
		staticRadio.setEnabled(false);
		dynamicRadio.setEnabled(false);
		encryptCheckBox.setEnabled(false);
		if (!enable) {
			encryptCheckBox.setEnabled(true);
			dynamicRadio.setEnabled(true);
			if (!encrypt) {
				noneRadio.setEnabled(true);
				staticRadio.setEnabled(true);
			}
		}
		
		enableRadio.setSelected(enable);
		// setSelected(false) on a button inside a ButtonGroup does not clear it, so Disable has to
		// be selected explicitly.
		if (!enable) {
			disableRadio.setSelected(true);
		}
		encryptCheckBox.setSelected(encrypt);
		// Encryption overrides the stored option and forces Dynamic; otherwise 0 selects None, 1
		// selects Static and any other value selects Dynamic, so a stored 5 shows as Dynamic and
		// is saved back as 2.
		if (encrypt) {
			dynamicRadio.setSelected(true);
		} else {
			if (sentinelOption == 0) {
				noneRadio.setSelected(true);
			} else if (sentinelOption == 1) {
				staticRadio.setSelected(true);
			} else {
				dynamicRadio.setSelected(true);
			}
		}
	}

	private void restoreDefaults() {
		boolean enable = true;
		boolean encrypt = false;
		int sentinelOption = 0;
		updateControls(enable, encrypt, sentinelOption);
	}

	/**
	 * Maps None to 0, Static to 1 and Dynamic to 2, then updates each property in place or adds it
	 * if absent; hiding the dialog is left to the caller.
	 */
	private void writeEntry() {
		boolean enable = enableRadio.isSelected();
		boolean encrypt = encryptCheckBox.isSelected();
		int sentinelOption = 0;
		if (staticRadio.isSelected()) {
			sentinelOption = 1;
		} else if (dynamicRadio.isSelected()) {
			sentinelOption = 2;
		}
		if (entry.hasPropertyWithName("CheckSentinel")) {
			entry.modifyPropertyValue("CheckSentinel", enable);
		} else {
			entry.addProperty("CheckSentinel", enable);
		}
		if (entry.hasPropertyWithName("Encryption")) {
			entry.modifyPropertyValue("Encryption", encrypt);
		} else {
			entry.addProperty("Encryption", encrypt);
		}
		if (entry.hasPropertyWithName("SentinelOption")) {
			entry.modifyPropertyValue("SentinelOption", sentinelOption);
		} else {
			entry.addProperty("SentinelOption", sentinelOption);
		}
		saved = true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The commands are the button labels, since none is set explicitly; Close hides the dialog
		// without writing, leaving saved false.
		if (e.getActionCommand().equals("Default")) {
			restoreDefaults();
		} else if (e.getActionCommand().equals("Save")) {
			writeEntry();
			setVisible(false);
		} else if (e.getActionCommand().equals("Close")) {
			setVisible(false);
		} else {
			readControls();
		}
	}
}
