/*
 * Shows a log of customer billing changes in a table, one CustomerBillingLog per row, with old and
 * new cluster, invoice frequency and rent period next to each other. Header, column class, value
 * and property name are each chosen by a switch on the same index from 0 to 18, so a column has to
 * be kept aligned across all four. Descriptions are read in the current UI language, and the
 * system user ID is turned into a name through ProxyAppServer. The nested RentPeriodModel pairs
 * the rent period codes with localized labels.
 */
package obvatia.models.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.CustomerBillingLog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class CustomerBillingLogTableModel extends ABSPOTableModel {

	/**
	 * Stays null until the first header request, and getColumnName then loads the bundle once.
	 */
	ABSResourceBundle res;

	public int getColumnCount() {

		return 19;
	}

	public String getColumnName(int col) {

		if (res == null) {
			res = ABSResourceBundle.getBundle("CustomerBillingLogTable_Res");
		}

		switch (col) {
		case 0:
			return res.getString("lblTimestamp");
		case 1:
			return res.getString("lblOldCluster");
		case 2:
			return res.getString("lblNewCluster");
		case 3:
			return res.getString("lblOldFrequency");
		case 4:
			return res.getString("lblNewFrequency");
		case 5:
			return res.getString("lblOldRentType");
		case 6:
			return res.getString("lblNewRentType");
		case 7:
			return res.getString("lblCustomerNumber");
		case 8:
			return res.getString("lblCustomerName");
		case 9:
			return res.getString("lblOldClusterDesc");
		case 10:
			return res.getString("lblNewClusterDesc");
		case 11:
			return res.getString("lblOldFrequencyDesc");
		case 12:
			return res.getString("lblNewFrequencyDesc");
		case 13:
			return res.getString("lblDebtorNumber");
		case 14:
			return res.getString("lblDebtorName");
		case 15:
			return res.getString("lblCutoffDate");
		case 16:
			return res.getString("lblSystem_user");
		case 17:
			return res.getString("lblBusinessUnit");
		case 18:
			return res.getString("lblBusinessUnitDesc");
		}
		// An index beyond 18 gives null here, not an empty string.
		return null;
	}

	/**
	 * The two rent period columns report RentPeriodModel, which maps their numeric codes to
	 * labels; any index outside 0 to 18 gives null.
	 */
	public Class getColumnClass(int columnIndex) {

		switch (columnIndex) {
		case 0:
			return java.sql.Timestamp.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return RentPeriodModel.class;
		case 6:
			return RentPeriodModel.class;
		case 7:
			return Long.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return String.class;
		case 12:
			return String.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return Date.class;
		case 16:
			return String.class;
		case 17:
			return String.class;
		case 18:
			return String.class;
		}
		return null;
	}

	/**
	 * The row object is used without a null check. Only the old and new clusters are guarded, and
	 * a missing cluster shows as an empty string. Invoice frequencies, customer link, debtor and
	 * business unit are read directly.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		CustomerBillingLog cbl = (CustomerBillingLog) getObjectAt(rowIndex);

		switch (columnIndex) {
		case 0:
			return cbl.getTimestamp();
		case 1:
			return cbl.getOldCluster() != null ? cbl.getOldCluster().getCode() : "";
		case 2:
			return cbl.getNewCluster() != null ? cbl.getNewCluster().getCode() : "";
		case 3:
			return cbl.getOldInvoiceFrequency().getInvoiceFrequencyNumber();
		case 4:
			return cbl.getNewInvoiceFrequency().getInvoiceFrequencyNumber();
		case 5:
			return cbl.getOldRentPeriod();
		case 6:
			return cbl.getNewRentPeriod();
		case 7:
			return cbl.getCustomerLink().getCustomerNumber();
		case 8:
			return cbl.getCustomerLink().getName();
		case 9:
			return cbl.getOldCluster() != null ? cbl.getOldCluster().getDescription() : "";
		case 10:
			return cbl.getNewCluster() != null ? cbl.getNewCluster().getDescription() : "";
		case 11:
			// Each description is looked up in the current UI language, and a missing one shows as
			// an empty string. Under Java's switch scoping, dObj declared here is still in scope
			// in case 12 but not initialized there, which is why case 12 assigns it before reading
			// it.
			DescriptionObject dObj = cbl.getOldInvoiceFrequency().getDescription(ABSSettings.getCurrentLanguage());
			return dObj != null ? dObj.getDescription() : "";
		case 12:
			dObj = cbl.getNewInvoiceFrequency().getDescription(ABSSettings.getCurrentLanguage());
			return dObj != null ? dObj.getDescription() : "";
		case 13:
			return cbl.getDebtor().getCustomerNumber();
		case 14:
			return cbl.getDebtor().getName();
		case 15:
			return cbl.getCutOffDate();
		case 16:
			// Resolves the user name through the application server on every call.
			return ProxyAppServer.getInstance().getSysUserName(cbl.getSystemUserID());
		case 17:
			return cbl.getBusinessUnit().getCode();
		case 18:
			return cbl.getBusinessUnit().getDescription();
		}
		return null;
	}

	/**
	 * Three rent period codes 0 to 2, each stored at the index equal to its code; for example,
	 * code 1 is labelled with the In_advance text.
	 */
	public static class RentPeriodModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerBillingLogTable_Res");

		public RentPeriodModel() {

			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = res.getString("In_Arrear");

			optionValues[1] = 1;
			optionText[1] = res.getString("In_advance");

			optionValues[2] = 2;
			optionText[2] = res.getString("In_advanceAllCorrections");
		}
	}

	/**
	 * Each of columns 0 to 18 has an upper-case property name, and any other index gives null.
	 */
	public String getColumnProperty(int col) {

		switch (col) {
		case 0:
			return "TIMESTAMP";
		case 1:
			return "OLDCLUSTERCODE";
		case 2:
			return "NEWCLUSTERCODE";
		case 3:
			return "OLDINVOICEFREQUENCYNO";
		case 4:
			return "NEWINVOICEFREQUENCYNO";
		case 5:
			return "OLDRENTPERIOD";
		case 6:
			return "NEWRENTPERIOD";
		case 7:
			return "CUSTOMERNUMBER";
		case 8:
			return "CUSTOMERNAME";
		case 9:
			return "OLDCLUSTERDESC";
		case 10:
			return "NEWCLUSTERDESC";
		case 11:
			return "OLDINVOICEFREQUENCYDESC";
		case 12:
			return "NEWINVOICEFREQUENCYDESC";
		case 13:
			return "DEBTORNUMBER";
		case 14:
			return "DEBTORNAME";
		case 15:
			return "CUTOFFDATE";
		case 16:
			return "SYSTEMUSER";
		case 17:
			return "BUCODE";
		case 18:
			return "BUDESC";
		}

		return null;
	}

}
