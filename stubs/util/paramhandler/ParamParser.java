// Stands in for the TV-Browser host: fills a program into a text with {parameter}s.
package util.paramhandler;

import devplugin.Program;
import devplugin.ProgramFieldType;

public class ParamParser {

    /** The parameters with their descriptions, as the help dialog lists them. */
    static final String[][] PARAMS = {
        { "title", "title of the program" },
        { "channel_name", "name of the channel" },
        { "start_time", "start time (hh:mm)" },
        { "end_time", "end time (hh:mm)" },
        { "start_day", "day of the month of the start" },
        { "start_month", "month of the start" },
        { "start_year", "year of the start" },
        { "length_minutes", "length in minutes" },
        { "episode", "episode" },
        { "short_info", "short description" },
        { "genre", "genre" },
    };

    private String error;

    /** The format with its parameters filled in, null on error. */
    public String analyse(String format, Program p) {
        error = null;
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c == '\\' && i + 1 < format.length() && (format.charAt(i + 1) == 'n' || format.charAt(i + 1) == '\\')) {
                out.append(format.charAt(i + 1) == 'n' ? '\n' : '\\');
                i += 2;
            } else if (c == '{') {
                int end = format.indexOf('}', i);
                int next = format.indexOf('{', i + 1);
                if (end < 0 || (next >= 0 && next < end)) {
                    error = "Missing } for the { at position " + (i + 1);
                    return null;
                }
                String name = format.substring(i + 1, end).trim();
                String value = value(name, p);
                if (value == null) {
                    error = "Unknown parameter {" + name + "} at position " + (i + 1);
                    return null;
                }
                out.append(value);
                i = end + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /**
     * Only the names in PARAMS give a value. Text with function calls such as isset or
     * leadingzero, which TV-Browser's parser evaluates, reaches the default case here. It then
     * gives null, so analyse reports an unknown parameter.
     */
    private static String value(String name, Program p) {
        int end = p.getStartTime() + p.getLength();
        switch (name) {
        case "title": return p.getTitle();
        case "channel_name": return p.getChannel().getName();
        case "start_time": return time(p.getStartTime());
        case "end_time": return time(end);
        case "start_day": return Integer.toString(p.getDate().getDayOfMonth());
        case "start_month": return Integer.toString(p.getDate().getMonth());
        case "start_year": return Integer.toString(p.getDate().getYear());
        case "length_minutes": return Integer.toString(p.getLength());
        case "episode": return text(p, ProgramFieldType.EPISODE_TYPE);
        case "short_info": return text(p, ProgramFieldType.SHORT_DESCRIPTION_TYPE);
        case "genre": return text(p, ProgramFieldType.GENRE_TYPE);
        default: return null;
        }
    }

    private static String text(Program p, ProgramFieldType type) {
        String s = p.getTextField(type);
        return s == null ? "" : s;
    }

    private static String time(int minutes) {
        minutes %= 24 * 60;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    public boolean hasErrors() {
        return error != null;
    }

    public String getErrorString() {
        return error == null ? "" : error;
    }
}
