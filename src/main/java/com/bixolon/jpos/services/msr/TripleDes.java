package com.bixolon.jpos.services.msr;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede, ECB, no padding) decryption of the track data an MSR sends when its encryption is on;
 * the callers pad the data to whole 8-byte blocks. (Written for the build: no copy of this class stands in
 * the first commit; the device's key is not in it either, so KEY is 24 zero bytes until it is known.)
 */
public class TripleDes {
	static final byte[] KEY = new byte[24];

	public static byte[] decrypt(byte[] data) {
		try {
			// NoPadding makes doFinal reject input whose length is not a multiple of 8; that error
			// is a GeneralSecurityException, so it leaves as IllegalStateException.
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
			return cipher.doFinal(data);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
