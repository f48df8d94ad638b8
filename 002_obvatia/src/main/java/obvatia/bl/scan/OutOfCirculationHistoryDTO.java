package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Out Of Circulation History DTO of the scan domain, as its callers use it.
 */
public class OutOfCirculationHistoryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String costCenterCode;
	private String costCenterDesc;

	public OutOfCirculationHistoryDTO(long id, Timestamp timestamp, long id2, String text, long id3, String text2, String text3, String text4, String text5, String text6, String text7, int number, double amount, double amount2, double amount3, int number2, long id4, Timestamp timestamp2, Date date, double amount4, String text8, String text9, double amount5, String text10, String text11, int number3, String text12, String text13, String text14, String text15, long id5, long id6, boolean flag) {
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}
}
