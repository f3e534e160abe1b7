/*
 * Adapts a generic JavaPOS receipt-printer service to this printer family: it loads the property
 * manager from the JposEntry, or from a fixed table when that fails, then on claim sends start-up
 * bytes to the port through the shared CommunicationManager. It also builds the byte sequence that
 * resets print attributes and converts text to bytes by the mapped character set. It reads
 * magnetic-stripe tracks through directIO. It gathers statistics while the comms queue thread is
 * paused, compares a firmware file's version with the printer's, and streams a firmware file on a
 * worker thread. The MSR byte arrays and flags, plus the FDfile and FDError fields, are state that
 * several methods share, so the order of calls matters.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.printers.command.EditByte;
import com.bixolon.jpos.services.util.BXLStatistical;
import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.trans.protocol.CommsQueueManager;
import com.bixolon.jpos.trans.protocol.CommunicationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public class BIXOLONPrinterService extends StandardPrinterService {

	/******* MSR *******/
	private byte[] msrTrack1;
	private byte[] msrTrack2;
	private byte[] msrTrack3;
	/**
	 * Accumulates every byte read by readMSRData across polls; it is reset to null before each
	 * read and by directIO command 6.
	 */
	private byte[] readMSRBuffer;

	/**
	 * Set by NormalTrackProc when the matching track yielded at least one byte; readMSRData
	 * converts a track's bytes to a string only when its flag is set.
	 */
	private boolean bMSRTrack1;
	private boolean bMSRTrack2;
	private boolean bMSRTrack3;
	/**
	 * Decoded track 1–3 text handed out by directIO commands 3, 4 and 5; each entry is "" until a
	 * read fills it.
	 */
	String[] msrTrack = { "", "", "" };
	/**
	 * Kept from open so retrieveStatistics can report the name the device was opened under.
	 */
	private String logicalName;

	private BXLStatistical bxlStats;

	/* members of the 002 PrinterBaseService, whose 008 copy is built */
	private PrinterCommandManager printerPropertyManager = new PrinterCommandManager();
	/**
	 * Built with this service so the queue runnable can call back into it; CommsQueueThreadStart
	 * runs it on its own thread.
	 */
	private CommsQueueManager commsQueueManager = new CommsQueueManager(this);
	/**
	 * Null when no queue thread is running; CommsQueueThreadStop joins it and then clears it.
	 */
	private Thread commsQueueThread;

	public BIXOLONPrinterService() {
		bxlStats = BXLStatistical.getInstance();
	}

	public synchronized PrinterCommandManager getPrinterPropertyManager() {
		return this.printerPropertyManager;
	}

	public synchronized CommunicationManager getCommunicationManager() {
		return CommunicationManager.getInstance();
	}

	public synchronized CommsQueueManager getCommsQueueManager() {
		return this.commsQueueManager;
	}

	/**
	 * Runs the comms queue on a daemon thread, so it does not keep the JVM alive; it must be
	 * paired with CommsQueueThreadStop before it is started again.
	 */
	public void CommsQueueThreadStart() {
		this.commsQueueThread = new Thread(getCommsQueueManager());
		this.commsQueueThread.setDaemon(true);
		this.commsQueueThread.start();
	}

	/**
	 * Asks the queue to halt, then waits for its thread to end so no queue work overlaps what the
	 * caller does next; if the join is interrupted the field keeps the old thread reference.
	 */
	public void CommsQueueThreadStop() {
		getCommsQueueManager().halt();
		try {
			if (this.commsQueueThread != null) {
				this.commsQueueThread.join();
			}
			this.commsQueueThread = null;
		} catch (InterruptedException e) {
		}
	}

	public BXLStatistical getStatistical() {
		return bxlStats;
	}

	/**
	 * Reads a JposEntry property as trimmed text; the property must exist, because the value is
	 * dereferenced with no check.
	 */
	protected String getProperty(String propName) {
		return getJposEntry().getPropertyValue(propName).toString().trim();
	}

	/**
	 * Same as the one-argument form, but returns defaultValue untouched (not trimmed) when the
	 * entry has no such property.
	 */
	protected String getProperty(String propName, String defaultValue) {
		String ret = defaultValue;
		if (getJposEntry().getPropertyValue(propName) == null) {
			return ret;
		}

		return getJposEntry().getPropertyValue(propName).toString().trim();
	}

	@Override
	public void open(String logicalName, EventCallbacks cb) throws JposException {
		LogManager.getInstance().writeHint("open in BIXOLONPrinterService class");

		this.logicalName = logicalName;

		/* set Property Value */
		try {
			setDefaultValueOfPropertyManager();
		} catch (JposException e) {
			LogManager.getInstance().writeError(e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage());
			LogManager.getInstance().writeHint("properties values set to static value.");
			setFiexdDefaultValueOfProperty();
			throw e;
		}

		super.open(logicalName, cb);
	}

	@Override
	public void close() throws JposException {
		bxlStats.resetPOWER_Count();
		super.close();
	}

	@Override
	public void claim(int timeout) throws JposException {
		super.claim(timeout);
		if (getPrinterPropertyManager().isClaimed()) {
			BXLUtil.Sleep(100);
			if (getPrinterPropertyManager().isCapUpdateStatistics()) {
				getCommunicationManager().getInventoryInformation();
			}
			try {
				getCommunicationManager().writePort(new byte[] { 0x1b, 0x3d, 1 });
				getCommunicationManager().writePort(new byte[] { 0, 0, 0x1b, 0x40 });
				BXLUtil.Sleep(100);
			} catch (JposException je) {
				release();
				throw je;
			}
			// The deviceBus entry is cast to String and compared without case, so "rs232" matches
			// as well; a missing entry would fail here.
			if (((String) getJposEntry().getPropertyValue("deviceBus")).equalsIgnoreCase("RS232")
					|| ((String) getJposEntry().getPropertyValue("deviceBus")).equalsIgnoreCase("Bluetooth")) {
				BXLUtil.Sleep(1000);
			}
			getPrinterPropertyManager().setPowerState(2001);
			getCommunicationManager().writePort(CommandSet.getASBCommand(CommandSet.ASBEnabled));
		}
	}

	/**
	 * Fallback used by open when reading the JposEntry fails; it calls the same setters as
	 * setDefaultValueOfPropertyManager but with built-in constants, so the service still has
	 * usable property values.
	 */
	protected void setFiexdDefaultValueOfProperty() throws JposException {
		PrinterPropertyManager ppm = getPrinterPropertyManager();

		/* PrinterProperty */
		ppm.setAutoDisable(false);
		ppm.setCapCompareFirmwareVersion(true);
		ppm.setCapPowerReporting(1);
		ppm.setCapStatisticsReporting(true);
		ppm.setCapUpdateFirmware(true);
		ppm.setCapUpdateStatistics(true);
		ppm.setCheckHealthText("");
		ppm.setClaimed(false);
		ppm.setDataCount(0);
		ppm.setDataEventEnabled(false);
		ppm.setDeviceControlDescription("POS Printer UnifiedPOS Compatible Control, (C) 2006-2012 BIXOLON");
		ppm.setDeviceControlVersion(1013000);
		ppm.setDeviceEnabled(false);
		ppm.setDeviceServiceDescription("SRP-350plusII Printer UnifiedPOS Compatible Service Driver, (C) 2006-2012 BIXOLON");
		ppm.setDeviceServiceVersion(1013000);
		ppm.setFreezeEvents(false);
		ppm.setOutputID(0);
		ppm.setPowerNotify(1);
		ppm.setPowerState(2000);
		ppm.setPhysicalDeviceDescription("BIXOLON SRP-350plusII Thermal Printer");
		ppm.setPhysicalDeviceName("SRP-350plusII");
		ppm.setState(1);

		/* Add Property */
		ppm.setAsyncMode(false);
		ppm.setCapCharacterSet(998);

		ppm.setCapConcurrentJrnRec(false);
		ppm.setCapConcurrentJrnSlp(false);
		ppm.setCapConcurrentRecSlp(false);
		ppm.setCapCoverSensor(true);
		ppm.setCapMapCharacterSet(true);
		ppm.setCapRec2Color(true);
		ppm.setCapRecBarCode(true);
		ppm.setCapRecBitmap(true);
		ppm.setCapRecBold(true);
		ppm.setCapRecCartridgeSensor(0);
		ppm.setCapRecColor(3);
		ppm.setCapRecDhigh(true);
		ppm.setCapRecDwide(true);
		ppm.setCapRecDwideDhigh(true);
		ppm.setCapRecEmptySensor(true);
		ppm.setCapRecItalic(false);
		ppm.setCapRecLeft90(false);
		ppm.setCapRecMarkFeed(0);
		ppm.setCapRecNearEndSensor(true);
		ppm.setCapRecPageMode(true);
		ppm.setCapRecPapercut(true);
		ppm.setCapRecPresent(false);
		ppm.setCapRecRight90(false);
		ppm.setCapRecRotate180(true);
		ppm.setCapRecStamp(false);
		ppm.setCapRecUnderline(true);
		ppm.setCapTransaction(true);
		ppm.setCartridgeNotify(0);
		ppm.setCharacterSetList("437,1(Katakana),850,860,863,865,1252,866,852,858,862,864,23(Thai42),1253,1254,1257,27(Farsi),1251,737,775,31(Thai14),32(Hebrew Old),1255,34(Thai11),35(Thai18),855,857,928,39(Thai16),1256,1258,42(Khmer),1250,255");
		ppm.setCharacterSet(850);
		ppm.setCoverOpen(false);
		ppm.setErrorLevel(1);
		ppm.setErrorStation(2);
		ppm.setErrorString("");
		ppm.setFlagWhenIdle(false);
		ppm.setFontTypefaceList("FontA,FontB");
		ppm.setMapCharacterSet(true);
		ppm.setMapMode(1);
		// The page area "512,1662" is given as width,height, matching RecLineWidth 512 set below.
		ppm.setPageModeArea("512,1662");
		ppm.setPageModeDescriptor(16);
		ppm.setPageModeHorizontalPosition(0);
		ppm.setPageModePrintArea("0,0,0,0");
		ppm.setPageModePrintDirection(1);
		ppm.setPageModeStation(0);
		ppm.setPageModeVerticalPosition(0);
		ppm.setRecBarCodeRotationList("0,180");
		ppm.setRecBitmapRotationList("0,180");
		ppm.setRecCartridgeState(0);
		ppm.setRecCurrentCartridge(0);
		ppm.setRecEmpty(false);
		ppm.setRecLetterQuality(false);
		ppm.setRecLineCharsList("42,56");
		ppm.setRecLineChars(42);
		ppm.setRecLineHeight(24);
		// The fixed table stores 60, while the configured path doubles its entry, so a configured
		// value of 30 yields the same 60.
		ppm.setRecLineSpacing(60);
		ppm.setRecLinesToPaperCut(5);
		ppm.setRecLineWidth(512);
		ppm.setRecNearEnd(false);
		ppm.setRecSidewaysMaxChars(0);
		ppm.setRecSidewaysMaxLines(0);
		ppm.setRotateSpecial(1);
		ppm.setPrinterModel(7);
		ppm.setPrinterType(2);
		ppm.setTransactionControl(12);
		ppm.setPagemodeControl(3);
		ppm.setDownloadableBitmapSize(12288);
		ppm.setMaxBitmapNumber(20);
		ppm.setCharacterStr("");
	}

	/**
	 * Fills every property from the JposEntry by name. Flags go through Boolean.parseBoolean, so
	 * any text other than "true" (any case) becomes false. Numbers go through
	 * BXLUtil.hexStringToInt. Text is stored as it is after trimming. A JposException from any
	 * setter or parse aborts the load, and open then falls back to the fixed table.
	 */
	protected void setDefaultValueOfPropertyManager() throws JposException {
		PrinterPropertyManager ppm = getPrinterPropertyManager();

		/* PrinterProperty */
		ppm.setAutoDisable(Boolean.parseBoolean(getProperty("AutoDisable")));
		ppm.setCapCompareFirmwareVersion(Boolean.parseBoolean(getProperty("CapCompareFirmwareVersion")));
		ppm.setCapPowerReporting(BXLUtil.hexStringToInt(getProperty("CapPowerReporting")));
		ppm.setCapStatisticsReporting(Boolean.parseBoolean(getProperty("CapStatisticsReporting")));
		ppm.setCapUpdateFirmware(Boolean.parseBoolean(getProperty("CapUpdateFirmware")));
		ppm.setCapUpdateStatistics(Boolean.parseBoolean(getProperty("CapUpdateStatistics")));
		ppm.setCheckHealthText(getProperty("CheckHealthText"));
		ppm.setClaimed(Boolean.parseBoolean(getProperty("Claimed")));
		ppm.setDataCount(BXLUtil.hexStringToInt(getProperty("DataCount")));
		ppm.setDataEventEnabled(Boolean.parseBoolean(getProperty("DataEventEnabled")));
		ppm.setDeviceControlDescription(getProperty("ControlDescription"));
		ppm.setDeviceControlVersion(BXLUtil.hexStringToInt(getProperty("DeviceControlVersion")));
		ppm.setDeviceEnabled(Boolean.parseBoolean(getProperty("DeviceEnabled")));
		ppm.setDeviceServiceDescription(getProperty("ServiceDescription"));
		ppm.setDeviceServiceVersion(BXLUtil.hexStringToInt(getProperty("DeviceServiceVersion")));
		ppm.setFreezeEvents(Boolean.parseBoolean(getProperty("FreezeEvents")));
		ppm.setOutputID(BXLUtil.hexStringToInt(getProperty("OutputID")));
		ppm.setPowerNotify(BXLUtil.hexStringToInt(getProperty("PowerNotify")));
		ppm.setPowerState(BXLUtil.hexStringToInt(getProperty("PowerState")));
		ppm.setPhysicalDeviceDescription(getProperty("PhysicalDeviceDescription"));
		ppm.setPhysicalDeviceName(getProperty("NAME"));
		ppm.setState(BXLUtil.hexStringToInt(getProperty("State")));

		/* Add Property */
		ppm.setAsyncMode(Boolean.parseBoolean(getProperty("AsyncMode")));
		ppm.setCapCharacterSet(BXLUtil.hexStringToInt(getProperty("CapCharacterSet")));
		ppm.setCapConcurrentJrnRec(Boolean.parseBoolean(getProperty("CapConcurrentJrnRec")));
		ppm.setCapConcurrentJrnSlp(Boolean.parseBoolean(getProperty("CapConcurrentJrnSlp")));
		ppm.setCapConcurrentRecSlp(Boolean.parseBoolean(getProperty("CapConcurrentRecSlp")));
		ppm.setCapCoverSensor(Boolean.parseBoolean(getProperty("CapCoverSensor")));
		ppm.setCapMapCharacterSet(Boolean.parseBoolean(getProperty("CapMapCharacterSet")));
		ppm.setCapRec2Color(Boolean.parseBoolean(getProperty("CapRec2Color")));
		ppm.setCapRecBarCode(Boolean.parseBoolean(getProperty("CapRecBarCode")));
		ppm.setCapRecBitmap(Boolean.parseBoolean(getProperty("CapRecBitmap")));
		ppm.setCapRecBold(Boolean.parseBoolean(getProperty("CapRecBold")));
		ppm.setCapRecCartridgeSensor(BXLUtil.hexStringToInt(getProperty("CapRecCartridgeSensor")));
		ppm.setCapRecColor(BXLUtil.hexStringToInt(getProperty("CapRecColor")));
		ppm.setCapRecDhigh(Boolean.parseBoolean(getProperty("CapRecDhigh")));
		ppm.setCapRecDwide(Boolean.parseBoolean(getProperty("CapRecDwide")));
		ppm.setCapRecDwideDhigh(Boolean.parseBoolean(getProperty("CapRecDwideDhigh")));
		ppm.setCapRecEmptySensor(Boolean.parseBoolean(getProperty("CapRecEmptySensor")));
		ppm.setCapRecItalic(Boolean.parseBoolean(getProperty("CapRecItalic")));
		ppm.setCapRecLeft90(Boolean.parseBoolean(getProperty("CapRecLeft90")));
		ppm.setCapRecMarkFeed(BXLUtil.hexStringToInt(getProperty("CapRecMarkFeed")));
		ppm.setCapRecNearEndSensor(Boolean.parseBoolean(getProperty("CapRecNearEndSensor")));
		ppm.setCapRecPageMode(Boolean.parseBoolean(getProperty("CapRecPageMode")));
		ppm.setCapRecPapercut(Boolean.parseBoolean(getProperty("CapRecPapercut")));
		ppm.setCapRecPresent(Boolean.parseBoolean(getProperty("CapRecPresent")));
		ppm.setCapRecRight90(Boolean.parseBoolean(getProperty("CapRecRight90")));
		ppm.setCapRecRotate180(Boolean.parseBoolean(getProperty("CapRecRotate180")));
		ppm.setCapRecStamp(Boolean.parseBoolean(getProperty("CapRecStamp")));
		ppm.setCapRecUnderline(Boolean.parseBoolean(getProperty("CapRecUnderline")));
		ppm.setCapTransaction(Boolean.parseBoolean(getProperty("CapTransaction")));
		ppm.setCartridgeNotify(BXLUtil.hexStringToInt(getProperty("CartridgeNotify")));
		ppm.setCharacterSetList(getProperty("CharacterSetList"));
		ppm.setCharacterSet(BXLUtil.hexStringToInt(getProperty("CharacterSet")));
		ppm.setCoverOpen(Boolean.parseBoolean(getProperty("CoverOpen")));
		ppm.setErrorLevel(BXLUtil.hexStringToInt(getProperty("ErrorLevel")));
		ppm.setErrorStation(BXLUtil.hexStringToInt(getProperty("ErrorStation")));
		ppm.setErrorString(getProperty("ErrorString"));
		ppm.setFlagWhenIdle(Boolean.parseBoolean(getProperty("FlagWhenIdle")));
		ppm.setFontTypefaceList(getProperty("FontTypefaceList"));
		ppm.setMapCharacterSet(Boolean.parseBoolean(getProperty("MapCharacterSet")));
		ppm.setMapMode(BXLUtil.hexStringToInt(getProperty("MapMode")));
		ppm.setPageModeArea(getProperty("PageModeArea"));
		ppm.setPageModeDescriptor(BXLUtil.hexStringToInt(getProperty("PageModeDescriptor")));
		ppm.setPageModeHorizontalPosition(BXLUtil.hexStringToInt(getProperty("PageModeHorizontalPosition")));
		ppm.setPageModePrintArea(getProperty("PageModePrintArea"));
		ppm.setPageModePrintDirection(BXLUtil.hexStringToInt(getProperty("PageModePrintDirection")));
		ppm.setPageModeStation(BXLUtil.hexStringToInt(getProperty("PageModeStation")));
		ppm.setPageModeVerticalPosition(BXLUtil.hexStringToInt(getProperty("PageModeVerticalPosition")));
		ppm.setRecBarCodeRotationList(getProperty("RecBarCodeRotationList"));
		ppm.setRecBitmapRotationList(getProperty("RecBitmapRotationList"));
		ppm.setRecCartridgeState(BXLUtil.hexStringToInt(getProperty("RecCartridgeState")));
		ppm.setRecCurrentCartridge(BXLUtil.hexStringToInt(getProperty("RecCurrentCartridge")));
		ppm.setRecEmpty(Boolean.parseBoolean(getProperty("RecEmpty")));
		ppm.setRecLetterQuality(Boolean.parseBoolean(getProperty("RecLetterQuality")));
		ppm.setRecLineCharsList(getProperty("RecLineCharsList"));
		ppm.setRecLineChars(BXLUtil.hexStringToInt(getProperty("RecLineChars")));
		ppm.setRecLineHeight(BXLUtil.hexStringToInt(getProperty("RecLineHeight")));
		// The configured line spacing is doubled before it is stored; an entry of 30 is stored as
		// 60.
		ppm.setRecLineSpacing(BXLUtil.hexStringToInt(getProperty("RecLineSpacing")) * 2);
		ppm.setRecLinesToPaperCut(BXLUtil.hexStringToInt(getProperty("RecLinesToPaperCut")));
		ppm.setRecLineWidth(BXLUtil.hexStringToInt(getProperty("RecLineWidth")));
		ppm.setRecNearEnd(Boolean.parseBoolean(getProperty("RecNearEnd")));
		ppm.setRecSidewaysMaxChars(BXLUtil.hexStringToInt(getProperty("RecSidewaysMaxChars")));
		ppm.setRecSidewaysMaxLines(BXLUtil.hexStringToInt(getProperty("RecSidewaysMaxLines")));
		ppm.setRotateSpecial(BXLUtil.hexStringToInt(getProperty("RotateSpecial")));
		// The printer model comes from the "linkedPrinter" entry, not from an entry named
		// PrinterModel.
		ppm.setPrinterModel(BXLUtil.hexStringToInt(getProperty("linkedPrinter")));
		ppm.setPrinterType(BXLUtil.hexStringToInt(getProperty("PrinterType")));
		ppm.setTransactionControl(BXLUtil.hexStringToInt(getProperty("TransactionControl")));
		ppm.setPagemodeControl(BXLUtil.hexStringToInt(getProperty("PagemodeControl")));
		ppm.setDownloadableBitmapSize(BXLUtil.hexStringToInt(getProperty("DownloadableBitmapSize")));
		ppm.setMaxBitmapNumber(BXLUtil.hexStringToInt(getProperty("MaxBitmapNumber")));
		// CharacterStr is always reset to the "" literal here, so getMapCodepageByte uses the
		// platform default encoding until something sets a charset name.
		ppm.setCharacterStr("");

		/* Additional functions */
		ppm.setErrorResponse(BXLUtil.hexStringToInt(getProperty("TransactionErrorResponse", "11")));
	}

	/**
	 * Converts text to printer bytes. When MapCharacterSet is on and CharacterStr is set to
	 * something other than the "" literal, that value is used as the Java charset name; in every
	 * other case the platform default encoding is used. An unknown charset name is swallowed and
	 * null is returned, so callers must handle null.
	 */
	public byte[] getMapCodepageByte(String srcStr) {
		byte[] ret = null;
		try {
			if (getPrinterPropertyManager().isMapCharacterSet()) {
				if (getPrinterPropertyManager().getCharacterStr() == "") {
					ret = srcStr.getBytes();
				} else {
					ret = srcStr.getBytes(getPrinterPropertyManager().getCharacterStr());
				}
			} else {
				ret = srcStr.getBytes();
			}
		} catch (UnsupportedEncodingException e) {
		}
		return ret;
	}

	/**
	 * Builds, from a null start, one byte array that resets print attributes. EditByte.insertTail
	 * appends each command in turn: alignment, an optional two-colour selection, the default font,
	 * the character set, rotation, bold off, underline off, 1x1 scale, line spacing and reverse
	 * off. The caller sends the result as one block.
	 */
	public byte[] getInitializeSetting() {
		byte[] ret = null;
		ret = EditByte.insertTail(ret, CommandSet.getAlignmentCommand(-1));

		// Two-colour selection is added only for printer types 1 and 2; any other type skips it,
		// and so does a printer without CapRec2Color.
		if (getPrinterPropertyManager().isCapRec2Color()) {
			if (getPrinterPropertyManager().getPrinterType() == 1) {
				// The third byte is left at its Java default of zero.
				byte[] bs = new byte[3];
				bs[0] = 0x1B;
				bs[1] = 'r';
				ret = EditByte.insertTail(ret, bs);
			} else if (getPrinterPropertyManager().getPrinterType() == 2) {
				// Byte index 4 is never assigned, so it stays zero in the sent command.
				byte[] bs = new byte[7];
				bs[0] = 0x1D;
				bs[1] = '(';
				bs[2] = 'N';
				bs[3] = 0x02;
				bs[5] = '0';
				bs[6] = '1';
				ret = EditByte.insertTail(ret, bs);
			}
		}

		ret = EditByte.insertTail(ret, getPrinterPropertyManager().getDefaultSelectFontCommand());

		ret = EditByte.insertTail(ret, CommandSet.getCharacterSetCommand(getCharacterSet()));

		ret = EditByte.insertTail(ret, CommandSet.getRotateCommand(1));

		ret = EditByte.insertTail(ret, CommandSet.getBoldCommand(0));

		ret = EditByte.insertTail(ret, CommandSet.getUnderlineCommand(0));

		ret = EditByte.insertTail(ret, CommandSet.getCharacterScaleCommand(1, 1));

		// RecLineSpacing is stored in map-mode units, so it is converted to dots for the current
		// MapMode before the spacing command is built.
		ret = EditByte.insertTail(ret, CommandSet.getLineSpacingCommand(
				CommandSet.Mapmode2Dots(getPrinterPropertyManager().getMapMode(), getPrinterPropertyManager().getRecLineSpacing())));

		ret = EditByte.insertTail(ret, CommandSet.getReverseWhiteBlackCommand(0));
		return ret;
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		if (command == 0) {
			// The cast fails if object is not a byte array; nothing here checks it.
			byte[] temp = (byte[]) object;
			getCommunicationManager().writePort(temp);
		} else if (command == 1) {
			// nothing to do
		} else if (command == 2) {
			readMSRData();
			DirectIOEvent e = new DirectIOEvent(this, command, 0, "");
			getEventCallbacks().fireDirectIOEvent(e);
		} else if (command == 3) {
			DirectIOEvent e = new DirectIOEvent(this, command, 0, msrTrack[0]);
			getEventCallbacks().fireDirectIOEvent(e);
		} else if (command == 4) {
			DirectIOEvent e = new DirectIOEvent(this, command, 0, msrTrack[1]);
			getEventCallbacks().fireDirectIOEvent(e);
		} else if (command == 5) {
			DirectIOEvent e = new DirectIOEvent(this, command, 0, msrTrack[2]);
			getEventCallbacks().fireDirectIOEvent(e);
		} else if (command == 6) {
			BXLUtil.Sleep(500);
			for (int i = 0; i < msrTrack.length; i++) {
				msrTrack[i] = "";
			}
			bMSRTrack1 = false;
			bMSRTrack2 = false;
			bMSRTrack3 = false;
			readMSRBuffer = null;
			DirectIOEvent e = new DirectIOEvent(this, command, 0, "");
			getEventCallbacks().fireDirectIOEvent(e);
		}
	}

	/**
	 * Clears the previous result, then polls the port every 500 ms, adding whatever is available
	 * to readMSRBuffer. Polling stops when the buffer is at least 7 bytes long and ends with 0x03
	 * 0x0D 0x0A, or after 5 empty polls once some data has arrived. Empty polls before the first
	 * byte are not counted, so the loop keeps waiting until a card is read. A read error is
	 * treated as zero bytes read.
	 */
	public void readMSRData() throws JposException {
		for (int i = 0; i < msrTrack.length; i++) {
			msrTrack[i] = "";
		}
		bMSRTrack1 = false;
		bMSRTrack2 = false;
		bMSRTrack3 = false;
		readMSRBuffer = null;

		int readed;
		int dwRead = 0;
		int dwTotalCnt = 0;
		int retryCout = 0;

		while (true) {
			readed = getCommunicationManager().readAvailable();

			// readAvailable sizes the buffer, so a poll with nothing waiting allocates an empty
			// array and reads nothing.
			byte[] buffer = new byte[readed];
			try {
				dwRead = getCommunicationManager().readPort(buffer, readed, 500);
			} catch (JposException e) {
			}

			if (dwRead != 0) {
				readMSRBuffer = EditByte.insertTail(readMSRBuffer, buffer);
				dwTotalCnt += dwRead;
				// data ends with ETX, CR, LF
				if (readMSRBuffer != null && readMSRBuffer.length >= 7) {
					// The end test indexes by dwTotalCnt, the running count of bytes received,
					// which is also the last position in the buffer.
					if (readMSRBuffer[dwTotalCnt - 1] == 0xA && readMSRBuffer[dwTotalCnt - 2] == 0xD && readMSRBuffer[dwTotalCnt - 3] == 0x3) {
						break;
					}
				}
			}

			// retryCout is never reset by later data, so a slow sender gets 5 empty polls in
			// total, not 5 in a row.
			if (dwTotalCnt != 0) {
				if (dwRead == 0) {
					retryCout++;
					if (retryCout == 5) {
						break;
					}
				}
			}
			BXLUtil.Sleep(500);
		}

		// Searches backwards from 3 bytes before the end for a 0x02 byte whose byte two places
		// later equals 49, so the last such frame in the buffer wins. Example: a 40-byte buffer
		// with a match at index 10 gives startAdd 10 and dwTotalCnt 30. With no match, startAdd
		// stays 0 and parsing happens only if the buffer itself starts with 0x02; otherwise the
		// method returns with all tracks left as "".
		if (readMSRBuffer != null && readMSRBuffer.length >= 7) {
			int startAdd = 0;
			for (int i = dwTotalCnt - 3; i >= 0; i--) {
				if (readMSRBuffer[i] == 2 && readMSRBuffer[i + 2] == 49) {
					startAdd = i;
					dwTotalCnt -= i;
					break;
				}
			}

			if (readMSRBuffer[startAdd] == 0x02) {
				try {
					// Bad frames surface as an ArrayIndexOutOfBoundsException while scanning,
					// which becomes JposException 111 after being logged.
					NormalTrackProc(EditByte.subBytes(readMSRBuffer, startAdd, readMSRBuffer.length - startAdd), dwTotalCnt);
				} catch (ArrayIndexOutOfBoundsException aioe) {
					LogManager.getInstance().writeError(111, 0, "ArrayIndexOut in readMSR in DirectIO : " + aioe.getMessage());
					throw new JposException(111, "failed reading msr data.");
				}

				// Bytes become text with the platform default charset; a track whose flag is still
				// false keeps the "" set at the start.
				if (bMSRTrack1 == true) {
					msrTrack[0] = new String(msrTrack1);
				}
				if (bMSRTrack2 == true) {
					msrTrack[1] = new String(msrTrack2);
				}
				if (bMSRTrack3 == true) {
					msrTrack[2] = new String(msrTrack3);
				}

				return;
			}
		}
	}

	/**
	 * Parses one frame that starts at the 0x02 byte. Byte 1 selects the layout, and the first two
	 * bytes are then cut off. Single-track layouts read data from offset 3 of the rest; layouts
	 * with two or three tracks read from offset 4. Tracks are split by 0x1C and the last one ends
	 * at 0x03, with at most 150 bytes taken per track.
	 */
	private void NormalTrackProc(byte[] dbRdData, int dwTotalCnt) {
		int reRead = 0;

		// The header maps 65 to track 1 alone, 66 to track 2, 67 to tracks 1 and 2, 68 to track 3,
		// 69 to tracks 2 and 3, and 70 to all three, as the cases below show. Any other value
		// parses nothing.
		switch (dbRdData[1]) {
		case 65:
			reRead = 82;
			break;
		case 66:
			reRead = 43;
			break;
		case 67:
			reRead = 121;
			break;
		case 68:
			reRead = 110;
			break;
		case 69:
			reRead = 149;
			break;
		case 70:
			reRead = 228;
			break;
		default:
			reRead = 0;
			break;
		}

		dbRdData = EditByte.subBytes(dbRdData, 2, dbRdData.length - 2);

		// Track bytes are cleared here, but the bMSRTrack flags are not; callers reset them first,
		// as readMSRData does.
		msrTrack1 = null;
		msrTrack2 = null;
		msrTrack3 = null;
		int readCount = 150;

		switch (reRead) {

		// Track 1 alone: bytes are copied one by one until 0x03. The flag is set only if at least
		// one byte came before the terminator.
		case 82:
			int i = 0;
			for (i = 0; i < readCount; i++) {
				if (dbRdData[3 + i] == 0x3) {
					break;
				}
				msrTrack1 = EditByte.insertTail(msrTrack1, new byte[] { dbRdData[3 + i] });
			}
			if (i > 0) {
				bMSRTrack1 = true;
			}
			break;

		case 43:
			i = 0;
			for (i = 0; i < readCount; i++) {
				if (dbRdData[3 + i] == 0x3) {
					break;
				}
				msrTrack2 = EditByte.insertTail(msrTrack2, new byte[] { dbRdData[3 + i] });
			}
			if (i > 0) {
				bMSRTrack2 = true;
			}
			break;

		// Unlike the other single-track cases, i is incremented before the break, so a 0x03 right
		// at the start still counts as data and sets the flag.
		case 110:
			i = 0;
			for (i = 0; i < readCount; i++) {
				if (dbRdData[3 + i] == 0x3) {
					i++;
					break;
				}
				msrTrack3 = EditByte.insertTail(msrTrack3, new byte[] { dbRdData[3 + i] });
			}
			if (i > 0) {
				bMSRTrack3 = true;
			}
			break;

		// Tracks 1 and 2, for example rest[4..] = "AB" 0x1C "12" 0x03. The first loop stops with i
		// = 2 at the separator, i++ steps past it to 3, and the second loop copies "12" until
		// 0x03, giving track 1 "AB" and track 2 "12".
		case 121:
			i = 0;
			for (i = 0; i < readCount; i++) {
				if (dbRdData[4 + i] == 0x1C) {
					break;
				}
				msrTrack1 = EditByte.insertTail(msrTrack1, new byte[] { dbRdData[4 + i] });
			}
			if (i > 0) {
				bMSRTrack1 = true;
			}
			i++;
			int j = 0;
			// i keeps its absolute position inside the data while j counts only this track's
			// bytes, so j decides the track-2 flag.
			for (j = 0; j < readCount; i++, j++) {
				if (dbRdData[4 + i] == 0x3) {
					break;
				}
				msrTrack2 = EditByte.insertTail(msrTrack2, new byte[] { dbRdData[4 + i] });
			}
			if (j > 0) {
				bMSRTrack2 = true;
			}

			break;

		// Same two-part layout as the 121 case, but the parts go to tracks 2 and 3.
		case 149:
			i = 0;
			for (i = 0; i < readCount; i++) {
				if (dbRdData[4 + i] == 0x1C) {
					break;
				}
				msrTrack2 = EditByte.insertTail(msrTrack2, new byte[] { dbRdData[4 + i] });
			}
			if (i > 0) {
				bMSRTrack2 = true;
			}
			i++;
			j = 0;
			for (j = 0; j < readCount; i++, j++) {
				if (dbRdData[4 + i] == 0x3) {
					break;
				}
				msrTrack3 = EditByte.insertTail(msrTrack3, new byte[] { dbRdData[4 + i] });
			}
			if (j > 0) {
				bMSRTrack3 = true;
			}
			break;

		// Three parts: two 0x1C separators are each skipped with i++, and the last part runs to
		// 0x03. Each track has its own counter (i, j, k) for its flag.
		case 228: // 0xe4
			i = 0;
			for (i = 0; i < readCount; i++) {
				if (dbRdData[4 + i] == 0x1C) {
					break;
				}
				msrTrack1 = EditByte.insertTail(msrTrack1, new byte[] { dbRdData[4 + i] });
			}
			if (i > 0) {
				bMSRTrack1 = true;
			}
			i++;
			j = 0;
			for (j = 0; j < readCount; i++, j++) {
				if (dbRdData[4 + i] == 0x1C) {
					break;
				}
				msrTrack2 = EditByte.insertTail(msrTrack2, new byte[] { dbRdData[4 + i] });
			}
			if (j > 0) {
				bMSRTrack2 = true;
			}
			i++;
			int k = 0;
			for (k = 0; k < readCount; i++, k++) {
				if (dbRdData[4 + i] == 0x3) {
					break;
				}
				msrTrack3 = EditByte.insertTail(msrTrack3, new byte[] { dbRdData[4 + i] });
			}
			if (k > 0) {
				bMSRTrack3 = true;
			}
			break;

		default:
			break;

		}

	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {

		LogManager.getInstance().writeHint("retrieveStatistics");

		if (!getCapStatisticsReporting()) {
			String msg = "Device does not support this method in current service";
			LogManager.getInstance().writeError(106, 0, msg);
			throw new JposException(106, msg);
		}

		if (bxlStats.isUseStat()) {
			bxlStats.setOpenName(logicalName);
			bxlStats.setServiceClass(getProperty("serviceClass"));
			bxlStats.setCategory("JavaPOS_" + getProperty("deviceCategory"));
			bxlStats.setDescription(getProperty("productDescription"));
			bxlStats.setDriverVersion(getProperty("DeviceServiceVersion"));
			bxlStats.setDriverDescription(getProperty("ServiceDescription"));

			StringBuilder conn = new StringBuilder();
			String portName = getProperty("deviceBus");
			// Example: a bus "COM1" with entries 19200, 8, None, 1, None gives
			// "COM1,19200,8,None,1,None". A USB bus gives "USB=<vid>&<pid>", and any other bus
			// prefix leaves the connection empty.
			if (portName.startsWith("USB")) {
				conn.append(portName + "=");
				conn.append(getProperty("vid") + "&" + getProperty("pid"));
			} else if (portName.startsWith("COM") || portName.startsWith("tty")) {
				conn.append(portName + ",");
				conn.append(getProperty("baudRate") + ",");
				conn.append(getProperty("dataBits") + ",");
				conn.append(getProperty("parity") + ",");
				conn.append(getProperty("stopBits") + ",");
				conn.append(getProperty("flowControl"));
			}
			bxlStats.setConnection(conn.toString());

			CommsQueueThreadStop();

			try {
				getCommunicationManager().getPOSPrinterInformation();
				getCommunicationManager().getInventoryInformation();
				bxlStats.writePOSPrinterStats();
			} finally {
				CommsQueueThreadStart();
			}
		}

	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		LogManager.getInstance().writeHint("compareFirmwareVersion <firmwareFileName : " + firmwareFileName + ">");

		if (!getCapCompareFirmwareVersion()) {
			String msg = "Device does not support this method in current service";
			LogManager.getInstance().writeError(106, 0, msg);
			throw new JposException(106, msg);
		}

		if (firmwareFileName.isEmpty()) {
			String msg = "filename is empty.";
			LogManager.getInstance().writeError(109, 0, msg);
			throw new JposException(109, msg);
		}

		File file = new File(firmwareFileName);
		if (!file.exists()) {
			String msg = "Invalid filename.";
			LogManager.getInstance().writeError(109, 0, msg);
			throw new JposException(109, msg);
		}

		// ASB is switched off and the code waits 1000 ms before the version query, then waits
		// another 500 ms before reading up to 64 bytes. ASB is not switched back on here.
		getCommunicationManager().writePort(CommandSet.getASBCommand(CommandSet.ASBDisabled));
		BXLUtil.Sleep(1000);

		getCommunicationManager().writePort(CommandSet.getFWVersion());

		BXLUtil.Sleep(500);
		byte[] ptrFV = new byte[64];
		getCommunicationManager().readPort(ptrFV, 64, 500);

		// The printer's version is taken as the 6 characters after the first reply byte, decoded
		// with the platform charset.
		String ptrVersion = new String(ptrFV, 1, 6);

		FileInputStream fis = null;
		int size = 0;
		byte[] buffer = null;
		try {
			fis = new FileInputStream(file);
			buffer = new byte[(int) file.length()];

			size = buffer.length;
			fis.read(buffer, 0, buffer.length);

			// the version follows "<model name> " in the firmware file
			byte[] modelName = (getPhysicalDeviceName() + " ").getBytes();
			boolean sameModel;
			int i = 0;
			int idx = 0;
			// Looks for the first place where the file holds the physical device name followed by
			// a space; the 6 bytes right after it are the file's version. For example, if the file
			// holds "SRP-350plusII V01.05", fileVersion is "V01.05". Compared with a printer reply
			// of "V01.03", compareTo is positive, so the result is 3.
			for (i = 0; i < size; i++) {
			  if (buffer[i] == modelName[idx]) {
				  sameModel = true;
				  for(idx=0;idx < modelName.length;) {
					  if (buffer[i++] != modelName[idx++]) {
						  sameModel = false;
						  break;
					  }
				  }

				  if (sameModel == true) {
					  String fileVersion = new String(buffer, i, 6);
					  if (fileVersion.startsWith("T") || ptrVersion.startsWith("T")) {
						  result[0] = 5;
						  return;
					  }

					  // Versions are compared as plain strings, character by character, not as
					  // numbers.
					  int res =  fileVersion.compareTo(ptrVersion);
					  if (res == 0) {
						  result[0] = 2;
						  return;
					  } else if (res > 0) {
						  result[0] = 3;
						  return;
					  } else {
						  result[0] = 1;
						  return;
					  }
				  }
				}
				idx = 0;
			}
		} catch (Exception e) {
			try {
				fis.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Shared with FDThread: updateFirmware sets the file before starting the worker and reads
	 * FDError only after joining it, so the join orders these accesses.
	 */
	File FDfile = null;
	boolean FDError = false;

	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		LogManager.getInstance().writeHint("updateFirmware <firmwareFileName : " + firmwareFileName + ">");

		if (getCapUpdateFirmware() != true) {
			String msg = "Device does not support this method in current service";
			LogManager.getInstance().writeError(106, 0, msg);
			throw new JposException(106, msg);
		}

		if (FDfile != null) {
			FDfile = null;
		}

		if (firmwareFileName.isEmpty()) {
			String msg = "filename is empty.";
			LogManager.getInstance().writeError(109, 0, msg);
			throw new JposException(109, msg);
		}
		FDfile = new File(firmwareFileName);
		if (!FDfile.exists()) {
			String msg = "Invalid filename.";
			LogManager.getInstance().writeError(109, 0, msg);
			throw new JposException(109, msg);
		}

		FDError = false;
		FDThread FDThreadRunner = new FDThread();
		Thread readingThread = new Thread(FDThreadRunner);
		readingThread.setDaemon(false);
		readingThread.start();

		try {
			readingThread.join();
		} catch (InterruptedException e) {
		}

		if (FDError) {
			String msg = "failed sending firmware data!!";
			LogManager.getInstance().writeError(111, 0, msg);
			throw new JposException(111, msg);
		}
	}

	/**
	 * Upload worker that reads the whole of FDfile into memory and sends it in 4096-byte writes,
	 * posting StatusUpdateEvents through the communication manager's event queue as it goes.
	 */
	class FDThread implements Runnable {
		public FDThread() {
		}

		@Override
		public void run() {
			FileInputStream fis = null;
			int size = 0;
			byte[] buffer = null;
			try {
				fis = new FileInputStream(FDfile);
				buffer = new byte[(int) FDfile.length()];

				size = buffer.length;
				fis.read(buffer, 0, buffer.length);
			} catch (Exception e) {
				// A read failure sets FDError, but ASB is still switched off below, and the null
				// buffer sends the invalid-data status 2203 instead of any data.
				buffer = null;
				FDError = true;
				try {
					fis.close();
				} catch (IOException e1) {
				}
			}

			try {
				getCommunicationManager().writePort(CommandSet.getASBCommand(CommandSet.ASBDisabled));
			} catch (JposException e1) {
			}

			BXLUtil.Sleep(1000);

			int sentSize = 0;
			int outputBuffer = 4096;

			if (buffer != null && size != 0) {
				try {
					// notify upload is progress
					getCommunicationManager().runPrinterEventQueue(new StatusUpdateEvent(this, 2100));

					LogManager.getInstance().writeNotice(2100, "UpdateFirmware");

					// Full chunks post a progress status of 2100 plus the percent sent, then wait
					// 200 ms. Example for a 10000-byte file: 2100 + 409600/10000 = 2140 after the
					// first chunk, then 2181 after the second. The last 1808 bytes go out without
					// a progress event, and the loop breaks.
					for (int i = 0; i < size; i += outputBuffer) {
						if (size - i < outputBuffer) {
							byte[] temp = new byte[size - i];
							for (int k = 0; k < (size - i); k++) {
								temp[k] = buffer[i + k];
							}

							sentSize += getCommunicationManager().writePort(temp);
							break;
						} else {
							byte[] temp = new byte[outputBuffer];
							for (int k = 0; k < outputBuffer; k++) {
								temp[k] = buffer[i + k];
							}

							sentSize += getCommunicationManager().writePort(temp);
							// notify upload is progress
							getCommunicationManager().runPrinterEventQueue(new StatusUpdateEvent(this,
									2100 + 100 * sentSize / size));
							LogManager.getInstance().writeNotice(2100 + 100 * sentSize / size,
									"UpdateFirmware");
							BXLUtil.Sleep(200);
						}
					}

					// writePort returns the bytes it wrote; if the total differs from the file
					// size, the 111 thrown here is handled by the catch like a write failure.
					if (size != sentSize) {
						throw new JposException(111, "sending size different firmware data!!");
					}
				} catch (JposException je) {
					// After a failure, 2204 is posted and FDError is set, and the 2200 below is
					// still posted, so listeners see both codes.
					getCommunicationManager().runPrinterEventQueue(new StatusUpdateEvent(this, 2204));
					FDError = true;
				}
				getCommunicationManager().runPrinterEventQueue(new StatusUpdateEvent(this, 2200));
				LogManager.getInstance().writeNotice(2200, "UpdateFirmware");
			} else {
				// notify download invalid firmware data.
				getCommunicationManager().runPrinterEventQueue(new StatusUpdateEvent(this, 2203));
			}
		}
	}
}
