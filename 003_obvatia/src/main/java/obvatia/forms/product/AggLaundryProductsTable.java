/*
 * Lists the product/size rows that belong to the aggregated supplier product set as this panel's
 * parent, loading and deleting them through the product manager. From the selected row it starts a
 * purchase order. The toolbar button calls actionCreatePurchaseOrder, which builds a
 * MyPurchaseOrderDialog, hands it the parent product and the selected row, opens it and prefills
 * an order line through createPOLine. JMyPurchaseOrder, the dialog's presentation object, reads
 * this panel's hasADVANCEDPURCHASING flag and dbCode to fix the supplier, restrict stockrooms and
 * default the priority. The panel holds at most one such dialog in dlg and destroys it before
 * replacing it and when the panel itself is destroyed.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.bl.product.Supplier;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.garment.JPurchaseOrder;
import obvatia.forms.garment.JPurchaseOrderLine;
import obvatia.forms.garment.JPurchaseOrderLineForAdvancedPurchasing;
import obvatia.forms.garment.PurchaseOrderDialog;
import obvatia.forms.garment.PurchaseOrderLinesTable;
import obvatia.models.product.AggLaundryProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AggLaundryProductsTable extends JABSTablePanel {	
	private JABSButton btnCreatePurchaseOrder;
	/**
	 * Single live purchase order dialog; also read by the lines table in JMyPurchaseOrder to
	 * decide how Add behaves.
	 */
	private MyPurchaseOrderDialog dlg;
	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res"); 
	/**
	 * Stays false when the module lookup throws, because the exception is only handled and
	 * construction goes on.
	 */
	private boolean hasADVANCEDPURCHASING;
	/**
	 * Null when the lookup fails; putDefaultValues then skips its priority default, since
	 * equalsIgnoreCase(null) is false.
	 */
	String dbCode=null;
	
	public AggLaundryProductsTable(JABSPresentationObject parentPresentationObject) {
	    super(false, 39);
	    setTitle(res.getString("titleLaundryProducts"));
	    this.setAccessLevel(parentPresentationObject.getAccessLevel());
	    setParentPresentationObject(parentPresentationObject);
	    
	    try {
			// Each server lookup has its own try, so a failed module check does not stop the
			// database code from being read.
			hasADVANCEDPURCHASING =  ProxyAppServer
					.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit()
											 .getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
	        dbCode = ProxyAppServer.getInstance().getDatabaseCode();
	    } catch (Exception e) {
	     ExceptionHandler.handle(e);
	    }
	    // allow deletion from the sizes grids
	    this.setDelFromDatabase(true); 
	  }

	  protected void createJustGrid(){   
	    table = new JABSTable(tableModel, tableColumnModel) {
	      public void sort(){ //disable grid sorting for these models 
	      }
	    };  
	  }
	  
	  protected IABSTableModel initTableModel() {    
	    return new AggLaundryProductsTableModel();
	  }

	  protected TableColumnModel initTableColumnModel()  {
	    // Four columns bound to model indices 0 to 3 with preferred widths 80, 150, 80 and 150;
	    // the table model must expose at least four columns.
	    TableColumnModel tcm = new DefaultTableColumnModel();
	    tcm.addColumn(new TableColumn(0, 80));                        
	    tcm.addColumn(new TableColumn(1, 150));		
	    tcm.addColumn(new TableColumn(2, 80));                        
	    tcm.addColumn(new TableColumn(3, 150));	
	    return tcm;
	  }   
	  protected java.util.ArrayList getButtonsToolBarSpecial(){
	      //returns the table specific buttons to be placed on toolbar     
	      java.util.ArrayList listToolBar = new java.util.ArrayList();    
	      // The field is transient, so it is not restored on deserialization and is reloaded here
	      // when null.
	      if (res == null) {
	          res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
	      }
	      
	      // A new button is made on each call and kept in the field, so refreshToolbar enables the
	      // instance that is actually on the toolbar.
	      btnCreatePurchaseOrder = new JABSButton(true);
	      btnCreatePurchaseOrder.setText(res.getString("btnCreatePO_Text"));
	      btnCreatePurchaseOrder.setToolTipText(res.getString("btnCreatePO_Tooltip")); 
	      btnCreatePurchaseOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/purchasing4.gif"));	      
	      btnCreatePurchaseOrder.setFocusPainted(false);
	      btnCreatePurchaseOrder.setTABTraverseable(false);
	      
	      btnCreatePurchaseOrder.addActionListener(p -> 
	      							actionCreatePurchaseOrder());
	      listToolBar.add(btnCreatePurchaseOrder);
	      
	      return listToolBar;
	  }
	  /**
	     * the action attached to the button in the toolbar
	     */    
	    protected void actionCreatePurchaseOrder(){
	      int row = table.getSelectedRow();
	      // Sorting is disabled, but the view row is still converted so the lookup stays correct
	      // if the view and model orders differ.
	      int modelRow = table.convertViewRowToModelRow(row);
	      ProdSizeAggSupplProdSize pr = (ProdSizeAggSupplProdSize)getTableModel().getObjectAt(modelRow);
	      AggSupplierProduct parentAggSupplierProd = (AggSupplierProduct)getParentObject(); 
	      	        
	      try {        
	          // The previous dialog is destroyed first so only one purchase order dialog is alive
	          // at a time.
	          if (dlg != null) {
	              dlg.actionDestroy();
	              dlg = null;
	          }
	          dlg = new MyPurchaseOrderDialog(getAccessLevel(), this.getTableModel());
	          // Stores the supplier, aggregated product and row in the dialog; they reach
	          // JMyPurchaseOrder here only if its presentation object already exists.
	          dlg.setCurrentObjects(parentAggSupplierProd, pr);
	          
	          dlg.setParentObject(parentAggSupplierProd.getSupplier().getSupplyingStockroom());
	          dlg.setAccessLevel(getAccessLevel());
	          // The dialog is opened first and then filled; actionOpenAndFillInfo returns silently
	          // while the presentation object has no current order, so reversing these calls would
	          // add no line.
	          dlg.actionOpen(1, this );
	          dlg.actionOpenAndFillInfo(1);	          
	      } catch (Exception e) {
	          // Any failure here, including a supplier missing from the parent, destroys the
	          // partly built dialog and reports the error.
	          if (dlg != null) {
	              dlg.actionDestroy();
	              dlg = null;
	          }
	          ExceptionHandler.handle(e);
	      }
	     }
	  
	  @Override
		public Collection getCollection(SelectionCriteria sc) throws Exception {
			// A caller's criteria may already carry an AGGSUPPLIERPRODUCT condition from an
			// earlier call; it is removed so only one condition on that field, for the current
			// parent, remains.
			if (sc == null) {
				sc = new SelectionCriteria();		
		    } else {
		    	// remove the condition for AggSupplierProduct
			    SelectionCriteria.ConditionObject co = sc.getConditionForField("AGGSUPPLIERPRODUCT"); 
			     
			    if (co != null){ 
			    	sc.removeCondition(co);//removes condition added
			    }		           
			}
			// add condition AggSupplierProduct
			sc.addCondition("AGGSUPPLIERPRODUCT", 1, getParentID(), 9);
			
			// With no parent the condition uses getParentID's -1, so the result holds only rows
			// stored with that parent value.
			return ProxyAppServer.getInstance().getProductMgr().
					genericGetAll(sc, ProdSizeAggSupplProdSize.class);

		}

		@Override
		public void deleteRecord(long id) throws Exception {
			// Removes the row from the database by id; the constructor turned on
			// setDelFromDatabase so grid deletions reach this call.
			ProxyAppServer.getInstance().getProductMgr()
				.genericDelete(id, ProdSizeAggSupplProdSize.class);
		}	
		
		@Override
		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			// The sizes dialog shares this table's model and gets the same parent presentation
			// object as this panel.
			AggLaundryProductSizesDialog dlg = 
						new AggLaundryProductSizesDialog(getAccessLevel(), tableModel);
			dlg.setParentPresentationObject(this.getParentPresentationObject());
			
			return dlg;	
		}

		public long getParentID() {
			AggSupplierProduct obj = (AggSupplierProduct)getParentObject();
			// Returns -1 when no parent is set, which getCollection puts into its filter.
			return (obj != null ? obj.getID() : -1);
		}

		public void populate(ArrayList data) {
			AggLaundryProductsTableModel model =
				(AggLaundryProductsTableModel) tableModel;
			model.populate(data);
		}	
		
		protected void refreshToolbar() {
	        super.refreshToolbar();
	            
	        // The purchase order button follows shouldBeEnabled, and the standard buttons are then
	        // adjusted with whether access level is 1.
	        btnCreatePurchaseOrder.setEnabled(shouldBeEnabled());

	        super.adjustToolbarButtons(getAccessLevel() == 1); 
	    }
	  
	  /**
	   * Returns true only when access level is not 1, a parent exists, it has a supplier of type
	   * 0, and both the supplier and the aggregated product pass the two date comparisons against
	   * today; any failed check returns false at once.
	   */
	  private boolean shouldBeEnabled(){
	        if (getAccessLevel() == 1) {
	            return false;
	        }
	        
	        if (getParentObject() == null) {
	            return false;
	        }
	        AggSupplierProduct obj = (AggSupplierProduct) getParentObject();
	        Supplier supplier = obj.getSupplier();
	        if(supplier == null){
	        	return false;
	        }
	       
	        if(supplier.getSupplierType() != 0) //allow ordering only from suppliers from laundry
	        	return false;
	        
	        //cannot create purchase order for suppliers having date active/inactive NOT in the computer current date interval
	        if (ABSUtil.compareSQLDates(supplier.getDateactive(), new Date(System.currentTimeMillis()))>0
	                || ABSUtil.compareSQLDates(supplier.getDateinactive(),new Date(System.currentTimeMillis()))<=0)
	            return false;
	        
	        
	        //cannot create purchase order for aggregated supplier product having date active/inactive NOT in the computer current date interval
	        if (ABSUtil.compareSQLDates(obj.getDateActive(), new Date(System.currentTimeMillis()))>0
	                || ABSUtil.compareSQLDates(obj.getDateInactive(),new Date(System.currentTimeMillis()))<=0)
	            return false;

	        return true;
	    }
	 
	@Override
	  protected boolean actionsBeforeDelete(Object obj) throws Exception {
	    // The supply chain check runs only when the base class already allows the delete; a row
	    // referenced by an SDI supply chain rule gets an error message and the delete is refused.
	    boolean result = super.actionsBeforeDelete(obj);
	    if (result) {
	      ProdSizeAggSupplProdSize psps = (ProdSizeAggSupplProdSize) obj;
	      boolean hasSDISupplyChainRule = 
	          ProxyAppServer.getInstance().getGarmentMgr().existPSPSWithSDISupplyChainRule(psps.getID());
	      
	      if(hasSDISupplyChainRule){   
	        JOptionPane.showMessageDialog(getParentFrame(),  
	            res.getString("msgCannotDeleteProdSizeAggProdSize"),      
	            res.getString("Error"),      
	            JOptionPane.ERROR_MESSAGE);  
	        return false; //cannot delete product sizes for aggregated supplies that have existing SDI Chain Rules
	      }
	    }    
	    return result;
	  }
	
	public boolean actionDestroy() {
        // The dialog is destroyed with the panel; the field is not cleared here.
        if (dlg != null) {
            dlg.actionDestroy();
        }
        return super.actionDestroy();
    }
	
	/**
	 * Purchase order form used inside MyPurchaseOrderDialog; suppl and supplProd are filled
	 * through setCurrentObjects and drive the stockroom list, supplier and product filter.
	 */
	public class JMyPurchaseOrder extends JPurchaseOrder {
	    Supplier suppl;
	    private AggSupplierProduct supplProd;
	    
	    protected void initializeOrderedItemsTab() {
	        titleOrderedItems = new JABSFaddingLabel();
	        titleOrderedItems.setText(res.getString("titleOrderedItems"));
	        linesTable = new JPurchaseOrder.MyPurchaseOrderLinesTable(this) {
	            protected void addAction() {
	                // While the panel has a dialog, Add in the lines table asks it to open a new
	                // line prefilled from the selected product size on tab 0 instead of the
	                // generic add.
	                if (AggLaundryProductsTable.this.dlg != null) {
	                    AggLaundryProductsTable.this.dlg.actionOpenAndFillInfo(0);
	                } else {
	                    super.addAction();
	                }
	            }
	            
	            protected DataEntryFormIC createDataEntryDialog() throws Exception {
	                return new PurchaseOrderLinesTable.PurchaseOrderLinesDialog(getAccessLevel(), tableModel) {
	                    protected JABSPresentationObject createPresentationObject() {
	                        // Chooses the line editor from hasAdvancedPurchasing, which is a
	                        // different field from the panel's hasADVANCEDPURCHASING.
	                        if (hasAdvancedPurchasing)
	                            presObj = new JPurchaseOrderLineForAdvancedPurchasing() {
	                                protected void mapObjectToScreenSearchProductControlSpecific(long id) {
	                                    // Relies on supplProd and suppl having been set through
	                                    // setCurrentObjects: the product search is first filtered
	                                    // by the aggregated product and then run for the supplier.
	                                    srfProduct.setFilterForSupplierProductForAggSupplierProduct(JMyPurchaseOrder.this.supplProd.getID());
	                                    super.mapObjectToScreenSearchProductControlSpecific(JMyPurchaseOrder.this.suppl.getID());
	                                }
	                            };
	                        else
	                            presObj = new JPurchaseOrderLine();
	                        return presObj;
	                    }
	                };
	            }
	        };
	        linesTable.setPreferredSize(new Dimension(400, 200));
	        //listener
	        linesTable.getTableModel().addTableModelListener(new TableModelListener() {
	            public void tableChanged(TableModelEvent e) {
	                recalculateTotalAmount();
	            }
	        });
	          
	      }
	    
	    
	    /**
	     * Beyond the inherited defaults, a priority is set only when advanced purchasing is on and
	     * the database code matches CustomerCode.ANF; the priority for category 5 is put on both
	     * the order and the combo, and a server error leaves the inherited defaults.
	     */
	    protected void putDefaultValues(PurchaseOrderHeader po)  {
	        super.putDefaultValues(po);
	        if (!hasADVANCEDPURCHASING) return;
	        if (!CustomerCode.ANF.getCode().equalsIgnoreCase(dbCode)) return;
	        try {
	            OrderPriority orderPriority = ProxyAppServer.getInstance().getGarmentMgr(
	                    ).getPriorityForPurchaseOrderCategory(5);
	            if (orderPriority != null) {
	                po.setOrderPriority(orderPriority);
	                cmbPriority.setSelectedItem(orderPriority);
	            }
	        } catch (ServerArchipelException e) {
	            ExceptionHandler.handle(e);
	        }    
	    }
	    // with advanced purchasing the supplier is fixed, the stockroom stays selectable
	    protected void enableDisableFields(PurchaseOrderHeader po) {
	        super.enableDisableFields(po);
	        if (hasADVANCEDPURCHASING) {
	            cmbStockroom.setEnabled(true);
	            cmbSupplier.setEnabled(false);
	        }
	    }
	    //set Supplier and populate available stockrooms accordingly
	    protected void mapObjectToScreenHeader(PurchaseOrderHeader po) {
	        // With advanced purchasing the stockroom list is rebuilt for the supplier and its
	        // first entry goes on the order; an empty list leaves the stockroom unchanged.
	        // Supplier fields are set before the base mapping and the combo is refreshed after it,
	        // so it shows suppl.
	        if (hasADVANCEDPURCHASING) {
	            cmbStockroom.refreshCurrentBUAndSupplier(suppl.getID());
	            cmbStockroom.setNotNull(true);
	            if(cmbStockroom.getDataArray().size() > 0) {
	                cmbStockroom.setSelectedIndex(0);
	                po.setStockRoom((StockRoom)cmbStockroom.getSelectedItem());
	            }
	            po.setSupplier(suppl);
	            this.supplier = suppl;
	        }
	        super.mapObjectToScreenHeader(po);
	        if (hasADVANCEDPURCHASING) {
	            cmbSupplier.refresh(suppl);
	        }
	    }
	    protected void mapObjectToScreen(PersistentObject obj) {
	        setOrderedItemsTabPopulated(true);
	        // Switches to the tab at index 1 only when there are at least two tabs and it is not
	        // already selected, then marks the ordered items tab populated before mapping.
	        if (workPanel != null && workPanel.getTabCount() > 1 && workPanel.getSelectedIndex() != 1) {
	                workPanel.setSelectedIndex(1);
	        }
	          
	        super.mapObjectToScreen(obj);
	    }

        public void setSupplier(Supplier suppl) {
            this.suppl = suppl;
        }
        public void setSupplierProd(AggSupplierProduct aggSProd) {
            this.supplProd = aggSProd;  
        }
       
	}
	
	public class MyPurchaseOrderDialog extends PurchaseOrderDialog {
	    private ProdSizeAggSupplProdSize prodSizeAggSupplProdSize;
	    protected Supplier suppl;
	    private AggSupplierProduct aggSProd;
	    private JMyPurchaseOrder presOb;
	    
	    
	    public synchronized boolean actionClose() {
            // Clears the populated flag that mapObjectToScreen sets, before the base close runs.
            presOb.setOrderedItemsTabPopulated(false);
            return super.actionClose();
        }
	    public boolean saveCurrentRecord() {
            // Resets the parent form's changed flag before saving the order.
            tablePanel.getParentPresentationObjectGeneric().setSomethingChanged(false);
            return super.saveCurrentRecord();
        }
	    public boolean corespondsWithSelectionCriteria(PersistentObject po) {
			return false;
		}
	    public MyPurchaseOrderDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
        }
	    
	    /**
	     * Forwards the supplier and product to presOb only when it exists; both are also kept here
	     * for createPOLine and actionOpenAndFillInfo.
	     */
	    public void setCurrentObjects(AggSupplierProduct aggSProd, ProdSizeAggSupplProdSize pr){
	        this.aggSProd = aggSProd;
	        this.suppl = aggSProd.getSupplier();
	        if (presOb != null) {
	            presOb.setSupplierProd(aggSProd);
	            presOb.setSupplier(this.suppl);
	        }
	        this.prodSizeAggSupplProdSize = pr;
	    }
	    
	    public void updateCurrentRecordGrid() {
	    
	    }
	    
	    protected JABSPresentationObject createPresentationObject() {
	        this.presOb = new JMyPurchaseOrder();
	        return presOb;
	    }  
	    
	    /**
	     * Builds a line for the selected product size: attached to the current header if there is
	     * one, product and size from the row, quality grade from the garment manager (unset if
	     * that call fails), supplier codes from the aggregated product, flag 'I' and ID -1.
	     */
	    protected PurchaseOrderLine createPOLine() {
	        PurchaseOrderLine line = new PurchaseOrderLine();
	        
	        PurchaseOrderHeader po = (PurchaseOrderHeader) presOb.getObject();
	        if (po != null) {
	            line.setPurchaseOrderHeader(po);
	        }
	        line.setProduct(prodSizeAggSupplProdSize.getProduct());
	        line.setSizeDefinition(prodSizeAggSupplProdSize.getSize());
	        try {
                line.setQualityGrade(ProxyAppServer
                        .getInstance().getGarmentMgr().getQualityGradeForHighPriority(true, false));
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
            }
	        line.setSupplierProductCode(aggSProd.getCode());
	        line.setSupplierSizeCode(aggSProd.getSizeType().getCode());
	        line.setDbFlag('I'); 
	        line.setID(-1);
	        return line;
	    }
	    public void actionOpenAndFillInfo(int selectTab) {
	        // Does nothing until the form has a current order and both the aggregated product and
	        // the row have been set.
	        if ((presOb == null) || (presOb.getObject() == null) || (this.aggSProd == null) 
	                                 || (this.prodSizeAggSupplProdSize == null)) 
	            return;
	        try {
	            this.presOb.openInAddMode(createPOLine(), selectTab);
	        } catch (Exception e) {
	            ExceptionHandler.handle(e);
	        }
	    }
	    
	     public boolean actionDestroy() {
	        // The purchase order form is destroyed before the dialog itself.
	        if (this.presOb != null) {
	            this.presOb.actionDestroy();
	        }
	        return super.actionDestroy();
	     }	
	} 
}
