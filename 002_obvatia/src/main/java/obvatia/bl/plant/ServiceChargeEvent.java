package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * An event for which a service charge is made: its name and the charge code it is billed under.
 */
public class ServiceChargeEvent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String chargeCode;

	public ServiceChargeEvent() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChargeCode() {
		return chargeCode;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}
}
