package obvatia.bl.product;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Catalogue of the product domain, as its callers use it.
 */
public class Catalogue extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CatalogueType catalogueType;
	private Date endDate;
	private Date startDate;

	public Catalogue() {
	}

	public CatalogueType getCatalogueType() {
		return catalogueType;
	}

	public void setCatalogueType(CatalogueType catalogueType) {
		this.catalogueType = catalogueType;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
