/*
 * Sets up the plugin: it creates an AndroidOperation, registers it with MarsMain, records itself
 * as the static instance, and pins the font scale of the context's resources at 1.0 so the system
 * font-size setting does not enlarge text.
 */
package com.pribevan.mars.AndroidJava;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;

public class AndroidPlugin extends PluginBase {
  private static AndroidPlugin _instance;
  
  AndroidOperation _operation = null;
  
  public AndroidPlugin(Activity activity) {
    super(activity);
    this._operation = new AndroidOperation();
    MarsMain.Instance().SetOperation(this._operation);
    _instance = this;
    Configuration configuration = this.GetContext().getResources().getConfiguration();
    configuration.fontScale = 1.0F;
    // On API 24 and below, metrics are rebuilt by hand with scaledDensity equal to density (3.0
    // gives 3.0) and applied through updateConfiguration. Newer versions copy the metrics from a
    // context made with the edited configuration.
    if (Build.VERSION.SDK_INT <= 24) {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      this.GetActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
      this.GetContext().getResources().updateConfiguration(configuration, displayMetrics);
    } else {
      this.GetContext().getResources().getDisplayMetrics().setTo(this.GetContext().createConfigurationContext(configuration).getResources().getDisplayMetrics());
    } 
  }
  
  /**
   * Returns null until a constructor has run; each later construction replaces the stored
   * instance.
   */
  public static AndroidPlugin Instance() {
    return _instance;
  }
}
