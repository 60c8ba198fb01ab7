/*
 * Reads a link suffix from string resources and opens it as an Amazon link, a Google Play link, or
 * a market URI paired with a web URL, trying them in that order according to what AdsSettings
 * reports about the device.
 */
package brasano.fr.makeup.samples.app;

import android.content.Context;
import android.widget.Toast;

public class Market90026 {

	/**
	 * Opens the store page named by this entry's link suffix.
	 * 
	 * @param ctx
	 *            Activity's context
	 */
	public void runIntent(Context ctx) {

		String sublink = ctx.getApplicationContext().getResources().getString(
				R.string.Market90026_sublink);

		if (AdsSettings.isAmazonDevice() == true) { /* amazon */

			String appId = AdsSettings.getAmazonId(sublink);
			if (appId.length() > 0)
				AdsSettings.openLink(ctx, "amzn://apps/" + appId,
						"http://www.amazon.com/gp/mas/dl/" + appId);
			else
				Toast.makeText(ctx, R.string.unable_to_open_market_link,
						Toast.LENGTH_SHORT).show();

		} else if (AdsSettings.isMarketInstalled() == true) {
			// google play
			String appId = AdsSettings.getMarketId(ctx, sublink
				);
			// A null or empty id ends the call silently; only the Amazon branch shows a failure
			// toast.
			if (appId != null && !appId.equals(""))
				AdsSettings.openLink(ctx, appId, appId
					);

		} else { /* web */
			AdsSettings.openLink(ctx, "market://" + sublink, (sublink
					.startsWith("details?") == true || sublink
					.startsWith("developer?") == true) ? "http://play.google.com/store/apps/"
					+ sublink
					: (sublink.startsWith("dev?") == true ? "https://play.google.com/store/apps/"
							+ sublink
							: "http://play.google.com/store/" + sublink));

		}

	}

}
