/*
 * Form panel that edits one PrinterPerWorkstation record, linking a printer name to the
 * Workstation supplied as the parent object. The base presentation class drives it. jbInit builds
 * the widgets through initialize, and mapObjectToScreen and mapScreenToObject copy data between
 * the record and the fields. create, store, load and remove pass the current record or its
 * identifier to the configuration manager reached through ProxyAppServer.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class JPrinterPerWorkstation extends JABSPresentationObject {

	/**
   * Resource bundle for the form
   */
	ABSResourceBundle res;

	JLabel lblWorkstation;
	JABSRedisplayField txtWorkstation;

  JLabel lblPrinter;
  PrinterPerWorkstationComboBox cmbPrinter;

	/**
   * Basic constructor
   */
	public JPrinterPerWorkstation() {
    // A fresh, empty record is current from the start, so the form begins on an unsaved object.
    setCurrentObject(new PrinterPerWorkstation());
  }

	/**
   * @see obvatia.swing.JABSPresentationObject#create()
   */
	@Override
  public void create() throws Exception {
    PrinterPerWorkstation po = (PrinterPerWorkstation)getCurrentObject();
    // The server returns the new identifier, which is written back so that later store and remove
    // calls address the stored record.
    po.setID(ProxyAppServer.getInstance().getConfigurationMgr().addPrinterPerWorkstation(po));
  }

	/**
   * @see obvatia.swing.JABSPresentationObject#store()
   */
	@Override
  public void store() throws Exception {
    ProxyAppServer.getInstance().getConfigurationMgr().updatePrinterPerWorkstation((PrinterPerWorkstation)getCurrentObject());

  }

	/**
   * @see obvatia.swing.JABSPresentationObject#load(long)
   */
	@Override
	public PersistentObject load(long id) throws Exception {
    return ProxyAppServer.getInstance().getConfigurationMgr().getPrinterPerWorkstation(id);
  }

	/**
   * @see obvatia.swing.JABSPresentationObject#remove()
   */
	@Override
  public void remove() throws Exception {
    // Deletion goes by identifier only, so the current record must already have been created or
    // loaded.
    ProxyAppServer.getInstance().getConfigurationMgr().deletePrinterPerWorkstation(getCurrentObject().getID());
  }

  /**
   * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
   */
  protected void mapScreenToObject(PersistentObject po) {
    PrinterPerWorkstation fpc = (PrinterPerWorkstation) po;

    // The workstation always comes from the parent object, never from a field, because the
    // workstation box only redisplays it.
    fpc.setWorkstation((Workstation)getParentObject());
    // The printer is kept as the text of the selected item; with no selection, the name is set to
    // null.
    if(cmbPrinter.getSelectedItem() != null) {
      fpc.setPrinterName(cmbPrinter.getSelectedItem().toString());
    } else
      fpc.setPrinterName(null);
  }

  /**
   * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
   */
  protected void mapObjectToScreen(PersistentObject po) {
    PrinterPerWorkstation fpc = (PrinterPerWorkstation) po;

    Workstation ws = (Workstation) getParentObject();
    // Without a parent, the workstation field keeps whatever it showed before.
    if(ws != null)
      txtWorkstation.setText(ws.getCode(), ws.getDescription());

    // Selection is made with the stored name string, matching how mapScreenToObject saves it as
    // text.
    cmbPrinter.setSelectedItem(fpc.getPrinterName());
  }

  // GUI Initialization
  /**
   * Initializes the labels, fields
   */
  protected void initialize() {
	// The bundle is loaded only on the first call and reused afterwards.
	if(res == null)
	  res = ABSResourceBundle.getBundle("Workstation_Res");

	lblWorkstation = new JLabel();
    lblWorkstation.setText(res.getString("lblWorkstation2"));
    txtWorkstation = new JABSRedisplayField();
    txtWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblWorkstation.setLabelFor(txtWorkstation);
    
    lblPrinter = new JLabel();
    lblPrinter.setText(res.getString("lblPrinterName"));
    cmbPrinter = PrinterPerWorkstationComboBox.createComboBox();
    // The printer combo is marked not-null and gets its accessible name from its label's text.
    cmbPrinter.setNotNull(true);
    cmbPrinter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbPrinter.setOptimiseCombo(true);
    cmbPrinter.getAccessibleContext().setAccessibleName(lblPrinter.getText());
    lblPrinter.setLabelFor(cmbPrinter);
  }


  /**
   * Creates the GUI
   * @see obvatia.swing.JABSPresentationObject#jbInit()
   */
  protected void jbInit() {
    // Initialize the main panel containing the presentation
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblWorkstation,1,1);
    // Each field starts at column 2 of its row, spans four columns and stretches horizontally.
    gridBagPanel.addFilledComponent(txtWorkstation, 1, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(lblPrinter,2,1);
    gridBagPanel.addFilledComponent(cmbPrinter,2,2,4,1,GridBagConstraints.HORIZONTAL);

        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);
  }
}
