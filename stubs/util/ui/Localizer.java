// Stands in for the TV-Browser host: message look-up; this stand-in has no translations.
package util.ui;

public class Localizer {

    private Localizer() {
    }

    public static Localizer getLocalizerFor(Class<?> cls) {
        return new Localizer();
    }

    public String msg(String key, String dflt) {
        return dflt;
    }

    /** dflt with {0} replaced by arg */
    public String msg(String key, String dflt, Object arg) {
        return msg(key, dflt).replace("{0}", String.valueOf(arg));
    }
}
