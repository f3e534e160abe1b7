/*
 * Edits three settings of a JposEntry in a modal dialog: CheckSentinel, Encryption and
 * SentinelOption (0 None, 1 Static, 2 Dynamic). Every button, radio button and check box reports
 * to actionPerformed. Default, Save and Close are matched by their text, and any other command
 * re-reads the controls and passes them through updateUI. updateUI is the one place that enables
 * and selects controls, which keeps the options consistent. setJposEntry loads the entry and must
 * come before Save; Save and Close only hide the dialog, so the same instance can be shown again
 * after another setJposEntry.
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

	private static final long serialVersionUID = -2567797437947690276L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * buttonGroup holds Enable and Disable, and buttonGroup2 holds None, Static and Dynamic, so
	 * each row allows a single selection.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final ButtonGroup buttonGroup2 = new ButtonGroup();

	private JButton cancelButton;
	private JRadioButton rdbtnDisable;
	private JRadioButton rdbtnEnable;
	private JRadioButton rdbtnDynamic;
	private JRadioButton rdbtnStatic;
	private JRadioButton rdbtnNone;

	private JposEntry jposEntry;
	private JLabel lblEncryptToMsr;
	private JCheckBox chckbxEncryption;
	/**
	 * True only after a Save has written the three properties, and each setJposEntry call resets
	 * it to false, so a caller reads it once the dialog is hidden.
	 */
	private boolean saveAdvOption;

	public MSRAdvancedDialog() {

		setTitle("MSR advanced ");
		setResizable(false);
		setModal(true);
		setAlwaysOnTop(true);
		getContentPane().setFont(new Font("Arial", Font.PLAIN, 12));
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setBounds(100, 100, 380, 200);
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 360, 162);
		contentPanel.setFont(new Font("Arial", Font.PLAIN, 12));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);

		JLabel lblNewLabel = new JLabel("Sentinel characters auto-check");
		lblNewLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		lblNewLabel.setBounds(12, 23, 199, 15);
		contentPanel.add(lblNewLabel);

		rdbtnEnable = new JRadioButton("Enable");
		rdbtnEnable.addActionListener(this);
		rdbtnEnable.setFont(new Font("Arial", Font.PLAIN, 12));

		rdbtnEnable.setBounds(211, 19, 67, 23);
		buttonGroup.add(rdbtnEnable);
		contentPanel.add(rdbtnEnable);

		rdbtnDisable = new JRadioButton("Disable");
		rdbtnDisable.addActionListener(this);
		rdbtnDisable.setFont(new Font("Arial", Font.PLAIN, 12));
		rdbtnDisable.setBounds(279, 19, 73, 23);
		buttonGroup.add(rdbtnDisable);
		contentPanel.add(rdbtnDisable);

		JPanel panel = new JPanel();
		panel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null,
				null));
		panel.setBounds(51, 79, 269, 39);
		contentPanel.add(panel);
		panel.setLayout(null);

		rdbtnNone = new JRadioButton("None");
		rdbtnNone.addActionListener(this);
		rdbtnNone.setFont(new Font("Arial", Font.PLAIN, 12));
		rdbtnNone.setBounds(8, 6, 65, 23);
		buttonGroup2.add(rdbtnNone);
		panel.add(rdbtnNone);

		rdbtnStatic = new JRadioButton("Static");
		rdbtnStatic.addActionListener(this);
		rdbtnStatic.setFont(new Font("Arial", Font.PLAIN, 12));
		rdbtnStatic.setBounds(94, 6, 65, 23);
		buttonGroup2.add(rdbtnStatic);
		panel.add(rdbtnStatic);

		rdbtnDynamic = new JRadioButton("Dynamic");
		rdbtnDynamic.addActionListener(this);
		rdbtnDynamic.setFont(new Font("Arial", Font.PLAIN, 12));
		rdbtnDynamic.setBounds(180, 6, 86, 23);
		buttonGroup2.add(rdbtnDynamic);
		panel.add(rdbtnDynamic);

		lblEncryptToMsr = new JLabel("Encrypt to msr data");
		lblEncryptToMsr.setHorizontalAlignment(SwingConstants.TRAILING);
		lblEncryptToMsr.setFont(new Font("Arial", Font.PLAIN, 12));
		lblEncryptToMsr.setBounds(51, 48, 133, 15);
		contentPanel.add(lblEncryptToMsr);

		chckbxEncryption = new JCheckBox("");
		chckbxEncryption.addActionListener(this);
		chckbxEncryption.setBounds(211, 43, 115, 23);
		contentPanel.add(chckbxEncryption);

		cancelButton = new JButton("Close");
		cancelButton.setBounds(247, 128, 73, 26);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(this);
		cancelButton.setFont(new Font("Arial", Font.PLAIN, 12));

		JButton okButton = new JButton("Default");
		okButton.setBounds(22, 128, 79, 26);
		contentPanel.add(okButton);
		okButton.addActionListener(this);
		okButton.setFont(new Font("Arial", Font.PLAIN, 12));
		getRootPane().setDefaultButton(okButton);

		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(this);
		btnSave.setFont(new Font("Arial", Font.PLAIN, 12));
		btnSave.setBounds(152, 128, 73, 26);
		contentPanel.add(btnSave);

	}

	public void setJposEntry(JposEntry entry) {
		jposEntry = entry;
		updateViewFromJposEntry();
		saveAdvOption = false;
	}

	public boolean isSaveAdvOption() {
		return saveAdvOption;
	}

	private void updateViewFromJposEntry() {

		// CheckSentinel falls back to true and SentinelOption to 0 when absent. A SentinelOption
		// that is not an integer makes Integer.parseInt throw NumberFormatException.
		boolean checkSentinel = true;
		if (jposEntry.hasPropertyWithName("CheckSentinel")) {
			checkSentinel = Boolean.parseBoolean(jposEntry.getPropertyValue(
					"CheckSentinel").toString());
		}

		boolean encryption = Boolean.parseBoolean(jposEntry.getPropertyValue(
				"Encryption").toString());
		int sentinelOption = 0;
		if (jposEntry.hasPropertyWithName("SentinelOption")) {
			sentinelOption = Integer.parseInt(jposEntry.getPropertyValue(
					"SentinelOption").toString());
		}

		updateUI(checkSentinel, encryption, sentinelOption);

	}

	/**
	 * Clicks on Enable, Disable, None, Static, Dynamic or the check box arrive here. Their action
	 * commands default to their texts, and the check box's is empty, so none of them matches
	 * Default, Save or Close.
	 */
	private void updateUIFromInteractive() {

		boolean checkSentinel = rdbtnEnable.isSelected();
		boolean encryption = chckbxEncryption.isSelected();
		int sentinelOption = 0;
		if (rdbtnStatic.isSelected()) {
			sentinelOption = 1;
		} else if (rdbtnDynamic.isSelected()) {
			sentinelOption = 2;
		} else
			sentinelOption = 0;

		updateUI(checkSentinel, encryption, sentinelOption);
	}

	private void updateUI(boolean checkSentinel, boolean encryption,
			int sentinelOption) {

		// Every sub-option is disabled first, then only what the state allows is enabled. With the
		// sentinel check off, Encryption and Dynamic become usable, and None and Static only while
		// encryption is off. With the check on, all sub-options stay disabled and keep their
		// previous selection.
		rdbtnNone.setEnabled(false);
		rdbtnStatic.setEnabled(false);
		rdbtnDynamic.setEnabled(false);
		chckbxEncryption.setEnabled(false);

		if (!checkSentinel) {

			chckbxEncryption.setEnabled(true);
			rdbtnDynamic.setEnabled(true);

			if (!encryption) {
				rdbtnNone.setEnabled(true);
				rdbtnStatic.setEnabled(true);
			}
		}

		// Inside a ButtonGroup, setSelected(false) does not clear the current choice, so turning
		// the check off needs Disable to be selected explicitly.
		rdbtnEnable.setSelected(checkSentinel);
		if (!checkSentinel) {
			rdbtnDisable.setSelected(true);

			chckbxEncryption.setSelected(encryption);

			// Encryption forces Dynamic. Example: checkSentinel false, encryption true and
			// sentinelOption 1 leave Dynamic selected, with None and Static disabled. With
			// encryption false the same call selects Static, and any option other than 0 or 1
			// selects Dynamic.
			if (encryption) {
				rdbtnDynamic.setSelected(true);
			} else {
				if (sentinelOption == 0)
					rdbtnNone.setSelected(true);
				else if (sentinelOption == 1)
					rdbtnStatic.setSelected(true);
				else
					rdbtnDynamic.setSelected(true);
			}
		}

	}

	private void updateDefaultSetting() {
		// Resets only the controls, to sentinel check on, no encryption and option 0. The
		// JposEntry is unchanged until Save.
		updateUI(true, false, 0);
	}

	private void saveJposEntry() {
		boolean checkSentinel = rdbtnEnable.isSelected();
		boolean encryption = chckbxEncryption.isSelected();

		// Same mapping as updateUIFromInteractive (Static 1, Dynamic 2, otherwise 0), so the two
		// must change together. Disabled controls still report their last state, and that state is
		// saved as well.
		int sentinelOption = 0;
		if (rdbtnStatic.isSelected()) {
			sentinelOption = 1;
		} else if (rdbtnDynamic.isSelected()) {
			sentinelOption = 2;
		} else {
			sentinelOption = 0;
		}

		// All three values are written on every Save, each one modified when present and added
		// otherwise.
		if (jposEntry.hasPropertyWithName("CheckSentinel")) {
			jposEntry.modifyPropertyValue("CheckSentinel", checkSentinel);
		} else {
			jposEntry.addProperty("CheckSentinel", checkSentinel);
		}

		if (jposEntry.hasPropertyWithName("Encryption")) {
			jposEntry.modifyPropertyValue("Encryption", encryption);
		} else {
			jposEntry.addProperty("Encryption", encryption);
		}

		if (jposEntry.hasPropertyWithName("SentinelOption")) {
			jposEntry.modifyPropertyValue("SentinelOption", sentinelOption);
		} else {
			jposEntry.addProperty("SentinelOption", sentinelOption);
		}

		saveAdvOption = true;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Default")) {
			updateDefaultSetting();
		}

		else if (e.getActionCommand().equals("Save")) {
			saveJposEntry();
			// Hides without dispose, so the controls and jposEntry remain for reuse.
			this.setVisible(false);
		}

		else if (e.getActionCommand().equals("Close")) {
			this.setVisible(false);
		}

		else {
			updateUIFromInteractive();

		}
	}
}
