/*
 * Builds a Swing test panel whose buttons each send one fixed print job to the shared JavaPOS
 * printer taken from the DeviceTest singleton. Every button has its own anonymous listener that
 * calls one private job method, and all jobs write to the same posPrinter field, mostly on the
 * station held in the station field. Page-mode jobs follow one order: open page mode, set the
 * print area and positions, print, then close with pageModePrint(3). PrintNormalBXL and
 * PrintBarcodeWithPosition wrap the set-position-then-print pair used by the 4-inch sample. Each
 * job catches JposException and only prints its stack trace, so a failed job leaves the panel
 * usable.
 */
package com.bixolon.jpos.test.posprinter;

import com.bixolon.jpos.test.DeviceTest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;

import javax.swing.JButton;
import javax.swing.JPanel;

import jpos.JposException;
import jpos.POSPrinter;

public class LabelPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = -3075876084924088591L;

	/**
	 * Printer handle fetched once in the constructor, so every job acts on the device that
	 * DeviceTest held at construction time.
	 */
	private POSPrinter posPrinter;
	// Printer station
	private int station = 2;

	/**
	 * Create the panel.
	 */
	public LabelPanel() {

		// Absolute layout: every child is placed by setBounds, and the inner panel is placed the
		// same way.
		setLayout(null);

		// This must run before any button is clicked, because every job method dereferences
		// posPrinter without a null check.
		posPrinter = DeviceTest.getInstance().getPrinterDevice();

		JPanel panel = new JPanel();
		panel.setBounds(12, 5, 426, 285);
		add(panel);
		panel.setLayout(null);

		JButton btnNewButton = new JButton("Print Text");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printText();
			}
		});
		btnNewButton.setBounds(12, 10, 180, 23);
		panel.add(btnNewButton);

		JButton btnPrintImage = new JButton("Print Image");
		btnPrintImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				printImage();
			}
		});
		btnPrintImage.setBounds(12, 43, 180, 23);
		panel.add(btnPrintImage);

		JButton btnDrawLine = new JButton("Draw Line");
		btnDrawLine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				drawLine();
			}
		});
		btnDrawLine.setBounds(217, 10, 180, 23);
		panel.add(btnDrawLine);

		JButton btnPrintInterChar = new JButton("Print International char");
		btnPrintInterChar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printInterChar();
			}
		});
		btnPrintInterChar.setBounds(217, 43, 180, 23);
		panel.add(btnPrintInterChar);

		JButton btnPrintBarcode = new JButton("Print Barcode");
		btnPrintBarcode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printBarcode();
			}
		});
		btnPrintBarcode.setBounds(12, 76, 180, 23);
		panel.add(btnPrintBarcode);

		JButton btnPagemodeDirection = new JButton("Pagemode Direction");
		btnPagemodeDirection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				pagemodeDirection();
			}
		});
		btnPagemodeDirection.setBounds(12, 231, 180, 23);
		// The button is added but hidden, so its bounds still reserve the slot at y = 231 in the
		// inner panel.
		btnPagemodeDirection.setVisible(false);
		panel.add(btnPagemodeDirection);
		
		JButton btnNewButton_2 = new JButton("Print Label Sample(4inch)");
		btnNewButton_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printLabelSampleFor4Inch();
			}
		});
		btnNewButton_2.setBounds(217, 76, 180, 23);
		panel.add(btnNewButton_2);
		
		JButton btnNewButton_1 = new JButton("Print Label Sample(2inch)");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printLabelSampleFor2Inch();
			}
		});
		btnNewButton_1.setBounds(12, 113, 180, 23);
		panel.add(btnNewButton_1);


	}

	
	/**
	 * Escape prefix for the "ESC|...", sequences embedded in printNormal text, such as "|2fT" for
	 * font or "|bC" for bold, as the captions in printText show.
	 */
	private String ESC = "\u001B";
	/**
	 * Line terminator appended to normal-mode text so each printNormal call ends its own line.
	 */
	private String CRLF = "\r\n";
	
	/**
	 * Lays out a shelf-style label in page mode by moving the cursor to absolute coordinates
	 * before each piece of text, bitmap or barcode, so the call order does not affect placement.
	 * If any call throws, the trace is printed and the closing pageModePrint(3) is skipped.
	 */
	private void printLabelSampleFor2Inch() {
		try {
			posPrinter.pageModePrint(1);
			// Sets the character set before any text is sent, so the strings below are encoded
			// under it.
			posPrinter.setCharacterSet(949);
			
			// Builds "0,30,400,500": a print area with its origin at (0, 30), 400 units wide and
			// 500 tall, and every position below falls inside it.
			String strArea = "0"+","+"30"+","+"400"+","+"500";
			posPrinter.setPageModePrintArea(strArea);
			posPrinter.setPageModePrintDirection(1);
			
			/* logo position */
			posPrinter.setPageModeHorizontalPosition(70);
			posPrinter.setPageModeVerticalPosition(0);
			// The bitmap is printed 270 units wide at (70, 0), above the first text row at y = 80.
			posPrinter.printBitmap(station, "logo.bmp", 270, -1);
			
					
			posPrinter.setPageModeHorizontalPosition(20);
			posPrinter.setPageModeVerticalPosition(80);
			posPrinter.printNormal(station, ESC+"|0fT"+"Filiale 564         ");
			
			posPrinter.setPageModeHorizontalPosition(200);
			posPrinter.setPageModeVerticalPosition(80);
			posPrinter.printNormal(station, ESC+"|0fT"+"Bielefeld           ");
			
			posPrinter.setPageModeHorizontalPosition(370);
			posPrinter.setPageModeVerticalPosition(80);
			posPrinter.printNormal(station, ESC+"|0fT"+"#01");
			
			/* Artikel-Name Position */
			posPrinter.setPageModeHorizontalPosition(5);
			posPrinter.setPageModeVerticalPosition(100);
			// Combines a font escape with a second escape in one string, so both apply to this
			// item only.
			posPrinter.printNormal(station, ESC+"|2fT"+ESC+"|2vC"+"Testartikel Waage");
			
			/* PLU Position */
			posPrinter.setPageModeHorizontalPosition(15);
			posPrinter.setPageModeVerticalPosition(175);
			posPrinter.printNormal(station, ESC+"|1fT"+"PLU-Nr. 10125");
			
			posPrinter.setPageModeHorizontalPosition(225);
			posPrinter.setPageModeVerticalPosition(175);
			posPrinter.printNormal(station, ESC+"|1fT"+"Wiege-Nr. 1258");
			
			posPrinter.setPageModeHorizontalPosition(15);
			posPrinter.setPageModeVerticalPosition(200);
			posPrinter.printNormal(station, ESC+"|2fT"+"Grundpreis");
			
			posPrinter.setPageModeHorizontalPosition(225);
			posPrinter.setPageModeVerticalPosition(200);
			posPrinter.printNormal(station, ESC+"|2fT"+"Nettogewicht");
			
			posPrinter.setPageModeHorizontalPosition(30);
			posPrinter.setPageModeVerticalPosition(225);
			posPrinter.printNormal(station, ESC+"|2fT"+"6.45 /Kg");
			
			posPrinter.setPageModeHorizontalPosition(225);
			posPrinter.setPageModeVerticalPosition(225);
			posPrinter.printNormal(station, ESC+"|2fT"+" 0.248 kg");
			
			/* barcode Position */
			posPrinter.setPageModeHorizontalPosition(15);
			posPrinter.setPageModeVerticalPosition(260);
			
			// Prints the barcode at (15, 260) with height 100 and width 150, which leaves x from
			// 225 for the "PREIS" text on the same row.
			posPrinter.printBarCode(station, "2710125002480", 104, 100, 150, -1, -13);
			
			posPrinter.setPageModeHorizontalPosition(225);
			posPrinter.setPageModeVerticalPosition(260);
			posPrinter.printNormal(station, ESC+"|1fT" +ESC+"|2hC"+ "PREIS");
			
			posPrinter.setPageModeHorizontalPosition(235);
			posPrinter.setPageModeVerticalPosition(300);
			posPrinter.printNormal(station, ESC+"|1fT" +ESC+"|2C"+ " 1,60");
			
			posPrinter.setPageModeHorizontalPosition(225);
			posPrinter.setPageModeVerticalPosition(365);
			posPrinter.printNormal(station, ESC+"|0fT" +"Datum:27.02.2013");
			
			// Sent while still in page mode, before the closing call, so it goes out as part of
			// the same page.
			posPrinter.printNormal(station, ESC+"|5fP");
						
			posPrinter.pageModePrint(3);
			
		} catch (JposException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Prints a 4-inch receipt-style label in two layers inside one page-mode session. The static
	 * frame and captions go first as raw printer commands through directIO. The variable fields
	 * are then placed with the positioning helpers.
	 */
	private void printLabelSampleFor4Inch() {
		try {
			// The station is set before page mode opens, so the page and its area belong to the
			// label station.
			posPrinter.setPageModeStation(station);

			posPrinter.pageModePrint(1);
			posPrinter.setPageModePrintArea("0,0,832,1630");

			// These mirror the 832 x 1630 print area set above but are not passed to any call.
			int labelWidth = 832;
			int labelHeight = 1630;
			
			// Each command line ends with CRLF, and the whole block is sent in a single directIO
			// call.
			String prePrinting = "";
			prePrinting += "BD18,10,795,1420,B,4" + CRLF;
			prePrinting += "V317,130,K,30,30,50,N,N,N,0,L,0,'명세표'" + CRLF;
			prePrinting += "V297,160,U,20,30,2,N,N,N,0,L,0,'SPECIFICATION'" + CRLF;
			prePrinting += "BD18,240,795,243,O" + CRLF;
			prePrinting += "V30,256,U,18,26,1,N,N,N,0,L,0,'BILL NO'" + CRLF;
			prePrinting += "BD18,300,795,303,O" + CRLF;
			prePrinting += "V30,316,U,18,26,1,N,N,N,0,L,0,'Name'" + CRLF;
			prePrinting += "BD18,360,795,363,O" + CRLF;
			prePrinting += "V30,376,U,18,26,1,N,N,N,0,L,0,'PassportNo'" + CRLF;
			prePrinting += "BD18,420,795,483,B,6" + CRLF;
			prePrinting += "V30,436,U,18,26,1,N,N,N,0,L,0,'Departure'" + CRLF;
			prePrinting += "V30,496,U,18,26,1,N,N,N,0,L,0,'Flight.No'" + CRLF;
			prePrinting += "BD18,540,795,543,B,6" + CRLF;
			prePrinting += "V175,547,U,18,26,1,N,N,N,0,L,0,'Description'" + CRLF;
			prePrinting += "V605,547,U,18,26,1,N,N,N,0,L,0,'CORNER CODE'" + CRLF;
			prePrinting += "V340,585,U,18,26,1,N,N,N,0,L,0,'QTY'" + CRLF;
			prePrinting += "V650,585,U,18,26,1,N,N,N,0,L,0,'AMOUNT'" + CRLF;
			prePrinting += "BD18,620,795,623,O" + CRLF;
			prePrinting += "BD18,1200,795,1203,O" + CRLF;
			prePrinting += "V30,1220,U,18,26,1,N,N,N,0,L,0,'Sub Total'" + CRLF;
			prePrinting += "V30,1265,U,18,26,1,N,N,N,0,L,0,'TOTAL'" + CRLF;
			prePrinting += "V30,1310,U,18,26,1,N,N,N,0,L,0,'GMP'" + CRLF;
			prePrinting += "BD18,1360,795,1363,O" + CRLF;
			prePrinting += "V240,1372,U,25,32,1,N,N,N,0,L,0,'EXAMPLE  TRAVEL  MART'" + CRLF;

			try {
				// Encodes as EUC-KR so the Korean caption inside the command text reaches the
				// printer as bytes. An unsupported encoding only prints a trace, and the label
				// then prints without the frame.
				posPrinter.directIO(0, null, prePrinting.getBytes("EUC-KR")); //DIRECT IO 호출
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Set after the raw block and before the Korean field text that follows.
			posPrinter.setCharacterSet(949);

			//"1/1" 출력
			
			PrintNormalBXL(40, 20, ESC+"|15fT"+"1/1");
			PrintBarcodeWithPosition(240, 20, station, "9876573558701", 110, 60, 400, -2, -13);
			PrintNormalBXL(715, 20, ESC+"|6fT"+"C");

			PrintNormalBXL(40, 140, ESC+"|13fT"+ESC+"|bC"+"하네다1");
			PrintNormalBXL(690, 140, ESC+"|11fT"+"재발행");
			PrintNormalBXL(670, 180, ESC+"|13fT"+ESC+"|4C"+"내화");

			PrintNormalBXL(140, 252, ESC+"|15fT"+ESC+"|bC"+"103056-19-006341");

			PrintNormalBXL(160, 315, ESC+"|13fT"+"Hong Gil-Dong");
			PrintNormalBXL(160, 375, ESC+"|13fT"+"CHN-EB00000");
			PrintNormalBXL(160, 434, ESC+"|15fT"+ESC+"|bC"+"2019-03-22   (금)  22:00");
			PrintNormalBXL(160, 495, ESC+"|13fT"+"NH0967      Airport VI   하네다1");

			// Column alignment in these rows depends only on padding spaces, so the widths hold
			// only for a fixed-pitch font.
			PrintNormalBXL(30, 628, ESC+"|12fT"+"2724935163     SHISEIDO. Skin (100ML) [4514254069929]         1032");
			PrintNormalBXL(30, 660, ESC+"|12fT"+"                              1                               199600");

			PrintNormalBXL(30, 1220, ESC+"|12fT"+"                              1                               199600");
			PrintNormalBXL(30, 1265, ESC+"|12fT"+"                              1                               199600");
			PrintNormalBXL(30, 1310, ESC+"|12fT"+"                              0                                     ");

			PrintNormalBXL(30, 1430, ESC+"|15fT"+ESC+"|bC"+"전진열검수-일반");
			PrintBarcodeWithPosition(230, 1478, station, "9876573558701", 110, 70, 400, -2, -11);

			PrintNormalBXL(190, 1560, ESC+"|15fT"+ESC+"|bC"+"01-9876573558701-62-001");

			// Cut is requested before the page is closed, so it is queued with the page contents.
			posPrinter.cutPaper(100);
			posPrinter.pageModePrint(3);
		} catch (JposException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the same position (250, 250) in four page-mode directions, so the four captions
	 * radiate from one point, and labels each with the direction's name.
	 */
	private void pagemodeDirection() {

		try {
			// The list is comma-separated, and only its first entry is used. A non-numeric entry
			// makes parseInt throw NumberFormatException, which the JposException catch does not
			// handle.
			String[] charList = posPrinter.getRecLineCharsList().split(",");
	
			posPrinter.setPageModeStation(station);
			// Line chars is set before page mode opens.
			posPrinter.setRecLineChars(Integer.parseInt(charList[0]));
			posPrinter.pageModePrint(1);
			
			posPrinter.setPageModePrintArea("0,0,512,512");
			posPrinter.setPageModePrintDirection(1);
			posPrinter.setPageModeHorizontalPosition(250);
			posPrinter.setPageModeVerticalPosition(250);
			posPrinter.printNormal(station, "PTR_PD_LEFT_TO_RIGHT");
			
			posPrinter.setPageModePrintDirection(4);
			posPrinter.setPageModeHorizontalPosition(250);
			posPrinter.setPageModeVerticalPosition(250);
			posPrinter.printNormal(station, "PTR_PD_TOP_TO_BOTTOM");
			
			posPrinter.setPageModePrintDirection(3);
			posPrinter.setPageModeHorizontalPosition(250);
			posPrinter.setPageModeVerticalPosition(250);
			posPrinter.printNormal(station, "PTR_PD_RIGHT_TO_LEFT");
			
			posPrinter.setPageModePrintDirection(2);
			posPrinter.setPageModeHorizontalPosition(250);
			posPrinter.setPageModeVerticalPosition(250);
			posPrinter.printNormal(station, "PTR_PD_BOTTOM_TO_TOP");
			
			// Direction is restored to 1 before closing, so a later page-mode job does not inherit
			// the last rotation.
			posPrinter.setPageModePrintDirection(1);
			
			posPrinter.pageModePrint(3);

			// Runs after page mode is closed, so this escape goes out in normal mode.
			posPrinter.printNormal(station, ESC+"|5fP");
		} catch (JposException ex) {
			ex.printStackTrace();
		}	
	}

	/**
	 * Prints a caption followed by a sample code for each symbology, in normal mode. The markFeed
	 * calls split the run into several labels of three or four codes each.
	 */
	private void printBarcode() {
		try {
			posPrinter.printNormal(station,"Code39"+CRLF);
			// Every code uses height 100, width 300 and the same alignment and text-position
			// values, so the symbology number is the only change between samples.
			posPrinter.printBarCode(station, "123456789012", 108, 100, 300, -2, -13);

			posPrinter.printNormal(station,"Code128"+CRLF);
			posPrinter.printBarCode(station, "123456789012", 110, 100, 300, -2, -13);
			
			posPrinter.printNormal(station,"ITF(Interleaved 2of5)"+CRLF);
			posPrinter.printBarCode(station, "123456789012", 106, 100, 300, -2, -13);

			posPrinter.printNormal(station,"Codabar"+CRLF);
			posPrinter.printBarCode(station, "A1234567890C", 107, 100, 300, -2, -13);

			posPrinter.markFeed(1);
			
			posPrinter.printNormal(station,"Code93"+CRLF);
			posPrinter.printBarCode(station, "123456789012", 109, 100, 300, -2, -13);
			
			posPrinter.printNormal(station,"UPC-A"+CRLF);
			posPrinter.printBarCode(station, "123456789012", 101, 100, 300, -2, -13);

			posPrinter.printNormal(station,"UPC-E"+CRLF);
			posPrinter.printBarCode(station, "042100005264", 102, 100, 300, -2, -13);
			
			posPrinter.printNormal(station,"EAN8"+CRLF);
			posPrinter.printBarCode(station, "91123459", 103, 100, 300, -2, -13);

			posPrinter.markFeed(1);
			
			posPrinter.printNormal(station,"EAN13"+CRLF);
			posPrinter.printBarCode(station, "9112345678903", 104, 100, 300, -2, -13);

			posPrinter.printNormal(station,"EAN128"+CRLF);
			posPrinter.printBarCode(station, "123456789012", 120, 100, 300, -2, -13);
						
			posPrinter.printNormal(station,"Maxicode"+CRLF);
			posPrinter.printBarCode(station, "Label Printer, This is Test Printing", 202, 100, 300, -2, -13);

			posPrinter.printNormal(station,"PDF417"+CRLF);
			posPrinter.printBarCode(station, "Label Printer, This is Test Printing", 201, 100, 300, -2, -13);

			posPrinter.printNormal(station,"PDF417"+CRLF);
			// Same data and symbology as the previous PDF417 but height 150 instead of 100, so the
			// two can be compared side by side.
			posPrinter.printBarCode(station, "Label Printer, This is Test Printing", 201, 150, 300, -2, -13);
			
			posPrinter.markFeed(1);
			
			posPrinter.printNormal(station,"QRCode"+CRLF);
			posPrinter.printBarCode(station, "Label Printer, This is Test Printing", 204, 100, 300, -2, -13);
			
			// Cut first, then feed, so the final label is cut and then advanced to the next mark.
			posPrinter.cutPaper(100);
			
			posPrinter.markFeed(1);
		} catch (JposException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Switches the printer's international character set through directIO, and prints the same
	 * text under two settings. Any change in how the backslash shows comes only from the selected
	 * set.
	 */
	private void printInterChar() {
		try {
			// Shadows the CRLF field with the same value.
			String CRLF = "\r\n";
			final int PRN_DI_INTERNATIONAL_CHAR = 1;
			final int PRN_DI_CHAR_JAPAN = 10;
			final int PRN_DI_CHAR_KOREA = 13;

			// directIO takes its parameter in a one-element int array, and the array is reused for
			// the second selection.
			int[] data = new int[1];

			data[0] = PRN_DI_CHAR_KOREA;
			posPrinter.directIO(PRN_DI_INTERNATIONAL_CHAR, data, null);
		
			// Station 2 is written as a literal here; it equals the station field's initial value.
			posPrinter.printNormal(2, ESC+"|2fT" +"select Korea international char"+CRLF);
			// The Java literal yields a single backslash before "2,400", and this is the character
			// whose printed form depends on the selected set.
			posPrinter.printNormal(2, ESC+"|2fT" +"coffee : \\2,400"+CRLF);
			posPrinter.markFeed(1);

			data[0] = PRN_DI_CHAR_JAPAN;
			posPrinter.directIO(PRN_DI_INTERNATIONAL_CHAR, data, null);
			posPrinter.printNormal(2, ESC+"|2fT" +"select Japan international char"+CRLF);
			posPrinter.printNormal(2, ESC+"|2fT" +"coffee : \\2,400"+CRLF);
			posPrinter.cutPaper(100);		
			posPrinter.markFeed(1);
					
		} catch (JposException ex) {
			ex.printStackTrace();
			
		}
	}

	/**
	 * Sends fixed comma-separated parameter strings to two directIO commands, three block draws
	 * and one circle draw, then cuts and feeds. The first two constants are declared but not
	 * passed to any call.
	 */
	private void drawLine() {
		try {
			final int PTR_DI_OUTPUT = 0;
			final int PTR_DI_INTERNATIONAL_CHAR = 1;
			final int PTR_DI_LABEL_BLOCK_DRAW = 100;
			final int PTR_DI_LABEL_CIRCLE_DRAW = 101;

			String data;
			
			data = "100,100,350,105,O"; 
			// getBytes uses the platform default charset, which does not matter here because the
			// strings hold only ASCII digits, commas and letters.
			posPrinter.directIO(PTR_DI_LABEL_BLOCK_DRAW, null, data.getBytes());
			data = "100,120,350,150,S,10"; 
			posPrinter.directIO(PTR_DI_LABEL_BLOCK_DRAW, null, data.getBytes());
			data = "100,150,350,350,B,10"; 
			posPrinter.directIO(PTR_DI_LABEL_BLOCK_DRAW, null, data.getBytes());
			data = "100,450,4,1"; 
			posPrinter.directIO(PTR_DI_LABEL_CIRCLE_DRAW, null, data.getBytes());
			
			posPrinter.cutPaper(100);		
			posPrinter.markFeed(1);
					
		} catch (JposException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Prints one line per font, style and alignment escape. The closing parenthesis in each line
	 * names the effect being tested.
	 */
	private void printText() {
		try {
			// Set before the Korean lines further down are sent.
			posPrinter.setCharacterSet(949);
			
			posPrinter.printNormal(station, ESC+"|0fT"+"Label Print Test(0fT)"+CRLF);
			posPrinter.printNormal(station, ESC+"|1fT"+"Label Print Test(1fT)"+CRLF);
			posPrinter.printNormal(station, ESC+"|2fT"+"Label Print Test(2fT)"+CRLF);
			posPrinter.printNormal(station, ESC+"|3fT"+"Label Print Test(3fT)"+CRLF);
			posPrinter.printNormal(station, ESC+"|bC"+"Label Print Test(bold)"+CRLF);
			posPrinter.printNormal(station, ESC+"|rvC"+"Label Print Test(reverse)"+CRLF);
		
			/* alignment */
			posPrinter.printNormal(station, ESC+"|lA"+ESC+"|3fT" +"Label Print Test"+CRLF);
			posPrinter.printNormal(station, ESC+"|cA"+ESC+"|3fT" +"Label Print Test"+CRLF);
			posPrinter.printNormal(station, ESC+"|rA"+ESC+"|3fT" +"Label Print Test"+CRLF);

			posPrinter.printNormal(station, ESC+"|11fT"+ESC+"|lA라벨프린터 테스트123(left)"+CRLF);
			posPrinter.printNormal(station, ESC+"|11fT"+ESC+"|cA라벨프린터 테스트123(center)"+CRLF);
			posPrinter.printNormal(station, ESC+"|11fT"+ESC+"|rA라벨프린터 테스트123(right)"+CRLF);
		
			posPrinter.cutPaper(100);		
			posPrinter.markFeed(1);
		} catch (JposException ex) {
			ex.printStackTrace();
		}		
	}

	/**
	 * Prints a bitmap three ways directly and three ways through stored slots, all inside one
	 * transaction. The output is buffered between the two transactionPrint calls.
	 */
	private void printImage() {
		try {
			/* start printing */
			posPrinter.transactionPrint(station, 11);
			posPrinter.printNormal(station, "printBitmap test"+CRLF);
			// Same file and width, with alignment -1, -2 and -3 on the three calls.
			posPrinter.printBitmap(station, "logo.bmp", -11, -1);
			posPrinter.printBitmap(station, "logo.bmp", -11, -2);
			posPrinter.printBitmap(station, "logo.bmp", -11, -3);

			posPrinter.printNormal(station, "setBitmap test"+CRLF);
			// Stores the bitmap in slots 1 to 3. Nothing prints until the escapes below call the
			// slots up.
			posPrinter.setBitmap(1, station, "logo.bmp", -11, -1);
			posPrinter.setBitmap(2, station, "logo.bmp", -11, -2);
			posPrinter.setBitmap(3, station, "logo.bmp", -11, -3);
			// Calls the three stored bitmaps up in one printNormal line.
			posPrinter.printNormal(station, ESC+"|1B"+ESC+"|2B"+ESC+"|3B"+CRLF);

			// The cut request is queued inside the transaction, so it runs after the buffered
			// bitmaps.
			posPrinter.cutPaper(100);
			
			/* data buffer print */
			posPrinter.transactionPrint(station, 12);
		} catch (JposException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clicks are handled by each button's own listener, and this method does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Sets the page-mode cursor to (x, y) and then prints Data. The printNormal call uses station
	 * 4, not the station field.
	 */
	private void PrintNormalBXL(int x, int y, String Data) throws JposException
	{
		posPrinter.setPageModeHorizontalPosition(x);
		posPrinter.setPageModeVerticalPosition(y);
		posPrinter.printNormal(4, Data);
	}

	/**
	 * Moves the page-mode cursor to (x, y) and passes the rest of the arguments unchanged to
	 * printBarCode. The Station argument is used as given, unlike PrintNormalBXL.
	 */
	private void PrintBarcodeWithPosition(int x, int y, int Station, String Data, int Symbology, int Height, int Width, int Alignment, int TextPosition) throws JposException
	{
		posPrinter.setPageModeHorizontalPosition(x);
		posPrinter.setPageModeVerticalPosition(y);
		posPrinter.printBarCode(Station, Data, Symbology, Height, Width, Alignment, TextPosition);

	}
	
	
}
