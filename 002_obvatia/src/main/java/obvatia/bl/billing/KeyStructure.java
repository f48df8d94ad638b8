package obvatia.bl.billing;

import java.io.Serializable;

public class KeyStructure implements Serializable {

	private static final long serialVersionUID = 1L;

	private String budget;
	private double price;

	public KeyStructure() {
	}

	/** the key of the lines of one price and budget code (null counts as no budget code) */
	public KeyStructure(double price, String budget) {
		this.price = price;
		this.budget = budget == null ? "" : budget;
	}

	public String getBudget() {
		return budget;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof KeyStructure)) {
			return false;
		}
		KeyStructure other = (KeyStructure) obj;
		return Double.compare(price, other.price) == 0 && java.util.Objects.equals(budget, other.budget);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(Double.valueOf(price), budget);
	}
}
