/*
 * Maps a price update history record and a column index to the value of one cell in a table row.
 * Columns 0 to 14 and 22 to 32 come straight from the record's getters. Columns 15 to 21 come from
 * the process job reached through the record's job part, and columns 33 to 35 come from the job
 * part itself. A missing job part or job gives a null cell rather than an exception, and so does
 * an unknown column.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * The cells of a price update history row in the column order of the client's
 * PriceUpdateHistoryTableModel: the price change (0 to 14), its job (15 to 21), descriptions (22 to
 * 32) and the job part (33 to 35).
 */
public class PriceUpdateHistoryTabelRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public PriceUpdateHistoryTabelRowHelper() {
	}

	/**
	 * Returns null for a null record or for a column outside 0 to 35; the switch has no default,
	 * so unmatched columns reach the final return.
	 */
	public Object getValueAtColumn(PriceUpdateHistory puh, int column) {
		if (puh == null) {
			return null;
		}
		// The job is looked up once before the switch so every job column shares one null check;
		// it is null when the record has no job part.
		AbsLogProcessJob job = puh.getAbsLogProcessJobPart() == null ? null : puh.getAbsLogProcessJobPart().getAbsLogProcessJob();
		switch (column) {
		case 0: return puh.getChainCode();
		case 1: return puh.getCustomerNumber();
		case 2: return puh.getProductCode();
		case 3: return puh.getSizeCode();
		case 4: return puh.getFinishingMethodCode();
		case 5: return puh.getOldPrice();
		case 6: return puh.getNewPrice();
		case 7: return puh.getPercentage();
		case 8: return puh.getAdjustmentType();
		case 9: return puh.getStartDatePriceUpdate();
		case 10: return puh.getOldPriceIndexCode();
		case 11: return puh.getNewPriceIndexCode();
		case 12: return puh.getOldLockDate();
		case 13: return puh.getNewLockDate();
		case 14: return puh.getUndoPriceUpdateForDate();
		// Plant and workstation get their own checks, so a job without a plant gives a null code
		// cell.
		case 15: return job != null && job.getPlant() != null ? job.getPlant().getCode() : null;
		case 16: return job != null && job.getWorkstation() != null ? job.getWorkstation().getCode() : null;
		case 17: return job != null && job.getWorkstation() != null ? job.getWorkstation().getDescription() : null;
		case 18: return job != null ? job.getID() : null;
		case 19: return job != null ? job.getStartTimestamp() : null;
		case 20: return job != null ? job.getEndTimestamp() : null;
		// The job check guards only the job; its start and end timestamps reach
		// ABSUtil.getDuration as they are, even when null.
		case 21: return job != null ? ABSUtil.getDuration(job.getStartTimestamp(), job.getEndTimestamp()) : null;
		case 22: return puh.getChainName();
		case 23: return puh.getCustomerName();
		case 24: return puh.getProductDescription();
		case 25: return puh.getSizeDescription();
		case 26: return puh.getFinishingMethodDescription();
		case 27: return puh.getWcCode();
		case 28: return puh.getScCode();
		case 29: return puh.getRtCode();
		case 30: return puh.getWcDescription();
		case 31: return puh.getSpDescription();
		case 32: return puh.getRtDescription();
		case 33: return puh.getAbsLogProcessJobPart() != null ? puh.getAbsLogProcessJobPart().getProcessName() : null;
		case 34: return puh.getAbsLogProcessJobPart() != null ? puh.getAbsLogProcessJobPart().getTimestamp() : null;
		// The user ID becomes a name through a call on the application server proxy, while the
		// other cells only read getters.
		case 35: return puh.getAbsLogProcessJobPart() != null ? ProxyAppServer.getInstance().getSysUserName(puh.getAbsLogProcessJobPart().getSystemUserID()) : null;
		}
		return null;
	}
}
