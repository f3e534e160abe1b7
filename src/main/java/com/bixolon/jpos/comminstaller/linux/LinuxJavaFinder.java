package com.bixolon.jpos.comminstaller.linux;

import com.bixolon.jpos.comminstaller.common.IJavaFinder;
import com.bixolon.jpos.comminstaller.common.JavaFinder;
import com.bixolon.jpos.util.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers only the running JVM's home as a candidate and keeps it if the path exists, the version
 * meets minimumVersion, and its reported architecture equals isX64. When any check fails the
 * result is an empty list, never null.
 */
public class LinuxJavaFinder extends JavaFinder implements IJavaFinder {
    @Override
    public List<String> getJVMList(double minimumVersion, boolean isX64, boolean includeJDK) {

        List<String> JREList = new ArrayList<String>();
        JREList.add(SystemProperties.getJavaHomePath());

        List<String> result = new ArrayList<String>();

        // check minimum version and compare isX64 install option and current jvm platform.
        for (int i = 0; i < JREList.size(); i++) {

            if (new File(JREList.get(i)).exists()) {
                // Architecture is read by running the candidate's java -version, the same way the
                // installer later chooses native libraries.
                if (checkMinimumVersion(JREList.get(i), minimumVersion) && (isX64 == isX64(JREList.get(i)))) {
                    result.add(JREList.get(i));
                }
            }
        }

        return result;
    }
}
