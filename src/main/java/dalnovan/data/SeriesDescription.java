/*
 * Keeps, per rule, a list of episode descriptions built from the episode text of the programs that
 * rule matches. updateSeriesList feeds each matched program to updateSeriesListEntry. That method
 * tests the text against regexes built from three editable properties and files the program under
 * an existing or new EpisodeDescription. Those regexes are cached statically for all instances and
 * rebuilt lazily after any property change. Each description in the list is also registered as an
 * XML child of the rule, so list changes go through the rule's xmlAdd/xmlRemove methods.
 */
package dalnovan.data;

import devplugin.Program;
import devplugin.ProgramFieldType;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalnovan.DalnoVan;

import selrenex.tvbutilities.properties.Property;
import selrenex.tvbutilities.properties.StringProperty;

import util.ui.Localizer;

/**
 * This class contains descriptions of series, found in the programs
 * matched by a Rule. The list is created automatically.
 * The state of the series can be changed.
 * That means you can specify a behaviour for episodes of that series
 */

public class SeriesDescription {

    /** Translator */
    private static final Localizer mLocalizer = Localizer.getLocalizerFor(DalnoVan.class);

    /**
     * Holds EpisodeDescription objects; seriesupdated records whether this list has been filled
     * from the rule's matches since creation.
     */
    Vector series = new Vector();
    boolean seriesupdated = false;
    final Rule rule;

    /**
     * Static and shared by every instance, created once by initPropertys; pattern stays null until
     * loadPattern runs and is reset to null by the property listener.
     */
    private static StringProperty idPatternProp = null;
    private static StringProperty titlePatternProp = null;
    private static StringProperty episodePatternProp = null;
    private static EpisodePattern[] pattern = null;

    /**
     * Creates the three properties only on the first call, keyed on idPatternProp being null; the
     * shared listener drops the compiled patterns so the next updateSeriesListEntry recompiles
     * them from the new texts.
     */
    private static void initPropertys(){
        if (idPatternProp==null){
            idPatternProp = new StringProperty(DalnoVan.getProperties(),
                                               "seriesIdPattern",
                                               mLocalizer.msg("seriesIdPattern","([\\d[\\\\/]]*)"));
            titlePatternProp = new StringProperty(DalnoVan.getProperties(),
                                                  "seriesTitlePattern",
                                                  mLocalizer.msg("seriesTitlePattern","'(.*)'\n(.+)"));
            episodePatternProp = new StringProperty(DalnoVan.getProperties(),
                                                    "seriesPattern",
                                                    mLocalizer.msg("seriesPattern","Folge *(ID) *: *(TITLE)\n(ID) *- *(TITLE)\n(ID)\n(TITLE)"));
            Property.Listener pl = new Property.Listener(){
                    public void changedProperty(Property p){
                        pattern = null;
                    }};
            idPatternProp.addListener(pl);
            titlePatternProp.addListener(pl);
            episodePatternProp.addListener(pl);
        }
    }


    /**
     * Creates a new series description list
     */

    SeriesDescription(Rule rule){
        this.rule = rule;
    }


    /**
     * Returns all series descriptions found in all
     * programs matched by the corresponding
     * <code>Rule</code>
     */

    public Vector getSeries(){
        // The list is filled from the rule on the first call while seriesupdated is false; callers
        // get a copy, so changing it does not change this list.
        if (!seriesupdated)
            updateSeriesList();
        return new Vector(series);
    }

    /**
     * Replace the series descriptions.
     */

    public void setSeries(Vector series){
        // Old entries are removed from the rule's XML children before the list is cleared, because
        // removal needs the old elements.
        rule.xmlRemoveChildren(this.series.elements());
        this.series.clear();
        this.series.addAll(series);
        rule.xmlAddAllChildren(this.series);
    }

    /**
     * One compiled episode regex with the group numbers of its id and title captures; a position
     * of -1 means that part is absent.
     */
    static class EpisodePattern {
        Pattern p;
        int idpos;
        int titlepos;
        EpisodePattern(String pattern, int idpos, int titlepos){
            p = Pattern.compile(pattern);
            this.idpos=idpos;
            this.titlepos=titlepos;
        }
    }

    public static StringProperty getIdPattern(){
        initPropertys();
        return idPatternProp;
    }

    public static StringProperty getTitlePattern(){
        initPropertys();
        return titlePatternProp;
    }

    public static StringProperty getEpisodePattern(){
        initPropertys();
        return episodePatternProp;
    }

    private static void loadPattern(){
        initPropertys();
        String idPatternSrc = idPatternProp.get();
        String titlePatternSrc = titlePatternProp.get();
        String linesSrc = episodePatternProp.get();
        // Each property may hold several alternatives, one per line; every line of the episode
        // property is crossed with every id and title alternative.
        String[] idPattern = idPatternSrc.split("\n");
        String[] titlePattern = titlePatternSrc.split("\n");
        String[] lines = linesSrc.split("\n");
        Vector patterns = new Vector();
        // Matches a parenthesised piece with no nested parentheses, so placeholders are numbered
        // in the order they appear among such flat groups.
        Pattern groupfinder = Pattern.compile("(\\([^()]*\\))");
        for (int i=0; i<lines.length; i++){
            String line = lines[i].trim();
            int idgroup=-1;
            int titlegroup=-1;
            Matcher m = groupfinder.matcher(line);
            int gnr = 0;
            // Stops once both placeholders are found; a line with neither placeholder yields no
            // regex.
            while (m.find() && (idgroup<0 || titlegroup<0)){
                gnr++;
                String g = m.group(0);
                if (idgroup<0 && g.equals("(ID)"))
                    idgroup=gnr;
                else if (titlegroup<0 &&  g.equals("(TITLE)"))
                    titlegroup=gnr;
            }
            
            // With the default texts the line "Folge *(ID) *: *(TITLE)" has ID as group 1 and
            // TITLE as group 2, and the two title alternatives give two regexes for this line. The
            // numbers stay valid only when the line's own groups are flat and a substituted
            // pattern adds no groups before the counted one.
            if (idgroup>=0){
                if (titlegroup>=0){
                    for (int idnr=0; idnr<idPattern.length; idnr++){
                        for (int titlenr=0; titlenr<titlePattern.length; titlenr++){
                            String regex = line.replace("(ID)",idPattern[idnr]).replace("(TITLE)", titlePattern[titlenr]);
                            patterns.add(new EpisodePattern(regex, idgroup, titlegroup));
                        }
                    }
                }else{
                    for (int idnr=0; idnr<idPattern.length; idnr++){
                        String regex = line.replace("(ID)",idPattern[idnr]);
                        patterns.add(new EpisodePattern(regex, idgroup, titlegroup));
                    }
                }
            }else if (titlegroup>=0){
                for (int titlenr=0; titlenr<titlePattern.length; titlenr++){
                    String regex = line.replace("(TITLE)", titlePattern[titlenr]);
                    patterns.add(new EpisodePattern(regex, idgroup, titlegroup));
                }
            }
        }
        // An empty array rather than null marks the patterns as loaded, so loadPattern is not
        // repeated for every program.
        if (patterns.size()>0)
            pattern = (EpisodePattern[])patterns.toArray(new EpisodePattern[patterns.size()]);
        else
            pattern = new EpisodePattern[0];
    }

    /**
     * Files one matched program under an episode description; programs that cannot be resolved, or
     * whose episode text fits no pattern, are left out.
     */
    void updateSeriesListEntry(ProgramDesc pd) {
        Program program = pd.getProgramSilent();
        if (program==null)
            return;
        if (pattern==null)
            loadPattern();

        pd.getTextField(ProgramFieldType.EPISODE_TYPE);

        // The episode field is preferred; the original-episode field is used only when the first
        // is missing or blank after trimming.
        String episode = pd.getTextField(ProgramFieldType.EPISODE_TYPE);
        if (episode != null)
            episode = episode.trim();
        if (episode == null || episode.length() == 0) {
            episode = pd
                .getTextField(ProgramFieldType.ORIGINAL_EPISODE_TYPE);
            if (episode != null)
                episode = episode.trim();
        }
        String episodeId = null;
        String episodeTitle = null;
        if (episode != null && episode.length() > 0) {
            // The first regex that matches the whole text wins, so earlier lines of the episode
            // property take priority. For example, "Folge 12: Abc" fails the quoted-title variant
            // but matches the next one, giving id "12" and title "Abc".
            for (int i = 0; i<pattern.length; i++){
                Matcher m = pattern[i].p.matcher(episode);
                if (m.matches()){
                    if (pattern[i].idpos>=0)
                        episodeId=m.group(pattern[i].idpos);
                    if (pattern[i].titlepos>=0)
                        episodeTitle=m.group(pattern[i].titlepos);
                    break;
                }
            }
            if (episodeTitle==null && episodeId==null)
                return;
            Iterator seriesit = series.iterator();
            boolean found = false;
            EpisodeDescription sd = null;
            while (seriesit.hasNext()) {
                sd = (EpisodeDescription)seriesit.next();
                // A missing id or title acts as a wildcard, so the first existing entry agreeing
                // on the parts that were found takes the program.
                if ((episodeTitle==null || sd.hasName(episodeTitle))&&
                    (episodeId==null || sd.hasId(episodeId))) {
                    sd.addProgram(pd);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // A new entry starts with state -1 and is added both to the list and to the rule's
                // XML children.
                sd = new EpisodeDescription(episodeId, episodeTitle, (byte) -1);
                series.add(sd);
                rule.xmlAddChild(sd);
                sd.addProgram(pd);
            }
            // The entry's hide state decides whether this program's mark is suppressed, and the
            // rule's marker is then refreshed.
            pd.setSupressMark(sd.isHideState());
            rule.updateMarker(pd);
        }
    }

    /**
     * Merges an incoming description into the list by comparing its names and ids with those of
     * each existing entry.
     */
    void mergeSeriesListEntry(EpisodeDescription newed) {
        if (!seriesupdated)
            updateSeriesList();
        String episodeId = null;
        String episodeTitle = null;
        Iterator seriesit = series.iterator();
        boolean found = false;
        EpisodeDescription olded = null;
        Vector parialMatches = new Vector();
        while (seriesit.hasNext()) {
            olded = (EpisodeDescription) seriesit.next();
            Vector oldnames = new Vector(olded.names);
            // Starts from the existing names, and the loop adds the unmatched incoming ones, so
            // newnames ends as the union of both lists.
            Vector newnames = new Vector(olded.names);
            int matchedNames=0;
            int unmatchedNames = 0;
            for (int i = 0; i < newed.names.size(); i++){
                String name = (String) newed.names.get(i);
                int index = oldnames.indexOf(name);
                if (index>=0){
                    matchedNames++;
                    oldnames.remove(index);
                }else{
                    unmatchedNames++;
                    newnames.add(name);
                }
            }
            // Existing names that no incoming name consumed also count as unmatched, so the count
            // covers both sides.
            unmatchedNames += oldnames.size();
            
            Vector oldids = new Vector(olded.ids);
            Vector newids = new Vector(olded.ids);
            int matchedIds=0;
            int unmatchedIds = 0;
            for (int i = 0; i < newed.ids.size(); i++){
                String id = (String) newed.ids.get(i);
                int index = oldids.indexOf(id);
                if (index>=0){
                    matchedIds++;
                    oldids.remove(index);
                }else{
                    unmatchedIds++;
                    newids.add(id);
                }
            }
            unmatchedIds += oldids.size();
            
            // An exact match on all names and ids keeps the higher of the two states and ends the
            // merge. Entries that share nothing in a list where either side has values are
            // skipped. For example, old ids [1] and new ids [2] give matchedIds 0 and unmatchedIds
            // 2, so that entry is skipped.
            if (unmatchedNames == 0 && unmatchedIds == 0){
                olded.setState((byte) Math.max(olded.getState(), newed.getState()));
                return;
            }else if (!((matchedIds>0 || unmatchedIds==0) && (matchedNames>0 || unmatchedNames==0))){
                continue;
            }else{
                parialMatches.add(new Object[]{olded, newnames, newids});
            }
        }
        // Only a single partial match is merged, taking the unions and the higher state. Zero or
        // several candidates add the incoming description as a new entry.
        if (parialMatches.size()==1){
            Object[] match = (Object[])parialMatches.get(0);
            olded = (EpisodeDescription)match[0];
            Vector newnames = (Vector)match[1];
            Vector newids = (Vector)match[2];
            olded.setNames((String[])newnames.toArray(new String[newnames.size()]));
            olded.setIds((String[])newids.toArray(new String[newids.size()]));
            olded.setState((byte) Math.max(olded.getState(), newed.getState()));
        }else{
            EpisodeDescription ed = new EpisodeDescription();
            ed.setIds(newed.getIds());
            ed.setNames(newed.getNames());
            ed.setState(newed.getState());
            series.add(ed);
            rule.xmlAddChild(ed);
        }
    }

    /** Update the list of series from all programs
     *  matched by the rule.
     */
    public void updateSeriesList(){
        // Clears every entry's programs first, so running this again rebuilds the assignments
        // instead of adding duplicates.
        Iterator it = series.iterator();
        while (it.hasNext()){
            EpisodeDescription ep = (EpisodeDescription) it.next();
            ep.clearPrograms();
        }
        Enumeration matchenum = rule.getMatchesEnum();
        while(matchenum.hasMoreElements()){
            ProgramDesc pd = (ProgramDesc)matchenum.nextElement();
            updateSeriesListEntry(pd);
        }
        seriesupdated = true;
    }
}
