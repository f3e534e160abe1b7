/*
 * Holds a resultCode and resultCodeExtended pair as public mutable fields; the no-argument
 * constructor starts both at zero.
 */
package com.bixolon.jpos.services.printers;

/**
 *
 * resultCodeData object
 *
 *
 */
public class ResultCodeData
{
	public int resultCode;

	public int resultCodeExtended;

	public ResultCodeData(){
		resultCode = 0;
		resultCodeExtended=0;
	}
	public ResultCodeData(int resultCode, int resultCodeExtended){
		this.resultCode = resultCode;
		this.resultCodeExtended = resultCodeExtended;
	}
}
