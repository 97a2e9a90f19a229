package dalnovan.data;

import devplugin.Program;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import dalnovan.editor.RuleConfig;

/**
 * A rule with child rules, kept in title order. It holds programs of its own, added by hand, and
 * the episode descriptions of them.
 */
public class RuleNode extends Rule {

    static {
        // As the class loads, this ties the "rule" and "episode" tags to RuleNode and
        // EpisodeDescription for RuleNode.
        new XmlNode.TagMapper(RuleNode.class, "rule", RuleNode.class);
        new XmlNode.TagMapper(RuleNode.class, "episode", EpisodeDescription.class);
    }

    private Vector children = new Vector();
    private final SeriesDescription seriesDescription = new SeriesDescription(this);

    public RuleNode() {
    }

    /**
     * Inserts the rule in title order (taking it from a former parent, marks kept).
     */
    public void add(Rule r) {
        // A rule has one parent. It leaves the old one first with its marks kept.
        if (r.parent != null)
            r.parent.remove(r, true);
        int i = insert(r);
        // The XML child goes before the next rule in title order, or with null when r is last, so
        // the stored order follows children.
        xmlAddChildBefore(r, i + 1 < children.size() ? (Rule) children.get(i + 1) : null);
        fireAddedRule(r);
    }

    /**
     * Puts r among the children by title and links it; returns its index.
     */
    private int insert(Rule r) {
        int i = 0;
        // Using <= 0 places r after equal titles, so rules with the same title keep the order they
        // were added in.
        while (i < children.size() && compare((Rule) children.get(i), r) <= 0)
            i++;
        children.insertElementAt(r, i);
        r.parent = this;
        return i;
    }

    private static int compare(Rule a, Rule b) {
        // Case is ignored first. Titles that differ only in case then compare exactly, e.g. "ABC"
        // before "abc", since 'A' is 65 and 'a' is 97.
        int result = a.getTitle().compareToIgnoreCase(b.getTitle());
        return result != 0 ? result : a.getTitle().compareTo(b.getTitle());
    }

    /**
     * Takes r out of this node. Unless keepMatches, r and its subtree leave active mode, which
     * takes their marks and hides away.
     */
    public void remove(Rule r, boolean keepMatches) {
        // A rule that is not a child causes no change and no events.
        if (!children.contains(r))
            return;
        // removingRule fires while r still hangs here; removedRule fires after it is unlinked.
        r.fireRemovingRule();
        if (!keepMatches)
            setActiv(r, false);
        children.remove(r);
        xmlRemoveChild(r);
        r.parent = null;
        r.fireRemovedRule();
    }

    private static void setActiv(Rule r, boolean activ) {
        // Recurses through r's whole subtree.
        r.setMode(activ ? r.getMode() | MODE_ACTIV : r.getMode() & MODE_NOTACTIV_MASK);
        if (r instanceof RuleNode) {
            Iterator it = ((RuleNode) r).getChildren().iterator();
            while (it.hasNext())
                setActiv((Rule) it.next(), activ);
        }
    }

    /**
     * The child rules in title order.
     */
    public Vector getChildren() {
        // This is a copy, so callers may iterate it while rules are added or removed.
        return new Vector(children);
    }

    private Rule getChild(String title) {
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Rule r = (Rule) it.next();
            // The title must match exactly, case included. With repeated titles, the first in
            // title order wins.
            if (r.getTitle().equals(title))
                return r;
        }
        return null;
    }

    /**
     * Follows the titles of a path as getPath wrote it; its leading empty part stands for this
     * node.
     */
    public Rule getChildByPath(String[] path) {
        Rule r = this;
        // A leading empty part is skipped. An empty path, or one holding only "", returns this
        // node.
        for (int i = (path.length > 0 && path[0].length() == 0) ? 1 : 0; i < path.length; i++) {
            // A path that goes on past a rule without children finds nothing.
            if (!(r instanceof RuleNode))
                return null;
            r = ((RuleNode) r).getChild(path[i]);
            if (r == null)
                return null;
        }
        return r;
    }

    public SeriesDescription getSeriesDescription() {
        return seriesDescription;
    }

    public ProgramDesc addMatch(Program program) {
        return super.addMatch(program);
    }

    public ProgramDesc addMatch(ProgramDesc progdesc) {
        ProgramDesc stored = super.addMatch(progdesc);
        // The episode list is updated only when super stored progdesc itself and not another
        // description.
        if (stored == progdesc)
            seriesDescription.updateSeriesListEntry(stored);
        return stored;
    }

    public boolean removeMatch(Program program) {
        return super.removeMatch(program);
    }

    public boolean removeMatch(ProgramDesc program) {
        boolean removed = super.removeMatch(program);
        if (removed)
            seriesDescription.seriesupdated = false;
        return removed;
    }

    public RuleConfig getConfig(Object config) {
        return new RuleConfig(this);
    }

    public boolean canMerge(Rule other) {
        return other instanceof RuleNode;
    }

    /**
     * Brings other's programs, blacklist, receive targets and episodes into this node. Its
     * children merge with those of the same title; the others move over and become active.
     */
    public void merge(Rule other) {
        if (!canMerge(other) || other == this)
            return;
        RuleNode o = (RuleNode) other;
        // other leaves active mode before its content moves here.
        o.setMode(o.getMode() & MODE_NOTACTIV_MASK);
        Vector matches = new Vector();
        Vector blacklist = new Vector();
        Vector episodes = new Vector();
        Vector targets = new Vector();
        // Content is sorted by kind before removeAllMatches runs on other. SuppressProgramDesc is
        // tested first, so one that is also a MatchProgramDesc goes to the blacklist.
        Iterator it = o.xmlGetChildren().iterator();
        while (it.hasNext()) {
            Object c = it.next();
            if (c instanceof SuppressProgramDesc)
                blacklist.add(c);
            else if (c instanceof MatchProgramDesc)
                matches.add(c);
            else if (c instanceof EpisodeDescription)
                episodes.add(c);
            else if (c instanceof ProgramReceiveTargetDesc)
                targets.add(c);
        }
        o.removeAllMatches();
        for (it = matches.iterator(); it.hasNext();)
            addMatch((ProgramDesc) it.next());
        for (it = blacklist.iterator(); it.hasNext();)
            addBlackList((SuppressProgramDesc) it.next());
        for (it = episodes.iterator(); it.hasNext();)
            seriesDescription.mergeSeriesListEntry((EpisodeDescription) it.next());
        // The list is updated once, after all episodes are merged.
        seriesDescription.updateSeriesList();
        if (!targets.isEmpty()) {
            // A target equal by id is added once. Existing targets keep their place ahead of the
            // new ones.
            Vector all = new Vector(Arrays.asList(getListenerTargets()));
            for (it = targets.iterator(); it.hasNext();) {
                Object t = it.next();
                if (!all.contains(t))
                    all.add(t);
            }
            setListenerTargets((ProgramReceiveTargetDesc[]) all.toArray(new ProgramReceiveTargetDesc[all.size()]));
        }

        // o.getChildren() is a copy, so add() taking c out of o does not disturb this loop.
        for (it = o.getChildren().iterator(); it.hasNext();) {
            Rule c = (Rule) it.next();
            Rule mine = getChild(c.getTitle());
            // A child with the same title that can merge takes c in. Otherwise c moves here, marks
            // kept, and its subtree becomes active.
            if (mine != null && mine.canMerge(c)) {
                mine.merge(c);
            } else {
                add(c);
                setActiv(c, true);
            }
        }
    }

    /**
     * Reads the child rules and episodes; the episodes' states apply to the programs before the
     * mode marks them.
     */
    public void xmlImport(Object lockobj) {
        Vector programs = new Vector();
        Iterator it = xmlGetChildren().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof Rule) {
                // insert, not add: r is already an XML child here, so only the list and parent
                // link are set, and no events fire.
                insert((Rule) o);
            } else if (o instanceof EpisodeDescription) {
                seriesDescription.series.add(o);
            } else if (o instanceof MatchProgramDesc) {
                programs.add(o);
            }
        }
        // Programs are applied after every episode is read, whatever their order in the file.
        for (it = programs.iterator(); it.hasNext();)
            seriesDescription.updateSeriesListEntry((ProgramDesc) it.next());
        seriesDescription.seriesupdated = true;
        super.xmlImport(lockobj);
    }

    public void copyProgramsTo(HashMap ruleprograms) {
        super.copyProgramsTo(ruleprograms);
        // The node's own programs come first, then each child's in title order.
        for (Iterator it = getChildren().iterator(); it.hasNext();)
            ((Rule) it.next()).copyProgramsTo(ruleprograms);
    }

    public void updateMatches() {
        super.updateMatches();
        for (Iterator it = getChildren().iterator(); it.hasNext();)
            ((Rule) it.next()).updateMatches();
    }

    public void remarkMatches(boolean debug, ByteArrayOutputStream baos) {
        super.remarkMatches(debug, baos);
        for (Iterator it = getChildren().iterator(); it.hasNext();)
            ((Rule) it.next()).remarkMatches(debug, baos);
    }

    /**
     * This node's own programs (in mark mode) followed by the nodes of its children.
     */
    public void updatePluginTreeNode() {
        super.updatePluginTreeNode();
        // With no node of its own, the children's nodes are not built either.
        if (pluginTreeNode == null)
            return;
        for (Iterator it = getChildren().iterator(); it.hasNext();) {
            Rule r = (Rule) it.next();
            r.updatePluginTreeNode();
            if (r.pluginTreeNode != null)
                pluginTreeNode.add(r.pluginTreeNode);
        }
        pluginTreeNode.update();
    }
}
