/*
 * Swing table model that shows one DTOPriceRatification per row across 28 fixed columns, where
 * only column 0, the ratify checkbox, can be edited. The tableType given to the constructor
 * changes only the headers of columns 2 and 3: list code and description for general tables,
 * customer number and name for customer tables. getValueAt, getColumnClass and getColumnName all
 * use the same column positions, so a column moved in one switch must move in the other two. After
 * the user ticks rows, getPricesForRatification returns the ticked rows and
 * countPricesForRatification counts them.
 */
package obvatia.models.customer;

import obvatia.dto.customer.DTOPriceRatification;
import obvatia.forms.customer.JGeneralRentPrice;
import obvatia.forms.customer.JGeneralRepairPrice;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PriceRatificationTableModel extends ABSPOTableModel
{
  /**
   * The resource bundle for i18n.
   */
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceRatification_Res");
  
  /**
   * 0: General prices table or
   * 1: General discounts table or
   * 2: Customer prices table or
   * 3: Customer discounts table.
   */
  protected int tableType;
  
  /**
   * Named values for tableType, matching the list in the field comment above.
   */
  public static final int GENERAL_PRICES = 0;
  public static final int GENERAL_DISCOUNTS = 1;
  public static final int CUSTOMER_PRICES = 2;
  public static final int CUSTOMER_DISCOUNTS = 3;
  
  /**
   * The value is not checked; any number below 2 is treated like a general table and any other
   * like a customer table.
   */
  public PriceRatificationTableModel(int tableType)
  {
    this.tableType = tableType;
  }

  public int getColumnCount()
  {
    // Must equal the number of cases, 0 to 27, in getValueAt, getColumnClass and getColumnName.
    return 28;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Object objectOnRow = getObjectAt(rowIndex);
    if (objectOnRow == null)
      return null;
    
    // A row holding any other object type shows null in every column instead of failing.
    if (objectOnRow instanceof DTOPriceRatification )
      return getValueAtColumnForPrices((DTOPriceRatification)objectOnRow, columnIndex);
    
    return null;
  }

  /**
   * Columns 2 and 3 always read the customer number and name getters, whatever tableType is; only
   * their headers change.
   */
  private Object getValueAtColumnForPrices(DTOPriceRatification gp, int columnIndex)
  {
    switch (columnIndex)
    {
      case 0: return gp.isRatify();
      case 1: return gp.getPriceListType();
      case 2: return gp.getCustomerNumber();
      case 3: return gp.getCustomerName();
      case 4: return gp.getPrice();
      case 5: return gp.getRatificationStartDate();
      case 6: return gp.getCurrencyCode();
      case 7: return gp.getCreationUser();
      case 8: return gp.getCreationTimestamp();
      case 9: return gp.getSystemUser();
      case 10: return gp.getTimestamp();
      case 11: return gp.getProductCode();
      case 12: return gp.getProductDescription();
      case 13: return gp.getSizeCode();
      case 14: return gp.getSizeDescription();
      case 15: return gp.getFinishingMethodCode();
      case 16: return gp.getFinishingMethodDescription();
      case 17: return gp.getPriceType(); 
      case 18: return gp.getChangesPerWeek();
      case 19: return gp.getTypeOfRent();
      case 20: return gp.getInvoiceFrequencyNumber();
      case 21: return gp.getVolumePrice();
      case 22: return gp.getPercentage();
      case 23: return gp.getMinimumAmount();
      case 24: return gp.getMaximumAmount();
      case 25: return gp.getPricePerMinute();
      case 26: return gp.getSelectableFor();
      case 27: return gp.isSoil();
    };
    
    return null;
  }
  
  public Class getColumnClass(int column)
  {  
    // JTable picks its default renderer and editor from this class. Columns 2, 3, 6, 7, 9 and 11
    // to 16 fall through to String.
    switch (column)
    {
      case 0: return Boolean.class;
      case 1: return PriceListPrioritiesTableModel.PriceTypeRBGroup.class;
      case 4: return Double.class;
      case 5: return Date.class;
      case 8: return Timestamp.class;
      case 10: return Timestamp.class;
      case 17: return GeneralWashPriceTableModel.PriceTypeRBBtnGroup.class;
      case 18: return Integer.class;
      case 19: return JGeneralRentPrice.RentTypeRBBtnGroup.class;
      case 20: return GenericRentPriceTableModel.RBPriceFrequencyNumber.class;
      case 21: return Integer.class;
      case 22: return Double.class;
      case 23: return Double.class;
      case 24: return Double.class;
      case 25: return Double.class;
      case 26: return JGeneralRepairPrice.SelectableOwnership.class;
      case 27: return Boolean.class;
    }

    return String.class;
  }
  
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    // Only column 0 is written, and a null value is ignored, so other columns can never change
    // through the table. The value must be a Boolean because of the cast.
    if (columnIndex == 0 && value != null)  
    {
      Object objectOnRow = getObjectAt(rowIndex);
      if (objectOnRow == null)
        return;
      
      ((DTOPriceRatification) objectOnRow).setRatify((Boolean)value);
      // Tells listeners that any row may have changed, not just the edited cell, so the whole
      // table repaints.
      fireTableDataChanged();
    }
  }

  public String getColumnName(int column)
  {
    switch (column)
    {
      case 0: return res.getString("Ratify");
      case 1: return res.getString("ListType");
      // Example: GENERAL_DISCOUNTS (1) gives the ListCode header, while CUSTOMER_PRICES (2) gives
      // CustomerNumber.
      case 2: return tableType < 2 ? res.getString("ListCode") : res.getString("CustomerNumber");
      case 3: return tableType < 2 ? res.getString("ListDescription") : res.getString("CustomerName");
      case 4: return res.getString("RatificationPrice");
      case 5: return res.getString("RatifyStartDate");
      case 6: return res.getString("CurrencyCode");
      case 7: return res.getString("CreationUser");
      case 8: return res.getString("CreationTimestamp");
      case 9: return res.getString("User");
      case 10: return res.getString("Timestamp");
      case 11: return res.getString("ProductCode");
      case 12: return res.getString("ProductDesc");
      case 13: return res.getString("SizeCode");
      case 14: return res.getString("SizeDesc");
      case 15: return res.getString("FinMethodCode");
      case 16: return res.getString("FinMethodDesc");
      case 17: return res.getString("PriceType");
      case 18: return res.getString("ChangesPerWeek");
      case 19: return res.getString("TypeOfRent");
      case 20: return res.getString("InvoiceFrequency");
      case 21: return res.getString("VolumePrice");
      case 22: return res.getString("Percentage");
      case 23: return res.getString("MinimumAmount");
      case 24: return res.getString("MaximumAmount");
      case 25: return res.getString("PricePerMinute");
      case 26: return res.getString("SelectableFor");
      case 27: return res.getString("Soil");
    }
    
    return "";
  }
  
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // The only cell editable is ratification (checkbox)
    return columnIndex == 0 ? true : false;       
  }
  /**
   * Returns the ticked rows in table order in a new list. Empty or null data gives
   * Collections.emptyList, which cannot be modified, so callers must not add to that result.
   */
  public List<DTOPriceRatification> getPricesForRatification()
  {
    List<DTOPriceRatification> result = new ArrayList<DTOPriceRatification>();
    
    if (getDataArray() == null || getDataArray().size() == 0)
    {
      return Collections.emptyList();
    }
    
    Iterator it = getDataArray().iterator();
    while(it.hasNext())
    {
      // Assumes every row is a DTOPriceRatification; any other object throws ClassCastException
      // here, unlike getValueAt.
      DTOPriceRatification gp = (DTOPriceRatification)it.next();
      if (gp.isRatify())
      {
        result.add(gp);
      }
    }
    
    return result;
  }
  
  /**
   * Gives the same number as the size of getPricesForRatification for the same data, without
   * building a list. Example: 5 rows with 2 ticked returns 2, and null or empty data returns 0.
   */
  public int countPricesForRatification()
  {
    if (getDataArray() == null || getDataArray().size() == 0)
    {
      return 0;
    }
    
    int numberOfPrices=0;
    
    Iterator it = getDataArray().iterator();
    while(it.hasNext())
    {
      DTOPriceRatification gp = (DTOPriceRatification)it.next();
      if (gp.isRatify())
      {
        numberOfPrices ++;
      }
    }
    
    return numberOfPrices;
  }  
}
