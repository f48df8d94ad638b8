/*
 * Swing form for editing one repair price that belongs to a general price list: repair type,
 * price, price per minute, start date and, when the price ratification module is active, a
 * ratification start date. jbInit first checks the variable services module, then calls initialize
 * to build the fields, checking the price ratification module and loading the current user, and
 * then lays them out row by row. mapObjectToScreen and mapScreenToObject move values between the
 * price object and the fields, and the mode, access level and the user's ratification
 * authorization decide which fields are editable and which dates are written. store and create
 * send the object to the contract manager through the proxy, unless the parent is a contract price
 * list flagged 'I'.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.scan.RepairType;
import obvatia.forms.scan.RepairTypeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JGeneralRepairPrice extends JABSPresentationObject{
    ABSResourceBundle res;
    private JLabel lblPriceList;
    private JABSRedisplayField txtPriceList;
    private JLabel lblRepairType;
    private RepairTypeComboBox cmbRepairType;
    private JLabel lblPrice;
    private JLabel lblPricePerMinute;
    private JABSStringTextField txtCurrency;
    private JABSRealTextField txtPrice;
    private JABSRealTextField txtPricePerMinute;
    private JLabel lblStartDate;
    private JABSDateField dfStartDate;
    // Variable Services
    private boolean hasVariableServices;
    private JLabel lblRepairTypeCateg;
    private JABSOptionsComboBox cmbRepairTypeCateg;
    private JLabel lblSelectableOwnership;
    private ABSRBBtnGroup rbSelectableOwnership;
    // Price Ratification
    private boolean hasPriceRatification;
    /**
     * Loaded only when price ratification is active; authorization 0 hides the ratification date,
     * while 1 or 3 also locks the start date and stores the maximum date instead.
     */
    private SysUserProfile currentUser;
    private JLabel lblRatificationStartDate;
    /**
     * Created only when price ratification is active and the user's authorization is not 0; every
     * use repeats that check.
     */
    private JABSDateField dfRatificationStartDate;

    public JGeneralRepairPrice() {
        // Gives the form an empty price object before anything is loaded.
        setCurrentObject(new GeneralRepairPrice());
    }

    protected void mapObjectToScreen (PersistentObject po){
        GeneralRepairPrice generalRepairPrice = (GeneralRepairPrice)po;
        GeneralPriceList gpl = (GeneralPriceList)getParentObject();
        // Fallback used when the parent list or its currency is missing; otherwise it is replaced
        // by the currency's decimals.
        int decimals = 2;
        // Used both to pick the mode below and as the default ratification date for new entries.
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        // Switch mode and access level depending on the start date
        if(hasPriceRatification && getParentDataEntryForm() != null
        && (getParentDataEntryForm().getMode() == 2
        || getParentDataEntryForm().getMode() == 3)
        && (getMode() == 3
        || getMode() == 2 )
        && (currentUser.getRatificationAuthorization() == 1
        || currentUser.getRatificationAuthorization() == 3)){
            // A start date today or later gives mode 2, access level 0 and toolbar state 0; an
            // earlier one, such as yesterday, gives mode 3, access level 1 and toolbar state 1.
            // The cast requires the parent form to be a GeneralRepairPriceDialog.
            if(ABSUtil.compareSQLDates(generalRepairPrice.getStartDate(), today) >= 0) {
                setMode(2);
                setAccessLevel(0);
                ((GeneralRepairPriceTable.GeneralRepairPriceDialog)getParentDataEntryForm()).refreshToolbar(0);
            } else {
                setMode(3);
                setAccessLevel(1);
                ((GeneralRepairPriceTable.GeneralRepairPriceDialog)getParentDataEntryForm()).refreshToolbar(1);
            }
        } // IF Price Ratification
        if (gpl != null && gpl.getCurrency() != null) {
            decimals = gpl.getCurrency().getDecimals();
            txtPriceList.setText(gpl.getCode(), gpl.getDescription(), cmbRepairType);
            txtCurrency.setText(gpl.getCurrency().getCode());
        }
        // Repair Type Category
        if(hasVariableServices) {
          // The repair type list is filtered to the stored type's category before the type is
          // selected below, so the selected item is in the refreshed list.
          if(generalRepairPrice.getRepairType() != null){
             cmbRepairTypeCateg.setSelectedOption(generalRepairPrice.getRepairType().getCategory());
             cmbRepairType.refresh(generalRepairPrice.getRepairType().getCategory());
             // Selectable Ownership
             rbSelectableOwnership.setSelectedValue(generalRepairPrice.getRepairType().getSelectableFor());
          } else {
              // With no repair type, the category is cleared and ownership defaults to value 1.
              cmbRepairTypeCateg.setSelectedItem(null);
              rbSelectableOwnership.setSelectedValue(1);
          }
          // The ownership buttons only display a value; the repair type listener sets them from
          // the chosen type.
          rbSelectableOwnership.getRBButton(1).setEnabled(false);
          rbSelectableOwnership.getRBButton(2).setEnabled(false);
          rbSelectableOwnership.getRBButton(0).setEnabled(false);
        }
        // RepairType
        cmbRepairType.setSelectedItem(generalRepairPrice.getRepairType());
        txtPrice.setNoOfChars(10);
        // Fraction digits follow the currency, for example a currency with 0 decimals shows whole
        // amounts.
        txtPrice.setFractionDigits(decimals);
        txtPrice.setValue(generalRepairPrice.getPrice());
        txtPricePerMinute.setNoOfChars(10);
        txtPricePerMinute.setFractionDigits(decimals);
        txtPricePerMinute.setValue(generalRepairPrice.getPricePerMinute());
        // Price Ratification & Start Date
        if(hasPriceRatification
        && (currentUser.getRatificationAuthorization() == 1
        || currentUser.getRatificationAuthorization() == 3)){
            // Users with authorization 1 or 3 cannot edit the start date. In modes 1, 6 and 4 it
            // shows the maximum date, which mapScreenToObject stores for them in every mode; other
            // modes show the stored date.
            dfStartDate.setEnabled(false);
            if(getMode() != 1
            && getMode() != 6
            && getMode() != 4 ) {
                dfStartDate.setDate(generalRepairPrice.getStartDate());
            } else {
                dfStartDate.setDate(ABSUtil.getABSMaxDate()); // Use Max Date instead
            }
        } else { // Normal User
            dfStartDate.setDate(generalRepairPrice.getStartDate());
            // For other users, modes 1 and 6 replace the stored date with the parent list form's
            // default start date.
            if((getMode() == 1
            || getMode() == 6)
            && getParentPresObj() != null
            && getParentPresObj() instanceof JGenericPriceList) {
                dfStartDate.setDate(((JGenericPriceList)this.getParentPresObj()).getDefaultStartDate());
            }
        } // Normal User
        if(hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
            // Any non-zero authorization shows the ratification date: today in modes 1 and 6, the
            // stored value otherwise.
            if(getMode() != 1
            && getMode() != 6 ) {
                dfRatificationStartDate.setDate(generalRepairPrice.getRatificationStartDate());
            } else {
                dfRatificationStartDate.setDate(today); // Current Date
            }
        }
        // RepairType/RepairType Category
        if( getMode() == 2){
            cmbRepairType.setEnabled(false);
            if(hasVariableServices) cmbRepairTypeCateg.setEnabled(false);
        } else if( getAccessLevel() != 1) {
            cmbRepairType.setEnabled(true);
            if(hasVariableServices) cmbRepairTypeCateg.setEnabled(true);
        }
        // Currency
        txtCurrency.setEnabled(false);
    }

    /**
     * Copies the fields into the price object and links it to the parent price list; the start
     * date comes from the field only for users who can edit it.
     */
    protected void mapScreenToObject (PersistentObject po){
        GeneralRepairPrice generalRepairPrice = (GeneralRepairPrice)po;
        GeneralPriceList gpl = (GeneralPriceList)getParentObject();
        generalRepairPrice.setGeneralPriceList(gpl);
        generalRepairPrice.setRepairType((RepairType)cmbRepairType.getSelectedItem());
        generalRepairPrice.setPrice(txtPrice.getValue());
        generalRepairPrice.setPricePerMinute(txtPricePerMinute.getValue());
        // Price Ratification & Start Dates
        if(hasPriceRatification
        && (currentUser.getRatificationAuthorization() == 1
        || currentUser.getRatificationAuthorization() == 3)){
            // Matches the disabled start date field shown to users with authorization 1 or 3.
            generalRepairPrice.setStartDate(ABSUtil.getABSMaxDate()); // Use Max Date
        } else {
            generalRepairPrice.setStartDate(dfStartDate.getSQLDate()); // Normal Start Date
        }
        if(hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
          generalRepairPrice.setRatificationStartDate(dfRatificationStartDate.getSQLDate());
        } else {
            // Without the module or with authorization 0, no ratification date is kept.
            generalRepairPrice.setRatificationStartDate(null);
        }
        // Clear Ratification Fields
        if(getMode() == 1
           || getMode() == 6
           || getMode() == 4 ) {
           generalRepairPrice.setRatificationTimestamp(null);
           generalRepairPrice.setRatificationUserID(0);
        }
    }

    /**
     * Reads the price by id through the contract manager.
     */
    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralRepairPrice.class);
        return po;
    }

    /**
     * Sends the update through the contract manager, except when the parent form is a contract
     * price list whose list has database flag 'I'; then the parent form is only marked as changed.
     * A null parent object keeps the proxy call.
     */
    public void store() throws Exception{
        PersistentObject po = getCurrentObject();
        // With a contract price list flagged 'I', the proxy is not called
        boolean callProxy = true;
        if(getParentPresObj() != null && getParentPresObj() instanceof JGenericPriceList
        && ((JGenericPriceList)this.getParentPresObj()).isFromContract()){
            PersistentObject ppo = getParentObject();
            if(ppo != null) {
                callProxy = ((GeneralPriceList)ppo).getDbFlag() != 'I';
                if(!callProxy) ((JGenericPriceList)this.getParentPresObj()).setSomethingChanged(true);
            }
        }
        if(callProxy) ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);
    }

    /**
     * Same skip rule as store. When the server is called, the returned id and the creation user
     * and time are set on the local object after the call; when skipped, the object keeps its
     * current id.
     */
    public void create() throws Exception{
        PersistentObject po = getCurrentObject();
        // With a contract price list flagged 'I', the proxy is not called
        boolean callProxy = true;
        if(getParentPresObj() != null && getParentPresObj() instanceof JGenericPriceList
        && ((JGenericPriceList)this.getParentPresObj()).isFromContract()){
            PersistentObject ppo = getParentObject();
            if(ppo != null) {
                callProxy = ((GeneralPriceList)ppo).getDbFlag() != 'I';
                if(!callProxy) ((JGenericPriceList)this.getParentPresObj()).setSomethingChanged(true);
            }
        }
        if(callProxy) {
            po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
            ((GenericPrice)po).setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
            ((GenericPrice)po).setCreationTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
        }
    }

    public void remove(){
    }

    /**
     * Builds every field; hasVariableServices must already be set, because it decides whether the
     * category and ownership controls exist and which argument the repair type combo gets.
     */
    protected void initialize(){
      try {
        // If the check fails, the exception is handled and the flag keeps its previous value.
        hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
      } catch (Exception ex) { ExceptionHandler.handle(ex); }
      res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
      lblPriceList = new JLabel();
      lblPriceList.setText(res.getString("lblPriceList_Text"));
      txtPriceList = new JABSRedisplayField();
      txtPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      if(hasVariableServices) {
        lblRepairTypeCateg = new JLabel(res.getString("lblRepairTypeCateg"));
        ABSRBBtnGroupModel repairCategorygModel = new RepairCategoryComboModel();
        cmbRepairTypeCateg = repairCategorygModel.createComboBox();
        cmbRepairTypeCateg.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Refreshing the repair type list for the new category would drop the current choice, so
        // it is saved first and selected again afterwards.
        cmbRepairTypeCateg.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            Object saveSelection = cmbRepairType.getSelectedItem();
            cmbRepairType.refresh(cmbRepairTypeCateg.getSelectedOption());
            cmbRepairType.setSelectedItem(saveSelection); // Back to Selected Item
          }
        });
        lblSelectableOwnership = new JLabel(res.getString("lblSelectableOwnership"));
        ABSRBBtnGroupModel selectableOwnershipModel = new SelectableOwnership();
        rbSelectableOwnership = selectableOwnershipModel.createABSRBBtnGroup();
      } // Variable Services
      lblRepairType = new JLabel();
      lblRepairType.setText(res.getString("lblRepairType_Text"));
      cmbRepairType = RepairTypeComboBox.createComboBox(hasVariableServices ? -1 : -2);
      cmbRepairType.setNotNull(true);
      cmbRepairType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      if(hasVariableServices) {// Control Selectable Ownership
        // Mirrors the chosen repair type's selectableFor value in the read-only ownership buttons;
        // a null selection leaves them unchanged.
        cmbRepairType.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              if(cmbRepairType.getSelectedItem() != null)
                rbSelectableOwnership.setSelectedValue(((RepairType)cmbRepairType.getSelectedItem()).getSelectableFor());
            }
        });
      }
      lblRepairType.setLabelFor(cmbRepairType);
      lblPrice = new JLabel();
      lblPrice.setText(res.getString("lblPrice_Text"));
      txtCurrency = new JABSStringTextField();
      txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
      // Shows the parent list's currency only; mapObjectToScreen also disables it.
      txtCurrency.setEditable(false);
      txtPrice = new JABSRealTextField();
      txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtPrice.setNotNull(true);
      lblPrice.setLabelFor(txtPrice);
      lblPricePerMinute = new JLabel();
      lblPricePerMinute.setText(res.getString("lblPricePerMinute_Text"));
      txtPricePerMinute = new JABSRealTextField();
      txtPricePerMinute.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtPricePerMinute.setNotNull(true);
      lblPricePerMinute.setLabelFor(txtPricePerMinute);
      lblStartDate = new JLabel();
      lblStartDate.setText(res.getString("lblStartDate_Text"));
      dfStartDate = new JABSDateField();
      dfStartDate.setNotNull(true);
      lblStartDate.setLabelFor(dfStartDate);
      // Price Ratification Managment
      if(hasPriceRatification) {
          try{
            // If this load fails, the handler shows a dialog and the form continues without
            // price ratification.
            currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
          } catch(Exception ex){
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotLoadCurrentUser"));
          }
          // A failed load turns ratification off for this form, so later checks never read a null
          // user.
          if(currentUser == null) hasPriceRatification = false;
          if(hasPriceRatification && currentUser.getRatificationAuthorization() != 0 ) {
              lblRatificationStartDate = new JLabel();
              lblRatificationStartDate.setText(res.getString("lblRatificationStartDate"));
              dfRatificationStartDate = new JABSDateField();
              dfRatificationStartDate.setNotNull(true);
              lblRatificationStartDate.setLabelFor(dfRatificationStartDate);
          dfStartDate.setEndDateField();
          }
      } // Price Ratification Managment
    }

    /**
     * Order matters: the variable services flag is read first, initialize then creates the fields,
     * and only then are they placed on the panel.
     */
    protected void jbInit() {
      // Check for "Variable Services" Module
      try{
        hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
      } catch(Exception e) {
        ExceptionHandler.handle(e);
      }
      // Each row's last component increments the counter, so optional rows that are skipped do not
      // leave gaps.
      int line = 1;
      initialize();
      ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
      gridBagPanel.addComponent(lblPriceList, line, 1);
      gridBagPanel.addComponent(txtPriceList, line++, 3, 5, 1);
      if(hasVariableServices){ // Repair Type Categories
        gridBagPanel.addComponent(lblRepairTypeCateg, line, 1);
        gridBagPanel.addComponent(cmbRepairTypeCateg, line++, 3, 5, 1);
      }
      gridBagPanel.addComponent(lblRepairType, line, 1);
      gridBagPanel.addComponent(cmbRepairType, line++, 3, 5, 1);
      // WARNING: After Repair Type!!!!!!
      if(hasVariableServices){ // Selectable Ownership
        gridBagPanel.addComponent(lblSelectableOwnership, line, 1);
        // The buttons are placed by value 1, 2, then 0 in columns 3 to 5.
        gridBagPanel.addComponent(rbSelectableOwnership.getRBButton(1), line, 3);
        gridBagPanel.addComponent(rbSelectableOwnership.getRBButton(2), line, 4);
        gridBagPanel.addComponent(rbSelectableOwnership.getRBButton(0), line++, 5);
      } // Selectable Ownership
      gridBagPanel.addComponent(lblPrice, line, 1);
      gridBagPanel.addComponent(txtCurrency, line, 2,1,1);
      gridBagPanel.addComponent(txtPrice, line++, 3);
      gridBagPanel.addComponent(lblPricePerMinute, line, 1);
      gridBagPanel.addComponent(txtPricePerMinute, line++, 3);
      gridBagPanel.addComponent(lblStartDate, line, 1);
      gridBagPanel.addComponent(dfStartDate, line++, 3);
      // Price Ratification Date
      if(hasPriceRatification && currentUser.getRatificationAuthorization() != 0) {
          gridBagPanel.addComponent(lblRatificationStartDate, line, 1);
          gridBagPanel.addComponent(dfRatificationStartDate, line++, 3);
      }
      setLayout(new BorderLayout());
      // Placed WEST so the grid keeps its preferred width instead of stretching.
      add(gridBagPanel, BorderLayout.WEST);
    }

    /**
     * Runs the inherited checks first, then rejects a negative price (zero is accepted) and a
     * ratification date that compares before today; each failure shows an error dialog.
     */
    protected boolean validateObject() {
      if(!super.validateObject()) return false;
      if(txtPrice.getValue() < 0){
          JOptionPane.showMessageDialog(this, res.getString("msgPriceShouldBe"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // The null check matches the case where loading the user failed, in which this part is
      // skipped.
      if(hasPriceRatification && currentUser != null
      && currentUser.getRatificationAuthorization() != 0) {
          java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
          if(ABSUtil.compareSQLDates(dfRatificationStartDate.getSQLDate(), today) < 0){
              JOptionPane.showMessageDialog(this, res.getString("msgRatificationDateToday"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
              return false;
          }
      }
      return true;
    }

    /**
     * Category options with values 1, 2 and 3 at indexes 0 to 2, texts from the price list
     * resource bundle; the value is what is stored as a repair type's category.
     */
    public static class RepairCategoryComboModel extends ABSRBBtnGroupModel {
      public RepairCategoryComboModel() {
        ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        optionValues = new int[3];
        optionText = new String[3];
        optionValues[0] = 1;
        optionText[0] = res.getString("RegularRepair");
        optionValues[1] = 2;
        optionText[1] = res.getString("ServiceCharge");
        optionValues[2] = 3;
        optionText[2] = res.getString("ModificationsCharge");
      }
    }

    /**
     * Ownership options: with bothPossible, value 0 comes first followed by 1 and 2; without it,
     * only 1 and 2. The form uses the default constructor, so its group holds all three values.
     */
    public static class SelectableOwnership extends ABSRBBtnGroupModel {
      public SelectableOwnership() {
        this(true);
      }
      public SelectableOwnership(boolean bothPossible) {
        ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        // Array size follows bothPossible: three entries when true, two when false, and idx fills
        // them in order.
        optionValues = new int[bothPossible ? 3 : 2];
        optionText = new String[bothPossible ? 3 : 2];
        int idx = 0;
        if(bothPossible) {
          optionValues[idx] = 0;
          optionText[idx++] = res.getString("LogOrCog");
        }
        optionValues[idx] = 1;
        optionText[idx++] = res.getString("OnlyLog");
        optionValues[idx] = 2;
        optionText[idx++] = res.getString("OnlyCOG");
      }
    }
}
