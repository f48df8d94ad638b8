package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Supplier EDISettings of the product domain, as its callers use it.
 */
public class SupplierEDISettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long ilnNumber;
	private String poConfirmFileFormat;
	private String poExportFileFormat;

	public SupplierEDISettings(long id) {
		super(id);
	}

	public long getIlnNumber() {
		return ilnNumber;
	}

	public void setIlnNumber(long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public String getPoConfirmFileFormat() {
		return poConfirmFileFormat;
	}

	public String getPoExportFileFormat() {
		return poExportFileFormat;
	}

	public void setPoConfirmFileFormat(String poConfirmFileFormat) {
		this.poConfirmFileFormat = poConfirmFileFormat;
	}

	public void setPoExportFileFormat(String poExportFileFormat) {
		this.poExportFileFormat = poExportFileFormat;
	}
}
