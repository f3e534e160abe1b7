/*
 * Tab page with one button that prints a sample receipt on the receipt station of the printer from
 * DeviceTest. printTransaction starts a JavaPOS transaction, so the logo, header, item lines built
 * by itemLine, total, barcode, feed and cut are held back and printed together when PTR_TP_NORMAL
 * ends it. The logo file comes from getImageResPath. A JposException at any step is shown in a
 * message box.
 */
package com.bixolon.jpos.test.posprinter;

import com.bixolon.jpos.test.DeviceTest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class TransactionTestPanel extends JPanel implements ActionListener {

	private POSPrinter posPrinter;
	// Printer station
	private int station = POSPrinterConst.PTR_S_RECEIPT;

	/**
	 * Classpath folder of the logo image, relative to the class loader root.
	 */
	private final String imageResPath = "com/bixolon/jpos/test/res/";

	/**
	 * Create the panel.
	 */
	public TransactionTestPanel() {
		setLayout(null);

		posPrinter = DeviceTest.getInstance().getPrinterDevice();

		JButton btnTransactionPrint = new JButton("Transaction Print");
		btnTransactionPrint.addActionListener(this);
		btnTransactionPrint.setBounds(12, 10, 180, 23);
		add(btnTransactionPrint);
	}

	private String getImageResPath(String imageFile) {
		URL resource = TransactionTestPanel.class.getClassLoader().getResource(imageResPath + imageFile);
		try {
			// A missing resource gives null and so a NullPointerException; a resource inside a jar
			// has a non-file URI that File rejects with IllegalArgumentException; either way the
			// file name is looked up under ./ in the working directory.
			return new File(resource.toURI()).getPath();
		} catch (URISyntaxException | IllegalArgumentException | NullPointerException e) {
			return "./" + imageFile;
		}
	}

	// item line spread over the 42 columns of the receipt
	private String itemLine(String item, String price, String qty, String discount, String amount) {
		// Widths 10+7+4+9+12 add up to 42 and line up with the header; the first four columns are
		// left-aligned, the amount right-aligned. Values longer than their width are not cut, so
		// they push the line past 42 columns.
		return String.format("%-10s%-7s%-4s%-9s%12s\n", item, price, qty, discount, amount);
	}

	private void printTransaction() {
		String ESC = "\u001b|";
		try {
			/* start transaction */
			posPrinter.transactionPrint(station, POSPrinterConst.PTR_TP_TRANSACTION);

			posPrinter.printBitmap(station, getImageResPath("logo.bmp"), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_CENTER);
			posPrinter.printNormal(station, "1234-5, SampleDong, TestGu,   Sample Korea\n");
			posPrinter.printNormal(station, "2005/07/17 A402 00031          Park Ji Hoo\n");
			posPrinter.printNormal(station, "------------------------------------------\n");
			posPrinter.printNormal(station, "Item      Price  Qty Discount       Amount\n");
			posPrinter.printNormal(station, "------------------------------------------\n");
			posPrinter.printNormal(station, itemLine("LarkOne", "15.00$", "1", "0.00$", "15.00$"));
			posPrinter.printNormal(station, itemLine("LarkTwo", "12.50$", "2", "0.00$", "25.00$"));
			posPrinter.printNormal(station, "------------------------------------------\n");
			// ESC|3C prints the total double-high; the ESC|N call that follows returns to normal
			// characters.
			posPrinter.printNormal(station, ESC + "3C" + " [Total]   40.00$\n");
			posPrinter.printNormal(station, ESC + "N");
			posPrinter.printBarCode(station, "123456789012", POSPrinterConst.PTR_BCS_Code128, 100, 512,
					POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
			// ESC|5lF feeds five lines before the cut; cutPaper(100) asks for a full cut.
			posPrinter.printNormal(station, ESC + "5lF");
			posPrinter.cutPaper(100);

			/* print the buffered data */
			posPrinter.transactionPrint(station, POSPrinterConst.PTR_TP_NORMAL);
		} catch (JposException je) {
			JOptionPane.showMessageDialog(this, je.getMessage());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Transaction Print"))
			printTransaction();
	}
}
