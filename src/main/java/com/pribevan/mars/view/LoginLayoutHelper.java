/*
 * Re-skins login screens by swapping logo and button images on a layout that is already inflated,
 * resolving view ids and drawable names at runtime through UjTools.GetResourceId.
 * applyLayoutByName picks an apply method by layout name, but each case acts only when the company
 * is "up"; for any other company nothing changes, and an unknown name is only logged. Each apply
 * method sets the logo with setImageResource and the buttons with setBackgroundResource. The
 * layout it is given must therefore contain every id that method touches.
 */
package com.pribevan.mars.view;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public class LoginLayoutHelper{
    private static LoginLayoutHelper instance = null;

    /** single instance **/
    public static LoginLayoutHelper getInstance(){
        if (instance == null)
            instance = new LoginLayoutHelper();
        return instance;
    }

    /**
     * Both strings must be non-null: a switch on a null string and company.equals on a null
     * company each throw NullPointerException.
     */
    public void applyLayoutByName(FrameLayout view, String company, String layoutName) {
        switch (layoutName) {
            case "login_main":
                // The second test alone decides the outcome, since "up" never equals "uj": only
                // "up" re-skins, while "uj" or any other value leaves the view untouched.
                if (!company.equals("uj") && company.equals("up")) applyLoginMainLayout(view);
                break;
            case "login_input":
                if (!company.equals("uj") && company.equals("up")) applyLoginInputLayout(view);
                break;
            case "login_quick":
                if (!company.equals("uj") && company.equals("up")) applyLoginQuickLayout(view);
                break;
            case "login_input_quick_modifypassword":
                if (!company.equals("uj") && company.equals("up")) applyModifyPasswordLayout(view);
                break;
            case "login_bind_facebook":
                if (!company.equals("uj") && company.equals("up")) applyBindFacebookLayout(view);
                break;
            case "login_change_account":
                if (!company.equals("uj") && company.equals("up")) applyChangeAccountLayout(view);
                break;
            case "login_clearinfo_alert":
                if (!company.equals("uj") && company.equals("up")) applyClearInfoAlertLayout(view);
                break;
            case "login_success":
                if (!company.equals("uj") && company.equals("up")) applyLoginSuccessLayout(view);
                break;
            default:
                // Unlisted names are only logged and never throw, so callers may pass any layout
                // name.
                UjLog.LogInfo("layout name:" + layoutName + " , not define for Switch UI Language");
        }
    }

    public void applyLoginMainLayout(FrameLayout view) {
        // If the layout has no view with this id, findViewById returns null and the next line
        // throws NullPointerException; the same holds for every lookup below.
        ImageView logo = (ImageView)view.findViewById(UjTools.GetResourceId("id", "logo"));
        // The logo is set as image content, whereas the buttons below get background drawables.
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn_oc = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_login_oc"));
        btn_oc.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_oc"));

        ImageView btn_login_fb = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        btn_login_fb.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));

        ImageView btn_login_pwd = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        btn_login_pwd.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));

        ImageView btn_login_uj = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        // The view with id btn_login_uj receives the email button drawable, not one named after
        // its id.
        btn_login_uj.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    /**
     * The input screen changes only the logo and the single login button.
     */
    public void applyLoginInputLayout(FrameLayout view) {
        ImageView logo = (ImageView)view.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn_login = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_login"));
        btn_login.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login"));
    }

    public void applyLoginQuickLayout(FrameLayout view) {
        ImageView logo = (ImageView)view.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        // The quick login screen has three buttons: start game, change account and modify
        // password.
        ImageView btn_startgame = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btn_startgame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));

        ImageView btn_change_acc = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        btn_change_acc.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));

        ImageView btn_modifypwd_quick = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_modifypwd_quick"));
        btn_modifypwd_quick.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_modifypwd_quick"));
    }

    public void applyModifyPasswordLayout(FrameLayout view) {
        ImageView logo = (ImageView)view.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        // This id carries a uj_ prefix, unlike the other view ids here, and the layout must define
        // it under exactly that name.
        ImageView btn_send_confirm = (ImageView)view.findViewById(UjTools.GetResourceId("id", "uj_btn_send_confirm"));
        btn_send_confirm.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_send_confirm"));
    }

    /**
     * The same views and images as the first three of applyLoginQuickLayout, without the
     * modify-password button.
     */
    public void applyBindFacebookLayout(FrameLayout view) {
        ImageView logo = (ImageView)view.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn_startgame = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btn_startgame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));

        ImageView btn_change_acc = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        btn_change_acc.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
    }

    /**
     * Like applyLoginMainLayout, but with btn_new_quick_login instead of btn_login_oc, and the
     * same email drawable on btn_login_uj.
     */
    public void applyChangeAccountLayout(FrameLayout view) {
        ImageView logo = (ImageView)view.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn_login_fb = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        btn_login_fb.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));

        ImageView btn_login_pwd = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        btn_login_pwd.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));

        ImageView btn_new_quick_login = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_new_quick_login"));
        btn_new_quick_login.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_new_quick_login"));

        ImageView btn_login_uj = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        btn_login_uj.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    /**
     * The alert screen swaps the logo and its confirm and cancel buttons.
     */
    public void applyClearInfoAlertLayout(FrameLayout view) {
        ImageView logo = (ImageView)view.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn_confirm = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_confirm"));
        btn_confirm.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_confirm"));

        ImageView btn_cancel = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_cancel"));
        btn_cancel.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_cancel"));
    }

    /**
     * The success screen has only the logo and the start-game button, both using the same
     * drawables as the quick login screen.
     */
    public void applyLoginSuccessLayout(FrameLayout view) {
        ImageView logo = (ImageView)view.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btn_startgame = (ImageView)view.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btn_startgame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
    }
}
