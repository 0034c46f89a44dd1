/*
 * Keeps recent search queries as suggestions, stored in query-only mode, under an authority equal
 * to this class's fully qualified name.
 */
package ca.zenvitix.mobile.android.data;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSearchesProvider extends SearchRecentSuggestionsProvider {

	public static final String AUTHORITY = RecentSearchesProvider.class.getName();

	public RecentSearchesProvider() {
		setupSuggestions(AUTHORITY, 
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	}	

	
}
