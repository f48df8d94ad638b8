/*
 * Shows the turnover groups of one product group at a time. A header combo picks an active product
 * group, read-only fields show the turnover group it carries in each role, and the grid lists the
 * products of that group. Every selection goes through LocalItemListener, which fills the fields
 * from the ProductGroup object, reloads the grid with product group and active filters, and sets
 * the Modify and Print buttons. The loan field is shown and filled only when the plant of the
 * current business unit has the RELATEDLOANBILLING module. Rows are edited in a dialog built
 * around JTurnoverGroupsPerProduct.
 */
package obvatia.forms.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.models.billing.TurnoverGroupsPerProductTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableColumnModel;

public class TurnoverGroupsPerProductTable extends JABSTablePanel 
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("TurnoverGroup_Res");

  private JLabel lblProductGroup;
  private ProductGroupComboBox cmbProductGroup;
  private JLabel lblRent;
  private JABSRedisplayField txtRent;
  private JLabel lblWash;
  private JABSRedisplayField txtWash;
  private JLabel lblReplace;
  private JABSRedisplayField txtReplace;
  private JLabel lblSales;
  private JABSRedisplayField txtSales;
  private JLabel lblLoss;
  private JABSRedisplayField txtLoss;
  private JLabel lblAdvance;
  private JABSRedisplayField txtAdvance;
  private JLabel lblCorrections;
  private JABSRedisplayField txtCorrections;
  private JLabel lblLoan;
  private JABSRedisplayField txtLoan;
  private JLabel lblWashCOG;
  private JABSRedisplayField txtWashCOG;
  /**
   * Index seen by the last handled combo event. -2 is below any value getSelectedIndex returns (-1
   * means no selection), so the first event always passes the duplicate check.
   */
  private long lastItemSelected = -2;
  /**
   * Set once in createHeaderPanel and read again by the listener, so the loan row stays hidden and
   * unfilled unless the module lookup succeeds and returns true.
   */
  private boolean hasRelatedLoansBilling;
  private JLabel lblRentNotRet;
  private JABSRedisplayField txtRentNotRet;

  public TurnoverGroupsPerProductTable(Frame f)
  {
    super(true, 98);

    this.setTitle(res.getString("Turnover_Groups_Per"));
    this.innerTitleLabel.setText(res.getString("Products"));

    // cmbProductGroup is created in createHeaderPanel, which must have run before this line. The
    // listener is attached before the selection is cleared, so if clearing raises an event it goes
    // through the empty branch that blanks the fields and disables Print.
    this.cmbProductGroup.addItemListener(new LocalItemListener());
    this.cmbProductGroup.setSelectedIndex(-1);
  }

    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {

        // Unlike a handled lookup, any exception from the product manager propagates to the
        // caller.
        return (ProxyAppServer.getInstance().getProductMgr().getAllProductsTurnoverGroups(conditions));
    }

    public void deleteRecord(long id) throws Exception
    {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new TurnoverGroupsPerProductDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() 
    {
        return new TurnoverGroupsPerProductTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new javax.swing.table.DefaultTableColumnModel();
        // Only model indexes 0, 1, 2, 4, 6 and 8 get columns, so model columns 3, 5 and 7 are not
        // displayed.
        tcm.addColumn(new javax.swing.table.TableColumn(0, 75));
        tcm.addColumn(new javax.swing.table.TableColumn(1, 200));
        tcm.addColumn(new javax.swing.table.TableColumn(2, 85));
        tcm.addColumn(new javax.swing.table.TableColumn(4, 85));
        tcm.addColumn(new javax.swing.table.TableColumn(6, 85));
        tcm.addColumn(new javax.swing.table.TableColumn(8, 85));
        return tcm;
    }

    private void populate(long idProductGroup)
    {
      // Both conditions apply together, so the grid holds only active products of the chosen
      // group. The combo itself also lists only active product groups, through the same "active"
      // condition.
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("productGroup", 1, 
        Long.valueOf(idProductGroup), 9);
      sc.addCondition("active", 1, "Y", 9);
      populate(sc);
    }

  protected void createHeaderPanel()
  {
    // res comes from a field initializer, which Java runs only after the superclass constructor;
    // if this hook runs during super construction, res is still null and is loaded here.
    if (res == null)
      res = ABSResourceBundle.getBundle("TurnoverGroup_Res");

    // Starts as false so that a failed lookup leaves loan billing off.
    this.hasRelatedLoansBilling = false;
    try {
      this.hasRelatedLoansBilling = ProxyAppServer.getInstance().hasModule(
        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
        "RELATEDLOANBILLING");
    } catch (Exception e) {
      // The failure is only logged, so the screen still opens, just without the loan row.
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    this.headerPanel = new JPanel();
    this.headerPanel.setLayout(new BorderLayout());
    this.headerPanel.add(gridBagPanel, "West");

    this.lblProductGroup = new JLabel();
    this.lblProductGroup.setText(res.getString("Product_Group"));
    // All combos and fields share one preferred size so the two label and field columns line up.
    Dimension prefDim = ABSGridBagPanel.MEDIUM_2_FIELD;
    SelectionCriteria sc = new SelectionCriteria();
    
    sc.addCondition("active", 1, "Y", 9);
    this.cmbProductGroup = ProductGroupComboBox.createComboBox(sc);

    this.cmbProductGroup.setPreferredSize(prefDim);
    this.lblProductGroup.setLabelFor(this.cmbProductGroup);

    this.lblRent = new JLabel();
    this.lblRent.setText(res.getString("Turnover_Group_Rent"));
    this.txtRent = new JABSRedisplayField();
    this.txtRent.setText("");
    this.txtRent.setPreferredSize(prefDim);

    this.lblWash = new JLabel();
    this.lblWash.setText(res.getString("Wash"));
    this.txtWash = new JABSRedisplayField();
    this.txtWash.setText("");
    this.txtWash.setPreferredSize(prefDim);

    this.lblWashCOG = new JLabel();
    this.lblWashCOG.setText(res.getString("cmbWashCOG"));
    this.txtWashCOG = new JABSRedisplayField();
    this.txtWashCOG.setText("");
    this.txtWashCOG.setPreferredSize(prefDim);

    this.lblReplace = new JLabel();
    this.lblReplace.setText(res.getString("Replacement"));
    this.txtReplace = new JABSRedisplayField();
    this.txtReplace.setText("");
    this.txtReplace.setPreferredSize(prefDim);

    this.lblSales = new JLabel();
    this.lblSales.setText(res.getString("Sales"));
    this.txtSales = new JABSRedisplayField();
    this.txtSales.setText("");
    this.txtSales.setPreferredSize(prefDim);

    this.lblLoss = new JLabel();
    this.lblLoss.setText(res.getString("cmbLoss"));
    this.txtLoss = new JABSRedisplayField();
    this.txtLoss.setText("");
    this.txtLoss.setPreferredSize(prefDim);

    this.lblAdvance = new JLabel();
    this.lblAdvance.setText(res.getString("cmbAdvance"));
    this.txtAdvance = new JABSRedisplayField();
    this.txtAdvance.setText("");
    this.txtAdvance.setPreferredSize(prefDim);

    this.lblCorrections = new JLabel();
    this.lblCorrections.setText(res.getString("cmbCorrections"));
    this.txtCorrections = new JABSRedisplayField();
    this.txtCorrections.setText("");
    this.txtCorrections.setPreferredSize(prefDim);

    this.lblLoan = new JLabel();
    this.lblLoan.setText(res.getString("cmbLoan"));
    this.txtLoan = new JABSRedisplayField();
    this.txtLoan.setText("");
    this.txtLoan.setPreferredSize(prefDim);
    // The loan pair is built either way but only shown with the module, so the listener can always
    // call txtLoan.setText without a null check.
    this.lblLoan.setVisible(this.hasRelatedLoansBilling);
    this.txtLoan.setVisible(this.hasRelatedLoansBilling);

    this.lblRentNotRet = new JLabel();
    this.lblRentNotRet.setText(res.getString("RentNotRet"));
    this.txtRentNotRet = new JABSRedisplayField();
    this.txtRentNotRet.setText("");
    this.txtRentNotRet.setPreferredSize(prefDim);

    gridBagPanel.addComponent(this.lblProductGroup, 1, 1);
    gridBagPanel.addComponent(this.cmbProductGroup, 1, 2);
    // Columns 1 and 2 hold the left label and field pairs, with each label placed by
    // addAnchoredComponent; columns 3 and 4 hold the right pairs, added without an anchor.
    gridBagPanel.addAnchoredComponent(this.lblRent, 2, 1, 13);
    gridBagPanel.addComponent(this.txtRent, 2, 2);
    gridBagPanel.addAnchoredComponent(this.lblWash, 3, 1, 13);
    gridBagPanel.addComponent(this.txtWash, 3, 2);
    gridBagPanel.addAnchoredComponent(this.lblWashCOG, 4, 1, 13);
    gridBagPanel.addComponent(this.txtWashCOG, 4, 2);
    gridBagPanel.addAnchoredComponent(this.lblSales, 5, 1, 13);
    gridBagPanel.addComponent(this.txtSales, 5, 2);

    gridBagPanel.addComponent(this.lblReplace, 2, 3);
    gridBagPanel.addComponent(this.txtReplace, 2, 4);
    gridBagPanel.addComponent(this.lblLoss, 3, 3);
    gridBagPanel.addComponent(this.txtLoss, 3, 4);
    gridBagPanel.addComponent(this.lblAdvance, 4, 3);
    gridBagPanel.addComponent(this.txtAdvance, 4, 4);
    gridBagPanel.addComponent(this.lblCorrections, 5, 3);
    gridBagPanel.addComponent(this.txtCorrections, 5, 4);
    // Rows 2 to 5 are already taken on both sides. With the module, loan goes to row 6 and
    // rent-not-returned to row 7; without it, rent-not-returned moves up to row 6.
    int line = 6;
    if (this.hasRelatedLoansBilling) {
      gridBagPanel.addComponent(this.lblLoan,line, 3);
      gridBagPanel.addComponent(this.txtLoan,line++, 4);
    }
    gridBagPanel.addComponent(this.lblRentNotRet, line, 3);
    gridBagPanel.addComponent(this.txtRentNotRet, line++, 4);
  }

  public ArrayList getHeaderForPrint()
  {
    // The combo yields ProductGroup items; with nothing selected pg is null and the printed value
    // is an empty string.
    ProductGroup pg = (ProductGroup)this.cmbProductGroup.getSelectedItem();
    ArrayList list = new ArrayList();
    list.add(new ABSPrintGridHeaderRow(res.getString("Product_Group"), 
      (pg != null) ? pg.getCode() + " " + pg.getDescription(ABSSettings.getCurrentLanguage()) : ""));

    return list;
  }

    private class TurnoverGroupsPerProductDialog extends JDataEntryDialog
    {
        public TurnoverGroupsPerProductDialog(int accessLevel,IABSTableModel myModel)
        throws Exception
        {    
            super(accessLevel,myModel,true);           
            setTitleForm(res.getString("Turnover_Group_Per"));
        }
        
        protected void updatePresentationObject( int modelIndex ) throws Exception
        {
            // Hands the presentation object the row object taken straight from the table model at
            // modelIndex.
            absPresentationObject.setCurrentObject((PersistentObject)tableModel.getObjectAt(modelIndex));            
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JTurnoverGroupsPerProduct();
        }                
    }

    private class LocalItemListener
    implements ItemListener
    {
        public LocalItemListener()
        {
        }

        public void itemStateChanged(ItemEvent ie)
        {
        // One change of selection in a JComboBox raises both a deselect and a select event;
        // comparing the index lets only one of them refill the fields and reload the grid.
        long i = cmbProductGroup.getSelectedIndex();
        if (lastItemSelected == i)
          return;

        lastItemSelected = i;
        ProductGroup pg = (ProductGroup)cmbProductGroup.getSelectedItem();
        // Modify needs both a selection and access level 0, so in the empty branch below it is
        // always disabled.
        boolean enableModify = (pg != null) && (getAccessLevel() == 0);
        if (pg == null)
        {
          // No selection: the grid and every field are blanked and Print is disabled, since there
          // is nothing to print.
          clearTable();
          txtRent.setText("");
          txtWash.setText("");
          txtWashCOG.setText("");
          txtReplace.setText("");
          txtSales.setText("");
          txtLoss.setText("");
          txtAdvance.setText("");
          txtCorrections.setText("");
          txtLoan.setText("");
          txtRentNotRet.setText("");

          btnModify.setEnabled(enableModify);
          btnPrint.setEnabled(false);
        }
        else {
          // Each field shows the code plus description of that turnover group, or blank when the
          // product group has none in that role.
          if (pg.getRentTurnoverGroup() == null)
            txtRent.setText("");
          else {
            txtRent.setText(pg.getRentTurnoverGroup().getCode(), 
              getDesc(pg.getRentTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          }
          if (pg.getWashTurnoverGroup() == null)
            txtWash.setText("");
          else {
            txtWash.setText(pg.getWashTurnoverGroup().getCode(), 
              getDesc(pg.getWashTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          }
          if (pg.getWashCOGTurnoverGroup() == null)
            txtWashCOG.setText("");
          else {
            txtWashCOG.setText(pg.getWashCOGTurnoverGroup().getCode(), 
              getDesc(pg.getWashCOGTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          }
          if (pg.getReplacementTurnoverGroup() == null)
            txtReplace.setText("");
          else {
            txtReplace.setText(pg.getReplacementTurnoverGroup().getCode(), 
              getDesc(pg.getReplacementTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          }
          if (pg.getSalesTurnoverGroup() == null)
            txtSales.setText("");
          else {
            txtSales.setText(pg.getSalesTurnoverGroup().getCode(), 
              getDesc(pg.getSalesTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          }
          if (pg.getLossTurnoverGroup() == null)
            txtLoss.setText("");
          else
            txtLoss.setText(pg.getLossTurnoverGroup().getCode(), 
              getDesc(pg.getLossTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          if (pg.getAdvanceTurnoverGroup() == null)
            txtAdvance.setText("");
          else {
            txtAdvance.setText(pg.getAdvanceTurnoverGroup().getCode(), 
              getDesc(pg.getAdvanceTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          }

          if (pg.getCorrectionsTurnoverGroup() == null)
            txtCorrections.setText("");
          else {
            txtCorrections.setText(pg.getCorrectionsTurnoverGroup().getCode(), 
              getDesc(pg.getCorrectionsTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          }
          // Without the module the loan field stays hidden and is not filled here.
          if (hasRelatedLoansBilling) {
            if (pg.getLoanTurnoverGroup() == null)
              txtLoan.setText("");
            else {
              txtLoan.setText(pg.getLoanTurnoverGroup().getCode(), 
                getDesc(pg.getLoanTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
            }
          }
          if (pg.getRentNotRetTurnoverGroup() == null)
            txtRentNotRet.setText("");
          else {
            txtRentNotRet.setText(pg.getRentNotRetTurnoverGroup().getCode(), 
              getDesc(pg.getRentNotRetTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())));
          }

          // Reloads the grid through populate(long) with this group's id and the active filter;
          // this happens after all header fields are set.
          populate(pg.getID());

          btnModify.setEnabled(enableModify);
          btnPrint.setEnabled(true);
        }
      }
      
      private String getDesc(DescriptionObject descObj){               
      	// Both a missing description object and a missing description text give an empty string,
      	// so setText never receives null for the description.
      	String desc = (descObj==null ? "" : (descObj.getDescription()==null ? "" : descObj.getDescription()));
      	return desc;
      }
      
    }

    public void actionRefreshGrid()
    {
      // With no product group there is no filter to rebuild the grid from, so the refresh is
      // skipped and the grid is left as it is.
      if(cmbProductGroup.getSelectedItem() == null)
        return;  
      super.actionRefreshGrid();
    }
}
