/*
 * A unique item tracked as a pack through its life: who created, assembled, loaded, delivered,
 * recalled or cancelled it and when, plus its packing note line, delivery point, stock location,
 * label layout, producing business unit and treatment type. Callers build it with an ID and fill
 * it through setters. Only the packing note line, stock location, label layout, producing unit and
 * treatment type are read back through getters in this class.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;

public class UniqueORPack extends UniqueItem {

	private static final long serialVersionUID = 1L;

	private Employee assembleEmployee;
	private Object assembleEndTimestamp;
	/**
	 * The packing note line the pack was assembled for; one of the few fields with both a getter
	 * and a setter here.
	 */
	private PackingNoteLine assemblePackingNoteLine;
	/**
	 * Assembly duration in seconds as the caller supplies it; nothing here derives it from the
	 * assembly timestamps.
	 */
	private int assembleSeconds;
	private Date assembleTimestamp;
	private Object cancelEmployee;
	private Object cancelTimestamp;
	private Employee creationEmployee;
	private Date creationTimestamp;
	private Object deliveryEmployee;
	private DeliveryPoint deliveryPoint;
	private Date deliveryTimestamp;
	/**
	 * Stock location of the pack as a free string; no format is checked when it is set.
	 */
	private String depositStockLocation;
	private LabelLayout labelLayout;
	private Employee loadEmployee;
	private Object loadTimestamp;
	/**
	 * Business unit that produced the pack, read back through getProducedByBU.
	 */
	private BusinessUnit producedByBU;
	private Object reasoneCode;
	private Employee recallEmployee;
	private Object recallTimestamp;
	private Object stockExpirationDate;
	private TreatmentType treatmentType;

	/**
	 * Sole constructor: the ID is passed to UniqueItem, and every other field starts null, or 0
	 * for assembleSeconds, until its setter is called.
	 */
	public UniqueORPack(long id) {
		super(id);
	}

	public void setAssembleEmployee(Employee assembleEmployee) {
		this.assembleEmployee = assembleEmployee;
	}

	public void setAssembleEndTimestamp(Object assembleEndTimestamp) {
		this.assembleEndTimestamp = assembleEndTimestamp;
	}

	public PackingNoteLine getAssemblePackingNoteLine() {
		return assemblePackingNoteLine;
	}

	public void setAssemblePackingNoteLine(PackingNoteLine assemblePackingNoteLine) {
		this.assemblePackingNoteLine = assemblePackingNoteLine;
	}

	public void setAssembleSeconds(int assembleSeconds) {
		this.assembleSeconds = assembleSeconds;
	}

	public void setAssembleTimestamp(Date assembleTimestamp) {
		this.assembleTimestamp = assembleTimestamp;
	}

	public void setCancelEmployee(Object cancelEmployee) {
		this.cancelEmployee = cancelEmployee;
	}

	public void setCancelTimestamp(Object cancelTimestamp) {
		this.cancelTimestamp = cancelTimestamp;
	}

	public void setCreationEmployee(Employee creationEmployee) {
		this.creationEmployee = creationEmployee;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setDeliveryEmployee(Object deliveryEmployee) {
		this.deliveryEmployee = deliveryEmployee;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setDeliveryTimestamp(Date deliveryTimestamp) {
		this.deliveryTimestamp = deliveryTimestamp;
	}

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public void setLoadEmployee(Employee loadEmployee) {
		this.loadEmployee = loadEmployee;
	}

	public void setLoadTimestamp(Object loadTimestamp) {
		this.loadTimestamp = loadTimestamp;
	}

	public BusinessUnit getProducedByBU() {
		return producedByBU;
	}

	public void setReasoneCode(Object reasoneCode) {
		this.reasoneCode = reasoneCode;
	}

	public void setRecallEmployee(Employee recallEmployee) {
		this.recallEmployee = recallEmployee;
	}

	public void setRecallTimestamp(Object recallTimestamp) {
		this.recallTimestamp = recallTimestamp;
	}

	public void setStockExpirationDate(Object stockExpirationDate) {
		this.stockExpirationDate = stockExpirationDate;
	}

	/**
	 * Returns whatever setTreatmentType stored last, or null before any call.
	 */
	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	public void setProducedByBU(BusinessUnit producedByBU) {
		this.producedByBU = producedByBU;
	}
}
