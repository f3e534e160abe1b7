/*
 * Keeps JposEntry objects in a Hashtable keyed by logical device name, and lets the editor query,
 * add and remove them. Loading and saving go through a JposXmlRegPopulator: load replaces the
 * whole map with the populator's entries, while save and saveAs hand the populator a snapshot of
 * the current entries. The list methods return logical names rather than entries, sorted by a
 * LogicalNameComparator that is given this registry.
 */
package com.bixolon.jpos.jclutility.editor.xml;

import com.bixolon.jpos.prop.PropUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JposEntryRegistry
{
    public Hashtable jposEntries = new Hashtable();

    private JposXmlRegPopulator populator = null;

    public JposEntryRegistry()
    {
        populator = new JposXmlRegPopulator();
    }

    public JposEntryRegistry(JposXmlRegPopulator populator)
    {
        this.populator = populator;
    }

    public boolean hasJposEntry(String logicalDeviceName)
    {
        return jposEntries.containsKey(logicalDeviceName);
    }

    public Enumeration getEntries()
    {
        // Copies into a new Vector so the returned Enumeration walks a snapshot rather than the
        // live table.
        Vector<JposEntry> vector = new Vector<JposEntry>();
        for (Enumeration e = jposEntries.elements(); e.hasMoreElements(); )
        {
            vector.addElement((JposEntry)e.nextElement());
        }
        return vector.elements();
    }

    public Vector getEntriesList()
    {
        Vector vector = new Vector();
        for (Enumeration e = jposEntries.elements(); e.hasMoreElements(); )
        {
            JposEntry entry = (JposEntry)e.nextElement();
            vector.addElement(entry.getLogicalDeviceName());
        }
        Collections.sort(vector, new LogicalNameComparator(this));
        return vector;
    }

    public Vector getEntriesList(String filter)
    {
        Vector vector = new Vector();
        for (Enumeration e = jposEntries.elements(); e.hasMoreElements(); )
        {
            JposEntry entry = (JposEntry)e.nextElement();
            // Matches the filter exactly, case included, against the text of the entry's
            // deviceCategory property; for example, the filter "POSPrinter" keeps only printer
            // entries.
            if (filter.equals(entry.getPropertyValue("deviceCategory").toString()))
            {
                vector.addElement(entry.getLogicalDeviceName());

            }
        }
        Collections.sort(vector, new LogicalNameComparator(this));
        return vector;
    }

    public Vector getSupportedCDWPrinterEntriesList()
    {
        Vector vector = new Vector();
        for (Enumeration e = jposEntries.elements(); e.hasMoreElements(); )
        {
            JposEntry entry = (JposEntry)e.nextElement();
            // Keeps POSPrinter entries whose LINKED_CDW value, looked up through PropUtil under
            // the entry's NAME property, parses as true; parseBoolean ignores case and gives false
            // for any other text.
            if ("POSPrinter".equals(entry.getPropertyValue("deviceCategory").toString()) &&
                Boolean.parseBoolean(PropUtil.getValue("com.bixolon.jpos.device.prop.", entry.getPropertyValue("NAME").toString(), "LINKED_CDW", "true")))
            {
                vector.addElement(entry.getLogicalDeviceName());

            }
        }
        Collections.sort(vector, new LogicalNameComparator(this));
        return vector;
    }


    public JposEntry getJposEntry(String logicalDeviceName)
    {
        return (JposEntry)jposEntries.get(logicalDeviceName);
    }

    public void addJposEntry(String logicalDeviceName, JposEntry entry)
    {
        // Replaces any entry already stored under the same name.
        jposEntries.put(logicalDeviceName, entry);
    }

    public void addJposEntry(JposEntry entry)
    {
        addJposEntry(entry.getLogicalDeviceName(), entry);
    }

    public void removeJposEntry(String logicalDeviceName)
    {
        if ((JposEntry)jposEntries.get(logicalDeviceName) != null)
        {
            jposEntries.remove(logicalDeviceName);
        }
    }

    public void save() throws IOException
    {
        populator.save(getEntries());
    }

    public void saveAs(String fileName) throws IOException
    {
        populator.saveAs(getEntries(), fileName);
    }

    public JposXmlRegPopulator getJposRegPopulator()
    {
        return populator;
    }

    public void load(String fileName)
    {
        populator.load(fileName);

        // add saved entries to the jpos registry
        jposEntries.clear();
        // Rebuilds the map from the populator's freshly loaded entries, keyed by each entry's
        // logicalName property rather than by getLogicalDeviceName.
        Enumeration entries = populator.getEntries();
        while (entries.hasMoreElements())
        {
            // An entry whose cast or insert throws is dropped silently, and the loop goes on with
            // the remaining entries.
            try
            {
                JposEntry jposEntry = (JposEntry)entries.nextElement();
                jposEntries.put(jposEntry.getPropertyValue("logicalName"), jposEntry);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void clear()
    {
        // Resets the populator through load before emptying the local map.
        populator.load("");
        jposEntries.clear();
    }

}
