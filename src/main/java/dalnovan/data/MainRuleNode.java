/*
 * The root of the rule tree, exported under the tag "rule". It also keeps two default rule nodes,
 * a positive and a negative one. Each default is saved as a path relative to this root in the
 * pnode and nnode attributes and is looked up again by that path on import. Its plugin tree node
 * is the plugin's own root node.
 */
package dalnovan.data;

import devplugin.PluginTreeNode;

import dalnovan.DalnoVan;

import util.ui.Localizer;

public class MainRuleNode extends RuleNode {

    private static final Localizer mLocalizer = Localizer.getLocalizerFor(DalnoVan.class);
    
    private RuleNode defaultPositivNode=null, defaultNegativNode=null;
    
    public MainRuleNode() {
        
    }
    
    /**
     * Adds two new child rules, titled favorites and garbage, and makes them the positive and
     * negative defaults.
     */
    public void initDefaultNodes() {
        
        RuleNode fav=new RuleNode();
        fav.setTitle(mLocalizer.msg("favoritesRuleName","favorites"));
        add(fav);
        defaultPositivNode=fav;
        RuleNode garb=new RuleNode();
        garb.setTitle(mLocalizer.msg("garbageRuleName","garbage"));
        add(garb);
        defaultNegativNode=garb;
    }

    protected String xmlGetName() throws ClassWithoutTagName {
        return "rule";
    }


    /**
     * During shutdown there is no tree node; otherwise the plugin's root node is used, so this
     * rule appears as the root of the plugin tree.
     */
    public PluginTreeNode createPluginTreeNode() {
        if (DalnoVan.shutdown) return null;
        return DalnoVan.getInstance().getRootNode();
    }


    /**
     * A missing attribute, an unresolvable path, or a path that leads to something other than a
     * RuleNode makes this root the default.
     */
    public void xmlImport(Object lockObj) {
        super.xmlImport(lockObj);
        String pnode=getAttr("pnode");
        if (pnode!=null) {
            Rule n=getChildByPath(pnode);
            if (n!=null && n instanceof RuleNode) {
                defaultPositivNode=(RuleNode)n;
            }
            else {
                defaultPositivNode=this;
            }
        } else {
            defaultPositivNode=this;
            
        }
       
        
        
        String nnode=getAttr("nnode");
        if (nnode!=null) {
            Rule n=getChildByPath(nnode);
            if (n!=null && n instanceof RuleNode) {
                defaultNegativNode=(RuleNode)n;
            }
            else {
                defaultNegativNode=this;
            }
        } else {
            defaultNegativNode=this;
        }
    }
    
    /**
     * The path attributes are set before the inherited export runs, so they are already in place
     * when it does.
     */
    public synchronized void xmlExport() {
        if (defaultPositivNode!=null) 
            setAttr("pnode",defaultPositivNode.getPath(this));
        else
            setAttr("pnode",null);
        if (defaultNegativNode!=null)   
            setAttr("nnode",defaultNegativNode.getPath(this));
        else
            setAttr("nnode",null);
        
        super.xmlExport();
    }
    
    public RuleNode getDefaultPositivNode() {
        return defaultPositivNode;
    }
    
    public RuleNode getDefaultNegativNode() {
        return defaultNegativNode;
    }
    
  
    /**
     * Both the old and the new default are notified, so each can update how it reflects being the
     * default or no longer being it.
     */
    public void setDefaultNegativNode(RuleNode rule) {
        RuleNode old=defaultNegativNode;
        defaultNegativNode=rule;
        xmlSetChanged();
        if (old!=null) old.fireChangedRule();
        if (rule!=null) rule.fireChangedRule();
        
    }
    
    public void setDefaultPositivNode(RuleNode rule) {
        RuleNode old=defaultPositivNode;
        defaultPositivNode=rule;
        xmlSetChanged();
        if (old!=null) old.fireChangedRule();
        if (rule!=null) rule.fireChangedRule();
        
    }
}
