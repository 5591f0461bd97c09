/*
 * Talks to one HTTPS service on behalf of a member account. request builds a form of pairs A (the
 * action), S (a keyword derived from the server-adjusted clock) and P (the parameter count),
 * followed by numbered parameters. It posts that form to SSL_HOST and returns the response text,
 * the saved file name, or "" after any failure. Responses are records separated by "##" with
 * fields separated by "#"; they are parsed into model objects and stored in the DataCache
 * singleton or the private dataStore maps. Many public methods only queue task objects that
 * receive this client on the shared executor, while package-private loaders such as loadIds,
 * loadOwnProfile and requestAllMessages make requests on the calling thread. memberId, memberCode
 * and timeOffset are shared by every request; syncServerTime2 sets the offset that each later
 * keyword depends on.
 */
package hamburg.appbase.amioapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import hamburg.appbase.amioapp.model.PartnerSuggestion;
import hamburg.appbase.amioapp.model.Message;
import hamburg.appbase.amioapp.model.Country;
import hamburg.appbase.amioapp.model.MessageGroup;
import hamburg.appbase.amioapp.model.ZodiacSign;
import hamburg.appbase.amioapp.model.MessageSummary;
import hamburg.appbase.amioapp.model.NestedMapCache;
import hamburg.appbase.amioapp.model.Profile;
import hamburg.appbase.amioapp.model.ProfileEntry;
import hamburg.appbase.amioapp.model.ProfileRecord;
import hamburg.appbase.amioapp.model.ReleasableEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class AmioClient {
	
	/**
	 * Computed once at class load by counting the entries under /sys/devices/system/cpu that
	 * CpuDirFilter accepts; it sizes the executor below.
	 */
	private static final int cpuCount = countCpus();
	/**
	 * When true, loadFile sleeps two seconds before every file access; nothing in this class
	 * assigns it.
	 */
	private static boolean delayedDownloads = false;
	/**
	 * Keeps cpuCount core threads and a fair queue of only cpuCount slots, and grows toward
	 * cpuCount * 10 threads once that queue is full; extra idle threads stop after one minute.
	 * When the queue is full and all threads are busy, CallerRunsPolicy runs the task on the
	 * calling thread. With 4 CPUs, for example, 4 tasks run, 4 wait, up to 36 more get new
	 * threads, and the next task runs inline on the caller.
	 */
	public ThreadPoolExecutor executor = new ThreadPoolExecutor(cpuCount, cpuCount * 10, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(cpuCount, true), new ThreadPoolExecutor.CallerRunsPolicy());
	/**
	 * Server time minus local time in milliseconds, set by syncServerTime2 and added to the clock
	 * in createKeyword.
	 */
	long timeOffset = 0;
    /**
     * "0" means no member is logged in; logout writes it, isOwnProfile and loadProfile test for
     * it, and loadMemberId may set it to null when the preference is absent.
     */
    String memberId = "0";
    /**
     * Sent together with memberId to the "TestTime" and "MitgliedPersoenlicheDatenLesen" actions.
     */
    String memberCode = "0";
    /**
     * Two-level store: a map key such as "RubrikIds" selects a map from id to value; loadIds and
     * filterRubrikIds fill it.
     */
    private NestedMapCache dataStore = new NestedMapCache();
    /**
     * While true, scheduleOnlineCheck queues no further OnlineCheckTask.
     */
    boolean onlineCheckRunning = false;

    /**
     * Preference key under which saveMemberId writes and loadMemberId reads the member id.
     */
    private static final String SERVICE_MITGLIEDSID = "SERVICE_MITGLIEDSID";
    /**
     * Directory prefixes are joined to file names by plain concatenation, so each one is expected
     * to end with a path separator; loadFile refuses to work while filePath is null.
     */
    public static String filePath;
    public static String messageDir;
    public static String bgtDir;
    public static String tempDir;
    /**
     * Image URLs keyed by image id, shared by all instances. An entry stays until
     * refreshImageUrl removes it.
     */
    private static Map imageUrlCache = new HashMap();
    /**
     * Built lazily by getImageLoader and then shared by all instances.
     */
    private static com.squareup.picasso.Picasso imageLoader = null;
    
    /**
     * The first call builds the loader with an OkHttp downloader over HttpClientFactory's client;
     * later calls return that same loader and ignore their context.
     */
    public static com.squareup.picasso.Picasso getImageLoader(final Context context) {
    	if (imageLoader == null) {
    		
    		com.squareup.picasso.Picasso.Builder imageLoaderBuilder = new com.squareup.picasso.Picasso.Builder(context);
    		imageLoaderBuilder.downloader(new  com.squareup.picasso.OkHttpDownloader(HttpClientFactory.createHttpClient()));
    		
    		imageLoader = imageLoaderBuilder.build();
    	}
    	return imageLoader;
    }

    /**
     * Base URL for all posts and for buildImageUrl; it can be overridden with the system property
     * "amio.host", read once at class load.
     */
    private static final String SSL_HOST = System.getProperty("amio.host", "https://api.service.example");

    // interleaves the date digits of the server-adjusted time into the request keyword
    private String createKeyword() {
        // The pattern yields 14 digits: day, month, four-digit year, hour, minute and second, in
        // the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
        long dateExt = (new Date()).getTime() + timeOffset;
        String dateStringAent = df.format(new Date(dateExt));
        StringBuilder stringBuilder = new StringBuilder();
        // Interleaves the first seven characters with the last seven, taking indices 0 and 7, then
        // 1 and 8, up to 6 and 13. "abcdefghijklmn" therefore becomes "ahbicjdkelfmgn". The
        // keyword changes every second and depends on timeOffset.
        for (int z = 0; z <= 6; z++) {
        	stringBuilder.append(dateStringAent.charAt(z));
        	stringBuilder.append(dateStringAent.charAt(z + 7));
        }
        logDebug("keyword: " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Returns an anonymous profile for id "0" without any request. For any other id it returns
     * null when the details cannot be parsed; otherwise it returns the parsed profile, enriched
     * with premium status. ownProfile is passed through to the parser and may be null.
     */
    Profile loadProfile(String id, Profile ownProfile) {
        String profileString = null;
        Profile profile = null;
        if (id.equals("0")) {
            profile = Profile.createAnonymous();
        } else {
            // A failed request yields "", which then reaches parseWithId instead of null.
            profileString = request("MitgliedsDetailsAnzeigen", new String[] { id }, null, false);
            profile = Profile.parseWithId(id, profileString, ownProfile);
            if (profile == null) {
            	logError("Wrong profile string " + id);
            }
            else { 
	        	// Costs a second request per profile; a null result, meaning no premium date or
	        	// one already past, leaves the profile unverified.
	        	String premiumInfo = getPremiumInfo(id);
	        	profile.verified = premiumInfo != null;
	        	profile.secondaryId = premiumInfo;
	        
	        	if (profile.verified) {
	        		// hidden is only recomputed for verified profiles; otherwise it keeps whatever
	        		// the parser set.
	        		profile.hidden = AppUtils.yearsUntil(AppUtils.parseDate(premiumInfo)) > 1;
	        	}
            }
        }
        return profile;
    }
    
    /**
     * Fills dataStore from eleven list actions, one request each, on the calling thread.
     * Countries, zodiac signs and premium models become model objects keyed by their id. The other
     * eight lists become plain id-to-label maps. Finally RubrikIds is also stored as the
     * unfiltered MyRubrikIds and SearchRubrikIds, which filterRubrikIds replaces once the member's
     * sex is known.
     */
    final void loadIds() {
       	 logDebug("loading ids"); 
       	 String response = request("StaatIdsEinlesen", null, null, false);
       	 logDebug("StaatIdsEinlesen: " + response);

       	 // Fragments without "#", such as the empty tail after a final "##" or the whole of a
       	 // failed "" response, are skipped.
       	 String[] lines = response.split("##");
       	 for (String line : lines) {
       		 if (line.contains("#")) {
       			 Country country = new Country(line.trim());
       			 dataStore.put("StaatIds", country.id, country);
                }
       	 }
       	response = request("TierkreiszeichenIdsEinlesen", null, null, false);
       	 lines = response.split("##");
       	 for (String line : lines) {
       		 if (line.contains("#")) {
       			ZodiacSign zodiacSign = new ZodiacSign(line.trim());
       			dataStore.put("TierkreiszeichenIds", zodiacSign.id, zodiacSign);
                }
       	 }
       	response = request("PremiumModelle", null, null, false);
      	 lines = response.split("##");
      	 for (String line : lines) {
      		 if (line.contains("#")) {
				 // Premium models are parsed as MessageSummary objects and stored under
				 // "PremiumModelle".
				 MessageSummary messageSummary = new MessageSummary(line.trim());
				 dataStore.put("PremiumModelle", messageSummary.id, messageSummary);
               }
      	 }
      	 
       	 String[] mapsToStore = new String[] { "RubrikIdsEinlesen" , "MediumIdsEinlesen", "KoerperbauIdsEinlesen", "RaucherIdsEinlesen", "FamilienstandIdsEinlesen", "AnzahlKinderIdsEinlesen", "AnzahlKinderImHaushaltIdsEinlesen", "BildungsIdsEinlesen"};
       	 for (String type : mapsToStore) { 
       		storeParsedPairs(type.replace("Einlesen", ""), type);
       	 }
       	 HashMap rubrikIds = (HashMap) dataStore.getMap("RubrikIds");
       	 if (rubrikIds != null) {
       		dataStore.putMap("MyRubrikIds", rubrikIds);
       		dataStore.putMap("SearchRubrikIds", rubrikIds);
       	 }

           logDebug("ids loading done"); 

   }
    
    /**
     * True only when the response is exactly "OK"; a failed request returns "" and so reads as
     * unavailable.
     */
    final boolean isMailAvailable(final String email) {
    	String response = request("EMailCheck", new String[] {email}, null, false);
    	logDebug("mailAvailable -> Result: " + response);
        return (response.equals("OK"));
    }
    
    /**
     * Does nothing until DataCache holds an own profile, so it must run after loadOwnProfile.
     */
    private void filterRubrikIdsForOwnProfile() {
    	Profile ownProfile = DataCache.getInstance().getOwnProfile();
    	if (ownProfile != null) {
        	boolean isMale = DataCache.getInstance().getOwnProfile().isMale();
        	filterRubrikIds(isMale);
    	}
    }
    
    final boolean isPhoneAvailable(final String phone) {
    	String response = request("RufnummernCheck", new String[] {phone}, null, false);
    	logDebug("phoneAvailable -> Result: " + response);
        return (response.equals("OK"));
    }
    
   /**
    * Returns the server's premium date text, or null once AppUtils.isDatePast judges that date to
    * be past.
    */
   final String getPremiumInfo(final String id) {
    	String result = request("PremiumCheck", new String[] {id}, null, false);
    	if (result != null && AppUtils.isDatePast(result))
    		result = null;
    	return result;
    }
  
   /**
    * return true on successful sync - sets the offset
    */
   final boolean syncServerTime2() {
   	try {
   		// memberId and memberCode go along, so the offset is taken from an authenticated call.
   		String timeResponse = request("TestTime", new String[] { memberId, memberCode }, null, false);
       	Date aDate = AppUtils.parseDate(timeResponse);
       	
       	if (aDate != null) {
           	Date now = new Date();
           	// If the server reports 5 seconds later than the device, the offset is +5000 and every
           	// keyword is built 5 seconds ahead.
           	timeOffset = aDate.getTime() - now.getTime();
           	logDebug("syncServerTime() -> Server time offset calculated to " + timeOffset);
           	
           	// A gap beyond 10 seconds in either direction is only logged; the offset is still kept
           	// and the method still returns true.
           	if ((timeOffset > 10000 || timeOffset < -10000)) {
           		logError("syncServerTime() -> Suspicious time difference (+-10s) " + timeOffset/1000 + "s");
           		logError("syncServerTime() -> result by server: " + timeResponse + " now: " + AppUtils.formatDateTime(now) + " server parsed: " + AppUtils.formatDateTime(aDate));
           		logError("syncServerTime() -> server ms "+ aDate.getTime() + " now: " + now.getTime());
           	}
           	
       		return true;
       	} else {
       		logError("syncServerTime() -> Server response null time");
       		return false;
       	}
   	} catch (Exception e) {
   		logError("syncServerTime() -> Server time offset calculation failed: " +  e.getMessage());
   		return false;
   	}
   }

   /**
    * Load all profile texts for a given profileId.
    * 
    * @param profileId The profileId.
    * 
    * @return List of ProfileTexts or an empty list if no profile texts available.
    */
   private List getAllProfileTexts(String profileId) {
	logDebug("getAllProfileTexts -> " + "loading all ProfileTexts"); 

   	// Each accepted entry triggers another "Text" request for its full text, so n texts cost n + 1
   	// requests.
   	List entryList = new ArrayList();
   	String rawResult = request("Texte", new String[] { profileId }, null, false);
   	String delim = "##";
   	String[] entryStrings = rawResult.split(delim);

   	for (String entryString : entryStrings) {
   		// String.split drops trailing empty strings, so a record whose last fields are empty
   		// yields fewer than five parts and is skipped.
   		if (entryString.split("#").length == 5) {
   			ReleasableEntry entry = ReleasableEntry.parse(entryString);
   			entry.fullText = request("Text", new String[] { entry.id}, null, false);
   			entryList.add(entry);
   		}
   	}
   	
   	logDebug("getAllProfileTexts -> found ProfileTexts " + entryList.size()); 

   	return entryList;
   }
   
   final void loadOwnProfile() {
	   logDebug("loadOwnProfile -> " + "start");
	   
       // Parsing the personal data first lets loadProfile merge the public details and premium
       // status into this object.
       Profile ownProfile = Profile.parseFull(request("MitgliedPersoenlicheDatenLesen", new String[] { memberId, memberCode }, null, false), null);
       
       // If either parse step returns null, DataCache and the stored preferences keep their
       // previous own profile.
       if (ownProfile != null) {
    	   ownProfile = loadProfile(memberId, ownProfile);
    	   if (ownProfile != null) { 
    		   // Adds three more requests before the profile is published, so readers of DataCache
    		   // see it complete with BGTs, images and texts.
    		   loadProfileExtras(ownProfile);
    		   DataCache.getInstance().setOwnProfile(ownProfile);
    		   ProfilePreferences.storeOwnProfileToPreferences();
    	   }
       }
       logDebug("loadOwnProfile -> " + "done");
   }

   /**
    * Load all bgts for a given profileId.
    * 
    * @param profileId The profileId.
    * 
    * @return List of profile records or an empty list if no profile records available.
    */
   private List getAllBGTs(String profileId) {
	  logDebug("getAllBGTs -> " + "loading all bgts"); 
   	
   	List bgtsList = new ArrayList();
   	String rawResult = request("BGTs", new String[] { profileId }, null, false);
   	String delim = "##";
   	String[] foundBgts = rawResult.split(delim);
   	
   	for (String bgtString : foundBgts) {
   		// Only records with exactly seven non-trailing-empty fields are parsed.
   		if (bgtString.split("#").length == 7) {
   			ProfileRecord bgt = ProfileRecord.parse(bgtString);
   			bgtsList.add(bgt);
   		}
   	}
   	
   	logDebug("getAllBGTs -> found bgts " + bgtsList.size()); 
   	return bgtsList;
   }
   
   /**
    * Collects incoming messages and then the member's own sent messages, keeping those that parse
    * and whose validUntil lies in the future. The combined list, unsorted and incoming first,
    * replaces DataCache's messages. Profiles not yet cached are loaded synchronously: the sender's
    * for incoming messages and the recipient's for own ones. Each load costs two requests, so a
    * list from many unknown members can take long.
    */
   final void requestAllMessages() {
	   logDebug("requestAllMessages()");
	   List<Message> messageList = new ArrayList();
	   String delim = "##";
	   for (String searchResultString : request("Nachrichten", new String[] { memberId }, null, false).split(delim)) {
		   if (searchResultString.split("#").length == 7) {
			   Message message = Message.parse(searchResultString);
			   if (message != null && AppUtils.isDateInFuture(message.validUntil)) {
				   messageList.add(message);
				   // load missing profiles
				   if (DataCache.getInstance().getProfile(message.senderId) == null) {
					   // Over-long ids are only logged; the profile is still requested.
					   if (message.senderId.length() > 6)
						   logError("requestAllMessages() -> invalid erstellendemitgliedsid - too long " + message.senderId + ", searchResultString:" + searchResultString); 
					   Profile profile = loadProfile(message.senderId, null);
					   if (profile != null)
						   DataCache.getInstance().cacheProfile(profile);
				   }
			   }
		   }
	   }

	   // merge own
	   for (String searchResultString : request("EigeneNachrichten", new String[] { memberId }, null, false).split(delim)) {
		   if (searchResultString.split("#").length == 7) {
			   Message message = Message.parseOwn(searchResultString);
			   if (message != null && AppUtils.isDateInFuture(message.validUntil)) {
				   messageList.add(message);
				   // load missing profiles
				   if (DataCache.getInstance().getProfile(message.recipient) == null) {
					   Profile profile = loadProfile(message.recipient, null);
					   if (profile != null)
						   DataCache.getInstance().cacheProfile(profile);
				   }
			   }
		   }
	   }
	   // Published only after both lists and all missing profiles are loaded.
	   DataCache.getInstance().setMessages(messageList);
	   
   }
  
   /**
    * Load all images for a given profileId.
    * 
    * @param profileId The profileId.
    * 
    * @return List of profile entries or an empty list if no profile entries available.
    */
   private List getAllImages(String profileId) {
	  logDebug("getAllImages -> " + "loading all images");
	  List entryList = new ArrayList();
   	  String rawResult = request("Bilder", new String[] { profileId }, null, false);
   	  String delim = "##";
   	  String[] entryStrings = rawResult.split(delim);
   	  
   	  for (String entryString : entryStrings) {
   		// Only records with exactly seven non-trailing-empty fields are parsed.
   		if (entryString.split("#").length == 7) {
   			ProfileEntry entry = ProfileEntry.parse(entryString);
   			entryList.add(entry);
   		}
   	  }
   	  
   	  logDebug("getAllImages -> found images " + entryList.size()); 
   	  return entryList;
   }
   
   final void refreshAllData() {
	   // loadOwnProfile runs synchronously first so that filterRubrikIdsForOwnProfile at the end
	   // sees the own profile. reloadMessages and loadSuggestions only queue tasks, so loading
	   // is cleared before their results arrive.
	   loadOwnProfile();
	   loadNewMessageCount();
	   loadNewSuggestionCount();
	   reloadMessages();
	   loadSuggestions();
       
       // The same preferences file is what the service* and isPremium* methods are expected to
       // receive, since they reread memberId from it.
       SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", Context.MODE_PRIVATE);
       saveMemberId(prefs);
       // Scheduling after the member id is saved means the polling service can find the id on its
       // first run.
       schedulePolling();
       filterRubrikIdsForOwnProfile();
       // Cleared while the queued message and suggestion tasks may still be running.
       DataCache.getInstance().setLoading(false);
   }

	/**
	 * Rebuilds the PendingIntent with the same request code, intent and flag as schedulePolling,
	 * so AlarmManager matches it and cancels that alarm.
	 */
	private void cancelPolling() {
		Intent myServiceIntent = new Intent(MainActivity.getInstance(), PollingService.class);
		PendingIntent myPendingServiceIntent = PendingIntent.getService(MainActivity.getInstance(), 0, myServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager myAlarmService = (AlarmManager) MainActivity.getInstance().getSystemService(
				Context.ALARM_SERVICE);
		myAlarmService.cancel(myPendingServiceIntent);
	}
   
   private void schedulePolling() {
       // alarm manager
       Intent myServiceIntent = new Intent(MainActivity.getInstance(), PollingService.class);
       // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so scheduling again replaces the
       // existing alarm instead of adding a second one.
       PendingIntent myPendingServiceIntent = PendingIntent.getService(MainActivity.getInstance(), 0, myServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
       AlarmManager myAlarmService = (AlarmManager) MainActivity.getInstance().getSystemService(
                       Context.ALARM_SERVICE);
       // The first run is due now. RTC_WAKEUP wakes the device, and inexact repeating lets the
       // system shift the 15-minute interval.
       myAlarmService.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar
                       .getInstance().getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, myPendingServiceIntent);
   }

   /**
    * A non-numeric response, including "" after a failed request, is logged and leaves the cached
    * count unchanged.
    */
   void loadNewMessageCount() {
       String result = request("AnzahlNeuerNachrichten", new String[] { memberId }, null, false);
       try {
           int numberOfMessages = Integer.parseInt(result);
           DataCache.getInstance().setUnreadCount(numberOfMessages);
       } catch (Exception e) {
           logError("Number of new messages parsing error " + result);
       }
   }
   
   /**
    * Same handling as loadNewMessageCount: a non-numeric reply leaves the cached suggestion count
    * untouched.
    */
   void loadNewSuggestionCount() {
       String result = request("AnzahlNeuerPV", new String[] { memberId }, null, false);
       try {
           int numberOfSuggestions = Integer.parseInt(result);
           DataCache.getInstance().setSuggestionCount(numberOfSuggestions);
       } catch (Exception e1) {
           logError("Number of new suggestions parsing error " + result);
       }
   }

   /**
    * If the directory cannot be listed, listFiles returns null and the resulting exception falls
    * back to one CPU.
    */
   static int countCpus() {
       int numCpu = 1;
       try {
       	   File cpuDir= new File("/sys/devices/system/cpu/");
           File[] files = cpuDir.listFiles(new CpuDirFilter());
           numCpu = files.length;
       } catch (Exception e) {
           numCpu = 1;
       };
       return numCpu;
   }
   
   /**
    * Has an empty body, so debug messages are discarded, although callers still build their
    * strings.
    */
   static void logDebug(String message) {
   }
   
   private static void logError(String message) {
		Log.e("APP_BC", message);
   }

   /**
    * Builds a new SSLContext on every call, so each connection gets its own factory; it returns
    * null when initialisation throws.
    */
   static SSLSocketFactory createSslSocketFactory() {
       SSLSocketFactory sslFactory = null;

       SSLContext context;
       try {
           context = SSLContext.getInstance("SSL");
           // default trust managers verify the server certificate
           context.init(null, null, new SecureRandom());
           sslFactory = context.getSocketFactory();
       } catch (Exception e1) {
           e1.printStackTrace();
       }
       return sslFactory;
   }

	/**
	 * Load files (images, messages, bgts) into the local cache
	 */
   String loadFile(int fileType, final String fileName) {
	   // Returns the local path for the file, or null when filePath is unset or the type is
	   // unknown. Type 0 is an image in filePath, type 1 a message in messageDir and type 2 a BGT
	   // in bgtDir. A file counts as cached when a file with that exact name exists.
	   String cachePath = null;
	   if (delayedDownloads) {
		   logDebug("loadFile -> " + "Downloading file with delay.. sleep start");
		   try {
			   Thread.sleep(2000);
		   } catch (InterruptedException e) {
			   logDebug("loadFile -> " + "Delay issues: " + e.getMessage());
		   }
		   logDebug("loadFile -> " + "sleep done");
	   }
		
	   // All three types are refused here, even though messages and BGTs use their own
	   // directories.
	   if (filePath == null) {
			 logError("FILEPATH NOT LOADED YET! - ignoring request");
	   } else {
		   switch (fileType) {
		   	 default:
		   	 	 logError("Wrong file type to load " + fileType);
			   	 break;
		   	 // image
		   	 case 0:
		   	 		// Images keep two files, the original and a name + "_small" copy sized with
		   	 		// 600, and the small copy is rebuilt whenever it is absent. A missing original
		   	 		// is downloaded and then resized.
		   	 		if (!hasCachedFile(filePath, fileName)) {
					 logDebug("Downloading image " + fileName);
					 request("Bild", new String[] {fileName}, filePath + fileName, false);
					 AppUtils.resizeFileToPath(filePath + fileName, "_small", 600, Priority.HIGH);
				} else {
					if (!hasCachedFile(filePath, fileName + "_small")) {
						logDebug("Image original from cache - small version missing.. resizing" + fileName);
						AppUtils.resizeFileToPath(filePath + fileName, "_small", 600, Priority.HIGH);
					} else {
						logDebug("Image from cache " + fileName);
					}
				}
		   	 		cachePath = filePath + fileName;
			     	 break;
		   	 // bgt
			case 2:
					if (!hasCachedFile(bgtDir, fileName)) { 
					 logDebug("Downloading BGT " + fileName);
				     // Message and BGT downloads pass "amr" as the second parameter and stream the
				     // response straight into the target file.
				     request("BGT", new String[] {fileName, "amr"}, bgtDir + fileName, false);
				} else {
					logDebug("BGT from cache " + fileName);
				}
					cachePath = bgtDir + fileName;
			     	break;
		   	 // message
			case 1:
				if (!hasCachedFile(messageDir, fileName)) {
					logDebug("Downloading message " + fileName);
					request("Nachricht", new String[] { fileName, "amr" }, messageDir + fileName, false);
				} else {
					logDebug("Message from cache " + fileName);
				}
				cachePath = messageDir + fileName;
					break;
		   }
	   }
	   return cachePath;
	}
   
   /**
    * Lists the whole directory and compares exact names; a missing or unreadable directory lists
    * as null and counts as not cached.
    */
   private boolean hasCachedFile(String dir, String file) {
	   boolean hasFile = false;
	   File[] cachedFiles = new File(dir).listFiles();
	   if (cachedFiles != null) {
		   for (File aFile : cachedFiles) {
			   if (aFile.getName().contentEquals(file)) { 
				   hasFile = true;
				   break;
			   }
		   }
	   }
	   return hasFile;
   }
  
	/**
	 * Deletes one message per request and removes each confirmed one from DataCache. Any reply
	 * other than "OK" makes the overall result NOT_OK, but the loop carries on. If the second of
	 * three fails, the first and third are still removed.
	 */
	TicketResult deleteMessages(List messagesToDelete) {
		TicketResult result = TicketResult.OK;
		for (Object item : messagesToDelete) {
			Message msg = (Message)item;
			String deleteResult = request("NachrichtLoeschen", new String[] { msg.id }, null, false);
			logDebug("NachrichtLoeschen -> id " + msg.id + " result " + deleteResult);
			if (deleteResult == null || !deleteResult.equals("OK")) {
				result = TicketResult.NOT_OK;
			} else {
				DataCache.getInstance().deleteMessage(msg);
			}
		}
		return result;
	}
		
	/**
	 * Stores each line containing "#" as id to label, taking the first field as the id and the
	 * second as the label, both trimmed; any further fields are ignored.
	 */
	private void storeParsedPairs(String key, String action) {
		String response = request(action, null, null, false);
       	String[] lines = response.split("##");
       	for (String line : lines) {
       		 if (line.contains("#")) {
       			dataStore.put(key, line.split("#")[0].trim(), line.split("#")[1].trim());
               }
       	}
	}

	/**
     * Load all requested profiles into cache.
     * @param profileIds The list of profile ids to request/store/cache.
     */
	public void loadProfilesToCache(final List<String> profileIds) {
		logDebug("loadProfilesToCache -> " + memberId.toString());

		executor.execute(new LoadFavoritesTask(this, profileIds));
	}
	
   /**
    * Clears the identity both in memory and in the stored preference, and stops polling; profiles
    * and messages in DataCache are left untouched here.
    */
   public void logout() {
	memberId = "0"; 
	memberCode = "0";
	SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("AmioPrefsFile", Context.MODE_PRIVATE);
   	saveMemberId(prefs);
   	cancelPolling();
   	ProfilePreferences.clearOwnProfilePreferences();
   }

	private void saveMemberId(SharedPreferences pref) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SERVICE_MITGLIEDSID, memberId);
		// commit writes synchronously, so the stored id is current as soon as this returns.
		editor.commit();
	}
	
	private void loadMemberId(SharedPreferences pref) { 
    	// Yields null when no id has been saved, which makes the service* and isPremium* checks
    	// return early.
    	memberId = pref.getString(SERVICE_MITGLIEDSID, null);
	}


    /**
     * For the specified profile load all bgts, images and texts.
     * 
     * @param profile Profile to be loaded.
     */
	private void loadProfileExtras(Profile profile) {
		if (profile.profileId != null) {
  			profile.bgts = getAllBGTs(profile.profileId);
			profile.images = getAllImages(profile.profileId);
			profile.notes = getAllProfileTexts(profile.profileId);
		}
	}
    
	/**
	 * Reloads memberId from preferences and syncs the clock, because this can run without the
	 * app's earlier start-up steps. It returns null when there is no id or the sync fails.
	 * Otherwise it returns valid incoming messages sorted by Message's natural order, without
	 * loading profiles or touching DataCache.
	 */
	public List serviceGetMessages(SharedPreferences prefs) {
    	loadMemberId(prefs);
    	List messageList = null;
    	if (memberId != null && syncServerTime2()) {
			logDebug("serviceGetMessages()");
			messageList = new ArrayList();
			
			for (String searchResultString : request("Nachrichten", new String[] { memberId }, null, false).split("##")) {
				if (searchResultString.split("#").length == 7) {
					Message message = Message.parse(searchResultString);
					if (message != null && AppUtils.isDateInFuture(message.validUntil)) {
						messageList.add(message);
					}
				}
			}
			
			Collections.sort(messageList);
		}
      	return messageList;
	}
	
	/**
	 * Like most of the public wrappers below, it only queues a task that holds this client; the
	 * requests run on a pool thread, or inline when the pool is saturated.
	 */
	public void deleteMessagesAsync(final List messageList) {
		executor.execute(new DeleteMessagesTask(this, messageList));
	}

	public void startInit() {
		executor.execute(new InitTask(this));
	}

	public void deleteConversationAsync(MessageGroup messageGroup) {
		executor.execute(new DeleteConversationTask(this, messageGroup));
	}
	
	/**
	 * Messages without an id are ignored, so no task is queued.
	 */
	public void loadMessageAudio(Message message) {
		if (message.id != null) {
			executor.execute(new LoadMessageFileTask(this, message));
		}
	}
	
	/**
	 * Queues nothing when the profile has no bgtId.
	 */
	public void requestBgt(Profile profile) {
		if (profile.bgtId != null) {
			executor.execute(new RequestBgtTask(this, profile));
		}
		
	}
	
	/**
	 * Works like serviceGetMessages but for partner suggestions: it returns null without an id or
	 * clock sync, otherwise the valid suggestions sorted.
	 */
	public List serviceGetSuggestions(SharedPreferences prefs) {
    	loadMemberId(prefs);
    	List suggestionList = null;
    	
    	if (memberId != null && syncServerTime2()) {
			logDebug("serviceGetSuggestions()");
			suggestionList = new ArrayList();
			for (String searchResultString : request("Partnervorschlaege", new String[] { memberId }, null, false).split("##")) {
				if (searchResultString.split("#").length == 7) {
					PartnerSuggestion offer = PartnerSuggestion.parse(searchResultString);
					if (offer != null && AppUtils.isDateInFuture(offer.validUntil)) {
						suggestionList.add(offer);
					}
				}
			}

			Collections.sort(suggestionList);
    	}
		return suggestionList;
	}

	/**
	 * A shallow copy: the caller may add or remove entries freely, but the values are the stored
	 * objects themselves.
	 */
	public Map getStoredMapCopy(String id) {
		HashMap copy = new HashMap();
		copy.putAll(getStoredMap(id));
		return copy;
	}
	
    /**
     * False while logged out ("0") and for profiles without a profileId.
     */
    public boolean isOwnProfile(Profile currentProfile) {
   	    return !memberId.equals("0") && (currentProfile.profileId != null) && (memberId.equals(currentProfile.profileId));
   }

    /**
     * Send message from current user to a specified profile.
     * 
     * @param currentProfile The profile.
     * @param audioFile The recorded message.
     */
	public void sendMessageTo(Profile currentProfile, AudioHandler audioFile) {
		// Without a recipient id nothing is queued and the caller gets no other signal.
		if (currentProfile.profileId == null) {
			logError("Not sending message for profile without mitgliedsid ");
		} else {
	        logDebug("Sending message from " + memberId + " to " + currentProfile.profileId);
	        executor.execute(new SendMessageTask(this, audioFile, currentProfile));
		}
    }
	
	   /**
     * Upload BGT.
     * @param track {@link AudioHandler}
	 */
	public void uploadBgt(AudioHandler track) {
		// Null input is logged and ignored.
		if (track == null) {
			logError("uploadImage -> " + "NOT uploading an bgt with null audiohandler");
			return;
		}
        executor.execute(new BgtUploadTask(this, track));
    }
	
	/**
     * Upload Image.
     * @param filePath Filepath.
	 */
	public void uploadImage(String filePath) {
		if (filePath == null) {
			logError("uploadImage -> " + "NOT uploading an image with null filepath");
			return;
		}
        executor.execute(new ImageUploadTask(this, filePath));
    }

	public void findProfileByBoxNr(String boxNr) {
		executor.execute(new SearchByBoxNrTask(this, boxNr));
	}
	
	/**
	 * Clearing contacts first makes readers see null until the queued task stores its results;
	 * findProfileByBoxNr above does not clear them.
	 */
	public void searchByBoxNr(String id) {
        DataCache.getInstance().setContacts(null);
		executor.execute(new SearchBoxTask(this, id));
	}
	
	public void loginWithBoxPin(String boxNr, String pinNr) {
		// A null box number or PIN is ignored silently, so no task is queued.
		if (boxNr != null && pinNr != null) {
	        executor.execute(new BoxPinLoginTask(this, boxNr, pinNr));
		}

	}

	public void loginWithCredentials(String login, String password) {
		if (login != null && password != null) {
			executor.execute(new EmailLoginTask(this, login, password));
		}
	}

	public boolean isPremiumByAndroid(SharedPreferences prefs) {
		loadMemberId(prefs);
		if (memberId != null && syncServerTime2()) {
	        // After removing "##", the fields are split on "#" and the third field decides the
	        // result. "7#12#1" gives true and "7#12#0" gives false; fewer than three fields is
	        // logged and read as false.
	        String premiumPersonResult = request("MitgliedsPremiumModell", new String[] { memberId }, null, false).replace("##", "");
	
	        String[] parsedResult = premiumPersonResult.split("#");
	        if (parsedResult.length < 3) {
	        	logError("serviceIsPremiumByAndroid() -> protocol error, missing playstore abo info " + premiumPersonResult);
	        	return false;
	        } else {
		        boolean isPlayStorePremium = parsedResult[2].equals("1");
		        return isPlayStorePremium;
	        }
		} else {
			return false;
		}
	}

	/**
	 * True only when AppUtils.yearsUntil of the premium date exceeds 1, the same test loadProfile
	 * uses to set hidden.
	 */
	public boolean isPremiumUser(SharedPreferences prefs) {
		loadMemberId(prefs);
		if (memberId != null && syncServerTime2()) {
	        Date premiumInfo = AppUtils.parseDate(getPremiumInfo(memberId));
	        return AppUtils.yearsUntil(premiumInfo) > 1;
		} else {
			return false;
		}
	}

	/**
	 * Sends the model id (field 0) and value (field 1) of "MitgliedsPremiumModell", with memberId
	 * and the "LastLogin" reply, to end the premium model. For "7#12#1" it posts the parameters
	 * "7", memberId, "12", lastLogin in that order.
	 */
	public void serviceEndPremium(SharedPreferences prefs) {
		loadMemberId(prefs);
		if (memberId != null && syncServerTime2()) {
			String lastLogin = request("LastLogin", new String[] { memberId }, null, false);
			String[] premiumModel = request("MitgliedsPremiumModell", new String[] { memberId }, null, false).replace("##", "").split("#");
			String modelId = premiumModel[0];
			String modelValue = premiumModel[1];
			request("MitgliedsPremiumModellBeenden", new String[] { modelId, memberId, modelValue, lastLogin }, null, false);
		}
	}

	public void loadNewMembers() {
		logDebug("loadNewMembers()");
		
		// Reset to null so readers can tell that a reload is in progress until the task stores new
		// members.
		DataCache.getInstance().setNewMembers(null);
		
		executor.execute(new NewMembersTask(this));
	}

	public void loadSuggestions() {
		logDebug("loadSuggestions()");
		
		DataCache.getInstance().setSuggestions(null);
		
		executor.execute(new PartnerSuggestionsTask(this));
	}
	   
	public void loadMembersOfTheDay() {
		logDebug("loadMembersOfTheDay()");
		
		DataCache.getInstance().setMembersOfTheDay(null);
		
		executor.execute(new MembersOfTheDayTask(this));
	}

	/**
	 * Post search request.
	 */
	public void startSearch(final String rubrik, String ageFrom, String ageTill, String countryId, String plz, String umkreis) {

        // Cleared for the same reason as in searchByBoxNr: readers see null until the search
        // task stores its results.
        DataCache.getInstance().setContacts(null);
        
        logDebug("Starting search with suchrubrikid=" + rubrik + ", altervon=" + ageFrom + ", alterbis=" + ageTill + ", plz=" + plz + ", umkreis=" + umkreis);
        logDebug("Searching with mitgliedsID "+ memberId);
        
		executor.execute(new SearchTask(this, rubrik, ageFrom, ageTill, countryId, plz, umkreis));
        
	}

	/**
	 * Start detailed search task.
	 */
	public void registerUser(final String firstName, final String lastName, final String nickname, final String rubrikId, final String birthday, final String countryId, final String zipCode, final String street, final String city, final String email, final String password, final String phone, final String displayText) {
		executor.execute(new RegisterUserTask(this, email, phone, firstName, lastName, nickname, rubrikId, birthday, countryId, zipCode, street, city, password, displayText));
	}

	/**
	 * Fetches a data from server using A-S-P key pair and returns the result.
	 *
	 * @param action server action name
	 * @param parameters Parameter array
	 * @param fileName String to be saved. Can be null
	 * @param multipartUpload True if we want to use multipart method to upload a file. False for urlencoded form posts with optional file save
	 * @return String if action succeeds or an empty string if it fails
	 */
	final String request(String action, String[] parameters, String fileName, boolean multipartUpload) {
	    // Pairs are always ordered A, S, P, then "1" to "n". For example, action "Bild" with
	    // parameter " x " becomes A=Bild, S=keyword, P=1, 1=x, since every parameter is trimmed.
	    List<StringPair> pairs = null;
	    String result = "";
	    try {
	        pairs = new ArrayList<StringPair>();
	        pairs.add(new StringPair(this, "A", action));
	        // A fresh keyword is built per call, so it reflects the clock and timeOffset at the
	        // moment of sending.
	        pairs.add(new StringPair(this, "S", createKeyword()));
	        if (parameters != null) {
	            pairs.add(new StringPair(this, "P", String.valueOf(parameters.length)));
	            for (int z = 0; z < parameters.length; z++) {
	                pairs.add(new StringPair(this, String.valueOf(z + 1), parameters[z].trim()));
	            }
	        } else {
	            pairs.add(new StringPair(this, "P", "0"));
	        }
	        if (multipartUpload) {
	        	logDebug("uploading file " + pairs + " - " + fileName);
	        	result = uploadFile(SSL_HOST, pairs, fileName);
	        }
	        else {
	        	result = postForm(SSL_HOST, pairs, fileName);
	        }
	    } 
	    catch (Exception e) {
	        logError(e.toString());
	        scheduleOnlineCheck();
	    }
	    return result;
	}

	/**
	 * Uploads a local file to remote host.
	 * @param url The destination URL address
	 * @param keyValuePairs A-S-P parameters
	 * @param filePath The source file name
	 * @return String Server response
	 */
	private String uploadFile(String url, List<StringPair> keyValuePairs, String filePath) {
			try {
				File file = new File(filePath);
				if (!file.isFile()) {
					throw new Exception("File not found");
				}
				String serverResponse = "";
				String delim = "\r\n";
				String dashes = "--*****";
				String filename = file.getName();
				HttpsURLConnection connection = createHttpsUrlConnection(url);

				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestProperty("Connection", "keep-alive");
				// The header names the boundary "*****"; inside the body each part starts with
				// "--" plus that boundary, as multipart syntax requires.
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=*****");

				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				for (StringPair pair : keyValuePairs) {
					out.writeBytes(delim + dashes + delim);
					out.writeBytes("Content-Disposition: form-data; name=\"" + URLEncoder.encode(pair.getFirst(), "UTF-8") + "\"" + delim + delim);
					out.writeBytes(URLEncoder.encode(pair.getSecond(), "UTF-8"));
				}
				out.writeBytes(delim + dashes + delim);
				out.writeBytes("Content-Disposition: form-data; name=\"" + filename + "\"; filename=\"" + filename + "\"" + delim + delim);

				FileInputStream fileInputStream = new FileInputStream(file);
				// Reads in chunks of at most 1 MiB, sized by available(). A 2.5 MiB file goes out
				// as 1, 1 and 0.5 MiB; the buffer is sized on the first read, and later lengths
				// only shrink. The loop stops once a read returns 0.
				int bufferSize = 1024 * 1024;
				int bytesAvailable = fileInputStream.available();
				int bufferLength = Math.min(bytesAvailable, bufferSize);
				byte[] buffer = new byte[bufferLength];
				int bytesRead = fileInputStream.read(buffer, 0, bufferLength);

				while (bytesRead > 0) {
					out.write(buffer, 0, bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferLength = Math.min(bytesAvailable, bufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferLength);
				}
				// The closing delimiter adds a trailing "--" to mark the last part.
				out.writeBytes(delim + dashes + "--" + delim);
				out.flush();
				out.close();
				fileInputStream.close();

				// Here the response string is captured
				StringBuilder sb = new StringBuilder();
				// Response lines are joined without line breaks.
				InputStream responseStream = connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				serverResponse = sb.toString();
				logDebug("Send File ---> RESULT: " + serverResponse);
				return serverResponse;
			}
			catch (Throwable t) {
				throw rethrow(t);
			}
	}


	/**
	 * Posts a HTTPS request.
	 * @param url The destination URL address
	 * @param keyValuePairs A-S-P parameters
	 * @param fileName String to be saved
	 * @return the response text, or the file name if the response was saved to it
	 * @throws IOException on get data from server.
     */
	private String postForm(String url, List<StringPair> keyValuePairs, String fileName) throws IOException {
	    StringBuilder sb = new StringBuilder();
	    
	    HttpsURLConnection connection = createHttpsUrlConnection(url);
		OutputStream httpout = connection.getOutputStream();
		BufferedWriter bufwr = new BufferedWriter(new OutputStreamWriter(httpout, "UTF-8"));
		bufwr.write(encodeParams(keyValuePairs));
		bufwr.flush();
		bufwr.close();
		InputStream response = connection.getInputStream();
		if (fileName == null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(response, "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		}
		else {
			FileOutputStream out = new FileOutputStream(fileName);
			byte[] buffer = new byte[1024];
			int bytesRead;
			try {
				// A read returning -1 at end of stream ends the loop.
				while ((bytesRead = response.read(buffer)) > 0) {
					out.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				// A broken download leaves no partial file that the cache check would take as complete.
				out.close();
				new File(fileName).delete();
				throw e;
			}
			out.close();
			sb.append(fileName);
		}
		response.close();
		connection.disconnect();
		httpout.close();
		return sb.toString().trim();
	}

	private HttpsURLConnection createHttpsUrlConnection(String url) throws IOException {
		// The cast requires SSL_HOST to be an https URL; any other scheme throws
		// ClassCastException, which request catches.
		URL u = new URL(url);
		HttpsURLConnection connection = (HttpsURLConnection) u.openConnection();
		connection.setSSLSocketFactory(createSslSocketFactory());
		connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; de-de; HTC Sensation Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		// Every action uses POST with caching off, so each call reaches the server.
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		return connection;
	} 

	/**
	 * Encodes http parameters.
	 * @param params List of the key-value pairs.
     * @return String encoded params.
     */
	private String encodeParams(List<StringPair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			StringPair pair = params.get(i);
			try {
				String key = pair.getFirst();
				String value = pair.getSecond();
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
				if (i < params.size() - 1) {
					sb.append("&");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String encodedParams = sb.toString();
		logDebug("UrlEncode ---> " + encodedParams);
		return encodedParams;
	}

	/**
	 * @param id key of the stored map
	 * @return the cached map for the key
	 */
	public Map getStoredMap(String id) { 
		return dataStore.getMap(id);
	}
		
		/**
		 * synchronized, because failing requests on several pool threads may call this at once;
		 * only the first one queues an OnlineCheckTask while the flag is set.
		 */
		public synchronized void scheduleOnlineCheck() {
			if (!onlineCheckRunning) { 
				onlineCheckRunning = true;
				executor.execute(new OnlineCheckTask(this));
			}
		}

	public void requestPremium(String modelId) {
		executor.execute(new RequestPremiumTask(this, modelId));
	}
	
	public void setMessageHandled(String id) {
		executor.execute(new MarkMessageHandledTask(this, id));
	}

	public void stopPremium() {
		executor.execute(new StopPremiumTask(this));
	}
	
	public void reloadMessages() {
		// Cleared before queuing so readers see null until the task stores the reloaded list.
		DataCache.getInstance().setMessages(null);
		executor.execute(new MessagesChangedTask(this));
	}

	public void uploadProfile(Profile profile) {
		executor.execute(new UploadProfileTask(this, profile));
	}

    // rethrows a throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    	throw (T) t;
    }

	public void setSuggestionHandled(String suggestionId) {
		executor.execute(new MarkSuggestionHandledTask(this, suggestionId));
	}
	
    /**
     * Filters suggestions by profile group (comparator for male and female genders).
     * 
     * @param currentUserIsMale True for male, false for female
     */
	public void filterRubrikIds(boolean currentUserIsMale) {
		Map rubrikIdMap = dataStore.getMap("RubrikIds");
   		if (rubrikIdMap != null) {
			logDebug("filterRubrikIDs() -> isMale " + currentUserIsMale);
			
			HashMap filtered = new HashMap();
			HashMap search = new HashMap();
			
			if (currentUserIsMale) {
				// male own rubrik
				filtered.put("2", rubrikIdMap.get("2")); 
				filtered.put("4", rubrikIdMap.get("4"));
				
				// search
				search.put("3", "Eine Frau");
				search.put("4", "Einen Mann");

			} else {
				// female own rubrik
				filtered.put("3", rubrikIdMap.get("3")); 
				filtered.put("5", rubrikIdMap.get("5"));
				
				search.put("2", "Einen Mann");
				search.put("5", "Eine Frau");
			}
			
			dataStore.putMap("MyRubrikIds", filtered);
			dataStore.putMap("SearchRubrikIds", search);
		}
	}

	// maps an own rubrik id to the rubrik id searched for
	public String getMatchingRubrikId(String rubrikId) {
		String result;
		// Pairs with filterRubrikIds: own ids 2 and 4 map to keys of the male search map (3, 4),
		// and 3 and 5 to keys of the female one (2, 5). Unknown ids give "".
		switch (rubrikId) {
			case "2":
				result = "3";
				break;
			case "3":
				result = "2";
				break;
			case "4":
				result = "4";
				break;
			case "5":
				result = "5";
				break;
			default:
				result = "";
				break;
		}
		return result;
	}

	/**
	 * Checks whether the default images exist.
	 */
	public void checkDefaultImages() {
		// Only the male directory is checked, and the outcome is just logged.
		String profile_path = filePath + "male";
		String profile_female_path = filePath + "female";
				
		File defaultmale_imagedir = new File(profile_path);
		if (!defaultmale_imagedir.exists()) {
			logDebug("Creating default images at " + profile_path);
		}
		else {
			logDebug("Default images existing");
		}
	}

	/**
     * Drops the cached image URL of the profile and builds it again.
     */
    public String refreshImageUrl(Profile profile) {
    	// Uses the same key choice as getImageUrl, so the next lookup misses and builds a URL with
    	// a fresh keyword.
    	imageUrlCache.remove(isOwnProfile(profile) ? profile.getLatestImageId() : profile.defaultImageId);
    	return getImageUrl(profile);
	   }


    public String getImageUrl(Profile profile) {
    	String result;
    	// Own profiles are keyed by their latest image id and others by their default image id. A
    	// cached URL keeps the keyword from when it was first built, for every instance, until
    	// refreshImageUrl drops it.
    	String keyId = isOwnProfile(profile) ? profile.getLatestImageId() : profile.defaultImageId;
       	result = (String) imageUrlCache.get(keyId);
       	
       	if (result == null) { 
       		result = buildImageUrl(profile);
       		imageUrlCache.put(keyId, result);
       	}
       	return result;
	   }
    
    
    public String buildImageUrl(Profile profile) {
    	String keyId = isOwnProfile(profile) ? profile.getLatestImageId() : profile.defaultImageId;
    	// Uses the same A, S, P and "1" names that request posts, here as a query string on
    	// SSL_HOST, with the image id not URL-encoded.
    	return SSL_HOST + "/?A=Bild&S="+ createKeyword()+"&P=1&1="+keyId;
	   }

}
