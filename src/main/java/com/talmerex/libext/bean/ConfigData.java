/*
 * Plain public fields that mirror the robot's stream config JSON: a list of named streams, each
 * with video inputs and a single encoded output, with field names matching the JSON keys.
 */
package com.talmerex.libext.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's stream config, {"stream": [{name, video: {input: [...], output}}]}
 */
public class ConfigData {
    public ArrayList<StreamDTO> stream;

    public static class StreamDTO {
        public String name;
        public VideoDTO video;

        public static class VideoDTO {
            /**
             * A stream may list several sources but has only one output.
             */
            public List<InputDTO> input;
            public OutputDTO output;

            public static class InputDTO {
                public String path;
                public String protocol;
                public int fps;
                public String encode_type;
                public int width;
                public int height;
            }

            public static class OutputDTO {
                public String encode_type;
                public int bitrate;
                public int width;
                public int height;
            }
        }
    }
}
