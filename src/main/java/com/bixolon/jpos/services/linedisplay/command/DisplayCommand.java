/*
 * Static builders for display control sequences, each returning a new byte array made of a fixed
 * prefix followed by its arguments. Every int argument is narrowed with a (byte) cast, which keeps
 * only the low eight bits, so 300 is sent as 44 and -1 as 0xFF; callers must keep values within
 * one byte.
 */
package com.bixolon.jpos.services.linedisplay.command;

public class DisplayCommand {
	public static byte[] selectDevice_ESC_Equal(int code){
		byte[] command = new byte[]{0x1b, 0x3d, (byte)code};		
		return command;
	}
	
	public static byte[] selectWindowRange_ESC_W(int windowNum, int _char_x, int _char_y, int _char_w, int _char_h){
		byte[] command = new byte[] {0x1b, 0x57, (byte)windowNum, 0x01, (byte)_char_x, (byte)_char_y, (byte)_char_w, (byte)_char_h};
		return command;
	}
	
	public static byte[] cancelWindowRange_ESC_W(int windowNum){
		byte[] command = new byte[] {0x1b, 0x57, (byte)windowNum, 0x00};
		return command;
	}
	
	public static byte[] moveCursorPos_US_Dollar(int x_pos, int y_pos){
		byte[] command = new byte[] {0x1f, 0x24, (byte)x_pos, (byte)y_pos};
		return command;
	}
	
	/**
	 * Returns a single byte rather than an array, so callers append it differently from the other
	 * builders.
	 */
	public static byte clearScreen_FF(){
		byte command = 0x0c;
		return command;
	}
	
	public static byte[] setBlinkInterval_US_E(int interval){
		byte[] command = new byte[] {0x1f, 0x45, (byte)interval};
		return command;
	}
	
	public static byte[] codepage_ESC_t(int codepage){
		byte[] command = new byte[] {0x1b, 0x74, (byte)codepage};
		return command;
	}
	
	public static byte[] internationalCharSet_ESC_R(byte charset){
		byte[] command = new byte[] {0x1b, 0x52, charset};
		return command;
	}
	
	public static byte[] reverseCharacterMode_US_r(byte mode){
		byte[] command = new byte[] {0x1f, 0x72, mode}; 
		return command;
	}
	
	public static byte[] horizontalScrollMode_US_ETX(){
		byte[] command = new byte[] {0x1f, 0x03};
		return command;
	}
	
	public static byte[] overwriteMode_US_SOH(){
		byte[] command = new byte[] {0x1f, 0x01};
		return command;
	}
	
	/**
	 * Sizes are reduced with % 256 and only that low byte is sent; for example, xSize 300 gives
	 * 44. For non-negative sizes this matches the plain cast used elsewhere.
	 */
	public static byte[] storeBitmap_ESC_I(int storeNum, int xSize, int ySize){
		byte lowbyte_x = (byte)(xSize % 256);
        
        byte lowbyte_y = (byte)(ySize % 256);
        
		byte[] command = new byte[] {0x1b, 0x49, 0x00, (byte)storeNum, lowbyte_x, lowbyte_y};
		return command;
	}
	
	public static byte[] imageDisplay_ESC_I(int imageNum, int xPos, int yPos){		
		// The image number is placed after the two position bytes, unlike the parameter order of
		// the method.
		byte[] command = new byte[] {0x1b, 0x49, 0x03, (byte)xPos, (byte)yPos, (byte)imageNum};
		return command;
	}
}
