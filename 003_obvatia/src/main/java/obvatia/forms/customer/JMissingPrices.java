/*
 * A read-only panel that shows a customer, a reference date and a price type above a
 * MissingPricesTable; the create, store, remove, load and mapping hooks do nothing. setParameters
 * fills the three fields and hands the same values to the table as its initial parameters. Later
 * edits to the date or the price-type combo are forwarded to the table by listeners. jbInit must
 * run before setParameters, because initialize is what creates the fields and the table.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;

public class JMissingPrices extends JABSPresentationObject{
  private ABSResourceBundle res;
  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;
  private JLabel lblReferenceDate;
  private JABSDateField dfReferenceDate;
  private JLabel lblPriceType;
  private JABSOptionsComboBox cmbPriceType;

  private MissingPricesTable missingPricesTable;

  private Customer customer;
  private Date referenceDate;
  private int priceType;

  /**
   * A blank Customer becomes the current object; the empty mapping methods never read or write it.
   */
  public JMissingPrices() {
    setCurrentObject(new Customer());
  }

  @Override
  public void create() throws Exception {
    //does not apply
  }

  @Override
  public void remove() throws Exception {
    //does not apply
  }

  @Override
  public void store() throws Exception {
    //does not apply
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    //does not apply
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    //does not apply
  }

  @Override
  public PersistentObject load(long id) throws Exception {
    //does not apply
    return null;
  }

  /**
   * The table is created last here, which is why both listeners below check missingPricesTable for
   * null before using it.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblReferenceDate = new JLabel();
    lblReferenceDate.setText(res.getString("lblReferenceDate_Text"));
    dfReferenceDate = new JABSDateField();
    dfReferenceDate.addDateChangeListener(new DateChangeListener() {
        public void dateChanged(DateChangeEvent ev) {
            Calendar cal = (Calendar) ev.getNewValue();
            // A cleared date gives a null Calendar; it is ignored, so the table keeps its previous
            // reference date.
            if (cal != null) {
                // The Calendar is turned into a java.sql.Date through its epoch milliseconds.
                Date newDate = new Date(((Calendar) ev.getNewValue()).getTime().getTime());

                if (missingPricesTable != null) {
                  missingPricesTable.setReferenceDate(newDate);
                }
            }
        }
    });

    lblPriceType = new JLabel();
    lblPriceType.setText(res.getString("lblPriceType_Text"));
    cmbPriceType = new PriceTypeForMissingPricesRBBtnGroup().createComboBox();
    cmbPriceType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbPriceType.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent ie) {
          // A selected option of 1, 2, 4 or 9 is passed on as it is; for example, choosing 9 sends
          // 9, while any other value sends -1.
          if (missingPricesTable != null) {
            // only wash (1), rent (2), easy care (9) and sales (4) are passed on
            if (cmbPriceType.getSelectedOption() == 1 ||
                cmbPriceType.getSelectedOption() == 2 ||
                cmbPriceType.getSelectedOption() == 9 ||
                cmbPriceType.getSelectedOption() == 4) {
              missingPricesTable.setPriceType(cmbPriceType.getSelectedOption());
            } else {
              missingPricesTable.setPriceType(-1);
            }
          }
        }
    });

    missingPricesTable = new MissingPricesTable(this);
    missingPricesTable.setPreferredSize(new Dimension(300,300));

  }

  @Override
  protected void jbInit() {
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // idx counts grid rows: customer is on row 1, the reference date on row 2 and the price type
    // on row 3, and the table starts on row 4 with a height of 9.
    int idx = 1;
    gridBagPanel.addComponent(lblCustomer,
                              idx, 1, 1, 1);
    gridBagPanel.addComponent(txtCustomer,
                              idx, 2, 3, 1);
    idx++;
    gridBagPanel.addComponent(lblReferenceDate,
                              idx, 1, 1, 1);
    gridBagPanel.addComponent(dfReferenceDate,
                              idx, 2, 1, 1);
    idx++;
    gridBagPanel.addComponent(lblPriceType,
                              idx, 1, 1, 1);
    gridBagPanel.addComponent(cmbPriceType,
                              idx, 2, 3, 1);
    idx++;

    gridBagPanel.addFilledComponent(missingPricesTable,
                                    idx, 1, 4, 9, 1);
    idx += 9;

    this.setLayout(new BorderLayout());
    this.add(gridBagPanel, BorderLayout.CENTER);
  }

  /**
   * The table gets the raw arguments, so a null date reaches it as null even though the field
   * shows ABSUtil's max date, and a null customer reaches it as ID -1.
   */
  public void setParameters(Customer customer,
                            Date referenceDate,
                            int priceType) {
    this.customer = customer;
    this.referenceDate = referenceDate;
    this.priceType = priceType;

    if (customer == null) {
      txtCustomer.setText(null);

    } else {
      // The customer number is turned into a string and shown together with the name and the
      // inactive-display flag.
      txtCustomer.setText(""+customer.getNumber(),
              customer.getName(), customer.isDisplayInactive());
    }
    if (referenceDate != null) {
      dfReferenceDate.setDate(referenceDate);
    } else {
      dfReferenceDate.setDate(ABSUtil.getABSMaxDate());
    }
    // Any negative price type leaves the combo empty instead of selecting an option.
    if (priceType < 0) {
      cmbPriceType.clearField();
    } else {
      cmbPriceType.setSelectedOption(priceType);
    }

    missingPricesTable.setInitialParameters((customer != null ? customer.getID() : -1L),
                                            priceType, referenceDate);

  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
  }

  /**
   * Only the reference date and the price type are enabled; the customer field is left as it is.
   */
  public void enableKeyFields() {
    dfReferenceDate.setEnabled(true);
    cmbPriceType.setEnabled(true);
  }

  public Customer getCustomer() {
    return customer;
  }

  /**
   * Offers the four price-type codes that the combo listener passes on unchanged: 1 wash, 2 rent,
   * 4 sales and 9 easy care, with labels from GeneralPriceList_Res.
   */
  public static class PriceTypeForMissingPricesRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

    public PriceTypeForMissingPricesRBBtnGroup() {

      optionValues = new int[4];
      optionText = new String[4];
      optionValues[0] = 1;
      optionText[0] = res.getString("priceTypeWash");
      optionValues[1] = 2;
      optionText[1] = res.getString("priceTypeRent");
      optionValues[2] = 4;
      optionText[2] = res.getString("priceTypeSales");
      optionValues[3] = 9;
      optionText[3] = res.getString("priceTypeEasyCare");

    }
  }

  /**
   * Ten subtype options; value -1 at index 0 is a blank choice, values 1 to 8 have labels from the
   * resource bundle, and value 9 has empty text.
   */
  public static class PriceSubTypeForMissingPricesRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

    public PriceSubTypeForMissingPricesRBBtnGroup() {

      optionValues = new int[10];
      optionText = new String[10];
      optionValues[0] = -1;
      optionText[0] = "";
      optionValues[1] = 1;
      optionText[1] = res.getString("subtypeRentFreqRelated");
      optionValues[2] = 2;
      optionText[2] = res.getString("subtypeRentChangesPerWeek");
      optionValues[3] = 3;
      optionText[3] = res.getString("subtypeRentUnderuse");
      optionValues[4] = 4;
      optionText[4] = res.getString("subtypeRentSplitPrice");
      optionValues[5] = 5;
      optionText[5] = res.getString("subtypeRentLease");
      optionValues[6] = 6;
      optionText[6] = res.getString("subtypeWashCOG");
      optionValues[7] = 7;
      optionText[7] = res.getString("subtypeWashLOG");
      optionValues[8] = 8;
      optionText[8] = res.getString("subtypeWashSplitPrice");
      optionValues[9] = 9;
      optionText[9] = "";

    }
  }

  /**
   * Returns false when the table, its model or its data array is null, and otherwise true only if
   * the data array has at least one row.
   */
  public boolean hasAnyMissingPrices() {
    ArrayList ar = (missingPricesTable != null && missingPricesTable.getTableModel() != null
                    ? missingPricesTable.getTableModel().getDataArray()
                    : null);
    return (ar != null && ar.size() > 0);
  }

}
