/*
 * Extends ResponseBase with one typed payload that stays null until setData is called.
 */
package team.bangbang.common.data.response;

/**
 * 带数据的响应
 */
public class DataResponse<T> extends ResponseBase {

	private T data = null;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
