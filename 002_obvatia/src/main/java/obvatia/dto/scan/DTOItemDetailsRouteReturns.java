package obvatia.dto.scan;

import java.io.Serializable;

/**
 * A garment that the driver brought back on a route (a garment scan return of the route control)
 * and the route returns scan took in: its ID code, product, size and the route's code.
 */
public class DTOItemDetailsRouteReturns implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String routeCode;

	public DTOItemDetailsRouteReturns() {
	}

	public DTOItemDetailsRouteReturns(String idCode, String productCode, String productDescription, String sizeCode, String routeCode) {
		this.idCode = idCode;
		this.productCode = productCode;
		this.productDescription = productDescription;
		this.sizeCode = sizeCode;
		this.routeCode = routeCode;
	}

	public String getIdCode() {
		return idCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	/** The route's code; null when the route code column is not shown. */
	public String getRouteCode() {
		return routeCode;
	}
}
