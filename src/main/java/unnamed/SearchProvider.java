package unnamed;

import android.os.Parcelable;

import java.util.List;

/**
 * Classes implementing this interface provide text search.
 */
public interface SearchProvider extends Parcelable {

	/**
	 * Normalize a char sequence before comparing.
	 * @param sequence the char sequence to normalize.
	 * @return the normalized char sequence.
	 */
	CharSequence normalize(CharSequence sequence);

	/**
	 * Return true when the given input matches the implementing instance's search criterion.
	 * @param input a normalized char sequence.
	 * @return true when matching the criterion or false.
	 */
	boolean matches(CharSequence input);

	/**
	 * Called when scanning through a text to find matches.
	 * @param input a normalized char sequence.
	 * @param from start index in the input from which to search for a match.
	 * @param max maximum number of matches to return.
	 * @return a list of the matched ranges.
	 */
	List<IntRange> search(CharSequence input, int from, int max);

}
