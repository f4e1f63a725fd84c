/*
 * DataDTO has one field per property name, each holding a small class with that property's values;
 * code carries the reply status.
 */
package com.talmerex.libext.bean;

/**
 * Get_prop reply: {"code": 0, "data": {the properties asked for by propName}}
 */
public class DevicePropBean {
    public int code;
    public DataDTO data;

    /**
     * Each field is named after its property key in the reply.
     */
    public static class DataDTO {
        public SystemStreamDTO System_Stream;
        public SystemVersionDTO System_Version;
        public RobrtStateBatteryDTO RobrtState_battery;
        public RobrtStateBasicDTO RobrtState_basic;
        public RobotInfoDTO Robot_Info;
    }

    /**
     * One stream entry: its type, its path and its name, all as strings.
     */
    public static class SystemStreamDTO {
        public String type;
        public String path;
        public String name;
    }

    public static class SystemVersionDTO {
        public String sdk_version;
    }

    /**
     * A single int holding the battery level as the robot reports it, with no range enforced here.
     */
    public static class RobrtStateBatteryDTO {
        public int level;
    }

    /**
     * basic: posture (-1 unknown), gait_state, control_mode and body_height of the robot
     */
    public static class RobrtStateBasicDTO {
        public int basic;
        public int gait_state;
        public int control_mode;
        public int body_height;
    }

    public static class RobotInfoDTO {
        public String type;
    }
}
