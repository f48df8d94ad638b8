package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;

/**
 * Price Update History of the customer domain, as its callers use it.
 */
public class PriceUpdateHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJobPart absLogProcessJobPart;

	public PriceUpdateHistory() {
	}

	public AbsLogProcessJobPart getAbsLogProcessJobPart() {
		return absLogProcessJobPart;
	}
}
