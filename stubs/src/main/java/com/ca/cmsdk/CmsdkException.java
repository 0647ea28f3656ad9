/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk), which can't be had: the base of the SDK's checked
 * exceptions.
 */
package com.ca.cmsdk;

public class CmsdkException extends Exception {
	public CmsdkException(String message) {
		super(message);
	}
}
