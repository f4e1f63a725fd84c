/*
 * Describes one selectable option with a name, an int action, an icon and a selectIcon. Only the
 * select flag can change after construction, and it starts false, so the other four values stay
 * fixed for the object's life.
 */
package com.talmerex.robrtc.bean;

public class StepModeBean {
  private boolean select;
  private String name;
  private int action;
  private int icon;
  private int selectIcon;

  public StepModeBean(String name, int action, int icon, int selectIcon) {
    this.name = name;
    this.action = action;
    this.icon = icon;
    this.selectIcon = selectIcon;
  }

  public void setSelect(boolean select) {
    this.select = select;
  }

  public int getSelectIcon() {
    return selectIcon;
  }

  public boolean isSelect() {
    return select;
  }

  public String getName() {
    return name;
  }

  public int getIcon() {
    return icon;
  }

  public int getAction() {
    return action;
  }
}
