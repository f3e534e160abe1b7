/*
 * Lists usable JREs on macOS. Only the running JVM's java.home is a candidate. It is returned when
 * the directory exists and passes the minimum-version check, so the result has zero or one entry.
 */
package com.bixolon.jpos.comminstaller.macos;

import com.bixolon.jpos.comminstaller.common.IJavaFinder;
import com.bixolon.jpos.comminstaller.common.JavaFinder;
import com.bixolon.jpos.comminstaller.util.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MacOSJavaFinder extends JavaFinder implements IJavaFinder {
	public List<String> getJVMList(double minimumVersion, boolean isX64, boolean includeJDK) {
		List<String> JREList = new ArrayList<String>();
		JREList.add(SystemProperties.getJavaHomePath());
		
		List<String> result = new ArrayList<String>();
		
		// Check java files & other conditions(ex : version etc. )
		for (int i=0;i<JREList.size();i++) {
			// A missing directory is dropped without error, unlike verifiedJVM, which throws.
			if ( new File(JREList.get(i)).exists() == true ) {
				if (checkMinimumVersion(JREList.get(i), minimumVersion) == true ) { 
					result.add(JREList.get(i));
				}
			} 
		}	
		
		 return result;
	}
}
