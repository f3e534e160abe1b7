/*
 * A small modal-style Swing window for choosing between two serial communication modules and
 * storing that choice under the "comms" properties via PropUtil. Callers construct it and then
 * call init, which preselects a radio button from the stored "serial" value, but only on Linux.
 * Save writes "internal" or "open" and closes the window, while Close discards the choice and
 * closes it.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.prop.PropUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.SystemUtils;

public class CommSelectDialog extends JDialog 
implements ActionListener
{
	private static final long serialVersionUID = 9134223869536914521L;
	private final JPanel contentPanel = new JPanel();
	
	 /**
	  * The group makes the two serial radio buttons mutually exclusive; until init selects one,
	  * both start unselected.
	  */
	 private final ButtonGroup buttonGroup_Serial = new ButtonGroup();
	 private JRadioButton rdbtnSerialInternal;
	 private JRadioButton rdbtnSerialOpen;
	 
	 public CommSelectDialog()
	 {
		 setResizable(false);
		 setTitle("Communication module select");
		 setBounds(100, 100, 308, 116);
		 // Null layouts mean every component is placed by the absolute bounds set below, so
		 // resizing is disabled to keep them aligned.
		 getContentPane().setLayout(null);
		 contentPanel.setBounds(0, 0, 306, 131);
		 contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		 getContentPane().add(contentPanel);
		 contentPanel.setLayout(null);
		 
		 JButton okButton = new JButton("Save");
		 okButton.addActionListener(this);
		 okButton.setBounds(66, 51, 82, 25);
		 contentPanel.add(okButton);
		 // actionPerformed dispatches on these command strings, so changing them here without
		 // changing it there silently disables the button.
		 okButton.setActionCommand("Save");
		 // Pressing Enter anywhere in the dialog triggers Save.
		 getRootPane().setDefaultButton(okButton);
		 
		 JButton cancelButton = new JButton("Close");
		 cancelButton.addActionListener(this);
		 cancelButton.setBounds(160, 51, 82, 25);
		 contentPanel.add(cancelButton);
		 cancelButton.setActionCommand("Close");
		 
		 rdbtnSerialInternal = new JRadioButton("Bixolon");
		 rdbtnSerialInternal.setBounds(98, 8, 82, 23);
		 contentPanel.add(rdbtnSerialInternal);
		 buttonGroup_Serial.add(rdbtnSerialInternal);
		 
		 rdbtnSerialOpen = new JRadioButton("3rd party");
		 rdbtnSerialOpen.setBounds(192, 8, 102, 23);
		 contentPanel.add(rdbtnSerialOpen);
		 buttonGroup_Serial.add(rdbtnSerialOpen);
		 
		 JSeparator separator = new JSeparator();
		 separator.setBounds(12, 39, 282, 2);
		 contentPanel.add(separator);
		 
		 JLabel lblSerial = new JLabel("Serial :  ");
		 lblSerial.setHorizontalAlignment(SwingConstants.RIGHT);
		 lblSerial.setBounds(14, 12, 76, 15);
		 contentPanel.add(lblSerial);
	 }
	 
	 public void init()
	 {
		 updateViewFromProperties();
	 }
	 
	 private void updateViewFromProperties()
	 {
			// On any other OS neither button gets selected, so saving without a user choice stores
			// "open".
			if( SystemUtils.IS_OS_LINUX )
			{
				String serialCommsType = PropUtil.getValueFromFile("comms", "serial", "open");
				// Any stored value other than "open" (compared case-insensitively) selects the
				// first button.
				if (serialCommsType.equalsIgnoreCase("open"))
				{
					rdbtnSerialOpen.setSelected(true);
				}
				else
				{
					rdbtnSerialInternal.setSelected(true);
				}
				
			}
	 }
	 
	 
	 private void saveProperties() 
	 {
		Properties prop = new Properties();
		
		// Only the first button maps to "internal"; every other state, including nothing selected,
		// maps to "open".
		String serialValue = (rdbtnSerialInternal.isSelected())?"internal":"open";
		prop.setProperty("serial", serialValue);
		
		PropUtil.writeProperties("comms", prop);
		
	}
	 
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if( e.getActionCommand().equals("Save") )
		{
			// If writing throws, the dialog is not hidden or disposed.
			saveProperties();
			
			setVisible(false);
			dispose();
		}
		else if( e.getActionCommand().equals("Close") )
		{
			setVisible(false);
			dispose();
		}
	}

}
