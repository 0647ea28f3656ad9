/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): the exception for a refused access. The stand-in
 * database has no access control, so nothing throws it.
 */
package com.ca.cmsdk;

public class CmsdkAuthorizationException extends CmsdkException {
	public CmsdkAuthorizationException(String message) {
		super(message);
	}
}
