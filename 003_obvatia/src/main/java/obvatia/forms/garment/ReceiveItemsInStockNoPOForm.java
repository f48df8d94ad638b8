/*
 * Provides a receive-into-stock form for goods not tied to a purchase order, built from two
 * JReceiveItemsInStock panels on tabs, one for uniquely coded items and one for the rest. The
 * inner presentation object creates both panels in initialize, which jbInit calls before laying
 * them out. The form's constructor adds the unique panel's COM devices panel to the title bar, and
 * openComports, closeComports and actionDestroy all act on that unique panel's ID code reader. The
 * form itself saves and loads nothing: its persistence and frame actions are empty or return fixed
 * values.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

//------------------------------------------------------------------------------
/*
 *
 * This form emulates the Receive Items In Stock but for the NON Purchase Order
 *
 */
//------------------------------------------------------------------------------
public class ReceiveItemsInStockNoPOForm extends JDataEntryPanel implements ActionListener {

    /**
     * Bundle for the form title; the inner object loads the same bundle in initialize for the tab
     * names.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");

    /**
     * Set by createPresentationObject and used by actionDestroy; the other methods reach the same
     * object as absPresentationObject through a cast.
     */
    private JReceiveItemsInStockNoPO jReceiveItemsInStockNoPO;



    /**
     * Delegates with access type 0.
     */
    public ReceiveItemsInStockNoPOForm (Frame f) {
        this (0, f);
    }



    public ReceiveItemsInStockNoPOForm (int accessType, Frame f) {
        
        super(accessType, f, "", false);
        setTitle(res.getString("titleReceiveItemsInStock"));
        // The cast holds because createPresentationObject returns a JReceiveItemsInStockNoPO;
        // getCOMDevicesPanel needs the unique panel, so initialize must already have run. A null
        // panel leaves the title label unchanged.
        JPanel addressPanel = ((JReceiveItemsInStockNoPO) absPresentationObject).getCOMDevicesPanel();
        if (addressPanel != null)
            titleLabel.add(addressPanel, BorderLayout.EAST);
        
    }



    /**
     * Only the unique panel's ID code reader is handled; the non-unique panel's ports are not
     * touched here.
     */
    public void openComports() throws Exception {
        if (absPresentationObject != null) {
            // in scan-or-generate mode 2 the ports are not opened, only the restart of reading is turned off
            if (((JReceiveItemsInStockNoPO) absPresentationObject).jReceiveItemsInStockUnique.idCodesPanel.rbScanOrGenerate.getSelectedValue() == 2) {
                ((JReceiveItemsInStockNoPO) absPresentationObject).jReceiveItemsInStockUnique.idCodesPanel.txtIDCode.setRestartReadingAfterScanCompleted(false);
                return;
            }
            ((JReceiveItemsInStockNoPO) absPresentationObject).jReceiveItemsInStockUnique.idCodesPanel.openCOMPorts();
        }
    }   // end openComports


    
    /**
     * Closes the unique panel's ports, and does nothing when no presentation object exists.
     */
    public void closeComports() {
        if (absPresentationObject != null)
            ((JReceiveItemsInStockNoPO) absPresentationObject).jReceiveItemsInStockUnique.idCodesPanel.closeCOMPorts();
    }   // end closeComports


                
    public void firstModifiableFieldGetFocus() {}
    public PersistentObject getParentObject() {return null;}
    public void firstKeyFieldGetFocus() {}



    /**
     *
     * FRAME METHODS
     */
    public boolean actionOpen(int accessType, JABSTable table, PersistentObject po) {
        return (false);
    }  // end actionOpen



    /**
     * Reports success without storing anything, as getPersistentObject returns null.
     */
    public boolean actionSave() {
        return (true);
    }  // end actionSave



    public void actionModify() {
    }  // end actionModify



    public void actionEnterPressed() {
    }   // end actionEnterPressed



    public void enableKeyFields() {
    }  // end enableKeyFields


    
    public void enableAllFields() {
        super.enableAllFields();
    }   // end enableAllFields

    
    public void clearAllFields() {
        super.clearAllFields();
    }   // end clearAllFields



    public void actionPerformed(ActionEvent e) {
    }  // end actionPerformed


 
    /**
     * Keeps the created object in jReceiveItemsInStockNoPO so actionDestroy can reach it without a
     * cast.
     */
    protected JABSPresentationObject createPresentationObject() {
        jReceiveItemsInStockNoPO = new JReceiveItemsInStockNoPO();
        return jReceiveItemsInStockNoPO;
    }  // end createPresentationObject

    

    protected PersistentObject getPersistentObject() {
        return null;
    }  // end getPersistentObject
    
 

    /**
     * If the superclass refuses, nothing is torn down and false is passed on; otherwise the inner
     * object closes the reader and the unique panel.
     */
    public boolean actionDestroy() {
        if (!super.actionDestroy())
            return false;
        
        if (jReceiveItemsInStockNoPO != null)
            jReceiveItemsInStockNoPO.actionDestroy();
        
        return true;
    }  //end actionDestroy



    /**
     * Holds the two receive panels; its persistence methods are empty and load returns null.
     */
    class JReceiveItemsInStockNoPO extends JABSPresentationObject {

        protected ABSResourceBundle res;

        protected JReceiveItemsInStock jReceiveItemsInStockUnique;
        protected JReceiveItemsInStock jReceiveItemsInStockNonUnique;

        public JReceiveItemsInStockNoPO() {
            super();
        }  // end constructor





        protected void mapObjectToScreen(PersistentObject po) {
        }  // end mapObjectToScreen




        protected void mapScreenToObject(PersistentObject po) {
        }  // end mapScreenToObject




        public PersistentObject load(long ID) throws Exception {
            return null;
        }  // end load




        public void store() throws Exception {
        }  // end store



        public void create() throws Exception {
        }  // end create




        public void remove() throws Exception {
        }  // end remove




        /*
         * INTERFACE COMPONENTS
         */
        protected void initialize() {

            res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");

            // The unique panel turns off its chip code uniqueness check by overriding
            // isCheckChipCodeUnicity to return false.
            jReceiveItemsInStockUnique = new JReceiveItemsInStock(true) {
                                            protected boolean isCheckChipCodeUnicity() {
                                                return (false);
                                            }  // end isCheckChipCodeUnicity
                                         };
            jReceiveItemsInStockNonUnique = new JReceiveItemsInStock(false);
        }  // end initialize




        public JPanel getCOMDevicesPanel () {
            return jReceiveItemsInStockUnique.getCOMDevicesPanel();
        }    // end getCOMDevicesPanel



        /**
         * Ports are closed and the ID code reader shut down before the unique panel destroys
         * itself; only the unique panel is destroyed here.
         */
        public void actionDestroy() {
            jReceiveItemsInStockUnique.idCodesPanel.closeCOMPorts();
            jReceiveItemsInStockUnique.idCodesPanel.txtIDCode.shutdown();
            jReceiveItemsInStockUnique.actionDestroy();
        }   // end actionDestroy


        
        /**
         * initialize runs first because the tabs below add the panels it creates.
         */
        public void jbInit() {
            initialize();
            setLayout(new BorderLayout());

            // Each panel sits in the NORTH of its own BorderLayout wrapper, so it keeps its
            // preferred height instead of stretching to fill the tab.
            JPanel panelUnique = new JPanel(new BorderLayout());
            panelUnique.add(jReceiveItemsInStockUnique, BorderLayout.NORTH);

            JPanel panelNonUnique = new JPanel(new BorderLayout());
            panelNonUnique.add(jReceiveItemsInStockNonUnique, BorderLayout.NORTH);
            
            JTabbedPane tabbedPanel = new JTabbedPane();
            tabbedPanel.addTab(res.getString("tabUnique"), panelUnique);
            tabbedPanel.addTab(res.getString("tabNot_Unique"), panelNonUnique);

            add(tabbedPanel, BorderLayout.CENTER);
            
        }  // end jbInit


    }  // end class JReceiveItemsInStockNoPO


}  //end ReceiveItemsInStockNoPOForm
