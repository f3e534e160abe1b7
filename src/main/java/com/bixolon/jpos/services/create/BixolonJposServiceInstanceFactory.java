/*
 * Builds JavaPOS service objects for the JavaPOS loader from a configuration entry. createInstance
 * checks the runtime version and reads the entry's serviceClass property. It then loads and
 * instantiates that class through its no-argument constructor and hands the entry to it as a
 * BaseOfService. A missing property or a loading or instantiation failure becomes a JposException
 * with JPOS_E_NOSERVICE.
 */
package com.bixolon.jpos.services.create;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

import org.apache.commons.lang.SystemUtils;

public class BixolonJposServiceInstanceFactory implements JposServiceInstanceFactory {
    /**
     * JavaPOS service instance creation method<br>
     * Creates a new JavaPOS service instance according to the configuration supplied .<br>
     * Parameter:<br>
     * 		logicalName - the name of the service<br>
     * 		entry - instance of<br>
     * 		@see jpos.config.JposEntry<br>
     * Returns:<br>
     * 		instance of<br>
     * 		@see jpos.loader.JposServiceInstance<br>
     * Throws:<br>
     * 		JposException<br>
     * 		@see jpos.JposException<br>
     */
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		// Runtimes from 1.1 to 1.4 are refused with JPOS_E_ILLEGAL before any entry property is
		// read.
		if(SystemUtils.IS_JAVA_1_1 || SystemUtils.IS_JAVA_1_2 || SystemUtils.IS_JAVA_1_3 || SystemUtils.IS_JAVA_1_4)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Please update VirtualMachine to v1.5 and later");

		JposServiceInstance serviceInstance = null;
        if (!entry.hasPropertyWithName("serviceClass"))
            throw new JposException(JposConst.JPOS_E_NOSERVICE);
        
        Class<?> serviceClass = null;
        String serviceClassName = null;
        try {
			serviceClassName = (String)entry.getPropertyValue("serviceClass");
	        serviceClass = Class.forName(serviceClassName);
		} catch (ClassNotFoundException e) {
			// When the configured class is not found, a name ending in one of three printer, cash
			// drawer or MSR service suffixes is swapped for the matching Standard service class;
			// any other name is kept and fails again below.
			if(serviceClassName.endsWith("BIXOLONPrinterService"))
				serviceClassName = "com.bixolon.jpos.services.printers.StandardPrinterService";
			if(serviceClassName.endsWith("BIXOLONCashdrawerService"))
				serviceClassName = "com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService";
			if(serviceClassName.endsWith("BIXOLONMSRService"))
				serviceClassName = "com.bixolon.jpos.services.msr.StandardMSRService";
		}
        
        // The class is loaded again here whether or not the first attempt worked, so a swapped
        // fallback name gets its own attempt.
        try {
          	serviceClass = Class.forName(serviceClassName);
          	serviceInstance = (JposServiceInstance)serviceClass.newInstance();
          	((com.bixolon.jpos.services.common.BaseOfService) serviceInstance).setJposEntry(entry);
        } catch (ClassNotFoundException e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Service class not found:" + serviceClassName);
        } catch (InstantiationException e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Service class could not be instantiated:" + serviceClassName, e);
        } catch (IllegalAccessException e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Service class could not be accessed:" + serviceClassName, e);
        }

        return serviceInstance;
    }
    
}
