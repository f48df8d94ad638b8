package obvatia.bl.pwb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer to a residential delivery scan: the item found and, when its delivery note is still
 * open, the product counts and the number of inscans of the notes scanned so far.
 *
 * @param <T> the kind of item
 */
public class ResidentialDeliveryPO<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T uri;
	private ArrayList<?> productCountsList;
	private int inscans;

	public ResidentialDeliveryPO() {
	}

	public T getUri() {
		return uri;
	}

	public void setUri(T uri) {
		this.uri = uri;
	}

	public ArrayList<?> getProductCountsList() {
		return productCountsList;
	}

	public void setProductCountsList(ArrayList<?> productCountsList) {
		this.productCountsList = productCountsList;
	}

	public int getInscans() {
		return inscans;
	}

	public void setInscans(int inscans) {
		this.inscans = inscans;
	}
}
