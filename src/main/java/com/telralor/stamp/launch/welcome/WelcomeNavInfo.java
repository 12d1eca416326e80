/*
 * Holds navigation-screen state: the version last marked as seen, which is -1 when none is set,
 * and whether navigation should show. The static keys name the preference entries WelcomeManager
 * stores them under.
 */
package com.telralor.stamp.launch.welcome;

public class WelcomeNavInfo {
    private boolean showNav = false;
    private int version = -1;
    public static String VERSION_KEY = "version";
    public static String SHOW_NAV_KEY = "show_nav";

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isShowNav() {
        return this.showNav;
    }

    public void setShowNav(boolean showNav) {
        this.showNav = showNav;
    }
}
