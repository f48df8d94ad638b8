/*
 * Swing form for viewing and editing a single FinishingMethod record. It builds its widgets in
 * initialize, lays them out in jbInit, and copies values between the widgets and the current
 * object in mapObjectToScreen and mapScreenToObject. It sends create, load, store and remove to
 * the product manager on the application server. Module flags are read once in initialize and
 * decide which optional widgets are created and placed. The mapping methods test the same flags
 * before touching those widgets, because the widgets stay null when their module is missing.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.forms.billing.SpecialChargeChildTable;
import obvatia.forms.billing.SpecialChargeChildTableFinishingMethod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.ChangeColorAdapter;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JFinishingMethod extends JABSPresentationObject {

    /**
     * Static bundle that the anonymous listeners read for their dialog texts; initialize assigns
     * it again with the same bundle name.
     */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("FinishingMethod_Res"); //getting resources

    protected JPanel panelMain;

    //components of panel
    protected JLabel lblCode;
    protected JABSStringTextField txtCode;

    protected JLabel lblDescription;
    protected JABSDescriptionField txtDescription;

    protected JLabel lblCreditFoapalCode;
    protected JABSStringTextField txtCreditFoapalCode;

    protected JLabel lblSortaddres;
    protected JABSStringTextField txtSortaddres;

    protected JABSCheckBox cbActive;
    protected JABSCheckBox cbEmblemDefault;
    protected JABSCheckBox cbStockReplenishment;
    protected JABSCheckBox cbChipped;
    
    protected JABSDescriptionsGrid descriptionsGrid;

    protected SpecialChargeChildTable specialChargesTable; //table with special charges

    protected JLabel lblColor;
    protected JABSStringTextField txtColor;
    protected JABSColorChooserButton btnColorChooser;


    private JLabel lblWashType;
    private ABSRBBtnGroup btnGroupWashType;

    private JLabel lblPriceFactor;
    private JLabel lblPieces; // static label after the price field
    private JABSSpinField spPrices; // price per
    private ABSRBBtnGroup btnGroupPriceType;

    private JABSCheckBox cbMaxSort;
    private JABSSpinField spMaxSort;
    
    private JABSCheckBox cbPrintStickerAtOutscan;

    /**
     * Plant module and company flags, all filled in initialize before any widget is built; the
     * layout and both mapping methods branch on them.
     */
    private boolean isUND;
    private boolean hasPWBBasis;
    private boolean hasPWBSort;
    private boolean hasScrutiny;
    private boolean hasAdvancedPurchasing;
    private boolean hasChippingRate;
    
    /**
     * Built only by initPWBPanel, which runs only when hasPWBBasis or hasScrutiny is set.
     */
    private ABSGridBagPanel pwbPanel;

    
    //-------------------------------------------------------------------------
    public static class WashTypeRBBtnGroup extends  ABSRBBtnGroupModel{
        /**
         * Each model instance loads its own bundle for its option texts.
         */
        private ABSResourceBundle res = ABSResourceBundle.getBundle("FinishingMethod_Res");
        public WashTypeRBBtnGroup(){
            // Two options whose values equal their indexes: 0 is laundry and 1 is dry clean, as
            // read and written by getWashType/setWashType.
            optionValues = new int[2];
            optionText = new String[2];
            for(int i = 0; i<optionValues.length; i++)
                optionValues[i] = i;
            optionText[0] = res.getString("wash_type_laundry");
            optionText[1] = res.getString("wash_type_dry_clean");
        }
    }
//---------------------------------------------------------------------------
    public static class PriceTypeRBBtnGroup extends  ABSRBBtnGroupModel{
        private ABSResourceBundle res = ABSResourceBundle.getBundle("FinishingMethod_Res");
        public PriceTypeRBBtnGroup(){
            // Value 0 prices per piece (factor 1); value 1 has an empty text because jbInit places
            // spPrices and lblPieces beside that radio button, which form its visible label.
            optionValues = new int[2];
            optionText = new String[2];
            for(int i = 0; i<optionValues.length; i++)
                optionValues[i] = i;
            optionText[0] = res.getString("pricePerPiece");
            optionText[1] = "";
        }
    }

    /**
     * Konstruktor
     */
    public JFinishingMethod() {
        // Seeds the form with an empty object so that getCurrentObject is not null before anything
        // is loaded.
        setCurrentObject(new FinishingMethod());
    }

    
    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        // The server returns the new ID, which is written back onto the same object so later store
        // or remove calls can address it.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception
    {
        // Only fetches the object by ID and class and returns it; it neither sets it as current
        // nor maps it to the screen.
        PersistentObject po = ProxyAppServer.getInstance().getProductMgr().
                genericLoad(id, FinishingMethod.class);
        
        return po;
    }

    public void remove() throws Exception
    {
        // Deletes by the current object's ID, so the object must already have been created or
        // loaded.
        ProxyAppServer.getInstance().getProductMgr().
                genericDelete(getCurrentObject().getID(), FinishingMethod.class);
    }

    public void store() throws Exception
    {
        // Sends the whole current object; mapScreenToObject must already have copied the widget
        // values into it.
        ProxyAppServer.getInstance().getProductMgr().
                genericUpdate(getCurrentObject());
    }

    /**
     * Mapovanie z komponentov obrazovky do objektu
     */
    protected void mapScreenToObject(PersistentObject po) {
        //casting objektu
        FinishingMethod fin = (FinishingMethod) po;

        //naplnenie objektu datami
        fin.setCode(txtCode.getText());
        fin.setCreditFoapalCode(txtCreditFoapalCode.getText());
        fin.setActive(cbActive.isSelected());
        fin.setColor(btnColorChooser.getHexadecimalColor());
        fin.setEmblemDefault(cbEmblemDefault.isSelected());
        fin.setSortAddress(txtSortaddres.getText());
        // Option 0 always stores factor 1 and ignores the spinner. Example: with option 1 selected
        // and the spinner at 12, the factor stored is 12. The spinner minimum of 2 keeps the two
        // options distinct.
        if(btnGroupPriceType.getSelectedValue() == 0)
            fin.setPriceFactor(1);
        else
            fin.setPriceFactor(spPrices.getIntValue());

        // The foreign language rows from the grid are set first, and the current language text
        // from the main field is then added to them, so the object holds both.
        fin.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        fin.addDescription(txtDescription.getDescriptionObject());

        //special charges
        fin.setSpecialCharges(specialChargesTable.getTableModel().getDataArray());

        // These widgets exist only when one of the two modules is present; without the modules
        // their fields on the object are left as they are.
        if(hasPWBBasis || hasScrutiny){
            fin.setWashType(btnGroupWashType.getSelectedValue());
            fin.setPrintStickerAtOutscan(cbPrintStickerAtOutscan.isSelected());
            // Without PWBSORT the value is stored as 0, which mapObjectToScreen reads back as an
            // unticked max sort box.
            if (hasPWBSort)
                fin.setMaxSort(((Integer) spMaxSort.getValue()).intValue());
            else
                fin.setMaxSort(0L);
        }
        // Both boxes are mapped even when jbInit did not lay them out, so they write back whatever
        // mapObjectToScreen loaded into them.
        fin.setStockReplenishmentDefault(cbStockReplenishment.isSelected());
        fin.setChipped(cbChipped.isSelected());
    }

    /**
     * Mapovanie z objektu do komponentov obrazovky
     */
    protected void mapObjectToScreen(PersistentObject po) {
        //casting objektu
        FinishingMethod fin = (FinishingMethod) po;

        //naplnenie komponentov daymi z objektu
        txtCode.setText(fin.getCode());
        txtCreditFoapalCode.setText(fin.getCreditFoapalCode());
        cbActive.setSelected(fin.isActive());
        // A missing color is shown as white ("FFFFFF") so the chooser always has a valid hex
        // value.
        btnColorChooser.setHexadecimalColor(fin.getColor() != null ? fin.getColor() : "FFFFFF");
        // The chooser is enabled only when the mode is not 3 and the access level is 0.
        btnColorChooser.setEnabled(getMode() != 3 && getAccessLevel() == 0);
        // txtColor serves only as a read-only swatch; its background shows the color and it holds
        // no text.
        txtColor.setBackground(btnColorChooser.getColor());
        txtColor.setEditable(false);
        cbEmblemDefault.setSelected(fin.isEmblemDefault());
        // Once a method is the emblem default, the box cannot be unticked on this form.
        if(fin.isEmblemDefault())
            cbEmblemDefault.setEnabled(false);
        else
            cbEmblemDefault.setEnabled(true);

        txtSortaddres.setText(fin.getSortAddress());
        // A factor of 1 or less selects option 0, anything higher selects option 1. Example:
        // factor 5 selects option 1 with the spinner at 5; factor 1 selects option 0, and
        // checkPriceType then disables and clears the spinner.
        btnGroupPriceType.setSelectedValue(fin.getPriceFactor() <= 1 ? 0: 1);
        spPrices.setIntValue(fin.getPriceFactor());
        // Syncs the spinner with the option just set here, so the form does not depend on the
        // group firing its change listener.
        checkPriceType();

        // The main field shows only the current language; the remaining languages go to
        // descriptionsGrid below.
        txtDescription.setDescriptionObject(fin.getDescription(ABSSettings.getCurrentLanguage()));



        if(hasPWBBasis || hasScrutiny){
          btnGroupWashType.setSelectedValue(fin.getWashType());
          cbPrintStickerAtOutscan.setSelected(fin.isPrintStickerAtOutscan());
          if (hasPWBSort) {
            // Opens the range to 0..99 so a stored 0 is accepted, because the cbMaxSort listener
            // may have left the minimum at 1.
            if(fin.getMaxSort() == 0L)
             spMaxSort.setMinMaxValues(0,99);
            // Ticking or unticking the box fires its item listener, which resets the spinner range
            // and value. The stored value is therefore set on the next line, after the box. In
            // mode 1 the box keeps its current state.
            if (getMode() != 1 )
                 cbMaxSort.setSelected(fin.getMaxSort() > 0L);
            // The cast narrows the long value; the spinner range keeps valid values within 0..99.
            spMaxSort.setIntValue((int)fin.getMaxSort());
          }
        }



        //foreign descriptions
        ArrayList foreignDesc =
                (ArrayList) fin.getForeignDescriptions(ABSSettings.
                getCurrentLanguage());
        descriptionsGrid.setAllDescriptions(foreignDesc);

        //special charges tableModel
        specialChargesTable.getTableModel().setDataArray(fin.getSpecialCharges());

        // Once set outside mode 1, the stock replenishment default cannot be cleared here; in mode
        // 1 the box stays editable.
        cbStockReplenishment.setSelected(fin.isStockReplenishmentDefault());
        //if selected and not in insert mode -> disable
        if (cbStockReplenishment.isSelected() && getMode() != 1)
            cbStockReplenishment.setEnabled(false);
        else
            cbStockReplenishment.setEnabled(true);
        cbChipped.setSelected(fin.isChipped());
    }

    /**
     * Nastavenie fokusu na komponent podla modu
     */
    public JComponent getFocusedComponent(int mode) {
        // Mode 2 starts at the sort address; every other mode starts at the code field.
        switch (mode) {
            case 2:
                return txtSortaddres;
            default:
                return txtCode;
        }

    }

    /**
     * Inicializacia komponentov
     */
    protected void initialize() {
        try { 
          // All three flags share one try block, so an exception leaves any flag not yet assigned
          // at its previous value, which is false on first use.
          hasPWBBasis = ProxyAppServer.getInstance().
                    hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().
                    getCode(), "PWBBASIS");
          hasPWBSort = ProxyAppServer.getInstance().
                    hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().
                    getCode(), "PWBSORT");
          hasScrutiny= ProxyAppServer.getInstance().
                    hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().
                    getCode(), "SCRUTINY");
        }
        catch (Exception e){
          ExceptionHandler.handle(e);
        }

        isUND = false;
        try {
          // Compares the company short name with CustomerCode.UND, ignoring case; the result only
          // decides whether jbInit shows the credit FOAPAL code row.
          isUND = CustomerCode.UND.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
        }
        catch (Exception ex) {
          ExceptionHandler.handleWithLogOnly(ex, "");
          isUND = false;
        }

        // Each of the remaining flags is reset to false before its query and again if the query
        // throws, so a failed lookup hides the related widgets.
        hasAdvancedPurchasing = false;
        try {
          hasAdvancedPurchasing = ProxyAppServer.getInstance().
                    hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().
                    getCode(), "ADVANCEDPURCHASING");
        }
        catch (Exception ex) {
          ExceptionHandler.handleWithLogOnly(ex, "");
          hasAdvancedPurchasing = false;
        }

        hasChippingRate = false;
        try {
          hasChippingRate = ProxyAppServer.getInstance()
              .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                         "CHIPPINGRATE");
        }
        catch (Exception ex) {
          ExceptionHandler.handleWithLogOnly(ex, "");
          hasChippingRate = false;
        }
                    
        res = ABSResourceBundle.getBundle("FinishingMethod_Res");

        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        // The code is required, uppercased and limited to 6 characters.
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setNoOfChars(6);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblCreditFoapalCode = new JLabel();
        lblCreditFoapalCode.setText(res.getString("lblCreditFoapalCode_Text"));
        txtCreditFoapalCode = new JABSStringTextField();
        txtCreditFoapalCode.setNotNull(false);
        txtCreditFoapalCode.setUppercase(true);
        txtCreditFoapalCode.setNoOfChars(41);
        txtCreditFoapalCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCreditFoapalCode.setLabelFor(txtCreditFoapalCode);

        lblSortaddres = new JLabel();
        lblSortaddres.setText(res.getString("lblSortaddres_Text"));
        txtSortaddres = new JABSStringTextField();
        txtSortaddres.setNotNull(false);
        txtSortaddres.setNoOfChars(6);
        txtSortaddres.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblSortaddres.setLabelFor(txtSortaddres);

        lblPriceFactor = new JLabel();
        lblPriceFactor.setText(res.getString("lblPriceFactor_text"));
        lblPieces = new JLabel();
        lblPieces.setText(res.getString("pricePerPieces"));

        btnGroupPriceType = (new PriceTypeRBBtnGroup()).createABSRBBtnGroup();
        // Keeps the spinner's enabled state in step with the selected price type when the user
        // switches options.
        btnGroupPriceType.addPropertyChangeListener(new MyRBChangeListener());
        spPrices = new JABSSpinField();
        // The minimum is 2 because a factor of 1 is expressed by option 0.
        spPrices.setMinMaxValues(2, 99999);
        spPrices.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);

      cbActive = new JABSCheckBox();
      cbActive.setText(res.getString("lblActive"));
      // Blocks deactivation of the current object if it is the emblem default or the stock
      // replenishment default. The check reads the object, not the boxes, so unsaved edits to
      // those boxes do not count. When both apply, both warnings are shown and the box is ticked
      // again.
      cbActive.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {

          if(!cbActive.isSelected()) {
            FinishingMethod fm = (FinishingMethod)getCurrentObject();

            if(fm.isEmblemDefault()) {
              JOptionPane.showMessageDialog(getParentPresObj(),
                                            res.getString("msgDefaultEmblem"),
                                            res.getString("msgWarning"),
                                            JOptionPane.ERROR_MESSAGE);
              cbActive.setSelected(true);
            }

            //deny deactivation if stockReplenishmentDefault
            if(fm.isStockReplenishmentDefault()) {
              JOptionPane.showMessageDialog(getParentPresObj(),
                                            res.getString("msgStockReplenishment"),
                                            res.getString("msgWarning"),
                                            JOptionPane.ERROR_MESSAGE);
              cbActive.setSelected(true);

            }

          }
        }
      });


        cbEmblemDefault = new JABSCheckBox();
        cbEmblemDefault.setText(res.getString("lblEmblemDefault"));

        cbStockReplenishment = new JABSCheckBox();
        cbStockReplenishment.setText(res.getString("lblStockReplenishmentDefault"));
        
        cbChipped = new JABSCheckBox();
        cbChipped.setText(res.getString("lblChipped"));


        // The wash type, sticker and max sort widgets are created only here. Code that uses them
        // must test the same flags.
        if(hasPWBBasis || hasScrutiny){

          lblWashType = new JLabel(res.getString("lblWashType_Text"));
          btnGroupWashType = (new  WashTypeRBBtnGroup()).createABSRBBtnGroup();

          cbPrintStickerAtOutscan = new JABSCheckBox();
          cbPrintStickerAtOutscan.setText(res.getString("printStickAtOutscan"));


          if (hasPWBSort) {
              cbMaxSort = new JABSCheckBox(res.getString("cbMaxSort"));
              // The listener refers to spMaxSort, which is assigned a few lines further on; that
              // is fine because the listener only runs on later state changes. Ticking the box
              // sets the range to 1..99 with value 1; unticking sets it to 0..99 with value 0.
              cbMaxSort.addItemListener(new ItemListener(){
                  public void itemStateChanged(ItemEvent event){
                      spMaxSort.setEnabled(cbMaxSort.isSelected());
                      if(!spMaxSort.isEnabled()){
                          spMaxSort.setMinMaxValues(0, 99);
                          spMaxSort.setValue(0);
                      }
                      else{
                          spMaxSort.setMinMaxValues(1, 99);
                          spMaxSort.setValue(1);
                      }
                  }
              });

              spMaxSort = new JABSSpinField();
              spMaxSort.setMinMaxValues(0, 99);
              spMaxSort.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
          }
        }


        // Button width is the short field width minus the SHORT_2 field width minus 2 pixels; its
        // height matches the short field.
        int width  = (int)(ABSGridBagPanel.SHORT_FIELD.getWidth() - ABSGridBagPanel.SHORT_2_FIELD.getWidth() - 2);
        int heigth = (int) ABSGridBagPanel.SHORT_FIELD.getHeight();

        lblColor = new JLabel();
        lblColor.setText("Color: ");
        txtColor = new JABSStringTextField();
        txtColor.setNoOfChars(6);
        txtColor.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtColor.setText("");
        lblColor.setLabelFor(txtColor);
        btnColorChooser = new JABSColorChooserButton(false, this);
        // Starts disabled; mapObjectToScreen enables it depending on mode and access level.
        btnColorChooser.setEnabled(false);
        btnColorChooser.setPreferredSize(new Dimension(width, heigth));
        btnColorChooser.addChangeColorListener(new ChangeColorAdapter() {
            public void colorChanged() {
                // A color change marks the form as modified and repaints the swatch.
                setSomethingChanged(true);
                txtColor.setBackground(btnColorChooser.getColor());
            }
        });


        //foreign descriptions
        descriptionsGrid = new JABSDescriptionsGrid();
        // 30 characters, the same limit as the main description field.
        descriptionsGrid.setDescriptionLength(30);

        //special charges
        specialChargesTable = new SpecialChargeChildTableFinishingMethod(this);
    }

    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // Runs after the superclass enables everything, so the max sort spinner is disabled again;
        // only the cbMaxSort listener enables it.
        if ((hasPWBBasis || hasScrutiny) && hasPWBSort)
            spMaxSort.setEnabled(false);
    }

    private void initPWBPanel() {
        pwbPanel = new ABSGridBagPanel();

        JABSFaddingLabel lblFadding = new JABSFaddingLabel();
        // When both modules are present, the PWB title takes precedence over the scrutiny title.
        lblFadding.setText(hasPWBBasis ? res.getString("pwb_title"):res.getString("scrutiny_title"));
        pwbPanel.addFilledComponent(lblFadding, 1, 1, 4, 1, 2);

        pwbPanel.addComponent(lblWashType, 3,1);
        pwbPanel.addComponent(btnGroupWashType.getRBButton(0), 2,2,2,1);
        pwbPanel.addComponent(btnGroupWashType.getRBButton(1), 3,2,2,1);
        pwbPanel.addComponent(cbPrintStickerAtOutscan, 4,2,2,1);
        if (hasPWBSort) {
            pwbPanel.addComponent(cbMaxSort, 5,2);
            pwbPanel.addComponent(spMaxSort, 5,3);
        }
    }


    /**
     * Inicializacia GUI
     */
    protected void jbInit() {
        // Must run first, because the flags and every component placed below are created there.
        initialize();

        //layout
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // Each row index is incremented only by the last component on that row, so optional rows
        // such as the credit code push every later row down by one.
        int line = 1;
        gridBagPanel.addComponent(lblCode, line, 1);
        gridBagPanel.addComponent(txtCode, line++, 2, 3, 1);

        gridBagPanel.addComponent(lblDescription, line, 1);
        gridBagPanel.addComponent(txtDescription, line++, 2, 3, 1);

        if (isUND) {
          gridBagPanel.addComponent(lblCreditFoapalCode, line, 1);
          gridBagPanel.addComponent(txtCreditFoapalCode, line++, 2, 3, 1);
        }
        gridBagPanel.addComponent(lblSortaddres, line, 1);
        gridBagPanel.addComponent(txtSortaddres, line++, 2, 3, 1);

        gridBagPanel.addComponent(lblColor, line, 1);
        gridBagPanel.addComponent(txtColor, line, 2);
        gridBagPanel.addComponent(btnColorChooser, line++, 3);

        gridBagPanel.addComponent(lblPriceFactor, line, 1);
        gridBagPanel.addComponent(btnGroupPriceType.getRBButton(0), line++, 2, 3, 1);
        // The second price option's row holds the radio button, the spinner and the pieces label,
        // which read together as the option's text.
        gridBagPanel.addComponent(btnGroupPriceType.getRBButton(1), line, 2, 1, 1);
        gridBagPanel.addComponent(spPrices, line, 3, 1, 1);
        gridBagPanel.addFilledComponent(lblPieces, line++, 4, 1, 1, 17);

        gridBagPanel.addComponent(cbEmblemDefault, line++, 2, 3, 1);
        if (hasAdvancedPurchasing) {
          gridBagPanel.addComponent(cbStockReplenishment, line++, 2, 3, 1);
          enableAndCheckStockReplenishment();
        }
        
        if (hasChippingRate) {
          gridBagPanel.addComponent(cbChipped, line++, 2, 3, 1);
        }
        
        gridBagPanel.addComponent(cbActive, line++, 2, 3, 1);
        if(hasPWBBasis || hasScrutiny){
            initPWBPanel();
            gridBagPanel.addFilledComponent(pwbPanel, line++, 1, 4, 1, 2);
        }
        
        
        JTabbedPane tabPanel = new JTabbedPane();
        tabPanel.addTab(res.getString("titleSpecialCharges"),
                        specialChargesTable);
        // The foreign descriptions tab appears only when more than one language is configured; the
        // grid is still filled and mapped either way.
        if(ABSSettings.getAllConfiguredLanguages().size() > 1 ){
            tabPanel.addTab(res.getString("titleForeignDescriptions"),
                        descriptionsGrid);
        }


        JPanel northPanel = new JPanel(new BorderLayout());
        // With PWBBASIS the field grid fills the centre; otherwise it stays at its preferred width
        // on the west side.
        northPanel.add(gridBagPanel, hasPWBBasis ? BorderLayout.CENTER:BorderLayout.WEST);

        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(tabPanel, BorderLayout.CENTER);
    }

    private void checkPriceType() {
            // The spinner is enabled only for option 1; when disabled it is cleared, and
            // mapScreenToObject then stores factor 1.
            spPrices.setEnabled(btnGroupPriceType.getSelectedValue() != 0);
            if (!spPrices.isEnabled())
                spPrices.clearField();
    }

    private class MyRBChangeListener implements PropertyChangeListener{
        public void propertyChange(PropertyChangeEvent evt){
            // The listener may also receive changes from other sources, so only events from the
            // price type group are acted on.
            if(evt.getSource() == btnGroupPriceType ){
                checkPriceType();
            }
        }
    }

  private void enableAndCheckStockReplenishment() {
  }


}
