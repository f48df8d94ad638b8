/*
 * Lets the user edit the image-care option of a ProductListPerCustomer (plpc) in a non-modal
 * dialog opened from a JProductListPerCustomer presentation, and shows the chosen option as this
 * field's text. openDialog builds the dialog, copies the presentation's selected product, size
 * definition and finishing method into plpc, and then calls setPrices. setPrices binds the price
 * field to a copy carrying the prices stored under 9, and updatePrices looks up today's price for
 * that copy. setProductListPerCustomer must be called before openDialog, actionOk, actionClose or
 * getSelectedOption, since all of them read plpc. OK and Cancel both end in
 * setProductListPerCustomer(plpc, false), which in modes 1 and 4 moves the price field's list back
 * into plpc.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JProductListPerCustomer;
import obvatia.models.billing.ImageCareRBBtnGroupModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ImageCarePLPCField extends JABSExternalField {
	private ABSResourceBundle 		res;
	private JABSPresentationObject 	parentPresentation;
	private JPanel 					panel;
	private JABSSaveAndExitButton 	btnOk;
	private JABSCancelButton 		btnCancel;
	private JABSFaddingLabel 		title;
	private ProductListPerCustomer 	plpc;
	/**
	 * Used only to turn an image-care option into display text through getAccessibbleText; it is
	 * never added to the panel.
	 */
	private ABSRBBtnGroup			dummyRbn;
	private ImageCareControls		imageCarePanel;

	public ImageCarePLPCField(JABSPresentationObject presentation) {
		super();
		parentPresentation = presentation;
		// Must run before setProductListPerCustomer, which needs imageCarePanel and dummyRbn to
		// exist.
		initialize();
	}

	private void initialize() {
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
                
        btnOk = new JABSSaveAndExitButton(true);
        btnOk.addActionListener(ev -> {
            actionOk();
        });
        // F10 key save
        AbstractAction saveAction = new AbstractAction("save") {
            public void actionPerformed(ActionEvent e) {
               actionOk();
            }
        };
        btnOk.setTABTraverseable(false);
        // The third argument makes F10 fire on key release, and WHEN_IN_FOCUSED_WINDOW makes it
        // work from any focused component in the dialog; the "save" key must match the action NAME
        // registered on the next line.
        btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnOk.getActionMap().put(saveAction.getValue(AbstractAction.NAME), saveAction);
        
        btnCancel = new JABSCancelButton(true);
        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
               actionClose();
            }
        };
        btnCancel.setTABTraverseable(false);
        // Same scheme as F10: Escape fires on release from anywhere in the window and runs
        // actionClose through the "cancel" action.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);
        btnCancel.addActionListener(ev -> {
            actionClose();
        });
                
        dummyRbn = new ImageCareRBBtnGroupModel().createABSRBBtnGroup();
		
        imageCarePanel = new ImageCareControls(false);
        
        ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
        panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(imageCarePanel, BorderLayout.CENTER);
        title = new JABSFaddingLabel();
        title.setText(res.getString("lblImageCare_Text"));
	}
		
	/**
	 * Overriding the openDialog to show dialog on parent frame
	 */
	public void openDialog() {
		// The dialog is built once and reused on later opens, so title and panel are added to it
		// only once.
		if (dialog == null) {
			dialog = new JDialog(parentPresentation.getParentFrame());
            ((JDialog)dialog).setModal(false);
            ((JDialog)dialog).getContentPane().setLayout(new BorderLayout());
            ((JDialog)dialog).getContentPane().add(title, BorderLayout.NORTH);
            ((JDialog)dialog).getContentPane().add(panel, BorderLayout.CENTER);
            ((JDialog)dialog).pack();
            ((JDialog)dialog).setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
        	((JDialog)dialog).setTitle(res.getString("lblImageCare_Text"));
		}
		super.openDialog();
		// The selection is copied after the dialog is shown, so each open picks up the
		// presentation's current choices; parentPresentation must be a JProductListPerCustomer, or
		// these casts throw ClassCastException.
		plpc.setProduct(((JProductListPerCustomer)parentPresentation).getProductSelected());
		plpc.setSizeDefinition(((JProductListPerCustomer)parentPresentation).getSizeDefinitionSelected());		
		plpc.setFinishingMethod (((JProductListPerCustomer)parentPresentation).getFinishingMethodSelected());
		setPrices(plpc);
		}

	public void actionOk() {
		// The presentation is flagged as changed before the new option is stored, then the field
		// text and prices are refreshed from plpc.
		parentPresentation.setSomethingChanged(true);
		plpc.setImageCare(imageCarePanel.getImageCareValue());
		setProductListPerCustomer(plpc, false);
		actionClose();
	}

	public void actionClose() {
		// Cancel stores nothing, but it still resets the controls and text to plpc's saved option,
		// which drops any unsaved choice in the panel, and in modes 1 and 4 it still copies prices
		// back.
		setProductListPerCustomer(plpc, false);
		super.closeDialog();
	}
	
	private void setPrices(ProductListPerCustomer plpc) {
		try {
			// The price field is bound to the result of makeCopy, not to plpc; getPrices later
			// moves that object's list under 9 back into plpc.
			ProductListPerCustomer plcCopy = (ProductListPerCustomer)plpc.makeCopy();
			// In mode 4 the prices are loaded from the server for the parent PLPC; in other modes
			// the copy gets plpc's own list.
			if (parentPresentation.getMode() == 4) {
				plcCopy.setAllPrices(9, ProxyAppServer.getInstance().getContractMgr().getAllCustomerPrices(9,
									 ((JProductListPerCustomer)parentPresentation).getParentPLPC()));
				imageCarePanel.imagePriceField.setParentPO(plcCopy);
			} else {
				plcCopy.setAllPrices(9, plpc.getAllPrices(9));
				imageCarePanel.imagePriceField.setParentPO(plcCopy);
			}
			imageCarePanel.imagePriceField.setAccessLevel(parentPresentation.getAccessLevel());
            // updatePrices reads the parent object that was just set on the price field, so it
            // must come after setParentPO.
            updatePrices();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	private void initPriceField(ProductListPerCustomer plpc) {
		  try {
			  Customer cust = plpc.getCustomer();
			  // No customer, or a customer ID of 0 or less, means no price formatting is applied,
			  // and the method returns silently.
			  if (cust == null || cust.getID() <= 0) {
				  return;
			  }

			  if (cust.getCurrency() == null) {
					try {
						// A customer without a currency is treated as partly loaded and is
						// reloaded in full by ID; if this fails, the currency stays null and
						// formatting is skipped below.
						plpc.setCustomer((Customer)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(plpc.getCustomer().getID(), Customer.class));
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
			  }

			  Currency currency = plpc.getCustomer().getCurrency();
			  try {
				  if (currency != null && currency.getID() > 0) {
					  // A currency whose code is null or blank after trim is reloaded by its ID
					  // and attached to the customer, so the number format sees a complete
					  // currency.
					  if (currency.getCode() == null || (currency.getCode() != null && currency.getCode().trim().equalsIgnoreCase(""))) {
						  currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(currency.getID(), Currency.class);
						  plpc.getCustomer().setCurrency(currency);
					  }
				  }
			  } catch (Exception e) {
					ExceptionHandler.handle(e);
			  }

			  // Formatting happens only when a currency was found, for example after a successful
			  // reload.
			  if (plpc.getCustomer() != null && plpc.getCustomer().getCurrency() != null) {
				  imageCarePanel.setPriceNumberFormat(plpc);
			  }
		  } catch (Exception ex) {
			  ExceptionHandler.handle(ex);
		  }
	  }
	
	private void updatePrices() {
		try {
            ProductListPerCustomer plpc = (ProductListPerCustomer)imageCarePanel.imagePriceField.getParentPO();
            // Each guard returns quietly: no bound copy, customer ID -1, or a missing product,
            // size definition or finishing method all leave the price field as it is.
            if (plpc == null) {
                return;
            }
            if (plpc.getCustomerID() == -1) {
                return;
            }
            if (plpc.getProduct() == null) {
                return;
            }
            if (plpc.getSizeDefinition() == null) {
                return;
            }
            if (plpc.getFinishingMethod() == null) {
                return;
            }

            Product prod = plpc.getProduct();
            SizeDefinition sizeDef = plpc.getSizeDefinition();
            FinishingMethod finMeth = plpc.getFinishingMethod();

            plpc.setProduct(prod);
			plpc.setSizeDefinition(sizeDef);
			plpc.setFinishingMethod(finMeth);

            ProductListPerCustomer plpcCopy = (ProductListPerCustomer)plpc.makeCopy();
            Date currentDate = new Date(System.currentTimeMillis());
            // The price under 9 is found for today's date, converted to a long by ABSUtil, and
            // stored as the current price on the bound copy and in the field.
            GenericPrice insurancePrice = ProxyAppServer.getInstance().getContractMgr().findPrice(9, plpcCopy, ABSUtil.fromDateToLong(currentDate));
            plpc.setCurrentPrice(9 , insurancePrice);
            imageCarePanel.imagePriceField.setGenericPrice(insurancePrice);
            // The field stays enabled only if it already was and the server reports active price
            // lists for today, so once disabled it stays disabled on later calls.
            imageCarePanel.imagePriceField.setEnabled(imageCarePanel.imagePriceField.isEnabled() && ProxyAppServer.getInstance().getContractMgr().getAllActivePriceLists(plpc.getCustomer(),
                                                       9,
                                                       ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())), true));
           
		} catch (Exception ex) {
            // Any failure in the lookups is shown to the user in a dialog with the
            // msgCannot_retrieve text.
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
		}
	}
	
	public void setProductListPerCustomer(ProductListPerCustomer plpc, boolean refreshPrice) {
		// plpc must not be null, because its image-care option is read right away. With
		// refreshPrice true, only the price number format is set up; with false, the prices are
		// copied back from the price field.
		this.plpc = plpc;
        int opt = plpc.getImageCare();

        imageCarePanel.mapObjectToScreenImageCareValues(opt);
		setText(dummyRbn.getAccessibbleText(opt));
		if (refreshPrice) {
			initPriceField(plpc);
		} else {
			getPrices(plpc);
		}    
    }
    
    private void getPrices(ProductListPerCustomer plpc) {
		if (parentPresentation.getMode() == 1 ||
		    parentPresentation.getMode() == 4) {
			// This is skipped until setPrices has bound a parent object, that is, until the dialog
			// has been opened. A null list is replaced by an empty one, so plpc is never given
			// null under 9 here.
			if (imageCarePanel.imagePriceField.getParentPO() != null) {
				ArrayList prices = imageCarePanel.imagePriceField.getParentPO().getAllPrices(9);
				if (prices == null) {
					prices = new ArrayList();
				}
				plpc.setAllPrices(9, prices);
			}
		}
	}
    	
    public int getSelectedOption() {
        // Returns the stored option, not the one currently shown in the panel, until actionOk
        // saves it.
        return plpc.getImageCare();
	}
	
    public void resetValue() {
        // Changes only the displayed text; plpc keeps its image-care value.
        setText(res.getString("NotCharged_Text"));
	}
}
