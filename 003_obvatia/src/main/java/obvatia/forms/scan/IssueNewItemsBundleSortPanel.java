/*
 * Builds a scan panel for issuing new unique items into bundle-sort boxes, with product, size,
 * pool, customer, quality, label-printing and reason-code choices. Each change of product, size,
 * pool or customer calls getBundleSortBoxWithContents, which fetches the matching open box from
 * the server and refreshes the bundle quantity, item count, fill percentage and the generate
 * limit. Items are issued one at a time through a scan (validateUniqueItem, then processScan) or
 * in a batch through the F8 Generate action; both reach processAssign, which sends the request,
 * prints any returned labels and stickers, and stores the next box. The constructor must run
 * initialize before jbInit, because the layout and the default selections use the components and
 * listeners created there.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.BundleSortBox;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.JScanButton;
import obvatia.scan.JSortInfo;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Panel for Issueing Items for BundleSort Scan
 * 
 */
public class IssueNewItemsBundleSortPanel extends JGenericScanPanel {

	/**
	 * Resource bundle that supplies every label, button text and message in this panel.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("BundleSortScan_Res");

	public final static Color COLOR_FOREGROUND = new Color(250, 250, 250);

	/**
	 * Selector values passed to openReasonPane to choose which combo box the picker pane fills.
	 */
	private static final int REASON_COMBO_BOX = 0;
	private static final int PRODUCT_COMBO_BOX = 1;
	private static final int SIZEDEFINITION_COMBO_BOX = 2;

	// Combos and Buttons
	private JLabel lblProduct;
	private JLabel lblSize;
	private JLabel lblPool;
	private JLabel lblQuality;
	private JLabel lblPrintLabel;
	JLabel lblReasonCode;
	JABSButton btnProduct;
	JABSButton btnSize;
	JABSButton btnReasonCode;
	JABSButton btnGeneral;
	JABSButton btnCustomerRelated;
	JABSButton btnCustomerOwned;
	JABSButton btnYes;
	JABSButton btnNo;
	JABSButton btnNew;
	JABSButton btnUsed;
	JABSButton btnGenerate;
	ProductComboBox cmbProduct;
	SizeDefinitionComboBox cmbSize;
	ReasonCodeComboBox cmbReasonCode;

	private JLabel lblCustomer;

	JABSCustomerSearchField srfCustomer;

	private JSortInfo txtSortBox;


    /**
     * True when the server returned at least one ID configuration that does not generate codes;
     * this enables the scanned ID field.
     */
    private boolean existConfigurationsForIDCodeField;
    /**
     * True when at least one ID configuration generates codes; this enables the quantity field and
     * gates the Generate action.
     */
    private boolean existConfigurationsForGenerate;
	private JABSNumberTextField txtQuantity; // Quantity
	private JABSFaddingLabel titleQuantity;
	private JIDCodeLabel lblQuantity;
	
	/**
	 * Loaded in the constructor from the server; together with the flag below it decides whether
	 * the Yes and No print buttons are enabled.
	 */
	private boolean isPrinterDefinedPerWorkStation;
	private boolean isBundleSortLabelLayoutDefinedPerBU;

	// Bundle Information
	private JLabel lblBundleQuantity;
	private JLabel lblNrOfItems;
	private JLabel lblPercentage;
	private JABSRedisplayField txtBundleQuantity;
	private JABSRedisplayField txtNrOfItems;
	private JABSRedisplayField txtPercentage;

	// Buttons
	private JScanButton btnClose;

	private ABSGridBagPanel gridBagPanel;
	private JReasonCodePane reasonPane;

	// Controls
	JDialog parentDialog;

	/**
	 * Tested by actionIssue, which returns at once while it is null.
	 */
	UniqueItem uniqueitem;

	// Data
	int poolType; // 0 = general pool, 1 = customer related pool, 2 = customer owned pool
	/**
	 * 0 when the New button was pressed last, 1 for Used; sent unchanged to the server in
	 * processAssign.
	 */
	int quality;
	/**
	 * Set by the Yes and No buttons and passed to the server, which decides whether label print
	 * requests come back.
	 */
	boolean printLabels;

	/**
	 * The open box for the current product, size and customer; null when the selection is
	 * incomplete, the lookup failed, or the server reported the box as completed.
	 */
	BundleSortBox bundleSortBox;

	/**
	 * Runs the two server checks first so the flags exist before jbInit uses them, then builds the
	 * components, lays them out and adds Close to the toolbar, in that order, since each step uses
	 * what the previous one created.
	 */
	public IssueNewItemsBundleSortPanel(Frame frame) throws Exception {
		super(frame, 17);
		parentFrame = frame;

		setTitle(res.getString("titleIssueNewItems"));

		isPrinterDefinedPerWorkStation = ProxyAppServer.getInstance().getApplicationAccessHelperMgr()
				.isAnyPrinterDefinedPerWorkStation(ABSSettings.getWorkstationSettings().getID());
		isBundleSortLabelLayoutDefinedPerBU = ProxyAppServer.getInstance()
				.getApplicationAccessMgr().isBundleSortLabelLayoutDefined(ABSSettings.getCurrentBusinessUnit().getID());
		initialize();
		jbInit();
		initToolbar();
	}

	private void initToolbar() {
		addToToolBar(btnClose);
	}

	/**
	 * Creates every component and wires its listeners. btnCustomerRelated is created before the
	 * product listener is added because getBundleSortBoxWithContents enables or disables it. While
	 * this method runs poolType is still 0, so the listeners never touch srfCustomer before it is
	 * created.
	 */
	private void initialize() {

		lblProduct = new JLabel(res.getString("btnProduct"));
		cmbProduct = ProductComboBox.createComboBox();
		cmbProduct.setNotNull(true);
		cmbProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblSize = new JLabel(res.getString("lblSize_Text"));
		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setNotNull(true);
		cmbSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// A size change re-filters the customer field for the customer-related pool and then
		// reloads the box for the new selection.
		cmbSize.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (poolType == 1) {
					resetSrfCustomer();
				}
				getBundleSortBoxWithContents();
			}
		});
		btnCustomerRelated = new JABSButton(res.getString("btnCustomerRelated"));
		btnCustomerRelated.setPreferredSize(new Dimension(160, 40));
		cmbProduct.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// Reloads the size list for the chosen product, or empties it when the product is
				// cleared, so that a size is never left from another product.
				if (cmbProduct.getSelectedItem() != null) {
					cmbSize.refresh(((Product) cmbProduct.getSelectedItem()).getID(), false, true);
				} else {
					cmbSize.clearField();
				}
				if (poolType == 1) {
					resetSrfCustomer();
				}
				getBundleSortBoxWithContents();
			}
		});
		
		btnProduct = new JABSButton(res.getString("btnProduct"));
		btnProduct.setPreferredSize(new Dimension(120, 40));
		btnProduct.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				openReasonPane(PRODUCT_COMBO_BOX);
			}
		});
		// Label and button share one grid cell; the touch-screen setting shows exactly one of
		// them.
		lblProduct.setVisible(!ABSSettings.getWorkstationSettings().isTouchScreenConnected());
		btnProduct.setVisible(ABSSettings.getWorkstationSettings().isTouchScreenConnected());

        // Limits the product list to the records matching these conditions; the numeric arguments
        // are operator codes passed through to SelectionCriteria as they stand.
        SelectionCriteria criteria = new SelectionCriteria();
        criteria.addCondition("active",   1, "Y", 9);
        criteria.addCondition("typeOfMerchandise", 6, Integer.valueOf(3), 9);
        criteria.addCondition("productGroup.allowbundlesort", 1, "Y", 9);
        criteria.addCondition("uniquePoolItem",		   1, "Y", 9);
        criteria.addCondition("packType", 1, Integer.valueOf(0), 9);
        cmbProduct.refreshForAllProducts(criteria);
				
		btnSize = new JABSButton(res.getString("btnSize"));
		btnSize.setPreferredSize(new Dimension(120, 40));
		btnSize.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				openReasonPane(SIZEDEFINITION_COMBO_BOX);
			}
		});
		lblSize.setVisible(!ABSSettings.getWorkstationSettings().isTouchScreenConnected());
		btnSize.setVisible(ABSSettings.getWorkstationSettings().isTouchScreenConnected());

		lblPool = new JLabel(res.getString("lblPool"));
		btnGeneral = new JABSButton(res.getString("btnGeneral"));
		// Original background kept so that each toggle group can restore its unselected buttons
		// after marking the chosen one yellow.
		final Color oldBg = btnGeneral.getBackground();
		btnGeneral.setPreferredSize(new Dimension(120, 40));
		// General pool: no customer applies, so the search field is disabled and cleared before
		// the box is reloaded without a customer.
		btnGeneral.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnGeneral.setBackground(Color.YELLOW);
				btnCustomerRelated.setBackground(oldBg);
				btnCustomerOwned.setBackground(oldBg);
				poolType = 0;

				srfCustomer.setEnabled(false);
				srfCustomer.clearField();

				getBundleSortBoxWithContents();
			}
		});
		// Customer-related pool: swaps the customer filters and resets the field, which adds the
		// product and size filters for this pool.
		btnCustomerRelated.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCustomerRelated.setBackground(Color.YELLOW);
				btnGeneral.setBackground(oldBg);
				btnCustomerOwned.setBackground(oldBg);
				poolType = 1;

				srfCustomer.setEnabled(true);
				srfCustomer.setFilterForCustomerRelated(1);
				srfCustomer.removeFilterForCustomerRelatedLower();
				resetSrfCustomer();

				getBundleSortBoxWithContents();
			}
		});
		btnCustomerOwned = new JABSButton(res.getString("btnCustomerOwned"));
		btnCustomerOwned.setPreferredSize(new Dimension(160, 40));
		// Customer-owned pool: the opposite filter swap of the customer-related button, and the
		// same reset and box reload.
		btnCustomerOwned.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCustomerOwned.setBackground(Color.YELLOW);
				btnCustomerRelated.setBackground(oldBg);
				btnGeneral.setBackground(oldBg);
				poolType = 2;

				srfCustomer.setEnabled(true);
				srfCustomer.setFilterForCustomerRelatedLower(1);
				srfCustomer.removeFilterForCustomerRelated();
				resetSrfCustomer();

				getBundleSortBoxWithContents();
			}
		});

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForProcessedOrDefaultBU(true);
		srfCustomer.setFilterForActive(true);
		srfCustomer.setFilterForCustomerRelatedLower(1);
		lblCustomer.setLabelFor(srfCustomer);
		// Choosing a customer reloads the box, since the box lookup includes the customer for
		// pools 1 and 2.
		srfCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getBundleSortBoxWithContents();
			}
		});

		lblQuality = new JLabel(res.getString("lblQuality"));
		btnNew = new JABSButton(res.getString("btnNew"));
		btnNew.setPreferredSize(new Dimension(120, 40));
		// The New and Used buttons only set quality and the highlight; they do not reload the box.
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnNew.setBackground(Color.YELLOW);
				btnUsed.setBackground(oldBg);
				quality = 0;
			}
		});
		btnUsed = new JABSButton(res.getString("btnUsed"));
		btnUsed.setPreferredSize(new Dimension(120, 40));
		btnUsed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUsed.setBackground(Color.YELLOW);
				btnNew.setBackground(oldBg);
				quality = 1;
			}
		});

		lblPrintLabel = new JLabel(res.getString("lblPrintLabel"));
		btnYes = new JABSButton(res.getString("btnYes"));
		btnYes.setPreferredSize(new Dimension(120, 40));
		btnYes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnYes.setBackground(Color.YELLOW);
				btnNo.setBackground(oldBg);
				printLabels = true;
			}
		});
		btnNo = new JABSButton(res.getString("btnNo"));
		btnNo.setPreferredSize(new Dimension(120, 40));
		btnNo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnNo.setBackground(Color.YELLOW);
				btnYes.setBackground(oldBg);
				printLabels = false;
			}
		});

		txtSortBox = new JSortInfo();
		txtSortBox.setForeground(ABSStyleProperties.DARK_GREY);

		lblBundleQuantity = new JLabel(res.getString("lblBundleQuantity_Text"));
		txtBundleQuantity = new JABSRedisplayField();
		txtBundleQuantity.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblNrOfItems = new JLabel(res.getString("lblNrOfItems_Text"));
		txtNrOfItems = new JABSRedisplayField();
		txtNrOfItems.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblPercentage = new JLabel("%");
		txtPercentage = new JABSRedisplayField();
		txtPercentage.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblReasonCode = new JLabel();
		lblReasonCode.setText(res.getString("btnReasonCode"));
		// Reason codes are loaded for the "BundleSortScan" context and then narrowed by the
		// criteria below; a selection is required by getMessageForCheckFields.
		cmbReasonCode = ReasonCodeComboBox.createComboBox(true, "BundleSortScan");
		cmbReasonCode.setNotNull(true);
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		btnReasonCode = new JABSButton(res.getString("btnReasonCode"));
		btnReasonCode.setEnabled(false);
		btnReasonCode.setPreferredSize(new Dimension(120, 40));
		btnReasonCode.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				openReasonPane(REASON_COMBO_BOX);				
			}
		});
		lblReasonCode.setVisible(!ABSSettings.getWorkstationSettings().isTouchScreenConnected());
		btnReasonCode.setVisible(ABSSettings.getWorkstationSettings().isTouchScreenConnected());

		criteria = new SelectionCriteria();
		criteria.addCondition("garmentReason", 1, "Y", 9);
		criteria.addCondition("invoiceAdjustment", 2, Integer.valueOf(1), 9);
		criteria.addCondition("inventoryTrigger", 2, Integer.valueOf(4),
				9);
		criteria.addCondition("inventoryTrigger", 2, Integer.valueOf(7),
				9);
		criteria.addCondition("inventoryTrigger", 2, Integer.valueOf(8),
				9);
		cmbReasonCode.refresh(criteria);		
		
		btnClose = new JScanButton(0, res.getString("btnClose"), new CloseAction());
		btnClose.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/close.gif"));
		
		// First lookup: ID configurations that do not generate codes. Any failure shows a dialog
		// and is treated as no configuration, leaving the scanned ID field disabled.
		ArrayList configurations = null;
        criteria = new SelectionCriteria();
        criteria.addCondition("packageType", 1, Integer.valueOf(1), 9);
        criteria.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        criteria.addCondition("primaryID",    1, "Y", 9);
        criteria.addCondition("generateIDCodes",   1, "N", 9);
        try {
        	configurations = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(criteria);
	    } catch (Exception e) {
	    	ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieveUI"));
	    	configurations = null;
	    }		
        existConfigurationsForIDCodeField = configurations != null && configurations.size()>0;
        
		IDCodeField.setUniqueIdConfigurations(configurations);
        IDCodeField.setEnabled(existConfigurationsForIDCodeField );
        
        // Second lookup: configurations that do generate codes; its result decides whether batch
        // generation is possible.
        criteria = new SelectionCriteria();
        criteria.addCondition("packageType", 1, Integer.valueOf(1), 9);
        criteria.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        criteria.addCondition("primaryID",    1, "Y", 9);
        criteria.addCondition("generateIDCodes",   1, "Y", 9);
        configurations = null;
        try {
        	configurations = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(criteria);
	    } catch (Exception e) {
	    	ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieveUI"));
	    }		
        existConfigurationsForGenerate = configurations != null && configurations.size()>0;
        titleQuantity = new JABSFaddingLabel();
        titleQuantity.setText(" ");
        lblQuantity = new JIDCodeLabel();
        lblQuantity.setText(res.getString("lblQuantity"));
        txtQuantity = new JABSNumberTextField();
        // The quantity field accepts positive values of up to two characters; its maximum starts
        // at 0 and is raised by refreshBoxControls to the free places left in the box.
        txtQuantity.setPreferredSize(ABSScanSettings.TODO_DIMENSION_1);
        txtQuantity.setPositive(true);
        txtQuantity.setMaxValue(0L);
        txtQuantity.setNoOfChars(2);
        txtQuantity.setFont(ABSScanSettings.IDCODE_FONT);
        txtQuantity.setEnabled(existConfigurationsForGenerate);
        // Generate is enabled only while the entered quantity is above 0, for example 3 but not an
        // empty field.
        txtQuantity.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                btnGenerate.setEnabled(txtQuantity.getValue() > 0L);
            }
        });
        btnGenerate = new JABSButton("F8-" + res.getString("btnGenerate"));
        btnGenerate.setFont(ABSScanSettings.IDCODE_FONT);
        btnGenerate.setEnabled(false);
        btnGenerate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printlabel.gif"));
        // Runs only when generation is configured, a quantity is entered and every required field
        // is set; the quantity is cleared afterwards so one press issues one batch.
        Action actionGenerate = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (existConfigurationsForGenerate && txtQuantity.getValue() > 0L && checkFields(true)) {
                    processAssign(true);
                    txtQuantity.clearField();
                }
            }
        };
        // Binds F8 on key release anywhere in the focused window to the same action as a click,
        // using the action's class name as the map key.
        String actionKey = actionGenerate.getClass().getName();
        btnGenerate.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), actionKey);
        btnGenerate.getActionMap().put(actionKey, actionGenerate);
        btnGenerate.addActionListener(actionGenerate);
        btnGenerate.setMargin(new Insets(5, 5, 5, 5));	

	}

	/**
	 * Lays the components out row by row. lineNo++ inside some calls moves to the next row after
	 * placing that component. It then applies the default state: customer-owned pool, New quality,
	 * no labels.
	 */
	private void jbInit() {

		gridBagPanel = new ABSGridBagPanel();
		int lineNo = 1;

		gridBagPanel.addComponent(lblProduct, lineNo, 1);
		gridBagPanel.addComponent(btnProduct, lineNo, 1);
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		gridBagPanel.addFilledComponent(cmbProduct, lineNo, 2, 3, 1, 2);
		// The box number display spans several columns and rows beside the product and size rows.
		gridBagPanel.addFilledComponent(txtSortBox, lineNo, 5, 4, 3, 1);

		lineNo++;
		gridBagPanel.addComponent(lblSize, lineNo, 1);
		gridBagPanel.addComponent(btnSize, lineNo, 1);
		cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		gridBagPanel.addFilledComponent(cmbSize, lineNo++, 2, 3, 1, 2);

		gridBagPanel.addComponent(lblPool, lineNo, 1);
		gridBagPanel.addComponent(btnGeneral, lineNo, 2);
		gridBagPanel.addComponent(btnCustomerRelated, lineNo, 3);
		gridBagPanel.addComponent(btnCustomerOwned, lineNo, 4);

		lineNo++;
		gridBagPanel.addComponent(lblCustomer, lineNo, 1);
		gridBagPanel.addFilledComponent(srfCustomer, lineNo, 2, 3, 1, 2);
		gridBagPanel.addComponent(lblNrOfItems, lineNo, 5);
		txtNrOfItems.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		gridBagPanel.addComponent(txtNrOfItems, lineNo, 6);

		lineNo++;
		gridBagPanel.addComponent(lblQuality, lineNo, 1);
		gridBagPanel.addComponent(btnNew, lineNo, 2);
		gridBagPanel.addComponent(btnUsed, lineNo, 3);
		gridBagPanel.addComponent(lblBundleQuantity, lineNo, 5);
		txtBundleQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		gridBagPanel.addComponent(txtBundleQuantity, lineNo, 6);
		txtPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		gridBagPanel.addComponent(txtPercentage, lineNo, 7);
		gridBagPanel.addComponent(lblPercentage, lineNo, 8);

		lineNo++;
		gridBagPanel.addComponent(lblPrintLabel, lineNo, 1);
		gridBagPanel.addComponent(btnYes, lineNo, 2);
		gridBagPanel.addComponent(btnNo, lineNo, 3);

		lineNo++;
		gridBagPanel.addComponent(lblReasonCode, lineNo, 1);
		gridBagPanel.addComponent(btnReasonCode, lineNo, 1);
		gridBagPanel.addFilledComponent(cmbReasonCode, lineNo++, 2, 3, 1, 2);
		gridBagPanel.addFilledComponent(titlePreviousScan, lineNo, 1, 4, 1, 2);

		lineNo++;

		contentPanel.setLayout(new BorderLayout());		
		IDCodePanel.add(gridBagPanel, BorderLayout.NORTH);
        JPanel innerPanelGenerate = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        innerPanelGenerate.add(lblQuantity);
        innerPanelGenerate.add(txtQuantity);
        innerPanelGenerate.add(btnGenerate);
        JPanel panelGenerate = new JPanel ();
        panelGenerate.setLayout(new BorderLayout());
        panelGenerate.add(titleQuantity, BorderLayout.NORTH);
        panelGenerate.add(innerPanelGenerate, BorderLayout.WEST);
        IDCodePanel.add(panelGenerate, BorderLayout.SOUTH);
        
		// On a touch screen the combo boxes are disabled and filled only through the picker pane
		// opened by the matching button.
		if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
			btnProduct.setEnabled(true);
			cmbProduct.setEnabled(false);
			btnSize.setEnabled(true);
			cmbSize.setEnabled(false);
			btnReasonCode.setEnabled(true);
			cmbReasonCode.setEnabled(false);
		}
		
		// Default pool is customer owned; the customer-related button stays disabled until a
		// product and size are chosen, which getBundleSortBoxWithContents checks.
		poolType = 2;
		btnCustomerOwned.setBackground(Color.YELLOW);
		srfCustomer.setEnabled(true);
		btnCustomerRelated.setEnabled(false);
		quality = 0;
		btnNew.setBackground(Color.YELLOW);
		printLabels = false;
		btnNo.setBackground(Color.YELLOW);

		// Label printing can be switched only when a printer exists for this workstation and a
		// label layout exists for the business unit; otherwise printLabels stays false.
		btnYes.setEnabled(isPrinterDefinedPerWorkStation && isBundleSortLabelLayoutDefinedPerBU);
		btnNo.setEnabled(isPrinterDefinedPerWorkStation && isBundleSortLabelLayoutDefinedPerBU);
	}

	/**
	 * Routes an action event to actionIssue.
	 */
	private class IssueItemsAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionIssue();
		}
	}

	/*
	 * Opens reason pane for selected combo box
	 */
	private void openReasonPane(int comboType) {
		
		// Closes any earlier picker first so that at most one is open at a time.
		if (reasonPane != null) {
			reasonPane.dispose();
			reasonPane = null;
		}
		
		switch (comboType) {
			case REASON_COMBO_BOX:
				reasonPane = new JReasonCodePane(getParentFrame(), cmbReasonCode, cmbReasonCode.getDataArray());
				reasonPane.setTitle(res.getString("lblReason_Text"));
				break;
			// Picking a product clears the size, because the sizes shown depend on the product.
			case PRODUCT_COMBO_BOX:
				reasonPane = new JReasonCodePane(getParentFrame(), cmbProduct, cmbProduct.getDataArray());
				reasonPane.setTitle(res.getString("btnProduct"));
				cmbSize.clearField();
				break;
			case SIZEDEFINITION_COMBO_BOX:
				// The size list is reloaded for the current product before the picker copies its
				// data array.
				if (cmbProduct.getSelectedItem() != null) {
					cmbSize.refresh(((Product) cmbProduct.getSelectedItem()).getID(), false, true);
				}
				reasonPane = new JReasonCodePane(getParentFrame(), cmbSize, cmbSize.getDataArray());
				reasonPane.setTitle(res.getString("btnSize"));
				break;
		}

		reasonPane.setLocationRelativeTo(parentFrame);
		reasonPane.setVisible(true);
	}

	public void setParentDialog(JDialog dialog) {
		parentDialog = dialog;
	}

	/**
	 * Returns at once while no unique item is set.
	 */
	public void actionIssue() {
		if (uniqueitem == null)
			return;
	
	}
	
	/**
	 * Closes the window through the parent dialog; setParentDialog must have been called with an
	 * IssueNewItemsBundleSortDialog, or the cast fails.
	 */
	private class CloseAction extends AbstractAction {
	
		public void actionPerformed(ActionEvent e) {
			((IssueNewItemsBundleSortDialog)parentDialog).actionClose();
		}
	}

	/**
	 * Clears the batch quantity when a scan starts, so a pending Generate value is not left over.
	 */
	protected void scanStart() {
		txtQuantity.clearField();
	}

	protected void scanEnd() {
		btnClose.setEnabled(true);
	}
    /**
     * Issuing a new dummy box
     * 
     * @return UniqueItemScanInfo containing information for a dummy box with entered idCode.
     * @exception Exception never thrown
     */
    public UniqueItemScanInfo getUniqueItemForScan(ScanEvent scanEvent) throws Exception {
        UniqueItemScanInfo uniqueItemScanInfo = new UniqueItemScanInfo();
        uniqueItemScanInfo.setPrimaryID(scanEvent.getIDCode());
        return uniqueItemScanInfo;
    }

	/**
	 * Rejects the scan when a required field is missing (the message goes to the message area) or
	 * when the scanned primary ID already exists in the current business unit.
	 */
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {

		if (!checkFields(false))
			return false;

		// is our ID unique?
		if (ProxyAppServer.getInstance().getScanMgr().existsUniqueItem(
				ABSSettings.getCurrentBusinessUnit().getID(),
				newUniqueItemScanInfo.getPrimaryID(), false)) {
			txtMessageArea.setText(res.getString("msgIDCodeAlreadyExists"));
			return false;
		}
		return true;
	}

	protected void actionIDCodeScanned(final UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
		
	}

	/**
	 * A scanned item is issued as a single piece with the scanned ID.
	 */
	protected void processScan() throws Exception {
		processAssign(false);
	}

	public void actionsAfterProcess(boolean accept) {
	}

	/**
	 * Loads the open box for the current selection. Without product and size, or without a
	 * customer in pools 1 and 2, the box is set to null and no server call is made. The
	 * txtBundleQuantity check skips refreshing the display while initialize is still running, and
	 * on failure the display is cleared and the error handled.
	 */
	protected void getBundleSortBoxWithContents() {

		btnCustomerRelated.setEnabled(cmbProduct.getSelectedItem() != null && cmbSize.getSelectedItem() != null); // Only with Product and Size

		if (cmbProduct.getSelectedItem() == null || cmbSize.getSelectedItem() == null
				|| (poolType > 0 && srfCustomer.getSelectedCustomer() == null)) {
			bundleSortBox = null;
		} else {
			try {
				// The first argument -1L is passed as is, and the customer ID is -1L for the
				// general pool.
				bundleSortBox = ProxyAppServer.getInstance().getScanMgr().getBundleSortBoxWithContents(-1L,
						((Product) cmbProduct.getSelectedItem()).getID(),
						((SizeDefinition) cmbSize.getSelectedItem()).getID(),
						poolType > 0 ? srfCustomer.getSelectedCustomer().getID() : -1L);
				if (txtBundleQuantity != null) { // Not on init, but after listener
					refreshBoxControls(true);
				}
			} catch (Exception e) {
				bundleSortBox = null;
				if (txtQuantity != null) {
					clearBoxControls();
				}
				ExceptionHandler.handle(e);
			}
		}

	}

	/** Empties the box, bundle quantity and quantity fields. */
	private void clearBoxControls() {
		txtBundleQuantity.clearField();
		txtSortBox.setText("");
		txtNrOfItems.clearField();
		txtPercentage.clearField();
		txtQuantity.setMaxValue(0L);
		txtQuantity.clearField();
	}

	/**
	 * Needs product and size selected, plus a customer when poolType is above 0. With
	 * checkBundleQuantity true, a bundle quantity of 1 or less is an error: the selection is reset
	 * and the method returns.
	 */
	public void refreshBoxControls(boolean checkBundleQuantity) throws ServerArchipelException {
		int bundleQuantity = ProxyAppServer
				.getInstance()
				.getGarmentMgr()
				.getInformationForBundleSortScan(
						((Product) cmbProduct.getSelectedItem()).getID(),
						((SizeDefinition) cmbSize.getSelectedItem()).getID(),
						-1L,
						poolType > 0 ? srfCustomer.getSelectedCustomer().getID() : -1L);
		if (checkBundleQuantity && bundleQuantity <= 1) { // No Bundle quantity defined
			JOptionPane.showMessageDialog(this, res.getString("msgProductNotBundled"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			cmbProduct.clearField();
			cmbSize.refresh(0L);
			// Clicking the customer-owned button resets the pool and reloads the box, which is now
			// null because the product was cleared.
			btnCustomerOwned.doClick();
			clearBoxControls();
			return;
		}

		txtBundleQuantity.setText(String.valueOf(bundleQuantity));
		txtSortBox.setText(bundleSortBox != null ? String.valueOf(bundleSortBox.getBoxnumber()) : "");
		// A missing box counts as 0 items.
		int nrOfItems = bundleSortBox != null ? bundleSortBox.getNumberOfItems() : 0;
		txtNrOfItems.setText(String.valueOf(nrOfItems));
		// Example: 3 items in a bundle of 10 gives 30.0 and a red background; 10 of 10 gives 100.0
		// and green.
		if (!ABSUtil.isEmpty(txtBundleQuantity.getText()) && bundleQuantity > 1) {
			txtPercentage.setText(String.valueOf(ABSUtil
					.round(((double) nrOfItems / (double) bundleQuantity * (double) 100), 2)));
		}
		if (!ABSUtil.isEmpty(txtPercentage.getText())) {
			txtPercentage.setBackground(Double.valueOf(txtPercentage.getText()).doubleValue() == 100.0 ? ABSStyleProperties.NEW_GREEN_COLOR : ABSStyleProperties.NEW_RED_COLOR);
		}
		// Limits the batch to the free places, for example 10 - 3 = 7; a value already entered
		// above the new limit is cleared.
		txtQuantity.setMaxValue(bundleQuantity - nrOfItems);
		if (txtQuantity.getValue() > txtQuantity.getMaxValue()) {
			txtQuantity.clearField();
		}
	}

	/**
	 * With generate true the missing field is reported in a dialog, which suits the button and F8
	 * path; for a scan it goes to the message area instead.
	 */
	private boolean checkFields(boolean generate) {
		String message = getMessageForCheckFields();
		if (message == null) {
			return true;
		}
		
		if (generate) {
			JOptionPane.showMessageDialog(this, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
		} else {
			txtMessageArea.setText(message);
		}
		return false;
	}

	/**
	 * Checks the fields in order (product, size, customer, reason code) and returns the message
	 * for the first one missing, or null when all are set. The customer is required only while its
	 * field is enabled, which is false for the general pool.
	 */
	private String getMessageForCheckFields() {
		if (cmbProduct.getSelectedItem() == null) {
			return res.getString("msgSelectProduct");
		}

		if (cmbSize.getSelectedItem() == null) {
			return res.getString("msgSelectSize");
		}

		if (srfCustomer.isEnabled() && srfCustomer.getSelectedCustomer() == null) {
			return res.getString("msgSelectCustomer");
		}

		if (cmbReasonCode.getSelectedItem() == null) {
			return res.getString("msgSelectReasonCode");
		}
		
		return null;

	}

	/**
	 * Sends one issue request to the server: with generate true the quantity comes from the field
	 * and the server supplies the IDs; otherwise a single item uses the scanned primary ID.
	 * Callers must have passed checkFields, since the selected items are read without null checks.
	 */
	private void processAssign(boolean generate) {

		int qty;
		String primaryID;
		if (generate) {
			qty = (int)txtQuantity.getValue();			
			primaryID = null;
		} else {
			qty = 1;
			primaryID = uniqueItemScanInfo.getPrimaryID();
		}
		
		
		long productID = ((PersistentObject) cmbProduct.getSelectedItem()).getID();
		long sizeID = ((PersistentObject) cmbSize.getSelectedItem()).getID();
		// An enabled customer field means pool 1 or 2; the general pool sends -1L.
		long customerID = srfCustomer.isEnabled() ? srfCustomer.getSelectedCustomer().getID() : -1L;
		long reasonCodeID = ((PersistentObject) cmbReasonCode.getSelectedItem()).getID();
		long bundleSortBoxID = bundleSortBox == null ? -1L : bundleSortBox.getID();
		try {
			// Reads the bundle quantity from the display field set by refreshBoxControls; an empty
			// field makes the parse fail, and that error ends in the catch with the cannot-issue
			// dialog.
			int bundleQuantity = Integer.parseInt(txtBundleQuantity.getText());
			ArrayList processingResult = ProxyAppServer
					.getInstance()
					.getScanMgr()
					.processIssueItemsForBundleSortScan(qty, primaryID, productID, sizeID, poolType, customerID,
							quality, reasonCodeID, printLabels, bundleSortBoxID, bundleQuantity);

			// The reply is used only when it has exactly three entries: label print requests, the
			// box to continue with, and bundle stickers. Any other reply leaves the box and the
			// display unchanged.
			if (processingResult != null && processingResult.size() == 3) { // Label-PrintRequests, Bundle Sort Stickers and new BundleSortBox
				// Remembered before the box is replaced so that the completion prompt can name the
				// box just filled.
				int previousBoxNumber = bundleSortBox != null ? bundleSortBox.getBoxnumber() : 0;
				bundleSortBox = processingResult.get(1) != null ? (BundleSortBox)processingResult.get(1) : null; 
				// Print labels
				ArrayList labelsToPrint = processingResult.get(0) != null ? (ArrayList) processingResult.get(0) : null;
				if (labelsToPrint != null && !labelsToPrint.isEmpty()) {
					ProxyAppServer.getInstance().printLabelDirectly(labelsToPrint);
				}
				// Print bundle stickers
				ArrayList bundleStickers = processingResult.get(2)!= null ? (ArrayList) processingResult.get(2) : null; 
				if (bundleStickers != null && !bundleStickers.isEmpty()) {
					new PrintingBundleLabels(bundleStickers, ABSSettings.getCurrentBusinessUnit().getID(), false, "", "BundleSortScan").doPrint();
				}
				// A null box after issuing means the server reports no open box, for example after
				// box 12 is completed; the prompt names the previous box, or uses a general text
				// when there was none.
				if (bundleSortBox == null) { // Show prompt
					String message =
							previousBoxNumber == 0 ? res.getString("msgBox") : res.getString("msgBoxnumberCompleted1") + " " + previousBoxNumber;
					message = message + " " + res.getString("msgBoxnumberCompleted2");
					JOptionPane.showMessageDialog(this, message, res.getString("msgBundleCompleted"), JOptionPane.INFORMATION_MESSAGE);
				}
				// Refreshes the display without the bundle-quantity check, so the success path
				// never resets the selection.
				refreshBoxControls(false);
			}
		} catch (ServerArchipelException se) {
			ExceptionHandler.handleWithDialog(se, res.getString("msgCannotIssue"));
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannotIssue"));
		}
	}

	/**
	 * Always clears the customer and removes the PLPC filter. Only for the customer-related pool
	 * does it add the product and size filters and turn on the PLPC customer-related filter, so
	 * another pool's customer cannot remain selected.
	 */
	private void resetSrfCustomer() {
		srfCustomer.clearField();
		srfCustomer.removeFilterForRelatedPLPC();
		if (cmbProduct.getSelectedItem() != null && poolType == 1) {
			srfCustomer.setFilterForRelatedPLPCProductID(((Product) cmbProduct.getSelectedItem()).getID());
		}
		if (cmbSize.getSelectedItem() != null && poolType == 1) {
			srfCustomer.setFilterForRelatedPLPCSizeID(((SizeDefinition) cmbSize.getSelectedItem()).getID());
		}
		srfCustomer.setFilterForPLPCCustomerRelated(poolType == 1);
	}
	
	/**
	 * Disposes any open picker pane before the inherited destroy logic runs.
	 */
	public boolean actionDestroy() {
		if (reasonPane != null) {
			reasonPane.dispose();
			reasonPane = null;
		}
		return super.actionDestroy();
	}
}
