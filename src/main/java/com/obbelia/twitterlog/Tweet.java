/*
 * An empty class with no fields or methods.
 */
package com.obbelia.twitterlog;

public class Tweet {
}
