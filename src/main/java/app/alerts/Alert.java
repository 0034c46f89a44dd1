/*
 * Holds one service alert as seven immutable text fields and decides whether it can be stored.
 * isValid first rejects a missing id, body, timestamp or expiry, then requires both times to parse
 * as UTC ISO text through DateFormats.
 */
package app.alerts;

import android.text.TextUtils;

import app.transit.DateFormats;

import java.text.ParseException;

/**
 * A service alert as pushed and as stored in the alerts table. Times are UTC ISO text
 * ("yyyy-MM-dd'T'HH:mm:ss'Z'"), route is a route short name without leading zeros.
 */
public class Alert {
	public final String id;
	public final String body;
	public final String source;
	public final String timestamp;
	public final String expires;
	public final String route;
	public final String stopCode;

	public Alert(String id, String body, String source, String timestamp, String expires,
			String route, String stopCode) {
		this.id = id;
		this.body = body;
		this.source = source;
		this.timestamp = timestamp;
		this.expires = expires;
		this.route = route;
		this.stopCode = stopCode;
	}

	/**
	 * An alert needs an id and a text, and its time and expiry must be UTC ISO text, since the
	 * alerts table compares them as text.
	 */
	public boolean isValid() {
		// source, route and stopCode are never checked, so they may be null or empty in a valid
		// alert.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(body)
				|| TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(expires))
			return false;

		try {
			DateFormats.parseUtcIso(timestamp);
			DateFormats.parseUtcIso(expires);
		} catch (ParseException e) {
			// A time that fails to parse makes the alert invalid instead of throwing.
			return false;
		}
		return true;
	}
}
