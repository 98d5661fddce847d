/*
 * Client-side calls to an entitlement web service: register this machine, cancel that
 * registration, check activation, fetch or deactivate the license, upload usage data and read
 * notifications. Most methods build a JSON request, largely from the stored registration
 * properties that EntitlementRegisterUtility loads and the machine ID it computes. The request
 * goes out in one of two ways: through the utility's invokeWebService with the JSON URL-encoded
 * into the path, or as a JSON body posted by a Jersey client whose reply's first line is parsed as
 * JSON. The service's responseCode, or a local fallback code, is returned, and replies are written
 * back through the utility's save methods so later calls read the updated properties. Several
 * methods retry by sleeping and calling themselves again, counting attempts in static fields the
 * whole class shares, while offline activation works on local files and properties without the
 * network.
 */
package com.mimenex.cserp.entitlements.entitlementReg.client;

import com.mimenex.cserp.entitlements.entitlementReg.beans.UsageDetails;
import com.mimenex.cserp.entitlements.entitlementReg.utility.EntitlementRegisterUtility;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method except uploadSalesOrderDetails is static, and the only state kept between calls is
 * the static retry fields below.
 */
public class EntitlementRegister {

	private static final Logger logger = Logger.getLogger(EntitlementRegisterUtility.class);
    /**
     * Retry count used by registerEntitlement, isActivated, getCustomerLicense, uploadUsageDetails
     * and the upload-to-URL loop in uploadFile; being static, its value carries over from one
     * call, and one method, to the next.
     */
    private static int AERP_WEBSERVICE_RETRYCOUNT = 0;
    /**
     * Separate counter for the upload-URL request in uploadFile, so retrying that request does not
     * consume the shared count above.
     */
    private static int AERP_WEBSERVICE_UPLOAD_RETRYCOUNT = 0;
    /**
     * Each check is count < limit before incrementing, so with a limit of 2 a failing call runs
     * three times in total: the first attempt plus two retries.
     */
    private static int AERP_WEBSERVICE_RETRYLIMIT = 2;// retry limit is 2 times
    /**
     * Overwritten from the AERP_WEBSERVICE_RETRYTIME property by each method that reads it;
     * because the fallback is the field's current value, the last value read stays in effect after
     * the property is removed.
     */
    private static int AERP_WEBSERVICE_RETRYTIME = 2000;// retry time in milliseconds
    
	/**
	 * Online registration with an empty orderID, isPIP true, and no overwrite or trial mode; host
	 * name and locale are null, so the full overload fills them from the utility.
	 */
	public static String registerEntitlement(String name, String company,String contactNumber, String emailID, String netSuiteId){
		return registerEntitlement(name,company,contactNumber,emailID,netSuiteId,"",false,true, false, false,null, null, null);
	}
	/**
	 * Full registration without locale arguments; the null locale values make the full overload
	 * take language and country from the utility.
	 */
	public static String registerEntitlement(String name, String company,String contactNumber, String emailID, String netSuiteId,String orderID,boolean isOfflineActivated, boolean isPIP, boolean overwriteFulfillment, boolean isTrialMode, String hostName){
		return registerEntitlement(name,company,contactNumber,emailID,netSuiteId,orderID,isOfflineActivated,isPIP,overwriteFulfillment, isTrialMode,hostName, null, null);
	}
	/**
	 * Same as the full overload with trial mode off and host name and locale left null for the
	 * utility to supply.
	 */
	public static String registerEntitlement(String name, String company,
			String contactNumber, String emailID, String netSuiteId,
			String orderID, boolean isOfflineActivated, boolean isPIP, boolean overwriteFulfillment) {		
		return registerEntitlement(name,company,contactNumber,emailID,netSuiteId,orderID,isOfflineActivated,isPIP,overwriteFulfillment,false,null, null, null);
	}
	
	/**
	 * Unlike the five-argument overload this one sends isPIP false; orderID is empty, activation
	 * is online, and the given locale is kept unless null or empty.
	 */
	public static String registerEntitlement(String name, String company,String contactNumber, String emailID, String netSuiteId, String locale_country, String locale_language){
		return registerEntitlement(name,company,contactNumber,emailID,netSuiteId,"",false,false, false, false,null, locale_country, locale_language);
	}
	
	/**
	 * Saves the registration details locally first, then either registers online or, for offline
	 * activation, creates an archive file and reports OFFLINE_ACTIVATE_SAVE_SUCCESS without
	 * contacting the service. Online, console builds post a JSON body through Jersey while other
	 * builds send the JSON encoded into the URL path through invokeWebService; a reply carrying
	 * responseCode is passed to saveEntitlementObject. Without such a reply the result stays
	 * REGISTRATION_FAILED_EXCEPTION, the only code that triggers a retry, and any exception yields
	 * REGISTRATION_FAILED_URI_ERROR.
	 */
	public static String registerEntitlement(String name, String company,String contactNumber, String emailID, String netSuiteId,String orderID,boolean isOfflineActivation, boolean isPIP, boolean overwriteFulfillment, boolean isActivateTrialMode, String hostName, String locale_country, String locale_language){
		
		// Default result; it survives only when the online call yields no responseCode, and it is
		// exactly the value the retry check looks for.
		String responseCode = "REGISTRATION_FAILED_EXCEPTION";
		// Declared outside the try so the catch block can log which URI failed; it stays empty on
		// the offline path.
		String url = "";
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		try{
			
			// Null text fields become empty strings so the request and the saved details carry
			// these values; emailID is left as given.
			name = (name != null) ? name : "";
			company = (company != null) ? company : "";
			contactNumber = (contactNumber != null) ? contactNumber : "";
			netSuiteId = (netSuiteId != null) ? netSuiteId : "";
			// A null or empty locale part falls back to the utility's language or country
			// independently, so a caller may supply one and not the other.
			locale_language = (locale_language == null || locale_language.isEmpty()) ? entitlementRegisterUtility.getlanguageForLocale() : locale_language;
			locale_country = (locale_country == null || locale_country.isEmpty()) ? entitlementRegisterUtility.getCountryForLocale() : locale_country;
			// The long display name of the JVM's default zone in the default locale, not a zone
			// ID.
			String timeZone = TimeZone.getDefault().getDisplayName();
			// Console builds report the console product type string and all others report Agent;
			// the same console test below picks the V62 URI and the Jersey request style.
			String productType =  entitlementRegisterUtility.isUDPConsole() ? "Mimenex UDP" : "Agent";
			hostName = (hostName == null || hostName.isEmpty()) ? EntitlementRegisterUtility.getHostName() : hostName;
			String licenseMode = (isOfflineActivation) ? "offline" : "Online";
			boolean isUDPConsole = entitlementRegisterUtility.isUDPConsole();
			
			Properties prop = entitlementRegisterUtility.loadPropertiesFile();
			// The stored server ID, or an empty string when the property is absent; it is sent as
			// udpServerID_old and also passed to createofflineArchiveFile on the offline path.
			String udpServerID_old = (prop.containsKey("REGISTER_UDPSERVERID")) ?prop.getProperty("REGISTER_UDPSERVERID") : "";			
			// A non-numeric property value makes parseInt throw, which lands in the catch below
			// and returns REGISTRATION_FAILED_URI_ERROR before anything is saved or sent.
			AERP_WEBSERVICE_RETRYTIME = (prop.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !prop.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()) ?
			            Integer.parseInt(prop.getProperty("AERP_WEBSERVICE_RETRYTIME")) : AERP_WEBSERVICE_RETRYTIME;			    			        
			
			// The current machine ID, sent as udpServerID and saved with the registration details.
			String udpServerID = entitlementRegisterUtility.getUniqueMachineID();
			
			// Runs on every attempt, including each retry and the offline path, and before any
			// network call, so the details are saved whatever the service later answers.
			entitlementRegisterUtility.saveRegistrationDetails(netSuiteId,udpServerID, orderID, emailID,name, company, contactNumber,null,null,false, isOfflineActivation, isPIP, false, locale_language, locale_country, timeZone, productType, hostName, licenseMode, overwriteFulfillment, isActivateTrialMode);
			
			if(!isOfflineActivation)
	        {	        	
	        	// Console builds use the V62 registration URI and other builds the older one.
	        	url =  entitlementRegisterUtility.getWebServiceURL((isUDPConsole) ? "ENTITLEMENTREGISTER_V62_URI" : "ENTITLEMENTREGISTER_URI");
	        			
				JSONObject requestJSONObject = new JSONObject();
				requestJSONObject.put("name", name);
				requestJSONObject.put("company", company);
				requestJSONObject.put("contactNumber", contactNumber);
				requestJSONObject.put("emailID", emailID);
				requestJSONObject.put("netSuiteId", netSuiteId);
				requestJSONObject.put("udpServerID", udpServerID);
				requestJSONObject.put("udpServerID_old", udpServerID_old);
				requestJSONObject.put("orderID", orderID);										
				requestJSONObject.put("locale_language", locale_language);
				requestJSONObject.put("locale_country", locale_country);
				requestJSONObject.put("timeZone", timeZone);				
				requestJSONObject.put("isPIP", isPIP);
				requestJSONObject.put("productType", productType);
				requestJSONObject.put("licenseMode", licenseMode);
				requestJSONObject.put("overwriteFulfillment", overwriteFulfillment);
				requestJSONObject.put("isActivateTrialMode", isActivateTrialMode);
				requestJSONObject.put("hostName", hostName);
				// Stays null when the reply is empty or not JSON, which leaves the default failure
				// code in place and so leads to a retry.
				JSONObject responseJSONObj = null;
				if(!isUDPConsole)
				{
					// The whole request JSON is form-encoded by URLEncoder and appended as one
					// path segment; for example a space in the company name becomes a plus sign
					// and each brace becomes %7B or %7D.
					URL uri = new URL(url + "/" + URLEncoder.encode(requestJSONObject.toString(), "UTF-8"));
				
					logger.info("url" + uri);
					// The utility is given the built URI and POST as the method; its parsed reply
					// feeds the same responseCode check as the console path.
					responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()),"POST");
					logger.info("registerEntitlement success for the uri"+uri);
				}
				else
				{
					// Console path: authentication settings from the utility configure a new
					// Jersey client for each call, and the JSON is posted as an application/json
					// body.
					ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
		            Client client = Client.create(config);
					WebResource resource = client.resource(url);					

					// Jersey returns the ClientResponse whatever the HTTP status, so the body of
					// an error reply is read and handed to the JSON parser like any other.
					ClientResponse clientResponse = resource.type("application/json").post(ClientResponse.class, requestJSONObject.toString());

					InputStream in = clientResponse.getEntityInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					// Only the first line of the reply is read, so a JSON reply spread over
					// several lines fails to parse; a null or empty line leaves responseJSONObj
					// null.
					String response = reader.readLine();					
					
					if (null != response && !response.isEmpty()) {						
						 
						// A parse failure is only logged, so the attempt continues with
						// responseJSONObj null, the default code and the retry check.
						try{
							 responseJSONObj = new JSONObject(response);
						}
						catch(Exception e)
						{
							logger.error("Exception in responseJSON for registerEntitlement" + e.getMessage());
						}
						logger.info("registerEntitlement success for the uri"+url);						
					}					
				}				
				
				// A reply without responseCode is treated the same as no reply and is not saved.
				if(responseJSONObj != null && responseJSONObj.has("responseCode"))
					{
					    // get().toString() accepts any value type; for example a numeric code 200
					    // becomes the text 200.
					    responseCode = (responseJSONObj.get("responseCode")).toString();						
						//If Success save those details in egProperties file
					    entitlementRegisterUtility.saveEntitlementObject(responseJSONObj, responseCode);		
					}					
				logger.info("Result registerEntitlement responseCode is"+responseCode);
				
				 //Retry logic
				 if(AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT && responseCode.equalsIgnoreCase("REGISTRATION_FAILED_EXCEPTION"))
		            {
					  // With the default delay of 2000 ms and a limit of 2, three failing attempts
					  // run with two sleeps, 4000 ms in all, and the third finds the count at 2,
					  // resets it to zero below and returns REGISTRATION_FAILED_EXCEPTION.
					  logger.info("Retry"+AERP_WEBSERVICE_RETRYCOUNT);
					  // Incremented before the nested call, so the nested attempt sees the higher
					  // count when it reaches this check.
					  AERP_WEBSERVICE_RETRYCOUNT +=1;
					  					
					  logger.info("Retry for registerEntitlement AERP_WEBSERVICE_RETRYCOUNT "+AERP_WEBSERVICE_RETRYCOUNT);
					  logger.info("sleeping thread for " + AERP_WEBSERVICE_RETRYTIME + " registerEntitlement Web Service for response code "+responseCode);
				      Thread.sleep(AERP_WEBSERVICE_RETRYTIME);		      
					  //start Retrying Again
					  logger.info("Start retrying registerEntitlement for Web Service uri " + url);			  			  
					  // The nested call repeats the whole method with the normalized arguments,
					  // reloading properties and saving the details again, and its result is
					  // returned directly to the caller.
					  return registerEntitlement(name, company, contactNumber, emailID, netSuiteId, orderID, isOfflineActivation, isPIP, overwriteFulfillment, isActivateTrialMode, hostName, locale_country, locale_language);
				       
		            }	
				 	// Reached when the code is not the default failure or the limit has been
				 	// reached, so the next registration starts counting from zero.
				 	AERP_WEBSERVICE_RETRYCOUNT = 0;
				 			 						
			}
	        else
	        {        	
	        	// Offline activation never contacts the service; besides the details already
	        	// saved, the archive file is the only step taken.
	        	entitlementRegisterUtility.createofflineArchiveFile("registerOffline", udpServerID_old);	        	
	        			
				responseCode = "OFFLINE_ACTIVATE_SAVE_SUCCESS";
			}    		
		}
		catch(Exception e) {
	  		// Any exception ends here, whether from a bad retry-time property, URL building, JSON
	  		// handling, the network or the sleep.
	  		logger.info("registerEntitlement failed, Please check web service uri "+url+"Exception "+e.getMessage());
	  		e.printStackTrace();
	  		responseCode = "REGISTRATION_FAILED_URI_ERROR";
	  	}
		return responseCode;
	}
	
	/**
	 * Cancels the registration on the service with no retry and returns the reply's responseCode
	 * as is. Only CANCELREGISTRATION_SUCCESS makes it save the cancellation locally through
	 * saveRegistrationDetails(true, false). An empty reply, or a JSON error such as a missing
	 * responseCode, keeps CANCELREGISTRATION_FAILED_EXCEPTION, and any other exception gives
	 * CANCELREGISTRATION_URI_ERROR.
	 */
	public static String cancelRegistration(String name, String company, String contactNumber, String emailID, String netSuiteId){
		logger.info("In cancelRegistration");
		String responseCode = "CANCELREGISTRATION_FAILED_EXCEPTION";
		String url = "";
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		try{	
			// Nulls become empty strings as in registerEntitlement; netSuiteId is sent under the
			// key fulFillmentNumber here.
			name = (name != null) ? name : "";
			company = (company != null) ? company : "";
			contactNumber = (contactNumber != null) ? contactNumber : "";
			netSuiteId = (netSuiteId != null) ? netSuiteId : "";
			// Runs before the properties load and the request; if it throws, nothing is sent and
			// the result is CANCELREGISTRATION_URI_ERROR.
			entitlementRegisterUtility.preProcessServiceRequest(true);// pre initialization and validation properties
    		entitlementRegisterUtility.loadPropertiesFile();
    		
    		String udpServerID = entitlementRegisterUtility.getUniqueMachineID();
    		// This overload uses the older cancellation URI and sends neither orderID nor trial
    		// mode.
    		url =  entitlementRegisterUtility.getWebServiceURL("CANCELREGISTERATION_URI");
			//code to invoke web service
			JSONObject requestJSONObject = new JSONObject();		
			requestJSONObject.put("name", name);
			requestJSONObject.put("company", company);
			requestJSONObject.put("contactNumber", contactNumber);
			requestJSONObject.put("emailID", emailID);
			requestJSONObject.put("fulFillmentNumber", netSuiteId);
			requestJSONObject.put("udpServerID", udpServerID);			
			// Locale always comes from the utility here, since this method takes no locale
			// arguments.
			requestJSONObject.put("locale_language", entitlementRegisterUtility.getlanguageForLocale());
			requestJSONObject.put("locale_country", entitlementRegisterUtility.getCountryForLocale());
			requestJSONObject.put("productType", entitlementRegisterUtility.isUDPConsole() ? "Mimenex UDP" : "Agent");
			
			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
            Client client = Client.create(config);
			WebResource resource = client.resource(url);		
			
			ClientResponse clientResponse =
					resource.type("application/json").post(ClientResponse.class, requestJSONObject.toString());

			InputStream in = clientResponse.getEntityInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// Single-line read as in registerEntitlement; a null or empty first line skips parsing
			// and keeps the default code.
			String response = reader.readLine();
			
			if (null != response && !response.isEmpty()) {
					
				 try{
					 
					JSONObject responseJSONObj = new JSONObject(response);					
					if(responseJSONObj != null){			            
						// getString throws JSONException when the key is missing, which the catch
						// just below absorbs, leaving the default failure code.
						responseCode = responseJSONObj.getString("responseCode");// get responseCode
						
				           // This comparison is case-sensitive, unlike the equalsIgnoreCase checks
				           // the retry logic elsewhere uses.
				           if(responseCode.equals("CANCELREGISTRATION_SUCCESS"))
				           {
				        	   entitlementRegisterUtility.saveRegistrationDetails(true, false);   					           
				        	   
				           }			           
						 	        		        		    
					 }
				 }
				 catch(JSONException ex){
					 logger.info(" JSONException invokeWebService for URI " +url);
				 }						
			}


		}
		 catch(Exception e)
		  {
			  logger.info("Cancel registration failed, Please check web service uri "+url+"Exception "+e.getMessage());
			  e.printStackTrace();
			  responseCode ="CANCELREGISTRATION_URI_ERROR";		  
		  }
		logger.info("Result registerEntitlement responseCode is"+responseCode);
		return responseCode;
		
	} 
	
	/**
	 * Variant for the V62 cancellation URI that also sends orderID and the stored trial-mode flag
	 * and saves with saveRegistrationDetails(true, true) on success; otherwise it behaves like the
	 * five-argument overload, with no retry.
	 */
	public static String cancelRegistration(String name, String company, String contactNumber, String emailID, String netSuiteId, String orderID){
		logger.info("In cancelRegistration");
		String responseCode = "CANCELREGISTRATION_FAILED_EXCEPTION";
		String url = "";
		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		try{	
			name = (name != null) ? name : "";
			company = (company != null) ? company : "";
			contactNumber = (contactNumber != null) ? contactNumber : "";
			netSuiteId = (netSuiteId != null) ? netSuiteId : "";
			entitlementRegisterUtility.preProcessServiceRequest(true);// pre initialization and validation properties
    		// Kept in a variable because the trial-mode flag sent below is read from it.
    		Properties prop = entitlementRegisterUtility.loadPropertiesFile();
    		
    		String udpServerID = entitlementRegisterUtility.getUniqueMachineID();
    		url =  entitlementRegisterUtility.getWebServiceURL("CANCELREGISTERATION_V62_URI");
			//code to invoke web service
			JSONObject requestJSONObject = new JSONObject();		
			requestJSONObject.put("name", name);
			requestJSONObject.put("company", company);
			requestJSONObject.put("contactNumber", contactNumber);
			requestJSONObject.put("emailID", emailID);
			requestJSONObject.put("fulFillmentNumber", netSuiteId);
			requestJSONObject.put("udpServerID", udpServerID);	
			requestJSONObject.put("orderID", orderID);		
			requestJSONObject.put("locale_language", entitlementRegisterUtility.getlanguageForLocale());
			requestJSONObject.put("locale_country", entitlementRegisterUtility.getCountryForLocale());
			requestJSONObject.put("productType", entitlementRegisterUtility.isUDPConsole() ? "Mimenex UDP" : "Agent");
			// The stored REGISTER_TRIALMODE text is sent as a string, with the string false when
			// the property is absent.
			requestJSONObject.put("isActivateTrialMode", prop.containsKey("REGISTER_TRIALMODE") ? prop.getProperty("REGISTER_TRIALMODE") : "false");
			
			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
            Client client = Client.create(config);
			WebResource resource = client.resource(url);		
			
			ClientResponse clientResponse =
					resource.type("application/json").post(ClientResponse.class, requestJSONObject.toString());

			InputStream in = clientResponse.getEntityInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String response = reader.readLine();
			
			if (null != response && !response.isEmpty()) {
					
				 try{
					 
					JSONObject responseJSONObj = new JSONObject(response);					
					if(responseJSONObj != null){			            
						responseCode = responseJSONObj.getString("responseCode");// get responseCode
						
				           if(responseCode.equals("CANCELREGISTRATION_SUCCESS"))
				           {
				        	   entitlementRegisterUtility.saveRegistrationDetails(true, true);   					           
				        	   
				           }			           					 	        		        		    
					 }
				 }
				 catch(JSONException ex){
					 logger.info(" JSONException invokeWebService for URI " +url);
				 }						
			}


		}
		 catch(Exception e)
		  {
			  logger.info("Cancel registration failed, Please check web service uri "+url+"Exception "+e.getMessage());
			  e.printStackTrace();
			  responseCode ="CANCELREGISTRATION_URI_ERROR";		  
		  }
		logger.info("Result registerEntitlement responseCode is"+responseCode);
		return responseCode;
		
	} 
	
	/**
	 * Uploads a usage data file in two steps and then optionally posts usage details. When
	 * usageDataFilePath is non-null and the uploadFile frequency entry parses as true, it asks the
	 * service for an upload URL, saves it, and sends the file there with uploadFileToURL. The
	 * cloud or server destination picks both the URIs and the success code the upload must return.
	 * When usageDetailsObject is non-null, uploadUsageDetails runs afterwards; if neither step
	 * runs, the result is an empty string.
	 */
	public static String uploadFile(String usageDataFilePath, UsageDetails usageDetailsObject){
		
		String responseCode = "";		
		String uploadURL = "";	
		 String url = "";
		 EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
		 try{
		
		 boolean isUDPConsole = entitlementRegisterUtility.isUDPConsole();		    
	    // An exception from pre-processing skips both uploads and returns the empty initial code.
	    entitlementRegisterUtility.preProcessServiceRequest(true);// pre initialization and validation properties
	    Properties prop = entitlementRegisterUtility.loadPropertiesFile();
	    
		HashMap<String,String> entitlementFreq = entitlementRegisterUtility.getEntitlementFrequencies();			

		// Boolean.parseBoolean returns false for a null entry, so a missing uploadFile key skips
		// the file upload without an error.
		if(usageDataFilePath != null && Boolean.parseBoolean(entitlementFreq.get("uploadFile"))){
			  AERP_WEBSERVICE_RETRYTIME = (prop.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !prop.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()) ?
			        		  Integer.parseInt(prop.getProperty("AERP_WEBSERVICE_RETRYTIME")) : AERP_WEBSERVICE_RETRYTIME;
				    // Read once so that the URI choice, the failure default and the success test
				    // in the retry loop all refer to the same destination.
				    boolean isUploadToCloud = entitlementRegisterUtility.isUploadToCloud();
				    // Failure default for the chosen destination, replaced only by a result from
				    // uploadFileToURL.
				    responseCode =  isUploadToCloud ? "UPLOADFILE_CLOUD_FAILED" : "UPLOADFILE_SERVER_EXCEPTION";					    
				    
				    // Four possible URIs: cloud or server, each in a console (V62) and a
				    // non-console form.
				    url =  (isUploadToCloud) ? entitlementRegisterUtility.getWebServiceURL((isUDPConsole)? "UPLOADFILE_CLOUD_V62_URI" : "UPLOADFILE_CLOUD_URI") : 
				    	   entitlementRegisterUtility.getWebServiceURL((isUDPConsole)?"UPLOADFILE_SERVER_V62_URI" : "UPLOADFILE_SERVER_URI");				    
					logger.info("url is"+url);
					
					JSONObject requestJSONObject = new JSONObject();
					// Email and netSuiteId come from the stored registration properties, not from
					// arguments.
					requestJSONObject.put("netSuiteId", prop.getProperty("REGISTER_NETSUITEID"));
					requestJSONObject.put("udpServerId", entitlementRegisterUtility.getUniqueMachineID());
					requestJSONObject.put("emailID", prop.getProperty("REGISTER_EMAILID"));//emailId as string	
					requestJSONObject.put("locale_language", entitlementRegisterUtility.getlanguageForLocale());
					requestJSONObject.put("locale_country", entitlementRegisterUtility.getCountryForLocale());
					requestJSONObject.put("isActivateTrialMode", prop.containsKey("REGISTER_TRIALMODE") ? prop.getProperty("REGISTER_TRIALMODE") : "false");
										
					// Same single path-segment encoding as in registerEntitlement, but sent as a
					// GET.
					URL uri = new URL(url + "/" + URLEncoder.encode(requestJSONObject.toString(), "UTF-8"));
	            			            		            		
					JSONObject responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()),"GET");
					
					// A reply that is missing or lacks uploadURL, or has an empty one, counts as
					// failure and takes the retry branch.
					if (responseJSONObj != null && responseJSONObj.has("uploadURL") && !responseJSONObj.get("uploadURL").toString().isEmpty())
				    {		                
		                uploadURL = responseJSONObj.get("uploadURL").toString();
		                entitlementRegisterUtility.saveRegistrationDetails(uploadURL);		                
		                logger.info("Upload URL is" + uploadURL);
				    }		            
				    else{
				    	  //retry upload file service	
				    	if(AERP_WEBSERVICE_UPLOAD_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT)	
				    	{
				    		// The URL request retries through recursive calls with its own
				    		// counter, each after sleeping AERP_WEBSERVICE_RETRYTIME ms; once the
				    		// counter is at the limit it is reset to zero and this call continues
				    		// without a URL.
				    		AERP_WEBSERVICE_UPLOAD_RETRYCOUNT+=1;
				    		logger.info("Retrying for getUploadFileUrl AERP_WEBSERVICE_UPLOAD_RETRYCOUNT " + AERP_WEBSERVICE_UPLOAD_RETRYCOUNT);
				    		logger.info("sleeping thread for " + AERP_WEBSERVICE_RETRYTIME + " getUploadFileUrl Web Service");
			            	Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
				    		logger.info("Start retrying getUploadFileUrl for Web Service uri " + url);
				    		uploadFile(usageDataFilePath, usageDetailsObject);			
				    	}
				    	else
					    {
			            	AERP_WEBSERVICE_UPLOAD_RETRYCOUNT = 0;
					    }
				    }
				    
				    
				    // Skipped when this call obtained no URL, leaving the destination's failure
				    // default as the file result.
				    if(!uploadURL.isEmpty())
				    {
				    	 responseCode = entitlementRegisterUtility.uploadFileToURL(new URL(uploadURL), isUploadToCloud, usageDataFilePath);	
					      
					      //Retry Logic for upload file to URL	
				    	                    
						  while(AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT && 
										((isUploadToCloud && !responseCode.equalsIgnoreCase("UPLOADFILE_CLOUD_SUCCESS")) 
												|| (!isUploadToCloud && !responseCode.equalsIgnoreCase("UPLOADFILE_SERVER_SUCCESS"))))				
								{
								  // Unlike the other retries this one loops in place: each pass
								  // sleeps, then resends the same file to the same URL until the
								  // destination's success code arrives or the shared count reaches
								  // the limit, so at most three uploads run.
								  AERP_WEBSERVICE_RETRYCOUNT += 1;
								  logger.info("Retrying for uploadFileToURL AERP_WEBSERVICE_RETRYCOUNT "+AERP_WEBSERVICE_RETRYCOUNT);
								  logger.info("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" uploadFileToURL Web Service");
						          Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
						          //start Retrying Again
						          logger.info("Start retrying uploadFileToURL for Web Service url "+uploadURL);			          
						          
						          responseCode = entitlementRegisterUtility.uploadFileToURL(new URL(uploadURL), isUploadToCloud, usageDataFilePath);
						          
							     }
			            	// Reset whether the loop ended on success or on the limit, so later
			            	// calls start from zero.
			            	AERP_WEBSERVICE_RETRYCOUNT =0;
							
				    logger.info("uploadFileToURL " + uploadURL + " response " +responseCode);
				    
				    }			
				
		}
		if(usageDetailsObject != null){
    	  // The usage details result overwrites the file upload code, so a caller that passes both
    	  // sees only the details outcome.
    	  responseCode = uploadUsageDetails(usageDetailsObject);
    	  
      }					
		}
		catch(Exception e)
		{
			// The code is not changed here: an exception before the destination is chosen returns
			// the empty string, and a later one returns the failure default or the last upload
			// result.
			logger.error("Falied to uploaddetails exception invoking uploadFile service for URI "+url+" Exception "+e.getMessage());
		}
	
	 return responseCode;
}

	/**
	 * Posts one usage report as a JSON body to the usage-details URI and returns the service's
	 * code. Counts, product and protection figures come from the UsageDetails argument, while
	 * email, netSuiteId, trial mode, upload frequency and timestamp come from stored properties
	 * and frequencies. The agent, OS, destination and application detail arrays are sent only for
	 * cloud uploads, each as a JSON string. Any code other than the two success codes leads to a
	 * recursive retry, and a null argument returns UPLOADUSAGEDETAILS_FAILED_EXCEPTION without
	 * sending anything.
	 */
	public static String uploadUsageDetails(UsageDetails usageDetailsObject){
		String responseCode = "UPLOADUSAGEDETAILS_FAILED_EXCEPTION";
		String url = "";
		
		logger.info("In uploadUsageDetails for usageDetails "+usageDetailsObject);
    	try
    	{
    		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
    		boolean isUDPConsole = entitlementRegisterUtility.isUDPConsole();
    		Properties entitlementRegProperties = entitlementRegisterUtility.loadPropertiesFile();    		
	    	// Refreshes the shared retry delay; a non-numeric value throws and yields
	    	// UPLOADUSAGEDETAILS_FAILED_URIERROR.
	    	AERP_WEBSERVICE_RETRYTIME = (entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()) ?
	    			Integer.parseInt(entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")) : AERP_WEBSERVICE_RETRYTIME;
	    						    	
	    	if(usageDetailsObject != null){
	    		// The detail arrays below are added only when uploads go to the cloud.
	    		boolean isUploadToCloud = entitlementRegisterUtility.isUploadToCloud();
	    		
	    		//code to invoke web service
	    		JSONObject usageDtlsObject = new JSONObject();
	    			// customerID is always sent as 0, and the server ID is the computed machine ID
	    			// rather than a value from the report.
	    			usageDtlsObject.put("customerID", 0);
		    		usageDtlsObject.put("serverID", entitlementRegisterUtility.getUniqueMachineID());
		    		usageDtlsObject.put("protectedDataSize", usageDetailsObject.getProtectedDataSize());
		    		// An empty sockets string is sent as 0, but the physical and virtual server
		    		// counts have no such guard: an empty or non-numeric value throws
		    		// NumberFormatException, which the outer catch turns into
		    		// UPLOADUSAGEDETAILS_FAILED_URIERROR.
		    		usageDtlsObject.put("sockets", !usageDetailsObject.getSockets().isEmpty() ? Integer.parseInt(usageDetailsObject.getSockets()) : 0);
		    		usageDtlsObject.put("physicalServers",  Integer.parseInt(usageDetailsObject.getPhysicalServers()));
		    		usageDtlsObject.put("virtualServers",  Integer.parseInt(usageDetailsObject.getVirtualServers()));
		    		usageDtlsObject.put("productName", usageDetailsObject.getProductName());
		    		usageDtlsObject.put("productVersion", usageDetailsObject.getProductVersion());
		    		//New Key values for new service
					usageDtlsObject.put("rawDataProtected", usageDetailsObject.getProtectionData().get("RawDataProtected"));
					// Protection figures are copied from the report's protection data under new
					// key names; for example RawDataProtected is sent as rawDataProtected and
					// StorageUtilized as dataSizeOnStorage.
					usageDtlsObject.put("dataSizeOnStorage", usageDetailsObject.getProtectionData().get("StorageUtilized"));
					usageDtlsObject.put("rps_rawDataProtected", usageDetailsObject.getProtectionData().get("RPS_RawDataProtected"));
					usageDtlsObject.put("rps_dataSizeOnStorage", usageDetailsObject.getProtectionData().get("RPS_StorageUtilized"));
					usageDtlsObject.put("rps_protectedDataSize", usageDetailsObject.getProtectionData().get("RPS_ProtectedDataSize"));
					usageDtlsObject.put("isUdpAppliance", usageDetailsObject.getIsUdpAppliance());
					usageDtlsObject.put("emailID", entitlementRegProperties.getProperty("REGISTER_EMAILID"));
					usageDtlsObject.put("fulfillmentNumber", entitlementRegProperties.getProperty("REGISTER_NETSUITEID"));
					
					if(isUploadToCloud){
						// new JSONArray wraps each collection and toString flattens it, so the
						// service receives a string field holding JSON text rather than a nested
						// array.
						usageDtlsObject.put("agentDetails", new JSONArray(usageDetailsObject.getAgentData()).toString());
						usageDtlsObject.put("osDetails", new JSONArray(usageDetailsObject.getOSData()).toString());
						usageDtlsObject.put("destDetails", new JSONArray(usageDetailsObject.getDestData()).toString());
						// Application details are converted by the utility and added only when at
						// least one entry exists; a null or empty collection leaves the key out.
						if(usageDetailsObject.getApplicationData() != null && usageDetailsObject.getApplicationData().size() > 0)
						   usageDtlsObject.put("applicationDetails", entitlementRegisterUtility.convertUDPApplicationDetailsToJSONArray(usageDetailsObject.getApplicationData()).toString());
					}
					
					usageDtlsObject.put("productType", entitlementRegisterUtility.isUDPConsole() ? "Mimenex UDP" : "Agent");
					HashMap<String,String> entitlementFreq = entitlementRegisterUtility.getEntitlementFrequencies();		
					// trim() throws NullPointerException when the frequency map lacks
					// uploadFrequency or uploadTimeStamp, ending the call with
					// UPLOADUSAGEDETAILS_FAILED_URIERROR.
					usageDtlsObject.put("uploadFrequency",entitlementFreq.get("uploadFrequency").trim());
					usageDtlsObject.put("uploadTimeStamp", entitlementFreq.get("uploadTimeStamp").trim());
					usageDtlsObject.put("isActivateTrialMode", entitlementRegProperties.containsKey("REGISTER_TRIALMODE") ? entitlementRegProperties.getProperty("REGISTER_TRIALMODE") : "false");
	    			
	    		// Console builds use the V62 URI and other builds the R17 one.
	    		url =  entitlementRegisterUtility.getWebServiceURL((isUDPConsole) ? "UPLOADUSAGEDETAILS_V62_URI" : "UPLOADUSAGEDETAILS_R17_URI");
	    					
				logger.info("url is"+url);
				
				ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
                Client client = Client.create(config);				
    			WebResource resource = client.resource(url);					
				ClientResponse clientResponse = resource.type("application/json").post(ClientResponse.class, usageDtlsObject.toString());
							
				InputStream in = clientResponse.getEntityInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				// Only the first line of the reply is parsed; an empty line skips parsing and
				// keeps the default failure code, which counts as a failure for the retry below.
				String response = reader.readLine();					
							
				if (null != response && !response.isEmpty()) {							
					 
					 try{
						JSONObject responseJSONObj = new JSONObject(response);					
						if(responseJSONObj != null){			            
							responseCode = responseJSONObj.getString("responseCode");// get responseCode						        	        		        		    
				            //If Success save those details in egProperties file
							entitlementRegisterUtility.saveEntitlementObject(responseJSONObj, responseCode);  
							// The mere presence of isUploadSettingsChanged, whatever its value,
							// replaces the service code with the settings-changed success code,
							// after the reply has already been saved.
							if(responseJSONObj.has("isUploadSettingsChanged"))
								responseCode = "UPLOADUSAGEDETAILS_SUCCESS_UPLOADSETTINGSCHANGED";
						 }
					 }
					 catch(JSONException ex){
						 logger.info(" JSONException invokeWebService for URI " +url);
					 }						
				}
	    		
	    		//Retry logic
		    	                    
				  if(AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT && (!responseCode.equalsIgnoreCase("UPLOADUSAGEDETAILS_COMPLETE_SUCCESS") && !responseCode.equalsIgnoreCase("UPLOADUSAGEDETAILS_SUCCESS_UPLOADSETTINGSCHANGED")))				
						{
			  				// Both success codes end the chain; anything else, including the
			  				// default after an empty reply, retries through a recursive call after
			  				// sleeping, up to two times.
			  				AERP_WEBSERVICE_RETRYCOUNT += 1;
						  	logger.info("Retrying for uploadUsageDetails AERP_WEBSERVICE_RETRYCOUNT "+AERP_WEBSERVICE_RETRYCOUNT);
						  	logger.info("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" uploadFileToURL Web Service");
						    Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
						    //start Retrying Again
						    logger.info("Start retrying uploadUsageDetails for Web Service url "+url);			          
						          
						    uploadUsageDetails(usageDetailsObject);
						          
				     }
				  else
				  {
	            	// The counter is reset only on this branch, when the call succeeded or the
	            	// limit was reached.
	            	AERP_WEBSERVICE_RETRYCOUNT =0;
				  }
					
		    logger.info("uploadUsageDetails for URI "+url+" response is "+responseCode);	    	    	
	    	}    	
    	}
    	catch(Exception e){
    		logger.error("upload usage details failed for URI "+url+" Exception "+e.getMessage());
    		responseCode = "UPLOADUSAGEDETAILS_FAILED_URIERROR";
    		e.printStackTrace();
    	}
    	
		return responseCode;
	}
	
	/**
	 * Reports whether this machine's registration is active. It answers without a request in three
	 * cases: a non-console build whose registration was cancelled (USER_CANCELLED_REGISTRATION),
	 * no stored email (ISACTIVATED_NOTREGISTERED), or offline activation (ISOFFLINE_ACTIVE or
	 * ISOFFLINE_INACTIVE from the stored ISACTIVATED flag). Otherwise it queries the service,
	 * retries on the exception or not-registered codes, records an active answer and saves the
	 * reply; exceptions give ISACTIVATED_EXCEPTION_URIERROR.
	 */
	public static String isActivated(){
		logger.info("In isActivated");
		String responseCode = "ISACTIVATED_NOTREGISTERED";
		String url = "";
		try{
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();	
			boolean isUDPConsole = entitlementRegisterUtility.isUDPConsole();
			// Pre-processing runs before any of the local checks, so it happens even for calls
			// that end without a request.
			entitlementRegisterUtility.preProcessServiceRequest(true);// pre initialization and validation properties
			Properties entitlementRegProperties = entitlementRegisterUtility.loadPropertiesFile();
			AERP_WEBSERVICE_RETRYTIME = (entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()) ?
            		Integer.parseInt(entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")) : AERP_WEBSERVICE_RETRYTIME;				    
		    
		    // Checked before the stored email, so a cancelled registration wins even when details
		    // remain; console builds ignore the flag.
		    if(!entitlementRegisterUtility.isUDPConsole() && entitlementRegProperties.containsKey("REGISTRATION_CANCELLED"))
		    	return "USER_CANCELLED_REGISTRATION"; 
    	    
		  if(entitlementRegProperties.containsKey("REGISTER_EMAILID"))
    	{
		    logger.info("ISOFFLINE_ACTIVATED" + entitlementRegProperties.getProperty("ISOFFLINE_ACTIVATED") );
		    // Offline activation is decided from stored flags alone: ISACTIVATED must be present
		    // and equal true, ignoring case. For example ISACTIVATED=TRUE gives ISOFFLINE_ACTIVE,
		    // while a missing key or false gives ISOFFLINE_INACTIVE.
		    if(entitlementRegProperties.getProperty("ISOFFLINE_ACTIVATED") !=null && 
		    		entitlementRegProperties.getProperty("ISOFFLINE_ACTIVATED").equalsIgnoreCase("true"))
		    {
		    	if(entitlementRegProperties.containsKey("ISACTIVATED") 
    	    		&& entitlementRegProperties.getProperty("ISACTIVATED").equalsIgnoreCase("true"))
	    			responseCode = "ISOFFLINE_ACTIVE";
		    	else
	    			responseCode = "ISOFFLINE_INACTIVE";
	    		
	    		return responseCode;
		    }
		   
    		//code to invoke web service		     			
		    url = entitlementRegisterUtility.getWebServiceURL((isUDPConsole) ? "ISACTIVATED_V62_URI" : "ISACTIVATED_URI");		    
		    logger.info("url is"+url);		    
		    
		    JSONObject requestJSONObject = new JSONObject();
		    JSONObject responseJSONObj = null;		 		    	
	    	
		    requestJSONObject.put("emailID", entitlementRegProperties.getProperty("REGISTER_EMAILID"));// emailId as string
		    requestJSONObject.put("udpServerId", entitlementRegisterUtility.getUniqueMachineID());
		    requestJSONObject.put("netSuiteId", entitlementRegProperties.getProperty("REGISTER_NETSUITEID"));
		    requestJSONObject.put("productType",  isUDPConsole ? "Mimenex UDP" : "Agent");
		    requestJSONObject.put("isActivateTrialMode", entitlementRegProperties.containsKey("REGISTER_TRIALMODE") ? entitlementRegProperties.getProperty("REGISTER_TRIALMODE") : "false");
		    // Non-console builds send the JSON as a URL path segment with GET; console builds post
		    // it as a body, reading one line of reply as in registerEntitlement.
		    if(!isUDPConsole)
		    { 		    	
		    	URL uri = new URL(url+"/"+URLEncoder.encode(requestJSONObject.toString(), "UTF-8"));
			    
			    responseJSONObj = entitlementRegisterUtility.invokeWebService(new URI(uri.toString()),"GET");
			    
		    }
		    else
		    {
		    	ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
	            Client client = Client.create(config);
				WebResource resource = client.resource(url);					

				ClientResponse clientResponse = resource.type("application/json").post(ClientResponse.class, requestJSONObject.toString());

				InputStream in = clientResponse.getEntityInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String response = reader.readLine();					
				if (null != response && !response.isEmpty()) {						
					 
					 try{
						 responseJSONObj = new JSONObject(response);
					 }
					 catch(JSONException ex){
						 logger.info(" JSONException invokeWebService for URI " +url);
					 }
				}
			    
		    }	   
		    
		    //check web service api response
		    if(responseJSONObj != null){
		    	// A reply without responseCode makes get throw JSONException, which the outer
		    	// catch turns into ISACTIVATED_EXCEPTION_URIERROR; with no parsed reply the
		    	// default ISACTIVATED_NOTREGISTERED remains.
		    	responseCode = (responseJSONObj.get("responseCode")).toString();
		    }
		    
		    logger.info("isUserActive success for url "+url+" response "+ responseCode);
		    
		    //Retry logic
			if(AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT 
				    &&((responseCode.equalsIgnoreCase("ISACTIVATED_EXCEPTION")) || (responseCode.equalsIgnoreCase("ISACTIVATED_NOTREGISTERED"))))
		    {
			   AERP_WEBSERVICE_RETRYCOUNT += 1;
			   
			   logger.info("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" isActivated Web Service for response code "+responseCode);
		       Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
		       //start Retrying Again		       
		       logger.info("Start retrying isActivated for Web Service uri "+url);		            
		       return isActivated();
		    }
			
			// Reached on any code that is not retried, so the shared counter restarts at zero for
			// the next caller.
			AERP_WEBSERVICE_RETRYCOUNT =0;
			
			//If Active save those details into isActiavted property file
			if(responseCode.equalsIgnoreCase("ISACTIVATED_ACTIVE")){
				// Only ISACTIVATED_ACTIVE, ignoring case, is stored as the activated response.
				entitlementRegisterUtility.saveisActivatedResponse(responseCode);
			}		        
			
			// Runs for every final code that is not retried, not just active ones.
			entitlementRegisterUtility.saveEntitlementObject(responseJSONObj, responseCode);
		    
	    }		
		}
    	catch(Exception e)
    	{
    		logger.error("Exception invoking isActivated, Please check URI "+url+"Exception " +e.getMessage());
	  		System.out.println("Exception invoking isActivated, Please check URI "+url+"Exception " +e.getMessage());
	  		responseCode = "ISACTIVATED_EXCEPTION_URIERROR";
    	}
		return responseCode;
	}
	
	/**
	 * Fetches the license key for this machine and returns it in a JSON object with responseCode;
	 * licenseKey is present only when a license matched this machine in this call. Online, it
	 * posts the stored registration to the customer-license URI, has the utility decode the
	 * returned entitlement object, and accepts it only when its machineID equals the current
	 * machine ID, ignoring case. Offline, it reads the entitlement object properties once the
	 * offline activation file exists, and checks both the machine ID and the offline unique ID
	 * before marking the registration activated.
	 */
	public static JSONObject getCustomerLicense() throws JSONException{
		String responseCode = "ACTIVATE_LICENSE_FAILED";
    	String url = "";
		JSONObject returnValue = new JSONObject();
		try {
    		EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
    		// Offline activation skips pre-processing; the offline branch never contacts the
    		// service.
    		boolean isOffline = entitlementRegisterUtility.isOfflineActivated();
    		if(!isOffline)
    			entitlementRegisterUtility.preProcessServiceRequest(true);// pre initialization and validation properties
    		Properties entitlementRegProperties = entitlementRegisterUtility.loadPropertiesFile();
    		// Read once and used by both branches for the machine ID comparison.
    		String currentMachineID = entitlementRegisterUtility.getUniqueMachineID();
    		AERP_WEBSERVICE_RETRYTIME = (entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME") != null && !entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME").isEmpty()) ?
            		Integer.parseInt(entitlementRegProperties.getProperty("AERP_WEBSERVICE_RETRYTIME")) : AERP_WEBSERVICE_RETRYTIME;
    		if(!isOffline){
	    	//code to invoke web service
	    		JSONObject requestObject = new JSONObject();
	    		requestObject.put("emailID", entitlementRegProperties.getProperty("REGISTER_EMAILID"));//emailId as string	
	    		requestObject.put("udpServerID", entitlementRegisterUtility.getUniqueMachineID());
	    		requestObject.put("netSuiteId", entitlementRegProperties.getProperty("REGISTER_NETSUITEID"));
	    		requestObject.put("productType", entitlementRegisterUtility.isUDPConsole() ? "Mimenex UDP" : "Agent");
	    		// The stored trial-mode text is sent as is, with no default.
	    		requestObject.put("isActivateTrialMode", entitlementRegProperties.getProperty("REGISTER_TRIALMODE"));
		    		
		    HashMap<String,String> entitlementFreq = entitlementRegisterUtility.getEntitlementFrequencies();
		    // The stored validation frequency is sent trimmed; a missing entry throws
		    // NullPointerException and ends with GETCUSTOMERLICENSE_FAILED_URIERROR.
		    requestObject.put("validationFrequency",entitlementFreq.get("validationFrequency").trim());		    		
		    		
		    url = entitlementRegisterUtility.getWebServiceURL("GETCUSTOMERLICENSE_URI");		    		
			logger.info("url is"+url);
			
			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
	        Client client = Client.create(config);				
			WebResource resource = client.resource(url);					
			
			ClientResponse clientResponse = resource.type("application/json").post(ClientResponse.class, requestObject.toString());
			
			InputStream in = clientResponse.getEntityInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String response = reader.readLine();					
			
			if (null != response && !response.isEmpty()) {						
						 
			 try
			 {
				JSONObject responseJSONObj = new JSONObject(response);					
				// Only GETCUSTOMERLICENSE_SUCCESS, ignoring case, is processed; any other code
				// leaves responseCode at ACTIVATE_LICENSE_FAILED and nothing is saved.
				if(responseJSONObj != null && (responseJSONObj.getString("responseCode")).equalsIgnoreCase("GETCUSTOMERLICENSE_SUCCESS")){			            
					responseCode = responseJSONObj.getString("responseCode");// get responseCode
					// The entitlementObject value is URL-decoded as US-ASCII and passed to
					// getEncryptedEntitlementObject, and the text it returns is parsed as JSON.
					JSONObject entitlementObject = new JSONObject(entitlementRegisterUtility.getEncryptedEntitlementObject(URLDecoder.decode(responseJSONObj.get("entitlementObject").toString(), "US-ASCII")));
					if(entitlementObject != null && entitlementObject.has("licenseKey") && entitlementObject.has("machineID")){
						// Case-insensitive match; for example a returned machineID of ab12 matches
						// a current ID of AB12.
						if(currentMachineID.equalsIgnoreCase(entitlementObject.get("machineID").toString())){
							returnValue.put("licenseKey", entitlementObject.get("licenseKey").toString());
							entitlementRegisterUtility.saveLicenseComponentCodes(entitlementObject.get("componentCodes").toString());
							// The presence of isLicenseValidationChanged switches to the second
							// success code, which the retry check also accepts.
							if(responseJSONObj.has("isLicenseValidationChanged")){
								responseCode = "GETCUSTOMERLICENSE_SUCCESS_LICENSEVALIDATIONCHANGED";								
								logger.debug("Licesne Validation frequency changed");
							}
						}
						else{
							// A mismatch is not a success code, so the retry check below fires and
							// the request is repeated up to twice more.
							responseCode = "ACTIVATELICENSE_ONLINE_FALIED_INCOMPATIBILITY";
							logger.info("This machine details not matched with returned machineID details from getCustomerLicense service "
									+ "unable to add licensekeys ");
						}						
					}						
					//If Success save those details in egProperties file
					entitlementRegisterUtility.saveEntitlementObject(responseJSONObj, responseCode); 
						            
				}
			}
			catch(JSONException ex){
				logger.info(" JSONException invokeWebService for URI " +url);
				 }						
		}
			
			//Retry logic
			if(AERP_WEBSERVICE_RETRYCOUNT < AERP_WEBSERVICE_RETRYLIMIT 
					&&(!responseCode.equalsIgnoreCase("GETCUSTOMERLICENSE_SUCCESS") && !responseCode.equalsIgnoreCase("GETCUSTOMERLICENSE_SUCCESS_LICENSEVALIDATIONCHANGED")))				
			{
			  // Any code other than the two success codes, including ACTIVATE_LICENSE_FAILED after
			  // an empty reply, retries through a recursive call after the shared sleep; the
			  // counter is reset only on the else branch.
			  AERP_WEBSERVICE_RETRYCOUNT += 1;
			  logger.info("Retrying for getCustomerLicense AERP_WEBSERVICE_RETRYCOUNT "+AERP_WEBSERVICE_RETRYCOUNT);
			  logger.info("sleeping thread for "+AERP_WEBSERVICE_RETRYTIME+" uploadFileToURL Web Service");
			  Thread.sleep(AERP_WEBSERVICE_RETRYTIME);
			  //start Retrying Again
			  logger.info("Start retrying getCustomerLicense for Web Service url "+url);			          
			          
			  getCustomerLicense();
			          
		     }
			else
			{
            AERP_WEBSERVICE_RETRYCOUNT =0;
			}
			
			logger.info("getCustomerLicense for URI "+url+" response is "+responseCode);
    	}
    	else{
    		logger.debug("getCustomerLicense for offline activation ");
    		// Without the activation file the offline branch ends with
    		// ACTIVATELICENSE_OFFLINE_FALIED_FILENOTFOUND and nothing is saved.
    		if(entitlementRegisterUtility.isOfflineLicenseActivationFileExists()){
    			Properties entitlementObjProp = entitlementRegisterUtility.loadEntitlementObjectProperties();
    			String udpServerId = entitlementObjProp.getProperty("machineID");
    			String regOfflineUniqueID_activation = entitlementObjProp.getProperty("regOfflineUniqueID");
    			String regOfflineUniqueID = entitlementRegProperties.getProperty("REGISTER_OFFLINE_UNIQUEID");
    			logger.debug("Current machineID "+currentMachineID+" machine ID from property file udpServerId "+udpServerId);
    			// Both IDs must match, ignoring case: the stored machineID against this machine,
    			// and the REGISTER_OFFLINE_UNIQUEID property against the file's
    			// regOfflineUniqueID; a null file value makes equalsIgnoreCase return false, so
    			// the license is refused.
    			if(udpServerId != null && udpServerId.equalsIgnoreCase(currentMachineID) 
    					&& regOfflineUniqueID != null && regOfflineUniqueID.equalsIgnoreCase(regOfflineUniqueID_activation)){
    				// Properties.get returns null for a missing licenseKey or componentCodes, and
    				// toString then throws, which ends with GETCUSTOMERLICENSE_FAILED_URIERROR.
    				returnValue.put("licenseKey", entitlementObjProp.get("licenseKey").toString());
					entitlementRegisterUtility.saveLicenseComponentCodes(entitlementObjProp.get("componentCodes").toString());
					responseCode = "GETCUSTOMERLICENSE_SUCCESS";
					// Marks the registration active and copies the trial flag from the file's
					// isRegisterTrialMode, then writes the registration properties back; the
					// offline branch has no retry.
					entitlementRegProperties.setProperty("ISACTIVATED", "true");
					entitlementRegProperties.setProperty("REGISTER_TRIALMODE", entitlementObjProp.getProperty("isRegisterTrialMode").toString());
		    		entitlementRegisterUtility.saveRegisterPropFile(entitlementRegProperties);
		    		logger.debug("getCustomerLicense for offline activation success with responseCode "+responseCode);
    			}
    			else{
    				responseCode = "ACTIVATELICENSE_OFFLINE_FALIED_INCOMPATIBILITY";
    				logger.debug("Unable to activate license as Current machineID "
    						+currentMachineID+" doesn't match with machine ID from the property file udpServerId "+udpServerId);
    			}
    		}
    		else{
    			logger.debug("getCustomerLicense for offline activation offline license activation file doesn't exists");
    			responseCode = "ACTIVATELICENSE_OFFLINE_FALIED_FILENOTFOUND";
    		}
    		logger.debug("getCustomerLicense for offline activation resoponse "+responseCode);
    	}
	}
	catch(Exception e)
	{
		logger.error("getCustomerLicense URI "+url+" Exception "+e.getMessage());
		responseCode = "GETCUSTOMERLICENSE_FAILED_URIERROR";
		e.printStackTrace();
	}
	
	// JSONObject.put returns the same object, so the caller receives returnValue with responseCode
	// added beside any licenseKey.
	return returnValue.put("responseCode", responseCode);
	}
	
	/**
	 * Deactivates an offline license locally without calling the service. Existing license keys,
	 * if any, go through removal processing and the entitlement object properties are deleted;
	 * then an archive file is created and five activation-related keys are removed from the
	 * registration properties before they are saved. Returns DEACTIVATE_OFFLINE_SUCCESS, or
	 * DEACTIVATE_OFFLINE_FAILED on any exception.
	 */
	public static String deActivateOffline(){
		String responseCode = "DEACTIVATE_OFFLINE_FAILED";
		try{
			logger.debug("In deActivateOffline license");
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			
			// A null or empty key map skips the license cleanup but still runs the property
			// cleanup below.
			HashMap<String, List<String>> existingLicenseKeys = EntitlementRegisterUtility.getExistingLicenseKeys();
			logger.debug("existing licensekeys to deactivate " + ((existingLicenseKeys != null)? " with count "+existingLicenseKeys.size() : existingLicenseKeys));
			if(existingLicenseKeys != null && existingLicenseKeys.size() > 0){				
				// License keys are processed before the OLF file, and the entitlement object
				// properties are deleted only after both calls return.
				EntitlementRegisterUtility.preprocessLicenseKeys(existingLicenseKeys, false);
				EntitlementRegisterUtility.preprocessLicenseOLFFile(false, true);
				
				logger.debug("Deactiavted all existing licensekeys ");
				entitlementRegisterUtility.deleteEntitlementObjectProperties();
				
			}
			// Loaded before pre-processing and the archive step, and saved after them with the
			// keys removed.
			Properties regProp = entitlementRegisterUtility.loadPropertiesFile();
			// Read before the keys are removed and passed to the archive step.
			String udpServerID_old = regProp.getProperty("REGISTER_UDPSERVERID");
			entitlementRegisterUtility.preProcessServiceRequest(false);// pre initialization and validation properties
			entitlementRegisterUtility.createofflineArchiveFile("deActivateOffline", udpServerID_old);
			// Absent keys are skipped; registration details such as REGISTER_EMAILID and
			// REGISTER_NETSUITEID stay stored.
			Object remove = regProp.containsKey("ISOFFLINE_ACTIVATED") ? regProp.remove("ISOFFLINE_ACTIVATED") : "";
			remove = regProp.containsKey("REGISTER_TRIALMODE") ? regProp.remove("REGISTER_TRIALMODE") : "";
			remove = regProp.containsKey("ISACTIVATED") ? regProp.remove("ISACTIVATED") : "";
			remove = regProp.containsKey("REGISTER_OFFLINE_UNIQUEID") ? regProp.remove("REGISTER_OFFLINE_UNIQUEID") : "";
			remove = regProp.containsKey("componentCodes") ? regProp.remove("componentCodes") : "";
			
			entitlementRegisterUtility.saveRegisterPropFile(regProp);
			
			responseCode = "DEACTIVATE_OFFLINE_SUCCESS";	
			logger.debug("In deActivateOffline license result is " + responseCode);
		}
		catch(Exception e){
			logger.error("Exception in deActivateOffline " + e);
			responseCode = "DEACTIVATE_OFFLINE_FAILED";
		}
		logger.debug("In deActivateOffline license result is " + responseCode);
		return responseCode;
	}
	
	/**
	 * Asks the service to deactivate this machine's license; only when it answers
	 * DEACTIVATELICENSE_SUCCESS (exact case) does it remove the local license keys, the
	 * entitlement object properties and nine activation-related properties. Any other answer, an
	 * empty reply or a JSON error leaves local state unchanged and returns
	 * DEACTIVATE_ONLINE_FAILED, and there is no retry.
	 */
	public static String deActivateOnline(){
		String responseCode = "DEACTIVATE_ONLINE_FAILED";
		try{
			logger.debug("In deActivateOnline license");
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			entitlementRegisterUtility.preProcessServiceRequest(true);// pre initialization and validation properties
			Properties prop = entitlementRegisterUtility.loadPropertiesFile();
			String url = entitlementRegisterUtility.getWebServiceURL("ONLINE_DEACTIVATION_URI");
			JSONObject requestJSONObject = new JSONObject();
			
			requestJSONObject.put("emailID", prop.getProperty("REGISTER_EMAILID"));// emailId as string
		    requestJSONObject.put("netSuiteId", prop.getProperty("REGISTER_NETSUITEID"));
		    requestJSONObject.put("udpServerID", entitlementRegisterUtility.getUniqueMachineID());
		    requestJSONObject.put("orderID", prop.getProperty("REGISTER_ORDERID"));
		    requestJSONObject.put("productType", entitlementRegisterUtility.isUDPConsole() ? "Mimenex UDP" : "Agent");
		    // licenseMode is Offline only when ISOFFLINE_ACTIVATED parses as true; a missing or
		    // any other value gives Online.
		    requestJSONObject.put("licenseMode", (prop.getProperty("ISOFFLINE_ACTIVATED") != null && Boolean.parseBoolean(prop.getProperty("ISOFFLINE_ACTIVATED"))) ? "Offline" : "Online");
			
			ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
            Client client = Client.create(config);
			WebResource resource = client.resource(url);		
			
			ClientResponse clientResponse =
					resource.type("application/json").post(ClientResponse.class, requestJSONObject.toString());

			InputStream in = clientResponse.getEntityInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String response = reader.readLine();
			
			if (null != response && !response.isEmpty()) {
					
				 try{					 
						JSONObject responseJSONObj = new JSONObject(response);					
						if(responseJSONObj != null){			            
							// Kept apart from responseCode, which becomes the success code only
							// after the local cleanup has finished.
							String serviceResponseCode = responseJSONObj.getString("responseCode");// get responseCode
							
					           if(serviceResponseCode.equals("DEACTIVATELICENSE_SUCCESS"))
					           {			
					        	   
								    // Same license-key cleanup as deActivateOffline, done only
								    // after the service has confirmed.
								    HashMap<String, List<String>> existingLicenseKeys = EntitlementRegisterUtility.getExistingLicenseKeys();
									logger.debug("existing licensekeys to deactivate " + ((existingLicenseKeys != null)? " with count "+existingLicenseKeys.size() : existingLicenseKeys));
									if(existingLicenseKeys != null && existingLicenseKeys.size() > 0){				
										EntitlementRegisterUtility.preprocessLicenseKeys(existingLicenseKeys, false);
										
										EntitlementRegisterUtility.preprocessLicenseOLFFile(false, true);
										
										logger.debug("Deactiavted all existing licensekeys ");
										entitlementRegisterUtility.deleteEntitlementObjectProperties();
										
									}
					        	   
									// Loaded again here so the removals apply to the properties as
									// they stand after the license cleanup.
									Properties regProp = entitlementRegisterUtility.loadPropertiesFile();
									
									Object remove = regProp.containsKey("ISACTIVATED") ? regProp.remove("ISACTIVATED") : "";
									remove = regProp.containsKey("componentCodes") ? regProp.remove("componentCodes") : "";
									remove = regProp.containsKey("REGISTER_UPLOADFILEURL") ? regProp.remove("REGISTER_UPLOADFILEURL") : "";
									remove = regProp.containsKey("LICENSEACTIVATED_ONLINE") ? regProp.remove("LICENSEACTIVATED_ONLINE") : "";
									remove = regProp.containsKey("REGISTRATION_RESPONE") ? regProp.remove("REGISTRATION_RESPONE") : "";
									remove = regProp.containsKey("uploadFile") ? regProp.remove("uploadFile") : "";
									remove = regProp.containsKey("REGISTER_OVERWRITEFULFILLMENT") ? regProp.remove("REGISTER_OVERWRITEFULFILLMENT") : "";
									remove = regProp.containsKey("OVERWRITEFULFILLMENT_LICENSEACTIVATED") ? regProp.remove("OVERWRITEFULFILLMENT_LICENSEACTIVATED") : "";									
									remove = regProp.containsKey("REGISTER_TRIALMODE") ? regProp.remove("REGISTER_TRIALMODE") : "";
									// After deactivation the upload destination is marked as the
									// cloud, while registration details such as email and
									// netSuiteId remain.
									regProp.setProperty("ISUPLOAD_TOCLOUD", "true");
									entitlementRegisterUtility.saveRegisterPropFile(regProp);
									
									responseCode = "DEACTIVATE_ONLINE_SUCCESS";	
									logger.debug("In deActivateOnline license result is " + responseCode);
					        	   
					           }			           
							    	        		        		    
						}
					 }
					 catch(JSONException ex){
						 logger.info(" JSONException invokeWebService for URI " +url);
					 }						
				}
		}
		catch (Exception e) {
			logger.error("Exception in deActivateOffline " + e);
			responseCode = "DEACTIVATE_ONLINE_FAILED";
		}
		logger.debug("In deActivateOffline license result is " + responseCode);
		return responseCode;
	}
	
	/**
	 * Fetches notifications for this machine and returns them as a JSONArray, empty when nothing
	 * is fetched. The request is sent only when the stored behaviourFlag is a number above 0 and
	 * activation is not offline. Any failure returns the empty array; the response code is only
	 * logged.
	 */
	public static JSONArray getNotifications(){
		JSONArray notifications = new JSONArray();
		String responseCode = "NOTIFICATION_FAILED";
		try{
			logger.debug("In getNotifications ");
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();
			Properties regProp = entitlementRegisterUtility.loadPropertiesFile();
			// For example behaviourFlag=0 or an absent key skips the request; a non-numeric value
			// throws in parseInt and returns the empty array.
			if(regProp.containsKey("behaviourFlag") && (Integer.parseInt(regProp.getProperty("behaviourFlag")) > 0) 
					&& !(entitlementRegisterUtility.isOfflineActivated())){//behaviourFlag set and not for offline activation	
				JSONObject requestJSONObject = new JSONObject();			
				requestJSONObject.put("emailID", regProp.getProperty("REGISTER_EMAILID"));// emailId as string
				requestJSONObject.put("udpServerID", entitlementRegisterUtility.getUniqueMachineID());
				requestJSONObject.put("productType", entitlementRegisterUtility.isUDPConsole() ? "Mimenex UDP" : "Agent");
				
				String url = entitlementRegisterUtility.getWebServiceURL("GETNOTIFICATIONS_URI");
				
				ClientConfig config = entitlementRegisterUtility.configureWebServiceAuth();
	            Client client = Client.create(config);
				WebResource resource = client.resource(url);		
				
				ClientResponse clientResponse =resource.type("application/json").post(ClientResponse.class, requestJSONObject.toString());

				InputStream in = clientResponse.getEntityInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String response = reader.readLine();
				
				if (null != response && !response.isEmpty()) {						
					JSONObject responseJSONObj = new JSONObject(response);					
					if(responseJSONObj != null){
						// Unlike the other methods, a JSONException here is not caught locally; it
						// reaches the outer catch and yields the empty array.
						responseCode = responseJSONObj.getString("responseCode");
						
						if(responseCode.equalsIgnoreCase("NOTIFICATION_SUCCESS")){
							// The value is re-parsed from its string form, so a JSON array or a
							// string holding array text are both accepted.
							if(responseJSONObj.has("notifications") && responseJSONObj.get("notifications") != null && !responseJSONObj.get("notifications").toString().isEmpty()){
								notifications = new JSONArray(responseJSONObj.get("notifications").toString());							
								//If Success save those details in egProperties file
								if(notifications != null && notifications.length() > 0)	
									entitlementRegisterUtility.saveEntitlementObject(responseJSONObj,responseJSONObj.getString("responseCode")); 				
							}
						}
					}					
				}
			}			
		}
		catch (Exception e) {
			logger.error("Exception in getNotifications " + e);
		}
		logger.debug("getNotification response " + responseCode);
		return notifications;
	}
	
	/**
	 * Posts one sales order, built from fixed literal values with four line items, to the
	 * sales-order URI and returns linkedSalesOrderNum from the reply. Unlike the other methods it
	 * is an instance method, so callers need an EntitlementRegister object. If the reply is not
	 * JSON or lacks that key the raw first line is returned, and an exception before the reply is
	 * read returns the empty string.
	 */
	public String uploadSalesOrderDetails() {
		String response = "";
		logger.info("In uploadSalesOrderDetails for SalesOrderDetails ");
		try {
			EntitlementRegisterUtility entitlementRegisterUtility = new EntitlementRegisterUtility();

			String url = entitlementRegisterUtility
					.getWebServiceURL("UPLOADSALESORDERDETAILS_URI");

			logger.info("url is" + url);

			JSONObject salesOrderDetailsObj = new JSONObject();
			salesOrderDetailsObj.put("SalesOrderNumber", "275017");
			salesOrderDetailsObj.put("Distributor","181082 Test Distributor");
			salesOrderDetailsObj.put("Reseller", "26656 Example Reseller");
			salesOrderDetailsObj.put("EndUser",	"111691 Example Corp");
			salesOrderDetailsObj.put("SiteID", "");
			salesOrderDetailsObj.put("Date", "2016-05-31 19:28:57");
			salesOrderDetailsObj.put("EntitlementID", "12241527");
			salesOrderDetailsObj.put("UniqueKey", "275017");
			salesOrderDetailsObj.put("EndUserEmail", "orders@example.com");
			salesOrderDetailsObj.put("ResellerEmail", "orders@example.com");
			salesOrderDetailsObj.put("DistributerEmail","orders@example.com");
			salesOrderDetailsObj.put("ContractStartDate", "5/12/2016");
			salesOrderDetailsObj.put("ContractEndDate", "5/11/2019");
			salesOrderDetailsObj.put("ContractTermInMonths", "36");
			salesOrderDetailsObj.put("GEO", "NA");
			salesOrderDetailsObj.put("BillToTier", "Distributor");
			salesOrderDetailsObj.put("ShipToTier", "End User");
			salesOrderDetailsObj.put("Customer", "Sample Learning Services");
			salesOrderDetailsObj.put("CustomerPhone", "5550100000");
			salesOrderDetailsObj.put("CustomerAddress","JOHN DOE \r\nSample Learning Services\r\nRECEIVING DOCK \r\nSAMPLETOWN\r\nNew York 000000000|");
			salesOrderDetailsObj.put("CustomerCity", "Sampletown");
			salesOrderDetailsObj.put("CustomerState", "NY");
			salesOrderDetailsObj.put("CustomerCountry", "US");
			salesOrderDetailsObj.put("CustomerZipcode", "000000000|");
			JSONArray salesOrderItemsArray = new JSONArray();
			JSONObject salesOrderItemJSONObject = new JSONObject();
			salesOrderItemJSONObject.put("ItemName", "NUAD0600VUWOSFN00G");
			salesOrderItemJSONObject.put("ItemQuantity", "1");
			salesOrderItemJSONObject.put("Term", "");
			salesOrderItemJSONObject.put("BuyingOptions", "1");
			salesOrderItemJSONObject.put("Type", "1");
			salesOrderItemJSONObject.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject.put("ContractEndDate", "5/11/2019");
			salesOrderItemJSONObject.put("ContractTermInMonths", "36");
			salesOrderItemJSONObject.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject.put("ProductBrand", "104");
			JSONObject salesOrderItemJSONObject2 = new JSONObject();
			salesOrderItemJSONObject2.put("ItemName","NUST0600FLWOSFN00C");
			salesOrderItemJSONObject2.put("ItemQuantity", "1");
			salesOrderItemJSONObject2.put("Term", "");
			salesOrderItemJSONObject2.put("BuyingOptions", "1");
			salesOrderItemJSONObject2.put("Type", "3");
			salesOrderItemJSONObject2.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject2.put("ContractEndDate", "5/11/2019");
			salesOrderItemJSONObject2.put("ContractTermInMonths", "36");
			salesOrderItemJSONObject2.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject2.put("ProductBrand", "104");
			JSONObject salesOrderItemJSONObject3 = new JSONObject();
			salesOrderItemJSONObject3.put("ItemName", "NUST0600VUWOSEN00G");
			salesOrderItemJSONObject3.put("ItemQuantity", "1");
			salesOrderItemJSONObject3.put("Term", "36");
			salesOrderItemJSONObject3.put("BuyingOptions", "4");
			salesOrderItemJSONObject3.put("Type", "3");
			salesOrderItemJSONObject3.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject3.put("ContractEndDate", "5/11/2019");
			salesOrderItemJSONObject3.put("ContractTermInMonths", "36");
			salesOrderItemJSONObject3.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject3.put("ProductBrand", "104");
			JSONObject salesOrderItemJSONObject4 = new JSONObject();
			salesOrderItemJSONObject4.put("ItemName","NUAD0600VUWSKFN00C");
			salesOrderItemJSONObject4.put("ItemQuantity", "1");
			salesOrderItemJSONObject4.put("Term", "36");
			salesOrderItemJSONObject4.put("BuyingOptions", "4");
			salesOrderItemJSONObject4.put("Type", "");
			salesOrderItemJSONObject4.put("ContractStartDate", "5/12/2016");
			salesOrderItemJSONObject4.put("ContractEndDate", "5/11/2019");
			salesOrderItemJSONObject4.put("ContractTermInMonths", "36");
			salesOrderItemJSONObject4.put("Description","Mimenex UDP 7200V Integrated Backup Appliance - Product Only");
			salesOrderItemJSONObject4.put("ProductBrand", "104");

			salesOrderItemsArray.put(salesOrderItemJSONObject);
			salesOrderItemsArray.put(salesOrderItemJSONObject2);
			salesOrderItemsArray.put(salesOrderItemJSONObject3);
			salesOrderItemsArray.put(salesOrderItemJSONObject4);

			salesOrderDetailsObj.put("Items", salesOrderItemsArray);

			ClientConfig config = entitlementRegisterUtility
					.configureWebServiceAuth();
			Client client = Client.create(config);
			WebResource resource = client.resource(url);

			// The full payload is printed to standard output as well as sent.
			System.out.println("Obj" + salesOrderDetailsObj.toString());
			ClientResponse clientResponse = resource.type("application/json")
					.post(ClientResponse.class,
							salesOrderDetailsObj.toString());

			InputStream in = clientResponse.getEntityInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			response = reader.readLine();

			if (null != response && !response.isEmpty()) {

				try {
					JSONObject responseJSONObj = new JSONObject(
							response);
					if (responseJSONObj != null) {
						// On success the raw reply is replaced by this single field; getString
						// throws when the key is missing, leaving the raw line in response.
						response = responseJSONObj
								.getString("linkedSalesOrderNum");
					}
				} catch (JSONException ex) {
					logger.info(" JSONException invokeWebService for URI "
							+ url);
				}
			}
			logger.info("InvokingWebservice success" + url + "response"
					+ response);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
