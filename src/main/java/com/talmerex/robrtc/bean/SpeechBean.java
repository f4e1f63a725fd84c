/*
 * Holds taskId, speechResult, gptResult and error as strings. GptResultDTO is a separate nested
 * shape with an action and typed parameters, and nothing here converts between the two.
 */
package com.talmerex.robrtc.bean;

public class SpeechBean {
    public String taskId;
    public String speechResult;
    public String gptResult;
    public String error;

    public static class GptResultDTO {
        public String action;
        public ParametersDTO parameters;

        public static class ParametersDTO {
            public Integer distance;
            public String unit;
            public Integer speed;
            public String direction;
        }
    }
}
