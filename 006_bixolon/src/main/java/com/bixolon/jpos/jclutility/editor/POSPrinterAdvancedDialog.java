/*
 * Edits the image options of a printer JposEntry: a choice of none, mono dithering or grayscale,
 * plus a brightness value. setJposEntry loads the stored values and shows the grayscale choice
 * only for certain linked printer codes. Save runs writeEntry, which stores the selections and
 * derives related properties from per-device settings read through PropUtil under the entry's
 * NAME. Both Save and Close dispose the dialog, and isSaveAdvOption reports whether Save ran since
 * the last load; the constructor does not make the dialog modal.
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

	private final JPanel panel = new JPanel();
	private JButton saveButton;
	private JButton closeButton;
	private final ButtonGroup imageGroup = new ButtonGroup();
	private JposEntry entry;
	private boolean saved;
	/**
	 * These match the button labels and are set as their action commands; the radio buttons have
	 * no listener, so these are the only commands actionPerformed handles.
	 */
	final String closeCommand = "Close";
	final String saveCommand = "Save";
	private JRadioButton noneRadio;
	private JRadioButton monoDitheringRadio;
	private JRadioButton grayscaleRadio;
	private JSpinner brightnessSpinner;

	public POSPrinterAdvancedDialog() {
		setTitle("Advanced");
		setResizable(false);
		setBounds(100, 100, 345, 161);
		getContentPane().setLayout(null);
		panel.setBounds(0, 0, 339, 133);
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel);
		panel.setLayout(null);

		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		saveButton.setBounds(90, 92, 74, 30);
		panel.add(saveButton);
		saveButton.setActionCommand(saveCommand);
		getRootPane().setDefaultButton(saveButton);

		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		closeButton.setBounds(176, 92, 74, 30);
		panel.add(closeButton);
		closeButton.setActionCommand(closeCommand);

		JPanel panel1 = new JPanel();
		panel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Image Processing", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel1.setBounds(12, 10, 317, 50);
		panel.add(panel1);
		panel1.setLayout(null);

		noneRadio = new JRadioButton("None");
		noneRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
		noneRadio.setBounds(8, 17, 71, 23);
		panel1.add(noneRadio);
		imageGroup.add(noneRadio);

		monoDitheringRadio = new JRadioButton("Mono Dithering");
		monoDitheringRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
		monoDitheringRadio.setBounds(83, 17, 127, 23);
		panel1.add(monoDitheringRadio);
		imageGroup.add(monoDitheringRadio);

		grayscaleRadio = new JRadioButton("Grayscale");
		grayscaleRadio.setFont(new Font("Dialog", Font.PLAIN, 12));
		grayscaleRadio.setBounds(214, 17, 92, 23);
		panel1.add(grayscaleRadio);
		imageGroup.add(grayscaleRadio);
		
		// The no-argument JSpinner uses an unbounded integer number model, so brightness has no
		// range limit in this dialog.
		brightnessSpinner = new JSpinner();
		brightnessSpinner.setBounds(158, 60, 49, 22);
		panel.add(brightnessSpinner);
		
		JLabel brightnessLabel = new JLabel("Image Brightness");
		brightnessLabel.setBounds(22, 63, 124, 15);
		panel.add(brightnessLabel);
	}

	public boolean isSaveAdvOption() {
		return saved;
	}

	/**
	 * Call before showing, because loadEntry needs the entry and sets the initial radio selection
	 * and brightness; saved is reset after loading.
	 */
	public void setJposEntry(JposEntry jposEntry) {
		entry = jposEntry;
		loadEntry();
		saved = false;
	}

	private void loadEntry() {
		int grayscale = 0;
		int monoDithering = 0;

		if (entry.hasPropertyWithName("Grayscale")) {
			grayscale = Integer.parseInt(entry.getPropertyValue("Grayscale"));
		}
		if (entry.hasPropertyWithName("MonoDithering")) {
			monoDithering = Integer.parseInt(entry.getPropertyValue("MonoDithering"));
		}

		// Grayscale 1 wins over MonoDithering. Otherwise MonoDithering 1 selects Mono Dithering
		// and 0 selects None, while any other value selects neither and keeps the group's previous
		// selection.
		if (grayscale == 1)
			grayscaleRadio.setSelected(true);
		else {
			monoDitheringRadio.setSelected(monoDithering == 1);
			noneRadio.setSelected(monoDithering == 0);
		}
		
		// The model code comes from linkedPrinter, or from CDW_LINKED_NUMBER when linkedPrinter is
		// empty, and is converted with CommonUtility.hexStringToInt.
		int printerModel = 0;
		if (entry.getPropertyValue("linkedPrinter").equals("")) {
			printerModel = CommonUtility.hexStringToInt(entry.getPropertyValue("CDW_LINKED_NUMBER"));
		} else {
			printerModel = CommonUtility.hexStringToInt(entry.getPropertyValue("linkedPrinter"));
		}
		
	    // Only the listed codes show the Grayscale radio; for other codes it is hidden, though a
	    // stored Grayscale of 1 still selects it above.
	    if (printerModel == 0x11 || printerModel == 0x12 || printerModel == 0x16 || printerModel == 0x17 || printerModel == 0x18 || printerModel == 0x19 || printerModel == 0x1A || printerModel == 0x21 || printerModel == 0x22 || printerModel == 0x23) {
	    	grayscaleRadio.setVisible(true);
	    } else {
	    	grayscaleRadio.setVisible(false);
	    }

	    int brightness = 0;

	    if (entry.hasPropertyWithName("Brightness")) {
	    	// A non-numeric Brightness makes Integer.parseInt throw NumberFormatException.
	    	brightness = Integer.parseInt(entry.getPropertyValue("Brightness"));
	    }
	    
	    brightnessSpinner.setValue(brightness);
	}

	/**
	 * Grayscale and MonoDithering are written as mutually exclusive flags, and None writes 0 for
	 * both.
	 */
	private void writeEntry() {
		int grayscale = 0;
		int monoDithering = 0;

		if (grayscaleRadio.isSelected()) {
			grayscale = 1;
		} else if (monoDitheringRadio.isSelected()) {
			monoDithering = 1;
		}
		String jposDeviceName = entry.getPropertyValue("NAME").toString();
		if (entry.hasPropertyWithName("Grayscale")) {
			entry.modifyPropertyValue("Grayscale", grayscale);
		} else {
			entry.addProperty("Grayscale", grayscale);
		}

		String bitmapSplictCount = "";
		String isGrayScale = "";

		// Grayscale forces RunLengthEnc 1 and BitmapSplitCount 246 regardless of the device
		// settings.
		if (grayscale == 1) {
			if (entry.hasPropertyWithName("RunLengthEnc")) {
				entry.modifyPropertyValue("RunLengthEnc", 1);
			} else {
				entry.addProperty("RunLengthEnc", 1);
			}
			if (entry.hasPropertyWithName("BitmapSplitCount")) {
				entry.modifyPropertyValue("BitmapSplitCount", 246);
			} else {
				entry.addProperty("BitmapSplitCount", 246);
			}
		} else {
			// Without grayscale, each value is copied from the device settings only when that key
			// exists there; otherwise the entry keeps whatever RunLengthEnc or BitmapSplitCount it
			// already had.
			if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.", jposDeviceName, "RunLengthEnc")) {
				isGrayScale = PropUtil.getValue("com.bixolon.jpos.device.prop.", jposDeviceName, "RunLengthEnc", "" + grayscale);

				if (entry.hasPropertyWithName("RunLengthEnc")) {
					entry.modifyPropertyValue("RunLengthEnc", isGrayScale);
				} else {
					entry.addProperty("RunLengthEnc", isGrayScale);
				}
			}

			if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.", jposDeviceName, "BitmapSplitCount")) {
				// The fallback split count follows the RunLengthEnc value just read: 246 when it
				// was "1", else 0. If RunLengthEnc had no device key, isGrayScale stays empty and
				// the fallback is 0.
				if (isGrayScale.equals("1"))
					bitmapSplictCount = PropUtil.getValue("com.bixolon.jpos.device.prop.", jposDeviceName, "BitmapSplitCount", "246");
				else
					bitmapSplictCount = PropUtil.getValue("com.bixolon.jpos.device.prop.", jposDeviceName, "BitmapSplitCount", "0");

				if (entry.hasPropertyWithName("BitmapSplitCount")) {
					entry.modifyPropertyValue("BitmapSplitCount", bitmapSplictCount);
				} else {
					entry.addProperty("BitmapSplitCount", bitmapSplictCount);
				}
			}
		}
		
		String imageBrightness = brightnessSpinner.getValue().toString();
		if (entry.hasPropertyWithName("Brightness")) {
			entry.modifyPropertyValue("Brightness", imageBrightness);
		} else {
			entry.addProperty("Brightness", imageBrightness);
		}

		if (entry.hasPropertyWithName("MonoDithering")) {
			entry.modifyPropertyValue("MonoDithering", monoDithering);
		} else {
			entry.addProperty("MonoDithering", monoDithering);
		}

		// TwoColor and Threshold follow the same key-exists rule, with fallbacks 0 and 127 passed
		// to getValue.
		String TwoColor = "";
		if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.", jposDeviceName, "TwoColor")) {
			TwoColor = PropUtil.getValue("com.bixolon.jpos.device.prop.", jposDeviceName, "TwoColor", "0");
			if (entry.hasPropertyWithName("TwoColor")) {
				entry.modifyPropertyValue("TwoColor", TwoColor);
			} else {
				entry.addProperty("TwoColor", TwoColor);
			}
		}

		String Threshold = "";
		if (PropUtil.hasKeyWithName("com.bixolon.jpos.device.prop.", jposDeviceName, "Threshold")) {
			Threshold = PropUtil.getValue("com.bixolon.jpos.device.prop.", jposDeviceName, "Threshold", "127");
			if (entry.hasPropertyWithName("Threshold")) {
				entry.modifyPropertyValue("Threshold", Threshold);
			} else {
				entry.addProperty("Threshold", Threshold);
			}
		}
		saved = true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Save writes before disposing; Close discards any changes and leaves saved false.
		if (e.getActionCommand().equals(saveCommand)) {
			writeEntry();
			setVisible(false);
			dispose();
		} else if (e.getActionCommand().equals(closeCommand)) {
			setVisible(false);
			dispose();
		}
	}
}
