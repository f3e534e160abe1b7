/*
 * Generates launch scripts for three Java programs and maps installer file names to destination
 * paths inside a JRE. Each public create method builds the script text with a get*Script method
 * and saves it with writeScriptFile. The get*Script method writes JAVA_HOME and PATH lines, then
 * one CLASS_PATH line per jar it finds, then the java command. SystemUtils OS flags pick the
 * syntax: "export NAME" and "$NAME" on macOS and Linux, "set NAME" and "%NAME%" elsewhere.
 * getSourceFilesList and getTargetFilesList read their lists from the protected getters, which
 * return null in this class and can be overridden by subclasses.
 */
package com.bixolon.jpos.comminstaller.common;

import com.bixolon.jpos.util.OSSpecificSystemProperties;
import com.bixolon.jpos.util.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

public class CommunicationFiles implements ICommunicationFiles {

	/**
	 * Keys are substrings, not file names: a jar is picked when its name contains the key. The
	 * list order becomes the order of entries on the class path.
	 */
	private List<String> CheckHealthScriptFilesList = Arrays.asList(
        "xerces",
        "commons-lang",
        "control",
        "bixolon-common",
        "portmng",
        "portwin",
        "portlin",
        "service",
        "checkhealth",
        "icu4j");
	
	private List<String> TestProgramScriptFilesList = Arrays.asList(
        "xerces",
        "commons-lang",
        "control",
        "bixolon-common",
        "portmng",
        "portwin",
        "portlin",
        "service",
        "jclutility",
        "testprogram",
        "icu4j");
	
	private List<String> JCLUtilityScriptFilesList = Arrays.asList(
        "xerces",
        "commons-lang",
        "control",
        "bixolon-common",
        "portmng",
        "portwin",
        "portlin",
        "jclutility",
        "icu4j");

	/**
	 * The two public file-list methods call these getters without null checks, so a subclass has
	 * to return real lists.
	 */
	protected List<String> getLibraryFilesList() {
		return null;
	}

	protected List<String> getLibraryExtFilesList() {
		return null;
	}

	protected List<String> getBinSourceFilesList(boolean isX64) {
		return null;
	}

	protected List<String> getBinTargetFilesList(boolean isX64) {
		return null;
	}

	protected List<String> getinstallSourceFilesList(boolean isX64) {
		return null;
	};

	/**
	 * getTargetFilesList writes into this list in place with set, so the returned list must
	 * support set. Arrays.asList supports it; an unmodifiable list would throw.
	 */
	protected List<String> getinstallTargetFilesList(boolean isX64) {
		return null;
	};

	/**
	 * On macOS and Linux this gives <jre>/lib/amd64 or <jre>/lib/i386 depending on isX64; any
	 * other OS gets <jre>/bin. For example, "/opt/jre" with isX64 on Linux gives
	 * "/opt/jre/lib/amd64" when the separator is "/".
	 */
	private String getTargetBinDirectory(String targetJREPath, boolean isX64) {
		
		if (SystemUtils.IS_OS_MAC_OSX) {
			if (isX64)
				return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "amd64";
			else
				return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "i386";
		} else if (SystemUtils.IS_OS_LINUX) {
			if (isX64)
				return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "amd64";
			else
				return targetJREPath + SystemProperties.getFileSeparator() + "lib" + SystemProperties.getFileSeparator() + "i386";
		} 
		
		return  targetJREPath + SystemProperties.getFileSeparator() + "bin";
	}
	
	private String getScriptFileExtension() {
		
		if (SystemUtils.IS_OS_WINDOWS) {
			return ".bat";
		}
		
		// Any non-Windows OS gets ".sh", including systems that are neither macOS nor Linux.
		return ".sh";
	}
	
	/**
	 * Callers append "=value", so "CLASS_PATH" becomes "export CLASS_PATH=..." on macOS and Linux,
	 * or "set CLASS_PATH=..." elsewhere.
	 */
	private String addScriptHeader(String headerName) {
		
		if (SystemUtils.IS_OS_MAC_OSX) {
			return "export " + headerName;
		} else if (SystemUtils.IS_OS_LINUX) {
			return "export " + headerName;
		}
		
		return "set " + headerName;
	}
	
	/**
	 * Builds a variable reference so each line appends to the variable's current value: "$PATH" on
	 * macOS and Linux, "%PATH%" elsewhere.
	 */
	private String addScriptPrefixReservedString(String reservedString) {
		
		if (SystemUtils.IS_OS_MAC_OSX) {
			return "$" + reservedString;
		} else if (SystemUtils.IS_OS_LINUX) {
			return "$" + reservedString;
		}
		
		return "%" + reservedString + "%";
	}
	
	private List<String> getJCLUtilityScriptFilesList() {
		return JCLUtilityScriptFilesList;
	}
	
	private List<String> getTestProgramScriptFilesList() {
		return TestProgramScriptFilesList;
	}

	private List<String> getCheckHealthScriptFilesList() {
		 return CheckHealthScriptFilesList;
	}
	
	/**
	 * Scans "lib" (the libraryPath given) and then "jcl". For each key it emits a line of the form
	 * "<header>=<ref>" + path separator + folder + file separator + jar + path separator. Each
	 * line re-reads the variable, so the class path grows one jar per line.
	 */
	private StringBuilder getJCLUtilityClassPathScript(String libraryPath) {
		StringBuilder script = new StringBuilder();

		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);
		List<String> scriptFilesList = getJCLUtilityScriptFilesList();
		
		int i, j;
		for (i = 0; i < scriptFilesList.size(); i++) {
			for (j = 0; j < libFiles.size(); j++) {
				// Substring match: "control" matches any file whose name contains it. A file whose
				// name holds two keys is added once for each key.
				if (libFiles.get(j).contains(scriptFilesList.get(i)) == true) {
					script.append(addScriptHeader("CLASS_PATH") + "=" + 
							addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + 
							libraryPath + SystemProperties.getFileSeparator() + libFiles.get(j) + SystemProperties.getPathSeparator() +
							SystemProperties.getLFString());
					// Only the first matching file, in listing order, is taken for each key.
					break;
				}
			}
		}

		// A relative folder, so it resolves against the working directory. The same relative path
		// is written into the script, so it resolves against wherever the script is run.
		libraryPath = "jcl";
		List<String> jclFiles = getFileListInDirectory(libraryPath, false, 0);
		for (i = 0; i < scriptFilesList.size(); i++) {
			for (j = 0; j < jclFiles.size(); j++) {
				if (jclFiles.get(j).contains(scriptFilesList.get(i)) == true) {
					script.append(addScriptHeader("CLASS_PATH") + "=" + 
							addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + 
							libraryPath + SystemProperties.getFileSeparator() + jclFiles.get(j) + SystemProperties.getPathSeparator() +
							SystemProperties.getLFString());
					break;
				}
			}
		}

		return script;
	}
	
	/**
	 * Same matching as the configuration utility, over three folders in turn: the given library
	 * folder, then "jcl", then "test". Each folder is matched against the full test-program key
	 * list.
	 */
	private StringBuilder getTestProgramClassPathScript(String libraryPath) {
		StringBuilder script = new StringBuilder();

		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);
		List<String> scriptFilesList = getTestProgramScriptFilesList();
		
		int i, j;
		for (i = 0; i < scriptFilesList.size(); i++) {
			for (j = 0; j < libFiles.size(); j++) {
				if (libFiles.get(j).contains(scriptFilesList.get(i)) == true) {
					script.append(addScriptHeader("CLASS_PATH") + "=" + 
							addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + 
							libraryPath + SystemProperties.getFileSeparator() + libFiles.get(j) + SystemProperties.getPathSeparator() +
							SystemProperties.getLFString());
					break;
				}
			}
		}

		libraryPath = "jcl";
		List<String> jclFiles = getFileListInDirectory(libraryPath, false, 0);
		for (i = 0; i < scriptFilesList.size(); i++) {
			for (j = 0; j < jclFiles.size(); j++) {
				if (jclFiles.get(j).contains(scriptFilesList.get(i)) == true) {
					script.append(addScriptHeader("CLASS_PATH") + "=" + 
							addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + 
							libraryPath + SystemProperties.getFileSeparator() + jclFiles.get(j) + SystemProperties.getPathSeparator() +
							SystemProperties.getLFString());
					break;
				}
			}
		}

		libraryPath = "test";
		List<String> testFiles = getFileListInDirectory(libraryPath, false, 0);
		for (i = 0; i < scriptFilesList.size(); i++) {
			for (j = 0; j < testFiles.size(); j++) {
				if (testFiles.get(j).contains(scriptFilesList.get(i)) == true) {
					script.append(addScriptHeader("CLASS_PATH") + "=" + 
							addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + 
							libraryPath + SystemProperties.getFileSeparator() + testFiles.get(j) + SystemProperties.getPathSeparator() +
							SystemProperties.getLFString());
					break;
				}
			}
		}

		return script;
	}

    /**
     * Matches the health-check keys against the given library folder and then "test"; it does not
     * scan "jcl".
     */
    private StringBuilder getCheckHealthClassPathScript(String libraryPath) {
		StringBuilder script = new StringBuilder();
		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);
		List<String> scriptFilesList = getCheckHealthScriptFilesList();
		
		int i, j;
		for (i = 0; i < scriptFilesList.size(); i++) {
			for (j = 0; j < libFiles.size(); j++) {
				if (libFiles.get(j).contains(scriptFilesList.get(i)) == true) {
					script.append(addScriptHeader("CLASS_PATH") + "=" + 
							addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + 
							libraryPath + SystemProperties.getFileSeparator() + libFiles.get(j) + SystemProperties.getPathSeparator() +
							SystemProperties.getLFString());
					break;
				}
			}
		}

		libraryPath = "test";
		List<String> testFiles = getFileListInDirectory(libraryPath, false, 0);
		for (i = 0; i < scriptFilesList.size(); i++) {
			for (j = 0; j < testFiles.size(); j++) {
				if (testFiles.get(j).contains(scriptFilesList.get(i)) == true) {
					script.append(addScriptHeader("CLASS_PATH") + "=" + 
							addScriptPrefixReservedString("CLASS_PATH") + 
							SystemProperties.getPathSeparator() + 
							libraryPath + SystemProperties.getFileSeparator() + testFiles.get(j) + SystemProperties.getPathSeparator() +
							SystemProperties.getLFString());
					break;
				}
			}
		}
		
		return script;
    }
	
	/**
	 * The line order matters. JAVA_HOME is set before PATH references it, and CLASS_PATH is built
	 * before the java command uses it. "echo off" is written on every OS.
	 */
	private StringBuilder getJCLUtilityScript(String targetJREPath, String libraryPath) {
		StringBuilder script = new StringBuilder();
		
		script.append("echo off" + SystemProperties.getLFString());
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath + SystemProperties.getLFString());
		script.append(addScriptHeader("PATH") + "=" + 
						addScriptPrefixReservedString("PATH") +
						SystemProperties.getPathSeparator() + 
						addScriptPrefixReservedString("JAVA_HOME") +
						SystemProperties.getFileSeparator() +
						"bin" + SystemProperties.getLFString());
		// The class-path block already ends each line with a line feed; the extra one adds a blank
		// line before the java command.
		script.append(getJCLUtilityClassPathScript(libraryPath) + SystemProperties.getLFString());
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp " + 
						addScriptPrefixReservedString("CLASS_PATH") + " " +
						CommInstallerConst.JCLUtilityJarPackageClass + SystemProperties.getLFString());
		
		return script;
	}	

	private StringBuilder getTestProgramScript(String targetJREPath, String libraryPath) {
		StringBuilder script = new StringBuilder();

		script.append("echo off" + SystemProperties.getLFString());
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath + SystemProperties.getLFString());
		script.append(addScriptHeader("PATH") + "=" + 
						addScriptPrefixReservedString("PATH") +
						SystemProperties.getPathSeparator() + 
						addScriptPrefixReservedString("JAVA_HOME") +
						SystemProperties.getFileSeparator() +
						"bin" + SystemProperties.getLFString());
		script.append(getTestProgramClassPathScript(libraryPath) + SystemProperties.getLFString());
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp " + 
						addScriptPrefixReservedString("CLASS_PATH") + " " +
						CommInstallerConst.TestProgramJarPackageClass + SystemProperties.getLFString());
		
		return script;
	}

	private StringBuilder getCheckHealthScript(String targetJREPath, String libraryPath) {
		StringBuilder script = new StringBuilder();

		script.append("echo off" + SystemProperties.getLFString());
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath + SystemProperties.getLFString());
		script.append(addScriptHeader("PATH") + "=" + 
						addScriptPrefixReservedString("PATH") +
						SystemProperties.getPathSeparator() + 
						addScriptPrefixReservedString("JAVA_HOME") +
						SystemProperties.getFileSeparator() +
						"bin" + SystemProperties.getLFString());
		script.append(getCheckHealthClassPathScript(libraryPath) + SystemProperties.getLFString());		
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp " + 
						addScriptPrefixReservedString("CLASS_PATH") + " " +
						CommInstallerConst.CheckHealthJarPackageClass + OSSpecificSystemProperties.getBatchParametes(2) + SystemProperties.getLFString());
		
		return script;
	}	

	/**
	 * The file name is relative, so the script lands in the working directory and replaces any
	 * existing file of that name.
	 */
	private void writeScriptFile(String filename, byte[] script) throws IOException {
		File f = null;
		FileOutputStream fos = null;
	
		f = new File(filename);
		fos = new FileOutputStream(f);
		fos.write(script);
		if (fos != null)
			fos.close();
	
		// Only Linux gets the executable bit. Runtime.exec starts chmod and returns without
		// waiting for it to finish.
		if (SystemUtils.IS_OS_LINUX)
			Runtime.getRuntime().exec("/bin/chmod 755 " + filename);
	}
	
	private String getTargetLibraryDirectory(String targetJREPath) {
		return targetJREPath + SystemProperties.getFileSeparator() + "lib";
	}
	
	private String getTargetLibraryExtDirectory(String targetJREPath) {
		return getTargetLibraryDirectory(targetJREPath) + SystemProperties.getFileSeparator() + "ext";
	}
	
	/**
	 * Returns bare file names, not paths, of the regular files in the folder. If listFiles returns
	 * null, for example when the folder does not exist, the list is empty, so a missing "jcl" or
	 * "test" folder adds no lines. The listFiles order decides which file wins when several match
	 * one key.
	 */
	@SuppressWarnings("unused")
	private List<String> getFileListInDirectory(String path, boolean recursive, int depth) {
		List<String> files = new ArrayList<String>();

		File dir = new File(path);
		File[] fileList = dir.listFiles();

		try {
			for (int i = 0; fileList != null && i < fileList.length; i++) {
				File file = fileList[i];
				if (file.isFile()) {
					
					String relativeFilePath = "";
					File pathFile = file;
					
					int recurDepth = depth;
					while (recurDepth > 0) {
						pathFile = pathFile.getParentFile();
						relativeFilePath = pathFile.getName() + SystemProperties.getFileSeparator() + relativeFilePath;
						recurDepth--;
					}
					
					relativeFilePath = relativeFilePath + file.getName();
					files.add(file.getName());
				} else if (recursive == true && file.isDirectory()) {
					// The names collected by this call are not added to files.
					getFileListInDirectory(file.getCanonicalPath().toString(), recursive, depth+1);
				}
			}
		} catch (IOException e) {
		}

		return files;
	}

	/**
	 * Joins each name to sourceDir with the file separator. For example, "src" and "a.dll" give
	 * "src" + separator + "a.dll".
	 */
	public String[] getSourceFilesList(String sourceDir, boolean isX64) {
		List<String> filesList = getinstallSourceFilesList(isX64);
		String[] list = null;
		
		list = new String[filesList.size()];
		
		int i;
		for (i = 0; i < list.length; i++) {
			list[i] = sourceDir + SystemProperties.getFileSeparator() + filesList.get(i);  
		}
		
		return list;
	}

	/**
	 * Replaces each bare name with its full destination path, keeping its position through idx.
	 * The checks run in the order lib, lib/ext, bin directory, and a later match overwrites an
	 * earlier one, so a name in both the library list and the bin list ends up in the bin
	 * directory. A name found in no list stays bare. Example: "x.jar" in the library list with JRE
	 * "/j" becomes "/j/lib/x.jar" when the separator is "/".
	 */
	public String[] getTargetFilesList(String targetJREPath, boolean isX64) {
		List<String> li = getinstallTargetFilesList(isX64);
		Iterator<String> iter = li.iterator();
		int idx = 0;
		
		while (iter.hasNext()) {
			String filename = iter.next();
			
			// The lookups use the original name taken from the iterator, so a replacement made
			// earlier in this pass does not affect the next check.
			if (getLibraryFilesList().contains(filename))
				li.set(idx, getTargetLibraryDirectory(targetJREPath) + SystemProperties.getFileSeparator() + filename);			
			
			if (getLibraryExtFilesList().contains(filename))
				li.set(idx, getTargetLibraryExtDirectory(targetJREPath) + SystemProperties.getFileSeparator() + filename);
			
			if (getBinTargetFilesList(isX64).contains(filename))
				li.set(idx, getTargetBinDirectory(targetJREPath, isX64) + SystemProperties.getFileSeparator() + filename);
			
			idx++;
			
		}
		
		// set does not change the list's size, so the iterator stays valid through the whole pass.
		return li.toArray(new String[li.size()]);
	}
	
	/**
	 * Writes the test-program script in the working directory. getBytes encodes it with the
	 * platform default charset.
	 */
	public void createTestProgramScript(String targetJREPath, String libraryPath) throws IOException {
		String testProgramScript = null;
		
		testProgramScript  = getTestProgramScript(targetJREPath, libraryPath).toString();
		writeScriptFile(CommInstallerConst.TestProgramScriptFilename + getScriptFileExtension(), testProgramScript.getBytes());
	}
	
	/**
	 * Same steps as the test-program script, written under the health-check base name.
	 */
	public void createCheckHealthScript(String targetJREPath, String libraryPath) throws IOException {
		String checkHealthScript = null;
		
		checkHealthScript = getCheckHealthScript(targetJREPath, libraryPath).toString();
		writeScriptFile(CommInstallerConst.CheckHealthScriptFilename + getScriptFileExtension(), checkHealthScript.getBytes());
	}

	/**
	 * Same steps, written under the configuration-utility base name.
	 */
	public void createJCLUtilityScript(String targetJREPath, String libraryPath) throws IOException {
		String jclUtilityScript = null;
		
		jclUtilityScript = getJCLUtilityScript(targetJREPath, libraryPath).toString();
		writeScriptFile(CommInstallerConst.JCLUtilityScriptFilename + getScriptFileExtension(), jclUtilityScript.getBytes());
	}
}
