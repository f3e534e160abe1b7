/*
 * Checked exception that carries a main and an extended integer error code plus an optional cause.
 * Every constructor delegates to the four-argument form, and the shorter ones default the extended
 * code to 0 and the message to the codes as text.
 */
package com.bixolon.jpos.trans.usb.windows;

public class UsbPortException extends Exception
{
	private static final long serialVersionUID = 1L;

	protected int errorCode;
    protected int errorCodeExtended;
    /**
     * Kept apart from the superclass cause, so getCause gives null and only getOrigException
     * returns it.
     */
    private Exception origException;

    public UsbPortException(int errorCode)
    {
        this(errorCode, 0, String.valueOf(errorCode), null);
    }

    public UsbPortException(int errorCode, int errorCodeExtended)
    {
        // The message joins both codes, so codes 5 and 7 give "5, 7".
        this(errorCode, errorCodeExtended, errorCode + ", " + errorCodeExtended, null);
    }

    public UsbPortException(int errorCode, String description)
    {
        this(errorCode, 0, description, null);
    }

    public UsbPortException(int errorCode, int errorCodeExtended, String description)
    {
        this(errorCode, errorCodeExtended, description, null);
    }

    public UsbPortException(int errorCode, String description, Exception origException)
    {
        this(errorCode, 0, description, origException);
    }

    public UsbPortException(int errorCode, int errorCodeExtended, String description, Exception origException)
    {
        super(description);
        this.errorCode = errorCode;
        this.errorCodeExtended = errorCodeExtended;
        this.origException = origException;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public int getErrorCodeExtended()
    {
        return errorCodeExtended;
    }

    public Exception getOrigException()
    {
        return origException;
    }
}
