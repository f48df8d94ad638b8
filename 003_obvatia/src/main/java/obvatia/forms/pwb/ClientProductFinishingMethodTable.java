/*
 * Shows the product finishing methods of one client in a grid whose rows come from the client
 * object, so setClient must be called to fill the grid and to set the copy button's state. The
 * panel builds no entry dialog; rows arrive through the copy button, which opens
 * CopyClientProductFMFilter with the client and the customer ID held here. getCollection reloads
 * rows from the server only for a stored client. refreshToolbar keeps the copy button enabled only
 * while a stored client is shown at access level 0.
 */
package obvatia.forms.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The product finishing methods assigned to a client, saved with the client. They are copied from
 * another client of the customer (CopyClientProductFMFilter); a removed row stays as a 'D' row
 * until the client is saved.
 */
public class ClientProductFinishingMethodTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res;
	private Client client;
	/**
	 * Stays -1 until setCustomerID is called, and is passed to the copy dialog as it stands.
	 */
	private long customerID = -1;
	private JABSButton btnCopy;

	public ClientProductFinishingMethodTable(JABSPresentationObject parent) {
		// Only the delete, refresh and print toolbar flags are passed to the base panel.
		super(false, CONFIG_DELETE | CONFIG_REFRESH | CONFIG_PRINT);
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
		// With false, deleting a row changes only the table model and makes no server call here.
		setDelFromDatabase(false);
	}

	protected IABSTableModel initTableModel() {
		return new ProductFMTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Returning null means no dialog is available for opening a row from this grid.
		return null;
	}

	public void setClient(Client client) {
		this.client = client;
		// A null client and a client with a null list both give an empty grid rather than a
		// NullPointerException.
		getTableModel().populate(client != null && client.getAllClientProdFinishingMethods() != null
				? client.getAllClientProdFinishingMethods() : new ArrayList());
		// Must follow the assignment of client, because the copy button's enabled state reads the
		// client's ID.
		refreshToolbar();
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// A null client, or one with an ID of 0 or below, has no stored rows, so nothing is
		// loaded.
		if (client == null || client.getID() <= 0) {
			return null;
		}
		return ProxyAppServer.getInstance().getPWBMgr().genericLoadAll(client.getID(), ClientProdFinishingMethod.class);
	}

	protected ArrayList getButtonsToolBarOthers() {
		// The field is transient and is set nowhere else, so the bundle is loaded on first use.
		if (res == null) {
			res = ABSResourceBundle.getBundle("Client_Res");
		}
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
		btnCopy = new JABSButton(true);
		btnCopy.setText(res.getString("lblCopyClientProductFMFilter"));
		btnCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Checked again at click time, so a null or unstored client opens nothing.
				if (client != null && client.getID() > 0) {
					new CopyClientProductFMFilter(ClientProductFinishingMethodTable.this, client, customerID);
				}
			}
		});
		list.add(btnCopy);
		return list;
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		// btnCopy is null until getButtonsToolBarOthers has built it.
		if (btnCopy != null) {
			// For example, a client with ID -1 leaves the button disabled even at access level 0.
			btnCopy.setEnabled(getAccessLevel() == 0 && client != null && client.getID() > 0);
		}
	}

	/** Product code and description, finishing method code and description. */
	private static class ProductFMTableModel extends ABSPOChildTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Unlike the outer res, this one is set when the model is constructed; as a transient
		 * field it is not restored after deserialisation.
		 */
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

		public int getColumnCount() {
			// Four columns: product code, product description, finishing method code and finishing
			// method description, all reported as String.
			return 4;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colProductCode");
			case 1: return res.getString("colProductDesc");
			case 2: return res.getString("colFinishingMethodCode");
			case 3: return res.getString("colFinishingMethodDesc");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			return String.class;
		}

		protected Object getValueAtColumn(IPOChild poChild, int col) {
			ClientProdFinishingMethod cpfm = (ClientProdFinishingMethod) poChild;
			// A row without a product finishing method is blank in every column.
			if (cpfm.getProductFinishingMethod() == null) {
				return null;
			}
			switch (col) {
			case 0:
				return cpfm.getProductFinishingMethod().getProduct() != null
						? cpfm.getProductFinishingMethod().getProduct().getCode() : null;
			case 1:
				return cpfm.getProductFinishingMethod().getProduct() != null
						? text(cpfm.getProductFinishingMethod().getProduct().getDescription(ABSSettings.getCurrentLanguage())) : null;
			case 2:
				return cpfm.getProductFinishingMethod().getCode();
			case 3:
				return text(cpfm.getProductFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()));
			default:
				return null;
			}
		}

		private static String text(DescriptionObject description) {
			return description != null ? description.getDescription() : null;
		}
	}
}
