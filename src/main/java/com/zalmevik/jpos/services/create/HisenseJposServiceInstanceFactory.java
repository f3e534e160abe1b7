/*
 * Builds a JavaPOS service object from a configuration entry: the entry's serviceClass property
 * names a class, which is loaded by reflection, created through its no-argument constructor and
 * handed the entry before being returned. A failure to load or construct the class is rethrown as
 * JposException code 104.
 */
package com.zalmevik.jpos.services.create;

import com.bixolon.jpos.services.common.BaseOfService;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class HisenseJposServiceInstanceFactory implements JposServiceInstanceFactory 
{
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException 
    {
        JposServiceInstance serviceInstance = null;

        // With no serviceClass property there is nothing to load, so this fails before any
        // reflection.
        if (!entry.hasPropertyWithName("serviceClass")) {
            throw new JposException(104);
        }
        else
        {
            try {
                String serviceClassName = null;
                serviceClassName = (String) entry.getPropertyValue("serviceClass");
                Class<?> serviceClass = Class.forName(serviceClassName);
                // The class needs an accessible no-argument constructor, or one of the catches
                // below rethrows the failure.
                serviceInstance = (JposServiceInstance)serviceClass.newInstance();
                // A loaded class that is not a BaseOfService throws an unchecked
                // ClassCastException, which these catches do not cover.
                BaseOfService bs = (BaseOfService)serviceInstance;
                bs.setJposEntry(entry);
            }
            catch (ClassNotFoundException e) { throw new JposException(104, "Service class not found", e); }
            catch (InstantiationException e) { throw new JposException(104, "Service class could not be instantiated", e); }
            catch (IllegalAccessException e) { throw new JposException(104, "Service class could not be accessed", e); }
        }

        return serviceInstance;        
    }
}
