package com.telsario.chatreader.http.request;

/**
 * 数据加载事件监听
 */
public interface DataLoadedListener
{

	/**
	 * 数据加载成功
	 * @param responseCode   业务请求代码
	 * @param message         请求反馈消息
	 * @param data               请求反馈数据
	 */
	void onSuccess(String responseCode, String message, Object data);

	/**
	 * 数据加载失败
	 * @param responseCode    请求反馈代码
	 * @param message           请求反馈消息
	 */
	void onFailure(String responseCode, String message);
	
	/**
	 * 当前为分页请求时，所获取的信息中包括pagecount字段
	 * @param responseCode
	 * @param message
	 * @param pagecount
	 * @param data
	 */
	void onSuccess(String responseCode,String message,int pagecount,Object data);
}
