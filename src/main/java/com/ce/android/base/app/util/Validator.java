/*
 * Static checks on user-entered email, password, postal code, zip code and phone number.
 */
package com.ce.android.base.app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

	public static boolean isValidEmail(String email) {
		// After the pattern match, the character right after '@' must not be a hyphen, so a@-b.com
		// is rejected.
		return email
				.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w-]+\\.)+[\\w]+[\\w]$")
				&& email.charAt(email.indexOf("@") + 1) != '-';
	}

	public static boolean isEmpty(String text) {
		return (text == null || text.equals(""));
	}

	public static boolean isValidPassword(String password) {
		return (!isEmpty(password));
	}

	public static boolean isValidPostalCode(String postalCode) {
		Pattern pattern = Pattern
				.compile("^[0-9a-zA-Z][0-9a-zA-Z\\s\\.\\-_,:]{4,14}$");
		Matcher matcher = pattern.matcher(postalCode);
		return matcher.matches();
	}

	public static boolean isValidZipCode(String zipCode, int length) {
		// Passes any string no longer than length, including an empty one.
		if (zipCode.length() > length) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isValidPhoneNumber(String phoneNumber) {
		// Every character counts toward the 10, spaces and separators included.
		if (phoneNumber.length() < 10) {
			return false;
		} else {
			return true;
		}
	}
}
