/*
 * Opens the store page named by the Market218959_sublink string resource, choosing the link form
 * by device type and by whether a store app is installed. Each branch hands AdsSettings.openLink a
 * primary URI and a web fallback.
 */
package brasano.fr.makeup.samples.app;

import android.content.Context;
import android.widget.Toast;

public class Market218959
{
	/**
	 * Builds a store URI from the sublink resource, plus a web fallback, for
	 * AdsSettings.openLink.
	 */
	public void runIntent( Context context )
	{
		String subLink = context.getApplicationContext().getResources().getString( R.string.Market218959_sublink );

		if ( AdsSettings.isAmazonDevice() ) {
			String amazonPath = AdsSettings.getAmazonId( subLink );

			// An empty id from getAmazonId means no usable link, so a short toast is shown instead
			// of opening anything.
			if ( amazonPath.length() > 0 ) {
				String marketUri = "amzn://apps/" + amazonPath;
				String backupUri = "http://www.amazon.com/gp/mas/dl/" + amazonPath;
				AdsSettings.openLink( context, marketUri, backupUri );
			}
			else
				Toast.makeText( context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT ).show();
		}
		else
		{
			if ( AdsSettings.isMarketInstalled() ) {
				String boundMarketLink = AdsSettings.getMarketId( context, subLink );

				// Nothing happens unless getMarketId yields a non-empty link, which then serves as
				// both primary and fallback.
				if ( boundMarketLink != null && !boundMarketLink.equals( "" ) ) {
					AdsSettings.openLink( context, boundMarketLink, boundMarketLink );
				}
			}
			else
			{
				String marketUri = "market://" + subLink;
				String backupUri;

				// The web fallback path follows the sublink's prefix: details? and developer? go
				// under the apps path, dev? goes under the apps path over https, and anything else
				// goes under the store root.
				if ( subLink.startsWith( "details?" ) || subLink.startsWith( "developer?" ) )
					backupUri = "http://play.google.com/store/apps/" + subLink;
				else
					if ( subLink.startsWith( "dev?" ) )
						backupUri = "https://play.google.com/store/apps/" + subLink;
					else
						backupUri = "http://play.google.com/store/" + subLink;

				AdsSettings.openLink( context, marketUri, backupUri );
			}
		}
	}
}
