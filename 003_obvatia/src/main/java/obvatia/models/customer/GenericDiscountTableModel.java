/*
 * Shows GenericDiscount rows as a nine-column table: start date, discount, last user and
 * timestamp, creator and creation time, then ratification date, user and timestamp. The
 * constructor checks whether the current plant has the PRICERATIFICATION module and loads the
 * current user's profile. Both results feed isRatificationUser, which decides how edits are
 * recorded and which cells open. Edits are written straight into the row object, which is then
 * flagged for update. The ratification columns are reported as shown only when the module is
 * present.
 */
package obvatia.models.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.GenericDiscount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

public class GenericDiscountTableModel extends ABSPOTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
	protected boolean hasPriceRatification;
	protected SysUserProfile currentUser;

	/**
	 * If either server lookup throws, ExceptionHandler gets the error and the field keeps its
	 * default, false or null, so isRatificationUser then returns false.
	 */
	public GenericDiscountTableModel(int priceType) {
		super();
		try {
			hasPriceRatification =
					ProxyAppServer
					.getInstance()
					.hasModule(
							ABSSettings.getCurrentBusinessUnit()
							.getPlant().getCode(),
							"PRICERATIFICATION");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		try {
			currentUser =
					(SysUserProfile) ProxyAppServer
					.getInstance()
					.getApplicationAccessMgr()
					.genericLoad(
							ProxyAppServer.getInstance()
							.getCurrentSysUserID(),
							SysUserProfile.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * This is true only when the module is present, a profile loaded, and its ratification
	 * authorization is non-zero. isCellEditable relies on it before reading currentUser.
	 */
	protected boolean isRatificationUser() {
		return hasPriceRatification && currentUser != null
				&& currentUser.getRatificationAuthorization() != 0;
	}

	@Override
	public Object getValueAt(int row, int col) {
		GenericDiscount genericdiscount = (GenericDiscount) this
				.getObjectAt(row);
		switch (col) {

		case 0:
			return genericdiscount.getStartDate();
		case 1:
			return genericdiscount.getDiscount();

		case 2:
			// User ID columns are turned into names through the app server proxy on every read.
			return ProxyAppServer.getInstance().getSysUserName(
					genericdiscount.getSystemUserID());
		case 3:
			return genericdiscount.getTimestamp();

		case 4:
			return ProxyAppServer.getInstance().getSysUserName(
					genericdiscount.getCreationUserID());
		case 5:
			return genericdiscount.getCreationTimestamp();

		case 6:
			return genericdiscount.getRatificationStartDate();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(
					genericdiscount.getRatificationUserID());
		case 8:
			return genericdiscount.getRatificationTimestamp();

		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		GenericDiscount genericdiscount = (GenericDiscount) this
				.getObjectAt(row);

		switch (col) {

		case 0:
			// A cleared start date is stored as null here, whereas the price model stores today.
			genericdiscount.setStartDate((value != null ? new java.sql.Date(
					((java.util.Date) value).getTime()) : null));
			break;
		case 1:
			// For a ratification user, only a real change moves the start date to the ABS max date
			// and defaults the ratification start to today. Entering 5.0 over 5.0 leaves both
			// dates alone.
			if (isRatificationUser()
					&& (genericdiscount.getDiscount() != ((Double) value).doubleValue())) {
				genericdiscount.setStartDate(ABSUtil.getABSMaxDate());
				if (genericdiscount.getRatificationStartDate() == null)
					genericdiscount
					.setRatificationStartDate(new java.sql.Date(
							System.currentTimeMillis()));
			}
			genericdiscount.setDiscount((Double) value);
			break;
		case 6:
			// A cleared value, or one that compareSQLDates finds different from the stored
			// ratification start, pushes the start date to the ABS max date. A cleared value then
			// stores today as the ratification start.
			if (isRatificationUser()
					&& ((value == null) || (ABSUtil.compareSQLDates(
							genericdiscount.getRatificationStartDate(),
							new java.sql.Date(
									((java.util.Date) value).getTime())) != 0))) {
				genericdiscount.setStartDate(ABSUtil.getABSMaxDate());
			}
			if (value == null) {
				genericdiscount.setRatificationStartDate(new java.sql.Date(
						System.currentTimeMillis()));
			} else {
				
				genericdiscount.setRatificationStartDate(new java.sql.Date(
						((java.util.Date) value).getTime()));
			}
			break;
		}
		// Rows flagged 'I' keep that flag so they are still inserted. Any other row becomes 'U',
		// whatever column was set.
		if (genericdiscount.getDbFlag() != 'I')
			genericdiscount.setDbFlag('U');
		isAnythingEdited = true;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (isRatificationUser()) {
			GenericDiscount genericdiscount = (GenericDiscount) this
					.getObjectAt(row);
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			switch (currentUser.getRatificationAuthorization()) {
			case 1:
			case 3:
				// Authorizations 1 and 3 may edit only discount and ratification date, and only
				// while compareSQLDates of the start date against today is zero or more.
				// Authorization 2 edits nothing, and other non-zero values fall through to the
				// normal rule.
				if (col == 1 || col == 6)
					return ABSUtil.compareSQLDates(
							genericdiscount.getStartDate(), today) >= 0;
				return false;
			case 2:
				return false;
			default:
				break;
			}
		}
		return (col == 0 || col == 1);
	}

	public int getColumnCount() {
		return 9;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("Start_Date1");
		case 1:
			return res.getString("Discount");
		case 2:
			return res.getString("System_User1");
		case 3:
			return res.getString("Timestamp1");
		case 4:
			return res.getString("colCreationUser");
		case 5:
			return res.getString("colCreationTimestamp");

		case 6:
			return res.getString("colRatificationDate");
		case 7:
			return res.getString("colRatificationUser");
		case 8:
			return res.getString("colRatificationTimestamp");
		default:
			return "";
		}
	}

	/**
	 * Columns 2, 4 and 7 hold user names and fall to String.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Double.class;
		case 3:
			return java.sql.Timestamp.class;
		case 5:
			return java.sql.Timestamp.class;
		case 6:
			return Date.class;
		case 8:
			return java.sql.Timestamp.class;

		default:
			return String.class;
		}
	}

	/**
	 * Only the audit and ratification columns, 4 to 8, have property names; the rest return null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 4:
			return "creationuser_id";
		case 5:
			return "creationtimestamp";

		case 6:
			return "ratificationstartdate";
		case 7:
			return "ratificationuser_id";
		case 8:
			return "ratificationtimestamp";

		default:
			return null;
		}
	}
	
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		if (columnIndex == 6 || columnIndex == 7 || columnIndex == 8) {
			return hasPriceRatification;
		}
		return true;
	}
}
