/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): a request the broker could not answer, such as a
 * column that a result set does not hold.
 */
package com.ca.cmsdk.internal.comm;

import com.ca.cmsdk.CmsdkException;

public class CmsdkNonFatalCommException extends CmsdkException {
	public CmsdkNonFatalCommException(String message) {
		super(message);
	}
}
