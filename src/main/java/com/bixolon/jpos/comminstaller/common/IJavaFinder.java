/*
 * Finds JVMs: tells a path's bitness, verifies a version, and gives a default JVM or a list
 * meeting a minimum version.
 */
package com.bixolon.jpos.comminstaller.common;

import java.util.List;

/**
 * Java Virtual Machine을 찾는 Interface
 */
public interface IJavaFinder {

	public boolean isX64(String path);

	public void verifiedJVM(double minimumVersion, String path)
			throws InstallerException;

	public String getDefaultJVM(double minimumVersion, boolean isX64Java)
			throws InstallerException;

	public List<String> getJVMList(double minimumVersion, boolean isX64Java,
			boolean includeJDK);

}
