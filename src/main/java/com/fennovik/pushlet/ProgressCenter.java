/*
 * Turns a subtask's progress string into a float by type: "text" goes to TextProgress, and every
 * other type, null included, goes to TaskSchedule.
 */
package com.fennovik.pushlet;

import com.fennovik.pushlet.service.TaskSchedule;
import com.fennovik.pushlet.service.TextProgress;

/**
 * 按进度类型换算子任务进度：text为"已完成/总数"，其余为数值
 */
public class ProgressCenter {

	public static float caluateProgress(String value, String type) {
		if ("text".equals(type)) {
			return new TextProgress().caluateProgress(value);
		}
		return new TaskSchedule().caluateProgress(value);
	}
}
