/*
 * Global settings held as public static fields, some read from string or integer resources through
 * UjTools when the class loads. The static block then sets ENVIRONMENT_TYPE from the Mars_Service
 * resource, replacing the "prod" initializer.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.MarsSettings;
import com.pribevan.mars.core.common.utils.UjTools;

public class MarsDefine extends MarsSettings {
  public static boolean USE_SYSTEM_DATA = true;
  
  /**
   * While this is false, AndroidOperation.SendMessage returns without routing anything.
   */
  public static boolean SendMessages = true;
  
  /**
   * Static initializers run in textual order before the static block, so these resources are read
   * as the class loads.
   */
  public static String VERSION = UjTools.GetStringResource("MarsVersion");
  
  public static int ENABLE_ASK_USERRULE = UjTools.GetIntResource("EnableAskUserRule");
  
  public static int ENABLE_ASK_PRIVACY = 0;
  
  public static int AGREEMENT_COUNTDOWN = 5;
  
  public static String ENVIRONMENT_TYPE = "prod";
  
  public static int USER_RULE_AUTO_UPDATE_TIME = 600;
  
  public static boolean USE_PRIBEVAN_FACEBOOK = false;
  
  public static int CLIENT_SETTING_STATUS = 0;
  
  public static boolean ENABLE_ANOTHER_PROMO_REVIEW_RULE = true;
  
  public static String FAN_PAGE_URL = "";
  
  public static String NEWS_URL = "";
  
  public static String FAQ_URL = "";
  
  public static int FLAG_SET_NICKNAME = 1;
  
  static {
    // Any value without service.example becomes Trunk before the test check runs, so a value
    // containing "test" but not service.example is still Trunk. Only a value containing both gives
    // dev.
    if (!UjTools.GetStringResource("Mars_Service").contains("service.example")) {
      ENVIRONMENT_TYPE = "Trunk";
    } else if (UjTools.GetStringResource("Mars_Service").contains("test")) {
      ENVIRONMENT_TYPE = "dev";
    } else {
      ENVIRONMENT_TYPE = "prod";
    } 
  }
}
