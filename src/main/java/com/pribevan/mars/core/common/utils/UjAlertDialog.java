/*
 * Shows one app-wide alert dialog through the singleton from Instance. Create posts the build to
 * the UI thread of MarsMain's activity. It picks the AppCompat dialog on Lollipop and later, or
 * the framework dialog below that, and wires the confirm button, cancel button and back-key cancel
 * to the caller's Event. IsShowing and DoDismiss use the same API-level test to pick which stored
 * dialog to act on. They only ever see the most recently created dialog.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

public class UjAlertDialog {

    /**
     * Chooses the buttons: ConfirmOnly shows just the confirm button, ConfirmWithCancel adds a
     * cancel button.
     */
    public enum Type
    {
        ConfirmOnly,
        ConfirmWithCancel
    }

    /**
     * Callbacks run on the UI thread; OnCancel fires for the cancel button and also when the
     * dialog is cancelled, such as by the back key.
     */
    public interface Event
    {
        void OnConfirm();
        void OnCancel();
    }

    /**
     * Created lazily on the first Instance call and kept in a static field from then on.
     */
    private static UjAlertDialog _instance = null;

    /**
     * Only one of these is used on a given device, chosen by API level, and each Create replaces
     * the previous reference.
     */
    private AlertDialog alertDialogV7 = null;
    private android.app.AlertDialog alertDialog = null;

    public static UjAlertDialog Instance() {
        if (_instance == null) {
            _instance = new UjAlertDialog();
        }

        return _instance;
    }

    /**
     * Defaults to a dialog with both confirm and cancel buttons.
     */
    public void Create(String message, Event listener) {
        Create(message, listener, Type.ConfirmWithCancel);
    }

    public void Create(final String message, final Event listener, final Type type) {
        // The style is read on the calling thread before posting, and the same style is passed to
        // whichever builder is used.
        int style = UjTools.GetAlertDialogStyle();
        // Building and showing happen on the UI thread, so the dialog fields change only after
        // this runnable runs; IsShowing called right after Create can still see the old dialog or
        // null.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MarsMain.Instance().GetActivity(), style);

                    if(type == Type.ConfirmOnly)
                    {
                        dialogBuilder.setMessage(message)
                                    .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            listener.OnConfirm();
                                        }
                                    });
                    }
                    else if(type == Type.ConfirmWithCancel)
                    {
                        dialogBuilder.setMessage(message)
                                    .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            listener.OnConfirm();
                                        }
                                    })
                                    .setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            listener.OnCancel();
                                        }
                                    });
                    }

                    // Cancelable lets the back key close the dialog, and the cancel listener
                    // reports that as OnCancel too, so a listener can get OnCancel without any
                    // button press.
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            listener.OnCancel();
                        }
                    });

                    // The title is set before the icon lookup, so if the package is not found the
                    // dialog keeps its title and only lacks the app icon.
                    try {
                        dialogBuilder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
                        dialogBuilder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                        // Only logs the default activity icon; it does not affect the dialog.
                        UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    alertDialogV7 = dialogBuilder.create();
                    alertDialogV7.show();
                }else{
                    // Same setup as the branch above, using the framework AlertDialog for API
                    // levels below Lollipop.
                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(MarsMain.Instance().GetActivity(), style);

                    if(type == Type.ConfirmOnly)
                    {
                        dialogBuilder.setMessage(message)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        listener.OnConfirm();
                                    }
                                });
                    }
                    else if(type == Type.ConfirmWithCancel)
                    {
                        dialogBuilder.setMessage(message)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        listener.OnConfirm();
                                    }
                                })
                                .setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        listener.OnCancel();
                                    }
                                });
                    }

                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            listener.OnCancel();
                        }
                    });

                    try {
                        dialogBuilder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
                        dialogBuilder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                        UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Returns false when no dialog has been created yet for the branch this API level selects.
     */
    public boolean IsShowing(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (alertDialogV7 != null) {
                return alertDialogV7.isShowing();
            }
        }
        else
        {
            if (alertDialog != null) {
                return alertDialog.isShowing();
            }
        }

        return false;
    }
    /**
     * Does nothing when no dialog has been created yet for this API level.
     */
    public void DoDismiss(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (alertDialogV7 != null) {
                alertDialogV7.dismiss();
            }
        }
        else
        {
            if (alertDialog != null) {
            alertDialog.dismiss();
            }
        }
    }
}
