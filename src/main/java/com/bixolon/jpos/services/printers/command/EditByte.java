/*
 * Static byte-array helpers: insertTail returns the first array followed by the second, and
 * subBytes copies out a range.
 */
package com.bixolon.jpos.services.printers.command;

import java.io.ByteArrayOutputStream;

public class EditByte {
	
	public static byte[] insertTail( byte[] source, byte[] insert ) {
		byte[] temp = null;
		
		// A null second array returns the first array itself, not a copy; a null first array
		// returns a clone of the second.
		if(insert == null)
			return source;
    	
    	if(source == null) {
    		temp = insert.clone();
    		insert = null;
    		
    	} else {
    		temp = new byte[ source.length + insert.length ];
    	}
    	
        if(source != null) {
	        for( int i = 0 ; i < source.length ; i++ ) {
	            temp[ i ] = source[ i ];
	        }
        
	        for( int i = 0 ; i < insert.length ; i++ ) {
	            temp[ i + source.length ] = insert[ i ];
	        }
	        
	        source = null;
        }
        
        return temp;
    }	
	
	public static byte[] subBytes(byte[] src,int off,int len) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		// A null src or a range running past the end yields an empty array.
		if (src != null && src.length > off && src.length >= off+len)
			bos.write(src, off, len);
		return bos.toByteArray();
	}
	

}
