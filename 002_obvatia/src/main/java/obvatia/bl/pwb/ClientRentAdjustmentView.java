package obvatia.bl.pwb;

/**
 * A rent line of a client (the summed adjustments of
 * a product, size and finishing method, or a line of a client not stored yet), an adjustment with the price of the rent.
 */
public class ClientRentAdjustmentView extends ClientRentAdjustment {

	private static final long serialVersionUID = 1L;

	private int price;

	public ClientRentAdjustmentView() {
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
