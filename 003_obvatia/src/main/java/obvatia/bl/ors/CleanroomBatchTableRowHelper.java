package obvatia.bl.ors;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;

/**
 * Cleanroom Batch Table Row Helper of the ors domain, as its callers use it.
 */
public class CleanroomBatchTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public CleanroomBatchTableRowHelper() {
	}

	public static Object getSingleElementOrMultipleLabel(List<Date> list) {
		return null; // GENERATED: needs its rule
	}

	public static Object getWashingProcessDurationAsTime(int number) {
		return null; // GENERATED: needs its rule
	}
}
