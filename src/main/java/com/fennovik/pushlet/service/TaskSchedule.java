/*
 * Parses the progress value directly as a float; null gives 0.
 */
package com.fennovik.pushlet.service;

public class TaskSchedule implements ProgressService{
	public float caluateProgress(String progressOrigin) {
		if(progressOrigin == null){
			return 0f;
		}
	   return Float.parseFloat(progressOrigin);
	}
}
