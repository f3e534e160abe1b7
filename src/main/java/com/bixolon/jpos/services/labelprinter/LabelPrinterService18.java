/*
 * Adds the statistics capability flags and the three statistics methods on top of
 * LabelPrinterService17. The capabilities decide the outcome: reset and update need both flags,
 * and retrieve needs only capStatisticsReporting. When allowed, each method only writes a trace
 * entry. When not allowed, each throws JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.labelprinter;

import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService18;

public class LabelPrinterService18 extends LabelPrinterService17 implements POSPrinterService18 {
    public boolean getCapStatisticsReporting() {
        return capStatisticsReporting;
    }

    public boolean getCapUpdateStatistics() {
        return capUpdateStatistics;
    }

    public void resetStatistics(String statisticsBuffer) throws JposException {
        // Both capabilities must be set. If either is false, the call fails before anything is
        // logged.
        if(capStatisticsReporting && capUpdateStatistics) {
            ServiceTracer.getInstance().writeLog(logicalName, this, "resetStatistics");
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
        }
    }

    public void updateStatistics(String statisticsBuffer) throws JposException {
        if(capStatisticsReporting && capUpdateStatistics) {
            ServiceTracer.getInstance().writeLog(logicalName, this, "updateStatistics");
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
        }
    }

    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
    	// The call is logged before the capability check, so a rejected call still leaves a trace
    	// entry, and an error entry follows it.
    	ServiceTracer.getInstance().writeLog(logicalName, this, "retrieveStatistics");
        
        if (!capStatisticsReporting) {
            JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
            ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
            throw e;
        }
    }
}
