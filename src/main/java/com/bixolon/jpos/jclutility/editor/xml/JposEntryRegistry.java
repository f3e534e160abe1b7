/*
 * Keeps an in-memory table of JavaPOS registry entries keyed by logical device name, loaded from
 * and written back through a JposXmlRegPopulator. load asks the populator to read a file and then
 * rebuilds the table from the populator's entries; save and saveAs hand the current entries back
 * to that same populator. List queries scan every entry, several filter on the deviceCategory
 * property, and those returning a Vector sort it by string form. Adds, removals and modifications
 * change only the table until save or saveAs is called.
 */
package com.bixolon.jpos.jclutility.editor.xml;

import com.bixolon.jpos.jclutility.editor.constant.JCLUtilityConst;
import com.bixolon.jpos.prop.PropUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class JposEntryRegistry {

   /**
    * The no-argument form creates its own populator; the other form uses the one supplied.
    */
   public JposEntryRegistry() {
     jposRegPopulator = new JposXmlRegPopulator();
      
    }

    public JposEntryRegistry(JposXmlRegPopulator populator) {
      this.jposRegPopulator = populator;
    }
     
    
    public boolean hasJposEntry(String logicalDeviceName) { 
     return jposEntries.containsKey(logicalDeviceName);
    }

    
    /**
     * Entries are copied into a Vector, so the returned enumeration lists the entries present at
     * call time, in table order rather than sorted.
     */
    public Enumeration<JposEntry> getEntries() {
      Vector<JposEntry> vector = new Vector<JposEntry>();
      Enumeration<JposEntry> entries = this.jposEntries.elements();
      while (entries.hasMoreElements())
        vector.addElement(entries.nextElement());
      return vector.elements();
    }

    /**
     * Sorting compares toString forms with String.compareTo, which is case-sensitive, so
     * upper-case names come before lower-case ones.
     */
    public Vector<String> getEntriesList() {
      Vector<String> vector = new Vector<String>();

      Enumeration<JposEntry> entries = this.jposEntries.elements();
      while (entries.hasMoreElements()) {
        JposEntry entry = entries.nextElement();
        vector.addElement(entry.getLogicalDeviceName());
      }
      Collections.sort(vector, new StringComparator());
      return vector;
    }
    
    public Vector<String> getPhysicalEntriesList(String category) {
      Vector<String> vector = new Vector<String>();

      Enumeration<JposEntry> entries = this.jposEntries.elements();
      while (entries.hasMoreElements()) {
        JposEntry entry = entries.nextElement();
        // A null category throws NullPointerException here once the table has any entry.
        if (category.equals(entry.getPropertyValue("deviceCategory").toString()))
          vector.addElement(entry.getPropertyValue("Name2"));
      }
      Collections.sort(vector, new StringComparator());
      return vector;
    }
    
    public Vector<String> getEntriesList(String category) {
      Vector<String> vector = new Vector<String>();

      Enumeration<JposEntry> entries = this.jposEntries.elements();
      while (entries.hasMoreElements()) {
        JposEntry entry = entries.nextElement();
        if (category.equals(entry.getPropertyValue("deviceCategory").toString()))
          vector.addElement(entry.getLogicalDeviceName());
      }
      Collections.sort(vector, new StringComparator());
      return vector;
    }
    
    /**
     * Keys are Name2 values, so two entries sharing a Name2 leave a single pair holding whichever
     * logical name the table yields last; the map is not sorted.
     */
    public Map<String, String> getEntriesList2(String category) {
      Map<String, String> map = new HashMap<String, String>();

      Enumeration<JposEntry> entries = this.jposEntries.elements();
      while (entries.hasMoreElements()) {
        JposEntry entry = entries.nextElement();
        if (category.equals(entry.getPropertyValue("deviceCategory").toString())) {
       	  String physicalDevName = entry.getPropertyValue("Name2");
       	  String logicalDevName = entry.getLogicalDeviceName(); 
    	  map.put(physicalDevName, logicalDevName);
        }
      }
      return map;
    }
    
    public Vector<String> getSupportedCDWPrinterEntriesList() {
      Vector<String> vector = new Vector<String>();

      Enumeration<JposEntry> entries = this.jposEntries.elements();
      while (entries.hasMoreElements()) {
        JposEntry entry = entries.nextElement();
        if ("POSPrinter".equals(entry.getPropertyValue("deviceCategory").toString())) {
          String devName = entry.getPropertyValue("NAME").toString();          
          // Boolean.parseBoolean yields true only for the text true in any letter case, so any
          // other value leaves the printer out.
          if (Boolean.parseBoolean(PropUtil.getDevicePropertyValue("POSPrinter", "com.bixolon.jpos.device.prop.", devName, "LINKED_CDW", "true"))) {
            vector.addElement(entry.getLogicalDeviceName());
          }            
        }          
      }
      Collections.sort(vector, new StringComparator());       
      return vector;
    }
    
  public Vector<String> getSupportedCubePrinterEntriesList() {
    Vector<String> vector = new Vector<String>();

    Enumeration<JposEntry> entries = this.jposEntries.elements();
    while (entries.hasMoreElements()) {
      JposEntry entry = entries.nextElement();
      if ("POSPrinter".equals(entry.getPropertyValue("deviceCategory").toString())) {
        String devName = entry.getPropertyValue("NAME").toString();
        // Only these two model names are kept, and the match is exact and case-sensitive.
        if ((devName.equals("SRP-Q300")) || (devName.equals("SRP-Q302"))) {
          vector.addElement(entry.getLogicalDeviceName());
        }
      }
    }
    Collections.sort(vector, new StringComparator());
    return vector;
  }

    public JposEntry getJposEntry(String logicalDeviceName) {
      return this.jposEntries.get(logicalDeviceName);
    }

    /**
     * put replaces any entry already held under the same key, and the key need not equal the
     * entry's own logical name.
     */
    public void addJposEntry(String logicalDeviceName, JposEntry entry) {
      this.jposEntries.put(logicalDeviceName,entry);
    }

    public void addJposEntry(JposEntry entry) {
      this.addJposEntry(entry.getLogicalDeviceName(),entry);
    }

    /**
     * Removing a name that is not present leaves the table unchanged.
     */
    public void removeJposEntry(String logicalDeviceName) {
      JposEntry entry = this.jposEntries.get(logicalDeviceName);
      if (entry != null)
        this.jposEntries.remove(logicalDeviceName);
    }

    /**
     * The new entry is stored under its own logical name, so this also renames: modifying A with
     * an entry named B leaves key B and no key A, and replaces any existing B.
     */
    public void modifyJposEntry(String logicalName, JposEntry newEntry) {
      removeJposEntry(logicalName);
      addJposEntry(newEntry);
    }
    
    public void save() throws Exception {
      this.jposRegPopulator.save(this.getEntries());
    }

    public void saveAs(String fileName) throws Exception {
      this.jposRegPopulator.saveAs(this.getEntries(),fileName);
    }

    public JposXmlRegPopulator getJposRegPopulator() {
      return this.jposRegPopulator;
    }

    /**
     * The populator loads first and the table is then cleared and refilled; an item that fails the
     * cast, or whose logicalName is null and so is rejected by Hashtable, is silently skipped.
     */
    public void load(String xmlFileName) {
      this.jposRegPopulator.load(xmlFileName);
      this.jposEntries.clear();
      JposEntry jposEntry;
      Enumeration<?> entries =  this.jposRegPopulator.getEntries();
      while(entries.hasMoreElements()) {
        try {
          jposEntry = (JposEntry) entries.nextElement();
          this.jposEntries.put(jposEntry.getPropertyValue(JCLUtilityConst.LOGICAL_NAME_PROP_NAME),jposEntry);
        }
        catch(Exception e) {}
      }
    }
    
      /**
       * Empties the table after calling the populator's load with an empty name.
       */
      public void clear() {
      this.jposRegPopulator.load("");
      this.jposEntries.clear();
    }

    /**
     * Public, so callers can change the table without going through these methods; Hashtable
     * rejects null keys and null values.
     */
    public Hashtable<String, JposEntry> jposEntries = new Hashtable<String, JposEntry>();
    private JposXmlRegPopulator jposRegPopulator = null;
    /**
     * Compares elements by their toString forms, so a null element throws NullPointerException
     * during sorting.
     */
    class StringComparator implements Comparator<Object> {
      public int compare(Object arg0, Object arg1) {
        return  arg0.toString().compareTo(arg1.toString());
      }
    }

}
