package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

/**
 * Distribution Point Struct of the LinenAssist domain, as its callers use it.
 */
public class DistributionPointStruct implements Serializable {

	private static final long serialVersionUID = 1L;


	public DistributionPointStruct() {
	}
}
