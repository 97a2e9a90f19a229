/*
 * Holds a rule's program descriptions in an inner Vector and tells each listener about every
 * single entry added or removed. Bulk operations go through add and remove(int) one entry at a
 * time, so listeners see each change. Lookups use ProgramDesc equality, which compares date and
 * id. Listeners are notified over a copy of the listener list.
 */
package dalnovan.data;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A list of program descriptions of a rule. Listeners hear of every entry added or removed and
 * get the stored instance; copies start without listeners.
 */
public class ProgramDescList {

    public static interface Listener {

        public void addedEntry(ProgramDesc pd);

        public void removeEntry(ProgramDesc pd);
    }

    /**
     * getVector returns this Vector itself, and changes made through it reach no listener.
     */
    Vector data = new Vector();
    private Vector listeners = new Vector();

    public ProgramDescList(Rule rule) {
    }

    public ProgramDescList(Rule rule, ProgramDescList src) {
        data.addAll(src.data);
    }

    public ProgramDescList(ProgramDescList src) {
        data.addAll(src.data);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public synchronized void add(ProgramDesc pd) {
        data.add(pd);
        // Listeners are notified over a copy, so a listener may register or drop listeners during
        // the call.
        Iterator it = new Vector(listeners).iterator();
        while (it.hasNext())
            ((Listener) it.next()).addedEntry(pd);
    }

    public void addAll(Vector v) {
        Iterator it = new Vector(v).iterator();
        while (it.hasNext())
            add((ProgramDesc) it.next());
    }

    /**
     * Removes the stored entry equal to o; false if there is none.
     */
    public synchronized boolean remove(Object o) {
        // Found by equals, so an equal description made elsewhere removes the stored one, and
        // listeners get the stored instance.
        int index = data.indexOf(o);
        if (index < 0)
            return false;
        remove(index);
        return true;
    }

    public synchronized ProgramDesc remove(int index) {
        ProgramDesc pd = (ProgramDesc) data.remove(index);
        Iterator it = new Vector(listeners).iterator();
        while (it.hasNext())
            ((Listener) it.next()).removeEntry(pd);
        return pd;
    }

    public synchronized void removeAll(ProgramDescList other) {
        // Walks from the end, so each removal does not shift the indexes still to be checked.
        for (int i = data.size() - 1; i >= 0; i--)
            if (other.contains(data.get(i)))
                remove(i);
    }

    public synchronized void clear() {
        // Removes from the end, one entry at a time, so listeners hear of each entry.
        while (data.size() > 0)
            remove(data.size() - 1);
    }

    public boolean contains(Object o) {
        return data.contains(o);
    }

    public int indexOf(Object o) {
        return data.indexOf(o);
    }

    public ProgramDesc get(int index) {
        return (ProgramDesc) data.get(index);
    }

    public int size() {
        return data.size();
    }

    public Enumeration elements() {
        return data.elements();
    }

    /**
     * Iterates over a copy, so the list may change meanwhile.
     */
    public Iterator iterator() {
        return new Vector(data).iterator();
    }

    public Vector getVector() {
        return data;
    }
}
