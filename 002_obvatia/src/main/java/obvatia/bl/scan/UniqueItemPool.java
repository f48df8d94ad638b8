/*
 * Describes a unique item placed at a distribution point. It adds that point, a last distribution
 * point link, delivery and stock details, a residual value scheme and code-and-description objects
 * for the product, the size and dtofm. Its distribution point, department and customer getters
 * prefer the item's own distribution point and fall back to the base class when a link is missing.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.LabelLayout;
import obvatia.dto.DTOCodeDesc;

public class UniqueItemPool extends UniqueItem {

	private static final long serialVersionUID = 1L;

	private long activeStockDeliveryID;
	/**
	 * The code-and-description objects are set from outside and returned as they are; nothing in
	 * this class updates them when other fields change.
	 */
	private DTOCodeDesc dtofm;
	private DTOCodeDesc dtoProd;
	private DTOCodeDesc dtoSize;
	private long debtOrMasterAccntRelatedCustID;
	private int debtOrMasterAccntRelatedCustNumber;
	private Date deliveryDate;
	private DistributionPoint distributionPoint;
	private DistributionPointLink lastDistributionPointLink;
	private LabelLayout nameLabelLayout;
	private ResidualValueScheme residualValueScheme;
	/** whether the stock of the item's product, size and grade in its stock room is out of service */
	private boolean oos;

	public boolean isOOS() {
		return oos;
	}

	public void setOOS(boolean oos) {
		this.oos = oos;
	}

	public UniqueItemPool(long id) {
		super(id);
	}

	public UniqueItemPool(UniqueItem uniqueItem) {
		// Passes an existing UniqueItem to the base constructor; the fields declared here start
		// null, false or zero.
		super(uniqueItem);
	}

	public long getActiveStockDeliveryID() {
		return activeStockDeliveryID;
	}

	public void setActiveStockDeliveryID(long activeStockDeliveryID) {
		this.activeStockDeliveryID = activeStockDeliveryID;
	}

	public DTOCodeDesc getDTOFM() {
		return dtofm;
	}

	public DTOCodeDesc getDTOProd() {
		return dtoProd;
	}

	public DTOCodeDesc getDTOSize() {
		return dtoSize;
	}

	public long getDebtOrMasterAccntRelatedCustID() {
		return debtOrMasterAccntRelatedCustID;
	}

	public int getDebtOrMasterAccntRelatedCustNumber() {
		return debtOrMasterAccntRelatedCustNumber;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	/** the ID of the distribution point */
	@Override
	public long getDistributionPointID() {
		// For example, with a distribution point of ID 5 this returns 5; with no distribution
		// point it returns the base class's value.
		return distributionPoint != null ? distributionPoint.getID() : super.getDistributionPointID();
	}

	/** the department of the distribution point */
	@Override
	public Department getDepartment() {
		// Falls back to the base class both when there is no distribution point and when the point
		// has no department.
		return distributionPoint != null && distributionPoint.getDepartment() != null ? distributionPoint.getDepartment() : super.getDepartment();
	}

	/** the customer of the department */
	@Override
	public Customer getCustomer() {
		Department dep = getDepartment();
		// Because getDepartment is overridden, the customer comes from the distribution point's
		// department when one is available. Otherwise it comes from the base class's customer.
		return dep != null && dep.getCustomer() != null ? dep.getCustomer() : super.getCustomer();
	}

	public DistributionPointLink getLastDistributionPointLink() {
		return lastDistributionPointLink;
	}

	/** also the item's last distribution point, which the scans write back as LASTDISTRIBUTIONPOINT_LINK_ID */
	public void setLastDistributionPointLink(DistributionPointLink lastDistributionPointLink) {
		this.lastDistributionPointLink = lastDistributionPointLink;
		// The same argument, null included, is passed on to the base class's setter, so both
		// references are set together here.
		setLastDistributionPoint(lastDistributionPointLink);
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setDTOFM(DTOCodeDesc dtofm) {
		this.dtofm = dtofm;
	}

	public void setDTOProd(DTOCodeDesc dtoProd) {
		this.dtoProd = dtoProd;
	}

	public void setDTOSize(DTOCodeDesc dtoSize) {
		this.dtoSize = dtoSize;
	}

	public void setDebtOrMasterAccntRelatedCustID(long debtOrMasterAccntRelatedCustID) {
		this.debtOrMasterAccntRelatedCustID = debtOrMasterAccntRelatedCustID;
	}

	public void setDebtOrMasterAccntRelatedCustNumber(int debtOrMasterAccntRelatedCustNumber) {
		this.debtOrMasterAccntRelatedCustNumber = debtOrMasterAccntRelatedCustNumber;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}
}
