/*
 * Inspects a Java runtime by running its java executable with -version and reading the output.
 * isX64 looks for "64-BIT" in that text, and checkMinimumVersion parses the first quoted version
 * string. verifiedJVM and getDefaultJVM combine an existence check with the version check and
 * raise InstallerException on failure. getJVMList here returns null, and the installer turns that
 * into an empty list.
 */
package com.bixolon.jpos.comminstaller.common;

import com.bixolon.jpos.util.OSSpecificSystemProperties;
import com.bixolon.jpos.util.RuntimeStreamer;
import com.bixolon.jpos.util.SystemProperties;

import java.io.File;
import java.util.List;

public class JavaFinder implements IJavaFinder {
	
	public boolean isX64(String targetJREPath) {
		String binPath = OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath);
		
		String versionInfo = RuntimeStreamer.execute(new String[]{binPath, "-version"});
	    // Matching is case-insensitive because the output is upper-cased first.
	    return versionInfo.toUpperCase().contains("64-BIT");
	}
	
	protected boolean checkMinimumVersion(String targetJREPath, double minimumVersion) {
		String binPath = OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath);
		
		String versionInfo = RuntimeStreamer.execute(new String[]{binPath, "-version"});
		// The version is the text between the first pair of double quotes; output without a quote
		// gives fewer than 2 tokens and fails the check.
		String[] tokens = versionInfo.split("\"");
		if(tokens.length < 2)
			return false;
		
		// parse the longest numeric prefix of the quoted version string
		double currentVersion = minimumVersion;
		boolean parseSuccess = false;
        int idx = tokens[1].length();
        
        // The prefix is shortened one character at a time until it parses: "1.8.0_292" fails down
        // to "1.8.0" and "1.8.", then "1.8" gives 1.8, and "11.0.2" stops at "11.0".
        while(!parseSuccess&&idx>0){
            try{
                currentVersion = Double.parseDouble(tokens[1].substring(0, idx--));
                parseSuccess = true;
            }catch(NumberFormatException e){
                
            }
        }        
			
		// A string with no numeric prefix at all fails, as does any version below the minimum.
		if(!parseSuccess || Double.compare(currentVersion, minimumVersion)<0){
			return false;
		}
			
		return true;
	}
	
	public void verifiedJVM(double minimumVersion,String jrePath) throws InstallerException {
	    
	    if(!(new File(jrePath)).exists())
	        throw new InstallerException("not exist java files : " + jrePath);
	    
	    if(!checkMinimumVersion(jrePath, minimumVersion))
            throw new InstallerException("required java version " + minimumVersion + " or higher.");
	}
	
	/**
	 * Uses the runtime this program itself runs on; the existence check comes first, so a missing
	 * path is reported before any version is read.
	 */
	public String getDefaultJVM(double minimumVersion, boolean isX64) throws InstallerException {
		String defaultJVM = "";
		
		defaultJVM = SystemProperties.getJavaHomePath();
		if(!(new File(defaultJVM)).exists()) {
            throw new InstallerException("not exist java files : " + defaultJVM);
		}
		
		if(!checkMinimumVersion(defaultJVM, minimumVersion)) {
            throw new InstallerException("required java version " + minimumVersion + " or higher.");
		}
		
		return defaultJVM;
	}

    /**
     * override by child java finder
     */
    public List<String> getJVMList(double minimumVersion, boolean isX64, boolean includeJDK) {
        return null;
    }
}
