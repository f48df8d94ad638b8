package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.session.AppServer;
import obvatia.util.ITableRowHelper;

/**
 * Products In Service Table Row Helper of the customer domain, as its callers use it.
 */
public class ProductsInServiceTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean displayDiscounts;
	private boolean displayPrices;
	private int idxCurrentPriceDiscountRent;
	private int idxCurrentPriceDiscountWash;
	private int idxCurrentPriceRent;
	private int idxCurrentPriceReplacement;
	private int idxCurrentPriceSales;
	private int idxCurrentPriceWash;
	private int idxNetPriceRent;
	private int idxNetPriceReplacement;
	private int idxNetPriceSales;
	private int idxNetPriceWash;
	private int idxOnSiteInventory;
	private int last_column_id;

	public ProductsInServiceTableRowHelper(AppServer appServer, Language language, boolean flag, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
	}

	public boolean isDisplayDiscounts() {
		return displayDiscounts;
	}

	public boolean isDisplayPrices() {
		return displayPrices;
	}

	public int getIdxCurrentPriceDiscountRent() {
		return idxCurrentPriceDiscountRent;
	}

	public int getIdxCurrentPriceDiscountWash() {
		return idxCurrentPriceDiscountWash;
	}

	public int getIdxCurrentPriceRent() {
		return idxCurrentPriceRent;
	}

	public int getIdxCurrentPriceReplacement() {
		return idxCurrentPriceReplacement;
	}

	public int getIdxCurrentPriceSales() {
		return idxCurrentPriceSales;
	}

	public int getIdxCurrentPriceWash() {
		return idxCurrentPriceWash;
	}

	public int getIdxNetPriceRent() {
		return idxNetPriceRent;
	}

	public int getIdxNetPriceReplacement() {
		return idxNetPriceReplacement;
	}

	public int getIdxNetPriceSales() {
		return idxNetPriceSales;
	}

	public int getIdxNetPriceWash() {
		return idxNetPriceWash;
	}

	public int getIdxOnSiteInventory() {
		return idxOnSiteInventory;
	}

	public int getLAST_COLUMN_ID() {
		return last_column_id;
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
