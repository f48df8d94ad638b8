package obvatia.bl.contract;

import obvatia.bl.garment.EmbroideryColor;

/**
 * An embroidery colour of a line of a contract's emblem template; the contract delegates store
 * it.
 */
public class ContractEmbroideryColor extends EmbroideryColor {

	private static final long serialVersionUID = 1L;

	public ContractEmbroideryColor() {
	}
}
