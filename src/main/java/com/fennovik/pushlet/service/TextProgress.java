/*
 * Converts "done/total" progress into a percentage. For example, "3/4" gives 0.75*100 = 75; null,
 * no slash, or a total of exactly "0" gives 0.
 */
package com.fennovik.pushlet.service;

public class TextProgress implements ProgressService{
	/*
	 * 将"已完成/总数"格式的进度换算为百分比
	 * @see com.fennovik.pushlet.service.ProgressService#caluateProgress(java.lang.String)
	 */
	public float caluateProgress(String progressOrigin) {
		float result = 0f;
		if(progressOrigin == null){
			return result;
		}
	   String[] progressArray = progressOrigin.split("/");
	   if(progressArray.length < 2 || progressArray[1].equals("0")){
		   return result;
	   }
	   result = Float.parseFloat(progressArray[0])/Float.parseFloat(progressArray[1]);
	   return result*100f;
	}	

}
