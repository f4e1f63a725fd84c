/*
 * Nested public-field data holder. The outer object wraps one PatrolDeviceInfo (Type, Command, a
 * Time string and an Items block), and ItemsInfo carries seven floats, two booleans and two ints.
 */
package com.talmerex.robrtc.bean;

public class PatrolDevice {
  public PatrolDeviceInfo PatrolDevice;

  public static class PatrolDeviceInfo {
    public int Type;
    public int Command;
    public String Time;
    public ItemsInfo Items;
  }

  public static class ItemsInfo {
    public float X;
    public float Y;
    public float Z;
    public float Yaw;
    public float Roll;
    public float Pitch;
    public float Time;
    public boolean Auto;
    public int Mode;
    public boolean Sleep;
    public int MotionParam;
  }
}
