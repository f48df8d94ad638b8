package obvatia.bl.customer;

import java.io.Serializable;

public class EDIFactNumber implements Serializable {

	private static final long serialVersionUID = 1L;


	public EDIFactNumber() {
	}

	public static long calculateCheckDigit(long number) {
		// GS1 check digit of a location number: from the right, digits are weighted 3, 1, 3, ...;
		// the check digit makes the weighted sum a multiple of 10
		long sum = 0;
		boolean three = true;
		for (long rest = Math.abs(number); rest > 0; rest /= 10) {
			sum += (rest % 10) * (three ? 3 : 1);
			three = !three;
		}
		return (10 - sum % 10) % 10;
	}
}
