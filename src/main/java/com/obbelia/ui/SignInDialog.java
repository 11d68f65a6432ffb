/*
 * Declares an empty public class in the UI package, with no members.
 */
package com.obbelia.ui;

public class SignInDialog {
}
