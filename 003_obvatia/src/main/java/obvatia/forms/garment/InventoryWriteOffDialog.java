/*
 * Writes off the FIFO stock value of one product in the stockroom selected on the parent table,
 * over a size range and a stock type, and replaces it with a new piece value. The size combos, the
 * all-sizes check box, the stock-type radio group and the customer field all lead to
 * displayActualValue. That method asks the stock room manager for the current quantity and value
 * of the selection and enables OK only when the selection is complete. actionOk sends the same
 * selection, with the new piece value and remark, to the server, then stores the remark on the
 * parent table and reloads it. initializeMainPanel must have built the controls and the resource
 * bundle before fillControls runs.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockValueFifoGeneral;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class InventoryWriteOffDialog extends ABSSelectionDialog {
    //~ Instance/static variables **************************************************************************************

    ABSResourceBundle res;
    JLabel lblStockroom;
    JABSRedisplayField txtStockroom;
    JLabel lblProduct;
    JABSRedisplayField txtProduct;
    JABSFaddingLabel titleSizeSelection;
    JLabel lblFromSize;
    JLabel lblToSize;
    SizeDefinitionComboBox cmbFromSize;
    SizeDefinitionComboBox cmbToSize;
    JABSCheckBox cbAllSizes;
    JLabel lblStockType;
    ABSRBBtnGroup rbSelect;
    JABSCustomerSearchField srfCustomer;
    JABSFaddingLabel titleValue;
    JLabel lblActualQuantity;
    JABSRedisplayField txtActualQuantity;
    JLabel lblActualValue;
    JABSRealTextField txtActualValue;
    JLabel lblNewPieceValue;
    JABSRealTextField txtNewPieceValue;
    JLabel lblRemark;
    JABSStringTextField txtRemark;
    JABSRedisplayField txtCurrency;
    JABSRedisplayField txtCurrency2;
    /**
     * Supplies the stockroom and the remark, and is reloaded after a successful write-off. The
     * no-argument constructor leaves it null, in which case the stockroom stays unset.
     */
    StockValueFifoTable parentPres;
    StockValueFifoGeneral svfg;
    Currency currency;
    /**
     * Taken from the parent's stockroom combo in fillControls. While it or svfg is null, no actual
     * value is fetched.
     */
    StockRoom stockroom;

    //~ Constructors ***************************************************************************************************

    public InventoryWriteOffDialog() {
        // Passes a null parent and a null stock value, so fillControls skips the stockroom,
        // product and size lists. actionOk dereferences stockroom, svfg and parentPres.
        this(MainFrame.getInstance(), null, null, new Currency());
    }

    public InventoryWriteOffDialog(Frame f, StockValueFifoTable parentPres, 
        StockValueFifoGeneral svfg, Currency currency) {
        super(f);
        setTitle(res.getString("TitleInventoryWriteOff"));
        this.parentPres = parentPres;
        this.svfg = svfg;
        this.currency = currency;
        fillControls();
    }

    //~ Methods ********************************************************************************************************

    protected void fillControls() {
        // The actual value uses the currency's invoice amount decimals, and the new piece value
        // uses its general decimals.
        txtActualValue.setFractionDigits(currency.getInvoiceAmountDecimals());
        txtNewPieceValue.setFractionDigits(currency.getDecimals());
        txtCurrency.setText(currency.getCode());
        txtCurrency2.setText(currency.getCode());
        if (parentPres != null){
        	stockroom = (StockRoom)parentPres.cmbStockroom.getSelectedItem();
        	txtStockroom.setText(stockroom.getCode(), stockroom.getName());
        }
        if (svfg != null) {
        	txtProduct.setText(svfg.getProduct().getCode(), (svfg.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null) ? "" : svfg.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        }
        // Starts with all sizes checked and the size combos disabled and cleared, matching what
        // the check box's action listener would set.
        cbAllSizes.setSelected(true);
        if (svfg != null) {
        	cmbFromSize.refreshWithoutStar(svfg.getProduct().getID());
        }
        if (svfg != null) {
        	cmbToSize.refreshWithoutStar(svfg.getProduct().getID());
        }
        setSizeSelectionEnabled(false);
        // Option 3 is the default stock type. actionSelectRB is called directly so that the
        // customer field and the displayed figures match it, whether or not setSelectedValue fires
        // a change event.
        rbSelect.setSelectedValue(3);
        actionSelectRB();
        if (parentPres != null){
        	// Prefills the remark that actionOk last stored on the parent.
        	txtRemark.setText(parentPres.getRemark());
        }
        // The actual value is display-only; only the new piece value is entered by the user.
        txtActualValue.setEnabled(false);
    }

    @Override
    public void initializeMainPanel()
        throws Exception {
        // Loaded first because every label below and the SelectRBBtnGroup constructor read from
        // it.
        res = ABSResourceBundle.getBundle("StockValueFifo_Res");
        lblStockroom = new JLabel();
        lblStockroom.setText(res.getString("lblStockroom_Text"));
        txtStockroom = new JABSRedisplayField();
        txtStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text1"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblActualValue = new JLabel();
        lblActualValue.setText(res.getString("lblActualValue_Text1"));
        txtActualValue = new JABSRealTextField();
        txtActualValue.setNoOfChars(10);
        txtActualValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblActualQuantity = new JLabel();
        lblActualQuantity.setText(res.getString("lblActualQuantity_Text"));
        txtActualQuantity = new JABSRedisplayField();
        txtActualQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        titleSizeSelection = new JABSFaddingLabel();
        titleSizeSelection.setText(res.getString("titleSizeSelection_Text"));
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each change of a size bound recomputes the displayed quantity and value and the OK
        // state.
        cmbFromSize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                displayActualValue();
            }
        });
        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblToSize_Text"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                displayActualValue();
            }
        });
        linkFromToField(cmbFromSize, cmbToSize);
        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("cbAllSizes_Text"));
        cbAllSizes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });
        lblStockType = new JLabel();
        lblStockType.setText(res.getString("lblStockType_Text"));
        // Built from SelectRBBtnGroup, whose values 1, 2 and 3 are the stock types sent to the
        // server. The listener reruns actionSelectRB on each change.
        rbSelect = (new SelectRBBtnGroup()).createABSRBBtnGroup();
        rbSelect.addPropertyChangeListener(new SelectChangeListener());
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForProcessedBU(true);
        srfCustomer.setFilterForCustomerRelated(1);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                displayActualValue();
            }
        });
        titleValue = new JABSFaddingLabel();
        titleValue.setText(res.getString("titleValue_Text2"));
        lblNewPieceValue = new JLabel();
        lblNewPieceValue.setText(res.getString("lblNewPieceValue_Text1"));
        txtNewPieceValue = new JABSRealTextField();
        txtNewPieceValue.setNoOfChars(10);
        txtNewPieceValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtNewPieceValue.setPositive(true);
        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark_Text"));
        txtRemark = new JABSStringTextField();
        txtRemark.setNoOfChars(20);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCurrency = new JABSRedisplayField();
        txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        txtCurrency2 = new JABSRedisplayField();
        txtCurrency2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblStockroom, 1, 1);
        mainPanel.addComponent(txtStockroom, 1, 2, 2, 1);
        mainPanel.addComponent(lblProduct, 2, 1);
        mainPanel.addComponent(txtProduct, 2, 2, 2, 1);
        mainPanel.addComponent(lblActualValue, 1, 4, 2, 1);
        mainPanel.addComponent(txtActualValue, 1, 6);
        mainPanel.addComponent(txtCurrency, 1, 7);
        mainPanel.addComponent(lblActualQuantity, 2, 4, 2, 1);
        mainPanel.addComponent(txtActualQuantity, 2, 6);
        mainPanel.addFilledComponent(titleSizeSelection, 3, 1, 8, 1, 2);
        mainPanel.addComponent(lblFromSize, 4, 1);
        mainPanel.addComponent(cmbFromSize, 4, 2, 2, 1);
        mainPanel.addComponent(lblToSize, 4, 4);
        mainPanel.addComponent(cmbToSize, 4, 5, 3, 1);
        mainPanel.addComponent(cbAllSizes, 4, 8);
        mainPanel.addComponent(lblStockType, 5, 1);
        mainPanel.addComponent(rbSelect.getRBButton(1), 5, 2, 2, 1);
        mainPanel.addComponent(rbSelect.getRBButton(2), 6, 2, 2, 1);
        // The customer search field is laid out with the second option's button, the only option
        // that enables it.
        mainPanel.addComponent(srfCustomer, 6, 5, 3, 1);
        mainPanel.addComponent(rbSelect.getRBButton(3), 7, 2, 2, 1);
        mainPanel.addFilledComponent(titleValue, 8, 1, 8, 1, 2);
        mainPanel.addComponent(lblNewPieceValue, 9, 1);
        mainPanel.addComponent(txtNewPieceValue, 9, 2);
        mainPanel.addComponent(txtCurrency2, 9, 3);
        mainPanel.addComponent(lblRemark, 10, 1);
        mainPanel.addComponent(txtRemark, 10, 2, 2, 1);
    }

    private void setSizeSelectionEnabled(boolean b) {
        // Enabling preselects the full list, first entry to last entry, as the range. Disabling
        // clears both selections, which the size lookups then replace with their fallback bounds.
        if (b){
            cmbFromSize.setEnabled(true);
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.setEnabled(true);
            cmbToSize.setSelectedIndex(cmbToSize.getItemCount()-1);
        }else{
            cmbFromSize.setEnabled(false);
            cmbFromSize.setSelectedItem(null);
            cmbToSize.setEnabled(false);
            cmbToSize.setSelectedItem(null);
        }
    }

    /**
     * Option values double as the stock-type code passed to getActualStockValueFifo and
     * inventoryWriteOffStockValue; value 2 is the only option that requires a customer.
     */
    private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
        SelectRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("General_Stock1");

            optionValues[1] = 2;
            optionText[1] = res.getString("Stock_Related_to");

            optionValues[2] = 3;
            optionText[2] = res.getString("General_All_Customer");

        }
    }

    private class SelectChangeListener
        implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbSelect) {
                actionSelectRB();
            }
        }
    }

    private void actionSelectRB() {
        // A customer is used only with option 2. For any other option it is cleared, so 0 is sent
        // as the customer id.
        srfCustomer.setEnabled(rbSelect.getSelectedValue() == 2);
        if (rbSelect.getSelectedValue() != 2){
            srfCustomer.setPersistentObject(null);
        }
        displayActualValue();
    }

    private void displayActualValue() {
            long qty = 0;
            double value = 0;

            // OK is disabled when sizes are restricted but either bound is missing, or when option
            // 2 is chosen without a customer. The quantity and value then show 0.
            if (((cbAllSizes.isSelected() == false) && ((cmbFromSize.getSelectedItem() == null) 
                || (cmbToSize.getSelectedItem() == null)))
                || ((rbSelect.getSelectedValue() == 2) && (srfCustomer.getSelectedCustomer() == null))) {
                btnOk.setEnabled(false);
            } else {
                String minSize = "";
                // When no size is selected, the empty string and this fallback are sent as the
                // lower and upper size codes. For example, with all sizes checked both combos are
                // null, so both fallbacks are sent.
                String maxSize = "ZZZZZZ";

                if (cmbFromSize.getSelectedItem() != null) {
                    minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
                }
                if (cmbToSize.getSelectedItem() != null) {
                    maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
                }

                long customerID = 0;
                if (rbSelect.getSelectedValue() == 2) {
                    customerID = srfCustomer.getSelectedCustomer().getID();
                }

                if ((stockroom != null) && (svfg != null)) {
                    try {
                        // The server returns a list with the quantity as a Long at index 0 and the
                        // value as a Double at index 1. A failed call or cast is handled below and
                        // leaves whichever figures were already set.
                        @SuppressWarnings("unchecked")
						ArrayList<Number> values = ((ArrayList)ProxyAppServer.getInstance().getStockRoomMgr().getActualStockValueFifo(
                                stockroom.getID(), svfg.getProduct().getID(), minSize, maxSize, rbSelect.getSelectedValue(), 
                                customerID));
                        qty = (Long) values.get(0);
                        value = (Double) values.get(1);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                }
                // OK is enabled whenever the selection itself is complete, even if the fetch
                // failed or stockroom or svfg was null.
                btnOk.setEnabled(true);
            }
            txtActualQuantity.setText(qty+"");
            txtActualValue.setValue(value);
        
    } 

    @Override
    public boolean actionOk() {
		// Rebuilds the same size bounds and customer id as displayActualValue, so the write-off
		// covers the same selection whose quantity and value were shown.
		String minSize = "";
		String maxSize = "ZZZZZZ";

		if (cmbFromSize.getSelectedItem() != null) {
			minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
		}
		if (cmbToSize.getSelectedItem() != null) {
			maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
		}

		long customerID = 0;
		// displayActualValue disables OK for option 2 without a customer, and this lookup relies
		// on that check.
		if (rbSelect.getSelectedValue() == 2) {
			customerID = srfCustomer.getSelectedCustomer().getID();
		}

		try {
			// stockroom, svfg and parentPres must all be set at this point. The new piece value
			// and remark are sent together with the selection.
			ProxyAppServer.getInstance().getStockRoomMgr().inventoryWriteOffStockValue(stockroom.getID(),
					svfg.getProduct().getID(), minSize, maxSize, rbSelect.getSelectedValue(), customerID,
					txtNewPieceValue.getValue(), txtRemark.getText());
			//Reload table
			parentPres.setRemark(txtRemark.getText());
			// The remark is stored on the parent before reloading, so a later dialog built on this
			// parent prefills it in fillControls.
			parentPres.populate(parentPres.getSelectionCriteriaFromDB());
			return true;
		} catch (Exception e) {
			// On any failure of the write-off or the reload, an error dialog is shown and false is
			// returned.
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_make"));
		}
		return false;
	}    
}
