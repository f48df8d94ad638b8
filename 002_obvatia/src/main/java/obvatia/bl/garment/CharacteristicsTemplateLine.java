/*
 * Places a Characteristic inside a CharacteristicsTemplate. It inherits every characteristic
 * setting and adds the back-reference to its template, a dbFlag, its own description text and a
 * short sequence number.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOSequence;

public class CharacteristicsTemplateLine extends Characteristic implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private CharacteristicsTemplate characteristicsTemplate;
	private char dbFlag = ' ';
	/**
	 * Kept separately from the descriptions inherited through Characteristic. Only a setter is
	 * declared for it here.
	 */
	private String description;
	/**
	 * A short, so positions above 32767 cannot be stored.
	 */
	private short sequenceNumber;

	public CharacteristicsTemplateLine() {
	}

	public CharacteristicsTemplateLine(long id) {
		super(id);
	}

	public CharacteristicsTemplate getCharacteristicsTemplate() {
		return characteristicsTemplate;
	}

	public void setCharacteristicsTemplate(CharacteristicsTemplate characteristicsTemplate) {
		this.characteristicsTemplate = characteristicsTemplate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
