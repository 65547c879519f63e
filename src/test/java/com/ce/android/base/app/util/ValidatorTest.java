/*
 * Checks Validator's email and postal-code rules with one accepted and several rejected samples
 * each, as plain static calls.
 */
package com.ce.android.base.app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-up and address forms rest on these rules. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void emailNeedsUserDomainAndNoLeadingDashInDomain() {
        assertTrue(Validator.isValidEmail("jane.doe+food@example.com"));
        // The user part is valid, so only the dash at the start of the domain makes this fail.
        assertFalse(Validator.isValidEmail("jane.doe@-example.com"));
        // With no "@" there is no user/domain split.
        assertFalse(Validator.isValidEmail("jane.doe.example.com"));
    }

    @Test
    public void postalCodeTakesFiveToFifteenCharactersStartingWithLetterOrDigit() {
        assertTrue(Validator.isValidPostalCode("02139"));
        assertTrue(Validator.isValidPostalCode("SW1A 1AA"));
        // Four characters is one short of the minimum.
        assertFalse(Validator.isValidPostalCode("0213"));
        assertFalse(Validator.isValidPostalCode("-2139"));
    }
}
