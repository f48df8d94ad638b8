/*
 * Persistent child record, implementing IPOChild, that describes one process of a Sterilizer:
 * code, sort code, colour, cool-down time, CharacteristicsTemplate, a list of DescriptionObject
 * entries, and active and registerByDefault flags. It can be built only with an id, and its
 * setters store values without checks.
 */
package obvatia.bl.ors;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.CharacteristicsTemplate;

public class SterilizerProcess extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Stored and returned by reference, so changes made through the returned list alter this
	 * object's descriptions.
	 */
	private ArrayList<DescriptionObject> allDescriptions;
	private CharacteristicsTemplate characteristicsTemplate;
	private String code;
	private String color;
	/**
	 * Plain int with no unit or range enforced here; defaults to 0.
	 */
	private int cooldowntime;
	/**
	 * Starts as a space character rather than the char default of zero.
	 */
	private char dbFlag = ' ';
	private boolean registerByDefault;
	private String sortcode;
	private Sterilizer sterilizer;
	/**
	 * Typed as Object, so the setter accepts a value of any type without a compile-time check.
	 */
	private Object treatmenttypetype;

	public SterilizerProcess(long id) {
		super(id);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public void setCharacteristicsTemplate(CharacteristicsTemplate characteristicsTemplate) {
		this.characteristicsTemplate = characteristicsTemplate;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setCooldowntime(int cooldowntime) {
		this.cooldowntime = cooldowntime;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setRegisterByDefault(boolean registerByDefault) {
		this.registerByDefault = registerByDefault;
	}

	public void setSortcode(String sortcode) {
		this.sortcode = sortcode;
	}

	public void setSterilizer(Sterilizer sterilizer) {
		this.sterilizer = sterilizer;
	}

	public void setTreatmenttypetype(Object treatmenttypetype) {
		this.treatmenttypetype = treatmenttypetype;
	}

	public String getCode() {
		return code;
	}

	public ArrayList<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public int getCooldowntime() {
		return cooldowntime;
	}

	public boolean isRegisterByDefault() {
		return registerByDefault;
	}

	public boolean isActive() {
		return active;
	}
}
