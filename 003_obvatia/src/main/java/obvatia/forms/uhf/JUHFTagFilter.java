/*
 * Edits one UHFTagFilter. jbInit builds the prefix field and the container check box.
 * mapObjectToScreen and mapScreenToObject copy the two values between the filter and those
 * widgets. load, store, create and remove pass the filter to the application server's generic
 * access manager. The widgets are only created in jbInit, so both map methods need it to have run;
 * both cast the object they get to UHFTagFilter.
 */
package obvatia.forms.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one UHF tag filter: the prefix of the scanned codes it lets through, and whether
 * those tags are container tags.
 */
public class JUHFTagFilter extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private JABSStringTextField txtScanPrefixFilter;
	private JABSCheckBox cbContainerTag;

	public JUHFTagFilter() {
		super();
		// Starts with a new, empty filter as the current object.
		setCurrentObject(new UHFTagFilter());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		UHFTagFilter filter = (UHFTagFilter) po;
		txtScanPrefixFilter.setText(filter.getScanPrefixFilter());
		cbContainerTag.setSelected(filter.isContainerTag());
	}

	protected void mapScreenToObject(PersistentObject po) {
		UHFTagFilter filter = (UHFTagFilter) po;
		filter.setScanPrefixFilter(txtScanPrefixFilter.getText());
		filter.setContainerTag(cbContainerTag.isSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, UHFTagFilter.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID the server gives the new row is put on the current object, so later store and
		// remove calls address that row.
		po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), UHFTagFilter.class);
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("UHFTagFilter_Res");
		txtScanPrefixFilter = new JABSStringTextField();
		// The prefix must not be left empty and is limited to 30 characters.
		txtScanPrefixFilter.setNotNull(true);
		txtScanPrefixFilter.setNoOfChars(30);
		txtScanPrefixFilter.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cbContainerTag = new JABSCheckBox(res.getString("colContainerTag"));
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblScanPrefixFilter")), 1, 1);
		panel.addComponent(txtScanPrefixFilter, 1, 2);
		panel.addComponent(cbContainerTag, 2, 2);
		add(panel, BorderLayout.CENTER);
	}
}
