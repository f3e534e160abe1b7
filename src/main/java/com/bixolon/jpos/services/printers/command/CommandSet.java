/*
 * Builds raw printer command byte arrays as static methods, with no instance state. Most return
 * short sequences starting with ESC (0x1B) or GS (0x1D) for setup, feeding, text styling and code
 * pages; others convert lengths between map modes or turn a BufferedImage into monochrome or
 * black-and-red bitmap commands. Nothing is written to a device here: callers join the returned
 * arrays and send them. The image converters share the bits mask table, which puts the first pixel
 * of each group of eight in the most significant bit, and on Linux they skip any store that would
 * leave a byte equal to 0x0A.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.util.LogManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;

import org.apache.commons.lang.SystemUtils;

public class CommandSet {
	/* mapping mode */
	private static final int DOTS = 1;
	private static final int TWIPS = 2;
	private static final int ENGLISH = 3;
	private static final int METRIC = 4;

	/**
	 * Units per the same reference length for each mapping mode, indexed by the constants above.
	 * Index 0 holds 0 so mode numbers start at 1, and any conversion from mode 0 divides by zero.
	 */
	private static final int[] MapModeArray = { 0, 180, 1440, 1000, 2540 };
	
	/**
	 * Values for the parameter byte of getASBCommand.
	 */
	public static byte ASBEnabled = (byte)0xFF;
	public static byte ASBDisabled = 0;
	
	/**
	 * Colour bytes ('1' and '2') placed in the colour field of getGS8Command to choose the black
	 * or the red plane.
	 */
	static final char BLACKCOLOR = 0x31;
	static final char REDCOLOR = 0x32;


	public static byte[] getFWVersion() {
		return new byte[] { 0x1D, 0x49, 65 };
	}

	/**
	 * 프린터를 선택한다. 동일 플러그에 여러장치(Display, Printer 등)가 있을 경우 디바이스를 선택하기위해 사용
	 * 
	 * @return
	 */
	public static byte[] getSelectDeviceCommand() {
		return new byte[] { 0x1b, 0x3d, 0x01 };
	}

	public static byte[] getInitializeCommand() {
		// Two zero bytes are sent ahead of ESC @.
		byte[] data = { 0, 0, 0x1B, 0x40 };
		return data;
	}

	/**
	 * ASB를 설정한다.
	 * 
	 * @param _value
	 * @return
	 */
	public static byte[] getASBCommand(byte _value) {
		return new byte[] { 0x1D, 0x61, _value };
	}

	/**
	 * 종이 자르기
	 * 
	 * @param _value
	 * @return
	 */
	public static byte[] getCutPaperCommand(int _value) {
		return new byte[] { 0x1D, 0x56, 1 };
	}

	/**
	 * CR 인쇄명령어이다.
	 * 
	 * @return
	 */
	public static byte[] getESCCRCommand() {
		return new byte[] { 0x0D };
	}

	/**
	 * LF 인쇄명령어이다.
	 * 
	 * @return
	 */
	public static byte[] getESCLFCommand() {
		return new byte[] { 0x0A };
	}

	/**
	 * 한 단위(dot)씩 위로 라인(line) 이동시키는 명령어이다.
	 * 
	 * @param _count
	 *            라인수(1~255)
	 * @return
	 */
	public static byte[] getDotFeedCommand(int _count) {
		// The count is cast to one byte, so values above 255 wrap (256 becomes 0) and the range in
		// the Javadoc is not enforced.
		return new byte[] { 0x1B, 0x4A, (byte) _count };
	}

	/**
	 * 입력된 라인 수만큼 line 이동 시키는 명령어이다.
	 * 
	 * @param _count
	 *            라인수(1~255)
	 * @return
	 */
	public static byte[] getLineFeedCommand(int _count) {
		return new byte[] { 0x1B, 0x64, (byte) _count };
	}

	/**
	 * Text의 정렬을 변경하는 명령어이다.
	 * 
	 * @param _align
	 *            정렬 (0:left, 1:center, 2:right)
	 * @return
	 */
	public static byte[] getAlignmentCommand(int _align) {
		// A negative value is replaced by its bitwise complement, so -1 gives 0 (left) and -3
		// gives 2 (right); values 0 and above pass through unchanged.
		return new byte[] { 0x1B, 0x61, (byte) (_align >= 0 ? _align : ~_align) };
	}

	/**
	 * text size를 변경하는 명령어이다.
	 * 
	 * @param _widthScale
	 * @param _heigntScale
	 * @return
	 */
	public static byte[] getCharacterScaleCommand(int _widthScale,
			int _heigntScale) {

		// Scales are 1-based, and 0 is treated as 1 so the subtraction below cannot go negative.
		if (_widthScale == 0)
			_widthScale++;
		if (_heigntScale == 0)
			_heigntScale++;

		// Width goes in the high nibble and height in the low nibble: width 2 and height 3 give (1
		// * 16) + 2 = 0x12. Scales above 16 overflow into the other nibble or past the byte.
		return new byte[] {
				0x1D,
				0x21,
				(byte) ((_widthScale - 1) * 16 + (_heigntScale - 1)) };
	}

	/**
	 * 라인 간격을 변경하는 명령어이다.
	 * 
	 * @param _value
	 *            라인 간격 설정 (0~255)(dot)
	 * @return
	 */
	public static byte[] getLineSpacingCommand(int _value) {
		return new byte[] { 0x1B, 0x33, (byte) _value };
	}

	/**
	 * 폰트 타입(Normal, Compress) 설정 명령어
	 * 
	 * @param _fontType
	 * @return
	 */
	public static byte[] getFontTypeCommand(int _fontType) {
		byte[] command = null;
		// Only type 2 selects the compressed font (ESC ! 1); every other value, including 0 and 1,
		// gives the normal font (ESC ! 0).
		if (_fontType == 2)
			command = new byte[] { 0x1B, 0x21, 0x01 };
		else
			command = new byte[] { 0x1B, 0x21, 0x00 };
		return command;
	}

	/**
	 * 밑줄처리 명령어
	 * 
	 * @param setValue
	 * @return
	 */
	public static byte[] getUnderlineCommand(int setValue) {
		// 0:해제, 1:1라인, 2:2라인, 3:3라인, 4:4라인
		byte[] command = { 0x1B, 0x2D,

		(byte) setValue };

		return command;
	}

	/**
	 * 굵게 처리 명령어
	 * 
	 * @param setValue
	 * @return
	 */
	public static byte[] getBoldCommand(int setValue) {
		// 0:해제, 1:설정
		byte[] command = { 0x1B, 0x47,

		(byte) setValue };

		return command;
	}

	/**
	 * 흰색글자 검정배경 명령어
	 * 
	 * @param _rotation
	 * @return
	 */
	public static byte[] getReverseWhiteBlackCommand(int _rotation) {
		// GS B with the argument cast to one byte.
		return new byte[] { 0x1D, 0x42, (byte) _rotation };
	}

	/**
	 * 상하반전 인쇄 명령어
	 * 
	 * @param _rotation
	 * @return
	 */
	public static byte[] getTurnUpDownCommand(int _rotation) {
		// ESC { uses the same bytes as getRotateCommand; here the caller passes the flag directly.
		return new byte[] { 0x1B, 0x7B, (byte) _rotation };
	}

	/**
	 * 프린터 회전
	 * 
	 * @param _type
	 * @return
	 */
	public static byte[] getRotateCommand(int _type) {

		byte[] command = null;
		// Only 259 turns printing upside down (ESC { 1); 1 and every other value give ESC { 0.
		if (_type == 259)
			command = new byte[] { 0x1B, 0x7B, 0x01 };
		else if (_type == 1)
			command = new byte[] { 0x1B, 0x7B, 0x00 };
		else
			command = new byte[] { 0x1B, 0x7B, 0x00 };

		return command;
	}

	/**
	 * GS I 명령어 모든 명령어 프린터 버퍼에 저장된 후 수행.
	 * 
	 * @return
	 */
	public static byte[] getOutputCompleteCommand() {
		return new byte[] { 0x1D, 0x49, 1 };
	}

	/**
	 * 코드페이지 설정
	 * 
	 * @param type
	 * @return
	 */
	public static byte[] getCharacterSetCommand(int type) {
		byte codeType;
		// Maps a code page number to the printer's table byte for ESC t. Code pages 41 and 1258
		// share 0x29, and any unlisted number falls to 0, the same byte as PC437.
		switch (type) {
		case 1251: // Cyrillic(Windows)
			codeType = 0x1c;
			break;
		case 1252: // Latin
			codeType = 0x10;
			break;
		case 437: // PC437
			codeType = 0x00;
			break;
		case 850: // Multilingual
			codeType = 0x02;
			break;
		case 860: // PC860
			codeType = 0x03;
			break;
		case 863: // PC863
			codeType = 0x04;
			break;
		case 865: // PC865
			codeType = 0x05;
			break;
		case 39:
			codeType = 0x27;
			break;
		case 41:
		case 1258:
			codeType = 0x29;
			break;
		case 866: // Cyrillic(PC866)
			codeType = 0x11;
			break;
		case 1253: // Greek
			codeType = 0x18;
			break;
		case 1255: // Hebrew
			codeType = 0x21;
			break;
		case 1257: // Baltic
			codeType = 0x1a;
			break;
		case 1256: // Arabic
			codeType = 0x28;
			break;
		case 737: // Greek
			codeType = 0x1d;
			break;
		case 775: // Baltic
			codeType = 0x1e;
			break;
		case 858: // MultiLingual with Euro
			codeType = 0x13;
			break;
		case 864: // Arabic
			codeType = 0x16;
			break;
		case 1250: // Eastern Europe
			codeType = 0x2f;
			break;
		case 857: // Turkish
			codeType = 0x25;
			break;
		case 852: // PC852
			codeType = 0x12;
			break;
		case 862: // Hebrew
			codeType = 0x15;
			break;
		case 27:
			codeType = 0x1b;
			break;
		case 23:
			codeType = 0x17;
			break;
		case 31:
			codeType = 0x1f;
			break;
		case 255:
			// The cast is needed because 0xFF does not fit a signed byte literal.
			codeType = (byte) 0xFF;
			break;
		case 1254: // Turkish
			codeType = 0x19;
			break;
		case 1:
			codeType = 0x01;
			break;
		case 32:
			codeType = 0x20;
			break;
		case 34:
			codeType = 0x22;
			break;
		case 35:
			codeType = 0x23;
			break;
		case 42:
			codeType = 0x2a;
			break;
		case 855:
			codeType = 0x24;
			break;
		case 928:
			codeType = 0x26;
			break;

		default:
			codeType = 0;
			break;
		}
		return new byte[] { 0x1b, 0x74, codeType };
	}

	/**
	 * Converts by the ratio of units per length, multiplying before dividing so integer division
	 * loses as little as possible: 1440 twips (mode 2) to dots (mode 1) gives 1440 * 180 / 1440 =
	 * 180. The result truncates toward zero, and a mode outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int MapMode(int _orgmm, int _newmm, int nValue) {
		/* Convert MapMode */
		return nValue * MapModeArray[_newmm] / MapModeArray[_orgmm];
	}

	/**
	 * Same conversion as MapMode with the target fixed; for example 254 metric units give 254 *
	 * 180 / 2540 = 18 dots.
	 */
	public static int Mapmode2Dots(int _orgmm, int nValue) {
		return nValue * MapModeArray[DOTS] / MapModeArray[_orgmm];
	}

	public static int Mapmode2Twips(int _orgmm, int nValue) {
		return nValue * MapModeArray[TWIPS] / MapModeArray[_orgmm];
	}

	public static int Mapmode2English(int _orgmm, int nValue) {
		return nValue * MapModeArray[ENGLISH] / MapModeArray[_orgmm];
	}

	public static int Mapmode2Metrics(int _orgmm, int nValue) {
		return nValue * MapModeArray[METRIC] / MapModeArray[_orgmm];
	}

	/**
	 * Builds a GS v 0 raster image: one bit per pixel, rows top to bottom, each row padded to
	 * whole bytes.
	 */
	public static byte[] MakeToGSv(BufferedImage source) {
		byte[] outputCommand = null;

		int width = 0;
		int height = 0;

		int count = 0;
		// Row width is rounded up to bytes: a 100-pixel-wide image gives 12 + 1 = 13 bytes, or 104
		// dots.
		width = source.getWidth() / 8;

		if (source.getWidth() % 8 != 0) {
			width = width + 1;
		}
		int tempWidth = width;

		height = source.getHeight();
		int tempHeight = height;
		width = width * 8;

		int threshold = 70;

		// The buffer starts zeroed, so pixels left unset, and the padding bits past the image
		// width, print as white.
		int maxByte = height * width / 8;
		byte[] data = new byte[maxByte];

		int index = 0;
		for (int y = 0; y <height; ++y) { // row
			for (int x = 0; x < source.getWidth(); ++x) { // column
				index = 0;
				threshold = 70;

				/*
				 * .G(R,G,B) Y = .30R + .59G + .11B or apply to I = .33R + .56G
				 * + .11B
				 */
				int pixel = 0;
				int r = 0;
				int g = 0;
				int b = 0;
				pixel = source.getRGB(x, y);
				r = (pixel >> 16) & 255;
				g = (pixel >> 8) & 255;
				b = pixel & 255;

				// With threshold 70 this gives 100 - (70 - 100) = 130, so the cutoff below is 130
				// * 12800 / 100 = 16640.
				threshold = 100 - (threshold - 100);
			

				
				// Weighted brightness is 30R + 59G + 11B, at most 25500. A gray of 160 gives 16000
				// and prints black; 170 gives 17000 and stays white.
				if (((30 * r) + (59 * g) + (11 * b)) < threshold * (256 * 50) / 100) {
					
                    // Byte offset of the pixel: row y times bytes per row, plus x / 8; bits[x % 8]
                    // then picks the bit, leftmost pixel in bit 7.
                    index = (int) (x / 8) + (y * (int) (width / 8));
					
                    if (SystemUtils.IS_OS_LINUX) {
						byte byteTemp = 0;
						byteTemp = (byte) (data[index] | bits[x % 8]);
						// On Linux the new value is stored only if it is not 0x0A; otherwise the
						// byte keeps its earlier value and this pixel is dropped.
						if (byteTemp != 0x0A) {
							data[index] = byteTemp;
						}
					} else {
						data[index] = (byte) (data[index] | bits[x % 8]);
					}
					
					// Counts dark pixels found, only for the debug log below.
					count++;
				}

			}

		}

		// GS v 0 with mode 0, followed by the width in bytes and the height in dots, each as low
		// byte then high byte: 13 bytes gives 13, 0.
		byte[] header = new byte[] { 0x1D, 0x76, 0x30, 0x0, 0, 0, 0, 0 };

		header[4] = (byte) (tempWidth % 256);
		header[5] = (byte) (tempWidth / 256);
		header[6] = (byte) (tempHeight % 256);
		header[7] = (byte) (tempHeight / 256);

		data = EditByte.insertTail(header, data);

		LogManager.getInstance().writeDebug("count : " + count);

		outputCommand = data;

		return outputCommand;
	}

	/**
	 * Builds two full-size bit planes, black first and red second, each sent with its own GS ( L
	 * store command, then one command that prints both.
	 */
	public static byte[] MakeToColorGS(BufferedImage source) {
		byte[] outputCommand = null;

		int width = 0;
		int height = 0;
		width = source.getWidth() / 8;
		height = source.getHeight();

		if (source.getWidth() % 8 != 0) {
			width = width + 1;
		}
		int tempWidth = width;
		int tempHeight = height;
		width = width * 8;
		// Twice the size of one plane; offSet marks where the red plane starts.
		int maxByte = height * width / 8 * 2;

		int offSet = height * width / 8;

		byte[] data = new byte[maxByte];
		int index = 0;
		int shiftValue = 0;

		for (int y = 0; y < height; ++y) { // row
			for (int x = 0; x < width; ++x) { // column
				index = 0;

				if (x >= source.getWidth()) {
					// padding column: left white (data starts zeroed; its byte also holds real pixels)
				} else {

					int rgb = 0;/* color value */
					int r = 0;
					int g = 0;
					int b = 0;

					int colorValue = 0;

					rgb = source.getRGB(x, y);
					r = (rgb >> 16) & (0xFF); // get high 8 bit(red color)
					g = (rgb >> 8) & (0xFF); // get middle 8bit(green color)
					b = (rgb >> 0) & (0xFF); // get low 8bit(blue color)

					// Only pure white (255,255,255) and pure black (0,0,0) are kept; any other
					// colour, including grays, prints red.
					if (r == 255 && g == 255 && b == 255) {// white color
						colorValue = 0;
					} else if (r == 0 && g == 0 && b == 0) {// black color
						colorValue = 1;
					} else {// red color
						colorValue = 2;
					}

					index = (int) (x / 8) + (y * (int) (width / 8));

					// Bit position for x, so x % 8 == 0 lands in bit 7, the same bit as bits[x %
					// 8]. Adding works like OR because each pixel touches its bit once and the
					// buffer starts at zero.
					shiftValue = 7 - x % 8;

					// On Linux each add is skipped when the candidate byte, with this pixel's
					// bits[x % 8] also set, equals 0x0A; the white cases add 0 either way.
					if (SystemUtils.IS_OS_LINUX) {
						byte byteTemp = 0;

						switch (colorValue) {
						case 0:
							// white color
							byteTemp = (byte) (data[index] + (0 << shiftValue) | bits[x % 8]);

							if (byteTemp != 0x0A) {
								data[index] += 0 << shiftValue;
							}

							byteTemp = (byte) (data[offSet + index] + (0 << shiftValue) | bits[x % 8]);

							if (byteTemp != 0x0A) {
								data[offSet + index] += 0 << shiftValue;
							}
							break;
						case 1:
							// black color
							byteTemp = (byte) (data[index] + (1 << shiftValue) | bits[x % 8]);

							if (byteTemp != 0x0A) {
								data[index] += 1 << shiftValue;
							}

							byteTemp = (byte) (data[offSet + index] + (0 << shiftValue) | bits[x % 8]);

							if (byteTemp != 0x0A) {
								data[offSet + index] += 0 << shiftValue;
							}
							break;

						case 2:
							// red color
							byteTemp = (byte) (data[index] + (0 << shiftValue) | bits[x % 8]);

							if (byteTemp != 0x0A) {
								data[index] += 0 << shiftValue;
							}

							byteTemp = (byte) (data[offSet + index] + (1 << shiftValue) | bits[x % 8]);

							if (byteTemp != 0x0A) {
								data[offSet + index] += 1 << shiftValue;
							}
							break;
						}
					} else {
						switch (colorValue) {
						case 0:
							// white color
							data[index] += 0 << shiftValue;
							data[offSet + index] += 0 << shiftValue;
							break;
						case 1:
							// black color
							data[index] += 1 << shiftValue;
							data[offSet + index] += 0 << shiftValue;
							break;
						case 2:
							// red color
							data[index] += 0 << shiftValue;
							data[offSet + index] += 1 << shiftValue;
							break;
						}
					}

				}

			}

		}

		// Splits the combined buffer back into the black plane (first half) and the red plane
		// (second half).
		byte[] returnByte = new byte[data.length / 2];
		byte[] returnByte2 = new byte[data.length / 2];

		for (int i = 0; i < data.length / 2; i++) {
			returnByte[i] = data[i];
			returnByte2[i] = data[data.length / 2 + i];
		}

		ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();
		// Writing to a ByteArrayOutputStream raises no IOException in practice, so the empty catch
		// is never reached.
		try {
			// black
			byteArrayBuffer
					.write(CommandSet.getGS8Command(tempWidth, tempHeight,
							BLACKCOLOR));
			byteArrayBuffer.write(returnByte);

			// red
			byteArrayBuffer
					.write(CommandSet.getGS8Command(tempWidth, tempHeight,
							REDCOLOR));
			byteArrayBuffer.write(returnByte2);

			// print command
			byte[] data1 = new byte[] { 0x1D, 0x28, 0x4C, 0x2, 0x0, 0x30, 0x32 };
			byteArrayBuffer.write(data1);

		} catch (IOException e) {

		}

		outputCommand = byteArrayBuffer.toByteArray();

		return outputCommand;
	}

	/**
	 * Prints the image in 8-dot-high bands with ESC *, sending each band twice: once in black and
	 * once in red.
	 */
	public static byte[] MakeToColorESCStar(BufferedImage source)
			throws IOException {
		ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();
		int pixel = 0;
		// Each band line holds ESC r n (3 bytes), ESC * 0 nL nH (5 bytes), one byte per column and
		// a terminator, which is width + 9 bytes.
		byte[] colorCommand_R = new byte[source.getWidth() + 9];
		byte[] colorCommand_B = new byte[source.getWidth() + 9];
		byte[] column = new byte[8];
		byte dataByte_B = 0x00;
		byte dataByte_R = 0x00;

		int heightCharCnt = source.getHeight();
		int widthCharCnt = source.getWidth();

		for (int h = 0; h < heightCharCnt; h = h + 8) {

			int idx_R = 0;
			int idx_B = 0;
			// ESC r selects the print colour: 0 for the black line and 1 for the red line; the
			// rest of the header is the same for both.
			colorCommand_B[idx_B++] = colorCommand_R[idx_R++] = 0x1B;
			colorCommand_B[idx_B++] = colorCommand_R[idx_R++] = 0x72;
			colorCommand_R[idx_R++] = 0x01;
			colorCommand_B[idx_B++] = 0x00;

			colorCommand_B[idx_B++] = colorCommand_R[idx_R++] = 0x1B;
			colorCommand_B[idx_B++] = colorCommand_R[idx_R++] = 0x2A;
			colorCommand_B[idx_B++] = colorCommand_R[idx_R++] = 0x00;
			// Column count as low byte then high byte: 300 columns give 44 and 1.
			colorCommand_B[idx_B++] = colorCommand_R[idx_R++] = (byte) (widthCharCnt % 256);
			colorCommand_B[idx_B++] = colorCommand_R[idx_R++] = (byte) (widthCharCnt / 256);

			for (int w = 0; w < widthCharCnt; w++) {
				dataByte_R = 0;
				dataByte_B = 0;

				// read 8 dot
				for (int ww = 0; ww < 8; ww++) {

					int r = 0;
					int g = 0;
					int b = 0;

					// Rows past the bottom of the image count as white, so the last band may be
					// shorter than eight dots without reading outside the image.
					if (h + ww > heightCharCnt - 1)
						pixel = 0xFFFFFFFF;
					else
						pixel = source.getRGB(w, h + ww);

					r = (pixel >> 16) & 0xFF;
					g = (pixel >> 8) & 0xFF;
					b = (pixel) & 0xFF;
					if (r == 0xFF && g == 0xFF && b == 0xFF) {
						column[ww] = 0; // white
					} else if (r == 0 && g == 0 && b == 0) {
						column[ww] = 1; // black
					} else {
						column[ww] = 2; // red
					}
				}

				// The top dot of the band (ww = 0) goes in bit 0x80. A pixel sets a bit in the
				// black byte or in the red byte, never in both.
				if (column[0] == 1)
					dataByte_B |= 0x80;
				if (column[1] == 1)
					dataByte_B |= 0x40;
				if (column[2] == 1)
					dataByte_B |= 0x20;
				if (column[3] == 1)
					dataByte_B |= 0x10;
				if (column[4] == 1)
					dataByte_B |= 0x08;
				if (column[5] == 1)
					dataByte_B |= 0x04;
				if (column[6] == 1)
					dataByte_B |= 0x02;
				if (column[7] == 1)
					dataByte_B |= 0x01;

				if (column[0] == 2)
					dataByte_R |= 0x80;
				if (column[1] == 2)
					dataByte_R |= 0x40;
				if (column[2] == 2)
					dataByte_R |= 0x20;
				if (column[3] == 2)
					dataByte_R |= 0x10;
				if (column[4] == 2)
					dataByte_R |= 0x08;
				if (column[5] == 2)
					dataByte_R |= 0x04;
				if (column[6] == 2)
					dataByte_R |= 0x02;
				if (column[7] == 2)
					dataByte_R |= 0x01;

				colorCommand_B[idx_B++] = dataByte_B;
				colorCommand_R[idx_R++] = dataByte_R;
			}

			// The black line ends with 0x0D and the red line with 0x0A, so only the red line of
			// each band carries the line feed.
			colorCommand_B[idx_B++] = 0x0D;
			colorCommand_R[idx_R++] = 0x0A;
			byteArrayBuffer.write(colorCommand_B, 0, idx_B);
			byteArrayBuffer.write(colorCommand_R, 0, idx_R);
		}

		return byteArrayBuffer.toByteArray();
	}

	/**
	 * Builds column-major bit data with no command header: one byte per 8 vertical dots, bytes for
	 * each column stored together, top dot in bit 7. widthHeight is filled with the width in bytes
	 * ([0]) and the height in 8-dot units ([1]) for the caller's header.
	 */
	public static byte[] MakeToGSstar(BufferedImage source, int[] widthHeight,
			int memorySize) throws IOException, JposException {
		byte[] outputCommand = null;

		int width = 0;
		int height = 0;
		width = source.getWidth() / 8;

		if (source.getWidth() % 8 != 0) {
			width = width + 1;
		}
		widthHeight[0] = width;

		height = source.getHeight() / 8;

		if (source.getHeight() % 8 != 0) {
			height = height + 1;
		}
		widthHeight[1] = height;

		width = width * 8;
		height = height * 8;

		int threshold = 70;

		int maxByte = width * height / 8;
		// Rejects the image with JPOS_E_ILLEGAL before allocating if the padded bitmap needs more
		// bytes than memorySize.
		if (maxByte > memorySize) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Too big image");
		}

		ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream(
				maxByte);
		byte[] data = new byte[maxByte];

		int index = 0;
		for (int y = 0; y < height; ++y) { // row
			for (int x = 0; x < width; ++x) { // column
				index = 0;
				threshold = 70;

				// The rightmost eight columns and the bottom eight rows of the padded area are
				// never sampled; the bytes they address are set to 0 and print white. Only pixels
				// left of width - 8 and above height - 8 are read.
				if (x >= (width - 8) && x <= width - 1) {

					if (width > source.getWidth() / 8) {
						index = (int) (y / 8) + (x * (int) (height / 8));
						data[index] = 0;
					}

				} else if (y >= (height - 8) && y <= height - 1) {

					if (height > source.getHeight() / 8) {
						index = (int) (y / 8) + (x * (int) (height / 8));
						data[index] = 0;
					}

				} else {

					/*
					 * .G(R,G,B) Y = .30R + .59G + .11B or apply to I = .33R +
					 * .56G + .11B
					 */
					int pixel = 0;
					int r = 0;
					int g = 0;
					int b = 0;
					pixel = source.getRGB(x, y);
					r = (pixel >> 16) & 255;
					g = (pixel >> 8) & 255;
					b = pixel & 255;

					threshold = 100 - (threshold - 100);
					// Same cutoff as MakeToGSv: weighted brightness below 16640 prints black.
					if (((30 * r) + (59 * g) + (11 * b)) < threshold
							* (256 * 50) / 100) {

						// Column-major offset: x times bands per column, plus the band y / 8. For
						// a 16-dot-high image, pixel (3, 9) goes to byte 3 * 2 + 1 = 7, bit
						// bits[1] = 0x40.
						index = (int) (y / 8) + (x * (int) (height / 8));

						if (SystemUtils.IS_OS_LINUX) {
							byte byteTemp = 0;
							byteTemp = (byte) (data[index] | bits[y % 8]);
							if (byteTemp != 0x0A) {
								data[index] = byteTemp;
							}
						} else {
							data[index] = (byte) (data[index] | bits[y % 8]);
						}

					}
				}
			}
		}

		byteArrayBuffer.write(data);
		outputCommand = byteArrayBuffer.toByteArray();

		return outputCommand;

	}

	/**
	 * GS ( L store command for one colour plane; width is in bytes and height in dots.
	 */
	private static byte[] getGS8Command(int width, int height, char type) {
		// The length counts the 10 parameter bytes after pH plus the bitmap: 13 bytes by 50 rows
		// gives 660, sent as 148 and 2. The two length bytes hold at most 65535.
		return new byte[] { 0x1D, 0x28, 0x4C, (byte) ((width * height + 10) % 256),
				(byte) ((width * height + 10) / 256), 0x30, 0x70, 0x30, 0x01, 0x01,
				(byte) type, (byte) ((width * 8) % 256),
				(byte) ((width * 8) / 256), (byte) (height % 256),
				(byte) (height / 256) };
	}

	/**
	 * Bit masks by pixel position within a byte: position 0 gives 0x80 and position 7 gives 0x01.
	 */
	private static final byte[] bits = new byte[] { (byte) 0x80, 0x40, 0x20,
			0x10, 0x08, 0x04, 0x02, 0x01 };
}
