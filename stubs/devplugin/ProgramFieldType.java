// Stands in for the TV-Browser host: the text fields a program can have.
package devplugin;

public class ProgramFieldType {

    public static final ProgramFieldType TITLE_TYPE = new ProgramFieldType(1, "Title");
    public static final ProgramFieldType EPISODE_TYPE = new ProgramFieldType(2, "Episode");
    public static final ProgramFieldType ORIGINAL_EPISODE_TYPE = new ProgramFieldType(3, "Original episode");
    public static final ProgramFieldType SHORT_DESCRIPTION_TYPE = new ProgramFieldType(4, "Short description");
    public static final ProgramFieldType DESCRIPTION_TYPE = new ProgramFieldType(5, "Description");
    public static final ProgramFieldType GENRE_TYPE = new ProgramFieldType(6, "Genre");
    public static final ProgramFieldType ACTOR_LIST_TYPE = new ProgramFieldType(7, "Actors");

    /**
     * Only these seven field types exist in this stub, so getTypeForId and getAllTypes know no
     * others. TV-Browser defines many more, such as director and production year.
     */
    private static final ProgramFieldType[] ALL = { TITLE_TYPE, EPISODE_TYPE, ORIGINAL_EPISODE_TYPE,
            SHORT_DESCRIPTION_TYPE, DESCRIPTION_TYPE, GENRE_TYPE, ACTOR_LIST_TYPE };

    private final int id;
    private final String name;

    private ProgramFieldType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getTypeId() { return id; }

    public String getName() { return name; }

    /**
     * Gives the same untranslated name as getName in this stub. TV-Browser returns the name in the
     * user's language.
     */
    public String getLocalizedName() { return name; }

    /** null if unknown */
    public static ProgramFieldType getTypeForId(int id) {
        for (ProgramFieldType t : ALL)
            if (t.id == id) return t;
        return null;
    }

    /** in id order */
    public static ProgramFieldType[] getAllTypes() {
        return ALL.clone();
    }

    public String toString() { return name; }
}
