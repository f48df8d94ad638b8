package obvatia.bl.garment;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Product;
import obvatia.bl.session.IAppServerCommon;

/**
 * The row of a wearer's inventory table (WearersInventoryTableModel): the ID, then the 70 values
 * of the model's indices 0 to 69 (model column i + 1). Values the inventory line does not hold
 * stay null. The hidden indices hold what the table reads back: 51 to 53 whether product and
 * finishing method are active, 54 to 56 the product, size and finishing method IDs, 67 to 69 the
 * wearer, distribution point and department IDs; the line's dates (28, 29) are milliseconds, as
 * the table reads them.
 */
public class WearersInventoryTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Gives the names of the system users; not kept when the helper crosses to another side. */
	private final transient IAppServerCommon appServer;
	private final Language language;

	public WearersInventoryTableRowHelper(IAppServerCommon appServer, Language language) {
		this.appServer = appServer;
		this.language = language;
	}

	/** A wearer inventory line is its own model object. */
	public Object fromViewObjectToModelObject(Object value) {
		return value;
	}

	public ArrayList mapObjectToRow(Object value) {
		WearerInventory wi = (WearerInventory) value;
		WearerEmployment we = wi.getWearerEmployment();
		Wearer wearer = we == null ? null : we.getWearer();
		Product product = wi.getProduct();
		DistributionPoint dp = we == null ? null : we.getDistributionPoint();
		Department department = dp == null ? null : dp.getDepartment();
		ContractPurchaseOrder po = wi.getContractPurchaseOrder();
		ArrayList row = new ArrayList(71);
		row.add(Long.valueOf(wi.getID()));
		row.add(wearer == null ? null : Long.valueOf(wearer.getWearerNumber()));
		row.add(wearer == null ? null : wearer.getFullName());
		row.add(we == null ? null : Short.valueOf(we.getSequenceNumber()));
		row.add(product == null ? null : product.getCode());
		row.add(wi.getSizeDefinition() == null ? null : wi.getSizeDefinition().getCode());
		row.add(product == null ? null : product.getDescription());
		row.add(Integer.valueOf(wi.getCircInventory()));
		row.add(Integer.valueOf(wi.getChangesPerWeek()));
		row.add(description(wi.getSizeDefinition()));
		row.add(wi.getFinishingMethod() == null ? null : wi.getFinishingMethod().getCode());
		row.add(description(wi.getFinishingMethod()));
		for (int i = 11; i <= 14; i++) {
			row.add(null); // modifications 1 and 2: not held as code and description
		}
		row.add(Integer.valueOf(wi.getMaxInventory()));
		row.add(Integer.valueOf(wi.getFreeOfChargerQty()));
		row.add(Integer.valueOf(wi.getMaxFreeOfCharge()));
		row.add(wi.getSpecialGrade() == null ? null : wi.getSpecialGrade().getCode());
		row.add(description(wi.getSpecialGrade()));
		row.add(wi.getEmblemTemplate() == null ? null : wi.getEmblemTemplate().getCode());
		row.add(wi.getEmblemTemplate() == null ? null : wi.getEmblemTemplate().getDescription());
		row.add(wearer == null ? null : wearer.getDateActive());
		row.add(wearer == null ? null : wearer.getDateInactive());
		row.add(appServer == null ? null : appServer.getSysUserName(wi.getSystemUserID()));
		row.add(wi.getTimestamp());
		row.add(null); // modification 3: not held as code and description
		row.add(null);
		row.add(wi.getDateActive() == null ? null : Long.valueOf(wi.getDateActive().getTime()));
		row.add(wi.getDateInActive() == null ? null : Long.valueOf(wi.getDateInActive().getTime()));
		row.add(wi.getSeason() == null ? null : wi.getSeason().getCode());
		row.add(wi.getTemporaryRentStopStartDate());
		row.add(wi.getTemporaryRentStopEndDate());
		row.add(wearer == null ? null : wearer.getSearchName());
		row.add(wi.getRemark());
		row.add(Integer.valueOf(wi.getDispenseCredit()));
		row.add(Boolean.valueOf(wi.isPersonalizedGarment()));
		row.add(null); // season description: not held
		row.add(null); // total maximum and circulating inventory: not held
		row.add(null);
		row.add(we == null ? null : Long.valueOf(we.getID()));
		row.add(null); // price: not held as a number
		row.add(we == null || we.getDeliveryPoint() == null ? null : we.getDeliveryPoint().getCode());
		row.add(we == null || we.getDeliveryPoint() == null ? null : we.getDeliveryPoint().getDescription());
		row.add(department == null ? null : Long.valueOf(department.getNumber()));
		row.add(department == null ? null : department.getDescription());
		row.add(dp == null ? null : Long.valueOf(dp.getDistributionPointNumber()));
		row.add(dp == null ? null : dp.getDescription());
		row.add(null); // cost center and issued/quit: not held
		row.add(null);
		row.add(null);
		row.add(product == null ? null : Boolean.valueOf(product.isActive()));
		row.add(null); // size active: not held
		row.add(wi.getFinishingMethod() == null ? null : Boolean.valueOf(wi.getFinishingMethod().isActive()));
		row.add(product == null ? null : Long.valueOf(product.getID()));
		row.add(wi.getSizeDefinition() == null ? null : Long.valueOf(wi.getSizeDefinition().getID()));
		row.add(wi.getFinishingMethod() == null ? null : Long.valueOf(wi.getFinishingMethod().getID()));
		row.add(wi.getWearerInvoiceCategory() == null ? null : wi.getWearerInvoiceCategory().getCode());
		row.add(wi.getWearerInvoiceCategory() == null ? null : wi.getWearerInvoiceCategory().getDescription());
		row.add(we == null || we.getLocker() == null ? null : we.getLocker().getBank());
		row.add(we == null || we.getLocker() == null ? null : we.getLocker().getLocker());
		row.add(null); // EasyCare price: not held
		row.add(po == null ? null : po.getPurchaseOrderNumber());
		row.add(po == null ? null : po.getExpirationDate());
		row.add(po == null ? null : Double.valueOf(po.getValue()));
		row.add(po == null ? null : Double.valueOf(po.getInvoicedAmount()));
		row.add(wi.getContractPurchaseOrderLine() == null ? null : Integer.valueOf(wi.getContractPurchaseOrderLine().getLineNumber()));
		row.add(wearer == null ? null : Long.valueOf(wearer.getID()));
		row.add(dp == null ? null : Long.valueOf(dp.getID()));
		row.add(department == null ? null : Long.valueOf(department.getID()));
		return row;
	}

	private String description(PersistentObjectDesc object) {
		DescriptionObject description = object == null ? null : object.getDescription(language);
		return description == null ? null : description.getDescription();
	}
}
