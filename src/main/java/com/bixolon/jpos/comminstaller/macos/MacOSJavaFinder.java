/*
 * On macOS, reports only the Java home of the running JVM, kept if the directory exists and passes
 * the inherited minimum version check. The architecture and JDK flags do not change the result,
 * which holds zero or one path.
 */
package com.bixolon.jpos.comminstaller.macos;

import com.bixolon.jpos.comminstaller.common.IJavaFinder;
import com.bixolon.jpos.comminstaller.common.JavaFinder;
import com.bixolon.jpos.util.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MacOSJavaFinder extends JavaFinder implements IJavaFinder {
	
	@Override
	public List<String> getJVMList(double minimumVersion, boolean isX64, boolean includeJDK) {
		
		List<String> jreList = new ArrayList<String>();
		jreList.add(SystemProperties.getJavaHomePath());
		
		List<String> result = new ArrayList<String>();
		
		for (int i=0; i < jreList.size(); i++) {
			if (new File(jreList.get(i)).exists())
			if (checkMinimumVersion(jreList.get(i), minimumVersion)) {
				result.add(jreList.get(i));
			}
		}
		return result;
	}
}
