/*
 * Keeps one rule's program descriptions: the matched programs, a blacklist of suppressed ones, and
 * the subsets this rule currently has marked or hidden through the DalnoVan singleton. The mode
 * decides whether matched, non-blacklisted programs are marked, hidden or left alone. setMode,
 * addMatch, removeMatch and the blacklist methods keep marker and hider in step with matches.
 * Listeners are told of changes, and receive targets are sent newly matched programs. xmlImport
 * fills the lists from XML children and then applies the stored mode through setMode, and the rule
 * sits in a RuleNode tree reached through parent.
 */
package dalnovan.data;

import devplugin.PluginTreeNode;
import devplugin.Program;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import dalnovan.DalnoVan;
import dalnovan.editor.RuleConfig;

import util.exc.ErrorHandler;

public abstract class Rule extends XmlNode {

    static {
        // Maps the child tags "s", "m" and "plugin" to the description classes when rule XML is
        // read; xmlImport later sorts the children by exactly these three types.
        new XmlNode.TagMapper(Rule.class, "s", SuppressProgramDesc.class);
        new XmlNode.TagMapper(Rule.class, "m", MatchProgramDesc.class);
        new XmlNode.TagMapper(Rule.class, "plugin", ProgramReceiveTargetDesc.class);
    }

    /**
     * Plain modes; the active variants below add the MODE_ACTIV bit, and only MODE_ACTIVMARK and
     * MODE_ACTIVHIDE make updateMarker mark or hide anything.
     */
    public static final int MODE_NONE = 3;
    public static final int MODE_SHOW = 2;
    public static final int MODE_MARK = 4;
    public static final int MODE_HIDE = 5;
    /**
     * Value 18 is only read from stored XML; xmlImport turns it into MODE_ACTIVMARK.
     */
    public static final int MODE_OLDMARK = 18;
    // tatsächliche Modi sind:
    public static final int MODE_ACTIV = 32;
    /**
     * Clears only the MODE_ACTIV bit (0x20), e.g. MODE_ACTIVMARK 36 & 0xffdf gives MODE_MARK 4.
     */
    public static final int MODE_NOTACTIV_MASK = 0xffdf;
    public static final int MODE_ACTIVSHOW = (MODE_ACTIV | MODE_SHOW);
    public static final int MODE_ACTIVMARK = (MODE_ACTIV | MODE_MARK);
    public static final int MODE_ACTIVHIDE = (MODE_ACTIV | MODE_HIDE);

    protected RuleNode parent = null;

    /**
     * Rule listeners; every fire method iterates a copy, so a listener may add or remove listeners
     * during its callback without breaking the loop.
     */
    private Vector listeners = new Vector();

    public static interface Listener {

        public void changedRule(Rule changedRule);

        public void addedRule(Rule parent, Rule newRule);

        public void removedRule(Rule removedRule);

        public void removingRule(Rule removingRule);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void fireChangedRule() {
        Iterator it = new Vector(listeners).iterator();
        while (it.hasNext()) {
            Listener l = (Listener) it.next();
            l.changedRule(this);
        }
    }

    protected void fireAddedRule(Rule r) {
        Iterator it = new Vector(listeners).iterator();
        while (it.hasNext()) {
            Listener l = (Listener) it.next();
            l.addedRule(this, r);
        }
    }

    protected void fireRemovedRule() {
        Iterator it = new Vector(listeners).iterator();
        while (it.hasNext()) {
            Listener l = (Listener) it.next();
            l.removedRule(this);
        }
    }

    protected void fireRemovingRule() {
        Iterator it = new Vector(listeners).iterator();
        while (it.hasNext()) {
            Listener l = (Listener) it.next();
            l.removingRule(this);
        }
    }

    public void remove() {
        remove(false);
    }

    /**
     * Removal is delegated to the parent RuleNode; a rule with no parent is left untouched.
     */
    public void remove(boolean keepMatches) {
        if (parent != null) parent.remove(this, keepMatches);
    }

    private int mode = 0;
    /**
     * Blacklisted descriptions; contains and updateMarker check this list before matches, so a
     * blacklisted program is never treated as part of the rule.
     */
    private ProgramDescList mBlackList = new ProgramDescList(this);
    private ProgramDescList matches = new ProgramDescList(this);
    /**
     * Descriptions this rule has currently marked (marker) or hidden (hider); unlike the two lists
     * above they get no XML listener, so they are rebuilt rather than stored.
     */
    private ProgramDescList marker = new ProgramDescList(this);
    private ProgramDescList hider = new ProgramDescList(this);
    private String mTitle = ""; // sollte private bleiben, damit er immer über setTitle gesetzt wird
    protected PluginTreeNode pluginTreeNode = null;

    /**
     * ProgramReceiveTargetDesc entries that receive newly matched programs; they are also kept as
     * XML children.
     */
    private Vector listenerplugins = new Vector();

    /**
     * Wires the blacklist and the match list so that each entry added or removed also becomes or
     * stops being an XML child; match entries are also registered with the plugin's per-program
     * rule lookup.
     */
    Rule() {
        mBlackList.addListener(new ProgramDescList.Listener() {
            public void addedEntry(ProgramDesc pd) {
                xmlAddChild(pd);
            }

            public void removeEntry(ProgramDesc pd) {
                xmlRemoveChild(pd);
            }
        });
        matches.addListener(new ProgramDescList.Listener() {
            public void addedEntry(ProgramDesc pd) {
                xmlAddChild(pd);
                DalnoVan.getInstance().registerRuleForProgram(pd, Rule.this);
            }

            public void removeEntry(ProgramDesc pd) {
                xmlRemoveChild(pd);
                DalnoVan.getInstance().unregisterRuleForProgram(pd, Rule.this);
            }
        });
    }

   /**
    * Gibt zurück, ob das übergebene Program zu dieser Regel gehört
    * @param program das Program, das überprüft werden soll
    * @return true, falls regel gilt, ansonsten false
    */
   public boolean contains(Program program) {
       return contains(new ProgramDesc(program));
   }

   /**
    * Gibt zurück, ob die Beschreibung des übergebene Programms zu dieser Regel gehört
    * @param program die Beschreibung des Programms, das überprüft werden soll
    * @return true, falls regel gilt, ansonsten false
    */
   public boolean contains(ProgramDesc program) {
       // The blacklist wins: a program that is both matched and blacklisted gives false.
       if (mBlackList.contains(program))
               return false;
       else if (matches.contains(program))
               return true;
       return false;
   }

    /**
     * Returns early on an unchanged mode, so setting the same mode never causes a remark;
     * otherwise the change is saved, all marks are resynced and listeners are told.
     */
    public void setMode(int mode) {
        if (this.mode == mode)
            return;
        this.mode = mode;
        xmlSetChanged();
        updateMarker(false, null);
        fireChangedRule();
    }

    /**
     * Syncs a single description: doMark is true when it is matched, not blacklisted and not
     * suppressed, and the plugin is only called when that differs from marker membership; marker
     * itself is not edited here.
     */
    void updateMarker(ProgramDesc pd) {
        if (mode == Rule.MODE_ACTIVMARK) {
            DalnoVan plugin = DalnoVan.getInstance();
            boolean doMark =  (matches.contains(pd))
                && (!mBlackList.contains(pd))
                && (!pd.getSupressMark());
            if (marker.contains(pd)) {
                if (!doMark) plugin.unmark(pd, this);
            } else {
                if (doMark) plugin.mark(pd, this);
            }
        } else if (mode == Rule.MODE_ACTIVHIDE) {
            DalnoVan plugin = DalnoVan.getInstance();
            // Hiding uses the same conditions as marking, including the mark suppression flag.
            boolean doHide =
                (matches.contains(pd))
                && (!mBlackList.contains(pd))
                && (!pd.getSupressMark());
            if (hider.contains(pd)) {
                if (!doHide) plugin.unhide(pd, this);
            } else {
                if (doHide) plugin.hide(pd, this);
            }
        }
    }

    /**
     * Full resync: first drops every mark or hide that the current mode no longer allows, then
     * rebuilds the active list from matches minus blacklist and applies only the difference. The
     * optional stream only gets a trace line.
     */
    synchronized void updateMarker(boolean debug, ByteArrayOutputStream baos) {
        if (baos != null) {
            try {
                baos.write(("update marker for " + getTitle() + "\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DalnoVan plugin = DalnoVan.getInstance();
        if (mode != MODE_ACTIVMARK
            && marker.size() > 0) {
            // Iterates a copy because unmark calls can change the list while the loop runs. In
            // debug mode a description that reload reports as changed is unmarked a second time.
            Iterator it = new Vector(marker.data).iterator();
            while (it.hasNext()) {
                ProgramDesc pd = (ProgramDesc) it.next();
                plugin.unmark(pd, this);
                if (debug) {
                    if (pd.reload()) {
                        plugin.unmark(pd, this);
                    }
                }
            }
        }

        if (mode != MODE_ACTIVHIDE
            && hider.size() > 0) {
            Iterator it = new Vector(hider.data).iterator();
            while (it.hasNext()) {
                ProgramDesc pd = (ProgramDesc) it.next();
                plugin.unhide(pd, this);
                if (debug) {
                    if (pd.reload()) {
                        plugin.unhide(pd, this);
                    }
                }
            }
        }

        // Example: old marker {A,B}, matches {B,C}, empty blacklist; the new marker is {B,C}, B is
        // found and taken out of oldmarker, C is newly marked, and A, still left in oldmarker, is
        // unmarked below.
        if (mode == Rule.MODE_ACTIVMARK) {
            ProgramDescList oldmarker = marker;
            marker = new ProgramDescList(this, matches);
            marker.removeAll(mBlackList);
            Iterator markerIt = new Vector(marker.data).iterator();
            while (markerIt.hasNext()) {
                ProgramDesc pd = (ProgramDesc) markerIt.next();
                if (debug) pd.reload();
                // Descriptions with their mark suppressed are dropped from the new list, and so
                // they end up unmarked if they were in oldmarker.
                if ((mode != Rule.MODE_ACTIVMARK)
                    || pd.getSupressMark())
                    marker.remove(pd);
                else {
                    int index = oldmarker.indexOf(pd);
                    if (index < 0)
                        plugin.mark(pd, this);
                    else
                        oldmarker.remove(index);
                }
            }

            // Whatever is left in oldmarker was marked before but is no longer wanted.
            markerIt = oldmarker.iterator();
            while (markerIt.hasNext()) {
                ProgramDesc pd = (ProgramDesc) markerIt.next();
                plugin.unmark(pd, this);
            }
        } else if (mode == Rule.MODE_ACTIVHIDE) {
            // Same difference pass as for marking, applied to hidden programs.
            ProgramDescList oldhider = hider;
            hider = new ProgramDescList(this, matches);
            hider.removeAll(mBlackList);
            Iterator hiderIt = new Vector(hider.data).iterator();
            while (hiderIt.hasNext()) {
                ProgramDesc pd = (ProgramDesc) hiderIt.next();
                if (debug) pd.reload();
                if ((mode != Rule.MODE_ACTIVHIDE)
                    || pd.getSupressMark())
                    hider.remove(pd);
                else {
                    int index = oldhider.indexOf(pd);
                    if (index < 0)
                        plugin.hide(pd, this);
                    else
                        oldhider.remove(index);
                }
            }

            hiderIt = oldhider.iterator();
            while (hiderIt.hasNext()) {
                ProgramDesc pd = (ProgramDesc) hiderIt.next();
                plugin.unhide(pd, this);
            }
        }
    }

    void removeAllMatches() {
        matches.clear();
    }

    /**
     * Replaces all matches at once. realnew keeps only programs not matched before, so targets get
     * just the new ones; e.g. matches {A,B} and newMatches [B,C] send only [C], and A is dropped.
     */
    protected void setMatches(ArrayList newMatches) {

        Vector matchDescs = new Vector();
        Vector realnew = new Vector();
        for (int i=0; i<newMatches.size(); i++) {
            ProgramDesc pd = new MatchProgramDesc((Program)newMatches.get(i));
            matchDescs.add(pd);
            if (!matches.contains(pd)) realnew.add(newMatches.get(i));
        }
        removeAllMatches();
        matches.addAll(matchDescs);

        // Resyncs marks only after the list has been swapped completely.
        updateMarker(false, null);
        
        Program[] newprogs = (Program[]) realnew.toArray(new Program[realnew.size()]);
        
        Iterator it = new Vector(listenerplugins).iterator();
        while (it.hasNext()) {
            ProgramReceiveTargetDesc pa = (ProgramReceiveTargetDesc) it.next();
            pa.receivePrograms(newprogs);
        }
    }
    
    private void setNewMatchToPlugins(ProgramDesc pd) {
    }

    /**
     * Wraps the program in a MatchProgramDesc, so it is stored under the "m" tag.
     */
    protected ProgramDesc addMatch(Program program) {
        return addMatch(new MatchProgramDesc(program));
    }
    
    /**
     * An equal description already in matches is returned as is, so adding twice keeps one entry
     * and causes no second mark or notification.
     */
    protected ProgramDesc addMatch(ProgramDesc progdesc) {
        int index = matches.indexOf(progdesc);
        if (index >= 0)
            return matches.get(index);
        DalnoVan.mLog.info("TMark: add match to Rule \"" + getTitle() + "\": "
            + progdesc.getDateString() + " " + progdesc.getTimeString() + " " + progdesc.getTitle());

        matches.add(progdesc);
        xmlAddChild(progdesc);
        // Blacklisted programs are stored as matches but neither marked nor hidden.
        if (!mBlackList.contains(progdesc)) {
            if (mode == Rule.MODE_ACTIVMARK) {
                DalnoVan plugin = DalnoVan.getInstance();
                marker.add(progdesc);
                plugin.mark(progdesc, this);
            } else if (mode == Rule.MODE_ACTIVHIDE) {
                DalnoVan plugin = DalnoVan.getInstance();
                hider.add(progdesc);
                plugin.hide(progdesc, this);
            }
        }
        updateMarker(progdesc);
        // Targets and the plugin are sent only this one program, not the whole match list.
        Program[] newprogs = new Program[]{progdesc.getProgramSilent()};
        Iterator it = new Vector(listenerplugins).iterator();
        while (it.hasNext()) {
            ProgramReceiveTargetDesc pa = (ProgramReceiveTargetDesc) it.next();
            pa.receivePrograms(newprogs);
        }
        DalnoVan.getInstance().fireRuleProgramRelationChanged(this, progdesc.getProgramSilent());
        return progdesc;
    }

    protected boolean removeMatch(Program program) {
        return removeMatch(new ProgramDesc(program));
    }

    /**
     * Returns false when nothing equal is matched; otherwise the stored instance is looked up by
     * index so that the list, the XML child and the plugin calls all use the object held in the
     * list.
     */
    protected boolean removeMatch(ProgramDesc program) {
        int index = matches.indexOf(program);
        if (index < 0)
            return false;
        DalnoVan.mLog.info("TMark: remove match from Rule \"" + getTitle() + "\": "
            + program.getDateString() + " " + program.getTimeString() + " " + program.getTitle());

        ProgramDesc pd = matches.get(index);
        matches.remove(pd);
        xmlRemoveChild(pd);
        if (mode == Rule.MODE_ACTIVMARK) {
            DalnoVan plugin = DalnoVan.getInstance();
            marker.remove(pd);
            plugin.unmark(pd, this);
        } else if (mode == Rule.MODE_ACTIVHIDE) {
            DalnoVan plugin = DalnoVan.getInstance();
            hider.remove(pd);
            plugin.unhide(pd, this);
        }
        updateMarker(pd);
        DalnoVan.getInstance().fireRuleProgramRelationChanged(this, program.getProgramSilent());
        return true;
    }

    /**
        * Gibt alle Programme zurück, die von dieser Regel betroffen sind.
        * @return Array mit allen Programmen
        */
    public Program[] getMatches() {
        Program[] result = new Program[matches.size()];
        for (int i=0; i<result.length;i++) {
            result[i] = (matches.get(i)).getProgramSilent();
        }
        
        return result;
    }

    protected Enumeration getMatchesEnum() {
        return matches.elements();
    }

    /**
     * Writes mode and title as attributes after the superclass export.
     */
    public synchronized void xmlExport() {
        super.xmlExport();
        setAttr("mode", Integer.toString(mode));
        setAttr("title", mTitle);
    }

    protected void init() {

        // do nothing;
    }

    /**
     * lockobj must be a DalnoVan.ImportRef. The field is set to MODE_NONE first so that the final
     * setMode sees a change and runs the full resync; the local mode shadows the field.
     */
    public void xmlImport(Object lockobj) {
        DalnoVan.ImportRef ir = (DalnoVan.ImportRef) lockobj;
        super.xmlImport(ir.plugin());

        mode = Rule.MODE_NONE;
        // A missing attribute gives MODE_ACTIVMARK. Example: stored 18 becomes 36; if the import
        // is not active, 36 & 0xffdf leaves MODE_MARK 4.
        int mode = getIntAttr("mode", Rule.MODE_ACTIVMARK);

        if (mode == Rule.MODE_OLDMARK)
            mode = Rule.MODE_ACTIVMARK;
        mTitle = getAttr("title");

        pluginTreeNode = null;

        // Children are sorted by type; adding to matches also triggers the match list listener and
        // its registration with the plugin.
        Iterator it = xmlGetChildren().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof SuppressProgramDesc) {
                SuppressProgramDesc spd = (SuppressProgramDesc)o;
                mBlackList.add(spd);
            } else if (o instanceof MatchProgramDesc) {
                MatchProgramDesc mpd = (MatchProgramDesc)o;
                matches.add(mpd);

            } else if (o instanceof ProgramReceiveTargetDesc) {
            	ProgramReceiveTargetDesc target = (ProgramReceiveTargetDesc)o;
            	listenerplugins.add(target);
            }
        }
        if (ir.activ())
            mode |= MODE_ACTIV;
        else
            mode &= MODE_NOTACTIV_MASK;
        setMode(mode);
    }

    /**
     * An equal title changes nothing. Otherwise the cached tree node is dropped so it is rebuilt
     * with the new title.
     */
    public void setTitle(String title) {
        if (mTitle.equals(title))
            return;

        mTitle = title;
        pluginTreeNode = null;
        fireChangedRule();
        // A rule in a tree is taken out with its matches kept and added to the same parent again;
        // the mode saved before that is then set again, and setMode acts only if it differs.
        if (parent != null) {
            int mode = getMode();
            RuleNode p = parent;
            remove(true);
            p.add(this);
            setMode(mode);
        }
    }

    public String getTitle() {
        return mTitle;
    }
    public abstract RuleConfig getConfig(Object config);


    public RuleNode getParent() {
        return parent;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Appends the programs of matches minus blacklist, in match order.
     */
    public void copyProgramsTo(Vector ruleprograms) {
        ProgramDescList programs = new ProgramDescList(matches);
        programs.removeAll(mBlackList);
        int size = programs.size();
        for (int i=0; i<size; i++) {
            ProgramDesc pd = programs.get(i);
            ruleprograms.add(pd.getProgramSilent());
        }
    }

    /**
     * Maps each non-blacklisted program to this rule; filling one map from several rules lets a
     * later rule replace an earlier one for the same program.
     */
    public void copyProgramsTo(HashMap ruleprograms) {
        Iterator it = new Vector(matches.data).iterator();
        while (it.hasNext()) {
            Object o = it.next();
            Program p = ((ProgramDesc)o).getProgramSilent();

            if (!(mBlackList.contains(o)))
                ruleprograms.put(p, this);
        }
    }

    public void addBlackList(Program program) {
    	addBlackList(new SuppressProgramDesc(program));
    }
    
    /**
     * Only a matched program that is not blacklisted yet is blacklisted. The blacklist listener
     * turns it into an XML child.
     */
    public void addBlackList(SuppressProgramDesc program) {
        if (mBlackList.contains(program))
            return;
        if (!matches.contains(program))
            return;
        mBlackList.add(program);
        DalnoVan plugin = DalnoVan.getInstance();
        if (mode == Rule.MODE_ACTIVMARK) {
            plugin.unmark(program, this);
        }

        plugin.blacklist(program, this);
    }

    /**
     * Only an entry that is blacklisted is removed. In mark mode the program is marked again if it
     * is still matched.
     */
    public void removeBlackList(ProgramDesc program) {
        if (!mBlackList.contains(program))
            return;
        mBlackList.remove(program);
        xmlRemoveChild(program);
        DalnoVan plugin = DalnoVan.getInstance();
        if (mode == Rule.MODE_ACTIVMARK) {
            if (matches.contains(program)) {
                plugin.mark(program, this);
            }
        }

        plugin.unblacklist(program, this);
    }

    public void updateMatches() {
    }

    /**
     * Only in mark mode: the first pass runs with the plain MODE_MARK value and unmarks everything
     * in marker, and the second pass marks it all again. Writing the field directly skips setMode,
     * so no listener is told and no XML change is recorded.
     */
    public void remarkMatches(boolean debug, ByteArrayOutputStream baos) {
        if (mode == Rule.MODE_ACTIVMARK) {
            mode = MODE_MARK;
            updateMarker(debug, baos);
            mode = MODE_ACTIVMARK;
            updateMarker(debug, baos);
        }
    }


    /**
     * Gives null during shutdown; otherwise a node labelled with the title.
     */
    public PluginTreeNode createPluginTreeNode() {
        if (DalnoVan.shutdown)
            return null;
        return new PluginTreeNode(getTitle());
    }

    /**
     * Reuses the cached node by clearing its children. Only in mark mode does it get the
     * non-blacklisted programs that are not null. Runtime errors are reported and not thrown.
     */
    public void updatePluginTreeNode() {
        if (DalnoVan.shutdown)
            return;
        try {
            if (pluginTreeNode == null)
                pluginTreeNode = createPluginTreeNode();
            else
                pluginTreeNode.removeAllChildren();
            if (mode == Rule.MODE_ACTIVMARK) {
                Iterator it = new Vector(matches.getVector()).iterator();
                while (it.hasNext()) {
                    ProgramDesc pd = (ProgramDesc) it.next();
                    if (!(mBlackList.contains(pd))) {
                        Program p = pd.getProgramSilent();
                        if (p != null)
                            pluginTreeNode.addProgram(p);
                    }
                }
                pluginTreeNode.update();
            }
        }
        catch (RuntimeException re) {
            ErrorHandler.handle("error while updateing the plugin tree", re);
            re.printStackTrace();
        }
    }

    /**
     * Builds the node on first use and refreshes the parent too, so a rule with no cached node
     * needs a non-null parent.
     */
    PluginTreeNode getPluginTreeNode() {
        if (pluginTreeNode == null) {
            updatePluginTreeNode();
            parent.updatePluginTreeNode();
        }
        return pluginTreeNode;
    }

    public abstract boolean canMerge(Rule other);
    public abstract void merge(Rule other);

    /**
     * These four keep marker and hider free of duplicates and never call the plugin.
     */
    public void setUnmarked(ProgramDesc pd) {
        marker.remove(pd);
    }
    public void setMarked(ProgramDesc pd) {
        if (!marker.contains(pd))
            marker.add(pd);
    }

    public void setUnhide(ProgramDesc pd) {
        hider.remove(pd);
    }
    public void setHide(ProgramDesc pd) {
        if (!hider.contains(pd))
            hider.add(pd);
    }

    /**
     * Replaces all targets and their XML children. A target not equal to any previous one receives
     * the full current match list once, and that list is fetched at most once.
     */
    public void setListenerTargets(ProgramReceiveTargetDesc[] pas) {
    	ProgramReceiveTargetDesc[] orgPlugins = getListenerTargets(); 
        xmlRemoveChildren(listenerplugins.elements());
        listenerplugins.clear();
        Program[] matches = null;
        for (int i=0; i<pas.length; i++) {
        	listenerplugins.add(pas[i]);
			boolean found = false;
			for (int j = 0; !found && j < orgPlugins.length; j++) {
				found |= pas[i].equals(orgPlugins[j]);
			}
        	if (!found) {
        		if (matches == null) {
        			matches = getMatches();
        		}
        		pas[i].receivePrograms(matches);
        	}
        }
        xmlAddAllChildren(listenerplugins);
    }
    
    public ProgramReceiveTargetDesc[] getListenerTargets() {
        return (ProgramReceiveTargetDesc[]) listenerplugins.toArray(new ProgramReceiveTargetDesc[listenerplugins.size()]);
    }
    
    public String[] getListenerTargetIds() {
    	String[] result = new String[listenerplugins.size()];
    	for (int i = 0; i < listenerplugins.size(); i++) {
    		result[i] = ((ProgramReceiveTargetDesc)listenerplugins.get(i)).getId();
    	}
    	return result;    	
    }

    /**
     * Walks up the parents until root, which is left out, putting "/title" in front each time;
     * e.g. root, then "News", then "Late" gives "/News/Late". If root is not an ancestor, the walk
     * runs to the top.
     */
    public String getPath(RuleNode root) {
        StringBuffer sb = new StringBuffer();

        Rule anchor = this;
        while ((anchor != null) && (anchor != root)) {
            sb.insert(0, "/" + anchor.getTitle());
            anchor = anchor.parent;
        }

        return sb.toString();
    }

    public Rule getChildByPath(String path) {
        return getChildByPath(path.split("/"));
    }

    /**
     * A plain rule has no children, so only an empty array gives back this rule. "".split("/")
     * gives one empty element, so the empty string gives null.
     */
    public Rule getChildByPath(String[] path) {
        if (path.length != 0)
            return null;
        return this;
    }

    /**
     * A null rule gives DalnoVan.root, a RuleNode is its own insert parent, and any other rule
     * gives its parent.
     */
    public static RuleNode getInsertParent(Rule rule) {
        if (rule == null)
            return DalnoVan.root;
        if (rule instanceof RuleNode)
            return (RuleNode) rule;
        return rule.getParent();
    }
}
