/*
 * Holds one standard inventory record as a mutable persistent bean. The record ties a product to a
 * wearer function, season, finishing method and emblem template, with weekly changes, dispense
 * credits and change modes kept as plain numbers and a price in actualPrice. Every accessor reads
 * or writes one field with no checks, so nulls and any numeric value pass through. The only
 * conversion is the cast in the IPOPrice overload of setActualPrice.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Season;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;

public class StandardInventory extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Written by both setActualPrice overloads, so whichever ran last decides the value.
	 */
	private DefaultWearerInvPrice actualPrice;
	private short changesPerWeek;
	/**
	 * Starts as a space character rather than the char default of zero, so a record never given a
	 * flag reads back ' '.
	 */
	private char dbFlag = ' ';
	/**
	 * Raw ArrayList, so the element type is not checked here. The getter returns this same list
	 * object, so changes a caller makes to it show in this record.
	 */
	private ArrayList defaultPrices;
	private int dispenseCredit;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private int fmChangeMode;
	/**
	 * Kept apart from dispenseCredit. Nothing here copies one into the other, so each must be set
	 * on its own.
	 */
	private int prevDispenseCredit;
	private Product product;
	private int putInUse;
	private Season season;
	private int seasonChangeMode;
	private WearerFunction wearerFunction;

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		super(id);
	}

	public DefaultWearerInvPrice getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(DefaultWearerInvPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	/** As a price field hands it on; a standard inventory's price is a default wearer inventory price. */
	public void setActualPrice(IPOPrice actualPrice) {
		// Casts at run time. A non-null price of any other IPOPrice type throws ClassCastException
		// and leaves the field unchanged, while null passes the cast and clears the field.
		this.actualPrice = (DefaultWearerInvPrice) actualPrice;
	}

	public short getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(short changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public ArrayList getDefaultPrices() {
		return defaultPrices;
	}

	public void setDefaultPrices(ArrayList defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getFmChangeMode() {
		return fmChangeMode;
	}

	public void setFmChangeMode(int fmChangeMode) {
		this.fmChangeMode = fmChangeMode;
	}

	public int getPrevDispenseCredit() {
		return prevDispenseCredit;
	}

	public void setPrevDispenseCredit(int prevDispenseCredit) {
		this.prevDispenseCredit = prevDispenseCredit;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getPutInUse() {
		return putInUse;
	}

	public void setPutInUse(int putInUse) {
		this.putInUse = putInUse;
	}

	public Season getSeason() {
		return season;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public int getSeasonChangeMode() {
		return seasonChangeMode;
	}

	public void setSeasonChangeMode(int seasonChangeMode) {
		this.seasonChangeMode = seasonChangeMode;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}
}
