package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * POSplit Criterion Type of the garment domain, as its callers use it.
 */
public class POSplitCriterionType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allDescriptions;
	private String code;

	public POSplitCriterionType(long id) {
		super(id);
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
