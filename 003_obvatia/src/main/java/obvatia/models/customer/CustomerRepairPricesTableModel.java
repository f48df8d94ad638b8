/*
 * Builds an editable Swing table model of repair prices, where each row comes from either a
 * customer-specific or a general repair price. The constructor asks the application server whether
 * the current plant has the PRICERATIFICATION and VARIABLESERVICES modules, then declares 26
 * columns. mapObjectToRow fills each row in that same column order, putting nulls or defaults in
 * cells whose module is absent. isColumnSuposeToShow uses the same flags, plus a lazily cached
 * MASTERACCOUNTMANAGEMENT check, to decide which columns appear, and isCellEditable keeps rows
 * without a positive id read-only.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.IRepairType;
import obvatia.bl.scan.RepairType;
import obvatia.forms.customer.JGeneralRepairPrice;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CustomerRepairPricesTableModel extends ABSEditableTableModel{
    /**
     * Supplies the localized column headers and the lblMultiple text; as an instance initializer
     * it is set before the constructor body calls addColumn.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

    /**
     * Cached answer for MASTERACCOUNTMANAGEMENT, meaningful only once settingRead is true.
     */
    private boolean hasMASTERACCOUNTMANAGEMENT;
    private boolean settingRead;
    /**
     * Set once in the constructor and keeps its default false if the module check throws.
     */
    private boolean hasVariableServices;
    private boolean hasPriceRatification = false;

    public CustomerRepairPricesTableModel() {
        super();

        // Check modules
        try {
            // A failure is only logged and leaves the flag false, so the ratification cells stay
            // null and their columns hidden.
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");
        }

        try {
            // Unlike the ratification check, a failure here goes to ExceptionHandler.handle; the
            // flag then stays false.
            this.hasVariableServices = ProxyAppServer.getInstance().hasModule(obvatia.swing
                    .ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // mapObjectToRow appends values in exactly this order, 26 in all, so adding or moving a
        // column here needs the matching change there.
        addColumn("Column_0", "ID", Long.class, false, false);

        addColumn("Column_1", res.getString("Code"), String.class, false, true);
        addColumn("Column_2", res.getString("Description"), String.class, false, true);
        addColumn("Column_3", res.getString("Price"), Double.class, false, true);
        addColumn("Column_4", res.getString("Price/Minute"), Double.class, false, true);
        addColumn("Column_5", res.getString("Start_date"), Date.class, false, true);
        addColumn("Column_6", res.getString("System_user"), String.class, false, true);
        addColumn("Column_7", res.getString("Timestamp"), Timestamp.class, false, true);
        addColumn("Column_8", "DBFLAG", String.class, false, false);
        addColumn("Column_9", "GENERALPRICELIST_ID", Long.class, false, false);
        addColumn("Column_10", "CONTRACT_ID", Long.class, false, false);
        addColumn("Column_11", "ID2", Long.class, false, false);

        addColumn("Column_12", res.getString("colPriority"), Integer.class, false, true);
        addColumn("Column_13", res.getString("colGenericPriceListCode"), String.class, false, true);
        addColumn("Column_14", res.getString("colGenericPriceListDesc"), String.class, false, true);
        addColumn("Column_15", res.getString("colUsage"),
                JGenericPriceList.UsageRBBtnGroup.class, false, true);
        addColumn("Column_16", res.getString("colAgreed"), Boolean.class, false, true);
        addColumn("Column_17", res.getString("colContractCode"), String.class, false, true);
        addColumn("Column_18", res.getString("colContractDescription"), String.class, false, true);

        addColumn("Column_19", res.getString("lblRepairTypeCateg"), JGeneralRepairPrice.
                RepairCategoryComboModel.class, false, true);
        addColumn("Column_20", res.getString("lblSelectableOwnership"), JGeneralRepairPrice.
                SelectableOwnership.class, false, true);

        addColumn("COLUMN_21", res.getString("colCreationUser"), String.class, false, true);
        addColumn("COLUMN_22", res.getString("colCreationTimestamp"), Timestamp.class, false, true);
        addColumn("COLUMN_23", res.getString("colRatificationDate"), Date.class, false, true);
        addColumn("COLUMN_24", res.getString("colRatificationUser"), String.class, false, true);
        addColumn("COLUMN_25", res.getString("colRatificationTimestamp"), Timestamp.class, false, true);
    }


    /**
     * i counts, from zero, only the columns added with a final argument of true: 10–13 are usage,
     * agreed, contract code and contract description; 14–15 are repair category and selectable
     * ownership; 18–20 are the three ratification columns. For example, i = 15 is shown only if
     * VARIABLESERVICES was found in the constructor.
     */
    public boolean isColumnSuposeToShow(int i) {
        if (i == 10 || i == 11 || i == 12 || i == 13) {
          return isUseMasterAccManagement();
        }
        else if (i == 14 || i == 15) {
          return this.hasVariableServices;
        }
        else if (i >= 18 && i <= 20) {
          return this.hasPriceRatification;
        }
        else {
          return true;
        }
      }

    /**
     * Queries the server only on the first call. settingRead is set even when the query throws, so
     * a failure is cached as false and never retried.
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




    /**
     * A row whose id is zero or negative is never editable, and the short-circuit consults the
     * base rule only for positive ids.
     */
    public  boolean isCellEditable(int row, int column){
        long id = getRowID(row);
        return id > 0 && super.isCellEditable(row,column);

    }

  	/**
  	 * obj must be a CustomerRepairPrice or a GeneralRepairPrice, or a cast fails. Each branch
  	 * below appends the same number of cells, so every row has 26 entries in column order.
  	 */
  	protected ArrayList mapObjectToRow(Object obj) {
      GenericRepairPrice cp = (GenericRepairPrice)obj;
      CustomerRepairPrice crp = null;
      GeneralRepairPrice grp = null;
      if (cp instanceof CustomerRepairPrice) {
       crp = (CustomerRepairPrice)obj;
      }
      else {
       grp = (GeneralRepairPrice)obj;
      }
      ArrayList row = new ArrayList();
      row.add(new Long(cp.getID()));
     if (crp!=null){
        row.add(crp.getRepairType().getCode());
        // After getRepairType, a null anywhere in the lookup for the current language gives an
        // empty cell instead of an exception.
        try {
          row.add(crp.getRepairType().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        }
        catch (NullPointerException e) {
          row.add("");
        }
     }else {
       row.add(grp.getRepairType().getCode());
        try {
          row.add(grp.getRepairType().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        }
        catch (NullPointerException e) {
          row.add("");
        }

     }
      row.add(new Double(cp.getPrice()));
      row.add(new Double(cp.getPricePerMinute()));
      row.add(cp.getStartDate());
      row.add(ProxyAppServer.getInstance().getSysUserName(cp.getSystemUserID()));
      row.add(cp.getTimestamp());
      // Appending an empty string turns the flag into text for the String-typed DBFLAG column.
      row.add(cp.getDbFlag()+"");
      // -1 fills the hidden price-list id for a customer price or a general price without a price
      // list.
      if (grp!=null && grp.getGeneralPriceList()!=null) {
       row.add(new Long(grp.getGeneralPriceList().getID()));
      }
      else {
        row.add(new Long(-1));
      }
      // Each link from price list to contract price list to contract is null-checked, and any
      // missing link gives -1.
      if (grp!=null && grp.getGeneralPriceList()!=null &&
          grp.getGeneralPriceList().getContractPriceList()!=null &&
          grp.getGeneralPriceList().getContractPriceList().getContract()!=null) {
       row.add(new Long(grp.getGeneralPriceList().getContractPriceList().getContract().getID()));
      }
      else {
        row.add(new Long(-1));
      }
      // The same id is written again into the hidden ID2 column.
      row.add(new Long(cp.getID()));
      row.add(new Integer(cp.getPriority()));
      // Customer prices have no generic price list, so these six cells are empty. With master
      // account management, agreed is false rather than null.
      if (grp == null) {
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
                // and the description is empty. With zero or one, the contract's own code and
                // description are shown.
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
            // Without master account management these four cells are null, matching the columns
            // that isColumnSuposeToShow hides.
            row.add(null);
            row.add(null);
            row.add(null);
            row.add(null);
          }
        }
      if(hasVariableServices) {
        // Both price kinds are read through IRepairType here. Category and selectableFor are
        // stored as Integers for the category combo and ownership columns.
        RepairType rt = ((IRepairType)obj).getRepairType();
        row.add(new Integer(rt.getCategory()));
        row.add(new Integer(rt.getSelectableFor()));
      }
      else {
        row.add(null);
        row.add(null);
      }

      row.add(ProxyAppServer.getInstance().getSysUserName(cp.getCreationUserID()));
      row.add(cp.getCreationTimestamp());

      // Without the module, three nulls keep the row at 26 cells.
      if (hasPriceRatification) {
        row.add(cp.getRatificationStartDate());
        row.add(ProxyAppServer.getInstance().getSysUserName(cp.getRatificationUserID()));
        row.add(cp.getRatificationTimestamp());
      }
      else {
        row.add(null);
        row.add(null);
        row.add(null);
      }

      return row;

    }

}
