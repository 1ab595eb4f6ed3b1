/*
 * Updates one LbmTask's progress from a progress message. The config property
 * pushlet.lbm.schedule.fields says which message field holds progress for each funcId and how
 * ProgressCenter converts it. When a matching entry's field is absent, the message is relabelled
 * thirdResult instead.
 */
package com.fennovik.pushlet.service;

import com.fennovik.pushlet.ProgressCenter;
import com.fennovik.pushlet.model.LbmTask;

import java.util.Map;

import nl.justobjects.pushlet.core.Config;

/**
 * 子任务服务
 * 
 */
public class LbmTaskServiceImpl implements LbmTaskService {

	/* (non-Javadoc)
	 * @see com.fennovik.pushlet.service.LbmTaskService#updateLbmTask(com.fennovik.pushlet.model.LbmTask, java.util.Map)
	 */
	@Override
	public void updateLbmTask(LbmTask lbmTask, Map<String, String> progressMapFromService) {
		if(progressMapFromService == null || progressMapFromService.isEmpty()){
			return;
		}
		String funcIdFromSerice = progressMapFromService.get("funcId");
		//获取具体进度信息的字段名称，格式：funcId,字段名,进度类型;...
		String allFields = Config.getProperty("pushlet.lbm.schedule.fields");
		String[] allFieldsArr = allFields.split(";");
		// Each entry needs three comma-separated parts. For example, "F1,done,text" matches funcId
		// F1: a present done value is converted with type text, otherwise msgType becomes
		// thirdResult. Every matching entry is applied, so later entries win.
		for(String eachField : allFieldsArr){
			String[] fieldElements = eachField.split(",");
			if(funcIdFromSerice.equals(fieldElements[0])){
				if(!progressMapFromService.containsKey(fieldElements[1])){
					//当前子任务结束新生成一条消息
					progressMapFromService.put("msgType", "thirdResult");
				}else{
					//获取进度
					lbmTask.setProgress(ProgressCenter.caluateProgress(progressMapFromService.get(fieldElements[1]), fieldElements[2]));
				}
			}
		}
	}

}
