/*
 * Callback that hands back a submission's outcome as two flags and a JSON string.
 */
package com.dorlevel.futc.homework.activitys.interclass;

/**
 * @desc 获取提交成功与否,回来的
 * 
 */

public interface ISubmitResult {
	void submitRespond(boolean result,boolean selector,String json);
}
