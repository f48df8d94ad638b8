/*
 * Carries one history row for display. The constructor lays all selected values into a fixed
 * 33-slot array in grid column order, and the typed getters and setters use those same slots, so a
 * setter change shows at once through getCell. Status, user ID and charge type are stored as
 * strings, and their int getters parse them back.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * One out-of-circulation history row as the history inquiry selects it, kept as the cells of the
 * history grid (column order of OutOfCirculationHistoryDTOTableRowHelper), plus its IDs.
 */
public class OutOfCirculationHistoryDTO implements Serializable, IOutOfCirculationHistory {

	private static final long serialVersionUID = 1L;

	/** Grid cells 0..32; the cost center (30, 31) is set after loading. */
	private final Object[] cells = new Object[33];
	private final long id;
	private final long invoiceHeaderID;
	/**
	 * Kept outside the grid and holds the char value 0 until setDBFlag is called.
	 */
	private char dbFlag;

	public OutOfCirculationHistoryDTO(long id, Timestamp outOfCircDate, long customerNumber, String customerName, long wearerNumber,
			String wearerName, String primaryID, String productCode, String productDescription, String reasonCode,
			String reasonDescription, int quantity, double theoreticalPercentage, double toBeChargedPercentage,
			double enteredPercentage, int status, long systemUserID, Timestamp timestamp, Date endDateFullRent, double residualValue,
			String invoicedBUCode, String invoicedBUDescription, double amount, String rowCode, String locationCode, int chargeType,
			String ragReasonCode, String ragReasonDescription, String sizeCode, String sizeDescription, long distributionPointNumber,
			long invoiceHeaderID, boolean minimumAmountCharged) {
		this.id = id;
		this.invoiceHeaderID = invoiceHeaderID;
		// The literal must hold no more than 33 values in column order, or arraycopy throws.
		// Primitives are boxed, so quantity lands as an Integer and the percentages as Doubles.
		Object[] c = { outOfCircDate, customerNumber, customerName, wearerNumber, wearerName, primaryID, productCode,
				productDescription, reasonCode, reasonDescription, quantity, theoreticalPercentage, toBeChargedPercentage,
				enteredPercentage, String.valueOf(status), String.valueOf(systemUserID), timestamp, endDateFullRent, residualValue,
				invoicedBUCode, invoicedBUDescription, amount, rowCode, locationCode, String.valueOf(chargeType), ragReasonCode,
				ragReasonDescription, sizeCode, sizeDescription, distributionPointNumber, null, null, minimumAmountCharged };
		System.arraycopy(c, 0, cells, 0, c.length);
	}

	public long getID() {
		return id;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public double getAmount() {
		return ((Number) cells[21]).doubleValue();
	}

	public void setAmount(double amount) {
		cells[21] = amount;
	}

	public int getChargeType() {
		// Parses string cell 24 back to an int. The constructor wrote it with String.valueOf, so
		// for charge type 3 the cell holds "3" and this returns 3.
		return Integer.parseInt((String) cells[24]);
	}

	public char getDBFlag() {
		return dbFlag;
	}

	public void setDBFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getQuantity() {
		// Quantity was boxed as an Integer and is read through Number, so a quantity of 5 returns
		// 5.0.
		return ((Number) cells[10]).doubleValue();
	}

	public double getResidualValue() {
		return ((Number) cells[18]).doubleValue();
	}

	public void setResidualValue(double residualValue) {
		cells[18] = residualValue;
	}

	public int getStatus() {
		return Integer.parseInt((String) cells[14]);
	}

	public void setStatus(int status) {
		// Writes the status as a string so cell 14 keeps the type the constructor gave it and
		// getStatus can still parse it.
		cells[14] = String.valueOf(status);
	}

	public double getToBeChargePercentage() {
		return ((Number) cells[12]).doubleValue();
	}

	public void setToBeChargePercentage(double toBeChargePercentage) {
		cells[12] = toBeChargePercentage;
	}

	/** The value of grid column col (0..32), null outside. */
	public Object getCell(int col) {
		return col >= 0 && col < cells.length ? cells[col] : null;
	}

	public void setCostCenterCode(String costCenterCode) {
		cells[30] = costCenterCode;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		cells[31] = costCenterDesc;
	}
}
