/*
 * Holds a name, a message text and an int color; the fields are public and can still be changed
 * after construction.
 */
package com.talmerex.robrtc.bean;

public class MessageBean {
    public String name;
    public String message;
    public int color;

    public MessageBean(String name, String message,int color) {
        this.name = name;
        this.message = message;
        this.color = color;
    }
}
