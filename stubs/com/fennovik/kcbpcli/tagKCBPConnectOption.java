/*
 * Stand-in for the KCBP client library's connect option, which can't be had: where the KCBP server
 * is and how to log in, with setters for the settings.
 */
package com.fennovik.kcbpcli;

public class tagKCBPConnectOption {

	public String szServerName;

	public String szAddress;

	public String szSendQName;

	public String szReceiveQName;

	public int nPort;

	public int nProtocal;

	public String szReserved;

	private String username;

	private String password;

	private String strPort;

	private String strProtocal;

	public String getSzServerName() {
		return szServerName;
	}

	public void setSzServerName(String szServerName) {
		this.szServerName = szServerName;
	}

	public void setSzAddress(String szAddress) {
		this.szAddress = szAddress;
	}

	public void setSzSendQName(String szSendQName) {
		this.szSendQName = szSendQName;
	}

	public void setSzReceiveQName(String szReceiveQName) {
		this.szReceiveQName = szReceiveQName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStrPort() {
		return strPort;
	}

	public void setStrPort(String strPort) {
		this.strPort = strPort;
	}

	public String getStrProtocal() {
		return strProtocal;
	}

	public void setStrProtocal(String strProtocal) {
		this.strProtocal = strProtocal;
	}
}
