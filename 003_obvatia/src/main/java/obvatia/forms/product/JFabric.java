/*
 * Edits one Fabric record through a Swing form: the inherited code and description fields plus an
 * emblem check box that maps to the fabric's used-for-emblem flag. Create, load, update and delete
 * all pass straight to the product manager obtained from ProxyAppServer, using Fabric.class where
 * the manager needs the type. jbInit builds the components through initialize() before laying them
 * out. The per-language descriptions grid is added only when more than one language is configured.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Fabric;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

public final class JFabric extends JPOCodeMLDescription {

  private JABSCheckBox cbEmblem;
  private ABSResourceBundle res;

  public JFabric() {
    setCurrentObject(new Fabric());
  }

  @Override
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // The generated ID is written back onto the current object, so a later store() or remove() on
    // the same form targets the new record.
    po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
  }

  @Override
  public PersistentObject load(long id) throws Exception {
    return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Fabric.class);
  }

  @Override
  public void remove() throws Exception {
    ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), Fabric.class);
  }

  @Override
  public void store() throws Exception {
    ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    Fabric fabric = (Fabric) po;
    // Inherited fields are mapped first, then the emblem flag, which is the only Fabric-specific
    // value on this form.
    super.mapScreenToObject(fabric);
    fabric.setUsedForEmblem(cbEmblem.isSelected());
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    Fabric fabric = (Fabric) po;
    super.mapObjectToScreen(fabric);
    cbEmblem.setSelected(fabric.isUsedForEmblem());
  }

  @Override
  protected void initialize() {
    super.initialize();

    res = ABSResourceBundle.getBundle("Fabric_Res");
    cbEmblem = new JABSCheckBox();
    cbEmblem.setText(res.getString("cbEmblem_Text"));
  }

  @Override
  protected void jbInit() {
    // cbEmblem and the resource bundle are created only in initialize(), so it must run before any
    // component is placed in the grid.
    initialize();

    ABSGridBagPanel p1 = new ABSGridBagPanel();

    txtCode.setNoOfChars(12);
    p1.addComponent(lblCode, 1, 1);
    p1.addComponent(txtCode, 1, 2, 1, 1);
    txtDescription.setPreferredSize(ABSGridBagPanel.DIMENSION_318);
    p1.addComponent(lblDescription, 2, 1);
    p1.addComponent(txtDescription, 2, 2, 3, 1);
    p1.addComponent(cbEmblem, 3, 2);

    // With a single configured language the grid is left out, and the panel ends after the emblem
    // check box on row 3.
    if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
      p1.addFilledComponent(descriptionsGrid, 4, 1, 4, 7, 1);
    }

    setLayout(new BorderLayout());
    add(p1, BorderLayout.CENTER);
  }

}
