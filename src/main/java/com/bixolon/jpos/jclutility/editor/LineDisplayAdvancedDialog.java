/*
 * Shows a small dialog where the user picks a character set for a JposEntry. setJposEntry must be
 * called first: it fills the combo box from the comma-separated CharacterSetList property, selects
 * the current CharacterSet and clears the save flag. Save writes the selection back to
 * CharacterSet and sets the flag that callers read through isSaveAdvOption. Save and Close both
 * hide and dispose the dialog.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class LineDisplayAdvancedDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 8636421635586138301L;
	private final JPanel contentPanel = new JPanel();

	private JButton saveButton;
	private JButton closeButton;
	private JComboBox cbCharacterSetList;
	
	private JposEntry jposEntry;
	/**
	 * True only after a Save has written CharacterSet, and each setJposEntry call resets it to
	 * false, so a caller reads it after the dialog closes.
	 */
	private boolean saveAdvOption;

	private final String ACTIONCMD_CLOSE = "Close";
	private final String ACTIONCMD_SAVE = "Save";
	

	/**
	 * Create the dialog.
	 */
	public LineDisplayAdvancedDialog() {

		setTitle("Advanced");
		setResizable(false);
		setBounds(100, 100, 345, 169);
		getContentPane().setLayout(null);
		contentPanel.setBounds(0, 0, 339, 133);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);

		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		saveButton.setBounds(90, 92, 74, 30);
		contentPanel.add(saveButton);
		saveButton.setActionCommand("Save");
		getRootPane().setDefaultButton(saveButton);

		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		closeButton.setBounds(176, 92, 74, 30);
		contentPanel.add(closeButton);
		closeButton.setActionCommand("Close");
		
		JPanel panel = new JPanel();
		panel.setBounds(12, 10, 317, 50);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		JLabel lblOperationMode = new JLabel("Characterset :");
		lblOperationMode.setBounds(11, 27, 108, 15);
		panel.add(lblOperationMode);
		
		cbCharacterSetList = new JComboBox();
		cbCharacterSetList.setBounds(122, 26, 120, 21);
		panel.add(cbCharacterSetList);

	}
	
	public boolean isSaveAdvOption(){
		return saveAdvOption;
	}
	
	public void setJposEntry(JposEntry entry) {
		jposEntry = entry;
		updateViewFromJposEntry();
		saveAdvOption  = false;
	}

	private void updateViewFromJposEntry() {
		// The list is rebuilt only when CharacterSetList exists: for "A,B" the combo gets the
		// items "A" and "B". Without the property the combo keeps its earlier items, which is none
		// on first use.
		if( jposEntry.hasPropertyWithName("CharacterSetList") ){
			cbCharacterSetList.removeAllItems();			
			String[] charactersetList = jposEntry.getPropertyValue("CharacterSetList").split(",");
			for(int i=0; i<charactersetList.length; i++){
				cbCharacterSetList.addItem(charactersetList[i]);
			}
		}
		
		if( jposEntry.hasPropertyWithName("CharacterSet") ){
			String characterset = jposEntry.getPropertyValue("CharacterSet");
			// On this non-editable combo, a value that is not among the items leaves the current
			// selection unchanged.
			cbCharacterSetList.setSelectedItem(characterset);
		}

	}

	private void saveJposEntry() {

		Object selectedCharacterset = cbCharacterSetList.getSelectedItem();
		// The selection is null only when the combo has no items. Then nothing is written and the
		// flag stays false, though Save still closes the dialog.
		if( selectedCharacterset == null ){
			return;
		}
		String strCharacterset = selectedCharacterset.toString();

		// Modify when present and add otherwise, so an existing CharacterSet is updated rather
		// than added again.
		if( jposEntry.hasPropertyWithName("CharacterSet") ){
			jposEntry.modifyPropertyValue("CharacterSet", strCharacterset);
		} else {
			jposEntry.addProperty("CharacterSet", strCharacterset);
		}
		saveAdvOption = true;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Save")) {
			saveJposEntry();
			this.setVisible(false);
			this.dispose();
		} 

		else if (e.getActionCommand().equals("Close")) {
			this.setVisible(false);
			this.dispose();
		}
	}
}
