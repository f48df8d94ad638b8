/*
 * Persistent snapshot of one entry of a cart's current contents: the product, size definition and
 * treatment type, a primary id and a user name, the employees and times of creation, assembly and
 * load, and expiration dates. It is built from an id. Dates are stored as the caller's own
 * objects, unlike the converting date setters of SterilizationRun, so later changes to a passed
 * Date show through here.
 */
package obvatia.bl.ors;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.TreatmentType;

public class VUPCartCurrentContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Employee assembleEmployee;
	private Date assembleTimestamp;
	private Employee creationEmployee;
	private Date creationTimestamp;
	/**
	 * expirationDate and stockExpirationDate are separate fields; neither setter relates them or
	 * compares them.
	 */
	private Date expirationDate;
	private Employee loadEmployee;
	private Date loadTimestamp;
	/**
	 * String identifier, distinct from the long id held by PersistentObject.
	 */
	private String primaryID;
	private Product product;
	/**
	 * Named sizeDef, with getSizeDef and setSizeDef, unlike the sizeDefinition naming in the
	 * sibling classes.
	 */
	private SizeDefinition sizeDef;
	private Date stockExpirationDate;
	private TreatmentType treatmentType;
	private Date upcTimestamp;
	/**
	 * Plain string kept alongside the Employee references; nothing in this class links it to any
	 * of them.
	 */
	private String userName;

	public VUPCartCurrentContents(long id) {
		super(id);
	}

	public Employee getAssembleEmployee() {
		return assembleEmployee;
	}

	public void setAssembleEmployee(Employee assembleEmployee) {
		this.assembleEmployee = assembleEmployee;
	}

	public void setAssembleTimestamp(Date assembleTimestamp) {
		this.assembleTimestamp = assembleTimestamp;
	}

	public Employee getCreationEmployee() {
		return creationEmployee;
	}

	public void setCreationEmployee(Employee creationEmployee) {
		this.creationEmployee = creationEmployee;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Employee getLoadEmployee() {
		return loadEmployee;
	}

	public void setLoadEmployee(Employee loadEmployee) {
		this.loadEmployee = loadEmployee;
	}

	public void setLoadTimestamp(Date loadTimestamp) {
		this.loadTimestamp = loadTimestamp;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDef() {
		return sizeDef;
	}

	public void setSizeDef(SizeDefinition sizeDef) {
		this.sizeDef = sizeDef;
	}

	public void setStockExpirationDate(Date stockExpirationDate) {
		this.stockExpirationDate = stockExpirationDate;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public void setUpcTimestamp(Date upcTimestamp) {
		this.upcTimestamp = upcTimestamp;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
