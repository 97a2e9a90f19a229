package dalnovan.data;

/**
 * Masks text for the ISO-8859-1 XML files: markup characters, line breaks and tabs (which an
 * attribute would lose) and characters outside ISO-8859-1 become entities.
 */
public class XmlUtilities {

    public static String maskHtml(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        // The text is walked by code point, so a surrogate pair becomes one entity, e.g. U+1F600
        // gives &#128512;.
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            switch (cp) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default:
                // Other characters up to 0xff, such as é, pass through unchanged.
                if (cp > 0xff || cp == '\n' || cp == '\r' || cp == '\t')
                    sb.append("&#").append(cp).append(';');
                else
                    sb.append((char) cp);
            }
        }
        return sb.toString();
    }
}
