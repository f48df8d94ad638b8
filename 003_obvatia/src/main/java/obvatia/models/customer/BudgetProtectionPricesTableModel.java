/*
 * Turns customer budget protection prices, general budget protection prices and
 * MmpSpecificPercentage objects into 21-column rows for an editable price table. The constructor
 * declares the columns. mapObjectToRow then fills one row per price object in the same column
 * order, and isCellEditable and setValueAt control and adjust edits. Columns 15 to 20 (priority,
 * generic price list and contract data) take their last addColumn flag from the
 * MASTERACCOUNTMANAGEMENT module check. That check is asked of the application server once and
 * cached in two fields for the life of the model.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.MmpSpecificPercentage;
import obvatia.forms.customer.PriceComponentRBBtnGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class BudgetProtectionPricesTableModel extends ABSEditableTableModel
{
    /**
     * Initialized before the constructor body runs, so the header lookups in the constructor can
     * use it.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    /**
     * Cached result of the module check; it only holds a real answer once settingRead is true.
     */
    private boolean hasMASTERACCOUNTMANAGEMENT;
    /**
     * Set after the first check, whether it succeeded or failed, so the server is asked at most
     * once per model instance.
     */
    private boolean settingRead;


    public BudgetProtectionPricesTableModel()
    {
        // Column order here must match the order in which mapObjectToRow appends values, since a
        // row is a plain list indexed by column. The fourth argument is true only for price,
        // MmpSpecificPercentage and start date. ID, DBFLAG, GENERALPRICELIST_ID, CONTRACT_ID and
        // ID2 pass false as the last argument.
        addColumn("COLUMN_0", "ID",                                                                             Long.class,                     false,    false);
        addColumn("COLUMN_1", res.getString("Code"),                                                            String.class,                   false,    true);
        addColumn("COLUMN_2", res.getString("Description"),                                                     String.class,                   false,    true);
        addColumn("COLUMN_3", res.getString("Size_Code"),                                                       String.class,                   false,    true);
        addColumn("COLUMN_4", res.getString("Size_Descr"),                                                      String.class,                   false,    true);
        addColumn("COLUMN_5", res.getString("colPrice_Component_Descr"),                                        PriceComponentRBBtnGroup.class, false,    true);
        addColumn("COLUMN_6", res.getString("Price"),                                                           Double.class,                   true,     true);
        addColumn("COLUMN_7", res.getString("MmpSpecificPercentage"),                                           Double.class,                   true,     true);
        addColumn("COLUMN_8", res.getString("Start_date"),                                                      Date.class,                     true,     true);
        addColumn("COLUMN_9", res.getString("System_user"),                                                     String.class,                   false,    true);
        addColumn("COLUMN_10",res.getString("Timestamp"),                                                       Timestamp.class,                false,    true);
        addColumn("COLUMN_11","DBFLAG",                                                                         String.class,                   false,    false);
        addColumn("COLUMN_12","GENERALPRICELIST_ID",                                                            Long.class,                     false,    false);
        addColumn("COLUMN_13","CONTRACT_ID",                                                                    Long.class,                     false,    false);
        addColumn("COLUMN_14","ID2",                                                                            Long.class,                     false,    false);

        // These six columns pass the cached module result as their last argument, so the first
        // call to isUseMasterAccManagement happens here, during construction.
        addColumn("COLUMN_15", res.getString("colPriority"),                                                    Integer.class,                  false,    this.isUseMasterAccManagement());
        addColumn("COLUMN_16", res.getString("colGenericPriceListCode"),                                        String.class,                   false,    this.isUseMasterAccManagement());
        addColumn("COLUMN_17", res.getString("colGenericPriceListDesc"),                                        String.class,                   false,    this.isUseMasterAccManagement());
        addColumn("COLUMN_18", res.getString("colAgreed"),                                                      Boolean.class,                  false,    this.isUseMasterAccManagement());
        addColumn("COLUMN_19", res.getString("colContractCode"),                                                String.class,                   false,    this.isUseMasterAccManagement());
        addColumn("COLUMN_20", res.getString("colContractDescription"),                                         String.class,                   false,    this.isUseMasterAccManagement());
    }


    /*++++++++++++++++++++++++++++++++++++++++++++++++++*/
    //	HELPERS
    /*++++++++++++++++++++++++++++++++++++++++++++++++++*/
    private boolean isUseMasterAccManagement()
    {
        // On the first call, asks the server whether the plant of the current business unit has
        // the MASTERACCOUNTMANAGEMENT module. Any exception thrown while resolving the plant code
        // or asking the server counts as not having it.
        if (!this.settingRead)
        {
            try
            {
                this.hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
            }
            catch (Exception e)
            {
                this.hasMASTERACCOUNTMANAGEMENT = false;
            }
            // Marked as read even after a failure, so a failed check is not retried and
            // mapObjectToRow sees the same value the constructor used.
            this.settingRead = true;
        }

        return this.hasMASTERACCOUNTMANAGEMENT;
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // A row whose ID is zero or negative is never editable, whatever the column flags say;
        // only rows with a positive ID defer to the parent rule.
        long id = getRowID(rowIndex);
        return id > 0 && super.isCellEditable(rowIndex, columnIndex);
    }

    //	FILLING TABLE
    /*+++++++++++++++++++++++++++++++++*/
    @Override
    protected ArrayList mapObjectToRow(Object obj)
    {
        // Every input must be a GenericPrice. Anything that is neither a CustomerBgProtectionPrice
        // nor a GeneralBgProtectionPrice is cast to MmpSpecificPercentage, so any other type
        // throws ClassCastException. Exactly one of the three local references ends up non-null,
        // and it selects the branch in each section below.
        GenericPrice                gwp                 = (GenericPrice) obj;
        CustomerBgProtectionPrice   customerBGProtPrice = null;
        GeneralBgProtectionPrice    gp                  = null;
        MmpSpecificPercentage       mmPercentage        = null;

        if (gwp instanceof CustomerBgProtectionPrice)
        {
            customerBGProtPrice = (CustomerBgProtectionPrice)obj;
        }
        else if (gwp instanceof GeneralBgProtectionPrice)
        {
            gp = (GeneralBgProtectionPrice)obj;
        }
        else
        {
            mmPercentage = (MmpSpecificPercentage)obj;
        }

        //  ID
        ArrayList row = new ArrayList (20);
        // Column 0; the same ID is written again to column 14 (ID2).
        row.add(gwp.getID());

        //  PRODUCT
        if (customerBGProtPrice != null)
        {
            // Columns 1 and 2 take the product code and its description in the current language,
            // from whichever of the three price kinds is present.
            row.add(customerBGProtPrice.getProduct().getCode());
            row.add(customerBGProtPrice.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
        }
        else if (gp != null)
        {
            row.add(gp.getProduct().getCode());
            row.add(gp.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
        }
        else
        {
            row.add(mmPercentage.getProduct().getCode());
            row.add(mmPercentage.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
        }

        //  SIZE
        if (customerBGProtPrice != null)
        {
            // Columns 3 and 4 take the size definition code and description, using the same
            // three-way choice as the product.
            row.add(customerBGProtPrice.getSizeDefinition().getCode());
            row.add(customerBGProtPrice.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
        }
        else if (gp != null)
        {
            row.add(gp.getSizeDefinition().getCode());
            row.add(gp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
        }
        else
        {
            row.add(mmPercentage.getSizeDefinition().getCode());
            row.add(mmPercentage.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
        }

        //  PRICE COMPONENT
        if (customerBGProtPrice != null)
        {
            // Column 5 holds the price component object itself rather than a text.
            row.add(customerBGProtPrice.getPriceComponent());
        }
        else if (gp != null)
        {
            row.add(gp.getPriceComponent());
        }
        else
        {
            row.add(mmPercentage.getPriceComponent());
        }

        //   PRICE
        row.add(gwp.getPrice());

        //  MmpSpecificPercentage
        if(mmPercentage != null)
        {
            // Column 7 is filled only for MmpSpecificPercentage rows. The other price kinds get
            // null so that every later value keeps its column position.
            row.add(mmPercentage.getMmpSpecificPercentage());
        }
        else
        {
            row.add(null);
        }

        //  START DATE
        row.add(gwp.getStartDate());

        //  SYSTEM USER
        row.add(ProxyAppServer.getInstance().getSysUserName(gwp.getSystemUserID()));

        //  TIMESTAMP
        row.add(gwp.getTimestamp());

        //  DB FLAG
        row.add("" + gwp.getDbFlag());

        //  GENERALPRICELIST_ID
        if(gp != null && gp.getGeneralPriceList() != null)
        {
            // Column 12 holds -1 when the object is not a general price or has no general price
            // list, so the cell always holds a Long.
            row.add(gp.getGeneralPriceList().getID());
        }
        else
        {
            row.add(-1L);
        }

        //  CONTRACT_ID
        if(gp != null && gp.getGeneralPriceList() != null && gp.getGeneralPriceList().getContractPriceList() != null && gp.getGeneralPriceList().getContractPriceList().getContract() != null)
        {
            // Column 13 follows price list, contract price list and contract, and each link is
            // checked for null; any missing link gives -1.
            row.add(gp.getGeneralPriceList().getContractPriceList().getContract().getID());
        }
        else
        {
            row.add(-1L);
        }

        //  ID2
        row.add(gwp.getID());

        //  PRIORITY
        row.add(gwp.getPriority());

        //  GENERALPRICELIST_CODE
        if(gp==null)
        {
            row.add(null);
        }
        else
        {
            // Columns 16 and 17 are null for customer prices and MmpSpecificPercentage rows, and
            // take the general price list's code and description otherwise.
            row.add(gp.getGeneralPriceList().getCode());
        }

        //  GENERALPRICELIST_DESC
        if(gp==null)
        {
            row.add(null);
        }
        else
        {
            row.add(gp.getGeneralPriceList().getDescription());
        }

        //  AGREED, CONTRACT CODE, CONTRACT DESCRIPTION
        if(gp==null)
        {
            // Every branch below appends exactly three values (agreed, contract code, contract
            // description), so the row ends at column 20 with 21 entries in total.
            row.add(false);
            row.add(null);
            row.add(null);
        }
        else
        {
            // Contract data is shown only when the module is present. Without it, a general price
            // gets false, null, null, the same as the other price kinds.
            if(this.isUseMasterAccManagement())
            {
                if(gp.getGeneralPriceList().getContractPriceList() != null)
                {
                    row.add(gp.getGeneralPriceList().getContractPriceList().isAgreed());
                    if(gp.getGeneralPriceList().getContractPriceList().getContract() != null)
                    {
                        if(gp.getGeneralPriceList().getContractPriceList().getContract().getContractCustomer() != null
                        && gp.getGeneralPriceList().getContractPriceList().getContract().getContractCustomer().size()>1)
                        {
                            // When the contract has more than one contract customer, the code
                            // column shows the localized multiple label and the description stays
                            // null. With zero or one customer, or a null customer list, the
                            // contract's own code and description are used.
                            row.add(res.getString("lblMultiple"));
                            row.add(null);
                        }
                        else
                        {
                            //  CONTRACT CODE
                            row.add(gp.getGeneralPriceList().getContractPriceList().getContract().getCode());

                            //  CONTRACT DESCRIPTION
                            row.add(gp.getGeneralPriceList().getContractPriceList().getContract().getDescription());
                        }
                    }
                    else
                    {
                        // A contract price list without a contract keeps its agreed flag, with
                        // null code and description.
                        row.add(null);
                        row.add(null);
                    }
                }
                else
                {
                    // No contract price list means not agreed and no contract text.
                    row.add(false);
                    row.add(null);
                    row.add(null);
                }
            }
            else
            {
                row.add(false);
                row.add(null);
                row.add(null);
            }
        }

        return row;
    }


    /*++++++++++++++++++++++++++++++++++++++++++++++++++*/
    //	UPDATE
    /*++++++++++++++++++++++++++++++++++++++++++++++++++*/
    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
        // For column 5 the new value must be a non-null Double. A negative number is stored as its
        // absolute value, so -12.5 becomes 12.5, and the model is flagged as edited before the
        // parent stores it.
        if (column == 5)
        {
            Double d = (Double)aValue;
            if (d < 0)
            {
                aValue = -d;
            }

            super.isAnythingEdited = true;
        }
        // Every column, including the adjusted column 5, is finally stored by the parent model.
        super.setValueAt(aValue, row, column);
    }
}
