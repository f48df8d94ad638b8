package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * Treatment Type Per BU of the product domain, as its callers use it.
 */
public class TreatmentTypePerBU extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private boolean registerByDefault;
	private short sequenceNumber;
	private TreatmentType treatmentType;

	public TreatmentTypePerBU() {
	}

	public TreatmentTypePerBU(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public boolean isRegisterByDefault() {
		return registerByDefault;
	}

	public void setRegisterByDefault(boolean registerByDefault) {
		this.registerByDefault = registerByDefault;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}
}
