/*
 * A checked exception for port operations that can carry a message and the exception that caused
 * it.
 */
package com.bixolon.comms.port;

/**
 * @class PortException
 * @brief 포트 전반적으로 쓰이는 예외 클래스
 */
public class PortException extends Exception{

	private static final long serialVersionUID = 1L;
	
	/**
	 * This stays null when the no-argument constructor is used.
	 */
	private Exception origException;
	
	public PortException() {
		super();
	}
	
	public PortException(String description, Exception origException){
		super(description);
		this.origException = origException;
	}

	public Exception getOrigException(){
		return this.origException;
	}
	
}
