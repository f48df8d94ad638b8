/*
 * Holds one treatment type as a described persistent object: a code, description, color, sort
 * code, legacy code, cooldown time, a characteristics template and sterilization values, along
 * with active and register-by-default flags. Most values are read and written through plain
 * accessors that store whatever they are given, with no checks or conversions.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.CharacteristicsTemplate;

public class TreatmentType extends PersistentObjectDesc implements IPOActive, IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private boolean allowresterilization;

	private boolean active;
	/**
	 * A reference to the shared template object, not a copy. Changes made through it are seen by
	 * every holder of the same template.
	 */
	private CharacteristicsTemplate characteristicsTemplate;
	private String code;
	private String color;
	/**
	 * Zero until set. The setter accepts any int, including negative values.
	 */
	private int cooldowntime;
	private String description;
	private String legacyCode;
	private boolean registerByDefault;
	private String sortcode;
	/**
	 * These three values are typed as Object, so a setter stores any value unchanged and its
	 * getter returns it as Object. Readers must cast the result to the type that was stored, or
	 * get a ClassCastException.
	 */
	private Object sterilizationtemperature;
	private Object sterilizationtime;
	private Object treatmenttypetype;

	/**
	 * The no-argument constructor leaves every field at its Java default: false, zero or null.
	 */
	public TreatmentType() {
	}

	/**
	 * Passes the ID to PersistentObjectDesc and sets nothing else.
	 */
	public TreatmentType(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public CharacteristicsTemplate getCharacteristicsTemplate() {
		return characteristicsTemplate;
	}

	public void setCharacteristicsTemplate(CharacteristicsTemplate characteristicsTemplate) {
		this.characteristicsTemplate = characteristicsTemplate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getCooldowntime() {
		return cooldowntime;
	}

	public String getDescription() {
		return description;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public boolean isRegisterByDefault() {
		return registerByDefault;
	}

	public void setRegisterByDefault(boolean registerByDefault) {
		this.registerByDefault = registerByDefault;
	}

	public String getSortcode() {
		return sortcode;
	}

	public Object getSterilizationtemperature() {
		return sterilizationtemperature;
	}

	public Object getSterilizationtime() {
		return sterilizationtime;
	}

	public Object getTreatmenttypetype() {
		return treatmenttypetype;
	}

	public void setCooldowntime(int cooldowntime) {
		this.cooldowntime = cooldowntime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSortcode(String sortcode) {
		this.sortcode = sortcode;
	}

	public void setSterilizationtemperature(Object sterilizationtemperature) {
		this.sterilizationtemperature = sterilizationtemperature;
	}

	public void setSterilizationtime(Object sterilizationtime) {
		this.sterilizationtime = sterilizationtime;
	}

	public void setTreatmenttypetype(Object treatmenttypetype) {
		this.treatmenttypetype = treatmenttypetype;
	}

	public void setAllowresterilization(boolean allowresterilization) {
		this.allowresterilization = allowresterilization;
	}
}
