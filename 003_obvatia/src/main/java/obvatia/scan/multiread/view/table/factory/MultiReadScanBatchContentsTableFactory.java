/*
 * Chooses the batch-contents table for a screen type through one switch, and several types share a
 * class: 1 and 13 share the outscan table, and 6, 8 and 14 share the direct issue table. Types 2
 * and 23 share the inscan table, as does 9 when not in continuous mode. For 3 and 22, a boolean
 * server setting picks the tracking-only pool variant. For 9, 11 and 12, the workstation's
 * multi-read operation mode picks a continuous variant. Any type without a case throws, so callers
 * must pass one of the listed values.
 */
package obvatia.scan.multiread.view.table.factory;

import obvatia.forms.scan.MultiReadDirectIssuePoolBatchContentsTable;
import obvatia.forms.scan.MultiReadFlagScanBatchContentsTable;
import obvatia.forms.scan.MultiReadInscanBatchContentsTable;
import obvatia.forms.scan.MultiReadInscanRejectsFromCustomerTable;
import obvatia.forms.scan.MultiReadOACBatchContentsTable;
import obvatia.forms.scan.MultiReadOACContinuousBatchContentsTable;
import obvatia.forms.scan.MultiReadOutscanBatchContentsTable;
import obvatia.forms.scan.MultiReadOutscanPoolBatchContentsTable;
import obvatia.forms.scan.MultiReadOutscanPoolBatchContentsTrackingOnlyTable;
import obvatia.forms.scan.MultiReadOutscanPoolScanAndCountBatchContentsTable;
import obvatia.forms.scan.MultiReadRFLBatchContentsTable;
import obvatia.forms.scan.MultiReadRFLContinuousBatchContentsTable;
import obvatia.forms.scan.MultiReadRagPoolBatchContentsTable;
import obvatia.forms.scan.MultiReadReceiveInStockContentsTable;
import obvatia.forms.scan.MultiReadReceiveItemsPOBatchContentsTable;
import obvatia.forms.scan.MultiReadRewashContinuousBatchContentsTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.view.table.IMultiReadBatchContentsTable;

public class MultiReadScanBatchContentsTableFactory {

	public static IMultiReadBatchContentsTable getTable(int screenType) {
		switch (screenType) {

		case 1:
			return new MultiReadOutscanBatchContentsTable(null);
		case 2:
			return new MultiReadInscanBatchContentsTable(null);
		case 3:
		case 22:
			if (ProxyAppServer.getInstance().getBooleanSettingValue("UHFOUTSCANTRACKINGONLY")) {
				// Both pool variants get the same 512 and the original screenType, so 3 and 22
				// differ only through that passed value.
				return new MultiReadOutscanPoolBatchContentsTrackingOnlyTable(null, 512, screenType);
			}
			return new MultiReadOutscanPoolBatchContentsTable(null, 512, screenType);
		case 6:
		case 8:
		case 14:
			return new MultiReadDirectIssuePoolBatchContentsTable(null);
		case 7:
			return new MultiReadReceiveItemsPOBatchContentsTable(null);
		case 9:
			// operation mode 1 is continuous reading
			int multiReadOperationMode = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getMultiReadOperationMode();
			// Any mode other than 1 falls through to the plain inscan table, the same class used
			// for screen 2.
			if (multiReadOperationMode == 1) {
				return new MultiReadRewashContinuousBatchContentsTable(screenType);
			}
			return new MultiReadInscanBatchContentsTable(null);
		case 10:
			return new MultiReadRagPoolBatchContentsTable(null);
		case 11:
			// Same mode lookup as case 9, read fresh on each call, so a changed workstation
			// setting takes effect the next time a table is built.
			int multiReadOperationModeR = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getMultiReadOperationMode();
			if (multiReadOperationModeR == 1) {
				return new MultiReadRFLContinuousBatchContentsTable();
			}
			return new MultiReadRFLBatchContentsTable(null);
		case 12:
			int multiReadOperationModeO = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getMultiReadOperationMode();
			if (multiReadOperationModeO == 1) {
				return new MultiReadOACContinuousBatchContentsTable();
			}
			return new MultiReadOACBatchContentsTable(null);
		case 13:
			return new MultiReadOutscanBatchContentsTable(null);
		case 15:
			// Screen 15 builds the same pool table as 3 and 22 but skips the tracking-only setting
			// check.
			return new MultiReadOutscanPoolBatchContentsTable(null, 512, screenType);
		case 16:
			return new MultiReadOutscanPoolScanAndCountBatchContentsTable(null);
		case 19:
			return new MultiReadReceiveInStockContentsTable(null);
		case 20:
			return new MultiReadFlagScanBatchContentsTable(null);
		case 21:
			return new MultiReadInscanRejectsFromCustomerTable(null);
		case 23:
			return new MultiReadInscanBatchContentsTable(null);
		default:
			// For example 4, 5, 17 and 18 have no case and end here.
			throw new IllegalArgumentException("Screen type not known");
		}

	}

}
