/*
 * Holds an OAuth-style token type and access token as public fields.
 */
package com.obbelia.twitterlog;

public class Authenticated {
	public String token_type;
	public String access_token;
}
