/*
 * Keeps JposEntry objects in memory, keyed by logical device name, and loads and saves them
 * through a JposXmlRegPopulator. load replaces the whole table with the populator's entries,
 * keying each one by its logicalName property. Adding or removing entries changes only memory
 * until save or saveAs passes a snapshot of all entries to the populator. The list methods return
 * logical names sorted by plain string order, filtered by device category or by the printer's
 * linked cash drawer setting.
 */
package com.bixolon.jpos.jclutility.editor.xml;

import com.bixolon.jpos.jclutility.editor.constant.JCLUtilityConst;
import com.bixolon.jpos.prop.PropUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JposEntryRegistry {

	public JposEntryRegistry() {
		jposRegPopulator = new JposXmlRegPopulator();
	}

	public JposEntryRegistry(JposXmlRegPopulator populator) {
		jposRegPopulator = populator;		
	}

	public boolean hasJposEntry(String logicalDeviceName) {
		return jposEntries.containsKey(logicalDeviceName);
	}

	/**
	 * Copies the values into a new Vector so the returned enumeration is not tied to the live
	 * Hashtable; the order follows the table and is unspecified.
	 */
	public Enumeration<JposEntry> getEntries() {
		Vector<JposEntry> entries = new Vector<JposEntry>();
		Enumeration<JposEntry> ent = jposEntries.elements();
		while (ent.hasMoreElements()) {
			entries.addElement(ent.nextElement());
		}
		return entries.elements();
	}

	public Vector<String> getEntriesList() {
		Vector<String> ldnvector = new Vector<String>();
		Enumeration<JposEntry> ent = jposEntries.elements();
		while (ent.hasMoreElements()) {
			JposEntry jp = ent.nextElement();
			ldnvector.addElement(jp.getLogicalDeviceName());
		}
		
		// String.compareTo is case-sensitive: upper-case letters sort first, so "Printer" comes
		// before "msr".
		Collections.sort(ldnvector, new StringComparator());
		return ldnvector;
	}

	public Vector<String> getEntriesList(String Filter) {
		Vector<String> ldnvector = new Vector<String>();
		Enumeration<JposEntry> ent = jposEntries.elements();
		while (ent.hasMoreElements()) {
			JposEntry jp = ent.nextElement();
			
			// The category must match exactly, including case; "posprinter" does not match
			// "POSPrinter".
			if(Filter.equals(jp.getPropertyValue(JCLUtilityConst.DEVICE_CATEGORY_PROP_NAME).toString()))
			{
				ldnvector.addElement(jp.getLogicalDeviceName());
			}				
		}
		
		Collections.sort(ldnvector, new StringComparator());
		return ldnvector;
	}

	public Vector<String> getSupportedCDWPrinterEntriesList() {
		Vector<String> ldnvector = new Vector<String>();
		Enumeration<JposEntry> ent = jposEntries.elements();
		while (ent.hasMoreElements()) {
			JposEntry jp = ent.nextElement();
			
			if("POSPrinter".equals(jp.getPropertyValue(JCLUtilityConst.DEVICE_CATEGORY_PROP_NAME).toString()))
			{
				// The printer's NAME property selects which device property set to read LINKED_CDW
				// from.
				String devName = jp.getPropertyValue("NAME").toString();
				boolean isLinked = Boolean.parseBoolean(
						PropUtil.getDevicePropertyValue("POSPrinter",
								"com.bixolon.jpos.device.prop.",
								devName, 
								"LINKED_CDW",
								"true"
								));
				// The default "true" keeps printers with no setting; Boolean.parseBoolean turns
				// any value other than "true", ignoring case, into false, so that printer is left
				// out.
				if(isLinked){
					ldnvector.addElement(jp.getLogicalDeviceName());
				}
			}				
		}
		
		Collections.sort(ldnvector, new StringComparator());
		return ldnvector;
	}	
	
	public JposEntry getJposEntry(String logicalDeviceName) {
		return (JposEntry) jposEntries.get(logicalDeviceName);
	}

	/**
	 * Replaces any entry already under this name; the key need not equal the entry's own logical
	 * name.
	 */
	public void addJposEntry(String logicalDeviceName, JposEntry jEntry) {
		jposEntries.put(logicalDeviceName, jEntry);
	}

	public void addJposEntry(JposEntry jEntry) {
		addJposEntry(jEntry.getLogicalDeviceName(), jEntry);
	}

	public void removeJposEntry(String logicalDeviceName) {
		JposEntry jp = (JposEntry) jposEntries.get(logicalDeviceName);
		if (jp != null) {
			jposEntries.remove(logicalDeviceName);
		}
	}

	public void save() throws Exception {
		jposRegPopulator.save(getEntries());
	}

	public void saveAs(String fileName) throws Exception {
		jposRegPopulator.saveAs(getEntries(), fileName);
	}

	public JposXmlRegPopulator getJposRegPopulator() {
		return jposRegPopulator;
	}

	public void load(String fileName) {
		jposRegPopulator.load(fileName);
		// The table is emptied only after the populator has loaded, so old entries are gone even
		// if the new file yields none.
		jposEntries.clear();
		Enumeration<?> ent = jposRegPopulator.getEntries();
		while (ent.hasMoreElements()) {
			try {
				JposEntry jEntry = (JposEntry) ent.nextElement();
				// An entry that fails the cast or the lookup is skipped; a later entry with the
				// same logical name replaces an earlier one.
				jposEntries.put(jEntry
						.getPropertyValue(JCLUtilityConst.LOGICAL_NAME_PROP_NAME),
						jEntry);
			} catch (Exception ex) {
				continue;
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void clear() {
		// Resets the populator through load with an empty name, then empties the table.
		jposRegPopulator.load("");
		jposEntries.clear();
	}
	
	/**
	 * Compares the toString forms, so any element type can be sorted.
	 */
	class StringComparator implements Comparator<Object> {
		public int compare(Object str1, Object str2) {
			return str1.toString().compareTo(str2.toString());
		}
	}

	/**
	 * Public, so other code can change the table directly without going through add and remove.
	 */
	public Hashtable<String, JposEntry> jposEntries = new Hashtable<String, JposEntry>();

	private JposXmlRegPopulator jposRegPopulator = null;
}
