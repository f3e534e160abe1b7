/*
 * Declares an empty public class with no fields or methods.
 */
package com.bixolon.jpos.services.util;

public class CommonStat {
}
