/*
 * Presents one customer's weighing-category settings as a 22-column table; the constructor
 * registers each column's key, localized header, value class, a boolean flag and an optional field
 * name. mapObjectToRow turns one WeighingCategoryPerCustomer into a list of cells in exactly that
 * column order. It fills the price, discount and net cells only when the PRICEACCESS and
 * DISCOUNTACCESS settings are 2 or 3, and the EAN, cost-specification and budget cells only when
 * the matching plant modules are present. isColumnSuposeToShow applies the same settings and
 * module checks to decide visibility. A private data list mirrors the model's rows through
 * populate, addObject and removeRow, so callers can get the source objects back by row index.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.forms.customer.IGenericPriceColors;
import obvatia.util.StringAsNumber;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

public class WeighingCategoryPerCustomerTableModel extends ABSDefaultTableModel {

    /**
     * Resolved once in the constructor and reused by mapObjectToRow for the budget-usage labels.
     */
    private transient ABSResourceBundle res;
    /**
     * Read from the PRICEACCESS setting; only the values 2 and 3 enable the price cells and the
     * net price.
     */
    private int priceAccess = 0;
    /**
     * Read from DISCOUNTACCESS; as with price access, only 2 and 3 enable the discount cells and
     * the net price.
     */
    private int discountAccess = 0;
    /**
     * These three stay -1 until the constructor sets them, and getPriceColumn hands them out.
     */
    private int priceColumn = -1;
    private int discountColumn = -1;
    private int netColumn = -1;

    public WeighingCategoryPerCustomerTableModel() {
        priceAccess = ProxyAppServer.getInstance()
                          .getIntegerSettingValue("PRICEACCESS");
        discountAccess = ProxyAppServer.getInstance()
                             .getIntegerSettingValue("DISCOUNTACCESS");
        res = ABSResourceBundle.getBundle(
                "WeighingCategoryPerCustomer_Res");
        addColumn("Column_0", "ID", Long.class, false, "id");
        addColumn("Column_1", res.getString("lblCode"), StringAsNumber.class,
            true, "code");
        addColumn("Column_2", res.getString("lblDescription"), String.class,
            true, "description");
        addColumn("Column_3", res.getString("lblStart_Date"), Date.class, true,
            "date_active");
        addColumn("Column_4", res.getString("lblEnd_Date"), Date.class, true,
            "date_inactive");
        addColumn("Column_5", res.getString("lblRec_Soil"), Boolean.class, true,
            "rec_soil");
        addColumn("Column_6", res.getString("lblRec_Clean"), Boolean.class,
            true, "rec_clean");
        addColumn("Column_7", res.getString("lblInvoice_Method"), Integer.class,
            true, "invoice_method");
        addColumn("Column_8", res.getString("lblSoil_"), Double.class, true,
            "soil_perc");
        addColumn("Column_9", res.getString("lblSystem_user"), String.class,
            true, null);
        addColumn("Column_10", res.getString("lblTimestamp"), Timestamp.class,
            true, null);
        addColumn("Column_11", res.getString("lblRemark_Text"), String.class,
            true, "remark");
        // col starts at 11, so priceColumn, discountColumn and netColumn end up as 11, 12 and 13,
        // the same indices isColumnSuposeToShow gates with price and discount access, while the
        // matching columns are registered under the keys Column_12 to Column_14.
        int col = 11;
        addColumn("Column_12", res.getString("lblCurrentPrice"),
            obvatia.bl.customer.GenericPrice.class, true, null);

        priceColumn = col;
        col++;
        addColumn("Column_13", res.getString("lblDiscount"),
            GenericDiscount.class, true, null);
        discountColumn = col;
        col++;
        addColumn("Column_14", res.getString("lblNetPrice"), Double.class, true,
            null);
        netColumn = col;
        addColumn("Column_15", res.getString("lblGroupingCode_Text"),
            String.class, true, null);
        addColumn("Column_16", res.getString("lblEAN"), String.class, true,
            null);
        // The last five columns take their keys from a counter, giving Column_17 through
        // Column_21; the constructor thus registers 22 columns, and mapObjectToRow must match them
        // cell for cell.
        int i = 17;
        addColumn("Column_%s".formatted(i++),
            res.getString("lblCostSpecificationCode"), String.class, true,
            "CostSpecificationCode");
        addColumn("Column_%s".formatted(i++),
            res.getString("lblCostSpecificationDescription"), String.class,
            true, "CostSpecificationDescription");
        addColumn("Column_%s".formatted(i++),
            res.getString("lblBudgetDefinitionCode"), String.class, true,
            "BudgetDefinitionCode");
        addColumn("Column_%s".formatted(i++),
            res.getString("lblBudgetDefinitionDescription"), String.class, true,
            "BudgetDefinitionDescription");
        addColumn("Column_%s".formatted(i++),
            res.getString("lblBudgetUsage"), String.class, true,
            "BudgetUsage");

    }

    /**
     * Returns true unless the index is one of the gated ones. Each gated index sits one below the
     * Column_N key it concerns: 15 goes with the EAN column (Column_16), 16 and 17 with the two
     * cost-specification columns, and 18 to 20 with the three budget columns. Index 13 (net price)
     * needs both price and discount access at 2 or 3.
     */
    public boolean isColumnSuposeToShow(int columnIndex) {
        if (columnIndex == 11)
            return (priceAccess == 2 || priceAccess == 3);
        if (columnIndex == 12)
            return (discountAccess == 2 || discountAccess == 3);
        if (columnIndex == 13)
            return ((priceAccess == 2 || priceAccess == 3) && (discountAccess == 2 ||
                discountAccess == 3));
        if (columnIndex == 15) {
            return hasEdiFakt();
        }
        if (columnIndex == 16 || columnIndex == 17) {
            return hasCustomerCostSpec();
        }
        // The budget columns show when TextileControlling or BudgetMgmtInvoicing is present on its
        // own, but BudgetControl counts only together with WebPortalBI.
        if (columnIndex >= 18 && columnIndex <= 20) {
            return (hasTextileControlling() || hasBudgetMgmtInvoicing() ||
                (hasBudgetControl() && hasWebPortalBI()));
        }
        return true;
    }

    /**
     * Each has... check asks the app server whether the current business unit's plant has the
     * named module. Any exception while resolving the plant code or querying the server is
     * swallowed and read as false, which hides the gated columns and leaves their cells null.
     */
    public boolean hasEdiFakt() {
        try {
            return (ProxyAppServer.getInstance()
                       .hasModule(ABSSettings.getCurrentBusinessUnit()
                              .getPlant().getCode(), "EDIFAKT"));
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean hasCustomerCostSpec() {
        try {
            return (ProxyAppServer.getInstance()
                       .hasModule(ABSSettings.getCurrentBusinessUnit()
                              .getPlant().getCode(), "CUSTOMERCOSTSPEC"));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @return true if the module BudgetControl is applicable in the current
     * plant (in current BU)
     */
    public boolean hasBudgetControl() {
        try {
            return (ProxyAppServer.getInstance()
                       .hasModule(ABSSettings.getCurrentBusinessUnit()
                              .getPlant().getCode(), "BUDGETCONTROL"));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @return true if the module WebPortalBI is applicable in the current plant
     * (in current BU)
     */
    public boolean hasWebPortalBI() {
        try {
            return (ProxyAppServer.getInstance()
                       .hasModule(ABSSettings.getCurrentBusinessUnit()
                              .getPlant().getCode(), "WEBPORTALBI"));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @return true if the module TextileControlling is applicable in the
     * current plant (in current BU)
     */
    public boolean hasTextileControlling() {
        try {
            return (ProxyAppServer.getInstance()
                       .hasModule(ABSSettings.getCurrentBusinessUnit()
                              .getPlant().getCode(), "TEXTILECONTROLLING"));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @return true if the module BudgetMgmtInvoicing is applicable in the
     * current plant (in current BU)
     */
    public boolean hasBudgetMgmtInvoicing() {
        try {
            return (ProxyAppServer.getInstance()
                       .hasModule(ABSSettings.getCurrentBusinessUnit()
                              .getPlant().getCode(), "BUDGETMGMTINVOICING"));
        } catch (Exception ex) {
            return false;
        }
    }

    @SuppressWarnings ("boxing")
    public int getPriceColumn(int column) {
        if (column == 1)
            return priceColumn;
        if (column == 2)
            return discountColumn;
        if (column == 3)
            return netColumn;
        return -1;
    }

    @SuppressWarnings ("boxing")
    protected ArrayList mapObjectToRow(Object obj) {
        WeighingCategoryPerCustomer wCategCust = (WeighingCategoryPerCustomer) obj;
        // Capacity 12 is only a starting size; the list grows to hold the 22 cells added below.
        ArrayList row = new ArrayList(12);
        row.add(wCategCust.getID());
        row.add(new StringAsNumber(wCategCust.getWeighingCategory().getCode()));
        row.add(wCategCust.getWeighingCategory()
                   .getDescription(ABSSettings.getCurrentLanguage()));
        row.add(wCategCust.getDateActive());
        row.add(wCategCust.getDateInactive());
        row.add(wCategCust.isWeightSoiled());
        row.add(wCategCust.isWeightClean());
        row.add(wCategCust.getInvoiceMethod());
        row.add(wCategCust.getSoilPercentage());
        row.add(ProxyAppServer.getInstance()
                    .getSysUserName(wCategCust.getSystemUserID()));
        row.add(wCategCust.getTimestamp());
        row.add(wCategCust.getRemark());
        // Without access the cell is null; with access but a failed isPriceApplicable check, the
        // NOT_APPLICABLE_PPRICE marker from IGenericPriceColors goes in instead of the price.
        if (priceAccess == 2 || priceAccess == 3) {
            if (wCategCust.isPriceApplicable(
                5, true, false))
                row.add(wCategCust.getPrice());
            else
                row.add(IGenericPriceColors.NOT_APPLICABLE_PPRICE);
        } else
            row.add(null);
        // The discount cell uses the same applicability test as the price cell.
        if (discountAccess == 2 || discountAccess == 3) {
            if (wCategCust.isPriceApplicable(
                5, true, false))
                row.add(wCategCust.getDiscount());
            else
                row.add(IGenericPriceColors.NOT_APPLICABLE_PPRICE);
        } else
            row.add(null);
        // The net price is computed from price and discount only when both may be seen, and this
        // step does not check isPriceApplicable.
        if ((priceAccess == 2 || priceAccess == 3) && (discountAccess == 2 ||
            discountAccess == 3)) {
            row.add(GenericPrice.calculateNetPrice(wCategCust.getPrice(),
                wCategCust.getDiscount()));
        } else
            row.add(null);
        row.add(wCategCust.getInvoiceGroupingCode());

        if (hasEdiFakt()) {
            // -999 marks a missing EAN and yields an empty cell; any other value is formatted by
            // ABSUtil.getFixLengthLong.
            row.add(wCategCust.getEANNumber() == -999L ? null :
                    ABSUtil.getFixLengthLong(wCategCust.getEANNumber(), 5,
                    true));
        } else {
            row.add(null);
        }
        // Both cells are null when the customer has no cost specification; otherwise they carry
        // its code and description.
        if (hasCustomerCostSpec()) {
            row.add(wCategCust.getCustomerCostSpecification() == null ? null :
                    wCategCust.getCustomerCostSpecification().getCode());
            row.add(wCategCust.getCustomerCostSpecification() == null ? null :
                    wCategCust.getCustomerCostSpecification().getDescription());
        } else {
            row.add(null);
            row.add(null);
        }
        if (hasTextileControlling() || hasBudgetMgmtInvoicing() ||
            (hasBudgetControl() && hasWebPortalBI())) {
            row.add(wCategCust.getCustomerBudgetDef() == null ? null :
                    wCategCust.getCustomerBudgetDef().getCode());
            row.add(wCategCust.getCustomerBudgetDef() == null ? null :
                    wCategCust.getCustomerBudgetDef().getDescription());
            // Usage 0, 1 and 2 map to the not-in-budget, self-paid and in-budget labels; any other
            // value gives an empty string rather than null.
            switch (wCategCust.getBudgetUsage()) {
                case 0:
                    row.add(res.getString(
                        "lblNotIn_Budget_Definition"));
                    break;
                case 1:
                    row.add(res.getString(
                        "lblSelf_Paid"));
                    break;
                case 2:
                    row.add(res.getString(
                        "lblIn_Budget_Definition"));
                    break;
                default:
                    row.add("");
                    break;
            }
        } else {
            row.add(null);
            row.add(null);
            row.add(null);
        }
        return row;
    }

    /**
     * Holds the source objects in model-row order. It is null until populate runs, so addObject
     * and removeRow rely on populate having been called first.
     */
    private ArrayList data;

    public ArrayList getData() {
        return data;
    }

    public void populate(Collection data) {
        // Copies the collection so that later changes to the caller's collection do not shift this
        // list, then fills the underlying model.
        this.data = new ArrayList(data);
        super.populate(data);
    }

    public void addObject(Object obj) {
        super.addObject(obj);
        data.add(obj);
    }

    /**
     * Removes the same index from both the model and data, which stays consistent only while
     * data's order matches the model rows.
     */
    public void removeRow(int row) {
        super.removeRow(row);
        data.remove(row);
    }
}
