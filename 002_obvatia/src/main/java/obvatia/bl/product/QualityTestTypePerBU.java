/*
 * Persistent link from one quality test type to one business unit, with a short sequence number.
 * Only a no-argument constructor exists, so both references start null and the sequence starts at
 * zero until set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * A quality test type used in a business unit, in the order of its sequence number.
 */
public class QualityTestTypePerBU extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private QualityTestType qualityTestType;
	private BusinessUnit businessUnit;
	/**
	 * A short, so only values from -32768 to 32767 can be held; a caller narrowing an int must
	 * keep it in that range.
	 */
	private short sequenceNumber;

	public QualityTestTypePerBU() {
	}

	public QualityTestType getQualityTestType() {
		return qualityTestType;
	}

	public void setQualityTestType(QualityTestType qualityTestType) {
		this.qualityTestType = qualityTestType;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
