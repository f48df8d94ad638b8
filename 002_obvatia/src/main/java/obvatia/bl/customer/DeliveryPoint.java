/*
 * Holds one delivery point of a customer: its code, description, address, GPS position, break
 * times, opening hours, signature barcode, sort address and the e-mail switch for consignment
 * notes. It also links to a main delivery point. It is a child record with a one-character
 * database flag and an active switch, and all of its state is set and read through plain accessors
 * with no checks or derived values.
 */
package obvatia.bl.customer;

import java.sql.Time;

import java.util.ArrayList;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class DeliveryPoint extends PersistentObject implements IPOChild, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Time breakEndTime;
	private Time breakStartTime;
	private String code;
	private boolean consignmentnoteToEmail;
	private Customer customer;
	/**
	 * Starts as a blank, not the zero character an unset char field would hold.
	 */
	private char dbFlag = ' ';
	private Address deliveryAddress;
	private String description;
	/**
	 * Latitude and longitude are kept as text exactly as given; nothing here parses or checks
	 * them.
	 */
	private String gpsLatitude;
	private String gpsLongitude;
	/**
	 * Refers to another DeliveryPoint object; null when none has been set.
	 */
	private DeliveryPoint mainCustomerDeliveryPoint;
	/**
	 * Raw list with no declared element type; it stays null until assigned.
	 */
	private ArrayList openingHours;
	/**
	 * Typed as Object, so callers must check what they get back before using it.
	 */
	private Object signatureBarcode;
	private String sortAddress;
	private long transferId;

	public DeliveryPoint() {
	}

	public DeliveryPoint(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Time getBreakEndTime() {
		return breakEndTime;
	}

	public Time getBreakStartTime() {
		return breakStartTime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGpsLatitude(String gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public void setGpsLongitude(String gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}

	public DeliveryPoint getMainCustomerDeliveryPoint() {
		return mainCustomerDeliveryPoint;
	}

	public ArrayList getOpeningHours() {
		return openingHours;
	}

	public Object getSignatureBarcode() {
		return signatureBarcode;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public String getGpsLatitude() {
		return gpsLatitude;
	}

	public String getGpsLongitude() {
		return gpsLongitude;
	}

	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setMainCustomerDeliveryPoint(DeliveryPoint mainCustomerDeliveryPoint) {
		this.mainCustomerDeliveryPoint = mainCustomerDeliveryPoint;
	}
}
