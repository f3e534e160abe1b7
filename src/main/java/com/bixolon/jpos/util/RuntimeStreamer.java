/*
 * Runs an external program and returns its standard output followed by its standard error as text.
 * Each stream is drained by its own thread, so the process cannot stall on a full pipe while the
 * caller waits. execute starts both readers, waits for the process to exit, joins the readers,
 * then concatenates their collected text.
 */
package com.bixolon.jpos.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RuntimeStreamer extends Thread
{
    InputStream stream;
    String output;
    
    public RuntimeStreamer(final InputStream stream) {
        this.stream = stream;
        this.output = "";
    }
    
    /**
     * Complete only after run has finished. execute reads it after join, which also makes the
     * writes from run visible to the caller.
     */
    public String contents() {
        return this.output;
    }
    
    @Override
    public void run() {
        try {
            final InputStreamReader inputStreamReader = new InputStreamReader(this.stream);
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is re-terminated with "\n", so CRLF output becomes LF and the last
                // line always ends with a newline.
                this.output = String.valueOf(this.output) + line + "\n";
            }
        }
        catch (IOException ioe) {
            // On a read failure, the text gathered so far stays in output.
            ioe.printStackTrace();
        }
    }
    
    public static String execute(final String[] command) {
        try {
            // Each array element is one argument with no shell parsing. The single-string overload
            // therefore passes the whole string as the program name.
            final Process process = Runtime.getRuntime().exec(command);
            final RuntimeStreamer output = new RuntimeStreamer(process.getInputStream());
            final RuntimeStreamer error = new RuntimeStreamer(process.getErrorStream());
            output.start();
            error.start();
            process.waitFor();
            // wait until both readers have consumed their streams
            output.join();
            error.join();
            return String.valueOf(output.contents()) + error.contents();
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }
    
    public static String execute(final String command) {
        final String[] commands = { command };
        return execute(commands);
    }
}
