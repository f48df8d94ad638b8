/*
 * Gathers the data for one stop on a route. This covers the customer's name, number, address and
 * contacts, navigation and GPS values, instructions, status, and tax types for loss and damage
 * charges. It also holds lists of delivery notes, invoices, soil ticket lines, business hours and
 * transport items, plus a nested StopDataDTO. Callers fill it through setters. Only the customer
 * id, route stop code and driving instructions have getters, and the rest leaves the object
 * through serialization or reflection. Each field is kept exactly as passed, with no checks or
 * copies.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StopDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chargeForLoss;
	private String contactPersonMobile;
	private String contactPersonName;
	private String contactPersonPhone;
	private String customerAddress1;
	private String customerAddress2;
	private String customerCity;
	private long customerID;
	private String customerName;
	/**
	 * Typed Object, so any value fits, but serializing the stop fails with
	 * NotSerializableException if the value set here is not serializable; the same holds for
	 * navigationHouseNr and povBarcode.
	 */
	private Object customerNavigationAddress;
	private long customerNumber;
	private String customerState;
	private String customerZipcode;
	private String deliveryInstructions;
	/**
	 * Declared as ArrayList rather than List, so setDeliveryNoteList accepts only an ArrayList or
	 * subclass, unlike the invoice, soil ticket line and business hours lists; transportItemsList
	 * follows the same pattern.
	 */
	private ArrayList<DeliveryNoteDTO> deliveryNoteList;
	private String deliveryPointDesc;
	private String drivingInstructions;
	private boolean fullPaymentOnDelivery;
	/**
	 * Kept as strings, so no numeric parsing or range check happens on the GPS values here.
	 */
	private String gpsLength;
	private String gpsWidth;
	private List<InvoiceDTO> invoiceList;
	private String navigationCountryCode;
	private Object navigationHouseNr;
	private long originalID;
	private Object povBarcode;
	private String routeDays;
	private String routeStopCode;
	/**
	 * Status and the two tax types are bare ints stored without range checks; unset, they read 0,
	 * as do the unset long ids.
	 */
	private int status;
	private StopDataDTO stopData;
	private int stopNumber;
	private List<SoilTicketLineDTO> soilTicketLineList;
	private List<BusinessHoursDTO> businessHoursDTO;
	private int lossChargeTaxType;
	private int damageChargeTaxType;
	private ArrayList<TransportItemDTO> transportItemsList;

	public StopDTO() {
	}

	public void setChargeForLoss(String chargeForLoss) {
		this.chargeForLoss = chargeForLoss;
	}

	public void setContactPersonMobile(String contactPersonMobile) {
		this.contactPersonMobile = contactPersonMobile;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public void setContactPersonPhone(String contactPersonPhone) {
		this.contactPersonPhone = contactPersonPhone;
	}

	public void setCustomerAddress1(String customerAddress1) {
		this.customerAddress1 = customerAddress1;
	}

	public void setCustomerAddress2(String customerAddress2) {
		this.customerAddress2 = customerAddress2;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	/**
	 * Returns 0 when setCustomerID was never called, since the field is a primitive long.
	 */
	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNavigationAddress(Object customerNavigationAddress) {
		this.customerNavigationAddress = customerNavigationAddress;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerState(String customerState) {
		this.customerState = customerState;
	}

	public void setCustomerZipcode(String customerZipcode) {
		this.customerZipcode = customerZipcode;
	}

	public void setDeliveryInstructions(String deliveryInstructions) {
		this.deliveryInstructions = deliveryInstructions;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show in this stop; passing
	 * null leaves the field null.
	 */
	public void setDeliveryNoteList(ArrayList<DeliveryNoteDTO> deliveryNoteList) {
		this.deliveryNoteList = deliveryNoteList;
	}

	public void setDeliveryPointDesc(String deliveryPointDesc) {
		this.deliveryPointDesc = deliveryPointDesc;
	}

	public void setDrivingInstructions(String drivingInstructions) {
		this.drivingInstructions = drivingInstructions;
	}

	public void setFullPaymentOnDelivery(boolean fullPaymentOnDelivery) {
		this.fullPaymentOnDelivery = fullPaymentOnDelivery;
	}

	/**
	 * The upper-case GPS prefix makes the JavaBeans property name GPSLength, not gpsLength, so a
	 * mapper matching by property name must use that spelling; setGPSWidth works the same way.
	 */
	public void setGPSLength(String gpsLength) {
		this.gpsLength = gpsLength;
	}

	public void setGPSWidth(String gpsWidth) {
		this.gpsWidth = gpsWidth;
	}

	public void setInvoiceList(List<InvoiceDTO> invoiceList) {
		this.invoiceList = invoiceList;
	}

	public void setNavigationCountryCode(String navigationCountryCode) {
		this.navigationCountryCode = navigationCountryCode;
	}

	public void setNavigationHouseNr(Object navigationHouseNr) {
		this.navigationHouseNr = navigationHouseNr;
	}

	public void setOriginalID(long originalID) {
		this.originalID = originalID;
	}

	public void setPovBarcode(Object povBarcode) {
		this.povBarcode = povBarcode;
	}

	public void setRouteDays(String routeDays) {
		this.routeDays = routeDays;
	}

	/**
	 * Returns null until setRouteStopCode is called.
	 */
	public String getRouteStopCode() {
		return routeStopCode;
	}

	public void setRouteStopCode(String routeStopCode) {
		this.routeStopCode = routeStopCode;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStopData(StopDataDTO stopData) {
		this.stopData = stopData;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	/**
	 * Shares the passed list rather than copying it, so a caller that keeps changing the list also
	 * changes what serialization later writes.
	 */
	public void setSoilTicketLineList(List<SoilTicketLineDTO> soilTicketLineList) {
		this.soilTicketLineList = soilTicketLineList;
	}

	public void setBusinessHoursDTO(List<BusinessHoursDTO> businessHoursDTO) {
		this.businessHoursDTO = businessHoursDTO;
	}

	public void setLossChargeTaxType(int lossChargeTaxType) {
		this.lossChargeTaxType = lossChargeTaxType;
	}

	public void setDamageChargeTaxType(int damageChargeTaxType) {
		this.damageChargeTaxType = damageChargeTaxType;
	}

	public void setTransportItemsList(ArrayList<TransportItemDTO> transportItemsList) {
		this.transportItemsList = transportItemsList;
	}

	public String getDrivingInstructions() {
		return drivingInstructions;
	}
}
