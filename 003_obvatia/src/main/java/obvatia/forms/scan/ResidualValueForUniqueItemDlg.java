/*
 * Shows one unique item's residual value figures, read-only. A commercial block holds the scheme,
 * calculation base, replacement price, current value and percentage, and an internal block holds
 * the merchandise price, internal value and percentage. The constructor builds the fields, lays
 * them out in a grid under a toolbar with an exit button, and centres the window on the main
 * frame. Callers then fill it through the public setters, calling setMerchandizePrice and
 * setInternalValueCurrency before setLastInternalValueHistory, which derives the internal value
 * from them. Each of the two history buttons opens a child dialog that is created on first use,
 * and the button is disabled while its dialog is visible.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.scan.InternalValueHistory;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSSimpleInquiryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Keeps the item, the merchandise price and the internal currency passed through the setters,
 * because the history buttons and the internal value calculation read them after those setters
 * return.
 */
public class ResidualValueForUniqueItemDlg extends JFrame {

    /**
     * Supplies every label, title and button text shown here, including the titles of both history
     * dialogs, which reach it through the outer instance.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
    private JABSFaddingLabel lblCommercialValue;
    private JLabel lblIDCode;
    public JABSRedisplayField txtIDCode;
    private JLabel lblScheme;
    private JABSRedisplayField txtScheme;
    private JABSRedisplayField txtSchemeDescr;
    private JLabel lblBase;
    private JABSRedisplayField txtBase;
    private JLabel lblReplacementPrice;
    private JABSRedisplayField txtReplacementPriceCurrency;
    private JABSRealRedisplayField txtReplacementPrice;
    private JLabel lblCrtValue;
    private JABSRealRedisplayField txtCrtValue;
    private JABSRedisplayField txtCrtValuePerc;
    private JABSRedisplayField txtCrtValueCurrency;
    private JABSFaddingLabel lblInternalValue;
    private JLabel lblMerchandizePrice;
    private JABSRedisplayField txtMerchandizePriceCurrency;
    private JABSRealRedisplayField txtMerchandizePrice;
    private JLabel lblIntValue;
    private JABSRealRedisplayField txtIntValue;
    private JABSRedisplayField txtIntValueCurrency;
    private JABSRedisplayField txtIntValuePerc;
    private JABSButton btnHistory;
    private JABSButton btnHistory1;
    private ABSGridBagPanel panel;
    /**
     * Set by setUniqueItem and handed to whichever history dialog is opened; a null item is passed
     * on unchanged.
     */
    private UniqueItem uniqueItem;
    /**
     * Kept so setLastInternalValueHistory can compute the internal value. It starts at 0.0, so if
     * setMerchandizePrice was never called, a history entry yields an internal value of 0.
     */
    private double merchandizePrice;
    private Currency customerCurrency;
    /**
     * After setInternalValueCurrency returns, only its decimals are read, to round the internal
     * value; null means rounding to zero decimals.
     */
    private Currency internalCurrency;
    /**
     * Both history dialogs are created on first use and then reused, so each later click shows the
     * same window again.
     */
    private InternalValueHistoryDlg internalValueHistoryDlg;
    private CommercialValueHistoryDlg commercialValueHistoryDlg;
    private JABSExitButton btnExit;
    private JABSScrollableToolBar toolBar;
    /**
     * Bound to Escape in initToolBar under the key "cancel". It does the same as the exit button:
     * it hides the window and then disposes it.
     */
    private AbstractAction cancelAction = new AbstractAction("cancel") {

        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
        }
    };

    /**
     * The order matters: initializeDialog creates the fields that paintDialog places into panel,
     * and initToolBar creates toolBar, which the layout below needs.
     */
    public ResidualValueForUniqueItemDlg() {
        initializeDialog();
        paintDialog();
        initToolBar();

        setIconImage(MainFrame.getInstance().getIconImage());

        // The grid sits in NORTH of one BorderLayout and WEST of another, which keeps it at its
        // preferred size in the top-left corner instead of stretching when the window grows.
        JPanel centerP = new JPanel(new BorderLayout());
        centerP.add(panel, BorderLayout.NORTH);

        JPanel centerPp = new JPanel(new BorderLayout());
        centerPp.add(centerP, BorderLayout.WEST);
        
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(toolBar, BorderLayout.NORTH);
        centerPanel.add(centerPp, BorderLayout.CENTER);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        // Sizing comes before positioning, so the window's final size is known when its centre
        // point relative to the main frame is computed.
        pack();

        setLocation(MainFrame.getCenterPoint(this, MainFrame.getInstance()));

        setTitle(res.getString("titleUniqueResValue"));
    }

    /**
     * Creates each label and field and links each label to its field with setLabelFor. The amount
     * and percentage fields are disabled so they only display values; fraction digits for the
     * amounts are set later by setCurrency and setInternalValueCurrency.
     */
    private void initializeDialog() {
        lblCommercialValue = new JABSFaddingLabel(res.getString("titleCommercialValue"),
                UIManager.getFont("FaddingLabel.font"));

        lblIDCode = new JLabel();
        lblIDCode.setText(res.getString("txtUniqueID"));

        txtIDCode = new JABSRedisplayField();
        lblIDCode.setLabelFor(txtIDCode);
        txtIDCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

        lblScheme = new JLabel();
        lblScheme.setText(res.getString("lblScheme"));

        txtScheme = new JABSRedisplayField();
        lblScheme.setLabelFor(txtScheme);
        txtScheme.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        txtSchemeDescr = new JABSRedisplayField();
        txtSchemeDescr.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblBase = new JLabel();
        lblBase.setText(res.getString("lblBase"));

        txtBase = new JABSRedisplayField();
        lblBase.setLabelFor(txtBase);
        txtBase.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblReplacementPrice = new JLabel();
        lblReplacementPrice.setText(res.getString("lblReplacementPrice"));

        txtReplacementPriceCurrency = new JABSRedisplayField();
        txtReplacementPriceCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        txtReplacementPrice = new JABSRealRedisplayField(15, 5);
        txtReplacementPrice.setEnabled(false);
        txtReplacementPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblCrtValue = new JLabel();
        lblCrtValue.setText(res.getString("lblCurrentValue"));

        txtCrtValue = new JABSRealRedisplayField(15, 5);
        txtCrtValue.setEnabled(false);
        txtCrtValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        txtCrtValueCurrency = new JABSRedisplayField();
        txtCrtValueCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        txtCrtValuePerc = new JABSRedisplayField();
        txtCrtValuePerc.setEnabled(false);
        txtCrtValuePerc.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblInternalValue = new JABSFaddingLabel(res.getString("titleInternalValue"),
                UIManager.getFont("FaddingLabel.font"));

        lblMerchandizePrice = new JLabel();
        lblMerchandizePrice.setText(res.getString("lblMerchandizePrice"));

        txtMerchandizePrice = new JABSRealRedisplayField(15, 5);
        txtMerchandizePrice.setEnabled(false);
        txtMerchandizePrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        txtMerchandizePriceCurrency = new JABSRedisplayField();
        txtMerchandizePriceCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        lblIntValue = new JLabel();
        lblIntValue.setText(res.getString("lblInternalValue"));

        txtIntValue = new JABSRealRedisplayField();
        txtIntValue.setEnabled(false);
        txtIntValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        txtIntValueCurrency = new JABSRedisplayField();
        txtIntValueCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        txtIntValuePerc = new JABSRedisplayField();
        txtIntValuePerc.setEnabled(false);
        txtIntValuePerc.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        // btnHistory opens the internal value history and btnHistory1 the commercial one. Both
        // show the same resource text, so only their place in the grid tells them apart.
        btnHistory = new JABSButton(true);
        btnHistory.setText(res.getString("btnHistory"));
        btnHistory.setABSText();
        btnHistory.setPreferredSize(new Dimension(100, 30));
        btnHistory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showInternalValueHistory();
            }
        });

        btnHistory1 = new JABSButton(true);
        btnHistory1.setText(res.getString("btnHistory"));
        btnHistory1.setABSText();
        btnHistory1.setPreferredSize(new Dimension(100, 30));
        btnHistory1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showCommercialValueHistory();
            }
        });
    }

    /**
     * Reuses one dialog and hands it the current item before each showing, so a changed uniqueItem
     * is picked up on the next click. The dialog's setVisible override then disables btnHistory
     * while it is open.
     */
    protected void showInternalValueHistory() {
        if (internalValueHistoryDlg == null) {
            internalValueHistoryDlg = new InternalValueHistoryDlg(this);
        }

        internalValueHistoryDlg.setUniqueItem(uniqueItem);
        internalValueHistoryDlg.setVisible(true);
    }

    /**
     * Follows the same pattern as showInternalValueHistory, for the commercial history and
     * btnHistory1.
     */
    protected void showCommercialValueHistory() {
        if (commercialValueHistoryDlg == null) {
            commercialValueHistoryDlg = new CommercialValueHistoryDlg(this);
        }

        commercialValueHistoryDlg.setUniqueItem(uniqueItem);
        commercialValueHistoryDlg.setVisible(true);
    }

    protected void initToolBar() {
        btnExit = new JABSExitButton(true);
        // The Escape binding fires on key release and works while any component of this window has
        // focus. The action map key is taken from cancelAction's name, so it matches the input map
        // entry "cancel".
        btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnExit.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);
        btnExit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });

        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnExit);

        toolBar = new JABSScrollableToolBar(listToolBar);
        // Registers the toolbar as a settings listener; dispose removes it again so the
        // registration does not outlive the window.
        ABSSettings.getInstance().addABSSettingsListener(toolBar);
    }

    /**
     * Unregisters the toolbar from the settings before the normal disposal. The null check covers
     * a dispose that runs before initToolBar has created the toolbar.
     */
    @Override
    public void dispose() {
        if (toolBar != null) {
            ABSSettings.getInstance().removeABSSettingsListener(toolBar);
        }
        super.dispose();
    }

    /**
     * The commercial rows come first, followed by their history button, then the internal rows and
     * their history button. A literal "%" label follows each percentage field.
     */
    private void paintDialog() {
        panel = new ABSGridBagPanel();

        panel.addComponent(lblIDCode, 1, 1);
        panel.addFilledComponent(txtIDCode, 1, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        panel.addFilledComponent(lblCommercialValue, 2, 1, 5, 1, GridBagConstraints.HORIZONTAL);

        panel.addComponent(lblScheme, 3, 1);
        panel.addFilledComponent(txtScheme, 3, 2, 2);
        panel.addFilledComponent(txtSchemeDescr, 3, 3, 3, 1, GridBagConstraints.HORIZONTAL);

        panel.addComponent(lblBase, 4, 1);
        panel.addFilledComponent(txtBase, 4, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        panel.addComponent(lblReplacementPrice, 5, 1);
        panel.addComponent(txtReplacementPrice, 5, 2);
        panel.addComponent(txtReplacementPriceCurrency, 5, 3);

        panel.addComponent(lblCrtValue, 6, 1);
        panel.addComponent(txtCrtValue, 6, 2);
        panel.addComponent(txtCrtValueCurrency, 6, 3);
        panel.addComponent(txtCrtValuePerc, 6, 4);
        panel.addComponent(new JLabel("%"), 6, 5);

        // commercial value history
        panel.addAnchoredComponent(btnHistory1, 7, 1, 5, 1, GridBagConstraints.CENTER);

        panel.addFilledComponent(lblInternalValue, 8, 1, 5, 1, GridBagConstraints.HORIZONTAL);

        panel.addComponent(lblMerchandizePrice, 9, 1);
        panel.addComponent(txtMerchandizePrice, 9, 2);
        panel.addComponent(txtMerchandizePriceCurrency, 9, 3);

        panel.addComponent(lblIntValue, 10, 1);
        panel.addComponent(txtIntValue, 10, 2);
        panel.addComponent(txtIntValueCurrency, 10, 3);
        panel.addComponent(txtIntValuePerc, 10, 4);
        panel.addComponent(new JLabel("%"), 10, 5);

        // internal value history
        panel.addAnchoredComponent(btnHistory, 11, 1, 5, 1, GridBagConstraints.CENTER);

    }

    /**
     * A null scheme clears all three scheme fields. Otherwise the description is looked up in the
     * current language and left blank if none exists. Any calculation basis other than 2 shows the
     * weeks label, so unknown values also fall into that branch.
     */
    public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
        if (residualValueScheme != null) {
            txtScheme.setText(residualValueScheme.getCode());

            if (residualValueScheme.getDescription(ABSSettings.getCurrentLanguage()) != null) {
                txtSchemeDescr.setText(residualValueScheme.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            } else {
                txtSchemeDescr.setText("");
            }

            // calculation basis 2 means the number of washes
            if (residualValueScheme.getCalculationBasis() == 2) {
                txtBase.setText(res.getString("lblNoOfWashes"));
            } else {
                txtBase.setText(res.getString("lblNoOfWeeks"));
            }
        } else {
            txtScheme.setText("");
            txtSchemeDescr.setText("");
            txtBase.setText("");
        }
    }

    /**
     * A null item blanks the ID field but is still stored, and it is what the history dialogs
     * receive if they are opened.
     */
    public void setUniqueItem(UniqueItem uniqueItem) {
        this.uniqueItem = uniqueItem;
        txtIDCode.setText(uniqueItem != null ? uniqueItem.getPrimaryID() : "");
    }

    /**
     * The replacement price uses the currency's decimals, while the current value uses its invoice
     * amount decimals. With a null currency, both fields fall back to zero fraction digits and the
     * code fields are blanked.
     */
    public void setCurrency(Currency currency) {
        customerCurrency = currency;

        if (customerCurrency != null) {
            txtReplacementPriceCurrency.setText(currency.getCode());
            txtReplacementPrice.setFractionDigits(currency.getDecimals());
            txtCrtValue.setFractionDigits(currency.getInvoiceAmountDecimals());
            txtCrtValueCurrency.setText(currency.getCode());
        } else {
            txtReplacementPriceCurrency.setText("");
            txtReplacementPrice.setFractionDigits(0);
            txtCrtValue.setFractionDigits(0);
            txtCrtValueCurrency.setText("");
        }
    }

    /**
     * Mirrors setCurrency for the internal block. The stored currency is also read later by
     * setLastInternalValueHistory, which rounds with getDecimals, while txtIntValue is formatted
     * here with getInvoiceAmountDecimals.
     */
    public void setInternalValueCurrency(Currency internalCurrency) {
        this.internalCurrency = internalCurrency;

        if (internalCurrency != null) {
            txtMerchandizePriceCurrency.setText(internalCurrency.getCode());
            txtMerchandizePrice.setFractionDigits(internalCurrency.getDecimals());
            txtIntValue.setFractionDigits(internalCurrency.getInvoiceAmountDecimals());
            txtIntValueCurrency.setText(internalCurrency.getCode());
        } else {
            txtMerchandizePriceCurrency.setText("");
            txtMerchandizePrice.setFractionDigits(0);
            txtIntValue.setFractionDigits(0);
            txtIntValueCurrency.setText("");
        }
    }

    /**
     * -999 is compared exactly and blanks the field; any other value, including 0 and other
     * negatives, is displayed.
     */
    public void setReplacementPrice(double replacementPrice) {
        if (replacementPrice == -999) {
            txtReplacementPrice.setText("");
        } else {
            txtReplacementPrice.setValue(replacementPrice);
        }
    }

    /**
     * Follows the same -999 rule as setReplacementPrice.
     */
    public void setCurrentValue(double crtValue) {
        if (crtValue == -999) {
            txtCrtValue.setText("");
        } else {
            txtCrtValue.setValue(crtValue);
        }
    }

    /**
     * Has no -999 check. The value is shown as Java's text for a double, so 25 appears as "25.0".
     */
    public void setCurrentValuePerc(double crtValuePerc) {
        txtCrtValuePerc.setText(String.valueOf(crtValuePerc));
    }

    /**
     * Stores the raw value, including -999, so setLastInternalValueHistory can tell whether to
     * leave the internal value blank.
     */
    public void setMerchandizePrice(double merchandizePrice) {
        this.merchandizePrice = merchandizePrice;

        if (merchandizePrice == -999) {
            txtMerchandizePrice.setText("");
        } else {
            txtMerchandizePrice.setValue(merchandizePrice);
        }
    }

    /**
     * Call setMerchandizePrice and setInternalValueCurrency first. The internal value is derived
     * from the stored merchandizePrice and rounded with internalCurrency's decimals, or with zero
     * decimals when it is null. For example, a price of 80.0 at 25 percent gives
     * 80.0 * 25 / 100 = 20.0, rounded to the currency's decimals.
     */
    public void setLastInternalValueHistory(InternalValueHistory lastInternalValueHistory) {
        // A missing history entry blanks both internal value fields and disables the internal
        // history button.
        if (lastInternalValueHistory == null) {
            txtIntValue.setText("");
            txtIntValuePerc.setText("");
            btnHistory.setEnabled(false);
        } else {
            // The result is derived only from the stored merchandise price, not from the displayed
            // text. A price set to -999 leaves the internal value blank.
            if (merchandizePrice == -999) {
                txtIntValue.setText("");
            } else {
                double internalValue = merchandizePrice * lastInternalValueHistory.getPercentage() / 100.0;
                internalValue = ABSUtil.round(internalValue, internalCurrency != null ? internalCurrency.getDecimals() : 0);

                txtIntValue.setValue(internalValue);
            }
            // The percentage is shown and the button enabled even when the internal value stays
            // blank because the price is -999.
            txtIntValuePerc.setText(lastInternalValueHistory.getPercentage() + "");
            btnHistory.setEnabled(true);
        }
    }

    /**
     * A child window listing the item's internal value history. Its setUniqueItem relies on table
     * having been created by createCenterPanel.
     */
    class InternalValueHistoryDlg extends JABSSimpleInquiryDialog {

        InternalValueHistoryTable table;
        JFrame parentFrame;

        InternalValueHistoryDlg(JFrame parentFrame) {
            super(parentFrame);

            this.parentFrame = parentFrame;

            setTitle(ResidualValueForUniqueItemDlg.this.res.getString("titleInternalValueHistory"));
        }

        @Override
        protected void createCenterPanel() {
            panel = new JPanel(new BorderLayout());
            table = new InternalValueHistoryTable(parentFrame);
            // The table gets a fixed preferred size of 320 by 200 pixels, and pack then sizes the
            // dialog around it.
            table.setPreferredSize(new Dimension(320, 200));
            panel.add(table);

            this.pack();
        }

        public void setUniqueItem(UniqueItem uniqueItem) {
            table.setUniqueItem(uniqueItem);
        }

        /**
         * Showing this dialog disables btnHistory and hiding it enables the button again, whatever
         * setLastInternalValueHistory set earlier.
         */
        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            ResidualValueForUniqueItemDlg.this.btnHistory.setEnabled(!visible);
        }
    }

    /**
     * Built like InternalValueHistoryDlg but for the commercial history, with a wider 420-pixel
     * table and btnHistory1 as its button.
     */
    class CommercialValueHistoryDlg extends JABSSimpleInquiryDialog {

        CommercialValueHistoryTable table;
        JFrame parentFrame;

        CommercialValueHistoryDlg(JFrame parentFrame) {
            super(parentFrame);

            this.parentFrame = parentFrame;

            setTitle(ResidualValueForUniqueItemDlg.this.res.getString("titleCommercialValueHistory"));
        }

        @Override
        protected void createCenterPanel() {
            panel = new JPanel(new BorderLayout());
            table = new CommercialValueHistoryTable(parentFrame);
            table.setPreferredSize(new Dimension(420, 200));
            panel.add(table);

            this.pack();
        }

        public void setUniqueItem(UniqueItem uniqueItem) {
            table.setUniqueItem(uniqueItem);
        }

        /**
         * Keeps btnHistory1 disabled only while this dialog is visible, so the button cannot be
         * pressed while the history is open.
         */
        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            ResidualValueForUniqueItemDlg.this.btnHistory1.setEnabled(!visible);
        }
    }
}
