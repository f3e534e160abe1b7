package com.bixolon.jpos.services.printers;

public class PrinterCommandManager extends PrinterPropertyManager {

    /**
     * String.getBytes() uses the JVM default charset, so non-ASCII logo text can give different
     * bytes on different platforms.
     */
    public synchronized byte[] getTopLogoByteArray() {
        return this.topLogo.getBytes();
    }

    public synchronized byte[] getBottomLogoByteArray() {
        return this.bottomLogo.getBytes();
    }

    public synchronized byte[] getPagemodeHorizontalPositionCommand() {
        int horizontalPosition = getPageModeHorizontalPosition();
        // ESC $ takes the position as low byte then high byte. For example, 300 dots gives 0x2C,
        // 0x01. Values above 65535 lose their upper bits in the byte cast.
        return new byte[] { 0x1B, 0x24, (byte) (horizontalPosition % 256), (byte) (horizontalPosition / 256) };
    }

    public synchronized byte[] getPageModePrintAreaCommand() {
        // ESC W: origin x/y from the current page mode position, width/height
        // from the 3rd and 4th values of the print area, each as low/high byte
        String[] area = getPageModePrintArea().split(",");
        int horizontalPosition = getPageModeHorizontalPosition();
        int verticalPosition = getPageModeVerticalPosition();
        // All four values use the same low/high byte split as ESC $, which gives ten bytes in
        // total. The print area must have at least four comma-separated numeric entries, or
        // indexing or parsing throws.
        return new byte[] { 0x1B, 0x57, (byte) (horizontalPosition % 256), (byte) (horizontalPosition / 256), (byte) (verticalPosition % 256), (byte) (verticalPosition / 256), (byte) (Integer.parseInt(area[2]) % 256), (byte) (Integer.parseInt(area[2]) / 256), (byte) (Integer.parseInt(area[3]) % 256), (byte) (Integer.parseInt(area[3]) / 256) };
    }

    public synchronized byte[] getPageModePrintDirectionCommand() {
        int pageModePrintDirection = getPageModePrintDirection();
        // The property counts from 1 and the command byte counts from 0, so direction 1 sends 0.
        return new byte[] { 0x1B, 0x54, (byte) (pageModePrintDirection - 1) };
    }

    public synchronized byte[] getPageModeVerticalPositionCommand() {
        int pageModeVerticalPosition = getPageModeVerticalPosition();
        return new byte[] { 0x1D, 0x24, (byte) (pageModeVerticalPosition % 256), (byte) (pageModeVerticalPosition / 256) };
    }

    // Set Font: ESC ! n
    // n = 0 when the current line chars match the first entry of the line
    // chars list, otherwise n = 1
    public synchronized byte[] getDefaultSelectFontCommand() {

        byte[] temp = new byte[3];
        temp[0] = 0x1B;
        temp[1] = 0x21;

        // An empty list still splits into one empty entry. That entry never matches, so n = 1.
        String[] list = getRecLineCharsList().split(",");

        if (list[0].equalsIgnoreCase(Integer.toString(getRecLineChars()))) {
            temp[2] = 0x00;
        } else {
            temp[2] = 0x01;
        }

        return temp;
    }

}
