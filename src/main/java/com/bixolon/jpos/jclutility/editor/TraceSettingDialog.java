/*
 * Edits the trace settings stored in the trace property group: level, log directory, file name,
 * days to keep, saving hour and a console-output flag. init loads the stored values into the
 * widgets through updateViewFromProperties, and Save maps them back in saveProperties and writes
 * them with one PropUtil.writeProperties call. The level combo box drives enableComponents, which
 * greys out every other input while Disable is selected. The hour spinner and console checkbox are
 * never placed on the panel, yet they are loaded, enabled and saved just like the visible inputs.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.prop.PropUtil;
import com.bixolon.jpos.util.SystemProperties;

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

import org.apache.commons.lang.SystemUtils;

public class TraceSettingDialog extends JDialog implements ActionListener, ItemListener {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();

	private JButton saveButton;
	private JButton closeButton;
	private JLabel lblNewLabel;
	private JTextField tBox_Filename;
	private JTextField tBox_Directory;
	private JLabel lblSaveDays;
	private JSpinner spinnerSaveHours;
	private JComboBox cbBox_TraceLevel;
	private JButton btnChangeDirectory;
	public TraceSettingDialog() {
		setTitle("Trace Properties");
		setResizable(false);
		setBounds(100, 100, 325, 252);
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 319, 212);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);

		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		saveButton.setBounds(63, 183, 106, 23);
		contentPanel.add(saveButton);
		// Pressing Enter in the dialog triggers Save.
		getRootPane().setDefaultButton(saveButton);

		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		closeButton.setBounds(181, 183, 94, 23);
		contentPanel.add(closeButton);

		cbBox_TraceLevel = new JComboBox<String>();
		cbBox_TraceLevel.addItemListener(this);
		// The index order matters: 0 is Disable, 1 is Trace and 2 is Detail, and both the load and
		// save methods map stored numeric levels onto these indexes.
		cbBox_TraceLevel.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "Trace", "Detail"}));
		cbBox_TraceLevel.setBounds(130, 69, 94, 23);
		contentPanel.add(cbBox_TraceLevel);

		lblNewLabel = new JLabel("Trace level");
		lblNewLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lblNewLabel.setBounds(12, 73, 106, 15);
		contentPanel.add(lblNewLabel);

		JLabel lblTraceFilename = new JLabel("Save filename");
		lblTraceFilename.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTraceFilename.setBounds(12, 44, 106, 13);
		contentPanel.add(lblTraceFilename);

		JLabel lblTraceDirectory = new JLabel("Save directory");
		lblTraceDirectory.setHorizontalAlignment(SwingConstants.TRAILING);
		lblTraceDirectory.setBounds(12, 14, 106, 15);
		contentPanel.add(lblTraceDirectory);

		tBox_Filename = new JTextField();
		tBox_Filename.setBounds(131, 40, 129, 21);
		contentPanel.add(tBox_Filename);
		tBox_Filename.setColumns(10);

		tBox_Directory = new JTextField();
		tBox_Directory.setColumns(255);
		tBox_Directory.setBounds(131, 11, 129, 21);
		contentPanel.add(tBox_Directory);

		btnChangeDirectory = new JButton("Change directory");
		btnChangeDirectory.addActionListener(this);
		// The button's action command is its text "Change directory", which actionPerformed
		// matches literally.
		btnChangeDirectory.setBounds(270, 10, 37, 23);
		contentPanel.add(btnChangeDirectory);

		lblSaveDays = new JLabel("Save Days");
		lblSaveDays.setHorizontalAlignment(SwingConstants.TRAILING);
		lblSaveDays.setBounds(12, 101, 106, 15);
		contentPanel.add(lblSaveDays);

		spinnerSaveDays = new JSpinner();
		// Days to keep run from 3 to 30 and start at 14.
		spinnerSaveDays.setModel(new SpinnerNumberModel(14, 3, 30, 1));
		spinnerSaveDays.setBounds(130, 98, 50, 22);
		contentPanel.add(spinnerSaveDays);
		
		// the following components are created but not added to the panel
		JLabel lblSavePerHours = new JLabel("Save per Hours");
		lblSavePerHours.setHorizontalAlignment(SwingConstants.TRAILING);
		lblSavePerHours.setBounds(12, 129, 115, 15);
		
		spinnerSaveHours = new JSpinner();
		// Saving hour runs from 1 to 12 and starts at 1.
		spinnerSaveHours.setModel(new SpinnerNumberModel(1, 1, 12, 1));
		spinnerSaveHours.setBounds(130, 126, 50, 22);
		
		chkBox_ConsoleDisplay = new JCheckBox("");
		chkBox_ConsoleDisplay.setBounds(140, 152, 101, 23);
		
		JLabel lblDisplayConsole = new JLabel("Display Console");
		lblDisplayConsole.setHorizontalAlignment(SwingConstants.TRAILING);
		lblDisplayConsole.setBounds(12, 157, 115, 15);
	}

	/**
	 * Must be called before the dialog is shown; until then the widgets hold only their
	 * constructor values.
	 */
	public void init() {
		updateViewFromProperties();
	}

	private void updateViewFromProperties() {

		int value = 0;

		// level
		String levelText = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", TRACELEVEL, "0");
		// Non-numeric text makes Integer.parseInt throw, which stops loading before any other
		// field is set.
		value = Integer.parseInt(levelText);

		// Stored levels are folded into combo indexes: 6 becomes 2 (Detail), 2 to 4 become 1
		// (Trace), and 0 and 1 stay as they are (Disable and Trace); a negative value reaches
		// setSelectedIndex unmapped.
		if (value > 4) {
			value = 2; // detail log
		} else if (value > 1) {
			value = 1;
		}

		cbBox_TraceLevel.setSelectedIndex(value);
		// setSelectedIndex fires itemStateChanged only when the selection actually changes, so
		// this direct call is needed when the stored index is already selected.
		enableComponents((value > 0) ? true : false);

		// save days
		String saveDays = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", SAVEDAYS, "7");
		value = Integer.parseInt(saveDays);
		spinnerSaveDays.getModel().setValue(value);
		
		// save hour
		String saveHour = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", SAVEHOUR, "1");
		value = Integer.parseInt(saveHour);
		spinnerSaveHours.getModel().setValue(value);

		// save directory
		String saveDir = "";
		// The default directory depends on the OS: an absolute path on Linux, and a relative
		// bxllog directory on other systems.
		if (SystemUtils.IS_OS_LINUX) {
			saveDir = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", SAVEDIR, "/var/log/bixolon");			
		}
		else {
			saveDir = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", SAVEDIR, "bxllog");
		}
		tBox_Directory.setText(saveDir);
		
		// save filename
		String saveFile = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", SAVEFILE, "jpos.log");
		tBox_Filename.setText(saveFile);
		
		
		String sysout = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", SYSOUT, "false");
		// Boolean.parseBoolean returns true only for "true", ignoring case; any other text
		// unchecks the box.
		chkBox_ConsoleDisplay.setSelected(Boolean.parseBoolean(sysout));

	}

	/**
	 * Includes the hidden hour spinner and console checkbox, so their enabled state follows the
	 * level as well.
	 */
	private void enableComponents(boolean enabled) {
		spinnerSaveDays.setEnabled(enabled);
		spinnerSaveHours.setEnabled(enabled);
		tBox_Directory.setEnabled(enabled);
		btnChangeDirectory.setEnabled(enabled);
		tBox_Filename.setEnabled(enabled);
		chkBox_ConsoleDisplay.setEnabled(enabled);
	}
	
	private void saveProperties() {
		Properties prop = new Properties();
		
		// Log Level
		int level = cbBox_TraceLevel.getSelectedIndex(); // zero based
		// Maps the index back to a stored level: 0 stays 0, 1 becomes 4 and 2 becomes 6. Loading 4
		// or 6 maps back to the same index, so both round-trip unchanged.
		if (level == 1) level = 4;
		else if(level == 2) level = 6;
		prop.setProperty(TRACELEVEL, Integer.toString(level));
		
		// Day count of Log files
		prop.setProperty(SAVEDAYS, spinnerSaveDays.getModel().getValue().toString());
		
		// Log time
		prop.setProperty(SAVEHOUR, spinnerSaveHours.getModel().getValue().toString());
		
		// log directory 
		prop.setProperty(SAVEDIR, tBox_Directory.getText());
		
		// log filename
		prop.setProperty(SAVEFILE, tBox_Filename.getText());
		
		// Display console
		boolean sysout = chkBox_ConsoleDisplay.isSelected();
		prop.setProperty(SYSOUT, Boolean.toString(sysout));

		// Write Properties
		PropUtil.writeProperties("trace", prop);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Save writes first and then disposes; Close disposes without writing.
		if (e.getActionCommand().equals(ACTIONCMD_SAVE)) {
			saveProperties();
			setVisible(false);
			dispose();
		} else if (e.getActionCommand().equals(ACTIONCMD_CLOSE)) {
			setVisible(false);
			dispose();
		} else if (e.getActionCommand().equals("Change directory")) {
			JFileChooser chooser = new JFileChooser(); 
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			
			String defaultDir = "";
			if (SystemUtils.IS_OS_LINUX) {
				defaultDir = "/var/log/bixolon";
			} else {
				// Example: with user.dir set to C:\app on Windows, the chooser opens at
				// C:\app\bxllog.
				defaultDir = System.getProperty("user.dir") + SystemProperties.getFileSeparator() + "bxl" + "log";
			}
			chooser.setCurrentDirectory(new File(defaultDir));
			// A null parent centres the chooser on the screen; if the user cancels, the directory
			// field is left unchanged.
			int returnval = chooser.showOpenDialog(null);
			if ( returnval == JFileChooser.APPROVE_OPTION) {
				String targetDir = chooser.getSelectedFile().toString();
				// Both branches put the full selected path into the directory field.
				if (SystemUtils.IS_OS_WINDOWS) {
					int idx = targetDir.lastIndexOf(SystemProperties.getFileSeparator());
					tBox_Directory.setText(targetDir);
				}
				else {
					tBox_Directory.setText(targetDir);
				}
			} 
		}
	}

	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	/**
	 * Key names shared by the load and save methods; renaming one breaks the match with values
	 * already stored.
	 */
	final String TRACELEVEL = "TraceLevel";
	final String SAVEDAYS = "MaxDayCount";
	final String SAVEHOUR = "SavingHour";
	final String SAVEDIR = "LogDirectory";
	final String SAVEFILE = "Filename";
	final String SYSOUT = "sysout";
	private JSpinner spinnerSaveDays;
	private JCheckBox chkBox_ConsoleDisplay;

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Any selection other than Disable enables the other inputs.
			enableComponents(!(e.getItem().toString().equals("Disable")));
		}
	}

}
