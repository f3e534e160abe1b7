/*
 * Installs the communication library into a chosen JRE and reports progress to listeners. The
 * constructor picks OS-specific file and Java-finder objects. Each install entry point settles on
 * a JRE path, gets source lists from the relative "Library" directory and matching target lists,
 * copies the files, then writes the three scripts. Progress reports 0 to 49 while copying and 100
 * once the scripts exist.
 */
package com.bixolon.jpos.comminstaller.common;

import com.bixolon.jpos.comminstaller.linux.LinuxCommunicationFiles;
import com.bixolon.jpos.comminstaller.linux.LinuxJavaFinder;
import com.bixolon.jpos.comminstaller.macos.MacOSCommunicationFiles;
import com.bixolon.jpos.comminstaller.macos.MacOSJavaFinder;
import com.bixolon.jpos.comminstaller.progressbar.ProgressUpdatedEvent;
import com.bixolon.jpos.comminstaller.progressbar.ProgressUpdatedEventListener;
import com.bixolon.jpos.comminstaller.util.Trace;
import com.bixolon.jpos.comminstaller.windows.WindowsCommunicationFiles;
import com.bixolon.jpos.comminstaller.windows.WindowsJavaFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;

/**
 * Communication Library 설치 클래스
 */
public class CommunicationInstaller {

	/**
	 * Listeners are told in the order they were added; one added twice is told twice.
	 */
	private Vector<ProgressUpdatedEventListener> listeners = new Vector<ProgressUpdatedEventListener>();
	private ICommunicationFiles commFiles;
	private String jrePath;
	private IJavaFinder javaFinder;

	/**
	 * Any OS other than Linux or Windows gets the Mac implementations.
	 */
	public CommunicationInstaller() {
		if (SystemUtils.IS_OS_LINUX) {
			commFiles = new LinuxCommunicationFiles();
			javaFinder = new LinuxJavaFinder();
		} else if (SystemUtils.IS_OS_WINDOWS) {
			commFiles = new WindowsCommunicationFiles();
			javaFinder = new WindowsJavaFinder();
		} else {
			commFiles = new MacOSCommunicationFiles();
			javaFinder = new MacOSJavaFinder();
		}
	}

	/**
	 * Progress Updated Listener를 Listener 목록에 추가한다.
	 */
	public void addProgressUpdatedEventListener(
			ProgressUpdatedEventListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Progress Updated Listener를 Listener 목록에서 제거한다.
	 */
	public void removeProgressUpdatedEventListener(
			ProgressUpdatedEventListener listener) {

		listeners.removeElement(listener);
	}

	/**
	 * Progress Updated Event를 발생한다.
	 */
	private void fireProgressUpdated(int step, String updateMessage) {
		// Each listener gets its own event object carrying the same step and message.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.elementAt(i)
					.progressUpdated(new ProgressUpdatedEvent(this, step,
							updateMessage));
		}
	}

	/**
	 * Pairs files by index, so targetFileList needs at least as many entries as sourceFileList.
	 * Any exception stops the loop, leaving earlier files copied.
	 */
	private void copyFiles(String[] sourceFileList, String[] targetFileList)
			throws FileNotFoundException, IOException {

		File srcFile = null;
		File destFile = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel sourceChannel = null;
		FileChannel destChannel = null;

		for (int i = 0; i < sourceFileList.length; i++) {
			srcFile = new File(sourceFileList[i]);
			destFile = new File(targetFileList[i]);

			// An existing target is removed before the output stream creates it again.
			if (destFile.exists()) {
				destFile.delete();
			}
			
			if (!destFile.isDirectory()) {
				// Creates missing parent directories so the FileOutputStream below can open the
				// target.
				File dir = destFile.getParentFile();
				dir.mkdirs();
			} else {
				destFile.mkdirs();
			}

			fis = new FileInputStream(srcFile.getAbsolutePath());
			fos = new FileOutputStream(destFile.getAbsolutePath());
			sourceChannel = fis.getChannel();
			destChannel = fos.getChannel();

			long byteCount = 0;
			byteCount = sourceChannel.size();
			// Repeats transferTo until the reported sizes add up to the source size, because one
			// call may move fewer bytes.
			for (int bytesWritten = 0; bytesWritten < byteCount; bytesWritten += sourceChannel.transferTo(bytesWritten, byteCount, destChannel));
			fis.close();
			fos.close();

			// Copying only reaches 0 to 49 percent. Example: with 4 files, steps are 0, 12, 25 and
			// 37; the script step later reports 100.
			fireProgressUpdated(((i * 100) / sourceFileList.length) / 2,
					"Installation " + destFile.getName());
		}
	}

	/**
	 * 설치할 모듈이 존재여부를 확인한다.
	 * 
	 * @return 존재여부 (true: 존재, false: 미존재)
	 */
	public boolean checkInstallFiles(boolean isX64Java) {
		// "Library" is resolved against the working directory. The method stops at the first
		// missing file and returns true for an empty list.
		String[] list = commFiles
				.getSourceFilesList("Library", isX64Java);
		boolean existsAllFiles = true;

		for (int i = 0; i < list.length; i++) {

			File f = new File(list[i]);
			if (!f.exists()) {
				existsAllFiles = false;
				break;
			}
		}
		return existsAllFiles;
	}

	/**
	 * 자바를 찾는다. minimumVersion 이상인 JVM의 목록을 반환함.
	 * 
	 * @return JVM 목록 (못찾은 경우 빈 목록)
	 */
	public List<String> getJVMList(double minimumVersion, boolean isX64Java,
			boolean includeJDK) {
		// A null result from the finder is turned into an empty list, so callers can iterate
		// without checking.
		List<String> ret = null;
		// find JVM
		ret = javaFinder.getJVMList(minimumVersion, isX64Java, includeJDK);
		
		if (ret == null) {
			ret = new ArrayList<String>();
		}

		return ret;
	}

	/**
	 * Library와 JRE 의 위치를 입력받아 TestProgram, JCLUtility, CheckHealth를 실행하기 위한 Script 파일을 생성한다.
	 */
	public void createScriptFiles(String targetJREPath, String libraryPath)
			throws IOException {

		// An IOException from any script stops the later ones, and the 100 event is not fired.
		commFiles.createTestProgramScript(targetJREPath, libraryPath);
		commFiles.createJCLUtilityScript(targetJREPath, libraryPath);
		commFiles.createCheckHealthScript(targetJREPath, libraryPath);
		
		fireProgressUpdated(100, "Success to generate script files.");
	}

	
	/**
	 * target jre에 library가 이미 설치되어 있는지 여부를 확인하는 메소드
	 */
	public boolean isInstall(String targetJREPath) {
		// Returns true only if every target path exists, and also when the list is empty.
		String[] targetList = commFiles.getTargetFilesList(targetJREPath, javaFinder.isX64(targetJREPath));
		for (int i = 0; i < targetList.length; i++) {
			File f = new File(targetList[i]);

			if (!f.exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Library를 지정한 JRE에 설치하고 Script 파일을 생성한다.
	 */
	public void runInstall(String targetJREPath) throws FileNotFoundException,
			IOException {

		jrePath = targetJREPath;

		String[] sourceList = commFiles
				.getSourceFilesList("Library", javaFinder.isX64(jrePath));
		String[] targetList = commFiles
				.getTargetFilesList(jrePath, javaFinder.isX64(jrePath));

		copyFiles(sourceList, targetList);
		createScriptFiles(jrePath, "Library");

	}

	/**
	 * Library를 Silent Install로 기본 JVM에 설치한다.
	 * 
	 * @throws InstallerException
	 */
	public void runSilentInstall(double minimumVersion, boolean isX64Java)
			throws InstallerException, FileNotFoundException, IOException {

		// Library 파일이 있는지 확인하고 없으면 로그 출력
		if (checkInstallFiles(isX64Java) == false) {
			// Missing source files stop the install before any JVM lookup or copying.
			Trace.getInstance().addLog("not exist install src files. exit.");
			throw new InstallerException("not exist install src files.");
		}

		// getDefaultJVM can throw InstallerException, which ends the install before any file is
		// touched.
		jrePath = javaFinder.getDefaultJVM(minimumVersion, isX64Java);
		Trace.getInstance().addLog("JRE Path=" + jrePath);

		String[] sourceList = commFiles
				.getSourceFilesList("Library", javaFinder.isX64(jrePath));
		String[] targetList = commFiles
				.getTargetFilesList(jrePath, javaFinder.isX64(jrePath));

		copyFiles(sourceList, targetList);
		createScriptFiles(jrePath, "Library");

	}
	
	/**
	 * Library를 Silent Install로 지정한 JRE에 설치한다.
	 * 
	 * @throws InstallerException
	 */
	public void runSilentInstall(double minimumVersion, boolean isX64Java, String targetJREPath)
			throws InstallerException, FileNotFoundException, IOException {

		Trace.getInstance().addLog("++ runSilentInstall=" + targetJREPath);
		// Any InstallerException from verification stops the install before copying.
		javaFinder.verifiedJVM(minimumVersion, targetJREPath);
		jrePath = targetJREPath;

		String[] sourceList = commFiles
				.getSourceFilesList("Library", javaFinder.isX64(jrePath));
		String[] targetList = commFiles
				.getTargetFilesList(jrePath, javaFinder.isX64(jrePath));

		copyFiles(sourceList, targetList);
		createScriptFiles(jrePath, "Library");

	}

}
