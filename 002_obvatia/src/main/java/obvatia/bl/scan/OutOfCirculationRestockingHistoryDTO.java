/*
 * Carries one restocking row for display in the same way as the history row: the constructor fills
 * a 33-slot array in grid column order, and the typed accessors read and write those slots, so
 * getCell sees every change. The column layout differs from the history row, so the same accessor
 * uses other indexes; for example, status is in cell 15 here. Charge type, the IDs, the database
 * flag and the charge percentage are kept in fields, not in the grid.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * One out-of-circulation restocking row as the restocking inquiry selects it, kept as the cells of
 * the restocking grid (column order of OutOfCircRestockingDTOTableRowHelper), plus its IDs.
 */
public class OutOfCirculationRestockingHistoryDTO implements Serializable, IOutOfCirculationHistory {

	private static final long serialVersionUID = 1L;

	/** Grid cells 0..32; the cost center (31, 32) is set after loading. */
	private final Object[] cells = new Object[33];
	private final long id;
	/**
	 * Kept only as a field, so no grid column shows it and no setter changes it.
	 */
	private final int chargeType;
	private final long invoiceHeaderID;
	private char dbFlag;
	/** the restocking inquiry selects no percentage: the one set on the row */
	private double toBeChargePercentage;

	public OutOfCirculationRestockingHistoryDTO(long id, long systemUserID, Timestamp timestamp, Timestamp outOfCircDate,
			long customerNumber, String customerName, long wearerNumber, String wearerName, String primaryID, String productCode,
			String productDescription, String reasonCode, String reasonDescription, int quantity, Date inCircDate,
			int outOfCircYear, int outOfCircWeek, int outOfCircDay, int status, double price, String invoicedBUCode,
			String invoicedBUDescription, double amount, String currencyCode, boolean customerOwned, boolean customerRelated,
			String sizeCode, String sizeDescription, String qualityCode, String workstationCode, String stockRoomCode,
			long invoiceNumber, int chargeType, long invoiceHeaderID) {
		this.id = id;
		this.chargeType = chargeType;
		this.invoiceHeaderID = invoiceHeaderID;
		// Cells 31 and 32 are left null for the cost center, and the list must not grow past 33
		// values or arraycopy throws.
		Object[] c = { outOfCircDate, customerNumber, customerName, wearerNumber, wearerName, primaryID, productCode,
				productDescription, reasonCode, reasonDescription, quantity, inCircDate, outOfCircYear, outOfCircWeek, outOfCircDay,
				String.valueOf(status), String.valueOf(systemUserID), timestamp, price, invoicedBUCode, invoicedBUDescription, amount,
				currencyCode, customerOwned, customerRelated, sizeCode, sizeDescription, qualityCode, workstationCode, stockRoomCode,
				invoiceNumber, null, null };
		System.arraycopy(c, 0, cells, 0, c.length);
	}

	public long getID() {
		return id;
	}

	public int getChargeType() {
		return chargeType;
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

	public char getDBFlag() {
		return dbFlag;
	}

	public void setDBFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getQuantity() {
		return ((Number) cells[10]).doubleValue();
	}

	/** the restocking inquiry selects the residual value as the row's price */
	public double getResidualValue() {
		return ((Number) cells[18]).doubleValue();
	}

	public void setResidualValue(double residualValue) {
		// Overwrites cell 18, which is the grid's price column, so the new value shows as the
		// row's price.
		cells[18] = residualValue;
	}

	public int getStatus() {
		// Parses the string written by the constructor or setStatus; for status 2, cell 15 holds
		// "2" and this returns 2.
		return Integer.parseInt((String) cells[15]);
	}

	public void setStatus(int status) {
		cells[15] = String.valueOf(status);
	}

	public double getToBeChargePercentage() {
		return toBeChargePercentage;
	}

	public void setToBeChargePercentage(double toBeChargePercentage) {
		this.toBeChargePercentage = toBeChargePercentage;
	}

	/** The value of grid column col (0..32), null outside. */
	public Object getCell(int col) {
		return col >= 0 && col < cells.length ? cells[col] : null;
	}

	public void setCostCenterCode(String costCenterCode) {
		cells[31] = costCenterCode;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		cells[32] = costCenterDesc;
	}
}
