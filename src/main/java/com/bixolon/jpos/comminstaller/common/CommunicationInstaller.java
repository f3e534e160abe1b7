/*
 * Copies a platform's communication library files into a Java runtime and writes helper scripts
 * for it. The constructor picks the file-list and Java-finder implementations for the running OS.
 * Every install method then settles on a JRE path and asks the file list for source and target
 * paths using that JRE's bitness. It copies them in pairs with copyFiles and finishes with
 * createScriptFiles. Registered listeners hear progress along the way: copying reports values
 * under 50 and script generation reports 100, and jrePath keeps the JRE of the latest install
 * call.
 */
package com.bixolon.jpos.comminstaller.common;

import com.bixolon.jpos.comminstaller.linux.LinuxCommunicationFiles;
import com.bixolon.jpos.comminstaller.linux.LinuxJavaFinder;
import com.bixolon.jpos.comminstaller.macos.MacOSCommunicationFiles;
import com.bixolon.jpos.comminstaller.macos.MacOSJavaFinder;
import com.bixolon.jpos.comminstaller.progressbar.ProgressUpdatedEvent;
import com.bixolon.jpos.comminstaller.progressbar.ProgressUpdatedEventListener;
import com.bixolon.jpos.comminstaller.trace.CommLog;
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

public class CommunicationInstaller {

	/**
	 * A Vector makes each add, remove and element read synchronized; listeners stay in
	 * registration order, duplicates are allowed, and removal drops only the first match.
	 */
	private Vector<ProgressUpdatedEventListener> listeners = new Vector<ProgressUpdatedEventListener>();
	
	private ICommunicationFiles commFiles;
	
	private String jrePath;
	
	private IJavaFinder javaFinder;
	
	public CommunicationInstaller() {
		
		// Any OS that is neither Linux nor Windows falls through to the macOS implementations.
		if(SystemUtils.IS_OS_LINUX) {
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
	
	public void addProgressUpdatedEventListener(ProgressUpdatedEventListener listener) {
		listeners.addElement(listener);
	}
	
	public void removeProgressUpdatedEventListener(ProgressUpdatedEventListener listener) {
		listeners.removeElement(listener);
	}
	
	private void fireProgressUpdated(int step, String updateMessage) {
		// A fresh event is built for each listener, so listeners never share one event object.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.elementAt(i).progressUpdated(new ProgressUpdatedEvent(this, step, updateMessage));

		}
	}
	
	/**
	 * Copy Files for source File path array to target File path array
	 * @param sourceFileList
	 * @param targetFileList
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void copyFiles(String[] sourceFileList, String[] targetFileList) throws FileNotFoundException, IOException {
		File srcFile = null;
		File destFile = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel sourceChannel = null;
		FileChannel destChannel = null;
		
		// Files are paired by index, so targetFileList needs at least as many entries as
		// sourceFileList.
		for( int i = 0; i < sourceFileList.length; i++ ) {
			
			srcFile = new File(sourceFileList[i]);
			
			destFile = new File(targetFileList[i]);
			
			// An existing target is removed first; opening the output stream below then creates
			// the file anew.
			if(destFile.exists()) {
				destFile.delete();
			}
			
			// 대상 폴더가 없어도 생성할 수 있도록 함
			if (!destFile.isDirectory())
			{
				File dir = destFile.getParentFile();
				dir.mkdirs();
			}
			else
				destFile.mkdirs();
			
			fis = new FileInputStream(srcFile.getAbsolutePath());
			fos = new FileOutputStream(destFile.getAbsolutePath());
			
			sourceChannel = fis.getChannel();
			destChannel = fos.getChannel();
			
			long byteCount = 0L;
						
			byteCount = sourceChannel.size();
			
			// transferTo가 한번에 전부 복사하지 않을 수 있으므로 끝까지 반복
			for(int startCount = 0; startCount < byteCount; startCount += sourceChannel.transferTo(startCount, byteCount, destChannel));
						
			fis.close();
			fos.close();
			
			// Progress spans 0 to just under 50 over the copy and is reported after each file:
			// with 4 files, i = 3 gives 3*100 = 300, then /4 = 75, then /2 = 37.
			fireProgressUpdated((i * 100 / sourceFileList.length / 2), "Installation " + destFile.getName());

		}
	}
	
	/**
	 * 설치할 라이브러리 및 바이너리 원본 파일의 존재 여부를 체크한다
	 * @return 설치 파일이 모두 존재하면 return true;
	 */
	public boolean checkInstallFiles(boolean isX64Java) {
		String[] list = commFiles.getSourceFilesList("lib", isX64Java);
		boolean existsAllFiles = true;
		
		// Stops at the first missing file; an empty list counts as all present.
		for (int i = 0; i < list.length; i++) {
			File f = new File(list[i]);
			if (!f.exists()) {
				existsAllFiles = false;
				break;
			}
		}
	
		return existsAllFiles;
	}
	
	public List<String> getJVMList(double minimumVersion, boolean isX64Java, boolean includeJDK) {
		List<String> ret = null;
		
		ret = javaFinder.getJVMList(minimumVersion, isX64Java, includeJDK);
		
		// Callers get an empty list rather than null when the finder returns nothing.
		if (ret == null) ret = new ArrayList<String>();
		
		return ret;
	}
	
	/**
	 * Create script files
	 * @param targetJREPath
	 * @param libraryPath
	 * @throws IOException
	 */
	public void createScriptFiles(String targetJREPath, String libraryPath) throws IOException {
		commFiles.createJCLUtilityScript(targetJREPath, libraryPath);
		commFiles.createCheckHealthScript(targetJREPath, libraryPath);
		
		// Reported only after both scripts are written, so an IOException from either one skips
		// this update.
		fireProgressUpdated(100, "Success to generate script files.");
	}
	
	/**
	 * JRE path
	 * @param targetJREPath
	 * @return if installed, return true
	 */
	public boolean isInstall(String targetJREPath) {
		// Bitness comes from the JRE at the given path rather than from a caller flag, and an
		// empty target list counts as installed.
		String[] targetList = commFiles.getTargetFilesList(targetJREPath, javaFinder.isX64(targetJREPath));
		
		for(int i = 0; i < targetList.length; i++) {
			File targetFile = new File(targetList[i]);
			if(!targetFile.exists()) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Install
	 * @param targetJREPath
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void runInstall(String targetJREPath) throws FileNotFoundException, IOException {
		jrePath = targetJREPath;
		
		// Source and target lists both use the JRE's own bitness, keeping each pair matched for
		// copyFiles.
		String[] sourceList = commFiles.getSourceFilesList("lib", javaFinder.isX64(jrePath));
		
		String[] targetList = commFiles.getTargetFilesList(jrePath, javaFinder.isX64(jrePath));
		
		copyFiles(sourceList, targetList);
		
		// "lib" is the same folder name given for the source list, passed on as the scripts'
		// library path.
		createScriptFiles(jrePath, "lib");
	}
	
	/**
	 * Install Silent
	 * @param minimumVersion
	 * @throws InstallerException 
	 */
	public void runSilentInstall(double minimumVersion, boolean isX64Java) throws InstallerException, FileNotFoundException, IOException {
		// Source files are checked against the caller's bitness before any JRE is chosen or any
		// file is written; a missing one is logged and ends the install with InstallerException.
		if (!checkInstallFiles(isX64Java)) { CommLog.getInstance().addLog("not exist install src files. exit."); throw new InstallerException("not exist install src files."); }
		
		jrePath = javaFinder.getDefaultJVM(minimumVersion, isX64Java);
		
		CommLog.getInstance().addLog("JRE Path=" + jrePath);
		
		// From here the copy uses the chosen JRE's own bitness, which can differ from the
		// isX64Java flag used for the check above.
		String[] sourceList = commFiles.getSourceFilesList("lib", javaFinder.isX64(jrePath));
		
		String[] targetList = commFiles.getTargetFilesList(jrePath, javaFinder.isX64(jrePath));
		
		copyFiles(sourceList, targetList);
		
		createScriptFiles(jrePath, "lib");
	}
	
	public void runSilentInstall(double minimumVersion, boolean isX64Java, String targetJREPath) throws InstallerException, FileNotFoundException, IOException {
		CommLog.getInstance().addLog("++ runSilentInstall=" + targetJREPath);
		
		// minimum version 체크
		javaFinder.verifiedJVM(minimumVersion, targetJREPath);
		
		jrePath = targetJREPath;
		
		String[] sourceList = commFiles.getSourceFilesList("lib", javaFinder.isX64(jrePath));
		
		String[] targetList = commFiles.getTargetFilesList(jrePath, javaFinder.isX64(jrePath));
		
		copyFiles(sourceList, targetList);
		
		createScriptFiles(jrePath, "lib");
	}
}
