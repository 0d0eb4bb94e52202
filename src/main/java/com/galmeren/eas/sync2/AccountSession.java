/*
 * Process-wide holder of one account's email and server strings, created on the first getInstance
 * call, with both values empty until their setters run.
 */
package com.galmeren.eas.sync2;

public final class AccountSession {

	private static AccountSession instance;
    private static String blank = "";
	
	private String email = "";
	private String server = "";

    public static AccountSession getInstance() {
		if(instance == null)
			instance = new AccountSession();
		return instance;
	}

    public final void setEmail(String sEmail) {
		email=sEmail;
	}
	public final String getEmail() {
		return email;
	}
	public final void setServer(String sServer) {
		server=sServer;
	}
	public final String getServer() {
		return server;
	}

}
