/*
 * Checked exception with only a message, raised when installation cannot go ahead.
 */
package com.bixolon.jpos.comminstaller.common;

/**
 * Installer 에러 처리 클래스
 */
public class InstallerException extends Exception {

	private static final long serialVersionUID = -9196611956979007585L;

	public InstallerException(String message) {
		super(message);
	}
}
