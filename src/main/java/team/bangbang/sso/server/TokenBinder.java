package team.bangbang.sso.server;

import com.alibaba.fastjson.JSONObject;

import team.bangbang.common.config.Constants;
import team.bangbang.common.redis.RedisUtil;
import team.bangbang.sso.data.Account;
import team.bangbang.sso.data.DataLimit;

public class TokenBinder {

	// --------------------验证码 ValidationCode--------------------
	/**
	 * 保存验证码
	 * 
	 * @param token 令牌
	 * @param vCode 验证码
	 */
	public static void saveValidationCode(String token,String vCode) {
		if (token == null || vCode == null || vCode.length() == 0)
			return;
		String key = token + "_VALIDATION_CODE";
		RedisUtil.setString(key, vCode, Constants.SSO_TOKEN_EXPIRE_SECONDS);
	}
	
	/**
	 * 根据传入的token获取服务器中保存的验证码内容
	 * @param token 令牌
	 * @return 对应的验证码内容
	 */
	public static String getValidationCode(String token){
		String key = token + "_VALIDATION_CODE";
		String v = RedisUtil.getString(key);
		if (v == null || v.trim().length() == 0) {
			return null;
		}
		return v;
	}
	
	/**
	 * 删除验证码
	 * @param token 令牌
	 */
	public static void deleteValidationCode(String token){
		String key = token + "_VALIDATION_CODE";
		RedisUtil.setString(key, null, 0);
	}

	// --------------------账号 Account--------------------
	/**
	 * 保存账号信息
	 * 
	 * @param token 令牌
	 * @param account 账号信息
	 */
	public static void saveAccount(String token, Account account) {
		if(token==null||account==null)
			return;
		RedisUtil.setString(token, JSONObject.toJSONString(account), Constants.SSO_TOKEN_EXPIRE_SECONDS);
	}

	/**
	 * 根据token 获取账号信息
	 * 
	 * @param token 令牌
	 * @return 账号信息，不存在或无法解析时返回null
	 */
	public static Account getAccount(String token) {
		String v = RedisUtil.getString(token);
		if (v == null || v.trim().length() == 0) {
			return null;
		}
		Account acc = null;
		try{
			JSONObject json = JSONObject.parseObject(v);
			acc = JSONObject.toJavaObject(json, Account.class);
		}catch(Exception e){
		}

		if (acc != null)
			return acc;
		return null;
	}

	/**
	 * 根据token值删除账号信息
	 * 
	 * @param token 令牌
	 */
	public static void deleteAccount(String token) {
		RedisUtil.setString(token, null, 0);
	}

	// --------------------数据权限 DataLimit--------------------
	/**
	 * 保存数据权限信息
	 * 
	 * @param token 令牌
	 * @param dataLimit 数据权限信息
	 */
	public static void saveDataLimit(String token,DataLimit dataLimit){
		if(token==null||dataLimit==null)
			return;
		String key = token + "_DataLimit";
		RedisUtil.setString(key, JSONObject.toJSONString(dataLimit), Constants.SSO_TOKEN_EXPIRE_SECONDS);
	}
	
	/**
	 * 根据token值可以获取对应的权限信息，有可能为空
	 * 
	 * @param token 令牌
	 * @return 数据权限信息，不存在或无法解析时返回null
	 */
	public static DataLimit getDataLimit(String token){
		String key = token + "_DataLimit";
		String v = RedisUtil.getString(key);
		DataLimit dl = null;
		try{
			if(v!=null&&v.trim().length()>0){
				JSONObject json = JSONObject.parseObject(v);
				dl = JSONObject.toJavaObject(json, DataLimit.class);
			}
		}catch(Exception e){}
		return dl;
	}
	
	/**
	 * 删除数据权限
	 * @param token 令牌
	 */
	public static void deleteDataLimit(String token){
		String key = token + "_DataLimit";
		RedisUtil.setString(key, null, 0);
	}
}
