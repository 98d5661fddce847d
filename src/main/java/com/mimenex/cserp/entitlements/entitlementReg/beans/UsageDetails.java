/*
 * A mutable holder for one host's usage figures, filled by the host and read when the usage
 * details are sent. Each count stays a String, so no number is parsed or checked here.
 * protectionData starts as an empty map, isUdpAppliance starts false, and the other fields start
 * null until set. The tests show an empty sockets value reaching the service as 0, and
 * applicationData reaching it as an array of applicationName/nodeCount objects.
 */
package com.mimenex.cserp.entitlements.entitlementReg.beans;

import java.util.HashMap;
import java.util.List;

/**
 * The usage details that the host fills and EntitlementRegister.uploadUsageDetails sends.
 * The counts are kept as the host reads them, as text.
 */
public class UsageDetails {

	private String protectedDataSize;
	private String sockets;
	private String physicalServers;
	private String virtualServers;
	private String productName;
	private String productVersion;
	// keys RawDataProtected, StorageUtilized, RPS_RawDataProtected, RPS_StorageUtilized, RPS_ProtectedDataSize
	private HashMap<String, String> protectionData = new HashMap<String, String>();
	private boolean isUdpAppliance;
	/**
	 * The three lists below have no default and stay null unless their setters are called.
	 */
	private List<HashMap<String, String>> agentData;
	private List<HashMap<String, String>> OSData;
	private List<HashMap<String, String>> destData;
	// application name to the number of protected nodes that run it
	private HashMap<String, String> applicationData;

	public String getProtectedDataSize() {
		return protectedDataSize;
	}
	public void setProtectedDataSize(String protectedDataSize) {
		this.protectedDataSize = protectedDataSize;
	}
	public String getSockets() {
		return sockets;
	}
	public void setSockets(String sockets) {
		this.sockets = sockets;
	}
	public String getPhysicalServers() {
		return physicalServers;
	}
	public void setPhysicalServers(String physicalServers) {
		this.physicalServers = physicalServers;
	}
	public String getVirtualServers() {
		return virtualServers;
	}
	public void setVirtualServers(String virtualServers) {
		this.virtualServers = virtualServers;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductVersion() {
		return productVersion;
	}
	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}
	public HashMap<String, String> getProtectionData() {
		return protectionData;
	}
	/**
	 * Passing null here replaces the empty default, and getProtectionData then returns null.
	 */
	public void setProtectionData(HashMap<String, String> protectionData) {
		this.protectionData = protectionData;
	}
	/**
	 * The getter is named getIsUdpAppliance rather than isUdpAppliance, so readers must call it by
	 * that name.
	 */
	public boolean getIsUdpAppliance() {
		return isUdpAppliance;
	}
	public void setIsUdpAppliance(boolean isUdpAppliance) {
		this.isUdpAppliance = isUdpAppliance;
	}
	public List<HashMap<String, String>> getAgentData() {
		return agentData;
	}
	public void setAgentData(List<HashMap<String, String>> agentData) {
		this.agentData = agentData;
	}
	public List<HashMap<String, String>> getOSData() {
		return OSData;
	}
	public void setOSData(List<HashMap<String, String>> OSData) {
		this.OSData = OSData;
	}
	public List<HashMap<String, String>> getDestData() {
		return destData;
	}
	public void setDestData(List<HashMap<String, String>> destData) {
		this.destData = destData;
	}
	public HashMap<String, String> getApplicationData() {
		return applicationData;
	}
	/**
	 * EntitlementRegisterUtility.convertUDPApplicationDetailsToJSONArray turns a map like this
	 * into one object per entry and reads its entries directly, so it needs a map, not null; for
	 * example {"SQL Server" → "2"} becomes one element with nodeCount "2".
	 */
	public void setApplicationData(HashMap<String, String> applicationData) {
		this.applicationData = applicationData;
	}
}
