/*
 * Builds a service instance by reflection from the class named in the entry's serviceClass
 * property, then attaches the entry to it before returning it to the JavaPOS loader. Failing to
 * find or construct the class becomes a JposException with code 104 that carries the cause.
 */
package com.bixolon.jpos.services.create;

import com.bixolon.jpos.services.common.BaseOfService;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * 建立JPOS Service Instance。
 */
public class BixolonJposServiceInstanceFactory implements JposServiceInstanceFactory {

    /**
     * 建立各个不同类型Service Instance。
     *
     * @param logicalName
     *            设备的逻辑名称
     * @param entry
     *            装置中任意属性用户可以更改该属性以及属性值，具体说明见各装置property
     */
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        JposServiceInstance jsi = null;
        // A missing property fails early with code 104 and no message.
        if (!entry.hasPropertyWithName("serviceClass")) {
            throw new JposException(104);
        }
        try {
            String serviceClassName;
            Class<?> serviceClass;
            serviceClassName = (String) entry.getPropertyValue("serviceClass");
            serviceClass = Class.forName(serviceClassName);
            // newInstance needs an accessible no-argument constructor on the named class.
            jsi = (JposServiceInstance) serviceClass.newInstance();
            // The cast assumes the class extends BaseOfService, so that the entry can be set
            // through its setter.
            BaseOfService bs = (BaseOfService) jsi;
            bs.setJposEntry(entry);
        } catch (ClassNotFoundException cnf) {
            throw new JposException(104, "Service class not found", cnf);
        } catch (InstantiationException ie) {
            throw new JposException(104, "Service class could not be instantiated", ie);
        } catch (IllegalAccessException iae) {
            throw new JposException(104, "Service class constructor not accessible", iae);
        }
        return jsi;
    }
}
