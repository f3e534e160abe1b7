/*
 * Drives ConfigurationManager against a jpos.xml in a fresh temporary folder and checks each save
 * by reading the file back with the JavaPOS host's XercesRegPopulator. What is verified is
 * therefore the file the host loads, not only the editor's own registry. Before each test the
 * static file name is pointed at that file and the registry is reloaded, so every test starts from
 * this empty file.
 */
package com.bixolon.jpos.jclutility.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Enumeration;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;

import jpos.config.simple.xml.XercesRegPopulator;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationManagerTest {
	@TempDir
	Path dir;
	String xmlFile;
	ConfigurationManager cfg;

	@BeforeEach
	void emptyRegistryInATempFile() {
		xmlFile = dir.resolve("jpos.xml").toString();
		// The static name is set before getInstance and reloadEntryRegistry, so the reload reads
		// this test's file.
		ConfigurationManager.xmlFileName = xmlFile;
		cfg = ConfigurationManager.getInstance();
		cfg.reloadEntryRegistry();
	}

	/** What the host's own loader reads from the saved file. */
	private jpos.config.JposEntry hostEntry(String xmlFile, String logicalName) {
		// A new populator per call reads the file as it is on disk now, so each lookup sees the
		// latest save. The loop returns the first entry with a matching logical name, or null when
		// none matches.
		XercesRegPopulator host = new XercesRegPopulator();
		host.load(xmlFile);
		for (Enumeration<?> e = host.getEntries(); e.hasMoreElements();) {
			jpos.config.JposEntry entry = (jpos.config.JposEntry) e.nextElement();
			if (entry.getLogicalName().equals(logicalName))
				return entry;
		}
		return null;
	}

	@Test
	void aDeviceAddedFromItsModelFileIsSavedInTheFormatTheHostReads() {

		// The model's property file supplies the factory, service class, linked number and socket
		// port checked below; only the bus and the address are set here.
		JposEntry entry = cfg.creataeNewJposEntry("POSPrinter", "SRP-350plusII", "P1");
		entry.addProperty("deviceBus", "Ethernet");
		entry.modifyPropertyValue("ipAddr", "127.0.0.1");
		cfg.addDevice(entry);
		assertTrue(new File(xmlFile).exists());

		jpos.config.JposEntry saved = hostEntry(xmlFile, "P1");
		assertEquals("com.bixolon.jpos.services.create.BixolonJposServiceInstanceFactory", saved.getPropertyValue("serviceInstanceFactoryClass"));
		assertEquals("com.bixolon.jpos.services.printers.StandardPrinterService", saved.getPropertyValue("serviceClass"));
		assertEquals("POSPrinter", saved.getPropertyValue("deviceCategory"));
		assertEquals("SRP-350plusII", saved.getPropertyValue("NAME"));
		assertEquals("7", saved.getPropertyValue("CDW_LINKED_NUMBER"));
		assertEquals("9100", saved.getPropertyValue("socPort"));
		assertEquals("127.0.0.1", saved.getPropertyValue("ipAddr"));
	}

	@Test
	void modifyAndRemoveAreSavedAndReadBack() {
		cfg.addDevice(cfg.creataeNewJposEntry("CashDrawer", "SRPCDW", "D1"));
		cfg.addDevice(cfg.creataeNewJposEntry("MSR", "SPP-R400", "M1"));

		cfg.reloadEntryRegistry();
		// M1 is an MSR, so the CashDrawer filter lists D1 alone.
		assertEquals("[D1]", cfg.getDeviceList("CashDrawer").toString());
		JposEntry drawer = cfg.getJposEntry("D1");
		// The Integer 5 is read back from the file as the text "5".
		drawer.modifyPropertyValue("pinNumber", 5);
		cfg.modifyDevice(drawer);
		cfg.removeDevice("M1");

		assertEquals("5", hostEntry(xmlFile, "D1").getPropertyValue("pinNumber"));
		assertNull(hostEntry(xmlFile, "M1"));
		cfg.reloadEntryRegistry();
		assertEquals("[D1]", cfg.getDeviceList().toString());
	}

	@Test
	void saveAsIntoAMissingFolderFailsAndKeepsTheFileName() {
		String missing = dir.resolve("missing").resolve("jpos.xml").toString();
		// The parent folder does not exist, so the write throws, and the file name must stay on
		// the last good path.
		assertThrows(RuntimeException.class, () -> cfg.saveFile(missing));
		assertEquals(xmlFile, ConfigurationManager.xmlFileName);
	}
}
