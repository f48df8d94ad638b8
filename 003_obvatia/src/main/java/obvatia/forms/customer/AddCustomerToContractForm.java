/*
 * A dialog that adds one or more customers to an existing contract over a date range, with an
 * optional brand. For each of purchase orders, price lists, products, emblem templates and wearer
 * functions, the user chooses whether to copy all, none or a chosen subset. Two server module
 * flags, read while the components are built, decide whether the purchase-order and brand widgets
 * exist at all. Changing the customer reloads the purchase orders and the brand, and changing
 * either date reloads the products. actionOk validates the input and hands everything to a
 * background thread. That thread makes one server call with a progress dialog, then refreshes the
 * caller's tables.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.contract.ContractBrandComboBox;
import obvatia.forms.contract.ContractInUseByTable;
import obvatia.forms.contract.CopyContractProductsTableModel;
import obvatia.forms.contract.JABSCustomerForContractField;
import obvatia.forms.contract.JContract;
import obvatia.models.customer.ContractPricelistTableModel;
import obvatia.models.garment.EmblemTemplateComboModel;
import obvatia.models.garment.WearerFunctionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSMultiSelectField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Business : Customers / Contracts
 * <p>
 * Description : Adds Customer to Contract
 */
@SuppressWarnings("serial")
public class AddCustomerToContractForm extends ABSSelectionDialog
{
	/**
	 * Bundle "ContractCustomerAdd_Res", loaded at the start of jbInitComponents. It supplies every
	 * label, message and column name, including those used by the inner table models and the
	 * worker thread.
	 */
	private ABSResourceBundle res;
   private JLabel lblContract;
   private JABSRedisplayField txtContract;
   private JLabel lblContractOwner;
   private JABSRedisplayField txtContractOwner;
   private JLabel lblContractType;
   private JABSRedisplayField txtContractType;
   private JLabel lblContractCustomer;
   /**
    * Customer picker that can hold several customers. Its "text" property drives the
    * purchase-order and brand reloads, and getCollectionSelected is the list sent to the server.
    */
   private JABSCustomerForContractField srfContractCustomer;
   private JLabel lblContractBrand;
   /**
    * Exists only when hasContractManagementBrand is true. Every use is guarded by that flag,
    * because the field stays null otherwise.
    */
   private ContractBrandComboBox cmbContractBrand;
   private JLabel lblStartDate;
   private JABSDateField dfStartDate;
   private JLabel lblEndDate;
   private JABSDateField dfEndDate;
   private JLabel lblCopyPO;
   /**
    * This group and txtContractPurchaseOrders are created only when hasContractPO is true. Later
    * code checks the flag or tests for null before touching them.
    */
   private ABSRBBtnGroup btnGroupCopyPO;
   /**
    * Each multi-select field is enabled only while its radio group is on COPY_SELECTION. Leaving
    * that option clears the field, so no stale picks remain.
    */
   private JABSMultiSelectField<ContractPurchaseOrder> txtContractPurchaseOrders;
   private JLabel lblCopyPriceLists;
   private ABSRBBtnGroup btnGroupCopyPriceLists;
   private JABSMultiSelectField<ContractPriceList> txtContractPriceLists;
   private JLabel lblCopyProducts;
   private ABSRBBtnGroup btnGroupCopyProducts;
   private JABSMultiSelectField<ContractProduct> txtContractProducts;
   private JLabel lblCopyEmblemTemplates;
   private ABSRBBtnGroup btnGroupCopyEmblemTemplates;
   private JABSMultiSelectField<ContractEmbTemp> txtContractEmblemTemplates;
   private JLabel lblCopyWearerFunctions;
   private ABSRBBtnGroup btnGroupCopyWearerFunctions;
   private JABSMultiSelectField<ContractWearerFunction> txtContractWearerFunctions;
   
   /**
    * Target contract. Its ID keys every server lookup, and its dates bound the validation in
    * actionOk.
    */
   private Contract contract;
   /**
    * Tables owned by the caller. Both are refreshed after the background add finishes, and
    * contractCustomersTable is also read by setBrand to see whether a customer is already on the
    * contract.
    */
   private ContractCustomersTable contractCustomersTable;
   private ContractInUseByTable contractInUseByTable;
   
   /**
    * Module flags, queried in jbInitComponents for the plant of the current business unit. They
    * have no field initializers, so values set before the constructor body runs are kept.
    */
   private boolean hasContractPO;
   private boolean hasContractManagementBrand;
   
   
   /**
    * Default Contructor
    * 
    * @param frame The parent frame of this form.
    */
   public AddCustomerToContractForm(Frame frame)
   {
      // Uses a fresh Contract and no tables, so there is nothing to refresh after an add.
      this(frame, new Contract(), null, null);
   }
   
   /**
    * Extended constructor
    * 
    * @param contract           The contract to which will be added the customers
    * @param contractCustomersTable
    * @param contractInUseByTable
    */
   public AddCustomerToContractForm(Contract contract, ContractCustomersTable contractCustomersTable, ContractInUseByTable contractInUseByTable)
   {
      // Uses the MainFrame singleton as the parent window.
      this(MainFrame.getInstance(), contract, contractCustomersTable, contractInUseByTable);
   }
   
   /**
    * Extended constructor
    * 
    * @param frame              The parent frame of the form
    * @param contract           The contract to which will be added the customers
    * @param contractCustomersTable
    * @param contractInUseByTable
    */
   public AddCustomerToContractForm(Frame frame, Contract contract, ContractCustomersTable contractCustomersTable, ContractInUseByTable contractInUseByTable)
   {
      super(frame, true);
      
      this.contract = contract;
      this.contractCustomersTable = contractCustomersTable;
      this.contractInUseByTable = contractInUseByTable;
      
      // mapObjectToScreen dereferences the radio groups and multi-select fields. Those components
      // must therefore already have been built by jbInitComponents when this line runs.
      mapObjectToScreen(this.contract);
   }
   
   /**
    * Builds every component. The module flags are read first because they decide whether the
    * purchase-order and brand components get created.
    */
   protected void jbInitComponents()
   {
      //Resource bundle
      res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
      
      setTitle(res.getString("titleContractCustomerAdd"));
      
      // Reset to false before the lookup, so a failed lookup leaves the feature off and its
      // widgets are never built or laid out.
      hasContractPO = false;
      try
      {
         // Asks the server whether module "CONTRACTPO" is active for the current business unit's
         // plant code. Any exception is only logged.
         hasContractPO = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
      }
      catch (Exception e)
      {
         ExceptionHandler.handleWithLogOnly(e, e.getMessage());
      }
      
      hasContractManagementBrand = false;
      try
      {
         // Same lookup for module "CONTRACTMANAGEMENTBRAND". A failure leaves the brand combo out
         // of the dialog.
         hasContractManagementBrand = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENTBRAND");
      }
      catch (Exception e)
      {
         ExceptionHandler.handleWithLogOnly(e, e.getMessage());
      }
      
      //Contract
      lblContract = new JLabel();
      lblContract.setText(res.getString("lblContract"));
      
      txtContract = new JABSRedisplayField();
      txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      lblContract.setLabelFor(txtContract);
      
      //Contract Owner
      lblContractOwner = new JLabel();
      lblContractOwner.setText(res.getString("lblContractOwner"));
      
      txtContractOwner = new JABSRedisplayField();
      txtContractOwner.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      lblContractOwner.setLabelFor(txtContractOwner);
      
      //Contract type
      lblContractType = new JLabel();
      lblContractType.setText(res.getString("lblContractType"));
      
      txtContractType = new JABSRedisplayField();
      txtContractType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      lblContractType.setLabelFor(txtContractType);
      
      //Contract Customer
      lblContractCustomer = new JLabel();
      lblContractCustomer.setText(res.getString("lblContractCustomer"));
      
      srfContractCustomer = new JABSCustomerForContractField();
      srfContractCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      srfContractCustomer.setNotNull(true);
      srfContractCustomer.setName("srfContractCustomer");
      lblContractCustomer.setLabelFor(srfContractCustomer);
      // Fires on every property change of the customer field but acts only on "text". Only at that
      // point do the selected customers change the purchase orders available for their business
      // units and the brand choice.
      srfContractCustomer.addPropertyChangeListener(new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent evt)
         {
            if (evt.getPropertyName().equals("text"))
            {
               // An emptied customer field first clears the purchase-order list. The null check is
               // needed because that field exists only with the PO module.
               if ("".equals(srfContractCustomer.getText()) && txtContractPurchaseOrders != null)
               {
                  txtContractPurchaseOrders.setInitialCollection(null);
               }
               
               // Reloads purchase orders for the new customers. With no customers selected, the
               // method sets an empty list.
               setInitialCollectionForContractPurchaseOrders();
               // The brand is recomputed only for branded contracts with the brand module on,
               // since cmbContractBrand is null without the module.
               if (hasContractManagementBrand && contract.isBranded())
               {
                  setBrand();
               }
            }
         }
      });
      
      //Contract Brand
      if (hasContractManagementBrand)
      {
         lblContractBrand = new JLabel();
         lblContractBrand.setName("lblContractBrand");
         lblContractBrand.setText(res.getString("lblContractBrand"));
         
         cmbContractBrand = ContractBrandComboBox.createComboBox();
         cmbContractBrand.setName("cmbContractBrand");
         cmbContractBrand.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
         
         lblContractBrand.setLabelFor(cmbContractBrand);
      }
      
      //Contract StartDate
      initializeContractStartDate();
      
      //Contract EndDate
      initializeContractEndDate();
      
      // Purchase-order copy components are built only with the PO module. mapObjectToScreen,
      // actionOk and initializeMainPanel check the same flag before using them.
      if (hasContractPO)
      {
         //Copy Purchase Orders
         intializeCopyContractPurchaseOrders();
      }
      
      //Copy Price Lists
      initializeCopyContractPriceLists();
      
      //Copy Products
      initializeCopyContractProducts();
      
      //Copy Emblem Templates
      initializeCopyContractEmblemTemplate();
      
      //Copy Wearer Functions
      initializeCopyContractWearerFunctions();
   }
   
   /**
    * Wearer-function copy row: a three-option radio group and a multi-select field. Choosing the
    * selection option enables the field and loads its options from the server. Either other option
    * disables and clears the field.
    */
   private void initializeCopyContractWearerFunctions()
   {
      lblCopyWearerFunctions = new JLabel(res.getString("lblCopyWearerFunctions"));
      
      btnGroupCopyWearerFunctions = new CopyBtnGroup().createABSRBBtnGroup();
      btnGroupCopyWearerFunctions.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // The group value is an int constant from CopyBtnGroup, so == compares the values
            // directly.
            if (btnGroupCopyWearerFunctions.getSelectedValue() == CopyBtnGroup.COPY_SELECTION)
            {
               txtContractWearerFunctions.setEnabled(true);
               setInitialCollectionForWearerFunctions();
            }
            else
            {
               txtContractWearerFunctions.setEnabled(false);
               txtContractWearerFunctions.clearField();
            }
         }
      });
      
      lblCopyWearerFunctions.setLabelFor(btnGroupCopyWearerFunctions);
      
      // Anonymous subclass of the multi-select field. Each chosen item is shown as "code,
      // description", and the picker table uses WearerFunctionComboModel.
      txtContractWearerFunctions = new JABSMultiSelectField<ContractWearerFunction>(this, res.getString("txtContractWearerFunctions"))
      {
         @Override
         protected String getPersistentObjectAsString(ContractWearerFunction contractWearerFunction)
         {
            return contractWearerFunction.getCode() + ", " + contractWearerFunction.getDescription();
         }
         
         @Override
         protected IABSTableModel initTableModel()
         {
            return new WearerFunctionComboModel();
         }
      };
      txtContractWearerFunctions.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
   }
   
   /**
    * Loads the wearer functions the server reports as available for this contract's ID. When the
    * contract is null or the call throws, the empty list created here is set instead.
    */
   private void setInitialCollectionForWearerFunctions()
   {
      ArrayList<ContractWearerFunction> contractWearerFunctions = new ArrayList<>();
      
      try
      {
         if (contract != null)
         {
            contractWearerFunctions = ProxyAppServer.getInstance().getContractMgr().getAvailableContractWearerFunctions(contract.getID());
         }
      }
      catch (ServerArchipelException e)
      {
         ExceptionHandler.handle(e);
      }
      
      txtContractWearerFunctions.setInitialCollection(contractWearerFunctions);
   }

   /**
    * End date is required. Every change of its "selectedItem" property reloads the product
    * choices.
    */
   private void initializeContractEndDate()
   {
      lblEndDate = new JLabel();
      lblEndDate.setText(res.getString("lblEndDate"));

      dfEndDate = new JABSDateField();
      dfEndDate.setNotNull(true);
      dfEndDate.addPropertyChangeListener(new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent evt)
         {
            if (evt.getPropertyName().equals("selectedItem"))
            {
               setInitialCollectionForContractProducts();
            }
         }
      });
      lblEndDate.setLabelFor(dfEndDate);
   }

   /**
    * Start date is required and, like the end date, reloads the product choices when it changes.
    * mapObjectToScreen never prefills it.
    */
   private void initializeContractStartDate()
   {
      lblStartDate = new JLabel();
      lblStartDate.setText(res.getString("lblStartDate"));
      
      dfStartDate = new JABSDateField();
      dfStartDate.setNotNull(true);
      dfStartDate.addPropertyChangeListener(new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent evt)
         {
            if (evt.getPropertyName().equals("selectedItem"))
            {
               setInitialCollectionForContractProducts();
            }
         }
      });
      
      lblStartDate.setLabelFor(dfStartDate);
   }
   
   /**
    * Purchase-order copy row, built only with the PO module. Choosing the selection option loads
    * the orders available for the current customers and dates.
    */
   private void intializeCopyContractPurchaseOrders()
   {
      lblCopyPO = new JLabel();
      lblCopyPO.setText(res.getString("lblCopyPO"));
      btnGroupCopyPO = new CopyBtnGroup().createABSRBBtnGroup();
      btnGroupCopyPO.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            if (btnGroupCopyPO.getSelectedValue() == CopyBtnGroup.COPY_SELECTION)
            {
               txtContractPurchaseOrders.setEnabled(true);
               setInitialCollectionForContractPurchaseOrders();
               
            }
            else
            {
               txtContractPurchaseOrders.setEnabled(false);
               txtContractPurchaseOrders.clearField();
            }
         }
      });
      lblCopyPO.setLabelFor(btnGroupCopyPO);
      
      // Shows each chosen order by its number. The picker uses the local
      // ContractPurchaseOrdersTableModel, with two 150-pixel columns and a 650 by 400 dialog.
      txtContractPurchaseOrders = new JABSMultiSelectField<ContractPurchaseOrder>(this,
	 res.getString("txtContractPurchaseOrders"))
      {
	 @Override
	 protected String getPersistentObjectAsString(ContractPurchaseOrder contractPurchaseOrder)
	 {
	    return contractPurchaseOrder.getPurchaseOrderNumber();
	 }
	 
	 @Override
	 protected TableColumnModel initTableColumnModel()
	 {
	    // Each TableColumn takes a model index and a width. Model column 0 is the order number and
	    // column 1 the business-unit code.
	    TableColumnModel tcm = new DefaultTableColumnModel();
	    tcm.addColumn(new TableColumn(0, 150));
	    tcm.addColumn(new TableColumn(1, 150));
	    return tcm;
	 }
	 
	 @Override
	 protected IABSTableModel initTableModel()
	 {
	    return new ContractPurchaseOrdersTableModel();
	 }
	 
	 @Override
	 protected void setDialogPrefferedSize()
	 {
	    // The picker dialog may not exist yet. Sizing is skipped until it does, and pack applies
	    // the preferred size.
	    if (dialog != null)
	    {
	       dialog.setPreferredSize(new Dimension(650, 400));
	       dialog.pack();
	    }
	 }
      };
      txtContractPurchaseOrders.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
   }

   /**
    * Price-list copy row. actionOk sends this field's selected items whatever the radio value is,
    * so clearing the field when another option is chosen keeps an empty list from being sent as a
    * selection.
    */
   private void initializeCopyContractPriceLists()
   {
      lblCopyPriceLists = new JLabel();
      lblCopyPriceLists.setText(res.getString("lblCopyPriceLists"));
      btnGroupCopyPriceLists = new CopyBtnGroup().createABSRBBtnGroup();
      btnGroupCopyPriceLists.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            if (btnGroupCopyPriceLists.getSelectedValue() == CopyBtnGroup.COPY_SELECTION)
            {
               txtContractPriceLists.setEnabled(true);
               setInitialCollectionForContractPriceLists();
            }
            else
            {
               txtContractPriceLists.setEnabled(false);
               txtContractPriceLists.clearField();
            }
         }
      });
      lblCopyPriceLists.setLabelFor(btnGroupCopyPriceLists);
      
      txtContractPriceLists = new JABSMultiSelectField<ContractPriceList>(this, res.getString("txtContractPriceLists"))
      {
	 @Override
	 protected String getPersistentObjectAsString(ContractPriceList cpl)
	 {
	    // Each chosen price list is shown by the code of its general price list.
	    return cpl.getGeneralPriceList().getCode();
	 }
	 
	 @Override
	 protected IABSTableModel initTableModel()
	 {
	    return new ContractPriceListsTableModel();
	 }
      };
      txtContractPriceLists.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
   }

   private void initializeCopyContractProducts()
   {
      lblCopyProducts = new JLabel();
      lblCopyProducts.setText(res.getString("lblCopyProducts"));
      btnGroupCopyProducts = new CopyBtnGroup().createABSRBBtnGroup();
      btnGroupCopyProducts.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            if (btnGroupCopyProducts.getSelectedValue() == CopyBtnGroup.COPY_SELECTION)
            {
               txtContractProducts.setEnabled(true);
               setInitialCollectionForContractProducts();
            }
            else
            {
               txtContractProducts.setEnabled(false);
               txtContractProducts.clearField();
            }
         }
      });
      lblCopyProducts.setLabelFor(btnGroupCopyProducts);
      
      // Product copy row. Choosing the selection option loads the contract's products, and the
      // field is cleared when another option is chosen.
      txtContractProducts = new JABSMultiSelectField<ContractProduct>(this, res.getString("txtContractProducts"))
      {
         @Override
         protected String getPersistentObjectAsString(ContractProduct cp)
         {
            // Builds "description, size code, finishing code". A product with no description in
            // the current language starts with an empty part, so size code M and finishing code F
            // give ", M, F".
            return (cp.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null ? cp.getProduct().getDescription(ABSSettings.getCurrentLanguage())
               .getDescription() : "") + ", " + cp.getSizeDefinition().getCode() + ", " + cp.getFinishingMethod().getCode();
         }
         
         @Override
         protected IABSTableModel initTableModel()
         {
            return new CopyContractProductsTableModel();
         }
         
         @Override
         protected TableColumnModel initTableColumnModel()
         {
            // Five columns are shown, with model column 4 first and then model columns 0 to 3. The
            // widths add up to 425 pixels inside a 910-pixel-wide picker dialog.
            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(4, 75));
            tcm.addColumn(new TableColumn(0, 125));
            tcm.addColumn(new TableColumn(1, 75));
            tcm.addColumn(new TableColumn(2, 75));
            tcm.addColumn(new TableColumn(3, 75));
            return tcm;
         }
         
         @Override
         protected void setDialogPrefferedSize()
         {
            if (dialog != null)
            {
               dialog.setPreferredSize(new Dimension(910, 400));
               dialog.pack();
            }
         }
      };
      txtContractProducts.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
   }

   /**
    * Emblem-template copy row. It follows the same enable, load and clear pattern as the other
    * copy rows.
    */
   private void initializeCopyContractEmblemTemplate()
   {
      lblCopyEmblemTemplates = new JLabel(res.getString("lblCopyEmblemTemplates"));
      
      btnGroupCopyEmblemTemplates = new CopyBtnGroup().createABSRBBtnGroup();
      btnGroupCopyEmblemTemplates.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            if (btnGroupCopyEmblemTemplates.getSelectedValue() == CopyBtnGroup.COPY_SELECTION)
            {
               txtContractEmblemTemplates.setEnabled(true);
               setInitialCollectionForContractEmblemTemplates();
            }
            else
            {
               txtContractEmblemTemplates.setEnabled(false);
               txtContractEmblemTemplates.clearField();
            }
         }
      });
      lblCopyEmblemTemplates.setLabelFor(btnGroupCopyEmblemTemplates);
      
      txtContractEmblemTemplates = new JABSMultiSelectField<ContractEmbTemp>(this, res.getString("txtContractEmblemTemplates"))
      {
         @Override
         protected String getPersistentObjectAsString(ContractEmbTemp cet)
         {
            // Each chosen template is shown as "code, description", and the picker uses
            // EmblemTemplateComboModel.
            return cet.getCode() + ", " + cet.getDescription();
         }
         
         @Override
         protected IABSTableModel initTableModel()
         {
            return new EmblemTemplateComboModel();
         }
      };
      txtContractEmblemTemplates.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
   }
   
   /**
    * Queries purchase orders only when a contract, both dates and at least one customer are set;
    * otherwise the field gets an empty list. It is called from the customer listener and from the
    * PO radio group.
    */
   public void setInitialCollectionForContractPurchaseOrders()
   {
      ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<>();
      try
      {
         if (contract != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null && srfContractCustomer.getCollectionSelected() != null && srfContractCustomer.getCollectionSelected().size() >= 1)
         {
            // Collects the default business-unit ID of each selected customer's customer record.
            List<Long> buIds = srfContractCustomer.getCollectionSelected().stream().map(cc -> cc.getCustomer().getDefaultBU().getID()).collect(Collectors.toList());
            // Removes duplicates while keeping first-seen order. Customers in business units 7, 7
            // and 9 send [7, 9] to the server.
            buIds = buIds.stream().distinct().collect(Collectors.toList());
            // The dates are converted to longs before the call, together with the contract ID and
            // the business-unit list.
            contractPurchaseOrders = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractPurchaseOrders(contract.getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()),
               buIds);
         }
      }
      catch (ServerArchipelException exception)
      {
         ExceptionHandler.handle(exception);
      }
      
      // The field is left untouched when it was never built (PO module off) or the server returned
      // null.
      if (txtContractPurchaseOrders != null && contractPurchaseOrders != null)
      {
         txtContractPurchaseOrders.setInitialCollection(contractPurchaseOrders);
      }
   }
   
   /**
    * Loads price lists available for the contract between the two dates. Both dates must be set;
    * otherwise an empty list is set.
    */
   public void setInitialCollectionForContractPriceLists()
   {
      ArrayList<ContractPriceList> contractPriceLists = new ArrayList<>();
      
      try
      {
         if (contract != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null)
         {
            contractPriceLists = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractPriceLists(contract.getID(),
               ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()));
         }
      }
      catch (ServerArchipelException e)
      {
         // Here the exception is only printed to standard error. The field then receives the empty
         // list.
         e.printStackTrace();
      }
      
      txtContractPriceLists.setInitialCollection(contractPriceLists);
   }
   
   /**
    * Loads the contract's products. Both dates must be set before the lookup runs, although the
    * server call takes only the contract ID.
    */
   public void setInitialCollectionForContractProducts()
   {
      ArrayList<ContractProduct> contractProducts = new ArrayList<>();
      try
      {
         if (contract != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null)
         {
            contractProducts = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractProducts(contract.getID());
         }
      }
      catch (ServerArchipelException e)
      {
         ExceptionHandler.handle(e);
         
      }
      
      txtContractProducts.setInitialCollection(contractProducts);
   }

   /**
    * Loads the emblem templates available for this contract's ID. When the contract is null or the
    * call throws, the field gets an empty list.
    */
   public void setInitialCollectionForContractEmblemTemplates()
   {
      ArrayList<ContractEmbTemp> contractEmblemTemplates = new ArrayList<>();
      
      try
      {
         if (contract != null)
         {
            contractEmblemTemplates = ProxyAppServer.getInstance().getContractMgr().getAvailableContractEmblemTemplates(contract.getID());
         }
      }
      catch (ServerArchipelException e)
      {
         ExceptionHandler.handle(e);
         
      }
      
      txtContractEmblemTemplates.setInitialCollection(contractEmblemTemplates);
   }
   
   /**
    * Copies the contract into the form. A static contract disables every copy group. A branded
    * contract keeps the groups usable but disables their selection option, except for purchase
    * orders. Every group then starts on COPY_ALL with its field disabled.
    */
   protected void mapObjectToScreen(Contract contract)
   {
      if (hasContractPO)
      {
         // The PO group follows only the static rule, because the branded restriction is not
         // applied to purchase orders.
         btnGroupCopyPO.setEnabled(!contract.isStatic());
      }
      
      btnGroupCopyPriceLists.setEnabled(!contract.isStatic());
      btnGroupCopyPriceLists.setOptionEnabled(CopyBtnGroup.COPY_SELECTION, !contract.isBranded());
      
      btnGroupCopyProducts.setEnabled(!contract.isStatic());
      btnGroupCopyProducts.setOptionEnabled(CopyBtnGroup.COPY_SELECTION, !contract.isBranded());
      
      btnGroupCopyEmblemTemplates.setEnabled(!contract.isStatic());
      btnGroupCopyEmblemTemplates.setOptionEnabled(CopyBtnGroup.COPY_SELECTION, !contract.isBranded());
      
      btnGroupCopyWearerFunctions.setEnabled(!contract.isStatic());
      btnGroupCopyWearerFunctions.setOptionEnabled(CopyBtnGroup.COPY_SELECTION, !contract.isBranded());
      
      txtContract.setText(contract.getCode(), contract.getDescription());
      
      // Owner text is picked in this order: master agreement, then the owner string, then the
      // contract customer's number and name. It stays blank when all three are null.
      if (contract.getMasterAgreement() != null)
      {
         txtContractOwner.setText(contract.getMasterAgreement().getCode(), contract.getMasterAgreement().getDescription());
      }
      else if (contract.getOwner() != null)
      {
         txtContractOwner.setText(contract.getOwner());
      }
      else if (contract.getCustomer() != null)
      {
         // The customer number is turned into a string by concatenating it with "".
         txtContractOwner.setText(contract.getCustomer().getNumber() + "", contract.getCustomer().getName());
      }
      
      if (contract.getContractType() != null)
      {
         txtContractType.setText(contract.getContractType().getCode(), contract.getContractType().getDescription());
      }
      
      if (hasContractPO)
      {
         // Setting the value here does not by itself disable the field, so each field is disabled
         // explicitly next to its group.
         btnGroupCopyPO.setSelectedValue(CopyBtnGroup.COPY_ALL);
         txtContractPurchaseOrders.setEnabled(false);
      }
      
      btnGroupCopyPriceLists.setSelectedValue(CopyBtnGroup.COPY_ALL);
      txtContractPriceLists.setEnabled(false);
      
      btnGroupCopyProducts.setSelectedValue(CopyBtnGroup.COPY_ALL);
      txtContractProducts.setEnabled(false);
      
      btnGroupCopyEmblemTemplates.setSelectedValue(CopyBtnGroup.COPY_ALL);
      txtContractEmblemTemplates.setEnabled(false);
      
      btnGroupCopyWearerFunctions.setSelectedValue(CopyBtnGroup.COPY_ALL);
      txtContractWearerFunctions.setEnabled(false);
      
      // Only the end date is prefilled. The start date is left empty for the user to enter.
      dfEndDate.setDate(contract.getEndDate());
      
      // Limits the customer picker by the contract ID and the contract currency.
      srfContractCustomer.setContractID(contract.getID());
      // -1L is passed when the contract has no currency.
      srfContractCustomer.setCurrencyID(contract.getCurrency() != null ? contract.getCurrency().getID() : -1L);
      
      if (hasContractManagementBrand)
      {
         // The brand combo is usable only for branded contracts. For those, setBrand then decides
         // whether it stays enabled.
         cmbContractBrand.setEnabled(contract.isBranded());
         
         if (contract.isBranded())
         {
            setBrand();
         }
      }
   }
   
   
   /**
    * Validates in a fixed order and shows an error, returning false, at the first failure. It
    * needs at least one customer, a start date not before the contract start, and an end date from
    * the contract start to the contract end inclusive. For a contract running from day 10 to day
    * 20, end day 20 passes and day 21 fails. On success it starts the add thread and returns true.
    */
   public boolean actionOk()
   {
      if (srfContractCustomer.getCollectionSelected() == null || srfContractCustomer.getCollectionSelected().size() == 0)
      {
         JOptionPane.showMessageDialog(null, res.getString("msgCustomerNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      
      if (ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract.getStartDate()) < 0)
      {
         JOptionPane.showMessageDialog(null, res.getString("msgStartDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      
      if (ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contract.getStartDate()) < 0 ||
          ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contract.getEndDate()) > 0)
      {
         JOptionPane.showMessageDialog(null, res.getString("msgEndDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      
      ContractBrand selectedBrand = null;
      
      // A missing brand is an error only when exactly one customer is selected. With several
      // customers, a null brand is passed to the server.
      if (hasContractManagementBrand && contract.isBranded())
      {
         if (cmbContractBrand.getSelectedItem() == null)
         {
            if (srfContractCustomer.getCollectionSelected() != null && srfContractCustomer.getCollectionSelected().size() == 1)
            {
               JOptionPane.showMessageDialog(null, res.getString("msgBrandNotSelected"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }
         else
         {
            selectedBrand = (ContractBrand) cmbContractBrand.getSelectedItem();
         }
      }
      
      try
      {
         // Stays null unless the selection option is chosen with at least one product. A null list
         // therefore means nothing was picked; only product IDs are sent.
         ArrayList<Long> contractProductIDs = null;
         if (btnGroupCopyProducts.getSelectedValue() == CopyBtnGroup.COPY_SELECTION && txtContractProducts.getSelectedItems() != null && txtContractProducts.getSelectedItems().size() > 0)
         {
            contractProductIDs = new ArrayList<>();
            Iterator it = txtContractProducts.getSelectedItems().iterator();
            while (it.hasNext())
            {
               contractProductIDs.add(((ContractProduct) it.next()).getID());
            }
         }
         
         List<Long> contractEmblemTemplatesIDs = null;
         // Emblem templates follow the same rule, with their IDs collected through a stream.
         if (btnGroupCopyEmblemTemplates.getSelectedValue() == CopyBtnGroup.COPY_SELECTION && !ABSUtil.isEmpty(txtContractEmblemTemplates.getSelectedItems()))
         {
            contractEmblemTemplatesIDs = txtContractEmblemTemplates.getSelectedItems().stream().map(cet -> cet.getID()).collect(Collectors.toList());
         }
         
         ArrayList<ContractWearerFunction> contractWearerFunctions = null;
         // Wearer functions are passed as whole objects rather than IDs, and only in selection
         // mode with a non-empty selection.
         if (btnGroupCopyWearerFunctions.getSelectedValue() == CopyBtnGroup.COPY_SELECTION && !ABSUtil.isEmpty(txtContractWearerFunctions.getSelectedItems()))
         {
        	 contractWearerFunctions = txtContractWearerFunctions.getSelectedItems();
         }
         
         // The PO mode is -1 and the PO list null when the PO module is off. The thread
         // constructor shows the progress dialog before start is called.
         new ContractCustomerAddThread(contract, srfContractCustomer.getCollectionSelected(), selectedBrand, ABSUtil.fromDateToLong(dfStartDate.getSQLDate()),
            ABSUtil.fromDateToLong(dfEndDate.getSQLDate()), hasContractPO ? btnGroupCopyPO.getSelectedValue() : -1, hasContractPO ? txtContractPurchaseOrders.getSelectedItems() : null, btnGroupCopyPriceLists.getSelectedValue(),
            txtContractPriceLists.getSelectedItems(), contractCustomersTable, contractInUseByTable, btnGroupCopyProducts.getSelectedValue(), contractProductIDs, btnGroupCopyEmblemTemplates.getSelectedValue(), contractEmblemTemplatesIDs,
            btnGroupCopyWearerFunctions.getSelectedValue(), contractWearerFunctions).start();
      }
      catch (Exception e)
      {
         // Any failure while building or starting the thread is handled here, and the method still
         // returns true.
         ExceptionHandler.handle(e);
      }
      
      return true;
   }
   
   
   /**
    * Builds the components and lays them out in a grid, one row per field. line advances only on a
    * row's last component, so each label and its field share a row.
    */
   public void initializeMainPanel() throws Exception
   {
      
      jbInitComponents();
      
      int line = 1;
      
      mainPanel = new ABSGridBagPanel();
      
      mainPanel.addComponent(lblContract, line, 1);
      mainPanel.addComponent(txtContract, line++, 2, 5, 1);
      
      mainPanel.addComponent(lblContractOwner, line, 1);
      mainPanel.addComponent(txtContractOwner, line++, 2, 5, 1);
      
      mainPanel.addComponent(lblContractType, line, 1);
      mainPanel.addComponent(txtContractType, line++, 2, 5, 1);
      
      mainPanel.addComponent(lblContractCustomer, line, 1);
      mainPanel.addComponent(srfContractCustomer, line++, 2, 5, 1);
      
      if (hasContractManagementBrand)
      {
         mainPanel.addComponent(lblContractBrand, line, 1);
         mainPanel.addComponent(cmbContractBrand, line++, 2, 5, 1);
      }
      
      // Start and end dates share one row: the start field takes columns 2 and 3, and the end
      // label and field take columns 4 to 6.
      mainPanel.addComponent(lblStartDate, line, 1);
      mainPanel.addComponent(dfStartDate, line, 2, 2, 1);
      
      mainPanel.addComponent(lblEndDate, line, 4);
      mainPanel.addComponent(dfEndDate, line++, 5, 2, 1);
      
      if (hasContractPO)
      {
         // Each copy row takes one grid line, and the PO row is skipped without the module.
         buildPanelForCopyComponents(line++, lblCopyPO, btnGroupCopyPO, txtContractPurchaseOrders);
      }
      
      buildPanelForCopyComponents(line++, lblCopyPriceLists, btnGroupCopyPriceLists, txtContractPriceLists);
      buildPanelForCopyComponents(line++, lblCopyProducts, btnGroupCopyProducts, txtContractProducts);
      buildPanelForCopyComponents(line++, lblCopyEmblemTemplates, btnGroupCopyEmblemTemplates, txtContractEmblemTemplates);
      buildPanelForCopyComponents(line++, lblCopyWearerFunctions, btnGroupCopyWearerFunctions, txtContractWearerFunctions);
   }
   
   
   /**
    * Places the label in column 1 and a nested panel spanning the remaining columns. The nested
    * panel holds the all, none and selection radio buttons followed by the multi-select field.
    */
   private void buildPanelForCopyComponents(int line, JLabel lblCopy, ABSRBBtnGroup btnGroupCopy, JABSMultiSelectField txtCopy)
   {
      mainPanel.addComponent(lblCopy, line, 1);
      ABSGridBagPanel mainPanelCopy = new ABSGridBagPanel();
      mainPanelCopy.addComponent(btnGroupCopy.getRBButton(CopyBtnGroup.COPY_ALL), 1, 1);
      mainPanelCopy.addComponent(btnGroupCopy.getRBButton(CopyBtnGroup.COPY_NONE), 1, 2);
      mainPanelCopy.addComponent(btnGroupCopy.getRBButton(CopyBtnGroup.COPY_SELECTION), 1, 3);
      mainPanelCopy.addComponent(txtCopy, 1, 4);
      mainPanel.addComponent(mainPanelCopy, line, 2, 5, 1);
   }
   
   
   /**
    * Radio model for the three copy choices. Each value equals its array index, so option 0 is
    * all, 1 is none and 2 is selection. Each construction loads the resource bundle again for the
    * option texts.
    */
   private static class CopyBtnGroup extends ABSRBBtnGroupModel
   {
      public static final int COPY_ALL = 0;
      public static final int COPY_NONE = 1;
      public static final int COPY_SELECTION = 2;
      
     
      public CopyBtnGroup()
      {
         ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
         
         // Fills the inherited optionValues and optionText arrays, which createABSRBBtnGroup uses
         // to build the radio group.
         optionValues = new int[3];
         optionText = new String[3];
         
         optionValues[0] = COPY_ALL;
         optionText[0] = res.getString("rbAll");
         
         optionValues[1] = COPY_NONE;
         optionText[1] = res.getString("rbNone");
         
         optionValues[2] = COPY_SELECTION;
         optionText[2] = res.getString("rbSelection");
      }
   }
   
   /**
    * Worker that runs the server-side add off the calling thread. Its constructor shows a progress
    * dialog and starts a callback thread that links the dialog to a callback object. run then
    * makes the single server call and refreshes the caller's tables.
    */
   private class ContractCustomerAddThread extends Thread implements ABSProcessListener
   {
      private Contract contract                                  = null;
      private List<ContractCustomer> customerList                         = null;
      private ContractBrand contractBrand                        = null;
      /**
       * Start and end dates as longs converted by ABSUtil.fromDateToLong, or -1 when unset.
       */
      private long dfStartDateLong                               = -1;
      private long dfEndDateLong                                 = -1;
      /**
       * Copy mode for purchase orders, -1 when the PO module is off. The other rb fields hold
       * CopyBtnGroup values.
       */
      private int rbCopyPOSelected                               = -1;
      private ArrayList<ContractPurchaseOrder> contractPurchaseOrders = null;
      private int rbCopyPriceListSelected                        = -1;
      private ArrayList<ContractPriceList> contractPriceLists          = null;
      JGenerationProgress progressDlg;
      private ContractCustomersTable contractCustomersTable;
      private ContractInUseByTable contractInUseByTable;
      private int rbCopyProductSelected                          = -1;
      private ArrayList<Long> contractProductIDs                      = null;
      private int rbCopyEmblemTemplatesSelected                  = -1;
      private List<Long> contractEmblemTemplatesIDs                   = null;
      private int rbContractWearerFunctions                   = -1;
      private ArrayList<ContractWearerFunction> selectedContractWearerFunctions = null;
      
      ContractCustomerAddThread(Contract contract, List<ContractCustomer> customerList, ContractBrand contractBrand, long dfStartDateLong, long dfEndDateLong,
	 int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, int rbCopyPriceListSelected,
	 ArrayList<ContractPriceList> contractPriceLists, ContractCustomersTable contractCustomersTable,
         ContractInUseByTable contractInUseByTable, int rbCopyProductSelected, ArrayList<Long> contractProductIDs,
         int rbCopyEmblemTemplatesSelected, List<Long> contractEmblemTemplatesIDs, int rbContractWearerFunctions,
         ArrayList<ContractWearerFunction> selectedContractWearerFunctions) throws
         RemoteException
      {
         // Marked as a daemon before start, since setDaemon throws once a thread is running. As a
         // daemon it does not keep the JVM alive.
         setDaemon(true);
         

         this.contract = contract;
         this.customerList = customerList;
         this.contractBrand = contractBrand;
         this.dfStartDateLong = dfStartDateLong;
         this.dfEndDateLong = dfEndDateLong;
         this.rbCopyPOSelected = rbCopyPOSelected;
         this.contractPurchaseOrders = contractPurchaseOrders;
         this.rbCopyPriceListSelected = rbCopyPriceListSelected;
         this.contractPriceLists = contractPriceLists;
         this.contractCustomersTable = contractCustomersTable;
         this.contractInUseByTable = contractInUseByTable;
         this.rbCopyProductSelected = rbCopyProductSelected;
         this.contractProductIDs = contractProductIDs;
         this.rbCopyEmblemTemplatesSelected = rbCopyEmblemTemplatesSelected;
         this.contractEmblemTemplatesIDs = contractEmblemTemplatesIDs;
         this.rbContractWearerFunctions = rbContractWearerFunctions;
         this.selectedContractWearerFunctions = selectedContractWearerFunctions;
         
         // The progress dialog is created and shown from the constructor, before the thread
         // starts. It registers this thread as its process listener.
         progressDlg = new JGenerationProgress(res.getString("titleAddNewCustomerToContract"), false, true, true);
         progressDlg.setSize(600, 300);
         progressDlg.setVisible(true);
         progressDlg.addABSProcessListener(this);
         
         // Callback object named after this thread's hash code and attached to the progress
         // dialog. The server call receives it through progressDlg.getCallbackObject.
         CallbackObject callbackObj = new CallbackObject("" + hashCode());
         progressDlg.setCallbackObject(callbackObj);
         
         // A separate thread pairs the dialog with the callback object and is started before the
         // server call.
         CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
         callbackThread.start();
      }
      
      
      public void run()
      {
         try
         {
            // One server call carries the contract, customers, brand, dates and every copy mode
            // with its selection.
            ProxyAppServer.getInstance().getContractMgr().processAddCustomersToContract(progressDlg.getCallbackObject(), contract, customerList, contractBrand, dfStartDateLong, dfEndDateLong,
               rbCopyPOSelected, contractPurchaseOrders, rbCopyPriceListSelected,
	       contractPriceLists, rbCopyProductSelected, contractProductIDs, rbCopyEmblemTemplatesSelected, contractEmblemTemplatesIDs, rbContractWearerFunctions, selectedContractWearerFunctions);
            
         }
         catch (Exception ex)
         {
            // A failed call is reported in a dialog. Execution then continues to the refresh
            // below.
            ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_terminate"));
         }
         
         // Both tables are refreshed whether or not the call succeeded.
         contractCustomersTable.actionRefreshGrid();
         contractInUseByTable.actionRefresh();
         
         // When the customers table belongs to a JContract, that contract's compliancy template is
         // reloaded as well.
         if (contractCustomersTable.getParentPresentationObject() != null &&
            contractCustomersTable.getParentPresentationObject() instanceof JContract)
         {
            ((JContract) contractCustomersTable.getParentPresentationObject()).reloadCompliancyTemplate();
         }
      }
      
      
      /**
       * Nothing happens when the process reports finish; the refresh is done at the end of run.
       */
      public void processFinished()
      {
      }
      
      /**
       * Nothing happens when the process reports start.
       */
      public void processStarted()
      {
      }
      
   }
   
   
   /**
    * Table model for the purchase-order picker, with two string columns: the order number and the
    * business-unit code.
    */
   private class ContractPurchaseOrdersTableModel extends ABSPOTableModel
   {
      public ContractPurchaseOrdersTableModel()
      {
      }
      
      public int getColumnCount()
      {
         return 2;
      }
      
      public Object getValueAt(int row, int col)
      {
         ContractPurchaseOrder sc = (ContractPurchaseOrder) getObjectAt(row);
         switch (col)
         {
         case 0:
            return sc.getPurchaseOrderNumber();
         case 1:
            // Shows an empty string when the order has no business unit.
            return sc.getBusinessUnit() != null ? sc.getBusinessUnit().getCode() : "";
         default:
            return null;
         }
      }
      
      public String getColumnName(int col)
      {
         switch (col)
         {
         case 0:
            return res.getString("colPurchaseOrderNumber");
         case 1:
            return res.getString("colBusinessUnit");
         default:
            return null;
         }
      }
      
      public Class<?> getColumnClass(int col)
      {
         return String.class;
      }
   }
   
   
   /**
    * Table model for the price-list picker: the general price-list code and the price type.
    */
   private class ContractPriceListsTableModel extends ABSPOTableModel
   {
      public ContractPriceListsTableModel()
      {
      }
      
      public int getColumnCount()
      {
         return 2;
      }
      
      public Object getValueAt(int row, int col)
      {
         ContractPriceList cpl = (ContractPriceList) getObjectAt(row);
         switch (col)
         {
         case 0:
            return cpl.getGeneralPriceList().getCode();
         case 1:
            // The price type is cast to int. Column 1 reports the nested PriceTypeRBBtnGroup type
            // as its class.
            return (int) cpl.getPriceType();
         default:
            return null;
         }
      }
      
      public String getColumnName(int col)
      {
         switch (col)
         {
         case 0:
            return res.getString("colPriceList");
         case 1:
            return res.getString("colPriceType");
         default:
            return null;
         }
      }
      
      public Class<?> getColumnClass(int col)
      {
         switch (col)
         {
         case 0:
            return String.class;
         case 1:
            return ContractPricelistTableModel.PriceTypeRBBtnGroup.class;
         default:
            return String.class;
         }
      }
   }
   
   
   /**
    * With exactly one customer selected who is already on the contract and has a brand code, locks
    * the combo to that single brand. In every other case it reloads the brands for the contract ID
    * and enables the combo.
    */
   private void setBrand()
   {
      if (contractCustomersTable != null &&
         contractCustomersTable.getTableModel().getDataArray() != null &&
         srfContractCustomer.getCollectionSelected() != null &&
         srfContractCustomer.getCollectionSelected().size() == 1)
      {
         ContractCustomer contractCustomer = srfContractCustomer.getCollectionSelected().get(0);
         
         // Membership uses contains on the table's data array, so a match depends on
         // ContractCustomer equality.
         if (contractCustomersTable.getTableModel().getDataArray().contains(contractCustomer) && contractCustomer.getBrandCode() != null)
         {
            cmbContractBrand.setEnabled(false);
            
            // Builds a one-item model from the customer's brand code and description so that brand
            // is shown and selected.
            ContractBrand contractBrand = new ContractBrand();
            contractBrand.setCode(contractCustomer.getBrandCode());
            contractBrand.setDescription(contractCustomer.getBrandDescription());
            
            ArrayList<ContractBrand> contractBrands = new ArrayList<>(1);
            contractBrands.add(contractBrand);
            
            cmbContractBrand.setModelData(contractBrands);
            cmbContractBrand.setSelectedItem(contractBrand);
         }
         else
         {
            cmbContractBrand.refreshForContract(contract.getID());
            cmbContractBrand.setEnabled(true);
         }
      }
      else
      {
         cmbContractBrand.refreshForContract(contract.getID());
         cmbContractBrand.setEnabled(true);
      }
   }
   
}
