/*
 * Holds a product ranking as a persistent object: a text ranking paired with a short priority,
 * each set and read through plain accessors with no checks.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class ProductRanking extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private short priority;
	private String ranking;

	public ProductRanking() {
	}

	public ProductRanking(long id) {
		super(id);
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getRanking() {
		return ranking;
	}
}
