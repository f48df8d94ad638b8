/*
 * Builds a filter panel over a grid of supplier products with their sizes, and loads the grid
 * through the product manager on the application server. The user can tick and pick a supplier,
 * then chooses one of three radio modes: product group, product with size, or supplier product
 * code with size code. actionSelectRB and actionSelectCheckBoxAll enable, clear and mark as
 * mandatory only the fields of the chosen mode, and checkNotNullFields decides whether the load
 * button is enabled. populateMe turns the fields into SelectionCriteria through
 * getSelectionForPopulate, skips the reload when they equal prevSel, and getCollection runs the
 * query. When the plant has the advanced purchasing module, records become view-only.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.models.product.ProductsPerSupplierTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This is the form where the user will
 * be able to review the products per supplier, with their sizes,
 * filtered by supplier, product group, product or supplier product code.
 */
public class ProductsPerSupplierTable extends JABSTablePanel implements ABSProcessListener {
   /** res. text for labels  */
   ABSResourceBundle res;
   /**
    * When ticked, a supplier must be chosen before anything loads (getCollection returns null
    * otherwise). Unticking disables and empties cmbSupplier and the currency field, clears the
    * grid and resets prevSel.
    */
   private JABSCheckBox cbSupplier;
   /** supplier that the user selects to filter on(optional)  */
   protected obvatia.forms.product.SupplierComboBox cmbSupplier;
   /** product group that the user selects to filter on (optional) */
   protected obvatia.forms.product.ProductGroupComboBox cmbProductGroup;
   protected javax.swing.JLabel lblCurrency;
   /** Displays the currency of the supplier (if there is one specified) */
   protected obvatia.swing.JABSRedisplayField txtCurrency;
   /**
    * Adds an onlyUsed condition to the query; each change re-populates through MyItemListener, but
    * only while a supplier is set as parent object.
    */
   protected javax.swing.JCheckBox cbOnlyShowUsed;
   /**
    * Stays disabled until cmbSupplier holds a supplier; it opens the catalog import form for that
    * supplier.
    */
   protected obvatia.swing.button.JABSButton btnImportCatalog;

   /**
    * Holds exactly one of RB_PRODUCT_GROUP, RB_PRODUCT or RB_SUPPLIER_PRODUCT, and its change
    * drives actionSelectRB.
    */
   protected ABSRBBtnGroup rbSelect;
   /**
    * Display-only: ticked when the chosen supplier has supplier type 1, and kept disabled by
    * actionSelectRB.
    */
   protected obvatia.swing.JABSCheckBox cbInternal;
   /**
    * Each "all" box, when ticked, disables and empties the matching specific field, so that field
    * is not used as a filter.
    */
   protected obvatia.swing.JABSCheckBox cbAllProductGroup;
   protected obvatia.swing.JABSCheckBox cbAllProductSize;
   protected obvatia.swing.JABSCheckBox cbAllSupplierProductSize;
   /**
    * Product picker limited to the current business unit; a selection refreshes cmbSize with that
    * product's sizes.
    */
   protected JABSProductSearchField srfProduct;
   protected javax.swing.JLabel lblProductSize;
   /**
    * Sizes of the product chosen in srfProduct; it is emptied when no product is chosen.
    */
   protected obvatia.forms.product.SizeDefinitionComboBox cmbSize;
   protected obvatia.swing.JABSStringTextField txtSupplierProductCode;
   protected javax.swing.JLabel lblSupplierProductSize;
   protected obvatia.swing.JABSStringTextField txtSupplierSizeCode;
   /**
    * Enabled only while checkNotNullFields returns true; every filter field listener re-evaluates
    * it.
    */
   protected obvatia.swing.button.JABSButton btnLoadGrid;

   /** to know if it has advanced purchasing */
   protected boolean hasAdvancedPurchasing;

   private ProductsPerSupplierTable thisTable;
   /** last selection of criterias that is used to populate the table */
   private SelectionCriteria prevSel;
   /**
    * Values of the three radio options, compared with rbSelect.getSelectedValue() throughout.
    */
   public final static int RB_PRODUCT_GROUP = 1;
   public final static int RB_PRODUCT = 2;
   public final static int RB_SUPPLIER_PRODUCT = 3;
   /**
    * Grid holding the filter fields; checkNotNullFields scans its direct children for empty
    * mandatory fields.
    */
   ABSGridBagPanel panel;

   /**
    * Creates new form
    */
   public ProductsPerSupplierTable(java.awt.Frame f) {
      super(true, 127, false, true, true, true);
      // Resource bundle for every label and message in this form.
      res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");
      // check for advanced purchasing modul
      try {
         // The module check is made for the plant of the current business unit.
         hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(
               ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
      } catch (Exception ex) {
         // On failure the error is reported and hasAdvancedPurchasing keeps its default false, so
         // the form works in full edit mode.
         ExceptionHandler.handle(ex);
      }
      if (hasAdvancedPurchasing) {
         // Warning shown once, when the form is built, telling the user to work with supplier
         // products instead.
         JOptionPane.showMessageDialog(this, res.getString("msgUseSupplierProducts_text"),
               res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
      }
      // No supplier is chosen yet, so adding is off until actionAfterSelectingSupplier or
      // tableChanged enables it.
      if (btnAdd != null) {
         btnAdd.setEnabled(false);
      }
      // Several rows may be selected, yet actionSelectionChanged and openDialog read only
      // getSelectedRow, the first selected row.
      table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // add the select row changed listener
      getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Lets the toolbar buttons follow the supplier of the clicked row when the grid is not
            // restricted to one supplier.
            actionSelectionChanged();
         }
      });

   }

   /**
    * per each selected object there could be different view, modifi, delete
    * (depending on the supplier status)
    */
   public void actionSelectionChanged() {
      Supplier supplier = (Supplier) cmbSupplier.getSelectedItem();
      // if a supplier has been select in the combo box then the delete on selected object
      // has beem managed at the super class
      if (supplier != null) {
         return;
      }
      // With no supplier filter, each row may belong to a different supplier, so the buttons are
      // decided from the selected row's own supplier.
      int row = table.getSelectedRow();
      int modelRow = table.convertViewRowToModelRow(row);
      // -1 means no row is selected; the buttons are left as they are.
      if (modelRow == -1) {
         return;
      }
      SupplierProduct sp = (SupplierProduct) ((ProductsPerSupplierTableModel) getTableModel()).getObjectAt(row);
      supplier = sp.getSupplier();
      // Passes true when the row's supplier is shown as inactive or the module is present, and
      // false otherwise; for example, an active supplier without the module gives false.
      adjustToolbarButtons((supplier != null && supplier.isDisplayInactive()) || hasAdvancedPurchasing);
   }

   protected void refreshToolbar() {
      // Lets the superclass set the buttons first, so the changes below override its enabled
      // states.
      super.refreshToolbar();
      // The show-columns button is always enabled here, whatever the superclass decided.
      btnShowColumns.setEnabled(true);
      if (hasAdvancedPurchasing) {
         ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
         if (resButtons == null) {
            resButtons = ABSResourceBundle.getBundle("Buttons_Res");
         }
         // Under advanced purchasing the modify button is turned into a view button, and add,
         // delete and duplicate are switched off.
         btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
         btnModify.setText(resButtons.getString("btnView"));
         btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
         if (ABSSettings.isShowToolbarText()) {
            btnModify.setABSText();
         }
         btnAdd.setEnabled(false);
         btnDelete.setEnabled(false);
         btnDuplicate.setEnabled(false);
      }
   }


   public void deleteRecord(long id) throws Exception {
      // Deletes the SupplierProduct with this id through the product manager; actionsBeforeDelete
      // decides beforehand whether the delete may happen.
      ProxyAppServer.getInstance().getProductMgr().genericDelete(id, SupplierProduct.class);
   }

   /**
    * Create the data entry dialog for a supplier product
    *
    * @return DataEntryFormIC
    * @throws java.lang.Exception
    */
   protected DataEntryFormIC createDataEntryDialog() throws Exception {
      // The dialog is bound to the shared table model so that edits reach the grid rows.
      return new SupplierProductDialog(getAccessLevel(), tableModel);
   }

   /**
    * The initial table model will have
    * the columns as required.
    *
    * @return the Table Model for the specific table that extends this class
    */
   protected IABSTableModel initTableModel() {
      return new ProductsPerSupplierTableModel() {
         public int getColumnCount() {
            // Fixed column count reported by the model; initTableColumnModel shows only some of
            // these columns by default.
            return 24;
         }
      };
   }

   /**
    * @return TableColumnModel with column width for each column
    */
   protected TableColumnModel initTableColumnModel() {
      // Nine model columns are shown by default, each 75 pixels wide, in the order 0, 1, 2, 3, 11,
      // 13, 4, 5, 6; the other model columns can be brought in through show columns.
      TableColumnModel tcm = new DefaultTableColumnModel();
      tcm.addColumn(new TableColumn(0, 75));
      tcm.addColumn(new TableColumn(1, 75));
      tcm.addColumn(new TableColumn(2, 75));
      tcm.addColumn(new TableColumn(3, 75));
      tcm.addColumn(new TableColumn(11, 75));
      tcm.addColumn(new TableColumn(13, 75));
      tcm.addColumn(new TableColumn(4, 75));
      tcm.addColumn(new TableColumn(5, 75));
      tcm.addColumn(new TableColumn(6, 75));
      return tcm;
   }

   /**
    * Header rows for printing the table
    *
    * @return ArrayList
    */
   public java.util.ArrayList getHeaderForPrint() {
      ArrayList header = new ArrayList();
      // The parent object is the supplier set by actionAfterSelectingSupplier or openDialog.
      obvatia.bl.product.Supplier supplier = (obvatia.bl.product.Supplier) getParentObject();
      // Two print header rows: the supplier number and name, then whether only used products are
      // shown.
      header.add(new ABSPrintGridHeaderRow(res.getString("lblSupplier"), Integer.valueOf(supplier.getSupplierNumber()),
            supplier.getName()));
      header.add(new ABSPrintGridHeaderRow(res.getString("lblOnly_used"), Boolean.valueOf(cbOnlyShowUsed.isSelected())));
      return header;
   }

   protected void createAddToolPanel() {
      // onlyShowUsed JCheckbox
      addToolPanel = new javax.swing.JPanel();
      // The only-used checkbox sits in the extra tool panel beside the toolbar, not in the filter
      // grid.
      cbOnlyShowUsed = new javax.swing.JCheckBox(res.getString("lblOnly_used"));
      cbOnlyShowUsed.addItemListener(new MyItemListener());
      addToolPanel.add(cbOnlyShowUsed);
   }

   protected void createHeaderPanel() {
      // with advanced purchasing the modify button becomes a view button
      if (hasAdvancedPurchasing) {
         // Same view-button relabelling as in refreshToolbar, applied while the header is being
         // built.
         ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
         if (resButtons == null) {
            resButtons = ABSResourceBundle.getBundle("Buttons_Res");
         }
         btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
         btnModify.setText(resButtons.getString("btnView"));
         btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
         if (ABSSettings.isShowToolbarText()) {
            btnModify.setABSText();
         }
      }
      // Loads the bundle if the constructor has not set it yet, so the label lookups below have a
      // bundle.
      if (res == null) {
         res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");
      }
      panel= new ABSGridBagPanel();
      headerPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

      // The override only forwards to the superclass, so the checkbox behaves as a plain
      // JABSCheckBox.
      cbInternal = new obvatia.swing.JABSCheckBox() {
         public void setEnabled(boolean b) {
            super.setEnabled(b);
         }
      };
      cbInternal.setText(res.getString("cbInternal"));
      cbInternal.setEnabled(false);      
      lblCurrency = new javax.swing.JLabel();
      lblCurrency.setText(res.getString("lblCurrency"));
      txtCurrency = new obvatia.swing.JABSRedisplayField();  
      txtCurrency.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
      lblCurrency.setLabelFor(txtCurrency);

      // The filter grid is placed in a left-aligned flow panel so it keeps its preferred size.
      headerPanel.add(panel);
      // Product group
      cmbProductGroup = ProductGroupComboBox.createComboBox();
      cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbProductGroup.setEnabled(true);
      // Marking the combo mandatory makes checkNotNullFields block loading while it is enabled and
      // empty; actionSelectRB later keeps this flag equal to the enabled state.
      cmbProductGroup.setNotNull(true);
      cmbProductGroup.refreshForAll();
      cmbProductGroup.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnLoadGrid.setEnabled(checkNotNullFields());
         }
      });
      // "all" check box for product groups
      cbAllProductGroup = new obvatia.swing.JABSCheckBox();
      cbAllProductGroup.setText(res.getString("cbAll"));
      cbAllProductGroup.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            actionSelectCheckBoxAll((obvatia.swing.JABSCheckBox) e.getSource());
         }
      });
      // search field for product, restricted only on BU
      srfProduct = new JABSProductSearchField();
      // Product searches are restricted to the current business unit and to the listed merchandise
      // types.
      srfProduct.setFilterForBusinessUnit(true);
      srfProduct.setType('B');
      srfProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
      srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfProduct.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Choosing a product refreshes the size combo and re-checks the load button.
            productSelected();
         }
      });
      // combo size
      lblProductSize = new javax.swing.JLabel();
      lblProductSize.setText(res.getString("lblSize_Text"));
      cmbSize = SizeDefinitionComboBox.createComboBox();
      cmbSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
      cmbSize.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnLoadGrid.setEnabled(checkNotNullFields());
         }
      });
      cbAllProductSize = new obvatia.swing.JABSCheckBox();
      cbAllProductSize.setText(res.getString("cbAll"));
      cbAllProductSize.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            actionSelectCheckBoxAll((obvatia.swing.JABSCheckBox) e.getSource());
         }
      });
      // code search field
      txtSupplierProductCode = new obvatia.swing.JABSStringTextField();
      // Starts disabled; only the supplier product code radio option enables it.
      txtSupplierProductCode.setEnabled(false);
      txtSupplierProductCode.setNoOfChars(30);
      txtSupplierProductCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // The listener reacts to any property change, so typing and programmatic clears both
      // re-check the load button.
      txtSupplierProductCode.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            btnLoadGrid.setEnabled(checkNotNullFields());
         }
      });
      // choose supplier combobox and currency display
      cbSupplier = new obvatia.swing.JABSCheckBox();
      cbSupplier.setName("cbSupplier");
      cbSupplier.setText(res.getString("lblSupplier"));
      cbSupplier.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(cbSupplier.isSelected()){
               cmbSupplier.setEnabled(true);   
            }else{
               cmbSupplier.setEnabled(false);
               // Clearing the selection also lets cmbSupplier's item listener clear the parent
               // object and adjust the buttons.
               cmbSupplier.setSelectedItem(null);
               txtCurrency.setText(null);
            }
            enableDisableRadioButtons();
            clearTable();
            // Resetting prevSel makes the next load run even when the criteria equal those of the
            // last load.
            prevSel = null;
         }
      });
      // supplier size code fields
      lblSupplierProductSize = new javax.swing.JLabel();
      lblSupplierProductSize.setText(res.getString("lblSize_Text"));
      txtSupplierSizeCode = new obvatia.swing.JABSStringTextField();
      txtSupplierSizeCode.setEnabled(false);
      txtSupplierSizeCode.setNoOfChars(20);
      txtSupplierSizeCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
      txtSupplierSizeCode.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            btnLoadGrid.setEnabled(checkNotNullFields());
         }
      });
      cbAllSupplierProductSize = new obvatia.swing.JABSCheckBox();
      cbAllSupplierProductSize.setText(res.getString("cbAll"));
      cbAllSupplierProductSize.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            actionSelectCheckBoxAll((obvatia.swing.JABSCheckBox) e.getSource());
         }
      });
      // radiobutton group
      rbSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
      rbSelect.addPropertyChangeListener(new SelectChangeListener());
      // button to load the grid
      btnLoadGrid = new obvatia.swing.button.JABSButton(false);
      btnLoadGrid.setText(res.getString("btnLoad"));
      btnLoadGrid.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            populateMe();
         }
      });
      cmbSupplier = SupplierComboBox.createComboBox();
      cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbSupplier.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // The supplier becomes the parent object, the import button follows whether a supplier
            // is chosen, the radio options are adjusted and the grid is emptied until the next
            // load.
            Supplier supplier = (Supplier) cmbSupplier.getSelectedItem();
            actionAfterSelectingSupplier(supplier);
            if (btnImportCatalog != null) {
               btnImportCatalog.setEnabled(supplier != null);
            }
            enableDisableRadioButtons();
            clearTable();
         }
      });
      // The combo is filled before it is marked mandatory, so an unticked supplier checkbox still
      // loads through the shortcut in checkNotNullFields.
      cmbSupplier.refresh();
      cmbSupplier.setNotNull(true);
      // first row
      panel.addComponent(cbSupplier,                                  1,  1);            
      // The layout arguments are the row and the column in the grid, as the row comments show.
      panel.addComponent(cmbSupplier,                                 1,  2);
      panel.addComponent(lblCurrency,                                 1,  3);
      panel.addComponent(txtCurrency,                                 1,  4);
      panel.addFilledComponent(cbInternal,                            1,  5,  2,  1,  2);
      // second row
      panel.addComponent(rbSelect.getRBButton(RB_PRODUCT_GROUP),      2,  1);
      panel.addComponent(cmbProductGroup,                             2,  2);
      panel.addComponent(cbAllProductGroup,                           2,  3);
      // 3rd row
      panel.addComponent(rbSelect.getRBButton(RB_PRODUCT),            3,  1);
      panel.addComponent(srfProduct,                                  3,  2);
      panel.addComponent(lblProductSize,                              3,  3);
      panel.addComponent(cmbSize,                                     3,  4);
      panel.addComponent(cbAllProductSize,                            3,  5);
      // 4th row
      panel.addComponent(rbSelect.getRBButton(RB_SUPPLIER_PRODUCT),   4,  1);
      panel.addComponent(txtSupplierProductCode,                      4,  2);
      panel.addComponent(lblSupplierProductSize,                      4,  3);
      panel.addComponent(txtSupplierSizeCode,                         4,  4);
      panel.addComponent(cbAllSupplierProductSize,                    4,  5);
      panel.addComponent(btnLoadGrid,                                 4,  6);          
      // initial selection on product groups
      rbSelect.getRBButton(RB_PRODUCT_GROUP).setSelected(true);
      // Start state: product group mode with the supplier checkbox ticked, so a supplier must be
      // chosen before loading.
      cbSupplier.setSelected(true);
   }
   /**
    * without a selected supplier the product group option is disabled and
    * the product option is selected, otherwise the product group option is selected
    */
   
   public void enableDisableRadioButtons(){  	
	   // Returns early while the header is not built yet, because listeners can fire before both
	   // fields exist.
	   if( cmbSupplier == null ||  rbSelect == null){
		   return;
	   }
   	Supplier supplier = (Supplier)cmbSupplier.getSelectedItem();
   	if(supplier == null){
   		// Without a supplier the product group option is switched off and the product option is
   		// selected; choosing a supplier switches back to product group mode.
   		rbSelect.getRBButton(RB_PRODUCT_GROUP).setEnabled(false);
   		rbSelect.getRBButton(RB_PRODUCT).setSelected(true);
   	}else{
   		rbSelect.getRBButton(RB_PRODUCT_GROUP).setEnabled(true);
   		rbSelect.getRBButton(RB_PRODUCT_GROUP).setSelected(true);   		
   	}      
   }

   protected void createFooterPanel() {
      // the footer panel will have an Import Catalog Button added
      footerPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
      // Footer button, kept disabled until a supplier is chosen in cmbSupplier.
      btnImportCatalog = new obvatia.swing.button.JABSButton(false);
      btnImportCatalog.setText(res.getString("btnImportCatalog"));
      btnImportCatalog.setEnabled(false);
      btnImportCatalog.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent e) {
            // Opens the import form for the chosen supplier; the button is only enabled while such
            // a supplier exists.
            new JImportSupplierCatalogForm(getParentFrame(), (Supplier) cmbSupplier.getSelectedItem(),
                  thisTable);
         }
      });
      footerPanel.add(btnImportCatalog);
   }

   /**
    * Table Changed is called when an operation has been applied to the table
    *
    * @param e TableModelEvent
    */
   public void tableChanged(TableModelEvent e) {
      // After every model change, add is re-evaluated and stays off whenever the advanced
      // purchasing module is present.
      super.tableChanged(e);
      if (btnAdd != null) {
         btnAdd.setEnabled(doEnableAddButton() && !hasAdvancedPurchasing);
      }
   }

   // function to do specific checks for the enabling of the add button
   protected boolean doEnableAddButton() {
      // Add is allowed with no supplier filter, or when the supplier is active and the access
      // level is 0; an inactive supplier, or access level 2 with an active one, gives false.
      Supplier supplier = (Supplier) cmbSupplier.getSelectedItem();
      return ((supplier != null && !supplier.isDisplayInactive() && getAccessLevel() == 0) || (supplier == null));
   }

   private class MyActionListener extends javax.swing.AbstractAction {
      public void actionPerformed(java.awt.event.ActionEvent e) {
         // Repeats the supplier handling of cmbSupplier's item listener, without the radio and
         // grid resets.
         Supplier supplier = (Supplier) cmbSupplier.getSelectedItem();
         actionAfterSelectingSupplier(supplier);
         if (btnImportCatalog != null) {
            btnImportCatalog.setEnabled(supplier != null);
         }
      }
   }

   protected void actionAfterSelectingSupplier(Supplier supplier) {
      // regardless the supplier status we will set it as the parent
      setParentObject(supplier);
      if (supplier != null) {
         // With no supplier the currency text is not touched here; the supplier checkbox listener
         // is what clears it.
         if (supplier.getCurrency() != null && txtCurrency != null) {
            txtCurrency.setText(supplier.getCurrency().getCode());
         }
      }
      if (cbInternal != null) {
         // Ticked only for a supplier whose supplier type is 1; a null supplier unticks it.
         cbInternal.setSelected(supplier != null && supplier.getSupplierType()==1);
      }
      if (btnAdd != null) {
         // Add, delete and duplicate need an active supplier and access level 0; with no supplier
         // they are all disabled.
         btnAdd.setEnabled((supplier != null && !supplier.isDisplayInactive() && getAccessLevel() == 0));
      }
      // Passes true when the supplier is shown as inactive, false for an active supplier or none.
      adjustToolbarButtons(supplier != null && supplier.isDisplayInactive());
      if (btnDelete != null) {
         btnDelete.setEnabled((supplier != null && !supplier.isDisplayInactive() && getAccessLevel() == 0));
      }
      if (btnDuplicate != null) {
         btnDuplicate.setEnabled((supplier != null && !supplier.isDisplayInactive() && getAccessLevel() == 0));
      }
      if (btnLoadGrid != null) {
         btnLoadGrid.setEnabled(checkNotNullFields());
      }
   }

   private class MyItemListener implements java.awt.event.ItemListener {
      public void itemStateChanged(java.awt.event.ItemEvent ie) {
         // Only reloads when a supplier is set as parent, so toggling only-used without a supplier
         // does nothing.
         if (getParentObject() != null) {
            populateMe();
         }
      }
   }

   /**
    * Function to enable
    * the implementers to specify their own selection criteria and to
    * add conditions at the main one specified by the user for
    * the table population.
    *
    * @param conditions SelectionCriteria
    *
    * @return SelectionCriteria
    */
   private SelectionCriteria getSelectionForPopulate(SelectionCriteria conditions) {
      // Works on a copy so that the caller's criteria object is not changed by the conditions
      // added below.
      SelectionCriteria extraSC = new SelectionCriteria();
      if (conditions != null) {
         extraSC = (SelectionCriteria) conditions.makeCopy();
      }
      if (cbOnlyShowUsed.isSelected()) {
         // Each filter is added as a named condition; the same two numeric arguments, 1 and 9, are
         // used for every condition here.
         extraSC.addCondition("onlyUsed", 1,
               Boolean.valueOf(true), 9);
      }
      if (cmbSupplier.getSelectedItem() != null) {
         extraSC.addCondition("supplier", 1,
               new Long(((Supplier) cmbSupplier.getSelectedItem()).getID()),
               9);
      }
      // product group selection
      if (rbSelect.getSelectedValue() == RB_PRODUCT_GROUP && cmbProductGroup.getSelectedItem() != null) {
            extraSC.addCondition("productgroup_id", 1,
                  new Long(((ProductGroup) cmbProductGroup.getSelectedItem()).getID()),
                  9);
      }
      // product selection
      if (rbSelect.getSelectedValue() == RB_PRODUCT) {
         // A chosen product adds a product condition; with none, only the size rules below apply.
         if (srfProduct.getPersistentObject() != null) {
            extraSC.addCondition("product", 1,
                  new Long(srfProduct.getPersistentObject().getID()),9);
         }
         if (cmbSize.getSelectedItem() != null) {
            extraSC.addCondition("sizeDefinition", 1,
                  new Long(((SizeDefinition) cmbSize.getSelectedItem()).getID()),9);
         } else if (cmbSize.isEnabled()) {
            // no size selected while the combo is enabled
            extraSC.addCondition("sizeDefinition", 1,
                  new Long(-999),9);
         }
      }
      // codes selection
      else if (rbSelect.getSelectedValue() == RB_SUPPLIER_PRODUCT) {
            // The product code is added only when typed; the size code follows the same -999 rule
            // as the size combo, applied to the text field.
            if (txtSupplierProductCode.isFilled()) {
               extraSC.addCondition("supplierProductCode", 1,
                     txtSupplierProductCode.getText(),9);
            }
            if (txtSupplierSizeCode.isFilled()) {
               extraSC.addCondition("supplierSizeCode", 1,
                     txtSupplierSizeCode.getText(),9);
            } else if (txtSupplierSizeCode.isEnabled()) {
               extraSC.addCondition("supplierSizeCode", 1,
                     "-999",9);
            }

      }
      return extraSC;
   }

   /**
    * getCollection returns the supplier products matching the
    * selection made by the user.
    *
    * @param conditions SelectionCriteria
    *
    * @return Collection
    *
    * @throws Exception
    */
   public java.util.Collection getCollection(SelectionCriteria conditions) throws Exception {
	   //Return null when Supplier checked BUT Supplier value empty
		if(cbSupplier.isSelected() && cmbSupplier.getSelectedItem()==null){
			return null;
		}
      // Without a supplier the query runs only if some other filter reference is present,
      // otherwise null is returned.
      if (cmbSupplier.getSelectedItem() == null) {
         // without a supplier there must be a product group, product or supplier prod code
         if (cmbProductGroup.getSelectedItem() == null && srfProduct.getSelectedProduct() == null &&
               txtSupplierProductCode == null) {
            return null;
         }
      }
      // to create the extra selection conditions for the query
      SelectionCriteria extraSC = getSelectionForPopulate(conditions);
      // Wait cursor while the server call runs; the finally block restores the default cursor on
      // success and on failure.
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
         return ProxyAppServer.getInstance().getProductMgr().getDetailsProductsPerSupplier(extraSC);
      } catch (Exception ex) {
         // A server error is shown in a dialog and reported as null rather than thrown.
         ExceptionHandler.handleWithDialog(ex, ex.getMessage());
         return null;
      } finally {
         setCursor(Cursor.getDefaultCursor());
      }
   }

   /**
    * After show columns button has been applied
    */
   public void actionsAfterShowColumns() {
      // Repopulates with no base criteria, so the grid fills again under the current filter fields
      // and new columns.
      populate(null);
   }

   /**
    * Populate Me
    */
   protected void populateMe() {
      // Starts from a copy of the current criteria, or from empty criteria when there are none.
      SelectionCriteria sc = new SelectionCriteria();
      if (getCurrentSelectionCriteria() != null) {
         sc = (SelectionCriteria) getCurrentSelectionCriteria().makeCopy();
      }
      // obtained after the selection criterias specified by the user
      // to check if a populate is to be done
      SelectionCriteria populateWith = getSelectionForPopulate(sc);
      // if the selection criterias are the same as those before no need to populate the table
      if (prevSel != null) {
         // When the filter fields give the same criteria as the last load, no reload is done;
         // prevSel is only reset by the supplier checkbox.
         if (SelectionCriteria.compareSelectionCriteria(prevSel, populateWith)) {
            return;
         }
      }
      prevSel = populateWith;
      // Only sc is passed on; populateWith serves as the key stored in prevSel for the next
      // comparison.
      populate(sc);
   }

   // pre delete checks
   protected boolean actionsBeforeDelete(Object obj) throws Exception {
      SupplierProduct supplierProduct = (SupplierProduct) obj;
      // checks if there is any active POL for the supplier product with sizes
      if (supplierProduct.getAllProductSizes() != null) {
         if (supplierProduct.getAllProductSizes().size() > 0) {
            try {
               // An active purchase order line for this supplier product blocks the delete with an
               // error message.
               if (ProxyAppServer.getInstance().getGarmentMgr().existsActivePOLForSupplierProduct(
                     supplierProduct.getID())) {
                  javax.swing.JOptionPane.showMessageDialog(this,
                        res.getString("msgThereAreLinkedPS"),
                        res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                  return false;
               } else {
                  return true;
               }
            } catch (Exception e) {
               // If the check itself throws, the error is shown and true is returned, so the
               // delete is not blocked.
               ExceptionHandler.handleWithDialog(e, "");
               return true;
            }
         } else {
            // no sizes, nothing to check
            return true;
         }
      }
      return true;
   }

   protected void openDialog(int mode) throws Exception {
      // The selected row decides the supplier when the grid is not filtered by one supplier.
      Supplier supplier = (Supplier) cmbSupplier.getSelectedItem();
      SupplierProduct sp = null;
      int row = table.getSelectedRow();
      int modelRow = table.convertViewRowToModelRow(row);
      // For any mode other than 1, the row's supplier is made parent so the dialog's supplier
      // combo is filled, and whether it is shown as inactive is passed to openDialogReadOnly.
      if (mode != 1) {
         if (supplier == null) {
            sp = (SupplierProduct) ((ProductsPerSupplierTableModel) getTableModel()).getObjectAt(row);
            supplier = sp.getSupplier();
         }
         // in order to fill the supplier combo
         setParentObject(supplier);
         super.openDialogReadOnly(!supplier.isDisplayInactive(), mode);
         return;
      } else {
         // obtain the supplier product from the selected row
         if (modelRow > -1) {
            sp = (SupplierProduct) ((ProductsPerSupplierTableModel) getTableModel()).getObjectAt(row);
            supplier = sp.getSupplier();
         }
         super.openDialogReadOnly(true, 1);
      }
   }

   /**
    * Form for SupplierProduct
    */
   private class SupplierProductDialog extends JDataEntryDialog {
      /**
       * Creates new form
       */
      public SupplierProductDialog(int accessLevel, IABSTableModel myModel) throws Exception {
         // We will always enable cancelation
         super(accessLevel, myModel, true);
         setTitleForm(res.getString("lblSupplierProduct"));
      }

      protected obvatia.swing.JABSPresentationObject createPresentationObject() {
         // The dialog edits a single supplier product through JSupplierProduct.
         return new JSupplierProduct();
      }

      public boolean actionClose() {
         boolean b;
         // prev state for some fields
         boolean prevSizeEnabled = !cbAllProductSize.isSelected();
         boolean prevAllProductGroupSelected = cbAllProductGroup.isSelected();
         SizeDefinition sd = (SizeDefinition) cmbSize.getSelectedItem();
         boolean prevAllProductSizeEnabled = cbAllProductSize.isSelected();
         boolean prevSupplierSizeCodeEnabled = !cbAllSupplierProductSize.isSelected();
         boolean prevAllSupplierProductSizeEnabled = cbAllSupplierProductSize.isSelected();
         // Closes the dialog, then rebuilds the filter fields for the current radio mode and
         // refreshes the sizes of the chosen product.
         b = super.actionClose();
         actionSelectRB();
         productSelected();
         // Restores the product group "all" choice; when it was ticked, the group combo is emptied
         // again.
         if (rbSelect.getSelectedValue() == RB_PRODUCT_GROUP) {
            cbAllProductGroup.setSelected(prevAllProductGroupSelected);
            cmbProductGroup.setEnabled(!prevAllProductGroupSelected);
            if(prevAllProductGroupSelected){
            	cmbProductGroup.setSelectedNullItem();
            }
         }
         // Example: in product mode with "all sizes" unticked and size S chosen, the combo is
         // enabled again, S is reselected and "all" stays unticked; in other modes the combo stays
         // disabled.
         cmbSize.setEnabled(rbSelect.getSelectedValue() == RB_PRODUCT && prevSizeEnabled);
         cmbSize.setSelectedItem(sd);
         cbAllProductSize.setSelected(rbSelect.getSelectedValue() == RB_PRODUCT &&
               prevAllProductSizeEnabled);
         // The supplier size code field and its "all" box are restored only in supplier product
         // code mode.
         txtSupplierSizeCode.setEnabled(rbSelect.getSelectedValue() == RB_SUPPLIER_PRODUCT &&
               prevSupplierSizeCodeEnabled);
         cbAllSupplierProductSize.setSelected(rbSelect.getSelectedValue() == RB_SUPPLIER_PRODUCT &&
               prevAllSupplierProductSizeEnabled);
         return b;
      }
   }

   public void setFocusFields() {
   }

   public void processFinished() {
   }

   public void processStarted() {
   }

   private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
      SelectRBBtnGroup() {
         // Three options; each value is stored with its label text at the same index.
         optionValues = new int[3];
         optionText = new String[3];
         optionValues[0] = RB_PRODUCT_GROUP;
         optionText[0] = res.getString("lblProductGroup_Text");
         optionValues[1] = RB_PRODUCT;
         optionText[1] = res.getString("lblProduct_Text");
         optionValues[2] = RB_SUPPLIER_PRODUCT;
         optionText[2] = res.getString("lblSupplierProduct_Text");
      }
   }

   private class SelectChangeListener implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent evt) {
         // Only events whose source is the radio group itself cause a mode switch.
         if (evt.getSource() == rbSelect) {
            actionSelectRB();
         }
      }
   }

   /**
    * action select radio button product grp, product, spr prod
    */
   protected void actionSelectRB() {
      // Product group mode: "all groups" is ticked and the group combo disabled; product, size and
      // supplier code fields are disabled and emptied.
      if (rbSelect.getSelectedValue() == RB_PRODUCT_GROUP) {
         cbAllProductGroup.setSelected(true);
         cbAllProductGroup.setEnabled(true);
         cmbProductGroup.setEnabled(!cbAllProductGroup.isSelected());
         srfProduct.setEnabled(false);
         cmbSize.setSelectedNullItem();
         cmbSize.setEnabled(false);
         cbAllProductSize.setEnabled(false);
         cbAllProductSize.setSelected(false);
         txtSupplierProductCode.setEnabled(false);
         txtSupplierSizeCode.setEnabled(false);
         txtSupplierProductCode.clearField();
         txtSupplierSizeCode.clearField();
         cbAllSupplierProductSize.setEnabled(false);
         cbAllSupplierProductSize.setSelected(false);
      } else if (rbSelect.getSelectedValue() == RB_PRODUCT) {
            // Product mode: the group filter is emptied, the product picker enabled, the size list
            // emptied until a product is chosen, and "all sizes" ticked.
            cmbProductGroup.setEnabled(false);
            cmbProductGroup.setSelectedNullItem();
            cbAllProductGroup.setSelected(false);
            cbAllProductGroup.setEnabled(false);
            srfProduct.setEnabled(true);
            cmbSize.removeAllItems();
            cbAllProductSize.setEnabled(true);
            cbAllProductSize.setSelected(true);
            cmbSize.setEnabled(false);
            txtSupplierProductCode.setEnabled(false);
            txtSupplierSizeCode.setEnabled(false);
            txtSupplierProductCode.clearField();
            txtSupplierSizeCode.clearField();
            cbAllSupplierProductSize.setEnabled(false);
            cbAllSupplierProductSize.setSelected(false);
      } else if (rbSelect.getSelectedValue() == RB_SUPPLIER_PRODUCT) {
            // Supplier product code mode: the code field is enabled and focused, with "all
            // supplier sizes" ticked so the size code field stays off.
            cmbProductGroup.setEnabled(false);
            cmbProductGroup.setSelectedNullItem();
            cbAllProductGroup.setSelected(false);
            cbAllProductGroup.setEnabled(false);
            srfProduct.setEnabled(false);
            cmbSize.setSelectedNullItem();
            cmbSize.setEnabled(false);
            cbAllProductSize.setEnabled(false);
            cbAllProductSize.setSelected(false);
            txtSupplierProductCode.setEnabled(true);
            txtSupplierSizeCode.setEnabled(false);
            cbAllSupplierProductSize.setEnabled(true);
            cbAllSupplierProductSize.setSelected(true);
            txtSupplierProductCode.grabFocus();
      }
      // The mandatory flags now follow the enabled states, so checkNotNullFields only requires
      // fields of the active mode.
      cmbProductGroup.setNotNull(cmbProductGroup.isEnabled());
      srfProduct.setNotNullText(!srfProduct.isEnabled() ? "" : "?");
      // A disabled product picker loses its product, so it cannot filter the query in another
      // mode.
      srfProduct.setPersistentObject(!srfProduct.isEnabled() ? null : srfProduct.getPersistentObject());
      srfProduct.setNotNull(srfProduct.isEnabled());
      txtSupplierProductCode.setNotNull(txtSupplierProductCode.isEnabled());
      cbInternal.setEnabled(false);
      btnLoadGrid.setEnabled(checkNotNullFields());
   }

   /**
    * select checkbox all (product group, product, supplier product)
    */
   protected void actionSelectCheckBoxAll(obvatia.swing.JABSCheckBox cbSource) {
      if (cbSource == cbAllProductGroup) {
         // enable or not the product group enumeration
         cmbProductGroup.setEnabled(rbSelect.getSelectedValue() == RB_PRODUCT_GROUP &&
               !cbAllProductGroup.isSelected());
         cmbProductGroup.setSelectedItem(rbSelect.getSelectedValue() == RB_PRODUCT_GROUP &&
               cbAllProductGroup.isSelected() ? null : cmbProductGroup.getSelectedItem());
         cmbProductGroup.setNotNull(cmbProductGroup.isEnabled());
      } else if (cbSource == cbAllProductSize) {
            // enable or not the product size enumeration
            cmbSize.setEnabled(rbSelect.getSelectedValue() == RB_PRODUCT &&
                  !cbAllProductSize.isSelected());
            cmbSize.setSelectedItem(rbSelect.getSelectedValue() == RB_PRODUCT &&
                  cbAllProductSize.isSelected() ? null : cmbSize.getSelectedItem());
            cmbSize.setNotNull(cmbSize.isEnabled());
      } else if (cbSource == cbAllSupplierProductSize) {
            // enable or not the supplier size text field
            txtSupplierSizeCode.setEnabled(rbSelect.getSelectedValue() == RB_SUPPLIER_PRODUCT &&
                  !cbAllSupplierProductSize.isSelected());
            // Ticking "all" erases any typed size code, so no size code condition is sent.
            if (cbAllSupplierProductSize.isSelected()) {
               txtSupplierSizeCode.setText(null);
            }
            txtSupplierSizeCode.setNotNull(txtSupplierSizeCode.isEnabled());
            if (txtSupplierSizeCode.isEnabled()) {
               txtSupplierSizeCode.grabFocus();
            } else {
               txtSupplierSizeCode.clearField();
            }
      }
      // Every "all" toggle ends with the load button re-evaluated against the new mandatory
      // fields.
      btnLoadGrid.setEnabled(checkNotNullFields());
   }

   /**
    * Combo size refreshing according to the selection of the product
    */
   private void productSelected() {
      // The load button is checked before the size combo is refreshed.
      btnLoadGrid.setEnabled(checkNotNullFields());
      if (srfProduct.getSelectedProduct() == null) {
         // No product chosen: the size combo is refreshed with -1.
         cmbSize.refresh(-1L);
         return;
      }
      // A chosen product fills the size combo with that product's sizes, using refreshWithoutStar.
      cmbSize.refreshWithoutStar(srfProduct.getSelectedProduct().getID());
   }

   /**
    * Check if there's one selected filter(s) as required (not null)
    * for it to be populated
    */
   protected boolean checkNotNullFields() {
      int n;
      // When the supplier checkbox is unticked and this condition holds, the scan below is skipped
      // and loading is allowed.
      if (!cbSupplier.isSelected() && (srfProduct.getSelectedProduct() != null || cmbProductGroup.getSelectedItem() != null ||
            txtSupplierProductCode != null)) {
         return true;
      }
      // field will be ABSDataEntryField
      n = panel.getComponentCount();
      String label = "";
      for (int i = 0; i < n; i++) {
         try {
            ABSDataEntryField field = (ABSDataEntryField) panel.getComponent(i);
            if (!field.isNotNull()) {
               // If element is not mandatory, don't care if it is filled in or not
               continue;
            }
            // An empty mandatory field blocks loading only while enabled; for example, a ticked
            // supplier checkbox with an empty supplier combo returns false.
            if (!field.isFilled()) {
               if (((javax.swing.JComponent) field).isEnabled()) {
                  // a mandatory enabled field is empty
                  return false;
               } else {
                  continue;
               }
            }
         } // not an ABSDataEntryField
         catch (ClassCastException e) {
            continue;
         }
      }
      return true;
   }

   /**
    * When the Form is closed and it is a Dialog then if the Data Entry Form
    * Implements IC and it has not "save" the changes and the dialog was closed using
    * the win close then, we need to check if we should "save" the changes
    */
   public void dialogClosed() {
      // When the dialog is closed through the window, actionClose is also run, so
      // SupplierProductDialog restores the filter fields as after a normal close.
      super.dialogClosed();
      if (getDataEntryFormIC() != null) {
         getDataEntryFormIC().actionClose();
      }
   }
}
