/*
 * Stamps device, app and auth headers on outgoing calls, through both Retrofit's
 * RequestInterceptor hook and an OkHttp Interceptor, and retries failed calls to the app's own
 * hosts. Apart from the auth token, the header values are static fields written by the setters, so
 * any instance's setters change what every instance sends; they need to be set before requests go
 * out, or those headers carry null. The OkHttp path answers hosts that are empty, "null" or
 * "undefined" with a made-up code-0 response. Other hosts outside ".lanravo.com" pass straight
 * through, and the rest go to the retry loop. Creator gives React Native networking a single
 * shared instance, and ETagInterceptor adds conditional-request headers.
 */
package com.lanravo.api;

import android.os.Build;

import androidx.annotation.NonNull;

import com.facebook.react.modules.network.NetworkInterceptorCreator;
import com.lanravo.BuildConfig;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.security.SecurityUtil;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RequestInterceptor;

/**
 * API interceptor to add proper headers and process responses before
 * being handed to the callback.
 *
 */
public class LanravoInterceptor implements RequestInterceptor, Interceptor {
	/**
	 * Upper bound on sends that end in an exception: after the third failure the loop throws
	 * instead of sleeping again.
	 */
	private static final int MAX_SERVER_ATTEMPTS = 3;
	/**
	 * Caps token refreshes on 401. apiAttempt starts at 1 and rises only when this thread
	 * refreshes, so two refreshes push it to 3 and end the loop.
	 */
	private static final int MAX_API_ATTEMPTS = 2;
	/**
	 * Error names that stop the retry branch for any status code. The match is exact and
	 * case-sensitive.
	 */
	private static final String[] NO_RETRY_ERRORS = {"JOIN_NEEDS_FULL_REG", "INVALID_JOINTOURNAMENT_REQUEST", "JOIN_ALREADY_PLAYING_SYNC", "JOIN_INSUFFICIENT_FUND", "DEPOSIT_ERROR", "DEPOSIT_DUPLICATE_PAYMENT_INFO"
		, "OFFER_EXPIRED", "DEPOSIT_BAD_OFFER", "DEPOSIT_PROMO_INVALID", "DEPOSIT_PENDING_WITHDRAWAL", "CREDIT_CARD_DEPOSIT_DISABLED", "INVALID_USER_ID",
	"PARAMETER_VALIDATION_ERROR", "DEPOSIT_EXCEEDED_MAX_REJECTED_TRANSACTIONS"};
	/**
	 * Default pause in milliseconds between exception retries, replaced by any
	 * X-Lanravo-Retry-After value the server sends.
	 */
	private static final int RETRY_DEFAULT = 1500;
	public static final String TAG = "LANRAVO_INTERCEPTOR";
	private static String altFingerPrint;
	private static String fingerPrint;
	private static String extendedFingerPrint;
	private static String deviceId;
	private static String gameId;
	private static ApiCommon apiCommon;
	private static String serverURL;
	private static String location;
	private static String packageId;
	private static String acceptLanguage;
	private static String MACAddress;
	/**
	 * Per instance, unlike the static fields, and read and written only through the synchronized
	 * accessors, so a thread comparing tokens sees the latest value.
	 */
	private String mAuth;
	/**
	 * One permit, so only one forced location fetch runs at a time. The fetch callback gives the
	 * permit back.
	 */
	private static Semaphore sLocationSemaphore = new Semaphore(1);

	public synchronized String getAuthHeader() {
		return mAuth;
	}

	@Override
	public void intercept(RequestFacade request) {
		// Unlike addLanravoHeaders, addHeader appends, and Content-Type is not set here.
		request.addHeader("Authorization", getAuthHeader());
		// Read fresh on every call, not taken from the static location field.
		String location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
		if(location != null)
			request.addHeader("X-Lanravo-Location", location);

		LanravoPreferences prefs = LanravoPreferences.instance();
		request.addHeader("X-Lanravo-Fingerprint", fingerPrint);
		if(this.altFingerPrint != null)
		{
			request.addHeader("X-Lanravo-Alternate-Fingerprint", this.altFingerPrint);
		}
		if(this.extendedFingerPrint != null)
		{
			request.addHeader("X-Lanravo-Extended-Fingerprint", this.extendedFingerPrint);
		}
		request.addHeader("Lanravo-secure", SecurityUtil.getLanravoSecure() ? "1" : "0");

		request.addHeader("X-Lanravo-State", String.valueOf(prefs.getDeviceState()));
		request.addHeader("X-Lanravo-Ota-Version", prefs.getOTAVersion());
		request.addHeader("X-Lanravo-Sdk-Version", BuildConfig.VERSION_NAME);
		request.addHeader("X-Lanravo-Device-Id", deviceId);
		request.addHeader("X-Lanravo-Platform", "Android");
		request.addHeader("X-Lanravo-OS-Version", Build.VERSION.RELEASE);
		request.addHeader("X-Lanravo-Device", Build.MODEL);
		request.addHeader("X-Lanravo-Game", gameId);
		request.addHeader("X-Lanravo-Android-Package-Id", packageId);
		request.addHeader("Accept-Language", acceptLanguage);
		request.addHeader("User-Agent", getUserAgent());
	}

	private String getUserAgent() {
		// Gives "<packageId>/<sdk version> (<model>, Android <release>)"; a null packageId is
		// formatted as the text "null".
		return String.format("%s/%s (%s, Android %s)", packageId, BuildConfig.VERSION_NAME, Build.MODEL, Build.VERSION.RELEASE);
	}

	public void setAcceptLanguage(String acceptLanguage) {
		LanravoInterceptor.acceptLanguage = acceptLanguage;
	}

	public void setAltFingerPrint(String altFingerPrint) {
		LanravoInterceptor.altFingerPrint = altFingerPrint;
	}

	public void setApiCommon(ApiCommon apiCommon) {
		LanravoInterceptor.apiCommon = apiCommon;
	}

	public synchronized void setAuthHeader(String auth) {
		mAuth = auth;
	}

	public void setDeviceId(String deviceId) {
		LanravoInterceptor.deviceId = deviceId;
	}

	public void setExtendedFingerPrint(String extendedFingerPrint) {
		this.extendedFingerPrint = extendedFingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		LanravoInterceptor.fingerPrint = fingerPrint;
	}

	public void setGameId(String gameId) {
		LanravoInterceptor.gameId = gameId;
	}

	public void setLocation(String location) {
		LanravoInterceptor.location = location;
	}

	public void setMACAddress(String MACAddress) {
		LanravoInterceptor.MACAddress = MACAddress;
	}

	public void setPackageId(String id) {
		LanravoInterceptor.packageId = id;
	}

	public void setServerURL(String serverURL) {
		LanravoInterceptor.serverURL = serverURL;
	}

	@Override
	 public Response intercept(Chain chain) throws IOException {

		Response response = null;

		Request request = chain.request();

		// Guards against URLs built from unset JavaScript values, which would otherwise go out to
		// a bogus host. The code-0 response reaches the caller instead of an exception.
		if(request.url() == null || request.url().host().equals("") || request.url().host().equals("null") || request.url().host().equals("undefined")) {
			return new Response.Builder().code(0).message("LanravoInterceptor Failure").protocol(Protocol.HTTP_1_1)
					.body(ResponseBody.create(MediaType.parse("application/json"), "Invalid request, please try again"))
					.request(request)
					.build();
		}

		// if the url is not ours then do not process it in the interceptor
		if(!request.url().host().endsWith(".lanravo.com")) {
			// Hosts outside .lanravo.com are sent once, with no Lanravo headers. An IOException here
			// goes back to the caller, as the retry loop below would add the Lanravo headers.
			try {
				response = chain.proceed(request);

				ContraUtils.log(getClass().getSimpleName(), "d", String.format("REQUEST %s", request.url().toString()));
				ContraUtils.log(getClass().getSimpleName(), "d", String.format("RESPONSE %d", response.code()));

				if (response != null) {
					return response;
				} else {
					return new Response.Builder().code(0).message("LanravoInterceptor Failure")
							.body(ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again"))
							.request(request)
							.build();
				}
			} catch (final IOException e) {
				throw e;
			}
		}

		int serverAttempt = 1;
		int apiAttempt = 1;
		int retryMillis = RETRY_DEFAULT;
		// Example: sends that throw on the first and second attempts each sleep retryMillis, then
		// a third throw makes serverAttempt 4 and the IOException is raised.
		while (serverAttempt <= MAX_SERVER_ATTEMPTS && apiAttempt <= MAX_API_ATTEMPTS) {
			try {
				 // Built again on each pass, so a retry after a 401 picks up the token that
				 // refreshToken stored.
				 Request headerRequest = addLanravoHeaders(request);
				 // Taken before sending, so after a 401 it shows whether the token changed while
				 // this request was in flight.
				 String currentAuth = getAuthHeader();
				 // The answer to an earlier attempt is closed before sending again, to release its
				 // connection and body.
				 if (response != null) {
					 response.close();
				 }
				 response = chain.proceed(headerRequest);
				// return response if HTTP 2xx, if HTTP response is a declined deposit,
				// or a terminal error
				if (response.headers() != null){
					if (response.header("X-Lanravo-Retry-After") != null) {
						// Affects only the sleep in the exception path. A value that is not an
						// integer throws, and that counts as a failed server attempt.
						retryMillis = Integer.valueOf(response.header("X-Lanravo-Retry-After"));
					}
					if ( (response.code() < 200 || response.code() > 299) && !isDeclinedDepositResponse(response)
							&& !isNonRetryErrorResponse(response))
					{
						if (response.code() == 401) {
							//Make sure a different thread hadn't already renewed the auth token
							if (currentAuth.equals(getAuthHeader())) {
								// refreshToken is expected to store a new token in this
								// interceptor before continue sends again. If another thread
								// already changed the token, the loop resends without spending an
								// API attempt.
								apiCommon.refreshToken();
								++apiAttempt;
							}
							// If apiAttempt reached 3, the loop ends here and the last 401 is
							// returned by the code after the loop.
							continue;
						} else if (response.code() == 403) {
							//Forbidden, break
						} else if (isStaleLocationResponse(response)) {
							//Only force one location grab at a time
							ContraUtils.log(getClass().getSimpleName(), "i", "Received Stale Location Error");
							// The thread that wins the permit starts the forced fetch. Its own
							// acquire below then blocks until the callback releases the permit,
							// and losing threads block there too.
							if (sLocationSemaphore.tryAcquire()) {
								LanravoApplicationDelegate.getLocationUtils().getForceUpdatedLocation(forcedLocation -> releaseLocationLock(forcedLocation));
							}
							// Released again straight away, so each waiting thread passes through
							// once the fetch has finished.
							sLocationSemaphore.acquireUninterruptibly();
							location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
							sLocationSemaphore.release();
							ContraUtils.log(getClass().getSimpleName(), "i", String.format("Retry Location Header: %s", request.header("X-Lanravo-Location")));
							// addLanravoHeaders reads the last location itself, so the refreshed
							// value goes into X-Lanravo-Location. This retry happens once, and its
							// response is returned whatever its status.
							request = addLanravoHeaders(request);
							response.close();
							response = chain.proceed(request);
						}
					}
				}
				return response;
			} catch (Exception ex) {
				// Logs the request without the added headers.
				ContraUtils.log(LanravoInterceptor.class.getSimpleName(), "e", ex, "Request failed; request: " + request.toString());
				if (++serverAttempt > MAX_SERVER_ATTEMPTS) {
					throw new IOException(ex.getMessage(), ex);
				}

				try {
					Thread.sleep(retryMillis);
				} catch (InterruptedException e) {
					ContraUtils.log(LanravoInterceptor.class.getSimpleName(), "e", e, "Interrupted Exception");
					throw new IOException(ex.getMessage(), ex);
				}
			}
		}

		// Reached only when the 401 limit stops the loop, and then the response holds the last
		// 401.
		if (response != null) {
			return response;
		} else {
			return new Response.Builder().code(0).message("LanravoInterceptor Failure").protocol(Protocol.HTTP_1_1)
					.body(ResponseBody.create(MediaType.parse("application/json"), "Unable to contact server, please try again"))
					.request(request)
					.build();
		}
	}

	/**
	 * Ignores the fetched value; the waiting threads read it back through getLastLocation.
	 */
	private static void releaseLocationLock(String forcedLocation) {
		sLocationSemaphore.release();
	}

	/**
	 * Uses header(), which replaces any earlier value, so calling this again on a request that
	 * already has these headers doesn't duplicate them. Content-Type is forced to JSON and any
	 * User-Agent set by the caller is replaced.
	 */
	private Request addLanravoHeaders(Request request) {
		LanravoPreferences prefs = LanravoPreferences.instance();

		Request.Builder newRequestBuilder = request.newBuilder();
		String location = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
		if(location != null)
			newRequestBuilder = newRequestBuilder.header("X-Lanravo-Location", location);
		if(altFingerPrint != null)
		{
			newRequestBuilder = newRequestBuilder.header("X-Lanravo-Alternate-Fingerprint", this.altFingerPrint);
		}
		if(extendedFingerPrint != null)
		{
			newRequestBuilder = newRequestBuilder.header("X-Lanravo-Extended-Fingerprint", this.extendedFingerPrint);
		}
		Request newRequest = newRequestBuilder.header("Authorization", getAuthHeader())
                        .header("X-Lanravo-Fingerprint", fingerPrint)
							.header("X-Lanravo-Sdk-Version", BuildConfig.VERSION_NAME)
							.header("X-Lanravo-Ota-Version", prefs.getOTAVersion())
							.header("X-Lanravo-Device-Id", deviceId)
							.header("X-Lanravo-Platform", "Android")
							.header("X-Lanravo-OS-Version", Build.VERSION.RELEASE)
				.header("X-Lanravo-Device", Build.MODEL)
				.header("Content-Type","application/json")
				.header("X-Lanravo-Game", gameId)
				.header("X-Lanravo-Android-Package-Id", packageId)
				.header("Accept-Language", acceptLanguage)
				.removeHeader("User-Agent")
				.header("User-Agent", getUserAgent())
				.build();

		ContraUtils.log(TAG, "d", String.format(Locale.getDefault(),"addLanravoHeaders complete -> [Game: %s, %s]", this.gameId, newRequest.url()));
		return newRequest;
	}

	/**
	 * Location errors come back as 409, so other codes skip parsing the body.
	 */
	private boolean isStaleLocationResponse(Response response) {
		if (response.code() != 409) {
			return false;
		}
		com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);
		if (error == null) {
			return false;
		}
		// Any of these three error names triggers the single location refresh and resend.
		return "JOIN_STALE_LOCATION".equals(error.name) || "JOIN_NO_LOCATION".equals(error.name) || "JOIN_NO_CASH_LOCATION".equals(error.name);
	}

	/**
	 * A 422 with DEPOSIT_ERROR is handed to the caller as is, for it to handle as a declined
	 * deposit.
	 */
	private boolean isDeclinedDepositResponse(Response response) {
		if (response.code() != 422) {
			return false;
		}

		com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);
		if (error == null) {
			return false;
		}

		return "DEPOSIT_ERROR".equals(error.name);
	}

	private boolean isNonRetryErrorResponse(Response response) {
		// Runs for every non-2xx status, so a matching error name stops the retry branch even on a
		// 401 or a 409.
		com.lanravo.model.Error error = com.lanravo.model.Error.fromResponse(response);
		if(error == null) {
			return false;
		}

		String errorName = error.name;
		for (String noRetryError: NO_RETRY_ERRORS) {
			if(errorName.equals(noRetryError)) {
				return true;

			}
		}

		return false;
	}


	/**
	 * Lazily creates one instance on the first call and returns it every time after, so auth set
	 * on that instance applies to every network call made through it.
	 */
	public static class Creator implements NetworkInterceptorCreator {
			private static LanravoInterceptor sLanravoInterceptor;

			@Override
			public Interceptor create() {

				if (sLanravoInterceptor == null) {
					sLanravoInterceptor = new LanravoInterceptor();
				}

				return sLanravoInterceptor;
			}
	}

	@Singleton
	public static class ETagInterceptor implements Interceptor {

		private static final String IF_NONE_MATCH = "if-none-match";
		private static final String E_TAG = "ETag";

		@Inject
		@NonNull
		LanravoAssetManager mAssetManager;

		@Inject
		@NonNull
		PreferencesManager.LanravoManager mLanravoManager;

		@Inject
		ETagInterceptor() {
		}

		@Override
		public Response intercept(@NonNull Chain chain) throws IOException {

			Request request = chain.request();

			String url = request.url().toString();

			//If we have an etag for this url then clone the request and add a header
			if (mLanravoManager.hasETag(url)) {
				// addHeader appends, so a request that already has if-none-match ends up with two.
				String eTag = mLanravoManager.getETag(url);
				request = request.newBuilder()
						.addHeader(IF_NONE_MATCH, eTag)
						.build();
			}

			Response response = chain.proceed(request);

			String eTag = response.header(E_TAG);
			// Empty or missing ETags leave the stored value unchanged, so a later request still
			// sends the old tag.
			if (eTag != null && !eTag.equals("")) {
				mLanravoManager.updateETag(url, eTag);
			}

			return response;
		}
	}

}
