/*
 * Static JNI bindings to the native win32usb library. No method takes a handle, so every caller in
 * the process works on the same native port.
 */
package com.bixolon.jpos.trans.usb.windows;

public class Win32UsbDllMapper
{
    private static final String className = Win32UsbDllMapper.class.getSimpleName();
    
	private static final String USB_DLL_NAME = "win32usb";

	static
    {		
		try
		{
            // The name is mapped to the platform file name, such as win32usb.dll on Windows.
            System.loadLibrary(USB_DLL_NAME);
		}
		catch(UnsatisfiedLinkError e)
		{
			// Library not available; native calls will fail when used
		}
	}
	
	public native static boolean open(String vidAndpid, String vendorName, String modelName);
	public native static boolean close();
	public native static int writePort(byte[] buffer, int start, int bufferLength);
	public native static int readPort(byte[] buffer, int len);
	public native static void setReadingThreadInterval(int interval);
	public native static int readPortAvailable();
	public native static boolean isConnected();
	public native static int getErrorCode();
}
