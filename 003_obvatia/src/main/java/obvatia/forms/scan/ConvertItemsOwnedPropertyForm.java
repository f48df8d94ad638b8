/*
 * Shows a dialog that collects a customer, an item kind and optional From/To ranges for wearers,
 * wearer functions, products, sizes and finishing methods, then starts the scan manager's
 * convertItemsOwnedProperty call on a background thread. The direction and item-kind radio groups
 * and the customer search field decide which range pairs and "All" boxes are enabled. That logic
 * lives in checkCustomerSelection, checkProductSelection, checkCustomerRelatedSelection and
 * MyRBChangeListener. The refresh methods reload combo contents only when the remembered customer,
 * product or item-kind value has changed, so the order of "load, then update the remembered value"
 * matters throughout. actionTestRun validates every enabled range and hands the bounds to
 * MyThread, which shows a progress dialog and wires a callback object between that dialog and the
 * server call. The OK button sends action 2 and the Test button sends action 1.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.WearerFunctionComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ConvertItemsOwnedPropertyForm extends ABSSelectionDialog
{
   /**
    * Loaded in initializeMainPanel, which is the only place that assigns it; every label, radio
    * text and error message in the dialog is read from this bundle, so it is null until that
    * method has run.
    */
   ABSResourceBundle res;
   private JLabel lblConvertFrom;
   private ABSRBBtnGroup btnGroupConvertFrom;

   private JLabel lblAction;

   private JABSFaddingLabel lblCustomerSelection;
   private JLabel lblCustomer;
   private JABSCustomerSearchField srfCustomer;
   private JABSCheckBox cbChargeResValue;

   private JLabel lblConvertItem;
   private ABSRBBtnGroup btnGroupConvertItem;

   private JLabel lblFromWearer;
   private JLabel lblToWearer;
   private JABSWearerEmploymentSearchField srfFromWearer;
   private JABSWearerEmploymentSearchField srfToWearer;
   private JABSCheckBox cbAllWearers;

   private JLabel lblFromFunction;
   private JLabel lblToFunction;
   private WearerFunctionComboBox cmbFromFunction;
   private WearerFunctionComboBox cmbToFunction;
   private JABSCheckBox cbAllWearerFunctions;

   private JABSFaddingLabel lblProductSelection;
   private JLabel lblFromProduct;
   private JLabel lblToProduct;
   private ProductComboBox cmbFromProduct;
   private ProductComboBox cmbToProduct;
   private JABSCheckBox cbAllProducts;

   private JLabel lblFromSize;
   private JLabel lblToSize;
   private SizeDefinitionComboBox cmbFromSize;
   private SizeDefinitionComboBox cmbToSize;
   private JABSCheckBox cbAllSizes;

   private JLabel lblFromFinishingMethod;
   private JLabel lblToFinishingMethod;
   private FinishingMethodComboBox cmbFromFinishingMethod;
   private FinishingMethodComboBox cmbToFinishingMethod;
   private JABSCheckBox cbAllFinishingMethods;

   private JABSFaddingLabel lblMiscellaneousSelection;
   private JABSCheckBox cbConvertForInactiveWearers;

   private JLabel lblReasonCode;
   private ReasonCodeComboBox cmbReasonCode;
   private JABSCheckBox cbPutFlag;
   private FlagComboBox cmbFlag;

   private JABSFaddingLabel lblChangeCustomerSelection;
   private ABSRBBtnGroup btnGroupCustomerRelated;

   /**
    * ID of the customer whose wearers, functions and products are currently loaded. It starts at
    * -1, so the first customer whose ID differs triggers a load. Every refresh method compares
    * against it, so it must be updated only after those refreshes have run.
    */
   private long lastCustomerID = -1;

   /**
    * ID of the product whose sizes and finishing methods are currently loaded. It is reset to -1
    * whenever the customer changes, so the same product picked again for a new customer still
    * reloads its size and finishing-method lists.
    */
   private long lastProductID = -1;
   /**
    * Holds the last btnGroupConvertItem value handled by MyRBChangeListener, not a
    * btnGroupConvertFrom value. refreshProducts compares against it, so the listener updates it
    * only after refreshProducts has run.
    */
   private int lastConvertFrom = -1;
   /**
    * Last btnGroupConvertFrom value handled by MyRBChangeListener, so a repeated event for the
    * same selection is ignored.
    */
   private int lastConvert = -1;

   /**
    * Filter lists handed to cmbFromProduct.refresh: typeGarments when item kind 1 is selected,
    * typeNonGarments otherwise. Both are built in fillDefaults, before any product refresh can use
    * them.
    */
   private ArrayList typeGarments;
   private ArrayList typeNonGarments;

   /**
    * Replaced by each MyThread constructor with that run's progress dialog; the thread keeps its
    * own reference in runDlg.
    */
   private JGenerationProgress progressDlg;

   /**
    * Created in initializeMainPanel and placed between OK and Cancel; setBtnOkEnabled enables it
    * under the same conditions as OK.
    */
   JABSOKButton btnTest;

   /**
    * setTitle reads res, which only initializeMainPanel assigns, so that method must already have
    * run by the time super(f) returns; otherwise this line fails on a null bundle.
    */
   public ConvertItemsOwnedPropertyForm(Frame f) throws Exception
   {
      super(f);
      setTitle(res.getString("titleConvertItemsOwnedProperty"));
   }

   /**
    * Puts the dialog into its starting state: item-kind lists built, both radio groups set to
    * option 1, inactive-wearer and flag boxes cleared, the flag combo loaded and disabled. The
    * last step is checkCustomerSelection, so the enabled state of every range section and of the
    * OK and Test buttons follows from the current customer field.
    */
   private void fillDefaults()
   {
      typeNonGarments = new ArrayList();
      typeNonGarments.add(Integer.valueOf(1));

      typeGarments = new ArrayList();
      typeGarments.add(Integer.valueOf(2));

      btnGroupConvertFrom.setSelectedValue(1);

      btnGroupConvertItem.setSelectedValue(1);

      cbConvertForInactiveWearers.setSelected(false);

      cbPutFlag.setSelected(false);
      cmbFlag.refresh(1);
      setFlagSelectionEnabled(false);

      btnGroupCustomerRelated.setSelectedValue(1);

      checkCustomerSelection();
   }

   /**
    * Disabling clears both wearer fields first, so no earlier pick stays hidden in a greyed-out
    * field. Enabling leaves them empty, and the user must choose both ends before actionTestRun
    * will accept the range.
    */
   private void setWearerSelectionEnabled(boolean enabled)
   {
      if(!enabled)
      {
         srfFromWearer.clearField();
         srfToWearer.clearField();
      }
      srfFromWearer.setEnabled(enabled);
      srfToWearer.setEnabled(enabled);
   }

   /**
    * Disabling clears both combos. Enabling preselects the first entry in From and the last entry
    * in To, so the default range spans the whole list; with five functions, indexes 0 and 4 are
    * chosen.
    */
   private void setWearerFunctionSelectionEnabled(boolean enabled)
   {
      if(!enabled)
      {
         cmbFromFunction.clearField();
         cmbToFunction.clearField();
      }
      cmbFromFunction.setEnabled(enabled);
      cmbToFunction.setEnabled(enabled);
      // Runs after setEnabled so the preselection is made on live combos.
      if(enabled)
      {
         cmbFromFunction.setSelectedIndex(0);
         cmbToFunction.setSelectedIndex(cmbToFunction.getModel().getSize() - 1);
      }
   }

   /**
    * Works like the function variant, then calls checkProductSelection so sizes and finishing
    * methods follow the new product pair. After a disable both product combos are null, so
    * checkProductSelection locks sizes and finishing methods to All.
    */
   private void setProductSelectionEnabled(boolean enabled)
   {
      if(!enabled)
      {
         cmbFromProduct.clearField();
         cmbToProduct.clearField();
      }
      cmbFromProduct.setEnabled(enabled);
      cmbToProduct.setEnabled(enabled);
      if(enabled)
      {
         cmbFromProduct.setSelectedIndex(0);
         cmbToProduct.setSelectedIndex(cmbToProduct.getModel().getSize() - 1);
      }
      checkProductSelection();
   }

   /**
    * Disabling clears both size combos; enabling selects the first size as From and the last as
    * To, the same pattern as the other range pairs.
    */
   private void setSizeSelectionEnabled(boolean enabled)
   {
      if(!enabled)
      {
         cmbFromSize.clearField();
         cmbToSize.clearField();
      }
      cmbFromSize.setEnabled(enabled);
      cmbToSize.setEnabled(enabled);
      if(enabled)
      {
         cmbFromSize.setSelectedIndex(0);
         cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
      }
   }

   /**
    * Only the flag combo is affected; it is cleared when disabled so actionTestRun never reads a
    * flag the user can no longer see as active.
    */
   private void setFlagSelectionEnabled(boolean enabled)
   {
      if(!enabled)
      {
         cmbFlag.clearField();
      }
      cmbFlag.setEnabled(enabled);
   }

   /**
    * Same clear-or-preselect pattern as sizes, applied to the finishing-method pair.
    */
   private void setFinishingMethodSelectionEnabled(boolean enabled)
   {
      if(!enabled)
      {
         cmbFromFinishingMethod.clearField();
         cmbToFinishingMethod.clearField();
      }
      cmbFromFinishingMethod.setEnabled(enabled);
      cmbToFinishingMethod.setEnabled(enabled);
      if(enabled)
      {
         cmbFromFinishingMethod.setSelectedIndex(0);
         cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
      }
   }

   /**
    * Central handler for the customer field. With no customer, wearer and function controls are
    * disabled, products are forced to All and locked, and the residual-value box is cleared. With
    * a customer, the lists are reloaded when the ID differs from lastCustomerID, and the sections
    * are re-enabled according to the item kind. It always ends by re-evaluating the OK and Test
    * buttons.
    */
   public void checkCustomerSelection()
   {
      if(srfCustomer.getPersistentObject() == null)
      {
         cbAllWearers.setSelected(false);
         cbAllWearers.setEnabled(false);
         setWearerSelectionEnabled(false);

         cbAllWearerFunctions.setSelected(false);
         cbAllWearerFunctions.setEnabled(false);
         setWearerFunctionSelectionEnabled(false);

         cbAllProducts.setSelected(true);
         cbAllProducts.setEnabled(false);
         setProductSelectionEnabled(false);

         cbChargeResValue.setSelected(false);

      } else
      {

         Customer cust = (Customer) srfCustomer.getPersistentObject();
         // refreshWearers, refreshWearerFunctions and refreshProducts each compare against the old
         // lastCustomerID, so it is updated only after they run; setting it first would make all
         // three skip their reload.
         if(cust.getID() != lastCustomerID)
         {
            refreshWearers();
            refreshWearerFunctions();
            refreshProducts();
            lastCustomerID = cust.getID();
            // Forces refreshSizes and refreshFinishingMethods to reload for the new customer even
            // if the same product is chosen again.
            lastProductID = -1;
         }
         // Mirrors the customer's own residual-value setting; the box is disabled in
         // initializeMainPanel, so it only displays this value.
         cbChargeResValue.setSelected(srfCustomer.getSelectedCustomer().
                                      isChargeResidualValue());
         // Wearer and function ranges apply only to item kind 1; for kind 2 their controls stay
         // disabled and actionTestRun skips them.
         boolean valid = btnGroupConvertItem.getSelectedValue() == 1;

         cbAllWearers.setSelected(false);
         cbAllWearers.setEnabled(valid);
         setWearerSelectionEnabled(valid);

         // The function "All" box is ticked while the combos stay disabled, so the function range
         // starts unrestricted until the user unticks it.
         cbAllWearerFunctions.setSelected(valid);
         cbAllWearerFunctions.setEnabled(valid);
         setWearerFunctionSelectionEnabled(false);

         // Products start with All unticked and the combos enabled, preselected first-to-last by
         // setProductSelectionEnabled.
         cbAllProducts.setSelected(false);
         cbAllProducts.setEnabled(true);
         setProductSelectionEnabled(true);
      }

      setBtnOkEnabled();
   }

   /**
    * Size and finishing-method ranges are offered only when From and To name the same product. For
    * example, From A and To C locks both sections to All, while From B and To B unlocks the two
    * All boxes. Either way the size and finishing-method combos stay disabled until the user
    * unticks All.
    */
   public void checkProductSelection()
   {
      if((cmbFromProduct.getSelectedItem() == null) ||
         (cmbToProduct.getSelectedItem() == null) ||
         !cmbFromProduct.getSelectedItem().equals(cmbToProduct.getSelectedItem()))
      {
         cbAllSizes.setSelected(true);
         cbAllSizes.setEnabled(false);
         setSizeSelectionEnabled(false);

         cbAllFinishingMethods.setSelected(true);
         cbAllFinishingMethods.setEnabled(false);
         setFinishingMethodSelectionEnabled(false);
         return;
      }
      cbAllSizes.setSelected(true);
      cbAllSizes.setEnabled(true);
      setSizeSelectionEnabled(false);

      cbAllFinishingMethods.setSelected(true);
      cbAllFinishingMethods.setEnabled(true);
      setFinishingMethodSelectionEnabled(false);

      // From and To are equal at this point, so the To product's ID identifies the single product.
      // Its size and finishing-method lists are reloaded only when it differs from lastProductID.
      if(lastProductID != ( (Product) cmbToProduct.getSelectedItem()).getID())
      {
         refreshSizes();
         refreshFinishingMethods();
         // Updated after the two refreshes because both compare the selected product against the
         // old lastProductID to decide whether to reload.
         lastProductID = ( (Product) cmbToProduct.getSelectedItem()).getID();
      }
   }

   /**
    * Called by the action listeners of both size combos; its body is empty, so choosing a size
    * changes no other control.
    */
   public void checkSizeSelection()
   {
   }

   /**
    * OK and Test share the same two conditions: a customer and a reason code must both be
    * selected. actionTestRun checks them again and shows a message if either is missing.
    */
   private void setBtnOkEnabled()
   {
      btnOk.setEnabled( (srfCustomer.getPersistentObject() != null) &&
                       (cmbReasonCode.getSelectedItem() != null));
      btnTest.setEnabled( (srfCustomer.getPersistentObject() != null) &&
                       (cmbReasonCode.getSelectedItem() != null));
   }

   /**
    * Keeps the customer-related option group consistent with the other two groups. Direction 1
    * forces option 1 and locks option 2. Otherwise, item kind 2 forces option 2 and locks option
    * 1. In all other cases both options stay enabled and the current choice is kept.
    */
   private void checkCustomerRelatedSelection()
   {
      if(btnGroupConvertFrom.getSelectedValue() == 1)
      {
         btnGroupCustomerRelated.setSelectedValue(1);
         btnGroupCustomerRelated.getRBButton(1).
               setEnabled(true);
         btnGroupCustomerRelated.getRBButton(2).
               setEnabled(false);
      } else if(btnGroupConvertItem.getSelectedValue() == 2)
      {
         btnGroupCustomerRelated.setSelectedValue(2);
         btnGroupCustomerRelated.getRBButton(1).
               setEnabled(false);
         btnGroupCustomerRelated.getRBButton(2).
               setEnabled(true);
      } else
      {
         btnGroupCustomerRelated.getRBButton(1).
               setEnabled(true);
         btnGroupCustomerRelated.getRBButton(2).
               setEnabled(true);
      }
   }

   /**
    * With no customer, both wearer fields filter on a Customer built with ID -1. With a customer
    * whose ID differs from lastCustomerID, both fields are cleared and re-filtered on that
    * customer, so a wearer from the previous customer cannot remain selected.
    */
   private void refreshWearers()
   {
      if(srfCustomer.getPersistentObject() == null)
      {
         srfFromWearer.setCustomerToFilterFor(new Customer( -1));
         srfToWearer.setCustomerToFilterFor(new Customer( -1));
         return;
      }
      if(lastCustomerID != srfCustomer.getPersistentObject().getID())
      {
         srfFromWearer.clearField();
         srfToWearer.clearField();
         srfFromWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
         srfToWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());

         // clear the 'to' field while it is disabled
         if(srfToWearer.isEnabled() != true)
         {
            srfToWearer.clearField();
         }
      }
   }

   /**
    * Loads the customer's function list into the From combo, then gives the To combo the same data
    * array, so one load fills both. Nothing is reloaded if the customer has not changed since the
    * last load.
    */
   private void refreshWearerFunctions()
   {
      if(srfCustomer.getPersistentObject() == null)
      {
         return;
      }
      if(lastCustomerID != srfCustomer.getPersistentObject().getID())
      {
         cmbFromFunction.refresh(srfCustomer.getPersistentObject().getID());
         ( (ABSPOTableModel) cmbToFunction.getModel()).setDataArray( ( (
               ABSPOTableModel) cmbFromFunction.getModel()).getDataArray());

         // clear the 'to' field while it is disabled
         if(cmbToFunction.isEnabled() != true)
         {
            cmbToFunction.clearField();
         }
      }
   }

   /**
    * Reloads the product lists when either the customer or the item-kind value differs from its
    * remembered value. Item kind 1 loads with typeGarments; any other kind loads with
    * typeNonGarments and an extra "Y" argument. The To combo then shares the From combo's data
    * array.
    */
   private void refreshProducts()
   {
      if(srfCustomer.getPersistentObject() == null)
      {
         return;
      }
      if( (lastCustomerID != srfCustomer.getPersistentObject().getID()) ||
         (lastConvertFrom != btnGroupConvertItem.getSelectedValue()))
      {
         if(btnGroupConvertItem.getSelectedValue() == 1)
         {
            cmbFromProduct.refresh(
                  ABSSettings.getCurrentBusinessUnit().getID(),
                  srfCustomer.getPersistentObject().getID(), false, typeGarments);
         } else
         {
            cmbFromProduct.refresh(
                  ABSSettings.getCurrentBusinessUnit().getID(),
                  srfCustomer.getPersistentObject().getID(), false,
                  typeNonGarments, "Y");
         }
         ( (ABSPOTableModel) cmbToProduct.getModel()).setDataArray( ( (
               ABSPOTableModel) cmbFromProduct.getModel()).getDataArray());

         // Enabled combos get the first-to-last default range; disabled combos are cleared so they
         // carry no selection while greyed out.
         if(cmbFromProduct.isEnabled())
         {
            cmbFromProduct.setSelectedIndex(0);
         } else
         {
            cmbFromProduct.clearField();
         }
         if(cmbToProduct.isEnabled())
         {
            cmbToProduct.setSelectedIndex(cmbToProduct.getModel().getSize() - 1);
         } else
         {
            cmbToProduct.clearField();
         }

         // True only when both products are selected and equal, which mirrors the test in
         // checkProductSelection. Sizes and finishing methods are reset to All and their combos
         // disabled whatever its value.
         boolean enb = (cmbFromProduct.getSelectedItem() != null) &&
                       (cmbToProduct.getSelectedItem() != null) &&
                       cmbToProduct.getSelectedItem().equals(cmbFromProduct.
               getSelectedItem());

         cbAllSizes.setSelected(true);
         cbAllSizes.setEnabled(enb);
         setSizeSelectionEnabled(false);

         cbAllFinishingMethods.setSelected(true);
         cbAllFinishingMethods.setEnabled(enb);
         setFinishingMethodSelectionEnabled(false);
      }
   }

   /**
    * Returns without loading unless a customer is set and From and To hold the same product, since
    * sizes are loaded per customer and single product. It reloads when that product or the
    * customer differs from the remembered IDs, and the To combo shares the From combo's data
    * array.
    */
   private void refreshSizes()
   {
      if( (cmbFromProduct.getSelectedItem() == null) ||
         (cmbToProduct.getSelectedItem() == null) ||
         !cmbToProduct.getSelectedItem().equals(cmbFromProduct.getSelectedItem()) ||
         (srfCustomer.getPersistentObject() == null))
      {
         return;
      }
      if( (lastProductID != ( (Product) cmbFromProduct.getSelectedItem()).getID()) ||
         (lastCustomerID != srfCustomer.getPersistentObject().getID()))
      {
         cmbFromSize.refresh(srfCustomer.getPersistentObject().getID(),
                             ( (Product) cmbFromProduct.getSelectedItem()).getID(),
                             false);
         ( (ABSPOTableModel) cmbToSize.getModel()).setDataArray( ( (
               ABSPOTableModel) cmbFromSize.getModel()).getDataArray());

         if(cmbToSize.isEnabled() != true)
         {
            cmbToSize.clearField();
         }
      }
   }

   /**
    * Same guard and reload rule as refreshSizes, applied to the finishing methods of the customer
    * and the single selected product.
    */
   private void refreshFinishingMethods()
   {
      if( (cmbFromProduct.getSelectedItem() == null) ||
         (cmbToProduct.getSelectedItem() == null) ||
         !cmbToProduct.getSelectedItem().equals(cmbFromProduct.getSelectedItem()) ||
         (srfCustomer.getPersistentObject() == null))
      {
         return;
      }
      if( (lastProductID != ( (Product) cmbFromProduct.getSelectedItem()).getID()) ||
         (lastCustomerID != srfCustomer.getPersistentObject().getID()))
      {
         cmbFromFinishingMethod.refresh(srfCustomer.getPersistentObject().getID(),
                                        ( (Product) cmbFromProduct.
                                         getSelectedItem()).
                                        getID(), false);
         ( (ABSPOTableModel) cmbToFinishingMethod.getModel()).setDataArray( ( (
               ABSPOTableModel) cmbFromFinishingMethod.getModel()).getDataArray());

         if(cmbToFinishingMethod.isEnabled() != true)
         {
            cmbToFinishingMethod.clearField();
         }
      }
   }

   /**
    * Item kind 1 loads garment reasons and any other kind loads linen reasons. The selection is
    * then cleared, so a reason from the previous list cannot carry over and the user must pick
    * again before actionTestRun will proceed.
    */
   private void refreshReasonCodes()
   {
      if(btnGroupConvertItem.getSelectedValue() == 1)
      {
         cmbReasonCode.refreshGarmentReason();
      } else
      {
         cmbReasonCode.refreshLinenReason();
      }
      cmbReasonCode.clearField();
   }

   /**
    * Builds every widget, wires its listeners, lays out the grid and finally calls fillDefaults.
    * The bundle is loaded first because every text below reads from it. fillDefaults must come
    * last because it touches nearly every widget created here.
    */
   public void initializeMainPanel()
         throws Exception
   {
      res = ABSResourceBundle.getBundle("ConvertItemsOwnedProperty_Res");
      btnTest = new JABSOKButton();
      btnTest.setText(res.getString("btnTest_Run"));
      // The dialog closes only when actionTestRun() returns true. That overload always returns
      // false, so the dialog stays open after a test run.
      btnTest.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            if(actionTestRun())
            {
               MainFrame.getInstance().markButtonSelected(false);
               dispose();
            }
         }
      });

      // Rebuilds the button bar so the order is OK, Test, Cancel.
      southPanel.removeAll();
      southPanel.add(btnOk);
      southPanel.add(btnTest);
      southPanel.add(btnCancel);

      lblConvertFrom = new JLabel();
      lblConvertFrom.setText(res.getString("lblConvertFrom_Text"));
      btnGroupConvertFrom = new ConvertFromRBBtnGroup().createABSRBBtnGroup();
      // Each radio group gets its own MyRBChangeListener instance; the listener decides what to do
      // from the event source.
      btnGroupConvertFrom.addPropertyChangeListener(new MyRBChangeListener());

      lblCustomerSelection = new JABSFaddingLabel();
      lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
      lblCustomer = new JLabel();
      lblCustomer.setText(res.getString("lblCustomer_Text"));
      srfCustomer = new JABSCustomerSearchField();
      // Configures the search field's filters before its listener is attached; every customer pick
      // then reruns checkCustomerSelection.
      srfCustomer.setNotNull(true);
      srfCustomer.setFilterForProcessedOrDefaultBU(true);
      srfCustomer.setFilterForActive(false);
      srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfCustomer.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            checkCustomerSelection();
         }
      });
      cbChargeResValue = new JABSCheckBox();
      cbChargeResValue.setText(res.getString("lblChargeResValue"));
      // Starts disabled and is never enabled here; checkCustomerSelection only sets its checked
      // state.
      cbChargeResValue.setEnabled(false);

      lblConvertItem = new JLabel();
      lblConvertItem.setText(res.getString("lblConvertItem_Text"));
      btnGroupConvertItem = new ConvertItemRBBtnGroup().createABSRBBtnGroup();
      btnGroupConvertItem.addPropertyChangeListener(new MyRBChangeListener());

      lblFromWearer = new JLabel();
      lblFromWearer.setText(res.getString("lblFromWearer_Text"));
      // After the base handling of a chosen wearer, the field is re-enabled on close only when a
      // customer is set. Without a customer, both wearer fields are disabled and cleared again.
      // The null check on srfCustomer makes the override return early if the field does not exist
      // yet.
      srfFromWearer = new JABSWearerEmploymentSearchField()
      {
         public void returnToField(PersistentObject pobj)
         {
            super.returnToField(pobj);
            if(srfCustomer == null)
            {
               return;
            }

            setEnableFieldOnClose(srfCustomer.getPersistentObject() != null);
            if(srfCustomer.getPersistentObject() == null)
            {
               setWearerSelectionEnabled(false);
            }
         }
      };

      srfFromWearer.setFilterForActive(false);
      srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblToWearer = new JLabel();
      lblToWearer.setText(res.getString("to"));
      // Same override as the From wearer field, so either end of the range falls back to disabled
      // when no customer is selected.
      srfToWearer = new JABSWearerEmploymentSearchField()
      {
         public void returnToField(PersistentObject pobj)
         {
            super.returnToField(pobj);
            if(srfCustomer == null)
            {
               return;
            }
            setEnableFieldOnClose(srfCustomer.getPersistentObject() != null);
            if(srfCustomer.getPersistentObject() == null)
            {
               setWearerSelectionEnabled(false);
            }
         }
      };
      srfToWearer.setFilterForActive(false);
      srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      linkFromToField(srfFromWearer, srfToWearer);

      cbAllWearers = new JABSCheckBox();
      cbAllWearers.setText(res.getString("All"));
      // Ticking All disables and clears both wearer fields; unticking enables them empty.
      cbAllWearers.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setWearerSelectionEnabled(!cbAllWearers.isSelected());
         }
      });

      lblFromFunction = new JLabel();
      lblFromFunction.setText(res.getString("lblFromFunction_Text"));
      cmbFromFunction = WearerFunctionComboBox.createComboBox();
      cmbFromFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblToFunction = new JLabel();
      lblToFunction.setText(res.getString("to"));
      cmbToFunction = WearerFunctionComboBox.createComboBox();
      cmbToFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      linkFromToField(cmbFromFunction, cmbToFunction);

      cbAllWearerFunctions = new JABSCheckBox();
      cbAllWearerFunctions.setText(res.getString("All"));
      // Ticking All disables and clears the function combos; unticking enables them preselected
      // first-to-last.
      cbAllWearerFunctions.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setWearerFunctionSelectionEnabled(!cbAllWearerFunctions.
                  isSelected());
         }
      });

      lblProductSelection = new JABSFaddingLabel();
      lblProductSelection.setText(res.getString("lblProductSelection_Text"));
      lblFromProduct = new JLabel();
      lblFromProduct.setText(res.getString("lblFromProduct_Text"));
      cmbFromProduct = ProductComboBox.createComboBox();
      cmbFromProduct.setOptimiseCombo(false);
      cmbFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // Any change to either product end reruns checkProductSelection, which decides whether sizes
      // and finishing methods can be narrowed.
      cmbFromProduct.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            checkProductSelection();
         }
      });
      lblToProduct = new JLabel();
      lblToProduct.setText(res.getString("to"));
      cmbToProduct = ProductComboBox.createComboBox();
      cmbToProduct.setOptimiseCombo(false);
      cmbToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbToProduct.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            checkProductSelection();
         }
      });
      linkFromToField(cmbFromProduct, cmbToProduct);

      cbAllProducts = new JABSCheckBox();
      cbAllProducts.setText(res.getString("All"));
      // Unticking All enables the product combos with a first-to-last default and then
      // re-evaluates the size and finishing-method sections.
      cbAllProducts.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setProductSelectionEnabled(!cbAllProducts.isSelected());
         }
      });

      lblFromSize = new JLabel();
      lblFromSize.setText(res.getString("lblFromSize_Text"));
      cmbFromSize = SizeDefinitionComboBox.createComboBox();
      cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbFromSize.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            checkSizeSelection();
         }
      });

      lblToSize = new JLabel();
      lblToSize.setText(res.getString("to"));
      cmbToSize = SizeDefinitionComboBox.createComboBox();
      cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbToSize.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            checkSizeSelection();
         }
      });
      linkFromToField(cmbFromSize, cmbToSize);

      cbAllSizes = new JABSCheckBox();
      cbAllSizes.setText(res.getString("All"));
      // Unticking All enables the size combos with a first-to-last default; ticking clears and
      // disables them.
      cbAllSizes.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setSizeSelectionEnabled(!cbAllSizes.isSelected());
         }
      });

      lblFromFinishingMethod = new JLabel();
      lblFromFinishingMethod.setText(res.getString(
            "lblFromFinishingMethod_Text"));

      cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
      cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbFromFinishingMethod.setOptimiseCombo(false);

      lblToFinishingMethod = new JLabel();
      lblToFinishingMethod.setText(res.getString("to"));

      cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
      cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbToFinishingMethod.setOptimiseCombo(false);
      linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

      cbAllFinishingMethods = new JABSCheckBox();
      cbAllFinishingMethods.setText(res.getString("All"));
      // Same toggle as the sizes, applied to the finishing-method pair.
      cbAllFinishingMethods.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.
                  isSelected());
         }
      });

      lblMiscellaneousSelection = new JABSFaddingLabel();
      lblMiscellaneousSelection.setText(res.getString(
            "lblMiscellaneousSelection_Text"));
      cbConvertForInactiveWearers = new JABSCheckBox();
      cbConvertForInactiveWearers.setText(res.getString(
            "cbConvertForInactiveWearers_Text"));
      lblReasonCode = new JLabel();
      lblReasonCode.setText(res.getString("lblReasonCode_Text"));
      cmbReasonCode = ReasonCodeComboBox.createComboBox();
      cmbReasonCode.setNotNull(true);
      cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // A change of reason code re-evaluates the OK and Test buttons, which require one to be
      // selected.
      cmbReasonCode.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setBtnOkEnabled();
         }
      });
      cbPutFlag = new JABSCheckBox();
      cbPutFlag.setText(res.getString("cbPutFlag_Text"));
      // Checking the box enables the flag combo; unchecking clears and disables it, so
      // actionTestRun reads a flag only while the box is ticked.
      cbPutFlag.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setFlagSelectionEnabled(cbPutFlag.isSelected());
         }
      });
      cmbFlag = FlagComboBox.createComboBox();
      cmbFlag.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

      lblChangeCustomerSelection = new JABSFaddingLabel();
      lblChangeCustomerSelection.setText(res.getString(
            "lblChangeCustomerSelection_Text"));
      btnGroupCustomerRelated = new CustomerRelatedRBBtnGroup().
                                createABSRBBtnGroup();

      // idx is the row given to each add call and is incremented after every row. The two buttons
      // of btnGroupConvertItem sit on separate rows, with the wearer and function rows placed
      // between them.
      mainPanel = new ABSGridBagPanel();
      int idx = 1;
      mainPanel.addComponent(lblConvertFrom, idx, 1,
                             1, 1);
      mainPanel.addComponent(btnGroupConvertFrom.getRBButton(1), idx,
                             2, 3, 1);
      idx++;
      mainPanel.addComponent(btnGroupConvertFrom.getRBButton(2), idx,
                             2, 3, 1);
      idx++;
      mainPanel.addFilledComponent(lblCustomerSelection, idx,
                                   1,
                                   9,
                                   1, 2);
      idx++;
      mainPanel.addComponent(lblCustomer, idx, 1,
                             1, 1);
      mainPanel.addComponent(srfCustomer, idx, 2,
                             3, 1);
      mainPanel.addComponent(cbChargeResValue, idx, 6,
                             3, 1);
      idx++;
      mainPanel.addComponent(lblConvertItem, idx, 1,
                             1, 1);
      mainPanel.addComponent(btnGroupConvertItem.getRBButton(1), idx,
                             2, 3, 1);
      idx++;
      mainPanel.addComponent(lblFromWearer, idx, 1,
                             1, 1);
      mainPanel.addComponent(srfFromWearer, idx, 2,
                             3, 1);
      mainPanel.addComponent(lblToWearer, idx, 5, 1, 1);
      mainPanel.addComponent(srfToWearer, idx, 6, 3, 1);
      mainPanel.addComponent(cbAllWearers, idx, 9, 1, 1);
      idx++;
      mainPanel.addComponent(lblFromFunction, idx, 1,
                             1, 1);
      mainPanel.addComponent(cmbFromFunction, idx, 2,
                             3, 1);
      mainPanel.addComponent(lblToFunction, idx, 5, 1, 1);
      mainPanel.addComponent(cmbToFunction, idx, 6, 3, 1);
      mainPanel.addComponent(cbAllWearerFunctions, idx, 9,
                             1, 1);
      idx++;
      mainPanel.addComponent(btnGroupConvertItem.getRBButton(2), idx,
                             2, 3, 1);
      idx++;
      mainPanel.addFilledComponent(lblProductSelection, idx,
                                   1,
                                   9,
                                   1, 2);
      idx++;
      mainPanel.addComponent(lblFromProduct, idx, 1,
                             1, 1);
      mainPanel.addComponent(cmbFromProduct, idx, 2,
                             3, 1);
      mainPanel.addComponent(lblToProduct, idx, 5, 1, 1);
      mainPanel.addComponent(cmbToProduct, idx, 6, 3, 1);
      mainPanel.addComponent(cbAllProducts, idx, 9, 1, 1);
      idx++;
      mainPanel.addComponent(lblFromSize, idx, 1,
                             1, 1);
      mainPanel.addComponent(cmbFromSize, idx, 2,
                             3, 1);
      mainPanel.addComponent(lblToSize, idx, 5, 1, 1);
      mainPanel.addComponent(cmbToSize, idx, 6, 3, 1);
      mainPanel.addComponent(cbAllSizes, idx, 9, 1, 1);
      idx++;
      mainPanel.addComponent(lblFromFinishingMethod, idx, 1,
                             1, 1);
      mainPanel.addComponent(cmbFromFinishingMethod, idx, 2,
                             3, 1);
      mainPanel.addComponent(lblToFinishingMethod, idx, 5, 1, 1);
      mainPanel.addComponent(cmbToFinishingMethod, idx, 6, 3, 1);
      mainPanel.addComponent(cbAllFinishingMethods, idx, 9, 1, 1);
      idx++;
      mainPanel.addFilledComponent(lblMiscellaneousSelection, idx,
                                   1,
                                   5, 1, 2);
      mainPanel.addFilledComponent(lblChangeCustomerSelection, idx,
                                   6, 4, 1, 2);
      idx++;
      mainPanel.addComponent(cbConvertForInactiveWearers, idx, 2,
                             3, 1);
      mainPanel.addComponent(btnGroupCustomerRelated.getRBButton(1), idx, 6, 3, 1);
      idx++;
      mainPanel.addComponent(lblReasonCode, idx, 1,
                             1, 1);
      mainPanel.addComponent(cmbReasonCode, idx, 2,
                             3, 1);
      mainPanel.addComponent(btnGroupCustomerRelated.getRBButton(2), idx, 6, 3, 1);
      idx++;
      mainPanel.addComponent(cbPutFlag, idx, 2, 1, 1);
      mainPanel.addComponent(cmbFlag, idx, 3, 2, 1);
      idx++;

      // Applied last, after all widgets exist, because the defaults and checkCustomerSelection
      // touch nearly every field.
      fillDefaults();
   }

   /**
    * Final run: the same validation and thread start as the test run, but with action value 2. The
    * dialog's close behaviour follows the returned value.
    */
   public boolean actionOk()
   {
      return (actionTestRun(2));
   }

   /**
    * Test run with action value 1. It returns false whatever the outcome, so the Test button
    * listener never disposes the dialog.
    */
   public boolean actionTestRun()
   {
      actionTestRun(1);
      return false;
   }

   /**
    * Validates the form in a fixed order: customer, reason code, customer-related rules, then
    * wearer, function, product, size, finishing-method and flag ranges. The first failure shows a
    * message and returns false. On success it starts MyThread and returns true; it returns false
    * only if the thread cannot be created.
    */
   public boolean actionTestRun(int testRun)
   {
      int convertFrom = btnGroupConvertFrom.getSelectedValue();
      int convertItems = btnGroupConvertItem.getSelectedValue();
      int customerRelated = btnGroupCustomerRelated.getSelectedValue();

      // These defaults are sent unchanged for any range whose All box is ticked or whose section
      // does not apply to the item kind.
      long customerID = -1;
      long minWearerNr = 0;
      long maxWearerNr = 999999999999L;
      String minFunction = " ";
      String maxFunction = "ZZZZZZ";
      String minProduct = " ";
      String maxProduct = "ZZZZZZZZZZZZ";
      String minSize = " ";
      String maxSize = "ZZZZZZZZZZZZ";
      String minFinMeth = " ";
      String maxFinMeth = "ZZZZZZ";
      boolean convertInactiveWearers = cbConvertForInactiveWearers.isSelected();
      boolean putFlag = cbPutFlag.isSelected();
      String reasonCode = "";
      long reasonCodeID = -1;
      String flagCode = "";
      long flagID = -1;

      if(srfCustomer.getPersistentObject() == null)
      {
         JOptionPane.showMessageDialog(this, res.getString("msgCustomer"),
                                       res.getString("msgError"),
                                       JOptionPane.ERROR_MESSAGE);
         return false;
      }

      Customer cust = (Customer)srfCustomer.getPersistentObject();
      customerID = cust.getID();
      // Starts from the value held by the cached customer object and is replaced by the server's
      // value when that call succeeds. A failure is only logged, so validation continues with the
      // cached value.
      int customerRelatedInfo = cust.getCustomerRelated();
      try{
        customerRelatedInfo = ProxyAppServer.getInstance().getCustomerMgr().getCustomerRelatedInfo(customerID).getCustomerRelated();
      }catch(Exception e){ExceptionHandler.handleWithLogOnly(e, "");}

      if(cmbReasonCode.getSelectedItem() == null)
      {
         JOptionPane.showMessageDialog(this, res.getString("msgReasonCode"),
                                       res.getString("msgError"),
                                       JOptionPane.ERROR_MESSAGE);
         return false;

      }
      reasonCode = ( (ReasonCode) cmbReasonCode.getSelectedItem()).getCode();
      reasonCodeID = ( (ReasonCode) cmbReasonCode.getSelectedItem()).getID();

      // Direction 1 accepts only customer-related values 0 or 1. Any other direction is rejected
      // when the value is 0 and option 2 of the customer-related group is selected.
      if(convertFrom == 1)
      {
         if( !(customerRelatedInfo == 0) &&
          !(customerRelatedInfo == 1))
         {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgErrCustomerRelated"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
      } else
      {
         if( (customerRelatedInfo == 0) &&
            (customerRelated == 2))
         {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgErrCustomerRelated"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }

      // Wearer and function ranges are read only for item kind 1; for kind 2 the defaults above
      // are sent.
      if(convertItems == 1)
      {
         if(!cbAllWearers.isSelected())
         {
            if(srfFromWearer.getPersistentObject() == null)
            {
               JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"),
                                             res.getString("msgError"),
                                             JOptionPane.ERROR_MESSAGE);
               return false;
            }
            minWearerNr = ( (WearerEmployment) srfFromWearer.getPersistentObject()).
                          getWearer().getWearerNumber();

            if(srfToWearer.getPersistentObject() == null)
            {
               JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"),
                                             res.getString("msgError"),
                                             JOptionPane.ERROR_MESSAGE);
               return false;
            }
            maxWearerNr = ( (WearerEmployment) srfToWearer.getPersistentObject()).
                          getWearer().getWearerNumber();
            // Wearer numbers are compared numerically; From 120 with To 80 is rejected, while
            // equal numbers are allowed.
            if(maxWearerNr < minWearerNr)
            {
               JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"),
                                             res.getString("msgError"),
                                             JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }
         if(!cbAllWearerFunctions.isSelected())
         {
            if(cmbFromFunction.getSelectedItem() == null)
            {
               JOptionPane.showMessageDialog(this, res.getString("msgMinFunction"),
                                             res.getString("msgError"),
                                             JOptionPane.ERROR_MESSAGE);
               return false;
            }
            minFunction = ( (WearerFunction) cmbFromFunction.getSelectedItem()).
                          getCode();

            if(cmbToFunction.getSelectedItem() == null)
            {
               JOptionPane.showMessageDialog(this, res.getString("msgMaxFunction"),
                                             res.getString("msgError"),
                                             JOptionPane.ERROR_MESSAGE);
               return false;
            }
            maxFunction = ( (WearerFunction) cmbToFunction.getSelectedItem()).
                          getCode();

            // Codes are compared as strings, not numbers; From "B9" to "B10" is rejected because
            // "B9" sorts after "B10" character by character.
            if(minFunction.compareTo(maxFunction) > 0)
            {
               JOptionPane.showMessageDialog(this, res.getString("msgMaxFunction1"),
                                             res.getString("msgError"),
                                             JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }
      }

      if(!cbAllProducts.isSelected())
      {
         if(cmbFromProduct.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
         minProduct = ( (Product) cmbFromProduct.getSelectedItem()).getCode();

         if(cmbToProduct.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
         maxProduct = ( (Product) cmbToProduct.getSelectedItem()).getCode();

         // Same lexicographic rule as functions; equal codes pass, so a single product is a valid
         // range.
         if(minProduct.compareTo(maxProduct) > 0)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }
      // Can be unticked only when checkProductSelection enabled the box, which requires From and
      // To to be the same product.
      if(!cbAllSizes.isSelected())
      {
         if(cmbFromSize.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMinSize"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
         minSize = ( (SizeDefinition) cmbFromSize.getSelectedItem()).getCode();

         if(cmbToSize.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
         maxSize = ( (SizeDefinition) cmbToSize.getSelectedItem()).getCode();

         if(minSize.compareTo(maxSize) > 0)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }
      if(!cbAllFinishingMethods.isSelected())
      {
         if(cmbFromFinishingMethod.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMinFinMeth"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
         minFinMeth = ( (FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();

         if(cmbToFinishingMethod.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxFinMeth"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
         maxFinMeth = ( (FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();

         // Same string ordering check as the other code ranges; From greater than To stops the run
         // before anything is sent.
         if(minFinMeth.compareTo(maxFinMeth) > 0)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxFinMeth1"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }

      // A flag is needed only when the put-flag box is ticked; otherwise flagID stays -1 and
      // flagCode stays empty.
      if(cbPutFlag.isSelected())
      {
         if(cmbFlag.getSelectedItem() == null)
         {
            JOptionPane.showMessageDialog(this, res.getString("msgFlag"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
         }
         flagCode = ((Flag)cmbFlag.getSelectedItem()).getCode();
         flagID = ((Flag)cmbFlag.getSelectedItem()).getID();
      }

      try
      {
         // The MyThread constructor opens the progress dialog on the calling thread before start()
         // runs the server call; any exception from construction or start is reported and the
         // method returns false.
         new MyThread(convertFrom, testRun, convertItems, customerRelated,
                      customerID,
                      minWearerNr, maxWearerNr, minFunction, maxFunction,
                      minProduct, maxProduct, minSize, maxSize, minFinMeth, maxFinMeth,
                      convertInactiveWearers, putFlag, reasonCode, reasonCodeID, flagCode, flagID).start();
      } catch(Exception e)
      {
         ExceptionHandler.handle(e);
         return false;
      }

      return true;
   }

   /**
    * Radio model pairing value 1 with the test-run text and value 2 with the final-run text, the
    * same values actionTestRun(1) and actionOk pass on.
    */
   private class ActionRBBtnGroup extends ABSRBBtnGroupModel
   {
      ABSResourceBundle res;

      ActionRBBtnGroup()
      {
         res = ABSResourceBundle.getBundle("ConvertItemsOwnedProperty_Res");

         optionValues = new int[2];
         optionText = new String[2];

         optionValues[0] = 1;
         optionText[0] = res.getString("rbTestRun");

         optionValues[1] = 2;
         optionText[1] = res.getString("rbFinalRun");
      }
   }

   /**
    * Value 1 or 2 becomes convertFrom. Value 1 forces customer-related option 1 in
    * checkCustomerRelatedSelection and limits the customer-related value accepted in
    * actionTestRun.
    */
   private class ConvertFromRBBtnGroup extends ABSRBBtnGroupModel
   {
      ABSResourceBundle res;

      ConvertFromRBBtnGroup()
      {
         res = ABSResourceBundle.getBundle("ConvertItemsOwnedProperty_Res");

         optionValues = new int[2];
         optionText = new String[2];

         optionValues[0] = 1;
         optionText[0] = res.getString("rbLaundryToCustomer");

         optionValues[1] = 2;
         optionText[1] = res.getString("rbCustomerToLaundry");
      }
   }

   /**
    * Value 1 enables the wearer and function ranges and selects the typeGarments product list and
    * garment reasons. Value 2 disables the wearer and function ranges and uses typeNonGarments
    * with linen reasons.
    */
   private class ConvertItemRBBtnGroup extends ABSRBBtnGroupModel
   {
      ABSResourceBundle res;

      ConvertItemRBBtnGroup()
      {
         res = ABSResourceBundle.getBundle("ConvertItemsOwnedProperty_Res");

         optionValues = new int[2];
         optionText = new String[2];

         optionValues[0] = 1;
         optionText[0] = res.getString("rbPersonalized");

         optionValues[1] = 2;
         optionText[1] = res.getString("rbCustomerRelated");
      }
   }

   /**
    * Becomes the customerRelated argument; checkCustomerRelatedSelection may lock one of its two
    * options depending on the other groups.
    */
   private class CustomerRelatedRBBtnGroup extends ABSRBBtnGroupModel
   {
      ABSResourceBundle res;

      CustomerRelatedRBBtnGroup()
      {
         res = ABSResourceBundle.getBundle("ConvertItemsOwnedProperty_Res");

         optionValues = new int[2];
         optionText = new String[2];

         optionValues[0] = 1;
         optionText[0] = res.getString("rbLaundryOwnedGeneralUse");

         optionValues[1] = 2;
         optionText[1] = res.getString("rbLaundryOwnedCustomerRelated");
      }
   }

   /**
    * Ignores an event whose group value equals the remembered one. A new direction only
    * re-evaluates the customer-related options. A new item kind resets the wearer and function
    * controls, reloads products and reason codes, and re-evaluates the customer-related options.
    * The remembered values are updated last so refreshProducts still sees the change.
    */
   private class MyRBChangeListener
         implements PropertyChangeListener
   {
      public void propertyChange(PropertyChangeEvent evt)
      {
         if(evt.getSource() == btnGroupConvertFrom)
         {
            if(btnGroupConvertFrom.getSelectedValue() ==
               lastConvert)
            {
               return;
            }

            checkCustomerRelatedSelection();

            lastConvert = btnGroupConvertFrom.getSelectedValue();
         }

         if(evt.getSource() == btnGroupConvertItem)
         {
            if(lastConvertFrom ==
               btnGroupConvertItem.getSelectedValue())
            {
               return;
            }

            switch(btnGroupConvertItem.getSelectedValue())
            {
               case 1:
                  cbAllWearers.setSelected(false);
                  // For kind 1 the wearer and function controls are enabled only while a customer
                  // is selected; the function All box starts ticked.
                  cbAllWearers.setEnabled(srfCustomer.getPersistentObject() != null);
                  setWearerSelectionEnabled(srfCustomer.getPersistentObject() != null);
                  cbAllWearerFunctions.setSelected(srfCustomer.getPersistentObject() != null);
                  cbAllWearerFunctions.setEnabled(srfCustomer.getPersistentObject() != null);
                  setWearerFunctionSelectionEnabled(false);
                  cbConvertForInactiveWearers.setEnabled(true);
                  break;
               case 2:
                  cbAllWearers.setSelected(false);
                  cbAllWearers.setEnabled(false);
                  setWearerSelectionEnabled(false);
                  cbAllWearerFunctions.setSelected(false);
                  cbAllWearerFunctions.setEnabled(false);
                  setWearerFunctionSelectionEnabled(false);
                  // Inactive-wearer conversion applies only to item kind 1, so it is disabled and
                  // unticked for kind 2.
                  cbConvertForInactiveWearers.setEnabled(false);
                  cbConvertForInactiveWearers.setSelected(false);
                  break;
            }
            refreshProducts();
            refreshReasonCodes();
            checkCustomerRelatedSelection();
            lastConvertFrom = btnGroupConvertItem.getSelectedValue();
         }
      }
   }

   /**
    * Carries a snapshot of the validated filter values, so edits made in the form after the start
    * do not affect the running conversion. The constructor shows the progress dialog and starts
    * the callback thread. run performs the blocking server call as a daemon thread, which does not
    * keep the JVM alive on exit.
    */
   private class MyThread
         extends Thread implements ABSProcessListener
   {
      ABSResourceBundle res;
      private int convertFrom;
      private int action;
      private int convertItems;
      private int customerRelated;
      private long customerID;
      private long minWearerNr;
      private long maxWearerNr;
      private String minFunction;
      private String maxFunction;
      private String minProduct;
      private String maxProduct;
      private String minSize;
      private String maxSize;
      private String minFinMeth;
      private String maxFinMeth;
      private boolean convertInactiveWearers;
      private boolean putFlag;
      private long reasonCodeID;
      private long flagID;
      private JGenerationProgress runDlg;

      MyThread(
            int convertFrom, int action, int convertItems,
            int customerRelated, long customerID,
            long minWearerNr, long maxWearerNr, String minFunction,
            String maxFunction, String minProduct, String maxProduct,
            String minSize, String maxSize, String minFinMeth, String maxFinMeth, boolean convertInactiveWearers,
            boolean putFlag, String reasonCode, long reasonCodeID, String flagCode, long flagID)
            throws RemoteException
      {
         res = ABSResourceBundle.getBundle("ConvertItemsOwnedProperty_Res");
         // Shown before the thread starts; the outer progressDlg field is replaced, and runDlg
         // keeps this run's own dialog for use in run.
         progressDlg = new JGenerationProgress(res.getString(
               "titleConvertItemsOwnedProperty"), false, true, true);
         progressDlg.setSize(700, 400);
         progressDlg.setLocationRelativeTo(MainFrame.getInstance());
         progressDlg.setVisible(true);
         progressDlg.addABSProcessListener(this);
         runDlg = progressDlg;

         setDaemon(true);
         this.convertFrom = convertFrom;
         this.action = action;
         this.convertItems = convertItems;
         this.customerRelated = customerRelated;
         this.customerID = customerID;
         this.minWearerNr = minWearerNr;
         this.maxWearerNr = maxWearerNr;
         this.minFunction = minFunction;
         this.maxFunction = maxFunction;
         this.minProduct = minProduct;
         this.maxProduct = maxProduct;
         this.minSize = minSize;
         this.maxSize = maxSize;
         this.minFinMeth = minFinMeth;
         this.maxFinMeth = maxFinMeth;
         this.convertInactiveWearers = convertInactiveWearers;
         this.putFlag = putFlag;
         this.reasonCodeID = reasonCodeID;
         this.flagID = flagID;


         // The callback object is named from this thread's hash code. It is set on the dialog and
         // handed to a CallbackThread together with the dialog, and run passes it to the server
         // through runDlg.getCallbackObject(), so the server call and the dialog share one object.
         CallbackObject callbackObj = new CallbackObject("" + hashCode());
         progressDlg.setCallbackObject(callbackObj);
         CallbackThread callbackThread = new CallbackThread(progressDlg,
               callbackObj);
         callbackThread.start();
      }

      /**
       * Required by ABSProcessListener; both callbacks are empty, so start and finish events from
       * the dialog trigger nothing here.
       */
      public void processFinished()
      {}

      public void processStarted()
      {}

      /**
       * A ProcessCancelledException ends the run silently. Any other exception disposes the
       * progress dialog and then shows an error dialog with the bundle's cannot-convert text.
       * After a successful call the dialog is left as it is.
       */
      public void run()
      {
         try
         {
            ProxyAppServer.getInstance().getScanMgr().convertItemsOwnedProperty(
                  runDlg.getCallbackObject(), convertFrom, action,
                  convertItems,
                  customerRelated, customerID, minWearerNr, maxWearerNr,
                  minFunction, maxFunction, minProduct, maxProduct,
                  minSize, maxSize, minFinMeth, maxFinMeth, convertInactiveWearers,
                  putFlag, reasonCodeID, flagID);
         } catch(ProcessCancelledException e)
         {
            //canceled
         } catch(Exception ex)
         {
            // Closed before the error dialog opens, so the error appears on its own rather than
            // behind the progress window.
            runDlg.dispose();
            ExceptionHandler.handleWithDialog(ex,
                                              res.getString("msgCannotConvert"));
         }
      }
   }
}
