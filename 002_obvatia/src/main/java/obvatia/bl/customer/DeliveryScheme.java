/*
 * Describes a delivery scheme by a code and multilingual descriptions. It adds an integer
 * frequency, a week offset, a default switch and a flag for the customer delivery scheme being
 * active.
 */
package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class DeliveryScheme extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean customerDeliverySchemeActive;
	/**
	 * Named defaultValue because default is a Java keyword; it is written through setDefault.
	 */
	private boolean defaultValue;
	private int frequency;
	private int offsetWeek;

	public DeliveryScheme() {
	}

	public DeliveryScheme(long id) {
		super(id);
	}

	public DeliveryScheme(long id, String code, DescriptionObject descriptionObject) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomerDeliverySchemeActive(boolean customerDeliverySchemeActive) {
		this.customerDeliverySchemeActive = customerDeliverySchemeActive;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getOffsetWeek() {
		return offsetWeek;
	}

	public void setOffsetWeek(int offsetWeek) {
		this.offsetWeek = offsetWeek;
	}
}
