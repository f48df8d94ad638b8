package obvatia.dto.scan;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Unique Bundle DTO of the scan domain, as its callers use it.
 */
public class UniqueBundleDTO extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public UniqueBundleDTO() {
	}

	public UniqueBundleDTO(long id, long id2, Timestamp timestamp, long id3, String text, Date date, String text2, int number, int number2, Date date2, long id4, String text3, String text4, String text5, String text6, String text7, String text8, String text9, long id5, String text10, String text11, long id6, String text12, long id7, long id8, String text13) {
	}
}
