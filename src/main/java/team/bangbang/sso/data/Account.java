/*
 * Holds a signed-in account's data; TokenBinder stores it in Redis as JSON and reads it back.
 * hasPermission checks a function code or URI against the set of grants kept for one application.
 * hasRoleCode checks role membership. equals and hashCode compare by id alone.
 */
package team.bangbang.sso.data;

import java.util.Map;
import java.util.Set;

public class Account {
	private Integer typeFlag = null;
	
	private String id = null;
	private String name = null;
	private String corpCode = null;
	private String organizationCode = null;
	private Boolean activeFlag = null;
	private String welcomePage = null;
	private String accountNo = null;
	private String password = null;
	private String mobile = null;
	/**
	 * Maps an application id to its granted function codes and URI prefixes.
	 */
	private Map<String, Set<String>> functions = null;
	private Set<String> roleCodes = null;
	
	public Integer getTypeFlag() {
		return typeFlag;
	}
	public void setTypeFlag(Integer typeFlag) {
		this.typeFlag = typeFlag;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCorpCode() {
		return corpCode;
	}
	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}
	public String getOrganizationCode() {
		return organizationCode;
	}
	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}
	public Boolean getActiveFlag() {
		return activeFlag;
	}
	public void setActiveFlag(Boolean activeFlag) {
		this.activeFlag = activeFlag;
	}
	public String getWelcomePage() {
		return welcomePage;
	}
	public void setWelcomePage(String welcomePage) {
		this.welcomePage = welcomePage;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public Map<String, Set<String>> getFunctions() {
		return functions;
	}
	public void setFunctions(Map<String, Set<String>> functions) {
		this.functions = functions;
	}
	
	/**
	 * Matching ignores case, and codeOrUri must not be null. Example: the grant "/user" becomes
	 * "/USER/", so "/user/list" passes by prefix and "/user" passes by exact match, but
	 * "/username" fails.
	 */
	public boolean hasPermission(String applicationId, String codeOrUri) {
		if(applicationId == null  ||  applicationId.length() == 0  ||  getFunctions() == null  ||  getFunctions().size() == 0) {
			return false;
		}
		Set<String> ss = getFunctions().get(applicationId);
		if(ss == null  ||  ss.size() == 0) return false;
		
		codeOrUri = codeOrUri.toUpperCase();
		for(String v : ss) {
			// Only the loop's local copy is uppercased; the stored set is left unchanged.
			v = v.toUpperCase();
			//1.  pass for the code exactly match
			if(codeOrUri.equals(v)) return true;
			//2.  pass for the uri matched
			if(!v.endsWith("/")) v += "/";
			if(codeOrUri.startsWith(v)) return true;
		}
		return false;
	}
	
	public Set<String> getRoleCodes() {
		return roleCodes;
	}
	public void setRoleCodes(Set<String> roleCodes) {
		this.roleCodes = roleCodes;
	}
	
	public boolean hasRoleCode(String roleCode) {
		if(roleCodes == null  ||  roleCodes.isEmpty()  ||  roleCode == null  ||  roleCode.trim().length() == 0) {
			return false;
		}
		// The argument is trimmed but stored codes are compared as they are.
		return roleCodes.contains(roleCode.trim());
	}
	
	@Override
	public int hashCode() {
		// Matches equals, which also compares ids; an account with a null id hashes to 0.
		return getId() == null ? 0 : getId().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// An account with a null id is never equal to anything, not even to itself.
		if(this.getId() == null  ||  obj == null  ||  !(obj instanceof Account)) return false;
		return getId().equals(((Account) obj).getId());
	}
}
