package com.pribevan.mars.view.adapter.item;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * A fan page of the fan page menu. Types are the keys of CodeRegistry.getFanPageUrls() (JsonNetTaskHandler.applyFanPages):
 * 0 NaverCafe, 2 Facebook.
 */
public class FanpageItem {

    /**
     * Key from the fan page urls; only 0 and 2 have a title and an icon.
     */
    public int type;

    public FanpageItem(int type) {
        this.type = type;
    }

    public String getTitle() {
        switch (type) {
            case 0:
                return UjTools.GetStringResource("menu_fanpage_navercafe");
            case 2:
                return UjTools.GetStringResource("menu_fanpage_facebook");
            default:
                // Unknown types get an empty title.
                return "";
        }
    }

    /** Drawable name of the fan page's icon; the guest avatar for an unknown type. */
    public static String iconNameFor(int type) {
        // Keep the cases in step with getTitle.
        switch (type) {
            case 0:
                return "icon_fanpage_navercafe";
            case 2:
                return "icon_fanpage_facebook";
            default:
                return "butn_15_01";
        }
    }
}
