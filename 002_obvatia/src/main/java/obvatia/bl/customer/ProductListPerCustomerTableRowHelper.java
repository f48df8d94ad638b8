/*
 * Turns one product list per customer entry into the ordered list of cell values for one table
 * row. mapObjectToRow takes product, size and finishing method from the entry's own objects. When
 * the entry has no such object, it falls back to the DTOs the entry carries, and it takes colour,
 * group and activity from the product DTO only when there is no product object. It then pads the
 * row with nulls to the full column count. Three private helpers supply the net prices, the
 * employee names and the descriptions in the language given to the constructor.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Activity;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.IAppServerCommon;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.product.DTOProduct;
import obvatia.util.ITableRowHelper;

/**
 * The row of the product list per customer table (ProductListPerCustomerTableModel): the 186
 * columns 0 to 185 in the order of the model's column indices. Columns whose value the product
 * list entry does not hold stay null.
 */
public class ProductListPerCustomerTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	/** The number of columns of the table model. */
	private static final int COLUMNS = 186;

	/** The price types of a product list entry: wash, rent, replacement, sales. */
	private static final int WASH = 1;
	/**
	 * These keys go to getCurrentPrice and getCurrentDiscount; columns 82 to 91 use them in the
	 * order rent, wash, replacement, sales, not in their numeric order.
	 */
	private static final int RENT = 2;
	private static final int REPLACEMENT = 3;
	private static final int SALES = 4;

	/** Gives the names of the system users; not kept when the helper crosses to another side. */
	private final transient IAppServerCommon appServer;
	/**
	 * Fixed at construction; every column filled through description() is read in this language,
	 * and gives null when the object has no text for it.
	 */
	private final Language language;

	public ProductListPerCustomerTableRowHelper(IAppServerCommon appServer, Language language, boolean hasUnderUse, boolean useWearerGarmentsBudget, boolean hasCentralStock, boolean hasBudgetControl, int underuseMethod, boolean hasRelatedLoansBilling, boolean hasTextileControlling, boolean hasSelfPayingClients, boolean hasCommission, IContractMgr contractMgr, boolean hasBudgetMGMInvoiceing, boolean hasWebPortalBI, boolean ssCOGEnabled, boolean hasMinResidualValueAmount, boolean hasChargeSpecialSize, boolean hasContractManagement, boolean hasContractManagementBrand) {
		// appServer may be null; the system user column then stays null instead of failing.
		this.appServer = appServer;
		this.language = language;
	}

	/**
	 * @return the 186 values of a product list entry, by column: 0 ID, 1-8 product, size,
	 *         finishing method and dates, 9-33 billing and delivery settings, 34-43 gain and lost
	 *         reasons and competitors, residual value scheme, 44-49 product type, model, pack, user,
	 *         timestamp, inventory billing, 50-81 emblem, wash process, season, put up, colour,
	 *         sales persons, treatment, stock rooms, 82-91 current prices, discounts and net prices,
	 *         92-185 the further settings; null where the entry holds no value for the column
	 */
	public ArrayList mapObjectToRow(Object value) {
		// The value must be a ProductListPerCustomer; any other object makes this cast throw
		// ClassCastException.
		ProductListPerCustomer plpc = (ProductListPerCustomer) value;
		Product product = plpc.getProduct();
		// Group and activity are reached only through the product object, so an entry without one
		// has null here and takes them from the product DTO below.
		ProductGroup group = product == null ? null : product.getProductGroup();
		Activity activity = group == null ? null : group.getActivity();
		// the rows of the product list screen (ProductListPerCustomerPDHelper) hold the product, size and finishing
		// method as their DTOs
		DTOProduct dtoProduct = plpc.getDTOProduct();
		DTOCodeDesc size = plpc.getDTOSizeDefinition();
		DTOCodeDesc finMethod = plpc.getDTOFinMethod();
		// and the product's colour, group and activity in the product DTO
		DTOCodeDesc color = product != null || dtoProduct == null ? null : dtoProduct.getDTOColor();
		DTOCodeDesc dtoGroup = product != null || dtoProduct == null ? null : dtoProduct.getDTOProductGroup();
		DTOCodeDesc dtoActivity = product != null || dtoProduct == null ? null : dtoProduct.getDTOActivity();
		// The list starts empty with room for all columns; each add fills the next index, so
		// moving or dropping one add shifts every later column against the table model.
		ArrayList row = new ArrayList(COLUMNS);
		row.add(Long.valueOf(plpc.getID()));
		// Example: with no product object but a DTO of code X1, column 1 is X1; with neither, it
		// is null.
		row.add(product != null ? product.getCode() : dtoProduct == null ? null : dtoProduct.getCode());
		// When both product and DTO are missing, description(null) gives null rather than failing.
		row.add(product != null || dtoProduct == null ? description(product) : dtoProduct.getDescription());
		row.add(plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getCode() : size == null ? null : size.getCode());
		row.add(plpc.getSizeDefinition() != null || size == null ? description(plpc.getSizeDefinition()) : size.getDescription());
		row.add(plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getCode() : finMethod == null ? null : finMethod.getCode());
		row.add(plpc.getFinishingMethod() != null || finMethod == null ? description(plpc.getFinishingMethod()) : finMethod.getDescription());
		row.add(plpc.getDateActive());
		row.add(plpc.getDateInactive());
		row.add(Integer.valueOf(plpc.getBillingMethod()));
		row.add(Boolean.valueOf(plpc.isCodeUniquely()));
		// The int cast narrows the value; a fractional value is truncated toward zero, so 12.7
		// would show as 12.
		row.add(Integer.valueOf((int) plpc.getSoilWeight()));
		row.add(Boolean.valueOf(plpc.isOnSiteInventoryCount()));
		row.add(Boolean.valueOf(plpc.isChangesPerWeek()));
		row.add(Boolean.valueOf(plpc.isRentPriceFrequency()));
		// Same narrowing as column 11, here and for the minimum turnaround in column 26.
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
		// 34-43
		row.add(plpc.getGainReason() == null ? null : plpc.getGainReason().getCode());
		row.add(description(plpc.getGainReason()));
		row.add(plpc.getLostReason() == null ? null : plpc.getLostReason().getCode());
		row.add(description(plpc.getLostReason()));
		row.add(plpc.getLostTo() == null ? null : plpc.getLostTo().getCode());
		// Lost-to and gained-from take getDescription() of the object directly, not the
		// language-specific description.
		row.add(plpc.getLostTo() == null ? null : plpc.getLostTo().getDescription());
		row.add(plpc.getGainedFrom() == null ? null : plpc.getGainedFrom().getCode());
		row.add(plpc.getGainedFrom() == null ? null : plpc.getGainedFrom().getDescription());
		row.add(plpc.getResidualValueScheme() == null ? null : plpc.getResidualValueScheme().getCode());
		row.add(description(plpc.getResidualValueScheme()));
		// 44-49
		row.add(product != null ? Integer.valueOf(product.getTypeOfMerchandise()) : dtoProduct == null ? null : Integer.valueOf(dtoProduct.getTypeOfMerchandise()));
		row.add(product != null ? Boolean.valueOf(product.isModel()) : dtoProduct == null ? null : Boolean.valueOf(dtoProduct.isModel()));
		row.add(product != null ? Boolean.valueOf(product.isPack()) : dtoProduct == null ? null : Boolean.valueOf(dtoProduct.isPack()));
		// The user name needs the application server; once the helper has been serialised, the
		// transient field is null and so is this column.
		row.add(appServer == null ? null : appServer.getSysUserName(plpc.getSystemUserID()));
		row.add(plpc.getTimestamp());
		row.add(Integer.valueOf(plpc.getInventoryBillingType()));
		// 50-81
		row.add(plpc.getEmblemTemplate() == null ? null : plpc.getEmblemTemplate().getCode());
		row.add(plpc.getEmblemTemplate() == null ? null : plpc.getEmblemTemplate().getDescription());
		row.add(plpc.getWashProcess() == null ? null : plpc.getWashProcess().getCode());
		row.add(description(plpc.getWashProcess()));
		row.add(Boolean.valueOf(plpc.isAutomaticSales()));
		row.add(Boolean.valueOf(plpc.isCustomerRelated()));
		row.add(Boolean.valueOf(plpc.isAutoReplAfterLifeTime()));
		row.add(plpc.getSeasonType() == null ? null : plpc.getSeasonType().getCode());
		row.add(description(plpc.getSeasonType()));
		row.add(Integer.valueOf(plpc.getSpecificPutUpType()));
		row.add(Integer.valueOf(plpc.getInventoryInCirc()));
		row.add(Boolean.valueOf(plpc.isStraightEvenExchange()));
		row.add(plpc.getFinishingCode() == null ? null : plpc.getFinishingCode().getCode());
		// Column 63: the DTO colour code when there is one, else the product colour code; null
		// when neither exists.
		row.add(color != null ? color.getCode() : product == null || product.getColor() == null ? null : product.getColor().getCode());
		row.add(color != null ? color.getDescription() : product == null ? null : description(product.getColor()));
		row.add(name(plpc.getSalesPerson()));
		row.add(name(plpc.getSalesPerson()));
		row.add(Integer.valueOf(plpc.getMaxWashes()));
		row.add(plpc.getTreatmentCheckScheme() == null ? null : plpc.getTreatmentCheckScheme().getCode());
		row.add(Integer.valueOf(plpc.getFixedQuantity()));
		row.add(Integer.valueOf(plpc.getNumberWashesSpecialTreatment()));
		row.add(plpc.getTreatmentCheckScheme() == null ? null : plpc.getTreatmentCheckScheme().getDescription());
		row.add(plpc.getRemark());
		row.add(plpc.getLocation());
		row.add(Integer.valueOf(plpc.getPriceUsage()));
		row.add(Integer.valueOf(plpc.getTotalInCirculation()));
		row.add(Integer.valueOf(plpc.getTotalInCirculationCharged()));
		row.add(Integer.valueOf(plpc.getAllowReturnToStock()));
		row.add(plpc.getDefaultStockroom() == null ? null : plpc.getDefaultStockroom().getCode());
		row.add(plpc.getDefaultStockroom() == null ? null : plpc.getDefaultStockroom().getName());
		row.add(Boolean.valueOf(plpc.isFixedStockRoom()));
		// Column 81 gets no value from the entry but keeps its slot, so the later columns keep
		// their indices.
		row.add(null);
		// 82-91
		row.add(plpc.getCurrentPrice(RENT));
		row.add(plpc.getCurrentPrice(WASH));
		row.add(plpc.getCurrentPrice(REPLACEMENT));
		row.add(plpc.getCurrentPrice(SALES));
		row.add(plpc.getCurrentDiscount(RENT));
		row.add(plpc.getCurrentDiscount(WASH));
		// The net prices use the same current price and discount per type, so they stay consistent
		// with columns 82 to 87.
		row.add(netPrice(plpc, RENT));
		row.add(netPrice(plpc, WASH));
		row.add(netPrice(plpc, REPLACEMENT));
		row.add(netPrice(plpc, SALES));
		// 92-111
		row.add(null);
		row.add(null);
		row.add(null);
		row.add(Boolean.valueOf(plpc.isDepositStockAllowed()));
		row.add(plpc.getDepositStockLocation());
		row.add(Double.valueOf(plpc.getDepositStockChargePercentage()));
		// Integer flags compared with 1 become Booleans: 1 shows as true, and any other value, 0
		// or 2 included, shows as false.
		row.add(Boolean.valueOf(plpc.getSrcChargeRent() == 1));
		row.add(plpc.getSpecificFillPercentage());
		row.add(name(plpc.getSalesEmployee2()));
		row.add(Integer.valueOf(plpc.getImageCare()));
		row.add(null);
		row.add(null);
		row.add(null);
		row.add(null);
		row.add(plpc.getDeliveryLabelLayout() == null ? null : plpc.getDeliveryLabelLayout().getCode());
		row.add(plpc.getDeliveryLabelLayout() == null ? null : plpc.getDeliveryLabelLayout().getDescription());
		row.add(plpc.getCustomerCostSpecification() == null ? null : plpc.getCustomerCostSpecification().getCode());
		row.add(plpc.getCustomerCostSpecification() == null ? null : plpc.getCustomerCostSpecification().getDescription());
		row.add(Integer.valueOf(plpc.getChargeServiceCosts()));
		row.add(Integer.valueOf(plpc.getChargeServiceCostsFor()));
		// 112-130
		row.add(description(plpc.getSpecificWeighingCategory()));
		// The loop bounds are the column indices, so it adds seven null cells, for columns 113 to
		// 119.
		for (int i = 113; i <= 119; i++) {
			row.add(null);
		}
		// String.valueOf stores the number as text, so this column and the next hold Strings
		// rather than numbers.
		row.add(String.valueOf(plpc.getEANNumber()));
		row.add(String.valueOf(plpc.getNANNumber()));
		row.add(Integer.valueOf(plpc.getWearerGarmentsBudgetValue()));
		row.add(null);
		row.add(null);
		row.add(null);
		row.add(Integer.valueOf(plpc.getOnSiteInventory()));
		// The activity and group columns prefer the DTO, which is only set when there is no
		// product object; otherwise they come from the product's group.
		row.add(dtoActivity != null ? dtoActivity.getCode() : activity == null ? null : activity.getCode());
		row.add(dtoActivity != null ? dtoActivity.getDescription() : description(activity));
		row.add(dtoGroup != null ? dtoGroup.getCode() : group == null ? null : group.getCode());
		row.add(dtoGroup != null ? dtoGroup.getDescription() : description(group));
		// 131-151
		row.add(null);
		row.add(null);
		row.add(Long.valueOf(plpc.getMinimumTurnAroundValue()));
		row.add(null);
		row.add(Integer.valueOf(plpc.getChargeRentNoReturnPoolAfterWeeks()));
		row.add(Boolean.valueOf(plpc.isAllowModificationsForSales()));
		row.add(Boolean.valueOf(plpc.isAllowModificationsForRent()));
		row.add(Integer.valueOf(plpc.getBudgetUsage()));
		row.add(plpc.getCustomerBudegetDef() == null ? null : plpc.getCustomerBudegetDef().getCode());
		row.add(plpc.getCustomerBudegetDef() == null ? null : plpc.getCustomerBudegetDef().getDescription());
		row.add(Boolean.valueOf(plpc.getAllowSales() == 1));
		row.add(null);
		row.add(null);
		row.add(Integer.valueOf(plpc.getChargeWashesPack()));
		row.add(plpc.getRentBusinessUnit() == null ? null : plpc.getRentBusinessUnit().getCode());
		row.add(plpc.getRentBusinessUnit() == null ? null : plpc.getRentBusinessUnit().getDescription());
		row.add(Float.valueOf(plpc.getSrcPercentageBilledQty()));
		row.add(Integer.valueOf(plpc.getSelfPayment()));
		row.add(Boolean.valueOf(plpc.isCommissionPayable()));
		row.add(null);
		// The sales person's employee number, boxed as Long, or null without a sales person.
		row.add(plpc.getSalesPerson() == null ? null : Long.valueOf(plpc.getSalesPerson().getEmployeeNumber()));
		// 152-170
		row.add(plpc.getDefaultSupplier() == null ? null : plpc.getDefaultSupplier().getName());
		row.add(plpc.getDefaultSupplier() == null ? null : Long.valueOf(plpc.getDefaultSupplier().getSupplierNumber()));
		row.add(Boolean.valueOf(plpc.isBudgetRelevant()));
		row.add(Boolean.valueOf(plpc.getResetRvUponReissue() == 1));
		row.add(null);
		row.add(Integer.valueOf(plpc.getEndRentDateMethod()));
		row.add(Integer.valueOf(plpc.getSeasonalRent()));
		// The purchase order number; the order line number follows two columns later, with column
		// 159 between them left null.
		row.add(plpc.getContractPurchaseOrder() == null ? null : plpc.getContractPurchaseOrder().getPurchaseOrderNumber());
		row.add(null);
		row.add(plpc.getContractPurchaseOrderLine() == null ? null : Integer.valueOf(plpc.getContractPurchaseOrderLine().getLineNumber()));
		row.add(Boolean.valueOf(plpc.isShowFOCRentOnInvoice()));
		row.add(Boolean.valueOf(plpc.getAllowPreWash() == 1));
		row.add(null);
		row.add(Boolean.valueOf(plpc.isMinResidualValueAmount()));
		row.add(null);
		row.add(plpc.getRentCustBudgetDefinition() == null ? null : plpc.getRentCustBudgetDefinition().getCode());
		row.add(plpc.getRentCustBudgetDefinition() == null ? null : plpc.getRentCustBudgetDefinition().getDescription());
		row.add(plpc.getSalesCustBudgetDefinition() == null ? null : plpc.getSalesCustBudgetDefinition().getCode());
		row.add(plpc.getSalesCustBudgetDefinition() == null ? null : plpc.getSalesCustBudgetDefinition().getDescription());
		// 171-185: calculated rent price, the special size prices, contract number and brandless
		while (row.size() < COLUMNS) {
			row.add(null);
		}
		return row;
	}

	/** @return the current price of the type less its current discount, null without a price */
	private static Double netPrice(ProductListPerCustomer plpc, int priceType) {
		// The price is boxed as a Double and the discount value is passed as it is; a missing
		// price or discount reaches calculateNetPrice as null.
		GenericPrice price = plpc.getCurrentPrice(priceType);
		GenericDiscount discount = plpc.getCurrentDiscount(priceType);
		return GenericPrice.calculateNetPrice(price == null ? null : Double.valueOf(price.getPrice()),
				discount == null ? null : discount.getDiscount());
	}

	/** @return the name of the employee, or null */
	private static String name(Employee employee) {
		return employee == null ? null : employee.getName();
	}

	/** @return the description in the helper's language, or null */
	private String description(PersistentObjectDesc object) {
		// getDescription(language) may find no text for the language; that case and a null object
		// both give null.
		DescriptionObject description = object == null ? null : object.getDescription(language);
		return description == null ? null : description.getDescription();
	}
}
