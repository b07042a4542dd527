package com.pribevan.mars.view.adapter.item;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * An item of the user center / account management menus. Types (JsonNetTaskHandler.menuNameToId):
 * 0 Bind, 1 AccountManagement, 2 News, 3 FanPage, 4 Report, 5 FAQ, 6 ChangePassword, 7 TelephoneVerify, 8 ChangeAccount.
 */
public class UserCenterItem {

    private static final String[] TITLES = {
            "title_bind_account", "title_acc_profile", "menu_news", "title_fan_page", "menu_report",
            "menu_faq", "title_change_pwd", "title_phone_vertify", "main_changeaccount"
    };

    public int itemType;
    public boolean showRight = false;    // show the item's link state on the right of the row

    public UserCenterItem(int itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        if (itemType < 0 || itemType >= TITLES.length) {
            return "";
        }
        return UjTools.GetStringResource(TITLES[itemType]);
    }
}
