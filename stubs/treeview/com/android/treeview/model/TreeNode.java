/*
 * Stand-in for the tree view library the app imports as com.android.treeview (a fork of
 * com.github.bmelnychuk:atv with child selection and node deletion): no registry reachable here
 * serves it (atv itself is served, but in another package and without those members). Written from
 * the app's calls.
 */
package com.android.treeview.model;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A node of the tree: a value, its children, and whether it is expanded and selected.
 */
public class TreeNode {

    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private BaseNodeViewHolder<?> viewHolder;
    private boolean expanded;
    private boolean selected;
    private boolean enableChildSelection;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * A root to hang the top nodes on; it has no value and no view.
     */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode setViewHolder(BaseNodeViewHolder<?> viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder<?> getViewHolder() {
        return viewHolder;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        return addChildren(Arrays.asList(nodes));
    }

    public TreeNode addChildren(Collection<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.parent = this;
            children.add(node);
        }
        return this;
    }

    /**
     * Takes these nodes out of this node's children.
     */
    public void deleteChildren(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (children.remove(node)) {
                node.parent = null;
            }
        }
    }

    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public int size() {
        return children.size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Depth below the root: the root is 0, its children 1.
     */
    public int getLevel() {
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Whether this node's holder hears, through toggleChildElement, when a child is expanded
     * or collapsed.
     */
    public boolean isEnableChildSelection() {
        return enableChildSelection;
    }

    public void setEnableChildSelection(boolean enableChildSelection) {
        this.enableChildSelection = enableChildSelection;
    }

    /**
     * Makes and keeps the view of one node: createNodeView's view above a container for the
     * children's views.
     */
    public abstract static class BaseNodeViewHolder<E> {

        protected AndroidTreeView tView;
        protected TreeNode mNode;
        protected Context context;
        private LinearLayout view;
        private LinearLayout childrenContainer;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public void setTreeView(AndroidTreeView treeView) {
            this.tView = treeView;
        }

        /**
         * The node's view, made on the first call.
         */
        @SuppressWarnings("unchecked")
        public View getView() {
            if (view == null) {
                View nodeView = createNodeView(mNode, (E) mNode.getValue());
                childrenContainer = tView.createContainer();
                childrenContainer.setVisibility(View.GONE);
                view = new LinearLayout(context);
                view.setOrientation(LinearLayout.VERTICAL);
                view.addView(nodeView);
                view.addView(childrenContainer);
                nodeView.setOnClickListener(v -> tView.toggleNode(mNode));
            }
            return view;
        }

        /**
         * The container of the children's views, once getView has made it.
         */
        public LinearLayout getChildrenContainer() {
            return childrenContainer;
        }

        /**
         * Called when the node is expanded (true) or collapsed (false).
         */
        public void toggle(boolean active) {
        }

        /**
         * Called on each holder whose view exists when the tree's selection mode changes, and
         * on each new view while it is on.
         */
        public void toggleSelectionMode(boolean editModeEnabled) {
        }

        /**
         * Called when a child of this node is expanded (selected) or collapsed, if the node
         * has child selection enabled.
         */
        public void toggleChildElement(TreeNode treeNode, boolean selected) {
        }
    }
}
