/*
 * Contract for an out-of-circulation record. The ID, invoice header ID, charge type and quantity
 * are read-only, while the amount, DB flag, residual value, status and to-be-charged percentage
 * can also be set.
 */
package obvatia.bl.scan;

public interface IOutOfCirculationHistory {

	double getAmount();

	void setAmount(double amount);

	int getChargeType();

	char getDBFlag();

	void setDBFlag(char dbFlag);

	long getID();

	long getInvoiceHeaderID();

	double getQuantity();

	double getResidualValue();

	void setResidualValue(double residualValue);

	int getStatus();

	void setStatus(int status);

	double getToBeChargePercentage();

	void setToBeChargePercentage(double toBeChargePercentage);
}
