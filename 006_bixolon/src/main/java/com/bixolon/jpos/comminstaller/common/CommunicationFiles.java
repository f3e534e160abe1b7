/*
 * Builds the list of files to install for the communication library and writes the launcher
 * scripts. Subclasses supply file names through the four protected list hooks. getSourceFilesList
 * and getTargetFilesList turn the same install list into source and target paths that line up by
 * index, placing each target under the JRE's lib, lib/ext or platform binary directory. Each
 * create*Script method builds a script that sets JAVA_HOME, adds the JRE bin directory to PATH,
 * builds CLASS_PATH from jars found in the library directory and starts one main class. It then
 * writes the script to the working directory with an extension chosen by OS.
 */
package com.bixolon.jpos.comminstaller.common;

import com.bixolon.jpos.comminstaller.util.OSSpecificSystemProperties;
import com.bixolon.jpos.comminstaller.util.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

/**
 * Communication Library 설치 대상 파일을 생성하는 기본 클래스
 */
public class CommunicationFiles implements ICommunicationFiles {
	
	/**
	 * Name fragments matched by substring against jar names in the library directory; list order
	 * sets the CLASS_PATH order, and each entry adds at most one jar. The same applies to the two
	 * lists below.
	 */
	private List<String> CheckHealthScriptFilesList = Arrays.asList("xerces",
			"commons-lang", "control", "bixolon-common", "portmng",
			"portwin", "portlin", "service", "checkhealth", "icu4j");
	
	private List<String> TestProgramScriptFilesList = Arrays.asList("xerces",
			"commons-lang", "control", "bixolon-common", "portmng",
			"portwin", "portlin", "service", "jclutility", "testprogram", "icu4j");

	private List<String> JCLUtilityScriptFilesList = Arrays.asList("xerces",
			"commons-lang", "control", "bixolon-common", "portmng",
			"portwin", "portlin", "jclutility", "icu4j");

	/**
	 * These hooks return null here. getTargetFilesList calls contains on the lib, lib/ext and bin
	 * lists, and both path methods read getinstallFilesList, so a subclass must return non-null
	 * lists before either method is used.
	 */
	protected List<String> getLibraryFilesList() {
		return null;
	}

	protected List<String> getLibraryExtFilesList() {
		return null;
	}
	
	protected List<String> getBinFilesList(boolean isX64) {
		return null;
	}
	
	protected List<String> getinstallFilesList(boolean isX64) {
		return null;
	}

	/**
	 * Example with JRE "/opt/jre": on Mac or Linux a 64-bit JRE gives "/opt/jre/lib/amd64" and a
	 * 32-bit one gives ".../lib/i386"; any other OS gives "/opt/jre/bin", ignoring isX64.
	 */
	private String getTargetBinDirectory(String targetJREPath, boolean isX64) {
		if (SystemUtils.IS_OS_MAC_OSX) {
			if (isX64) {
				return targetJREPath + SystemProperties.getFileSeparator()
						+ "lib" + SystemProperties.getFileSeparator() + "amd64";		
			} else {
				return targetJREPath + SystemProperties.getFileSeparator()
						+ "lib" + SystemProperties.getFileSeparator() + "i386";
			}
		} else if (SystemUtils.IS_OS_LINUX) {
			if (isX64) {
				return targetJREPath + SystemProperties.getFileSeparator()
						+ "lib" + SystemProperties.getFileSeparator() + "amd64";		
			} else {
				return targetJREPath + SystemProperties.getFileSeparator()
						+ "lib" + SystemProperties.getFileSeparator() + "i386";
			}
		} else {
			return targetJREPath + SystemProperties.getFileSeparator()
					+ "bin";
		}
	}

	private String getScriptFileExtension() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return ".bat";
		} else {
			return ".sh";
		}
	}

	/**
	 * Gives "export CLASS_PATH" on Mac and Linux and "set CLASS_PATH" elsewhere; callers append
	 * "=" and the value.
	 */
	private String addScriptHeader(String headerName) {
		if (SystemUtils.IS_OS_MAC_OSX) {
			return "export " + headerName;
		} else if (SystemUtils.IS_OS_LINUX) {
			return "export " + headerName;
		} else {
			return "set " + headerName;
		}
	}

	/**
	 * Gives the syntax for reading a variable, "$PATH" or "%PATH%", so the script expands the
	 * value at run time instead of at install time.
	 */
	private String addScriptPrefixReservedString(String reservedString) {
		if (SystemUtils.IS_OS_MAC_OSX) {
			return "$" + reservedString;
		} else if (SystemUtils.IS_OS_LINUX) {
			return "$" + reservedString;
		} else {
			return "%" + reservedString + "%";
		}
	}

	private List<String> getJCLUtilityScriptFilesList() {
		return JCLUtilityScriptFilesList;
	}

	private List<String> getTestProgramScriptFilesList() {
		return TestProgramScriptFilesList;
	}

	private List<String> getCheckHealthScriptFilesList(){
		return CheckHealthScriptFilesList;
	}
	
	/**
	 * Builds the CLASS_PATH line from the JCL utility name list. The outer loop over names fixes
	 * the order, and the inner loop picks the first file in the listing that contains the name.
	 */
	private StringBuilder getJCLUtilityClassPathScript(String libraryPath) {
		StringBuilder script = new StringBuilder(addScriptHeader("CLASS_PATH")
				+ "=");
		// Bare file names from the top level only, because recursive is false.
		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);

		for (int i = 0; i < getJCLUtilityScriptFilesList().size(); i++) {
			for (int j = 0; j < libFiles.size(); j++) {
				// Example: with names xerces and commons-lang and files commons-lang-2.6.jar and
				// xercesImpl.jar, the result is "Library/xercesImpl.jar" then
				// "Library/commons-lang-2.6.jar", each followed by a path separator, including a
				// trailing one. A name that matches no file adds nothing.
				if (libFiles.get(j).contains(
						getJCLUtilityScriptFilesList().get(i))) {
					script.append(libraryPath
							+ SystemProperties.getFileSeparator()
							+ libFiles.get(j)
							+ SystemProperties.getPathSeparator());
					break;
				}
			}
		}

		return script;
	}

	/**
	 * Same matching as the JCL utility version, driven by the test program list, which adds
	 * service and testprogram.
	 */
	private StringBuilder getTestProgramClassPathScript(String libraryPath) {
		StringBuilder script = new StringBuilder(addScriptHeader("CLASS_PATH")
				+ "=");
		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);
		List<String> scriptFilesList = getTestProgramScriptFilesList();

		for (int i = 0; i < scriptFilesList.size(); i++) {
			for (int j = 0; j < libFiles.size(); j++) {
				if (libFiles.get(j).contains(scriptFilesList.get(i))) {
					script.append(libraryPath
							+ SystemProperties.getFileSeparator()
							+ libFiles.get(j)
							+ SystemProperties.getPathSeparator());
					break;
				}
			}
		}

		return script;
	}

	/**
	 * Same matching, driven by the check health list, which adds service and checkhealth.
	 */
	private StringBuilder getCheckHealthClassPathScript(String libraryPath) {
		StringBuilder script = new StringBuilder(addScriptHeader("CLASS_PATH")
				+ "=");
		List<String> libFiles = getFileListInDirectory(libraryPath, false, 0);

		for (int i = 0; i < getCheckHealthScriptFilesList().size(); i++) {
			for (int j = 0; j < libFiles.size(); j++) {
				if (libFiles.get(j).contains(
						getCheckHealthScriptFilesList().get(i))) {
					script.append(libraryPath
							+ SystemProperties.getFileSeparator()
							+ libFiles.get(j)
							+ SystemProperties.getPathSeparator());
					break;
				}
			}
		}

		return script;
	}
	
	/**
	 * Four lines in order: JAVA_HOME, PATH, CLASS_PATH, then the java command. Each later line
	 * uses variables set by the earlier ones.
	 */
	private StringBuilder getJCLUtilityScript(String targetJREPath, String libraryPath) {

		StringBuilder script = new StringBuilder();

		// Set Java Home
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath
				+ SystemProperties.getLFString());

		// Set Path (JAVA Bin위치를 Path 가장 끝에 추가)
		script.append(addScriptHeader("PATH") + "="
				+ addScriptPrefixReservedString("PATH")
				+ SystemProperties.getPathSeparator()
				+ addScriptPrefixReservedString("JAVA_HOME")
				+ SystemProperties.getFileSeparator() + "bin"
				+ SystemProperties.getLFString());

		// Set CLASS_PATH
		script.append(getJCLUtilityClassPathScript(libraryPath) + SystemProperties.getLFString());

		// CLASS_PATH is passed by variable reference, so the java command sees the value set on
		// the line before.
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp "
				+ addScriptPrefixReservedString("CLASS_PATH") + " "
				+ "com.bixolon.jpos.jclutility.editor.ConfigurationUtilityMain"
				+ SystemProperties.getLFString());

		return script;

	}

	private StringBuilder getTestProgramScript(String targetJREPath,
			String libraryPath) {

		StringBuilder script = new StringBuilder();
		
		// Set Java Home
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath
				+ SystemProperties.getLFString());

		// Set Path (JAVA Bin위치를 Path 가장 끝에 추가)
		script.append(addScriptHeader("PATH") + "="
				+ addScriptPrefixReservedString("PATH")
				+ SystemProperties.getPathSeparator()
				+ addScriptPrefixReservedString("JAVA_HOME")
				+ SystemProperties.getFileSeparator() + "bin"
				+ SystemProperties.getLFString());

		// Set CLASS_PATH
		script.append(getTestProgramClassPathScript(libraryPath) + SystemProperties.getLFString());

		// Same layout as the JCL utility script, launching TestMainFrame instead.
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp "
				+ addScriptPrefixReservedString("CLASS_PATH") + " "
				+ "com.bixolon.jpos.test.TestMainFrame"
				+ SystemProperties.getLFString());

		return script;

	}
	
	private StringBuilder getCheckHealthScript(String targetJREPath,
			String libraryPath) {

		StringBuilder script = new StringBuilder();
		
		// Set Java Home
		script.append(addScriptHeader("JAVA_HOME") + "=" + targetJREPath
				+ SystemProperties.getLFString());

		// Set Path (JAVA Bin위치를 Path 가장 끝에 추가)
		script.append(addScriptHeader("PATH") + "="
				+ addScriptPrefixReservedString("PATH")
				+ SystemProperties.getPathSeparator()
				+ addScriptPrefixReservedString("JAVA_HOME")
				+ SystemProperties.getFileSeparator() + "bin"
				+ SystemProperties.getLFString());

		// Set CLASS_PATH
		script.append(getCheckHealthClassPathScript(libraryPath) + SystemProperties.getLFString());

		// Only this script appends the text from OSSpecificSystemProperties.getBatchParametes(2)
		// after the main class name.
		script.append(OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath) + " -cp "
				+ addScriptPrefixReservedString("CLASS_PATH") + " "
				+ "com.bixolon.jpos.checkhealth.CheckHealth"
				+ OSSpecificSystemProperties.getBatchParametes(2) +SystemProperties.getLFString()
		);

		return script;

	}

	/**
	 * The file name is relative, so the script is written to the process working directory,
	 * replacing any existing file. The chmod 755 step runs only on Linux, not on Mac.
	 */
	private void writeScriptFile(String filename, byte[] script)
			throws IOException {

		File f = null;
		FileOutputStream fos = null;

		f = new File(filename);
		fos = new FileOutputStream(f);
		fos.write(script);

		if (fos != null) {
			fos.close();
		}

		if (SystemUtils.IS_OS_LINUX) {
			// Shell Script인 경우 file을 실행권한 755로 설정.
			Runtime.getRuntime().exec("/bin/chmod 755 " + filename);
		}

	}

	private String getTargetLibraryDirectory(String targetJREPath) {
		return targetJREPath + SystemProperties.getFileSeparator() + "lib";
	}

	private String getTargetLibraryExtDirectory(String targetJREPath) {
		return targetJREPath + SystemProperties.getFileSeparator() + "lib"
				+ SystemProperties.getFileSeparator() + "ext";
	}

	/**
	 * Library 디렉토리의 파일목록을 읽어 오는 메소드
	 */
	private List<String> getFileListInDirectory(String path, boolean recursive, int depth) {

		// Returns bare names of regular files directly under path. With the false and 0 that
		// callers pass, subdirectories are not listed. path must name an existing directory so
		// that listFiles returns an array.
		List<String> files = new ArrayList<String>();

		File dir = new File(path);
		File[] fileList = dir.listFiles();
		
		try {
			for (int i = 0; i < fileList.length; i++) {
				File file = fileList[i];
				if (file.isFile()) {
					String relativeFilePath = "";
					File pathFile = file;
					for (int recurDepth = depth; recurDepth > 0; recurDepth--) {
						pathFile = pathFile.getParentFile();
						relativeFilePath = pathFile.getName() + SystemProperties.getFileSeparator() + relativeFilePath;
					}
					relativeFilePath = relativeFilePath + file.getName();
					files.add(file.getName());
				} else if (recursive && file.isDirectory()) {
					getFileListInDirectory(
							file.getCanonicalPath().toString(), recursive, depth + 1);
				}
			}
		} catch (IOException e) {

		}
		return files;
	}

	/**
	 * Example: sourceDir "Library" and install name "a.jar" give "Library" + file separator +
	 * "a.jar". Order matches getinstallFilesList.
	 */
	@Override
	public String[] getSourceFilesList(String sourceDir, boolean isX64) {
		List<String> filesList = getinstallFilesList(isX64);
		String[] list = null;

		list = new String[filesList.size()];

		for (int i = 0; i < list.length; i++) {
			list[i] = sourceDir + SystemProperties.getFileSeparator()
					+ filesList.get(i);
		}

		return list;
	}

	/**
	 * Rewrites each install name into its full target path, at the same index as
	 * getSourceFilesList, so copyFiles can pair the two arrays.
	 */
	@Override
	public String[] getTargetFilesList(String targetJREPath, boolean isX64) {
		List<String> li = getinstallFilesList(isX64);
		Iterator<String> iter = li.iterator();
		String filename;
		int idx = 0;

		while (iter.hasNext()) {
			filename = iter.next();

			// All three checks use the original name, so a name found in more than one list takes
			// the last match (bin over ext over lib). A name found in no list stays a bare name.
			if (getLibraryFilesList().contains(filename)) {
				// set replaces an element without changing the list's size, so the iterator stays
				// valid; the list returned by getinstallFilesList is changed in place.
				li.set(idx,
						getTargetLibraryDirectory(targetJREPath)
								+ SystemProperties.getFileSeparator()
								+ filename);
			}
			if (getLibraryExtFilesList().contains(filename)) {
				li.set(idx,
						getTargetLibraryExtDirectory(targetJREPath)
								+ SystemProperties.getFileSeparator()
								+ filename);
			}
			if (getBinFilesList(isX64).contains(filename)) {
				li.set(idx,
						getTargetBinDirectory(targetJREPath, isX64)
								+ SystemProperties.getFileSeparator()
								+ filename);
			}

			idx++;
		}

		return li.toArray(new String[li.size()]);
	}

	@Override
	public void createTestProgramScript(String targetJREPath, String libraryPath)
			throws IOException {

		String testProgramScript = getTestProgramScript(targetJREPath,
				libraryPath).toString();
		// The script names are fixed, with .bat on Windows and .sh on other systems. Text is
		// encoded with the platform default charset.
		writeScriptFile("bixolon-testprogram" + getScriptFileExtension(),
				testProgramScript.getBytes());

	}
	
	@Override
	public void createCheckHealthScript(String targetJREPath, String libraryPath)
			throws IOException {

		String checkHealthScript = getCheckHealthScript(targetJREPath, libraryPath).toString();
		writeScriptFile("checkhealth" + getScriptFileExtension(),
				checkHealthScript.getBytes());

	}

	@Override
	public void createJCLUtilityScript(String targetJREPath, String libraryPath)
			throws IOException {

		String jclUtilityScript = getJCLUtilityScript(targetJREPath,
				libraryPath).toString();
		writeScriptFile("bixolon-jclutility" + getScriptFileExtension(),
				jclUtilityScript.getBytes());
	}
}
