package com.mimenex.cserp.entitlements.entitlementReg.utility;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings, registration state, web calls and offline files for EntitlementRegister.
 * Settings and registration state share one properties file, entitlementReg.properties, in the
 * folder that the system property entitlementReg.home names (by default ~/.entitlementReg); it
 * starts from the defaults shipped under the same name. The vendor's offline activation file,
 * the product's installed licence keys and its .olf licence file lie in the same folder.
 */
public class EntitlementRegisterUtility {

	private static final Logger logger = Logger.getLogger(EntitlementRegisterUtility.class);
	private static final String PROPERTIES_FILE = "entitlementReg.properties";
	// the vendor's offline activation file
	private static final String ENTITLEMENT_OBJECT_FILE = "entitlementObject.properties";
	// the product's installed licence keys: each licence key = its component codes, comma separated
	private static final String LICENSE_KEYS_FILE = "licenseKeys.properties";
	private static final String LICENSE_OLF_FILE = "license.olf";
	// the entitlement values that a successful answer of the service may carry
	private static final String[] ENTITLEMENT_KEYS = {"uploadFile", "uploadFrequency", "uploadTimeStamp", "validationFrequency", "behaviourFlag"};

	private static File getSettingsFile(String name) {
		return new File(System.getProperty("entitlementReg.home", System.getProperty("user.home") + File.separator + ".entitlementReg"), name);
	}

	private static Properties loadProperties(File file) throws IOException {
		Properties prop = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				prop.load(in);
			}
		}
		return prop;
	}

	private static void storeProperties(Properties prop, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			prop.store(out, null);
		}
	}

	public Properties loadPropertiesFile() throws IOException {
		Properties prop = new Properties();
		try (InputStream in = EntitlementRegisterUtility.class.getResourceAsStream("/" + PROPERTIES_FILE)) {
			prop.load(in);
		}
		prop.putAll(loadProperties(getSettingsFile(PROPERTIES_FILE)));
		return prop;
	}

	public void saveRegisterPropFile(Properties prop) throws IOException {
		storeProperties(prop, getSettingsFile(PROPERTIES_FILE));
	}

	private void saveProperty(String key, String value) throws IOException {
		Properties prop = loadPropertiesFile();
		prop.setProperty(key, value);
		saveRegisterPropFile(prop);
	}

	public String getWebServiceURL(String uriKey) throws IOException {
		Properties prop = loadPropertiesFile();
		return prop.getProperty("AERP_WEBSERVICE_URL") + prop.getProperty(uriKey);
	}

	public boolean isUDPConsole() throws IOException {
		return Boolean.parseBoolean(loadPropertiesFile().getProperty("UDP_CONSOLE"));
	}

	public boolean isUploadToCloud() throws IOException {
		return Boolean.parseBoolean(loadPropertiesFile().getProperty("ISUPLOAD_TOCLOUD", "true"));
	}

	public boolean isOfflineActivated() throws IOException {
		return Boolean.parseBoolean(loadPropertiesFile().getProperty("ISOFFLINE_ACTIVATED"));
	}

	public static String getHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * This machine's ID: a UUID made from its host name and the hardware addresses of its
	 * physical network interfaces.
	 */
	public String getUniqueMachineID() throws IOException {
		TreeSet<String> hardwareAddresses = new TreeSet<String>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!networkInterface.isLoopback() && !networkInterface.isVirtual() && networkInterface.getHardwareAddress() != null)
				hardwareAddresses.add(Arrays.toString(networkInterface.getHardwareAddress()));
		}
		return UUID.nameUUIDFromBytes((getHostName() + hardwareAddresses).getBytes(StandardCharsets.UTF_8)).toString();
	}

	public String getlanguageForLocale() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountryForLocale() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Before a request, online or offline: a registration stored under another machine's ID is
	 * moved to this machine's ID.
	 */
	public void preProcessServiceRequest(boolean isOnline) throws IOException {
		Properties prop = loadPropertiesFile();
		String udpServerID = getUniqueMachineID();
		if (prop.containsKey("REGISTER_UDPSERVERID") && !udpServerID.equals(prop.getProperty("REGISTER_UDPSERVERID"))) {
			logger.info("Machine ID changed from " + prop.getProperty("REGISTER_UDPSERVERID") + " to " + udpServerID + (isOnline ? " before an online request" : " before an offline request"));
			prop.setProperty("REGISTER_UDPSERVERID", udpServerID);
			saveRegisterPropFile(prop);
		}
	}

	/** Stores a registration; a null value is not stored. */
	public void saveRegistrationDetails(String netSuiteId, String udpServerID, String orderID, String emailID, String name, String company, String contactNumber,
			String uploadFileURL, String registrationResponse, boolean isActivated, boolean isOfflineActivated, boolean isPIP, boolean isRegistrationCancelled,
			String locale_language, String locale_country, String timeZone, String productType, String hostName, String licenseMode,
			boolean overwriteFulfillment, boolean isTrialMode) throws IOException {
		String[] keys = {"REGISTER_NETSUITEID", "REGISTER_UDPSERVERID", "REGISTER_ORDERID", "REGISTER_EMAILID", "REGISTER_NAME", "REGISTER_COMPANY", "REGISTER_CONTACTNUMBER",
				"REGISTER_UPLOADFILEURL", "REGISTRATION_RESPONE", "ISACTIVATED", "ISOFFLINE_ACTIVATED", "REGISTER_ISPIP",
				"REGISTER_LOCALE_LANGUAGE", "REGISTER_LOCALE_COUNTRY", "REGISTER_TIMEZONE", "REGISTER_PRODUCTTYPE", "REGISTER_HOSTNAME", "REGISTER_LICENSEMODE",
				"REGISTER_OVERWRITEFULFILLMENT", "REGISTER_TRIALMODE"};
		Object[] values = {netSuiteId, udpServerID, orderID, emailID, name, company, contactNumber,
				uploadFileURL, registrationResponse, isActivated, isOfflineActivated, isPIP,
				locale_language, locale_country, timeZone, productType, hostName, licenseMode,
				overwriteFulfillment, isTrialMode};
		Properties prop = loadPropertiesFile();
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null)
				prop.setProperty(keys[i], values[i].toString());
		}
		saveRegistrationCancelled(prop, isRegistrationCancelled);
	}

	/** After a cancelled registration; a cancelled order drops the stored order ID. */
	public void saveRegistrationDetails(boolean isRegistrationCancelled, boolean isOrderCancelled) throws IOException {
		Properties prop = loadPropertiesFile();
		if (isOrderCancelled)
			prop.remove("REGISTER_ORDERID");
		saveRegistrationCancelled(prop, isRegistrationCancelled);
	}

	private void saveRegistrationCancelled(Properties prop, boolean isRegistrationCancelled) throws IOException {
		if (isRegistrationCancelled)
			prop.setProperty("REGISTRATION_CANCELLED", "true");
		else
			prop.remove("REGISTRATION_CANCELLED");
		saveRegisterPropFile(prop);
	}

	public void saveRegistrationDetails(String uploadURL) throws IOException {
		saveProperty("REGISTER_UPLOADFILEURL", uploadURL);
	}

	/** If Success save those details: the entitlement values that the answer carries. */
	public void saveEntitlementObject(JSONObject responseJSONObj, String responseCode) throws IOException {
		if (responseJSONObj == null || !(responseCode.contains("SUCCESS") || responseCode.equals("ISACTIVATED_ACTIVE")))
			return;
		Properties prop = loadPropertiesFile();
		for (String key : ENTITLEMENT_KEYS) {
			if (responseJSONObj.has(key))
				prop.setProperty(key, responseJSONObj.get(key).toString());
		}
		saveRegisterPropFile(prop);
	}

	public HashMap<String, String> getEntitlementFrequencies() throws IOException {
		Properties prop = loadPropertiesFile();
		HashMap<String, String> entitlementFreq = new HashMap<String, String>();
		for (String key : new String[] {"uploadFile", "uploadFrequency", "uploadTimeStamp", "validationFrequency"}) {
			if (prop.containsKey(key))
				entitlementFreq.put(key, prop.getProperty(key));
		}
		return entitlementFreq;
	}

	public void saveisActivatedResponse(String responseCode) throws IOException {
		saveProperty("ISACTIVATED", String.valueOf(responseCode.equalsIgnoreCase("ISACTIVATED_ACTIVE")));
	}

	public void saveLicenseComponentCodes(String componentCodes) throws IOException {
		saveProperty("componentCodes", componentCodes);
	}

	/** The service takes no credentials from this client: the default configuration. */
	public ClientConfig configureWebServiceAuth() {
		return new DefaultClientConfig();
	}

	/** Sends a request whose JSON is already in the URI; the one-line answer as JSON, null when empty. */
	public JSONObject invokeWebService(URI uri, String method) throws IOException {
		ClientResponse clientResponse = Client.create(configureWebServiceAuth()).resource(uri).method(method, ClientResponse.class);
		BufferedReader reader = new BufferedReader(new InputStreamReader(clientResponse.getEntityInputStream(), StandardCharsets.UTF_8));
		String response = reader.readLine();
		logger.info("invokeWebService " + method + " " + uri + " response " + response);
		return (response == null || response.isEmpty()) ? null : new JSONObject(response);
	}

	/** Puts the usage file to the upload URL; the target's success code, or its failure code. */
	public String uploadFileToURL(URL uploadURL, boolean isUploadToCloud, String usageDataFilePath) {
		try {
			ClientResponse clientResponse = Client.create(configureWebServiceAuth()).resource(uploadURL.toURI())
					.type("application/octet-stream").put(ClientResponse.class, new File(usageDataFilePath));
			if (clientResponse.getStatus() / 100 == 2)
				return isUploadToCloud ? "UPLOADFILE_CLOUD_SUCCESS" : "UPLOADFILE_SERVER_SUCCESS";
			logger.error("uploadFileToURL " + uploadURL + " status " + clientResponse.getStatus());
		} catch (Exception e) {
			logger.error("uploadFileToURL " + uploadURL + " Exception " + e.getMessage());
		}
		return isUploadToCloud ? "UPLOADFILE_CLOUD_FAILED" : "UPLOADFILE_SERVER_EXCEPTION";
	}

	/** Application name to its number of protected nodes, as [{"applicationName", "nodeCount"}]. */
	public JSONArray convertUDPApplicationDetailsToJSONArray(HashMap<String, String> applicationData) {
		JSONArray applicationDetails = new JSONArray();
		for (Map.Entry<String, String> application : applicationData.entrySet())
			applicationDetails.put(new JSONObject().put("applicationName", application.getKey()).put("nodeCount", application.getValue()));
		return applicationDetails;
	}

	/**
	 * Decrypts the service's entitlement object (AES, Base64) with the vendor's key, which the
	 * setting ENTITLEMENT_KEY holds in Base64. No key ships with the library.
	 */
	public String getEncryptedEntitlementObject(String encryptedEntitlementObject) throws IOException, GeneralSecurityException {
		String key = loadPropertiesFile().getProperty("ENTITLEMENT_KEY");
		if (key == null)
			throw new GeneralSecurityException("no key for the entitlement object");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedEntitlementObject)), StandardCharsets.UTF_8);
	}

	/**
	 * Writes type.zip into the settings folder, for the user to hand to the vendor: the stored
	 * registration with this machine's ID and the one stored before. An offline registration
	 * first stores a new REGISTER_OFFLINE_UNIQUEID, which the vendor's activation file answers.
	 */
	public void createofflineArchiveFile(String type, String udpServerID_old) throws IOException {
		Properties prop = loadPropertiesFile();
		if (type.equals("registerOffline")) {
			prop.setProperty("REGISTER_OFFLINE_UNIQUEID", UUID.randomUUID().toString());
			saveRegisterPropFile(prop);
		}
		Properties archive = new Properties();
		for (String key : prop.stringPropertyNames()) {
			if (key.startsWith("REGISTER_"))
				archive.setProperty(key, prop.getProperty(key));
		}
		archive.setProperty("machineID", getUniqueMachineID());
		if (udpServerID_old != null)
			archive.setProperty("machineID_old", udpServerID_old);
		File archiveFile = getSettingsFile(type + ".zip");
		archiveFile.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archiveFile))) {
			zip.putNextEntry(new ZipEntry(type + ".properties"));
			archive.store(zip, type);
		}
	}

	public boolean isOfflineLicenseActivationFileExists() {
		return getSettingsFile(ENTITLEMENT_OBJECT_FILE).exists();
	}

	public Properties loadEntitlementObjectProperties() throws IOException {
		return loadProperties(getSettingsFile(ENTITLEMENT_OBJECT_FILE));
	}

	public void deleteEntitlementObjectProperties() throws IOException {
		Files.deleteIfExists(getSettingsFile(ENTITLEMENT_OBJECT_FILE).toPath());
	}

	/** The product's installed licence keys, each with its component codes. */
	public static HashMap<String, List<String>> getExistingLicenseKeys() throws IOException {
		Properties prop = loadProperties(getSettingsFile(LICENSE_KEYS_FILE));
		HashMap<String, List<String>> licenseKeys = new HashMap<String, List<String>>();
		for (String licenseKey : prop.stringPropertyNames())
			licenseKeys.put(licenseKey, Arrays.asList(prop.getProperty(licenseKey).split(",")));
		return licenseKeys;
	}

	/** Installs the given licence keys, or removes them. */
	public static void preprocessLicenseKeys(HashMap<String, List<String>> licenseKeys, boolean isAdd) throws IOException {
		File file = getSettingsFile(LICENSE_KEYS_FILE);
		Properties prop = loadProperties(file);
		for (Map.Entry<String, List<String>> licenseKey : licenseKeys.entrySet()) {
			if (isAdd)
				prop.setProperty(licenseKey.getKey(), String.join(",", licenseKey.getValue()));
			else
				prop.remove(licenseKey.getKey());
		}
		storeProperties(prop, file);
	}

	/** When licence keys are removed (isAdd false), isDelete deletes the product's .olf licence file. */
	public static void preprocessLicenseOLFFile(boolean isAdd, boolean isDelete) throws IOException {
		if (!isAdd && isDelete)
			Files.deleteIfExists(getSettingsFile(LICENSE_OLF_FILE).toPath());
	}
}
