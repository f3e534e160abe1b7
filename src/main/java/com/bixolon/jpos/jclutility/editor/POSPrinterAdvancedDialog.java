/*
 * Edits the image options of a POS printer JposEntry: one of None, Mono Dithering or Grayscale,
 * plus a brightness value. setJposEntry loads Grayscale, MonoDithering and Brightness. It shows
 * the Grayscale choice only when CapGrayscale is true or the linked printer code is in a fixed
 * list. On Save the choice and brightness are written back, and RunLengthEnc and BitmapSplitCount
 * are derived from the choice. TwoColor and Threshold are copied from the device properties that
 * PropUtil finds for the entry's NAME; Save and Close both hide and dispose the dialog.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;
import com.bixolon.jpos.prop.PropUtil;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class POSPrinterAdvancedDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = -7407150727338898058L;
	private final JPanel contentPanel = new JPanel();

	private JButton saveButton;
	private JButton closeButton;
	private final ButtonGroup buttonGroup = new ButtonGroup();

	private JposEntry jposEntry;
	/**
	 * True only after a Save has written the entry, and each setJposEntry call resets it to false,
	 * so a caller reads it after the dialog closes.
	 */
	private boolean saveAdvOption;
	

	/**
	 * Create the dialog.
	 */
	public POSPrinterAdvancedDialog() {

		setTitle("Advanced");
		setResizable(false);
		setBounds(100, 100, 350, 171);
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
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Image Processing", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setBounds(12, 10, 317, 50);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		rdbtnNone = new JRadioButton("None");
		rdbtnNone.setFont(new Font("Dialog", Font.PLAIN, 12));
		rdbtnNone.setBounds(8, 17, 71, 23);
		panel.add(rdbtnNone);		
		buttonGroup.add(rdbtnNone);

		rdbtnMono = new JRadioButton("Mono Dithering");
		rdbtnMono.setFont(new Font("Dialog", Font.PLAIN, 12));
		rdbtnMono.setBounds(83, 17, 127, 23);
		panel.add(rdbtnMono);
		buttonGroup.add(rdbtnMono);
		
		rdbtnGrayscale = new JRadioButton("Grayscale");
		rdbtnGrayscale.setFont(new Font("Dialog", Font.PLAIN, 12));
		rdbtnGrayscale.setBounds(214, 17, 92, 23);
		panel.add(rdbtnGrayscale);
		buttonGroup.add(rdbtnGrayscale);		
		
		spinner_Brightness = new JSpinner();
		spinner_Brightness.setBounds(158, 60, 49, 22);
		contentPanel.add(spinner_Brightness);
		
		JLabel lblImageBrightness = new JLabel("Image Brightness");
		lblImageBrightness.setBounds(22, 63, 124, 15);
		contentPanel.add(lblImageBrightness);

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
		// Missing Grayscale, MonoDithering and Brightness count as 0. A non-integer value makes
		// Integer.parseInt throw NumberFormatException.
		int grayscale = 0;
		int monoDither = 0;
		if( jposEntry.hasPropertyWithName("Grayscale") ){
			grayscale = Integer.parseInt(jposEntry.getPropertyValue("Grayscale"));
		} 
		if( jposEntry.hasPropertyWithName("MonoDithering") ){
			monoDither = Integer.parseInt(jposEntry.getPropertyValue("MonoDithering"));			
		}		
		
		// Grayscale 1 takes precedence over MonoDithering. Otherwise MonoDithering 1 selects Mono
		// and 0 selects None, while any other value selects neither here.
		if( grayscale == 1 ){
			rdbtnGrayscale.setSelected(true);
		} else {
			rdbtnMono.setSelected(monoDither == 1);
			rdbtnNone.setSelected(monoDither == 0);
		}	
		
		boolean capGrayscale = false;
		if( jposEntry.hasPropertyWithName("CapGrayscale") ){
			capGrayscale = Boolean.parseBoolean(jposEntry.getPropertyValue("CapGrayscale"));
		} 
		
		int printerModel = 0;
		// An empty linkedPrinter makes CDW_LINKED_NUMBER the source of the model code. Either one
		// is converted through CommonUtility.hexStringToInt.
		if( jposEntry.getPropertyValue("linkedPrinter").equals("") ){
			printerModel = CommonUtility.hexStringToInt(jposEntry.getPropertyValue("CDW_LINKED_NUMBER"));

		} else {
			printerModel = CommonUtility.hexStringToInt(jposEntry.getPropertyValue("linkedPrinter"));
		}

		// CapGrayscale true always shows Grayscale, and otherwise only the listed model codes show
		// it. Visibility does not change which radio button is selected.
		if( capGrayscale == false ){			
			if( printerModel == 0x11
					|| printerModel == 0x12
					|| printerModel == 0x16
					|| printerModel == 0x17
					|| printerModel == 0x18
					|| printerModel == 0x19
					|| printerModel == 0x1A
					|| printerModel == 0x21
					|| printerModel == 0x22
					|| printerModel == 0x23 )
			{
				rdbtnGrayscale.setVisible(true);			
			} else {
				rdbtnGrayscale.setVisible(false);			
			}
		} else {
			rdbtnGrayscale.setVisible(true);			
		}		
		
		int brightness = 0;
		if( jposEntry.hasPropertyWithName("Brightness") ){
			brightness = Integer.parseInt(jposEntry.getPropertyValue("Brightness"));		
		}
		// The spinner's default model accepts any integer, so Brightness is shown as read, with no
		// range check.
		spinner_Brightness.setValue(brightness);		
	}

	private void saveJposEntry() {
		// Grayscale and MonoDithering come from one radio group, so at most one of them becomes 1.
		// With no radio selected, both stay 0.
		int grayscale = 0;
		int monoDither = 0;		
		if( rdbtnGrayscale.isSelected() ){
			grayscale = 1;
		} else if( rdbtnMono.isSelected() ){
			monoDither = 1;
		} else {
			monoDither = 0;
		}
		
		// The device NAME is the key under which PropUtil looks up this printer's RunLengthEnc,
		// BitmapSplitCount, TwoColor and Threshold below.
		String deviceName = jposEntry.getPropertyValue("NAME").toString();
		
		if( jposEntry.hasPropertyWithName("Grayscale") ){
			jposEntry.modifyPropertyValue("Grayscale", grayscale);	
		} else {
			jposEntry.addProperty("Grayscale", grayscale);	
		}

		int rle = 0;
		int splitCount = 0;
		// Grayscale fixes RunLengthEnc to 1 and BitmapSplitCount to 246, whatever the device
		// properties hold.
		if( grayscale == 1 ){
			rle = 1;
			splitCount = 246;

			if( jposEntry.hasPropertyWithName("RunLengthEnc") ){
				jposEntry.modifyPropertyValue("RunLengthEnc", rle);	
			} else {
				jposEntry.addProperty("RunLengthEnc", rle);	
			}	
			
			if( jposEntry.hasPropertyWithName("BitmapSplitCount") ){
				jposEntry.modifyPropertyValue("BitmapSplitCount", splitCount);	
			} else {
				jposEntry.addProperty("BitmapSplitCount", splitCount);	
			}						
		} else {
			// Without grayscale, each value is taken from PropUtil only when its key exists for
			// the device; otherwise the entry property is left as it was. rleStr stays empty when
			// RunLengthEnc has no key.
			String rleStr = "";
			if( PropUtil.hasKeyWithName("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "RunLengthEnc") ){
				// grayscale is always 0 in this branch, so "0" is passed as the last argument.
				rleStr = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "RunLengthEnc", grayscale + "");
				if( jposEntry.hasPropertyWithName("RunLengthEnc") ){
					jposEntry.modifyPropertyValue("RunLengthEnc", rleStr);	
				} else {
					jposEntry.addProperty("RunLengthEnc", rleStr);	
				}						
			}

			if( PropUtil.hasKeyWithName("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount") ){
				
				String splitcountStr = "";
				// The split count's last argument follows the run-length value: "246" when rleStr
				// is "1", and otherwise "0", including when rleStr stayed empty.
				if( rleStr.equals("1") ){
					splitcountStr = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount", "246");	
				} else {
					splitcountStr = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "BitmapSplitCount", "0");
				}
				
				if( jposEntry.hasPropertyWithName("BitmapSplitCount") ){
					jposEntry.modifyPropertyValue("BitmapSplitCount", splitcountStr);	
				} else {
					jposEntry.addProperty("BitmapSplitCount", splitcountStr);	
				}			
			}			
		}
		
		// Brightness is stored as text, so the Integer 5 becomes "5".
		String brightness = spinner_Brightness.getValue().toString();
		if( jposEntry.hasPropertyWithName("Brightness") ){
			jposEntry.modifyPropertyValue("Brightness", brightness);	
		} else {
			jposEntry.addProperty("Brightness", brightness);	
		}
		
		if( jposEntry.hasPropertyWithName("MonoDithering") ){
			jposEntry.modifyPropertyValue("MonoDithering", monoDither);	
		} else {
			jposEntry.addProperty("MonoDithering", monoDither);	
		}
		
		// TwoColor and Threshold are refreshed from the device properties on every Save, whatever
		// option is chosen, with "0" and "127" passed as their last arguments.
		String initValue = "";
		if( PropUtil.hasKeyWithName("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "TwoColor") ){
			initValue = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "TwoColor", "0");
			if( jposEntry.hasPropertyWithName("TwoColor") ){
				jposEntry.modifyPropertyValue("TwoColor", initValue);	
			} else {
				jposEntry.addProperty("TwoColor", initValue);	
			}									
		}		
		
		if( PropUtil.hasKeyWithName("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "Threshold") ){
			initValue = PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", deviceName, "Threshold", "127");
			if( jposEntry.hasPropertyWithName("Threshold") ){
				jposEntry.modifyPropertyValue("Threshold", initValue);	
			} else {
				jposEntry.addProperty("Threshold", initValue);	
			}									
		}			

		saveAdvOption = true;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(ACTIONCMD_SAVE)) {
			saveJposEntry();
			setVisible(false);
	        dispose();
		} else if (e.getActionCommand().equals(ACTIONCMD_CLOSE)) {
			setVisible(false);
	        dispose();
		}
	}

	/**
	 * These must equal the action commands set on saveButton and closeButton in the constructor,
	 * or actionPerformed ignores the clicks.
	 */
	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	/**
	 * The three image options share buttonGroup, so selecting one clears the others.
	 */
	private JRadioButton rdbtnNone;
	private JRadioButton rdbtnMono;
	private JRadioButton rdbtnGrayscale;
	private JSpinner spinner_Brightness;
	
}
