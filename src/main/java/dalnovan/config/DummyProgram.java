/*
 * Gives a fixed sample program for previews: today's date, start at 20:15, 45 minutes long, one
 * shared sample channel, localized texts for a handful of text fields and no marks.
 */
package dalnovan.config;

import devplugin.Channel;
import devplugin.ChannelGroup;
import devplugin.Date;
import devplugin.Marker;
import devplugin.Plugin;
import devplugin.PluginAccess;
import devplugin.Program;
import devplugin.ProgramFieldType;

import util.ui.Localizer;

/**
 * A program with sample values, for the quick info preview of the settings.
 */
public class DummyProgram implements Program {
    private static final Localizer mLocalizer = Localizer.getLocalizerFor(DummyProgram.class);

    private static final Channel CHANNEL = new Channel(new Object(), new ChannelGroup("sample"), "de",
            "sample", mLocalizer.msg("channel", "Sample channel"));

    /**
     * Taken when the object is made, so the date stays the same for the object's life even past
     * midnight.
     */
    private final Date date = Date.getCurrentDate();

    public String getID() {
        return "dummy";
    }

    public Date getDate() {
        return date;
    }

    public int getStartTime() {
        // 20 × 60 + 15 = 1215 minutes after midnight, which is 20:15.
        return 20 * 60 + 15;
    }

    public int getHours() {
        // 1215 / 60 = 20 hours, and getMinutes gives 1215 % 60 = 15.
        return getStartTime() / 60;
    }

    public int getMinutes() {
        return getStartTime() % 60;
    }

    public int getLength() {
        return 45;
    }

    public String getTitle() {
        return mLocalizer.msg("title", "Sample series");
    }

    public Channel getChannel() {
        return CHANNEL;
    }

    public String getTextField(ProgramFieldType type) {
        if (type == ProgramFieldType.TITLE_TYPE) {
            return getTitle();
        } else if (type == ProgramFieldType.EPISODE_TYPE) {
            return mLocalizer.msg("episode", "Folge 12: The sample");
        } else if (type == ProgramFieldType.ORIGINAL_EPISODE_TYPE) {
            return mLocalizer.msg("originalEpisode", "Episode 12: The sample");
        } else if (type == ProgramFieldType.SHORT_DESCRIPTION_TYPE) {
            return mLocalizer.msg("shortDescription", "A short text about this episode.");
        } else if (type == ProgramFieldType.DESCRIPTION_TYPE) {
            return mLocalizer.msg("description",
                    "A longer text about this episode, as a program guide shows it.");
        } else if (type == ProgramFieldType.GENRE_TYPE) {
            return mLocalizer.msg("genre", "Crime");
        } else if (type == ProgramFieldType.ACTOR_LIST_TYPE) {
            return mLocalizer.msg("actors", "Jane Doe, John Doe");
        }
        // Every other field type has no sample text and returns null.
        return null;
    }

    public Marker[] getMarkerArr() {
        return new Marker[0];
    }

    public PluginAccess[] getMarkedByPlugins() {
        return new PluginAccess[0];
    }

    /** The sample is nobody's program: marks are not kept. */
    public void mark(Plugin plugin) {
    }

    public void unmark(Plugin plugin) {
    }

    public boolean isOnAir() {
        return false;
    }

    public String toString() {
        // Minutes below 10 get a leading zero, so 5 minutes would print as "20:05".
        return date + " " + getHours() + ":" + (getMinutes() < 10 ? "0" : "") + getMinutes() + " "
                + CHANNEL.getName() + " " + getTitle();
    }
}
