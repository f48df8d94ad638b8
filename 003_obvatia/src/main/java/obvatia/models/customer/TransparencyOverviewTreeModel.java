/*
 * Builds a tree, filled on demand, that shows where a customer is referenced: six category nodes
 * under a given root, each grouping related records by name or description, with one leaf per
 * record labelled "customerNumber(business unit description)". setInitialCustomerOverview must run
 * first; it creates the categories and their placeholder children. After that, loadNodeInfo
 * fetches a category's list from the application server once and hands it to
 * loadOverviewInformation. The lists of categories 2 to 5 are kept in a shared map so that
 * isNodeDisabled can later match a leaf back to its record by position and report inactive records
 * as disabled.
 */
package obvatia.models.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Wearer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class TransparencyOverviewTreeModel extends DefaultTreeModel
{
    /**
     * Supplies the localized category labels and the error message shown when loading fails.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("TransparencyOverview_Res");

    private DefaultMutableTreeNode rootNode;
    /**
     * Category nodes by fixed position: 0 contact persons, 1 cost centers, 2 delivery points, 3
     * departments, 4 products, 5 wearers. The same position is the child index under the root and
     * the nodeLoaded slot, and plus one it is the category number sent to the server.
     */
    private DefaultMutableTreeNode[] nodes;

    /**
     * Per-category flag, set once a load succeeds, so each category is fetched from the server at
     * most once until setInitialCustomerOverview rebuilds the arrays.
     */
    private boolean[] nodeLoaded;

    private long custNumber;
    private int custType;

    /**
     * Raw record lists of categories 2 to 5, keyed by the category index as a string ("2" to "5").
     * Leaf order in the tree matches the order in these lists, which is what isNodeActive relies
     * on.
     */
    private HashMap data;
    
    /**
     * Only the label of the default root is given here; the category tree is built later by
     * setInitialCustomerOverview.
     */
    public TransparencyOverviewTreeModel(String rootNode)
    {
        super( new DefaultMutableTreeNode(rootNode));
    }

    /**
     * existsInfo holds one flag character per category in category order; a "1" gives that
     * category a placeholder "Dummy" child so it shows as expandable before its data is loaded. It
     * needs at least five characters or substring throws StringIndexOutOfBoundsException. Example:
     * "101001" gives placeholders to contact persons, delivery points and wearers.
     */
    public void setInitialCustomerOverview(DefaultMutableTreeNode rootNode, String existsInfo, long customerNumber, int custType)
    {
        this.rootNode = rootNode;
        custNumber = customerNumber;
        this.custType = custType;

      // Create all the main nodes


        nodes = new DefaultMutableTreeNode[6];
        // Fresh arrays mean every category is fetched again on its next load after a new customer
        // is set.
        nodeLoaded = new boolean[6];

        for (int i = 0; i < 6; i++)
          nodeLoaded[i] = false;

        nodes[0] = new DefaultMutableTreeNode(res.getString("lblContact_Persons"));
        this.insertNodeInto(nodes[0],rootNode,0);
        if (existsInfo.substring(0,1).equals("1"))
             insertNodeInto(new DefaultMutableTreeNode("Dummy"),nodes[0],0);

        nodes[1] = new DefaultMutableTreeNode(res.getString("lblCost_Centers"));
        this.insertNodeInto(nodes[1],rootNode,1);
        if (existsInfo.substring(1,2).equals("1"))
            insertNodeInto(new DefaultMutableTreeNode("Dummy"),nodes[1],0);

        nodes[2] = new DefaultMutableTreeNode(res.getString("lblDelivery_Points"));
        this.insertNodeInto(nodes[2],rootNode,2);
        if (existsInfo.substring(2,3).equals("1"))
             insertNodeInto(new DefaultMutableTreeNode("Dummy"),nodes[2],0);

        nodes[3] = new DefaultMutableTreeNode(res.getString("lblDepartments"));
        this.insertNodeInto(nodes[3],rootNode,3);
        if (existsInfo.substring(3,4).equals("1"))
            insertNodeInto(new DefaultMutableTreeNode("Dummy"),nodes[3],0);

        nodes[4] = new DefaultMutableTreeNode(res.getString("lblProducts"));
        this.insertNodeInto(nodes[4],rootNode,4);
        if (existsInfo.substring(4,5).equals("1"))
             insertNodeInto(new DefaultMutableTreeNode("Dummy"),nodes[4],0);

        nodes[5] = new DefaultMutableTreeNode(res.getString("lblWearers"));
        this.insertNodeInto(nodes[5],rootNode,5);
        // The last flag uses substring(5), so it compares everything from the sixth character
        // onward: only a six-character string ending in "1" matches, and a five-character string
        // yields "" and no placeholder.
        if (existsInfo.substring(5).equals("1"))
             insertNodeInto(new DefaultMutableTreeNode("Dummy"),nodes[5],0);

        // Stored lists belong to the former customer and are dropped so that isNodeActive cannot
        // match leaves against stale records.
        if(data != null) data.clear();
        if(data == null) data = new HashMap();
    }


    /**
     * Expects a category node that is a direct child of the root, since its child index selects
     * the category. Returns true only when this call loaded the data; an already loaded category
     * returns false without a server call.
     */
    public boolean loadNodeInfo(DefaultMutableTreeNode node)
    {
        int index = node.getParent().getIndex(node);
        boolean b = false;

        try
        {
            if (nodeLoaded[index]) return false;

            // The server numbers categories from 1, hence index + 1; the returned list replaces
            // the placeholder child.
            loadOverviewInformation(ProxyAppServer.getInstance().getCustomerMgr().getTransparencyOverview(custNumber,custType,index + 1),index);

            // Set only after loading succeeded, so a failed call leaves the flag false and the
            // next call retries.
            nodeLoaded[index] = true;
            return true;
        }
        catch (Exception ex)
        {
            // Errors are reported in a dialog and not rethrown; the caller just gets false.
            ExceptionHandler.handleWithDialog(ex,res.getString("msgError"));
        }

        return false;
    }


    /**
     * A null or empty list leaves the category untouched, including its placeholder. Records share
     * a group only while consecutive records have the same key, so the list must arrive sorted by
     * that key to get one group per key. Example: keys A, A, B give group A with leaves 0 and 1
     * and group B with leaf 0.
     */
    public void loadOverviewInformation(ArrayList list, int index)
    {
        String name = null;
        int indexName = 0;
        int indexNumber = 0;
        DefaultMutableTreeNode lastNode = null;

        // Covers calls made before setInitialCustomerOverview, since categories 2 to 5 store their
        // list in the map.
        if(index > 1 && data == null) data = new HashMap();

        if (index == 0 && list != null && list.size() > 0 )
        {
            // Removes the placeholder first. getFirstChild throws NoSuchElementException when the
            // category has no child, so this needs the "Dummy" node added at setup to still be
            // there.
            removeNodeFromParent((DefaultMutableTreeNode) nodes[0].getFirstChild());

            Iterator it = list.iterator();
            ContactPerson cp = null;
            while (it.hasNext())
            {
                cp = (ContactPerson)it.next();
                // if this is the first node or a new name,
                // create a new group node on the first level below the main node
                if (name == null || !name.equals(cp.getName()))
                {
                    name = cp.getName();
                    indexNumber = 0;
                    lastNode = new DefaultMutableTreeNode(name);
                    // indexName counts groups under the category; indexNumber restarts at 0 for
                    // each new group and counts its leaves.
                    this.insertNodeInto(lastNode,nodes[0],indexName++);
                }
                // The leaf label is the customer number followed by the default business unit
                // description in parentheses; for example, customer 1234 with unit "North" gives
                // "1234(North)". isNodeDisabled parses this format back.
                this.insertNodeInto(new DefaultMutableTreeNode(String.valueOf(cp.getCustomer().getNumber()) + "(" +
                        cp.getCustomer().getDefaultBU().getDescription() + ")"),lastNode,indexNumber++);
            }
        }
        if (index == 1 && list != null && list.size() > 0 )
        {
            removeNodeFromParent((DefaultMutableTreeNode) nodes[1].getFirstChild());

            Iterator it = list.iterator();
            CostCenter cc = null;
            name = null;
            indexName = 0;
            indexNumber = 0;
            lastNode = null;
            while (it.hasNext())
            {
                cc = (CostCenter)it.next();
                // if this is the first node or a new description,
                // create a new group node on the first level below the main node
                if (name == null || !name.equals(cc.getDescription()))
                {
                    name = cc.getDescription();
                    indexNumber = 0;
                    lastNode = new DefaultMutableTreeNode(name);
                    this.insertNodeInto(lastNode,nodes[1],indexName++);
                }
                this.insertNodeInto(new DefaultMutableTreeNode(cc.getCustomer().getNumber() + "(" +
                        cc.getCustomer().getDefaultBU().getDescription() + ")"),lastNode,indexNumber++);
            }
        }
        if (index == 2 && list != null && list.size() > 0 )
        {
            removeNodeFromParent((DefaultMutableTreeNode) nodes[2].getFirstChild());
            // Only categories 2 to 5 keep their list, because contact person and cost center
            // leaves are never checked for activity.
            data.put("2",list);

            Iterator it = list.iterator();
            DeliveryPoint dp = null;
            name = null;
            indexName = 0;
            indexNumber = 0;
            lastNode = null;
            while (it.hasNext())
            {
                dp = (DeliveryPoint)it.next();
                // if this is the first node or a new description,
                // create a new group node on the first level below the main node
                if (name == null || !name.equals(dp.getDescription()))
                {
                    name = dp.getDescription();
                    indexNumber = 0;
                    lastNode = new DefaultMutableTreeNode(name);
                    this.insertNodeInto(lastNode,nodes[2],indexName++);
                }
                this.insertNodeInto(new DefaultMutableTreeNode(dp.getCustomer().getNumber() +  "(" +
                        dp.getCustomer().getDefaultBU().getDescription() + ")"),lastNode,indexNumber++);
            }
        }
        if (index == 3 && list != null && list.size() > 0 )
        {
            removeNodeFromParent((DefaultMutableTreeNode) nodes[3].getFirstChild());
            data.put("3",list);

            Iterator it = list.iterator();
            Department dept = null;
            name = null;
            indexName = 0;
            indexNumber = 0;
            lastNode = null;
            while (it.hasNext())
            {
                dept = (Department)it.next();
                // if this is the first node or a new description,
                // create a new group node on the first level below the main node
                if (name == null || !name.equals(dept.getDescription()))
                {
                    name = dept.getDescription();
                    indexNumber = 0;
                    lastNode = new DefaultMutableTreeNode(name);
                    this.insertNodeInto(lastNode,nodes[3],indexName++);
                }
                this.insertNodeInto(new DefaultMutableTreeNode(String.valueOf(dept.getCustomer().getNumber()) + "(" +
                        dept.getCustomer().getDefaultBU().getDescription() + ")"),lastNode,indexNumber++);
            }
        }
        if (index == 4 && list != null && list.size() > 0 )
        {
            removeNodeFromParent((DefaultMutableTreeNode) nodes[4].getFirstChild());
            data.put("4",list);

            Iterator it = list.iterator();
            ProductListPerCustomer plpc = null;
            name = null;
            indexName = 0;
            indexNumber = 0;
            lastNode = null;
            while (it.hasNext())
            {
                plpc = (ProductListPerCustomer)it.next();
                // if this is the first node or a new product description,
                // create a new group node on the first level below the main node
                if (name == null || !name.equals(plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription()))
                {
                    // Products are grouped by their description in the current UI language.
                    name = plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    indexNumber = 0;
                    lastNode = new DefaultMutableTreeNode(name);
                    this.insertNodeInto(lastNode,nodes[4],indexName++);
                }
                this.insertNodeInto(new DefaultMutableTreeNode(plpc.getCustomer().getNumber() + "(" +
                        plpc.getCustomer().getDefaultBU().getDescription() + ")"),lastNode,indexNumber++);
            }
        }
        if (index == 5 && list != null && list.size() > 0 )
        {
            removeNodeFromParent((DefaultMutableTreeNode) nodes[5].getFirstChild());
            data.put("5",list);

            Iterator it = list.iterator();
            Wearer w = null;
            name = null;
            indexName = 0;
            indexNumber = 0;
            lastNode = null;
            while (it.hasNext())
            {
                w = (Wearer)it.next();
                // if this is the first node or a new wearer name,
                // create a new group node on the first level below the main node
                if (name == null || !name.equals(w.getFullName()))
                {
                    name = w.getFullName();
                    indexNumber = 0;
                    lastNode = new DefaultMutableTreeNode(name);
                    this.insertNodeInto(lastNode,nodes[5],indexName++);
                }
                this.insertNodeInto(new DefaultMutableTreeNode(String.valueOf(w.getCustomer().getNumber()) + "(" +
                        w.getCustomer().getDefaultBU().getDescription() + ")"),lastNode,indexNumber++);
            }
        }
    }

    /**
     * Returns true for a leaf whose stored record is inactive. Nodes at other depths, contact
     * person and cost center leaves, and leaves whose record is missing or does not match are not
     * disabled. With the categories directly under the tree root, depth 3 is a leaf: root 0,
     * category 1, group 2, leaf 3.
     */
    public boolean isNodeDisabled(DefaultMutableTreeNode node)
    {
        if (node == null) return false;

        int level = node.getLevel();
        if (level != 3) return false;

        // this is a detail node on level 3
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
        // A depth-3 node without a parent or grandparent is reported as disabled.
        if (parent == null) return true;

        // the grandparent is one of the main nodes
        DefaultMutableTreeNode grandParent = (DefaultMutableTreeNode)parent.getParent();
        if (grandParent == null) return true;

        // node text has the form "number(bu)"

        String s = node.toString();

        // Splits "1234(North)" at the first "(" into number "1234" and business unit "North",
        // dropping the final ")".
        int index = s.indexOf("(");
        String number = s.substring(0,index);
        String bu = s.substring(index + 1, s.length() - 1);
        int countGPChildBefParent = 0;

        // Turns the leaf position into a flat index into the stored list: the leaves of all
        // earlier groups plus the position within its own group. Example: earlier groups with 2
        // and 3 leaves and the node as second leaf of its group give 2 + 3 + 1 = 6.
        for (int i = 0; i < grandParent.getIndex(parent); i++)
          countGPChildBefParent = countGPChildBefParent + grandParent.getChildAt(i).getChildCount();

        // Contact persons and cost centers have no stored list and are always enabled.
        if (grandParent.equals(nodes[0]))
         return false;
        else if (grandParent.equals(nodes[1]))
            return false;
        else if (grandParent.equals(nodes[2]))
            return !isNodeActive(2,number,bu,countGPChildBefParent + parent.getIndex(node));
        else if (grandParent.equals(nodes[3]))
          return !isNodeActive(3,number,bu,countGPChildBefParent + parent.getIndex(node));
        else if (grandParent.equals(nodes[4]))
         return !isNodeActive(4,number,bu,countGPChildBefParent + parent.getIndex(node));
        else if (grandParent.equals(nodes[5]))
         return !isNodeActive(5,number,bu,countGPChildBefParent + parent.getIndex(node));

        // Reached when the grandparent is not one of the category nodes, which counts as disabled.
        return true;
    }

    /**
     * Looks up the stored object by flat index and returns its active state only when both customer
     * number and business unit description match the leaf; a missing list or a mismatch counts as active.
     */
    private boolean isNodeActive(int index, String number, String bu, int nodeIndex)
    {
        if (index == 2)
        {
            ArrayList list = (ArrayList)data.get("2");

            if (list == null || list.size() <= 0 || list.size() < nodeIndex) return true;
            DeliveryPoint dp = (DeliveryPoint)list.get(nodeIndex);
            // The label check confirms that the flat index points at the record the leaf shows;
            // only on a match does the record's own state decide.
            if (String.valueOf(dp.getCustomer().getNumber()).equals(number) && dp.getCustomer().getDefaultBU().getDescription().equals(bu))
              return dp.isActive();
        }
        else if (index == 3)
        {
            ArrayList list = (ArrayList)data.get("3");

            if (list == null || list.size() <= 0 || list.size() < nodeIndex) return true;
            Department dp = (Department)list.get(nodeIndex);
            if (String.valueOf(dp.getCustomer().getNumber()).equals(number) && dp.getCustomer().getDefaultBU().getDescription().equals(bu))
              return dp.isActive();
        }
        else if (index == 4)
        {
            ArrayList list = (ArrayList)data.get("4");

            if (list == null || list.size() <= 0 || list.size() < nodeIndex) return true;
            ProductListPerCustomer p = (ProductListPerCustomer)list.get(nodeIndex);
            if (String.valueOf(p.getCustomer().getNumber()).equals(number) && p.getCustomer().getDefaultBU().getDescription().equals(bu))
              return p.getProduct().isActive();
        }
        else if (index == 5)
        {
            // Wearers count as active when both comparisons below return zero or less, placing the
            // current date from dateActive through dateInactive.
            Date currentDate = new Date(System.currentTimeMillis());
            ArrayList list = (ArrayList)data.get("5");

            if (list == null || list.size() <= 0 || list.size() < nodeIndex) return true;
            Wearer w = (Wearer)list.get(nodeIndex);
            if (String.valueOf(w.getCustomer().getNumber()).equals(number) && w.getCustomer().getDefaultBU().getDescription().equals(bu))
            {
              return ABSUtil.compareSQLDates(w.getDateActive(),currentDate) <= 0 &&
                      ABSUtil.compareSQLDates(currentDate,w.getDateInactive()) <= 0;
            }
        }

        return true;
    }
}
