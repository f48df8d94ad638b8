/*
 * Builds an editable Swing table model of replacement prices per product and size, where each row
 * comes from either a customer-specific or a general replacement price. The constructor first runs
 * retrieveSettingsInfo, which loads module flags, the current user's profile and the
 * SIZESPECIALCHARGEOPTIONS setting. Only then does it declare the 26 columns, because the price
 * and start date columns depend on that user and on the ratification flag. mapObjectToRow appends
 * cells in column order, with null or default values for cells whose module is absent.
 * isColumnSuposeToShow hides those columns using the same flags, setValueAt stores negative
 * entries as positive, and rows without a positive id stay read-only.
 */
package obvatia.models.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CustomerReplacementPriceTableModel extends ABSEditableTableModel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
	/**
	 * Loaded in retrieveSettingsInfo; it stays null if loading fails, and isRatificationUser then
	 * answers false.
	 */
	private SysUserProfile currentUser = null;

	/**
	 * Cached answer for MASTERACCOUNTMANAGEMENT, valid only once settingRead is true.
	 */
	private boolean hasMASTERACCOUNTMANAGEMENT;
	private boolean settingRead;

	private boolean hasPriceRatification;

	/**
	 * Combined with ssSizeSpecialChargeOptions in isChargeSpecialSizeDefinedForReplacement, which
	 * governs the size billing group column and cell.
	 */
	private boolean hasChargeSpecialSize;
	/**
	 * Left at 0 when the setting cannot be read.
	 */
	private int ssSizeSpecialChargeOptions;

	public CustomerReplacementPriceTableModel() {
		super();

		// Must run before the addColumn calls, because the price and start date columns read
		// hasPriceRatification and currentUser through isRatificationUser.
		retrieveSettingsInfo();

		// mapObjectToRow appends its 26 values in exactly this order, so column changes here need
		// the matching change there.
		addColumn("COLUMN_0", "ID", Long.class, false, false);
		addColumn("COLUMN_1", res.getString("Code"), String.class, false, true);
		addColumn("COLUMN_2", res.getString("Description"), String.class, false, true);
		addColumn("COLUMN_3", res.getString("Size_Code"), String.class, false, true);
		addColumn("COLUMN_4", res.getString("Size_Descr"), String.class, false, true);
		// price and start date depend on whether the current user is a ratification user
	    addColumn("COLUMN_5", res.getString("Price"), Double.class, !isRatificationUser(currentUser), true);
	    addColumn("COLUMN_6", res.getString("Start_date"), Date.class, !isRatificationUser(currentUser), true);
		addColumn("COLUMN_7", res.getString("System_user"), String.class, false, true);
		addColumn("COLUMN_8", res.getString("Timestamp"), Timestamp.class, false, true);
		addColumn("COLUMN_9", "DBFLAG", String.class, false, false);
		addColumn("COLUMN_10", "GENERALPRICELIST_ID", Long.class, false, false);
		addColumn("COLUMN_11", "CONTRACT_ID", Long.class, false, false);
		addColumn("COLUMN_12", "ID2", Long.class, false, false);
                addColumn("COLUMN_13", res.getString("colPriority"), Integer.class, false, true);
                addColumn("COLUMN_14", res.getString("colGenericPriceListCode"), String.class, false, true);
                addColumn("COLUMN_15", res.getString("colGenericPriceListDesc"), String.class, false, true);
                addColumn("COLUMN_16", res.getString("colUsage"), JGenericPriceList.UsageRBBtnGroup.class, false, true);
                addColumn("COLUMN_17", res.getString("colAgreed"), Boolean.class, false, true);
                addColumn("COLUMN_18", res.getString("colContractCode"), String.class, false, true);
                addColumn("COLUMN_19", res.getString("colContractDescription"), String.class, false, true);

		addColumn("COLUMN_20", res.getString("colCreationUser"), String.class, false, true);
		addColumn("COLUMN_21", res.getString("colCreationTimestamp"), Timestamp.class, false, true);

		addColumn("COLUMN_22", res.getString("colRatificationDate"), Date.class, false, true);
		addColumn("COLUMN_23", res.getString("colRatificationUser"), String.class, false, true);
		addColumn("COLUMN_24", res.getString("colRatificationTimestamp"), Timestamp.class, false, true);

                // Filled by the last cell that mapObjectToRow appends.
                addColumn("COLUMN_25", res.getString("colSizeBillingGroup"), String.class, false, true);
	}

	/**
	 * i counts, from zero, only the columns added with a final argument of true: 11–14 are usage,
	 * agreed, contract code and contract description; 17–19 are the ratification columns; 20 is
	 * the size billing group. For example, i = 20 is shown only when CHARGESPECIALSIZE is present
	 * and the options setting qualifies for replacement prices.
	 */
	public boolean isColumnSuposeToShow(int i) {
		if (i >= 11 && i <= 14)
		  return isUseMasterAccManagement();
		else if (i >= 17 && i <= 19) {
		  return this.hasPriceRatification;
		}
		else if (i == 20) {
		  return isChargeSpecialSizeDefinedForReplacement();
		}
		else {
		  return true;
		}
	}

	/**
	 * Rows with an id of zero or less are never editable; the base rule is asked only for positive
	 * ids.
	 */
	public boolean isCellEditable(int row, int column) {
		long id = getRowID(row);
		return (id > 0 && super.isCellEditable(row,column));
	}

	/**
	 * obj must be a CustomerReplacementPrice or a GeneralReplacementPrice, or a cast fails. Every
	 * branch appends the same number of cells, giving 26 per row in column order.
	 */
	protected ArrayList mapObjectToRow(Object obj) {
      GenericPrice gp = (GenericPrice)obj;
      CustomerReplacementPrice crp = null;
      GeneralReplacementPrice grp = null;
      if (gp instanceof CustomerReplacementPrice) {
    	  crp = (CustomerReplacementPrice)obj;
      }
      else {
    	  grp = (GeneralReplacementPrice)obj;
      }
      ArrayList row = new ArrayList();
      row.add(new Long(gp.getID()));
      // Product code and description come first, then size code and description, each description
      // taken in the current language.
      if ( crp!=null) {
    	  row.add(crp.getProduct().getCode());
    	  row.add(crp.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
    	  row.add(crp.getSizeDefinition().getCode());
    	  row.add(crp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
      }
      else {
        row.add(grp.getProduct().getCode());
        row.add(grp.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
        row.add(grp.getSizeDefinition().getCode());
        row.add(grp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
      }

      row.add(new Double(gp.getPrice()));
      row.add(gp.getStartDate());
      row.add(ProxyAppServer.getInstance().getSysUserName(gp.getSystemUserID()));
      row.add(gp.getTimestamp());
      // Appending an empty string makes the flag a String for the DBFLAG column.
      row.add(gp.getDbFlag()+"");
      // -1 fills the hidden price-list id when the row has no general price list.
      if (grp!=null && grp.getGeneralPriceList()!=null) {
    	  row.add(new Long(grp.getGeneralPriceList().getID()));
      }
      else {
    	  row.add(new Long(-1));
      }
      // Each link from price list to contract price list to contract is null-checked; any missing
      // link gives -1.
      if (grp!=null && grp.getGeneralPriceList()!=null &&
          grp.getGeneralPriceList().getContractPriceList()!=null &&
          grp.getGeneralPriceList().getContractPriceList().getContract()!=null) {
        row.add(new Long(grp.getGeneralPriceList().getContractPriceList().getContract().getID()));
      }
      else {
        row.add(new Long(-1));
      }
      // The id is repeated in the hidden ID2 column.
      row.add(new Long(gp.getID()));
      row.add(new Integer(gp.getPriority()));
      // A general price whose price list is null also takes this branch, so the else branch only
      // runs with a price list present. With master account management, agreed is false rather
      // than null.
      if (grp == null || grp.getGeneralPriceList() == null) {
        row.add(null);
        row.add(null);
        if (isUseMasterAccManagement()) {
          row.add(null);
          row.add(new Boolean(false));
          row.add(null);
          row.add(null);
        }
        else {
          row.add(null);
          row.add(null);
          row.add(null);
          row.add(null);
        }
    	  }
      else {
        row.add(grp.getGeneralPriceList().getCode());
        row.add(grp.getGeneralPriceList().getDescription());
          if (isUseMasterAccManagement()) {
            row.add(new Integer(grp.getGeneralPriceList().getUsage()));
            if (grp.getGeneralPriceList().getContractPriceList() != null) {
              row.add(new Boolean(grp.getGeneralPriceList().getContractPriceList().isAgreed()));
              if (grp.getGeneralPriceList().getContractPriceList().getContract() != null) {
                // With more than one contract customer, the code cell shows the lblMultiple text
                // and the description is empty; otherwise the contract's code and description are
                // shown.
                if (grp.getGeneralPriceList().getContractPriceList().getContract().getContractCustomer() != null &&
                    grp.getGeneralPriceList().getContractPriceList().getContract().getContractCustomer().size() > 1) {
                  row.add(res.getString("lblMultiple"));
                  row.add(null);
                }
                else {
                  row.add(grp.getGeneralPriceList().getContractPriceList().getContract().getCode());
                  row.add(grp.getGeneralPriceList().getContractPriceList().getContract().getDescription());
                }
              }
              else {
                row.add(null);
                row.add(null);
              }
            }
            else {
              // With no contract price list, agreed is false and both contract cells are null.
              row.add(new Boolean(false));
              row.add(null);
              row.add(null);
            }
          }
          else {
            // Without master account management these four cells stay null, matching the hidden
            // columns.
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
          }
        }
      // The creation user id is turned into a user name through the application server.
      row.add(ProxyAppServer.getInstance().getSysUserName(gp.getCreationUserID()));
      row.add(gp.getCreationTimestamp());

      // Without the module, three nulls keep later cells in their columns.
      if (hasPriceRatification) {
        row.add(gp.getRatificationStartDate());
        row.add(ProxyAppServer.getInstance().getSysUserName(gp.getRatificationUserID()));
        row.add(gp.getRatificationTimestamp());
      }
      else {
        row.add(null);
        row.add(null);
        row.add(null);
      }
      // The same check decides column visibility, so the cell is filled only when the column can
      // show. The billing group comes from whichever price kind the row holds, or null if it has
      // none.
      if(isChargeSpecialSizeDefinedForReplacement()){
        if(crp!=null){
          row.add((crp.getSizeBillingGroup()!=null)?crp.getSizeBillingGroup().getDescription():null);
        }
        else{
          row.add((grp.getSizeBillingGroup()!=null)?grp.getSizeBillingGroup().getDescription():null);
        }
      }
      else
    	row.add(null);

      return row;

    }

	// A negative value entered in column 4 is stored as its absolute value.
    public void setValueAt(Object aValue, int row, int column) {
        // Counting only columns added with a final argument of true, position 4 is Price, which
        // matches the Double cast. For example, -12.5 becomes 12.5, while zero and positive values
        // pass unchanged.
        if (column == 4) {
            Double d = (Double) aValue;
            if (d.doubleValue() < 0) {
              aValue = new Double(-d.doubleValue());
            }
            // Set for every edit of this column, negative or not, before the base class stores the
            // value.
            isAnythingEdited = true;
        }
        super.setValueAt(aValue, row, column);
    }


    /**
     * Each lookup has its own try so that one failure does not skip the rest. The module and
     * setting failures are only logged, while a failed profile load goes through
     * ExceptionHandler.handle.
     */
    private void retrieveSettingsInfo() {
      // Reset first so a throwing module check leaves a definite false.
      hasPriceRatification = false;

      // Check modules
      try {
        hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
            "PRICERATIFICATION");
      }
      catch (Exception ex) {
        ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");
      }

      try {
        // Loads the full profile for the current user id; isRatificationUser later reads its
        // ratification authorization.
        this.currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }

      try {
        this.hasChargeSpecialSize = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
      } catch (Exception ex) {
    	ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
      }

      try{
        ssSizeSpecialChargeOptions = ProxyAppServer.getInstance().getIntegerSettingValue("SIZESPECIALCHARGEOPTIONS");
      }catch (Exception e) {
    	ExceptionHandler.handleWithLogOnly(e, "SIZESPECIALCHARGEOPTIONS");
        // 0 is passed to PriceTypeBySSChargeSpecialSize.isForReplacementPrice whenever the setting
        // cannot be read.
        ssSizeSpecialChargeOptions = 0;
      }

    }

    /**
     * Because of the short-circuit, currentUser is read only when the module is present. In that
     * case a null user does not count as a ratification user. Any non-zero authorization counts as a
     * ratification user.
     */
    private boolean isRatificationUser(SysUserProfile currentUser) {
      return (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0);
    }

    /**
     * True only when the module is present and PriceTypeBySSChargeSpecialSize accepts the options
     * value for replacement prices.
     */
    private boolean isChargeSpecialSizeDefinedForReplacement(){
      return hasChargeSpecialSize && PriceTypeBySSChargeSpecialSize.isForReplacementPrice(ssSizeSpecialChargeOptions);
    }

    /**
     * Queries the server on the first call only; a failure is cached as false and never retried.
     */
    private boolean isUseMasterAccManagement() {
      if (!settingRead) {
        try {
          hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(
              obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
              "MASTERACCOUNTMANAGEMENT");
        }
        catch (Exception e) {
          hasMASTERACCOUNTMANAGEMENT = false;
        }
        settingRead = true;
      }
      return hasMASTERACCOUNTMANAGEMENT;
    }
}
