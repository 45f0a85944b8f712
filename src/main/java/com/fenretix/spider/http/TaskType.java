package com.fenretix.spider.http;

/**
 * Which kind of task to build and the key it is kept under: type 2 runs in the foreground, 3 in
 * the background service.
 */
public class TaskType {

    private int type;
    private String group;
    private String taskId;

    public TaskType(int type, String group, String taskId) {
        this.type = type;
        this.group = group;
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    /**
     * Same form as the response handlers' keys: group "A" and task id "B" give "A-B".
     */
    public String makeKey() {
        return group + "-" + taskId;
    }
}
