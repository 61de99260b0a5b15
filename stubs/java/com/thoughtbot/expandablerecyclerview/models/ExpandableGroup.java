/*
 * Stand-in for thoughtbot expandablerecyclerview (com.thoughtbot:expandablerecyclerview), which
 * no registry here serves. Written from this app's callers: a titled group of child items.
 */
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.List;

public class ExpandableGroup<T extends Parcelable> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
