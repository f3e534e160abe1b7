/*
 * Validates barcode print parameters and turns them into ESC/POS byte sequences.
 * checkValidateParameter must run before getCommand: checkSymbology sets is2D, which decides
 * whether getCommand builds the 1D sequence (height, module width, HRI font and position,
 * alignment, then the GS k data) or a PDF417 or QR sequence of GS ( k blocks. Building the 1D
 * command rewrites fields: calcWidth replaces the dot width with a module width and getHRICommand
 * folds negative HRI codes onto 0..2, while Code 110 validation may prefix the data, so state
 * after one getCommand call differs from what the constructor stored.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.BIXOLONPrinterService;

import jpos.JposException;

public class PrintBarcode extends CommandProcess {
  /** printer station. */
  private int station;
  /** barcode data. */
  private String data;
  /** symbology. */
  private int symbology;
  /** height of barcode. */
  private int height;
  /** width of barcode. */
  private int width;
  /** alignment of barcode. */
  private int alignment;
  /** HRI position. */
  private int textPosition;
  /** maximum size of width. */
  private int maxWidth;
  /** check 2D . */
  private boolean is2D;

  /**
   * is2D starts false, so until checkSymbology runs every symbology is treated as 1D.
   */
  public PrintBarcode(int station, String data, int symbology, int height, int width,
      int alignment, int textPosition, int maxWidth) {
    this.station = station;
    this.data = data;
    this.symbology = symbology;
    this.height = height;
    this.width = width;
    this.alignment = alignment;
    this.textPosition = textPosition;
    this.maxWidth = maxWidth;
    this.is2D = false;
  }

  /**
   * width is still in dots here and limited to 1..maxWidth; height must fit 1..255 because it is
   * sent as a single byte. Errors use 106, the JavaPOS illegal-parameter code.
   */
  private void checkWidthandHeight() throws JposException {
    if (!(width > 0 && width <= maxWidth)) {
      throw new JposException(106, "Width is invalid value");
    }
    if (!(height > 0 && height <= 255)) {
      throw new JposException(106, "Height is invalid value");
    }
  }

  /**
   * Accepts 0..2 or -11..-13; getHRICommand later maps the negative range onto 0..2.
   */
  private void checkHRIPosition() throws JposException {
    if (!(textPosition <= 2 && textPosition >= 0)) {
      if (!(textPosition <= -11 && textPosition >= -13)) {
        throw new JposException(106, "Wrong textPosition");
      }
    }
  }

  /**
   * Symbologies without a case fall to default and pass unchecked. Empty data passes for 106, 107,
   * 108 and 109 because their loops never run, but fails the length checks of the UPC, EAN and 110
   * cases.
   */
  private void checkValidateData() throws JposException {
    int dataLength = data.length();

    switch (symbology) { //Validate data to check include any alphabet or not
      case 101: { // UPC-A
        if (!(dataLength <= 12 && dataLength >= 11)) { //check data length
          throw new JposException(106, "Wrong data length");
        } else {
          for (int i = 0; i < dataLength; i++) {
            if (!Character.isDigit(data.charAt(i))) {
              throw new JposException(106, "Data include letter");
            }
          }
        }
      }
      break;
      case 102: { // UPC-E
        if (!(dataLength <= 12 && dataLength >= 11)) {  //Check data length
          throw new JposException(106, "Wrong data length");
        } else {
          for (int i = 0; i < dataLength; i++) {
            if (!Character.isDigit(data.charAt(i))) {
              throw new JposException(106, "Data include letter");
            }
          }
        }
      }
      break;
      case 103: { // EAN-8
        if (!(dataLength <= 8 && dataLength >= 7)) {  //check data length
          throw new JposException(106, "Wrong data length");
        } else {
          for (int i = 0; i < dataLength; i++) {
            if (!Character.isDigit(data.charAt(i))) {
              throw new JposException(106, "Data include letter");
            }
          }
        }
      }
      break;
      case 104: { // EAN-13
        if (!(dataLength <= 13 && dataLength >= 12)) {  //check data length
          throw new JposException(106, "Wrong data length");
        } else {
          for (int i = 0; i < dataLength; i++) {
            if (!Character.isDigit(data.charAt(i))) {
              throw new JposException(106, "Data include letter");
            }
          }
        }
      }
      break;
      case 106: { // Interleaved 2 of 5
        // Any even length up to 255 passes, including 0; odd lengths are refused.
        if (!(dataLength <= 255 && dataLength % 2 == 0)) {  //check data length
          throw new JposException(106, "Wrong data length");
        } else {
          for (int i = 0; i < dataLength; i++) {
            if (!Character.isDigit(data.charAt(i))) {
              throw new JposException(106, "Data include letter");
            }
          }
        }
      }
      break;
      case 107: { // Codabar
        boolean startChar = false;
        boolean endChar = false;
        boolean dataChar = false;
        
        if (dataLength > 255) {
          throw new JposException(106, "Wrong data length");
        } else {
          // First and last characters must be A-D. An inner A-D is allowed only below index 4
          // before any data character, or in the last four positions after data, and no data
          // character (digit or $-+./:) may follow one. Example: "A123B" passes, while "A1B2C"
          // fails at the '2' because the 'B' at index 2 already set endChar.
          for (int i = 0; i < dataLength; i++) {
            if (i == 0) {
              if (data.charAt(i) == 'A' || data.charAt(i) == 'B' 
                  || data.charAt(i) == 'C' || data.charAt(i) == 'D') {
                startChar = true;
              } else {
                throw new JposException(106, "Wrong data!!");
              }
            } else if (i == dataLength - 1) {
              if (data.charAt(i) == 'A' || data.charAt(i) == 'B' 
                  || data.charAt(i) == 'C' || data.charAt(i) == 'D') {
                endChar = true;
              } else {
                throw new JposException(106, "Wrong data!!");
              }
            } else if (data.charAt(i) == 'A' || data.charAt(i) == 'B' 
                  || data.charAt(i) == 'C' || data.charAt(i) == 'D') {
              // start/stop characters only among the first or last four positions
              if (startChar && !dataChar && i < 4) {
                continue;
              } else if (startChar && dataChar && i >= dataLength - 4) {
                endChar = true;
              } else {
                throw new JposException(106, "Wrong data!!");
              }
            } else if (Character.isDigit(data.charAt(i)) || data.charAt(i) == '$' 
                  || data.charAt(i) == '-' || data.charAt(i) == '+' || data.charAt(i) == '.' 
                  || data.charAt(i) == '/' || data.charAt(i) == ':') { // data 
              if (!startChar || endChar) {
                throw new JposException(106, "Wrong data!!");
              } else {
                dataChar = true;
              }
            } else {
              throw new JposException(106, "Wrong data!!");
            }            
          }
        }
      }
      break;
      case 108: { // Code 39
        if (dataLength > 255) {  //check data length
          throw new JposException(106, "Wrong data length");
        } else {
          for (int i = 0; i < dataLength; i++) {
            // Allowed set: space, $ % + - . /, uppercase letters and digits; anything else, such
            // as a lowercase letter, is refused.
            if (data.charAt(i) == ' ' || data.charAt(i) == '$' || data.charAt(i) == '%'
                || data.charAt(i) == '+' || data.charAt(i) == '-' || data.charAt(i) == '.'
                || data.charAt(i) == '/' || Character.isUpperCase(data.charAt(i))
                || Character.isDigit(data.charAt(i))) {
              continue;
            } else {
              throw new JposException(106, "Wrong data letter");
            }
          }
        }
      }
      break;
      case 109: {
        if (dataLength > 255) { //check data length
          throw new JposException(106, "Wrong data length");
        } else {
          for (int i = 0; i < dataLength; i++) { //data length
            // char is unsigned, so only the upper bound takes effect: each code must be 128 or
            // less.
            if (data.charAt(i) < 0 || data.charAt(i) > 128) {
              throw new JposException(106, "Wrong data letter");
            }
          }
        }
      }
      break;
      case 110: {
        // The 2..255 length is checked before any prefix is added.
        if (dataLength >= 2 && dataLength <= 255) { //check data length
          for (int i = 0; i < dataLength; i++) { //data length
            // On the first pass, data not starting with '{' gets "{A" in front and dataLength
            // grows by 2 so the loop also checks the shifted tail; afterwards data starts with
            // '{', so the prefix is added once. This changed field is what getBarcodeDataCommand
            // sends, e.g. "AB12" goes out as "{AAB12" with length 6.
            if (data.charAt(0) != '{') {
              data = "{A" + data;
              dataLength += 2;
            }
            if (data.charAt(i) < 0 || data.charAt(i) > 128) {
              throw new JposException(106, "Wrong data letter");
            }
          }
        } else {
          throw new JposException(106, "Wrong data length");
        }
      }
      break;
      default: break;
    }
  }

  /**
   * 105 and any unlisted code raise 106; the listed 1D codes clear is2D, while 201 and 501 set it.
   */
  private void checkSymbology() throws JposException {
    switch (symbology) {
      case 101: //11|12 degits
      case 102: //11|12 degits
      case 103: //7|8 degits
      case 104: //12|13 degits
      case 106: //even number of degits
      case 107: // arbitrary length
      case 108: // arbitrary length
      case 109: // arbitrary length
      case 110: // arbitrary length
        is2D = false;
        break;
      case 201: // PDF417
      case 501: // QR code
        is2D = true;
        break;
      default:
        throw new JposException(106, "Wrong symbology : " + symbology);
    }
  }

  /**
   * Check the given parameter.
   * 
   * @throws JposException wrong parameter
   */
  @Override
  public void checkValidateParameter() throws JposException {
    // Width, HRI and data checks apply only to 1D codes, so PDF417 and QR data are not checked
    // here.
    checkStation(station);
    checkSymbology();
    checkAlignment(alignment);
    if (!is2D) {
      checkWidthandHeight();
      checkHRIPosition();
      checkValidateData();
    }
  }

  /**
   *  
   * Variation Print Barcode according to parameter which we enter.
   * 
   * @return byte array which all of parameter was changed into escpos command.
   */
  @Override
  public byte[] getCommand(BIXOLONPrinterService ps) {
    // In both branches the barcode bytes are followed by CommandSet.getAlignmentCommand(-1).
    byte[] retBytes = null;
    if (!is2D) {
      retBytes = EditByte.insertTail(
          make1DBarcodeCommand(), CommandSet.getAlignmentCommand(-1));
    } else {
      retBytes = EditByte.insertTail(
          make2DBarcodeCommand(), CommandSet.getAlignmentCommand(-1));
    }
    
    return retBytes;
  }

  /**
   *  
   * Variation barcode data according to symbology which we enter.
   * 
   * @return escpos command. 
   */
  private byte[] make2DBarcodeCommand() {
    // The alignment command comes first; for a symbology other than 201 or 501 it is all that is
    // returned.
    byte[] retBytes = CommandSet.getAlignmentCommand(alignment);

    // Check QR, PDF417 for symbology
    switch (symbology) {
      case 201: // PDF417
        retBytes = EditByte.insertTail(retBytes, makePDF417Command());
        break;
      case 501: // QR code
        retBytes = EditByte.insertTail(retBytes, makeQRCommand());        
        break;
    }

    return retBytes;
  }

  /**
   *  
   * Make PDF command according to data length.
   * 
   * @return byte array which all of parameter was changed into escpos command. 
   */
  private byte[] makePDF417Command() {
    byte[] command = null;
    // Each block is GS ( k (29 40 107), a two-byte parameter length pL pH, then 48 selecting
    // PDF417, a function byte and one argument; pL 3 counts those three trailing bytes.
    byte[] header = new byte[8];
    header[0] = 29;
    header[1] = 40;
    header[2] = 107;
    header[3] = 3;
    header[4] = 0;
    header[5] = 48;

    // temp and header are one array, so each step overwrites bytes 6 and 7 (and for the content
    // block also 3 and 4) before appending.
    byte[] temp = header;
    // PDF417 set number of columns
    temp[6] = 65;
    temp[7] = 0;
    command = EditByte.insertTail(command, temp);
    // PDF417 set module width
    temp[6] = 67;
    temp[7] = 3;
    command = EditByte.insertTail(command, temp);
    // PDF417 set row height
    temp[6] = 68;
    temp[7] = 3;
    command = EditByte.insertTail(command, temp);

    // PDF417 set content
    temp[3] = (byte) ((data.length() + 3) % 256);
    temp[4] = (byte) ((data.length() + 3) / 256);
    temp[6] = 80;
    temp[7] = 48;
    command = EditByte.insertTail(command, temp);
    command = EditByte.insertTail(command, data.getBytes());

    // Print PDF417
    temp[3] = 3;
    temp[4] = 0;
    temp[6] = 81;
    temp[7] = 48;
    command = EditByte.insertTail(command, temp);

    return command;
  }

  /**
   * 
   * Make QR commend accoring to data length.
   * 
   * @return byte array which all of parameter was changed into escpos command. 
   */
  private byte[] makeQRCommand() {
    byte[] command = null;
    // The model block is nine bytes with pL 4 since it carries two arguments; the later blocks
    // reuse the eight-byte layout with 49 selecting QR.
    byte[] header = new byte[9];
    header[0] = 29;
    header[1] = 40;
    header[2] = 107;
    header[3] = 4;
    header[4] = 0;
    header[5] = 49;

    // QR Set QR Model
    byte[] temp = header;
    header[6] = 65;
    header[7] = 50;
    header[8] = 0;
    command = EditByte.insertTail(command, temp);

    temp = null;
    header = new byte[8];
    header[0] = 29;
    header[1] = 40;
    header[2] = 107;
    header[3] = 3;
    header[4] = 0;
    header[5] = 49;

    temp = header;
    // QR set module size 
    temp[6] = 67;
    temp[7] = 3;
    command = EditByte.insertTail(command, temp);

    // QR set QR code content
    temp[3] = (byte) ((data.length() + 3) % 256);
    temp[4] = (byte) ((data.length() + 3) / 256);
    temp[6] = 80;
    temp[7] = 48;
    command = EditByte.insertTail(command, temp);
    command = EditByte.insertTail(command, data.getBytes());

    // Print QR code
    temp[3] = 3;
    temp[4] = 0;
    temp[6] = 81;
    temp[7] = 48;
    command = EditByte.insertTail(command, temp);
    return command;
  }

  /**
   *  
   * Sequential composition of each commands.
   * 
   * @return byte array which all of parameter was changed into escpos command. 
   */
  private byte[] make1DBarcodeCommand() {
    // Settings are sent before GS k so they apply to this barcode; the alignment is placed just
    // before the data.
    byte[] command = null;
    command = EditByte.insertTail(command, getHeightCommand());
    command = EditByte.insertTail(command, getWidthCommand());
    command = EditByte.insertTail(command, getHRIFontCommand());
    command = EditByte.insertTail(command, getHRICommand());
    command = EditByte.insertTail(command, CommandSet.getAlignmentCommand(alignment));
    command = EditByte.insertTail(command, getBarcodeDataCommand());
    
    return command;
  }

  /**
   *  
   * According to width input, Variation of width command.
   *  
   * @return barcode width command
   */
  private byte[] getWidthCommand() {
    // calcWidth overwrites width with the chosen module width 2..6, so the dot width that was
    // checked against maxWidth is gone after this call.
    calcWidth();
    return new byte[] {29, 0x77, (byte) width};
  }

  /**
   * Get barcode height command.
   * 
   * @return barcode height command 
   */
  private byte[] getHeightCommand() {
    // GS h with the height validated to 1..255.
    return new byte[] {29, 0x68, (byte) height};
  }

  /**
   * Get HRI font command.
   * 
   * @return HRI font command 
   */
  private byte[] getHRIFontCommand() {
    // GS f 0 selects HRI font 0.
    return new byte[] {29, 0x66, 0x00};
  }

  /**
   * According to HRI input, Variation of HRI command.
   *
   * @return HRI command 
   */
  private byte[] getHRICommand() {
    // -11, -12 and -13 become 0, 1 and 2; the field is changed in place, so a later call sends the
    // already-mapped value.
    if (textPosition < 0) {
      textPosition = -(textPosition + 11);
    }
    return new byte[] {29, 0x48, (byte) textPosition};
  }

  /**
   * Get barcode data command according to data length.
   * 
   * @return barcode data command
   */
  private byte[] getBarcodeDataCommand() {
    // GS k, the symbology byte m, then n as the data length cast to a byte, followed by the data
    // bytes.
    return EditByte.insertTail(
        new byte[] {29, 0x6B, getSymbologyCommand(), (byte) data.length()}, data.getBytes());
  }

  /**
   * According to symbology, variation of width as data length.
   * 
   */
  private void calcWidth() {
    // Tries module widths 2 to 6 and, per symbology, computes the leftover dec = width minus the
    // estimated printed length. The estimate grows with w, so the loop stops at the first negative
    // leftover and keeps the last fitting w. If none fits, width becomes 2; a leftover of 1000 or
    // more is never recorded because odec starts at 1000, which also yields 2. Indexes 0 and 1 of
    // thin and thick are never read.
    int dataLength = data.length();
    int n = 0;
    int tempWidth = 0;

    double[] thin = new double[] {0.0, 0.0, 0.282, 0.423, 0.564, 0.706, 0.847};
    double[] thick = new double[] {0.0, 0.0, 0.706, 1.129, 1.411, 1.834, 2.258};
    int odec = 1000;
    int dec = 1000;

    switch (symbology) {
      case 101:
        for (int w = 2; w < 7; w++) {
          // Example: 11 digits and width 576: w=2 leaves 576-212=364, w=3 leaves 258, w=4 leaves
          // 152, w=5 leaves 46, w=6 needs 636 so the loop stops and 5 is chosen.
          dec = width - (29 * w + (dataLength * 7 * w));
          if (dec < 0) {
            break;
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      case 102:
        for (int w = 2; w < 7; w++) {
          // UPC-E counts only half the digits in its estimate.
          dec = width - (29 * w + ((dataLength / 2) * 7 * w));
          if (dec < 0) {
            break;
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      case 103:
        for (int w = 2; w < 7; w++) {
          dec = width - (29 * w + (dataLength * 7 * w));
          if (dec < 0) {
            break;
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      case 104:
        for (int w = 2; w < 7; w++) {
          dec = width - (29 * w + (dataLength * 7 * w));
          if (dec < 0) {
            break;
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      case 106:
        for (int w = 2; w < 7; w++) {
          // The estimate comes from the thin and thick tables scaled by 1/0.141, with 18 dots
          // taken off first.
          dec = width - 18 - ((int) ((thin[w] * 6) + thick[w] + ((thin[w] * 3) + (thick[w] * 2))
                  * dataLength / 0.141));
          if (dec < 0) {
            break;
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      case 107:
        // n stays 0, so the whole data is estimated with the second bar pattern; the tempWidth ==
        // 3 test ends the search once 3 is chosen, capping the result at 3.
        n = 0;
        for (int w = 2; w < 7; w++) {
          dec = width - (int) ((((thin[w] * 5) + (thick[w] * 2)) * n
              + ((thin[w] * 4) + (thick[w] * 3)) * (dataLength - n)) / 0.141);
          if (dec < 0 || tempWidth == 3) {
            break;   
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      case 108:
        // Only 2..4 are tried and the same tempWidth == 3 test caps the result at 3; the estimate
        // adds two characters to the data length.
        for (int w = 2; w < 5; w++) {
          dec = (int) (width - (int) (((thin[w] * 6) + (thick[w] * 3)) * (dataLength + 2)
              + (thin[w] * (dataLength + 2))) / 0.141);
          if (dec < 0 || tempWidth == 3) {
            break;
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      case 109:
        for (int w = 2; w < 7; w++) {
          // Example: 10 characters and width 576 need 127 dots per module unit; w=4 needs 508 and
          // fits, w=5 needs 635 and stops the loop, so 4 is chosen.
          dec = width - (37 + 9 * dataLength) * w;
          if (dec < 0) {
            break;
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      case 110:
        for (int w = 2; w < 7; w++) {
          // The count used is data length plus one, and the length already includes any "{A" added
          // during validation.
          dec = width - (24 + 11 * (2 + dataLength - 1)) * w;
          if (dec < 0) {
            break;
          } else {
            if (dec < odec) {
              tempWidth = w;
              odec = dec;
            }
          }
        }
        break;
      default: break;
    }
    if (tempWidth == 0) {
      this.width = 2;
    } else {
      this.width = tempWidth;
    }
  }

  /**
   * According to symbology variation of symbology.
   * 
   * @return symbology
   */
  private byte getSymbologyCommand() { 
    // Maps each accepted 1D code to the m byte of GS k; any other value returns 0.
    switch (symbology) {
      case 101: //11|12degits
        return 0x41;
      case 102: //11|12degits
        return 0x42;
      case 103: //7|8degits
        return 0x44;
      case 104: //12|13degits
        return 0x43;
      case 106: //even number of degits
        return 0x46;
      case 107: // arbitrary length
        return 0x47;
      case 108: // arbitrary length
        return 0x45;
      case 109: // arbitrary length
        return 0x48;
      case 110: // arbitrary length
        return 0x49;
      default: break;
    }
    return 0;
  }
  
}
