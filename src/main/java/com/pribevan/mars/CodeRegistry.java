/*
 * Holds process-wide static lists of menu, platform and management ids and a map from id to fan
 * page URL, with lookups by id. The getters return the live collections, so callers fill and
 * change them directly.
 */
package com.pribevan.mars;

import java.util.ArrayList;
import java.util.HashMap;

public class CodeRegistry {
  private static ArrayList<Integer> menuIds = new ArrayList<>();
  
  private static ArrayList<Integer> platformIds = new ArrayList<>();
  
  private static ArrayList<Integer> managementIds = new ArrayList<>();
  
  private static HashMap<Integer, String> fanPageUrls = new HashMap<>();
  
  public static int version = 2;
  
  public static ArrayList<Integer> getMenuIds() {
    return menuIds;
  }
  
  /**
   * The int is autoboxed and matched with equals, so lookups compare values, not object identity.
   */
  public static boolean containsMenuId(int id) {
    return menuIds.contains(id);
  }
  
  public static ArrayList<Integer> getPlatformIds() {
    return platformIds;
  }
  
  public static boolean containsPlatformId(int id) {
    return platformIds.contains(id);
  }
  
  public static ArrayList<Integer> getManagementIds() {
    return managementIds;
  }
  
  public static boolean containsManagementId(int id) {
    return managementIds.contains(id);
  }
  
  public static HashMap<Integer, String> getFanPageUrls() {
    return fanPageUrls;
  }
  
  public static boolean hasFanPageUrl(Integer id) {
    try {
      // True only when the id maps to a non-null, non-empty string; an absent id, a null value or
      // "" each give false.
      return !(!fanPageUrls.containsKey(id) || fanPageUrls.get(id) == null || fanPageUrls.get(id).isEmpty());
    } catch (NullPointerException nullPointerException) {
      nullPointerException.printStackTrace();
      return false;
    } 
  }
}
