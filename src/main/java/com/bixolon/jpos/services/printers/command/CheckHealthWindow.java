/*
 * Modal Swing dialog for the interactive check-health level. Each press of its CheckHealth button
 * runs the same four status tests as the other levels, stores a full result text in the property
 * manager and shows a short result in a label. On success it also writes a device description to
 * the printer port. The constructor only stores the service, so doModal must be called to build
 * and show the window.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.PrinterPropertyManager;
import com.bixolon.jpos.services.printers.BIXOLONPrinterService;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import jpos.JposConst;
import jpos.JposException;

class CheckHealthWindow
      extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 6869185369599015904L;
    BIXOLONPrinterService printerService;
    /**
     * Created in SetPannel, so it is null until doModal has run; actionPerformed writes the short
     * result into it.
     */
    JLabel result;

    public CheckHealthWindow(BIXOLONPrinterService printerService)
    {
        this.printerService = printerService;
    }

    public void doModal()
    {
        // Order matters: setModal must come before setVisible(true), because showing a modal
        // dialog blocks here until it is hidden.
        SetWindow();
        SetPannel();
        this.setModal(true);
        this.setVisible(true);
    }

    private void SetPannel()
    {
        JPanel top = new JPanel();
        top.setBorder((new TitledBorder(new EtchedBorder(), "Result of checkHealth")));
        result = new JLabel(" ");
        top.add(result);

        JPanel bottom = new JPanel();
        JButton button = new JButton("CheckHealth");
        // Both buttons share this listener. actionPerformed tells them apart by the button label,
        // which serves as the default action command, so renaming a button changes what it does.
        button.addActionListener(this);
        bottom.add(button);
        button = new JButton("Close");
        button.addActionListener(this);
        bottom.add(button);

        Container content = this.getContentPane();
        content.setLayout(new BorderLayout());
        content.add(top, BorderLayout.NORTH);
        content.add(bottom, BorderLayout.SOUTH);
    }

    private void SetWindow()
    {
        Dimension screenSize = this.getToolkit().getScreenSize();
        this.setTitle("CheckHealth Dialog");
        this.setResizable(false);
        // Centres the fixed 200 by 130 window on screen; on a 1920 by 1080 screen, for example,
        // the origin is (960-100, 540-65) = (860, 475).
        this.setBounds(screenSize.width / 2 - 100, screenSize.height / 2 - 65, 200, 130);
        // Needed so that processWindowEvent receives WINDOW_CLOSING from the window frame.
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    @Override
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            // Hiding the dialog ends the modal wait in doModal, which lets a level-3 checkHealth
            // call return.
            this.setVisible(false);
        }
        super.processWindowEvent(e);
    }

    public void actionPerformed(ActionEvent ae)
    {
        String cmd = ae.getActionCommand();
        PrinterPropertyManager ppm = printerService.getPrinterPropertyManager();

        // Matching ignores case, and a command that is neither label does nothing.
        if( cmd.equalsIgnoreCase("CheckHealth") )
        {
            if( ppm.isCoverOpen() )
            {
                ppm.setCheckHealthText("Interactive HealthCheck: Error - Cover is open");
                result.setText("Error - Cover open");
            }
            else if( ppm.isRecEmpty() )
            {
                ppm.setCheckHealthText("Interactive HealthCheck: Error - Paper is empty");
                result.setText("Error - paper empty");
            }
            else if( ppm.isRecNearEnd() )
            {
                ppm.setCheckHealthText("Interactive HealthCheck: Error - Paper is near end");
                result.setText("Error - paper near end");
            }
            else if( ppm.getPowerState() == JposConst.JPOS_PS_OFF_OFFLINE )
            {
                // As in the non-interactive levels, only the offline case also resets the state to
                // idle. Nothing is thrown; the outcome appears only in the label and the
                // check-health text.
                ppm.setState(JposConst.JPOS_S_IDLE);
                ppm.setCheckHealthText("Interactive HealthCheck: Error - Printer power is off or offline");
                result.setText("Error - off or offline");
            }
            else
            {
                ppm.setCheckHealthText("Interactive HealthCheck: Successful");

                String message = "[Interactive HealthCheck]"+"\r\n";
                message += ppm.getDeviceServiceDescription()+"\r\n";
                message += "DeviceServiceVersion: "+ppm.getDeviceServiceVersion()+"\r\n";
                message += "PhysicalDevice: "+ppm.getPhysicalDeviceName()+"\r\n";
                try
                {
                    // ActionListener.actionPerformed cannot throw checked exceptions, so a
                    // JposException from the port write has to be caught here.
                    printerService.getCommunicationManager().writePort(message);
                }
                catch( JposException je )
                {
                }
                result.setText("Successful");
            }
        }
        else if( cmd.equalsIgnoreCase("Close") )
        {
            this.setVisible(false);
        }
    }
}
