/*
 * EDI settings of a supplier: a long ILN number and two int file-format codes, one for
 * purchase-order export and one for confirmation; it can only be built around an existing ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class SupplierEDISettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, so any number of up to 18 digits fits; it starts at zero.
	 */
	private long ilnNumber;
	private int poConfirmFileFormat;
	private int poExportFileFormat;

	public SupplierEDISettings(long id) {
		super(id);
	}

	public long getIlnNumber() {
		return ilnNumber;
	}

	public void setIlnNumber(long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public int getPoConfirmFileFormat() {
		return poConfirmFileFormat;
	}

	public int getPoExportFileFormat() {
		return poExportFileFormat;
	}

	public void setPoConfirmFileFormat(int poConfirmFileFormat) {
		this.poConfirmFileFormat = poConfirmFileFormat;
	}

	public void setPoExportFileFormat(int poExportFileFormat) {
		this.poExportFileFormat = poExportFileFormat;
	}
}
