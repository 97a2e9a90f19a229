package dalnovan.data;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import devplugin.ProgramFieldType;

import selrenex.tvbutilities.gui.ColoredFont;
import selrenex.tvbutilities.properties.Property;
import selrenex.tvbutilities.properties.PropertySource;

/**
 * The program fields a quick info shows, in order, each with its font and colours. Every field type
 * is kept, shown or not, so a field keeps its place while hidden. Stored under its key: key.order
 * (all type ids in order), key.shown (the shown ids) and key.&lt;id&gt;.font, .fg, .bg per field.
 */
public class ProgramDetailProperty extends Property {

    /**
     * One field type with its shown flag and font. The constructor builds its own ColoredFont, so
     * copied entries never share an instance.
     */
    static class Entry {
        ProgramFieldType type;
        boolean shown;
        ColoredFont font;

        Entry(ProgramFieldType type, boolean shown, ColoredFont font) {
            this.type = type;
            this.shown = shown;
            this.font = new ColoredFont(font);
        }
    }

    /** Shown when nothing is stored, in this order; the other types follow hidden. */
    static final ProgramFieldType[] DEFAULT_SHOWN = { ProgramFieldType.TITLE_TYPE,
            ProgramFieldType.EPISODE_TYPE, ProgramFieldType.GENRE_TYPE,
            ProgramFieldType.SHORT_DESCRIPTION_TYPE };

    String key;

    /** The entries in order; null until read from the source. */
    Vector entries = null;

    /**
     * A property stored under key in props (props may be null: kept in memory only). Without src
     * it holds what props has under key (the defaults if nothing), read on first use; with src it
     * takes src's fields and writes them under key.
     */
    public ProgramDetailProperty(PropertySource props, String key, ProgramDetailProperty src) {
        super(props);
        this.key = key;
        if (src != null) {
            // This writes through save() and not changed(), so a new property stores src's fields
            // without firing an event.
            entries = src.copyEntries();
            save();
        }
    }

    /** The shown fields in order. */
    public ProgramFieldType[] getFields() {
        Vector v = new Vector();
        // getEntries() loads on first use. After that call, entries is set and is read directly.
        for (int i = 0; i < getEntries().size(); i++) {
            Entry e = (Entry) entries.get(i);
            if (e.shown) {
                v.add(e.type);
            }
        }
        return (ProgramFieldType[]) v.toArray(new ProgramFieldType[v.size()]);
    }

    /** All fields, shown or not, in order. */
    public ProgramFieldType[] getAllFields() {
        ProgramFieldType[] result = new ProgramFieldType[getEntries().size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Entry) entries.get(i)).type;
        }
        return result;
    }

    public boolean isShown(ProgramFieldType type) {
        Entry e = find(type);
        return e != null && e.shown;
    }

    /** A copy of the field's font and colours, null for a type it does not hold. */
    public ColoredFont getFont(ProgramFieldType type) {
        Entry e = find(type);
        return e == null ? null : new ColoredFont(e.font);
    }

    public void setShown(ProgramFieldType type, boolean shown) {
        Entry e = find(type);
        if (e != null && e.shown != shown) {
            e.shown = shown;
            changed();
        }
    }

    /** Takes font's values. No change, no event. */
    public void setFont(ProgramFieldType type, ColoredFont font) {
        Entry e = find(type);
        if (e == null) {
            return;
        }
        // The copy f is compared and stored, so the caller's ColoredFont object is never kept.
        ColoredFont f = new ColoredFont(font);
        if (f.getFont().equals(e.font.getFont()) && f.getForeground().equals(e.font.getForeground())
                && f.getBackground().equals(e.font.getBackground())) {
            return;
        }
        e.font = f;
        changed();
    }

    /** Takes src's fields, writes them under this property's key and tells the listeners. */
    public void setProgramDetail(ProgramDetailProperty src) {
        // src must not be null. Its entries are copied, so later edits to either property stay
        // apart.
        entries = src.copyEntries();
        changed();
    }

    public void reset() {
        entries = defaults();
        changed();
    }

    private void changed() {
        // The property is written before the listeners are told, so a listener that reads the
        // stored keys sees the new values.
        save();
        fireChanged();
    }

    private Entry find(ProgramFieldType type) {
        for (int i = 0; i < getEntries().size(); i++) {
            Entry e = (Entry) entries.get(i);
            // Types are compared by identity, as getAllTypes and getTypeForId hand them out.
            if (e.type == type) {
                return e;
            }
        }
        return null;
    }

    private Vector getEntries() {
        if (entries == null) {
            load();
        }
        return entries;
    }

    Vector copyEntries() {
        Vector result = new Vector();
        for (int i = 0; i < getEntries().size(); i++) {
            Entry e = (Entry) entries.get(i);
            result.add(new Entry(e.type, e.shown, e.font));
        }
        return result;
    }

    static ColoredFont defaultFont(ProgramFieldType type) {
        // Only the title is bold. Every field starts as 12-point Dialog, black on white.
        int style = type == ProgramFieldType.TITLE_TYPE ? Font.BOLD : Font.PLAIN;
        return new ColoredFont(new Font("Dialog", style, 12), Color.BLACK, Color.WHITE);
    }

    static Vector defaults() {
        Vector result = new Vector();
        for (int i = 0; i < DEFAULT_SHOWN.length; i++) {
            result.add(new Entry(DEFAULT_SHOWN[i], true, defaultFont(DEFAULT_SHOWN[i])));
        }
        // Every type stays present, so a hidden field keeps its place and can be shown later.
        addMissing(result);
        return result;
    }

    /** Appends every type not yet in v, hidden, in id order. */
    static void addMissing(Vector v) {
        ProgramFieldType[] all = ProgramFieldType.getAllTypes();
        for (int i = 0; i < all.length; i++) {
            boolean found = false;
            for (int j = 0; j < v.size() && !found; j++) {
                found = ((Entry) v.get(j)).type == all[i];
            }
            if (!found) {
                v.add(new Entry(all[i], false, defaultFont(all[i])));
            }
        }
    }

    /** Reads the stored fields; ids the host does not know are skipped, new types come hidden. */
    void load() {
        int[] order = getIntArrayProperty(key + ".order", null);
        // No order key means nothing is stored yet. The defaults are used and nothing is written.
        if (order == null) {
            entries = defaults();
            return;
        }
        // A missing shown key leaves every stored field hidden.
        int[] shown = getIntArrayProperty(key + ".shown", new int[0]);
        Vector v = new Vector();
        for (int i = 0; i < order.length; i++) {
            ProgramFieldType type = ProgramFieldType.getTypeForId(order[i]);
            // An unknown id is dropped here, and the next save leaves it out of the order.
            if (type == null) {
                continue;
            }
            boolean isShown = false;
            for (int j = 0; j < shown.length; j++) {
                isShown |= shown[j] == order[i];
            }
            // Each missing font or colour key falls back to that field's default alone.
            ColoredFont dflt = defaultFont(type);
            String k = key + "." + order[i];
            v.add(new Entry(type, isShown, new ColoredFont(getFontProperty(k + ".font", dflt.getFont()),
                    getColorProperty(k + ".fg", dflt.getForeground()),
                    getColorProperty(k + ".bg", dflt.getBackground()))));
        }
        addMissing(v);
        entries = v;
    }

    void save() {
        // Without a source, nothing is written and the entries live in memory only.
        if (getSource() == null) {
            return;
        }
        // getAllFields() loads first, so entries is set below. all and entries share one order, so
        // index i names the same field in both.
        ProgramFieldType[] all = getAllFields();
        ProgramFieldType[] shownTypes = getFields();
        int[] order = new int[all.length];
        int[] shown = new int[shownTypes.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = all[i].getTypeId();
            ColoredFont f = ((Entry) entries.get(i)).font;
            String k = key + "." + order[i];
            setFontProperty(k + ".font", f.getFont());
            setColorProperty(k + ".fg", f.getForeground());
            setColorProperty(k + ".bg", f.getBackground());
        }
        for (int i = 0; i < shown.length; i++) {
            shown[i] = shownTypes[i].getTypeId();
        }
        // The order and shown lists are written after every field's font and colour keys.
        setIntArrayProperty(key + ".order", order);
        setIntArrayProperty(key + ".shown", shown);
    }
}
