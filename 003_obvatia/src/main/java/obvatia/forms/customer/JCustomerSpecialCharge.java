/*
 * Edits one special charge assigned to a customer: it maps a CustomerSpecialCharge onto Swing
 * fields and back, with the customer as the parent object. jbInit calls initialize to build the
 * components, then lays them out. mapObjectToScreen fills the fields from the object, the
 * customer's currency and the current price fetched from the application server. mapScreenToObject
 * copies the selected charge and business unit back, and load, store and create delegate to the
 * billing manager. The isFixedAmount flag is set in mapObjectToScreen and shared with the
 * anonymous price field and its price table, which choose columns, renderers and editability from
 * it, so it is set before priceField.initDialogs runs.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.billing.SpecialChargeComboBox;
import obvatia.forms.contract.GenericPriceTable;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.customer.GenericSpecialChargePriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Presentation object whose parent object is the Customer; load and both mapping methods read that
 * parent.
 */
public class JCustomerSpecialCharge extends JABSPresentationObject {
  /**
   * res holds this form's texts; res2 supplies the frequency labels for codes 6 to 10 and the
   * min/max error message.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");
  ABSResourceBundle res2 = ABSResourceBundle.getBundle("SpecialCharge_Res");

  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;
  private JLabel lblSpecialCharge;
  private SpecialChargeComboBox cmbSpecialCharge;
  private JLabel lblType;
  private JLabel lblFrequency;
  private JLabel lblDefaultValue;
  private JABSRedisplayField txtType;
  private JABSRedisplayField txtFrequency;
  private JGenericPriceField priceField;
  private JABSCheckBox cbDefMinAmount;
  private JABSCheckBox cbDefMaxAmount;
  private JABSRealTextField txtDefMinAmount;
  private JABSRealTextField txtDefMaxAmount;
  ABSGridBagPanel gridBagPanel;
  /**
   * Reference date for the price and price-list lookups, taken once when the form is created
   * rather than each time data is mapped.
   */
  Date currentDate = new Date(Calendar.getInstance().getTime().getTime());
  /**
   * ID last handled by the combo listener, with -1 for no selection, so repeated item events for
   * the same charge do not rerun actionSpecialCharge.
   */
  private long prevSpecialChargeID = -1;
  /**
   * Charges the customer already has; validateObject rejects a new entry whose selected charge is
   * in this list.
   */
  private ArrayList dataArray;
  /**
   * Set from the displayed charge in mapObjectToScreen and read by the inner price field, table,
   * model and column model.
   */
  private boolean isFixedAmount;
  private JLabel lblBusinessUnit;
  private BusinessUnitComboBox cmbBusinessUnit;
  /**
   * True when the current plant has the "SPECIALCHARGECONTROL" module; mapObjectToScreen then
   * hides the min/max controls. It stays false if the lookup throws.
   */
  private boolean hasSpecialChargeControl;

  public JCustomerSpecialCharge() {
    this(null);
  }

  public JCustomerSpecialCharge(ArrayList dataArray) {
    this.dataArray = dataArray;
    try {
      // Evaluated once per form instance; any failure is reported through ExceptionHandler and
      // leaves the flag false.
      hasSpecialChargeControl = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPECIALCHARGECONTROL");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  protected void mapObjectToScreen(PersistentObject po) {
    CustomerSpecialCharge customerSpecialCharge = (CustomerSpecialCharge)po;
    Customer customer = (Customer)getParentObject();
    // The parent object may be null
    if (customer != null) {
      txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
    }
    // The business unit row starts hidden and cleared; only the fixed-amount branch below shows it
    // again.
    cmbBusinessUnit.setVisible(false);
    cmbBusinessUnit.setSelectedItem(null);
    lblBusinessUnit.setVisible(false);
    // actionSpecialCharge is also called explicitly below, so the type and frequency texts are set
    // even if the listener skips an unchanged ID.
    cmbSpecialCharge.setSelectedItem(customerSpecialCharge);
    
   
    // Get currency of customer
    try {
      if (customer != null) {
      // Loads the customer's currency by ID and uses its decimals as both minimum and maximum
      // fraction digits, so with 2 decimals a price of 5 displays as 5.00. On failure
      // msgNoCurrency is shown and the default format from initialize remains.
      Currency currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr()
          .genericLoad(customer.getCurrency().getID(), Currency.class);
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMaximumFractionDigits(currency.getDecimals());
      nf.setMinimumFractionDigits(currency.getDecimals());
      priceField.setNumberFormat(nf);     
      }
    } catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgNoCurrency"));
    }

    // The min/max controls are always read-only here; only their visibility and values change
    // below.
    cbDefMinAmount.setEnabled(false);
    cbDefMaxAmount.setEnabled(false);
    txtDefMinAmount.setEnabled(false);
    txtDefMaxAmount.setEnabled(false);

    // A percentage charge shows the minimum box with the stored minimum, ticked only if the field
    // ends up filled. A fixed-amount charge hides it and shows the business unit row instead.
    if (!customerSpecialCharge.isFixedAmount()){
      cbDefMinAmount.setSelected(true);
      txtDefMinAmount.setValue(customerSpecialCharge.getMinimumAmount());
      txtDefMinAmount.setVisible(true);
      cbDefMinAmount.setVisible(true);
      cbDefMinAmount.setSelected(txtDefMinAmount.isFilled());
    }else {
       txtDefMinAmount.clearField();
       txtDefMinAmount.setVisible(false);
       cbDefMinAmount.setVisible(false);
       cmbBusinessUnit.setVisible(true);
       lblBusinessUnit.setVisible(true);
    }
    
    if (!customerSpecialCharge.isFixedAmount()) {
      cbDefMaxAmount.setSelected(true);
      txtDefMaxAmount.setValue(customerSpecialCharge.getMaximumAmount());
      txtDefMaxAmount.setVisible(true);
      cbDefMaxAmount.setVisible(true);
      cbDefMaxAmount.setSelected(txtDefMaxAmount.isFilled());   
    } else {
      txtDefMaxAmount.clearField();
      txtDefMaxAmount.setVisible(false);
      cbDefMaxAmount.setVisible(false);
    }
    // The module check overrides both branches above and hides and clears both min/max rows.
    if (hasSpecialChargeControl)
    {
      txtDefMaxAmount.clearField();
      txtDefMaxAmount.setVisible(false);
      cbDefMaxAmount.setVisible(false);
      txtDefMinAmount.clearField();
      txtDefMinAmount.setVisible(false);
      cbDefMinAmount.setVisible(false);
    }
    
    actionSpecialCharge(customerSpecialCharge);
    // Mode 2 locks the charge combo. Other modes enable it unless the access level is 1, in which
    // case its current state is kept.
    if(getMode() == 2)
       cmbSpecialCharge.setEnabled(false);
    else  if (getAccessLevel() != 1)
      cmbSpecialCharge.setEnabled(true);

    try {
      isFixedAmount = customerSpecialCharge.isFixedAmount();

      // Looks up the type-10 price valid at currentDate; a null result means no stored price
      // applies on that date.
      GenericSpecialChargePrice price = (GenericSpecialChargePrice) ProxyAppServer.getInstance().
          getContractMgr().findPrice(10, customerSpecialCharge, ABSUtil.
                                     fromDateToLong(currentDate));
         priceField.setParentPO(customerSpecialCharge);

      // A found price becomes the object's current type-10 price and is shown. Otherwise a new
      // CustomerSpecialChargePrice is built from the new percentage (percentage charge) or the
      // active amount at currentDate (fixed charge), and it is marked with the BK_MULTIPLE
      // background and a tooltip.
      if (price != null) {
        customerSpecialCharge.setCurrentPrice(10, price);
        priceField.setGenericPrice(price);
  } else {
    price=new CustomerSpecialChargePrice();
          if (!isFixedAmount){
          price.setPercentage(customerSpecialCharge.getNewPercentage());
    }else{
          price.setPrice(customerSpecialCharge.getActiveAmount(currentDate));

         }
          priceField.setGenericPrice(price);
         priceField.setBackground(IGenericPriceColors.BK_MULTIPLE);
        priceField.setToolTipText(res.getString("lblSpecialCharge_Text"));
        }
        if (!isFixedAmount){
          cbDefMinAmount.setSelected(customerSpecialCharge.isHasMinim());
          cbDefMaxAmount.setSelected(customerSpecialCharge.isHasMaxim());
        }
        // -999.0 is treated as no amount. Example: isHasMinim true with minimum 12.5 fills 12.5
        // and ticks the box; a minimum of -999.0 clears the field and leaves it unticked.
        if (customerSpecialCharge.isHasMinim() && customerSpecialCharge.getMinimumAmount() != -999.0) {
            txtDefMinAmount.setValue(customerSpecialCharge.getMinimumAmount());
        }
        else {
          txtDefMinAmount.clearField();
        }
        if (customerSpecialCharge.isHasMaxim() && customerSpecialCharge.getMaximumAmount() != -999.0) {
            txtDefMaxAmount.setValue(customerSpecialCharge.getMaximumAmount());
        }
        else {
          txtDefMaxAmount.clearField();
        }
        cbDefMinAmount.setSelected(txtDefMinAmount.isFilled());
        cbDefMaxAmount.setSelected(txtDefMaxAmount.isFilled());

      // No customer means no price list, which keeps the price field disabled below.
      PriceListPerCustomer priceList = null;
      if (customer != null)
        priceList = ProxyAppServer.getInstance()
          .getContractMgr().getPriceListPerCustomer(customer.getID(), 10,
                                                 -1, ABSUtil.fromDateToLong(currentDate));

      // The price field is editable only when the access level is not 1 and a type-10 price list
      // exists for the customer at currentDate.
      priceField.setEnabled((getAccessLevel() != 1) &&
                            priceList != null);
      // Runs after isFixedAmount is set, so the overridden initDialogs passes the right flag to
      // the price table model.
      priceField.initDialogs();
    }
         catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
    }
    // A business unit is required only for fixed-amount charges, but frequencies 5, 6 and 10 make
    // it optional again below.
    cmbBusinessUnit.setNotNull(isFixedAmount);
    if (customer !=null && isFixedAmount){
       // Reloads the combo for this customer before selecting the stored unit. A single entry is
       // auto-selected and locked; otherwise the stored unit is selected and editable unless the
       // access level is 1.
       cmbBusinessUnit.refreshForRentBU(customer.getID());
       cmbBusinessUnit.setSelectedItem(customerSpecialCharge.getBusinessUnit());
       int items = cmbBusinessUnit.getItemCount();
       if (items == 1) {
         cmbBusinessUnit.setSelectedIndex(0);
         cmbBusinessUnit.setEnabled(false);
       } 
       else {
         cmbBusinessUnit.setSelectedItem(customerSpecialCharge.getBusinessUnit()); 
         cmbBusinessUnit.setEnabled((getAccessLevel() != 1));
       }
       // Frequencies 5, 6 and 10 clear the selection even if a single unit was auto-selected, then
       // make the combo optional and disabled.
       if(customerSpecialCharge.getFrequency()==5||customerSpecialCharge.getFrequency()==6||customerSpecialCharge.getFrequency()==10){
         cmbBusinessUnit.setSelectedNullItem();
         cmbBusinessUnit.setNotNull(false);
         cmbBusinessUnit.setEnabled(false);
       }
    }
    // Force the parent dialog to resize
    if (getParentDataEntryForm() != null)
      ((JFrame)getParentDataEntryForm()).pack();

  }

  /**
   * Copies back only the parent customer, the selected charge's ID and fixed-amount flag, and the
   * selected business unit; the object's ID becomes the charge ID that load uses as its second
   * key.
   */
  protected void mapScreenToObject(PersistentObject po) {
    CustomerSpecialCharge customerSpecialCharge = (CustomerSpecialCharge)po;
    Customer customer = (Customer)getParentObject();
    customerSpecialCharge.setCustomer(customer);
    if (cmbSpecialCharge.getSelectedItem() != null) {
      customerSpecialCharge.setID(((SpecialCharge)cmbSpecialCharge.getSelectedItem()).getID());
      customerSpecialCharge.setFixedAmount(((SpecialCharge)cmbSpecialCharge.getSelectedItem()).isFixedAmount());
    }
    customerSpecialCharge.setBusinessUnit((BusinessUnit)cmbBusinessUnit.getSelectedItem());
     
  }

  /**
   * Fetches the assignment by parent customer ID plus charge ID.
   */
  public PersistentObject load(long id) throws Exception {
    Customer customer = (Customer) getParentObject();
    PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().getCustomerSpecialCharge(
        customer.getID(), id);
    return po;
  }

  public void store() throws Exception {
    ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
  }

  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // The ID returned by genericCreate is written back onto the current object.
    po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
  }

  public void remove() {
  }

  protected void actionCheckOverrulled() {
    SpecialCharge sc = (SpecialCharge)cmbSpecialCharge.getSelectedItem();

    boolean hasDefaultMin = false, hasDefaultMax = false;
    double defMin = 0.0, defMax = 0.0;

    if (sc != null) {
      hasDefaultMin = sc.isHasMinim();
      hasDefaultMax = sc.isHasMaxim();
      defMin = sc.getMinimumAmount();
      defMax = sc.getMaximumAmount();
    }

  }

  /**
   * A null charge blanks the type and frequency texts and returns. A fixed charge labels the
   * default value with txtType_Text2 and the type with txtType_Text; otherwise both use
   * txtType_Text1.
   */
  protected void actionSpecialCharge(SpecialCharge specialCharge) {
    if (specialCharge == null) {
      txtType.setText("");
      txtFrequency.setText("");
      return;
    }

    // Set type
    if (specialCharge.isFixedAmount()){
      lblDefaultValue.setText(res.getString("txtType_Text2")); 
      txtType.setText(res.getString("txtType_Text"));
    }else {
      lblDefaultValue.setText(res.getString("txtType_Text1")); 
      txtType.setText(res.getString("txtType_Text1"));
    }
    // Force the parent dialog to resize
    if (getParentDataEntryForm() != null)
      ((JFrame)getParentDataEntryForm()).pack();

    // Set frequency
    switch (specialCharge.getFrequency()) {
      case 1:
        txtFrequency.setText(res.getString("txtFrequency_Text"));
        break;
      case 2:
        txtFrequency.setText(res.getString("txtFrequency_Text1"));
        break;
      case 3:
        txtFrequency.setText(res.getString("txtFrequency_Text2"));
        break;
      case 4:
        txtFrequency.setText(res.getString("txtFrequency_Text4"));
        break;
      case 5:
        txtFrequency.setText(res.getString("txtFrequency_Text3"));
        break;
      case 6:
           txtFrequency.setText(res2.getString("EveryPrintedDeliveryNote"));
          break; 
      case 7:
          txtFrequency.setText(res2.getString("everyNormalVisit"));
          break; 
      case 8:
          txtFrequency.setText(res2.getString("everySpecialVisit"));
          break; 
      case 9:
          txtFrequency.setText(res2.getString("everyActiveWearerForEveryInvoice"));
          break; 
      case 10:
          txtFrequency.setText(res2.getString("perRegisteredWeight"));
          break;  
    }

  }

  protected void initialize() {
    // Reloads the bundle if res is null, since every label below reads from it.
    if (res == null) {
      res = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");
    }

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(new Dimension(393, 19));
    lblCustomer.setLabelFor(txtCustomer);

    lblSpecialCharge = new JLabel();
    lblSpecialCharge.setText(res.getString("lblSpecialCharge_Text"));
    cmbSpecialCharge = SpecialChargeComboBox.createComboBox();
    cmbSpecialCharge.setNotNull(true);
    cmbSpecialCharge.setPreferredSize(new Dimension(393, 19));
    lblSpecialCharge.setLabelFor(cmbSpecialCharge);
    // Compares IDs rather than objects. Clearing the selection records -1, so choosing the same
    // charge again afterwards runs actionSpecialCharge once more.
    cmbSpecialCharge.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        SpecialCharge specialCharge = (SpecialCharge) cmbSpecialCharge.getSelectedItem();
        long specialChargeID = specialCharge != null ? specialCharge.getID() : -1;
        if (prevSpecialChargeID != specialChargeID) {
          actionSpecialCharge(specialCharge);
          prevSpecialChargeID = specialChargeID;
        }
      }
    });

    lblType = new JLabel();
    lblType.setText(res.getString("lblType_Text"));
    txtType = new JABSRedisplayField();
    txtType.setPreferredSize(new Dimension(156, 19));

    lblFrequency = new JLabel();
    lblFrequency.setText(res.getString("lblFrequency_Text"));
    txtFrequency = new JABSRedisplayField();
    txtFrequency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblDefaultValue = new JLabel();
    lblDefaultValue.setText(res.getString("txtType_Text2"));
    // Price field for price type 10, specialised for special charges through the overrides below.
    priceField = new JGenericPriceField(10) {
      public void openDialog() {
        super.openDialog();
        // Marks external data as changed once the price dialog returns, so edits made in the
        // dialog count as changes to this form.
        setExternalDataChanged(true);
      }
      // Clears min and max first; this leaves them empty for a null price or a fixed charge. For a
      // percentage charge, the percentage is copied into the price value before the base class
      // shows it, and min/max are filled, with -999.0 treated as empty. Example: percentage 3.5,
      // min 10, max -999.0 gives min 10 ticked and max empty and unticked.
      public void setGenericPrice(GenericPrice genericPrice) {
        GenericSpecialChargePrice price=(GenericSpecialChargePrice)genericPrice;
         txtDefMinAmount.clearField();
         txtDefMaxAmount.clearField();
        if (price != null && !isFixedAmount) {
           price.setPrice(price.getPercentage());
          txtDefMinAmount.setValue(price.getMinimumAmount());
          txtDefMaxAmount.setValue(price.getMaximumAmount());
          if (price.getMinimumAmount() == -999.0 ) {
            txtDefMinAmount.clearField();
          }
          if (price.getMaximumAmount() == -999.0 ) {
            txtDefMaxAmount.clearField();
          }
          cbDefMinAmount.setSelected(txtDefMinAmount.isFilled());
          cbDefMaxAmount.setSelected(txtDefMaxAmount.isFilled());

        }
        super.setGenericPrice(price);
    }
      public GenericPriceTable createPriceTable(JDialog dialog)
      {
        return new GenericSpecialChargePriceTable(dialog, this);
      }
     class GenericSpecialChargePriceTable extends GenericPriceTable
    {
      GenericSpecialChargePriceTable(JDialog f, JGenericPriceField field)
      {
        super(f,field);
             }
          /**
           * Column 0 is edited as a date and column 1 rendered as an amount; percentage charges
           * also render columns 2 and 3 as amounts.
           */
          public void configureTable()   {
            JABSDateField myDateEditorField = new JABSDateField();
            table.setCellEditor(0, new DateCellEditor(myDateEditorField));
            acr = new AmountCellRenderer();
            table.setCellRenderer(1, acr);
            if(!isFixedAmount) {
              table.setCellRenderer(2, acr);
              table.setCellRenderer(3, acr);
            }
          }

          public IABSTableModel initTableModel(int priceType) {
            return new GenericSpecialChargePriceTableModel(isFixedAmount ) {
              // Fixed charges allow editing of model columns 0 and 1 only; percentage charges
              // allow columns 0 through 4.
              public boolean isCellEditable(int rowIndex, int columnIndex) {
                if (JCustomerSpecialCharge.this.isFixedAmount) {
                  return (columnIndex <= 1);

                } else {
                  return (columnIndex <= 4);
                }
              }
            };
        }

          /**
           * Model indices shown: 0, 1, 5, 6 for fixed charges and 0, 2, 3, 4, 5, 6 for percentage
           * charges, so column 1 is left out of the percentage layout.
           */
          public TableColumnModel initTableColumnModel()
        {
          TableColumnModel tcm = new DefaultTableColumnModel();
          tcm.addColumn(new TableColumn(0,100));
          if (isFixedAmount ) {
                tcm.addColumn(new TableColumn(1,100));
          }
          if (!isFixedAmount ) {
            tcm.addColumn(new TableColumn(2,100));
            tcm.addColumn(new TableColumn(3,100));
            tcm.addColumn(new TableColumn(4, 100));
          }
          tcm.addColumn(new TableColumn(5,100));
          tcm.addColumn(new TableColumn(6,100));
          return tcm;
        }

          /**
           * For percentage charges, each row with both min and max set (not -999) must have min
           * below max; min 50 with max 50 fails. The first failure shows msgMinMaxAmount and
           * returns false, and only then does the base validation run.
           */
          public boolean validateRows()   {
                int rowCount = tableModel.getRowCount();

                for (int viewRow = 0; viewRow < rowCount; viewRow++) {
                  // Maps the view row to the model row so a sorted table checks the intended
                  // price.
                  int modelRow = table.convertViewRowToModelRow(viewRow);
                  CustomerSpecialChargePrice genericPrice = (CustomerSpecialChargePrice) tableModel.getObjectAt(modelRow);
                  if (!isFixedAmount && (genericPrice.getMinimumAmount() != -999) && (genericPrice.getMaximumAmount() != -999)) {
                    if (genericPrice.getMinimumAmount() >= genericPrice.getMaximumAmount()) {
                      JOptionPane.showMessageDialog(this, res2.getString("msgMinMaxAmount"),
                                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                      return false;
                    }
                  }

            }

            return super.validateRows();
          }
        }
      // Pushes the current isFixedAmount into the existing table model when a parent object and
      // table exist, since the model only received the flag at construction.
      protected void initDialogs(){
        super.initDialogs();
        if (parentPO != null && priceTable != null) {
          ((GenericSpecialChargePriceTableModel) priceTable.getTableModel()).setIsFixedAmount(isFixedAmount);
    }


  }
    };
    // Default format until mapObjectToScreen applies the customer's currency decimals.
    priceField.setNumberFormat(NumberFormat.getInstance());

    cbDefMinAmount = new JABSCheckBox();
    cbDefMinAmount.setText(res.getString("lblMinimumAmount"));
    cbDefMaxAmount = new JABSCheckBox();
    cbDefMaxAmount.setText(res.getString("lblMaximumAmount"));

    txtDefMinAmount = new JABSRealTextField(9, 2);
    // The min/max fields show two fraction digits regardless of the currency's decimals.
    txtDefMinAmount.setFractionDigits(2);
    txtDefMinAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtDefMaxAmount = new JABSRealTextField(9, 2);
    txtDefMaxAmount.setFractionDigits(2);
    txtDefMaxAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblBusinessUnit = new JLabel();
    lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
    cmbBusinessUnit = new BusinessUnitComboBox();
    cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblBusinessUnit.setLabelFor(cmbBusinessUnit);
    

  }

  protected void jbInit() {
    initialize();
    gridBagPanel = new ABSGridBagPanel();

    // Incremented before each use, so the layout rows run from 1: customer, charge, type and
    // frequency, default value with price, minimum, maximum, business unit.
    int row=0;
    // Customer and Customer Special Charge
    gridBagPanel.addComponent(lblCustomer, ++row, 1);
    gridBagPanel.addComponent(txtCustomer, row, 2, 5, 1);
    gridBagPanel.addComponent(lblSpecialCharge, ++row, 1);
    gridBagPanel.addComponent(cmbSpecialCharge, row, 2, 5, 1);

    // Type, Frequency
    gridBagPanel.addComponent(lblType, ++row, 1);
    gridBagPanel.addComponent(txtType, row, 2, 1, 1, GridBagConstraints.WEST,
                              GridBagConstraints.HORIZONTAL, 0.5, 1);
    gridBagPanel.addComponent(lblFrequency, row, 3, 1, 1);
    gridBagPanel.addComponent(txtFrequency, row, 4, 3, 1, GridBagConstraints.WEST,
                              GridBagConstraints.HORIZONTAL, 0.5, 1);

    // Default value; Min/Max amount; business unit

    gridBagPanel.addComponent(lblDefaultValue, ++row, 1);
    gridBagPanel.addFilledComponent(priceField, row, 2, 1, 1, GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(cbDefMinAmount, ++row, 2, 1, 1);
    gridBagPanel.addComponent(txtDefMinAmount, row, 3, 1, 1);
    gridBagPanel.addComponent(cbDefMaxAmount, ++row, 2, 1, 1);
    gridBagPanel.addComponent(txtDefMaxAmount, row, 3, 1, 1);
    gridBagPanel.addComponent(lblBusinessUnit, ++row, 1);
    gridBagPanel.addFilledComponent(cmbBusinessUnit, row, 2, 5, 1, GridBagConstraints.HORIZONTAL);
   
    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }
  
  protected boolean validateObject() {
    // The duplicate check applies only when this form and its parent presentation object are both
    // in mode 1. A charge already in dataArray shows alreadyExistsMsg and fails; all other cases
    // fall through to the base validation.
    if (getMode() == 1 &&
        getParentPresObj().getMode() == 1) {
      System.out.println(getParentDataEntryForm().getMode() + "_" +
                         getParentPresObj().getMode() + "_" + getParentPresObj() + "_" +
                         getParentDataEntryForm());

      SpecialCharge custSpecialCharge = (SpecialCharge) cmbSpecialCharge.getSelectedItem();
      if (dataArray.contains(custSpecialCharge)) {
        JOptionPane.showMessageDialog(this, res.getString("alreadyExistsMsg"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }

    }
    return super.validateObject();
  }




}
