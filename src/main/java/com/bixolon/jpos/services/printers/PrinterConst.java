/*
 * Holds the constants shared by the printer services: device-type labels, the exception message
 * passed to JposException, property-name keys, and DirectIO command codes. Because the interface
 * extends JposConst and POSPrinterConst, any class implementing it can use the standard JavaPOS
 * codes and these names unqualified, the way the services write JPOS_E_ILLEGAL and
 * notSupportedDevice. The interface has no methods, so implementing it adds only names.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.POSPrinterConst;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers below change
 * nothing. A class gets these names without qualification by implementing the interface.
 */
public interface PrinterConst extends JposConst, POSPrinterConst {
	// device type
	public static final String thermalPrinter = "Thermal Printer";
	/**
	 * These two strings are the device-type labels. As Strings they must be compared with equals,
	 * since == tests identity.
	 */
	public static final String impactPrinter = "Impact Printer";

	// exception string
	public static final String notSupportedDevice = "Device does not support this method in current service";

	// property
	public static final String AUTODISABLE = "AutoDisable";
	/**
	 * From here on, each value is a property name written with its JavaPOS capitalization and used
	 * as a key. Keys compare as exact strings, so changing the case of a single letter gives a
	 * different key.
	 */
	public static final String CAPCOMPAREFIRMWAREVERSION = "CapCompareFirmwareVersion";
	public static final String CAPPOWERREPORTING = "CapPowerReporting";
	public static final String CAPSTATISTICSREPORTING = "CapStatisticsReporting";
	public static final String CAPUPDATEFIRMWARE = "CapUpdateFirmware";
	public static final String CAPUPDATESTATISTICS = "CapUpdateStatistics";
	public static final String CHECKHEALTHTEXT = "CheckHealthText";
	public static final String CLAIMED = "Claimed";
	public static final String DATACOUNT = "DataCount";
	public static final String DATAEVENTENABLED = "DataEventEnabled";
	public static final String CONTROLDESCRIPTION = "ControlDescription";
	public static final String DEVICECONTROLVERSION = "DeviceControlVersion";
	public static final String DEVICEENABLED = "DeviceEnabled";
	public static final String SERVICEDESCRIPTION = "ServiceDescription";
	public static final String DEVICESERVICEVERSION = "DeviceServiceVersion";
	public static final String FREEZEEVENTS = "FreezeEvents";
	public static final String OUTPUTID = "OutputID";
	public static final String POWERNOTIFY = "PowerNotify";
	public static final String POWERSTATE = "PowerState";
	public static final String PHYSICALDEVICEDESCRIPTION = "PhysicalDeviceDescription";
	/**
	 * Unlike its neighbours, this key's value is "NAME" rather than the text of the constant's
	 * name.
	 */
	public static final String PHYSICALDEVICENAME = "NAME";
	public static final String STATE = "State";
	public static final String ASYNCMODE = "AsyncMode";
	public static final String CAPCHARACTERSET = "CapCharacterSet";
	/**
	 * The three concurrency keys cover the station pairs journal/receipt, journal/slip and
	 * receipt/slip.
	 */
	public static final String CAPCONCURRENTJRNREC = "CapConcurrentJrnRec";
	public static final String CAPCONCURRENTJRNSLP = "CapConcurrentJrnSlp";
	public static final String CAPCONCURRENTRECSLP = "CapConcurrentRecSlp";
	public static final String CAPCOVERSENSOR = "CapCoverSensor";
	public static final String CAPMAPCHARACTERSET = "CapMapCharacterSet";
	public static final String CAPREC2COLOR = "CapRec2Color";
	public static final String CAPRECBARCODE = "CapRecBarCode";
	public static final String CAPRECBITMAP = "CapRecBitmap";
	public static final String CAPRECBOLD = "CapRecBold";
	public static final String CAPRECCARTRIDGESENSOR = "CapRecCartridgeSensor";
	public static final String CAPRECCOLOR = "CapRecColor";
	public static final String CAPRECDHIGH = "CapRecDhigh";
	public static final String CAPRECDWIDE = "CapRecDwide";
	public static final String CAPRECDWIDEDHIGH = "CapRecDwideDhigh";
	public static final String CAPRECEMPTYSENSOR = "CapRecEmptySensor";
	public static final String CAPRECITALIC = "CapRecItalic";
	public static final String CAPRECLEFT90 = "CapRecLeft90";
	public static final String CAPRECMARKFEED = "CapRecMarkFeed";
	public static final String CAPRECNEARENDSENSOR = "CapRecNearEndSensor";
	public static final String CAPRECPAGEMODE = "CapRecPageMode";
	public static final String CAPRECPAPERCUT = "CapRecPapercut";
	public static final String CAPRECPRESENT = "CapRecPresent";
	public static final String CAPRECRIGHT90 = "CapRecRight90";
	public static final String CAPRECROTATE180 = "CapRecRotate180";
	public static final String CAPRECSTAMP = "CapRecStamp";
	public static final String CAPRECUNDERLINE = "CapRecUnderline";
	public static final String CAPTRANSACTION = "CapTransaction";
	public static final String CARTRIDGENOTIFY = "CartridgeNotify";
	public static final String CHARACTERSETLIST = "CharacterSetList";
	public static final String CHARACTERSET = "CharacterSet";
	public static final String COVEROPEN = "CoverOpen";
	public static final String ERRORLEVEL = "ErrorLevel";
	public static final String ERRORSTATION = "ErrorStation";
	public static final String ERRORSTRING = "ErrorString";
	public static final String FLAGWHENIDLE = "FlagWhenIdle";
	public static final String FONTTYPEFACELIST = "FontTypefaceList";
	public static final String MAPCHARACTERSET = "MapCharacterSet";
	public static final String MAPMODE = "MapMode";
	public static final String PAGEMODEAREA = "PageModeArea";
	/**
	 * The value here is "PageModeDescriptor", so lookups match on that text whatever the constant
	 * is called.
	 */
	public static final String PAGEMODEDESCRIPTION = "PageModeDescriptor";
	/**
	 * The constant names spell POSTION here and in the vertical key below, while their values
	 * spell Position in full. Code must use the constant names exactly as declared.
	 */
	public static final String PAGEMODEHORIZONTALPOSTION = "PageModeHorizontalPosition";
	public static final String PAGEMODEPRINTAREA = "PageModePrintArea";
	public static final String PAGEMODEPRINTDIRECTION = "PageModePrintDirection";
	public static final String PAGEMODESTATION = "PageModeStation";
	public static final String PAGEMODEVERTICALPOSTION = "PageModeVerticalPosition";
	public static final String RECBARCODEROTATIONLIST = "RecBarCodeRotationList";
	public static final String RECBITMAPROTATIONLIST = "RecBitmapRotationList";
	/**
	 * The value reads RecCartridgeState, which is spelled differently from the constant's own
	 * name.
	 */
	public static final String RECCARTIDGESTATE = "RecCartridgeState";
	public static final String RECCURRENTCARTRIDGE = "RecCurrentCartridge";
	public static final String RECEMPTY = "RecEmpty";
	public static final String RECLETTERQUALITY = "RecLetterQuality";
	public static final String RECLINECHARSLIST = "RecLineCharsList";
	public static final String RECLINECHARS = "RecLineChars";
	public static final String RECLINEHEIGHT = "RecLineHeight";
	public static final String RECLINESPACING = "RecLineSpacing";
	public static final String RECLINESTOPAPERCUT = "RecLinesToPaperCut";
	public static final String RECLINEWIDTH = "RecLineWidth";
	public static final String RECNEAREND = "RecNearEnd";
	public static final String RECSIDEWAYSMAXCHARS = "RecSidewaysMaxChars";
	public static final String RECSIDEWAYSMAXLINES = "RecSidewaysMaxLines";
	public static final String ROTATESPECIAL = "RotateSpecial";
	
	// this property is BXL dependent property
	public static final String PRINTERMODEL = "linkedPrinter";
	public static final String PRINTERTYPE = "PrinterType";
	public static final String TRANSACTIONCONTROL = "TransactionControl";
	/**
	 * The value writes Pagemode with a lowercase m, unlike the PageMode keys above, so the two
	 * spellings are separate keys.
	 */
	public static final String PAGEMODECONTROL = "PagemodeControl";
	public static final String DOWNLOADABLEBITMAPSIZE = "DownloadableBitmapSize";
	public static final String MAXBITMAPNUMBER = "MaxBitmapNumber";
	/**
	 * This is the last property key. The DirectIO codes that follow run from 0 to 6 without gaps:
	 * plain output, international characters, a general Mobile MSR read, then tracks 1 to 3 and
	 * clear.
	 */
	public static final String TRANSACTIONERRORRESPONSE = "TransactionErrorResponse";

	//DirectIO

	/**
	 * Direct output.
	 */
	public static final int PTR_DI_OUTPUT = 0;

	/**
	 * International character mode.
	 */
	public static final int PTR_DI_INTERNATIONAL_CHAR = 1;

	/**
	 * Mobile MSR Read.
	 */
	public static final int PTR_DI_MOBILE_MSR_READ = 2;

	/**
	 * Mobile MSR Read Track 1.
	 */
	public static final int PTR_DI_MOBILE_MSR_READ_TRACK1 = 3;

	/**
	 * Mobile MSR Read Track 2.
	 */
	public static final int PTR_DI_MOBILE_MSR_READ_TRACK2 = 4;

	/**
	 * Mobile MSR Read Track 3.
	 */
	public static final int PTR_DI_MOBILE_MSR_READ_TRACK3 = 5;

	/**
	 * Mobile MSR Read Clear.
	 */
	public static final int PTR_DI_MOBILE_MSR_READ_CLEAR = 6;

}
