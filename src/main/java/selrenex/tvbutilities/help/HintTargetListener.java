package selrenex.tvbutilities.help;

import java.net.URL;

/**
 * DefaultHintTarget passes itself as the target argument.
 */
public interface HintTargetListener {

	/**
	 * called by an Object when their HintTarget Target has changed
	 * 
	 * @param target
	 * @param url
	 *            new HintTarget URL
	 */
	public void changedHintTarget(HintTarget target, URL url);

}
