/*
 * Holds a catalogue record: a code, its CatalogueType and a start and end Date; each accessor
 * reads or writes one field.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOCodeMLDescription;
import java.util.Date;

public class Catalogue extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private CatalogueType catalogueType;
	private Date endDate;
	private Date startDate;

	public Catalogue() {
	}

	public Catalogue(long id) {
		super(id);
	}

	public CatalogueType getCatalogueType() {
		return catalogueType;
	}

	public void setCatalogueType(CatalogueType catalogueType) {
		this.catalogueType = catalogueType;
	}

	/**
	 * Neither date is checked against the other. The getters hand back the stored Date objects, so
	 * changing a returned Date changes this catalogue.
	 */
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
