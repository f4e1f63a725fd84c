/*
 * Builds JSON requests that add, update or remove RTSP video streams in a device's stream
 * configuration, and reads the configuration back through the device's "Get_config" service. The
 * three builders share one shape: a "stream" object carrying an action name from StreamAction,
 * plus a top-level "flush" set to true. They send nothing themselves. queryVideoStream unwraps the
 * service reply in two JSON steps and reports either the stream list or a failure without a
 * reason.
 */
package com.talmerex.libext.manage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmerex.libext.bean.ConfigData;
import com.talmerex.libext.bean.ConfigResultData;
import com.talmerex.libext.utils.PatternUtils;
import com.ixleto.iot.appsdk.libthing.PanelDevice;
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoStreamManage {

    /**
     * Each name becomes an enabled config whose name and single RTSP input path are both that
     * name: ["cam1"] gives
     * {"stream":{"action":"add","config":[{"name":"cam1","enable":true,"video":{"enable":true,"type":"RTSP","input":[{"path":"cam1"}]}}]},"flush":true}.
     */
    public static JSONObject getAddVideoStream(List<String> streamList){
        JSONObject stream = new JSONObject();

        JSONObject streamObject = new JSONObject();
        JSONArray streamArray = new JSONArray();
        for(String streamName : streamList){
            JSONObject config = new JSONObject();
            JSONObject video = new JSONObject();
            JSONArray input_ = new JSONArray();
            JSONObject input = new JSONObject();

            config.put("name", streamName);
            config.put("enable", true);

            // Set inside the loop, so an empty list yields "config":[] with no "action" key at
            // all.
            streamObject.put("action", StreamAction.add.name());
            video.put("enable", true);
            video.put("type", VideoType.RTSP.name());
            input.put("path", streamName);

            input_.add(input);
            video.put("input", input_);
            config.put("video", video);

            streamArray.add(config);
        }

        streamObject.put("config", streamArray);
        stream.put("stream", streamObject);
        stream.put("flush", true);

        return stream;
    }

    public static JSONObject getRemoveVideoStream(List<String> streamList){
        JSONObject stream = new JSONObject();
        JSONObject streamObject = new JSONObject();

        streamObject.put("action", StreamAction.remove.name());
        // Removal picks the streams by path, with the whole list sent as one array.
        streamObject.put("by_path", streamList);

        stream.put("stream", streamObject);
        stream.put("flush", true);

        return stream;
    }

    /**
     * Finds the stream by srcStreamName as its path and replaces its name and input path with
     * destStreamName; type and enable are not sent, so they are left to the device.
     */
    public static JSONObject getUpdateVideoStream(String srcStreamName, String destStreamName){
        JSONObject stream = new JSONObject();

        JSONObject streamObject = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject video = new JSONObject();
        JSONArray input_ = new JSONArray();
        JSONObject input = new JSONObject();

        streamObject.put("action", StreamAction.update.name());
        streamObject.put("by_path", srcStreamName);

        input.put("path", destStreamName);

        input_.add(input);
        video.put("input", input_);

        config.put("video", video);
        config.put("name", destStreamName);

        streamObject.put("config", config);
        stream.put("stream", streamObject);
        stream.put("flush", true);

        return stream;
    }

    public static void  queryVideoStream(PanelDevice panelDevice, final IVideoStreamManageListener listener){

        // The service is called with no arguments.
        panelDevice.invokeService("Get_config", null, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                // The success flag is not checked, and String.valueOf turns a null data into the
                // text "null" before extraction; an empty result is a failure.
                String result = PatternUtils.getInvokeData(String.valueOf(data));
                if (TextUtils.isEmpty(result)) {
                    listener.getStreamFail();
                    return;
                }

                // The reply's data field is itself a JSON string, so it is parsed a second time
                // into ConfigData.
                ConfigResultData configResultData = JSONObject.parseObject(result, ConfigResultData.class);
                if (null == configResultData || TextUtils.isEmpty(configResultData.data)) {
                    listener.getStreamFail();
                    return;
                }

                ConfigData videoStreamData = JSONObject.parseObject(configResultData.data, ConfigData.class);
                if (null == videoStreamData) {
                    listener.getStreamFail();
                    return;
                }

                // The stream list is passed as parsed, and may be null if the reply had no stream
                // field.
                listener.getStreamSuccess(videoStreamData.stream);

            }
        });


    }

    /**
     * Constant names are written into the requests through name(), so they must match the device's
     * spelling.
     */
    public enum VideoType{
        RTSP,
        RTP
    }

    public enum EncodeType{
        H264,
        H265
    }

    public enum StreamAction{
        add,
        update,
        remove
    }

    public enum Protocol{
        tcp,
        udp
    }

    public interface IVideoStreamManageListener {
        void getStreamSuccess(ArrayList<ConfigData.StreamDTO> streamList);
        void getStreamFail();
    }
}
