/*
 * Builds the raw byte sequences sent to the printer. These are fixed or one-argument commands,
 * little-endian position and area commands, conversions between the map modes listed in
 * mapModeResolutions, and three encoders that turn a BufferedImage into dot data. Every method is
 * static and builds a new array; the only shared state is the public ASB bytes and two private
 * lookup tables. MakeToRasterBitImageCommand drives the private header, end-marker and run-length
 * helpers, appending each plane's header, data and trailer in strip order. MakeToGSstar writes
 * column-major dot bytes and reports the padded size through its size array.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.util.CommonUtility;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import jpos.JposConst;
import jpos.JposException;

import lombok.SneakyThrows;

import org.apache.commons.lang.SystemUtils;

public class CommandSet {

	/**
	 * Relative resolution of each map mode, indexed by mode number; conversions multiply by the
	 * target entry and divide by the source entry.
	 */
	private static final int[] mapModeResolutions = {0, 180, 1440, 1000, 2540};

	/**
	 * Argument bytes for getASBCommand: 0x0f sets the low four bits and 0x00 clears them; both
	 * fields are public and writable.
	 */
	public static byte ASBEnabled = 0x000f;
	public static byte ASBDisabled = 0x0000;
	
	public static byte[] getFWVersion(){
		byte[] cmd = {0x1d, 0x49, 0x41};
		return cmd;
	}
	
	public static byte[] getSelectDeviceCommand(){
		byte[] cmd ={0x1b, 0x3d, 0x01};
		return cmd;
	}

	public static byte[] getInitializeCommand(){
		// ESC @ preceded by two zero bytes
		return new byte[]{0x00, 0x00, 0x1b, 0x40};
	}

	public static byte[] getASBCommand(byte arg) {
		byte[] cmd = { 0x1d, 0x61, arg };
		return cmd;
	}

	/**
	 * len is narrowed to one byte, so only 0–255 is carried as given and 256 is sent as 0.
	 */
	public static byte[] getFeedCutCommand(int len) {
		byte[] cmd = { 0x1d, 0x56, 0x42, (byte) len };
		return cmd;
	}
	
	public static byte[] getCutPaperCommand(int len) {
		byte[] cmd = { 0x1d, 0x56, 1 };
		return cmd;
	}

	public static byte[] getESCCRCommand() {
		byte[] cmd = {0x0d};
		return cmd;
	}

	public static byte[] getESCLFCommand() {
		byte[] cmd = {0x0a};
		return cmd;
	}

	/**
	 * The count is narrowed to one byte, as in getLineFeedCommand below.
	 */
	public static byte[] getDotFeedCommand(int number_of_pulse) {
		byte[] cmd = { 0x1b, 0x4a, (byte) number_of_pulse };
		return cmd;
	}

	public static byte[] getLineFeedCommand(int number_of_lines) {
		byte[] cmd = { 0x1b, 0x64, (byte) number_of_lines };
		return cmd;
	}

	/**
	 * A negative alignment is replaced by its bitwise complement, so -1 becomes 0 and -3 becomes
	 * 2, before being narrowed to one byte.
	 */
	public static byte[] getAlignmentCommand(int alignment) {
		if(alignment < 0)
			alignment = ~alignment;

		byte[] cmd = { 0x1b, 0x61, (byte) alignment };
		return cmd;
	}

	public static byte[] getCharacterScaleCommand(int width_scales, int height_scales) {
		// scale 값이 0일 경우 default scale값 1로 처리
		if(width_scales == 0)
			width_scales++;
		if(height_scales == 0)
			height_scales++;
		
		// Width scale minus one fills the high nibble and height scale minus one the low nibble;
		// width 2 and height 3 give 0x10 + 0x02 = 0x12.
		byte[] cmd = { 0x1d, 0x21, (byte) ((width_scales-1)*0x10+(height_scales-1)) } ;
		return cmd;
	}

	public static byte[] getLineSpacingCommand(int spacing) {
		byte[] cmd = { 0x1b, 0x33, (byte)spacing };
		return cmd;
	}

	public static byte[] getFontTypeCommand(int font_type) {
		byte[] cmd;

		// Only font type 2 selects argument 0x01; every other value, including 0 and 1, sends
		// 0x00.
		if (font_type == 2)
			cmd = new byte[] {0x1b, 0x21, 0x01};
		else
			cmd = new byte[] {0x1b, 0x21, 0x00};
		return cmd;
	}

	public static byte[] getUnderlineCommand(int type) {
		byte[] cmd = { 0x1b, 0x2d, (byte) type };
		return cmd;
	}

	public static byte[] getBoldCommand(int type) {
		byte[] cmd = { 0x1b, 0x47, (byte) type };
		return cmd;
	}

	public static byte[] getReverseWhiteBlackCommand(int type) {
		byte[] cmd = { 0x1d, 0x42, (byte) type };
		return cmd;
	}

	public static byte[] getTurnUpDownCommand(int flag) {
		byte[] cmd = { 0x1b, 0x7b, (byte) flag };
		return cmd;
	}

	public static byte[] getRotateCommand(int flag) {
		byte[] cmd;
		// Only flag 259 sends argument 1; flag 1 and any other value send argument 0.
		if(flag == 259)
			cmd = new byte[]{ 0x1b, 0x7b, 0x01 };
		else if(flag == 1)
			cmd = new byte[]{ 0x1b, 0x7b, 0x00 };
		else
			cmd = new byte[]{ 0x1b, 0x7b, 0x00 };
		
		return cmd;
	}

	public static byte[] getOutputCompleteCommand() {
		byte[] cmd = new byte[]{ 0x1d, 0x49, 0x01 };
		return cmd;
	}

	public static byte[] getCharacterSetCommand(int character_set) {
		byte[] cmd = { 0x1b, 0x74, (byte) character_set };
		return cmd;
	}

	public static byte[] getInternationalCharSetCommand(int intercharset){
		byte[] cmd = { 0x1b, 0x52, (byte)intercharset };
		return cmd;
	}
	
	public static byte[] getPageModePrintDirectionCommand(int dir){
		byte[] cmd = { 0x1b, 0x54, (byte)(dir-1) };		// dir 1~4 is sent as 0~3
		return cmd;
	}

	public static byte[] getAbsolutePositionCommand(int horiz_pos) {
		// The position is split low byte first: 300 becomes 0x2C then 0x01, so the two bytes carry
		// 0–65535.
		byte[] cmd = { 0x1b, 0x24, (byte) (horiz_pos % 256), (byte) (horiz_pos / 256) };
		return cmd;
	}

	public static byte[] getPageModeVerticalPositionCommand(int vert_pos) {
		byte[] cmd = { 0x1d, 0x24, (byte) (vert_pos % 256), (byte) (vert_pos / 256) };
		return cmd;
	}

	public static byte[] getPageModePrintAreaCommand(String print_area) {
		// Expects four comma-separated decimal integers "x,y,w,h"; fewer fields throw
		// ArrayIndexOutOfBoundsException and non-numeric text throws NumberFormatException.
		String[] area = print_area.split(",");
		int x = Integer.parseInt(area[0]);
		int y = Integer.parseInt(area[1]);
		int w = Integer.parseInt(area[2]);
		int h = Integer.parseInt(area[3]);

		// Each value is written low byte then high byte, e.g. "0,0,512,100" gives width bytes 0x00
		// 0x02 and height bytes 0x64 0x00.
		byte[] cmd = { 0x1b, 0x57, (byte) (x % 256), (byte) (x / 256), (byte) (y % 256), (byte) (y / 256), (byte) (w % 256), (byte) (w / 256), (byte) (h % 256), (byte) (h / 256) };
		return cmd;
	}

	public static int MapMode(int fromMode, int toMode, int value) {
		// Multiplies before dividing so only the final result is truncated: 100 units of mode 3 to
		// mode 1 is 100*180/1000 = 18. Both modes must index the table, and fromMode must select a
		// nonzero entry.
		return value * mapModeResolutions[toMode] / mapModeResolutions[fromMode];
	}
	
	/**
	 * Same as MapMode with toMode 1; the three methods below fix toMode at 2, 3 and 4.
	 */
	public static int Mapmode2Dots(int fromMode, int value) {
		return value * mapModeResolutions[1] / mapModeResolutions[fromMode];
	}

	public static int Mapmode2Twips(int fromMode, int value) {
		return value * mapModeResolutions[2] / mapModeResolutions[fromMode];
	}

	public static int Mapmode2English(int fromMode, int value) {
		return value * mapModeResolutions[3] / mapModeResolutions[fromMode];
	}

	public static int Mapmode2Metrics(int fromMode, int value) {
		return value * mapModeResolutions[4] / mapModeResolutions[fromMode];
	}

	/**
	 * Converts the image into raster planes, strip_height rows at a time (0 means the whole
	 * image), and appends each plane's header, data and trailer. Rows are padded to whole bytes: a
	 * 100-pixel-wide image gives imgw = 13 bytes and strip_width = 104. There is one plane for
	 * monochrome, four when density is 1, and two when printMode is 1, which overrides density.
	 */
	public static byte[] MakeToRasterBitImageCommand(BufferedImage image, int printMode, int density, int commandMode, int halftoneThreshold, int strip_height) {
		int i, x, y, index;
		int red, green, blue, gray_level, rgb;
		int imgw, imgh;
		int bands; // number of planes: 1 = monochrome, 2 = red/black, 4 = 4-bit gray

		imgw = image.getWidth() / 8;
		if (image.getWidth() % 8 != 0)
			imgw++;

		int strip_width;

		imgh = image.getHeight();
		strip_width = imgw * 8;

		if (strip_height == 0)
			strip_height = imgh;

		bands = 1;

		if (density == 1)
			bands = 4;

		if (printMode == 1)
			bands = 2; // red/black

		index = 0;

		byte[] nv_data = null;
		byte[][] banddata = null;

		byte part_of_byte;
		long rgb_table = 0;

		// Each strip is encoded on its own and the last is cut to the remaining rows: 250 rows
		// with strip_height 100 give strips of 100, 100 and 50.
		for (y = 0; y < imgh; y += strip_height) {
			long bitnum = 0;
			int height = strip_height;

			if ((y + height) > imgh) {
				height = imgh - y;
			}

			// New zeroed plane buffers for each strip, because bits are accumulated by addition;
			// each plane holds strip_width/8 bytes per row.
			banddata = new byte[bands][];

			for (int j = 0; j < bands; j++)
				banddata[j] = new byte[(strip_width * height) / 8];

			index = 0;
			for (x = y; x < y + height; x++) {
				bitnum = 0;
				for (i = 0; i < strip_width; i++) {
					try {
						// Padding columns past the image width make getRGB throw, and those pixels
						// are treated as white.
						rgb = image.getRGB(i, x);
						red = (rgb >> 16) & 0xFF;
						green = (rgb >> 8) & 0xFF;
						blue = rgb & 0xFF;
					} catch (ArrayIndexOutOfBoundsException e) {
						red = green = blue = 255;
					}
					// Weighted gray from the 0.299/0.587/0.114 luma weights, truncated to an int
					// in about 0–255.
					gray_level = (int) (((red * 0.299) + (green * 0.587) + (blue * 0.114)));
					// Bit position in the current byte, most significant first: column 0 maps to
					// bit 7 and column 7 to bit 0.
					part_of_byte = (byte) (7 - (i % 8));

					// On Linux a byte that would become 0x0A ("\n") is left unchanged
					if (density == 0) {
						if (printMode == 0) { // 1-bit (monochrome)
							// Pixels at or below halftoneThreshold print and set their bit;
							// lighter pixels leave it clear.
							if (gray_level <= halftoneThreshold) {
								if(SystemUtils.IS_OS_LINUX) {
									byte bb_bandData = (byte)(banddata[0][index] + (1 << part_of_byte));
									if(bb_bandData !=0xa)
										banddata[0][index] += (1 << part_of_byte);
								} else {
									banddata[0][index] += (1 << part_of_byte);
								}

							} else {
								if(SystemUtils.IS_OS_LINUX) {
									byte bb_bandData = (byte)(banddata[0][index] + (0 << part_of_byte));
								
									if(bb_bandData !=0xa)
										banddata[0][index] += (0 << part_of_byte);
								} else {
									banddata[0][index] += (0 << part_of_byte);
								}
							}
						} else { // 2-bit (red/black)
							// Near-white pixels (all channels above 240) set no bit, near-black
							// ones (all below 10) set a bit in plane 0, and any other color sets
							// it in plane 1.
							if (red > 240 && green > 240 && blue > 240)
								rgb_table = 0x0;
							else if (red < 10 && green < 10 && blue < 10)
								rgb_table = 0x1;
							else
								rgb_table = 0x2;
							if (rgb_table > 0) {
								if(SystemUtils.IS_OS_LINUX) {
									byte bb_bandData = (byte)(banddata[(int) rgb_table - 1][index] + (1 << part_of_byte));
									if(bb_bandData !=0xa)
										banddata[(int) rgb_table - 1][index] += (1 << part_of_byte);
								} else {
									banddata[(int) rgb_table - 1][index] += (1 << part_of_byte);
								}
							}
						}
					} else { // 4-bit gray
						// Maps gray to a 4-bit level from 0 (white) to 0xF (black), never using
						// 1–4; bits 3 to 0 of the level go to planes 0 to 3. Gray 100 gives 0x9 =
						// 1001, setting the bit in planes 0 and 3.
						if (gray_level >= 250) {
							rgb_table = 0x0; // WHITE
						} else if (gray_level >= 219) {
							rgb_table = 0x5; // GRAY1
						} else if (gray_level >= 181) {
							rgb_table = 0x6; // GRAY2
						} else if (gray_level >= 151) {
							rgb_table = 0x7; // GRAY3
						} else if (gray_level >= 121) {
							rgb_table = 0x8; // GRAY4
						} else if (gray_level >= 91) {
							rgb_table = 0x9; // GRAY5
						} else if (gray_level >= 61) {
							rgb_table = 0xA; // GRAY6
						} else if (gray_level >= 41) {
							rgb_table = 0xB; // GRAY7
						} else if (gray_level >= 31) {
							rgb_table = 0xC; // GRAY8
						} else if (gray_level >= 21) {
							rgb_table = 0xD; // GRAY9
						} else if (gray_level >= 11) {
							rgb_table = 0xE; // GRAY10
						} else {
							rgb_table = 0xF; // BLACK
						}
						if(SystemUtils.IS_OS_LINUX) {
							byte bb_bandData0 = (byte)(banddata[0][index] + (((rgb_table & 0x8) == 0x8 ? 1 : 0) << part_of_byte));
							if(bb_bandData0 !=0xa)
								banddata[0][index] += (((rgb_table & 0x8) == 0x8 ? 1 : 0) << part_of_byte);

							byte bb_bandData1 = (byte)(banddata[1][index] + (((rgb_table & 0x4) == 0x4 ? 1 : 0) << part_of_byte));
							if(bb_bandData1 !=0xa)
								banddata[1][index] += (((rgb_table & 0x4) == 0x4 ? 1 : 0) << part_of_byte);

							byte bb_bandData2 = (byte)(banddata[2][index] + (((rgb_table & 0x2) == 0x2 ? 1 : 0) << part_of_byte));
							if(bb_bandData2 !=0xa)
								banddata[2][index] += (((rgb_table & 0x2) == 0x2 ? 1 : 0) << part_of_byte);

							byte bb_bandData3 = (byte)(banddata[3][index] + (((rgb_table & 0x1) == 0x1 ? 1 : 0) << part_of_byte));
							if(bb_bandData3 !=0xa)
								banddata[3][index] += (((rgb_table & 0x1) == 0x1 ? 1 : 0) << part_of_byte);
						} else {
							banddata[0][index] += (((rgb_table & 0x8) == 0x8 ? 1 : 0) << part_of_byte);
							banddata[1][index] += (((rgb_table & 0x4) == 0x4 ? 1 : 0) << part_of_byte);
							banddata[2][index] += (((rgb_table & 0x2) == 0x2 ? 1 : 0) << part_of_byte);
							banddata[3][index] += (((rgb_table & 0x1) == 0x1 ? 1 : 0) << part_of_byte);
						}
					}

					// bitnum counts pixels in the current byte; after the eighth, index moves to
					// the next byte.
					if (bitnum == 7) {
						++index;
						bitnum = 0;
					} else
						bitnum++;
				}
				if (bitnum != 0)
					index++;
			}

			// For monochrome or gray output with commandMode 1, each plane is run-length
			// compressed and framed by the color header and end marker, with gray planes numbered
			// from 4. Otherwise each plane gets a raster header with density character '0' or '4',
			// plane number '1'+j, and its own print trailer.
			if (printMode == 0) {
				for (int j = 0; j < bands; j++) {
					if (commandMode == 1) {
						byte plane = (byte) j;
						if (density == 1)
							plane += (byte) bands;

						nv_data = CommonUtility.insertTail(nv_data, getColorImageHeaderCommand(imgw, height, plane));
						nv_data = CommonUtility.insertTail(nv_data, compressRunLengthData(banddata[j]));
						nv_data = CommonUtility.insertTail(nv_data, getColorImageEndCommand());
					}
					else {
						byte header_data = '0';
						if (density == 1)
							header_data = '4';

						nv_data = CommonUtility.insertTail(nv_data, getRasterImageHeaderCommand(imgw, height, header_data, (byte) ('1' + j)));
						nv_data = CommonUtility.insertTail(nv_data, banddata[j]);
						nv_data = CommonUtility.insertTail(nv_data, get_GS8LPrint_Command());
					}
				}
			} else {

				// Red/black output sends both planes with density character '0' and one print
				// trailer after the last plane.
				byte header_data = '0';
				for (int j = 0; j < bands; j++) {
					nv_data = CommonUtility.insertTail(nv_data, getRasterImageHeaderCommand(imgw, height, header_data, (byte) ('1' + j)));
					nv_data = CommonUtility.insertTail(nv_data, banddata[j]);
				}

				nv_data = CommonUtility.insertTail(nv_data, get_GS8LPrint_Command());
			}
		}
		// All strips concatenated in order; stays null when the image has no rows.
		return nv_data;
	}

	/**
	 * Encodes the image in 8-row slices, each emitted as two lines: m for black dots and n for
	 * other non-white dots. Each line starts with a color-select prefix and a column-data header
	 * holding the width low byte first. In each column, slice row k maps to bit 7-k, and rows past
	 * the bottom count as white.
	 */
	public static byte[] MakeToColorESCStar(BufferedImage image) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// Sized for the 8 header bytes, one byte per column and one line terminator.
		byte[] m = new byte[image.getWidth() + 9];
		int[] state = new int[8];
		byte[] n = new byte[image.getWidth() + 9];
		int k; // row within the 8-dot slice
		int mm; // write position in m
		int nn; // write position in n
		int height = image.getHeight();
		int width = image.getWidth();
		int c, red, green, blue;

		// BufferedImage 에서 8줄씩 읽어서 데이터로 만듬
		for (int j = 0; j < height; j += 8) {
			mm = nn = 0;
			m[mm++] = n[nn++] = 0x1b;
			m[mm++] = n[nn++] = 0x72;
			// The color-select argument differs: n gets 0x01 and m gets 0x00, while the chained
			// assignments keep both write positions in step.
			n[nn++] = 0x01;
			m[mm++] = 0x00;

			m[mm++] = n[nn++] = 0x1b;
			m[mm++] = n[nn++] = 0x2a;
			n[nn++] = m[mm++] = 0x00;
			n[nn++] = m[mm++] = (byte) (width % 256);
			n[nn++] = m[mm++] = (byte) (width / 256);
			for (int i = 0; i < width; i++) {
				int colorEntry;
				int colorLow;

				for (k = 0; k < 8; k++) {
					if ((j + k) > (height - 1))
						c = 0xFFFFFFFF;
					else
						c = image.getRGB(i, j + k);
					red = (c >> 16) & 0xFF;
					green = (c >> 8) & 0xFF;
					blue = (c) & 0xFF;
					// Only exact white and exact black are told apart; any other color, even
					// near-black, is entry 2 and goes to n.
					if (red == 255 && green == 255 && blue == 255) {
						colorEntry = 0;
					} else if (red == 0 && green == 0 && blue == 0) {
						colorEntry = 1;
					} else {
						colorEntry = 2;
					}

					state[k] = colorEntry;
				}
				colorLow = 0x000;
				if (state[0] == 1)
					colorLow |= 0x80;
				if (state[1] == 1)
					colorLow |= 0x40;
				if (state[2] == 1)
					colorLow |= 0x20;
				if (state[3] == 1)
					colorLow |= 0x10;
				if (state[4] == 1)
					colorLow |= 0x08;
				if (state[5] == 1)
					colorLow |= 0x04;
				if (state[6] == 1)
					colorLow |= 0x02;
				if (state[7] == 1)
					colorLow |= 0x01;

				colorEntry = 0x000;
				if (state[0] == 2)
					colorEntry |= 0x80;
				if (state[1] == 2)
					colorEntry |= 0x40;
				if (state[2] == 2)
					colorEntry |= 0x20;
				if (state[3] == 2)
					colorEntry |= 0x10;
				if (state[4] == 2)
					colorEntry |= 0x08;
				if (state[5] == 2)
					colorEntry |= 0x04;
				if (state[6] == 2)
					colorEntry |= 0x02;
				if (state[7] == 2)
					colorEntry |= 0x01;

				// Black dots go to m (ESC r 0), all other colors
				// go to n (ESC r 1).
				m[mm++] = (byte) colorLow;
				n[nn++] = (byte) colorEntry;

			}
			m[mm++] = 0x0D;
			n[nn++] = 0x0A;

			// m is written before n for every slice, so each black line comes before its color
			// line.
			bao.write(m, 0, mm);
			bao.write(n, 0, nn);
		}
		return bao.toByteArray();
	}

	/**
	 * Packs the image into a column-major bitmap padded to whole bytes both ways, storing the
	 * padded size in bytes in size[0] (width) and size[1] (height), so size needs two elements.
	 * Each byte holds 8 vertical dots of one column, top dot in bit 7, at offset
	 * column*(byteHeight/8) + row/8. A 20x10 image gives size {3, 2} and 24*16/8 = 48 bytes; a
	 * larger result than maxDotDataLen throws JposException through SneakyThrows.
	 */
	@SneakyThrows
	public static byte[] MakeToGSstar(BufferedImage image, int size[], int maxDotDataLen) {
		int imgw, byteWidth;
		int imgh, byteHeight;
		int rowbytes;

		imgw = image.getWidth() / 8;
		if (image.getWidth() % 8 != 0)
			imgw += 1;
		size[0] = imgw;
		byteWidth = size[0] * 8;
		imgh = image.getHeight() / 8;

		if (image.getHeight() % 8 != 0)
			imgh += 1;
		size[1] = imgh;
		byteHeight = size[1] * 8;

		rowbytes = (byteWidth * byteHeight) / 8;
		if (rowbytes > maxDotDataLen)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Too big image");

		ByteArrayOutputStream bao = new ByteArrayOutputStream(rowbytes);
		byte[] m = new byte[rowbytes];

		int i, j;
		// Transfer mapped image to bitmap

		for (i = 0; i < byteHeight; i++) {
			for (j = 0; j < byteWidth; j++) {

				int gray = 0;
				int red = 0;
				int green = 0;
				int blue = 0;
				int c;
				int offset = 0;
				int halftone_threshold = 70;
				int oldthreshold;

				// The threshold is fixed: (70 - 100) = -30, then 12800*130/100 = 16640 on the
				// 0–25500 gray scale computed below.
				oldthreshold = (halftone_threshold - 100);
				oldthreshold = (12800 * (100 - oldthreshold)) / 100;

				// Columns past the image width stay white; their bytes belong only to padding
				// columns.
				if ((j >= image.getWidth()) && (j <= byteWidth - 1)) {

					if (byteWidth > (int) image.getWidth() / 8) {
						int byte_offset;
						byte_offset = (i / 8) + (j * (byteHeight / 8));
						m[byte_offset] = 0;
					}

				} else if (i >= image.getHeight() && i <= byteHeight - 1) {
					// padding row: left white (m starts zeroed; its byte also holds real rows)
				} else {
					int nibble;

					c = image.getRGB(j, i);
					red = (c >> 16) & 0xFF;
					green = (c >> 8) & 0xFF;
					blue = (c) & 0xFF;
					gray = (red * 30) + (green * 59) + (blue * 11);

					// Darker pixels set their bit: black (0) prints, and mid gray 128 gives 12800,
					// below 16640, so it prints too.
					if (gray < oldthreshold) { // Set the bit

						nibble = i % 8;
						offset = (i / 8) + (j * (byteHeight / 8));
						// On Linux a byte that would become 0x0A ("\n") is left unchanged
						if(SystemUtils.IS_OS_LINUX) {
							byte bb_bandData = (byte)(m[offset] | bitMasks[nibble]);
							if(bb_bandData != 0xa)
							m[offset] = (byte)(m[offset] | bitMasks[nibble]);
						} else {
							m[offset] |= bitMasks[nibble];
						}
					}
				}
			}
		}

		bao.write(m);
		return bao.toByteArray();
	}

	/**
	 * Mask for each row within a byte, with row 0 in the most significant bit.
	 */
	private static final byte[] bitMasks = {

	(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10,

	(byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01, };

	public static byte[] get_GSSlash_PrintBitImage(int flag) {
		byte[] cmd = { 0x1d, 0x2f, (byte) flag };

		return cmd;
	}

	public static byte[] get_GSBraceL_PrintNVImage() {
		byte[] cmd = { 0x1d, 0x28, 0x4c, 0x06, 0x00, 0x30, 0x45, 0x20, 0x20,
				0x01, 0x01 };

		return cmd;
	}

	/**
	 * Builds the 15-byte raster header. Bytes 3–4 hold 10 + imgw*height low byte first, counting
	 * the ten header bytes after them plus the plane data; bytes 11–12 hold the width in dots and
	 * 13–14 the height. imgw 13 and height 100 give length 1310 = 0x1E 0x05 and width 104.
	 */
	private static byte[] getRasterImageHeaderCommand(int imgw, int height, byte char_density, byte planeNum) {

		byte[] cmd = { 0x1d, 0x28, 0x4c, 0x00, 0x00, 0x30, 0x70, char_density, 0x01, 0x01, planeNum, 0x00, 0x00, 0x00, 0x00 };

		cmd[3] = (byte) ((10 + imgw * height) % 256);
		cmd[4] = (byte) ((10 + imgw * height) / 256);
		cmd[11] = (byte) ((imgw * 8) % 256);
		cmd[12] = (byte) ((imgw * 8) / 256);
		cmd[13] = (byte) (height % 256);
		cmd[14] = (byte) (height / 256);
		
		return cmd;
	}

	public static byte[] get_GS8LPrint_Command() {
		byte[] cmd = { 0x1d, 0x28, 0x4c, 0x02, 0x00, 0x30, 0x32 }; // _GS8LPrint

		return cmd;
	}

	/**
	 * Twelve-byte color header whose plane byte, width in dots and height are patched in below,
	 * low byte first.
	 */
	private static byte[] getColorImageHeaderCommand(int imagew, int height,
			byte plane) {

		byte[] newBytes = {

		0x08, // ASCII header 0

				0x43, // Transmit Header 1 C

				0x52, // Transmit Header 2 R

				0x00, // Plane designator

				0x00, // Header End

				0x00, // Future use

				0x00, // Future use

				0x00, // Future use

				0x00, // width LSB

				0x00, // width MSB

				0x00, // height LSB

				0x00 // height MSB

		};

		newBytes[3] = plane;
		newBytes[8] = (byte) ((imagew * 8) % 256);
		newBytes[9] = (byte) ((imagew * 8) / 256);
		newBytes[10] = (byte) (height % 256);
		newBytes[11] = (byte) (height / 256);

		return newBytes;
	}

	private static byte[] getColorImageEndCommand() {

		byte[] newBytes = {

		0x08, // ASCII header 0

				0x43, // Transmit Header 1 C

				0x52, // Transmit Header 2 R

				(byte) 0xFF

		};

		return newBytes;
	}

	/**
	 * Run-length encodes runs of 0x00 and 0xFF as the marker byte followed by a count of 1–255 and
	 * copies other bytes unchanged. Longer runs split, so 300 zero bytes become 00 FF 00 2D; a
	 * lone zero grows to 00 01, and empty input gives an empty array.
	 */
	private static byte[] compressRunLengthData(byte[] data) {

		int i = 0, j;

		int runcnt = 0;

		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		while (i < data.length) {

			if (data[i] == 0) {

				j = i;

				while ((j < data.length) && (data[j] == 0)) {

					++j;

					++runcnt;

					if (runcnt == 255)
						break;

				}

				bao.write((byte) 0x00);

				bao.write((byte) runcnt);

				i += runcnt;

				runcnt = 0;

			} else if (data[i] == (byte) 0xFF) {

				j = i;

				while ((j < data.length) && (data[j] == (byte) 0xFF)) {

					++j;

					++runcnt;

					if (runcnt == 255)
						break;

				}

				bao.write((byte) 0xFF);

				bao.write((byte) runcnt);

				i += runcnt;

				runcnt = 0;

			} else {

				bao.write((byte) data[i]);

				++i;

			}

		}

		return bao.toByteArray();
		
	}

}
