/*
 * Data-entry form for returning non-unique items from a customer to stock: a toolbar with
 * save-and-exit and exit buttons sits above a ReturnNonUniqueFromCustomerToStockPanel that
 * validates and saves. With a parent stock item set, exiting refreshes the owning transaction
 * table, reloads that item into the stock-quantities view and hides the frame. Without one,
 * exiting or saving clears the fields so another entry can begin.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Form for returning non-unique items from a customer to stock.
 */

public class ReturnNonUniqueFromCustomerToStockForm extends JDataEntryPanel
{
  private ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnNonUniqueFromCustomerToStock_Res");
  /**
   * Stock item the return is recorded against; when null, the form works standalone and resets
   * itself instead of closing.
   */
  private StockDefinitionPerItem parentObject;

  private JABSButton btnSaveAndExit;
  private JABSExitButton btnExit;

  /**
   * Table whose owning JStockQuantitiesPerProductSize view is reloaded on exit; it is only used
   * when parentObject is set.
   */
  private StockTransactionsTable stockTransactionsTable;  

  public ReturnNonUniqueFromCustomerToStockForm(Frame f)
  {
    // Delegates with no table and no parent item, which gives the standalone mode.
    this(null, f, null);
  }

  public ReturnNonUniqueFromCustomerToStockForm(StockTransactionsTable stockTransactionsTable, Frame f, StockDefinitionPerItem itemsFree)
  {
    super(0, f, "", false);
    setTitle(res.getString("titleReturnNonUniqueFromCustomer"));
    this.stockTransactionsTable = stockTransactionsTable;
    setParentObj(itemsFree);
  }
  
  /**
   * Also passes the item to the presentation panel, so the cast needs absPresentationObject to
   * already be the panel made by createPresentationObject.
   */
  public void setParentObj(StockDefinitionPerItem parentObject)
  {
    this.parentObject = parentObject;
    ((ReturnNonUniqueFromCustomerToStockPanel) absPresentationObject).setParentObject(parentObject);
  }

  /**
   * Stacks the title, then the toolbar, then the presentation panel pinned north in centerPanel2,
   * all inside the scrollable viewport. addToolBar must run before toolBar is added, and
   * absPresentationObject is assigned here.
   */
  protected void jbInit()
  {
    JPanel panel1 = new JPanel();
    panel1.setLayout(new BorderLayout());
    panel1.add(titleLabel, BorderLayout.NORTH);

    JPanel panel2 = new JPanel();
    panel2.setLayout(new BorderLayout());

    addToolBar();
    panel2.add(toolBar, BorderLayout.NORTH);

    centerPanel2.setLayout(new BorderLayout());
    absPresentationObject = createPresentationObject();
    centerPanel2.add(absPresentationObject, BorderLayout.NORTH);
    panel2.add(centerPanel2);

    panel1.add(panel2, BorderLayout.CENTER);

    getViewport().setView(panel1);
  }

  public void addToolBar()
  {
    if (res == null)
      res = ABSResourceBundle.getBundle("ReturnNonUniqueFromCustomerToStock_Res");
    ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();

    btnSaveAndExit = new JABSButton(true);
    btnSaveAndExit.setText(res.getString("btnSaveAndExit"));
    btnSaveAndExit.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Yes.gif"));
    btnSaveAndExit.addActionListener(ev -> actionSaveAndExit());
    listToolBar.add(btnSaveAndExit);

    @SuppressWarnings("serial")
    AbstractAction closeAction = new AbstractAction("close")
    {
      public void actionPerformed(ActionEvent e) {actionExit();}      
    };

    btnExit = new JABSExitButton(true);
    btnExit.setTABTraverseable(false);
    // Binds Escape, on key release anywhere in the focused window, to the "close" action, which
    // calls actionExit just as a click on the button does.
    btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
    btnExit.getActionMap().put(closeAction.getValue(Action.NAME), closeAction);
    btnExit.setText(res.getString("btnExit"));
    btnExit.setTABTraverseable(false);
    btnExit.addActionListener(ev -> actionExit());
    listToolBar.add(btnExit);

    // refreshToolbar does nothing while toolBar is still null, so the caption set above stays
    // until a toolbar exists; the save button starts disabled.
    refreshToolbar(true);
    enableSaveButton(false);

    toolBar = new JABSScrollableToolBar(listToolBar);
  } 

  public void refreshToolbar(boolean exitVisible)
  {
    if (toolBar == null)
      return;
    // The button reads Exit when exitVisible is true and Cancel otherwise.
    String exitText = exitVisible ? res.getString("btnExit") : res.getString("btnCancel");
    btnExit.setText(exitText);
    btnExit.setABSText();
    toolBar.repaint();
  }

  public void enableSaveButton(boolean enabled)
  {
    btnSaveAndExit.setEnabled(enabled);
  }

  public void actionExit()
  { 
    // With a parent item the order matters. The transaction table is repopulated with its current
    // quality and start date. Then the item is reloaded by ID and mapped onto the parent view, and
    // its changed flag is cleared before the frame is hidden. Any failure leaves the frame open
    // and shows a dialog.
    if (parentObject != null)
    {
    	stockTransactionsTable.populate(stockTransactionsTable.getQuality(), stockTransactionsTable.getStartDate());
    		
      try
      {
        PersistentObject sdi = ((JStockQuantitiesPerProductSize) stockTransactionsTable.getParentPresentationObject()).load(parentObject.getID());
        
        ((JStockQuantitiesPerProductSize) stockTransactionsTable.getParentPresentationObject()).mapObjectToScreen(sdi);
        ((JStockQuantitiesPerProductSize) stockTransactionsTable.getParentPresentationObject()).setSomethingChanged(false);
        getParentFrame().setVisible(false);
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithDialog(ex, "");
      }     
    }
    else
    {
      absPresentationObject.clearAllFields();
      refreshToolbar(true);
      enableSaveButton(false);
    }
  }

  private void actionSaveAndExit()
  {
    // Nothing is saved or reset when validation fails. After a save, the form either exits to the
    // parent view or clears for the next entry, just as actionExit does.
    if (((ReturnNonUniqueFromCustomerToStockPanel) absPresentationObject).validateObject())
    {
      ((ReturnNonUniqueFromCustomerToStockPanel) absPresentationObject).actionSave();
      if (parentObject != null)
        actionExit();
      else
      {
        absPresentationObject.clearAllFields();
        refreshToolbar(true);
        enableSaveButton(false);
      }
    }
  }
  
  protected JABSPresentationObjectGeneric createPresentationObject()
  {
    // The panel gets this form's frame, and it gets this form as both its parent presentation
    // object and its parent dialog.
    ReturnNonUniqueFromCustomerToStockPanel returnNonUniqueFromCustomerPanel = new ReturnNonUniqueFromCustomerToStockPanel(getParentFrame());
    returnNonUniqueFromCustomerPanel.setParentPresentationObject(this);
    returnNonUniqueFromCustomerPanel.setParentDialog(this);
    returnNonUniqueFromCustomerPanel.setParentFrame(getParentFrame());
    returnNonUniqueFromCustomerPanel.setMode(1);
    return returnNonUniqueFromCustomerPanel;
  }

  protected void actionEnterPressed()
  {// no need of handler
  }

  public void enableKeyFields()
  {// no need of handler
  }

  public void firstKeyFieldGetFocus()
  {// no need of handler
  }

  public void firstModifiableFieldGetFocus()
  {// no need of handler
  }  
}
