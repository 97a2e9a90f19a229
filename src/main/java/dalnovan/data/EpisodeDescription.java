/*
 * Describes one episode through ordered lists of ids and names, an on/off/undefined state, and the
 * programs linked to it. In each list the first entry is the primary one, returned by getId and
 * getName; setId and setName move a value to the front. The first id is also split into text and
 * number parts for comparison, and that result is cached and cleared by every method that changes
 * the ids. The ids, names and state round-trip through the XML attributes id, name and on, while
 * the program list is not exported.
 */
package dalnovan.data;

import java.util.Collections;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpisodeDescription extends XmlNode {
    
    /**
     * Cache for getSplittedId; null means it must be computed again.
     */
    Comparable[] splittedId=null;
    
    
    Vector ids=new Vector(),
           names=new Vector(),
           programs=new Vector();
    
    /**
     * state of the episode. the state is -1(undef),0(off),1(on)
     */
    byte state=-1;

    
    public EpisodeDescription(){
        
    }

    public EpisodeDescription(String id,String name,byte state) {
        if (id!=null) ids.add(id);
        if (name!=null) {
            names.add(name);
            if (name.equals("F\u00fcrchtet euch nicht")) {
                int i=0;
            }
        }
        this.state=state;
    }
    
    /**
     * A null array gives an empty Vector, so setIds(null) and similar calls leave an empty list
     * rather than null.
     */
    private Vector toVector(Object[] src){
        if (src==null) return new Vector();
        Vector result=new Vector();
        for (int i=0;i<src.length;i++)
            result.add(src[i]);
        return result;
    }
    
    public String getId(){
        if (ids!=null && ids.size()>0) return (String)ids.get(0);
        return null;
    }
    
    public String[] getIds(){
		return (String[]) ids.toArray(new String[ids.size()]);
	}

    /**
     * Removing the id first keeps it unique, so setting an id that is already present moves it to
     * the front.
     */
    public void setId(String id){
        splittedId=null;
        ids.remove(id);
        ids.insertElementAt(id,0);
    }
    
    public void addId(String id){
        splittedId=null;
        if (ids.contains(id)==false) ids.add(id);
    }
    
    /**
     * Replaces the whole list, so any duplicates in the array are kept.
     */
    public void setIds(String[] ids){
		this.splittedId=null;
		this.ids=toVector(ids);
	}
	
    /**
     * returns a split of the first id into alternating non-digit and
     * numeric parts, e.g. abc123def -> [abc,123,def].
     * leading 0 of numbers are junked.
     */
    public Comparable[] getSplittedId(){
		// Each pass takes a non-digit run, then a digit run, and the rest goes to the next pass.
		// For example, "abc007def" first gives "abc" and 7; then "def" and an empty digit run,
		// which fails to parse and adds nothing. The result is [abc, 7, def]. A digit run too
		// large for an int also fails to parse and is dropped. Every pass uses up at least one
		// character, so the loop ends.
		if (splittedId==null) {
			if (ids.size()>0) {
				String src=getId();
				Pattern p=Pattern.compile("([^\\d]*)([\\d]*)(.*)");
				Vector result=new Vector();
				while (src.length()>0) {
					Matcher m=p.matcher(src);
					if (m.matches()) {
						String alpha=m.group(1);
						result.add(alpha);
						String number=m.group(2);
						try {
							result.add(new Integer(Integer.parseInt(number)));
						} catch (NumberFormatException e) {
							
						}
						src=m.group(3);
					}
				}
				splittedId=(Comparable[])result.toArray(new Comparable[result.size()]);
			}	
			else splittedId=new Comparable[0] ;
		}
		return splittedId;
		
	}


    public String getName(){
        if (names!=null && names.size()>0) return (String)names.get(0);
        return null;
    }
    
    public String[] getNames(){
		return (String[]) names.toArray(new String[names.size()]);
	}

    
    /**
     * Like setId, this moves an existing name to the front instead of adding it twice.
     */
    public void setName(String name){
        names.remove(name);
        names.insertElementAt(name,0);
    }
    
    
    
    public void addName(String name){
        if (names.contains(name)==false) names.add(name);
    }
    
    public void setNames(String[] names){
		this.names=toVector(names);
    }
	
    
    
    public byte getState(){
        return state;
    }
    
    public void setState(byte s){
        this.state=s;
    }

    /**
     * xml stuff
     */
    public void xmlExport(){
        super.xmlExport();
        setStringArrayAttr("id",ids);
        setStringArrayAttr("name",names);
        setByteAttr("on",state);
    }
    
    public boolean hasName(String episodeTitle) {
		return names.contains(episodeTitle);
	}

	public boolean hasId(String episodeId) {
		return ids.contains(episodeId);
	}

    /**
     * An id or name attribute that is missing gives an empty list through toVector, and a missing
     * on attribute gives -1, the undefined state.
     */
    public void xmlImport(Object lockobj){
        super.xmlImport(lockobj);
        ids=toVector(getStringArrayAttr("id"));
        names=toVector(getStringArrayAttr("name"));
        state=getByteAttr("on",(byte)-1);
    }

    public void removeId(String id) {
        splittedId=null;
        ids.remove(id);
    }
    
    public void removeName(String name){
        names.remove(name);
    }

	/**
	 * Unlike addId, there is no duplicate check here.
	 */
	public void addIds(String[] ids) {
		splittedId=null;
		this.ids.addAll(toVector(ids));
	}
    
	public void addNames(String[] names) {
		this.names.addAll(toVector(names));
	}

    
    /**
     * The lists are new Vectors that hold the same elements; the split-id cache is not copied and
     * is rebuilt when first needed.
     */
    public EpisodeDescription duplicate() {
        EpisodeDescription result=new EpisodeDescription();
        result.ids= (ids!=null) ? new Vector(ids) : new Vector();
        result.names= (names!=null) ? new Vector(names) : new Vector();
        result.state=state;
        result.programs=new Vector(programs);
        return result;
    }
    static ProgramDescTimeComperator ptc=new ProgramDescTimeComperator();
    public void clearPrograms() {
        this.programs.clear();    
    }
    
    /**
     * The list is sorted again after each insertion, so it always stays in the order set by
     * ProgramDescTimeComperator.
     */
    public void addProgram(ProgramDesc pd) {
        programs.add(pd);
        Collections.sort(programs,ptc);
        
    }
    
    /**
     * Returns a copy, so callers cannot change the sorted list.
     */
    public Vector getPrograms() {
        return new Vector(programs);
    }


	/**
	 * True only for state 0; both the undefined state (-1) and 1 count as not hidden.
	 */
	public boolean isHideState() {
		if (state==0) return true;
		return false;
	}

}
