/*
 * Describes a storage location for active stock within a business unit: its location and section
 * names, its maximum length and width, a priority, an active switch, and three switches for
 * whether several customers, product sizes or storages may share it. It also holds raw lists of
 * days and delivery schemes, plus a string unique ID beside the numeric one. Each value is set and
 * read back through plain accessors with no checks.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class ActiveStockLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Raw lists that the getters return and the setters store as the same objects, so callers
	 * share them with this location.
	 */
	private ArrayList allDays;
	private ArrayList allDelSchemes;
	private BusinessUnit businessUnit;
	private Object daysToDisplay;
	private Object delSchemesToDisplay;
	private String location;
	/**
	 * Size limits as doubles, 0.0 until set, and any value is accepted.
	 */
	private double maximumLength;
	private double maximumWidth;
	private boolean multipleCustomersAllowed;
	private boolean multipleProductSizeAllowed;
	private boolean multipleStorageAllowed;
	/**
	 * Plain int with no range enforced here.
	 */
	private int priority;
	private String section;
	/**
	 * Text identifier, independent of the numeric ID given to the constructor.
	 */
	private String uniqueID;

	public ActiveStockLocation() {
	}

	public ActiveStockLocation(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllDays() {
		return allDays;
	}

	public void setAllDays(ArrayList allDays) {
		this.allDays = allDays;
	}

	public ArrayList getAllDelSchemes() {
		return allDelSchemes;
	}

	public void setAllDelSchemes(ArrayList allDelSchemes) {
		this.allDelSchemes = allDelSchemes;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Object getDaysToDisplay() {
		return daysToDisplay;
	}

	public Object getDelSchemesToDisplay() {
		return delSchemesToDisplay;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getMaximumLength() {
		return maximumLength;
	}

	public void setMaximumLength(double maximumLength) {
		this.maximumLength = maximumLength;
	}

	public double getMaximumWidth() {
		return maximumWidth;
	}

	public void setMaximumWidth(double maximumWidth) {
		this.maximumWidth = maximumWidth;
	}

	public boolean isMultipleCustomersAllowed() {
		return multipleCustomersAllowed;
	}

	public void setMultipleCustomersAllowed(boolean multipleCustomersAllowed) {
		this.multipleCustomersAllowed = multipleCustomersAllowed;
	}

	public boolean isMultipleProductSizeAllowed() {
		return multipleProductSizeAllowed;
	}

	public void setMultipleProductSizeAllowed(boolean multipleProductSizeAllowed) {
		this.multipleProductSizeAllowed = multipleProductSizeAllowed;
	}

	public boolean isMultipleStorageAllowed() {
		return multipleStorageAllowed;
	}

	public void setMultipleStorageAllowed(boolean multipleStorageAllowed) {
		this.multipleStorageAllowed = multipleStorageAllowed;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}
}
