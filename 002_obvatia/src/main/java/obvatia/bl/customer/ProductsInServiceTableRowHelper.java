package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.session.IAppServerCommon;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.product.DTOProduct;
import obvatia.util.ITableRowHelper;

/**
 * The row of the products in service table (ProductsInServiceTableModel): the ID, the 59 fixed
 * fields of a product list entry (0 to 58, in the order ProductInServiceTableHelper reads them)
 * and then the optional price, discount, net price and on-site inventory columns.
 */
public class ProductsInServiceTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	/** The price types of a product list entry, as the prices are filled: wash, rent, replacement, sales. */
	private static final int WASH = 1;
	private static final int RENT = 2;
	private static final int REPLACEMENT = 3;
	private static final int SALES = 4;

	/** Gives the names of the system users; not kept when the helper crosses to another side. */
	private final transient IAppServerCommon appServer;
	private final Language language;
	private final boolean recordOnSiteInventory;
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

	/**
	 * The optional columns follow the fixed fields 0 to 58 in the order of the table model: rent,
	 * wash, replacement and sales price, rent and wash discount, the four net prices, on-site
	 * inventory.
	 */
	public ProductsInServiceTableRowHelper(IAppServerCommon appServer, Language language, boolean hasUnderUse, boolean recordOnSiteInventory, boolean ssCOGEnabled, boolean displayPrices, boolean displayDiscounts) {
		this.appServer = appServer;
		this.language = language;
		this.recordOnSiteInventory = recordOnSiteInventory;
		this.displayPrices = displayPrices;
		this.displayDiscounts = displayDiscounts;
		idxCurrentPriceRent = 59;
		idxCurrentPriceWash = 60;
		idxCurrentPriceReplacement = 61;
		idxCurrentPriceSales = 62;
		idxCurrentPriceDiscountRent = 63;
		idxCurrentPriceDiscountWash = 64;
		idxNetPriceRent = 65;
		idxNetPriceWash = 66;
		idxNetPriceReplacement = 67;
		idxNetPriceSales = 68;
		idxOnSiteInventory = 69;
		last_column_id = 69;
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

	/**
	 * @return the row of a product list entry: ID, product code and description, size code and
	 *         description, finishing method code and description, the entry's settings (dates to
	 *         put up type), customer number, name, currency and decimals, circulating inventory,
	 *         fixed quantity, straight even exchange, location, default business unit, total in
	 *         circulation; then the current prices, discounts and net prices as displayed, and the
	 *         on-site inventory when it is recorded
	 */
	public ArrayList mapObjectToRow(Object value) {
		ProductListPerCustomer plpc = (ProductListPerCustomer) value;
		ArrayList row = new ArrayList(last_column_id + 2);
		DTOProduct product = plpc.getDTOProduct();
		DTOCodeDesc size = plpc.getDTOSizeDefinition();
		DTOCodeDesc finMethod = plpc.getDTOFinMethod();
		DTOCodeDesc rvs = plpc.getDTOResidualValueScheme();
		obvatia.dto.customer.DTOCustomer customer = plpc.getDTOCustomer();
		row.add(Long.valueOf(plpc.getID()));
		row.add(product == null ? null : product.getCode());
		row.add(product == null ? null : product.getDescription());
		row.add(size == null ? null : size.getCode());
		row.add(description(size));
		row.add(finMethod == null ? null : finMethod.getCode());
		row.add(description(finMethod));
		row.add(plpc.getDateActive());
		row.add(plpc.getDateInactive());
		row.add(Integer.valueOf(plpc.getBillingMethod()));
		row.add(Boolean.valueOf(plpc.isCodeUniquely()));
		row.add(Double.valueOf(plpc.getSoilWeight()));
		row.add(Boolean.valueOf(plpc.isOnSiteInventoryCount()));
		row.add(Boolean.valueOf(plpc.isChangesPerWeek()));
		row.add(Boolean.valueOf(plpc.isRentPriceFrequency()));
		row.add(Integer.valueOf((int) plpc.getPercentageAfterDepreciation()));
		row.add(Boolean.valueOf(plpc.isCleanCount()));
		row.add(Integer.valueOf(plpc.getSoilCountMethod()));
		row.add(Boolean.valueOf(plpc.isSoilBasedDelivery()));
		row.add(Integer.valueOf(plpc.getSrcMethod()));
		row.add(Float.valueOf(plpc.getSrcPercentageSoilCount()));
		row.add(Float.valueOf(plpc.getSrcPercentageInventory()));
		row.add(Integer.valueOf(plpc.getSrcQuantity()));
		row.add(Integer.valueOf(plpc.getSrcFrequency()));
		row.add(Integer.valueOf(plpc.getInventoryMinDelivery()));
		row.add(Boolean.valueOf(plpc.isChargeOverUse()));
		row.add(Integer.valueOf((int) plpc.getMinimumTurnAround()));
		row.add(Integer.valueOf(plpc.getMinimumQuantity()));
		row.add(Integer.valueOf(plpc.getQtyFreeOfCharge()));
		row.add(Boolean.valueOf(plpc.isChargeStockRoomInventory()));
		row.add(plpc.getCustomCode());
		row.add(plpc.getCustomDescription());
		row.add(Integer.valueOf(plpc.getCustomBundleSize()));
		row.add(Integer.valueOf(plpc.getDelayedEvenExchange()));
		row.add(rvs == null ? null : rvs.getCode());
		row.add(rvs == null ? null : rvs.getDescription());
		row.add(product == null ? null : Integer.valueOf(product.getTypeOfMerchandise()));
		row.add(product == null ? null : Boolean.valueOf(product.isModel()));
		row.add(product == null ? null : Boolean.valueOf(product.isPack()));
		row.add(appServer == null ? null : appServer.getSysUserName(plpc.getSystemUserID()));
		row.add(plpc.getTimestamp());
		row.add(Integer.valueOf(plpc.getInventoryBillingType()));
		row.add(plpc.getWashProcess() == null ? null : plpc.getWashProcess().getCode());
		row.add(description(plpc.getWashProcess()));
		row.add(Boolean.valueOf(plpc.isAutomaticSales()));
		row.add(Boolean.valueOf(plpc.isCustomerRelated()));
		row.add(Boolean.valueOf(plpc.isAutoReplAfterLifeTime()));
		row.add(plpc.getSeasonType() == null ? null : plpc.getSeasonType().getCode());
		row.add(description(plpc.getSeasonType()));
		row.add(Integer.valueOf(plpc.getSpecificPutUpType()));
		row.add(customer == null ? null : Long.valueOf(customer.getNumber()));
		row.add(customer == null ? null : customer.getName());
		row.add(customer == null || customer.getCurrency() == null ? null : customer.getCurrency().getCode());
		row.add(customer == null || customer.getCurrency() == null ? null : Integer.valueOf(customer.getCurrency().getDecimals()));
		row.add(Integer.valueOf(plpc.getInventoryInCirc()));
		row.add(Integer.valueOf(plpc.getFixedQuantity()));
		row.add(Boolean.valueOf(plpc.isStraightEvenExchange()));
		row.add(plpc.getLocation());
		row.add(customer == null ? null : customer.getDefaultBUcode());
		row.add(Integer.valueOf(plpc.getTotalInCirculation()));
		if (displayPrices) {
			row.add(plpc.getCurrentPrice(RENT));
			row.add(plpc.getCurrentPrice(WASH));
			row.add(plpc.getCurrentPrice(REPLACEMENT));
			row.add(plpc.getCurrentPrice(SALES));
		}
		if (displayDiscounts) {
			row.add(plpc.getCurrentDiscount(RENT));
			row.add(plpc.getCurrentDiscount(WASH));
		}
		if (displayPrices && displayDiscounts) {
			row.add(netPrice(plpc, RENT));
			row.add(netPrice(plpc, WASH));
			row.add(netPrice(plpc, REPLACEMENT));
			row.add(netPrice(plpc, SALES));
		}
		if (recordOnSiteInventory) {
			row.add(Integer.valueOf(plpc.getOnSiteInventory()));
		}
		return row;
	}

	/** @return the current price of the type less its current discount, null without a price */
	private static Double netPrice(ProductListPerCustomer plpc, int priceType) {
		GenericPrice price = plpc.getCurrentPrice(priceType);
		GenericDiscount discount = plpc.getCurrentDiscount(priceType);
		return GenericPrice.calculateNetPrice(price == null ? null : Double.valueOf(price.getPrice()),
				discount == null ? null : discount.getDiscount());
	}

	/** @return the description in the helper's language, or null */
	private String description(PersistentObjectDesc object) {
		DescriptionObject description = object == null ? null : object.getDescription(language);
		return description == null ? null : description.getDescription();
	}
}
