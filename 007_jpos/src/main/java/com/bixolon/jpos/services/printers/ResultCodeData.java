/*
 * Pairs a JavaPOS result code with its extended code; the no-argument form starts as JPOS_SUCCESS
 * with 0.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;

class ResultCodeData
{
	public int resultCode;
	public int resultCodeExtended;
	
	public ResultCodeData()
	{
		resultCode = JposConst.JPOS_SUCCESS;
		resultCodeExtended = 0;
	}
	public ResultCodeData(int resultCode, int resultCodeExtended)
	{
		this.resultCode = resultCode;
		this.resultCodeExtended = resultCodeExtended;
	}
}
