/*
 * Maps a platform type number to the string resource shown as its menu title and to the drawable
 * name of its badge. The renderers read both through getTitle and getBadgeName, and the static
 * badgeNameFor can also be called with a bare type.
 */
package com.pribevan.mars.view.adapter.item;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * A login/bind platform of the menus. Types are the server's platform ids
 * (JsonNetTaskHandler.menuNameToId): 1 Facebook, 3 GooglePlay, 6 Twitter, 9 UJOneClick, 18 Telephone, 21 GameCenter.
 */
public class PlatformMenuItem {

    /**
     * Not final: changing it changes both title and badge, since each is looked up anew on every
     * call.
     */
    public int type;

    public PlatformMenuItem(int type) {
        this.type = type;
    }

    public String getBadgeName() {
        return badgeNameFor(type);
    }

    public String getTitle() {
        switch (type) {
            case 1:
                return UjTools.GetStringResource("menu_platform_facebook");
            case 3:
                return UjTools.GetStringResource("menu_platform_google");
            case 6:
                return UjTools.GetStringResource("menu_platform_twitter");
            case 9:
                return UjTools.GetStringResource("main_quick_login");
            case 18:
                return UjTools.GetStringResource("menu_platform_telephone");
            case 21:
                return UjTools.GetStringResource("menu_platform_gamecenter");
            default:
                // An unknown type gets an empty title without any resource lookup, while
                // badgeNameFor still gives it a drawable, so such a row shows a badge with no
                // text.
                return "";
        }
    }

    /** Drawable name of the platform's badge; the guest avatar for an unknown type. */
    public static String badgeNameFor(int type) {
        switch (type) {
            case 1:
                return "badge_facebook";
            case 3:
                return "badge_google";
            case 6:
                return "badge_twitter";
            case 9:
                return "badge_oneclick";
            case 18:
                return "badge_telephone";
            case 21:
                return "badge_gamecenter";
            default:
                return "butn_15_01";
        }
    }
}
