/*
 * Shows a dialog with two radio buttons that choose which serial communication module to use, and
 * stores the choice in the "comms" property set. After building the dialog, callers run init to
 * preselect a button from the stored properties. The Save button writes the selection back and
 * closes the dialog, and Close closes it without writing. Both buttons reach actionPerformed,
 * which branches on their action commands.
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
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.SystemUtils;

public class CommSelectDialog extends JDialog implements ActionListener 
{
 private static final long serialVersionUID = 9134223869536914521L;

 private final JPanel contentPanel = new JPanel();
 /**
  * Groups the two serial buttons so that at most one is selected. Neither is selected until
  * updateViewFromProperties runs on Linux.
  */
 private final ButtonGroup buttonGroup_Serial = new ButtonGroup();

 private JRadioButton rdbtnSerialInternal; 
 private JRadioButton rdbtnSerialOpen;     

 public CommSelectDialog()
 {
   setResizable(false);
   setTitle("Communication module select");
   setBounds(100, 100, 316, 123);

   getContentPane().setLayout(null);

   this.contentPanel.setBounds(0, 0, 306, 131);
   this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
   getContentPane().add(this.contentPanel);
   this.contentPanel.setLayout(null);
   {
     JButton okButton = new JButton("Save");
     okButton.addActionListener(this);
     okButton.setBounds(66, 51, 82, 25);
     this.contentPanel.add(okButton);
     okButton.setActionCommand("Save");
     // With Save as the root pane's default button, pressing Enter saves and closes.
     getRootPane().setDefaultButton(okButton);
   }
   {
     JButton cancelButton = new JButton("Close");
     cancelButton.addActionListener(this);
     cancelButton.setBounds(160, 51, 82, 25);
     this.contentPanel.add(cancelButton);
     cancelButton.setActionCommand("Close");
   }
   {
     this.rdbtnSerialInternal = new JRadioButton("Bixolon");
     this.rdbtnSerialInternal.setBounds(98, 8, 82, 23);
     this.contentPanel.add(this.rdbtnSerialInternal);
     this.buttonGroup_Serial.add(this.rdbtnSerialInternal);
   }

   {
     this.rdbtnSerialOpen = new JRadioButton("3rd party");
     this.rdbtnSerialOpen.setBounds(192, 8, 102, 23);
     this.contentPanel.add(this.rdbtnSerialOpen);
     this.buttonGroup_Serial.add(this.rdbtnSerialOpen);
   }


   JSeparator separator = new JSeparator();
   separator.setBounds(12, 39, 282, 2);
   this.contentPanel.add(separator);

   {
     JLabel lblSerial = new JLabel("Serial :  ");
     // 4 is SwingConstants.RIGHT, so the label text sits against the radio buttons to its right.
     lblSerial.setHorizontalAlignment(4);
     lblSerial.setBounds(14, 12, 76, 15);
     this.contentPanel.add(lblSerial);
   }

 }

 public void init()
 {
   updateViewFromProperties();
 }

 private void updateViewFromProperties()
 {
   // The stored value is read only on Linux; on other systems both buttons stay unselected.
   if (SystemUtils.IS_OS_LINUX){
       String serialCommsType = PropUtil.getValueFromFile("comms", "serial", "open");
       // "open" is passed as the fallback value. Any other stored value, such as "internal",
       // selects rdbtnSerialInternal.
       if (serialCommsType.equalsIgnoreCase("open")){
	   rdbtnSerialOpen.setSelected(true);
       } else {
	   rdbtnSerialInternal.setSelected(true);
       }
   }
 }

 private void saveProperties()
 {	
	   Properties prop = new Properties();
	   // Every state other than rdbtnSerialInternal being selected is saved as "open", including
	   // no selection at all.
	   String serialValue = (this.rdbtnSerialInternal.isSelected()) ? "internal" : "open";
	   prop.setProperty("serial", serialValue);
	   PropUtil.writeProperties("comms", prop);
 }

 public void actionPerformed(ActionEvent e)
 {
   if (e.getActionCommand().equals("Save"))
   {
     saveProperties();
     setVisible(false);
     // Both paths release the window's resources, and Close leaves the stored value as it was.
     dispose();
   } else if (e.getActionCommand().equals("Close"))
   {
     setVisible(false);
     dispose();
   }
 }
}
