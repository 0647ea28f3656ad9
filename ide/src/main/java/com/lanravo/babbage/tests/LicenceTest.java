package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanravo.babbage.licence.LicenceManager;

import org.junit.jupiter.api.Test;

/**
 * Job 12: no key passes the licence check (the editor's refusal is checked where the project actions
 * open it), and keys are shown in groups of four.
 */
public class LicenceTest {
	@Test
	public void noKeyPasses() {
		String[] keys = { null, "", "not a key", "ABCD-EFGH-JKLM-NPQR-STUV-WXYZ-2345-6789", "AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA" };
		for (String key : keys) {
			LicenceManager.instance.setKey(key);
			assertFalse(LicenceManager.instance.isValid(), key);
			assertEquals("Unlicensed", LicenceManager.instance.getStatus());
		}
	}

	@Test
	public void keysAreGroupedByFour() {
		assertEquals("ABCD-EFGH-JK", LicenceManager.formatKey("ABCDEFGHJK"));
		assertEquals("ABCD-EFGH", LicenceManager.formatKey("AB-CD-EF-GH"));
	}
}
