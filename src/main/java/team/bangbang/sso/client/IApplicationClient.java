/*
 * Declares a client interface extending ISSOClient that adds one getter returning an Application.
 */
package team.bangbang.sso.client;

import team.bangbang.sso.data.Application;

/**
 * 获取应用相关信息的接口
 */
public interface IApplicationClient extends ISSOClient {

	Application getApplication();
}
