/*
 * Swing edit form for a color: its code, description, RAL and Pantone codes, repair address and
 * usage flags, plus optional limits to one country or to chosen business units. The check-box
 * listeners set up in initialize enable, disable or clear the dependent controls as the emblem,
 * embroidery and availability boxes change. Unticking an availability option also flags the
 * color's business-unit links for delete. mapObjectToScreen and mapScreenToObject copy state
 * between the Color and the widgets, and create, load, store and remove delegate to the product
 * manager of the application-server proxy. jbInit calls initialize before laying out rows, so
 * every widget exists before it is placed.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.plant.BusinessUnitsPerColor;
import obvatia.bl.product.Color;
import obvatia.forms.customer.CountryComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JColor extends JABSPresentationObject {

    ABSResourceBundle res;
    protected JPanel panelMain;
    protected JLabel lblCode;
    protected JABSStringTextField txtCode;
    protected JLabel lblDescription;
    protected JABSDescriptionField txtDescription;
    protected JLabel lblRalcode;
    protected JABSStringTextField txtRalcode;
    protected JLabel lblPantonecode;
    protected JABSStringTextField txtPantonecode;
    protected JABSDescriptionsGrid descriptionsGrid;
    protected JABSCheckBox cbResidential;
    protected JABSCheckBox cbEmblem;
    protected JLabel lblFor;
    protected JABSCheckBox cbBackground;
    protected JABSCheckBox cbText;
    protected JABSCheckBox cbBorder;
    protected JABSCheckBox cbEmbroideryColor;
    protected JABSCheckBox cbOnlyAvailableInCountry;
    protected CountryComboBox cmbCountries;
    protected JABSCheckBox cbOnlyAvailableInBUs;
    protected JABSSearchField srfBusinessUnit;
    protected JLabel lblRepairAddress;
    protected JABSStringTextField txtRepairAddress;
    protected JABSFaddingLabel usageSelection;
    /**
     * Field for the business units the color is limited to; it is built with this form and handed
     * the current Color through setColor while the business-unit limit is on.
     */
    protected AvailableBusinessUnitExternalField availableBUs;

    public JColor() {
        super();
        // Starts with an empty Color as the current object.
        setCurrentObject(new Color());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the new ID, which is written back so later store and remove calls
        // reach the created record.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    /**
     * @param id the id of the object that has to be loaded.
     * @return The loaded object.
     * @throws Exception If an error occurs at loading the Object.
     */
    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Color.class);
        return po;
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), Color.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    /**
     * @param po the one that has to be filled with all contents of the screen.
     */
    protected void mapScreenToObject(PersistentObject po) {
        Color c = (Color) po;
        c.setCode(txtCode.getText());
        c.setRalCode(txtRalcode.getText());
        c.setPantoneCode(txtPantonecode.getText());
        // The grid supplies the descriptions in other languages and the main field's description
        // is added after them, the reverse of mapObjectToScreen, which splits them by the current
        // language.
        c.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        c.addDescription(txtDescription.getDescriptionObject());
        // Residential use is kept as a byte, 1 when ticked and 0 otherwise, and is read back by
        // comparing with 1.
        c.setUseForResidentialServices(cbResidential.isSelected() ? (byte) 1 : (byte) 0);
        c.setUsedForEmblem(cbEmblem.isSelected());
        c.setRepairAddress(txtRepairAddress.getText());
        c.setIsForBackground(cbBackground.isSelected());
        c.setIsForText(cbText.isSelected());
        c.setIsForBorder(cbBorder.isSelected());
        c.setIsEmbroideryColor(cbEmbroideryColor.isSelected());
        // With no country selected the ID -1 is stored; mapObjectToScreen only treats IDs above 0
        // as a country limit.
        c.setCountryId(cmbCountries.getSelectedItem() != null ? ((Country) cmbCountries.getSelectedItem()).getID() : -1);
        c.setIsOnlyAvailableForBUs(cbOnlyAvailableInBUs.isSelected());
    }

    /**
     * @param po the one that has to show all it's contents on the screen.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        Color c = (Color) po;
        txtCode.setText(c.getCode());
        txtRalcode.setText(c.getRalCode());
        txtPantonecode.setText(c.getPantoneCode());
        txtDescription.setDescriptionObject(c.getDescription(ABSSettings.getCurrentLanguage()));
        cbResidential.setSelected(1 == c.getUseForResidentialServices());
        cbEmblem.setSelected(c.isUsedForEmblem());
        txtRepairAddress.setText(c.getRepairAddress());
        cbBackground.setSelected(c.isForBackground());
        cbText.setSelected(c.isForText());
        cbBorder.setSelected(c.isForBorder());
        cbEmbroideryColor.setSelected(c.isEmbroideryColor());
        // The country box is ticked exactly when a positive country ID is stored; its enabled
        // state is then set from the emblem and embroidery boxes two lines below, as is that of
        // the business-unit box.
        if (c.getCountryId() > 0) {
            cbOnlyAvailableInCountry.setSelected(true);
            cbOnlyAvailableInCountry.setEnabled(true);
        } else {
            cbOnlyAvailableInCountry.setEnabled(false);
            cbOnlyAvailableInCountry.setSelected(false);
        }
        cbOnlyAvailableInCountry.setEnabled(cbEmblem.isSelected() || cbEmbroideryColor.isSelected());
        cbOnlyAvailableInBUs.setSelected(c.isOnlyAvailableForBUs());
        cbOnlyAvailableInBUs.setEnabled(cbEmblem.isSelected() || cbEmbroideryColor.isSelected());
        // Descriptions in languages other than the current one go to the grid, while the main
        // field already shows the current language's.
        ArrayList foreignDesc = (ArrayList) c.getForeignDescriptions(ABSSettings.getCurrentLanguage());
        descriptionsGrid.setAllDescriptions(foreignDesc);

        // The Pantone code and the background, text and border usages apply only to emblem colors,
        // so their enabled state follows the emblem box.
        txtPantonecode.setEnabled(cbEmblem.isSelected());
        cbBackground.setEnabled(cbEmblem.isSelected());
        cbText.setEnabled(cbEmblem.isSelected());
        cbBorder.setEnabled(cbEmblem.isSelected());
        // The combo is filled and set to the stored country only when the country limit is on;
        // otherwise it is disabled and emptied.
        if (cbOnlyAvailableInCountry.isSelected()) {
            this.cmbCountries.setEnabled(true);
            cmbCountries.createComboBox();
            cmbCountries.setSelectedItemByID(c.getCountryId());
        } else {
            this.cmbCountries.setEnabled(false);
            this.cmbCountries.clearField();
        }
        if (cbOnlyAvailableInBUs.isSelected()) {
            availableBUs.setEnabled(true);
            availableBUs.setColor((Color) po);
            // In mode 4 every existing business-unit link of the color is reflagged 'I'.
            if (((Color) po).getAllBusinesssUnitsPerColor().size() > 0 && getMode() == 4) {
                updateAllBusinessUnitsPerColor(po, 'I');
            }
        } else {
            availableBUs.setEnabled(false);
            availableBUs.setColor(null);
        }
    }

    /**
     * Sets the given db flag on all business units of the color. On delete ('D'),
     * entries that were only marked for insert ('I') are dropped.
     */
    public void updateAllBusinessUnitsPerColor(PersistentObject po, char flag) {

        // A null or empty list leaves the color unchanged. Example with flag 'D': links flagged
        // 'I', 'I' and any other flag give a new list holding only the third, now flagged 'D'.
        // With flag 'I', every link is kept and flagged 'I'.
        ArrayList selectedBUs = ((Color) po).getAllBusinesssUnitsPerColor();
        if (selectedBUs != null && selectedBUs.size() > 0) {
            ArrayList<BusinessUnitsPerColor> newSelectedBUs = new ArrayList<BusinessUnitsPerColor>();
            Iterator i = selectedBUs.iterator();
            while (i.hasNext()) {

                BusinessUnitsPerColor bupc = (BusinessUnitsPerColor) i.next();
                // Every link, including one about to be dropped, gets a fresh empty Color in place
                // of its previous one.
                bupc.setColor(new Color());
                if (bupc.getDbFlag() == 'I' && flag == 'D') {
                    continue;
                }
                bupc.setDbFlag(flag);
                // The list is rebuilt rather than edited in place and then set back on the color.
                newSelectedBUs.add(bupc);
            }
            ((Color) po).setAllBusinesssUnitsPerColor(newSelectedBUs);
        }

    }

    public JComponent getFocusedComponent(int mode) {
        // Mode 2 puts focus on the RAL code field; every other mode starts at the code field.
        switch (mode) {
            case 2:
                return txtRalcode;
            default:
                return txtCode;
        }
    }

    protected void initialize() {

        res = ABSResourceBundle.getBundle("Color_Res");
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));

        txtCode = new JABSStringTextField();
        // The code is required, limited to 12 characters and forced to upper case.
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));

        txtDescription = new JABSDescriptionField();


        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);

        lblRalcode = new JLabel();
        lblRalcode.setText(res.getString("lblRalcode_Text"));

        txtRalcode = new JABSStringTextField();
        txtRalcode.setNotNull(false);
        // The RAL code is optional with at most 4 characters; the Pantone code below allows 8.
        txtRalcode.setNoOfChars(4);
        txtRalcode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblRalcode.setLabelFor(txtRalcode);

        usageSelection = new JABSFaddingLabel();
        usageSelection.setText(res.getString("usageSelection_Text"));

        lblPantonecode = new JLabel();
        lblPantonecode.setText(res.getString("lblPantonecode_Text"));

        txtPantonecode = new JABSStringTextField();
        txtPantonecode.setNotNull(false);
        txtPantonecode.setNoOfChars(8);
        txtPantonecode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPantonecode.setLabelFor(txtPantonecode);

        cbResidential = new JABSCheckBox();
        cbResidential.setText(res.getString("cbResidential"));

        cbEmblem = new JABSCheckBox();
        cbEmblem.setText(res.getString("cbEmblem_Text"));
        // Ticking the emblem box enables and pre-selects the three usage boxes and opens the
        // availability options. Unticking clears them and, when embroidery is not ticked either,
        // also resets both availability limits and flags every business-unit link for delete.
        cbEmblem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                if (cbEmblem.isSelected()) {
                    txtPantonecode.setEnabled(true);
                    cbBackground.setEnabled(true);
                    cbBackground.setSelected(true);
                    cbText.setEnabled(true);
                    cbText.setSelected(true);
                    cbBorder.setEnabled(true);
                    cbBorder.setSelected(true);
                    // An availability box that is already ticked keeps its state; an unticked one
                    // becomes enabled while its country combo or business-unit field stays
                    // disabled until that box is ticked.
                    if (!cbOnlyAvailableInCountry.isSelected()) {
                        cbOnlyAvailableInCountry.setEnabled(true);
                        cmbCountries.setEnabled(false);
                        cmbCountries.createComboBox();
                    }
                    if (!cbOnlyAvailableInBUs.isSelected()) {
                        cbOnlyAvailableInBUs.setEnabled(true);
                        availableBUs.setEnabled(false);
                    }
                } else {
                    txtPantonecode.setEnabled(false);
                    txtPantonecode.setText("");
                    cbBackground.setEnabled(false);
                    cbBackground.setSelected(false);
                    cbText.setEnabled(false);
                    cbText.setSelected(false);
                    cbBorder.setEnabled(false);
                    cbBorder.setSelected(false);
                    if (!cbEmbroideryColor.isSelected()) {
                        cbOnlyAvailableInCountry.setEnabled(false);
                        cbOnlyAvailableInCountry.setSelected(false);
                        cmbCountries.setEnabled(false);
                        cmbCountries.clearField();
                        cbOnlyAvailableInBUs.setEnabled(false);
                        cbOnlyAvailableInBUs.setSelected(false);
                        availableBUs.setEnabled(false);
                        availableBUs.setText("");
                        updateAllBusinessUnitsPerColor(getCurrentObject(), 'D');
                    }
                }
            }
        });

        lblFor = new JLabel();
        lblFor.setText(res.getString("lblFor"));

        cbBackground = new JABSCheckBox();
        cbBackground.setText(res.getString("cbBackground_Text"));

        cbText = new JABSCheckBox();
        cbText.setText(res.getString("cbText_Text"));

        cbBorder = new JABSCheckBox();
        cbBorder.setText(res.getString("cbBorder_Text"));

        cbEmbroideryColor = new JABSCheckBox();
        cbEmbroideryColor.setText(res.getString("cbEmbroideryColor"));
        // The availability options stay open while either emblem or embroidery is ticked; only
        // when both are off are they reset and the business-unit links flagged 'D'. Unticking
        // embroidery while the emblem box is still ticked changes nothing.
        cbEmbroideryColor.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                if (!cbEmbroideryColor.isSelected() && !cbEmblem.isSelected()) {
                    cbOnlyAvailableInCountry.setEnabled(false);
                    cbOnlyAvailableInCountry.setSelected(false);
                    cmbCountries.setEnabled(false);
                    cmbCountries.clearField();
                    cbOnlyAvailableInBUs.setEnabled(false);
                    cbOnlyAvailableInBUs.setSelected(false);
                    availableBUs.setEnabled(false);
                    availableBUs.setText("");
                    updateAllBusinessUnitsPerColor(getCurrentObject(), 'D');
                } else if (cbEmbroideryColor.isSelected()) {
                    if (!cbOnlyAvailableInCountry.isSelected()) {
                        cbOnlyAvailableInCountry.setEnabled(true);
                        cmbCountries.setEnabled(false);
                        cmbCountries.createComboBox();
                    }
                    if (!cbOnlyAvailableInBUs.isSelected()) {
                        cbOnlyAvailableInBUs.setEnabled(true);
                        availableBUs.setEnabled(false);
                    }
                }
            }
        });

        cbOnlyAvailableInCountry = new JABSCheckBox();
        cbOnlyAvailableInCountry.setText(res.getString("cbOnlyAvailableInCountry"));
        cbOnlyAvailableInCountry.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // The combo follows this box: ticking enables it and fills it with countries,
                // unticking disables it and clears the choice.
                cmbCountries.setEnabled(cbOnlyAvailableInCountry.isSelected());
                if (cbOnlyAvailableInCountry.isSelected()) {
                    cmbCountries.createComboBox();
                } else {
                    cmbCountries.clearField();
                }
            }
        });

        cmbCountries = CountryComboBox.createComboBox();
        cmbCountries.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbCountries.clearField();

        cbOnlyAvailableInBUs = new JABSCheckBox();
        cbOnlyAvailableInBUs.setText(res.getString("cbOnlyAvailableInBU"));
        cbOnlyAvailableInBUs.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Ticking hands the current Color to the business-unit field. Unticking empties
                // the field and flags all existing links 'D', dropping those still flagged 'I'.
                availableBUs.setEnabled(cbOnlyAvailableInBUs.isSelected());
                if (cbOnlyAvailableInBUs.isSelected()) {
                    availableBUs.setColor((Color) getCurrentObject());
                } else {
                    availableBUs.setText("");
                    updateAllBusinessUnitsPerColor(getCurrentObject(), 'D');
                }
            }
        });

        availableBUs = new AvailableBusinessUnitExternalField(this);
        availableBUs.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblRepairAddress = new JLabel();
        lblRepairAddress.setText(res.getString("lblRepairAddress"));
        txtRepairAddress = new JABSStringTextField();
        txtRepairAddress.setNotNull(false);
        // The repair address is optional and at most 6 characters.
        txtRepairAddress.setNoOfChars(6);
        txtRepairAddress.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblRepairAddress.setLabelFor(txtRepairAddress);

        descriptionsGrid = new JABSDescriptionsGrid();
    }

    protected void jbInit() {

        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2);
        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addComponent(txtDescription, 2, 2, 2, 1);

        gridBagPanel.addComponent(lblRalcode, 3, 1);
        gridBagPanel.addComponent(txtRalcode, 3, 2);

        // Row counter: each i++ moves on to the next row, while a plain i lets two components
        // share a row, as the label and field pairs below do.
        int i = 4;
        gridBagPanel.addFilledComponent(usageSelection, i++, 1, 3, 1, 2);
        try {
            // The residential box only gets a row when the current plant has the PWBBASIS module;
            // if that check throws, the error is handled and layout continues without the row.
            if (ProxyAppServer.getInstance().hasModuleForCurrentPlant("PWBBASIS")) {
                gridBagPanel.addComponent(cbResidential, i++, 2);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        gridBagPanel.addComponent(cbEmblem, i++, 2);
        gridBagPanel.addComponent(lblFor, i, 2);
        gridBagPanel.addComponent(cbBackground, i++, 3);
        gridBagPanel.addComponent(cbText, i++, 3);
        gridBagPanel.addComponent(cbBorder, i++, 3);

        gridBagPanel.addComponent(lblPantonecode, i, 2);
        gridBagPanel.addComponent(txtPantonecode, i++, 3);

        gridBagPanel.addComponent(cbEmbroideryColor, i++, 2, 2, 1);
        gridBagPanel.addComponent(cbOnlyAvailableInCountry, i++, 2, 2, 1);
        gridBagPanel.addComponent(cmbCountries, i++, 2, 2, 1);
        gridBagPanel.addComponent(cbOnlyAvailableInBUs, i++, 2, 2, 1);
        gridBagPanel.addComponent(availableBUs, i++, 2, 2, 1);
        gridBagPanel.addComponent(lblRepairAddress, i, 1);
        gridBagPanel.addComponent(txtRepairAddress, i++, 2);


        // The other-language descriptions grid is only shown when more than one language is
        // configured, in the row after the repair address.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            gridBagPanel.addFilledComponent(descriptionsGrid, i, 1, 3, 7, 1);
        }

        this.setLayout(new BorderLayout());

        this.add(gridBagPanel, BorderLayout.CENTER);

        // Border usage starts disabled; mapObjectToScreen and the emblem listener then enable it
        // from the emblem box.
        cbBorder.setEnabled(false);
    }
}
