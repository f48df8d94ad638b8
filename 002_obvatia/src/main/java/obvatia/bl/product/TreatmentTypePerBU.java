package obvatia.bl.product;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * A treatment type of a business unit, at its place in the unit's sequence (the rows of the
 * treatment types per BU grid, which the user moves up and down).
 */
public class TreatmentTypePerBU extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private boolean registerByDefault;
	private short sequenceNumber;
	private TreatmentType treatmentType;
	private char dbFlag;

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

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
