/*
 * Abstract ContentProvider base that gives each thread its own Boolean flag slot.
 */
package brasano.fr.makeup.samples.app;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
	private final ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>();

}
