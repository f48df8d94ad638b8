/*
 * Presents user group records as a twelve-column table whose last three columns depend on two
 * flags read once in the constructor: whether the server's database code matches the BNL customer
 * code, ignoring case, and whether the current business unit's plant has the
 * MASTERACCOUNTMANAGEMENT module. getColumnName and getValueAt must map columns 9 to 11 in the
 * same way, and isColumnSuposeToShow hides the columns that neither of them maps. getColumnClass
 * does not depend on the flags, so columns 9 to 11 report Boolean even when hidden. A nested
 * option group supplies the two customer access profile choices.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.CustomerCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class UserGroupTableModel extends ABSPOTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("UserGroup_Res");
	
	/**
	 * Both flags start false and are set only by the constructor, so a failed lookup leaves
	 * columns 10 and 11 hidden, and column 9 hidden too unless the BNL check already succeeded.
	 */
	boolean bnl = false;
	boolean hasMasterAccountManagement = false;
	
	public UserGroupTableModel()
	{
		// The BNL check runs first, so if the module lookup throws, bnl keeps its result while
		// hasMasterAccountManagement stays false; the exception goes to ExceptionHandler and
		// construction still completes.
		try
		{
			bnl = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			hasMasterAccountManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"MASTERACCOUNTMANAGEMENT");
		}
		catch (Exception e) 
		{
			ExceptionHandler.handle(e);
		}
	}
	
	@Override
	public int getColumnCount() {
		
		return 12;
	}

	@Override
	public String getColumnName(int col) 
	{
	    switch (col)
	    {
			case 0:
			    return res.getString("Name");
			case 1:
			    return res.getString("Description");
			case 2:
			    return res.getString("Single_Task");
			case 3:
			    return res.getString("Active1");
			case 4:
			    return res.getString("lblContact_Manager");
			case 5:
			    return res.getString("System_user");
			case 6:
			    return res.getString("Timestamp");
			case 7:
			    return res.getString("colLease_Txt");
			case 8:
			    return res.getString("lblInvoiced_TillDate");
			default:
				// Columns 9 to 11 shift by one depending on BNL. With both flags set, 9 is payment
				// terms, 10 is contracts and 11 is price lists. With only the module, 9 is
				// contracts and 10 is price lists. Any column left unmapped falls through to null.
				if (bnl)
				{
					if (col == 9)
						return res.getString("lblAllowChangingPaymentTerms");
					else if (hasMasterAccountManagement)
						if (col == 10)
							return res.getString("cbContracts");
						else if (col == 11)
							return res.getString("cbPriceLists");
				}
				else if (hasMasterAccountManagement)
					if (col == 9)
						return res.getString("cbContracts");
					else if (col == 10)
						return res.getString("cbPriceLists");
				return null;
	    }
	}
	
	/**
	 * Without the module, column 10 is hidden; column 9 stays shown for BNL, where it holds
	 * payment terms.
	 */
	@Override
	public boolean isColumnSuposeToShow(int col) 
	{
		if (col == 9)
			return bnl || hasMasterAccountManagement;
		else if (col == 10)
			return hasMasterAccountManagement;
		else if (col == 11)
			return bnl && hasMasterAccountManagement;
		else
			return true;
	}

	@Override
	public Class getColumnClass(int col) 
	{
	    switch (col)
	    {
			case 0:
			    return String.class;
			case 1:
			    return String.class;
			case 2:
			    return Boolean.class;
			case 3:
			    return Boolean.class;
			case 4:
			    return Boolean.class;
			case 5:
			    return String.class;
			case 6:
			    return Timestamp.class;
			case 7:
			    return Boolean.class;
			case 8:
				return Boolean.class;
			case 9:
				return Boolean.class;
			case 10:
				return Boolean.class;
			case 11:
				return Boolean.class;
			default:
				return null;
	    }
	}

	@Override
	public Object getValueAt(int row, int col) 
	{
		UserGroup userGroup = (UserGroup) getObjectAt(row);
		// A row equal to the inherited nullValue shows null in every column.
		if ( userGroup.equals(nullValue))
		    return null;
		switch (col) {
			case 0:
			    return userGroup.getGroupName();
			case 1:
			    return userGroup.getDescription();
			case 2:
			    return Boolean.valueOf(userGroup.isSingleTask());
			case 3:
			    return Boolean.valueOf(userGroup.isActive());
			case 4:
			    return Boolean.valueOf(userGroup.isContactManagerActive());
			case 5:            	
			    // The group stores only the user ID; each call asks the application server for the
			    // name.
			    return ProxyAppServer.getInstance().getSysUserName(userGroup.getSystemUserID());
			case 6:
			    return userGroup.getTimestamp();
			case 7:
			    return Boolean.valueOf(userGroup.isEnableLeaseBuyBack());
			case 8:
				return Boolean.valueOf(userGroup.isInvoicedTillDate());
			default:
				// Must mirror getColumnName's mapping; for example, on a non-BNL database with the
				// module, column 9 returns isAuthRightsContract rather than the payment terms
				// flag.
				if (bnl)
				{
					if (col == 9)
						return Boolean.valueOf(userGroup.isAllowChngCustPaymentTerm());
					else if (hasMasterAccountManagement)
						if (col == 10)
							return Boolean.valueOf(userGroup.isAuthRightsContract());
						else if (col == 11)
							return Boolean.valueOf(userGroup.isAuthRightsPricelist());
				}
				else if (hasMasterAccountManagement)
					if (col == 9)
						return Boolean.valueOf(userGroup.isAuthRightsContract());
					else if (col == 10)
						return Boolean.valueOf(userGroup.isAuthRightsPricelist());
				return null;
		}
	}
	public static class CustomerAccessProfileRBBtnGroup extends ABSRBBtnGroupModel
	{
		public CustomerAccessProfileRBBtnGroup()
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("UserGroup_Res");
			// optionValues and optionText are parallel arrays: value 0 pairs with the full access
			// text and value 1 with the limited access text.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbCustomerProfileFullAccess");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbCustomerProfileLimitedAccess");		
		}
	}

}
