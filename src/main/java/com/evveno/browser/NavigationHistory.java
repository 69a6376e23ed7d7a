package com.evveno.browser;

import java.util.ArrayList;

/**
 * Maintains a history of paths navigated to by the user.
 */
public class NavigationHistory {

    /**
     * Paths in visit order. index points at the current one and is -1 when the list is empty.
     */
    private ArrayList entries;
    private int index;

    /**
     * Constructs a new <code>NavigationHistory</code>.
     */
    public NavigationHistory() {
        clear();
    }

    /**
     * Clears the history and repositions the index to -1.
     */
    public void clear() {
        entries = new ArrayList();
        index = -1;
    }

    /**
     * Adds a path to the history.  
     */
    public void add(String path) {

        // ignore null paths
        if (path == null) {
            return;
        }
        if (!isValidIndex(index)) { // nothing in history
            // With an empty history index is -1, so the first path goes to position 0.
            entries.add(++index, path);
        } else {
            // Adding the path that is already current does nothing, so revisiting it adds no
            // duplicate.
            if (!((String) entries.get(getIndex())).equals(path)) {

                // if page moved backwards, remove
                // entries at positions greater than
                // the index.

                int i = index + 1;
                // Each removal shifts later entries down, so i stays fixed until the list shrinks
                // to it. For example, a,b,c with index 0 keeps only a before the new path is
                // appended.
                while (i < entries.size() && i >= 0) {
                    entries.remove(i);
                }
                entries.add(++index, path);
            }
        }
    }

    /**
     * Walks the entries; currently leaves the history unchanged.
     */
    public void compact() {
        for (int i = 0; i < entries.size() && i >= 0; i++) {

        }
    }

    /**
     * Returns <code>true</code> if the given index is valid.
     */
    private boolean isValidIndex(int i) {
        if (i < entries.size() && i >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the user can navigate forward.
     */
    public boolean canGoForward() {
        return isValidIndex(index + 1);
    }

    /**
     * Returns <code>true</code> if the user can navigate back.
     */
    public boolean canGoBack() {
        return isValidIndex(index - 1);
    }

    /**
     * Returns the entry navigated to in the forward direction.
     */
    public String forward() {
        // Callers check canGoForward first. Otherwise the list throws IndexOutOfBoundsException.
        setIndex(index + 1);
        return (String) entries.get(getIndex());
    }

    /**
     * Returns the entry navigated to in the backward direction.
     */
    public String back() {
        // Callers check canGoBack first. Otherwise the list throws IndexOutOfBoundsException.
        setIndex(index - 1);
        return (String) entries.get(getIndex());
    }

    /**
     * Returns the number of entries in this navigation history.
     */
    public int size() {
        return entries.size();
    }

    /**
     * Returns the current position within this history.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the current position within this history.
     */
    public void setIndex(int i) {
        // The value is not checked against size().
        index = i;
    }
}
