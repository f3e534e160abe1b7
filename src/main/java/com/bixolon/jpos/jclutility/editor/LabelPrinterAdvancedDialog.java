/*
 * Lets a user view and edit advanced label printer settings kept as named string properties of a
 * JposEntry. Callers pass an entry to setJposEntry, which fills the combo boxes, spinners and
 * paper text fields from its properties and converts the stored dot dimensions into the saved
 * display unit. The entry must be set before Save is pressed, because saving writes into it. The
 * unit radio buttons drive convertUnits, which reads the four paper fields in the unit they
 * currently show (preUnits) and rewrites them in the chosen one (curUnits), so those two codes and
 * the field text must stay in step. Save writes every setting back, converting paper dimensions to
 * dots first, and raises the flag read by isSaveAdvOption; Close only hides the dialog and resets
 * the unit state.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Also acts as the ActionListener for the Save and Close buttons, which it tells apart by their
 * action commands.
 */
public class LabelPrinterAdvancedDialog extends JDialog implements ActionListener{
	
	private static final long serialVersionUID = 6221831416894641132L;

	/**
	 * Set to false each time an entry is loaded and to true only at the end of saveJposEntry, so
	 * after the dialog closes it shows whether the entry was written.
	 */
	private boolean saveAdvOption;
	
	private final JPanel contentPanel = new JPanel();

	private JTextField editPaperWidth;
	private JTextField editPaperLength;
	private JTextField editLeftMargin;
	private JTextField editTopMargin;
	
	/**
	 * Entry being edited; it is null until setJposEntry, and the loading and saving methods use it
	 * without checks.
	 */
	private JposEntry jposEntry;
	
	private JComboBox cbPrintType;
	private JComboBox cbMediaType;
	private JComboBox cbOperationMode;
	private JComboBox cbPrintOrientation;
	private JSpinner spinSpeed;
	private JSpinner spinDensity;
	private JSpinner spinHRISize;
	private JSpinner spinOffset;
	private JSpinner spinTearOff;
	private JSpinner spinCutterPeriod;

	/**
	 * Compared against the event's action command in actionPerformed; each value also matches the
	 * caption of its button.
	 */
	final String ACTIONCMD_CLOSE = "Close";
	final String ACTIONCMD_SAVE = "Save";
	
	// Step factors between adjacent units: dots -> mm -> cm -> inch
	private final double convUnitsFor203[] = {1.0, 8.0, 10.0, 2.54};
	private final double convUnitsFor300[] = {1.0, 12.0, 10.0, 2.54};
	
	// Unit codes: 0 = dots, 1 = mm, 2 = cm, 3 = inch
	private int preUnits = 0;
	/**
	 * curUnits is the unit just chosen, while preUnits is the unit the paper fields currently
	 * display; convertUnits copies curUnits into preUnits once the text has been rewritten.
	 */
	private int curUnits = 0;
	/**
	 * Upper bound of the speed spinner, replaced by the entry's SpeedMax when present; 3 matches
	 * the spinner model built in the constructor.
	 */
	private int speedMax = 3;
	
	/**
	 * Scratch values for the four paper fields: stringToDouble fills them, convertUnits converts
	 * them in place, and doubleToString writes them back.
	 */
	private double fPaperWidth = 0.0;
	private double fPaperLength = 0.0;
	private double fTopMargin = 0.0;
	private double fLeftMargin = 0.0;
	
	private JRadioButton rdbtnDots;
	private JRadioButton rdbtnInch;
	private JRadioButton rdbtnMm;
	private JRadioButton rdbtnCm;
	/**
	 * Unit captions beside the four paper fields, rewritten together by convertUnits.
	 */
	private JLabel lbUnit1;
	private JLabel lbUnit2;
	private JLabel lbUnit3;
	private JLabel lbUnit4;
	/**
	 * Range caption for the speed spinner, kept as a field because a SpeedMax property rewrites
	 * it.
	 */
	private JLabel lbSpeed;
	
	public LabelPrinterAdvancedDialog() {
		
		setBounds(100, 100, 574, 365);
		getContentPane().setLayout(new BorderLayout());
		
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layouts here and in the sub-panels mean every control is placed by setBounds, and
		// resizing the dialog does not reflow them.
		contentPanel.setLayout(null);
		
		JPanel panelPrint = new JPanel();
		panelPrint.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelPrint.setBounds(12, 10, 534, 122);
		contentPanel.add(panelPrint);
		panelPrint.setLayout(null);
		
		JLabel lblPrintMode = new JLabel("Print Mode :");
		lblPrintMode.setBounds(43, 10, 76, 15);
		panelPrint.add(lblPrintMode);
		
		cbPrintType = new JComboBox();
		cbPrintType.setBounds(122, 7, 120, 21);
		panelPrint.add(cbPrintType);
		
		JLabel lblMediaType = new JLabel("Media Type :");
		lblMediaType.setBounds(33, 39, 86, 15);
		panelPrint.add(lblMediaType);
		
		JLabel lblOperationMode = new JLabel("Operation Mode :");
		lblOperationMode.setBounds(11, 67, 108, 15);
		panelPrint.add(lblOperationMode);
		
		cbMediaType = new JComboBox();
		cbMediaType.setBounds(122, 36, 120, 21);
		panelPrint.add(cbMediaType);
		
		cbOperationMode = new JComboBox();
		cbOperationMode.setBounds(122, 64, 120, 21);
		panelPrint.add(cbOperationMode);
		
		JLabel lblPrintOrientation = new JLabel("Print Orientation :");
		lblPrintOrientation.setBounds(11, 95, 107, 15);
		panelPrint.add(lblPrintOrientation);
		
		JLabel lblTearoffAdjust = new JLabel("TearOff adjust :");
		lblTearoffAdjust.setBounds(289, 39, 97, 15);
		panelPrint.add(lblTearoffAdjust);
		
		JLabel lblCutterPeriod = new JLabel("Cutting Period :");
		lblCutterPeriod.setBounds(289, 67, 91, 15);
		panelPrint.add(lblCutterPeriod);
		
		cbPrintOrientation = new JComboBox();
		cbPrintOrientation.setBounds(122, 92, 120, 21);
		panelPrint.add(cbPrintOrientation);
		
		spinTearOff = new JSpinner();
		// Each spinner model uses the same bounds as the range caption beside it, so the arrows
		// stop at those limits.
		spinTearOff.setModel(new SpinnerNumberModel(0, -100, 100, 1));
		spinTearOff.setBounds(388, 36, 60, 22);
		panelPrint.add(spinTearOff);
		
		JLabel lblTearOffRange = new JLabel("(-100 ~ 100)");
		lblTearOffRange.setBounds(460, 39, 69, 15);
		panelPrint.add(lblTearOffRange);
		
		spinCutterPeriod = new JSpinner();
		spinCutterPeriod.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		spinCutterPeriod.setBounds(388, 64, 60, 22);
		panelPrint.add(spinCutterPeriod);
		
		JLabel lblCutterRange = new JLabel("(1 ~ 10)");
		lblCutterRange.setBounds(460, 67, 69, 15);
		panelPrint.add(lblCutterRange);
		
		JLabel lblOffsetAdjust = new JLabel("Offset adjust :");
		lblOffsetAdjust.setBounds(297, 13, 86, 15);
		panelPrint.add(lblOffsetAdjust);
		
		spinOffset = new JSpinner();
		spinOffset.setModel(new SpinnerNumberModel(0, -100, 100, 1));
		spinOffset.setBounds(388, 7, 60, 22);
		panelPrint.add(spinOffset);
		
		JLabel lblOffsetRange = new JLabel("(-100 ~ 100)");
		lblOffsetRange.setBounds(460, 13, 69, 15);
		panelPrint.add(lblOffsetRange);
		
		JPanel panelPaper = new JPanel();
		panelPaper.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelPaper.setBounds(12, 142, 260, 140);
		contentPanel.add(panelPaper);
		panelPaper.setLayout(null);
		
		JLabel lblPaperWidth = new JLabel("Paper Width :");
		lblPaperWidth.setBounds(35, 37, 83, 15);
		panelPaper.add(lblPaperWidth);
		
		JLabel lblPaperLength = new JLabel("Paper Length :");
		lblPaperLength.setBounds(27, 62, 91, 15);
		panelPaper.add(lblPaperLength);
		
		JLabel lblLeftMargin = new JLabel("Left Margin :");
		lblLeftMargin.setBounds(39, 87, 83, 15);
		panelPaper.add(lblLeftMargin);
		
		JLabel lblTopMargin = new JLabel("Top Margin :");
		lblTopMargin.setBounds(37, 112, 83, 15);
		panelPaper.add(lblTopMargin);
		
		editPaperWidth = new JTextField();
		editPaperWidth.setBounds(126, 34, 83, 21);
		panelPaper.add(editPaperWidth);
		editPaperWidth.setColumns(10);
		
		editPaperLength = new JTextField();
		editPaperLength.setColumns(10);
		editPaperLength.setBounds(126, 59, 83, 21);
		panelPaper.add(editPaperLength);
		
		editLeftMargin = new JTextField();
		editLeftMargin.setColumns(10);
		editLeftMargin.setBounds(126, 84, 83, 21);
		panelPaper.add(editLeftMargin);
		
		editTopMargin = new JTextField();
		editTopMargin.setColumns(10);
		editTopMargin.setBounds(126, 109, 83, 21);
		panelPaper.add(editTopMargin);
		
		lbUnit1 = new JLabel("dots");
		lbUnit1.setBounds(221, 37, 27, 15);
		panelPaper.add(lbUnit1);
		
		lbUnit2 = new JLabel("dots");
		lbUnit2.setBounds(221, 62, 27, 15);
		panelPaper.add(lbUnit2);
		
		lbUnit3 = new JLabel("dots");
		lbUnit3.setBounds(221, 87, 27, 15);
		panelPaper.add(lbUnit3);
		
		lbUnit4 = new JLabel("dots");
		lbUnit4.setBounds(221, 112, 27, 15);
		panelPaper.add(lbUnit4);
		
		rdbtnDots = new JRadioButton("dots");
		// Dots starts selected to match curUnits and preUnits of 0 and the dots captions.
		rdbtnDots.setSelected(true);
		// Each unit button sets curUnits to its unit code first, then convertUnits rewrites the
		// fields from preUnits into that code.
		rdbtnDots.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				curUnits = 0;
				convertUnits();
			}
		});
		rdbtnDots.setBounds(8, 5, 60, 23);
		panelPaper.add(rdbtnDots);
		
		rdbtnInch = new JRadioButton("inch");
		rdbtnInch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				curUnits = 3;
				convertUnits();
			}
		});
		rdbtnInch.setBounds(72, 5, 60, 23);
		panelPaper.add(rdbtnInch);
		
		rdbtnMm = new JRadioButton("mm");
		rdbtnMm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				curUnits = 1;
				convertUnits();
			}
		});
		rdbtnMm.setBounds(136, 5, 54, 23);
		panelPaper.add(rdbtnMm);
		
		rdbtnCm = new JRadioButton("cm");
		rdbtnCm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				curUnits = 2;
				convertUnits();
			}
		});
		rdbtnCm.setBounds(197, 5, 59, 23);
		panelPaper.add(rdbtnCm);
		
		// The group keeps exactly one unit button selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(rdbtnDots);
		group.add(rdbtnInch);
		group.add(rdbtnMm);
		group.add(rdbtnCm);
		
		JPanel panelSpeed = new JPanel();
		panelSpeed.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelSpeed.setBounds(292, 142, 254, 140);
		contentPanel.add(panelSpeed);
		panelSpeed.setLayout(null);
		
		JLabel lblSpeed = new JLabel("Speed :");
		lblSpeed.setBounds(51, 10, 56, 15);
		panelSpeed.add(lblSpeed);
		
		JLabel lblDensity = new JLabel("Density :");
		lblDensity.setBounds(45, 35, 62, 15);
		panelSpeed.add(lblDensity);
		
		JLabel lblHriSize = new JLabel("HRI Size :");
		lblHriSize.setBounds(39, 60, 68, 15);
		panelSpeed.add(lblHriSize);
		
		spinSpeed = new JSpinner();
		// Initial range 0 to 3; updateViewFromJposEntry replaces this model when the entry carries
		// SpeedMax.
		spinSpeed.setModel(new SpinnerNumberModel(0, 0, 3, 1));
		spinSpeed.setBounds(108, 7, 60, 22);
		panelSpeed.add(spinSpeed);
		
		spinDensity = new JSpinner();
		spinDensity.setModel(new SpinnerNumberModel(1, 1, 20, 1));
		spinDensity.setBounds(108, 32, 60, 22);
		panelSpeed.add(spinDensity);
		
		spinHRISize = new JSpinner();
		spinHRISize.setModel(new SpinnerNumberModel(1, 1, 4, 1));
		spinHRISize.setBounds(108, 57, 60, 22);
		panelSpeed.add(spinHRISize);
		
		lbSpeed = new JLabel("(0 ~ 3)");
		lbSpeed.setBounds(180, 10, 56, 15);
		panelSpeed.add(lbSpeed);
		
		JLabel lblDensityRange = new JLabel("(1 ~ 20)");
		lblDensityRange.setBounds(180, 35, 45, 15);
		panelSpeed.add(lblDensityRange);
		
		JLabel lblHriSizeRange = new JLabel("(1 ~ 4)");
		lblHriSizeRange.setBounds(180, 60, 39, 15);
		panelSpeed.add(lblHriSizeRange);
				
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(this);
		btnSave.setActionCommand(ACTIONCMD_SAVE);
		buttonPane.add(btnSave);
		// As the default button, Save also fires when Enter is pressed in the dialog.
		getRootPane().setDefaultButton(btnSave);
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(this);
		btnClose.setActionCommand(ACTIONCMD_CLOSE);
		buttonPane.add(btnClose);
	}
	
	/**
	 * Double.parseDouble throws NumberFormatException for blank or non-numeric text, so all four
	 * fields must hold numbers whenever a unit change or save triggers a conversion. It accepts
	 * only a period as the decimal separator, which is why doubleToString formats with Locale.US.
	 */
	private void stringToDouble() {
		fPaperWidth = Double.parseDouble(editPaperWidth.getText());
		fPaperLength = Double.parseDouble(editPaperLength.getText());
		fTopMargin = Double.parseDouble(editTopMargin.getText());
		fLeftMargin = Double.parseDouble(editLeftMargin.getText());
	}
	
	private void doubleToString() {
		// Decimal places shown per unit: none for dots, four for inch, and the default two for mm
		// and cm.
		int decPointCnt = 2;
		switch (curUnits) {
		case 0:
			decPointCnt = 0;
			break;
		case 3:
			decPointCnt = 4;
			break;
		}
		
		// The doubled percent sign yields a literal percent, so for inch this builds "%.4f".
		String format = String.format("%%.%df", decPointCnt);
		
		// Values are rounded to display precision: 640 dots shown in inch becomes 3.1496,
		// converting back gives about 639.9987 dots, and the zero-decimal dots format prints 640
		// again.
		editPaperWidth.setText(String.format(Locale.US, format, fPaperWidth));
		editPaperLength.setText(String.format(Locale.US, format, fPaperLength));
		editTopMargin.setText(String.format(Locale.US, format, fTopMargin));
		editLeftMargin.setText(String.format(Locale.US, format, fLeftMargin));
	}
	
	private void convertUnits() {
		// Fields are read as preUnits values; preUnits must still hold the old unit at this point,
		// or the source and target would match and nothing would be converted.
		stringToDouble();
		fPaperWidth = convUnitValue(preUnits, curUnits, fPaperWidth);
		fPaperLength = convUnitValue(preUnits, curUnits, fPaperLength);
		fTopMargin = convUnitValue(preUnits, curUnits, fTopMargin);
		fLeftMargin = convUnitValue(preUnits, curUnits, fLeftMargin);
		doubleToString();
		
		String strUnits = "dots";
		switch (curUnits) {
		case 1:
			strUnits = "mm";
			break;
		case 2:
			strUnits = "cm";
			break;
		case 3:
			strUnits = "inch";
			break;
		}
		
		lbUnit1.setText(strUnits);
		lbUnit2.setText(strUnits);
		lbUnit3.setText(strUnits);
		lbUnit4.setText(strUnits);
		
		// From here on the fields are in curUnits, so the next conversion starts from this unit;
		// picking the unit already shown converts by zero steps and only reformats the text.
		preUnits = curUnits;
	}
	
	// Walks the unit chain step by step, multiplying towards dots and dividing towards inch
	private double convUnitValue(int srcUnit, int destUnit, double val) {
		// Entry i is the factor between unit i-1 and unit i. So 80 mm to dots multiplies by entry
		// 1 (8) to give 640, and 640 dots to inch divides by entries 3, 2 and 1 in turn: 640 /
		// 2.54 / 10 / 8 = 3.1496. Equal units return val unchanged.
		if (srcUnit > destUnit) {
			for (int i = srcUnit; i > destUnit; i--) val *= convUnitsFor203[i];
		} else if (destUnit > srcUnit) {
			for (int i = destUnit; i > srcUnit; i--) val /= convUnitsFor203[i];
		}
		return val;
	}

	/**
	 * Lets a caller tell, after the dialog is hidden, whether it ended with Save or with Close.
	 */
	public boolean isSaveAdvOption() {
		return saveAdvOption;
	}

	/**
	 * The view is loaded before the flag is cleared, and the flag stays false until Save.
	 */
	public void setJposEntry(JposEntry entry) {
		jposEntry = entry;
		updateViewFromJposEntry();
		saveAdvOption = false;
	}

	private void updateViewFromJposEntry() {
		
		// Each list is cleared and rebuilt because the same dialog can be loaded more than once.
		// The first item added becomes the selection, so it is the default when no matching
		// property exists.
		cbPrintType.removeAllItems();
		cbPrintType.addItem("Direct thermal");
		// CapRibbon is read as an integer, and Integer.parseInt throws on non-numeric text; any
		// nonzero value adds the thermal transfer choice.
		if (jposEntry.hasPropertyWithName("CapRibbon")) {
			if (Integer.parseInt(jposEntry.getPropertyValue("CapRibbon")) != 0) {
				cbPrintType.addItem("Thermal transfer");
			}
		}
		if (jposEntry.hasPropertyWithName("PrintType")) {
			// setSelectedItem on a non-editable combo ignores items missing from its list, so a
			// stored T without ribbon support leaves Direct thermal selected.
			if (jposEntry.getPropertyValue("PrintType").equals("D")) {
				cbPrintType.setSelectedItem("Direct thermal");
			} else if (jposEntry.getPropertyValue("PrintType").equals("T")) {
				cbPrintType.setSelectedItem("Thermal transfer");
			}
		}
		
		cbMediaType.removeAllItems();
		cbMediaType.addItem("Gap");
		cbMediaType.addItem("Black mark");
		cbMediaType.addItem("Continuous");
		// When media sensing is supported, Smart Calibration becomes the selection unless
		// PaperType below names another type.
		if (jposEntry.hasPropertyWithName("CapMediaSensing")) {
			if (Integer.parseInt(jposEntry.getPropertyValue("CapMediaSensing")) != 0) {
				cbMediaType.addItem("Smart Calibration");
				cbMediaType.setSelectedItem("Smart Calibration");
			}
		}
		if (jposEntry.hasPropertyWithName("PaperType")) {
			if (jposEntry.getPropertyValue("PaperType").equals("G")) {
				cbMediaType.setSelectedItem("Gap");
			} else if (jposEntry.getPropertyValue("PaperType").equals("B")) {
				cbMediaType.setSelectedItem("Black mark");
			} else if (jposEntry.getPropertyValue("PaperType").equals("C")) {
				cbMediaType.setSelectedItem("Continuous");
			} else if (jposEntry.getPropertyValue("PaperType").equals("A")) {
				cbMediaType.setSelectedItem("Smart Calibration");
			}
		}
				
		cbOperationMode.removeAllItems();
		cbOperationMode.addItem("Tear Off");
		if (jposEntry.hasPropertyWithName("CapRecPapercut")) {
			// These capability flags are parsed as booleans, so only the text true, in any letter
			// case, adds the Cutter or Rewinder option.
			if (Boolean.parseBoolean(jposEntry.getPropertyValue("CapRecPapercut"))) {
				cbOperationMode.addItem("Cutter");
			}
		}
		if (jposEntry.hasPropertyWithName("CapRewinder")) {
			if (Boolean.parseBoolean(jposEntry.getPropertyValue("CapRewinder"))) {
				cbOperationMode.addItem("Rewinder");
			}
		}
		if (jposEntry.hasPropertyWithName("OperationMode")) {
			if (jposEntry.getPropertyValue("OperationMode").equals("T")) {
				cbOperationMode.setSelectedItem("Tear Off");
			} else if (jposEntry.getPropertyValue("OperationMode").equals("C")) {
				cbOperationMode.setSelectedItem("Cutter");
			} else if (jposEntry.getPropertyValue("OperationMode").equals("R")) {
				cbOperationMode.setSelectedItem("Rewinder");
			}
		}
		
		cbPrintOrientation.removeAllItems();
		cbPrintOrientation.addItem("Top to Bottom");
		cbPrintOrientation.addItem("Bottom to Top");
		if (jposEntry.hasPropertyWithName("Orientation")) {
			if (jposEntry.getPropertyValue("Orientation").equals("T")) {
				cbPrintOrientation.setSelectedItem("Top to Bottom");
			} else if (jposEntry.getPropertyValue("Orientation").equals("B")) {
				cbPrintOrientation.setSelectedItem("Bottom to Top");
			}
		}
		
		// Spinner values come straight from the property text; Integer.parseInt throws for text
		// that is not an integer.
		if (jposEntry.hasPropertyWithName("OffsetPosition")) {
			spinOffset.setValue(Integer.parseInt(jposEntry.getPropertyValue("OffsetPosition")));
		}
		if (jposEntry.hasPropertyWithName("TearOffPosition")) {
			spinTearOff.setValue(Integer.parseInt(jposEntry.getPropertyValue("TearOffPosition")));
		}
		if (jposEntry.hasPropertyWithName("CutterPeriod")) {
			spinCutterPeriod.setValue(Integer.parseInt(jposEntry.getPropertyValue("CutterPeriod")));
		}
		
		// Paper dimensions arrive as dot values and are shown unchanged unless the Units block
		// below converts them.
		if (jposEntry.hasPropertyWithName("PaperWidth")) {
			editPaperWidth.setText(jposEntry.getPropertyValue("PaperWidth"));
		}
		if (jposEntry.hasPropertyWithName("PaperLength")) {
			editPaperLength.setText(jposEntry.getPropertyValue("PaperLength"));
		}
		if (jposEntry.hasPropertyWithName("TopMargin")) {
			editTopMargin.setText(jposEntry.getPropertyValue("TopMargin"));
		}
		if (jposEntry.hasPropertyWithName("LeftMargin")) {
			editLeftMargin.setText(jposEntry.getPropertyValue("LeftMargin"));
		}
		// With preUnits at 0, the fields are converted from dots into the saved unit; for example,
		// a PaperWidth of 640 with Units 1 becomes 80.00 mm. The matching radio button is then set
		// with setSelected, which does not fire its ActionListener, so no second conversion runs.
		if (jposEntry.hasPropertyWithName("Units")) {
			curUnits = Integer.parseInt(jposEntry.getPropertyValue("Units"));
			convertUnits();
		
			switch (curUnits) {
			case 0: rdbtnDots.setSelected(true); break;
			case 1: rdbtnMm.setSelected(true); break;
			case 2: rdbtnCm.setSelected(true); break;
			case 3: rdbtnInch.setSelected(true); break;
			}
		}
		// The new model resets the speed to 0 within 0 to SpeedMax, so PrintSpeed has to be
		// applied after this block for the stored speed to survive.
		if (jposEntry.hasPropertyWithName("SpeedMax")) {
			speedMax = Integer.parseInt(jposEntry.getPropertyValue("SpeedMax"));
			lbSpeed.setText(String.format("(0 ~ %d)", speedMax));
			spinSpeed.setModel(new SpinnerNumberModel(0, 0, speedMax, 1));
		}
		if (jposEntry.hasPropertyWithName("PrintSpeed")) {
			spinSpeed.setValue(Integer.parseInt(jposEntry.getPropertyValue("PrintSpeed")));
		}
		if (jposEntry.hasPropertyWithName("Density")) {
			spinDensity.setValue(Integer.parseInt(jposEntry.getPropertyValue("Density")));
		}
		if (jposEntry.hasPropertyWithName("HRISize")) {
			spinHRISize.setValue(Integer.parseInt(jposEntry.getPropertyValue("HRISize")));
		}
		// At any DPIWidth other than 203, only the dots button stays enabled.
		if (jposEntry.hasPropertyWithName("DPIWidth")) {
			int dpi = Integer.parseInt(jposEntry.getPropertyValue("DPIWidth"));
			rdbtnCm.setEnabled(dpi == 203);
			rdbtnMm.setEnabled(dpi == 203);
			rdbtnInch.setEnabled(dpi == 203);
		}
	}
	
	/**
	 * Writes the property whether or not the entry already has it: existing names are modified and
	 * new ones are added.
	 */
	private void updatePropertyValue(String propName, Object propValue) {
		if (jposEntry.hasPropertyWithName(propName)) {
			jposEntry.modifyPropertyValue(propName, propValue);
		} else {
			jposEntry.addProperty(propName, propValue);
		}
	}
	
	private void saveJposEntry() {
		// Each coded setting stores the first character of the selected caption; for example, Tear
		// Off saves T, Cutter saves C, Rewinder saves R, and Bottom to Top saves B.
		String printType = cbPrintType.getSelectedItem().toString().substring(0, 1);
		updatePropertyValue("PrintType", printType);
		String paperType = cbMediaType.getSelectedItem().toString().substring(0, 1);
		updatePropertyValue("PaperType", paperType);
		String operationMode = cbOperationMode.getSelectedItem().toString().substring(0, 1);
		updatePropertyValue("OperationMode", operationMode);
		String orientation = cbPrintOrientation.getSelectedItem().toString().substring(0, 1);
		updatePropertyValue("Orientation", orientation);
		String offsetPosition = spinOffset.getValue().toString();
		updatePropertyValue("OffsetPosition", offsetPosition);
		String tearOffPosition = spinTearOff.getValue().toString();
		updatePropertyValue("TearOffPosition", tearOffPosition);
		String cutterPeriod = spinCutterPeriod.getValue().toString();
		updatePropertyValue("CutterPeriod", cutterPeriod);
		// Units records the unit the user last viewed, captured before the switch to dots below,
		// so the next load converts back into it.
		String units = String.format("%d", curUnits);
		updatePropertyValue("Units", units);
		// Paper dimensions are always stored in dots
		if (curUnits != 0) {
			// Going through convertUnits instead of only changing curUnits rewrites the text
			// fields in dots and resets preUnits, so a width of 80.00 mm is saved as 640.
			curUnits = 0;
			convertUnits();
		}	
		// When the fields were already in dots, the text is saved exactly as typed, without
		// reformatting.
		String paperWidth = editPaperWidth.getText();
		updatePropertyValue("PaperWidth", paperWidth);
		String paperLength = editPaperLength.getText();
		updatePropertyValue("PaperLength", paperLength);
		String topMargin = editTopMargin.getText();
		updatePropertyValue("TopMargin", topMargin);
		String leftMargin = editLeftMargin.getText();
		updatePropertyValue("LeftMargin", leftMargin);
		// Spinner values are Integer objects and are saved as their decimal text.
		String printSpeed = spinSpeed.getValue().toString();
		updatePropertyValue("PrintSpeed", printSpeed);
		String density = spinDensity.getValue().toString();
		updatePropertyValue("Density", density);
		String hriSize = spinHRISize.getValue().toString();
		updatePropertyValue("HRISize", hriSize);
		
		// Raised only after every property is written; an exception thrown earlier leaves it
		// false.
		saveAdvOption = true;
	}

	/**
	 * Both branches hide and dispose of the dialog, and only Save writes to the entry.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(ACTIONCMD_SAVE)) {
			saveJposEntry();
			setVisible(false);
			dispose();
		} else if (e.getActionCommand().equals(ACTIONCMD_CLOSE)) {
			// Resetting both unit codes makes a later setJposEntry on this instance treat the
			// freshly loaded text as dots; the entry itself is left untouched.
			curUnits = 0;
			preUnits = 0;
			setVisible(false);
			dispose();
		}
	}
}
