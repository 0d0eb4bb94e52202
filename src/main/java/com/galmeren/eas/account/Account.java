package com.galmeren.eas.account;

/**
 * The settings of one Exchange account: one row of the account's DB_EAS_ACCOUNT table (see
 * AccountDatabase.createTables) plus the state a session keeps for it (policy key, setup stage).
 * The screens fill it from that table or from the setup fields, and PolicyHandler.saveAccount
 * writes it back. Flag columns (SSL, IGNORE_SSL, ATT_ENABLED, ...) are stored as INTEGER(1) and
 * read back with getInt, so their getters return the int, not a boolean.
 * Several callers name the same value differently (getEmail, getId, getAccountKey, ...); those
 * names all read the one field.
 */
public class Account {

	/** SERVER_NAME: the host the requests go to */
	private String serverName = "";
	/** SSL: 1 for https */
	private int ssl;
	/** USERNAME */
	private String username = "";
	/** PASSWORD, as stored (encrypted once the account is saved) */
	private String password = "";
	/** DOMAIN */
	private String domain = "";
	/** EMAIL: also the key of every per-account table and map */
	private String email = "";
	/** PIN and CONFIRM_PIN */
	private String pin = "";
	private String confirmPin = "";
	/** SERVER_TYPE: the protocol version sent as MS-ASProtocolVersion ("2.5", "12.0", ...) */
	private String serverType = "";
	/** SIGNATURE */
	private String signature = "";
	/** POLICY_AEFrqType and POLICY_AEFrqValue / INACTIVE_TIME */
	private int aeFrequencyType = -1;
	private int aeFrequencyValue = -1;
	/** MIN_PASS_LENGTH and PASS_COMPLEXCITY; -1 until a policy has set them */
	private int minPassLength = -1;
	private int passComplexity = -1;
	/** DEVICE_WIPE: failed unlock attempts before the device is wiped */
	private int deviceWipe = -1;
	/** HAS_NEW_POLICY */
	private int hasNewPolicy;
	/** REMEMBER_PIN, DEV_PASS_ENABLED, DEV_ENCRYPT, ATT_ENABLED, ALLOW_SIMPLE_PASS */
	private int rememberPin;
	private int devPassEnabled;
	private int devEncrypt;
	private int attEnabled = 1;
	private int allowSimplePass;
	/** MAX_ATT_SIZE; -1 for no limit */
	private long maxAttSize = -1;
	/** DEVICE_PASSWORD_EXPIRATION; -1 when the policy sets none */
	private long passwordExpiration = -1;
	/** IGNORE_SSL: 1 to accept any certificate */
	private int ignoreSsl;
	/** ACCOUNT_TYPE: the provider type chosen at setup (13 to 18) */
	private short accountType;
	/** CONTACT_NATIVE: 1 when contacts are also written to the phone's contacts */
	private int contactNative;

	/** POLICY: the X-MS-PolicyKey from the last Provision; empty before provisioning */
	private String policyKey = "";
	/** Session state of the setup and sync screens; nothing reads it back */
	private int serverVersion;
	private int provisionFlag;
	private int signatureFlag;
	private int stage;
	private int state;
	private int flag;
	private int mailFlag;
	private int retries;
	private int sslRetry;
	private int syncStatus;
	private int syncWindow;
	private int mode;
	/** The mail sync mode read by MailSyncParser; empty for a plain sync */
	private String syncMode = "";

	public Account() {
	}

	public String getServer() {
		return serverName;
	}

	public void setServer(String server) {
		serverName = server;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String server) {
		serverName = server;
	}

	public int getSsl() {
		return ssl;
	}

	public int isSslEnabled() {
		return ssl;
	}

	public int getSecureFlag() {
		return ssl;
	}

	public void setSsl(int ssl) {
		this.ssl = ssl;
	}

	public String getUsername() {
		return username;
	}

	public String getUserName() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getEmail() {
		return email;
	}

	public String getEmailAddress() {
		return email;
	}

	public String getId() {
		return email;
	}

	public String getAccountId() {
		return email;
	}

	public String getAccountKey() {
		return email;
	}

	public String getKey() {
		return email;
	}

	public String getName() {
		return email;
	}

	public String getAccountName() {
		return email;
	}

	/** The key the collection and directory helpers look the account up by. */
	public String getSettings() {
		return email;
	}

	public String getSyncCollections() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getConfirmPin() {
		return confirmPin;
	}

	public void setConfirmPin(String confirmPin) {
		this.confirmPin = confirmPin;
	}

	public String getServerType() {
		return serverType;
	}

	public String getProtocolVersion() {
		return serverType;
	}

	public String getServerVersion() {
		return serverType;
	}

	public String getVersion() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public void setProtocolVersion(String version) {
		serverType = version;
	}

	public void setServerVersion(int serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSignatureFlag(int signatureFlag) {
		this.signatureFlag = signatureFlag;
	}

	public int getAeFrequencyType() {
		return aeFrequencyType;
	}

	public void setAeFrequencyType(int type) {
		aeFrequencyType = type;
	}

	public void setPolicyAeFrqType(int type) {
		aeFrequencyType = type;
	}

	public int getAeFrequencyValue() {
		return aeFrequencyValue;
	}

	public void setAeFrequencyValue(int value) {
		aeFrequencyValue = value;
	}

	public void setInactiveTime(int seconds) {
		aeFrequencyValue = seconds;
	}

	public int getMinPassLength() {
		return minPassLength;
	}

	public void setMinPassLength(int minPassLength) {
		this.minPassLength = minPassLength;
	}

	public int getPassComplexity() {
		return passComplexity;
	}

	public void setPassComplexity(int complexity) {
		passComplexity = complexity;
	}

	public void setPasswordComplexity(int complexity) {
		passComplexity = complexity;
	}

	public int getDeviceWipe() {
		return deviceWipe;
	}

	public void setDeviceWipe(int attempts) {
		deviceWipe = attempts;
	}

	public void setDeviceWipeThreshold(int attempts) {
		deviceWipe = attempts;
	}

	public String getPolicy() {
		return policyKey;
	}

	public void setPolicy(String policy) {
		this.policyKey = policy;
	}

	public int hasNewPolicy() {
		return hasNewPolicy;
	}

	public int getHasNewPolicy() {
		return hasNewPolicy;
	}

	public void setHasNewPolicy(int hasNewPolicy) {
		this.hasNewPolicy = hasNewPolicy;
	}

	public int isRememberPin() {
		return rememberPin;
	}

	public void setRememberPin(int rememberPin) {
		this.rememberPin = rememberPin;
	}

	public int isDevPassEnabled() {
		return devPassEnabled;
	}

	public void setPasswordEnabled(int enabled) {
		devPassEnabled = enabled;
	}

	public void setPasswordCode(int enabled) {
		devPassEnabled = enabled;
	}

	public int isDevEncrypt() {
		return devEncrypt;
	}

	public int isAttEnabled() {
		return attEnabled;
	}

	public int getAttachmentPermission() {
		return attEnabled;
	}

	public void setAttachmentsEnabled(int enabled) {
		attEnabled = enabled;
	}

	public void setAttachmentEnabled(int enabled) {
		attEnabled = enabled;
	}

	public int isAllowSimplePass() {
		return allowSimplePass;
	}

	public long getMaxAttSize() {
		return maxAttSize;
	}

	public long getMaxAttachmentSize() {
		return maxAttSize;
	}

	public void setMaxAttSize(int size) {
		maxAttSize = size;
	}

	public void setMaxAttachmentSize(long size) {
		maxAttSize = size;
	}

	public long getPasswordExpiration() {
		return passwordExpiration;
	}

	public void setDevicePasswordExpiration(long days) {
		passwordExpiration = days;
	}

	public int getIgnoreSsl() {
		return ignoreSsl;
	}

	public int isIgnoreSsl() {
		return ignoreSsl;
	}

	public void setIgnoreSsl(int ignoreSsl) {
		this.ignoreSsl = ignoreSsl;
	}

	public short getAccountType() {
		return accountType;
	}

	public short getType() {
		return accountType;
	}

	public short getPolicyType() {
		return accountType;
	}

	public short getProtocolType() {
		return accountType;
	}

	public short getSyncFlags() {
		return accountType;
	}

	public short getMode() {
		return accountType;
	}

	public void setAccountType(short accountType) {
		this.accountType = accountType;
	}

	public void setProvider(short provider) {
		accountType = provider;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getContactNative() {
		return contactNative;
	}

	public int getContactPrefType() {
		return contactNative;
	}

	public int getSyncType() {
		return contactNative;
	}

	public void setContactNative(int contactNative) {
		this.contactNative = contactNative;
	}

	public void setContactPrefType(int contactNative) {
		this.contactNative = contactNative;
	}

	public String getPolicyKey() {
		return policyKey;
	}

	public void setPolicyKey(String policyKey) {
		this.policyKey = policyKey;
	}

	public void setProvisioningKey(String policyKey) {
		this.policyKey = policyKey;
	}

	public void setProvisionNote(String policyKey) {
		this.policyKey = policyKey;
	}

	public void setSyncKey(String policyKey) {
		this.policyKey = policyKey;
	}

	public void setProvisionFlag(int provisionFlag) {
		this.provisionFlag = provisionFlag;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setMailFlag(int mailFlag) {
		this.mailFlag = mailFlag;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setSslRetry(int sslRetry) {
		this.sslRetry = sslRetry;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

	public void setSyncWindow(int syncWindow) {
		this.syncWindow = syncWindow;
	}

	public String getSyncMode() {
		return syncMode;
	}

	public void setSyncMode(int mode) {
		syncMode = String.valueOf(mode);
	}
}
