/*
 * Checks PropUtil lookups in the device property files under the given package. The tests read a
 * key from the common file with an empty category, read a key from a model file under its
 * category, and expect the default when either the key or the model file is absent.
 */
package com.bixolon.jpos.prop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PropUtilTest {
	private static final String PKG = "com.bixolon.jpos.device.prop.";

	@Test
	void findsKeysInTheCommonAndTheModelFilesUnderJcl() {
		assertEquals("POSPrinter", PropUtil.getDevicePropertyValue("", PKG, "common", "DEVCAT_LIST", "").split(",")[0]);
		assertEquals("SRP-350plusII", PropUtil.getDevicePropertyValue("POSPrinter", PKG, "SRP-350plusII", "NAME", "none"));
	}

	@Test
	void givesTheDefaultForAMissingKeyOrModel() {
		assertEquals("dflt", PropUtil.getDevicePropertyValue("POSPrinter", PKG, "SRP-350plusII", "NoSuchKey", "dflt"));
		assertEquals("dflt", PropUtil.getDevicePropertyValue("POSPrinter", PKG, "NoSuchModel", "NAME", "dflt"));
	}
}
