package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.models.customer.TransparencyOverviewTreeModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree of what is linked to one customer (contact persons, cost centers, delivery points,
 * departments, products, wearers); each category is fetched when it is first expanded.
 */
public class JTransparencyOverview extends JABSPresentationObject {

	protected JTree tree;
	protected TransparencyOverviewTreeModel treeModel;

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("TransparencyOverview_Res");
		treeModel = new TransparencyOverviewTreeModel(res.getString("lblTransparency_Overview"));
		tree = new JTree(treeModel);
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				// only the six category nodes below the root are loaded from the server
				if (node.getLevel() == 1) treeModel.loadNodeInfo(node);
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/** shows the overview of the customer; every category can be expanded and is loaded then */
	public void setSelectedCustomer(Customer c) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(c.getNumber() + " " + c.getName());
		treeModel.setRoot(root);
		treeModel.setInitialCustomerOverview(root, "111111", c.getNumber(), c.getCustomerType());
	}
}
