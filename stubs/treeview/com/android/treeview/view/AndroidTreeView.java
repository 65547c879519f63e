/*
 * Stand-in for the tree view library the app imports as com.android.treeview (a fork of
 * com.github.bmelnychuk:atv with child selection and node deletion): no registry reachable here
 * serves it (atv itself is served, but in another package and without those members). Written from
 * the app's calls: the tree is shown as nested vertical LinearLayouts; an expanded node shows its
 * children's views below its own, indented by the container style, and a click on a node's view
 * expands or collapses it.
 */
package com.android.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.treeview.model.TreeNode;

/**
 * Shows a tree of TreeNodes.
 */
public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;
    private int containerStyle;
    private boolean selectionModeEnabled;
    private LinearLayout view;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    /**
     * Style (for example its padding) of every container of child views.
     */
    public void setDefaultContainerStyle(int style) {
        this.containerStyle = style;
    }

    public void setSelectionModeEnabled(boolean enabled) {
        selectionModeEnabled = enabled;
        if (view != null) {
            toggleSelectionMode(root, enabled);
        }
    }

    private void toggleSelectionMode(TreeNode parent, boolean enabled) {
        for (TreeNode node : parent.getChildren()) {
            TreeNode.BaseNodeViewHolder<?> holder = node.getViewHolder();
            if (holder != null && holder.getChildrenContainer() != null) {
                holder.toggleSelectionMode(enabled);
            }
            toggleSelectionMode(node, enabled);
        }
    }

    /**
     * The view of the whole tree: the root's children, each with its own children when it is
     * expanded.
     */
    public View getView() {
        if (view == null) {
            view = createContainer();
            fill(view, root);
        }
        return view;
    }

    /**
     * A new, empty container of child views.
     */
    public LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(context, null, 0, containerStyle);
        container.setOrientation(LinearLayout.VERTICAL);
        return container;
    }

    /**
     * Puts the views of the parent's current children in the container, expanding those that
     * are marked expanded.
     */
    private void fill(LinearLayout container, TreeNode parent) {
        container.removeAllViews();
        for (TreeNode node : parent.getChildren()) {
            TreeNode.BaseNodeViewHolder<?> holder = node.getViewHolder();
            holder.setTreeView(this);
            boolean isNew = holder.getChildrenContainer() == null;
            View nodeView = holder.getView();
            if (nodeView.getParent() != null) {
                ((ViewGroup) nodeView.getParent()).removeView(nodeView);
            }
            container.addView(nodeView);
            if (isNew && selectionModeEnabled) {
                holder.toggleSelectionMode(true);
            }
            if (node.isExpanded()) {
                expandNode(node);
            }
        }
    }

    /**
     * Expands or collapses the node.
     */
    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    /**
     * Shows the node's current children below it.
     */
    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        TreeNode.BaseNodeViewHolder<?> holder = node.getViewHolder();
        if (holder != null && holder.getChildrenContainer() != null) {
            fill(holder.getChildrenContainer(), node);
            holder.getChildrenContainer().setVisibility(View.VISIBLE);
            holder.toggle(true);
        }
        tellParent(node, true);
    }

    /**
     * Hides the node's children.
     */
    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder<?> holder = node.getViewHolder();
        if (holder != null && holder.getChildrenContainer() != null) {
            holder.getChildrenContainer().setVisibility(View.GONE);
            holder.getChildrenContainer().removeAllViews();
            holder.toggle(false);
        }
        tellParent(node, false);
    }

    private void tellParent(TreeNode node, boolean selected) {
        TreeNode parent = node.getParent();
        if (parent != null && parent.isEnableChildSelection() && parent.getViewHolder() != null) {
            node.setSelected(selected);
            parent.getViewHolder().toggleChildElement(node, selected);
        }
    }
}
