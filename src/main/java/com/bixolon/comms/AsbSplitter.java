package com.bixolon.comms;

import java.util.ArrayDeque;

/**
 * @class AsbSplitter
 * @brief splits what a device sends into 4-byte automatic status blocks (ASB) and the input for read()
 *
 * A byte that can start or continue a block is held back; when the next byte doesn't fit, the oldest held
 * byte goes to the input and the rest are tried again. A partial block that nothing completes within
 * STALE_MS is input after all (a single reply byte may look like the start of a block).
 */
final class AsbSplitter {
	/**
	 * Also the slice read waits in, so a stale partial block reaches the input at most about 100
	 * ms late.
	 */
	private static final int STALE_MS = 100;
	/** allowed values per byte of a block, printer ASB and ink-model ASB (as the 002 reader told them apart) */
	private static final int[][] ASB = { { 0x14, 0x5C, 0x3C, 0x1C, 0x10, 0x58, 0x38, 0x18, 0x30, 0x34, 0x54 },
			{ 0x00, 0x20, 0x40, 0x60, 0x02, 0x08 }, { 0x00, 0x03, 0x0C, 0x0F }, { 0x0F } };
	private static final int[][] INK_ASB = { { 0x35 }, { 0x40, 0x41, 0x42, 0x44, 0x48, 0x4C, 0x60 },
			{ 0x40, 0x41, 0x42 }, { 0x00 } };

	private final ArrayDeque<byte[]> status = new ArrayDeque<byte[]>();
	private byte[] input = new byte[4096];
	private int inputLength;
	private final byte[] held = new byte[4];
	private int heldLength;
	private long lastPut;

	synchronized void put(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			held[heldLength++] = data[i];
			// Moves the oldest held bytes to the input until what remains is a prefix of one
			// table; an empty prefix always fits. Example: 0x14 then 0x99 sends 0x14, then 0x99,
			// to the input.
			while (heldLength > 0 && !fits(ASB) && !fits(INK_ASB)) {
				addInput(held[0]);
				System.arraycopy(held, 1, held, 0, --heldLength);
			}
			// Four fitting bytes make a block; the clone is needed because held is reused.
			if (heldLength == 4) {
				status.add(held.clone());
				heldLength = 0;
			}
		}
		// Set on every call, even one that held nothing back, so steady traffic keeps a partial
		// block from going stale.
		lastPut = System.currentTimeMillis();
		// Wakes a read that waits for input.
		notifyAll();
	}

	/**
	 * Each table is checked whole, so a block never mixes positions of the two tables.
	 */
	private boolean fits(int[][] table) {
		for (int i = 0; i < heldLength; i++) {
			boolean found = false;
			for (int value : table[i])
				found |= (held[i] & 0xFF) == value;
			if (!found)
				return false;
		}
		return true;
	}

	private void addInput(byte b) {
		// Grows by doubling and never shrinks; unread input is kept without limit.
		if (inputLength == input.length) {
			byte[] bigger = new byte[input.length * 2];
			System.arraycopy(input, 0, bigger, 0, inputLength);
			input = bigger;
		}
		input[inputLength++] = b;
	}

	private void settle() {
		// Held bytes become input only after STALE_MS without any put, and only when available or
		// read runs.
		if (heldLength > 0 && System.currentTimeMillis() - lastPut >= STALE_MS) {
			for (int i = 0; i < heldLength; i++)
				addInput(held[i]);
			heldLength = 0;
		}
	}

	synchronized int available() {
		settle();
		return inputLength;
	}

	/** waits up to timeout ms for length bytes; returns what there is then (up to length) */
	synchronized int read(byte[] buffer, int length, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		settle();
		try {
			// Waits in slices of at most STALE_MS so settle runs again even when nothing arrives.
			for (long left; inputLength < length && (left = end - System.currentTimeMillis()) > 0; settle())
				wait(Math.min(left, STALE_MS));
		} catch (InterruptedException e) {
			// Keeps the interrupt and returns what input there is.
			Thread.currentThread().interrupt();
		}
		int n = Math.min(length, inputLength);
		System.arraycopy(input, 0, buffer, 0, n);
		// The unread rest moves to the front.
		System.arraycopy(input, n, input, 0, inputLength - n);
		inputLength -= n;
		return n;
	}

	synchronized void clear() {
		// Only the input goes; held bytes and queued status blocks stay.
		inputLength = 0;
	}

	/** the oldest status block not yet taken, or null */
	synchronized byte[] takeStatus() {
		return status.poll();
	}
}
