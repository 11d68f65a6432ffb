/*
 * A checked exception with no members or message of its own.
 */
package com.obbelia.badgeview;

public class ShortcutBadgeException extends Exception {
}
