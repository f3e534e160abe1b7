/*
 * Lets the user choose, separately for serial and for USB, between the Bixolon ("internal") and
 * the third-party ("open") communication module. The choices are stored as the "serial" and "usb"
 * properties under "comms" through PropUtil. init loads the stored values into the radio buttons,
 * Save writes both and closes the dialog, and Close discards the changes.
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

public class CommSelectDialog extends JDialog implements ActionListener {
    
    private final JPanel      contentPanel = new JPanel();
    /**
     * Two separate groups keep the serial choice and the USB choice independent of each other.
     */
    private final ButtonGroup buttonGroup_serial = new ButtonGroup();
    private final ButtonGroup buttonGroup_usb = new ButtonGroup();
    private JRadioButton serialBixolonButton;
    private JRadioButton usbBixolonButton;
    private JRadioButton usbThirdPartyButton;
    private JRadioButton serialThirdPartyButton;

    /**
     * Create the dialog.
     */
    public CommSelectDialog() {
        setResizable(false);
        setTitle("Communication module select");
        setBounds(100, 100, 308, 161);
        getContentPane().setLayout(null);
        
        
        contentPanel.setBounds(0, 0, 306, 131);
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel);
        contentPanel.setLayout(null);
        
        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(this);
        saveButton.setBounds(65, 94, 82, 25);
        contentPanel.add(saveButton);
        // Set explicitly so that actionPerformed can match on "Save" and "Close".
        saveButton.setActionCommand("Save");
        getRootPane().setDefaultButton(saveButton);
        
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        closeButton.setBounds(159, 94, 82, 25);
        contentPanel.add(closeButton);
        closeButton.setActionCommand("Close");
        
        serialBixolonButton = new JRadioButton("Bixolon");
        serialBixolonButton.setBounds(98, 8, 82, 23);
        contentPanel.add(serialBixolonButton);
        buttonGroup_serial.add(serialBixolonButton);
        
        usbBixolonButton = new JRadioButton("Bixolon");
        usbBixolonButton.setBounds(98, 49, 82, 23);
        contentPanel.add(usbBixolonButton);
        buttonGroup_usb.add(usbBixolonButton);

        serialThirdPartyButton = new JRadioButton("3rd party");
        serialThirdPartyButton.setBounds(192, 8, 102, 23);
        contentPanel.add(serialThirdPartyButton);
        buttonGroup_serial.add(serialThirdPartyButton);

        usbThirdPartyButton = new JRadioButton("3rd party");
        usbThirdPartyButton.setBounds(192, 49, 102, 23);
        contentPanel.add(usbThirdPartyButton);
        buttonGroup_usb.add(usbThirdPartyButton);
             
        JSeparator separator = new JSeparator();
        separator.setBounds(12, 39, 282, 2);
        contentPanel.add(separator);
        
        JLabel serialLabel = new JLabel("Serial :  ");
        serialLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        serialLabel.setBounds(14, 12, 76, 15);
        contentPanel.add(serialLabel);
        
        JLabel usbLabel = new JLabel("USB :  ");
        usbLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        usbLabel.setBounds(14, 53, 76, 15);
        contentPanel.add(usbLabel);


    }
    
    /**
     * Loads the default settings
     */
    public void init(){
        // Must be called after construction for the buttons to reflect the stored settings; until
        // then no button is selected.
        loadSettings();
    }
    /**
     * On Linux, selects the serial and USB buttons from the "comms" properties
     */
    private void loadSettings() {
        
        // The settings are read only on Linux; on other systems every button stays unselected.
        if(SystemUtils.IS_OS_LINUX){
            String getString = PropUtil.getValueFromFile("comms", "serial", "open");

            // A stored value of "open", in any case, selects 3rd party; any other value selects
            // Bixolon.
            if(getString.equalsIgnoreCase("open")){
                serialThirdPartyButton.setSelected(true);
            }
            else{
                serialBixolonButton.setSelected(true);
            }
            
            getString = PropUtil.getValueFromFile("comms", "usb", "open");

            if(getString.equalsIgnoreCase("open")){
                usbThirdPartyButton.setSelected(true);
            }
            else{
                usbBixolonButton.setSelected(true);
            }

        }
    }
    
    /**
     * save the values of the serial and USB buttons to the "comms" properties
     */
    private void saveSettings(){
        // Bixolon maps to "internal" and 3rd party maps to "open". A group with no selection also
        // writes "open", so saving from an unloaded dialog stores "open" for both.
        Properties prop = new Properties();
        String open1 = "open";
        String open2 = "open";
        
        if(serialBixolonButton.isSelected())
            open1 = "internal";
        else if(serialThirdPartyButton.isSelected())
            open1 = "open";
        
        if(usbBixolonButton.isSelected())
            open2 = "internal";
        else if(usbThirdPartyButton.isSelected())
            open2 = "open";
        
        prop.setProperty("serial", open1);
        prop.setProperty("usb", open2);
        // Both keys are written together in one call.
        PropUtil.writeProperties("comms", prop);
    }
    /**
     * Captures the action event on the button clicks
     * @param e ActionEvent object
     */
    
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Save writes the settings and then hides and disposes the dialog; Close does the same
        // without writing anything.
        if(e.getActionCommand().equals("Save")){
            saveSettings();
            setVisible(false);
            dispose();
        }
        
        else if(e.getActionCommand().equals("Close")){
            setVisible(false);
            dispose();
        }
        
        
    }
    
}
