package obvatia.bl.product;

import java.io.Serializable;

/**
 * MISTurnover Segment of the product domain, as its callers use it.
 */
public class MISTurnoverSegment implements Serializable {

	private static final long serialVersionUID = 1L;


	public MISTurnoverSegment() {
	}
}
