/*
 * Source of a hint URL that listeners can register with for changes.
 */
package selrenex.tvbutilities.help;

import java.net.URL;

public interface HintTarget {

	public void addHintTargetListener(HintTargetListener l);

	public void removeHintTargetListener(HintTargetListener l);

	public URL getHintTargetUrl();

}
