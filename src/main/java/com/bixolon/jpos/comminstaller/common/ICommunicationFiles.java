/*
 * Contract the installer uses to get source and target paths that line up by index for a JRE, and
 * to write the three launcher scripts.
 */
package com.bixolon.jpos.comminstaller.common;

import java.io.IOException;

/**
 * Communication Library 설치 대상 파일을 생성하는 인터페이스
 */
public interface ICommunicationFiles {

	public String[] getSourceFilesList(String sourceDir, boolean isX64);

	public String[] getTargetFilesList(String targetDir, boolean isX64);

	public void createTestProgramScript(String targetJREPath,
			String libraryPath) throws IOException;

	public void createCheckHealthScript(String targetJREPath,
			String libraryPath) throws IOException;

	public void createJCLUtilityScript(String targetJREPath, String libraryPath)
			throws IOException;

}
