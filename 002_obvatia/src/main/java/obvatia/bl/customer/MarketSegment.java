package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

/**
 * Describes a market segment with a code, flags for batch checking and internal purchase orders,
 * and the residual value schemes and price lists attached to it. The lists are stored and returned
 * as the same references, so changes made through a getter's result show up in the segment.
 */
public class MarketSegment extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until a list is set; the class creates no empty list, so callers must check for null.
	 */
	private ArrayList<DefResidualValueScheme> allResidualValueSchemes;
	private boolean batchCheck;
	private String code;
	/**
	 * Kept apart from useForInternalPO; the class does not tie one flag to the other, so a segment
	 * can be default without being marked for use.
	 */
	private boolean defaultForInternalPO;
	private ArrayList<PriceListPerMarketSegment> priceLists;
	private boolean useForInternalPO;

	public MarketSegment() {
	}

	public MarketSegment(long id) {
		super(id);
	}

	public ArrayList<DefResidualValueScheme> getAllResidualValueSchemes() {
		return allResidualValueSchemes;
	}

	public void setAllResidualValueSchemes(ArrayList<DefResidualValueScheme> allResidualValueSchemes) {
		this.allResidualValueSchemes = allResidualValueSchemes;
	}

	public boolean isBatchCheck() {
		return batchCheck;
	}

	public void setBatchCheck(boolean batchCheck) {
		this.batchCheck = batchCheck;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultForInternalPO() {
		return defaultForInternalPO;
	}

	public void setDefaultForInternalPO(boolean defaultForInternalPO) {
		this.defaultForInternalPO = defaultForInternalPO;
	}

	public ArrayList<PriceListPerMarketSegment> getPriceLists() {
		return priceLists;
	}

	public void setPriceLists(ArrayList<PriceListPerMarketSegment> priceLists) {
		this.priceLists = priceLists;
	}

	public boolean isUseForInternalPO() {
		return useForInternalPO;
	}

	public void setUseForInternalPO(boolean useForInternalPO) {
		this.useForInternalPO = useForInternalPO;
	}
}
