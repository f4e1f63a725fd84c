package com.talmerex.libext.bean;

/**
 * Get_config reply: data is the config as a JSON string (see ConfigData)
 */
public class ConfigResultData {
    public String data;
}
