/*
 * Static helpers that sleep while ignoring interrupts, parse decimal or 0x-prefixed hex text, and
 * format zero-padded hex. They also concatenate and slice byte arrays and report JVM and OS system
 * properties as text.
 */
package com.bixolon.jpos.util;

import java.io.ByteArrayOutputStream;

public class CommonUtility
{
    /**
     * An interrupt ends the sleep early and is discarded. Catching the exception leaves the
     * thread's interrupted status cleared.
     */
    public static void Sleep(final long millisec) {
        try {
            Thread.sleep(millisec);
        }
        catch (InterruptedException ie) {}
    }
    
    /**
     * An empty string yields 0, "0x1F" parses as hex to 31, and "31" parses as decimal. Any
     * failure, including null input reaching startsWith, is rethrown as ClassCastException.
     */
    public static int hexStringToInt(final String hexString) {
        int ret = 0;
        if ("".equals(hexString)) {
            return ret;
        }
        try {
            if (hexString.startsWith("0x") || hexString.startsWith("0X")) {
                ret = Integer.parseInt(hexString.substring(2, hexString.length()), 16);
            }
            else {
                ret = Integer.parseInt(hexString);
            }
        }
        catch (Exception e) {
            throw new ClassCastException();
        }
        return ret;
    }
    
    public static String toHexString(final long n, final int minimumHexDigits, final int substringLength) {
        final StringBuffer buffer = new StringBuffer(Long.toHexString(n));
        // When substringLength is smaller than minimumHexDigits, the digits come back with no
        // padding or truncation.
        if (substringLength < minimumHexDigits) {
            return buffer.toString();
        }
        while (buffer.length() < substringLength) {
            buffer.insert(0, '0');
        }
        // Padding to substringLength and then keeping the last minimumHexDigits characters means
        // n=0xF with 2 and 4 gives "000f" and then "0f", while n=0x1234 gives "34".
        return buffer.substring(buffer.length() - minimumHexDigits);
    }
    
    /**
     * Concatenates head then tail. A null tail returns head itself, not a copy, and a null head
     * returns a copy of tail.
     */
    public static byte[] insertTail(final byte[] head, byte[] tail) {
        if (tail == null) {
            return head;
        }
        byte[] ret;
        if (head == null) {
            ret = tail.clone();
            tail = null;
        }
        else {
            ret = new byte[head.length + tail.length];
        }
        if (head != null) {
            for (int i = 0; i < head.length; ++i) {
                ret[i] = head[i];
            }
            for (int i = 0; i < tail.length; ++i) {
                ret[i + head.length] = tail[i];
            }
        }
        return ret;
    }
    
    /**
     * Copies size bytes starting at start. It returns an empty array when buf is null or the range
     * runs past the end; for example, length 10 with start 8 and size 3 gives an empty array.
     */
    public static byte[] subBytes(final byte[] buf, final int start, final int size) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (buf != null && buf.length > start && buf.length >= start + size) {
            baos.write(buf, start, size);
        }
        return baos.toByteArray();
    }
    
    public static boolean isX64Java() {
        final String sun_arch_data_model = System.getProperty("sun.arch.data.model");
        // Throws NullPointerException if the JVM does not set sun.arch.data.model.
        final boolean is64 = sun_arch_data_model.equals("64");
        return is64;
    }
    
    public static String getOSInformation() {
        String OS = "";
        OS = OS + "OS:" + System.getProperty("os.name") + "\r\n";
        // The data model, such as 64, is appended directly after the VM version with no separator.
        OS = OS + "JVM:" + System.getProperty("java.vm.version") + System.getProperty("sun.arch.data.model") + "\r\n";
        OS = OS + "ClassPath:" + System.getProperty("java.class.path") + "\r\n";
        return OS;
    }
    
    public static String getJavaBitsString() {
        return System.getProperty("sun.arch.data.model");
    }
}
