/*
 * Describes a recurring invoice job as persistent state: an active flag, code and description, a
 * cluster whose customers may be excluded, an invoice frequency, and frequency-plus-day settings
 * for the generation run and the simulation run. Its business units are held in a raw list set
 * from outside. InvoiceJobBusinessUnit points back through its own invoiceJob field, and neither
 * side updates the other. All members are plain accessors, so no value is checked or derived.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Cluster;

public class InvoiceJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Raw list, so nothing restricts the element type; the setter keeps the caller's list itself,
	 * so later changes to that list show through this getter.
	 */
	private ArrayList allInvoiceJobBusinessUnits;
	private Cluster cluster;
	private String code;
	private String description;
	private String emailAddressSummary;
	/**
	 * Only a stored flag; this class applies no filtering to the cluster itself.
	 */
	private boolean excludeCustomersIncluster;
	private InvoiceFrequency generationRunFrequency;
	private int generationRunJobDay;
	private InvoiceFrequency invoiceFrequency;
	/**
	 * A byte code whose values this class does not define; it is 0 until set.
	 */
	private byte invoiceType;
	/**
	 * Each run kind pairs a frequency with an int day; the two are set separately and never
	 * checked against each other.
	 */
	private InvoiceFrequency simulationRunFrequency;
	private int simulationRunJobDay;

	public InvoiceJob() {
	}

	/**
	 * Passes the id to PersistentObject; the no-argument constructor leaves that to the superclass
	 * default.
	 */
	public InvoiceJob(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllInvoiceJobBusinessUnits() {
		return allInvoiceJobBusinessUnits;
	}

	public void setAllInvoiceJobBusinessUnits(ArrayList allInvoiceJobBusinessUnits) {
		this.allInvoiceJobBusinessUnits = allInvoiceJobBusinessUnits;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmailAddressSummary() {
		return emailAddressSummary;
	}

	public void setEmailAddressSummary(String emailAddressSummary) {
		this.emailAddressSummary = emailAddressSummary;
	}

	public boolean isExcludeCustomersIncluster() {
		return excludeCustomersIncluster;
	}

	public void setExcludeCustomersIncluster(boolean excludeCustomersIncluster) {
		this.excludeCustomersIncluster = excludeCustomersIncluster;
	}

	public InvoiceFrequency getGenerationRunFrequency() {
		return generationRunFrequency;
	}

	public void setGenerationRunFrequency(InvoiceFrequency generationRunFrequency) {
		this.generationRunFrequency = generationRunFrequency;
	}

	public int getGenerationRunJobDay() {
		return generationRunJobDay;
	}

	public void setGenerationRunJobDay(int generationRunJobDay) {
		this.generationRunJobDay = generationRunJobDay;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public byte getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(byte invoiceType) {
		this.invoiceType = invoiceType;
	}

	public InvoiceFrequency getSimulationRunFrequency() {
		return simulationRunFrequency;
	}

	public void setSimulationRunFrequency(InvoiceFrequency simulationRunFrequency) {
		this.simulationRunFrequency = simulationRunFrequency;
	}

	public int getSimulationRunJobDay() {
		return simulationRunJobDay;
	}

	public void setSimulationRunJobDay(int simulationRunJobDay) {
		this.simulationRunJobDay = simulationRunJobDay;
	}
}
