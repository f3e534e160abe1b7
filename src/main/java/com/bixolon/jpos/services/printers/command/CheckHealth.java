/*
 * Runs the JavaPOS checkHealth request at one of three levels, using status already held by the
 * printer's property manager. Levels 1 and 2 test cover, paper empty, paper near end and power
 * state in that order, and stop at the first failure, which stores an error text and throws
 * JPOS_E_ILLEGAL. When all four tests pass, level 2 also sends a short device description to the
 * printer port. Level 3 hands the check to a modal dialog.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.PrinterPropertyManager;
import com.bixolon.jpos.services.printers.BIXOLONPrinterService;

import jpos.JposConst;
import jpos.JposException;

public class CheckHealth
{
    public static void execute(int level, Object obj)
                               throws JposException
    {
        // obj is cast without a test, so passing any other type raises ClassCastException before
        // any check runs.
        BIXOLONPrinterService printerService = (BIXOLONPrinterService)obj;
        PrinterPropertyManager ppm = printerService.getPrinterPropertyManager();

        switch( level )
        {
            case 1:
                     // Because each failed test throws, a printer with the cover open and no paper
                     // reports only the cover error.
                     if( ppm.isCoverOpen() )
                     {
                         ppm.setCheckHealthText("Internal HealthCheck: Error - Cover is open");
                         throw new JposException(JposConst.JPOS_E_ILLEGAL, "Cover is open");
                     }
                     if( ppm.isRecEmpty() )
                     {
                         ppm.setCheckHealthText("Internal HealthCheck: Error - Paper is empty");
                         throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printer's paper is empty");
                     }
                     if( ppm.isRecNearEnd() )
                     {
                         ppm.setCheckHealthText("Internal HealthCheck: Error - Paper is near end");
                         throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printer's paper is near end");
                     }
                     if( ppm.getPowerState() == JposConst.JPOS_PS_OFF_OFFLINE )
                     {
                         // Only the power failure resets the state to JPOS_S_IDLE before throwing;
                         // the other failures leave the state as it was.
                         ppm.setState(JposConst.JPOS_S_IDLE);
                         ppm.setCheckHealthText("Internal HealthCheck: Error - Printer power is off or offline");
                         throw new JposException(JposConst.JPOS_E_ILLEGAL, "Printer power is off or ofline");
                     }
                     ppm.setCheckHealthText("Internal HealthCheck: Successful");
                     break;

            case 2: 
                     {
                         if( ppm.isCoverOpen() )
                         {
                             ppm.setCheckHealthText("External HealthCheck: Error - Cover is open");
                             throw new JposException(JposConst.JPOS_E_ILLEGAL, "Cover is open");
                         }
                         if( ppm.isRecEmpty() )
                         {
                             ppm.setCheckHealthText("External HealthCheck: Error - Paper is empty");
                             throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printer's paper is empty");
                         }
                         if( ppm.isRecNearEnd() )
                         {
                             ppm.setCheckHealthText("External HealthCheck: Error - Paper is near end");
                             throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printer's paper is near end");
                         }
                         if( ppm.getPowerState() == JposConst.JPOS_PS_OFF_OFFLINE )
                         {
                             ppm.setState(JposConst.JPOS_S_IDLE);
                             ppm.setCheckHealthText("External HealthCheck: Error - Printer power is off or offline");
                             throw new JposException(JposConst.JPOS_E_ILLEGAL, "Printer power is off or ofline");
                         }
                         // The success text is stored before the port write, so if writePort
                         // throws, the JposException reaches the caller while the text still reads
                         // Successful.
                         ppm.setCheckHealthText("External HealthCheck: Successful");

                         // Four lines, each ending in CR LF, are sent as one string through
                         // writePort.
                         String message = "[External HealthCheck]"+"\r\n";
                         message += ppm.getDeviceServiceDescription()+"\r\n";
                         message += "DeviceServiceVersion: "+ppm.getDeviceServiceVersion()+"\r\n";
                         message += "PhysicalDevice: "+ppm.getPhysicalDeviceName()+"\r\n";
                         printerService.getCommunicationManager().writePort(message);
                     }
                     break;

            case 3: 
                     {
                         // This call blocks until the dialog is hidden. Results of checks run
                         // there go only to the check-health text and the dialog label, so this
                         // level returns normally whatever the printer state.
                         CheckHealthWindow chw = new CheckHealthWindow(printerService);
                         chw.doModal();
                     }
                     break;

            default:
                     // Any level other than 1 to 3, including 0 or a negative value, is rejected.
                     throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong level");
        }
    }
}
