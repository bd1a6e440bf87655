/*
 * Tree node wrapping an HWHG; callers fill the parent link and child list, and the level and
 * collapse queries recurse up the parent chain to the root.
 */
package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ChapterNote {
    @Expose
    public HWHG hwhq;
    public boolean isExpand = false;
    public ChapterNote parent = null;
    public List<ChapterNote> childrens = new ArrayList<ChapterNote>();

    public boolean isRoot() {
        return parent == null;
    }

    public void addNode(ChapterNote note) {
        // contains relies on equals, which this class does not override, so only the very same
        // instance counts as a duplicate.
        if (!childrens.contains(note)) {
            childrens.add(note);
        }
    }

    public boolean isParent(ChapterNote pnote) {
        if (parent == null) {
            return false;
        }
        if (parent.equals(pnote)) {
            return true;
        }
        return parent.isParent(pnote);
    }

    /**
     * The root returns 0, so a grandchild of the root returns 2.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 递归判断当前节点的父节点是否都收起
     */
    public boolean isParentCollapsed() {
        if (parent == null) {
            return false;
        }
        if (!parent.isExpand) {
            return true;
        }
        return parent.isParentCollapsed();
    }

    public boolean isLeaf() {
        return childrens.size() < 1;
    }
}
