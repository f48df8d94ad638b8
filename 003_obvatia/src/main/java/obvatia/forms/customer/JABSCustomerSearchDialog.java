/*
 * A customer search dialog that builds its own search controls, turns them into a
 * SelectionCriteria for the search, and remembers the user's last choices for the next dialog.
 * initialiseInputControls creates every widget and ends by calling fillDefaultsForControls, and
 * paint_searchDialog then places them on the grid. saveUserSelections stores four conditions in a
 * fixed order in defaultSelectionCriteria, and mapSelectionCriteriaToScreen reads them back by
 * that order. The restrict* methods let the owning JABSCustomerSearchField lock filters, and the
 * userSelected* methods report only the choices the user was free to make. The "only active
 * customers" checkbox is also saved to and loaded from a per-class settings file.
 */
package obvatia.forms.customer;

import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.customer.CustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The index of each option in cmbSearchCustomer is used directly as a column index of
 * tblSearchResultsModel, both in getColumnProperty and in getColumnIndex. The combo options and
 * the model columns must therefore stay in the same order.
 */
public class JABSCustomerSearchDialog extends JABSExclusiveSearchDialog
{
    //businessUnit-Panel
    protected JABSCheckBox cbOnlyCustFrom;
    protected BusinessUnitComboBox cmbFromBU;
    protected JLabel lblBUFunction;
    protected JABSOptionsComboBox cmbBUFunction;

    // select SearchPanel
    protected JABSFaddingLabel lblSearchCustomer;
    protected JABSFaddingLabel lblBusinessUnit;
    protected JABSOptionsComboBox cmbSearchCustomer;
    protected JABSOptionsComboBox cmbSearchOption;

    // second line SearchPanel : Restrictions
    protected JABSCheckBox cbShowOnly;                    // or all customers (no restrictions)
    protected ABSRBBtnGroup rbShowOnly;                   // order, Debtors, customer for maintenance, Master-account(Licence)

    //third line searchPanel
    protected JLabel lblSelect;                      // or order / debt / 'all customers (no restrictions)'
    protected ABSRBBtnGroup rbSelectCust;                 // all customers, only Garment customers, only PWB-Customers

    // Messages
    protected ABSResourceBundle res2;

    /**
     * These statics are shared by every instance, so a dialog opened later in the same JVM starts
     * with the column and operator of the last saved search.
     */
    protected static int        defaultSearchConditionNr;
    protected static int        defaultSearchOption;
    /**
     * This is set in saveUserSelections, but fillDefaultsForControls does not put it back into the
     * text field. The text is restored only through mapSelectionCriteriaToScreen.
     */
    protected static String     defaultSearchValue = null;

    /**
     * Both module flags are filled by the constructor. They are set to true whenever the server
     * call throws.
     */
    boolean hasPWB = true;
    boolean hasBKL = false;

    protected JABSCheckBox cbActive;

    public JABSCustomerSearchDialog(JABSSearchField searchField)
    {
        this(searchField, null);
    }

    public JABSCustomerSearchDialog(JABSSearchField searchField, JFrame frame)
    {
        super(searchField,frame);
        try
           {
             // Asks the app server whether the plant of the current business unit has this module.
             // Any exception, including one from an unset business unit, counts as the module
             // being present.
             hasPWB = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
           } catch( Exception ex )
           {
             hasPWB = true;
           }
        // Set to true before the call, so the flag stays true if the call fails before it assigns
        // a value.
        hasBKL = true;
        try
           {
             hasBKL = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLBASIS");
           } catch( Exception ex )
           {
             hasBKL = true;
           }
    }

    /**
     * Lets callers enable or disable the OK button from outside the dialog.
     */
    public void activeOk(boolean status)
    {
        btnOk.setEnabled(status);
    }

    /**
     * Once the result columns are shown, the search runs again exactly as if Find had been
     * pressed.
     */
    public void actionsAfterShowColumns()  //simulate search button
    {
        btnFind_actionPerformed();
    }

    /**
     * Builds a new defaultSelectionCriteria that always has four conditions. Index 0 holds the
     * text search or the "noFirstRestriction" placeholder, 1 holds the show-only checkbox, 2 holds
     * the show-only radio value and 3 holds the customer-type radio value.
     * mapSelectionCriteriaToScreen reads them by these positions, so the order must not change.
     */
    protected void saveUserSelections()
    {
      defaultSelectionCriteria = new SelectionCriteria();
      // A text condition is saved only when both combos have a selection and the text is not
      // blank. Text made only of spaces counts as empty and leads to the placeholder instead.
      if( (this.cmbSearchCustomer.getSelectedOption() >= 0) &&
          (this.cmbSearchOption.getSelectedOption() >= 0) &&
          (this.txtSearchingFor.getText() != null) &&
          !this.txtSearchingFor.getText().trim().equals(""))
         {
           defaultSearchConditionNr = this.cmbSearchCustomer.getSelectedOption();
           defaultSearchOption      = this.cmbSearchOption.getSelectedOption();
           defaultSearchValue       = this.txtSearchingFor.getText();
           // Only option 0 sends its value through ABSUtil.getUpperValueSpecialCasing; every other
           // column uses the raw text. For example, option 0 with operator 11 and text "abc"
           // stores the transformed "abc" for the property of column 0.
           defaultSelectionCriteria.addCondition(tblSearchResultsModel.getColumnProperty(defaultSearchConditionNr),
                                                  defaultSearchOption,
                                                 (cmbSearchCustomer.getSelectedOption() == 0) ?
                                                     ABSUtil.getUpperValueSpecialCasing(defaultSearchValue):
                                                     txtSearchingFor.getText(),
                                                 9);
         }
       else
        defaultSelectionCriteria.addCondition("noFirstRestriction", 0, null, 0);
       defaultSelectionCriteria.addCondition("cbOnlyShow",         1, cbShowOnly.isSelected(),                                                          9);
       defaultSelectionCriteria.addCondition("rbShowOnly",         1, rbShowOnly.getSelectedValue(),                                                    9);
       defaultSelectionCriteria.addCondition("rbSelectCust",       1, rbSelectCust.getSelectedValue(),                                                     9);
   }

  /**
   * Starts from the conditions built out of the search field's filters, or from an empty criteria
   * if that call returns null. It then adds the user's text search when the same non-blank rule as
   * saveUserSelections holds.
   */
  public SelectionCriteria createSelectionCriteria()
  {
   SelectionCriteria            sc;
   // The cast throws ClassCastException if the dialog was created with any other kind of search
   // field.
   JABSCustomerSearchField      csf = (JABSCustomerSearchField)searchField;            //Dialog has a 1-1-Relationship with its searchField
   sc = csf.createSelectionCriteriaFromFilters(false);
   if( sc == null )
      sc = new SelectionCriteria();

   if( (this.cmbSearchCustomer.getSelectedOption() >= 0) &&
       (this.cmbSearchOption.getSelectedOption() >= 0) &&
       (this.txtSearchingFor.getText() != null) &&
       !this.txtSearchingFor.getText().trim().equals(""))
     {
       sc.addCondition(tblSearchResultsModel.getColumnProperty(this.cmbSearchCustomer.getSelectedOption()),
                                                  this.cmbSearchOption.getSelectedOption(),
                                                 (cmbSearchCustomer.getSelectedOption() == 0) ?
                                                     ABSUtil.getUpperValueSpecialCasing(this.txtSearchingFor.getText()):
                                                     this.txtSearchingFor.getText(),
                                                 9);
        // The extra "orderByColumnName" condition repeats the searched column's property, so the
        // results come back sorted by the column the user searched on.
        sc.addCondition("orderByColumnName",  1, tblSearchResultsModel.getColumnProperty(this.cmbSearchCustomer.getSelectedOption()), 9);        //extra condition for sortingColumn
        // Remembers the searched column so that updateSortCriterias can make it the primary sort.
        setSortingColumnIndex(cmbSearchCustomer.getSelectedOption());                                      //remember the Search Criteria as SortCriteria
      }

   if( this.cbOnlyCustFrom.isVisible() && this.cbOnlyCustFrom.isSelected() ) //extra condition for business unit
     {
     }
   return sc;
  }

    /**
     * Puts the remembered sorting column first and then adds column 0, using false for the first
     * call and true for the second. For example, sortingColumnIndex 3 sorts by column 3 and then
     * by column 0, while sortingColumnIndex 0 makes only one call.
     */
    protected void updateSortCriterias()
    {
        int column;
        // The model index is converted to the view index because the columns may be moved. A
        // negative result means the column is not shown, and that column is then skipped.
        column = tblSearchResults.convertColumnIndexToView(sortingColumnIndex);
        if(column >= 0)
            tblSearchResults.updateSortCriterias(column, false);
        if(sortingColumnIndex != 0)
        {
            column = tblSearchResults.convertColumnIndexToView(0);
            if(column >= 0)
                tblSearchResults.updateSortCriterias(column, true);
        }
    }

  /**
   * Maps a criteria row to a maximum input length. Rows 0 to 5 have fixed values and any other
   * row, including a negative one, gets 10. For example, row 3 returns 30.
   */
  public int getMaxLength(int selectionCriteriaRow)
  {
    switch (selectionCriteriaRow)
      {case  0: return 10;
       case  1: return 19;
       case  2: return 15;
       case  3: return 30;
       case  4: return 15;
       case  5: return 30;
       default: return 10;
      }
  }

 /**
 * initialize inputafields by setting specific properties, Actionlistener and add to inputpanel
 */

  public void initialiseInputControls()
  {
    // res2 must be loaded before any label text is set. createAddToolPanel also reads it, so it
    // needs this method to have run first.
    res2 = ABSResourceBundle.getBundle("Customer_Res");

    lblBusinessUnit = new JABSFaddingLabel();
    lblBusinessUnit.setText(res2.getString("lblBusinessUnit"));

    cbOnlyCustFrom = new JABSCheckBox();
    cbOnlyCustFrom.setText(res2.getString("lblOnlyFromCust"));
    // Keeps the business-unit combo and the function combo enabled only while the checkbox is
    // ticked, and marks the selection as changed.
    cbOnlyCustFrom.addActionListener( new ActionListener()
    {
    public void actionPerformed(ActionEvent e)
      {
        cmbFromBU.setEnabled(cbOnlyCustFrom.isSelected());
        cmbBUFunction.setEnabled(cbOnlyCustFrom.isSelected());
        setSelectionChanged(true);
      }
    });

    cmbFromBU = new BusinessUnitComboBox();
    cmbFromBU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // Fills the combo only with the business units of the current system user.
    cmbFromBU.populateWithBusinessUnitsPerSystemUser();

    lblBUFunction = new JLabel();
    lblBUFunction.setText(res2.getString("lblBUFunction"));

    cmbBUFunction = new CustomerTableModel.BUFunctionCmbModel().createComboBox();
    cmbBUFunction.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    lblSearchCustomer = new JABSFaddingLabel();
    lblSearchCustomer.setText(res2.getString("titleSearch_Customer"));

    // The search-column combo is built from a model created with true. getHeaderForPrint uses a
    // model created without arguments to look up the option text.
    cmbSearchCustomer = new CustomerTableModel.SearchCustomerCmbModel(true).createComboBox();
    cmbSearchCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cmbSearchCustomer.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
       {
          setSelectionChanged(true);           //mark that customerseach has change -> setSelected not normal.
          // Uppercase is reset on every change of the search column, so a setting left by an
          // earlier column does not carry over.
          txtSearchingFor.setUppercase(false);
          // These six columns accept digits only. Switching from one of them to any other column,
          // for example option 3, allows letters again.
          if(   (cmbSearchCustomer.getSelectedOption() == 0) //Customer-Id
             || (cmbSearchCustomer.getSelectedOption() == 7) //BKL
             || (cmbSearchCustomer.getSelectedOption() == 10) //KonzernId
             || (cmbSearchCustomer.getSelectedOption() == 16) //Postbus
             || (cmbSearchCustomer.getSelectedOption() == 12) //Business-Type
             || (cmbSearchCustomer.getSelectedOption() == 15) //Postcode
            )
             txtSearchingFor.setAllowOnlyDigits(true);
          else
            {
              txtSearchingFor.setAllowOnlyDigits(false);
              if (cmbSearchCustomer.getSelectedOption() == 0) //Customer-Id
                 txtSearchingFor.setUppercase(true);
            }
       }
    });

    cmbSearchOption = new CustomerTableModel.SearchOptionCmbModel().createComboBox();
    cmbSearchOption.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cmbSearchOption.addActionListener( new ActionListener()
    {
    public void actionPerformed(ActionEvent e)
      {
       setSelectionChanged(true);           //mark that customerseach has change -> setSelected not normal.
      }
    });

    txtSearchingFor = new JABSStringTextField();
    txtSearchingFor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Limits the search text to 40 characters, whatever getMaxLength returns for a row.
    txtSearchingFor.setNoOfChars(40);
    txtSearchingFor.setNotNull(false);

    txtSearchingFor.addKeyListener(new KeyAdapter()                     //Enter starts the search
      {
      public void keyReleased(KeyEvent e)
        {
          // Key code 10 is KeyEvent.VK_ENTER, so pressing Enter in the field starts the search.
          if (e.getKeyCode() == 10)
            {
              btnFind_actionPerformed();
            }
          // Every key release is consumed here, not only Enter.
          e.consume();
        }
      });

    cbShowOnly = new JABSCheckBox();
    cbShowOnly.setText(res2.getString("lblOnlyShow"));                   // or all customers (no restrictions)
    // The show-only options are chosen from the search field's filters in a fixed priority. A
    // debtor search gives 2, a not-debtors or master-account filter gives 3, and a
    // customer-related filter of 4 or 5 gives that same value. In each of these cases the group is
    // locked. With none of these filters the group defaults to 2 and stays editable.
    cbShowOnly.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
        {
         setSelectionChanged(true);           //mark that customerseach has change -> setSelected not normal.
         if( cbShowOnly.isSelected() )
           {
            if( ((JABSCustomerSearchField)searchField).isSearchForDebtor() )
              {
               rbShowOnly.setSelectedValue(2);
               rbShowOnly.setEnabled(false);
              }
            else
            if( ((JABSCustomerSearchField)searchField).isFilterForNotDebtors() )
              {
               rbShowOnly.setSelectedValue(3);
               rbShowOnly.setEnabled(false);
              }
            else
            if( ((JABSCustomerSearchField)searchField).isFilterForMasterAccount() )
              {
               rbShowOnly.setSelectedValue(3);
               rbShowOnly.setEnabled(false);
              }
            else
              if(((JABSCustomerSearchField)searchField).getFilterForCustomerRelated() == 4)     //Kash-Customer
                {
                 rbShowOnly.setSelectedValue(4);
                 rbShowOnly.setEnabled(false);
                }
              else
                if(((JABSCustomerSearchField)searchField).getFilterForCustomerRelated() == 5)     //Garment-Customer
                  {
                   rbShowOnly.setSelectedValue(5);
                   rbShowOnly.setEnabled(false);
                  }
                else
                  {
                   rbShowOnly.setSelectedValue(2);                                         // on default select the Option show only 'Project/Order'
                   rbShowOnly.setEnabled(true);
                  }
           }
          else
           {
             // Unticking the box both locks the radio group and clears its selection, so an old
             // choice cannot be saved or printed.
             rbShowOnly.setEnabled(false);
             rbShowOnly.setSelectedValueNone();
           }
        }
    });

    // The checkbox listener above refers to this group, but it only runs after this line has
    // created it.
    rbShowOnly = new CustomerTableModel.ShowOnlyRBBtnGroup().createABSRBBtnGroup();
    // Any property change of the group marks the dialog's selection as changed.
    rbShowOnly.addPropertyChangeListener(new PropertyChangeListener()                                      // Save changes
    {
      public void propertyChange(PropertyChangeEvent evt)
       {
       setSelectionChanged(true);           //mark that customerseach has change -> setSelected not normal.
       }
       });

    lblSelect = new JLabel();
    lblSelect.setText(res2.getString("lblSelect"));

    rbSelectCust = new CustomerTableModel.SelectCustRBBtnGroup().createABSRBBtnGroup();
    rbSelectCust.addPropertyChangeListener(new PropertyChangeListener()                                      // Save changes
    {
      public void propertyChange(PropertyChangeEvent evt)
       {
        setSelectionChanged(true);           //mark that customerseach has change -> setSelected not normal.
       }
       });

    jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);

     // This must come last because it sets values on controls created above. It touches cbActive
     // only if createAddToolPanel has already built it.
     fillDefaultsForControls();

  }

  protected void initialiseOutputControls()
  {
    super.initialiseOutputControls();
    // Uses the base bundle res, not res2, for the Find button's text.
    btnFind.setText(res.getString("btnSearch"));                // change the button text

  }

  /**
   * Lays out the dialog on rows counted from 1. The business-unit row is added only when
   * showBUSelection is true. Without it, line1 is 1, line2 is 2, and the reload button lands on
   * row 4.
   */
  public void paint_searchDialog()                                                   //routine to place the fields you want
  {
    int         index = 1;
    JPanel      p;

    if ( showBUSelection() )
      {
        // The business-unit label takes a full row of its own, so index is advanced before the
        // controls of that section are added on the next row.
        myPanel.addFilledComponent(lblBusinessUnit, index++, 1, 5, 1, 2);
        myPanel.addComponent(cbOnlyCustFrom, index, 1, 1, 1);
        myPanel.addComponent(cmbFromBU, index, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        p = new JPanel();
        p.add(lblBUFunction);
        p.add(cmbBUFunction);
        myPanel.addComponent(p, index++, 3, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
      }

    int         line1 = index;
    // line1
    myPanel.addComponent(cmbSearchCustomer, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
    myPanel.addComponent(cmbSearchOption, index, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.3, 1.0);
    myPanel.addComponent(txtSearchingFor, index++, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.4, 1.0);

    int         line2 = index;
    //line2 checkBox and 4 radio Buttons
    myPanel.addComponent(cbShowOnly, index++, 1);
    // Show-only buttons 2 to 5 each get their own row below the checkbox, indented 10 pixels to
    // the left.
    myPanel.addComponent(rbShowOnly.getRBButton(2), index++, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,2));
    myPanel.addComponent(rbShowOnly.getRBButton(3), index++, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,2));
    myPanel.addComponent(rbShowOnly.getRBButton(4), index++, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,2));
    myPanel.addComponent(rbShowOnly.getRBButton(5), index++, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,10,2,2));

    // The customer-type group goes back to line2 and uses column 3, so its three buttons share
    // rows with the checkbox and the first show-only buttons.
    index = line2;
    myPanel.addAnchoredComponent(lblSelect, index, 2, GridBagConstraints.EAST);
    myPanel.addComponent(rbSelectCust.getRBButton(1), index++, 3);
    myPanel.addComponent(rbSelectCust.getRBButton(2), index++, 3);
    myPanel.addComponent(rbSelectCust.getRBButton(3), index++, 3);

    //OK, Cancel, reload, search
    index = line1;
    // The find/stop panel starts at line1 and spans three rows, and the reload button is placed
    // just below it.
    myPanel.addFilledComponent(find_stop_Panel, index, 5, 1, 3, 1);
    myPanel.addFilledComponent(btnReload, index + 3, 5, 1, 1, 1);

  } //paint_SearchDialog

  public void requireFocus()
  {
    // Only grabs focus once the text field exists, so a call before initialiseInputControls does
    // nothing.
    if (txtSearchingFor != null)
      txtSearchingFor.grabFocus();
  }

  /**
   * Sets the startup state. The business-unit defaults come first, then the column and operator
   * from the last saved criteria if one was restored, and then fixed defaults for the checkbox and
   * radio groups.
   */
  protected void fillDefaultsForControls()             //fill default values driven by behavior
  {
   // Search Panel
   // first Line defaults:
   cbOnlyCustFrom.setSelected(true);
   cmbFromBU.setSelectedItem(ABSSettings.getCurrentBusinessUnit());

   //restore last selection criteria
   restoreLastSelectionCriteria();

   // Only the first condition is used here. A placeholder entry leaves the static defaults
   // unchanged.
   if( defaultSelectionCriteria != null )
     {
       SelectionCriteria.ConditionObject     co = (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(0);
       if( !co.field.equals("noFirstRestriction") )
         {
           defaultSearchConditionNr =((CustomerTableModel)tblSearchResultsModel).getColumnIndex(co.field);         //remember for sorting one  field
           defaultSearchOption = co.relOperator;
         }
   }

    cmbSearchCustomer.setSelectedOption(defaultSearchConditionNr);
    // An operator of 0 is replaced by 11, so the first dialog opened in a JVM, where the static is
    // still 0, shows option 11.
    cmbSearchOption.setSelectedOption((defaultSearchOption == 0) ? 11 : defaultSearchOption);

    // second line defaults:
    cbShowOnly.setSelected(false);                                   // or all customers (no restrictions)
    // The radio group is locked because the show-only checkbox has just been unticked.
    rbShowOnly.setEnabled(false);
    rbSelectCust.setSelectedValue(1);

    // Saved grid controls are applied only once both cbActive and gridInfo exist.
    if (cbActive != null)
        if(gridInfo != null)
            gridInfo.setSavedControls(this);
  }

  /**
   * With true, the dialog is forced to "show only" with value 3 and both controls are locked. With
   * false, the checkbox is unlocked and the group is set to 0 but stays disabled.
   */
  protected void setFilterOnlyForMasterAccounts(boolean onlyMasterAccounts)
  {
    if(onlyMasterAccounts)
      {
       cbShowOnly.setSelected(true);
       cbShowOnly.setEnabled(false);
       rbShowOnly.setEnabled(false);
       rbShowOnly.setSelectedValue(3);
      }
    else
      {
      cbShowOnly.setSelected(false);
      cbShowOnly.setEnabled(true);
      rbShowOnly.setEnabled(false);
      rbShowOnly.setSelectedValue(0);             //all customers
      }
  }

  /**
   * Selects the given customer-type value, for example 1 or 2, and sets whether the user may
   * change it.
   */
  protected void setFilterForCustomersType(boolean enable, int custType)        //set 1 to "alle Kunden",  2 to Garmentkunden....
  {
    rbSelectCust.setSelectedValue(custType);
    rbSelectCust.setEnabled(enable);
  }

  /**
   * Returns false here, so paint_searchDialog leaves out the business-unit row unless a subclass
   * overrides this method.
   */
  protected boolean showBUSelection()
   {
     return false;
   }

  /**
   * Restores the screen from defaultSelectionCriteria using the four fixed positions written by
   * saveUserSelections, and does nothing if no criteria were restored.
   */
  protected void mapSelectionCriteriaToScreen()
  {
   if( defaultSelectionCriteria == null)
     return;                               //No restoring, no action
   // Search Panel
   // first Line defaults:
   SelectionCriteria.ConditionObject     co = (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(0);
   if( !co.field.equals("noFirstRestriction") )
     {
       int     modelRowInComboModel =((CustomerTableModel)tblSearchResultsModel).getColumnIndex(co.field);
       cmbSearchCustomer.setSelectedOption(modelRowInComboModel);
       cmbSearchOption.setSelectedOption(co.relOperator);
       // The value is cast to String, so the first condition must hold text whenever it is not the
       // placeholder.
       txtSearchingFor.setText((String)co.value);
     }

   // The show-only state is restored only when the search field imposes no master-account,
   // not-debtor or debtor filter. This way, values locked by the restrict* methods are not
   // overwritten.
   if( (!((JABSCustomerSearchField)searchField).isFilterForMasterAccount())   &&
       (!((JABSCustomerSearchField)searchField).isFilterForNotDebtors())      &&
       (!((JABSCustomerSearchField)searchField).isSearchForDebtor())
      )
     {
     // Search Panel
     // second line defaults:
      co = (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(1);
      cbShowOnly.setSelected((Boolean)co.value);                          // or all customers (no restrictions)
      // The radio value at index 2 is restored only when the saved checkbox was ticked. Otherwise
      // the group keeps its default state.
      if( cbShowOnly.isSelected() )
        {
        rbShowOnly.setEnabled(true);
        co = (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(2);
        rbShowOnly.setSelectedValue((Integer)co.value);                   // project/order
        }

     }
   // The customer type at index 3 is restored only when the search field sets no PWB filter (null)
   // and no garment filter.
   if( (((JABSCustomerSearchField)searchField).isFilterForPWB() == null) &&
       (!((JABSCustomerSearchField)searchField).isFilterForGarmentCustomers()))
     {
      // customer type selection
      co = (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(3);
      rbSelectCust.setSelectedValue((Integer)co.value);                    //or... garment-Customers
     }
  } //mapSelectionCriteriaToScreen


  /**
   * Sets the active checkbox and decides whether the user may change it. With a filter map from
   * the calling dialog, the box is locked if "filterForActive" or "filterForActiveFlag" is true,
   * and a missing key counts as false. For example, {filterForActive: true} locks it. Without a
   * map, the box is locked whenever it is selected.
   */
  public void restrictForActive(boolean selected)
    {
        this.cbActive.setSelected(selected);
        HashMap<String, Boolean>    filters;
        boolean                     dlgFilterForActive;
        boolean                     dlgFilterForActiveFlag;
        filters = ((JABSCustomerSearchField)searchField).getCallingDialogFilters();
        if(filters != null)
          {
            dlgFilterForActive     = filters.get("filterForActive")     != null ? filters.get("filterForActive").booleanValue()     : false;
            dlgFilterForActiveFlag = filters.get("filterForActiveFlag") != null ? filters.get("filterForActiveFlag").booleanValue() : false;
            cbActive.setEnabled(!dlgFilterForActive && !dlgFilterForActiveFlag);
          }
        else
            cbActive.setEnabled(!selected);
    }

  /**
   * A locked checkbox counts as no user choice, even when it is ticked.
   */
  public boolean userSelectedToSearchForActive()
   {
     return(this.cbActive.isEnabled() && this.cbActive.isSelected());
   }

  /**
   * Restricting to inactive customers unticks and locks the active checkbox. Lifting the
   * restriction ticks it again and unlocks it.
   */
  public void restrictForInactive(boolean restricted)
    {
   // only inactive
     if(restricted)
       {
        cbActive.setSelected(false);
        cbActive.setEnabled(false);
       }
     else
       {
       cbActive.setSelected(true);
       cbActive.setEnabled(true);
       }              //no filterForInactive-filterflag in SearchField

    }

  /**
   * Only disables button 1 of the group, and only when the argument is true. False changes
   * nothing.
   */
  public void restrictForNotDebtors(boolean restricted)
   {
     if(restricted)
       rbShowOnly.getRBButton(1).setEnabled(false);             // Project/Order
   }

  /**
   * null frees the group and selects 1. true locks it on 3, and false locks it on 2.
   */
  public void restrictForPWB(Boolean  type)                                                               // null, false, true
    {
     if(type == null)
       {
        rbSelectCust.setEnabled(true);
        rbSelectCust.setSelectedValue(1);
       }
     else
       {
       rbSelectCust.setEnabled(false);
       if(type == true)
         rbSelectCust.setSelectedValue(3);
         else
        rbSelectCust.setSelectedValue(2); //false
       }
    }

  /**
   * Returns null when the group is locked or set to 1 or 2. Otherwise it returns true only for 3,
   * so any other value, such as none, gives false.
   */
  public Boolean userSelectedToRestrictOnPWB()
   {
    if( (!rbSelectCust.isEnabled()) ||
         (rbSelectCust.getSelectedValue() ==1 ) ||
         (rbSelectCust.getSelectedValue() ==2 ))
       return null;
    return (rbSelectCust.getSelectedValue() == 3);
   }

  /**
   * Returns true only when the group is enabled and set to 2.
   */
  public boolean userSelectedToRestrictOnGarmentCustomers()
     {
      if( (!rbSelectCust.isEnabled()) ||
           (rbSelectCust.getSelectedValue() == 1 ) ||
           (rbSelectCust.getSelectedValue() == 3 ))
       return false;
      return (rbSelectCust.getSelectedValue() ==2 );
   }

  /**
   * Locks the dialog on show-only value 2 when restricted. Otherwise it unlocks the checkbox,
   * unticks it and clears the radio selection.
   */
  public void restrictForSearchDebtor(boolean restricted)
    {
     if( restricted )
       {
        cbShowOnly.setSelected(true);
        cbShowOnly.setEnabled(false);
        rbShowOnly.setEnabled(false);
        rbShowOnly.setSelectedValue(2);
       }
     else
       {
       cbShowOnly.setEnabled(true);
       cbShowOnly.setSelected(false);
       rbShowOnly.setSelectedValueNone();
       }
     }

  /**
   * Like the other userSelected* checks, this is false whenever the checkbox is locked, so forced
   * filters are not reported as the user's choice.
   */
  public boolean userSelectedToSearchForDebtor()
  {
    return (cbShowOnly.isEnabled() && cbShowOnly.isSelected() && rbShowOnly.getSelectedValue() == 2);
  }

  /**
   * Same pattern as restrictForSearchDebtor, but locks on value 3.
   */
  public void restrictForMasterAccount(boolean restricted)
  {
    if( restricted )                                        // only Masteraccounts
      {
       cbShowOnly.setEnabled(false);
       cbShowOnly.setSelected(true);
       rbShowOnly.setEnabled(false);
       rbShowOnly.setSelectedValue(3);
      }
    else
      {
      cbShowOnly.setEnabled(true);
      cbShowOnly.setSelected(false);
      rbShowOnly.setSelectedValueNone();
      }
  }

  public boolean userSelectedToSearchForMasterAccount()
   {
    return (cbShowOnly.isEnabled() && cbShowOnly.isSelected() && rbShowOnly.getSelectedValue() == 3);
   }

  /**
   * Returns true for every input, so no field check ever blocks the search.
   */
  protected boolean checkAllFields()
   {
    boolean returnValue = true;
    return returnValue;
   }

  /**
   * The tool panel holds only the active checkbox. It starts from the search field's filter and is
   * then overridden by the saved settings file, if one can be read.
   */
  protected void createAddToolPanel()
  {
      addToolPanel = new JPanel();
      this.cbActive = new JABSCheckBox();
      cbActive.setText(res2.getString("cbOnlyActiveCust"));
      cbActive.setName("cbActive");
      cbActive.setSelected(searchField.isFilterForActive());
      loadCheckboxOnlyActiveCustomers();
      // Each click copies the checkbox state into the search field's filter and writes it to the
      // settings file, so the choice is kept for the next dialog.
      cbActive.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent){
              if (cbActive.isSelected())
              {
                  searchField.setFilterForActive(true);
                  cbActive.setSelected(true);
              }
              else {
                  searchField.setFilterForActive(false);
                  cbActive.setSelected(false);
              }
              cbActive.setEnabled(true);
              saveCheckboxOnlyActiveCustomers();
          }
      });
      addToolPanel.add(cbActive);
  }

    /**
     * No east panel is built, so no load buttons are shown.
     */
    protected void paintLoadButtonsAtEast()
    {
         //STC_TO_DO: Load functions is currently not supported
        eastPanel = null;
    }

    @Override
    public String getPrintTitle()
    {
        return "Customer search results";
    }

    @Override
    public ArrayList getHeaderForPrint()                       //search criteria
        {
            ArrayList<ABSPrintGridHeaderRow>      headerRows = new ArrayList<ABSPrintGridHeaderRow>();

            if((this.cmbSearchCustomer.getSelectedOption() >= 0) &&
             (this.cmbSearchOption.getSelectedOption() >= 0) &&
             (this.txtSearchingFor.getText() != null) &&
             !this.txtSearchingFor.getText().trim().equals(""))

                 {
                 ABSPrintGridHeaderRow      headerRow = new ABSPrintGridHeaderRow(
                                                                            new CustomerTableModel.SearchCustomerCmbModel().getOptionText(cmbSearchCustomer.getSelectedOption()) + ":",
                                                                            new CustomerTableModel.SearchOptionCmbModel().getOptionText(cmbSearchOption.getSelectedOption()),
                                                                            this.txtSearchingFor.getText()
                                                                          );
                 headerRows.add(headerRow);
                 }
             if(this.cbShowOnly.isSelected())
                {
                  ABSPrintGridHeaderRow      headerRow = new ABSPrintGridHeaderRow(
                                                                                    cbShowOnly.getText() + ":",
                                                                                    rbShowOnly.getRBButton(rbShowOnly.getSelectedValue()).getAccessibleContext().getAccessibleName()
                                                                                  );
                  headerRows.add(headerRow);
                }
            if(this.rbSelectCust.getSelectedValue() != 1)
               {
                 ABSPrintGridHeaderRow      headerRow = new ABSPrintGridHeaderRow(
                                                                                  lblSelect.getText() + ":",
                                                                                  rbSelectCust.getRBButton(rbSelectCust.getSelectedValue()).getAccessibleContext().getAccessibleName()
                                                                                 );
                 headerRows.add(headerRow);
               }
         return headerRows;
        }

    @Override
    public ArrayList getControlsToSaveForDefaultTableModel()
        {
            // Only cbActive is saved for the table model, and only once createAddToolPanel has
            // created it.
            ArrayList controls = new ArrayList();
            if(cbActive != null)
               controls.add(cbActive);
            return controls;
        }

    @Override
    protected void configureTable()
    {
        // The results start out sorted on column 0 before any search sets another column.
        tblSearchResults.addSortCriteria(0, true, false);
    }

    /**
     * Writes the checkbox state as one serialized Boolean to a file named after the runtime class,
     * so each subclass gets its own file. If writing fails, nothing is saved and the user is not
     * told.
     */
    private void saveCheckboxOnlyActiveCustomers()
    {
        FileOutputStream f = null;
        ObjectOutputStream s = null;
        try
        {
            f = new FileOutputStream(getFileFolder()+getClass().getName()+".settings");
            s = new ObjectOutputStream(f);
            s.writeObject(cbActive.isSelected());
        } catch (IOException e){
        }
        finally {
            // The object stream is closed before the file stream it wraps, and an error while
            // closing is ignored.
            try {
                if (s != null)
                    s.close();
                if (f != null)
                    f.close();
            } catch (IOException e) {
            }
        }
    }
    /**
     * Reads back the single Boolean written by saveCheckboxOnlyActiveCustomers and applies it to
     * both the search field and the checkbox. A missing or unreadable file throws an IOException,
     * which is caught, so the earlier state stays.
     */
    private void loadCheckboxOnlyActiveCustomers()
    {
        FileInputStream f = null;
        ObjectInputStream s = null;
        try
        {
            f = new FileInputStream(getFileFolder()+getClass().getName()+".settings");
            s = new ObjectInputStream(f);
            boolean isSelected = (Boolean) s.readObject();
            searchField.setFilterForActive(isSelected);
            cbActive.setSelected(isSelected);
        } catch (IOException | ClassNotFoundException e)
        {
        }
        finally {
            try {
                if (s != null)
                    s.close();
                if (f != null)
                    f.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * After the base teardown, the search field's active filter is reset to false. The saved
     * settings file still brings the checkbox back the next time the dialog is built.
     */
    @Override
    public void actionDestroy()
    {
        super.actionDestroy();
        searchField.setFilterForActive(false);
    }
}
