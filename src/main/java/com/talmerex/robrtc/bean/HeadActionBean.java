/*
 * Plain data holder for an action string with a float angle and distance.
 */
package com.talmerex.robrtc.bean;

public class HeadActionBean {
  public String action;
  public float angle;
  public float distance;
}
