/*
 * Runs a CheckHealth request on a cash drawer service by level. Levels 1 and 2 both record as
 * check-health text whether the drawer is open. Level 3 shows an interactive dialog, and any other
 * level fails with JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.cashdrawer.command;

import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;

import jpos.JposConst;
import jpos.JposException;

/**
 * Runs the CheckHealth command of the CashDrawer service.
 */

public class CashDrawerCheckHealth {

	
	public static void execute(int level, Object obj) throws JposException {

		
		StandardCashdrawerService service = (StandardCashdrawerService) obj;
		
		switch (level) {
        case 1:  // Internal Level
        	if(service.getDrawerOpened())
        		service.setCheckHealthText("CashDrawer opened!!");
        	else
        		service.setCheckHealthText("CashDrawer closed!!");  
            break;
        case 2:  // External Level
        	if(service.getDrawerOpened())
        		service.setCheckHealthText("CashDrawer opened!!");
        	else
        		service.setCheckHealthText("CashDrawer closed!!");  
        	                
            break;
        case 3:  // Interactive Level
        	
        	// The status thread starts before doModal, which blocks until the dialog is hidden,
        	// and stops only after it returns.
        	CashdrawerWindow chw = new CashdrawerWindow(service);
        	chw.runCheckStatusThread();
        	chw.doModal();
        	chw.stopCheckStatusThread();
        	
            break;

        default:
             throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong level");
    }
		
	}

}
