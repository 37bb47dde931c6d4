/*
 * Unchecked wrapper used to rethrow checked cipher and encoding exceptions.
 */
package com.zenvifen.snaptime;

@SuppressWarnings("serial")
public class CryptoException extends RuntimeException {
	public CryptoException(Throwable ex) {
		super(ex);
	}
}
