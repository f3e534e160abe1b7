/*
 * A Thread subclass that adds no fields or methods.
 */
package com.bixolon.jpos.services.util;

public class ErrorEventThread extends Thread {
}
