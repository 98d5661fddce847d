/*
 * Drives each public call of EntitlementRegister against a local HTTP stub of the entitlement
 * service and checks both the answer code and what ends up on disk. Before each test, the settings
 * folder is pointed at a fresh temporary folder and the service URL at the stub's port, so tests
 * share no state. The stub refuses every registration, activation and licence request but keeps
 * what it is sent under its data folder. Tests read that back through kept(), and offline archives
 * through archive(). Entitlement values a success answer would have stored are written directly
 * with set().
 */
package com.mimenex.cserp.entitlements.entitlementReg.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.mimenex.cserp.entitlements.entitlementReg.utility.EntitlementRegisterUtility;
import com.sun.net.httpserver.HttpServer;

import entitlementservice.EntitlementServiceStub;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each call through EntitlementRegister, with the settings in a temporary folder and the service's stand-in. */
public class EntitlementRegisterTest {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so settings, stub data
	 * and archives never leak between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final EntitlementRegisterUtility utility = new EntitlementRegisterUtility();
	private File home;
	private File stubData;
	private HttpServer stub;

	/**
	 * Order matters: entitlementReg.home must be set before the first set(), or the settings would
	 * be written under the user's home. Port 0 lets the stub take any free port, which is then
	 * read back into AERP_WEBSERVICE_URL.
	 */
	@Before
	public void setUp() throws Exception {
		home = folder.newFolder("home");
		System.setProperty("entitlementReg.home", home.getPath());
		stubData = folder.newFolder("stub");
		// The retry time of 1 is what keeps
		// getCustomerLicenseOnlineIsRefusedAfterRetriesOfTheSetTime under its 2000 ms bound.
		stub = EntitlementServiceStub.start(0, stubData);
		set("AERP_WEBSERVICE_URL", "http://localhost:" + stub.getAddress().getPort());
		set("AERP_WEBSERVICE_RETRYTIME", "1");
	}

	@After
	public void tearDown() {
		stub.stop(0);
	}

	/**
	 * loadPropertiesFile merges the shipped defaults with the saved file, so the first call writes
	 * all the defaults into the settings file along with the key.
	 */
	private void set(String key, String value) throws Exception {
		Properties prop = utility.loadPropertiesFile();
		prop.setProperty(key, value);
		utility.saveRegisterPropFile(prop);
	}

	/**
	 * createofflineArchiveFile writes exactly one entry, type.properties, so reading the first
	 * entry is enough.
	 */
	private Properties archive(String type) throws Exception {
		Properties archive = new Properties();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(home, type + ".zip")))) {
			zip.getNextEntry();
			archive.load(zip);
		}
		return archive;
	}

	/**
	 * Offline registration succeeds even though the stub refuses every registration, as the next
	 * test shows.
	 */
	private String registerOffline() {
		return EntitlementRegister.registerEntitlement("Jane Doe", "Example Corp", "5550100", "jane@example.com", "FUL-1", "ORD-1", true, true, false, false, null);
	}

	/**
	 * Against the stub this is always refused with REGISTRATION_FAILED_NOTENTITLED, yet the
	 * registration details are still stored locally, which later tests rely on.
	 */
	private String register() {
		return EntitlementRegister.registerEntitlement("Jane Doe", "Example Corp", "5550100", "jane@example.com", "FUL-1");
	}

	/**
	 * Reads what the stub's keep wrote as stubData/kind/id.json; the id is the machine ID, or the
	 * sales order number for sales orders.
	 */
	private JSONObject kept(String kind, String id) throws Exception {
		return new JSONObject(Files.readString(new File(new File(stubData, kind), id + ".json").toPath()));
	}

	@Test
	public void registerOfflineStoresTheRegistrationAndWritesTheArchive() throws Exception {
		assertEquals("OFFLINE_ACTIVATE_SAVE_SUCCESS", registerOffline());
		Properties prop = utility.loadPropertiesFile();
		assertEquals("jane@example.com", prop.getProperty("REGISTER_EMAILID"));
		assertEquals("ORD-1", prop.getProperty("REGISTER_ORDERID"));
		assertEquals(utility.getUniqueMachineID(), prop.getProperty("REGISTER_UDPSERVERID"));
		assertEquals("true", prop.getProperty("ISOFFLINE_ACTIVATED"));
		// These match because createofflineArchiveFile saves the new REGISTER_OFFLINE_UNIQUEID
		// before copying the REGISTER_ keys into the archive.
		assertEquals(prop.getProperty("REGISTER_OFFLINE_UNIQUEID"), archive("registerOffline").getProperty("REGISTER_OFFLINE_UNIQUEID"));
	}

	@Test
	public void isActivatedAnswersFromTheLocalRegistration() throws Exception {
		assertEquals("ISACTIVATED_NOTREGISTERED", EntitlementRegister.isActivated());
		registerOffline();
		assertEquals("ISOFFLINE_INACTIVE", EntitlementRegister.isActivated());
	}

	/**
	 * The activation file carries the right regOfflineUniqueID but another machineID, and is still
	 * refused: the unique ID alone is not enough.
	 */
	@Test
	public void getCustomerLicenseOfflineNeedsAnActivationFileForThisMachine() throws Exception {
		registerOffline();
		assertEquals("ACTIVATELICENSE_OFFLINE_FALIED_FILENOTFOUND", EntitlementRegister.getCustomerLicense().getString("responseCode"));
		Files.writeString(new File(home, "entitlementObject.properties").toPath(), "machineID=another-machine\nlicenseKey=KEY-1\ncomponentCodes=C1\nisRegisterTrialMode=false\n"
				+ "regOfflineUniqueID=" + utility.loadPropertiesFile().getProperty("REGISTER_OFFLINE_UNIQUEID") + "\n");
		JSONObject license = EntitlementRegister.getCustomerLicense();
		assertEquals("ACTIVATELICENSE_OFFLINE_FALIED_INCOMPATIBILITY", license.getString("responseCode"));
		assertFalse(license.has("licenseKey"));
	}

	@Test
	public void deActivateOfflineRemovesTheOfflineStateAndTheLicenseKeys() throws Exception {
		registerOffline();
		set("REGISTER_UDPSERVERID", "old-machine");
		Files.writeString(new File(home, "licenseKeys.properties").toPath(), "KEY-1=C1,C2\n");
		Files.writeString(new File(home, "license.olf").toPath(), "KEY-1\n");
		Files.writeString(new File(home, "entitlementObject.properties").toPath(), "machineID=another-machine\n");
		assertEquals("DEACTIVATE_OFFLINE_SUCCESS", EntitlementRegister.deActivateOffline());
		Properties prop = utility.loadPropertiesFile();
		assertNull(prop.getProperty("ISOFFLINE_ACTIVATED"));
		assertNull(prop.getProperty("REGISTER_OFFLINE_UNIQUEID"));
		// Deactivation drops only the offline state: the registration details survive.
		assertEquals("jane@example.com", prop.getProperty("REGISTER_EMAILID"));
		assertTrue(EntitlementRegisterUtility.getExistingLicenseKeys().isEmpty());
		assertFalse(new File(home, "license.olf").exists());
		assertFalse(utility.isOfflineLicenseActivationFileExists());
		assertEquals("old-machine", archive("deActivateOffline").getProperty("machineID_old"));
		assertEquals(utility.getUniqueMachineID(), archive("deActivateOffline").getProperty("machineID"));
	}

	/**
	 * Each registration is stored with product type Agent unless UDP_CONSOLE is true, and an
	 * online registration stores ISOFFLINE_ACTIVATED as false.
	 */
	@Test
	public void registrationIsRefusedAndStoredOnBothBuilds() throws Exception {
		assertEquals("REGISTRATION_FAILED_NOTENTITLED", register());
		assertEquals("Agent", utility.loadPropertiesFile().getProperty("REGISTER_PRODUCTTYPE"));
		set("UDP_CONSOLE", "true");
		assertEquals("REGISTRATION_FAILED_NOTENTITLED", register());
		assertEquals("Mimenex UDP", utility.loadPropertiesFile().getProperty("REGISTER_PRODUCTTYPE"));
		assertEquals("false", utility.loadPropertiesFile().getProperty("ISOFFLINE_ACTIVATED"));
	}

	@Test
	public void cancelRegistrationIsRecordedAndEndsActivation() throws Exception {
		register();
		assertEquals("CANCELREGISTRATION_SUCCESS", EntitlementRegister.cancelRegistration("Jane Doe", "Example Corp", "5550100", "jane@example.com", "FUL-1"));
		assertEquals("USER_CANCELLED_REGISTRATION", EntitlementRegister.isActivated());
		// The form with an order ID passes it to the service, which keeps it, and removes
		// REGISTER_ORDERID from the local settings.
		assertEquals("CANCELREGISTRATION_SUCCESS", EntitlementRegister.cancelRegistration("Jane Doe", "Example Corp", "5550100", "jane@example.com", "FUL-1", "ORD-1"));
		assertEquals("ORD-1", kept("cancelled", utility.getUniqueMachineID()).getString("orderID"));
		assertNull(utility.loadPropertiesFile().getProperty("REGISTER_ORDERID"));
		assertEquals("USER_CANCELLED_REGISTRATION", EntitlementRegister.isActivated());
	}

	@Test
	public void isActivatedIsInactiveOnBothBuilds() throws Exception {
		register();
		assertEquals("ISACTIVATED_INACTIVE", EntitlementRegister.isActivated());
		set("UDP_CONSOLE", "true");
		assertEquals("ISACTIVATED_INACTIVE", EntitlementRegister.isActivated());
	}

	/**
	 * The stub fails every licence fetch; the test checks that the retries still end quickly and
	 * that no licenseKey is returned.
	 */
	@Test
	public void getCustomerLicenseOnlineIsRefusedAfterRetriesOfTheSetTime() throws Exception {
		register();
		set("validationFrequency", "7");
		long start = System.currentTimeMillis();
		JSONObject license = EntitlementRegister.getCustomerLicense();
		assertEquals("ACTIVATE_LICENSE_FAILED", license.getString("responseCode"));
		assertFalse(license.has("licenseKey"));
		assertTrue("the retries wait AERP_WEBSERVICE_RETRYTIME", System.currentTimeMillis() - start < 2000);
	}

	/**
	 * Only sockets varies between tests; product name and version stay null.
	 */
	private UsageDetails usageDetails(String sockets) {
		UsageDetails usageDetails = new UsageDetails();
		usageDetails.setProtectedDataSize("1024");
		usageDetails.setSockets(sockets);
		usageDetails.setPhysicalServers("1");
		usageDetails.setVirtualServers("3");
		HashMap<String, String> applicationData = new HashMap<String, String>();
		applicationData.put("SQL Server", "2");
		usageDetails.setApplicationData(applicationData);
		return usageDetails;
	}

	@Test
	public void uploadFileSendsTheFileThenTheUsageDetails() throws Exception {
		// The three entitlement values are set directly, as a successful answer saved through
		// saveEntitlementObject would store them.
		register();
		set("uploadFile", "true");
		set("uploadFrequency", "daily");
		set("uploadTimeStamp", "2026-12-17 00:00:00");
		File usageFile = folder.newFile("usage.dat");
		Files.writeString(usageFile.toPath(), "usage data\n");
		assertEquals("UPLOADUSAGEDETAILS_COMPLETE_SUCCESS", EntitlementRegister.uploadFile(usageFile.getPath(), usageDetails("2")));
		// The stub's upload URL ends in the udpServerId the library sends, so the file lands under
		// the machine ID.
		assertArrayEquals(Files.readAllBytes(usageFile.toPath()), Files.readAllBytes(new File(stubData, "uploads/" + utility.getUniqueMachineID()).toPath()));
	}

	@Test
	public void uploadUsageDetailsSendsAnEmptySocketsValueAsZero() throws Exception {
		register();
		set("uploadFrequency", "daily");
		set("uploadTimeStamp", "2026-12-17 00:00:00");
		assertEquals("UPLOADUSAGEDETAILS_COMPLETE_SUCCESS", EntitlementRegister.uploadUsageDetails(usageDetails("")));
		JSONObject kept = kept("usageDetails", utility.getUniqueMachineID());
		assertEquals(0, kept.getInt("sockets"));
		// applicationDetails arrives as a string that holds the JSON array, not as a nested array.
		assertEquals("SQL Server", new JSONArray(kept.getString("applicationDetails")).getJSONObject(0).getString("applicationName"));
	}

	@Test
	public void deActivateOnlineRemovesTheOnlineStateOrFails() throws Exception {
		register();
		set("componentCodes", "C1");
		set("uploadFile", "true");
		set("ISUPLOAD_TOCLOUD", "false");
		assertEquals("DEACTIVATE_ONLINE_SUCCESS", EntitlementRegister.deActivateOnline());
		Properties prop = utility.loadPropertiesFile();
		assertNull(prop.getProperty("componentCodes"));
		assertNull(prop.getProperty("uploadFile"));
		assertNull(prop.getProperty("REGISTER_TRIALMODE"));
		assertEquals("true", prop.getProperty("ISUPLOAD_TOCLOUD"));
		assertEquals("jane@example.com", kept("deactivated", utility.getUniqueMachineID()).getString("emailID"));
		set("AERP_WEBSERVICE_URL", "http://localhost:1");
		assertEquals("DEACTIVATE_ONLINE_FAILED", EntitlementRegister.deActivateOnline());
	}

	@Test
	public void getNotificationsNeedsTheBehaviourFlag() throws Exception {
		register();
		Files.writeString(new File(stubData, "notifications.json").toPath(), "[{\"message\":\"maintenance on Sunday\"}]");
		// The stub already holds a notification here, yet none come back until behaviourFlag is
		// set to 1.
		assertEquals(0, EntitlementRegister.getNotifications().length());
		set("behaviourFlag", "1");
		assertEquals("maintenance on Sunday", EntitlementRegister.getNotifications().getJSONObject(0).getString("message"));
	}

	@Test
	public void uploadSalesOrderDetailsAnswersTheLinkedOrder() throws Exception {
		// Needs no registration: the answer is the stub's linkedSalesOrderNum, which echoes the
		// SalesOrderNumber the library sends.
		assertEquals("275017", new EntitlementRegister().uploadSalesOrderDetails());
		assertEquals("12241527", kept("salesOrders", "275017").getString("EntitlementID"));
	}
}
