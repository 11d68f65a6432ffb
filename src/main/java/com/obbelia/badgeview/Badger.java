/*
 * Contract for launcher badge setters: executeBadge applies a count to a component, and
 * getSupportLaunchers lists the launchers it covers.
 */
package com.obbelia.badgeview;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException ;

    public List<String> getSupportLaunchers();
}
