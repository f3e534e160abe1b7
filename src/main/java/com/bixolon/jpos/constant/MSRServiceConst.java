/*
 * MSR setting keys for sentinel checks and encryption, plus inherited JposServiceConst constants.
 */
package com.bixolon.jpos.constant;

public interface MSRServiceConst extends JposServiceConst
{
	String CHECK_SENTINEL = "CheckSentinel";
	String ENCRYPTION = "Encryption";
	String SENTINEL_OPTION = "SentinelOption";
}
