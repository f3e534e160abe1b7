/*
 * Declares an empty class with no fields or methods.
 */
package com.bixolon.jpos.trans.protocol;

public class StateManager {
}
