/*
 * Edits trace logging settings stored in the "trace" property group through PropUtil: the level,
 * log directory, filename, save-days and save-per-hours counts, and console display. init loads
 * the stored values into the controls. Save converts them back into a new Properties object and
 * writes it, and both Save and Close dispose the dialog. The three level choices map to stored
 * numbers 0, 4 and 6, and choosing Disable disables every other setting control. The directory
 * chooser fills the directory field and shortens paths under the working directory to relative
 * form.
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
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JButton saveButton;
	private JButton closeButton;
	private JLabel lblTraceLevel;
	private JTextField textFilename;
	private JTextField textDirectory;
	private JLabel lblSaveDays;
	private JSpinner spinnerSaveHours;
	private JComboBox comboTraceLevel;
	private JButton btnChangeDirectory;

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
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		saveButton.setBounds(63, 183, 106, 23);
		contentPanel.add(saveButton);
		getRootPane().setDefaultButton(saveButton);
		
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		closeButton.setBounds(181, 183, 94, 23);
		contentPanel.add(closeButton);
		
		comboTraceLevel = new JComboBox();
		comboTraceLevel.addItemListener(this);
		// The index order matters: saveProperties and updateViewFromProperties translate between
		// these positions and stored levels, and itemStateChanged matches the text "Disable".
		comboTraceLevel.setModel(new DefaultComboBoxModel(new String[] {"Disable", "Trace", "Detail"}));
		comboTraceLevel.setBounds(130, 69, 94, 23);
		contentPanel.add(comboTraceLevel);
		
		lblTraceLevel = new JLabel("Trace level");
		lblTraceLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTraceLevel.setBounds(12, 73, 106, 15);
		contentPanel.add(lblTraceLevel);
		
		JLabel lblTraceFilename = new JLabel("Save filename");
		lblTraceFilename.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTraceFilename.setBounds(12, 44, 106, 13);
		contentPanel.add(lblTraceFilename);
		
		JLabel lblTraceDirectory = new JLabel("Save directory");
		lblTraceDirectory.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTraceDirectory.setBounds(12, 14, 106, 15);
		contentPanel.add(lblTraceDirectory);
		
		textFilename = new JTextField();
		textFilename.setBounds(131, 40, 129, 21);
		contentPanel.add(textFilename);
		textFilename.setColumns(10);
		
		textDirectory = new JTextField();
		textDirectory.setColumns(255);
		textDirectory.setBounds(131, 11, 129, 21);
		contentPanel.add(textDirectory);
		
		btnChangeDirectory = new JButton("Change directory");
		btnChangeDirectory.addActionListener(this);
		// Its action command is its label, "Change directory", which is the text actionPerformed
		// matches.
		btnChangeDirectory.setBounds(270, 10, 37, 23);
		contentPanel.add(btnChangeDirectory);
		
		lblSaveDays = new JLabel("Save Days");
		lblSaveDays.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSaveDays.setBounds(12, 101, 106, 15);
		contentPanel.add(lblSaveDays);
		
		spinnerSaveDays = new JSpinner();
		// Days range from 3 to 30 with 14 as the starting value; hours (below) range from 1 to 12.
		spinnerSaveDays.setModel(new SpinnerNumberModel(14, 3, 30, 1));
		spinnerSaveDays.setBounds(130, 98, 50, 22);
		contentPanel.add(spinnerSaveDays);
		
		JLabel lblSavePerHours = new JLabel("Save per Hours");
		lblSavePerHours.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSavePerHours.setBounds(12, 129, 115, 15);
		contentPanel.add(lblSavePerHours);
		
		spinnerSaveHours = new JSpinner();
		spinnerSaveHours.setModel(new SpinnerNumberModel(1, 1, 12, 1));
		spinnerSaveHours.setBounds(130, 126, 50, 22);
		contentPanel.add(spinnerSaveHours);
		
		checkConsoleDisplay = new JCheckBox("");
		checkConsoleDisplay.setBounds(140, 152, 101, 23);
		contentPanel.add(checkConsoleDisplay);
		
		JLabel lblDisplayConsole = new JLabel("Display Console");
		lblDisplayConsole.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDisplayConsole.setBounds(12, 157, 115, 15);
		contentPanel.add(lblDisplayConsole);
	}
	
	public void init() {
		updateViewFromProperties();
	}
	
	private void updateViewFromProperties () {
		int value = 0;
		
		String traceLevelValue = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", "TraceLevel", "0");
		value = Integer.parseInt(traceLevelValue);
		// Stored levels collapse to combo indexes: above 4 gives Detail (2), 2 to 4 gives Trace
		// (1), and 0 or 1 stay as they are. For example, 6 gives 2, 4 gives 1 and 1 gives 1. A
		// stored value below -1 makes setSelectedIndex throw IllegalArgumentException.
		if(value > 4)
			value = 2;
		else if (value > 1)
			value = 1;
		comboTraceLevel.setSelectedIndex(value);
		// Called directly because setSelectedIndex fires no item event when that index is already
		// selected, such as index 0 on a first load.
		enableComponents(value>0);

		// The fallback of 7 differs from the spinner's starting value of 14, and any parsed number
		// is set on the model as is, even outside the spinner's range.
		String saveDays = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", "MaxDayCount", "7");
		value = Integer.parseInt(saveDays);
		spinnerSaveDays.getModel().setValue(value);
		
		String saveHour = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", "SavingHour", "1");
		value = Integer.parseInt(saveHour);
		spinnerSaveHours.getModel().setValue(value);
		
		// Relative directory text, such as the default bxllog, is kept as stored and is not
		// resolved here.
		String saveDir = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", "LogDirectory", "bxllog");
		textDirectory.setText(saveDir);
		
		String saveFile = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", "Filename", "jpos.log");
		textFilename.setText(saveFile);
		
		String sysout = PropUtil.getPropertyValue("com.bixolon.jpos.prop.", "trace", "sysout", "false");
		checkConsoleDisplay.setSelected(Boolean.parseBoolean(sysout));
	}

	private void enableComponents(boolean enabled) {
		spinnerSaveDays.setEnabled(enabled);
		spinnerSaveHours.setEnabled(enabled);
		textDirectory.setEnabled(enabled);
		btnChangeDirectory.setEnabled(enabled);
		textFilename.setEnabled(enabled);
		checkConsoleDisplay.setEnabled(enabled);
	}
	
	private void saveProperties() {
		Properties prop = new Properties();
		
		// Maps combo index to stored level: 0 stays 0, 1 becomes 4 and 2 becomes 6. So a stored 5
		// reads back as Detail and is saved again as 6.
		int level = comboTraceLevel.getSelectedIndex();
		if(level == 1)
			level = 4;
		else if( level == 2)
			level = 6;
		prop.setProperty(TRACELEVEL, Integer.toString(level));
		prop.setProperty(SAVEDAYS, spinnerSaveDays.getModel().getValue().toString() );
		prop.setProperty(SAVEHOUR, spinnerSaveHours.getModel().getValue().toString() );
		// The directory and filename are written exactly as typed, including empty text.
		prop.setProperty(SAVEDIR, textDirectory.getText() );
		prop.setProperty(SAVEFILE, textFilename.getText() );

		boolean sysout = checkConsoleDisplay.isSelected();
		prop.setProperty(SYSOUT, Boolean.toString(sysout));
		
		// The Properties handed over holds only these six keys.
		PropUtil.writeProperties("trace", prop);
	}
	
	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	final String TRACELEVEL = "TraceLevel";
	final String SAVEDAYS = "MaxDayCount";
	final String SAVEHOUR = "SavingHour";
	final String SAVEDIR = "LogDirectory";
	final String SAVEFILE = "Filename";
	final String SYSOUT = "sysout";
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals(ACTIONCMD_SAVE)) {
			saveProperties();
			this.setVisible(false);
			this.dispose();
		} else if( e.getActionCommand().equals(ACTIONCMD_CLOSE) ) {
			this.setVisible(false);
			this.dispose();
		} else if( e.getActionCommand().equals("Change directory")) {
			JFileChooser chooser = new JFileChooser();
			// Only directories can be chosen, and the chooser opens on the working directory taken
			// from user.dir.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		    String defaultDir = System.getProperty("user.dir");
	
		    // Cancelling the chooser leaves the field unchanged.
		    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
		       String targetDir = chooser.getSelectedFile().toString();
		       // store directories below the working directory as relative paths
		       if(targetDir.startsWith(defaultDir + File.separator)) {
		    	   // Example: with user.dir /app, choosing /app/logs stores logs. Appending the
		    	   // separator keeps /apple from matching, and choosing /app itself stores the
		    	   // full path.
		    	   textDirectory.setText(targetDir.substring(defaultDir.length()+1));
		       } else {
		    	   textDirectory.setText(targetDir);
		       }
		    }
		}
	}
	private JSpinner spinnerSaveDays;
	private JCheckBox checkConsoleDisplay;

	public void itemStateChanged(ItemEvent e) {
		// Only the newly selected item counts; any choice other than Disable enables the dependent
		// controls.
		if(e.getStateChange() == ItemEvent.SELECTED)
			enableComponents(!e.getItem().toString().equals("Disable"));
	}
}
