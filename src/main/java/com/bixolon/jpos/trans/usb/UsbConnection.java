package com.bixolon.jpos.trans.usb;

import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.trans.protocol.ICommunicationPort;
import com.bixolon.jpos.trans.protocol.IPortParameters;
import com.bixolon.jpos.trans.usb.windows.UsbPort;
import com.bixolon.jpos.trans.usb.windows.UsbPortEventListener;

import java.util.EventListener;

import jpos.JposException;

import org.apache.commons.lang.SystemUtils;

/**
 * Provides an interface to manage an USB interface and communicate with a
 * peripheral device.
 *
 */
public class UsbConnection implements ICommunicationPort
{

    private UsbPort usbPort;
    private UsbParameters usbParameter;
    private UsbPortEventListener listener;
    private LogManager logMan = LogManager.getInstance();

    public UsbConnection()
    {
        this.usbPort = new UsbPort();
    }

    /**
     * Sets the connection properties.
     *
     * @param portParameter the properties.
     */
    @Override
    public synchronized void setParameter(IPortParameters portParameter)
    {
        // Any other IPortParameters type throws ClassCastException here. This must be called
        // before open(), or open() throws NullPointerException.
        usbParameter = (UsbParameters) portParameter;
    }

    /**
     * Opens this connection.
     *
     * @param timeout the timeout, in milliseconds.
     * @return true if successful, otherwise false.
     */
    @Override
    public synchronized boolean open(int timeout)
    {
        logMan.writeDebug("open in USBConnection");
        boolean ret = false;
        // Linux opens by printer model and PnP name. Other systems open by the "vid&pid" string
        // plus the vendor and model names.
        if (SystemUtils.IS_OS_LINUX)
        {
            ret = usbPort.open(usbParameter.getPrinterModel(), usbParameter.getPnPName());
        }
        else
        {
            // For example, vid "A" and pid "B" give "A&B".
            ret = usbPort.open(usbParameter.getVid() + "&" + usbParameter.getPid(),
                usbParameter.getVendorName(), usbParameter.getModelName());
        }
        return ret;
    }

    /**
     * Writes data from the specified byte array to this connection.
     *
     * @param buffer the data.
     * @return the number of bytes that were successfully written.
     * @throws JposException if the transfer fails.
     */
    @Override
    public synchronized int writePort(byte[] buffer) throws JposException
    {
        // The whole array is always sent from offset 0. A null buffer throws NullPointerException
        // before the port is touched.
        int sentSize = usbPort.writePort(buffer, 0, buffer.length);
        return sentSize;
    }

    /**
     * Reads data from this connection to the specified byte array.
     *
     * @param buffer the buffer for the data.
     * @param len the number of bytes to be read.
     * @throws JposException if the transfer fails.
     */
    @Override
    public synchronized void readPort(byte[] buffer, int offset, int len) throws JposException
    {
        usbPort.readPort(buffer, offset, len);
    }

    /**
     * Gets the number of bytes that available to read.
     *
     * @return the number of available bytes.
     * @throws JposException if an I/O error occurs.
     */
    @Override
    public synchronized int readPortAvailable() throws JposException
    {
        return usbPort.readPortAvailable();
    }

    /**
     * Adds an UsbPortEventListener to receive event notifications from this
     * connection.
     *
     * @param listener the listener to receive notifications.
     */
    @Override
    public void addPortEventListener(EventListener listener)
    {
        // A listener that is not a UsbPortEventListener throws ClassCastException before anything
        // is registered.
        this.listener = (UsbPortEventListener) listener;
        usbPort.addUsbPortEventListener(this.listener);
    }

    /**
     * Removes the set UsbPortEventListener.
     */
    @Override
    public void removePortEventListener()
    {
        // Only the most recently added listener is tracked, so only that one is removed.
        usbPort.removeUsbPortEventListener(listener);
        listener = null;
    }

    /**
     * Closes this connection.
     */
    @Override
    public void close()
    {
        usbPort.close();
        // On Linux the port is dropped after closing, so any later call on this connection throws
        // NullPointerException. Elsewhere the same UsbPort is kept and can be opened again.
        if (SystemUtils.IS_OS_LINUX)
        {
            usbPort = null;
        }
    }

    /**
     * Checks whether the connection is open.
     *
     * @return true if open, false otherwise.
     */
    @Override
    public boolean IsCTS()
    {
        // Despite its name, this reports the USB connection state, not a CTS line.
        return usbPort.isConnected();
    }

}
