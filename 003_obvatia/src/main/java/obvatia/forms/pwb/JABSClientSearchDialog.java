/*
 * Runs the search dialog that a client search field opens, letting the user limit results to one
 * customer or search across all of them. initialiseInputControls creates the radio buttons,
 * customer field and active check box that paint_searchDialog lays out and the other methods read,
 * so it must run first. show copies the owning field's preset customer into these controls, and
 * the item and action listeners keep the Find button and the searchable column list in step with
 * the customer choice. createSelectionCriteria starts from the field's own filters and adds the
 * typed text condition plus a business-unit condition.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;

public class JABSClientSearchDialog extends JABSExclusiveSearchDialog implements ItemListener, ActionListener
{
    private transient ABSResourceBundle res;

    public JABSClientSearchDialog(JABSSearchField searchField)
    {
        this(searchField,null);
    }

    public JABSClientSearchDialog(JABSSearchField searchField,JFrame jFrame)
    {
        super(searchField,jFrame);
    }

    /**
     * Also loads res, which every later label and list entry depends on. The customer field gets
     * at most one filter, tried in this order: the internal business-unit id if positive, else the
     * business-unit flag if the processing/invoicing id is positive, else the internal-process
     * filter when the plant has the INTERNALCALC module.
     */
    public void initialiseInputControls()
    {
        super.initialiseInputControls2();
        res = ABSResourceBundle.getBundle("Client_Res");
        boolean hasINTERNALCALC = false;
        try
        {
          // If the module lookup throws, the error is handled and hasINTERNALCALC stays false, so
          // only the first two filters can apply.
          hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        }
        catch(Exception e)
        {
          ExceptionHandler.handle(e);
        }

        rbCustomer = new JABSRadioButton();
        rbCustomer.setText(res.getString("rbCustomer_Text"));
        rbCustomer.addItemListener(this);

        rbAll = new JABSRadioButton();
        rbAll.setText(res.getString("rbAll_Text"));
        rbAll.addItemListener(this);

        srfCustomer = new JABSCustomerSearchField();
        if (((JABSClientSearchField)searchField).getFilterForProcessingOrInvoiceingOrInternalBU() > 0)
            srfCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(((JABSClientSearchField)searchField).getFilterForProcessingOrInvoiceingOrInternalBU());
          else
            if (((JABSClientSearchField)searchField).getFilterForProcessingOrInvoiceingBU() > 0)
                srfCustomer.setFilterForBusinessUnit(true);
              else
                if (hasINTERNALCALC)
                  srfCustomer.setFilterCustActivitiesInternalProcessBU(ABSSettings.getCurrentBusinessUnit().getID());
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.addActionListener(this);

        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblOnly_active"));
        cbActive.setSelected(true);

        // The group makes the two radio buttons mutually exclusive, so clearing one selects the
        // other and itemStateChanged can treat "not customer" as "all".
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbCustomer);
        bg.add(rbAll);

        rbCustomer.setSelected(true);
    };

    public void paint_searchDialog()
    {

          myPanel.addComponent(rbCustomer,1,1);
          myPanel.addComponent(srfCustomer,1,2,3,1,17,2);
          myPanel.addComponent(cbActive,1,5);
         myPanel.addComponent(rbAll,2,1);
         myPanel.addFilledComponent(scrollPane,3,2,1,3,1);
         myPanel.addComponent(btnRelationalOp.getRBButton(2),3,3);
         myPanel.addComponent(btnRelationalOp.getRBButton(1),4,3);
         myPanel.addFilledComponent(txtStartsWith,3,4,2);
         myPanel.addFilledComponent(txtContains,4,4,2);

         myPanel.addComponent(find_stop_Panel,4,5,1,2,13,1);

         scrollPane.grabFocus();
    }


    /**
     * Operator 12 with the contains text is the default; choosing relational button 2 switches to
     * 11 with the starts-with text. For example, starts-with "Ab" adds a condition with operator
     * 11 and value "Ab", while blank or all-space text adds no text condition at all. The
     * business-unit condition is added in every case.
     */
    public SelectionCriteria createSelectionCriteria()
    {
        SelectionCriteria sc = searchField.createSelectionCriteriaFromFilters();

        // 12 = contains, 11 = starts with
        int relationalOp = 12;
        String strValue = txtContains.getText();

        if(btnRelationalOp.getSelectedValue()==2)
        {
            relationalOp = 11;
            strValue = txtStartsWith.getText();
        }
        if (strValue!=null && !strValue.trim().equals(""))
        {
          // The selected list index is turned into a property by the field, so the list entries
          // and the field's index mapping must stay in the same order.
          String columnProperty =  ((JABSExclusiveSearchField)searchField).getPropertyNameForListIndex(columnSelectionList.getSelectedIndex());
            sc.addCondition(columnProperty,relationalOp,strValue,9);
        }
        sc.addCondition("DefaultBusinessUnitAndProcessingAndInvoice",1,Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()),9);

        return sc;
    }

    /**
     * A fixed length of 120 is returned whatever the content.
     */
    protected int getItemLengthToDisplay()
    {
        return 120;
    }

    public void initialiseOutputControls()
    {
         jScrollPane1.setPreferredSize(new Dimension(600,200));

      super.initialiseOutputControls();
      btnStop.setRequestFocusEnabled(false);
    }

    public boolean isFilterForCustomer()
    {
        return rbCustomer.isSelected() && srfCustomer.getSelectedCustomer()!=null;
    }

    public Customer getCustomerFilter()
    {
        return srfCustomer.getSelectedCustomer();
    }

    public boolean isFilterForActive()
    {
        return cbActive.isSelected();
    }

    public void setFilterForActive(boolean active)
    {
        cbActive.setSelected(active);
    }

    public void setFilterForActiveVisible(boolean visible)
    {
        cbActive.setVisible(visible);
    }

    /**
     * A customer preset on the field locks the dialog to that customer: both radio buttons and the
     * customer field are disabled. Find is enabled only when a customer is known or "all" is
     * selected. When the field filters for active records, the check box is forced on and hidden
     * so the user cannot turn that filter off.
     */
    public void show()
    {
        JABSClientSearchField csf = (JABSClientSearchField)searchField;
        Customer customer = csf.getCustomerToFilterFor();
        rbCustomer.setSelected(customer!=null);
        rbCustomer.setEnabled(customer == null);
        rbAll.setEnabled(customer == null);
        srfCustomer.setPersistentObject(customer);
        srfCustomer.setEnabled(customer == null);
        btnFind.setEnabled(customer != null || rbAll.isSelected());
        if (searchField.isFilterForActive())
        {
          cbActive.setSelected(true);
          cbActive.setVisible(false);
        }
        super.show();
    }

    /**
     * Switching to "all" also clears the chosen customer, so isFilterForCustomer then returns
     * false even though a customer had been picked.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if(rbCustomer.isSelected())
        {
            srfCustomer.setEnabled(true);
            btnFind.setEnabled(srfCustomer.getSelectedCustomer() != null);
        }
        else
        {
            srfCustomer.setEnabled(false);
            srfCustomer.setPersistentObject(null);
            btnFind.setEnabled(true);
        }

    }

    /**
     * Choosing a customer rebuilds the searchable columns: three entries always, plus admin and
     * room number only when the customer's residential settings report zero customer clients,
     * giving five entries in that case.
     */
    public void actionPerformed(ActionEvent e)
    {
        btnFind.setEnabled(srfCustomer.getSelectedCustomer() != null || rbAll.isSelected());
        if(srfCustomer.getSelectedCustomer() != null)
        {
          Customer cust = srfCustomer.getSelectedCustomer();
          try
          {
            CustomerResidentialSettings crs = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(cust.getID());
            columnSelectionModel.removeAllElements();
            columnSelectionModel.addElement(res.getString("Search_Name"));
            columnSelectionModel.addElement(res.getString("Full_Name"));
            columnSelectionModel.addElement(res.getString("Number"));
            if(crs.getCustomerClients()==0)
            {
              columnSelectionModel.addElement(res.getString("Admin_Number"));
              columnSelectionModel.addElement(res.getString("Room_Number"));
            }

            // Selecting the first entry gives createSelectionCriteria a valid index right after
            // the list is rebuilt.
            columnSelectionList.setSelectedIndex(0);
          }
          catch(Exception ex)
          {
            ExceptionHandler.handle(ex);
          }
        }
    }

    /**
     * The empty body means no sort criteria are updated here.
     */
    protected void updateSortCriterias() {
    }

      /******** Overriden methods **************/
      protected void configureTable()
      {
            // Results are sorted by column 6 and then by column 0.
            tblSearchResults.addSortCriteria(6,true,false);
            tblSearchResults.addSortCriteria(0,true,true);
      }

      /**
       * The collection is returned as it is, with no rows added to fit the model.
       */
      public ArrayList enlargeCollectionToFitModel(ArrayList dataArray)
      {
            return dataArray;
      }

      private JABSRadioButton  rbCustomer;
      private JABSRadioButton  rbAll;

      private JABSCustomerSearchField srfCustomer;


      private JABSCheckBox cbActive;

}
