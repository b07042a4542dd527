package com.pribevan.mars;

import java.util.ArrayList;
import java.util.HashMap;

public class CodeRegistry {
  private static ArrayList<Integer> firstIds = new ArrayList<>();
  
  private static ArrayList<Integer> secondIds = new ArrayList<>();
  
  private static ArrayList<Integer> thirdIds = new ArrayList<>();
  
  private static HashMap<Integer, String> names = new HashMap<>();
  
  public static int version = 2;
  
  public static ArrayList<Integer> getFirstIds() {
    return firstIds;
  }
  
  public static boolean containsFirstId(int id) {
    return firstIds.contains(Integer.valueOf(id));
  }
  
  public static ArrayList<Integer> getSecondIds() {
    return secondIds;
  }
  
  public static boolean containsSecondId(int id) {
    return secondIds.contains(Integer.valueOf(id));
  }
  
  public static ArrayList<Integer> getThirdIds() {
    return thirdIds;
  }
  
  public static boolean containsThirdId(int id) {
    return thirdIds.contains(Integer.valueOf(id));
  }
  
  public static HashMap<Integer, String> getNames() {
    return names;
  }
  
  public static boolean hasName(Integer id) {
    try {
      return !(!names.containsKey(id) || names.get(id) == null || ((String)names.get(id)).isEmpty());
    } catch (NullPointerException nullPointerException) {
      nullPointerException.printStackTrace();
      return false;
    } 
  }
}
