/*
 * Shows a customer search field, a department filter and two client tables, and keeps them in step
 * as the user picks a customer or a department. Picking a customer reloads it from the application
 * server together with its residential settings. The settings' client count decides whether the
 * residential table or the private-person table is shown in the card panel, and that table
 * receives the customer. Department choices from the radio buttons or the combo go through
 * actionDepartmentSelected to the table chosen for the last loaded customer. The fields customer
 * and isResidential carry this state between events, and the inherited load, store, create and
 * remove hooks do nothing here.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JClients extends JABSPresentationObject
{
  private transient ABSResourceBundle res;

  protected JLabel lblCustomer;
  protected JABSCustomerSearchField srfCustomer;
  private JABSUserInstructionButton btnCustomerInstructions;
  
  private JLabel lblShow;
  private JABSRadioButton rbAllDepartments;
  private JABSRadioButton rbOnlyDepartment;
  private DepartmentComboBox cmbDepartment;
  private ClientTable clientTableResidential;
  private PrivateClientTable clientTablePrivatPerson;
  private JPanel cardTablePanel;
  /**
   * True when the last loaded customer's settings report 0 clients, and it picks the table that
   * receives department changes. It starts false, so department events before any customer go to
   * the private-person table, and clearing the customer does not reset it.
   */
  private boolean isResidential;

  /**
   * Card names used both when the tables are added to cardTablePanel and when one of them is
   * shown.
   */
  private static final String RESIDENTIAL_TABLE = "ResidentialTable";
  private static final String PRIVATEPERSON_TABLE = "PrivatePersonTable";

  private boolean hasInternalCalc;
  
  /**
   * Last customer reloaded from the server, or null. Its ID lets a repeated selection be skipped
   * and is passed to the department combo refresh.
   */
  private Customer customer;

  
  protected void mapObjectToScreen(PersistentObject o)
  {
  }

  protected void mapScreenToObject(PersistentObject o)
  {
  }

  public PersistentObject load(long oID)
  {
    return null;
  }

  public void store()
  {
  }

  public void create()
  {
  }

  public void remove()
  {
  }

  /**
   * Forwards the level to both tables, including the hidden card, so it must run after initialize
   * has created them.
   */
  public void setAccessLevel(int accessLevel)
  {
    super.setAccessLevel(accessLevel);
    clientTableResidential.setAccessLevel(accessLevel);
    clientTablePrivatPerson.setAccessLevel(accessLevel);
  }

  protected void initialize()
  {
    res = ABSResourceBundle.getBundle("Client_Res");

    MyActionListener myActionListener = new MyActionListener();
    MyItemListener myItemListener = new MyItemListener();

    //Pruefen, ob BU Internal Calc hat
    //Bestimme, ob das Modul Internal Calc in dieser BU eingestellt ist
    hasInternalCalc = false;
    // If the module lookup fails, the error is handled and hasInternalCalc stays false, so the
    // search field gets no internal-process filter.
    try
    {
      hasInternalCalc = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().
                                                                getPlant().getCode(),
                                                                "INTERNALCALC");
    }
    catch(Exception e)
    {
      ExceptionHandler.handle(e);
    }

    ABSGridBagPanel gbPanel = new ABSGridBagPanel();

    //Labels
    lblCustomer = new JLabel();
    lblCustomer.setText( res.getString( "Customer") );

    // Customer Karteikarte
    srfCustomer = new JABSCustomerSearchField();
    if (hasInternalCalc)
    {
      //Kunden nach interner Verarbeitung der aktuellen BU filtern
      srfCustomer.setFilterCustActivitiesInternalProcessBU( ABSSettings.getCurrentBusinessUnit().
                                                            getID());
    }
    srfCustomer.setFilterForDefaultBU(true);
    srfCustomer.setNotNull(true);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblCustomer.setLabelFor(srfCustomer);
    srfCustomer.addActionListener(myActionListener);
    srfCustomer.setCalledFromMainFrame(true);
    srfCustomer.setRememberLastCustomer(true);
    srfCustomer.setFilterForPWB(true);
    srfCustomer.setShowInstructions(true, this.getParentFrame(), true, "Client");
    srfCustomer.setFilterForDefaultBU(false);
    srfCustomer.setFilterForBusinessUnit(true);
    srfCustomer.setFilterForActive(false);
    srfCustomer.setChangeBackgroundColorOnInactive(true);
    srfCustomer.setShowInactiveWarnings(true);

    // Kundenanweisungs-Button
    btnCustomerInstructions = new JABSUserInstructionButton(this.getParentFrame(), "Client");
    btnCustomerInstructions.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
    btnCustomerInstructions.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnCustomerInstructions.showManualInfo(srfCustomer.getSelectedCustomer());
      }
    });
    // Stays disabled until a customer is loaded, when actionCustomerSelected enables it only if
    // that customer has an instruction.
    btnCustomerInstructions.setEnabled(false);
    
    lblShow = new JLabel();
    lblShow.setText(res.getString("lblShow_Text"));

    cmbDepartment = DepartmentComboBox.createComboBox();
    cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbDepartment.addItemListener(myItemListener);

    rbAllDepartments = new JABSRadioButton();
    rbAllDepartments.setText(res.getString("rbAllDepartments_Text"));
    rbAllDepartments.addItemListener(myItemListener);
    
    rbOnlyDepartment = new JABSRadioButton();
    rbOnlyDepartment.setText(res.getString("rbOnlyDepartment_Text"));
    rbOnlyDepartment.addItemListener(myItemListener);
    
    // The group makes the two radio buttons exclusive. Selecting All Departments below fires the
    // item listener before the tables exist, which is why actionDepartmentSelected checks them for
    // null.
    ButtonGroup bg = new ButtonGroup();
    bg.add(rbAllDepartments);
    bg.add(rbOnlyDepartment);
    rbAllDepartments.setSelected(true);
    
    clientTableResidential = new ClientTable(this.getParentFrame());
    clientTableResidential.setPreferredSize(new Dimension(300, 300));

    clientTablePrivatPerson = new PrivateClientTable(this.getParentFrame());
    clientTablePrivatPerson.setPreferredSize(new Dimension(300, 300));

    //Add global
    gbPanel.addComponent(lblCustomer,               1, 1);
    gbPanel.addComponent(srfCustomer,               1, 2, 2, 1);
    gbPanel.addComponent(btnCustomerInstructions,   1, 4, 1, 1);
    // An empty label filled horizontally takes up the spare width to the right of the customer
    // row.
    gbPanel.addFilledComponent(new JLabel(),        1, 5, 2, 1, 
                               GridBagConstraints.HORIZONTAL);

    gbPanel.addComponent(lblShow,                   2, 1);
    gbPanel.addComponent(rbAllDepartments,          2, 2);
    gbPanel.addComponent(rbOnlyDepartment,          3, 2);
    gbPanel.addComponent(cmbDepartment,             3, 3, 1, 1);

    // CardLayout shows one table at a time, and the first card added, the residential table, is
    // visible until a customer is chosen.
    cardTablePanel = new JPanel(new CardLayout());
    cardTablePanel.add(clientTableResidential, RESIDENTIAL_TABLE);
    cardTablePanel.add(clientTablePrivatPerson, PRIVATEPERSON_TABLE);

    setLayout(new BorderLayout());
    add(gbPanel, BorderLayout.NORTH);
    add(cardTablePanel, BorderLayout.CENTER);
  }

  protected void jbInit()
  {
    initialize();
  }
  
  /**
   * Returns -1 when no customer is selected in the search field.
   */
  public long getCustomerID()
  {
    if(srfCustomer.getSelectedCustomer() != null)
    {  
      return srfCustomer.getSelectedCustomer().getID();
    }
    else
    {
      return -1;
    }  
  }
  
  //Innere Klasse
  private class MyActionListener extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      // Only events from the search field are handled, and they pass its current selection, which
      // may be null when it was cleared.
      if (e.getSource() == srfCustomer)
        JClients.this.actionCustomerSelected(srfCustomer.getSelectedCustomer());
    }
  }


  private class MyItemListener implements java.awt.event.ItemListener
  {
    public void itemStateChanged(ItemEvent ie)
    {
      // DESELECTED events are ignored, so switching between the radio buttons is handled once, for
      // the button that becomes selected.
      if (ie.getStateChange() == ItemEvent.SELECTED)
      {
        if (ie.getSource() == rbOnlyDepartment)
        {
          // The combo is refreshed only when nothing is selected in it. customer may still be null
          // here if this radio button is picked before any customer is chosen; -1L is then passed,
          // as when the customer is cleared.
          if (cmbDepartment.getSelectedItem() == null)
          {
            cmbDepartment.setEnabled(true);
            // -1L is passed when no customer is loaded, the same value actionCustomerSelected uses
            // when the customer is cleared.
            cmbDepartment.refresh(customer != null ? customer.getID() : -1L);

            if(cmbDepartment.getSelectedItem() == null)
            {
              JClients.this.actionDepartmentSelected(null);
            }
          }
        }
        else if (ie.getSource() == rbAllDepartments)
        {
          // With All Departments the combo is disabled, refreshed with -1L, and the table is told
          // that no single department applies.
          cmbDepartment.setEnabled(false);
          cmbDepartment.refresh(-1L);
          JClients.this.actionDepartmentSelected(null);
        }
        else if (ie.getSource() == cmbDepartment)
        {
          JClients.this.actionDepartmentSelected((Department)cmbDepartment.getSelectedItem());
        }
      }
    }
  }

  /**
   * A null customer resets the combo and both tables and forgets the customer. Otherwise the
   * customer is reloaded, its residential settings are attached, the matching card is shown and
   * filled, and the filter is reset to All Departments.
   */
  private void actionCustomerSelected(Customer c)
  {
    try
    {
      if (c == null)
      {
        cmbDepartment.refresh(-1L);
        clientTableResidential.actionCustomerIsNull();
        clientTablePrivatPerson.actionCustomerIsNull();
        customer = null;
        return;
      }

      // Choosing the same customer again returns early, so the tables are not refilled and the
      // filter choice is kept.
      if (customer != null && customer.getID() == c.getID())
        return;

      customer = c;

      // Customer erneut laden
      customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(c.getID());

      customer.setCustomerResidentialSettings(ProxyAppServer.getInstance().
                                              getPWBMgr().getCustomerResidentialSettings(customer.
          getID()));

      // Example: a client count of 0 shows the residential card. A count of 1 also moves focus to
      // the combo and shows the private-person card, as does any other non-zero count.
      isResidential = (customer.getCustomerResidentialSettings().getCustomerClients() == 0);

      CardLayout cl = (CardLayout)(cardTablePanel.getLayout());

      if (customer.getCustomerResidentialSettings().getCustomerClients() == 1)
        cmbDepartment.requestFocus();


      if(isResidential)
      {
        cl.show(cardTablePanel, RESIDENTIAL_TABLE);
        clientTableResidential.actionCustomerSelected(customer);
      }
      else
      {
        cl.show(cardTablePanel, PRIVATEPERSON_TABLE);
        clientTablePrivatPerson.actionCustomerSelected(customer);
      }

      if (rbOnlyDepartment.isSelected())
        cmbDepartment.refresh(customer.getID());

      rbAllDepartments.setEnabled(true);
      // If Only Department was selected, this fires the item listener, which disables the combo
      // and refreshes it with -1L. So every successful selection ends with All Departments active.
      rbAllDepartments.setSelected(true);

      btnCustomerInstructions.setEnabled(btnCustomerInstructions.hasUserInstruction(customer));
    }

    catch (NoDataFoundException ndfe)
    {
      // When the server reports no data, a dialog is shown, the search field is emptied, and the
      // recursive call with null resets the combo, the tables and the stored customer.
      ExceptionHandler.handleWithDialog(ndfe,res.getString("Residential_Settings"));
      srfCustomer.setPersistentObject(null);
      actionCustomerSelected(null);
    }
    catch (Throwable thr)
    {
      ExceptionHandler.handleWithDialog(thr, res.getString("Error"));
    }

  }

  /**
   * Passes the department, or null, to the table for the current customer type, together with
   * whether Only Department is selected.
   */
  private void actionDepartmentSelected(Department dep)
  {
    if (isResidential)
    {
      if (clientTableResidential != null)
        clientTableResidential.actionDepartmentSelected(dep, rbOnlyDepartment.isSelected());
    }
    else
    {
      if (clientTablePrivatPerson != null)
        clientTablePrivatPerson.actionDepartmentSelected(dep, rbOnlyDepartment.isSelected());
    }
  }

  /**
   * Turns the search field back on so a customer can still be chosen.
   */
  public void enableCustomerFieldForReadOnly()
  {
    srfCustomer.setEnabled(true);
  }
}
