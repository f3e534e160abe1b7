/*
 * Shared constants for the installer: minimum Java version, library folder name, dialog title, and
 * the main classes and base file names of the three generated launch scripts.
 */
package com.bixolon.jpos.comminstaller.common;

public interface CommInstallerConst {
	
	public static final double minimumJavaVersion = 1.5;
	public static final String libraryPath = "lib";
	public static final String MessageBoxTitle = "BIXOLON Communication Installer";
	
	public static final String JCLUtilityJarPackageClass 		= "com.bixolon.jpos.jclutility.editor.ConfigurationUtilityMain";
	public static final String TestProgramJarPackageClass 		= "com.bixolon.jpos.test.TestMainFrame";
	public static final String CheckHealthJarPackageClass 		= "com.bixolon.jpos.checkhealth.CheckHealth";
	
	/**
	 * Base names only; CommunicationFiles appends ".bat" on Windows or ".sh" elsewhere when it
	 * writes each script.
	 */
	public static final String TestProgramScriptFilename		= "bixolon-testprogram";
	public static final String JCLUtilityScriptFilename			= "bixolon-jclutility";
	public static final String CheckHealthScriptFilename		= "checkhealth";
	
}
