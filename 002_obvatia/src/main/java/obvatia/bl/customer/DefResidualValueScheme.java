/*
 * Assigns a residual value scheme to a combination of market segment and product group. It is a
 * child record with a database flag and a switch that marks the assignment as the default one.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductGroup;

public class DefResidualValueScheme extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank, not the zero character Java gives an unset char field.
	 */
	private char dbFlag = ' ';
	private MarketSegment marketSegment;
	private ProductGroup productGroup;
	private ResidualValueScheme residualValueScheme;
	/**
	 * A plain flag set and read through setUseAsDefault and isUseAsDefault; nothing in this class
	 * enforces that only one assignment carries it.
	 */
	private boolean useAsDefault;

	public DefResidualValueScheme() {
	}

	public DefResidualValueScheme(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}
}
