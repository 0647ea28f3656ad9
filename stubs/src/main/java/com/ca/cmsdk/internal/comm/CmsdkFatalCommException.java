/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): a broken link to the broker. The stand-in reaches
 * its database in-process and reports a failed statement through SqlQuery.isOk(), so nothing
 * throws it.
 */
package com.ca.cmsdk.internal.comm;

import com.ca.cmsdk.CmsdkException;

public class CmsdkFatalCommException extends CmsdkException {
	public CmsdkFatalCommException(String message) {
		super(message);
	}
}
