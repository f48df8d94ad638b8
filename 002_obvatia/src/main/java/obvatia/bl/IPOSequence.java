package obvatia.bl;

/**
 * A child object with a sequence number that orders it among the children of its parent.
 */
public interface IPOSequence extends IPOChild {

	short getSequenceNumber();

	void setSequenceNumber(short sequenceNumber);
}
