/*
 * Plain mutable data holder for one account's identity, group, authentication, company and login
 * fields.
 */
package it.quareza.pod.shared;

public class AccountDTO {

	public Integer id;
	public String name;
	public String groupName;
	public String groupType;
	public String authType;
	public int[] relOids;
	public String relOidNames;
	public boolean session;
	/**
	 * Boxed Integer, unlike the primitive flags, so company can stay null when unset.
	 */
	public Integer company;
	public String companyName;
	public boolean createDriver;
	public String passwordPlain;
	public String lastLoginTimestamp; 

}
