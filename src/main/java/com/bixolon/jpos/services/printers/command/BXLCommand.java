/*
 * Builds the byte sequences sent to a printer or line display: most static methods return a short
 * fixed command with at most one parameter, several convert lengths between measurement units
 * through a per-inch table, and the image methods turn a BufferedImage into packed bitmap data.
 * The raster builders compute a luma value per pixel, threshold or quantize it into one, two or
 * four bit planes packed eight horizontal pixels per byte, split tall images into bands, and wrap
 * each band with the headers and trailers built by the private helpers, optionally run-length
 * encoding it with MakeRLE. The column builders pack eight vertical pixels per byte instead. The
 * static methods keep no state between calls.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.linedisplay.command.DisplayCommand;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jpos.JposException;

import org.apache.commons.lang.SystemUtils;

public class BXLCommand {

	/** Unit of conversion < dot, twips, english, millimeter > */
	private static final int DOTS		= 1;
	/** Unit of conversion < dot, twips, english, millimeter > */
	private static final int TWIPS		= 2;
	/** Unit of conversion < dot, twips, english, millimeter > */
	private static final int ENGLISH	= 3;
	/** Unit of conversion < dot, twips, english, millimeter > */
	private static final int METRIC		= 4;

	/**
	 * Units per inch for each map mode (metric in 1/100mm).
	 */
	private static final int[] MapModeArray = {0,		// MM_MIN
														203,	// MM_DOTS
														1440,	// MM_TWIPS,
														1000,	// MM_ENGLISH,
														2540	// MM_METRIC,
	};

	/**
	 * Each fixed-command method builds a new array on every call, so a caller may modify the
	 * result without affecting later calls.
	 */
	public static byte[] getFWVersion() {
		return new byte[] {29, 73, 65};
	}

	public static byte[] getSelectDeviceCommand() {
		return new byte[] {27, 61, 1};
	}

	public static byte[] getInitializeCommand() {
		return new byte[] {27, 64};
	}

	/**
	 * The caller's byte becomes the third byte as given, with no range check.
	 */
	public static byte[] getASBCommand(byte Enabled) {
		return new byte[] {29, 97, Enabled};
	}

	/**
	 * The count is narrowed to one byte, so only 0 to 255 survive unchanged: 300 becomes 44 and -1
	 * becomes 255.
	 */
	public static byte[] getDotFeedCommand(int feedCount) {
		return new byte[] {27, 74, (byte)feedCount};
	}

	/**
	 * Same one-byte narrowing as the dot feed, applied to the line count.
	 */
	public static byte[] getLineFeedCommand(int feedCount) {
		return new byte[] {27, 100, (byte)feedCount};
	}

	/**
	 * A negative alignment is replaced by its bitwise complement, so -1 becomes 0 and -3 becomes
	 * 2, while non-negative values pass through.
	 */
	public static byte[] getAlignmentCommand(int alignment) {
		return new byte[] {27, 97, (alignment < 0 ? (byte)~alignment : (byte)alignment)};
	}

	public static byte[] getCharacterScaleCommand(byte charScale) {
		return new byte[] {29, 33, charScale};
	}

	public static byte[] getLineSpacingCommand(int lineSpacingValue) {
		return new byte[] {27, 51, (byte)lineSpacingValue};
	}

	public static byte[] getPrintModeCommand(int printMode) {
		return new byte[] {27, 33, (byte)printMode};
	}

	/**
	 * fontType is narrowed into the last byte; BSM_FONT_A to BSM_FONT_C hold the character codes
	 * 65 to 67.
	 */
	public static byte[] getBSM_FontSelectCommand(int fontType) {
		byte[] cmd = new byte[4];
		cmd[0] = 0x08;
		cmd[1] = 0x4d;
		// cmd[2] stays 0
		cmd[3] = (byte)fontType;
		return cmd;
	}

	public static byte[] getUnderlineCommand(int setValue) {
		return new byte[] {27, 45, (byte)setValue};
	}

	public static byte[] getBoldCommand(int setValue) {
		return new byte[] {27, 69, (byte)setValue};
	}

	public static byte[] getReverseWhiteBlackCommand(int reverse) {
		return new byte[] {29, 66, (byte)reverse};
	}

	public static byte[] getTurnUpDownCommand(int UpDown) {
		return new byte[] {27, 123, (byte)UpDown};
	}

	/**
	 * The result shares its first two bytes with getTurnUpDownCommand, so getRotateCommand(259)
	 * equals getTurnUpDownCommand(1) and any other rotation equals getTurnUpDownCommand(0).
	 */
	public static byte[] getRotateCommand(int rotation) {
		// 259 selects upside-down printing, everything else normal
		if (rotation == 259) {
			return new byte[] {27, 123, 1};
		} else if (rotation == 1) {
			return new byte[] {27, 123, 0};
		} else {
			return new byte[] {27, 123, 0};
		}
	}

	public static byte[] getOutputCompleteCommand() {
		return new byte[] {29, 73, 1};
	}

	public static byte[] getCharacterSetCommand(int codepage) {
		return new byte[] {27, 116, (byte)codepage};
	}

	public static byte[] getInternationalCharSetCommand(int internationalCharSet) {
		return new byte[] {27, 82, (byte)internationalCharSet};
	}

	/**
	 * The direction is lowered by one before narrowing, so 1 maps to 0 and 4 maps to 3, while 0
	 * would become 0xFF.
	 */
	public static byte[] getPageModePrintDirectionCommand(int pageModePrintDirection) {
		return new byte[] {27, 84, (byte)(pageModePrintDirection-1)};
	}

	/**
	 * The position is split little-endian into a low and a high byte: 300 gives 44 then 1. Values
	 * above 65535 lose their upper bits in the high byte.
	 */
	public static byte[] getAbsolutePositionCommand(int horizontalPosition) {
		return new byte[] {27, 36, (byte)(horizontalPosition%256), (byte)(horizontalPosition/256)};
	}

	/**
	 * Same low/high split as the horizontal position.
	 */
	public static byte[] getPageModeVerticalPositionCommand(int pageModeVerticalPosition) {
		return new byte[] {29, 36, (byte)(pageModeVerticalPosition%256), (byte)(pageModeVerticalPosition/256)};
	}

	/**
	 * Integer.parseInt does not trim, so a field with a space such as "0, 0,512,400" throws
	 * NumberFormatException; fewer than four fields throw ArrayIndexOutOfBoundsException, and
	 * fields past the fourth are ignored.
	 */
	public static byte[] getPageModePrintAreaCommand(String pageModePrintArea) {
		//Page mode print area format : x,y,width,height
		String[]	area					= pageModePrintArea.split(",");
		int			PMPA_x					= Integer.parseInt(area[0]);
		int			PMPA_y					= Integer.parseInt(area[1]);
		int			PMPA_width				= Integer.parseInt(area[2]);
		int			PMPA_height				= Integer.parseInt(area[3]);

		// Each field becomes a little-endian pair in x, y, width, height order; for "0,0,512,400"
		// the pairs are 0,0 then 0,0 then 0,2 then 144,1.
		return new byte[] {27, 87, (byte)(PMPA_x%256), (byte)(PMPA_x/256), (byte)(PMPA_y%256),
			(byte)(PMPA_y/256), (byte)(PMPA_width%256), (byte)(PMPA_width/256), (byte)(PMPA_height%256),
			(byte)(PMPA_height/256)};
	}

	/**
	 * Converts a value from one map mode into another.
	 *
	 * @param origin map mode of the given value.
	 * @param change map mode to convert into.
	 * @param value value in the origin map mode
	 *
	 * @return value in the changed map mode
	 */
	public static int MapMode(int origin, int change, int value) {
		// Multiplying before dividing keeps precision but truncates toward zero, and the product
		// overflows an int once value times the target units passes 2^31, about 845,000 when
		// converting into METRIC. Example: 100 in METRIC (1 mm) to DOTS is 100*203/2540 = 7, not
		// 8.
		return value * MapModeArray[change] / MapModeArray[origin];
	}

	/**
	 * The source mode must be 1 to 4, because MapModeArray[0] is 0 and dividing by it throws
	 * ArithmeticException. 1440 in TWIPS gives 1440*203/1440 = 203 dots.
	 */
	public static int Mapmode2Dots(int mapMode, int value) {
		return value * MapModeArray[DOTS] / MapModeArray[mapMode];
	}

	/**
	 * Same truncating formula with a fixed target; for twips, 203 DOTS gives 1440 but a single dot
	 * gives 7 rather than 7.09.
	 */
	public static int Mapmode2Twips(int mapMode, int value) {
		return value * MapModeArray[TWIPS] / MapModeArray[mapMode];
	}

	public static int Mapmode2English(int mapMode, int value) {
		return value * MapModeArray[ENGLISH] / MapModeArray[mapMode];
	}

	public static int Mapmode2Metrics(int mapMode, int value) {
		return value * MapModeArray[METRIC] / MapModeArray[mapMode];
	}

	protected byte[]	asbEnable					= new byte[] {29, 0x61, 1};	// Enable
	protected byte[]		asbDisable				= new byte[] {29, 0x61, 0};

	protected byte[]		feedCutPaper			= new byte[] {29, 0x56, 0x42, (byte)0x00};
	protected byte[]		cutPaper				= new byte[] {29, 0x56, 1};

	protected byte[]		CR						= new byte[] {13};
	protected byte[]		LF						= new byte[] {10};

	static final byte BLACKCOLOR						= 0x31;
	static final byte REDCOLOR							= 0x32;

	public static final byte ASBEnabled					= (byte)0x0f;
	public static final byte ASBDisabled				= 0x00;

	public static final byte Enable						= 0x01;
	public static final byte Disable					= 0x00;

	/**
	 * GRAYFIRST plus a plane index gives the colour byte for that plane in the uncompressed raster
	 * path, so planes 0 to 3 yield 0x31 to 0x34.
	 */
	static final byte GRAYFIRST = 0x31;
	static final byte GRAYSECOND = 0x32;
	static final byte GRAYTHIRD = 0x33;
	static final byte GRAYFOURTH = 0x34;

	/**
	 * Print mode flags for ESC !
	 *
	 */

	public final static int ESC_FONT_EMPHASIZED = 0x08;
	/**
	 * The four flags occupy distinct bits and combine with bitwise OR: ESC_FONT_EMPHASIZED with
	 * ESC_FONT_DOUBLEHIGH gives 0x18.
	 */
	public final static int ESC_FONT_UNDERLINE = 0x80;
	public static final int ESC_FONT_DOUBLEHIGH = 0x10;
	public final static int ESC_FONT_DOUBLEWIDE = 0x20;

	public final static int ESC_FONT_A = 0x00;
	public final static int ESC_FONT_B = 0x01;

	static final int BSM_FONT_A = 'A';
	static final int BSM_FONT_B = 'B';
	public static final int BSM_FONT_C = 'C';

	/**
	 * Single-bit masks indexed by row within an 8-row group, so row 0 sets the most significant
	 * bit and row 7 the least.
	 */
	private static final byte[] bits = new byte[] {(byte)0x80, (byte)0x40,
			(byte)0x20, (byte)0x10, (byte)0x08, (byte)0x04, (byte)0x02,
			(byte)0x01};

    /**
     * Uses the same pixel conversion as MakeToRasterBitImageCommand, but a plane gets no save or
     * print command around it: it is either run-length encoded with no header, or preceded by a
     * four-byte little-endian header of byte width and band height.
     */
    public static byte[] MakeToRasterBitImageCommandForLabel(BufferedImage newBufferedImage,
                                                             int twoColor, int grayscale, int applyRLE,
                                                             int thresholdValue, int bitmapSplitCount) {
        int color = 0, originalPixel = 0, red = 0, green = 0, blue = 0, newRowIdx = 0, rowIdx = 0, restLine = 0;
        byte[][] tempImageBytes = null;
        byte[] retBytes = null;
        byte shift = 0,temp = 0, selectColor = 0;
        int z, y, x, i;

        // Width is rounded up to whole bytes: a 100-pixel image gives scaleWidth 13 and a scan
        // width of 104 pixels.
        int width = newBufferedImage.getWidth() / 8;
        if (newBufferedImage.getWidth() % 8 != 0) width += 1;
        int scaleWidth = width;
        int height = newBufferedImage.getHeight();

        width = width * 8;

        // A split count of 0 means one band covering the whole height; otherwise a 250-row image
        // with split 100 becomes bands of 100, 100 and 50 rows.
        if (bitmapSplitCount == 0) bitmapSplitCount = height;

        // Plane count is 1 for monochrome, 4 for grayscale and 2 for two-colour; twoColor wins
        // when both flags are 1 because it is tested last.
        int colorCount = 1;
        if (grayscale == 1) {
            colorCount = 4;
        }
        if (twoColor == 1) {
            colorCount = 2;
        }

        for (z = 0; z < height; z += bitmapSplitCount) {
            restLine = (z + bitmapSplitCount > height) ? height - z : bitmapSplitCount;

            // A new zeroed buffer per band holds restLine rows of scaleWidth bytes for each plane;
            // bits are added into it, so it must start at zero.
            tempImageBytes = new byte[colorCount][restLine * width / 8];
            newRowIdx = 0;
            rowIdx = 0;


            for (y = z; y < z + restLine; y++) {

                rowIdx = 0;

                for (x = 0; x < width; x++) {

                    color = 0;
                    originalPixel = 0;
                    red = 0;
                    green = 0;
                    blue = 0;

                    // Padding columns past the real width (x 100 to 103 in the example above) make
                    // getRGB throw, and those pixels are treated as white so they print no dot.
                    try {
                        originalPixel = newBufferedImage.getRGB(x, y);
                        red = (originalPixel >> 16) & 0xFF;
                        green = (originalPixel >> 8) & 0xFF;
                        blue = originalPixel & 0xFF;

                    } catch (ArrayIndexOutOfBoundsException iobe) {
                        red = 255;
                        green = 255;
                        blue = 255;
                    }

                    // Luma from the standard 0.299, 0.587, 0.114 weights, ranging 0 to 255; pure
                    // red gives 76 and white gives 255.
                    color = (int) ((0.299 * red) + (0.587 * green) + (0.114 * blue));

                    // Pixel x lands in bit 7 - x%8, so the leftmost pixel of each byte is its most
                    // significant bit.
                    shift = (byte) (7 - (x % 8));

                    if (grayscale == 0) {
                        if (twoColor == 0) {
                            // Pixels brighter than the threshold stay blank and equal or darker
                            // ones print: with threshold 128, luma 128 prints and 129 does not.
                            if (color > thresholdValue) {
                                color = 0;
                            } else {
                                color = 1;
                            }

                            // On Linux the updated byte is stored only when it differs from 0x0A;
                            // otherwise the byte keeps its previous value and that pixel's bit is
                            // not added.
                            if (SystemUtils.IS_OS_LINUX) {
                                temp = tempImageBytes[0][newRowIdx];
                                temp += (color << shift);
                                if (temp != 0x0A) {
                                    tempImageBytes[0][newRowIdx] = temp;
                                }
                            } else {
                                tempImageBytes[0][newRowIdx] += (color << shift);
                            }
                        } else {
                            // Two-colour mode ignores luma: near-white (every channel above 240)
                            // stays blank, near-black (every channel below 10) goes to plane index
                            // 0, and any other pixel goes to plane index 1.
                            if (red > 240 && green > 240 && blue > 240) {
                                color = 0;
                            } else if (red < 10 && green < 10 && blue < 10) {
                                color = 1;
                            } else {
                                color = 2;
                            }

                            if (color > 0) {
                                if (SystemUtils.IS_OS_LINUX) {
                                    temp = tempImageBytes[color - 1][newRowIdx];
                                    temp += (color << shift);
                                    if (temp != 0x0A) {
                                        tempImageBytes[color - 1][newRowIdx] = temp;
                                    }
                                } else {
                                    tempImageBytes[color - 1][newRowIdx] += (color << shift);
                                }
                            }
                        }
                    } else {
                        // Grayscale quantizes luma to 0 (blank) or to levels 5 to 15, darker
                        // pixels getting higher levels; luma 100 gives 9 and luma 5 gives 15.
                        if (color >= 250) {
                            color = 0;
                        } else if (color >= 219) {
                            color = 5;
                        } else if (color >= 181) {
                            color = 6;
                        } else if (color >= 151) {
                            color = 7;
                        } else if (color >= 121) {
                            color = 8;
                        } else if (color >= 91) {
                            color = 9;
                        } else if (color >= 61) {
                            color = 10;
                        } else if (color >= 41) {
                            color = 11;
                        } else if (color >= 31) {
                            color = 12;
                        } else if (color >= 21) {
                            color = 13;
                        } else if (color >= 11) {
                            color = 14;
                        } else {
                            color = 15;
                        }

                        // Each of the four level bits goes to its own plane, most significant bit
                        // first: level 9 (binary 1001) sets the pixel in planes 0 and 3 only.
                        if (SystemUtils.IS_OS_LINUX) {
                            temp = tempImageBytes[0][newRowIdx];
                            temp += (((byte)color & 0x8) == 0x8 ? 1 : 0) << shift;
                            if (temp != 0x0A) {
                                tempImageBytes[0][newRowIdx] = temp;
                            }
                            temp = tempImageBytes[1][newRowIdx];
                            temp += (((byte)color & 0x4) == 0x4 ? 1 : 0) << shift;
                            if (temp != 0x0A) {
                                tempImageBytes[1][newRowIdx] = temp;
                            }
                            temp = tempImageBytes[2][newRowIdx];
                            temp += (((byte)color & 0x2) == 0x2 ? 1 : 0) << shift;
                            if (temp != 0x0A) {
                                tempImageBytes[2][newRowIdx] = temp;
                            }
                            temp = tempImageBytes[3][newRowIdx];
                            temp += (((byte)color & 0x1) == 0x1 ? 1 : 0) << shift;
                            if (temp != 0x0A) {
                                tempImageBytes[3][newRowIdx] = temp;
                            }
                        } else {
                            tempImageBytes[0][newRowIdx] += (((byte)color & 0x8) == 0x8 ? 1 : 0) << shift;
                            tempImageBytes[1][newRowIdx] += (((byte)color & 0x4) == 0x4 ? 1 : 0) << shift;
                            tempImageBytes[2][newRowIdx] += (((byte)color & 0x2) == 0x2 ? 1 : 0) << shift;
                            tempImageBytes[3][newRowIdx] += (((byte)color & 0x1) == 0x1 ? 1 : 0) << shift;
                        }
                    }

                    // newRowIdx moves to the next output byte after every eighth pixel; since the
                    // scan width is a multiple of eight, rowIdx is back at 0 at the end of each
                    // row.
                    if (rowIdx == 7) {
                        newRowIdx++;
                        rowIdx = 0;
                    } else {
                        rowIdx++;
                    }
                }
                if (rowIdx != 0) {
                    newRowIdx++;
                }
            }

            selectColor = 0;

            // Planes are appended in order from 0 upward, each either compressed on its own or as
            // header plus raw bytes.
            if (twoColor == 0) {
                for (i = 0; i < colorCount; i++) {

                    if (applyRLE == 1) {
                        selectColor = (byte) i;

                        if (grayscale == 1) {
                            selectColor += colorCount;
                        }
                        retBytes = CommonUtility.insertTail(retBytes, MakeRLE(tempImageBytes[i]));
                    } else {
                        byte selectTone = (byte) 0x30;

                        if (grayscale == 1) {
                            selectTone = (byte) 0x34;
                        }
                        selectColor = (byte) (GRAYFIRST + i);

                        byte[] retTemp = new byte[4];

                        // Header example: 13 bytes wide and 100 rows gives 13, 0, 100, 0.
                        retTemp[0] = (byte) (scaleWidth % 256);
                        retTemp[1] = (byte) (scaleWidth / 256);
                        retTemp[2] = (byte) (restLine % 256);
                        retTemp[3] = (byte) (restLine / 256);

                        retBytes = CommonUtility.insertTail(retBytes, retTemp);

                        retBytes = CommonUtility.insertTail(retBytes, tempImageBytes[i]);
                    }
                }
            }
        }
        // Returns null for an image with zero height, since no band is processed.
        return retBytes;
    }

	/**
	 * For each band and plane it emits a save command, the plane data and a print command;
	 * two-colour images instead save both planes and end the band with one print command. Pixel
	 * sampling, luma, thresholds and bit packing match the label builder above.
	 */
	public static byte[] MakeToRasterBitImageCommand(BufferedImage newBufferedImage,
			int twoColor, int grayscale, int applyRLE, int thresholdValue, int bitmapSplitCount) {

		int color = 0, originalPixel = 0, red = 0, green = 0, blue = 0, newRowIdx = 0, rowIdx = 0, restLine = 0;
		byte[][] tempImageBytes = null;
		byte[] retBytes = null;
		byte shift = 0,temp = 0, selectColor = 0;
		int z,y,x,i;

		int width = newBufferedImage.getWidth() / 8;
		if (newBufferedImage.getWidth() % 8 != 0) width += 1;
		int scaleWidth = width;
		int height = newBufferedImage.getHeight();

		width = width * 8;

		if (bitmapSplitCount == 0) bitmapSplitCount = height;

		int colorCount = 1;
		if (grayscale == 1) colorCount = 4;
		if (twoColor == 1) colorCount = 2;

		for (z = 0; z < height; z += bitmapSplitCount) {
			restLine = (z + bitmapSplitCount > height) ? height - z : bitmapSplitCount;

			tempImageBytes = new byte[colorCount][restLine * width / 8];
			newRowIdx = 0;
			rowIdx = 0;


			for (y = z; y < z + restLine; y++) {

				rowIdx = 0;

				for (x = 0; x < width; x++) {

					color = 0;
					originalPixel = 0;
					red = 0;
					green = 0;
					blue = 0;

					try {
						originalPixel = newBufferedImage.getRGB(x, y);
						red = (originalPixel >> 16) & 0xFF;
						green = (originalPixel >> 8) & 0xFF;
						blue = originalPixel & 0xFF;

					} catch (ArrayIndexOutOfBoundsException iobe) {
						red = 255;
						green = 255;
						blue = 255;
					}

					color = (int) ((0.299 * red) + (0.587 * green) + (0.114 * blue));

					shift = (byte) (7 - (x % 8));

					if (grayscale == 0) {
						if (twoColor == 0) {
							if (color > thresholdValue) {
								color = 0;
							} else {
								color = 1;
							}

							if (SystemUtils.IS_OS_LINUX) {
								temp = tempImageBytes[0][newRowIdx];
								temp += (color << shift);
								if (temp != 0x0A) {
									tempImageBytes[0][newRowIdx] = temp;
								}
							} else {
								tempImageBytes[0][newRowIdx] += (color << shift);
							}
						} else {
							if (red > 240 && green > 240 && blue > 240) {
								color = 0;
							} else if (red < 10 && green < 10 && blue < 10) {
								color = 1;
							} else {
								color = 2;
							}

							// Each two-colour pixel sets one bit, in plane 0 for near-black or in
							// plane 1 for any other non-white colour.
							if (color > 0) {
								if (SystemUtils.IS_OS_LINUX) {
									temp = tempImageBytes[color - 1][newRowIdx];
									temp += (1 << shift);
									if (temp != 0x0A) {
										tempImageBytes[color - 1][newRowIdx] = temp;
									}
								} else {
									tempImageBytes[color - 1][newRowIdx] += (1 << shift);
								}
							}
						}
					} else {
						if (color >= 250) {
							color = 0;
						} else if (color >= 219) {
							color = 5;
						} else if (color >= 181) {
							color = 6;
						} else if (color >= 151) {
							color = 7;
						} else if (color >= 121) {
							color = 8;
						} else if (color >= 91) {
							color = 9;
						} else if (color >= 61) {
							color = 10;
						} else if (color >= 41) {
							color = 11;
						} else if (color >= 31) {
							color = 12;
						} else if (color >= 21) {
							color = 13;
						} else if (color >= 11) {
							color = 14;
						} else {
							color = 15;
						}

						if (SystemUtils.IS_OS_LINUX) {
							temp = tempImageBytes[0][newRowIdx];
							temp += (((byte)color & 0x8) == 0x8 ? 1 : 0) << shift;
							if (temp != 0x0A) {
								tempImageBytes[0][newRowIdx] = temp;
							}
							temp = tempImageBytes[1][newRowIdx];
							temp += (((byte)color & 0x4) == 0x4 ? 1 : 0) << shift;
							if (temp != 0x0A) {
								tempImageBytes[1][newRowIdx] = temp;
							}
							temp = tempImageBytes[2][newRowIdx];
							temp += (((byte)color & 0x2) == 0x2 ? 1 : 0) << shift;
							if (temp != 0x0A) {
								tempImageBytes[2][newRowIdx] = temp;
							}
							temp = tempImageBytes[3][newRowIdx];
							temp += (((byte)color & 0x1) == 0x1 ? 1 : 0) << shift;
							if (temp != 0x0A) {
								tempImageBytes[3][newRowIdx] = temp;
							}
						} else {
							tempImageBytes[0][newRowIdx] += (((byte)color & 0x8) == 0x8 ? 1 : 0) << shift;
							tempImageBytes[1][newRowIdx] += (((byte)color & 0x4) == 0x4 ? 1 : 0) << shift;
							tempImageBytes[2][newRowIdx] += (((byte)color & 0x2) == 0x2 ? 1 : 0) << shift;
							tempImageBytes[3][newRowIdx] += (((byte)color & 0x1) == 0x1 ? 1 : 0) << shift;
						}
					}

					if (rowIdx == 7) {
						newRowIdx++;
						rowIdx = 0;
					} else {
						rowIdx++;
					}
				}
				if (rowIdx != 0) {
					newRowIdx++;
				}
			}

			selectColor = 0;

			if (twoColor == 0) {
				for (i = 0; i < colorCount; i++) {

					// With RLE the save header carries the plane index as its colour byte, raised
					// by 4 for grayscale, so grayscale planes map to 4 to 7 and monochrome uses 0.
					if (applyRLE == 1) {
						selectColor = (byte)i;

						if (grayscale == 1) {
							selectColor += colorCount;
						}

						retBytes = CommonUtility.insertTail(retBytes, get_RLESave_Command(scaleWidth, restLine, selectColor));
						retBytes = CommonUtility.insertTail(retBytes, MakeRLE(tempImageBytes[i]));
						retBytes = CommonUtility.insertTail(retBytes, get_RLEPrint_Command());
					} else {
						// Uncompressed planes use tone 0x30, or 0x34 for grayscale, and colour
						// 0x31 plus the plane index.
						byte selectTone = 0x30;

						if (grayscale == 1) {
							selectTone = 0x34;
						}

						selectColor = (byte) (GRAYFIRST + i);

						retBytes = CommonUtility.insertTail(retBytes, get_GS8LSave_Command(scaleWidth, restLine,
								selectTone, selectColor));
						retBytes = CommonUtility.insertTail(retBytes, tempImageBytes[i]);
						retBytes = CommonUtility.insertTail(retBytes, get_GS8LPrint_Command());
					}
				}
			} else {
				// Two-colour bands store plane 0 with colour 0x31 and plane 1 with 0x32, both at
				// tone 0x30, and then one print command follows both.
				byte selectTone = 0x30;

				for (i = 0; i < colorCount; i++) {

					selectColor = (byte) (GRAYFIRST + i);
					retBytes = CommonUtility.insertTail(retBytes, get_GS8LSave_Command(scaleWidth, restLine,
							selectTone, selectColor));
					retBytes = CommonUtility.insertTail(retBytes, tempImageBytes[i]);
				}
				retBytes = CommonUtility.insertTail(retBytes, get_GS8LPrint_Command());
			}
		}

		return retBytes;
	}

	/**
	 * Unlike the luma test in the raster builders, a pixel prints when any single channel is below
	 * the threshold: pure red with threshold 128 prints because green and blue are 0. Coordinates
	 * outside width and height return 0, so padding is blank.
	 */
	static byte getColor(BufferedImage newBufferedImage, int x, int y,
			int width, int height, int thresholdValue) {

		if (x < width && y < height) {
			int rgb = newBufferedImage.getRGB(x, y);
			int red = (rgb >> 16) & 0xFF;
			int green = (rgb >> 8) & 0xFF;
			int blue = rgb & 0xFF;

			if (red >= thresholdValue && green >= thresholdValue
					&& blue >= thresholdValue) {
				return 0;
			} else {
				return 1;
			}
		}

		return 0;
	}

	static void makeToRasterImageData(BufferedImage newBufferedImage,
			int width, int height, int z, int restLine, int thresholdValue,
			byte[] bufferColor) {

		// Row stride in bytes, rounded up: width 10 gives 2 bytes per row.
		int bmp_bytewidth = (width / 8) + (((width % 8) != 0) ? 1 : 0);

		byte shift = 0;
		byte color = 0;
		int bufIdx = 0;

		for (int y = z; y < (z + restLine); y++) {
			for (int x = 0; x < width; x++) {
				int tmp = 7 - (x % 8);
				shift = (byte) tmp;
				// Row-major index within the band: pixel (9, z+1) in a 10-wide image lands in byte
				// 1 + 2 = 3, at bit 6.
				bufIdx = (x / 8) + (bmp_bytewidth * (y - z));
				color = getColor(newBufferedImage, x, y, width, height,
						thresholdValue);
				// Bits are added, not assigned, so bufferColor must start zeroed and hold at least
				// restLine times the stride bytes.
				bufferColor[bufIdx] += (color << shift);
			}
		}
	}

	/**
	 * Each band gets the header returned by DisplayCommand.storeBitmap_ESC_I for the same
	 * storeNumber, followed by the band's row-major bits, with the per-channel threshold applied
	 * through getColor.
	 */
	public static byte[] makeToRasterBitImageCommandForDisplay(
			BufferedImage newBufferedImage, int storeNumber,
			int thresholdValue, int bitmapSplitCount) {

		int z, restLine = 0;
		int height = newBufferedImage.getHeight();
		int bitWidth = newBufferedImage.getWidth();
		int byteWidth = (newBufferedImage.getWidth() / 8);
		byte[] tempImageBytes = null;
		byte[] retBytes = null;

		// round the width up to whole bytes
		if ((bitWidth % 8) != 0) {
			byteWidth++;
		}

		if (bitmapSplitCount == 0) {
			bitmapSplitCount = height;
		}

		for (z = 0; z < height; z += bitmapSplitCount) {
			restLine = ((z + bitmapSplitCount) > height) ? height - z
					: bitmapSplitCount;

			tempImageBytes = new byte[restLine * byteWidth];
			Arrays.fill(tempImageBytes, (byte) 0);
			// The real pixel width, not the rounded one, is passed, so trailing bits in each row's
			// last byte stay 0.
			makeToRasterImageData(newBufferedImage, bitWidth, height, z,
					restLine, thresholdValue, tempImageBytes);

			retBytes = CommonUtility.insertTail(retBytes,
					DisplayCommand.storeBitmap_ESC_I(storeNumber, byteWidth,
							restLine));
			retBytes = CommonUtility.insertTail(retBytes, tempImageBytes);

		}

		return retBytes;
	}

	/**
	 * Produces one black line and one red line per 8-row strip; each line is a colour select, a
	 * column image header carrying the width little-endian, one byte per pixel column and a
	 * terminator.
	 */
	public static byte[] MakeToColorESCStar(BufferedImage newBufferedImage) throws IOException {
		int imageHeight = 0;
		int imageWidth = 0;
		ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();
		// Each line needs exactly width + 9 bytes: eight header bytes, one byte per column and one
		// terminator.
		byte redColorBuffer[] = new byte[newBufferedImage.getWidth() + 9];
		byte blackColorBuffer[] = new byte[newBufferedImage.getWidth() + 9];
		byte column[] = new byte[8];
		imageHeight = newBufferedImage.getHeight();
		imageWidth = newBufferedImage.getWidth();

		for (int h = 0; h < imageHeight; h += 8) {
			int redIndex = 0;
			int blackIndex = 0;
			redColorBuffer[redIndex++] = blackColorBuffer[blackIndex++] = 0x1b;
			redColorBuffer[redIndex++] = blackColorBuffer[blackIndex++] = 0x72;
			// The colour byte is the only header difference between the two lines: 1 in the red
			// line and 0 in the black.
			redColorBuffer[redIndex++] = 0x01;
			blackColorBuffer[blackIndex++] = 0x00;
			redColorBuffer[redIndex++] = blackColorBuffer[blackIndex++] = 0x1b;
			redColorBuffer[redIndex++] = blackColorBuffer[blackIndex++] = 0x2a;
			redColorBuffer[redIndex++] = blackColorBuffer[blackIndex++] = 0x00;
			redColorBuffer[redIndex++] = blackColorBuffer[blackIndex++] = (byte) (imageWidth % 256);
			redColorBuffer[redIndex++] = blackColorBuffer[blackIndex++] = (byte) (imageWidth / 256);

			for (int w = 0; w < imageWidth; w++) {
				byte redImageBit = 0, blackImageBit = 0;

				for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
					int pixel = 0;
					int red = 0;
					int green = 0;
					int blue = 0;
					// Rows below the image in the last strip read as white: a 20-row image reads
					// rows 16 to 19 and pads rows 20 to 23.
					if (h + bitIndex > imageHeight - 1) {
						pixel = 0xFFFFFFFF;
					} else {
						pixel = newBufferedImage.getRGB(w, h + bitIndex);
					}
					red = (pixel >> 16) & 0xFF;
					green = (pixel >> 8) & 0xFF;
					blue = pixel & 0xFF;
					// Classification is exact: only pure white is blank and only pure black is
					// black, so any grey or tint, even 254,254,254, goes to the red line. Alpha is
					// ignored.
					if (red == 255 && green == 255 && blue == 255)
						column[bitIndex] = 0;
					else if (red == 0 && green == 0 && blue == 0)
						column[bitIndex] = 1;
					else
						column[bitIndex] = 2;
				}

				// The top pixel of the strip becomes the most significant bit of the column byte.
				if (column[0] == 1)
					blackImageBit |= 0x80;
				if (column[1] == 1)
					blackImageBit |= 0x40;
				if (column[2] == 1)
					blackImageBit |= 0x20;
				if (column[3] == 1)
					blackImageBit |= 0x10;
				if (column[4] == 1)
					blackImageBit |= 0x08;
				if (column[5] == 1)
					blackImageBit |= 0x04;
				if (column[6] == 1)
					blackImageBit |= 0x02;
				if (column[7] == 1)
					blackImageBit |= 0x01;

				if (column[0] == 2)
					redImageBit |= 0x80;
				if (column[1] == 2)
					redImageBit |= 0x40;
				if (column[2] == 2)
					redImageBit |= 0x20;
				if (column[3] == 2)
					redImageBit |= 0x10;
				if (column[4] == 2)
					redImageBit |= 0x08;
				if (column[5] == 2)
					redImageBit |= 0x04;
				if (column[6] == 2)
					redImageBit |= 0x02;
				if (column[7] == 2)
					redImageBit |= 0x01;

				blackColorBuffer[blackIndex++] = blackImageBit;
				redColorBuffer[redIndex++] = redImageBit;
			}

			// The black line ends in 0x0d and the red line in 0x0a, and the black line is written
			// before the red one for every strip.
			blackColorBuffer[blackIndex++] = 0x0d;
			redColorBuffer[redIndex++] = 0x0a;

			byteArrayBuffer.write(blackColorBuffer, 0, blackIndex);
			byteArrayBuffer.write(redColorBuffer, 0, redIndex);
		}

		return byteArrayBuffer.toByteArray();
	}

	/**
	 * Builds column-ordered bit image data for the GS * command.
	 * @param newBufferedImage image to convert
	 * @param widthAndHeight receives data width (widthAndHeight[0]) and data height (widthAndHeight[1]) in bytes
	 * @param sizeOfMemory largest allowed data size in bytes
	 * @return image data
	 * @throws IOException
	 * @throws JposException if the data exceeds sizeOfMemory
	 */
	public static byte[] MakeToGSstar(BufferedImage newBufferedImage, int[] widthAndHeight, int sizeOfMemory) throws IOException,
			JposException {
		// Both dimensions are rounded up to whole bytes and written into widthAndHeight, which
		// needs at least two elements, before the size check, so the array is filled even when the
		// method then throws.
		int width = newBufferedImage.getWidth() / 8;
		if (newBufferedImage.getWidth() % 8 != 0)
			width += 1;
		widthAndHeight[0] = width;
		int height = newBufferedImage.getHeight() / 8;
		if (newBufferedImage.getHeight() % 8 != 0)
			height += 1;
		widthAndHeight[1] = height;
		width = width * 8;
		height = height * 8;
		// A 100 by 50 image becomes 104 by 56 pixels, reported as 13 by 7, and needs 728 bytes;
		// above sizeOfMemory the method throws error code 106 before reading any pixel.
		int byteSize = width * height / 8;
		if (byteSize > sizeOfMemory) {
			throw new JposException(106, "Too big image");
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteSize);
		byte[] tempImageBytes = new byte[byteSize];

		int originalPixel = 0, red = 0, green = 0, blue = 0;

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = 0;
				int contrast = 0;
				originalPixel = 0;
				red = 0;
				green = 0;
				blue = 0;

				if (x >= (width - 8) && x <= (width - 1)) {
					if (width > newBufferedImage.getWidth() / 8) {
						index = (y / 8) + x * (height / 8);
						tempImageBytes[index] = (byte) 0x00;
					}
				} else if (y >= (height - 8) && y <= (height - 1)) {
					if (height > newBufferedImage.getHeight() / 8) {
						index = (y / 8) + x * (height / 8);
						tempImageBytes[index] = (byte) 0x00;
					}
				} else {
					// contrast 70 becomes 130, so the limit is 12800*130/100 = 16640. The channel
					// weights sum to 100, so the test is luma times 100 below 16640: pixels with
					// luma under about 166 print.
					contrast = 70;
					originalPixel = newBufferedImage.getRGB(x, y);
					red = (originalPixel >> 16) & 0xFF;
					green = (originalPixel >> 8) & 0xFF;
					blue = originalPixel & 0xFF;
					contrast = 100 - (contrast - 100);

					if (red * 30 + green * 59 + blue * 11 < 12800 * contrast / 100) {
						// Column-major layout: each byte holds 8 vertical pixels, and consecutive
						// bytes walk down one column, height/8 bytes per column, before moving
						// right.
						index = (y / 8) + x * (height / 8);

						// On Linux a result equal to 0x0A is discarded, as in the raster builders.
						if (SystemUtils.IS_OS_LINUX) {
							byte temp = (byte) (tempImageBytes[index] | bits[y % 8]);

							if (temp != 0x0A) {
								tempImageBytes[index] = temp;
							}
						} else {
							tempImageBytes[index] |= bits[y % 8];
						}
					}
				}
			}
		}
		byteArrayOutputStream.write(tempImageBytes);
		return byteArrayOutputStream.toByteArray();
	}

	public static byte[] getGSSlash_PrintBitImage(int value) {
		return new byte[] {29, 47, (byte)value};
	}

	/**
	 * Bytes 3 and 4 form a little-endian length of 6 that counts bytes 5 to 10; byte 4 is left 0
	 * by array initialization.
	 */
	public static byte[] get_GSBraceL_PrintNVImage() {
		byte[] temp = new byte[11];

		temp[0] = (byte) 0x1D;
		temp[1] = (byte) 0x28;
		temp[2] = (byte) 0x4C;
		temp[3] = (byte) 0x06;
		temp[5] = (byte) 0x30;
		temp[6] = (byte) 0x45;
		temp[7] = (byte) 0x20;
		temp[8] = (byte) 0x20;
		temp[9] = (byte) 0x01;
		temp[10] = (byte) 0x01;

		return temp;
	}

	/**
	 * The length field is width*height + 10, counting the ten header bytes after it plus the plane
	 * data; width arrives in bytes but is written in dots. 13 bytes by 100 rows gives 1310,
	 * written as 30 and 5, with 104 dots written as 104 and 0.
	 */
	private static byte[] get_GS8LSave_Command(int width, int height, byte selectTone, byte selectColor) {
		byte tempArray[] = new byte[15];

		tempArray[0] = (byte) 0x1D;
		tempArray[1] = (byte) 0x28;
		tempArray[2] = (byte) 0x4C;
		tempArray[3] = (byte) ((width * height + 10) % 256);
		tempArray[4] = (byte) ((width * height + 10) / 256);
		tempArray[5] = (byte) 0x30;
		tempArray[6] = (byte) 0x70;
		tempArray[7] = selectTone;
		tempArray[8] = (byte) 0x1;
		tempArray[9] = (byte) 0x1;
		tempArray[10] = selectColor;
		tempArray[11] = (byte) ((width * 8) % 256);
		tempArray[12] = (byte) ((width * 8) / 256);
		tempArray[13] = (byte) (height % 256);
		tempArray[14] = (byte) (height / 256);
		return tempArray;
	}

	/**
	 * The length 2 covers bytes 5 and 6; byte 4 stays 0.
	 */
	public static byte[] get_GS8LPrint_Command() {
		byte tempArray[] = new byte[7];

		tempArray[0] = (byte) 0x1D;
		tempArray[1] = (byte) 0x28;
		tempArray[2] = (byte) 0x4C;
		tempArray[3] = (byte) 0x02;
		tempArray[5] = (byte) 0x30;
		tempArray[6] = (byte) 0x32;
		return tempArray;
	}

	/**
	 * Bytes 4 to 7 stay zero; width arrives in bytes and is written in dots, then height, both
	 * little-endian.
	 */
	private static byte[] get_RLESave_Command(int width, int height, byte color) {
		byte tempArray[] = new byte[12];

		tempArray[0] = (byte) 0x08;
		tempArray[1] = (byte) 0x43;
		tempArray[2] = (byte) 0x52;
		tempArray[3] = color;
		tempArray[8] = (byte) ((width * 8) % 256);
		tempArray[9] = (byte) ((width * 8) / 256);
		tempArray[10] = (byte) (height % 256);
		tempArray[11] = (byte) (height / 256);
		return tempArray;
	}

	/**
	 * MakeToRasterBitImageCommand appends this after each compressed plane to close the sequence
	 * begun by get_RLESave_Command.
	 */
	private static byte[] get_RLEPrint_Command() {
		byte tempArray[] = new byte[4];
		tempArray[0] = (byte) 0x08;
		tempArray[1] = (byte) 0x43;
		tempArray[2] = (byte) 0x52;
		tempArray[3] = (byte) 0xFF;

		return tempArray;
	}

	/**
	 * Runs of 0x00 or 0xFF become the value followed by a count from 1 to 255, and other bytes are
	 * copied as they are. {00,00,00,12,FF} encodes as {00,03,12,FF,01}, and 300 zeros as
	 * {00,FF,00,2D}; a lone 0x00 grows to two bytes.
	 */
	private static byte[] MakeRLE(byte[] rawData) {

		ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();
		int rleCount = 0;
		int i;

		for (i = 0; i < rawData.length;) {
			if (rawData[i] == 0x00) {
				for (int idx = i; idx < rawData.length; idx++) {
					if (rawData[idx] == 0x00) {
						// Counting stops at 255 so the count fits one byte; the next pass of the
						// outer loop starts a new run with the remaining bytes.
						if (++rleCount == 0xff)
							break;
					} else
						break;
				}
				byteArrayBuffer.write(0x00);
				byteArrayBuffer.write((byte) rleCount);
				i += rleCount;
				rleCount = 0;
			} else if (rawData[i] == (byte)0xff) {
				for (int idx = i; idx < rawData.length; idx++) {
					if (rawData[idx] == (byte)0xff) {
						if (++rleCount == 0xff)
							break;
					} else
						break;
				}
				byteArrayBuffer.write((byte)0xff);
				byteArrayBuffer.write((byte) rleCount);
				i += rleCount;
				rleCount = 0;
			} else {
				byteArrayBuffer.write(rawData[i]);
				i++;
			}
		}

		return byteArrayBuffer.toByteArray();
	}
	/*
	 * Printer maintenance counter request for the given counter type
	 */
	public static byte[] getMaintenanceCounterCommand(byte maintenanceType) {
		// All seven bytes are fixed except the last, which carries maintenanceType unchanged.
		byte[] temp = new byte[7];
		temp[0] = 0x08;
		temp[1] = 0x0e;
		temp[2] = 0x53;
		temp[3] = 0x23;
		temp[4] = 0x1e;
		temp[5] = 1;
		temp[6] = maintenanceType;

		return temp;
	}
}
