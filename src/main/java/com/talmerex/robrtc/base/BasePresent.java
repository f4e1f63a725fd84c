package com.talmerex.robrtc.base;

/** The presenter of a BaseActivity; screens that need none hand in a plain one. */
public class BasePresent {
}
