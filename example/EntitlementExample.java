import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.mimenex.cserp.entitlements.entitlementReg.client.EntitlementRegister;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * What a host does with the library, each result printed: it registers, checks activation,
 * fetches its licence, uploads a usage file with usage details, reads notifications, uploads a
 * sales order and deactivates. The README runs it against the entitlement service's stand-in.
 */
public class EntitlementExample {

	public static void main(String[] args) throws Exception {
		System.out.println("registerEntitlement: " + EntitlementRegister.registerEntitlement("Jane Doe", "Example Corp", "5550100000", "jane@example.com", "FUL-1001"));
		System.out.println("isActivated: " + EntitlementRegister.isActivated());
		System.out.println("getCustomerLicense: " + EntitlementRegister.getCustomerLicense());

		File usageFile = File.createTempFile("usage", ".dat");
		Files.writeString(usageFile.toPath(), "usage data of this host\n");
		UsageDetails usageDetails = new UsageDetails();
		usageDetails.setProtectedDataSize("1024");
		usageDetails.setSockets("2");
		usageDetails.setPhysicalServers("1");
		usageDetails.setVirtualServers("3");
		usageDetails.setProductName("Backup");
		usageDetails.setProductVersion("7.0");
		HashMap<String, String> applicationData = new HashMap<String, String>();
		applicationData.put("SQL Server", "2");
		usageDetails.setApplicationData(applicationData);
		System.out.println("uploadFile: " + EntitlementRegister.uploadFile(usageFile.getPath(), usageDetails));

		System.out.println("getNotifications: " + EntitlementRegister.getNotifications());
		System.out.println("uploadSalesOrderDetails: " + new EntitlementRegister().uploadSalesOrderDetails());
		System.out.println("deActivateOnline: " + EntitlementRegister.deActivateOnline());
	}
}
