/*
 * Builds a panel that pairs a tree of dialog entries on the left with a card area that shows one
 * dialog at a time. On construction it loads the descriptors for the given dialog type, lets each
 * process its annotations against this panel and hands each the same value map, then builds the
 * tree by parent ID and adds one card per descriptor, keyed by its dialog ID as a string.
 * Selecting a tree node shows the matching card, and setDefaultOpenDialog collapses the tree,
 * selects a node and shows its card. Save, validation, mode and change-state calls fan out over
 * the wrapped TreeDialog list, and value-change events are passed on to every dialog that listens
 * for them.
 */
package obvatia.forms;

import obvatia.bl.PersistentObject;
import obvatia.forms.contract.JContractProductGeneral;
import obvatia.swing.AbsTreeDialogListBuilder;
import obvatia.swing.ComponentValueChangedEvent;
import obvatia.swing.IAbsTreeDialogCallbackAction;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.JAbsTreeDialogPresentationObject;
import obvatia.swing.TreeComponentChangeAwareListener;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Create and control set of dialogs for given dialog Type
 * implementation:
 * - Containg CardPanel and JTree to select and navigate between dialogs
 * . 
 *
 */
public class AbsTreePanelComponent extends JPanel implements TreeComponentChangeAwareListener {

	/**
	 * Descriptors loaded for the dialog type; their order sets the order of child nodes in the
	 * tree and of the fan-out loops below.
	 */
	private List<? extends JAbsTreeDialogPresentationObject<? extends PersistentObject> > dialogs;
	private DefaultTreeModel model;
	private JTree tree;
	/**
	 * Holds one wrapper for each descriptor that had a presentation object when the cards were
	 * built; placeholder cards are not in it, so save, validate and mode loops skip them.
	 */
	protected transient List<TreeDialog<? extends PersistentObject> > dataEntryPanelList = new ArrayList<TreeDialog<? extends PersistentObject> >();
	private JPanel cardPanelDialogs;
	private CardLayout cardLayoutDialogs;
	private transient TreeSelectionListener treeSelectionListener;
	private JABSPresentationObject parentPresentationObject;
	private transient IABSTreeDialog parentContainer;
	private AbsTreeDialogListBuilder.TreeDialogType dialogType;
	/**
	 * The same map instance is handed to every dialog's presentation object, so a value stored
	 * under a class by one page can be read by the others.
	 */
	private Map<Class, Object> componentValueSynchronizingArea; 
	
	public AbsTreePanelComponent(IABSTreeDialog parentContainer, AbsTreeDialogListBuilder.TreeDialogType dialogType) {
		super();
		this.parentContainer = parentContainer;
		this.dialogType = dialogType;
		// The map must exist before initializeTreeDialogs hands it out, and jbInit must run first
		// because tree and card panel are used when the tree and cards are built.
		componentValueSynchronizingArea=new HashMap<Class, Object>();
		jbInit();
		initializeTreeDialogs(dialogType);
	}

	private void jbInit() {
		// Placeholder root only; createTreeHierarchy replaces the whole model.
		model = new DefaultTreeModel(new DefaultMutableTreeNode(""));
		tree = new JTree(model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		treeSelectionListener = new AbsTreeSelectionListener(); 
		tree.addTreeSelectionListener(treeSelectionListener);
		tree.setBorder(new EmptyBorder(10, 10, 10, 10));
		tree.setPreferredSize(new Dimension(220, 220));
		tree.setLargeModel(true);

		cardPanelDialogs = new JPanel();
		cardLayoutDialogs = new CardLayout();
		cardPanelDialogs.setLayout(cardLayoutDialogs);
		cardPanelDialogs.setPreferredSize(new Dimension(800, 550));
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(tree), BorderLayout.WEST);
		this.add(cardPanelDialogs);
	}

	/**
     * Shows the dialog belonging to the node selected in the tree
     */
	private final class AbsTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			// Returns null when the selection is cleared, which the check below ignores.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)
			tree.getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			Object nodeInfo = node.getUserObject();
			if(nodeInfo!=null&&nodeInfo instanceof JAbsTreeDialogPresentationObject){
				openDialog(((JAbsTreeDialogPresentationObject<? extends PersistentObject>)nodeInfo).getDialogID());
			}
		}
	}

	/**
	 * Shows a card only when the ID belongs to a loaded descriptor; the card name
	 * String.valueOf(dialogID) matches the key used in createCardLayoutWithDialogs. An unknown ID,
	 * or no descriptors, leaves the current card showing.
	 */
	protected void openDialog(int dialogID){
		if(dialogs!=null){
			for (JAbsTreeDialogPresentationObject<? extends PersistentObject> c : dialogs) {
				if(c.getDialogID()==dialogID){
					cardLayoutDialogs.show(cardPanelDialogs, String.valueOf(dialogID));
					return;
				}
			}
		}
	}
	
	/**
	 * Two passes: the first makes one node per dialog ID, the second attaches each node under the
	 * node of its parent ID, or under the root when no descriptor has that ID. Example: A (ID 1,
	 * parent 0) and B (ID 2, parent 1) with no ID 0 gives root > A > B. With duplicate IDs the map
	 * keeps the later node, so only that one ends up in the tree.
	 */
	private void createTreeHierarchy() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
		
		HashMap<Integer, DefaultMutableTreeNode> map = new HashMap<Integer, DefaultMutableTreeNode>();
		for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : dialogs) {
			DefaultMutableTreeNode dlg= new DefaultMutableTreeNode(d);
			map.put(d.getDialogID(), dlg);
		}
		
		for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : dialogs) {
			DefaultMutableTreeNode parent = map.get(d.getParentID());
			if(parent!=null){
				parent.add(map.get(d.getDialogID()));}
			else{
				root.add(map.get(d.getDialogID()));}
		}
		
		model= new DefaultTreeModel(root);
		tree.setModel(model);
	
	}

	/**
	 * Annotations and the shared map must be applied before the tree and the cards are built from
	 * the same list.
	 */
	private void initializeTreeDialogs(AbsTreeDialogListBuilder.TreeDialogType dialogType) {
		dialogs=AbsTreeDialogListBuilder.getAllDialogForTreeDialogType(dialogType);
		for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : dialogs) {
			d.processAnnotations(this);
			if(componentValueSynchronizingArea!=null&& ((JAbsPresentationObjectForCompliency)d.getDialog() )!=null){
				((JAbsPresentationObjectForCompliency)d.getDialog()).setComponentValueSynchronizingArea(this.componentValueSynchronizingArea);
			}
		}
		createTreeHierarchy();
		createCardLayoutWithDialogs();
	}
	
	/**
	 * Every listening dialog gets the event, including the one that raised it.
	 */
	public void componentValueChanged(ComponentValueChangedEvent evt){
		for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : dialogs) {
			if(d.getDialog() instanceof TreeComponentChangeAwareListener){
				((TreeComponentChangeAwareListener)d.getDialog()).componentValueChanged(evt);
			}
		}
	}
	
	/**
	 * Walks the subtree depth-first and selects each node whose ID matches; the walk goes on after
	 * a match, so with several matches the last one stays selected. A changed selection fires
	 * AbsTreeSelectionListener, which also shows the card.
	 */
	public void selectPathOfDialog(DefaultMutableTreeNode aNode, int dialogID) {
		if (aNode != null) {
			Object nodeInfo = aNode.getUserObject();
			if(nodeInfo instanceof JAbsTreeDialogPresentationObject&&((JAbsTreeDialogPresentationObject<? extends PersistentObject>)nodeInfo).getDialogID()==dialogID){
				TreePath path = new TreePath(aNode.getPath());
				if(tree!=null){
					tree.setSelectionPath(path);
				}
			}	

			if (aNode.isLeaf()) {
				return;
			}

			for (int i = 0; i < aNode.getChildCount(); i++) {
				selectPathOfDialog((DefaultMutableTreeNode) aNode.getChildAt(i), dialogID);
			}
		}
	}
	
	
	/**
	 * find and return Node by given dialog ID 
	 *  
	 * @param dialogID
	 * @return DefaultMutableTreeNode
	 */
	protected DefaultMutableTreeNode findNodeOfDialog(int dialogID) {
		// Returns the first match in depth-first, parent-before-children order, or null when no
		// node carries that ID.
		DefaultMutableTreeNode root=(DefaultMutableTreeNode) tree.getModel().getRoot();
		if(root==null) {
			return null;
		}
		return findNodeOfDialog(root, dialogID);
    }

	private DefaultMutableTreeNode findNodeOfDialog(DefaultMutableTreeNode node, int dialogID) {
		Object nodeInfo = node.getUserObject();
		if(nodeInfo instanceof JAbsTreeDialogPresentationObject && ((JAbsTreeDialogPresentationObject<? extends PersistentObject>)nodeInfo).getDialogID()==dialogID){
			return node;
		}
		if (node.isLeaf()) {
			return null;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode childNode= findNodeOfDialog((DefaultMutableTreeNode) node.getChildAt(i), dialogID);
			if( childNode!=null){
				return childNode;
			}
		}
		return null;
	}
	
	/**
	 * collaps Expanded Path Nodes To Root Path
	 * 
	 * @param parent
	 */
	private void collapseAllTreeNodes(TreePath parent) {
		// Collapses children before their parent, so every expanded level under the given path is
		// closed, not only the top one.
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				collapseAllTreeNodes(path);
			}
		}
		tree.collapsePath(parent);	
	}
	
	/**
	 * Adds into the list passed in, parent before children, and includes aNode itself when it
	 * carries a descriptor; the caller must pass a non-null list.
	 */
	public List<JAbsTreeDialogPresentationObject<? extends PersistentObject>> getAllChildsNode( DefaultMutableTreeNode aNode, List<JAbsTreeDialogPresentationObject<? extends PersistentObject>> list) {
		Object nodeInfo = aNode.getUserObject();
		if(nodeInfo instanceof JAbsTreeDialogPresentationObject){
			list.add(((JAbsTreeDialogPresentationObject<? extends PersistentObject>)nodeInfo));
		}

		if (aNode.isLeaf()) {
			return list;
		}

		for (int i = 0; i < aNode.getChildCount(); i++) {
			list=getAllChildsNode((DefaultMutableTreeNode) aNode.getChildAt(i), list);
		}
		return list;
	}
	
	/**
	 * set Default Open Dialog
	 * 
	 * @param dialogID
	 */
	
	public void setDefaultOpenDialog(int dialogID){
		// Collapsing and selecting rely on the selection listener to show the card, but no event
		// fires when the node is already selected, so openDialog is also called directly.
		DefaultMutableTreeNode root=(DefaultMutableTreeNode) tree.getModel().getRoot();
		if(root!=null){
			collapseAllTreeNodes(new TreePath(root));
			selectPathOfDialog(root, dialogID);
		}
		openDialog(dialogID);
	}

	/**
	 * Performs cleanups of used objects, required before discarding components
	 *
	 */
	public void actionDestroy(){
		// Wrappers are destroyed first, then each descriptor's presentation object.
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
			d.actionDestroy();
			tree.removeTreeSelectionListener(treeSelectionListener);
		}
		for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : dialogs) {
			if(d.getDialog()!=null )
				d.getDialog().actionDestroy();
		}
	}

	protected void updateTreeUI() {
		tree.updateUI();
	}

	public void setTreeCellRenderer(TreeCellRenderer renderer) {
		tree.setCellRenderer(renderer);
	}

	/**
	 * Runs the callback once per descriptor in list order; nothing happens before the descriptors
	 * are loaded.
	 */
	private void applyDialogSetting(IAbsTreeDialogCallbackAction callback){
		if(dialogs!=null){
			for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : dialogs) {
				callback.call(d);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void createCardLayoutWithDialogs() {
		// A descriptor without a presentation object gets an empty label card, so opening its ID
		// shows a blank page. An exception while building one card is handled and the loop goes
		// on, leaving that ID with no card.
		for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : dialogs) {			

			try {
				if(d.getDialog()!=null){
					TreeDialog<?> dataEntryDlg=createTreeDialog(d);
					dataEntryDlg.setHasSaveButton(d.isHasSaveButton());
					dataEntryDlg.setHasSpecialEnablementFlag(d.isHasSpecialEnablementFlag());
					cardPanelDialogs.add(dataEntryDlg, String.valueOf(d.getDialogID()));
					dataEntryPanelList.add(dataEntryDlg);
				}else{
					cardPanelDialogs.add(new JScrollPane(new JLabel()), String.valueOf(d.getDialogID()));
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e); 
			}
		}
	}

	/**
	 * Reads the access level from the parent container at creation time, so the container must be
	 * set before the cards are built; the anonymous subclass makes the wrapper use the
	 * descriptor's own presentation object.
	 */
	protected  <T extends PersistentObject> TreeDialog<T> createTreeDialog(final JAbsTreeDialogPresentationObject<T> d) {
		return new TreeDialogTreePanel(this.getParentContainer().getAccessLevel(), d.getDialogName()) {
			@Override
			protected JABSPresentationObjectGeneric<T> createPresentationObject() {
				return d.getDialog();
			}};
	}

	/**
	 * Saves only changed pages and keeps going after a failure so the others are still saved; a
	 * page's change flag is cleared only when its save succeeds, and false is returned if any page
	 * failed.
	 */
	public boolean actionSave() {
		boolean ret=true;		
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
			if(d.getPresentationObject().isSomethingChanged()){
				if(d.actionSave()){
					d.getPresentationObject().setSomethingChanged(false);
				}else{
					ret=false;
				}
			}
		}
		return ret;
	}
	/**
	 * Only pages with a save button count, so an edited page without one does not mark the panel
	 * as changed.
	 */
	public boolean isSomethingChanged() {
		boolean ret=false;
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
			if (d.getPresentationObject() != null && d.getPresentationObject().isSomethingChanged() &&  d.isHasSaveButton()) {
				ret=true;
				break;
			}
		}
		return ret;
	}   
	
	public void setSomethingChangedForChilds(boolean somethingChanged) {
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
			d.getPresentationObject().setSomethingChanged(somethingChanged);
		}
	}

	public void setParentObject(PersistentObject object) {
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
			d.setParentObject(object);
		}
	}

	public void setAccessLevel(int accessLevel) {
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
			d.setAccessLevel(accessLevel);
		}
	}

	/**
	 * The save-button flag is reset for every page on each call, so leaving mode 1 gives the
	 * general contract product page its button back; applyToolbarSettings runs last so it sees the
	 * new mode and flags.
	 */
	public void setMode(int dialogMode) {
		for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
			d.setMode(dialogMode);
			// the general contract product page gets no save button in mode 1
			if(d.getMode()==1&&dialogType==AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_PRODUCT&&d.getPresentationObject() instanceof JContractProductGeneral){
				    d.setHasSaveButton(false);	
			}else{
					d.setHasSaveButton(true);	
			}
			
			
			d.getPresentationObject().setMode(dialogMode); 
			d.btnSave.setVisible(true); 
			d.applyToolbarSettings();
		}
	}

	public void setParentPresentationObject(JABSPresentationObject parent) {
		this.parentPresentationObject = parent;
	}


	public void refreshCompliancyDelegate(IAbsTreeDialogCallbackAction callback) {	
		applyDialogSetting(callback);
		updateTreeUI();
	}
	
	
	public void openDialog(IAbsTreeDialogCallbackAction callback, int dialogID) {
		openDialog(dialogID);
		applyDialogSetting(callback);
	}
	
	
	/**
	 * Maps each dialog ID to its presentation object's current object; with duplicate IDs the
	 * later descriptor wins.
	 */
	public Map<Integer,PersistentObject> getEntitiesForAddMode(){
		Map<Integer,PersistentObject> dialogPOs=new HashMap<Integer, PersistentObject>();
		if(dialogs!=null){
			for (JAbsTreeDialogPresentationObject<? extends PersistentObject> d : dialogs) {
				dialogPOs.put(d.getDialogID(), d.getDialog().getCurrentObject());
			}
		}
		return dialogPOs;		
	}

	public IABSTreeDialog getParentContainer() {
		return parentContainer;
	}

	public void setParentContainer(IABSTreeDialog parentContainer) {
		this.parentContainer = parentContainer; 
	}
	

/**
 * Ties each wrapper to this panel: enabling save buttons marks the parent container as changed,
 * and after a successful save the container's flag is recomputed from all pages, so it stays true
 * while another page with a save button still has changes.
 */
protected abstract class TreeDialogTreePanel<T extends PersistentObject> extends TreeDialog<T>{
		
		public TreeDialogTreePanel(int accessLevel, String title){
			super(accessLevel, title);
		}
		
		public JABSPresentationObjectGeneric<?> getParentPresentationObjectGeneric(){
			return AbsTreePanelComponent.this.parentPresentationObject;
		}
		public void enableSaveExitButtons(boolean enabled) {
			super.enableSaveExitButtons(enabled);
			if(enabled){
				AbsTreePanelComponent.this.getParentContainer().setSomethingChanged(enabled);
			}
		}
		public boolean actionSave(){
			if(super.actionSave()){
				AbsTreePanelComponent.this.getParentContainer().setSomethingChanged(AbsTreePanelComponent.this.isSomethingChanged());
				return true;				
			}else{
				return false;
			}
		}
		
		public void updateTreeComponent(){
			// The tree refresh is queued on the Swing event thread instead of running in the
			// caller's thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run(){
					AbsTreePanelComponent.this.tree.updateUI();
				}
			});
		}
	}


/**
 * Sets mode 3 on pages without the special flag when disable is true, and on flagged pages when it
 * is false. Example: with disable true, a flagged page keeps its mode while every other page
 * switches to 3.
 */
protected void disableControlsExceptFlaggedOrFlaggedControls(boolean disable) {
	for (TreeDialog<? extends PersistentObject> d : dataEntryPanelList) {
		if((disable&&!d.isHasSpecialEnablementFlag())||(!disable&&d.isHasSpecialEnablementFlag())){
			d.setMode(3);
			d.getPresentationObject().setMode(3);
		}			
	}
}


	/**
	 * enums through the child PO's and ensures their validity
	 */
	protected boolean actionValidate() {
		// Only changed pages are validated, and the check stops at the first page that fails.
		for (int i = 0; i < dataEntryPanelList.size(); i++) {
			TreeDialog<? extends PersistentObject> d = dataEntryPanelList.get(i);
			if (d.getPresentationObject().isSomethingChanged()) {
				if (!d.validatePresentationObject()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Asks only changed pages and returns false as soon as one refuses.
	 */
	protected boolean canCloseChildDialogs() {
		for (int i = 0; i < dataEntryPanelList.size(); i++) {
			TreeDialog<? extends PersistentObject> d = dataEntryPanelList.get(i);
			if (d.getPresentationObject().isSomethingChanged()) {
				if (!d.getPresentationObject().canCloseChildDialogs()) {
					return false;
				}
			}
		}
		return true;
	}
	
	
}
