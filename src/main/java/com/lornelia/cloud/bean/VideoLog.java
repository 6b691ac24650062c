/*
 * Builds one video play report. Its four strings are fixed by the constructor, and with no getters
 * they can only be read by reflection, such as a JSON serializer.
 */
package com.lornelia.cloud.bean;

/**
 * One video play reported to the stat host.
 */
public class VideoLog {
    private String uname;
    private String description;
    private String video_id;
    private String log_type;

    public VideoLog(String uname, String description, String video_id, String log_type) {
        this.uname = uname;
        this.description = description;
        this.video_id = video_id;
        this.log_type = log_type;
    }
}
