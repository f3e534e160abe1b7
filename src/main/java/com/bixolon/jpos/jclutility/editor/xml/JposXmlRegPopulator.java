package com.bixolon.jpos.jclutility.editor.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import jpos.config.simple.xml.XercesRegPopulator;

/**
 * Reads and writes jpos.xml with the JavaPOS host's own XML populator (the format its loader reads),
 * keeping the entries as editor JposEntry objects and saving back to the file last loaded or saved.
 */
public class JposXmlRegPopulator extends XercesRegPopulator {
	private String xmlFileName = "";

	/**
	 * The name is stored even when empty. In that case the table is only cleared and nothing is
	 * read.
	 */
	@Override
	public void load(String xmlFileName) {
		this.xmlFileName = xmlFileName;
		Hashtable entries = getJposEntries();
		entries.clear();
		if (xmlFileName.equals(""))
			return;
		super.load(xmlFileName);
		Iterator<?> it = entries.values().iterator();
		Hashtable<String, JposEntry> loaded = new Hashtable<String, JposEntry>();
		while (it.hasNext()) {
			jpos.config.JposEntry hostEntry = (jpos.config.JposEntry) it.next();
			JposEntry entry = new JposEntry(hostEntry.getLogicalName(), this);
			Enumeration<?> names = hostEntry.getPropertyNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				entry.addProperty(name, hostEntry.getPropertyValue(name));
			}
			// Entries are keyed by their logicalName property. An entry without one gets the key
			// "", and entries sharing a name keep only one.
			loaded.put(entry.getLogicalDeviceName(), entry);
		}
		entries.clear();
		entries.putAll(loaded);
	}

	@Override
	public void save(Enumeration entries) throws Exception {
		super.save(entries, xmlFileName);
	}

	public void saveAs(Enumeration entries, String fileName) throws Exception {
		super.save(entries, fileName);
		// The name is set only after the save succeeds, so a failed saveAs leaves save() writing
		// to the previous file.
		xmlFileName = fileName;
	}
}
