/*
 * Stand-in for the Swiss IBAN tool library (ch.sic.ibantool), which no package registry serves.
 * It does the generic conversion of a Swiss clearing number and account number into an IBAN only,
 * without the banks' own conversion tables.
 */
package ch.sic.ibantool;

import java.math.BigInteger;

public class Main {

	/** The result of a conversion; Iban stays empty when the input can't be converted. */
	public static class Result {
		public StringBuffer Iban = new StringBuffer();
	}

	public Result IBANConvert(StringBuffer konto, StringBuffer bank) {
		Result result = new Result();
		String clearing = bank.toString().trim();
		String account = konto.toString().replaceAll("[^A-Za-z0-9]", "").toUpperCase();
		if (!clearing.matches("[0-9]{1,5}") || account.isEmpty() || account.length() > 12) {
			return result;
		}
		String bban = pad(clearing, 5) + pad(account, 12);
		int checkDigits = 98 - new BigInteger(toDigits(bban + "CH00")).mod(BigInteger.valueOf(97)).intValue();
		result.Iban.append("CH").append(pad(String.valueOf(checkDigits), 2)).append(bban);
		return result;
	}

	private static String pad(String value, int length) {
		StringBuilder padded = new StringBuilder();
		for (int i = value.length(); i < length; i++) {
			padded.append('0');
		}
		return padded.append(value).toString();
	}

	// ISO 7064 mod 97-10 reads letters as numbers: A=10 ... Z=35.
	private static String toDigits(String value) {
		StringBuilder digits = new StringBuilder();
		for (char c : value.toCharArray()) {
			digits.append(Character.getNumericValue(c));
		}
		return digits.toString();
	}
}
