package obvatia.util;

import java.math.BigInteger;

/**
 * Converts RFID codes between the 96-bit EPC SGTIN-96 form (24 hex digits) and the readable form
 * "companyPrefix.itemReference.serial" (GS1 tag data standard: header 0x30, filter 3 bits,
 * partition 3 bits, company prefix, item reference with indicator digit, serial 38 bits).
 */
public class EpcSgtin96Encoder {

	private static final int HEADER = 0x30;
	/** Bits of the company prefix and of the item reference per partition 0..6. */
	private static final int[] COMPANY_BITS = { 40, 37, 34, 30, 27, 24, 20 };
	private static final int[] ITEM_BITS = { 4, 7, 10, 14, 17, 20, 24 };

	/** The 24 hex digits of "company.item.serial" with the filter value. */
	public String getHEXfromURI(String uri, int filter) {
		String[] p = uri.trim().split("\\.");
		if (p.length != 3) {
			throw new IllegalArgumentException("SGTIN must be company.item.serial: " + uri);
		}
		int partition = 12 - p[0].length();
		if (partition < 0 || partition > 6 || p[0].length() + p[1].length() != 13) {
			throw new IllegalArgumentException("Company prefix and item reference must have 13 digits together: " + uri);
		}
		BigInteger v = BigInteger.valueOf(HEADER);
		v = v.shiftLeft(3).or(BigInteger.valueOf(filter & 7));
		v = v.shiftLeft(3).or(BigInteger.valueOf(partition));
		v = v.shiftLeft(COMPANY_BITS[partition]).or(new BigInteger(p[0]));
		v = v.shiftLeft(ITEM_BITS[partition]).or(new BigInteger(p[1]));
		v = v.shiftLeft(38).or(new BigInteger(p[2]));
		String hex = v.toString(16).toUpperCase();
		return "0".repeat(24 - hex.length()) + hex;
	}

	/** The readable form of an SGTIN-96 code; other codes are returned unchanged. */
	public String getURIfromHex(String hex) {
		if (hex == null || !hex.trim().matches("[0-9A-Fa-f]{24}")) {
			return hex;
		}
		BigInteger v = new BigInteger(hex.trim(), 16);
		if (v.shiftRight(88).intValue() != HEADER) {
			return hex;
		}
		int partition = v.shiftRight(82).intValue() & 7;
		if (partition > 6) {
			return hex;
		}
		BigInteger serial = v.and(mask(38));
		BigInteger item = v.shiftRight(38).and(mask(ITEM_BITS[partition]));
		BigInteger company = v.shiftRight(38 + ITEM_BITS[partition]).and(mask(COMPANY_BITS[partition]));
		return pad(company, 12 - partition) + "." + pad(item, partition + 1) + "." + serial;
	}

	private static BigInteger mask(int bits) {
		return BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
	}

	private static String pad(BigInteger n, int digits) {
		String s = n.toString();
		return s.length() >= digits ? s : "0".repeat(digits - s.length()) + s;
	}
}
