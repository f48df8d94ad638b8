/*
 * Carries a customer's header to the handheld: aging balances, last payment, open credit, route
 * days, address, and a list of business hours. Only id, number, name and city have getters. All
 * other fields are set here and carried through serialization, which also walks the nested
 * business hours list.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class CustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The five aging buckets and openCredit are independent doubles. The class neither sums nor
	 * checks them, so openCredit of 100 alongside buckets adding up to 80 is stored as given.
	 */
	private double aging120;
	private double aging30;
	private double aging60;
	private double aging90;
	/**
	 * agingCurent is spelled this way in both field and setter. That spelling is the serialized
	 * field name, so renaming it would make older streams drop the value.
	 */
	private double agingCurent;
	private long id;
	private double lastPaymentAmount;
	private long lastPaymentDate;
	private String lastPaymentNumber;
	private double openCredit;
	/**
	 * routeDays is free text whose format this class does not check.
	 */
	private String routeDays;
	private boolean tooManyWearers;
	/**
	 * The list is stored by reference, not copied, and stays null until set. Its BusinessHoursDTO
	 * elements are Serializable, so they go into the stream with the customer.
	 */
	private List<BusinessHoursDTO> businessHoursList;
	private long number;
	private String name;
	private String street;
	private String city;
	private String zipCode;
	private String state;

	public CustomerDTO() {
	}

	public void setAging120(double aging120) {
		this.aging120 = aging120;
	}

	public void setAging30(double aging30) {
		this.aging30 = aging30;
	}

	public void setAging60(double aging60) {
		this.aging60 = aging60;
	}

	public void setAging90(double aging90) {
		this.aging90 = aging90;
	}

	public void setAgingCurent(double agingCurent) {
		this.agingCurent = agingCurent;
	}

	public long getId() {
		return id;
	}

	public void setLastPaymentAmount(double lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}

	public void setLastPaymentDate(long lastPaymentDate) {
		this.lastPaymentDate = lastPaymentDate;
	}

	public void setLastPaymentNumber(String lastPaymentNumber) {
		this.lastPaymentNumber = lastPaymentNumber;
	}

	public void setOpenCredit(double openCredit) {
		this.openCredit = openCredit;
	}

	public void setRouteDays(String routeDays) {
		this.routeDays = routeDays;
	}

	public void setTooManyWearers(boolean tooManyWearers) {
		this.tooManyWearers = tooManyWearers;
	}

	public void setBusinessHoursList(List<BusinessHoursDTO> businessHoursList) {
		this.businessHoursList = businessHoursList;
	}

	/**
	 * setId shares the id field with getId above, even though the two methods are declared apart.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setState(String state) {
		this.state = state;
	}
}
