package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Out Of Circulation Restocking History DTO of the scan domain, as its callers use it.
 */
public class OutOfCirculationRestockingHistoryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String costCenterCode;
	private String costCenterDesc;

	public OutOfCirculationRestockingHistoryDTO(long id, long id2, Timestamp timestamp, Timestamp timestamp2, long id3, String text, long id4, String text2, String text3, String text4, String text5, String text6, String text7, int number, Date date, int number2, int number3, int number4, int number5, double amount, String text8, String text9, double amount2, String text10, boolean flag, boolean flag2, String text11, String text12, String text13, String text14, String text15, long id5, int number6, long id6) {
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}
}
