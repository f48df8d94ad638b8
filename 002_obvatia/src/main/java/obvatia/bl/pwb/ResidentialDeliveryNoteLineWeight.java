/*
 * Records one weighing for a residential delivery as a serializable bean: the receiving customer
 * and points, the business units involved, gross and tare weights, the weighing category, the time
 * of weighing and a count of weight decimals. The weights are stored separately, and no net weight
 * is computed here.
 */
package obvatia.bl.pwb;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;

public class ResidentialDeliveryNoteLineWeight implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private DeliveryPoint deliveryPoint;
	private DistributionPoint distributionPoint;
	/**
	 * Gross and tare are independent doubles, with no check that gross is at least tare and no
	 * rounding applied.
	 */
	private double grossWeight;
	private BusinessUnit internalBU;
	private BusinessUnit invoiceBU;
	private BusinessUnit processBU;
	private double tareWeight;
	private WeighingCategory weighingCategory;
	/**
	 * Kept as a plain java.util.Date; the getter turns it into a Timestamp when it is read.
	 */
	private Date weighingtimestamp;
	/**
	 * Any int is accepted, and the value is never applied to the weight fields in this class.
	 */
	private int weightDecimals;

	public ResidentialDeliveryNoteLineWeight() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public BusinessUnit getInternalBU() {
		return internalBU;
	}

	public void setInternalBU(BusinessUnit internalBU) {
		this.internalBU = internalBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public Timestamp getWeighingTimestamp() {
		// A null or an existing Timestamp is returned as the same reference; any other Date is
		// wrapped in a new Timestamp on every call, so a plain Date of 1000 ms yields a fresh
		// Timestamp(1000) each time, and two calls return different objects.
		return weighingtimestamp == null || weighingtimestamp instanceof Timestamp ? (Timestamp) weighingtimestamp : new Timestamp(weighingtimestamp.getTime());
	}

	public void setWeighingtimestamp(Date weighingtimestamp) {
		// Keeps the caller's reference, so later changes to that Date are visible through the
		// getter.
		this.weighingtimestamp = weighingtimestamp;
	}

	public int getWeightDecimals() {
		return weightDecimals;
	}

	public void setWeightDecimals(int weightDecimals) {
		this.weightDecimals = weightDecimals;
	}
}
