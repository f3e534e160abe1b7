/*
 * Edits the trace settings stored under the "trace" properties: level, days kept, hours per save,
 * log directory, file name and console echo. After construction the widgets hold fixed defaults;
 * init must be called to copy the stored values in through PropUtil.getValue, and Save writes
 * every field back at once through PropUtil.writeProperties. Choosing the level Disable, by the
 * user or while loading, greys out the other settings through setSettingsEnabled, while Trace or
 * Detail enables them again. The combo's indices 0 to 2 are stored as 0, 1 and 4, and loading caps
 * any stored level above 2 at the Detail entry.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.prop.PropUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class TraceSettingDialog extends JDialog implements ActionListener, ItemListener {
	
	private final JPanel contentPanel = new JPanel();
	private JButton saveButton;
	private JButton closeButton;
	private JLabel traceLevelLabel;
	private JTextField filenameField;
	private JTextField directoryField;
	private JLabel saveDaysLabel;
	private JSpinner savingHourSpinner;
	private JComboBox traceLevelCombo;
	private JButton changeDirectoryButton;
	
	final String closeCommand = "Close";
	final String saveCommand = "Save";
	
	/**
	 * Property keys shared by loadSettings and saveSettings, so a saved value is found again on
	 * the next load.
	 */
	final String traceLevelKey = "TraceLevel";
	final String maxDayCountKey = "MaxDayCount";
	final String savingHourKey = "SavingHour";
	final String logDirectoryKey = "LogDirectory";
	final String filenameKey = "Filename";
	final String sysoutKey = "sysout";
	private JSpinner maxDaysSpinner;
	private JCheckBox sysoutCheckBox;
	
	
	/**
	 * Create the dialog.
	 */
	public TraceSettingDialog() {
		setTitle("Trace Properties");
		setResizable(false);
		setBounds(100, 100, 325, 246);
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 319, 212);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		{
			saveButton = new JButton("Save");
			saveButton.addActionListener(this);
			saveButton.setBounds(63, 183, 106, 23);
			contentPanel.add(saveButton);
			getRootPane().setDefaultButton(saveButton);
		}
		{
			closeButton = new JButton("Close");
			closeButton.addActionListener(this);
			closeButton.setBounds(181, 183, 94, 23);
			contentPanel.add(closeButton);
		}
		{
			traceLevelCombo = new JComboBox();
			traceLevelCombo.addItemListener(this);
			// Entry order matters: load and save map stored numbers to indices, not labels, and
			// itemStateChanged matches the label Disable.
			traceLevelCombo.setModel(new DefaultComboBoxModel(new String[] {"Disable", "Trace", "Detail"}));
			traceLevelCombo.setBounds(130, 69, 94, 23);
			contentPanel.add(traceLevelCombo);
		}
		{
			traceLevelLabel = new JLabel("Trace level");
			traceLevelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			traceLevelLabel.setBounds(12, 73, 106, 15);
			contentPanel.add(traceLevelLabel);
		}
		{
			JLabel label = new JLabel("Save filename");
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setBounds(12, 44, 106, 13);
			contentPanel.add(label);
		}
		{
			JLabel label = new JLabel("Save directory");
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setBounds(12, 14, 106, 15);
			contentPanel.add(label);
		}
		{
			filenameField = new JTextField();
			filenameField.setBounds(131, 40, 129, 21);
			contentPanel.add(filenameField);
			filenameField.setColumns(10);
		}
		{
			directoryField = new JTextField();
			directoryField.setColumns(10);
			directoryField.setBounds(131, 11, 129, 21);
			contentPanel.add(directoryField);
		}
		{
			changeDirectoryButton = new JButton("Change directory");
			changeDirectoryButton.addActionListener(this);
			// Its action command is its label "Change directory", which actionPerformed matches.
			changeDirectoryButton.setBounds(270, 10, 37, 23);
			contentPanel.add(changeDirectoryButton);
		}
		{
			saveDaysLabel = new JLabel("Save Days");
			saveDaysLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			saveDaysLabel.setBounds(12, 101, 106, 15);
			contentPanel.add(saveDaysLabel);
		}
		
		maxDaysSpinner = new JSpinner();
		// 14 days by default, range 3 to 30 in steps of 1.
		maxDaysSpinner.setModel(new SpinnerNumberModel(14, 3, 30, 1));
		maxDaysSpinner.setBounds(130, 98, 50, 22);
		contentPanel.add(maxDaysSpinner);
		
		JLabel label = new JLabel("Save per Hours");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(12, 129, 115, 15);
		contentPanel.add(label);
		
		savingHourSpinner = new JSpinner();
		// 1 hour by default, range 1 to 12.
		savingHourSpinner.setModel(new SpinnerNumberModel(1, 1, 12, 1));
		savingHourSpinner.setBounds(130, 126, 50, 22);
		contentPanel.add(savingHourSpinner);
		
		sysoutCheckBox = new JCheckBox("");
		sysoutCheckBox.setBounds(140, 152, 101, 23);
		contentPanel.add(sysoutCheckBox);
		
		JLabel displayConsoleLabel = new JLabel("Display Console");
		displayConsoleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		displayConsoleLabel.setBounds(12, 157, 115, 15);
		contentPanel.add(displayConsoleLabel);

	}
	
	/**
	 * Must run before the dialog is shown, otherwise the fields keep the constructor defaults.
	 */
	public void init() {
		loadSettings();
	}
	
	private void loadSettings() {
		String temp = PropUtil.getValue("com.bixolon.jpos.prop.", "trace", this.traceLevelKey, "0");
		// A stored value that is not an integer makes parseInt throw, and the remaining settings
		// are not loaded.
		int traceLevelIndex = Integer.parseInt(temp);
		if (traceLevelIndex > 2) {
			// 2: Detail
			traceLevelIndex = 2;
		}
		// When this changes the selection, itemStateChanged also runs; the explicit call below
		// covers the case where index 0 was already selected and no event fires.
		this.traceLevelCombo.setSelectedIndex(traceLevelIndex);
		this.setSettingsEnabled(traceLevelIndex > 0);
		
		temp = PropUtil.getValue("com.bixolon.jpos.prop.", "trace", this.maxDayCountKey, "14");
		int maxDays = Integer.parseInt(temp);
		this.maxDaysSpinner.getModel().setValue(maxDays);
		
		temp = PropUtil.getValue("com.bixolon.jpos.prop.", "trace", this.savingHourKey, "1");
		int savingHour = Integer.parseInt(temp);
		this.savingHourSpinner.getModel().setValue(savingHour);
		
		// Defaults when a key is absent: directory bxllog, file jpos.log, console echo off.
		temp = PropUtil.getValue("com.bixolon.jpos.prop.", "trace", logDirectoryKey, "bxllog");
		directoryField.setText(temp);
		
		temp = PropUtil.getValue("com.bixolon.jpos.prop.", "trace", filenameKey, "jpos.log");
		filenameField.setText(temp);

		temp = PropUtil.getValue("com.bixolon.jpos.prop.", "trace", this.sysoutKey, "false");
		sysoutCheckBox.setSelected(Boolean.parseBoolean(temp));

	}
	
	/**
	 * The level combo and the Save and Close buttons are not touched, so the user can always
	 * re-enable tracing or leave.
	 */
	private void setSettingsEnabled(boolean enabled) {
		this.maxDaysSpinner.setEnabled(enabled);
		this.savingHourSpinner.setEnabled(enabled);
		this.directoryField.setEnabled(enabled);
		this.changeDirectoryButton.setEnabled(enabled);
		this.filenameField.setEnabled(enabled);
		this.sysoutCheckBox.setEnabled(enabled);
	}
	
	
	private void saveSettings() {
		// Values are written even while the fields are disabled, so switching tracing off keeps
		// the other settings.
		Properties props = new Properties();
		
		int traceLevelIndex = this.traceLevelCombo.getSelectedIndex();
		// Index 0 is stored as 0, 1 as 1 and 2 as 4; loadSettings folds 4 back to index 2.
		if (traceLevelIndex == 2) {
			traceLevelIndex = 4;
		}
		props.setProperty(this.traceLevelKey, Integer.toString(traceLevelIndex));
		
		String value = this.maxDaysSpinner.getModel().getValue().toString();
		props.setProperty(this.maxDayCountKey, value);
		
		value = this.savingHourSpinner.getModel().getValue().toString();
		props.setProperty(this.savingHourKey, value);
		
		props.setProperty(this.logDirectoryKey, this.directoryField.getText());
		props.setProperty(this.filenameKey, this.filenameField.getText());
		props.setProperty(this.sysoutKey, Boolean.toString(this.sysoutCheckBox.isSelected()));
		
		PropUtil.writeProperties("trace", props);
	}
	
	public void actionPerformed(ActionEvent e){
		// Save and Close both hide and dispose the dialog; only Save writes the properties.
		if (e.getActionCommand().equals(saveCommand)) {
			saveSettings();
			this.setVisible(false);
			dispose();
		} else if (e.getActionCommand().equals(closeCommand)) {
			this.setVisible(false);
			dispose();
		} else if (e.getActionCommand().equals("Change directory")) {
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The chooser opens in the JVM working directory, the same base used below to shorten
			// paths.
			fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
			String currentDirectory = System.getProperty("user.dir");
			int result = fc.showOpenDialog(null);
			if (result == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				String selectedDirectory = file.toString();

				// store directories below the working directory as relative paths
				if (selectedDirectory.startsWith(currentDirectory + File.separator)) {
					// With working directory /opt/app and selection /opt/app/logs/pos the field
					// gets logs/pos; the +1 skips the separator, and the separator in the prefix
					// test keeps /opt/app2 from matching.
					directoryField.setText(selectedDirectory.substring(currentDirectory.length() + 1));
				} else {
					directoryField.setText(selectedDirectory);
				}
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Enabling follows the label rather than the index, so the test depends on the entry text
		// Disable.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			setSettingsEnabled(!e.getItem().toString().equals("Disable"));
		}
	}
}
