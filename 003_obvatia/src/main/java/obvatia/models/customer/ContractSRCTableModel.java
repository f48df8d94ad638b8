/*
 * Backs the contract search-result table. The constructor declares 23 columns, and a
 * ContractSRCTableRowHelper turns each Contract into a row list. getObjectAt reverses that
 * mapping: it rebuilds a partial Contract by reading the row list strictly in order with a running
 * index. It reads 24 entries, the last a currency ID beyond the declared columns. The read order
 * therefore has to match what the helper writes. SearchContractCmbModel lists the five fields a
 * search can be run on.
 */
package obvatia.models.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractSRCTableRowHelper;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;
import obvatia.forms.contract.ContractCategoryComboModel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ContractSRCTableModel extends ABSDefaultTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    /**
     * The helper is created once in the constructor, used by mapObjectToRow and exposed through
     * getRowHelper.
     */
    ContractSRCTableRowHelper tableRowHelper;

      boolean hasBDE = false;

    public ContractSRCTableModel() {
        // Only the ID column passes false as the fourth argument; every other column passes true.
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1",res.getString("lblCode"), String.class, true, "code");
        addColumn("Column_2",res.getString("lblDescription"), String.class, true, "description");
        addColumn("Column_3",res.getString("lblCustomerNumber"), Long.class, true, "customernumber");
        addColumn("Column_4",res.getString("lblCustomerName"), String.class, true, "customername");
        addColumn("Column_5",res.getString("lblExtOwner"), String.class, true, "owner");
        addColumn("Column_6",res.getString("lblStartDate"), java.sql.Date.class, true, "startDate");
        addColumn("Column_7",res.getString("lblEndDate"), java.sql.Date.class, true, "endDate");
        addColumn("Column_8",res.getString("lblAccMgr"), String.class, true, "");
        addColumn("Column_9",res.getString("lblContractType"), String.class, true, "");
        addColumn("Column_10",res.getString("lblContractTypeDescr"), String.class, true, "");
        addColumn("Column_11",res.getString("lblSignDate"), java.sql.Date.class, true, "");
        addColumn("Column_12",res.getString("lblDuration"), String.class, true, "");
        addColumn("Column_13",res.getString("lblTermOfNotice"), String.class, true, "");
        addColumn("Column_14",res.getString("lblTerminationDate"), java.sql.Date.class, true, "");
        addColumn("Column_15",res.getString("lblAutExtensionPeriod"), String.class, true, "");
        addColumn("Column_16",res.getString("lblPurchaseOrder"), String.class, true, "");
        addColumn("Column_17",res.getString("lblRenegotiationDate"), java.sql.Date.class, true, "");
        addColumn("Column_18",res.getString("cbWarningPriceIncrease"), Boolean.class, true, "");
        addColumn("Column_19",res.getString("lblWarningPriceIncreaseDays"), Short.class, true, "");
        addColumn("Column_20", res.getString("colSystemUser"), String.class, true, "");
        addColumn("Column_21", res.getString("colTimestamp"), String.class, true, "");
        addColumn("Column_22", res.getString("colContractCategory"), String.class, true, "contractCategory");
        tableRowHelper = new ContractSRCTableRowHelper();
    }

    /**
     * The helper defines the row layout, and getObjectAt depends on that exact entry order.
     */
    protected ArrayList mapObjectToRow(Object obj) {
        return tableRowHelper.mapObjectToRow(obj);
    }

    public Object getObjectAt(int row) {
        // A missing row gives a null contract instead of an exception.
        ArrayList arrayOnRow = (ArrayList) super.getObjectAt(row);
        if(arrayOnRow==null)
            return null;
        int i=0;
        // Each get uses i and then advances it, so a skipped or extra read shifts every later
        // field.
        Contract contract = new Contract(((Long)arrayOnRow.get(i++)).longValue());
        contract.setCode((String)arrayOnRow.get(i++));
        contract.setDescription((String)arrayOnRow.get(i++));
        Long custNumber = (Long)arrayOnRow.get(i++);
        // With no customer number, no customer is attached, and the name slot is still consumed so
        // the owner is read from the right position.
        if(custNumber==null){
            contract.setCustomer(null);
            i++; // skip the customer name
        }
        else{
            contract.setCustomer(new Customer());
            contract.getCustomer().setNumber(custNumber);
            contract.getCustomer().setName((String)arrayOnRow.get(i++));
        }
        contract.setOwner((String)arrayOnRow.get(i++));
        Object obj = arrayOnRow.get(i++);
        Date date = (Date)obj;
        if(date!=null)
            contract.setStartDate(date);
        else
            contract.setStartDate(null);
        date = (Date)arrayOnRow.get(i++);
        if(date!=null)
            contract.setEndDate(date);
        else
            contract.setEndDate(null);
        // The account manager is rebuilt as an Employee that carries only a name, or is set to
        // null when the name is missing.
        String eName = (String)arrayOnRow.get(i++);
        if (eName!=null){
            contract.setAccountManager(new Employee());
            contract.getAccountManager().setName(eName);
        }
        else
            contract.setAccountManager(null);
        // A ContractType is always attached, even when its code and description entries are null.
        contract.setContractType(new ContractType());
        contract.getContractType().setCode((String)arrayOnRow.get(i++));
        contract.getContractType().setDescription((String)arrayOnRow.get(i++));
        date = (Date)arrayOnRow.get(i++);
        if(date!=null)
            contract.setSignDate(date);
        else
            contract.setSignDate(null);
        // Duration, term of notice and extension period are stored as Integer in the row and
        // narrowed to short here, so these entries must not be null.
        contract.setDuration(((Integer)arrayOnRow.get(i++)).shortValue());
        contract.setTermOfNotice(((Integer)arrayOnRow.get(i++)).shortValue());
        date = (Date)arrayOnRow.get(i++);
        if(date!=null)
            contract.setTerminationDate(date);
        else
            contract.setTerminationDate(null);
        contract.setAutExtensionPeriod(((Integer)arrayOnRow.get(i++)).shortValue());
        contract.setPurchaseOrder((String)arrayOnRow.get(i++));
        date = (Date)arrayOnRow.get(i++);
        if(date!=null)
            contract.setRenegotiationDate(date);
        else
            contract.setRenegotiationDate(null);
        contract.setWarnPriceIncrease((Boolean)arrayOnRow.get(i++));
        contract.setWarnPriceIncreaseDays((Short)arrayOnRow.get(i++));
        contract.setSystemUserName((String)arrayOnRow.get(i++));
        contract.setTimestamp((Timestamp)arrayOnRow.get(i++));
        try {
            // The category text is mapped back to its numeric option through a
            // ContractCategoryComboModel. The i++ runs while the argument is evaluated, before any
            // OptionNotFoundException, so an unknown category leaves the category unset but the
            // currency read below stays aligned.
            contract.setCategory(new ContractCategoryComboModel(true).getOptionValue((String) arrayOnRow.get(i++)));
        } catch (ABSRBBtnGroupModel.OptionNotFoundException e) {
            ExceptionHandler.handle(e);
        }

        // Only the currency ID is restored; the other currency fields are left at whatever the
        // Currency(long) constructor sets.
        contract.setCurrency(new Currency(((Long)arrayOnRow.get(i++)).longValue()));
        return contract;
    }

    public ITableRowHelper getRowHelper() {
        return tableRowHelper;
    }

    /**
     * Search criterion options 0 to 4 stand for code, description, customer number, customer name
     * and external owner, with labels taken from Contract_Res.
     */
    public static class SearchContractCmbModel extends ABSRBBtnGroupModel {
        public SearchContractCmbModel() {
            ABSResourceBundle res2 = ABSResourceBundle.getBundle("Contract_Res");
            optionValues = new int[5];
            optionText = new String[5];
            optionValues[0] = 0;
            optionText[0] = res2.getString("lblCode");
            optionValues[1] = 1;
            optionText[1] = res2.getString("lblDescription");
            optionValues[2] = 2;
            optionText[2] = res2.getString("lblCustomerNumber");
            optionValues[3] = 3;
            optionText[3] = res2.getString("lblCustomerName");
            optionValues[4] = 4;
            optionText[4] = res2.getString("lblExternalOwner");
        }
    }
}
