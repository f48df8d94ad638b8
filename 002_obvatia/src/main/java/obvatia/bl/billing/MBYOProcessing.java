package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;

/**
 * MBYOProcessing of the billing domain, as its callers use it.
 */
public class MBYOProcessing implements Serializable {

	private static final long serialVersionUID = 1L;


	public MBYOProcessing() {
	}

	public void createMBYOPerWinv(long id, long id2, Date date, Object value, boolean flag, boolean flag2) {
		// GENERATED: needs its rule
	}

	public void createMBYORecordsPerWempl(WearerEmployment wearerEmployment, long id) {
		// GENERATED: needs its rule
	}

	public void createNonUniqueMBYOForReplacement(long id, WearerInventory wearerInventory, NonUniqueItem nonUniqueItem) {
		// GENERATED: needs its rule
	}

	public void createUniqueMBYOForReplacement(long id, WearerInventory wearerInventory, UniqueItemNonPool uniqueItemNonPool, UniqueItemFlag uniqueItemFlag) {
		// GENERATED: needs its rule
	}

	public void deleteAllMBYOforReplacementWorkOrder(long id) {
		// GENERATED: needs its rule
	}

	public void updateNonUniqueMBYOStartDate(long id, Date date) {
		// GENERATED: needs its rule
	}
}
